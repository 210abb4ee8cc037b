/*
 * Runs playlist work in the background as an IntentService: load, expand and save intents are
 * handled one at a time in onHandleIntent on a worker thread, while onStartCommand acts on a
 * cancel intent at once on the main thread. Each step records a PlaylistStatus both in a field and
 * in private shared preferences, so other components can poll it through readStatus and the is*
 * helpers. Results go out as local broadcasts that carry that status. A loaded or expanded
 * playlist is kept in a static field shared by every instance and is also handed to AudioService.
 * Saving reuses the loader field, so a cancel or destroy reaches whichever loader is current.
 */
package com.meldatec.hidayah;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588497721_f339c77487_PlaylistManager extends IntentService {

    /** namespace of the actions and broadcasts handled by this service */
    private static final String ACTION_PREFIX = "com.meldatec.hidayah.Audioplayer_1588497721_f339c77487.PlaylistManager";

    /** <b>ACTION:</b> begin loading a playlist. */
    private static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
    
    /** <b>ACTION:</b> begin expanding the current playlist with items from string-array resources. */
    private static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";

    /** <b>ACTION:</b> begin saving a playlist. */
    private static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";

    /** <b>ACTION:</b> cancel an asynchronous PlaylistManager operation such as a load or save operation. */
    private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";

    /** <b>BROADCAST:</b> playlist successfully loaded from serialized file. */
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED";

    /** <b>BROADCAST:</b> playlist failed to load. */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";

    /** <b>BROADCAST:</b> playlist expanded with its audio items. */
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED";

    /** <b>BROADCAST:</b> successfully saved playlist to serialized file. */
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED";

    /** <b>BROADCAST:</b> load/save/expansion error or cancellation. */
    private static final String BROADCAST_ERROR = ACTION_PREFIX + ".broadcast.ERROR";

    /** <b>EXTRA:</b> serialized file name - for {@link #ACTION_LOAD}, {@link #ACTION_EXPAND}, {@link #ACTION_SAVE}, and corresponding broadcasts. */
    private static final String EXTRA_FILENAME = "com.meldatec.hidayah.PlaylistManager.extra.FILENAME";
    
    /** <b>EXTRA:</b> status name - for {@link #BROADCAST_ERROR} and {@link #BROADCAST_PLAYLIST_NOT_LOADED}. */
    private static final String EXTRA_STATUS = "com.meldatec.hidayah.PlaylistManager.extra.STATUS";

    /** <b>EXTRA:</b> long - desired maximum age (in ms) of a persisted playlist - for {@link #ACTION_LOAD}. */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /** <b>EXTRA:</b> boolean - for {@link #ACTION_EXPAND}. */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.meldatec.hidayah.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /** <b>EXTRA:</b> string-array resource id of the audio item descriptions - for {@link #ACTION_EXPAND}. */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /** <b>EXTRA:</b> string-array resource id of the audio item files - for {@link #ACTION_EXPAND}. */
    private static final String EXTRA_FILES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.FILES_RES_ID";

    /** <b>EXTRA:</b> string-array resource id of the audio item titles - for {@link #ACTION_EXPAND}. */
    private static final String EXTRA_TITLES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TITLES_RES_ID";

    /** <b>EXTRA:</b> string-array resource id of the audio item track types - for {@link #ACTION_EXPAND}. */
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /** <b>EXTRA:</b> playlist id - for {@link #BROADCAST_PLAYLIST_LOADED}, {@link #BROADCAST_PLAYLIST_EXPANDED} and {@link #BROADCAST_ERROR}. */
    private static final String EXTRA_PLAYLIST_ID = "com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Preference key under which setStatus stores the last status name and from which readStatus
     * reads it back.
     */
    private static final String DEFAULT_STATUSKEY = "STATUS"; //$NON-NLS-1$
    private static final String NS_PLAYLISTMANAGER = ACTION_PREFIX; /** namespace used for saved {@link #status} values */

    /** current playlist */
    private static Playlist currentPlaylist;

    /**
     * Loader for the running load or save. It is volatile because the worker thread assigns it
     * while onStartCommand and onDestroy read it on the main thread to cancel it.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Expander for the running expansion, created in onHandleIntent and cancelled from the main
     * thread in the same way as loader.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Last status set by setStatus. broadcastError and broadcastLoadFailure send its name, so it
     * must be set before either is called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set in onCreate, before any intent is handled; every broadcast goes through it, so
     * broadcasts stay inside this app's process.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Set by an ACTION_CANCEL intent and checked by load and expand; once true, it stays true for
     * this service instance.
     */
    private volatile boolean cancelled = false;

    /**
     * @return prefix, ending in a dot, shared by the actions and broadcasts of this service
     */
    public static String getActionPrefix() {
        // Receivers can match any action or broadcast of this service by this prefix.
        return ACTION_PREFIX + ".";
    }

    /**
     * Read status from saved preferences.
     *
     * @param context context whose preferences hold the status
     * @return persisted last-operation status
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        // Starts at UNKNOWN, so a missing preferences object or a missing key yields UNKNOWN.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(NS_PLAYLISTMANAGER, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(DEFAULT_STATUSKEY)) {
                String statusStr = prefs.getString(DEFAULT_STATUSKEY, PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException if the stored text is not a
                // PlaylistStatus name; setStatus only ever stores name() values.
                status = PlaylistStatus.valueOf(statusStr);
            }
        }

        return status;
    }

    /**
     * Also true during EXPANDING, because an expansion can end by saving its result.
     */
    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return PlaylistStatus.SAVING.equals(status) || PlaylistStatus.EXPANDING.equals(status);
    }

    /**
     * Also true during EXPANDING, so an expansion is reported as both loading and saving.
     */
    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return PlaylistStatus.LOADING.equals(status) || PlaylistStatus.EXPANDING.equals(status);
    }

    static boolean isExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return PlaylistStatus.EXPANDING.equals(status);
    }

    /**
     * Replaces the static playlist shared by all instances; ACTION_EXPAND and ACTION_SAVE work on
     * whatever is stored here.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1588497721_f339c77487_PlaylistManager.currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_1588497721_f339c77487_PlaylistManager.currentPlaylist;
    }

    /**
     * Sets the max age to 0, so loadPlaylist accepts the file however old it is; an intent without
     * that extra gets the one-day default in onHandleIntent.
     */
    static Intent createLoadIntent(final Context context, final String fileName) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588497721_f339c77487_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, fileName);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1588497721_f339c77487_PlaylistManager() {
        super("Audioplayer_1588497721_f339c77487_PlaylistManager");
    }

    /**
     *
     * @param fileName serialized playlist file
     * @param maxAgeInMilliseconds maximum accepted age of the file; zero or less accepts any age
     * @return <code>Playlist</code> stored in file identified by <code>fileName</code> or <code>null</code> if the file is stale, isn't found, the load is cancelled or <code>IOException</code> is thrown while loading.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeInMilliseconds) {
        Playlist playlist = null;
        // Stored in the field before loading starts, so onStartCommand or onDestroy can cancel
        // this load from the main thread.
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // Taken before load runs, so age is measured from the start of this load.
                long timeMillis = System.currentTimeMillis();
                this.loader.load(this, fileName);
                // A failed load leaves playlist null, and ERROR_LOADING stays as the reported
                // status.
                if (this.loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                // If the loader is cancelled, null comes back with the status still
                // LOADING, and onHandleIntent decides what to report.
                if (!this.loader.isCancelled()) {
                    if (!this.loader.hasFailed()) {
                        // Age in ms against the loader's timestamp. Example: with a limit of
                        // 86400000 (the default), a file 7200000 old is FRESH and one 90000000 old
                        // is STALE. A negative age, from a timestamp later than timeMillis, is
                        // STALE unless the limit is 0 or less.
                        long age = timeMillis - this.loader.timestamp;
                        if (maxAgeInMilliseconds <= 0L || (age >= 0L && age <= maxAgeInMilliseconds)) {
                            playlist = this.loader.createPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                            // AudioService receives the playlist here, before onHandleIntent
                            // broadcasts it.
                            AudioService.onPlaylistLoaded(playlist);
                        } else { /** stale */
                            setStatus(PlaylistStatus.STALE);
                        }
                    }
                }
            } catch (FileNotFoundException noEx) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     *
     * @param intent with action {@link #ACTION_LOAD}, {@link #ACTION_EXPAND}, {@link #ACTION_SAVE} or {@link #ACTION_CANCEL}.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // IntentService can pass null when the service is restarted; nothing is done then.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before the extras are read, so readStatus reports LOADING even when the file
                // name turns out to be empty.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                /** intent may contain explicit expires-after information, else one day */
                long maxAgeInMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (fileName != null && !"".equals(fileName)) {
                    Playlist playlist = loadPlaylist(fileName, maxAgeInMillis);
                    // Cancellation takes precedence over any result: even a playlist that loaded
                    // before the cancel arrived is dropped, and CANCELLED_LOADING is sent as an
                    // error.
                    if (cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist != null) {
                        // broadcastPlaylist also makes this playlist the static current one.
                        broadcastPlaylist(BROADCAST_PLAYLIST_LOADED, playlist, fileName);
                    } else {
                        // The status sent is whatever loadPlaylist left: STALE, NOT_FOUND,
                        // ERROR_LOADING, also when the loader failed without throwing.
                        broadcastLoadFailure(fileName);
                    }
                } else {
                    // fileName may be null here, in which case the error broadcast carries no file
                    // name.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING makes isLoading, isSaving and isExpanding all true until the expansion
                // ends.
                setStatus(PlaylistStatus.EXPANDING);
                String playlistId = null;
                Playlist playlist = null;

                // Expansion works on the static current playlist; without one, it ends at once
                // with ERROR_EXPANDING and no playlist id.
                playlist = Audioplayer_1588497721_f339c77487_PlaylistManager.currentPlaylist;
                if (playlist != null) {
                    playlistId = playlist.id;
                    // Each id must name a string-array resource; an absent extra gives 0, which
                    // getStringArray rejects with Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A null file name passes this test, so saving is still attempted and
                    // savePlaylist reports ERROR_SAVING; an empty name turns saving off.
                    if (!"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        saveAfterExpanding = true;
                    }
                    // A cancel that arrived before expansion starts returns here without building
                    // anything.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        playlist = null;
                        return;
                    } else {
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Stored in the field so that ACTION_CANCEL or onDestroy can call
                                // cancel on it while addTracks runs.
                                this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                                if (this.expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] types = resources.getStringArray(typesResId);
                                    // Copies the current playlist's metadata onto the expander,
                                    // which was already given its id and name, before the four
                                    // arrays are passed to addTracks in the order files, titles,
                                    // descriptions, types.
                                    this.expander.description = playlist.description;
                                    this.expander.icon = playlist.icon;
                                    this.expander.author = playlist.author;
                                    this.expander.type = playlist.type;
                                    Playlist.PlaylistExpander playlistExpander = this.expander
                                            .addTracks(files, titles, descriptions, types);
                                    playlist = playlistExpander.build();
                                } else {
                                    playlist = null;
                                }
                            } else {
                                playlist = null;
                            }
                        }
                    }
                    // A cancel during addTracks or build is detected only afterwards, and the
                    // built playlist is then discarded.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        playlist = null;
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // At this point currentPlaylist still holds the playlist from before
                            // expansion; broadcastPlaylist on the next line replaces it with the
                            // expanded one.
                            AudioService.onPlaylistExpanded(Audioplayer_1588497721_f339c77487_PlaylistManager.currentPlaylist);
                            broadcastPlaylist(BROADCAST_PLAYLIST_EXPANDED, playlist, null);
                            // Saving runs after the expanded broadcast, on this same worker
                            // thread, and sends its own saved or error broadcast.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, fileName);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else {
                if (ACTION_SAVE.equals(action)) {
                    setStatus(PlaylistStatus.SAVING);
                    // Saves the static current playlist; a null playlist or a missing file name
                    // ends in ERROR_SAVING.
                    savePlaylist(Audioplayer_1588497721_f339c77487_PlaylistManager.currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
                } else if (ACTION_CANCEL.equals(action)) {
                    // cancellation is handled in onStartCommand
                }
            }
        }
    }

    /**
     * Replaces the loader field with one that wraps this playlist, so a cancel now reaches the
     * save; onDestroy leaves it running while the status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) { //$NON-NLS-1$
            setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader != null) {
                try {
                    this.loader.save(this, fileName);
                    // SAVED is set only if save returns without throwing.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because the broadcast methods need it, and onHandleIntent only runs after
        // onCreate.
        this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread while onHandleIntent may be busy on the worker thread, so a
        // cancel takes effect at once instead of waiting behind queued work.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // Stopping leads to onDestroy, which also cancels whatever is still started or
                // running.
                stopSelf();
            }
        }
        // The cancel intent is still queued; onHandleIntent does nothing for it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; any other started or running load is cancelled.
        if (!PlaylistStatus.SAVING.equals(this.status)) {
            if (this.loader != null && (this.loader.isStarted() || this.loader.isRunning())) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status is.
        if (this.expander != null && (this.expander.isStarted() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Compares action by reference; each call here passes the constant itself.
     */
    private void broadcastPlaylist(final String action, final Playlist playlist, final String playlistFileName) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (action == BROADCAST_PLAYLIST_LOADED) {
            // Stored as the static current playlist before the broadcast goes out, so receivers
            // that call getCurrentPlaylist see it.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, playlistFileName);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        } else if (action == BROADCAST_PLAYLIST_EXPANDED) {
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        }
        // For any other action, the intent carries no extras.
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Always carries the current status name; file name and playlist id are added only when they
     * are non-null.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent when a load ends with neither a playlist nor a cancel; the status separates STALE,
     * NOT_FOUND and ERROR_LOADING.
     */
    private void broadcastLoadFailure(final String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        intent.putExtra(EXTRA_FILENAME, fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(final String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Updates the field and then persists it, so broadcasts from this instance and readStatus from
     * any component see the same value.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        putStatus(DEFAULT_STATUSKEY, status);
    }

    private void putStatus(final String key, final PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(NS_PLAYLISTMANAGER, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus call right after this sees the new
                // value.
                editor.commit();
            }
        }
    }
}
