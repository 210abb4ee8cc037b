package com.meldatec.hidayah;

/**
 *          Shows the track info dialog once the info
 *          for a track has been received.
 */
final class Audioplayer_1588497721_cb6a173a17$17 implements TrackInfoListener {
    final Audioplayer_1588497709_e6c289f625 audioplayer;
    final AudioItem item;
    
    Audioplayer_1588497721_cb6a173a17$17(final Audioplayer_1588497709_e6c289f625 audioplayer, final AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.audioplayer.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.audioplayer);
        this.audioplayer.trackInfoTitle = this.item.title;
        // A null result still opens the dialog, with empty name, description and details, so only
        // the item's title and source show.
        if (trackInfo != null) {
            this.audioplayer.trackInfoArtist = trackInfo.artist;
            this.audioplayer.trackInfoAlbum = trackInfo.album;
            this.audioplayer.trackInfoYear = trackInfo.year;
        }
        else {
            this.audioplayer.trackInfoArtist = "";
            this.audioplayer.trackInfoAlbum = "";
            this.audioplayer.trackInfoYear = "";
        }
        this.audioplayer.trackInfoShoutcast = "";
        this.audioplayer.trackInfoDescription = this.item.description;
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.audioplayer);
        this.audioplayer.showingTrackInfo = true;
        // Unlike the $18 runnable, prepareTrackDisplay runs here after the fields are filled and
        // infoReady is set.
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.audioplayer);
        this.audioplayer.showDialog(2);
    }
}
