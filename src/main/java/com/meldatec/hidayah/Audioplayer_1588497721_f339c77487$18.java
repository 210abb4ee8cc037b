package com.meldatec.hidayah;

/**
 * Shows the track info dialog for the captured track when no extra info is available. Title and
 * description come from the track item, and artist, album, year and shoutcast are blanked.
 */
final class Audioplayer_1588497721_f339c77487$18 implements Runnable {
  final Audioplayer_1588497709_e6c289f625 playerActivity;
  final AudioItem trackItem;
  
  Audioplayer_1588497721_f339c77487$18(final Audioplayer_1588497709_e6c289f625 playerActivity, AudioItem trackItem) {
    super();
    this.playerActivity = playerActivity;
    this.trackItem = trackItem;
  }
  
  @Override
  public final void run() {
    playerActivity.removeDialog(3);
    Audioplayer_1588497709_e6c289f625.clearTrackInfo(playerActivity);
    // Here the view refresh runs right after clearing, before the fields below are set, unlike the
    // listener that receives track info.
    Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(playerActivity);
        playerActivity.trackInfoTitle = trackItem.title;
    playerActivity.trackInfoArtist = "";
    playerActivity.trackInfoAlbum = "";
    playerActivity.trackInfoYear = "";
    playerActivity.trackInfoShoutcast = "";
    playerActivity.trackInfoDescription = trackItem.description;
    Audioplayer_1588497709_e6c289f625.populateTrackInfo(playerActivity);
    playerActivity.showingTrackInfo = true;
    // Called after showingTrackInfo is set, so the dialog opens with the flag already true.
    playerActivity.showDialog(2);
  }
}
