/*
 * Keeps one active AudioCacheMap of audio entries, keyed by source URL or fileId and bound to a
 * cache file name, and hands the long-running work to helper services: FileDownloader fetches
 * files, AudioCacheLoader reads a cache file, AudioCacheSaver writes one, and AudioCacheUpdater
 * records downloads that belong to another cache file. Their results come back as local broadcasts
 * to four inner receivers. These update item status, the pending-download set and the foreground
 * count, then re-announce the events as AudioCache.broadcast actions. A static registry maps cache
 * file names to maps, so a map can be handed between the service and the saver or loader by name.
 * Each status change marks the cache dirty, and the dirty cache is saved once the last counted
 * download ends and again on destroy.
 */
package com.meldatec.hidayah;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * AudioCacheService maintains a collection of cached audio files whose index is persisted to a
 * named cache file. Clients bind to the service to manage the cache; downloads, saving and
 * loading are delegated to helper services whose results arrive as local broadcasts.
 */
public class AudioCacheService extends Service implements CacheOperations {
    /**
     * Static, so it is shared by every instance of the service and outlives any one of them. It is
     * created lazily on the first valid registerCache call, so readers must allow for null. As a
     * ConcurrentHashMap it accepts no null keys or values, which is why registerCache filters
     * both.
     */
    private static Map<String, AudioCacheMap> cacheRegistry;

    /**
     * Represents the maximum capacity for the object cache.
     * @return
     * 	Maximum entry capacity for the object cache.
     */
    static int getCacheCapacity() {
        // Fixed capacity of 1024, passed to every AudioCacheMap this service creates.
        return 1024;
    }

    /**
     * Name of the cache file the active map belongs to, empty until the first switchFile. It is
     * sent to FileDownloader as AUDIO_CACHE_FILENAME, and FileDownloaderReceiver compares it with
     * the returned name to tell downloads of the active file from those of other files.
     */
    private String currentFilename = "";
    /**
     * Name of a cache file to load after the running save ends. The saver receiver loads it on
     * each outcome, and it is cleared once that file's load has been requested or has arrived.
     */
    private String queuedFilename = "";
    /**
     * Source keys whose downloads were queued here or reported as DOWNLOADING. The field is reset
     * to null each time its last key is removed, so every reader checks for null first, as
     * isPending does.
     */
    private Set<String> pendingDownloads;
    /**
     * Number of foreground notifications posted by startDownload that no completion has yet
     * matched. Each handler that decrements it clamps it at zero. On reaching zero the handler
     * saves the dirty cache and leaves the foreground state.
     */
    private int foregroundCount;

    /**
     * Each call counts one more outstanding download but reuses the same notification id, so the
     * single foreground notification is replaced rather than stacked. Three queued downloads leave
     * one notification and a count of three.
     */
    private void showForegroundNotification(Notification notification) {
        foregroundCount++;

        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Registers an AudioCacheMap object with a key identifier string.
     * @param key
     * 	String identifier.
     * @param cache
     * 	The AudioCacheMap to register, or null to remove the registration.
     */
    public static void registerCache(String key, AudioCacheMap cache) {
        // A null or empty key is ignored outright, without creating the registry.
        if (key != null && key.length() > 0) {
            if (cacheRegistry == null) {
                cacheRegistry = new ConcurrentHashMap<>();
            }

            if (cacheRegistry != null) {
                // A null map means removal, because ConcurrentHashMap would throw on a null value.
                if (cache != null) {
                    cacheRegistry.put(key, cache);
                } else {
                    cacheRegistry.remove(key);
                }
            }
        }
    }

    /**
     * Retrieves an AudioCacheMap object given its registration key.
     * @param key
     * 	String identifier for object to be retrieved.
     * @return
     * 	The registered AudioCacheMap, or null.
     */
    public static AudioCacheMap getCache(String key) {
        AudioCacheMap cache = null;

        // Returns null for an empty key, before any registration has happened, or when nothing is
        // stored under the key.
        if (key != null && key.length() > 0 && cacheRegistry != null) {
            cache = cacheRegistry.get(key);
        }

        return cache;
    }

    /**
     * Records in the private "AudioCacheService" preferences that the cache file could not be
     * merged or no longer exists, under the key notfound_ plus the name. mergeAndDeleteFile reads
     * the same key and skips such files. apply() writes in the background, so the call does not
     * block the receiver. An empty name records nothing.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences sharedPref = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (sharedPref != null) {
                SharedPreferences.Editor editor = sharedPref.edit();
                if (editor != null) {
                    String keyName = "notfound_" + filename;
                    editor.putBoolean(keyName, true);
                    editor.apply();
                }
            }
        }
    }

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Called by AudioCacheMap when it deletes an entry's file. Success is re-announced as DELETED
     * with the status text in TO_PATH. Failure becomes an ERROR broadcast carrying a localized
     * message built from that text.
     */
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public final void onDelete(String filename, String status, boolean success) {
            if (success) {
                broadcastDeleted(filename, status);
            } else {
                broadcastErrorMessage(filename, getString(R.string.unable_to_delete_file, status));
            }
        }
    };
    /**
     * Created when the instance is constructed, before onCreate runs. Its status listener is
     * attached only in onCreate, so changes made before then are not broadcast.
     */
    private AudioCacheMap cache = new AudioCacheMap(getCacheCapacity(), deleteListener);

