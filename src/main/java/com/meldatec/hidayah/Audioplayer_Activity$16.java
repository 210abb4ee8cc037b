package com.meldatec.hidayah;

/**
 * Listener for one AudioItem's download.
 */
final class Audioplayer_Activity$16 implements Downloader.TrackListener {
   final Audioplayer_1588497709_e6c289f625 this$0;
   final AudioItem val$item;

   Audioplayer_Activity$16(Audioplayer_1588497709_e6c289f625 activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onHtmlReceived(String message, int code) {
      // Only codes -3 and -1 record the message; every other code is ignored.
      if (code == -3 || code == -1) {
         this.this$0.lastHtml = message;
      }

   }

   @Override
   public final void onDownloadResult(DownloadResult result) {
      this.this$0.fetchTrackInfo(this.val$item, result);
   }
}
