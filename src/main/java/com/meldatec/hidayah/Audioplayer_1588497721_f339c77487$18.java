package com.meldatec.hidayah;

final class Audioplayer_1588497721_f339c77487$18 implements Runnable {
  final Audioplayer_1588497709_e6c289f625 this$0;
  final AudioItem val$audioItem;
  
  Audioplayer_1588497721_f339c77487$18(final Audioplayer_1588497709_e6c289f625 this$0, AudioItem val$audioItem) {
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
    Audioplayer_1588497709_e6c289f625.clearTrackInfo(this$0);
    // Here the pending info is shown before the fields below are set.
    Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this$0);
        this$0.trackInfoTitle = val$audioItem.title;
    this$0.trackInfoArtist = "";
    this$0.trackInfoAlbum = "";
    this$0.trackInfoYear = "";
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = val$audioItem.description;
    Audioplayer_1588497709_e6c289f625.populateTrackInfo(this$0);
    this$0.showingTrackInfo = true;
    this$0.showDialog(2);
  }
}
