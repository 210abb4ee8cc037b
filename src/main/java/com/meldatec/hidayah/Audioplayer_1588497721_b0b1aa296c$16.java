package com.meldatec.hidayah;

/**
 * Listener for one download of trackItem.
 */
final class Audioplayer_1588497721_b0b1aa296c$16
    implements Downloader.TrackListener
{

    final Audioplayer_1588497709_e6c289f625 playerActivity;
    final AudioItem trackItem;

    @Override
    public final void onDownloadResult(DownloadResult fetchedResult)
    {
        // Passes the result on together with the item that started the download.
        playerActivity.fetchTrackInfo(trackItem, fetchedResult);
    }

    @Override
    public final void onHtmlReceived(String s, int i)
    {
        // Only codes -3 and -1 store their message. Any other code leaves the previous
        // lastHtml unchanged.
        if (i == -3 || i == -1)
            playerActivity.lastHtml = s;
    }

    Audioplayer_1588497721_b0b1aa296c$16(Audioplayer_1588497709_e6c289f625 hostActivity, AudioItem requestedItem)
    {
        playerActivity = hostActivity;
        trackItem = requestedItem;
    }
}
