package com.meldatec.hidayah;

final class Audioplayer_1588497721_439aed2ba5$16 implements Downloader.TrackListener {
        final Audioplayer_1588497721_439aed2ba5 this$0;
        final AudioItem val$item;

        @Override
        public final void onResult(DownloadResult result) {
                Audioplayer_1588497721_439aed2ba5.access$3300(this$0, val$item, result);
        }

        @Override
        public final void onError(String trackname, int error) {
                // Only error codes -3 and -1 record the track name in failedTrackName. Other codes
                // are ignored.
                if (error == -3 || error == -1) {
                        this$0.failedTrackName = trackname;
                }
        }

        Audioplayer_1588497721_439aed2ba5$16(Audioplayer_1588497721_439aed2ba5 activity, AudioItem item) {
                this$0 = activity;
                val$item = item;
        }
}