    /**
     * Attached to whichever map is active. Every status change stamps lastChangeTime, so
     * hasUnsavedChanges turns true, and it broadcasts STATUS_CHANGE before handing the change to
     * statusListener, if one is set.
     */
    private CacheOperations.StatusListener cacheStatusListener = new CacheOperations.StatusListener() {
        @Override
        public final void onStatusChanged(String filename, CacheItem.CacheStatus status) {
            lastChangeTime = System.currentTimeMillis();
            broadcastStatus(filename, status);

            if (statusListener != null) {
                statusListener.onStatusChanged(filename, status);
            }
        }
    };
    /**
     * Optional second receiver of status changes, called after the broadcast. It is null unless
     * assigned.
     */
    private CacheOperations.StatusListener statusListener;

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    /**
     * Name of the file being saved, or empty. startSaver refuses to start a second save of the
     * same name until a SAVED, CANCELLED or ERROR for that name clears it. Results for any other
     * name are ignored.
     */
    private String savingFilename;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Name of the file being loaded, or empty. loadFile uses it to avoid a duplicate load, and the
     * loader receiver uses it to match CANCELLED and ERROR results.
     */
    private String loadingFilename;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * The saver is given only the file name, so the map is registered under that name first for it
     * to be found. A save is skipped for an empty name, a null map, or a name already being saved.
     * ContextCompat starts the saver as a foreground service on Android O and later, and as a
     * plain service before that.
     */
    private void startSaver(String filename, AudioCacheMap cache) {
        if (filename != null && filename.length() > 0) {
            if (cache != null && !filename.equals(savingFilename)) {
                Intent intent = new Intent(this, AudioCacheSaver.class);

                registerCache(filename, cache);
                intent.putExtra("com.meldatec.hidayah.extra.FILENAME", filename);
                savingFilename = filename;
                ContextCompat.startForegroundService(this, intent);
            }
        }
    }

    /**
     * If no map is registered under the name, a fresh empty map is created, registered and made
     * active, and an asynchronous load is requested. The LOADED result then calls back here with
     * merge true. If a map is registered, it takes over the listeners. With merge true and a
     * different map in use, the registered map first takes in the active entries through
     * mergeFrom. For example, items queued while file "a" was loading end up in the map the loader
     * registered for "a".
     */
    private void activateCache(String filename, boolean merge) {
        AudioCacheMap cache = getCache(filename);

        if (cache == null) {
            this.cache = new AudioCacheMap(getCacheCapacity(), deleteListener);
            this.cache.cacheStatusListener = cacheStatusListener;
            registerCache(filename, this.cache);
            loadFile(filename);
        } else {
            cache.deleteListener = deleteListener;
            cache.cacheStatusListener = cacheStatusListener;

            if (merge && this.cache != null && cache != this.cache) {
                cache.mergeFrom(this.cache);
            }

            this.cache = cache;
        }

        // Set in both branches, so currentFilename always names the file whose map is now active.
        currentFilename = filename;
    }

    /**
     * Saves only when a status change or load happened after the last confirmed save. The save
     * goes to currentFilename.
     */
    private void saveCurrentCache() {
        if (hasUnsavedChanges()) {
            long startTime = System.currentTimeMillis();
            startSaver(currentFilename, cache);
        }
    }

    /**
     * Sent when startDownload finds the target file already on disk. It carries the same FROM_URI
     * and TO_PATH extras as DOWNLOADED.
     */
    private void broadcastAlreadyInCache(String from, String to) {
        final String BROADCAST_ACTION = "com.meldatec.hidayah.AudioCache.broadcast.ALREADY_IN_CACHE";
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.meldatec.hidayah.extra.FROM_URI", from);
        intent.putExtra("com.meldatec.hidayah.extra.TO_PATH", to);

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Wall-clock milliseconds of the last status change or load. hasUnsavedChanges compares it
     * with lastSaveTime: a change at 1000 with a save at 900 is dirty, and a SAVED arriving at
     * 1200 makes it clean again. lastSaveTime is taken when SAVED arrives, not when the save
     * started.
     */
    private long lastChangeTime;
    private boolean hasUnsavedChanges() {
        return lastChangeTime > lastSaveTime;
    }

    private long lastSaveTime;

    /**
     * Built once and reused, so PROGRESS updates and startDownload only change the text and
     * progress. It uses the "audio_cache" channel that onCreate creates on Android O and later. It
     * is marked ongoing and alert-once, so repeated progress updates do not sound again.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            String notificationChannelId = "audio_cache";
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }

        return notificationBuilder;
    }

    /**
     * The set is created on first use. Because it is a set, adding a key that is already pending
     * changes nothing.
     */
    private void addPendingDownload(String from) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }

