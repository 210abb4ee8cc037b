/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. onHandleIntent dispatches on the intent action:
 * loadPlaylist and savePlaylist wrap Playlist.PlaylistLoader, and expansion builds a
 * Playlist.PlaylistExpander from string-array resources. The static currentPlaylist is the state
 * all three share: a successful load or expand replaces it before its broadcast goes out, and
 * expand and save act on whatever it holds. Every status change goes through setStatus, which also
 * persists the status to SharedPreferences so the static query methods work without a service
 * instance. CANCEL is intercepted in onStartCommand on the main thread, so it can stop work
 * already running on the worker.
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

public class AudioplayerPlaylistManager extends IntentService {
    /**
     * Shared prefix for the request actions and, through BROADCAST_BASE, for every broadcast
     * action; getActionPrefix returns it to callers.
     */
    private static final String ACTION_BASE = "com.meldatec.hidayah.Audioplayer_1588497705_75edc18364.PlaylistManager.";
    private static final String BROADCAST_BASE = ACTION_BASE + "broadcast.";
    private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";
    private static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = BROADCAST_BASE + "ERROR";
    /**
     * EXTRA_FILENAME is read from requests and also put on outgoing broadcasts, while EXTRA_STATUS
     * and EXTRA_PLAYLIST_ID appear only on broadcasts in this class.
     */
    private static final String EXTRA_FILENAME = "com.meldatec.hidayah.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.meldatec.hidayah.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = "com.meldatec.hidayah.PlaylistManager.extra.STATUS";
    /**
     * SharedPreferences file that holds the persisted status under PREF_STATUS; saveStatus writes
     * it and the static getStatus reads it.
     */
    private static final String PREFS_NAME = "com.meldatec.hidayah.Audioplayer_1588497705_75edc18364.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    /**
     * Set on the main thread by onStartCommand when CANCEL arrives and read on the worker thread
     * by onHandleIntent, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * The loader and expander of the current job are kept in fields so that onStartCommand and
     * onDestroy, on the main thread, can mark them cancelled while the worker uses them.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Static, so the playlist outlives this service instance, which the IntentService stops once
     * its queue is empty; it is the input to EXPAND and SAVE and is replaced after each successful
     * LOAD or EXPAND.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcaster;
    /**
     * In-memory copy of the last status passed to setStatus; broadcastError and the NOT_LOADED
     * broadcast read it to report why an operation ended.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * A constructor is required, and must call the superclass
     * {@link IntentService#IntentService(String)}
     * constructor with a name for the worker thread.
     */
    public AudioplayerPlaylistManager() {
        super("Audioplayer_1588497705_75edc18364_PlaylistManager");
    }

