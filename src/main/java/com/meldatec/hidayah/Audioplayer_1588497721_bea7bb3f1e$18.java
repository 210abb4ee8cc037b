package com.meldatec.hidayah;

/**
 * Fallback used when no track info is available: only the item's title and description are kept.
 */
final class Audioplayer_1588497721_bea7bb3f1e$18
  implements Runnable
{
  final Audioplayer_1588497721_bea7bb3f1e this$0;
  final AudioItem val$audioItem;

  Audioplayer_1588497721_bea7bb3f1e$18(Audioplayer_1588497721_bea7bb3f1e activity, AudioItem audioItem)
  {
    this.this$0 = activity;
    this.val$audioItem = audioItem;
  }

  public final void run()
  {
    this.this$0.removeDialog(3);
    Audioplayer_1588497721_bea7bb3f1e.access$5300(this.this$0);
    // Here access$5500 runs before the fields are set and before trackInfoReady, the reverse of
    // the listener path.
    Audioplayer_1588497721_bea7bb3f1e.access$5500(this.this$0);
    this.this$0.trackTitle = this.val$audioItem.title;
    this.this$0.trackArtist = "";
    this.this$0.trackAlbum = "";
    this.this$0.trackGenre = "";
    this.this$0.trackComment = "";
    this.this$0.trackDescription = this.val$audioItem.description;
    Audioplayer_1588497721_bea7bb3f1e.access$5100(this.this$0);
    this.this$0.trackInfoReady = true;
    this.this$0.showDialog(2);
  }
}
