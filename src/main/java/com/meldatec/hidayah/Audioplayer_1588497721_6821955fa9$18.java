package com.meldatec.hidayah;

final class Audioplayer_1588497721_6821955fa9$18 implements Runnable {
    final Audioplayer_1588497721_6821955fa9 app;
    final AudioItem item;

    Audioplayer_1588497721_6821955fa9$18(Audioplayer_1588497721_6821955fa9 playerapp, AudioItem audio) {
        app = playerapp;
        item = audio;
    }

    @Override
    public final void run() {
        // This does the same as the track-info callback but without any info, so every field
        // except title and location is blank.
        app.removeDialog(3);
        app.stopDialogUpdateTrackInfo();
        app.startDialogUpdateTrackInfo();
        app.trackTitle = item.title;
        app.trackArtist = "";
        app.trackAlbum = "";
        app.trackGenre = "";
        app.trackComment = "";
        app.trackLocation = item.location;
        app.startAlarmUpdateTrackInfo();
        app.trackInfoRequested = true;
        app.showDialog(2);
    }
}
