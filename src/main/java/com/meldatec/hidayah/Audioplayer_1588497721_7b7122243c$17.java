package com.meldatec.hidayah;

/**
 * Fills the player's track-info fields for one item, then swaps dialog 3 for dialog 2.
 */
final class Audioplayer_1588497721_7b7122243c$17 implements TrackInfoListener {
    final Audioplayer_1588497721_7b7122243c player;
    final AudioItem item;

    Audioplayer_1588497721_7b7122243c$17( Audioplayer_1588497721_7b7122243c audioplayer_1588497721_7b7122243c, AudioItem audioItem )
    {
        super();
        this.player = audioplayer_1588497721_7b7122243c;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo( TrackInfo info )
    {
        this.player.removeDialog( 3 );
        Audioplayer_1588497721_7b7122243c.access$5300( this.player );
        this.player.infoTitle = this.item.title;
        // Null info blanks these fields so the dialog shows nothing left over from an earlier
        // track.
        if ( info == null ) {
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
            this.player.infoGenre = "";
        }
        else {
            this.player.infoArtist = info.artist;
            this.player.infoAlbum = info.album;
            this.player.infoGenre = info.genre;
        }
        // The comment field is always blank here, even when info is present.
        this.player.infoComment = "";
        this.player.infoPath = this.item.path;
        Audioplayer_1588497721_7b7122243c.access$5100( this.player );
        // Set before access$5500 and showDialog run.
        this.player.trackInfoShown=true;
        Audioplayer_1588497721_7b7122243c.access$5500( this.player );
        this.player.showDialog(2);
    }
}
