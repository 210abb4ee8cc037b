/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Each request moves a PlaylistStatus through
 * setStatus, which keeps it in a field for the broadcasts and commits it to private shared
 * preferences, so the static getStatus and is… helpers can read it from any ContextWrapper. A
 * successful load or expansion replaces the static currentList, which later expand and save
 * requests read, so currentList must be set by a load, an expansion or setCurrentPlaylist before
 * either of those can succeed. Cancel requests are acted on at once in onStartCommand on the main
 * thread, which flags the running loader or expander through volatile fields instead of waiting
 * behind it in the queue.
 */
package com.meldatec.hidayah;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588497721_d1065be6fb_PlaylistManager extends IntentService {
    // playlist extras
    private static final String EXTRA_FILES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILENAME = "com.meldatec.hidayah.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.meldatec.hidayah.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Read by the load action: a value of 0 or less turns the age check off, and a missing extra
     * falls back to one day.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // broadcast extras
    private static final String EXTRA_PLAYLIST_ID = "com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Holds status.name() of the status current when the broadcast is sent.
     */
    private static final String EXTRA_STATUS = "com.meldatec.hidayah.PlaylistManager.extra.STATUS";

    // service actions
    private static final String ACTION_LOAD = "com.meldatec.hidayah.Audioplayer_1588497721_d1065be6fb.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.meldatec.hidayah.Audioplayer_1588497721_d1065be6fb.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.meldatec.hidayah.Audioplayer_1588497721_d1065be6fb.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.meldatec.hidayah.Audioplayer_1588497721_d1065be6fb.PlaylistManager.action.CANCEL";

    // service broadcasts
    private static final String BROADCAST_PLAYLIST_LOADED = "com.meldatec.hidayah.Audioplayer_1588497721_d1065be6fb.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.meldatec.hidayah.Audioplayer_1588497721_d1065be6fb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.meldatec.hidayah.Audioplayer_1588497721_d1065be6fb.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.meldatec.hidayah.Audioplayer_1588497721_d1065be6fb.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.meldatec.hidayah.Audioplayer_1588497721_d1065be6fb.PlaylistManager.broadcast.ERROR";

    // shared preferences
    private static final String PREFERENCES_NAME = "com.meldatec.hidayah.Audioplayer_1588497721_d1065be6fb.PlaylistManager";
    private static final String STATUS = "STATUS";

    private LocalBroadcastManager bm;
    /**
     * Static, so it is shared by every instance of the service and by callers of
     * getCurrentPlaylist and setCurrentPlaylist in the same process.
     */
    private static Playlist currentList;
    // set once a cancel request has been received
    private volatile boolean cancelled;
    /**
     * Latest status seen by this instance; the broadcasts read it, and onDestroy reads it to
     * decide whether a loader may be cancelled.
     */
    private volatile PlaylistStatus status;
    /**
     * Assigned on the worker thread and read on the main thread by onStartCommand and onDestroy,
     * hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1588497721_d1065be6fb_PlaylistManager() {
        super("Audioplayer_1588497721_d1065be6fb_PlaylistManager");

        // The persisted status is left alone here; only setStatus writes it.
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Creates an intent to load a playlist.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588497721_d1065be6fb_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist skip the staleness check, so the file is read whatever
        // its timestamp.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // always load

        return intent;
    }

    static boolean isExpanding(final ContextWrapper cw) {
        return getStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentList;
    }

    static void setCurrentPlaylist(final Playlist p) {
        currentList = p;
    }

    /**
     * Returns UNKNOWN until some instance has committed a status; the stored text is always an
     * enum name written by saveStatus, which is what valueOf parses back.
     */
    static PlaylistStatus getStatus(final ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = cw.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

        if (sp != null && sp.contains(STATUS)) {
            status = PlaylistStatus.valueOf(sp.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    public static String getActionPrefix() {
        return PREFERENCES_NAME + ".";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        bm = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running loader is flagged as cancelled on destroy unless a save is in progress; a
        // started or running expander is always cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isStarted() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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

            // setStatus runs first so that getStatus reports LOADING for the whole load.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Intents without this extra get the one-day default, while createLoadIntent
                // always supplies 0.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                // A null or empty filename fails at once with ERROR_LOADING; no loader is created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist p = loadPlaylist(filename, maxAgeMillis);

                    // A result is only reported if no cancel arrived, either through the flag or
                    // through the loader or expander state set by onStartCommand.
                    if (!cancelled && (loader == null || !loader.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {

                        if (p != null) {
                            if (p != null) {
                                // broadcast that a playlist was loaded
                                final Intent broadcastIntent = new Intent();

                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // The loaded playlist becomes the shared current list before the
                                // broadcast goes out, so receivers can fetch it through
                                // getCurrentPlaylist.
                                currentList = p;

                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);

                                bm.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // broadcast that a playlist was not loaded
                            final Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // This is the status set by loadPlaylist: STALE, NOT_FOUND or
                            // ERROR_LOADING. It is ERROR_LOADING too if the loader failed without
                            // throwing.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                            bm.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Status is set before broadcastError because the error broadcast carries
                        // the current status name.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Snapshot of the current playlist. currentList changes only if expansion produces a
                // result.
                final Playlist current = currentList;

                if (current != null) {
                    String playlistId = current.id;
                    // The four resource ids come from the intent and default to 0 when absent;
                    // each is passed to getStringArray.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still counts as true here when the flag is set, and
                    // savePlaylist then ends with ERROR_SAVING; only an empty string turns saving
                    // off.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist p = null;

                    // A cancel received before expansion starts ends the request with
                    // CANCELLED_EXPANDING and the snapshot's id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                        return;
                    } else {

                        if (current != null) {
                            // load the configured playlist and expand it
                            Resources r = getResources();

                            if (r != null) {
                                // Stored in the field before any tracks are added, so a cancel
                                // from onStartCommand can reach this expander while it works.
                                expander = new Playlist.PlaylistExpander(current.id, current.name);

                                if (expander != null) {
                                    String[] files = r.getStringArray(filesResId);
                                    String[] titles = r.getStringArray(titlesResId);
                                    String[] descriptions = r.getStringArray(descriptionsResId);
                                    String[] trackTypes = r.getStringArray(trackTypesResId);

                                    expander.description = current.description;
                                    expander.author = current.author;
                                    expander.icon = current.icon;

                                    // The expander keeps the snapshot's id, name, description,
                                    // author and icon, and adds the tracks read from the four
                                    // string arrays.
                                    p = expander.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    // A cancel takes precedence over a built result: even a non-null p is dropped
                    // when the expander reports cancelled.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (p == null) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        } else {
                            setStatus(PlaylistStatus.EXPANDED);
                            // Called before currentList is replaced, with the snapshot taken at
                            // the start of the request.
                            AudioService.onPlaylistExpanded(current);

                            if (p != null) {
                                // broadcast that a playlist was expanded
                                final Intent broadcastIntent = new Intent();

                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                currentList = p;

                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);

                                bm.sendBroadcast(broadcastIntent);
                            }

                            // Saving happens only after the expanded playlist is in currentList
                            // and its broadcast is sent, and it reports its own SAVED or
                            // ERROR_SAVING result.
                            if (saveAfterExpanding) {
                                savePlaylist(p, filename);
                            }
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever currentList holds when the intent is handled. A null currentList ends with
                // ERROR_SAVING.
                final Playlist p = currentList;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(p, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // do nothing
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Cancel is handled here on the main thread because the queued intent would otherwise wait
        // until the current work ends; the intent is still queued below, where onHandleIntent
        // ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            // Asks the service to stop once the queue is empty.
            stopSelf();
        }

        // Lets IntentService queue every intent, cancel included, for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(final String filename, long maxAgeMillis) {
        // Kept in the field as well so onStartCommand and onDestroy can cancel it during load.
        Playlist.PlaylistLoader loader = this.loader = new Playlist.PlaylistLoader();
        Playlist p = null;

        if (loader != null) {
            // read the playlist unless it is older than the allowed age
            try {
                // Taken before the file is read, so the age is measured from the start of this
                // call.
                final long now = System.currentTimeMillis();

                loader.load(this, filename);
                // A failure that does not throw still ends with ERROR_LOADING; a cancelled load
                // leaves the status at LOADING for onHandleIntent to replace.
                if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);

                if (!(loader.isCancelled() || loader.hasFailed())) {
                    // The loader's timestamp is compared with the time read before loading.
                    final long age = now - loader.timestamp;

                    // With maxAgeMillis 86,400,000 and a file stamped two days ago, age is
                    // 172,800,000, so the status becomes STALE and null is returned; a timestamp
                    // in the future gives a negative age and is also STALE, and with maxAgeMillis
                    // 0 the file loads whatever its age.
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only this branch produces a non-null playlist, so callers treat null as
                        // STALE, NOT_FOUND, ERROR_LOADING or a cancel.
                        p = loader.createPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(p);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return p;
    }

    private void savePlaylist(final Playlist p, final String filename) {
        // A null playlist, or a null or empty filename, fails without creating a loader and
        // reports the filename it was given.
        if (p == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            // Replaces the loader field, so a later cancel or onDestroy sees this saving loader
            // rather than an earlier one.
            Playlist.PlaylistLoader loader = this.loader = new Playlist.PlaylistLoader(p);

            if (loader == null) {
                return;
            }

            // save the playlist
            try {
                loader.save(this, filename);

                // SAVED is set only after save returns without throwing, and before the broadcast,
                // which does not carry the status.
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void setStatus(final PlaylistStatus newStatus) {
        // The field and the persisted value are updated together, so the status carried by
        // broadcasts matches what getStatus returns.
        status = newStatus;

        saveStatus(STATUS, newStatus);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

        bm.sendBroadcast(broadcastIntent);
    }

    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers set the failure status just before calling, and this extra carries it to
        // receivers.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        bm.sendBroadcast(broadcastIntent);
    }

    private void saveStatus(final String statusKey, final PlaylistStatus newStatus) {
        SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();

            if (ed != null) {
                ed.putString(statusKey, newStatus.name());
                // commit writes synchronously, so the status is stored before any broadcast that
                // follows it.
                ed.commit();
            }
        }
    }
}
