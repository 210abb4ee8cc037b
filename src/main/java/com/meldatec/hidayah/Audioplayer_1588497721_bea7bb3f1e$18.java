/*
 * Shows dialog 2 for one audio item using only what the item holds: its title and description.
 * Artist, album, year and shoutcast are left blank. It calls the same activity methods as the
 * track-info listener, but has no received info to use.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_bea7bb3f1e$18
  implements Runnable
{
  final Audioplayer_1588497709_e6c289f625 playerActivity;
  final AudioItem trackItem;

  Audioplayer_1588497721_bea7bb3f1e$18(Audioplayer_1588497709_e6c289f625 activity, AudioItem audioItem)
  {
    this.playerActivity = activity;
    this.trackItem = audioItem;
  }

  public final void run()
  {
    this.playerActivity.removeDialog(3);
    Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.playerActivity);
    // Here refreshTrackInfoView runs before the fields are set and before trackInfoReady, the reverse of
    // the listener path.
    Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.playerActivity);
    this.playerActivity.trackInfoTitle = this.trackItem.title;
    this.playerActivity.trackInfoArtist = "";
    this.playerActivity.trackInfoAlbum = "";
    this.playerActivity.trackInfoYear = "";
    this.playerActivity.trackInfoShoutcast = "";
    this.playerActivity.trackInfoDescription = this.trackItem.description;
    Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.playerActivity);
    // Set last, just before the dialog is shown.
    this.playerActivity.showingTrackInfo = true;
    this.playerActivity.showDialog(2);
  }
}
