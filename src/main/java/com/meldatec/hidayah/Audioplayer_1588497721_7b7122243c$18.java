package com.meldatec.hidayah;

/**
 * Fallback that shows dialog 2 with only title and path filled.
 */
final class Audioplayer_1588497721_7b7122243c$18 implements Runnable {
    final Audioplayer_1588497721_7b7122243c player;
    final AudioItem item;

    Audioplayer_1588497721_7b7122243c$18( Audioplayer_1588497721_7b7122243c audioplayer_1588497721_7b7122243c, AudioItem audioItem )
    {
        super();
        this.player = audioplayer_1588497721_7b7122243c;
        this.item = audioItem;
    }

    @Override
    public final void run()
    {
        this.player.removeDialog( 3 );
        Audioplayer_1588497721_7b7122243c.access$5300( this.player );
        // Runs before the fields are set, unlike the listener in $17, which calls it after.
        Audioplayer_1588497721_7b7122243c.access$5500( this.player );
        this.player.infoTitle = this.item.title;
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoGenre = "";
        this.player.infoComment = "";
        this.player.infoPath = this.item.path;
        Audioplayer_1588497721_7b7122243c.access$5100( this.player );
        this.player.trackInfoShown=true;
        this.player.showDialog(2);
    }
}
