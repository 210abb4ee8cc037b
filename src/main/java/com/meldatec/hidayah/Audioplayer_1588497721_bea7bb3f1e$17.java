package com.meldatec.hidayah;

/**
 * Fills the track fields from the fetched info, or blanks them when the info is null.
 */
final class Audioplayer_1588497721_bea7bb3f1e$17
  implements TrackInfoListener
{
  final Audioplayer_1588497721_bea7bb3f1e this$0;
  final AudioItem val$audioItem;

  Audioplayer_1588497721_bea7bb3f1e$17(Audioplayer_1588497721_bea7bb3f1e activity, AudioItem audioItem)
  {
    this.this$0 = activity;
    this.val$audioItem = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.this$0.removeDialog(3);
    Audioplayer_1588497721_bea7bb3f1e.access$5300(this.this$0);
    // Title and description always come from the audio item, and the comment is always cleared.
    this.this$0.trackTitle = this.val$audioItem.title;
    if (trackInfo != null)
    {
      this.this$0.trackArtist = trackInfo.artist;
      this.this$0.trackAlbum = trackInfo.album;
      this.this$0.trackGenre = trackInfo.genre;
    }
    else
    {
      this.this$0.trackArtist = "";
      this.this$0.trackAlbum = "";
      this.this$0.trackGenre = "";
    }
    this.this$0.trackComment = "";
    this.this$0.trackDescription = this.val$audioItem.description;
    Audioplayer_1588497721_bea7bb3f1e.access$5100(this.this$0);
    // This flag is set before access$5500 and showDialog(2) run.
    this.this$0.trackInfoReady = true;
    Audioplayer_1588497721_bea7bb3f1e.access$5500(this.this$0);
    this.this$0.showDialog(2);
  }
}
