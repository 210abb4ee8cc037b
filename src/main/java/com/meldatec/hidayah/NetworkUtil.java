package com.meldatec.hidayah;

/** The app's network settings for downloaded audio. */
public class NetworkUtil {
    /** Whether downloaded tracks are kept and played from the cache. */
    public static boolean isKeepCache() {
        return true;
    }

    /** Whether queued remote tracks are downloaded without being asked again. */
    public static boolean isAutoDownload() {
        return false;
    }
}
