package com.meldatec.hidayah;

final class Audioplayer_1588497721_f339c77487$16 implements Downloader.TrackListener {
  final Audioplayer_1588497709_e6c289f625 this$0;
  final AudioItem val$audioItem;
  
  Audioplayer_1588497721_f339c77487$16(final Audioplayer_1588497709_e6c289f625 this$0, AudioItem val$audioItem) {
    super();
    this.this$0 = this$0;
    this.val$audioItem = val$audioItem;
  }
  
  @Override
  public final void onDownloadResult(DownloadResult loadResult) {
    // Passes the parse result on together with the item captured at creation.
    this.this$0.fetchTrackInfo(val$audioItem, loadResult);
  }
  
  @Override
  public final void onHtmlReceived(final String message, int statusCode) {
    // Only status codes -3 and -1 record the message as streamError; all other codes are ignored.
    if (statusCode == -3 || statusCode == -1) {
      this$0.lastHtml = message;
    }
  }
}
