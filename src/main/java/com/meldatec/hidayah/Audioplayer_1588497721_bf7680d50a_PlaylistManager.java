/*
 * Loads, expands and saves playlists on the IntentService worker thread, and reports each outcome
 * through local broadcasts. Callers send LOAD, EXPAND or SAVE intents, and onHandleIntent
 * dispatches on the action. Every step records a PlaylistStatus in a volatile field and in
 * SharedPreferences, so other components can poll it through the static getStatus helpers. A
 * loaded or expanded playlist is kept in a static field, and EXPAND and SAVE work on whatever that
 * field holds, so a LOAD or setCurrentPlaylist must come first. CANCEL is handled in
 * onStartCommand on the main thread, where it flags the running loader or expander and stops the
 * service.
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

public class Audioplayer_1588497721_bf7680d50a_PlaylistManager extends IntentService
{
    /**
     * Written on the worker thread by setStatus and read on the main thread by onDestroy, so it is
     * volatile to make the latest value visible there.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL request and never cleared here, so it stays true for the rest of this
     * service instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader for LOAD and also the loader that savePlaylist creates, so it refers to the
     * most recent load or save.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Stored in a field rather than a local so that a CANCEL arriving on the main thread can reach
     * the expander while addTracks or build is running.
     */
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives each service instance and is shared with every caller of
     * getCurrentPlaylist, setCurrentPlaylist and the EXPAND and SAVE actions.
     */
    private static Playlist currentPlaylist;
    
    /**
     * Passes a max age of 0, which turns off the staleness check in loadPlaylist. Without this
     * extra, onHandleIntent falls back to 86400000 ms, which is 24 h.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent("com.meldatec.hidayah.Audioplayer_1588497721_bf7680d50a.PlaylistManager.action.LOAD", null, context, Audioplayer_1588497721_bf7680d50a_PlaylistManager.class);
        intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
    
    /**
     * The trailing dot is stripped by getStatus and writeStatus to form the preferences file name,
     * so both read and write the same file.
     */
    public static String getActionPrefix() {
        return "com.meldatec.hidayah.Audioplayer_1588497721_bf7680d50a.PlaylistManager.";
    }
    
    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // substring(0, length - 1) drops the final "." from the prefix. Mode 0 is
        // Context.MODE_PRIVATE.
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(getActionPrefix().substring(0, -1 + getActionPrefix().length()), 0);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            // valueOf throws IllegalArgumentException for a string that is not a constant name,
            // but writeStatus only ever stores name() values.
            status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    static Playlist getCurrentPlaylist() {
        return Audioplayer_1588497721_bf7680d50a_PlaylistManager.currentPlaylist;
    }
    
    /**
     * Replacing this changes what a later EXPAND expands and what SAVE writes.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1588497721_bf7680d50a_PlaylistManager.currentPlaylist = playlist;
    }
    
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    public Audioplayer_1588497721_bf7680d50a_PlaylistManager() {
        super("Audioplayer_1588497721_bf7680d50a_PlaylistManager");
    }
    
    public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast, and onHandleIntent only runs after onCreate has run.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    public void onDestroy() {
        // The loader is left alone while SAVING, so a save in progress is not cancelled when the
        // service is destroyed.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isStarted() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isStarted())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }
    
    /**
     * Runs on the main thread even while onHandleIntent is busy on the worker thread. Handling
     * CANCEL here lets it reach the current job instead of waiting in the queue behind it. The
     * intent is still passed to super, which queues it, so onHandleIntent later receives it and
     * ignores it.
     */
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && "com.meldatec.hidayah.Audioplayer_1588497721_bf7680d50a.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // Stopping the service leads to onDestroy, which cancels again whatever is still
            // running.
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.meldatec.hidayah.Audioplayer_1588497721_bf7680d50a.PlaylistManager.action.LOAD".equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME");
                // Defaults to one day when the extra is absent, while createLoadIntent always
                // passes 0 to turn the age check off.
                final long maxAgeMillis = intent.getLongExtra("com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A missing or empty name is reported as ERROR_LOADING. broadcastError leaves out
                // the filename extra when it is null.
                if (filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                }
                else {
                    final Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
                    // Checked after loading returns, because a CANCEL may have arrived during the
                    // load. Any cancel flag wins over a loaded playlist, so a cancelled load never
                    // replaces currentPlaylist.
                    if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            final Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.meldatec.hidayah.Audioplayer_1588497721_bf7680d50a.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory("android.intent.category.DEFAULT");
                            // The status stays FRESH as set by loadPlaylist. The static field is
                            // updated before broadcasting, so receivers that call
                            // getCurrentPlaylist see the new playlist.
                            Audioplayer_1588497721_bf7680d50a_PlaylistManager.currentPlaylist = playlist;
                            loadedIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", filename);
                            loadedIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.broadcastManager.sendBroadcast(loadedIntent);
                        }
                    }
                    else {
                        // The status extra carries what loadPlaylist recorded, such as STALE or
                        // NOT_FOUND. After a loader error it is ERROR_LOADING.
                        final Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.meldatec.hidayah.Audioplayer_1588497721_bf7680d50a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                        notLoadedIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.STATUS", this.status.name());
                        notLoadedIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", filename);
                        this.broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                }
            }
            else if ("com.meldatec.hidayah.Audioplayer_1588497721_bf7680d50a.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                final Playlist source = Audioplayer_1588497721_bf7680d50a_PlaylistManager.currentPlaylist;
                if (source != null) {
                    Playlist playlist = null;
                    final String playlistId = source.id;
                    // These ids default to 0, which is never a valid resource id. For such an id,
                    // Resources.getStringArray throws NotFoundException, so callers must supply
                    // all four extras.
                    final int filesResId = intent.getIntExtra("com.meldatec.hidayah.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.meldatec.hidayah.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.meldatec.hidayah.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.meldatec.hidayah.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // A null filename passes this check, because "".equals(null) is false.
                    // savePlaylist then rejects it with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.meldatec.hidayah.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    // A CANCEL received before expansion starts returns early, without creating an
                    // expander or touching currentPlaylist.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, source.id);
                        return;
                    }
                    else if (source != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            this.expander = new Playlist.PlaylistExpander(source.id, source.name);
                            if (this.expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The expanded playlist keeps the source's id and name through the
                                // constructor, and its description, icon and author through these
                                // copies.
                                this.expander.description = source.description;
                                this.expander.icon = source.icon;
                                this.expander.author = source.author;
                                playlist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked after build returns, so a cancel during addTracks or build discards
                    // the result and is reported as CANCELLED_EXPANDING.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is handed the source playlist from before expansion, not
                        // the expanded one.
                        AudioService.onPlaylistExpanded(source);
                        if (playlist != null) {
                            final Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.meldatec.hidayah.Audioplayer_1588497721_bf7680d50a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            // Replaced before the broadcast is sent, so receivers reading
                            // getCurrentPlaylist get the expanded playlist.
                            Audioplayer_1588497721_bf7680d50a_PlaylistManager.currentPlaylist = playlist;
                            expandedIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.broadcastManager.sendBroadcast(expandedIntent);
                        }
                        if (saveAfterExpanding) {
                            // Saving moves the status on through SAVING to SAVED or ERROR_SAVING,
                            // so after a save the final status is no longer EXPANDED.
                            this.savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                }
                else {
                    // There was no current playlist to expand, so the error carries neither a
                    // filename nor a playlist id.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            }
            else if ("com.meldatec.hidayah.Audioplayer_1588497721_bf7680d50a.PlaylistManager.action.SAVE".equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds. A null playlist or filename ends as
                // ERROR_SAVING.
                this.savePlaylist(Audioplayer_1588497721_bf7680d50a_PlaylistManager.currentPlaylist, intent.getStringExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME"));
            }
            else {
                // cancel requests are handled in onStartCommand
                if ("com.meldatec.hidayah.Audioplayer_1588497721_bf7680d50a.PlaylistManager.action.CANCEL".equals(action)) {
                    return;
                }
                return;
            }
        }
    }
    
    /**
     * Returns null when the load is cancelled, fails, is stale, or the file is not found or
     * unreadable. The recorded status tells these cases apart, and onHandleIntent puts it into the
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            PlaylistStatus status;
            try {
                // The time is taken before loading, so the age is measured from when the load
                // began.
                final long currentTimeMillis = System.currentTimeMillis();
                this.loader.load((Context)this, filename);
                // After a failure, the code skips building the playlist and returns null with
                // ERROR_LOADING. After a cancel, the status stays LOADING, and the caller then
                // records CANCELLED_LOADING.
                if (this.loader.hasFailed()) this.setStatus(PlaylistStatus.ERROR_LOADING);
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    final long age = currentTimeMillis - this.loader.timestamp;
                    // Example: maxAge 86400000 and a timestamp 90000000 ms old give age > maxAge,
                    // so the result is STALE and null. A timestamp in the future gives a negative
                    // age, which is also treated as stale. A maxAge of 0 skips the check.
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        this.setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = this.loader.createPlaylist((Context)this);
                    this.setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
                return playlist;
            }
            catch (FileNotFoundException ex) {
                status = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException readError) {
                readError.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
            }
            this.setStatus(status);
        }
        return playlist;
    }
    
    /**
     * Used by both SAVE and save-after-EXPAND, and reports its own SAVED or ERROR broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
        else {
            this.setStatus(PlaylistStatus.SAVING);
            // Replaces the load loader with one wrapping the playlist. Because the status is now
            // SAVING, onDestroy will not cancel it.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader != null) {
                try {
                    this.loader.save(this, filename);
                    this.setStatus(PlaylistStatus.SAVED);
                    this.broadcastPlaylistSaved(filename);
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                    this.setStatus(PlaylistStatus.ERROR_SAVING);
                    this.broadcastError(filename, null);
                }
            }
        }
    }
    
    /**
     * Updates the field and the persisted preference together, so in-process checks and getStatus
     * callers agree.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.writeStatus("STATUS", status);
    }
    
    private void writeStatus(final String key, final PlaylistStatus playlistStatus) {
        final SharedPreferences sharedPreferences = this.getSharedPreferences(this.getActionPrefix().substring(0, -1 + this.getActionPrefix().length()), 0);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                // commit writes synchronously, so the new status is stored by the time setStatus
                // returns, before any broadcast that follows.
                edit.commit();
            }
        }
    }
    
    private void broadcastPlaylistSaved(final String filename) {
        final Intent playlistSavedIntent = new Intent();
        playlistSavedIntent.setAction("com.meldatec.hidayah.Audioplayer_1588497721_bf7680d50a.PlaylistManager.broadcast.PLAYLIST_SAVED");
        playlistSavedIntent.addCategory("android.intent.category.DEFAULT");
        playlistSavedIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(playlistSavedIntent);
    }
    
    /**
     * The status extra is always the current status name. The filename and playlist id are added
     * only when they are non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction("com.meldatec.hidayah.Audioplayer_1588497721_bf7680d50a.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory("android.intent.category.DEFAULT");
        errorIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            errorIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(errorIntent);
    }
}
