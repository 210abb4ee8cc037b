/*
 * When track info arrives for one audio item, fills the player activity's track-info fields and
 * shows dialog 2. The title and description always come from the item. Artist, album and year come
 * from the received info, and the shoutcast field is always blank.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_bea7bb3f1e$17
  implements TrackInfoListener
{
  final Audioplayer_1588497709_e6c289f625 playerActivity;
  final AudioItem trackItem;

  Audioplayer_1588497721_bea7bb3f1e$17(Audioplayer_1588497709_e6c289f625 activity, AudioItem audioItem)
  {
    this.playerActivity = activity;
    this.trackItem = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.playerActivity.removeDialog(3);
    Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.playerActivity);
    this.playerActivity.trackInfoTitle = this.trackItem.title;
    // A null result still shows the dialog, with empty strings rather than null in the fields the
    // info would have filled.
    if (trackInfo != null)
    {
      this.playerActivity.trackInfoArtist = trackInfo.artist;
      this.playerActivity.trackInfoAlbum = trackInfo.album;
      this.playerActivity.trackInfoYear = trackInfo.year;
    }
    else
    {
      this.playerActivity.trackInfoArtist = "";
      this.playerActivity.trackInfoAlbum = "";
      this.playerActivity.trackInfoYear = "";
    }
    this.playerActivity.trackInfoShoutcast = "";
    this.playerActivity.trackInfoDescription = this.trackItem.description;
    Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.playerActivity);
    // This flag is set before refreshTrackInfoView and showDialog(2) run.
    this.playerActivity.showingTrackInfo = true;
    Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.playerActivity);
    this.playerActivity.showDialog(2);
  }
}
