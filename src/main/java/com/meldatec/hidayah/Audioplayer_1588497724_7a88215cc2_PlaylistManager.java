/*
 * Loads, expands and saves a playlist on the service's worker thread, reporting each outcome as a
 * local broadcast and storing a PlaylistStatus in shared preferences so other components can query
 * it through readStatus and the is... helpers. LOAD, EXPAND and SAVE run one at a time in
 * onHandleIntent. CANCEL is acted on at once in onStartCommand on the main thread, by flagging and
 * cancelling the loader and expander that the worker is using. The latest loaded or expanded
 * playlist lives in a static field that callers share. EXPAND and SAVE work on whatever that field
 * holds, so a LOAD or setCurrentPlaylist must come first.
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

public class Audioplayer_1588497724_7a88215cc2_PlaylistManager extends IntentService {
    private static final String PREFS_FILE_NAME = "com.meldatec.hidayah.Audioplayer_1588497724_7a88215cc2.PlaylistManager";
    private static final String EXTRA_PREFIX = "com.meldatec.hidayah.PlaylistManager.extra";
    private static final String ACTION_PREFIX = "com.meldatec.hidayah.Audioplayer_1588497724_7a88215cc2.PlaylistManager.action";
    private static final String BROADCAST_ACTION_PREFIX = "com.meldatec.hidayah.Audioplayer_1588497724_7a88215cc2.PlaylistManager.broadcast";
    private static final String EXTRA_MAX_AGE = "com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an int before widening. It is used
     * only when a LOAD intent carries no EXTRA_MAX_AGE.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;   // One day
    private static final String EXTRA_FILES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String ACTION_LOAD = ACTION_PREFIX + ".LOAD";

    private static final String ACTION_EXPAND = ACTION_PREFIX + ".EXPAND";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
    private static final String ACTION_SAVE = ACTION_PREFIX + ".SAVE";

    /**
     * Handled in onStartCommand; onHandleIntent does nothing for it.
     */
    private static final String ACTION_CANCEL = ACTION_PREFIX + ".CANCEL";

    /**
     * An intent broadcasted by this IntentService once a playlist has been loaded.
     * Contains the filename and the ID of the loaded playlist.
     * @see Audioplayer_1588497724_7a88215cc2_PlaylistManager#EXTRA_FILENAME
     * @see Audioplayer_1588497724_7a88215cc2_PlaylistManager#EXTRA_PLAYLIST_ID
     */
    public static final String BROADCAST_PLAYLIST_LOADED_ACTION = BROADCAST_ACTION_PREFIX + ".PLAYLIST_LOADED";
    /**
     * An intent broadcasted by this IntentService when no playlist could be loaded.
     * Contains the current status and the filename.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED_ACTION = BROADCAST_ACTION_PREFIX + ".PLAYLIST_NOT_LOADED";
    /**
     * An intent broadcasted by this IntentService once the current playlist has
     * been expanded. Contains the ID of the expanded playlist.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED_ACTION = BROADCAST_ACTION_PREFIX + ".PLAYLIST_EXPANDED";
    /**
     * An intent broadcasted by this IntentService once the current playlist has been
     * saved. Contains its saved filename.
     * @see Audioplayer_1588497724_7a88215cc2_PlaylistManager#EXTRA_FILENAME
     */
    public static final String BROADCAST_PLAYLIST_SAVED_ACTION = BROADCAST_ACTION_PREFIX + ".PLAYLIST_SAVED";


    /**
     * Sent by this IntentService when an operation fails or is cancelled.
     * Contains the current status and, where known, the filename and the playlist's ID.
     * @see Audioplayer_1588497724_7a88215cc2_PlaylistManager#EXTRA_FILENAME
     * @see Audioplayer_1588497724_7a88215cc2_PlaylistManager#EXTRA_PLAYLIST_ID
     */
    public static final String BROADCAST_ERROR_ACTION = BROADCAST_ACTION_PREFIX + ".ERROR";
    /** An extra containing a playlist's ID.
     *  @see Audioplayer_1588497724_7a88215cc2_PlaylistManager#BROADCAST_ERROR_ACTION
     */
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";
    /**
     * Carries status.name(), so receivers can rebuild the value with PlaylistStatus.valueOf.
     */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";
    private static final String STATUS_KEY = "STATUS";
    /**
     * Volatile because the worker thread replaces it while onStartCommand and onDestroy read it
     * and mark it cancelled on the main thread.
     */
    private volatile Playlist.PlaylistLoader storage;
    /**
     * Static, so it outlives a single service instance and is shared with the static getter and
     * setter. The broadcast helpers overwrite it before sending.
     */
    private static Playlist currentPlaylist;
    /**
     * Mirrors the persisted value; the broadcast helpers read this field, not the preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a CANCEL intent on the main thread. LOAD checks it after reading, and EXPAND checks
     * it before building. Nothing shown here clears it.
     */
    private volatile boolean cancelled;
    /**
     * Assigned in onCreate, which runs before any intent is handled, so every broadcast helper can
     * use it.
     */
    private LocalBroadcastManager broadcastManager;
    public Audioplayer_1588497724_7a88215cc2_PlaylistManager() {
        super("Audioplayer_1588497724_7a88215cc2_PlaylistManager");
    }
    /**
     * A max age of 0 makes loadPlaylist skip the age check, so a playlist built from this intent
     * loads however old its stored copy is.
     */
    static Intent createLoadIntent(Context activity, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, activity, Audioplayer_1588497724_7a88215cc2_PlaylistManager.class);
        intent.putExtra(Audioplayer_1588497724_7a88215cc2_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_1588497724_7a88215cc2_PlaylistManager.EXTRA_MAX_AGE, 0L);
        return intent;
    }
    /**
     * Returns null when the stored playlist is stale, the read fails, the file is missing or the
     * read is cancelled, leaving the reason in status. Example: now = 1,000,000, timestamp =
     * 900,000, age = 100,000, which is within the one-day default, so the status is FRESH.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        storage = new Playlist.PlaylistLoader();
        if (storage == null) {
            return null;
        }
        Playlist playlist = null;
        try {
            // Taken before the read, so age is measured from when the request started, not from
            // when reading finished.
            long now = System.currentTimeMillis();
            storage.load(this, filename);
            if (storage.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
            if (!storage.isCancelled() && !storage.hasFailed()) {
                long age = now - storage.timestamp;
                // A negative age (timestamp later than now) fails the check and counts as STALE
                // unless maxAgeMillis is 0 or less.
                if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                    playlist = storage.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told before onHandleIntent broadcasts the result.
                    AudioService.onPlaylistLoaded(playlist);
                } else {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
            } else {
                // A cancelled read leaves the status as the caller set it; a failed one set ERROR_LOADING.
                // onHandleIntent() tells cancellation apart by asking the loader itself.
                return null;
            }
        } catch (FileNotFoundException e) {
            // The playlist stays null, so onHandleIntent sends PLAYLIST_NOT_LOADED carrying
            // NOT_FOUND.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }
    /**
     * Returns PREFS_FILE_NAME with a '.' appended; readStatus and persistStatus use the name
     * without it.
     */
    public static String getPrefsName() {
        return PREFS_FILE_NAME + '.';
    }
    /**
     * Can be called from any component because it reads the persisted value. It gives UNKNOWN when
     * nothing is stored. valueOf throws IllegalArgumentException if the stored string is not a
     * constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            String storedStatus = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(storedStatus);
        }
        return status;
    }
    static void setCurrentPlaylist(Playlist newCurrentPlaylist) {
        currentPlaylist = newCurrentPlaylist;
    }
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reflects the last status any instance persisted, not necessarily work still running.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }


    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * A null or empty filename or a null playlist fails at once with ERROR_SAVING. On success the
     * status becomes SAVED before the saved broadcast is sent.
     */
    private void savePlaylist(Playlist playlistToSave, String filename) {
        if (playlistToSave == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        storage = new Playlist.PlaylistLoader(playlistToSave);
        if (storage == null) {
            return;
        }
        try {
            storage.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Must run before any broadcast helper, because those read this.status for EXTRA_STATUS.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(STATUS_KEY, status);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    @Override
    public void onDestroy() {
        // Skips cancelling the loader during SAVING, so a save in progress is not marked
        // cancelled. The expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (storage != null && (storage.isStarted() || storage.isRunning())) {
                storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isStarted() || expander.isRunning())) expander.cancel();
        super.onDestroy();
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before validation, so readers see it even when the filename
                // is then rejected.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE_MILLISECS);
                if (filename == null  || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Any cancellation signal reports CANCELLED_LOADING, even if a playlist was read
                // and FRESH was set: the flag, the loader's state, or the state of an expander
                // left from an earlier EXPAND.
                if ((cancelled) || ((storage != null) && storage.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    broadcastPlaylistLoaded(playlist, filename);
                } else {
                    broadcastPlaylistNotLoaded(filename);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Reads the static field once, so the expansion uses one consistent playlist.
                Playlist playlistToExpand = currentPlaylist;
                if (playlistToExpand == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Kept for error broadcasts, because the static field may change once the expanded
                // playlist is broadcast.
                String oldId = playlistToExpand.id;
                Resources resources = null;
                Playlist expandedPlaylist = null;
                // A missing resource ID defaults to 0, which getStringArray rejects with
                // Resources.NotFoundException, so callers must supply all four IDs.
                int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // False for an empty filename or a missing flag. A null filename passes this test,
                // and savePlaylist then rejects it with ERROR_SAVING.
                boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // Checked before reading resources, so a CANCEL already received skips the work
                // entirely.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistToExpand.id);
                    return;
                } else if (playlistToExpand != null) {
                    resources = getResources();
                    if (resources != null) {
                        expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResID);
                            String[] titles = resources.getStringArray(titlesResID);
                            String[] descriptions = resources.getStringArray(descriptionsResID);
                            String[] trackTypes = resources.getStringArray(trackTypesResID);
                            // The four arrays are passed together as parallel track data, and
                            // build() produces the expanded playlist.
                            expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel from onStartCommand during addTracks or build takes precedence over any
                // result.
                if ((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldId);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the playlist as it was before expansion; the expanded
                    // one becomes current in broadcastPlaylistExpanded.
                    AudioService.onPlaylistExpanded(playlistToExpand);
                    if (expandedPlaylist != null) {
                        broadcastPlaylistExpanded(expandedPlaylist);
                    }
                    // The save comes after the expanded broadcast, so the status moves from
                    // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                    if (saveAfterExpand) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, oldId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again, or ERROR_SAVING if the current playlist or
                // filename is missing.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // operations already stopped in onStartCommand()
            }
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (storage != null) {
                    // Marks the loader by assigning its state field directly; the expander is
                    // cancelled through its own method.
                    storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the service to stop, which leads to onDestroy and its own cancellation
                // pass.
                stopSelf();
            }
        }
        // Passing the intent on queues it, CANCEL included, for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The static current playlist is updated before sending, so a receiver calling
     * getCurrentPlaylist sees the loaded one.
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_LOADED_ACTION);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = playlist;
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        this.broadcastManager.sendBroadcast(i);
    }
    /**
     * As with loading, currentPlaylist is replaced before the broadcast, so a later EXPAND or SAVE
     * works on the expanded playlist.
     */
    private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_EXPANDED_ACTION);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = expandedPlaylist;
        i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
        this.broadcastManager.sendBroadcast(i);
    }
    private void broadcastPlaylistSaved(String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED_ACTION);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(i);
    }
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_NOT_LOADED_ACTION);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the reason, such as STALE, NOT_FOUND or ERROR_LOADING, that loadPlaylist left in
        // status.
        i.putExtra(EXTRA_STATUS, status.name());
        i.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(i);
    }
    /**
     * Each extra is added only when it is non-null, so receivers must treat the filename and
     * playlist ID as optional.
     */
    private void broadcastError(String filename, String currentPlaylistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR_ACTION);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (currentPlaylistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, currentPlaylistId);
        }
        this.broadcastManager.sendBroadcast(i);
    }
    /**
     * commit() writes synchronously, so other components calling readStatus see the new value once
     * this returns. Its result is ignored.
     */
    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }
    /**
     * Like the other helpers, it reads the persisted status and can be called without a service
     * instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
}
