/*
 * Fills the activity's track-info fields from a lookup result and shows the track-info dialog; a
 * null result leaves artist, album and year empty, while title and description still come from the
 * item.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_6821955fa9$17 implements TrackInfoListener {
    final Audioplayer_1588497709_e6c289f625 app;
    final AudioItem item;

    Audioplayer_1588497721_6821955fa9$17(Audioplayer_1588497709_e6c289f625 playerActivity, AudioItem audio) {
        app = playerActivity;
        item = audio;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        app.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(app);
        app.trackInfoTitle = item.title;
        if (null != trackInfo) {
            app.trackInfoArtist = trackInfo.artist;
            app.trackInfoAlbum = trackInfo.album;
            app.trackInfoYear = trackInfo.year;
        } else {
            app.trackInfoArtist = "";
            app.trackInfoAlbum = "";
            app.trackInfoYear = "";
        }
        app.trackInfoShoutcast = "";
        app.trackInfoDescription = item.description;
        // populateTrackInfo runs only after every field is set, and showingTrackInfo is true
        // before the view refresh and before dialog 2 is shown.
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(app);
        app.showingTrackInfo = true;
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(app);
        app.showDialog(2);
    }
}
