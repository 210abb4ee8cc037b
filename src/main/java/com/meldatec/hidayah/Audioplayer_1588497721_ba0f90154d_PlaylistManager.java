/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Each request first records a PlaylistStatus
 * in the status field and in shared preferences, so the static isLoading, isExpanding and isSaving
 * checks can answer from any context. The final status is set before the matching broadcast is
 * sent, because the error and not-loaded broadcasts copy it. The loaded or expanded playlist is
 * kept in the static currentPlaylist, which EXPAND and SAVE read, so a load or setCurrentPlaylist
 * must come before them. CANCEL is handled on the main thread in onStartCommand, which sets a flag
 * and cancels the running loader or expander through volatile fields.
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

public class Audioplayer_1588497721_ba0f90154d_PlaylistManager
  extends IntentService
{
  /**
   * Shared by every instance of the service and by the static accessors, and kept after the
   * service is destroyed. It changes only on a successful load or expand, or through
   * setCurrentPlaylist.
   */
  private static Playlist currentPlaylist = null;
  private LocalBroadcastManager broadcastManager;
  /**
   * Written on the main thread by a CANCEL and read on the worker thread, hence volatile. Nothing
   * sets it back to false, so once it is true, every later LOAD or EXPAND handled by this instance
   * ends as cancelled.
   */
  private volatile boolean cancelled;
  /**
   * Holds the object of the request in progress so that onStartCommand and onDestroy can cancel it
   * from another thread. The loader is replaced by each load and by each save.
   */
  private volatile Playlist.PlaylistExpander expander;
  private volatile Playlist.PlaylistLoader loader;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audioplayer_1588497721_ba0f90154d_PlaylistManager()
  {
    super("Audioplayer_1588497721_ba0f90154d_PlaylistManager");
  }

  /**
   * Builds a LOAD request with a maximum age of 0, which loadPlaylist treats as no age limit, so
   * such a load never ends as STALE.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.meldatec.hidayah.Audioplayer_1588497721_ba0f90154d.PlaylistManager.action.LOAD", null, context, Audioplayer_1588497721_ba0f90154d_PlaylistManager.class);
    intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Returns null when the playlist is stale, missing, unreadable, cancelled or failed. If the
   * loader is cancelled after open, the status stays as the caller left it.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    this.loader = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader newLoader = this.loader;
    Playlist playlist = null;
    if (newLoader != null)
    {
      PlaylistStatus errorStatus;
      try
      {
        // Taken before the load, so age is measured from when loading began. An age below zero
        // means the saved timestamp lies in the future, and that is treated as stale too. Example:
        // with maxAgeMillis 86400000 and a timestamp 90000000 ms before now, age exceeds the limit
        // and the method returns with STALE.
        long now = System.currentTimeMillis();
        this.loader.load(this, fileName);
        if (this.loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          long age = now - this.loader.timestamp;
          // a maximum age of zero or less accepts a saved playlist of any age
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.loader.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // The audio service learns of the new playlist here, before onHandleIntent makes it
          // current and broadcasts it.
          AudioService.onPlaylistLoaded(playlist);
        }
        return playlist;
      }
      catch (FileNotFoundException notFound)
      {
        errorStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        errorStatus = PlaylistStatus.ERROR_LOADING;
      }
      // Reached only from the catch blocks: a missing file gives NOT_FOUND, any other IOException
      // gives ERROR_LOADING, and null is returned.
      setStatus(errorStatus);
    }
    return playlist;
  }

  /**
   * Reads the status stored by setStatus, giving UNKNOWN when nothing has been stored yet. The
   * stored text must be a PlaylistStatus name, because valueOf throws IllegalArgumentException
   * otherwise.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = contextWrapper.getSharedPreferences("com.meldatec.hidayah.Audioplayer_1588497721_ba0f90154d.PlaylistManager", 0);
    if ((preferences != null) && (preferences.contains("STATUS")))
      savedStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return savedStatus;
  }

  /**
   * Common prefix of this service's action and broadcast strings.
   */
  public static String getActionPrefix()
  {
    return "com.meldatec.hidayah.Audioplayer_1588497721_ba0f90154d.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * Every status change goes through here, so the field and the preferences stay in step.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    saveStatus("STATUS", newStatus);
  }

  private void saveStatus(String key, PlaylistStatus value)
  {
    SharedPreferences preferences = getSharedPreferences("com.meldatec.hidayah.Audioplayer_1588497721_ba0f90154d.PlaylistManager", 0);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        // commit writes synchronously, so the status is stored before the caller goes on to
        // broadcast.
        editor.commit();
      }
    }
  }

  /**
   * Saves only when there is a playlist and a non-empty file name. Otherwise, or when save throws
   * IOException, it ends with ERROR_SAVING and an error broadcast that carries the file name if
   * there is one. It replaces the loader, and onDestroy leaves the loader alone while the status
   * is SAVING.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null)
        return;
      try
      {
        this.loader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        sendSavedBroadcast(fileName);
        return;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    sendErrorBroadcast(fileName, null);
  }

  /**
   * Copies the current status into the broadcast, so callers set the failure status first. The
   * file name and playlist id are added only when they are non-null.
   */
  private void sendErrorBroadcast(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.meldatec.hidayah.Audioplayer_1588497721_ba0f90154d.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null)
      intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", fileName);
    if (playlistId != null)
      intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    this.broadcastManager.sendBroadcast(intent);
  }

  private void sendSavedBroadcast(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.meldatec.hidayah.Audioplayer_1588497721_ba0f90154d.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  /**
   * EXPANDING counts as loading here.
   */
  static boolean isLoading(ContextWrapper contextWrapper)
  {
    PlaylistStatus savedStatus = readStatus(contextWrapper);
    return (savedStatus == PlaylistStatus.LOADING) || (savedStatus == PlaylistStatus.EXPANDING);
  }

  /**
   * EXPANDING counts as saving too, as it does in isLoading.
   */
  static boolean isSaving(ContextWrapper contextWrapper)
  {
    PlaylistStatus savedStatus = readStatus(contextWrapper);
    return (savedStatus == PlaylistStatus.SAVING) || (savedStatus == PlaylistStatus.EXPANDING);
  }

  public void onCreate()
  {
    super.onCreate();
    // Must be set before any request is handled, since every broadcast in this class goes through
    // it.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  /**
   * Cancels an active loader unless the status is SAVING, so a save in progress is not cancelled.
   * An active expander is cancelled either way.
   */
  public void onDestroy()
  {
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isStarted()) || (this.loader.isStarted())))
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.expander != null) && ((this.expander.isStarted()) || (this.expander.isRunning())))
      this.expander.cancel();
    super.onDestroy();
  }

  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.meldatec.hidayah.Audioplayer_1588497721_ba0f90154d.PlaylistManager.action.LOAD".equals(action))
      {
        // Set before the file name is checked, so readers see LOADING for the whole request.
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME");
        // The default of 86400000 ms (one day) applies only when the extra is absent;
        // createLoadIntent always sets 0.
        long maxAgeMillis = intent.getLongExtra("com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((fileName == null) || ("".equals(fileName)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          sendErrorBroadcast(fileName, null);
        }
        else
        {
          Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
          // A load counts as cancelled if the CANCEL flag is set, the loader was cancelled, or the
          // expander held by this instance was cancelled. Only otherwise is the result reported as
          // loaded or not loaded.
          if ((!this.cancelled) && ((this.loader == null) || (!this.loader.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled())))
          {
            if (playlist != null)
            {
              if (playlist != null)
              {
                Intent loadedIntent = new Intent();
                loadedIntent.setAction("com.meldatec.hidayah.Audioplayer_1588497721_ba0f90154d.PlaylistManager.broadcast.PLAYLIST_LOADED");
                loadedIntent.addCategory("android.intent.category.DEFAULT");
                // The playlist is made current only here, on success, so a failed or stale load
                // keeps the previous current playlist.
                currentPlaylist = playlist;
                loadedIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", fileName);
                loadedIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                this.broadcastManager.sendBroadcast(loadedIntent);
              }
            }
            else
            {
              Intent notLoadedIntent = new Intent();
              notLoadedIntent.setAction("com.meldatec.hidayah.Audioplayer_1588497721_ba0f90154d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              notLoadedIntent.addCategory("android.intent.category.DEFAULT");
              // The status here is STALE, NOT_FOUND or ERROR_LOADING, also when the loader
              // was cancelled or failed.
              notLoadedIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.STATUS", this.status.name());
              notLoadedIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", fileName);
              this.broadcastManager.sendBroadcast(notLoadedIntent);
            }
          }
          else
          {
            // A cancelled load is reported through the error broadcast with CANCELLED_LOADING, not
            // as not loaded.
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            sendErrorBroadcast(fileName, null);
          }
        }
      }
      else if ("com.meldatec.hidayah.Audioplayer_1588497721_ba0f90154d.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion works from the current playlist. With none, the request ends at once with
        // ERROR_EXPANDING and an error broadcast that carries no ids.
        Playlist sourcePlaylist = currentPlaylist;
        if (sourcePlaylist != null)
        {
          String playlistId = sourcePlaylist.id;
          // The four resource ids default to 0. getStringArray throws Resources.NotFoundException
          // for an id that names no string array, so the extras must carry valid ids.
          int filesResId = intent.getIntExtra("com.meldatec.hidayah.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.meldatec.hidayah.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.meldatec.hidayah.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.meldatec.hidayah.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String fileName = intent.getStringExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME");
          boolean saveAfterExpanding = false;
          // A null file name passes this test, since only the empty string is excluded.
          // savePlaylist then ends with ERROR_SAVING.
          if ((!"".equals(fileName)) && (intent.getBooleanExtra("com.meldatec.hidayah.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
            saveAfterExpanding = true;
          Playlist expandedPlaylist = null;
          // A CANCEL that arrived earlier makes the request return here without building anything.
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendErrorBroadcast(null, sourcePlaylist.id);
            return;
          }
          else if (sourcePlaylist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
              if (this.expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                Playlist.PlaylistExpander newExpander = this.expander;
                // The expanded playlist keeps the source's id, name, description, type, author and
                // icon. Its tracks come from the four resource arrays.
                newExpander.description = sourcePlaylist.description;
                newExpander.type = sourcePlaylist.type;
                newExpander.author = sourcePlaylist.author;
                newExpander.icon = sourcePlaylist.icon;
                expandedPlaylist = newExpander.addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // Cancellation is checked before success, so an expander cancelled part way through
          // reports CANCELLED_EXPANDING even if a playlist was built.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendErrorBroadcast(null, playlistId);
          }
          else if (expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(sourcePlaylist);
            if (expandedPlaylist != null)
            {
              Intent expandedIntent = new Intent();
              expandedIntent.setAction("com.meldatec.hidayah.Audioplayer_1588497721_ba0f90154d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              expandedIntent.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = expandedPlaylist;
              expandedIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
              this.broadcastManager.sendBroadcast(expandedIntent);
            }
            // The save runs in the same request, after the expanded broadcast, and moves the
            // status on to SAVING and then to SAVED or ERROR_SAVING.
            if (saveAfterExpanding)
              savePlaylist(expandedPlaylist, fileName);
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            sendErrorBroadcast(null, playlistId);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          sendErrorBroadcast(null, null);
        }
      }
      else if ("com.meldatec.hidayah.Audioplayer_1588497721_ba0f90154d.PlaylistManager.action.SAVE".equals(action))
      {
        // savePlaylist sets SAVING again when it goes ahead. A missing current playlist or file
        // name goes straight to ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME"));
      }
      // cancelling is done in onStartCommand, before the request would be queued here
      else if ("com.meldatec.hidayah.Audioplayer_1588497721_ba0f90154d.PlaylistManager.action.CANCEL".equals(action));
    }
  }

  /**
   * Runs on the main thread when an intent arrives, before the base class queues it for the worker
   * thread. This is what lets a CANCEL reach the request that is already running.
   */
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && ("com.meldatec.hidayah.Audioplayer_1588497721_ba0f90154d.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null)
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
