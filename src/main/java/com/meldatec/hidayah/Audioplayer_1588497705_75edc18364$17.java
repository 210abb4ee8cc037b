package com.meldatec.hidayah;

final class Audioplayer_1588497705_75edc18364$17 implements TrackInfoListener
{
    final Audioplayer_1588497705_75edc18364 outer;
    final AudioItem audioItem;
    
    Audioplayer_1588497705_75edc18364$17(final Audioplayer_1588497705_75edc18364 outer, final AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed before any fields change, and dialog 2 is shown only after all are
        // set.
        this.outer.removeDialog(3);
        Audioplayer_1588497705_75edc18364.access$5300(this.outer);
        this.outer.infoTitle = this.audioItem.title;
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoGenre = trackInfo.genre;
        }
        else {
            final Audioplayer_1588497705_75edc18364 outer = this.outer;
            final Audioplayer_1588497705_75edc18364 outer2 = this.outer;
            final String empty = "";
            outer.infoGenre = empty;
            outer2.infoAlbum = empty;
            outer.infoArtist = empty;
        }
        // The comment is always blanked. The location always comes from the audio item.
        this.outer.infoComment = "";
        this.outer.infoLocation = this.audioItem.location;
        Audioplayer_1588497705_75edc18364.access$5100(this.outer);
        this.outer.showingTrackInfo = true;
        Audioplayer_1588497705_75edc18364.access$5500(this.outer);
        this.outer.showDialog(2);
    }
}
