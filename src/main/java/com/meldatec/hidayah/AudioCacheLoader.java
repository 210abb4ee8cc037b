package com.meldatec.hidayah;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads an audio cache index file and leaves its entries in the map registered under the file's
 * name (AudioCacheService.getCache); answers LOADED, FILE_NOT_FOUND or ERROR.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.meldatec.hidayah.extra.FILENAME");
        boolean mergeAndDelete = intent.getBooleanExtra("com.meldatec.hidayah.extra.MERGE_AND_DELETE", false);
        String result = "LOADED";
        try {
            AudioCacheMap loaded = AudioCacheMap.load(this, filename);
            AudioCacheMap registered = AudioCacheService.getCache(filename);
            if (registered != null) {
                registered.mergeFrom(loaded);
            } else {
                AudioCacheService.registerCache(filename, loaded);
            }
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.meldatec.hidayah.AudioCacheLoader.broadcast." + result)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra("com.meldatec.hidayah.extra.FILENAME", filename)
                .putExtra("com.meldatec.hidayah.extra.MERGE_AND_DELETE", mergeAndDelete));
    }
}
