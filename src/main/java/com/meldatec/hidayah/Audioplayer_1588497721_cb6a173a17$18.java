package com.meldatec.hidayah;

/**
 *          Shows the track info dialog with only the
 *          audio item's own data.
 */
final class Audioplayer_1588497721_cb6a173a17$18 implements Runnable {
    final Audioplayer_1588497721_cb6a173a17 audioplayer;
    final AudioItem item;
    
    Audioplayer_1588497721_cb6a173a17$18(final Audioplayer_1588497721_cb6a173a17 audioplayer, final AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Produces the same dialog contents as a null result in the $17 listener. Here, though,
        // prepareTrackDisplay runs before the fields are filled and infoReady is set.
        this.audioplayer.removeDialog(3);
        this.audioplayer.clearTrackState();
        this.audioplayer.prepareTrackDisplay();
        this.audioplayer.infoTitle = this.item.title;
        this.audioplayer.infoName = "";
        this.audioplayer.infoDescription = "";
        this.audioplayer.infoDetails = "";
        this.audioplayer.infoNotes = "";
        this.audioplayer.infoSource = this.item.source;
        this.audioplayer.updateTrackFields();
        this.audioplayer.infoReady = true;
        this.audioplayer.showDialog(2);
    }
}
