/*
 * An IntentService that loads, expands and saves playlists one request at a time on its worker
 * thread, and reports each outcome as a local broadcast. Each step also writes a PlaylistStatus to
 * SharedPreferences, so other components can poll progress through readStatus and the isLoading,
 * isSaving and isExpanding helpers. A static current playlist links the actions: a successful load
 * or expand replaces it, and expand and save both read it, so expand fails unless a load or
 * setCurrentPlaylist has run first. A cancel request arrives on the main thread and sets volatile
 * state that the worker checks after each step.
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

public class Audioplayer_1588497724_740889cb23_PlaylistManager
extends IntentService
{
	/**
	 * Shared by every instance and by the static accessors, so it outlives the service between
	 * requests.
	 */
	private static Playlist currentPlaylist;
	/**
	 * The extra keys use a different prefix from the actions and broadcasts; only the action and
	 * broadcast names begin with the string that getActionPrefix returns.
	 */
	public static final String EXTRA_TITLES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TITLES_RES_ID", EXTRA_MAX_AGE_MILLISECS = "com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS", EXTRA_FILENAME = "com.meldatec.hidayah.PlaylistManager.extra.FILENAME", EXTRA_PLAYLIST_ID = "com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID", EXTRA_FILES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.FILES_RES_ID", EXTRA_TRACK_TYPES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TRACK_TYPES_RES_ID", EXTRA_DESCRIPTIONS_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.DESCRIPTIONS_RES_ID", EXTRA_SAVE_AFTER_EXPANDING = "com.meldatec.hidayah.PlaylistManager.extra.SAVE_AFTER_EXPANDING", EXTRA_STATUS = "com.meldatec.hidayah.PlaylistManager.extra.STATUS", ACTION_CANCEL = "com.meldatec.hidayah.Audioplayer_1588497724_740889cb23.PlaylistManager.action.CANCEL", ACTION_EXPAND = "com.meldatec.hidayah.Audioplayer_1588497724_740889cb23.PlaylistManager.action.EXPAND", ACTION_SAVE = "com.meldatec.hidayah.Audioplayer_1588497724_740889cb23.PlaylistManager.action.SAVE", ACTION_LOAD = "com.meldatec.hidayah.Audioplayer_1588497724_740889cb23.PlaylistManager.action.LOAD", ACTION_BROADCAST_ERROR = "com.meldatec.hidayah.Audioplayer_1588497724_740889cb23.PlaylistManager.broadcast.ERROR", ACTION_BROADCAST_PLAYLIST_LOADED = "com.meldatec.hidayah.Audioplayer_1588497724_740889cb23.PlaylistManager.broadcast.PLAYLIST_LOADED", ACTION_BROADCAST_PLAYLIST_EXPANDED = "com.meldatec.hidayah.Audioplayer_1588497724_740889cb23.PlaylistManager.broadcast.PLAYLIST_EXPANDED", ACTION_BROADCAST_PLAYLIST_SAVED = "com.meldatec.hidayah.Audioplayer_1588497724_740889cb23.PlaylistManager.broadcast.PLAYLIST_SAVED", ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "com.meldatec.hidayah.Audioplayer_1588497724_740889cb23.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED", PREFS_NAME = "com.meldatec.hidayah.Audioplayer_1588497724_740889cb23.PlaylistManager", KEY_STATUS = "STATUS";
	private LocalBroadcastManager broadcastManager;
	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander builder;
	private volatile PlaylistStatus status=PlaylistStatus.UNKNOWN;

	public Audioplayer_1588497724_740889cb23_PlaylistManager()
	{
		super("Audioplayer_1588497724_740889cb23_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a saved file of any age is
	 * accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588497724_740889cb23_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the file is stale, missing or unreadable, or when the loader failed or was
	 * cancelled; the status it sets tells which case applied. For example, with a max age of
	 * 86,400,000 ms and a timestamp 25 hours old, the age is 90,000,000, so the status becomes
	 * STALE and nothing is handed to AudioService.
	 */
	private Playlist loadPlaylist(String filename,long maxAgeMillisecs) {
		Playlist playlist = null;
		loader=new Playlist.PlaylistLoader();
		if (null!=loader) {
			try {
				// The time is read before loading, so the time spent loading does not count toward
				// the file's age.
				long now=System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if (!loader.isCancelled()&&!loader.hasFailed()) { // if the loader was neither cancelled nor failed
					long ageSinceLastCheck=now-loader.timestamp;
					// A negative age means the timestamp lies in the future, and that is also
					// treated as stale.
					if (0<maxAgeMillisecs&&(0>ageSinceLastCheck||ageSinceLastCheck>maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist=loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// Hand the loaded playlist to the AudioService
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// This catch must stay before the IOException catch, because FileNotFoundException
				// is a subclass of IOException and would otherwise be reported as ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet. valueOf throws IllegalArgumentException
	 * if the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw)
	{
		PlaylistStatus result=PlaylistStatus.UNKNOWN;
		SharedPreferences settings=cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (null!=settings&&settings.contains(KEY_STATUS))
		{
			result=PlaylistStatus.valueOf(settings.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	public static String getActionPrefix() {
		return "com.meldatec.hidayah.Audioplayer_1588497724_740889cb23.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist=playlist;
	}

	/**
	 * A null playlist, or a null or empty filename, falls through to ERROR_SAVING and an error
	 * broadcast. An IOException does the same. Only a successful save returns early, with SAVED
	 * and a saved broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (null==playlist||null==filename||"".equals(filename)) {
			
		} else {
			setStatus(PlaylistStatus.SAVING);
			// This replaces any loader left from an earlier load. onDestroy does not cancel it
			// while the status is SAVING.
			loader=new Playlist.PlaylistLoader(playlist);
			if (null!=loader) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			} else {
				return;
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The in-memory copy feeds the broadcasts' status extra, and the stored copy is what
	 * readStatus sees from other components.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status=status;
		saveStatus(KEY_STATUS, status);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences settings=getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (null!=settings) {
			SharedPreferences.Editor prefsEditor=settings.edit();
			if (null!=prefsEditor) {
				prefsEditor.putString(key, status.name());
				// commit writes synchronously, so a reader that polls right after sees the new
				// status.
				prefsEditor.commit();
			}
		}
	}

	/**
	 * The status extra comes from the current field, so callers must call setStatus before this.
	 */
	private void broadcastError(String filename,String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (null!=filename) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (null!=playlistId) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper cw) {
		return (readStatus(cw)==PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading here and also as saving in isSaving, because an expand can end
	 * with a save.
	 */
	static boolean isLoading(ContextWrapper cw) {
		PlaylistStatus status=readStatus(cw);
		return (status==PlaylistStatus.LOADING||status==PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper cw) {
		PlaylistStatus status=readStatus(cw);
		return (status==PlaylistStatus.SAVING||status==PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any request is handled; every broadcast below depends on it.
		broadcastManager = LocalBroadcastManager
			.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		// If the loader is still running, cancel it
		if (!PlaylistStatus.SAVING.equals(status)&&null!=loader&&(loader.isRunning()||loader.isStarted())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		// If the builder is still running, cancel it
		if (null!=builder&&(builder.isRunning()||builder.isStarted())) {
			builder.cancel();
		}

		super.onDestroy();
	}

	/**
	 * IntentService calls this on its worker thread, one queued intent at a time.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (null==intent) {
			// If no intent was specified, there's nothing to do
		} else {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Load
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
					.getStringExtra(EXTRA_FILENAME);
				// If the extra is absent, the max age defaults to one day: 1000·60·60·24 =
				// 86,400,000 ms.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L*60L*60L*24L);
				if (null==filename||"".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					
					// If the intent was cancelled, don't send a loaded broadcast
					if (cancelled||(null!=loader&&loader.isCancelled())||(null!=builder&&builder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (null==playlist) {
						// A null playlist with no cancellation means loadPlaylist left STALE,
						// NOT_FOUND or ERROR_LOADING in the status.
						Intent finishedIntent = new Intent();
						finishedIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
						finishedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status says why: STALE, NOT_FOUND, ERROR_LOADING, also when
						// the loader failed without throwing.
						finishedIntent.putExtra(EXTRA_STATUS, status.name());
						finishedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(finishedIntent);
					} else if (null!=playlist) {
						// Broadcast that the playlist has been loaded
						Intent finishedIntent = new Intent();
						finishedIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
						finishedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The current playlist is set before the broadcast, so receivers that call
						// getCurrentPlaylist see the new one.
						currentPlaylist=playlist;
						finishedIntent.putExtra(EXTRA_FILENAME, filename);
						finishedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(finishedIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Expand
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (null==playlist) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String currentPlaylistId=playlist.id;
					// The ids default to 0, so callers must supply all four array resource ids for
					// getStringArray to find them.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test, so saveAfter can be true;
					// savePlaylist then reports ERROR_SAVING.
					final boolean saveAfter = (!"".equals(saveFilename)&&intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					Playlist expanded;
					// Checked before any resources are read, so a cancel that is already pending
					// skips the expansion entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						expanded=null;
						return;
					} else if (null==playlist) {
						expanded=null;
					} else {
						Resources resources;
						if (null!=(resources=getResources())) {
							builder=new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (null!=builder) {
								String[] files = resources.getStringArray(filesResId),
									titles = resources.getStringArray(titlesResId),
									descriptions = resources.getStringArray(descriptionsResId),
									trackTypes = resources.getStringArray(trackTypesResId);
								builder.description = playlist.description;
								builder.type = playlist.type;
								expanded=builder.addTracks(files, titles, descriptions, trackTypes).build();
							} else {
								expanded=null;
							}
						} else {
							expanded=null;
						}
					}
					
					// If the intent was cancelled, don't send an expanded broadcast
					if (null!=builder&&builder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					} else if (null!=expanded) {
						setStatus(PlaylistStatus.EXPANDED);

						// Tell the AudioService about the playlist that was expanded
						AudioService.onPlaylistExpanded(playlist);
						
						// Broadcast that the playlist has been expanded
						if (null!=expanded) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the current one before receivers are
							// told about it.
							currentPlaylist=expanded;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						
						// The status then moves from EXPANDED through SAVING to SAVED or
						// ERROR_SAVING, with a matching broadcast.
						if (saveAfter) {
							savePlaylist(expanded, saveFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Save
				setStatus(PlaylistStatus.SAVING);
				// A null current playlist or a missing filename ends in ERROR_SAVING.
				savePlaylist (currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else {
				// If a bad action was specified, there's nothing to do
			}

		}
	}

	/**
	 * Runs on the main thread, so a cancel reaches the job while the worker is busy. The cancel
	 * intent is still passed to super, which queues it, and onHandleIntent later ignores it as an
	 * unknown action.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (null==intent)
		{
			// If no intent was specified, there's nothing to do
		}
		else
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				// Cancel
				cancelled=true;
				if (null!=loader) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (null!=builder) {
					builder.cancel();
				}
				// Stopping the service leads to onDestroy, which cancels any loader or builder
				// still running unless a save is in progress.
				stopSelf();
			}
			else
			{
				// If a bad action was specified, there's nothing to do
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

}
