package com.meldatec.hidayah;

/**
 * Fallback used when no track info is available: only the item's title and description are kept.
 */
final class Audioplayer_1588497721_bea7bb3f1e$18
  implements Runnable
{
  final Audioplayer_1588497709_e6c289f625 this$0;
  final AudioItem val$audioItem;

  Audioplayer_1588497721_bea7bb3f1e$18(Audioplayer_1588497709_e6c289f625 activity, AudioItem audioItem)
  {
    this.this$0 = activity;
    this.val$audioItem = audioItem;
  }

  public final void run()
  {
    this.this$0.removeDialog(3);
    Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.this$0);
    // Here refreshTrackInfoView runs before the fields are set and before trackInfoReady, the reverse of
    // the listener path.
    Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.this$0);
    this.this$0.trackInfoTitle = this.val$audioItem.title;
    this.this$0.trackInfoArtist = "";
    this.this$0.trackInfoAlbum = "";
    this.this$0.trackInfoYear = "";
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$audioItem.description;
    Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.this$0);
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
