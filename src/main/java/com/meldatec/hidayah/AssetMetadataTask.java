package com.meldatec.hidayah;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/** Reads the tags of a track shipped in the app's assets. */
public class AssetMetadataTask extends MetadataTask<AssetFileDescriptor> {
    public AssetMetadataTask(MetadataTaskListener listener) {
        super(listener);
    }

    @Override
    protected DownloadResult doInBackground(AssetFileDescriptor... files) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(files[0].getFileDescriptor(), files[0].getStartOffset(), files[0].getLength());
            return readTags(retriever);
        } catch (RuntimeException e) {
            return DownloadResult.none();
        } finally {
            try {
                retriever.release();
                files[0].close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
