/*
 * An IntentService that loads, expands and saves one playlist on its worker thread. It reports
 * progress as a status persisted in private SharedPreferences and reports results through local
 * broadcasts. A load reads a file through PlaylistLoader, checks its age and publishes it as the
 * static current playlist. An expand builds a larger playlist from four string-array resources
 * with PlaylistExpander and may then save it, while a save writes the current playlist to a named
 * file. Cancel intents are handled in onStartCommand on the main thread, and the worker checks the
 * cancelled flag and the loader and expander states once its work returns.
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

public class Audioplayer_1588497721_bea7bb3f1e_PlaylistManager extends IntentService {
    /**
     * Every action and broadcast string below begins with this prefix; the extra keys use a
     * shorter path and do not.
     */
    private static final String ACTION_PREFIX = "com.meldatec.hidayah.Audioplayer_1588497721_bea7bb3f1e.Audioplayer_1588497721_bea7bb3f1e_PlaylistManager.";
    /**
     * Names the preferences file that holds the status under the key "STATUS", so loadStatus can
     * read it without a reference to a running service.
     */
    private static final String PREFS_NAME = "com.meldatec.hidayah.Audioplayer_1588497721_bea7bb3f1e.Audioplayer_1588497721_bea7bb3f1e_PlaylistManager";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.meldatec.hidayah.Audioplayer_1588497721_bea7bb3f1e.Audioplayer_1588497721_bea7bb3f1e_PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.meldatec.hidayah.Audioplayer_1588497721_bea7bb3f1e.Audioplayer_1588497721_bea7bb3f1e_PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.meldatec.hidayah.Audioplayer_1588497721_bea7bb3f1e.Audioplayer_1588497721_bea7bb3f1e_PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.meldatec.hidayah.Audioplayer_1588497721_bea7bb3f1e.Audioplayer_1588497721_bea7bb3f1e_PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.meldatec.hidayah.Audioplayer_1588497721_bea7bb3f1e.Audioplayer_1588497721_bea7bb3f1e_PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_LOAD = "com.meldatec.hidayah.Audioplayer_1588497721_bea7bb3f1e.Audioplayer_1588497721_bea7bb3f1e_PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.meldatec.hidayah.Audioplayer_1588497721_bea7bb3f1e.Audioplayer_1588497721_bea7bb3f1e_PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.meldatec.hidayah.Audioplayer_1588497721_bea7bb3f1e.Audioplayer_1588497721_bea7bb3f1e_PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.meldatec.hidayah.Audioplayer_1588497721_bea7bb3f1e.Audioplayer_1588497721_bea7bb3f1e_PlaylistManager.action.CANCEL";
    private static final String EXTRA_FILES_RES_ID = "com.meldatec.hidayah.Audioplayer_1588497721_bea7bb3f1e_PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.meldatec.hidayah.Audioplayer_1588497721_bea7bb3f1e_PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.meldatec.hidayah.Audioplayer_1588497721_bea7bb3f1e_PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.meldatec.hidayah.Audioplayer_1588497721_bea7bb3f1e_PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILENAME = "com.meldatec.hidayah.Audioplayer_1588497721_bea7bb3f1e_PlaylistManager.extra.FILENAME";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.meldatec.hidayah.Audioplayer_1588497721_bea7bb3f1e_PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.meldatec.hidayah.Audioplayer_1588497721_bea7bb3f1e_PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.meldatec.hidayah.Audioplayer_1588497721_bea7bb3f1e_PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.meldatec.hidayah.Audioplayer_1588497721_bea7bb3f1e_PlaylistManager.extra.PLAYLIST_ID";
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives any one service instance and is readable through getCurrentPlaylist.
     * It is replaced only by a successful load or expand, or by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * The in-memory copy of the persisted status. broadcastError and the not-loaded broadcast read
     * this field rather than the preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * These fields are written by the worker thread and read by onStartCommand and onDestroy on
     * the main thread, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel intent and checked before expanding and after loading; it keeps its value
     * for the life of this service instance.
     */
    private volatile boolean cancelled;

    public Audioplayer_1588497721_bea7bb3f1e_PlaylistManager() {
        super("Audioplayer_1588497721_bea7bb3f1e_PlaylistManager");
    }


    /**
     * A max age of 0 turns the age check off, so any readable file is accepted. Without this
     * extra, onHandleIntent would apply its default of 86400000 ms, which is 24 h.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588497721_bea7bb3f1e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }


    /**
     * Returns null when the file is missing, unreadable or too old, recorded as NOT_FOUND,
     * ERROR_LOADING or STALE. A failed loader also gives ERROR_LOADING; a cancelled one none.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist loadedPlaylist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before the file, so the age is measured from the start of the
                // read, not from its end.
                long timeBeforeLoad = System.currentTimeMillis();

                loader.load(this, filename);
                // A failed loader throws nothing. It only sets ERROR_LOADING here, and the next
                // check then skips creating the playlist, so null is returned.
                if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: if timeBeforeLoad is 1000000 and the file's timestamp is 400000,
                    // the age is 600000. A max age of 86400000 accepts it, while a max age of
                    // 300000 gives STALE.
                    long timeSinceLoaded = timeBeforeLoad - loader.timestamp;
                    // a positive max age rejects playlists that are older or dated in the future
                    if (maxAgeMillis <= 0
                            || (timeSinceLoaded >= 0 && timeSinceLoaded <= maxAgeMillis)) {
                        loadedPlaylist = loader.createPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is told before onHandleIntent sends its own loaded
                        // broadcast and sets currentPlaylist.
                        AudioService.onPlaylistLoaded(loadedPlaylist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // This catch must stay ahead of the IOException one, because FileNotFoundException
                // is a subclass and would otherwise be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }


    /**
     * Requires a non-null playlist and a non-empty name. Otherwise it records ERROR_SAVING and
     * sends an error broadcast that carries the name, which may be null.
     */
    private void savePlaylist(Playlist playlist, String saveFilename) {
        if (playlist != null && saveFilename != null && !"".equals(saveFilename)) {
            setStatus(PlaylistStatus.SAVING);

            // Storing the save loader in the shared field lets onDestroy see it. Because the
            // status is SAVING at that point, onDestroy leaves it running.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, saveFilename);

                    // SAVED and the saved broadcast follow only when save returns without an
                    // IOException.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(saveFilename);
                } catch (IOException e) {
                    e.printStackTrace();

                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(saveFilename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(saveFilename, null);
        }
    }


    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }


    static PlaylistStatus loadStatus(ContextWrapper contextWrapper) {
        PlaylistStatus loadedStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            // The stored string is turned back into a constant by name. Only setStatus writes this
            // key, and it always writes an enum name.
            loadedStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return loadedStatus;
    }


    private void setStatus(PlaylistStatus newStatus) {
        // Updates the field and the preferences together, so the static is/isSaving checks from
        // other components see each transition.
        status = newStatus;
        saveStatus("STATUS", status);
    }


    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so a loadStatus call made
                // after setStatus returns already sees the new value.
                editor.commit();
            }
        }
    }


    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }


    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Receivers learn which failure happened from this status, for example CANCELLED_LOADING,
        // ERROR_EXPANDING or ERROR_SAVING.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }


    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    /**
     * These three checks read the persisted status, not the field, so callers need only a
     * ContextWrapper.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus loadStatus = loadStatus(contextWrapper);
        return loadStatus == PlaylistStatus.LOADING || loadStatus == PlaylistStatus.EXPANDING;
    }


    static boolean isExpanding(ContextWrapper contextWrapper) {
        return loadStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }


    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus loadStatus = loadStatus(contextWrapper);
        return loadStatus == PlaylistStatus.SAVING || loadStatus == PlaylistStatus.EXPANDING;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method uses this manager. onCreate runs before any intent reaches
        // onHandleIntent, so it is set in time.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }


    @Override
    public void onDestroy() {
        // A save in progress is left to finish. A load that has started or is running is marked
        // CANCELLED by setting its state directly.
        if (status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isStarted() || loader.isRunning()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the extras are checked, so observers see it even
                // when the request turns out to be invalid.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // This default applies only when the extra is absent. createLoadIntent always
                // passes 0, which disables the age check.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
                    // The result is discarded if a cancel arrived during the load. That includes a
                    // cancel that marked an expander from an earlier request on the same instance.
                    // The outcome is then reported as CANCELLED_LOADING.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (loadedPlaylist != null) {
                            if (loadedPlaylist != null) {
                                //broadcast that playlist has been loaded; include the filename and the playlist ID
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist changes only on this success path, so a stale or
                                // failed load keeps the previous playlist.
                                currentPlaylist = loadedPlaylist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the reason: STALE, NOT_FOUND or ERROR_LOADING, or still
                            // ERROR_LOADING when the loader itself failed.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A missing or empty filename is reported as ERROR_LOADING with no load
                    // attempted.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on whatever playlist was last loaded or expanded. With none, it
                // reports ERROR_EXPANDING with no filename or id (see the final else).
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    boolean playlistExpanded = false;

                    int res_files = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int res_titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int res_descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int res_types = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the extra set to true and a filename other than "". A null
                    // filename passes this test and is then rejected by savePlaylist as
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) ? true : false;

                    Playlist expandedPlaylist = null;

                    if (!cancelled) {
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // The expander keeps the current playlist's id and name and copies
                                // its description, icon, author and type. It then adds tracks from
                                // four resource arrays that are read position by position.
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                                if (expander != null) {
                                    String[] files = resources.getStringArray(res_files);
                                    String[] titles = resources.getStringArray(res_titles);
                                    String[] descriptions = resources.getStringArray(res_descriptions);
                                    String[] types = resources.getStringArray(res_types);

                                    expander.description = playlist.description;
                                    expander.icon = playlist.icon;
                                    expander.author = playlist.author;
                                    expander.type = playlist.type;
                                    expandedPlaylist = expander.addTracks(files, titles, descriptions, types)
                                            .build();
                                }
                            }
                        }
                    } else {
                        // Returns early, so nothing is built or saved and currentPlaylist is left
                        // as it was.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }

                    // After building, only the expander's own cancelled state is checked. A cancel
                    // that arrives here still yields CANCELLED_EXPANDING and skips both the
                    // expanded broadcast and the save.
                    if ((expander == null || !expander.isCancelled())) {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            // AudioService receives the playlist as it was before expansion, while
                            // currentPlaylist becomes the expanded one just below.
                            AudioService.onPlaylistExpanded(playlist);

                            if (expandedPlaylist != null) {
                                //broadcast that playlist has been expanded; include the playlist ID
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = expandedPlaylist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                            playlistExpanded = true;
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }

                        // A save runs only after a successful expansion, so the status goes
                        // EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                        if (playlistExpanded && saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is persisted here before savePlaylist validates its inputs, and
                // savePlaylist sets it again once they pass.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever currentPlaylist holds at this moment. A null playlist ends as
                // ERROR_SAVING.
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // This runs on the main thread when the intent arrives, not after queued work. That
            // lets a cancel reach a load or expand the worker is already running.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf leads to onDestroy, which repeats the cancellation for a loader or
                // expander that has started or is running.
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued, and it does nothing when onHandleIntent
        // reaches it.
        return super.onStartCommand(intent, flags, startId);
    }
}
