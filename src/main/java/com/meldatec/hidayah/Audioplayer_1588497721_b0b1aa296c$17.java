package com.meldatec.hidayah;

/**
 * Fills the track info fields for trackItem and then shows dialog 2.
 */
final class Audioplayer_1588497721_b0b1aa296c$17
    implements TrackInfoListener
{

    final Audioplayer_1588497709_e6c289f625 playerActivity;
    final AudioItem trackItem;

    @Override
    public final void onTrackInfo(TrackInfo fetchedInfo)
    {
        playerActivity.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(playerActivity);
        playerActivity.trackInfoTitle = trackItem.title;
        // A null fetchedInfo still shows the dialog, with artist, album and year blank. Title and
        // description always come from the item.
        if (fetchedInfo != null)
        {
            playerActivity.trackInfoArtist = fetchedInfo.artist;
            playerActivity.trackInfoAlbum = fetchedInfo.album;
            playerActivity.trackInfoYear = fetchedInfo.year;
        } else
        {
            playerActivity.trackInfoArtist = "";
            playerActivity.trackInfoAlbum = "";
            playerActivity.trackInfoYear = "";
        }
        // Always cleared, so no comment from an earlier track stays on screen.
        playerActivity.trackInfoShoutcast = "";
        playerActivity.trackInfoDescription = trackItem.description;
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(playerActivity);
        // Set before showDialog so the flag already holds while dialog 2 is being created.
        playerActivity.showingTrackInfo = true;
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(playerActivity);
        playerActivity.showDialog(2);
    }

    Audioplayer_1588497721_b0b1aa296c$17(Audioplayer_1588497709_e6c289f625 hostActivity, AudioItem requestedItem)
    {
        playerActivity = hostActivity;
        trackItem = requestedItem;
    }
}
