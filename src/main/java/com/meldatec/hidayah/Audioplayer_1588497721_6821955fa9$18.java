/*
 * Runnable that shows the track-info dialog for one item with only its title and description,
 * leaving artist, album, year and shoutcast text empty.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_6821955fa9$18 implements Runnable {
    final Audioplayer_1588497709_e6c289f625 app;
    final AudioItem item;

    Audioplayer_1588497721_6821955fa9$18(Audioplayer_1588497709_e6c289f625 playerActivity, AudioItem audio) {
        app = playerActivity;
        item = audio;
    }

    @Override
    public final void run() {
        app.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(app);
        // Unlike the listener path, the view is refreshed right after clearing, before the new
        // fields are set and showingTrackInfo becomes true.
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(app);
        app.trackInfoTitle = item.title;
        app.trackInfoArtist = "";
        app.trackInfoAlbum = "";
        app.trackInfoYear = "";
        app.trackInfoShoutcast = "";
        app.trackInfoDescription = item.description;
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(app);
        app.showingTrackInfo = true;
        app.showDialog(2);
    }
}
