package com.meldatec.hidayah;

final class Audioplayer_1588497721_5e6e9f72a8_TrackInfoCallback implements TrackInfoListener {
    final Audioplayer_1588497721_5e6e9f72a8 activity;
    final AudioItem item;

    Audioplayer_1588497721_5e6e9f72a8_TrackInfoCallback(Audioplayer_1588497721_5e6e9f72a8 activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown. A null trackinfo gives empty title, artist and
     * album, and the comment is always cleared.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        Audioplayer_1588497721_5e6e9f72a8.resetTrackState(activity);
        activity.infoUrl = item.url;
        if (trackinfo != null) {
            activity.infoTitle = trackinfo.title;
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
        } else {
            activity.infoTitle = "";
            activity.infoArtist = "";
            activity.infoAlbum = "";
        }
        activity.infoComment = "";
        activity.infoFileName = item.fileName;
        Audioplayer_1588497721_5e6e9f72a8.updateTrackView(activity);
        // Set after the view update and before the dialog opens.
        activity.trackInfoReady = true;
        Audioplayer_1588497721_5e6e9f72a8.clearTrackError(activity);
        activity.showDialog(2);
    }
}
