/*
 * Runs playlist load, expand and save requests one at a time on the background thread of an
 * IntentService, and reports each outcome as a local broadcast. Cancel requests are caught
 * earlier, in onStartCommand on the main thread, and set flags that the running work checks. Each
 * status change is kept in the status field and also written to SharedPreferences, so the static
 * isLoading, isSaving and isExpanding helpers can read it from any context. The playlist being
 * worked on lives in the static currentPlaylist. A successful load sets it, an expand reads and
 * then replaces it, and a save writes it, so an expand or save needs a playlist set by an earlier
 * load or by setCurrentPlaylist.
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

public class Audioplayer_1588497721_f2b8707782_PlaylistManager
        extends IntentService {
    public static String getActionPrefix() {
      return ACTION_PREFIX;
    }
    /**
     * Static, so it outlives each service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread;
     * setStatus keeps it equal to the persisted value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader of the most recent load or save, so onStartCommand and onDestroy can mark
     * it CANCELLED while it runs.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only ever set to true. Once set, every later LOAD in this instance ends as
     * CANCELLED_LOADING, and every EXPAND that has a current playlist ends as CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    private static final String ACTION_PREFIX = "com.meldatec.hidayah.Audioplayer_1588497721_f2b8707782." +
            "PlaylistManager.";
    /**
     * This is ACTION_PREFIX without its trailing dot,
     * "com.meldatec.hidayah.Audioplayer_1588497721_f2b8707782.PlaylistManager".
     */
    protected static final String PREF_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
    /**
     * Extra keys use this prefix, which differs from ACTION_PREFIX, so senders must use these
     * constants rather than build the keys themselves.
     */
    private static final String RECEIVED_PREFIX =
        "com.meldatec.hidayah.PlaylistManager.extra.";
    private static final String FILENAME_KEY =
        RECEIVED_PREFIX + "FILENAME";
    private static final String PLAYLIST_ID_KEY =
        RECEIVED_PREFIX + "PLAYLIST_ID";
    private static final String STATUS_EXTRA_KEY =
        RECEIVED_PREFIX + "STATUS";
    static final String MAX_AGE_MILLISECS_KEY =
            RECEIVED_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXPAND_ACTION =
        ACTION_PREFIX + "action.EXPAND";
    public static final String FILES_RES_ID_KEY =
        RECEIVED_PREFIX + "FILES_RES_ID";
    public static final String TITLES_RES_ID_KEY =
        RECEIVED_PREFIX + "TITLES_RES_ID";
    public static final String DESCRIPTIONS_RES_ID_KEY =
        RECEIVED_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String TRACK_TYPES_RES_ID_KEY =
        RECEIVED_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String SAVE_AFTER_EXPANDING_KEY =
        RECEIVED_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String LOAD_ACTION =
        ACTION_PREFIX + "action.LOAD";
    private static final String SAVE_ACTION =
        ACTION_PREFIX + "action.SAVE";
    private static final String CANCEL_ACTION =
            ACTION_PREFIX + "action.CANCEL";
    private static final String BROADCAST_PREFIX =
        ACTION_PREFIX + "broadcast.";
    public static final String PLAYLIST_LOADED_ACTION =
        BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String PLAYLIST_EXPANDED_ACTION =
        BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String PLAYLIST_NOT_LOADED_ACTION =
      BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String ERROR_LOADING_ACTION =
      BROADCAST_PREFIX + "ERROR";
    /**
     * Preference key for the persisted status, with no prefix. Broadcasts carry the status under
     * STATUS_EXTRA_KEY instead.
     */
    public static final String STATUS_KEY = "STATUS";
    static final String PLAYLIST_SAVED_ACTION =
            BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public Audioplayer_1588497721_f2b8707782_PlaylistManager() {
        super("Audioplayer_1588497721_f2b8707782_PlaylistManager");
    }
    
    /**
     * Reads the last status written by persistStatus and gives UNKNOWN when none is stored. Only
     * status.name() is ever written, so valueOf can parse every value this class stores.
     */
    static PlaylistStatus loadStatus(ContextWrapper context) {
      PlaylistStatus result = PlaylistStatus.UNKNOWN;
      SharedPreferences sharedPref =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
      if (sharedPref != null && sharedPref.contains(STATUS_KEY)) {
        result = PlaylistStatus.valueOf(
          sharedPref.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
      }
      return result;
    }


    /**
     * EXPANDING counts as loading here and as saving in isSaving, so during an expand both helpers
     * return true.
     */
    static boolean isLoading(ContextWrapper context) {
      PlaylistStatus status = loadStatus(context);
      return (status == PlaylistStatus.LOADING ||
          status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
      PlaylistStatus status = loadStatus(context);
      return (status == PlaylistStatus.SAVING ||
              status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
      return (loadStatus(context) == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
      currentPlaylist = playlist;
    }
    
    /**
     * commit() writes synchronously, so a loadStatus call made after this returns already sees the
     * new value.
     */
    private void persistStatus(String statusKey, PlaylistStatus status) {
      SharedPreferences sharedPref =
          getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
      if (sharedPref != null) {
          SharedPreferences.Editor editor = sharedPref.edit();
          if (editor != null) {
              editor.putString(statusKey, status.name());
              editor.commit();
          }
      }
    }
    
    /**
     * Every status change in the service goes through here, which keeps the field and the stored
     * preference in step.
     */
    private void setStatus(PlaylistStatus newStatus) {
      status = newStatus;
      persistStatus(STATUS_KEY, status);
    }

    /**
     * Returns null when the file is stale, missing or unreadable, or when the header read is
     * cancelled or fails. A cancel leaves the status as it was; a failure sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMs) {
        Playlist result = null;
        // Stored in the field before load starts, so a CANCEL that arrives mid-load can flag this
        // loader.
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            Audioplayer_1588497721_f2b8707782_PlaylistManager service = Audioplayer_1588497721_f2b8707782_PlaylistManager.this;
            try {
                long startTime = System.currentTimeMillis();
                playlistFile.load(service, fileName);
                // A failure sets ERROR_LOADING, but a cancel leaves the status untouched, so
                // onHandleIntent can later record CANCELLED_LOADING.
                if (playlistFile.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                if (!(playlistFile.isCancelled() || playlistFile.hasFailed())) {
                  // Measured from before the load began. For example, a timestamp 1000 ms before
                  // startTime gives an age of 1000, which is FRESH under a 86400000 limit. A
                  // timestamp later than startTime gives a negative age, which is STALE unless the
                  // limit is non-positive.
                  long fileAgeMs = startTime - playlistFile.timestamp;
                  // A non-positive maximum age accepts a file of any age
                  if (maxAgeMs <= 0 || ((fileAgeMs >= 0) && (fileAgeMs <= maxAgeMs))) {
                    result = playlistFile.createPlaylist(service);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(result);
                  } else {
                    setStatus(PlaylistStatus.STALE);
                  }
                }
            } catch (FileNotFoundException noFile) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }
    

  /**
   * Needs a non-null playlist and a non-empty file name. Only a save that completes returns early;
   * invalid input and IOException both fall through to ERROR_SAVING and an error broadcast.
   */
  private void savePlaylist(Playlist playlist, String fileName) {
    if (playlist != null && fileName != null && !"".equals(fileName)) {
      setStatus(PlaylistStatus.SAVING);
      playlistFile = new Playlist.PlaylistLoader(playlist);
      Audioplayer_1588497721_f2b8707782_PlaylistManager service = Audioplayer_1588497721_f2b8707782_PlaylistManager.this;
      if (playlistFile == null) {
        return;
      }
      try {
        playlistFile.save(service, fileName);
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(fileName);
          return;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }

    /**
     * A max age of 0 makes the load accept a file of any age. The caller still has to start the
     * service with this intent.
     */
    static Intent createLoadIntent(Context context, String fileName) {
      Intent loadIntent =
          new Intent(LOAD_ACTION, null, context,
              Audioplayer_1588497721_f2b8707782_PlaylistManager.class);
      loadIntent.putExtra(FILENAME_KEY, fileName);
      loadIntent.putExtra(MAX_AGE_MILLISECS_KEY, 0L);
      return loadIntent;
    }
    
    /**
     * Carries the current status name, so receivers can tell a cancel from a failure. A null file
     * name or id is simply left out of the intent.
     */
    private void broadcastError(String failedPlaylistFileName,
                                String failedPlaylistId) {
        Intent msgIntent = new Intent();
        msgIntent.setAction(ERROR_LOADING_ACTION);
        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        msgIntent.putExtra(STATUS_EXTRA_KEY, status.name());
        if (failedPlaylistFileName != null) {
            msgIntent.putExtra(FILENAME_KEY, failedPlaylistFileName);
        }
        if (failedPlaylistId != null) {
            msgIntent.putExtra(PLAYLIST_ID_KEY, failedPlaylistId);
        }
        broadcastManager.sendBroadcast(msgIntent);
    }
    
    
    private void broadcastPlaylistSaved(String fileName) {
      Intent msgIntent = new Intent();
      msgIntent.setAction(PLAYLIST_SAVED_ACTION);
      msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
      msgIntent.putExtra(FILENAME_KEY, fileName);
      broadcastManager.sendBroadcast(msgIntent);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Set here, before any intent is handled, because every broadcast in this class goes
        // through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    
    @Override
    public void onDestroy() {

      // A loader is not flagged while the status is SAVING, so a save that is under way is left to
      // finish.
      if (status != PlaylistStatus.SAVING && playlistFile != null &&
          (playlistFile.isRunning() || playlistFile.isStarted())) {
        
        playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (expander != null &&
          (expander.isRunning() || expander.isStarted())) {
        expander.cancel();
      }
      super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its worker thread, one queued intent at a time and in
        // arrival order.
        if (intent != null) {
            final String action = intent.getAction();
            if (LOAD_ACTION.equals(action)) {
                // Set before the file name is checked, so isLoading reports true for the whole
                // request.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(FILENAME_KEY);
                // With the extra missing, the limit falls back to 86400000 ms, which is 24 hours.
                long maxAgeMs = intent.getLongExtra(MAX_AGE_MILLISECS_KEY, 
                    86400000L);

                if (fileName != null && !"".equals(fileName)) {
                    final Playlist playlist = loadPlaylist(fileName, maxAgeMs);
                    // Any cancel flag outweighs the result. A playlist loaded just before the
                    // cancel is not stored in currentPlaylist, though loadPlaylist has already
                    // passed it to AudioService.onPlaylistLoaded.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist != null) {
                      if (playlist != null) {
                        Intent intentResponse = new Intent();
                        intentResponse.setAction(PLAYLIST_LOADED_ACTION);
                        intentResponse.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast, so receivers that call getCurrentPlaylist
                        // get this playlist.
                        currentPlaylist = playlist;
                        intentResponse.putExtra(FILENAME_KEY, fileName);
                        intentResponse.putExtra(PLAYLIST_ID_KEY, playlist.id);
                        broadcastManager.sendBroadcast(intentResponse);
                      }
                    } else {
                      // Reached when no playlist resulted and nothing was cancelled. The status
                      // extra tells receivers why, for example STALE, NOT_FOUND or ERROR_LOADING.
                      Intent intentResponse = new Intent();
                      intentResponse.setAction(PLAYLIST_NOT_LOADED_ACTION);
                      intentResponse.addCategory(Intent.CATEGORY_DEFAULT);
                      intentResponse.putExtra(STATUS_EXTRA_KEY, status.name());
                      intentResponse.putExtra(FILENAME_KEY, fileName);
                      broadcastManager.sendBroadcast(intentResponse);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (EXPAND_ACTION.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // This local shadows the static field. Later uses in this branch refer to the
                // playlist as it was before expansion.
                Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null) {
                    String originalPlaylistId = currentPlaylist.id;
                    // Callers must supply all four resource IDs. A missing one stays 0, and
                    // getStringArray throws Resources.NotFoundException for an ID that names no
                    // resource.
                    int filesResId = intent.getIntExtra(FILES_RES_ID_KEY, 0);
                    int titlesResId = intent.getIntExtra(TITLES_RES_ID_KEY, 0);
                    int descriptionsResId =
                        intent.getIntExtra(DESCRIPTIONS_RES_ID_KEY, 0);
                    int trackTypesResId =
                            intent.getIntExtra(TRACK_TYPES_RES_ID_KEY, 0);
                    String fileName = intent.getStringExtra(FILENAME_KEY);
                    // An empty file name turns saving off. A null name passes this check, and
                    // savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileName) &&
                    		intent.getBooleanExtra(SAVE_AFTER_EXPANDING_KEY, false);

                    Playlist expandedPlaylist = null;
                    // A cancel that arrived before the build starts returns without touching the
                    // current playlist.
                    if (cancelled) {
                      setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                      broadcastError(null, currentPlaylist.id);
                      return;
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander takes only the id and name. Icon, author and
                            // description are copied onto it below.
                            expander =
                                new Playlist.PlaylistExpander(currentPlaylist.id, 
                                    currentPlaylist.name);
                            if (expander != null) {
                              String[] files =
                                  resources.getStringArray(filesResId);
                              String[] titles =
                                  resources.getStringArray(titlesResId);
                              String[] descriptions =
                                  resources.getStringArray(descriptionsResId);
                              String[] trackTypes =
                                resources.getStringArray(trackTypesResId);
                              expander.icon = currentPlaylist.icon;
                              expander.author = currentPlaylist.author;
                              expander.description = currentPlaylist.description;
                              // The four arrays are passed to addTracks as parallel lists of track
                              // data.
                              expandedPlaylist =
                                  expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel during the build outweighs any result.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                      } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Passes the playlist as it was before expansion, because the static field
                        // is replaced only further down.
                        AudioService.onPlaylistExpanded(currentPlaylist);

                        if (expandedPlaylist != null) {
                          Intent intentResponse = new Intent();
                          intentResponse.setAction(PLAYLIST_EXPANDED_ACTION);
                          intentResponse.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, so receivers read the expanded
                            // playlist.
                            setCurrentPlaylist(expandedPlaylist);

                            intentResponse.putExtra(PLAYLIST_ID_KEY, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(intentResponse);
                        }
                        // Runs after the EXPANDED broadcast, so the status moves from EXPANDED to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                          savePlaylist(expandedPlaylist, fileName);
                        }
                      } else {
                          setStatus(PlaylistStatus.ERROR_EXPANDING);
                          broadcastError(null, originalPlaylistId);
                      }
                } else {
                    // With no current playlist there is no id, so the error broadcast carries
                    // neither a file name nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (SAVE_ACTION.equals(action)) {
              setStatus(PlaylistStatus.SAVING);
              // Saves the static playlist. If it is null, savePlaylist reports ERROR_SAVING.
              savePlaylist(currentPlaylist,
                  intent.getStringExtra(FILENAME_KEY));
            } else if (CANCEL_ACTION.equals(action)) {
                // CANCEL was already handled in onStartCommand when it arrived, so nothing is left
                // to do here.
                return;
            }
        } 
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (CANCEL_ACTION.equals(action)) {
              cancelled = true;
              if (playlistFile != null) {
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
              }
              if (expander != null) {
                expander.cancel();
              }
              stopSelf();
            } 
        }
        // The CANCEL intent is still queued for onHandleIntent, which ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
