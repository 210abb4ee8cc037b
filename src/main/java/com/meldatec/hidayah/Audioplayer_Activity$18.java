package com.meldatec.hidayah;

/**
 * Fallback used when no track info is wanted. It blanks all metadata but keeps the item's URL and
 * name.
 */
final class Audioplayer_Activity$18 implements Runnable {
   final Audioplayer_Activity this$0;
   final AudioItem val$item;

   Audioplayer_Activity$18(Audioplayer_Activity activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Audioplayer_Activity.access$5300(this.this$0);
      // Unlike Audioplayer_Activity$17, this calls access$5500 before the fields are set.
      Audioplayer_Activity.access$5500(this.this$0);
      this.this$0.audioUrl = this.val$item.url;
      this.this$0.title = "";
      this.this$0.artist = "";
      this.this$0.album = "";
      this.this$0.genre = "";
      this.this$0.audioName = this.val$item.name;
      Audioplayer_Activity.access$5100(this.this$0);
      this.this$0.infoReady = true;
      this.this$0.showDialog(2);
   }
}
