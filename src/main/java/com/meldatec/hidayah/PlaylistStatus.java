package com.meldatec.hidayah;

/** The state of a playlist manager, kept in its preferences and sent with its broadcasts. */
public enum PlaylistStatus {
    UNKNOWN, LOADING, CANCELLED_LOADING, ERROR_LOADING, STALE, FRESH, NOT_FOUND,
    EXPANDING, CANCELLED_EXPANDING, EXPANDED, ERROR_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
