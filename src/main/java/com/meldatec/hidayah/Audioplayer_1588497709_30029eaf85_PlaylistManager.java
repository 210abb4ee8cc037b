/*
 * Background service that loads, expands and saves playlists, one intent at a time on the
 * IntentService worker thread. Each step writes a PlaylistStatus both to a field and, by
 * synchronous commit, to private shared preferences, so other components can poll it through the
 * static getStatus helpers. Outcomes go out as local broadcasts carrying the status name, filename
 * or playlist id. The static currentPlaylist keeps a loaded playlist for a later expand or save. A
 * cancel intent is handled on the main thread in onStartCommand, which flags the running loader or
 * expander that the worker then checks.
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

public class Audioplayer_1588497709_30029eaf85_PlaylistManager extends IntentService {
  public static final String ACTION_PREFIX = "com.meldatec.hidayah.Audioplayer_1588497709_30029eaf85.PlaylistManager";

  public static final String BROADCAST_PREFIX = "com.meldatec.hidayah.Audioplayer_1588497709_30029eaf85.PlaylistManager";

  public static final String EXTRA_PREFIX = "com.meldatec.hidayah.PlaylistManager";

  /**
   * Broadcasts go through LocalBroadcastManager, so only receivers registered in this app's
   * process get them.
   */
  public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_LOADED";

  public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";

  public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_SAVED";

  public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_EXPANDED";

  public static final String BROADCAST_ERROR = BROADCAST_PREFIX + ".broadcast.ERROR";

  public static final String PREF_PREFIX = "com.meldatec.hidayah.Audioplayer_1588497709_30029eaf85.PlaylistManager";

  public static final String PREF_STATUS = "STATUS";

  public static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";

  public static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";

  public static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";

  public static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";

  public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";

  public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";

  public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";

  public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";

  public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";

  public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";

  public static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";

  public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";

  public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";

  /**
   * Shared by every instance and the static accessors; set after a successful load or expand or
   * through setCurrentPlaylist, and read by ACTION_EXPAND and ACTION_SAVE.
   */
  static private Playlist currentPlaylist = null;

  /**
   * In-memory copy of the last status passed to setStatus; broadcasts take their EXTRA_STATUS from
   * here.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
   */
  private volatile boolean cancelled;

  /**
   * Holds the loader of the current load or save, kept in a field so onStartCommand and onDestroy
   * can mark it cancelled from the main thread.
   */
  private volatile Playlist.PlaylistLoader playlistLoader;

  /**
   * Holds the expander of the latest expand so a cancel can reach it mid-run.
   */
  private volatile Playlist.PlaylistExpander playlistExpander;

  private android.support.v4.content.LocalBroadcastManager broadcastManager;

  public Audioplayer_1588497709_30029eaf85_PlaylistManager() {
    super("Audioplayer_1588497709_30029eaf85_PlaylistManager");
  }

  /**
   * Builds an explicit intent for this service; pass it to startService to run the ACTION_LOAD
   * branch of onHandleIntent.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588497709_30029eaf85_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    // no age limit, always load
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
    return intent;
  }

  /**
   * With the trailing dot, getActionPrefix() + "action.LOAD" equals ACTION_LOAD.
   */
  public static String getActionPrefix() {
    return ACTION_PREFIX + ".";
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  static boolean isExpanding(ContextWrapper contextWrapper) {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus playlistStatus = getStatus(contextWrapper);
    return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus playlistStatus = getStatus(contextWrapper);
    return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
  }

  /**
   * Reads the status persisted by setStatus, so it works from any component, not only this
   * service. With no stored value the result is UNKNOWN, and a stored string that is not a
   * PlaylistStatus name makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences =
        contextWrapper.getSharedPreferences(PREF_PREFIX, Context.MODE_PRIVATE);
    if (null != preferences) {
      if (preferences.contains(PREF_STATUS)) {
        String status = preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
        playlistStatus = PlaylistStatus.valueOf(status);
      }
    }
    return playlistStatus;
  }

  /**
   * EXTRA_STATUS comes from the status field, so call setStatus first; a null filename or id is
   * left out of the intent.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if (null != filename)
        intent.putExtra(EXTRA_FILENAME, filename);
    if (null != playlistId)
        intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    broadcastManager.sendBroadcast(intent);
  }

  private void broadcastPlaylistSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Returns null unless the file loaded, was neither cancelled nor failed, and passed the age
   * check. On null the status gives the reason: STALE, NOT_FOUND or ERROR_LOADING. It stays
   * LOADING if the loader reported a cancel without throwing; a failure gives ERROR_LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    Playlist playlist = null;

    // Assigned before loading so a cancel arriving on the main thread can set its state while load
    // runs.
    playlistLoader = new Playlist.PlaylistLoader();
    if (null != playlistLoader) {
      try {
        // The clock is read before loading, so time spent loading does not add to the measured
        // age.
        long loadTimestamp = System.currentTimeMillis();
        playlistLoader.load(this, filename);
        if (playlistLoader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
        boolean cancelledOrFailed = playlistLoader.isCancelled() || playlistLoader.hasFailed();
        if (! cancelledOrFailed) {
          // Example: with maxAgeMillis 86400000 and a file stamped 2 hours before the load, age is
          // 7200000 and passes; at 25 hours it is 90000000 and gives STALE; a stamp later than now
          // gives a negative age, also STALE.
          long ageMillis = loadTimestamp - playlistLoader.timestamp;
          // a max age of zero or less disables the age check
          if (maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
            playlist = playlistLoader.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService hears of the playlist before onHandleIntent broadcasts it.
            AudioService.onPlaylistLoaded(playlist);
          } else {
            setStatus(PlaylistStatus.STALE);
          }
        }
      } catch (FileNotFoundException fnfe) {
          setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ioe) {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // A save reuses playlistLoader, so its state is left alone while SAVING and the save can
    // finish.
    if (status != PlaylistStatus.SAVING && null != playlistLoader) {
      // cancel any loading operation already in process
      if (playlistLoader.isStarted() || playlistLoader.isRunning()) {
        playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if (null != playlistExpander) {
      // cancel any expanding operation already in process
      if (playlistExpander.isStarted() || playlistExpander.isRunning()) {
        playlistExpander.cancel();
      }
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (null != intent) {
      final String action = intent.getAction();
      // Every branch sets a working status first, so getStatus callers see LOADING, EXPANDING or
      // SAVING while work runs.
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // defaults to one day
        final long maxAgeMillis =
            intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        // A null or empty filename fails at once with ERROR_LOADING and an error broadcast, which
        // has no filename extra when it was null.
        if (null == filename || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          // Cancel is checked before the null result, so a cancelled load reports
          // CANCELLED_LOADING rather than NOT_LOADED; a cancelled expander left from an earlier
          // expand in this instance also takes this path.
          Playlist playlist = loadPlaylist(filename, maxAgeMillis);
          // if we were cancelled then don't send load successful broadcast since
          // something else probably terminated the loading operation
          if (cancelled 
              || (null != playlistLoader && playlistLoader.isCancelled())
              || (null != playlistExpander && playlistExpander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (null == playlist) {
            // The reason set by loadPlaylist, such as STALE or NOT_FOUND, travels in EXTRA_STATUS.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(broadcastIntent);
          } else {
            if (null != playlist) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // currentPlaylist is replaced only on this success path, so a failed load keeps the
              // previous one.
              currentPlaylist = playlist;
              broadcastIntent.putExtra(EXTRA_FILENAME, filename);
              broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              broadcastManager.sendBroadcast(broadcastIntent);
            }
          }
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Expanding works on the playlist left by an earlier load, expand or setCurrentPlaylist;
        // with none it fails with ERROR_EXPANDING.
        Playlist playlist = getCurrentPlaylist();
        if (null == playlist) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        } else {
          String playlistId = playlist.id;
          // Each resource id must name a string array; the default 0 is not a valid id, and
          // getStringArray in expandPlaylist would throw Resources.NotFoundException.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename passes the empty check, so saving is then attempted and ends in
          // ERROR_SAVING inside savePlaylist.
          boolean saveAfterExpanding = (! "".equals(filename))
              && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          Playlist expandedPlaylist;
          // A cancel that arrived before this point skips expansion, reports CANCELLED_EXPANDING
          // and returns.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            expandedPlaylist = null;
            return;
          } else {
            expandedPlaylist =
                expandPlaylist(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
          }
          // if the expander was cancelled then don't send expand successful broadcast since
          // something else probably terminated the expand operation
          if (null != playlistExpander && playlistExpander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (null != expandedPlaylist) {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService gets the pre-expansion playlist object, before currentPlaylist is
            // switched to the expanded one.
            AudioService.onPlaylistExpanded(playlist);
            if (null != expandedPlaylist) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = expandedPlaylist;
              broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
              broadcastManager.sendBroadcast(broadcastIntent);
            }
            // Saving runs after the EXPANDED broadcast, so listeners see EXPANDED, then SAVING and
            // SAVED or ERROR_SAVING.
            if (saveAfterExpanding) {
              savePlaylist(expandedPlaylist, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
      } else if (ACTION_SAVE.equals(action)) {
        // savePlaylist sets SAVING again and fails with ERROR_SAVING when there is no current
        // playlist or filename.
        setStatus(PlaylistStatus.SAVING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(getCurrentPlaylist(), filename);
      } else if (ACTION_CANCEL.equals(action)) {
        // cancel handled by onStartCommand()
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Runs on the main thread as each intent arrives, while onHandleIntent may still be busy on
    // the worker with an earlier one, which is why cancel acts here.
    String action = null != intent ? intent.getAction() : null;
    if (null != action && ACTION_CANCEL.equals(action)) {
      // this will cause the lengthy operation to bail out at the
      // next check for cancel, see onHandleIntent()
      cancelled = true;
      if (null != playlistLoader) {
        // cancel any loading operation already in process
        playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (null != playlistExpander) {
        // cancel any expanding operation already in process
        playlistExpander.cancel();
      }
      // super still receives the cancel intent, and onHandleIntent treats it as a no-op.
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  private Playlist expandPlaylist(
      Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
    Playlist expandedPlaylist = null;

    // the current playlist initializes the expanded playlist
    if (null != playlist) {
      Resources resources = getResources();
      if (null != resources) {
          // The expander starts from the current playlist's id and name, copies its author, icon,
          // description and type, then adds tracks built from the four resource string arrays.
          playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
          if (null != playlistExpander) {

            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);

            playlistExpander.author = playlist.author;
            playlistExpander.icon = playlist.icon;
            playlistExpander.description = playlist.description;
            playlistExpander.type = playlist.type;
            expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
          }
      }

    }
    return expandedPlaylist;
  }

  /**
   * commit writes synchronously, so the new status is visible to getStatus as soon as setStatus
   * returns.
   */
  private void saveStatusPref(final String key, PlaylistStatus value) {
    SharedPreferences preferences = getSharedPreferences(PREF_PREFIX, Context.MODE_PRIVATE);
    if (null != preferences) {
      SharedPreferences.Editor editor = preferences.edit();
      if (null != editor) {
        editor.putString(key, value.name());
        editor.commit();
      }
    }
  }

  /**
   * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast without
   * touching playlistLoader.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (null == playlist || null == filename || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    } else {

      setStatus(PlaylistStatus.SAVING);
      
      // The save goes through a PlaylistLoader wrapping the playlist, stored in playlistLoader,
      // which onDestroy leaves alone while status is SAVING.
      playlistLoader = new Playlist.PlaylistLoader(playlist);

      if (null != playlistLoader) {

        try {

          playlistLoader.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(filename);

        } catch (IOException ioe) {
          ioe.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }

      }
    }
  }

  /**
   * The single place that updates status: the field for this service's broadcasts, the preference
   * for readers in other components.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatusPref(PREF_STATUS, status);
  }


}
