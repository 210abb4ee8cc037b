/*
 * Runs playlist work in order on a background IntentService queue: LOAD reads a playlist file,
 * EXPAND builds a larger playlist from four string-array resources, and SAVE writes the held
 * playlist to a file. Each step records its PlaylistStatus both in a field and in shared
 * preferences, so the static status helpers can report progress to other components without a
 * service instance. Results go out as local broadcasts named by the prefix plus a broadcast
 * suffix. The playlist from the last successful load or expansion is kept in a static field shared
 * across the app. A CANCEL intent is acted on in onStartCommand, on the main thread, by flagging
 * the running loader or expander.
 */
package com.meldatec.hidayah;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588497721_841c2ea81a_PlaylistManager extends IntentService {

    private static final Class CLASS;
    private static final String EXTRA_DESCRIPTIONS_RES_ID;
    private static final String EXTRA_FILENAME;
    private static final String EXTRA_FILES_RES_ID;
    private static final String EXTRA_MAX_AGE_MILLISECS;
    private static final String EXTRA_PLAYLIST_ID;
    private static final String EXTRA_SAVE_AFTER_EXPANDING;
    private static final String EXTRA_STATUS;
    private static final String EXTRA_TITLES_RES_ID;
    private static final String EXTRA_TRACK_TYPES_RES_ID;
    private static final String PLAYLIST_PREFIX_STR = "com.meldatec.hidayah.Audioplayer_1588497721_841c2ea81a.PlaylistManager.";
    /**
     * Holds the result of the last successful load or expansion; EXPAND and SAVE work on it, so
     * with no list here EXPAND ends in ERROR_EXPANDING and SAVE in ERROR_SAVING.
     */
    private static Playlist loadedPlaylist;
    private LocalBroadcastManager broadcaster;
    /**
     * Set by a CANCEL on the main thread and read on the worker thread, hence volatile; it is
     * never cleared, so any later LOAD or EXPAND this instance handles ends as cancelled.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Kept in fields rather than locals so onStartCommand and onDestroy can reach the work in
     * progress; savePlaylist also reuses the loader field.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile PlaylistStatus status;

    public Audioplayer_1588497721_841c2ea81a_PlaylistManager() {
        // IntentService uses this name for its worker thread; status stays UNKNOWN until the first
        // request sets it.
        super(CLASS.getSimpleName());
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Both arguments may be null; the current status is always attached, so receivers can tell,
     * for example, ERROR_EXPANDING from CANCELLED_EXPANDING.
     */
    private void broadcastError(String s, String listId) {
        Intent intent = new Intent();
        intent.setAction((new StringBuilder()).append(PLAYLIST_PREFIX_STR).append("broadcast.ERROR").toString());
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, status.name());
        if (s != null)
            intent.putExtra(EXTRA_FILENAME, s);
        if (listId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, listId);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String s) {
        Intent intent = new Intent();
        intent.setAction((new StringBuilder()).append(PLAYLIST_PREFIX_STR).append("broadcast.PLAYLIST_SAVED").toString());
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, s);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Builds a LOAD request with a maximum age of 0, which loadPlaylist treats as no limit, so any
     * readable file is accepted however old.
     */
    static Intent buildLoadIntent(Context context, String s) {
        Intent intent = new Intent((new StringBuilder()).append(PLAYLIST_PREFIX_STR).append("action.LOAD").toString(), null, context, CLASS);
        intent.putExtra(EXTRA_FILENAME, s);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    public static String getPrefix() {
        return PLAYLIST_PREFIX_STR;
    }

    /**
     * Reads the status that setStatus stored, so any component with a Context can poll progress;
     * until a status is stored this returns UNKNOWN.
     */
    static PlaylistStatus getStatus(ContextWrapper prefsContext) {
        PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences statusPrefs = prefsContext.getSharedPreferences("com.meldatec.hidayah.Audioplayer_1588497721_841c2ea81a.PlaylistManager", 0);
        PlaylistStatus currentStatus = defaultStatus;
        if (statusPrefs != null && statusPrefs.contains("STATUS"))
            currentStatus = PlaylistStatus.valueOf(statusPrefs.getString("STATUS", defaultStatus.name()));
        return currentStatus;
    }

    static boolean isExpanding(ContextWrapper prefsContext) {
        return getStatus(prefsContext) == PlaylistStatus.EXPANDING;
    }

    /**
     * True for LOADING or EXPANDING; the status is read again from preferences on every call, so
     * it reflects the latest committed step.
     */
    static boolean isLoadingOrExpanding(ContextWrapper prefsContext) {
        PlaylistStatus currentStatus = getStatus(prefsContext);
        boolean flag;
        if (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING)
            flag = true;
        else
            flag = false;
        return flag;
    }

    static boolean isSavingOrExpanding(ContextWrapper prefsContext) {
        PlaylistStatus currentStatus = getStatus(prefsContext);
        boolean flag;
        if (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING)
            flag = true;
        else
            flag = false;
        return flag;
    }

    /**
     * Returns null when the file is stale, missing, unreadable, failed or cancelled. Status
     * records which case happened; on a cancel without an exception it stays LOADING.
     * Only a FRESH load notifies AudioService.
     */
    private Playlist loadPlaylist(String s, long l) {
        Playlist playlist = null;
        // Assigned to the field before loading starts, so a CANCEL that arrives during the read
        // can mark this loader cancelled.
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
            try {
                // The clock is read before the file is read, so time spent reading does not count
                // toward the list's age.
                long nowMillis = System.currentTimeMillis();
                loader.load(this, s);
                if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: a maximum age of 5000, now 10000 and timestamp 4000 give an age of
                    // 6000, so status becomes STALE and null is returned; a maximum age of 0 skips
                    // this test.
                    long listAgeMillis = nowMillis - loader.timestamp;
                    // A positive maximum age rejects playlists older than it (or dated in the future).
                    if (l > 0L && (listAgeMillis < 0L || listAgeMillis > l))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told here, before onHandleIntent stores the list in the
                        // shared field and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException missingFile) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException readError) {
                readError.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        return playlist;
    }

    /**
     * commit writes synchronously, so the stored status is current before the next step or
     * broadcast runs.
     */
    private void saveStatus(String s, PlaylistStatus nextStatus) {
        SharedPreferences statusPrefs = getSharedPreferences("com.meldatec.hidayah.Audioplayer_1588497721_841c2ea81a.PlaylistManager", 0);
        if (statusPrefs != null) {
            android.content.SharedPreferences.Editor editor = statusPrefs.edit();
            if (editor != null) {
                editor.putString(s, nextStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Updates both the field used in broadcasts and the stored copy that getStatus reads.
     */
    private void setStatus(PlaylistStatus nextStatus) {
        status = nextStatus;
        saveStatus("STATUS", status);
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Runs on the main thread while onHandleIntent may be busy on the worker thread, so a CANCEL
     * reaches the current load or expansion instead of waiting in the queue.
     */
    @Override
    public int onStartCommand(Intent intent, int i, int j) {
        if (intent != null) {
            String s = intent.getAction();
            if (s != null && (new StringBuilder()).append(PLAYLIST_PREFIX_STR).append("action.CANCEL").toString().equals(s)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // stopSelf leads to onDestroy, which again cancels a loader or expander that is
                // still started or running.
                stopSelf();
            }
        }
        // The intent is still handed to super, so it is also queued; onHandleIntent does nothing
        // with a CANCEL when its turn comes.
        return super.onStartCommand(intent, i, j);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        String s = intent.getAction();
        if ((new StringBuilder()).append(PLAYLIST_PREFIX_STR).append("action.LOAD").toString().equals(s)) {
            setStatus(PlaylistStatus.LOADING);
            String requestedFile = intent.getStringExtra(EXTRA_FILENAME);
            // This default applies only when the extra is absent; buildLoadIntent always supplies
            // 0, so its requests skip the age check.
            long allowedAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 0x5265c00L);
            // A null or empty filename fails at once with ERROR_LOADING, and the loader is never
            // created.
            if (requestedFile == null || "".equals(requestedFile)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(requestedFile, null);
            } else {
                Playlist loadedList = loadPlaylist(requestedFile, allowedAgeMillis);
                // Checked after loadPlaylist returns, so a cancel overrides whatever status the
                // load recorded, even FRESH, and the list is then not stored.
                if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(requestedFile, null);
                } else
                if (loadedList != null) {
                    if (loadedList != null) {
                        Intent loadedBroadcast = new Intent();
                        loadedBroadcast.setAction((new StringBuilder()).append(PLAYLIST_PREFIX_STR).append("broadcast.PLAYLIST_LOADED").toString());
                        loadedBroadcast.addCategory("android.intent.category.DEFAULT");
                        // Stored before the broadcast so a receiver calling getLoadedPlaylist
                        // already sees the new list.
                        setLoadedPlaylist(loadedList);
                        loadedBroadcast.putExtra(EXTRA_FILENAME, requestedFile);
                        loadedBroadcast.putExtra(EXTRA_PLAYLIST_ID, loadedList.id);
                        broadcaster.sendBroadcast(loadedBroadcast);
                    }
                } else {
                    // Reached when loadPlaylist returned null without a cancel; the status extra
                    // carries the reason, such as STALE, NOT_FOUND or ERROR_LOADING.
                    Intent notLoadedBroadcast = new Intent();
                    notLoadedBroadcast.setAction((new StringBuilder()).append(PLAYLIST_PREFIX_STR).append("broadcast.PLAYLIST_NOT_LOADED").toString());
                    notLoadedBroadcast.addCategory("android.intent.category.DEFAULT");
                    notLoadedBroadcast.putExtra(EXTRA_STATUS, status.name());
                    notLoadedBroadcast.putExtra(EXTRA_FILENAME, requestedFile);
                    broadcaster.sendBroadcast(notLoadedBroadcast);
                }
            }
        } else
        if ((new StringBuilder()).append(PLAYLIST_PREFIX_STR).append("action.EXPAND").toString().equals(s)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Snapshot of the shared list, so later error broadcasts carry the id of the list
            // being expanded even after setLoadedPlaylist replaces it.
            Playlist originalPlaylist = loadedPlaylist;
            if (originalPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String originalId = originalPlaylist.id;
            // Resource ids of four string arrays, for files, titles, descriptions and track types;
            // each defaults to 0 when its extra is absent.
            int i = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int j = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int k = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int l = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String requestedFile = intent.getStringExtra(EXTRA_FILENAME);
            // Saving after expansion needs the extra set and a filename that is not empty; a null
            // filename passes this test, but savePlaylist then reports ERROR_SAVING.
            boolean flag = !"".equals(requestedFile) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist expanded;
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, originalPlaylist.id);
                expanded = null;
                return;
            } else
            if (originalPlaylist != null) {
                Resources resources = getResources();
                if (resources != null) {
                    // Stored in the field before the build so onStartCommand can cancel it; it
                    // takes id and name from the original, and author and icon are copied next.
                    expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);
                    if (expander != null) {
                        String fileArray[] = resources.getStringArray(i);
                        String titleArray[] = resources.getStringArray(j);
                        String descriptionArray[] = resources.getStringArray(k);
                        String typeArray[] = resources.getStringArray(l);
                        expander.author = originalPlaylist.author;
                        expander.icon = originalPlaylist.icon;
                        expanded = expander.addTracks(fileArray, titleArray, descriptionArray, typeArray).build();
                    } else {
                        expanded = null;
                    }
                } else {
                    expanded = null;
                }
            } else {
                expanded = null;
            }
            // A cancel during the build takes precedence over any result it produced.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, originalId);
            } else
            if (expanded != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the original playlist, not the expanded one, before the
                // shared field is replaced.
                AudioService.onPlaylistExpanded(originalPlaylist);
                if (expanded != null) {
                    Intent expandedBroadcast = new Intent();
                    expandedBroadcast.setAction((new StringBuilder()).append(PLAYLIST_PREFIX_STR).append("broadcast.PLAYLIST_EXPANDED").toString());
                    expandedBroadcast.addCategory("android.intent.category.DEFAULT");
                    setLoadedPlaylist(expanded);
                    expandedBroadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                    broadcaster.sendBroadcast(expandedBroadcast);
                }
                // Runs on the same worker thread, so status moves from EXPANDED to SAVING and then
                // to SAVED or ERROR_SAVING.
                if (flag)
                    savePlaylist(expanded, requestedFile);
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, originalId);
            }
        } else
        if ((new StringBuilder()).append(PLAYLIST_PREFIX_STR).append("action.SAVE").toString().equals(s)) {
            // Saves whatever list is currently shared; with none loaded, savePlaylist reports
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else {
            // Cancelling is handled in onStartCommand.
            (new StringBuilder()).append(PLAYLIST_PREFIX_STR).append("action.CANCEL").toString().equals(s);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any intent is handled, so every broadcast method can rely on this
        // being set.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader object also performs saves, so it is left alone while SAVING, and a write in
        // progress is not marked cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isStarted() || loader.isRunning()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isStarted() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * Used by SAVE and by EXPAND with save-after-expanding; a null playlist or a null or empty
     * filename skips writing and sends an error broadcast with ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String s) {
        boolean flag;
        if (playlist == null || s == null || "".equals(s))
            flag = false;
        else
            flag = true;
        if (flag) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so a CANCEL during the write targets this save's loader.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null)
                try {
                    loader.save(this, s);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(s);
                } catch (IOException writeError) {
                    writeError.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(s, null);
                }
        }
        if (!flag) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(s, null);
        }
    }

    static {
        // Set in the static block because the constructor passes CLASS to super before any
        // instance field exists.
        CLASS = Audioplayer_1588497721_841c2ea81a_PlaylistManager.class;
        EXTRA_PLAYLIST_ID = "com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID";
        EXTRA_STATUS = "com.meldatec.hidayah.PlaylistManager.extra.STATUS";
        EXTRA_FILES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.FILES_RES_ID";
        EXTRA_TITLES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TITLES_RES_ID";
        EXTRA_DESCRIPTIONS_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
        EXTRA_TRACK_TYPES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TRACK_TYPES_RES_ID";
        EXTRA_FILENAME = "com.meldatec.hidayah.PlaylistManager.extra.FILENAME";
        EXTRA_MAX_AGE_MILLISECS = "com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS";
        EXTRA_SAVE_AFTER_EXPANDING = "com.meldatec.hidayah.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
        loadedPlaylist = null;
    }
}
