/*
 * Callback that fills in and shows track details once lookup info arrives: it removes dialog 3,
 * clears the owner's track-info fields, and sets title and description from the item and artist,
 * album and year from the fetched info. It then repopulates, sets showingTrackInfo, refreshes the
 * view and opens dialog 2.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_d1065be6fb$17
    implements TrackInfoListener
{

    Audioplayer_1588497721_d1065be6fb$17(Audioplayer_1588497709_e6c289f625 playerActivity, AudioItem trackItem)
    {
        owner = playerActivity;
        item = trackItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo fetchedInfo)
    {
        owner.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(owner);
        owner.trackInfoTitle = item.title;
        if (fetchedInfo != null)
        {
            owner.trackInfoArtist = fetchedInfo.artist;
            owner.trackInfoAlbum = fetchedInfo.album;
            owner.trackInfoYear = fetchedInfo.year;
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(owner);
        // The flag is set before the refresh, so the view is redrawn in its showing state.
        owner.showingTrackInfo = true;
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(owner);
        owner.showDialog(2);
    }

    final Audioplayer_1588497709_e6c289f625 owner;
    final AudioItem item;
}
