package com.meldatec.hidayah;

final class Audioplayer_1588497721_f339c77487$17 implements TrackInfoListener {
  final Audioplayer_1588497709_e6c289f625 this$0;
  final AudioItem val$audioItem;
  
  Audioplayer_1588497721_f339c77487$17(final Audioplayer_1588497709_e6c289f625 this$0, AudioItem val$audioItem) {
    super();
    this.this$0 = this$0;
    this.val$audioItem = val$audioItem;
  }
  
  @Override
  public final void onTrackInfo(final TrackInfo pendingTrackInfo) {
    this$0.removeDialog(3);
    Audioplayer_1588497709_e6c289f625.clearTrackInfo(this$0);
    this$0.trackInfoTitle = val$audioItem.title;
    // Without track info, artist, album and year are blanked so no values from a previous track
    // remain.
    if (pendingTrackInfo != null) {
      this$0.trackInfoArtist = pendingTrackInfo.artist;
      this$0.trackInfoAlbum = pendingTrackInfo.album;
      this$0.trackInfoYear = pendingTrackInfo.year;
    } else {
      this$0.trackInfoArtist = "";
      this$0.trackInfoAlbum = "";
      this$0.trackInfoYear = "";
    }
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = val$audioItem.description;
    Audioplayer_1588497709_e6c289f625.populateTrackInfo(this$0);
    this$0.showingTrackInfo = true;
    // The info fields are filled before this call and before showDialog(2), which read them.
    Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this$0);
        this$0.showDialog(2);
  }
}
