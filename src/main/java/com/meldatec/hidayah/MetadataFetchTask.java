/*
 * Reads the tags of the track at a URI on a background thread and hands them to MetadataTask's
 * readTags.
 */
package com.meldatec.hidayah;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/** Reads the tags of a remote track. */
public class MetadataFetchTask extends MetadataTask<String> {
    public MetadataFetchTask(MetadataTaskListener listener) {
        super(listener);
    }

    @Override
    protected DownloadResult doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An unreadable or unreachable source throws a RuntimeException here, which turns into
            // none().
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            return readTags(retriever);
        } catch (RuntimeException e) {
            return DownloadResult.none();
        } finally {
            try {
                // Runs on success and on failure alike, so the retriever is always freed.
                retriever.release();
            } catch (IOException e) {
                // already released
            }
        }
    }
}
