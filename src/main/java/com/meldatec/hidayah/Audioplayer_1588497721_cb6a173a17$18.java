package com.meldatec.hidayah;

/**
 *          Shows the track info dialog with only the
 *          audio item's own data.
 */
final class Audioplayer_1588497721_cb6a173a17$18 implements Runnable {
    final Audioplayer_1588497709_e6c289f625 audioplayer;
    final AudioItem item;
    
    Audioplayer_1588497721_cb6a173a17$18(final Audioplayer_1588497709_e6c289f625 audioplayer, final AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Produces the same dialog contents as a null result in the $17 listener. Here, though,
        // prepareTrackDisplay runs before the fields are filled and infoReady is set.
        this.audioplayer.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(this.audioplayer);
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this.audioplayer);
        this.audioplayer.trackInfoTitle = this.item.title;
        this.audioplayer.trackInfoArtist = "";
        this.audioplayer.trackInfoAlbum = "";
        this.audioplayer.trackInfoYear = "";
        this.audioplayer.trackInfoShoutcast = "";
        this.audioplayer.trackInfoDescription = this.item.description;
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(this.audioplayer);
        this.audioplayer.showingTrackInfo = true;
        this.audioplayer.showDialog(2);
    }
}
