package com.meldatec.hidayah;

import android.os.Binder;

import java.lang.ref.WeakReference;

/** Hands a bound local service to its clients, without keeping the service alive. */
public class ServiceBinder<T> extends Binder {
    public final WeakReference<T> service;

    public ServiceBinder(T service) {
        this.service = new WeakReference<>(service);
    }
}
