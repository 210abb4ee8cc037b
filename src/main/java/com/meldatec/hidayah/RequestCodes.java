package com.meldatec.hidayah;

import java.util.concurrent.atomic.AtomicInteger;

/** Request codes for PendingIntents, distinct within the process. */
public class RequestCodes {
    private static final AtomicInteger next = new AtomicInteger(1000);

    public static int nextCode() {
        return next.getAndIncrement();
    }
}
