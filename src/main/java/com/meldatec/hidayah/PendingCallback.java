package com.meldatec.hidayah;

/** Work waiting for a service connection. */
public interface PendingCallback {
}
