package com.meldatec.hidayah;

/** Told of a track's tags, or null when it has none. */
public interface TrackInfoListener {
    void onTrackInfo(TrackInfo trackInfo);
}
