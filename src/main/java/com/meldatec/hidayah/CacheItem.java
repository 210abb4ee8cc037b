package com.meldatec.hidayah;

/**
 * One entry of the audio cache: the file downloaded for a track, and the track's download and
 * play status.
 */
public class CacheItem {
    /** Download states (READY is "nothing downloaded") and play states of a cached track. */
    public enum CacheStatus {
        NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED
    }

    private static final CacheItem EMPTY = new CacheItem(null);

    public final String key;
    /** The cached file's name in the cache directory, or null. */
    public String fileName;
    /** Whether the downloaded file is there to play. */
    public boolean flagged;
    public CacheStatus status = CacheStatus.NONE;
    public int progress;

    public CacheItem(String key) {
        this.key = key;
    }

    /** The item of a track that has no entry. */
    public static CacheItem empty() {
        return EMPTY;
    }

    CacheItem copy() {
        CacheItem item = new CacheItem(key);
        item.fileName = fileName;
        item.flagged = flagged;
        item.status = status;
        item.progress = progress;
        return item;
    }
}
