package com.meldatec.hidayah;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the audio cache index registered under a file name (AudioCacheService.registerCache) to
 * that file in app storage; answers SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showForeground(this);
    }

    /** A service started with startForegroundService shows its notification on the cache channel. */
    static void showForeground(Service service) {
        service.startForeground(R.id.audio_cache_saver_notification, new NotificationCompat.Builder(service, "audio_cache")
                .setSmallIcon(android.R.drawable.stat_sys_download_done).build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.meldatec.hidayah.extra.FILENAME");
        AudioCacheMap cache = AudioCacheService.getCache(filename);
        String result = "ERROR";
        if (cache != null) {
            try {
                cache.save(this, filename);
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.meldatec.hidayah.AudioCacheSaver.broadcast." + result)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra("com.meldatec.hidayah.extra.FILENAME", filename));
    }
}
