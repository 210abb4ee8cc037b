package com.meldatec.hidayah;

/**
 * Listener for one AudioItem's download.
 */
final class Audioplayer_Activity$16 implements Downloader.DownloadListener {
   final Audioplayer_Activity this$0;
   final AudioItem val$item;

   Audioplayer_Activity$16(Audioplayer_Activity activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onError(String message, int code) {
      // Only codes -3 and -1 record the message; every other code is ignored.
      if (code == -3 || code == -1) {
         this.this$0.errorMessage = message;
      }

   }

   @Override
   public final void onLoadResult(LoadResult result) {
      Audioplayer_Activity.access$3300(this.this$0, this.val$item, result);
   }
}
