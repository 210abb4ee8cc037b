/*
 * Receives the track info for one bound track and shows it in the player activity's dialog 2,
 * after removing dialog 3 and clearing the old fields. It fills the activity's trackInfo fields
 * from the TrackInfo and the track item, then calls populateTrackInfo, sets showingTrackInfo and
 * calls refreshTrackInfoView before showDialog(2).
 */
package com.meldatec.hidayah;

final class Audioplayer_Activity$17 implements TrackInfoListener {
   final Audioplayer_1588497709_e6c289f625 playerActivity;
   final AudioItem trackItem;

   Audioplayer_Activity$17(Audioplayer_1588497709_e6c289f625 activity, AudioItem item) {
      this.playerActivity = activity;
      this.trackItem = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.playerActivity.removeDialog(3);
      Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.playerActivity);
      this.playerActivity.trackInfoTitle = this.trackItem.title;
      // A null info still shows the dialog, with artist, album and year set to blank strings
      // rather than null.
      if (info != null) {
         this.playerActivity.trackInfoArtist = info.artist;
         this.playerActivity.trackInfoAlbum = info.album;
         this.playerActivity.trackInfoYear = info.year;
      } else {
         this.playerActivity.trackInfoArtist = "";
         this.playerActivity.trackInfoAlbum = "";
         this.playerActivity.trackInfoYear = "";
      }

      this.playerActivity.trackInfoShoutcast = "";
      this.playerActivity.trackInfoDescription = this.trackItem.description;
      Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.playerActivity);
      this.playerActivity.showingTrackInfo = true;
      Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.playerActivity);
      this.playerActivity.showDialog(2);
   }
}
