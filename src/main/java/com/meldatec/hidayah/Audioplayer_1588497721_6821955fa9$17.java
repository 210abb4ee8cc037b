package com.meldatec.hidayah;

final class Audioplayer_1588497721_6821955fa9$17 implements TrackInfoListener {
    final Audioplayer_1588497721_6821955fa9 app;
    final AudioItem item;

    Audioplayer_1588497721_6821955fa9$17(Audioplayer_1588497721_6821955fa9 playerapp, AudioItem audio) {
        app = playerapp;
        item = audio;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is dismissed before dialog 2 is shown. Title and location always come from the
        // item, never from trackInfo.
        app.removeDialog(3);
        app.stopDialogUpdateTrackInfo();
        app.trackTitle = item.title;
        if (null != trackInfo) {
            app.trackArtist = trackInfo.artist;
            app.trackAlbum = trackInfo.album;
            app.trackGenre = trackInfo.genre;
        } else {
            app.trackArtist = "";
            app.trackAlbum = "";
            app.trackGenre = "";
        }
        app.trackComment = "";
        app.trackLocation = item.location;
        app.startAlarmUpdateTrackInfo();
        app.trackInfoRequested = true;
        app.startDialogUpdateTrackInfo();
        app.showDialog(2);
    }
}
