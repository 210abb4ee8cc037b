/*
 * Runs a metadata lookup on a background thread and delivers the result to its listener on the
 * main thread. Subclasses supply doInBackground; readTags turns a prepared retriever into a
 * DownloadResult.
 */
package com.meldatec.hidayah;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a track's metadata off the main thread and reports it to its listener.
 */
public abstract class MetadataTask<P> extends AsyncTask<P, Void, DownloadResult> {
    private final MetadataTaskListener listener;

    protected MetadataTask(MetadataTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(DownloadResult result) {
        // A null result becomes none(), so the listener never gets null.
        listener.onComplete(result != null ? result : DownloadResult.none());
    }

    /** The tags of the retriever's source, or none() when it has none. */
    static DownloadResult readTags(MediaMetadataRetriever retriever) {
        List<String> tags = new ArrayList<>();
        for (int key : new int[] {MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST,
                MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_YEAR}) {
            String tag = retriever.extractMetadata(key);
            // Tags are gathered in the order title, artist, album, year, and blank ones are
            // skipped: title "Dua", no artist, album " Live " gives "Dua, Live".
            if (tag != null && tag.trim().length() > 0) tags.add(tag.trim());
        }
        // With no tags at all the bitrate is not read, and the result is none().
        if (tags.isEmpty()) return DownloadResult.none();
        DownloadResult result = new DownloadResult(android.text.TextUtils.join(", ", tags));
        String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        // The bitrate is reported in bits per second and is turned into kbps by integer division:
        // "128000" gives 128 and "127999" gives 127. A missing value gives 0.
        result.bitrate = bitrate != null ? Integer.parseInt(bitrate) / 1000 : 0;
        return result;
    }
}
