package com.meldatec.hidayah;

/**
 * Fallback used when no track info is wanted. It blanks all metadata but keeps the item's URL and
 * name.
 */
final class Audioplayer_Activity$18 implements Runnable {
   final Audioplayer_1588497709_e6c289f625 this$0;
   final AudioItem val$item;

   Audioplayer_Activity$18(Audioplayer_1588497709_e6c289f625 activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.this$0);
      // Unlike Audioplayer_Activity$17, this calls refreshTrackInfoView before the fields are set.
      Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.this$0);
      this.this$0.trackInfoTitle = this.val$item.title;
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
      this.this$0.trackInfoShoutcast = "";
      this.this$0.trackInfoDescription = this.val$item.description;
      Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.this$0);
      this.this$0.showingTrackInfo = true;
      this.this$0.showDialog(2);
   }
}
