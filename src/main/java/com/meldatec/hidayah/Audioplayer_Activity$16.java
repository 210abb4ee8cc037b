/*
 * Passes downloader callbacks for one bound track to the player activity, and sends the download
 * result to fetchTrackInfo together with that track.
 */
package com.meldatec.hidayah;

final class Audioplayer_Activity$16 implements Downloader.TrackListener {
   final Audioplayer_1588497709_e6c289f625 playerActivity;
   final AudioItem trackItem;

   Audioplayer_Activity$16(Audioplayer_1588497709_e6c289f625 activity, AudioItem item) {
      this.playerActivity = activity;
      this.trackItem = item;
   }

   @Override
   public final void onHtmlReceived(String message, int code) {
      // Only codes -3 and -1 store the message in lastHtml; any other code discards it.
      if (code == -3 || code == -1) {
         this.playerActivity.lastHtml = message;
      }

   }

   @Override
   public final void onDownloadResult(DownloadResult result) {
      this.playerActivity.fetchTrackInfo(this.trackItem, result);
   }
}
