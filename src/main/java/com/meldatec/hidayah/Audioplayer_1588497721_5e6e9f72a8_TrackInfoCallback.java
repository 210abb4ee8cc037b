/*
 * Fills the activity's track-info fields from the AudioItem plus any fetched TrackInfo, then shows
 * dialog 2.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_5e6e9f72a8_TrackInfoCallback implements TrackInfoListener {
    final Audioplayer_1588497709_e6c289f625 activity;
    final AudioItem item;

    Audioplayer_1588497721_5e6e9f72a8_TrackInfoCallback(Audioplayer_1588497709_e6c289f625 activity, AudioItem trackItem) {
        this.activity = activity;
        item = trackItem;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown. A null fetchedInfo gives empty title, artist and
     * album, and the comment is always cleared.
     */
    @Override
    public final void onTrackInfo(TrackInfo fetchedInfo) {
        activity.removeDialog(3);
        // Clearing first means no value from an earlier track survives into this dialog.
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(activity);
        activity.trackInfoTitle = item.title;
        if (fetchedInfo != null) {
            // Artist, album and year come from the fetched info, while title and description
            // always come from the item.
            activity.trackInfoArtist = fetchedInfo.artist;
            activity.trackInfoAlbum = fetchedInfo.album;
            activity.trackInfoYear = fetchedInfo.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(activity);
        activity.showingTrackInfo = true;
        // Unlike the runnable that prepares a track without metadata, this refresh comes after
        // populateTrackInfo, so the view shows the new values.
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(activity);
        activity.showDialog(2);
    }
}
