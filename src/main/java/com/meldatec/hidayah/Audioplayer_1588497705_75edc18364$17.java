/*
 * Receives track info for one audio item and fills the player's track-info fields, then shows
 * dialog 2 after removing dialog 3. Title and description always come from the item; artist, album
 * and year come from the info when it is present.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497705_75edc18364$17 implements TrackInfoListener
{
    final Audioplayer_1588497709_e6c289f625 outer;
    final AudioItem audioItem;
    
    Audioplayer_1588497705_75edc18364$17(final Audioplayer_1588497709_e6c289f625 outer, final AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.outer);
        this.outer.trackInfoTitle = this.audioItem.title;
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoYear = trackInfo.year;
        }
        else {
            // With no info, artist, album and year become empty strings, so values from an earlier
            // track are not left behind.
            final Audioplayer_1588497709_e6c289f625 outer = this.outer;
            final Audioplayer_1588497709_e6c289f625 playerActivity = this.outer;
            final String empty = "";
            outer.trackInfoYear = empty;
            playerActivity.trackInfoAlbum = empty;
            outer.trackInfoArtist = empty;
        }
        // The shoutcast field is cleared on both branches.
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.audioItem.description;
        // populateTrackInfo, refreshTrackInfoView and the dialog run only after every field is
        // assigned.
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.outer);
        this.outer.showingTrackInfo = true;
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.outer);
        this.outer.showDialog(2);
    }
}
