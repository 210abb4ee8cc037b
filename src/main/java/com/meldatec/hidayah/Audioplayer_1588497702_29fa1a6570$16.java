/*
 * Listener tied to one player activity and one track: it passes each download result to
 * fetchTrackInfo together with that track, and stores some HTML messages in the activity's
 * lastHtml.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497702_29fa1a6570$16 implements Downloader.TrackListener {
	final Audioplayer_1588497709_e6c289f625 playerActivity;
	final AudioItem trackItem;

	Audioplayer_1588497702_29fa1a6570$16(Audioplayer_1588497709_e6c289f625 activity, AudioItem item)
    {
        playerActivity = activity;
        trackItem = item;
    }

    @Override
    public final void onDownloadResult(DownloadResult result)
    {
        playerActivity.fetchTrackInfo(trackItem, result);
    }

    @Override
    public final void onHtmlReceived(String message, int code)
    {
        // Only codes -3 and -1 record the message in lastHtml; all other codes are ignored.
        if(code == -3 || code == -1)
            playerActivity.lastHtml = message;
    }
}
