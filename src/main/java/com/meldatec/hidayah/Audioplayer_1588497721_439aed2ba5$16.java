package com.meldatec.hidayah;

final class Audioplayer_1588497721_439aed2ba5$16 implements Downloader.TrackListener {
        final Audioplayer_1588497709_e6c289f625 this$0;
        final AudioItem val$item;

        @Override
        public final void onDownloadResult(DownloadResult result) {
                this$0.fetchTrackInfo(val$item, result);
        }

        @Override
        public final void onHtmlReceived(String trackname, int error) {
                // Only error codes -3 and -1 record the track name in failedTrackName. Other codes
                // are ignored.
                if (error == -3 || error == -1) {
                        this$0.lastHtml = trackname;
                }
        }

        Audioplayer_1588497721_439aed2ba5$16(Audioplayer_1588497709_e6c289f625 activity, AudioItem item) {
                this$0 = activity;
                val$item = item;
        }
}
