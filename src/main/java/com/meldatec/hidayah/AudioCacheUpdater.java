package com.meldatec.hidayah;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a finished download in a cache index that is not the active one (SET_DOWNLOADED): the
 * index registered under its file name, or else the file itself, is updated and saved. Answers
 * SAVED or ERROR with the request's extras.
 */
public class AudioCacheUpdater extends IntentService {
    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudioCacheSaver.showForeground(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!"com.meldatec.hidayah.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) return;
        String filename = intent.getStringExtra("com.meldatec.hidayah.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.meldatec.hidayah.extra.KEY");
        String path = intent.getStringExtra("com.meldatec.hidayah.extra.PATH");
        String result = "SAVED";
        try {
            AudioCacheMap cache = AudioCacheService.getCache(filename);
            if (cache == null) {
                try {
                    cache = AudioCacheMap.load(this, filename);
                } catch (FileNotFoundException e) {
                    cache = new AudioCacheMap(AudioCacheService.getCacheCapacity(), null);
                }
            }
            cache.setFilePath(key, path);
            cache.setFlag(key, true);
            cache.setStatus(key, CacheItem.CacheStatus.DOWNLOADED);
            cache.save(this, filename);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(intent)
                .setAction("com.meldatec.hidayah.AudioCacheUpdater.broadcast." + result).setComponent(null)
                .addCategory(Intent.CATEGORY_DEFAULT));
    }
}
