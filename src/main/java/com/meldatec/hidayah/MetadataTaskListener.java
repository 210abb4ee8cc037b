package com.meldatec.hidayah;

/** Told once of a metadata task's result, unless the task is cancelled. */
public interface MetadataTaskListener {
    void onComplete(DownloadResult result);
}
