package com.meldatec.hidayah;

/**
 * Fills the track fields for one item. Null info becomes empty strings, so artist, album and year
 * are never null here.
 */
final class Audioplayer_1588497709_e53e126eab$17
        implements TrackInfoListener {
    final Audioplayer_1588497709_e6c289f625 playerActivity;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo info) {
        playerActivity.removeDialog(3);

        Audioplayer_1588497709_e6c289f625.clearTrackInfo(playerActivity);
        playerActivity.trackInfoTitle = item.title;

        if (info != null) {
            playerActivity.trackInfoArtist = info.artist;
            playerActivity.trackInfoAlbum = info.album;
            playerActivity.trackInfoYear = info.year;
        } else {
            playerActivity.trackInfoArtist = "";
            playerActivity.trackInfoAlbum = "";
            playerActivity.trackInfoYear = "";
        }
        playerActivity.trackInfoShoutcast = "";
        playerActivity.trackInfoDescription = item.description;

        Audioplayer_1588497709_e6c289f625.populateTrackInfo(playerActivity);
        // Set before dialog 2 is shown. Unlike $18, refreshTrackInfoView runs after the fields are filled.
        playerActivity.showingTrackInfo = true;

        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(playerActivity);
        playerActivity.showDialog(2);
    }

    Audioplayer_1588497709_e53e126eab$17(
            Audioplayer_1588497709_e6c289f625 currentObj, AudioItem audioItem) {
        super();
        playerActivity = currentObj;
        item = audioItem;
    }
}
