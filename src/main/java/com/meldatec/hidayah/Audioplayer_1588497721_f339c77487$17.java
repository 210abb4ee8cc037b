package com.meldatec.hidayah;

final class Audioplayer_1588497721_f339c77487$17 implements TrackInfoListener {
  final Audioplayer_1588497721_f339c77487 this$0;
  final AudioItem val$audioItem;
  
  Audioplayer_1588497721_f339c77487$17(final Audioplayer_1588497721_f339c77487 this$0, AudioItem val$audioItem) {
    super();
    this.this$0 = this$0;
    this.val$audioItem = val$audioItem;
  }
  
  @Override
  public final void onTrackInfo(final TrackInfo pendingTrackInfo) {
    this$0.removeDialog(3);
    this$0.streamError = null;
    this$0.infoTitle = val$audioItem.title;
    // Without track info, artist, album and genre are blanked so no values from a previous track
    // remain.
    if (pendingTrackInfo != null) {
      this$0.infoArtist = pendingTrackInfo.artist;
      this$0.infoAlbum = pendingTrackInfo.album;
      this$0.infoGenre = pendingTrackInfo.genre;
    } else {
      this$0.infoArtist = "";
      this$0.infoAlbum = "";
      this$0.infoGenre = "";
    }
    this$0.infoComment = "";
    this$0.infoLocation = val$audioItem.location;
    this$0.trackInfoReady = true;
    this$0.showTrackInfo = true;
    // The info fields are filled before this call and before showDialog(2), which read them.
    this$0.showPendingTrackInfo();
    this$0.loadingTrackInfo = false;
    this$0.showDialog(2);
  }
}
