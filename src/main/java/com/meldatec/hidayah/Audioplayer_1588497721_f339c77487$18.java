package com.meldatec.hidayah;

final class Audioplayer_1588497721_f339c77487$18 implements Runnable {
  final Audioplayer_1588497721_f339c77487 this$0;
  final AudioItem val$audioItem;
  
  Audioplayer_1588497721_f339c77487$18(final Audioplayer_1588497721_f339c77487 this$0, AudioItem val$audioItem) {
    super();
    this.this$0 = this$0;
    this.val$audioItem = val$audioItem;
  }
  
  /**
   * Shows track info with only the title and location; the other fields are blank.
   */
  @Override
  public final void run() {
    this$0.removeDialog(3);
    this$0.streamError = null;
    // Here the pending info is shown before the fields below are set.
    this$0.showPendingTrackInfo();
    this$0.loadingTrackInfo = false;
    this$0.infoTitle = val$audioItem.title;
    this$0.infoArtist = "";
    this$0.infoAlbum = "";
    this$0.infoGenre = "";
    this$0.infoComment = "";
    this$0.infoLocation = val$audioItem.location;
    this$0.trackInfoReady = true;
    this$0.showTrackInfo = true;
    this$0.showDialog(2);
  }
}
