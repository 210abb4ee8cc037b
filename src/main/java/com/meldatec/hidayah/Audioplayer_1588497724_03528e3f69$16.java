/*
 * Receives a download's callbacks for one audio item: the result goes to the activity's
 * fetchTrackInfo together with that item, and received HTML is kept on the activity for two codes.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497724_03528e3f69$16 implements Downloader.TrackListener {
    final Audioplayer_1588497709_e6c289f625 activity;
    final AudioItem item;
    
    Audioplayer_1588497724_03528e3f69$16(final Audioplayer_1588497709_e6c289f625 activity, 
    		final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
	@Override
    public final void onDownloadResult(final DownloadResult loadResult) {
        activity.fetchTrackInfo(this.item, loadResult);
    }
    
	@Override
    public final void onHtmlReceived(final String s, final int n) {
        // only codes -3 and -1 carry a message worth keeping
        if (n == -3 || n == -1) {
            // Overwrites any earlier value; other codes leave the field unchanged.
            activity.lastHtml = s;
        }
    }
}
