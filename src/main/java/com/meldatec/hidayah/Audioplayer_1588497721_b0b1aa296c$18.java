package com.meldatec.hidayah;

/**
 * Shows dialog 2 for trackItem with only the item's own title and description, and every tag field
 * blank.
 */
final class Audioplayer_1588497721_b0b1aa296c$18
    implements Runnable
{

    final Audioplayer_1588497709_e6c289f625 playerActivity;
    final AudioItem trackItem;

    @Override
    public final void run()
    {
        playerActivity.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(playerActivity);
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(playerActivity);
        playerActivity.trackInfoTitle = trackItem.title;
        playerActivity.trackInfoArtist = "";
        playerActivity.trackInfoAlbum = "";
        playerActivity.trackInfoYear = "";
        playerActivity.trackInfoShoutcast = "";
        playerActivity.trackInfoDescription = trackItem.description;
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(playerActivity);
        // Set before showDialog, as in the fetchedInfo path.
        playerActivity.showingTrackInfo = true;
        playerActivity.showDialog(2);
    }

    Audioplayer_1588497721_b0b1aa296c$18(Audioplayer_1588497709_e6c289f625 hostActivity, AudioItem requestedItem)
    {
        playerActivity = hostActivity;
        trackItem = requestedItem;
    }
}
