package com.meldatec.hidayah;

/**
 * What a metadata task found: a stream server's statistics (a live stream), or a track's tags.
 */
public class DownloadResult {
    private static final DownloadResult NONE = new DownloadResult("");

    /** 1 when the stream is up. */
    public int online;
    public int listeners;
    public int uniqueListeners;
    public int peakListeners;
    public int maxListeners;
    /** kbit/s */
    public int bitrate;
    private final String name;

    public DownloadResult(String name) {
        this.name = name != null ? name : "";
    }

    /** The result of a task that found nothing; compared by reference. */
    public static DownloadResult none() {
        return NONE;
    }

    /** The song on the stream, or the track's tags; never null. */
    public String getName() {
        return name;
    }
}
