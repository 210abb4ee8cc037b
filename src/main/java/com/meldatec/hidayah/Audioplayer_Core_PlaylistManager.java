/*
 * Runs playlist loading, expansion from resource arrays and saving as queued requests on the
 * IntentService worker thread, one at a time in arrival order. Each step records a PlaylistStatus
 * both in a field and in private SharedPreferences, so static helpers such as getStatus() and
 * isLoading() can read progress from any context. Outcomes go out as local broadcasts whose
 * actions all start with the prefix returned by getActionPrefix(). The loaded or expanded playlist
 * is kept in a static field that expand and save both start from, so a load or
 * setCurrentPlaylist() must come first. Cancel requests take effect in onStartCommand() before
 * they reach the queue.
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

public class Audioplayer_Core_PlaylistManager extends IntentService
{
	/**
	 * Prefix shared by every handled and broadcast action, exposed through getActionPrefix() so
	 * receivers can match on it.
	 */
	private static final String ACTION_BASE = "com.meldatec.hidayah.Audioplayer_1588497721_439aed2ba5.PlaylistManager.";
	/**
	 * Name of the private preferences file; the shown code writes only the status key to it,
	 * through putStatus(), and reads it in getStatus().
	 */
	private static final String PREFERENCES_NAME = "com.meldatec.hidayah.Audioplayer_1588497721_439aed2ba5.PlaylistManager";
	/*
	 * Actions handled by this service.
	 */
	private static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";
	/*
	 * Actions broadcast by this service.
	 */
	private static final String ACTION_PLAYLIST_LOADED = ACTION_BASE + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_BASE + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = ACTION_BASE + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = ACTION_BASE + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = ACTION_BASE + "broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.meldatec.hidayah.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.meldatec.hidayah.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.meldatec.hidayah.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Mirrors the persisted status for this instance; broadcastError() and the not-loaded
	 * broadcast read it to tell receivers why work ended.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private static final String KEY_STATUS = "STATUS";
	/**
	 * Kept in a field so onStartCommand() and onDestroy() can stop it from the main thread;
	 * volatile makes the worker thread's write visible there.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Static so it outlives one service instance: an IntentService stops itself once its queue is
	 * empty, yet a later expand or save still needs the playlist.
	 */
	private static Playlist currentPlaylist;
	private volatile Playlist.PlaylistExpander expander;
	// Set when a cancel request arrives.
	private volatile boolean cancelled;
	// LocalBroadcastManager sends broadcasts to this process only,
	// so other applications can't receive them.
	private LocalBroadcastManager broadcastManager;

	/**
	 * Builds the intent to pass to startService() for a load. Without the explicit 0 below,
	 * onHandleIntent() would fall back to a 24-hour limit.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent startLoadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_Core_PlaylistManager.class);
		startLoadIntent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 disables the staleness check in loadPlaylist().
		startLoadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return startLoadIntent;
	}

	/**
	 * Returns null when the loader is cancelled or failed, when the data is stale or missing, or
	 * on an I/O error. Only the cancelled case leaves the status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader != null)
		{
			try
			{
				// The time is taken before load() so the age is measured from when loading began.
				// Example: a playlist saved 10 hours ago with maxAge 86400000 gives age 36000000,
				// under the limit, so it is built and marked FRESH.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// A failed load sets ERROR_LOADING here, and the branches below then skip
				// building, so the method returns null.
				if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if (! loader.isCancelled())
				{
					if (! loader.hasFailed())
					{
						long age = (now - loader.timestamp);
						// A negative age means the stored timestamp lies after now and is also
						// treated as stale; a maxAge of 0 or less skips the check entirely.
						if ( (maxAge > 0) && ((age < 0) || (age > maxAge)) )
						{
							setStatus(PlaylistStatus.STALE);
						}
						else
						{
							playlist = loader.createPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
							// Hand the freshly loaded playlist to the AudioService.
							AudioService.onPlaylistLoaded(playlist);
						}
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// Caught before its parent IOException so a missing file reports NOT_FOUND rather
				// than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the persisted status, so callers can poll progress even when the service is not
	 * running; gives UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper wrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = wrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if ( (preferences != null) && preferences.contains(KEY_STATUS) )
		{
			status = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getActionPrefix()
	{
		return ACTION_BASE;
	}

	/**
	 * Lets other code seed the playlist that ACTION_EXPAND and ACTION_SAVE work on.
	 */
	static void setCurrentPlaylist(Playlist newPlaylist)
	{
		currentPlaylist = newPlaylist;
	}

	/**
	 * On success this broadcasts PLAYLIST_SAVED and returns early; a null playlist, a null or
	 * empty filename, or an IOException all fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ( (playlist != null) && (filename != null) && ! "".equals(filename) )
		{
			setStatus(PlaylistStatus.SAVING);
			// Storing the loader in the field makes it visible to onDestroy(), and the SAVING
			// status set just before keeps onDestroy() from cancelling it.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)
			{
				return;
			}
			try
			{
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Updates the field and the preferences together so the value this instance reports and the
	 * value getStatus() reads agree.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		putStatus(KEY_STATUS, newStatus);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent playlistSavedIntent = new Intent();
		playlistSavedIntent.setAction(ACTION_PLAYLIST_SAVED);
		playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(playlistSavedIntent);
	}

	private void putStatus(String key, PlaylistStatus newStatus)
	{
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(key, newStatus.name());
				// commit() writes synchronously, so the status is stored before the next step runs
				// on the worker thread.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction(ACTION_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the failure kind set just before each call, such as ERROR_SAVING or
		// CANCELLED_LOADING.
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(errorIntent);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper wrapper)
	{
		return (getStatus(wrapper) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving(); an expansion can end with a
	 * save when its intent asks for one.
	 */
	static boolean isLoading(ContextWrapper wrapper)
	{
		PlaylistStatus status = getStatus(wrapper);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSaving(ContextWrapper wrapper)
	{
		PlaylistStatus status = getStatus(wrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Obtains the LocalBroadcastManager used for all broadcasts of this service.
	 *
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	public Audioplayer_Core_PlaylistManager()
	{
		// The string names the worker thread that IntentService creates.
		super("Audioplayer_1588497721_439aed2ba5_PlaylistManager");
	}

	/*
	 * Stops a loader still at work unless a save is in progress,
	 * and cancels an expander still at work.
	 */
	@Override
	public void onDestroy()
	{
		if ( (status != PlaylistStatus.SAVING) && (loader != null) && (loader.isStarted() || loader.isRunning()) )
		{
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ( (expander != null) && (expander.isStarted() || expander.isRunning()) )
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Handles the load, expand and save actions on the worker thread.
	 *
	 * @param intent The value passed to {@link
	 *               android.content.Context#startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The 24-hour default applies only to intents built without this extra;
				// createLoadIntent() always sets it.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000); // 24 hours
				if ( (filename == null) || "".equals(filename) )
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
					// loadPlaylist() returns null on cancel just as on failure, so this check is
					// what turns a cancelled load into CANCELLED_LOADING instead of a not-loaded
					// broadcast.
					if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						if (loadedPlaylist != null)
						{
							if (loadedPlaylist != null)
							{
								// Only a successful load replaces the shared playlist; the
								// broadcast carries its id so receivers can match it against
								// getCurrentPlaylist().
								currentPlaylist = loadedPlaylist;
								Intent loadedBroadcast = new Intent();
								loadedBroadcast.setAction(ACTION_PLAYLIST_LOADED);
								loadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
								loadedBroadcast.putExtra(EXTRA_FILENAME, filename);
								loadedBroadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
								broadcastManager.sendBroadcast(loadedBroadcast);
							}
						}
						else
						{
							Intent unloadedIntent = new Intent();
							unloadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
							unloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells receivers why nothing loaded: STALE, NOT_FOUND,
							// or ERROR_LOADING.
							unloadedIntent.putExtra(EXTRA_STATUS, status.name());
							unloadedIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(unloadedIntent);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				Playlist expandedPlaylist = null;
				Resources resources = null;
				if (playlist != null)
				{
					String currentPlaylistId = playlist.id;
					// Each extra names a string-array resource; the four arrays are passed
					// together to addTracks().
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A save follows only when the extra asks for it and the filename is not
					// empty; a null filename still passes this test and is then rejected by
					// savePlaylist() with ERROR_SAVING.
					boolean saveAfterExpanding = (! "".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist != null)
					{
						resources = getResources();
						if (resources != null)
						{
							// The expander is seeded with the current playlist's id, name, icon
							// and author, plus the tracks read from the four resource arrays.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (expander != null)
							{
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.icon = playlist.icon;
								expander.author = playlist.author;
								expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancel from onStartCommand() that arrives during addTracks() or build() is
					// detected here, after that work returns.
					if ((expander != null) && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
					else
					{
						if (expandedPlaylist != null)
						{
							setStatus(PlaylistStatus.EXPANDED);
							AudioService.onPlaylistExpanded(playlist);
							if (expandedPlaylist != null)
							{
								Intent expandedBroadcast = new Intent();
								expandedBroadcast.setAction(ACTION_PLAYLIST_EXPANDED);
								expandedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// The expanded playlist replaces the shared one before the
								// broadcast goes out, so receivers reading getCurrentPlaylist()
								// see it.
								currentPlaylist = expandedPlaylist;
								expandedBroadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
								broadcastManager.sendBroadcast(expandedBroadcast);
							}
							if (saveAfterExpanding)
							{
								// Runs on the same worker thread right after the broadcast; its
								// SAVED or ERROR_SAVING status replaces EXPANDED.
								savePlaylist(expandedPlaylist, filename);
							}
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, currentPlaylistId);
						}
					}
				}
				else
				{
					// No playlist has been loaded or set, so there is nothing to expand; the error
					// carries neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist is current; if none has been loaded or set,
				// savePlaylist() reports ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand().
			}
		}
	}

	/*
	 * Cancel requests are intercepted here, before they are queued
	 * for onHandleIntent(), so that running work can be stopped.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// onStartCommand() runs on the main thread, so a cancel handled here reaches the loader or
		// expander while the worker thread is still busy with an earlier intent.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			if (loader != null)
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null)
			{
				expander.cancel();
			}
			// Requests that the service stop, which leads to onDestroy() repeating the
			// cancellation for any loader or expander still running.
			stopSelf();
		}
	    // The cancel intent is still passed on, so it is queued and later reaches
	    // onHandleIntent(), where it does nothing.
	    return super.onStartCommand(intent, flags, startId);
	}

}
