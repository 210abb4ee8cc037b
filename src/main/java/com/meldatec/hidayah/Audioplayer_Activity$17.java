package com.meldatec.hidayah;

/**
 * Fills the activity's metadata for one item, then shows dialog 2.
 */
final class Audioplayer_Activity$17 implements TrackInfoListener {
   final Audioplayer_1588497709_e6c289f625 this$0;
   final AudioItem val$item;

   Audioplayer_Activity$17(Audioplayer_1588497709_e6c289f625 activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.this$0.removeDialog(3);
      Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.this$0);
      this.this$0.trackInfoTitle = this.val$item.title;
      // If no info came back, title, artist and album are blanked. Genre is cleared in both cases.
      if (info != null) {
         this.this$0.trackInfoArtist = info.artist;
         this.this$0.trackInfoAlbum = info.album;
         this.this$0.trackInfoYear = info.year;
      } else {
         this.this$0.trackInfoArtist = "";
         this.this$0.trackInfoAlbum = "";
         this.this$0.trackInfoYear = "";
      }

      this.this$0.trackInfoShoutcast = "";
      this.this$0.trackInfoDescription = this.val$item.description;
      Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.this$0);
      // infoReady is set before showDialog(2), so the dialog sees complete metadata.
      this.this$0.showingTrackInfo = true;
      Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.this$0);
      this.this$0.showDialog(2);
   }
}
