package com.meldatec.hidayah;

/**
 * Fills the track fields from the fetched info, or blanks them when the info is null.
 */
final class Audioplayer_1588497721_bea7bb3f1e$17
  implements TrackInfoListener
{
  final Audioplayer_1588497709_e6c289f625 this$0;
  final AudioItem val$audioItem;

  Audioplayer_1588497721_bea7bb3f1e$17(Audioplayer_1588497709_e6c289f625 activity, AudioItem audioItem)
  {
    this.this$0 = activity;
    this.val$audioItem = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.this$0.removeDialog(3);
    Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.this$0);
    // Title and description always come from the audio item, and the comment is always cleared.
    this.this$0.trackInfoTitle = this.val$audioItem.title;
    if (trackInfo != null)
    {
      this.this$0.trackInfoArtist = trackInfo.artist;
      this.this$0.trackInfoAlbum = trackInfo.album;
      this.this$0.trackInfoYear = trackInfo.year;
    }
    else
    {
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
    }
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$audioItem.description;
    Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.this$0);
    // This flag is set before refreshTrackInfoView and showDialog(2) run.
    this.this$0.showingTrackInfo = true;
    Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.this$0);
    this.this$0.showDialog(2);
  }
}
