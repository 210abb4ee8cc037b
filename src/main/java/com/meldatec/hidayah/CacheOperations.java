package com.meldatec.hidayah;

/**
 * What a cache of downloaded tracks offers its clients.
 */
public interface CacheOperations {
    /** Told of every status change of a cache entry. */
    interface StatusListener {
        void onStatusChanged(String key, CacheItem.CacheStatus status);
    }

    boolean requestDownload(String from);

    void cancelDownload(String from);

    boolean deleteCachedFile(String from);

    boolean isDownloaded(String from);

    CacheItem getCacheItem(String from);

    void setItemStatus(String from, CacheItem.CacheStatus status);
}
