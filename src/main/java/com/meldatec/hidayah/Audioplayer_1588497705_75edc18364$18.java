package com.meldatec.hidayah;

final class Audioplayer_1588497705_75edc18364$18 implements Runnable
{
    final Audioplayer_1588497709_e6c289f625 outer;
    final AudioItem audioItem;
    
    Audioplayer_1588497705_75edc18364$18(final Audioplayer_1588497709_e6c289f625 outer, final AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void run() {
        // Fallback path: only the title and description come from the audio item, and every other
        // info field is cleared. Unlike $17, refreshTrackInfoView runs before the fields are set.
        this.outer.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.outer);
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.outer);
        this.outer.trackInfoTitle = this.audioItem.title;
        final Audioplayer_1588497709_e6c289f625 outer = this.outer;
        final Audioplayer_1588497709_e6c289f625 playerActivity = this.outer;
        final String empty = "";
        this.outer.trackInfoAlbum = (this.outer.trackInfoArtist = empty);
        outer.trackInfoYear = empty;
        playerActivity.trackInfoShoutcast = empty;
        this.outer.trackInfoDescription = this.audioItem.description;
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.outer);
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
