/*
 * Passes download callbacks for one track on to the player activity. The download result goes to
 * fetchTrackInfo along with the track item captured at construction, and received HTML may be
 * stored in the activity's lastHtml.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_439aed2ba5$16 implements Downloader.TrackListener {
        final Audioplayer_1588497709_e6c289f625 playerActivity;
        final AudioItem trackItem;

        @Override
        public final void onDownloadResult(DownloadResult result) {
                playerActivity.fetchTrackInfo(trackItem, result);
        }

        @Override
        public final void onHtmlReceived(String receivedHtml, int error) {
                // Only results -3 and -1 record the text in lastHtml. Other results
                // are ignored.
                if (error == -3 || error == -1) {
                        playerActivity.lastHtml = receivedHtml;
                }
        }

        /**
         * Both fields are set only here, so each listener serves exactly one activity and one
         * track.
         */
        Audioplayer_1588497721_439aed2ba5$16(Audioplayer_1588497709_e6c289f625 activity, AudioItem item) {
                playerActivity = activity;
                trackItem = item;
        }
}
