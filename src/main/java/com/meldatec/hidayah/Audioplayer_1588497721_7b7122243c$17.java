/*
 * Fills the player's track-info fields when info arrives for one captured item. It closes dialog 3
 * and clears the old fields, then takes title and description from the item and artist, album and
 * year from info. Finally it marks the view as showing, refreshes it and opens dialog 2.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_7b7122243c$17 implements TrackInfoListener {
    final Audioplayer_1588497709_e6c289f625 player;
    final AudioItem item;

    Audioplayer_1588497721_7b7122243c$17( Audioplayer_1588497709_e6c289f625 playerActivity, AudioItem audioItem )
    {
        super();
        this.player = playerActivity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo( TrackInfo info )
    {
        this.player.removeDialog( 3 );
        // Fields are cleared before being assigned, so nothing from an earlier track survives,
        // even though the Shoutcast field is not taken from info.
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.player);
        this.player.trackInfoTitle = this.item.title;
        // With null info the three fields become empty strings rather than null.
        if ( info == null ) {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        else {
            this.player.trackInfoArtist = info.artist;
            this.player.trackInfoAlbum = info.album;
            this.player.trackInfoYear = info.year;
        }
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.description;
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.player);
        // Set before refreshTrackInfoView and showDialog run.
        this.player.showingTrackInfo = true;
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.player);
        this.player.showDialog(2);
    }
}
