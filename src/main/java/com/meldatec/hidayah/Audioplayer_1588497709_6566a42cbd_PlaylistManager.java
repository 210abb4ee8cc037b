/*
 * Runs playlist loading, expansion and saving as an IntentService, so each request is handled on
 * one worker thread, one after another, and the result is kept in the static currentPlaylist. Each
 * step records a PlaylistStatus in a volatile field and in private SharedPreferences, so the
 * static readers can report progress without a service instance. Each outcome is also sent as a
 * local broadcast. LOAD reads a file through a PlaylistLoader and checks its age. EXPAND builds a
 * new playlist from the current one plus four string-array resources and can save it afterwards.
 * SAVE writes the current playlist, so EXPAND and SAVE depend on an earlier LOAD or
 * setCurrentPlaylist. CANCEL is acted on in onStartCommand on the main thread.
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

public class Audioplayer_1588497709_6566a42cbd_PlaylistManager
        extends IntentService {
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; LOAD uses it only when the intent carries no
     * max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS =
            24 * 60 * 60 * 1000;
    private LocalBroadcastManager broadcastManager;
    /**
     * The preferences file that holds the last status under STATUS_KEY; it is written by setStatus
     * and read by the static status checks.
     */
    private static final String SHARED_PREF_NAME =
            "com.meldatec.hidayah.Audioplayer_1588497709_6566a42cbd.PlaylistManager";
    /**
     * Volatile because the worker thread writes it, while onDestroy and onStartCommand read it on
     * the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private static final String STATUS_KEY = "STATUS";
    /**
     * Volatile so a cancel on the main thread reaches the loader the worker thread last created,
     * whether that loader is loading or saving.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    /**
     * Static so the playlist outlives this service instance, which stops once its queue is empty,
     * and is shared by the static getter and setter.
     */
    private static Playlist currentPlaylist;
    public static final String ACTION_PREFIX =
            "com.meldatec.hidayah.Audioplayer_1588497709_6566a42cbd.PlaylistManager.";
    public static final String ACTION_EXPAND =
            ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE =
            ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_LOAD =
            ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_CANCEL =
            ACTION_PREFIX + "action.CANCEL";
    public static final String BROADCAST_INTENT_CATEGORY =
            "android.intent.category.DEFAULT";
    public static final String BROADCAST_ACTION_PREFIX =
            ACTION_PREFIX + "broadcast.";
    public static final String BROADCAST_ACTION_PLAYLIST_SAVED =
            BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_ACTION_PLAYLIST_LOADED =
            BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED =
            BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED =
            BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ACTION_ERROR =
            BROADCAST_ACTION_PREFIX + "ERROR";
    public static final String EXTRA_PREFIX =
            "com.meldatec.hidayah.PlaylistManager.extra.";
    public static final String EXTRA_FILES_RES_ID =
            EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILENAME =
            EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_PLAYLIST_ID =
            EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_STATUS =
            EXTRA_PREFIX + "STATUS";

    public Audioplayer_1588497709_6566a42cbd_PlaylistManager() {
        super("Audioplayer_1588497709_6566a42cbd_PlaylistManager");
    }

    /**
     * A max age of 0 makes loadPlaylist take the maxAgeMillisecs <= 0 branch, so a playlist built
     * from this intent is accepted however old its file is.
     */
    static Intent createLoadIntent(Context context,
                                   String filename) {
        Intent i;
        i = new Intent(
                Audioplayer_1588497709_6566a42cbd_PlaylistManager.ACTION_LOAD, null, context,
                Audioplayer_1588497709_6566a42cbd_PlaylistManager.class);
        i.putExtra(Audioplayer_1588497709_6566a42cbd_PlaylistManager.EXTRA_FILENAME,
                filename);
        i.putExtra(Audioplayer_1588497709_6566a42cbd_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                (long) 0);
        return i;
    }

    /**
     * Returns the playlist only when the load was not cancelled, did not fail and is fresh enough.
     * Otherwise it returns null and leaves the reason in status (NOT_FOUND, ERROR_LOADING or
     * STALE), and onHandleIntent sends that status onward.
     */
    private Playlist loadPlaylist(String filename,
                                  long maxAgeMillisecs) {
        Playlist ret;
        ret = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long now;
                // The time is taken before reading, so the time spent loading does not count
                // toward the age.
                now = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                // Only read the playlist if opening it was neither cancelled nor failed.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age;
                    age = now - loader.timestamp;
                    // Example: with a max of 86,400,000 and a timestamp 90,000,000 ms before now,
                    // age exceeds the max and the playlist is STALE. A timestamp later than now
                    // gives a negative age, which is also STALE unless the max is 0 or less.
                    if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
                        ret = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears about the playlist only on this fresh path.
                        AudioService.onPlaylistLoaded(ret);
                    } else {
                        // Playlist is stale
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must come before the IOException one because FileNotFoundException is
                // its subclass, and a missing file gets its own status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return ret;
    }

    /**
     * Reads the persisted status, so it works from any component; it gives UNKNOWN when nothing is
     * stored. A stored name that matches no PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status;
        status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs;
        prefs = ctx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY,
                            PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Sets the playlist that later EXPAND and SAVE intents act on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast
     * without writing anything. On success it gives SAVED and a saved broadcast. An IOException
     * gives ERROR_SAVING and an error broadcast with the filename.
     */
    private void savePlaylist(Playlist playlist,
                              String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            boolean saved;
            saved = false;
            // While status is SAVING, onDestroy leaves the loader alone, so a save in progress is
            // not cancelled when the service stops.
            setStatus(PlaylistStatus.SAVING);
            // The loader field now refers to this save, so a CANCEL in onStartCommand marks this
            // loader.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    saved = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    saved = false;
                    e.printStackTrace();
                }
            }
            if (!saved) {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the live field and the preferences together. commit writes synchronously, so
     * readStatus sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent;
        intent = new Intent();
        intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        intent.addCategory(BROADCAST_INTENT_CATEGORY);
        intent.putExtra(EXTRA_FILENAME, filename);
        // broadcastManager is set in onCreate, and these broadcasts reach only receivers
        // registered with LocalBroadcastManager in this process.
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The enum is stored by name so readStatus can turn it back with valueOf.
     */
    private void saveStatus(String key,
                            PlaylistStatus status) {
        SharedPreferences prefs;
        prefs = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor;
            editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra is the current field value, so callers set the status first. For example, a
     * cancelled load sends CANCELLED_LOADING. Filename and playlist ID are added only when
     * non-null.
     */
    private void broadcastError(String filename,
                                String playlistID) {
        Intent intent;
        intent = new Intent();
        intent.setAction(BROADCAST_ACTION_ERROR);
        intent.addCategory(BROADCAST_INTENT_CATEGORY);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        boolean isExpanding;
        PlaylistStatus status;
        isExpanding = false;
        status = readStatus(ctx);
        isExpanding = (status == PlaylistStatus.EXPANDING);
        return isExpanding;
    }

    /**
     * Like isExpanding and isSavingOrExpanding, this checks the persisted status, not the live
     * field, so it works from other components.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        boolean isLoadingOrExpanding;
        PlaylistStatus status;
        isLoadingOrExpanding = false;
        status = readStatus(ctx);
        isLoadingOrExpanding = (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
        return isLoadingOrExpanding;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        boolean isSavingOrExpanding;
        PlaylistStatus status;
        isSavingOrExpanding = false;
        status = readStatus(ctx);
        isSavingOrExpanding = (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
        return isSavingOrExpanding;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must be set before onHandleIntent runs, since every branch there ends in a
        // broadcast.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running loader is marked cancelled unless a save is under way. The expander is
        // cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isStarted() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId) {
        if (intent != null) {
            // This is handled here on the main thread because onHandleIntent takes queued intents
            // one at a time, so a cancel queued behind a long load would only run after that load
            // ended.
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the service to stop, which leads to onDestroy and its cleanup.
                stopSelf();
            }
        }
        // The intent is still queued; when it comes up, the CANCEL branch in onHandleIntent does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action;
            Resources res;
            action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                Playlist playlist;
                // LOADING is set before reading, so isLoadingOrExpanding is true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                final String filename;
                filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs;
                maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked after the load returns and wins over any result; a
                    // playlist loaded in the meantime is dropped and never becomes current. A
                    // cancelled expander counts as well.
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent loadedIntent;
                                loadedIntent = new Intent();
                                loadedIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                                loadedIntent.addCategory(BROADCAST_INTENT_CATEGORY);
                                // currentPlaylist is replaced before the broadcast, so receivers
                                // that call getCurrentPlaylist get the new playlist.
                                currentPlaylist = playlist;
                                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                                loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(loadedIntent);
                            }
                        } else {
                            Intent notLoadedIntent;
                            notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(BROADCAST_INTENT_CATEGORY);
                            // This carries the status loadPlaylist left: STALE, NOT_FOUND or
                            // ERROR_LOADING, also when open reported an error without throwing.
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(notLoadedIntent);
                        }
                    }
                } else {
                    // A missing or empty filename fails here without creating a loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist thePlaylist;
                // Expansion starts from whatever playlist is current. With none, it ends in
                // ERROR_EXPANDING with no playlist ID.
                thePlaylist = currentPlaylist;
                if (thePlaylist != null) {
                    String playlistID;
                    playlistID = thePlaylist.id;
                    final int filesResID;
                    // Each resource ID defaults to 0 when the extra is absent. 0 names no
                    // resource, so getStringArray throws Resources.NotFoundException.
                    filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResID;
                    titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResID;
                    descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResID;
                    trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename;
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean savePlaylist;
                    savePlaylist = false;
                    // A null filename passes this check, so saving can still be requested;
                    // savePlaylist then rejects the null filename with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        savePlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    Playlist expandedList;
                    expandedList = null;
                    // A cancel that came before the build returns early, before any resources are
                    // read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, thePlaylist.id);
                        return;
                    } else if (thePlaylist != null && (res = getResources()) != null) {
                        // The expander takes the id and name here; description, icon, author and
                        // type are copied onto it below.
                        expander = new Playlist.PlaylistExpander(thePlaylist.id, thePlaylist.name);
                        if (expander != null) {
                            String[] files;
                            files = res.getStringArray(filesResID);
                            String[] titles;
                            titles = res.getStringArray(titlesResID);
                            String[] descriptions;
                            descriptions = res.getStringArray(descriptionsResID);
                            String[] trackTypes;
                            trackTypes = res.getStringArray(trackTypesResID);
                            expander.description = thePlaylist.description;
                            expander.icon = thePlaylist.icon;
                            expander.author = thePlaylist.author;
                            expander.type = thePlaylist.type;
                            // addTracks takes the four arrays as parallel lists, and build gives a
                            // new playlist while thePlaylist is left as it was.
                            expandedList = expander.addTracks(files, titles, descriptions,
                                            trackTypes)
                                    .build();
                        }
                    }
                    // A cancel during the build wins over any list it produced.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (expandedList != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the playlist as it was before expansion;
                        // currentPlaylist becomes the expanded list just below.
                        AudioService.onPlaylistExpanded(thePlaylist);
                        final Intent expandedIntent;
                        if (expandedList != null) {
                            expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(BROADCAST_INTENT_CATEGORY);
                            currentPlaylist = expandedList;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedList.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // See if we should save the expanded playlist too
                        if (savePlaylist) {
                            // Saving replaces EXPANDED with SAVING and then SAVED or ERROR_SAVING,
                            // so a later readStatus reports how the save went.
                            savePlaylist(expandedList, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE writes whatever playlist is current. A null playlist or filename ends in
                // ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand().
            }
        }
    }
}
