/*
 * Loads, expands and saves a playlist on an IntentService worker thread, one queued intent at a
 * time, and reports each outcome through local broadcasts. Every step records a PlaylistStatus
 * both in a field and in shared preferences, so other components can poll it through the static
 * getStatus helpers without binding to the service. A load reads a named file, rejects it as stale
 * when older than the allowed age, and on success replaces the static currentPlaylist. Expand and
 * save both start from currentPlaylist, so a load has to succeed before either can produce
 * anything. A cancel intent is caught in onStartCommand on the main thread, so it reaches work
 * already running instead of waiting in the queue behind it.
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

public class Audioplayer_1588497721_782766f18c_PlaylistManager extends IntentService {
    // Action name prefix
    private static final String PREFIX = "com.meldatec.hidayah.Audioplayer_1588497721_782766f18c.PlaylistManager.";
    /**
     * Extras use a shorter prefix than actions and broadcasts, so callers must use these constants
     * rather than building names from PREFIX.
     */
    private static final String PREFIX_ACTION = PREFIX + "action.";
    private static final String PREFIX_EXTRA = "com.meldatec.hidayah.PlaylistManager.extra.";
    private static final String PREFIX_BROADCAST = PREFIX + "broadcast.";

    // Actions
    private static final String ACTION_LOAD = PREFIX_ACTION + "LOAD";
    private static final String ACTION_EXPAND = PREFIX_ACTION + "EXPAND";
    private static final String ACTION_SAVE = PREFIX_ACTION + "SAVE";
    private static final String ACTION_CANCEL = PREFIX_ACTION + "CANCEL";

    // Broadcasts
    public static final String BROADCAST_PLAYLIST_LOADED = PREFIX_BROADCAST + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX_BROADCAST + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX_BROADCAST + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = PREFIX_BROADCAST + "PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = PREFIX_BROADCAST + "ERROR";

    // Extras
    public static final String EXTRA_FILENAME = PREFIX_EXTRA + "FILENAME";
    public static final String EXTRA_PLAYLIST_ID = PREFIX_EXTRA + "PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = PREFIX_EXTRA + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = PREFIX_EXTRA + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = PREFIX_EXTRA + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = PREFIX_EXTRA + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = PREFIX_EXTRA + "SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = PREFIX_EXTRA + "MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = PREFIX_EXTRA + "STATUS";

    /**
     * The preference file name is PREFIX without its trailing dot, for example
     * "...PlaylistManager." becomes "...PlaylistManager".
     */
    private static final String APP_PREFS_NAME = PREFIX.substring(0, PREFIX.length() - 1);
    private static final String APP_PREFS_KEY_STATUS = "STATUS";

    /**
     * Static, so it outlives each service instance and is shared with package callers through the
     * accessors below; a successful load or expand replaces it, and expand and save read it.
     */
    private static Playlist currentPlaylist = null;

    public static String getPreferencePrefix() {
        return PREFIX;
    }

    /**
     * Written on the worker thread and read by onDestroy on the main thread, hence volatile; each
     * new instance starts at UNKNOWN even when the persisted value differs.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Replaced by each load and each save; the main thread reaches it from onStartCommand and
     * onDestroy to cancel it, so it is volatile.
     */
    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander builder;

    /**
     * Set only by the cancel action and never cleared, so once it is true every later load or
     * expand handled by the same instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * A max age of 0 turns the staleness check off in loadPlaylist; an intent without this extra
     * gets the one-day default (86400000 ms) in onHandleIntent instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent ix = new Intent(ACTION_LOAD, null, context, Audioplayer_1588497721_782766f18c_PlaylistManager.class);
        ix.putExtra(EXTRA_FILENAME, filename);
        ix.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return ix;
    }

    public Audioplayer_1588497721_782766f18c_PlaylistManager() {
        super("Audioplayer_1588497721_782766f18c_PlaylistManager");
    }

    /**
     * Carries the current status name so receivers can tell which failure occurred; filename and
     * playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent ix = new Intent();
        ix.setAction(BROADCAST_ERROR);
        ix.addCategory(Intent.CATEGORY_DEFAULT);
        ix.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            ix.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            ix.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(ix);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent ix = new Intent();
        ix.setAction(BROADCAST_PLAYLIST_SAVED);
        ix.addCategory(Intent.CATEGORY_DEFAULT);
        ix.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(ix);
    }

    /**
     * Returns null when the file is missing, stale, cancelled, failed or unreadable. Status is set
     * for each case except cancelled, which leaves it as it was.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before reading begins, and age is measured against it; a file
                // timestamp later than this instant gives a negative age, which counts as stale.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A failed load sets ERROR_LOADING and, because the next test also checks
                // hasFailed, returns null without building a playlist.
                if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    // Example: with maxAgeMillis 86400000 and a file written 90000000 ms earlier,
                    // age exceeds the limit and the result is STALE. A maxAgeMillis of 0 or less
                    // skips the test entirely.
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent stores the playlist in
                        // currentPlaylist and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException fnf) {
                            // Caught ahead of IOException, its superclass, so a missing file
                            // reports NOT_FOUND rather than ERROR_LOADING.
                            setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException readError) {
                readError.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename fails with ERROR_SAVING before any I/O.
        // Otherwise the playlist is wrapped in a new loader, which replaces the field, and
        // written. Success sends SAVED and the saved broadcast, and an IOException sends
        // ERROR_SAVING with an error broadcast.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    /**
     * Reads the persisted value, so the result reflects the last setStatus of any instance; a
     * missing key gives UNKNOWN. Values are written by store as enum names, which valueOf maps
     * back.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = cw.getSharedPreferences(APP_PREFS_NAME, MODE_PRIVATE);
        if (sp != null && sp.contains(APP_PREFS_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(sp.getString(APP_PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper cw) {
        return getStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The field and the preference are updated together, and store commits synchronously, so
     * getStatus called right after returns the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Persist the status to the shared preferences
        store(APP_PREFS_KEY_STATUS, status);
    }

    private LocalBroadcastManager broadcaster;

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this manager; onCreate runs before any intent reaches
        // onStartCommand or onHandleIntent.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Interrupt any loading/expanding activity but not if we're saving
        if (status != PlaylistStatus.SAVING && loader != null) {
            // A loader is stopped by setting its state directly, as the cancel action does. While
            // SAVING, the loader holds the playlist being written and is left alone.
            if (loader.isStarted() || loader.isRunning()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (builder != null) {
            if (builder.isStarted() || builder.isRunning()) {
                builder.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Writes the given status under the given key to the shared preferences.
     *
     * @param key    - preference key
     * @param status - the new status value
     */
    private void store(String key, final PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(APP_PREFS_NAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                spe.putString(key, status.name());
                // commit writes synchronously and returns only once the value is stored, unlike
                // apply.
                spe.commit();
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent after another, so load, expand and save never
        // overlap each other.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is validated, so isLoadingOrExpanding
                // reports true for the whole attempt.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                // A null or empty filename fails with ERROR_LOADING without creating a loader.
                if (filename == null || "".equals(filename)) {
                            setStatus(PlaylistStatus.ERROR_LOADING);
                            broadcastError(filename, null);
                } else {
                    Playlist pl = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation from the flag, the loader or the last expander this instance
                    // created takes precedence over any result, even a playlist that did load.
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (builder != null && builder.isCancelled())) {
                            setStatus(PlaylistStatus.CANCELLED_LOADING);
                            broadcastError(filename, null);
                      } else if (pl != null) {
                        if (pl != null) {
                            Intent ix = new Intent();
                            ix.setAction(BROADCAST_PLAYLIST_LOADED);
                            ix.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist changes only on success. It is assigned before the
                            // broadcast is sent, so a receiver calling getCurrentPlaylist sees the
                            // new playlist.
                            currentPlaylist = pl;
                            ix.putExtra(EXTRA_FILENAME, filename);
                            ix.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                            broadcaster.sendBroadcast(ix);
                        }
                    } else {
                        // The status (STALE, NOT_FOUND or ERROR_LOADING) tells
                        // receivers why nothing was loaded.
                        Intent ix = new Intent();
                        ix.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        ix.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status was set inside loadPlaylist and is sent as a name string.
                        ix.putExtra(EXTRA_STATUS, status.name());
                        ix.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(ix);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from whatever the last load or expand left here; when it is
                // null the branch at the end sends ERROR_EXPANDING with a null id.
                final Playlist basePlaylist = currentPlaylist;
                Playlist expanded = null;
                String playlistId = null;
                if (basePlaylist != null) {
                    playlistId = basePlaylist.id;
                    // We have our playlist ID, now to expand it
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Both the flag and a filename other than "" are needed. A null filename
                    // passes the first test, because "".equals(null) is false, and then fails in
                    // savePlaylist with ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename);
                    saveAfterExpanding = saveAfterExpanding
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel received before building starts ends the intent here with
                    // CANCELLED_EXPANDING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                        return;
                    } else {
                        if (basePlaylist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // The expander keeps the base playlist's id and name and copies
                                // its description, type, author and icon. The tracks come from the
                                // four resource arrays, and build returns a new playlist.
                                builder = new Playlist.PlaylistExpander(basePlaylist.id,
                                        basePlaylist.name);
                                if (builder != null) {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] trackTypes = res.getStringArray(trackTypesResId);
                                    builder.description = basePlaylist.description;
                                    builder.type = basePlaylist.type;
                                    builder.author = basePlaylist.author;
                                    builder.icon = basePlaylist.icon;
                                    expanded = builder.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        } else {
                            expanded = null;
                        }
                    }
                    // A cancel that reaches the expander while it runs overrides whatever build
                    // returned.
                    if (builder != null && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expanded != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            // AudioService is handed the base playlist, while currentPlaylist and
                            // the broadcast get the expanded one.
                            AudioService.onPlaylistExpanded(basePlaylist);

                            if (expanded != null) {
                                Intent ix = new Intent();
                                ix.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                ix.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = expanded;
                                ix.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                                broadcaster.sendBroadcast(ix);
                            }
                            // The save runs in the same worker step after the expanded broadcast,
                            // so the status moves from EXPANDED on to SAVING and then SAVED or
                            // ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(expanded, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds; a null playlist or missing filename ends
                // in ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = Audioplayer_1588497721_782766f18c_PlaylistManager.currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing - handled first thing in onStartCommand()
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, before it is queued, which lets a cancel
        // reach a load or expansion already running on the worker.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // Interrupt any concurrent loading activity
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                // After stopSelf, onDestroy runs the same cancellation on the loader and expander
                // again, except for a loader that is saving.
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued, where onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
