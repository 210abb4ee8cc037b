/*
 * Fills the player activity's track info fields from the captured track and from the received
 * info, and then switches from dialog 3 to dialog 2.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_f339c77487$17 implements TrackInfoListener {
  final Audioplayer_1588497709_e6c289f625 playerActivity;
  final AudioItem trackItem;
  
  Audioplayer_1588497721_f339c77487$17(final Audioplayer_1588497709_e6c289f625 playerActivity, AudioItem trackItem) {
    super();
    this.playerActivity = playerActivity;
    this.trackItem = trackItem;
  }
  
  @Override
  public final void onTrackInfo(final TrackInfo pendingTrackInfo) {
    playerActivity.removeDialog(3);
    // Cleared first, then the fields are reassigned before populateTrackInfo, so that call sees
    // the values for this track.
    Audioplayer_1588497709_e6c289f625.clearTrackInfo(playerActivity);
    playerActivity.trackInfoTitle = trackItem.title;
    // Without track info, artist, album and year are blanked so no values from a previous track
    // remain.
    if (pendingTrackInfo != null) {
      playerActivity.trackInfoArtist = pendingTrackInfo.artist;
      playerActivity.trackInfoAlbum = pendingTrackInfo.album;
      playerActivity.trackInfoYear = pendingTrackInfo.year;
    } else {
      playerActivity.trackInfoArtist = "";
      playerActivity.trackInfoAlbum = "";
      playerActivity.trackInfoYear = "";
    }
    // The shoutcast field is always blanked here; title and description always come from the track
    // item.
    playerActivity.trackInfoShoutcast = "";
    playerActivity.trackInfoDescription = trackItem.description;
    Audioplayer_1588497709_e6c289f625.populateTrackInfo(playerActivity);
    playerActivity.showingTrackInfo = true;
    Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(playerActivity);
        playerActivity.showDialog(2);
  }
}
