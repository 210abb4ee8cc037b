/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Every step records a PlaylistStatus twice: in the
 * volatile field and in private SharedPreferences. The static getStatus, isLoading, isExpanding
 * and isSaving helpers read the stored copy, so other components can query progress without a
 * service instance. A successful load or expand replaces the static currentPlaylist. Expand and
 * save both work on that shared playlist, so a load or setCurrentPlaylist must come first. A
 * cancel is handled in onStartCommand on the main thread, so it can reach a loader or expander
 * that is already running on the worker.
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

public class Audioplayer_1588497721_5dc86b8f68_PlaylistManager extends IntentService {

    /**
     * Action names and broadcast names are built on this prefix, and getActionPrefix returns it to
     * other classes.
     */
    private static final String PACKAGE_PREFIX = "com.meldatec.hidayah.Audioplayer_1588497721_5dc86b8f68.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.meldatec.hidayah.PlaylistManager.extra.";
    private static final String TAG = Audioplayer_1588497721_5dc86b8f68_PlaylistManager.class.getSimpleName();

    private static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    private static final String BROADCAST_PREFIX = PACKAGE_PREFIX + "broadcast.";

    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * Name of the private preferences file that holds the stored status; getStatus and storeStatus
     * must use the same name to see each other's value.
     */
    private static final String PLAYLIST_MANAGER_PREFS_NAME = "com.meldatec.hidayah.Audioplayer_1588497721_5dc86b8f68.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Assigned in onCreate, which runs before any intent reaches onHandleIntent, so every
     * broadcast call finds it set.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it and
     * mark it cancelled on the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Once set by a cancel, it is never cleared for the life of this instance. Any later load
     * still handled by the same instance therefore ends as CANCELLED_LOADING, and any later expand
     * as CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static and so shared by every service instance; it outlives the service and is read directly
     * by callers through getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1588497721_5dc86b8f68_PlaylistManager() {
        super(TAG);
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588497721_5dc86b8f68_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A zero maximum age makes loadPlaylist accept the saved playlist however old it is.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the file is missing, stale, unreadable, or the loader is cancelled or has
     * failed. A cancel that throws nothing leaves the status as it was, usually
     * LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
        PlaylistStatus errorStatus = PlaylistStatus.UNKNOWN;
        long currentTime;
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The clock is read before the load starts, so the age is measured from the start
                // of the request.
                currentTime = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                // This status survives the method because errorStatus stays UNKNOWN and so nothing
                // overwrites it.
                if (playlistLoader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    // Example: currentTime 1,000,000 and timestamp 999,000 give an age of 1,000,
                    // which a maximum of 86,400,000 accepts. A timestamp ahead of the clock gives
                    // a negative age, which is STALE whenever the maximum is positive.
                    long ageInMillis = currentTime - playlistLoader.timestamp;
                    // A non-positive maximum age accepts a playlist of any age.
                    if (maxAgeInMillis <= 0 || (ageInMillis >= 0 && ageInMillis <= maxAgeInMillis)) {
                        playlist = playlistLoader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the new playlist before onHandleIntent sends the
                        // loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        errorStatus = PlaylistStatus.STALE;
                    }
                }
            } catch (FileNotFoundException e) {
                errorStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                errorStatus = PlaylistStatus.ERROR_LOADING;
            }
            // UNKNOWN means no error was met, so a successful or cancelled load keeps the status
            // it already has.
            if (errorStatus != PlaylistStatus.UNKNOWN) {
                setStatus(errorStatus);
            }
        }
        return playlist;
    }

    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null && settings.contains(PREF_STATUS)) {
            // storeStatus writes value.name(), so the stored text maps back to the same constant;
            // Enum.valueOf throws IllegalArgumentException for text that matches no constant.
            status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return PACKAGE_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips the save and falls through to
        // ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // This replaces the field with a loader built for saving; onDestroy leaves it alone
            // while the status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }

            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here keeps a successful save from reaching the error status and
                // broadcast below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached on invalid input or after an IOException; the error broadcast carries the
        // filename, which may be null.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus s) {
        status = s;
        // SharedPreferences.commit writes synchronously, so a getStatus call made right after sees
        // the new value.
        storeStatus(PREF_STATUS, s);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void storeStatus(String key, PlaylistStatus value) {
        SharedPreferences settings = getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit;
        if (settings != null) {
            edit = settings.edit();
            if (edit != null) {
                edit.putString(key, value.name());
                edit.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is read from the field, so each caller calls setStatus before broadcastError.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        // EXPANDING counts as loading here and also as saving in isSaving.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Alert currently loading or expanding background objects that the service is stopping.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null && (playlistLoader.isStarted() || playlistLoader.isRunning())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isStarted() || playlistExpander.isStarted())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) { // Asynchronously load a playlist
                // LOADING is stored before the filename is checked, so even an invalid request
                // passes through LOADING before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the maximum age is 86,400,000 ms, which is one day;
                // createLoadIntent always sets it to 0 instead.
                final long maxAgeInMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeInMillis);
                    // The load counts as cancelled if the service flag, the loader or the expander
                    // says so; any of these overrides the result of loadPlaylist.
                    if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent loaded = new Intent();
                                loaded.setAction(BROADCAST_PLAYLIST_LOADED);
                                loaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced only after a successful,
                                // uncancelled load.
                                currentPlaylist = playlist;
                                loaded.putExtra(EXTRA_FILENAME, filename);
                                loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                localBroadcastManager.sendBroadcast(loaded);
                            }
                        } else {
                            // The status here is the one loadPlaylist left: STALE, NOT_FOUND or
                            // ERROR_LOADING, also for a failed read.
                            Intent notLoaded = new Intent();
                            notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoaded.putExtra(EXTRA_STATUS, status.name());
                            notLoaded.putExtra(EXTRA_FILENAME, filename);
                            localBroadcastManager.sendBroadcast(notLoaded);
                        }
                    } else {
                        // This overwrites whatever status loadPlaylist left, including FRESH when
                        // the playlist was read before the cancel.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expand takes the playlist last stored by a load, an expand or
                // setCurrentPlaylist; with none it reports ERROR_EXPANDING.
                final Playlist rawPlaylist = currentPlaylist;
                if (rawPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String rawPlaylistId = null;
                Playlist expandedPlaylist = null;
                boolean saveAfterExpanding = false;
                String filename = null;
                String[] files = null;
                String[] titles = null;
                String[] descriptions = null;
                String[] trackTypes = null;
                int filesId = 0;
                int titlesId = 0;
                int descriptionsId = 0;
                int trackTypesId = 0;

                if (rawPlaylist != null) {
                    rawPlaylistId = rawPlaylist.id;
                }
                // Each id must name a string-array resource. A missing extra gives 0, which
                // Resources.getStringArray rejects with Resources.NotFoundException.
                filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this check, because "".equals(null) is false.
                // savePlaylist then rejects it and reports ERROR_SAVING.
                saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, rawPlaylist.id);
                    return;

                } else {
                    if (rawPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            playlistExpander = new Playlist.PlaylistExpander(rawPlaylist.id, rawPlaylist.name);
                            if (playlistExpander != null) {
                                files = resources.getStringArray(filesId);
                                titles = resources.getStringArray(titlesId);
                                descriptions = resources.getStringArray(descriptionsId);
                                trackTypes = resources.getStringArray(trackTypesId);
                                // The expander copies the raw playlist's description, type, author
                                // and icon, so the built playlist keeps them alongside the new
                                // tracks.
                                playlistExpander.description = rawPlaylist.description;
                                playlistExpander.type = rawPlaylist.type;
                                playlistExpander.author = rawPlaylist.author;
                                playlistExpander.icon = rawPlaylist.icon;
                                expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                }
                // A cancelled expander wins even when build already returned a playlist.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, rawPlaylistId);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is passed the raw playlist, before currentPlaylist is replaced
                    // below.
                    AudioService.onPlaylistExpanded(rawPlaylist);

                    if (expandedPlaylist != null) {
                        Intent expanded = new Intent();
                        expanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expanded.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        expanded.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        localBroadcastManager.sendBroadcast(expanded);
                    }
                    if (saveAfterExpanding) {
                        // Runs after the expanded broadcast, so the status goes EXPANDED, then
                        // SAVING, then SAVED or ERROR_SAVING.
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, rawPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // With no current playlist, savePlaylist ends in ERROR_SAVING and an error
                // broadcast.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // onStartCommand runs on the main thread before the intent is queued, so these flags
            // reach a load or expand already in progress on the worker.
            cancelled = true;
            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }

        // The cancel intent is still queued through the superclass, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
