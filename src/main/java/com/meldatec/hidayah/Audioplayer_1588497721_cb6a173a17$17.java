/*
 * Receives the fetched TrackInfo for one AudioItem, removes dialog 3, clears the player activity's
 * track-info fields and refills them, then shows dialog 2. The title and description always come
 * from the item itself. The artist, album and year come from the TrackInfo, or are left empty when
 * it is null.
 */
package com.meldatec.hidayah;

/**
 *          Shows the track info dialog once the info
 *          for a track has been received.
 */
final class Audioplayer_1588497721_cb6a173a17$17 implements TrackInfoListener {
    final Audioplayer_1588497709_e6c289f625 playerActivity;
    final AudioItem item;
    
    Audioplayer_1588497721_cb6a173a17$17(final Audioplayer_1588497709_e6c289f625 playerActivity, final AudioItem item) {
        this.playerActivity = playerActivity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.playerActivity.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.playerActivity);
        this.playerActivity.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.playerActivity.trackInfoArtist = trackInfo.artist;
            this.playerActivity.trackInfoAlbum = trackInfo.album;
            this.playerActivity.trackInfoYear = trackInfo.year;
        }
        else {
            // Empty strings rather than nulls, so nothing from a previous track is left on view.
            this.playerActivity.trackInfoArtist = "";
            this.playerActivity.trackInfoAlbum = "";
            this.playerActivity.trackInfoYear = "";
        }
        this.playerActivity.trackInfoShoutcast = "";
        this.playerActivity.trackInfoDescription = this.item.description;
        // The fields are all set before populateTrackInfo, and showingTrackInfo is set before
        // refreshTrackInfoView, which comes before the dialog is shown.
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.playerActivity);
        this.playerActivity.showingTrackInfo = true;
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.playerActivity);
        this.playerActivity.showDialog(2);
    }
}