        pendingDownloads.add(from);
    }

    /**
     * Skips a name that is already loading, so repeated requests cause only one AudioCacheLoader
     * run until the result arrives. The name is remembered before the service starts, so the
     * loader receiver can match its results. Loading a name that was queued also clears the queue
     * entry.
     */
    final void loadFile(String filename) {
        if (filename != null && filename.length() > 0) {
            if (!filename.equals(loadingFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.meldatec.hidayah.extra.FILENAME", filename);
                loadingFilename = filename;
                startService(intent);

                if (filename.equals(queuedFilename)) {
                    queuedFilename = "";
                }
            }
        }
    }

    /**
     * Assigned in onCreate. Every broadcast method and receiver registration goes through it, so
     * none of them may run before onCreate.
     */
    LocalBroadcastManager localBroadcastManager;

    /**
     * Handles AudioCacheLoader results. Ordinary loads are accepted only for the file that is
     * still current. Merge-and-delete loads, started by mergeAndDeleteFile, fold another cache
     * file into the active one.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // LOADED expects the loader to have registered the loaded map under the file name.
            // Both branches below look it up with getCache.
            if ("com.meldatec.hidayah.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.meldatec.hidayah.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra("com.meldatec.hidayah.extra.MERGE_AND_DELETE", false);
                    // Here the filename is a secondary cache file, not the current one. Its
                    // entries replace the active map after taking in the current entries. The
                    // source file is then deleted and forgotten.
                    if (mergeAndDelete) {
                        if (!filename.equals(currentFilename)) {
                            AudioCacheMap secondCache = getCache(filename);
                            // If nothing is registered under that name, the result is dropped
                            // without any broadcast.
                            if (secondCache != null) {
                                if (secondCache != null) {
                                    secondCache.deleteListener = deleteListener;
                                    secondCache.cacheStatusListener = cacheStatusListener;
                                    // Merges the active entries into the loaded map, unless both
                                    // are the same map. The loaded map, now holding both sets,
                                    // becomes active.
                                    if (secondCache != cache && cache != null) {
                                        secondCache.mergeFrom(cache);
                                    }

                                    cache = secondCache;
                                    // Registers the merged map under the current file name, so
                                    // later lookups and saves of that name see the combined
                                    // entries.
                                    registerCache(currentFilename, cache);
                                }

                                // getFileStreamPath resolves the name inside the app's private
                                // files directory. The file is removed on a background task, and
                                // its result is ignored.
                                File file = getFileStreamPath(filename);
                                String filePath = file.getAbsolutePath();
                                if (file.exists()) {
                                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                        @Override
                                        public final void onResult(boolean ok) {
                                        }
                                    })
                                        .execute(filePath);
                                }

                                // Recorded even after a successful merge, so a later
                                // mergeAndDeleteFile for the same name is skipped rather than
                                // reloading a file that no longer exists.
                                markNotFound(AudioCacheService.this, filename);

                                // The name is dropped from the registry, because its map now lives
                                // under currentFilename.
                                if (filename != null && filename.length() > 0 && cacheRegistry != null) {
                                    cacheRegistry.remove(filename);
                                }

                                // Marks the cache dirty, so the merged entries are written to the
                                // current file by the next saveCurrentCache.
                                lastChangeTime = System.currentTimeMillis();
                                broadcastLoaded(filename);
                            }
                        }
                    } else {
                        // A load that finishes after switchFile has moved to another file is
                        // ignored, so a late result cannot replace the active map.
                        if (filename.equals(currentFilename)) {
                            // Picks up the loaded map from the registry. With merge true, any
                            // entries gathered while loading carry over into it.
                            activateCache(filename, true);
                            if (filename.equals(queuedFilename)) {
                                queuedFilename = "";
                            }
                            // Stamped unconditionally, so a load always leaves the cache counted
                            // as changed.
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                            loadingFilename = "";
                        }
                    }
                }
            } else if ("com.meldatec.hidayah.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.meldatec.hidayah.extra.FILENAME");
                // Only the load in progress is reported and cleared. Results for other names are
                // ignored.
                if (filename != null && filename.equals(loadingFilename)) {
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }
            } else if ("com.meldatec.hidayah.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.meldatec.hidayah.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.meldatec.hidayah.extra.MERGE_AND_DELETE", false);

                // A missing merge source is only recorded, so mergeAndDeleteFile will not retry
                // it. It is not reported as an error, because it never blocked the active cache.
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, filename);
                } else {
                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            } else if ("com.meldatec.hidayah.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.meldatec.hidayah.extra.FILENAME");

                boolean mergeAndDelete = intent.getBooleanExtra("com.meldatec.hidayah.extra.MERGE_AND_DELETE", false);
                // Merge-and-delete failures are ignored here. For an ordinary load, an error is
                // reported only when it belongs to the file being loaded.
                if ( !mergeAndDelete && filename != null && filename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
            }
        }
    }

    /**
     * Each outcome, SAVED, CANCELLED or ERROR, clears savingFilename so the next save can start.
     * Each then starts any queued load, so a load and a save of the cache never run at the same
     * time through this path.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.meldatec.hidayah.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.meldatec.hidayah.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    // Taken at receipt, so any change stamped before this moment counts as saved.
                    lastSaveTime = System.currentTimeMillis();
                    broadcastSaved(filename);
                    savingFilename = "";

                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        loadFile(queuedFilename);
                        queuedFilename = "";
                    }
                }
            } else if ("com.meldatec.hidayah.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.meldatec.hidayah.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastCancelled(filename);
                    savingFilename = "";

                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        loadFile(queuedFilename);
                        queuedFilename = "";
                    }
                }
            } else if ("com.meldatec.hidayah.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.meldatec.hidayah.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastError();
                    savingFilename = "";

                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        loadFile(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Handles results from AudioCacheUpdater, which FileDownloaderReceiver starts for downloads
     * belonging to a cache file other than the current one.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.meldatec.hidayah.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String k = intent.getStringExtra("com.meldatec.hidayah.extra.KEY");
                if (k != null && k.length() > 0) {
                    String path = intent.getStringExtra("com.meldatec.hidayah.extra.PATH");

                    boolean autoplay = intent.getBooleanExtra("com.meldatec.hidayah.extra.AUTOPLAY", false);
                    // The autoplay request travels in the extras copied at the hand-off. A
                    // PendingIntent that was cancelled is skipped silently.
                    if (autoplay) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.meldatec.hidayah.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // ignore
                            }
                        }
                    }

                    // Only keys this service counted release a foreground slot. Other keys are
                    // simply re-announced as DOWNLOADED.
                    if (isPending(k)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(k);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        broadcastDownloaded(k, path);
                        foregroundCount--;
                        // When the last counted download ends, the dirty cache is saved and the
                        // foreground notification is removed (true removes it).
                        if (foregroundCount <= 0 ) {
                            foregroundCount = 0;
                            saveCurrentCache();
                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(k, path);
                    }
                }
            } else if ("com.meldatec.hidayah.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                // A cancelled hand-off is not re-announced. It only releases the pending key and
                // the foreground slot, if this service counted it.
                String k = intent.getStringExtra("com.meldatec.hidayah.extra.KEY");
                if (k != null && k.length() > 0) {
                    if (isPending(k)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(k);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        foregroundCount--;
                        if (foregroundCount <= 0 ) {
                            foregroundCount = 0;
                            saveCurrentCache();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.meldatec.hidayah.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                // The error is not re-announced. It only releases the pending key and the
                // foreground slot, as for CANCELLED.
                String k = intent.getStringExtra("com.meldatec.hidayah.extra.KEY");
                if (k != null && k.length() > 0) {
                    if (isPending(k)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(k);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        foregroundCount--;
                        if (foregroundCount <= 0 ) {
                            foregroundCount = 0;
                            saveCurrentCache();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles FileDownloader broadcasts. The actions are tested with separate ifs, but each intent
     * carries one action, so exactly one block runs at most.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            String returnFilename = intent.getStringExtra("com.meldatec.hidayah.extra.AUDIO_CACHE_FILENAME");
            // True only when the download was started for the cache file that is active now. A
            // download started before a switchFile is treated as belonging to another file.
            final boolean current = returnFilename != null && returnFilename.equals(currentFilename);

            if ("com.meldatec.hidayah.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String k = intent.getStringExtra("com.meldatec.hidayah.extra.FROM_URI");
                if (k != null && k.length() > 0) {
                    // Events for another cache file still update the active map when it already
                    // holds a downloaded file for the same key. Otherwise they are ignored here.
                    if (current || cache.isDownloaded(k)) {
                        String path = intent.getStringExtra("com.meldatec.hidayah.extra.TO_PATH");
                        cache.setStatus(k, CacheItem.CacheStatus.DOWNLOADING);
                        // Downloads first seen through DOWNLOADING are added to the pending set as
                        // well, so later handlers recognize them.
                        addPendingDownload(k);
                        broadcastDownloading(k, path);
                    }
                }
            }

            if ("com.meldatec.hidayah.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String k = intent.getStringExtra("com.meldatec.hidayah.extra.FROM_URI");
                if (k != null && k.length() > 0) {
                    if (current || cache.isDownloaded(k)) {
                        String path = intent.getStringExtra("com.meldatec.hidayah.extra.TO_PATH");

                        // The flag is set before the status, so listeners reacting to DOWNLOADED
                        // already see the file marked as present. The status change also marks the
                        // cache dirty.
                        cache.setFlag(k, true);
                        cache.setStatus(k, CacheItem.CacheStatus.DOWNLOADED);

                        boolean autoplay = intent.getBooleanExtra("com.meldatec.hidayah.extra.AUTOPLAY", false);
                        if (autoplay) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.meldatec.hidayah.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // ignore
                                }
                            }
                        }

                        // A download counts against foregroundCount only if it belongs to the
                        // current file or is pending here. A download from another file that was
                        // never queued here must not lower the count.
                        boolean currentDownload = true;
                        if (!current && !isPending(k)) { currentDownload = false; }

                        // The key is removed from the pending set whether or not it was counted.
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(k);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        broadcastDownloaded(k, path);

                        if (currentDownload) {
                            foregroundCount--;
                            if (foregroundCount <= 0 ) {
                                foregroundCount = 0;
                                saveCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }

                    // Every DOWNLOADED for another cache file is handed to AudioCacheUpdater, even
                    // when the block above also updated the active map. That file's own index gets
                    // the new path.
                    if (!current) {
                        // The download belongs to another cache file; AudioCacheUpdater records it there.
                        String path = intent.getStringExtra("com.meldatec.hidayah.extra.TO_PATH");
                        if (returnFilename != null && !returnFilename.isEmpty()) {
                            if (k != null && !k.isEmpty() && path != null && !path.isEmpty()) {
                                Intent updateIntent = new Intent("com.meldatec.hidayah.AudioCacheUpdater.action.SET_DOWNLOADED", null, AudioCacheService.this.getApplicationContext(), AudioCacheUpdater.class);

                                Bundle extras = null;
                                if (intent != null) {
                                    // All original extras, including AUTOPLAY and AUTOPLAY_INTENT,
                                    // are copied, so AudioCacheUpdater's SAVED broadcast can carry
                                    // them back. The file name, key and path are then set
                                    // explicitly.
                                    extras = intent.getExtras();
                                    updateIntent.putExtras(extras);
                                }

                                updateIntent.putExtra("com.meldatec.hidayah.extra.AUDIO_CACHE_FILENAME", returnFilename);
                                updateIntent.putExtra("com.meldatec.hidayah.extra.KEY", k);
                                updateIntent.putExtra("com.meldatec.hidayah.extra.PATH", path);

                                // Started as a foreground service on Android O and later, through
                                // ContextCompat.
                                ContextCompat.startForegroundService(AudioCacheService.this, updateIntent);
                            }
                        }
                    }


                }
            }

            if ("com.meldatec.hidayah.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String k = intent.getStringExtra("com.meldatec.hidayah.extra.FROM_URI");
                if (k != null && k.length() > 0) {
                    if (current || cache.isDownloaded(k)) {
                        long progressBytes = intent.getLongExtra("com.meldatec.hidayah.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.meldatec.hidayah.extra.TOTAL_BYTES", 0);
                        String path = intent.getStringExtra("com.meldatec.hidayah.extra.TO_PATH");

                        // Shows only the last path segment, trying '/' and then '\\'. For
                        // "/files/audio/abc.mp3" the text is "abc.mp3", a path without separators
                        // is shown whole, and a null path leaves the text empty.
                        String displayText = "";
                        if (path != null) {
                            int pos = path.lastIndexOf('/');
                            if (pos < 0) { pos = path.lastIndexOf('\\'); }
                            displayText = pos >= 0 ? path.substring(pos+1) : path;
                        }
                        // The byte counts are cast to int for setProgress. Missing extras default
                        // to 0, which gives a bar with both maximum and progress at 0.
                        Notification notification = getNotificationBuilder()
                                .setContentText(displayText)
                                .setProgress( (int) totalBytes, (int) progressBytes, false)
                                .build();
                        // Uses the same id as startForeground, so the foreground notification
                        // itself shows the progress.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }

            if ("com.meldatec.hidayah.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String k = intent.getStringExtra("com.meldatec.hidayah.extra.FROM_URI");
                if (k != null && k.length() > 0) {
                    if (current || cache.isDownloaded(k)) {
                        // The status is recorded only for downloads this service tracks. The slot
                        // is released only when it was counted, by the same rule as DOWNLOADED.
                        cache.setStatus(k, CacheItem.CacheStatus.CANCELLED);
                        if (current || isPending(k)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(k);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }

                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }

            if ("com.meldatec.hidayah.FileDownloader.broadcast.ERROR".equals(action)) {
                String k = intent.getStringExtra("com.meldatec.hidayah.extra.FROM_URI");
                if (k != null && k.length() > 0) {
                    if (current || cache.isDownloaded(k)) {
                        // The downloader's own message is re-sent in the FILE extra when present.
                        // Otherwise a bare ERROR with an empty FILE goes out.
                        cache.setStatus(k, CacheItem.CacheStatus.ERROR);
                        String errorMsg = intent.getStringExtra("com.meldatec.hidayah.extra.ERROR_MESSAGE");
                        if (errorMsg != null && errorMsg.length() > 0) {
                            broadcastErrorMessage(errorMsg);
                        } else {
                            broadcastError();
                        }

                        // Releases the pending key and the foreground slot, as for CANCELLED. The
                        // last release triggers a save and ends the foreground state.
                        if (current || isPending(k)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(k);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }

                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * False for a null key or when nothing is pending.
     */
    final boolean isPending(String from) {
        return ( pendingDownloads != null && from != null ? pendingDownloads.contains(from) : false );
    }

    /**
     * Requests a file be queued for download and, if necessary, caching.
     * @param from
     * 	The URL/fileId of the file.
     * @return
     * 	Boolean value indicating whether the download has been queued or not.
     * @see #startDownload
     */
    public final boolean requestDownload(String from) {
        final boolean autoplay = false;
        // A plain download: it keeps an existing file, does not autoplay, and sends no
        // PendingIntent.
        return startDownload(from, false, autoplay, null);
    }

    /**
     * Cancels a pending download that has either been queued or is currently being downloaded.
     * @param from
     * 	The URL/fileId of a cached item pending download.
     */
    public final void cancelDownload(String from) {
        // Only QUEUED or DOWNLOADING items produce a CANCEL request; other states are left alone.
        // The status does not change here. It changes when FileDownloader answers with a CANCELLED
        // broadcast. The current file name goes along so that broadcast is matched as current.
        if (cache != null) {
            if (from != null && from.length() > 0) {
                CacheItem.CacheStatus status = cache.getStatus(from);

                if (status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING) {
                    Intent intent = new Intent("com.meldatec.hidayah.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                    intent.putExtra("com.meldatec.hidayah.extra.FROM_URI", from);
                    intent.putExtra("com.meldatec.hidayah.extra.TIMESTAMP", System.currentTimeMillis());
                    intent.putExtra("com.meldatec.hidayah.extra.AUDIO_CACHE_FILENAME", currentFilename);

                    startService(intent);
                }
            }
        }
    }

    /**
     * Returns true whenever the key is in the active map and the device is online, before the
     * asynchronous delete has finished. It returns false for a null map, an empty or unknown key,
     * or when offline. When the file is missing, the entry is reset to not-downloaded and READY
     * without any broadcast.
     */
    public final boolean deleteCachedFile(String from) {
        boolean result = false;

        if (cache != null && from != null && from.length() > 0 && AudioDownloader.isOnline()) {
            if (cache.contains(from)) {
                final String path = cache.getFilePath(from);
                if (path != null && path.length() > 0) {
                    File file = new File(path);
                    if (file.exists()) {
                        // The delete runs on a background task. On success the entry is reset and
                        // DELETED is broadcast with the path. On failure an ERROR carrying a
                        // localized message goes out, and the entry keeps its flag.
                        new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                            @Override
                            public final void onResult(boolean ok) {
                                if (ok) {
                                    cache.setFlag(from, false);
                                    cache.setStatus(from, CacheItem.CacheStatus.READY);
                                    broadcastDeleted(from, path);
                                } else {
                                    broadcastErrorMessage(from, getString(R.string.unable_to_delete_file, path));
                                }
                            }
                        })
                            .execute(path);
                    } else {
                        cache.setFlag(from, false);
                        cache.setStatus(from, CacheItem.CacheStatus.READY);
                    }
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * Updates a cached CacheItem object with a progress value and status.
     * @param from
     * 	The URL/fileId of a cached item downloading.
     * @param progress
     * 	Integer value representing the download's progress.
     */
    public final void setItemProgressStatus(String from, int progress, CacheItem.CacheStatus status) {
        // Does nothing when the map is null, which it is after onDestroy.
        if (cache != null) {
            cache.setProgressStatus(from, progress, status);
        }
    }

    /**
     * Updates a CacheItem object's progress value.
     * @param from
     * 	The URL/fileId of a cached item downloading.
     * @param progress
     * 	Integer value representing the download's progress.
     */
    public final void setItemProgress(String from, int progress) {
        if (cache != null) {
            cache.setProgress(from, progress);
        }
    }

    /**
     * Determines whether an item has been downloaded to the cache associate with a URL/fileId.
     * @param from
     * 	The URL/fileId of a cached item.
     * @return
     * 	Boolean value indicating whether the file associated with the source has a downloaded file.
     */
    public final boolean isDownloaded(String from) {
        // Defaults to false when there is no active map.
        return cache != null ? cache.isDownloaded(from) : false;
    }

    /**
     * Determines whether a cache item is associated with a URL/fileId.
     * @param from
     * 	The URL/fileId of a cached item.
     * @return
     * 	Boolean value indicating whether there exists a cache item associated with the URL/fileId.
     */
    public final boolean isCachedEntry(String from) {
        // Defaults to false when there is no active map.
        return cache != null ? cache.contains(from) : false;
    }

    public final String getCacheDirectory() {
        // These getters return an empty string rather than null when there is no active map.
        return cache != null ? cache.getDirectory() : "";
    }

    public final String getCachePath(String from) {
        return cache != null ? cache.getFilePath(from) : "";
    }

    public final String getCachedFileName(String from) {
        return cache != null ? cache.getCachedFileName(from) : "";
    }

    /**
     * Retrieves an item from the cache associate with a URL/fileId.
     * @param from
     * 	The URL/fileId of a cached item.
     * @return
     * 	The cached item associated with the URL/fileId, or an empty item when there is no cache.
     */
    public final CacheItem getCacheItem(String from) {
        // Returns CacheItem.empty() instead of null when there is no active map, so callers need
        // no null check.
        return cache != null ? cache.getItem(from) : CacheItem.empty();
    }

    /**
     * Updates the status of a CacheItem object.
     * @param from
     * 	The URL/fileId of a cached item.
     */
    public final void setItemStatus(String from, CacheItem.CacheStatus status) {
        // Goes through the map, so the status listener broadcasts the change and marks the cache
        // dirty.
        if (cache != null) {
            cache.setStatus(from, status);
        }
    }

    /**
     * Updates a cached item with a flag indicating whether a downloaded file exists.
     * @param from
     * 	The URL/fileId of a cached item.
     * @param flag
     * 	Boolean value indicating whether a download of the file exists.
     */
    public final void setItemFlag(String from, boolean flag) {
        // Changes only the downloaded flag. Unlike setItemStatus, it does not notify the status
        // listener here.
        if (cache != null) {
            cache.setFlag(from, flag);
        }
    }

    /**
     * All broadcasts here are local to the app. An intent's categories must all appear in a filter
     * for it to match, so listeners for these actions need CATEGORY_DEFAULT in their filters.
     */
    final void broadcastDownloaded(String from, String to) {
        final String BROADCAST_ACTION = "com.meldatec.hidayah.AudioCache.broadcast.DOWNLOADED";

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.meldatec.hidayah.extra.FROM_URI", from);
        intent.putExtra("com.meldatec.hidayah.extra.TO_PATH", to);

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent when FileDownloader reports a download starting for an item this service tracks.
     */
    private void broadcastDownloading(String from, String to) {
        final String BROADCAST_ACTION = "com.meldatec.hidayah.AudioCache.broadcast.DOWNLOADING";

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.meldatec.hidayah.extra.FROM_URI", from);
        intent.putExtra("com.meldatec.hidayah.extra.TO_PATH", to);

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Shared by the delete listener and deleteCachedFile. For the listener, TO_PATH holds the
     * status text it was given.
     */
    final void broadcastDeleted(String from, String to) {
        final String BROADCAST_ACTION = "com.meldatec.hidayah.AudioCache.broadcast.DELETED";

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.meldatec.hidayah.extra.FROM_URI", from);
        intent.putExtra("com.meldatec.hidayah.extra.TO_PATH", to);

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent only after the saver confirms the file that was being saved.
     */
    private void broadcastSaved(String filename) {
        final String BROADCAST_ACTION = "com.meldatec.hidayah.AudioCache.broadcast.SAVED";

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.meldatec.hidayah.extra.FILENAME", filename);

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent for ordinary loads and for completed merge-and-delete loads. In the merge case it names
     * the merged source file, not the current one.
     */
    final void broadcastLoaded(String filename) {
        final String BROADCAST_ACTION = "com.meldatec.hidayah.AudioCache.broadcast.LOADED";

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.meldatec.hidayah.extra.FILENAME", filename);

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Used for both cancelled loads and cancelled saves, so listeners cannot tell them apart by
     * action alone.
     */
    final void broadcastCancelled(String filename) {
        final String BROADCAST_ACTION = "com.meldatec.hidayah.AudioCache.broadcast.CANCELLED";

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.meldatec.hidayah.extra.FILENAME", filename);

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The status is sent as its enum name, and the source key goes in the FILE extra, not
     * FROM_URI.
     */
    private void broadcastStatus(String from, CacheItem.CacheStatus status) {
        final String BROADCAST_ACTION = "com.meldatec.hidayah.AudioCache.broadcast.STATUS_CHANGE";

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.meldatec.hidayah.extra.STATUS", status.name());
        intent.putExtra("com.meldatec.hidayah.extra.FILE", from);

        localBroadcastManager.sendBroadcast(intent);
    }


    /**
     * An empty FILE extra and no ERROR_MESSAGE mark an error without details.
     */
    final void broadcastError() {
        final String BROADCAST_ACTION = "com.meldatec.hidayah.AudioCache.broadcast.ERROR";

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.meldatec.hidayah.extra.FILE", "");

        localBroadcastManager.sendBroadcast(intent);
    }

    // The message is sent in the FILE extra.
    private void broadcastErrorMessage(String message) {
        final String BROADCAST_ACTION = "com.meldatec.hidayah.AudioCache.broadcast.ERROR";

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.meldatec.hidayah.extra.FILE", message);

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries both the source key in FILE and a human-readable text in ERROR_MESSAGE, unlike the
     * single-argument form.
     */
    final void broadcastErrorMessage(String filename, String message) {
        final String BROADCAST_ACTION = "com.meldatec.hidayah.AudioCache.broadcast.ERROR";

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.meldatec.hidayah.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.meldatec.hidayah.extra.FILE", filename);

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Queues a file for download unless it is already pending or already cached on disk.
     * @return
     * 	Boolean value indicating whether the file is pending, cached or has been queued.
     */
    public final boolean startDownload(String from, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        // Pending keys succeed without a second request or notification, so calling twice for "u1"
        // queues it once. Without overwrite, an existing target file only sets READY and
        // broadcasts ALREADY_IN_CACHE. Offline, or with a null map or empty key, it returns false
        // and changes nothing.
        boolean result = false;

        if (isPending(from)) {
            // signal success
            result = true;
        } else {
            if (cache != null && from != null && from.length() > 0) {
                if (!overwrite && cache.contains(from)) {
                    String toPath = cache.getFilePath(from);
                    File toFile = new File(toPath);
                    if (toFile.exists()) {
                        cache.setStatus(from, CacheItem.CacheStatus.READY);
                        broadcastAlreadyInCache(from, toPath);

                        // signal success
                        return true;
                    }
                }

                if (AudioDownloader.isOnline()) {
                    // QUEUED is set first, so listeners see the item queued before the downloader
                    // starts. It also makes cancelDownload accept it.
                    cache.setStatus(from, CacheItem.CacheStatus.QUEUED);

                    // Creates the cache directory if it is missing. A new target path is then
                    // generated and stored, replacing any previous path for the key.
                    new File(cache.getDirectory()).mkdirs();
                    String filename = cache.generateFilePath(from);
                    cache.setFilePath(from, filename);

                    Intent intent = new Intent(this, FileDownloader.class);
                    intent.putExtra("com.meldatec.hidayah.extra.FROM_URI", from);
                    // The path is read back from the map, so the downloader writes exactly where
                    // the entry points.
                    intent.putExtra("com.meldatec.hidayah.extra.TO_PATH", cache.getFilePath(from));

                    final String acceptHeader = "audio/*";
                    intent.putExtra("com.meldatec.hidayah.extra.ACCEPT_HEADER", acceptHeader);
                    intent.putExtra("com.meldatec.hidayah.extra.AUTOPLAY", autoplay);

                    // This name lets FileDownloaderReceiver decide later whether the result still
                    // belongs to the active file.
                    intent.putExtra("com.meldatec.hidayah.extra.AUDIO_CACHE_FILENAME", currentFilename);
                    intent.putExtra("com.meldatec.hidayah.extra.TIMESTAMP", System.currentTimeMillis());
                    if (autoplayIntent != null) {
                        intent.putExtra("com.meldatec.hidayah.extra.AUTOPLAY_INTENT", autoplayIntent);
                    }
                    // The downloader always receives OVERWRITE false. The overwrite parameter only
                    // decides whether the existing-file check above is skipped.
                    intent.putExtra("com.meldatec.hidayah.extra.OVERWRITE", false);

                    final ArrayList<String> unacceptableTypes = new ArrayList<>();
                    unacceptableTypes.add("text/html");

                    intent.putStringArrayListExtra("com.meldatec.hidayah.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);

                    // Posted and counted only for a queued download, which its completion handlers uncount.
                    Notification notification = getNotificationBuilder()
                            .setContentText("")
                            .build();
                    // The foreground notification is posted and counted before the downloader
                    // starts, so a completion broadcast always finds its count.
                    showForegroundNotification(notification);

                    startService(intent);

                    // Recorded after the service start, so an immediate duplicate call returns
                    // true through isPending.
                    addPendingDownload(from);
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Field initializers create the first map and the listeners. Everything else is set up in
     * onCreate.
     */
    public AudioCacheService() { }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder holding this instance, through which clients call the public
        // methods.
        IBinder binder = new ServiceBinder<AudioCacheService>(this);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Obtained first, because the receiver registrations below and every broadcast depend on
        // it.
        localBroadcastManager = LocalBroadcastManager.getInstance(AudioCacheService.this);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        String notificationChannelId = "audio_cache";

        // Notification channels exist only from Android O. The channel is low importance, hidden
        // on the lock screen, and without badge, lights or vibration, because it only reports
        // download progress.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = getString(R.string.audio_manager_notification_channel);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, channelName, importance);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Never work on a missing or the shared default cache.
        if (cache == null || cache == AudioCacheMap.defaultCache) {
            cache = new AudioCacheMap(getCacheCapacity(), deleteListener);
        }

        // Attached here, not in the field initializer, so status changes on the initial map are
        // broadcast and mark the cache dirty from now on.
        cache.cacheStatusListener = cacheStatusListener;

        // Each receiver is registered only once, guarded by its null field, and each is paired
        // with an unregister in onDestroy.
        if ( downloaderReceiver == null) {
            IntentFilter downloaderFilter = new IntentFilter();
            downloaderFilter.addAction("com.meldatec.hidayah.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.meldatec.hidayah.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.meldatec.hidayah.FileDownloader.broadcast.PROGRESS");
            downloaderFilter.addAction("com.meldatec.hidayah.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.meldatec.hidayah.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(android.content.Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new AudioCacheService.FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, downloaderFilter);
            }
        }

        if ( saverReceiver == null) {
            IntentFilter saverFilter = new IntentFilter();
            saverFilter.addAction("com.meldatec.hidayah.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.meldatec.hidayah.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.meldatec.hidayah.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(android.content.Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheService.AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, saverFilter);
                // Cleared at registration, so no stale save name from an earlier instance blocks
                // the first save.
                savingFilename = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter loaderFilter = new IntentFilter();
            loaderFilter.addAction("com.meldatec.hidayah.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.meldatec.hidayah.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            loaderFilter.addAction("com.meldatec.hidayah.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.meldatec.hidayah.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(android.content.Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheService.AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, loaderFilter);
                // Cleared at registration, so the first loadFile is not refused as a duplicate.
                loadingFilename = "";
            }
        }

        if (updaterReceiver == null) {
            IntentFilter updaterFilter = new IntentFilter();
            updaterFilter.addAction("com.meldatec.hidayah.AudioCacheUpdater.broadcast.SAVED");
            updaterFilter.addAction("com.meldatec.hidayah.AudioCacheUpdater.broadcast.CANCELLED");
            updaterFilter.addAction("com.meldatec.hidayah.AudioCacheUpdater.broadcast.ERROR");
            updaterFilter.addCategory(android.content.Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheService.AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, updaterFilter);
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) { return true; }

    @Override
    public void onDestroy() {
        // Receivers are removed first, so no broadcast can reach a handler after the map is
        // released below.
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }

        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }

        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // synchronize cache to disk
        saveCurrentCache();

        // The map may stay in the static registry, so its listeners are detached to stop it
        // calling back into this destroyed service.
        if( cache != null ) {
            cache.cacheStatusListener = null;
            cache.deleteListener = null;
        }

        cache = null;

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every action returns START_NOT_STICKY, so the system does not restart the service with a
        // null intent after killing it.
        int returnValue = START_NOT_STICKY;
        final String action = intent.getAction();

        if (action.equals("com.meldatec.hidayah.AudioCache.action.START")) {
            returnValue = START_NOT_STICKY;
        } else if (action.equals("com.meldatec.hidayah.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.meldatec.hidayah.extra.FILENAME");
            // With no name given, the current file is saved. If both are empty, startSaver ignores
            // the request.
            if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                filename = currentFilename;
            }

            // With ONLY_IF_CHANGED, the save runs only when the cache is dirty. Otherwise it
            // always saves, even when clean.
            final boolean saveIfChanged = intent.getBooleanExtra("com.meldatec.hidayah.extra.ONLY_IF_CHANGED", false);
            if ( !saveIfChanged || hasUnsavedChanges() ) {
                saveCache(filename);
            }
        } else if (action.equals("com.meldatec.hidayah.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.meldatec.hidayah.extra.FILENAME");
            // Same fallback as SAVE_CACHE. loadFile ignores empty names and names already loading.
            if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                filename = currentFilename;
            }

            loadFile(filename);
        } else if (action.equals("com.meldatec.hidayah.AudioCache.action.SET_ITEM")) {
            // nothing to do
        } else if (action.equals("com.meldatec.hidayah.AudioCache.action.DOWNLOAD")) {
            String from = intent.getStringExtra("com.meldatec.hidayah.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.meldatec.hidayah.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.meldatec.hidayah.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.meldatec.hidayah.extra.AUTOPLAY_INTENT");
            // A missing AUTOPLAY_INTENT extra yields null, which startDownload accepts.
            startDownload(from, overwrite, autoplay, autoplayIntent);
        } else if (action.equals("com.meldatec.hidayah.AudioCache.action.DELETE")) {
            String from = intent.getStringExtra("com.meldatec.hidayah.extra.FROM_URI");
            // The boolean result is dropped. Outcomes reach listeners only as broadcasts.
            deleteCachedFile(from);
        }

        return returnValue;
    }

    private void saveCache(String filename) {
        // Unlike saveCurrentCache, this ignores the dirty state and saves the active map under the
        // given name.
        startSaver(filename, cache);
    }

    /**
     * Loads the named cache file to merge it into the current cache and delete it afterwards,
     * unless it was already found missing or is the current cache file.
     * @param from
     * 	The name of the cache file to merge.
     */
    public final void mergeAndDeleteFile(String from) {
        if ( from.length() > 0 ) {
            boolean exempt = false;

            // Reads the same preferences file and key that markNotFound writes.
            SharedPreferences sharedPref = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (sharedPref != null) {
                if (from != null && from.length() > 0) {
                    String keyName = "notfound_" + from;
                    boolean notFound = sharedPref.getBoolean(keyName, false);
                    if (notFound) {
                        exempt = true;
                    }
                }
            }

            // The current file is never merged into itself. Files already recorded as not found
            // are not requested again.
            if ( !exempt && !from.equals(currentFilename) ) {
                Intent intent = new Intent(this, AudioCacheLoader.class);

                intent.putExtra("com.meldatec.hidayah.extra.FILENAME", from);
                intent.putExtra("com.meldatec.hidayah.extra.MERGE_AND_DELETE", true);

                // The load result returns as LOADED, FILE_NOT_FOUND or ERROR with MERGE_AND_DELETE
                // set, and AudioCacheLoaderReceiver handles it.
                startService(intent);
            }
        }
    }

    /**
     * Switches the root filename for the cache.
     *
     * @param filename
     *     The name of file to use.
     */
    public final void switchFile(String filename) {
        // For a name equal to the current one, nothing happens. When no file has been chosen yet,
        // the entries gathered so far are merged into the new file's map. Otherwise the active map
        // is registered and saved under the old name, whether dirty or not, and the new file is
        // activated without merge. Switching from "a" to "b" leaves "a" saved and registered, and
        // "b" active.
        if (filename.length() > 0) {
            if (cache != null) {
                if (filename.equals(currentFilename)) {
                    return;
                }

                if (currentFilename == null || currentFilename.length() <= 0) {
                    activateCache(filename, true);
                    return;
                }

                registerCache(currentFilename, cache);
                saveCache(currentFilename);
            }

            // Reached directly when the map is null. The new file is then activated without merge.
            activateCache(filename, false);
        }
    }
}
