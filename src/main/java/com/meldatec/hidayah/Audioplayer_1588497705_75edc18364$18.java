package com.meldatec.hidayah;

final class Audioplayer_1588497705_75edc18364$18 implements Runnable
{
    final Audioplayer_1588497705_75edc18364 outer;
    final AudioItem audioItem;
    
    Audioplayer_1588497705_75edc18364$18(final Audioplayer_1588497705_75edc18364 outer, final AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void run() {
        // Fallback path: only the title and location come from the audio item, and every other
        // info field is cleared. Unlike $17, access$5500 runs before the fields are set.
        this.outer.removeDialog(3);
        Audioplayer_1588497705_75edc18364.access$5300(this.outer);
        Audioplayer_1588497705_75edc18364.access$5500(this.outer);
        this.outer.infoTitle = this.audioItem.title;
        final Audioplayer_1588497705_75edc18364 outer = this.outer;
        final Audioplayer_1588497705_75edc18364 outer2 = this.outer;
        final String empty = "";
        this.outer.infoAlbum = (this.outer.infoArtist = empty);
        outer.infoGenre = empty;
        outer2.infoComment = empty;
        this.outer.infoLocation = this.audioItem.location;
        Audioplayer_1588497705_75edc18364.access$5100(this.outer);
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
