package com.meldatec.hidayah;

/**
 *          Shows the track info dialog once the info
 *          for a track has been received.
 */
final class Audioplayer_1588497721_cb6a173a17$17 implements TrackInfoListener {
    final Audioplayer_1588497721_cb6a173a17 audioplayer;
    final AudioItem item;
    
    Audioplayer_1588497721_cb6a173a17$17(final Audioplayer_1588497721_cb6a173a17 audioplayer, final AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfoReceived(final TrackInfo trackInfo) {
        this.audioplayer.removeDialog(3);
        this.audioplayer.clearTrackState();
        this.audioplayer.infoTitle = this.item.title;
        // A null result still opens the dialog, with empty name, description and details, so only
        // the item's title and source show.
        if (trackInfo != null) {
            this.audioplayer.infoName = trackInfo.name;
            this.audioplayer.infoDescription = trackInfo.description;
            this.audioplayer.infoDetails = trackInfo.details;
        }
        else {
            this.audioplayer.infoName = "";
            this.audioplayer.infoDescription = "";
            this.audioplayer.infoDetails = "";
        }
        this.audioplayer.infoNotes = "";
        this.audioplayer.infoSource = this.item.source;
        this.audioplayer.updateTrackFields();
        this.audioplayer.infoReady = true;
        // Unlike the $18 runnable, prepareTrackDisplay runs here after the fields are filled and
        // infoReady is set.
        this.audioplayer.prepareTrackDisplay();
        this.audioplayer.showDialog(2);
    }
}