    /**
     * Builds a LOAD request for the given file. Requests without the max age extra fall back to
     * one day in onHandleIntent, whereas this one loads regardless of the file's age.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the staleness check
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    /**
     * Returns the loaded playlist, or null when the load is cancelled, fails, is stale or finds no
     * file. The matching status is set in each case except a plain cancellation, which
     * onHandleIntent handles afterwards. Only a fresh result is passed to
     * AudioService.onPlaylistLoaded.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
        Playlist result = null;

        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // Taken before load so that the age is measured from the moment the request
                // started.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (playlistLoader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    // Example: with maxAgeMilliSecs 86400000 and a stored timestamp 90000000 ms
                    // before now, age is 90000000. That exceeds the limit, so the status becomes
                    // STALE and null is returned. A negative age (a timestamp later than now) also
                    // counts as stale, and a max age of 0 or less skips the check.
                    long age = now - playlistLoader.timestamp;
                    if ((maxAgeMilliSecs > 0) && ((age < 0) || (age > maxAgeMilliSecs))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = playlistLoader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first for a missing file to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reads the persisted status, so any component with a context can query it without binding to
     * the service. Returns UNKNOWN when nothing has been stored yet. saveStatus stores enum names,
     * which valueOf maps back.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null && settings.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_BASE;
    }

    /**
     * Replaces the playlist that later EXPAND and SAVE requests act on, so callers can supply one
     * without a LOAD.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist to the named file through a Playlist.PlaylistLoader wrapper. A null
     * playlist or a null or empty filename ends as ERROR_SAVING with an error broadcast. Otherwise
     * the status moves to SAVING and then SAVED with a PLAYLIST_SAVED broadcast, or to
     * ERROR_SAVING with an error broadcast if the write throws IOException.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the shared field while SAVING is set; onDestroy skips marking the loader
            // cancelled in that state.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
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

    /**
     * The volatile field is updated first, then the value is committed to preferences. Callers set
     * the status before broadcasting an error because broadcastError reads this field.
     */
    private void setStatus(final PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        saveStatus(PREF_STATUS, playlistStatus);
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so the new status is stored before the caller goes on to
     * broadcast.
     */
    private void saveStatus(final String name, final PlaylistStatus value) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(name, value.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra tells receivers whether loading, expanding or saving failed or was
     * cancelled; filename and playlist id are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These queries read the persisted status, not the field, so they work from any context. The
     * last stored status stays until the next change, even after the service stops.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(final ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // EXPANDING also counts as loading here.
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any intent is handled, so the broadcaster exists before
        // onHandleIntent reports an outcome through it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // On shutdown a started or running loader is marked cancelled unless a save is in
        // progress, and a started or running expander is cancelled. The worker checks both through
        // isCancelled in onHandleIntent.
        if ((status != PlaylistStatus.SAVING) && (playlistLoader != null)
                && (playlistLoader.isStarted() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((playlistExpander != null) && (playlistExpander.isStarted() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing max age defaults to one day; 0 or less disables the staleness check in
                // loadPlaylist.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                final Playlist playlist;
                // An empty or missing filename fails at once without creating a loader.
                if ((filename == null) || "".equals(filename)) {
                    playlist = null;
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation takes priority over the result. If any cancel flag is set, the
                    // outcome is CANCELLED_LOADING with an error broadcast and currentPlaylist is
                    // left unchanged, even when a playlist was returned.
                    if (cancelled ||
                            (playlistLoader != null && playlistLoader.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())
                    ) {
                        // Canceled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent bcastIntent = new Intent();
                            bcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Updated before sending so that a receiver calling getCurrentPlaylist
                            // sees the new playlist; the broadcast carries the filename and
                            // playlist id.
                            currentPlaylist = playlist;
                            bcastIntent.putExtra(EXTRA_FILENAME, filename);
                            bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcaster.sendBroadcast(bcastIntent);
                        }
                    } else {
                        // A null result without cancellation becomes PLAYLIST_NOT_LOADED. Its
                        // status extra, for example STALE, NOT_FOUND or ERROR_LOADING, tells the
                        // receiver why.
                        Intent bcastIntent = new Intent();
                        bcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        bcastIntent.putExtra(EXTRA_STATUS, status.name());
                        bcastIntent.putExtra(EXTRA_FILENAME, filename);

                        broadcaster.sendBroadcast(bcastIntent);
                    }
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandedPlaylist = null;
                String playlistId = null;
                // Expansion starts from the current playlist; without one it ends as
                // ERROR_EXPANDING with an error broadcast that carries neither filename nor id.
                Playlist unexpandedPlaylist = currentPlaylist;
                if (unexpandedPlaylist != null) {
                    playlistId = unexpandedPlaylist.id;
                    // Callers must supply all four string-array resource ids, and the arrays are
                    // passed together to addTracks.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = true;
                    // An empty filename turns saving off regardless of the flag. A null filename
                    // with the flag set reaches savePlaylist, which reports ERROR_SAVING.
                    if ("".equals(filename)) {
                        saveAfterExpanding = false;
                    } else {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // A cancel that arrived before expansion began ends the request here without
                    // building anything.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
                        return;
                    } else if (unexpandedPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander takes the current playlist's id and name and copies its
                            // description, author and type; the tracks are then added from the
                            // four resource arrays before build.
                            playlistExpander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.name);
                            if (playlistExpander != null) {
                                playlistExpander.description = unexpandedPlaylist.description;
                                playlistExpander.author = unexpandedPlaylist.author;
                                playlistExpander.type = unexpandedPlaylist.type;
                                expandedPlaylist = playlistExpander
                                        .addTracks(resources.getStringArray(filesResId),
                                                resources.getStringArray(titlesResId),
                                                resources.getStringArray(descriptionsResId),
                                                resources.getStringArray(trackTypesResId)
                                        )
                                        .build();
                            }
                        }
                    }
                    // As with loading, a cancelled expander wins over a built result: the status
                    // becomes CANCELLED_EXPANDING and currentPlaylist keeps the unexpanded
                    // playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // Canceled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is given the unexpanded playlist before currentPlaylist is
                        // swapped for the expanded one and PLAYLIST_EXPANDED is sent with its id.
                        AudioService.onPlaylistExpanded(unexpandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent bcastIntent = new Intent();
                            bcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            bcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

                            broadcaster.sendBroadcast(bcastIntent);
                        }
                        // The optional save runs after the expanded broadcast, so receivers may
                        // see EXPANDED followed by SAVING and then SAVED or an error.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // A null build result without cancellation, including when getResources
                        // returned null, is reported as ERROR_EXPANDING.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // SAVE writes whatever currentPlaylist holds; a null playlist or filename ends as
                // ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
