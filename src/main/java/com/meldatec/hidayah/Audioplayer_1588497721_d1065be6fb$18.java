/*
 * Runnable that shows track details when no lookup info is available: it removes dialog 3, clears
 * and refreshes the owner's track-info view, and fills only the title and description from the
 * item. Every other field is left blank before populating and opening dialog 2.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_d1065be6fb$18
    implements Runnable
{

    Audioplayer_1588497721_d1065be6fb$18(Audioplayer_1588497709_e6c289f625 playerActivity, AudioItem trackItem)
    {
        owner = playerActivity;
        item = trackItem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(owner);
        // The refresh here comes before the fields are refilled and before showingTrackInfo is
        // set, unlike the fetched-info callback.
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(owner);
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    final Audioplayer_1588497709_e6c289f625 owner;
    final AudioItem item;
}
