package com.meldatec.hidayah;

/**
 * Fills the activity's metadata for one item, then shows dialog 2.
 */
final class Audioplayer_Activity$17 implements TrackInfoListener {
   final Audioplayer_Activity this$0;
   final AudioItem val$item;

   Audioplayer_Activity$17(Audioplayer_Activity activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.this$0.removeDialog(3);
      Audioplayer_Activity.access$5300(this.this$0);
      this.this$0.audioUrl = this.val$item.url;
      // If no info came back, title, artist and album are blanked. Genre is cleared in both cases.
      if (info != null) {
         this.this$0.title = info.title;
         this.this$0.artist = info.artist;
         this.this$0.album = info.album;
      } else {
         this.this$0.title = "";
         this.this$0.artist = "";
         this.this$0.album = "";
      }

      this.this$0.genre = "";
      this.this$0.audioName = this.val$item.name;
      Audioplayer_Activity.access$5100(this.this$0);
      // infoReady is set before showDialog(2), so the dialog sees complete metadata.
      this.this$0.infoReady = true;
      Audioplayer_Activity.access$5500(this.this$0);
      this.this$0.showDialog(2);
   }
}
