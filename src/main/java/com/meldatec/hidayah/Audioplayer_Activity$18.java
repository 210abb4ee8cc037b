/*
 * Shows the track info dialog for one bound track when no fetched info is available: only the
 * title and description come from the track item, and artist, album, year and shoutcast are set to
 * empty strings.
 */
package com.meldatec.hidayah;

final class Audioplayer_Activity$18 implements Runnable {
   final Audioplayer_1588497709_e6c289f625 playerActivity;
   final AudioItem trackItem;

   Audioplayer_Activity$18(Audioplayer_1588497709_e6c289f625 activity, AudioItem item) {
      this.playerActivity = activity;
      this.trackItem = item;
   }

   @Override
   public final void run() {
      this.playerActivity.removeDialog(3);
      Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.playerActivity);
      // Unlike Audioplayer_Activity$17, this calls refreshTrackInfoView before the fields are set.
      Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.playerActivity);
      this.playerActivity.trackInfoTitle = this.trackItem.title;
      this.playerActivity.trackInfoArtist = "";
      this.playerActivity.trackInfoAlbum = "";
      this.playerActivity.trackInfoYear = "";
      this.playerActivity.trackInfoShoutcast = "";
      this.playerActivity.trackInfoDescription = this.trackItem.description;
      Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.playerActivity);
      // As in the listener path, showingTrackInfo is set only after populateTrackInfo, and dialog
      // 2 is shown last.
      this.playerActivity.showingTrackInfo = true;
      this.playerActivity.showDialog(2);
   }
}
