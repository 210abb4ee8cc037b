/*
 * Download listener tied to one player object and one track: a download result goes to
 * owner.fetchTrackInfo along with the same item, and received HTML is kept in owner.lastHtml only
 * when the code is -3 or -1.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_d1065be6fb$16
    implements Downloader.TrackListener
{

    Audioplayer_1588497721_d1065be6fb$16(Audioplayer_1588497709_e6c289f625 playerActivity, AudioItem trackItem)
    {
        owner = playerActivity;
        item = trackItem;
    }

    @Override
    public final void onDownloadResult(DownloadResult fetchedResult)
    {
        owner.fetchTrackInfo(item, fetchedResult);
    }

    @Override
    public final void onHtmlReceived(String message, int code)
    {
        if (code == -3 || code == -1)
        {
            owner.lastHtml = message;
        }
    }

    final Audioplayer_1588497709_e6c289f625 owner;
    final AudioItem item;
}
