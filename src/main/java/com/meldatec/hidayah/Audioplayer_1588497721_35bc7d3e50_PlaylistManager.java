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

/** Manages loading, expanding and saving of playlists in the background
 *
 * The current status is kept in shared preferences and reported through local broadcasts
 *
 */

public class Audioplayer_1588497721_35bc7d3e50_PlaylistManager extends IntentService {
	
	/** The broadcasts */
	static private final String BROADCAST_PLAYLIST_LOADED = "PLAYLIST_LOADED";
	static private final String BROADCAST_PLAYLIST_SAVED = "PLAYLIST_SAVED";
	static private final String BROADCAST_PLAYLIST_NOT_LOADED = "PLAYLIST_NOT_LOADED";
	static private final String BROADCAST_PLAYLIST_EXPANDED = "PLAYLIST_EXPANDED";
	static private final String BROADCAST_ERROR = "ERROR";
	
	//	 The actions	
	static private final String ACTION_LOAD = "com.meldatec.hidayah.Audioplayer_1588497721_35bc7d3e50.PlaylistManager.action.LOAD";
	static private final String ACTION_SAVE = "com.meldatec.hidayah.Audioplayer_1588497721_35bc7d3e50.PlaylistManager.action.SAVE";
	static private final String ACTION_EXPAND = "com.meldatec.hidayah.Audioplayer_1588497721_35bc7d3e50.PlaylistManager.action.EXPAND";
	static private final String ACTION_CANCEL = "com.meldatec.hidayah.Audioplayer_1588497721_35bc7d3e50.PlaylistManager.action.CANCEL";
	
	// Keys/constants for shared prefs
	static final String INIT_FRAGMENT = "com.meldatec.hidayah.Audioplayer_1588497721_35bc7d3e50.PlaylistManager";
	static final String KEY_STATUS = "STATUS";

	// Keys for Intent extras
	final static String EXTRA_FILENAME = "com.meldatec.hidayah.PlaylistManager.extra.FILENAME";
	final static String EXTRA_FILES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.FILES_RES_ID";
	final static String EXTRA_TITLES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TITLES_RES_ID";
	final static String EXTRA_DESCRIPTIONS_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	final static String EXTRA_TRACK_TYPES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	final static String EXTRA_MAX_AGE_MILLISECS = "com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS";
	final static String EXTRA_SAVE_AFTER_EXPANDING = "com.meldatec.hidayah.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	final static String EXTRA_PLAYLIST_ID = "com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID";
	final static String EXTRA_STATUS = "com.meldatec.hidayah.PlaylistManager.extra.STATUS";
		
	/** Instance vars */	
	private volatile boolean loaderCancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives a stopped service instance. It is set by setCurrentPlaylist and by
	 * the loaded and expanded broadcasts.
	 */
	private static Playlist currentPlaylist;

	
	/** Creates an intent to load the playlist with the given filename,
	 *  without a max age
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// A max age of 0 turns off the age check in loadPlaylist. Without this extra,
		// onHandleIntent would default to one day.
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588497721_35bc7d3e50_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return loadIntent;
	}
	
	public Audioplayer_1588497721_35bc7d3e50_PlaylistManager() {
		super("Audioplayer_1588497721_35bc7d3e50_PlaylistManager");
	}
	
	/** Actual work of loading a playlist from a file, can be cancelled by user
	 * 
	 * @return The loaded playlist, or null if it was not loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		
		if (loader == null) {
			return playlist;
		}
		
		try {
			long startTime = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
			
			// Returns null here; a cancel leaves the status as the caller set it.
			if (loader.isCancelled() || loader.hasFailed()) {
				return playlist;
				
			} else {
				// Example: with a max age of 86,400,000 and a file stamped 90,000,000 ms before
				// startTime, the playlist is STALE and null is returned. A negative age, meaning a
				// timestamp after start, is also stale unless the max age is 0 or less.
				long ageMillis = startTime - loader.timestamp;
				if (maxAgeMillis <= 0 || ageMillis >= 0 && ageMillis <= maxAgeMillis) {
					playlist = loader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService hears of the playlist before currentPlaylist is set, because
					// broadcastPlaylistLoaded sets it.
					AudioService.onPlaylistLoaded(playlist);
					
				} else {
					setStatus(PlaylistStatus.STALE);
				}
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}
	
	/** Returns the current/last playlist manager status, stored in SharedPrefs
	 * 
	 * @return Status of the playlist manager now, or last playlist manager was run
	 */
	static PlaylistStatus getStatus(ContextWrapper current) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = current.getSharedPreferences(INIT_FRAGMENT, Context.MODE_PRIVATE);
		
		if (settings != null && settings.contains(KEY_STATUS)) {
			// valueOf throws IllegalArgumentException for a stored name that is not a
			// PlaylistStatus constant, so renaming constants breaks values already in the prefs.
			status = PlaylistStatus.valueOf(settings.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	static public String getActionPrefix() {
		// Yields "com.meldatec.hidayah.Audioplayer_1588497721_35bc7d3e50.PlaylistManager.". Every
		// broadcast action is this prefix plus "broadcast." plus its name, and receivers must
		// match that exactly.
		return ACTION_LOAD.substring(0, ACTION_LOAD.indexOf("action"));
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	
	/** Saves the given playlist to the local hard disk
	 * 
	 * @param playlist Playlist to save
	 * @param filename Filename to save the playlist to
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || filename.equals("")) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;			
		}

		setStatus(PlaylistStatus.SAVING);
		// Replaces the loader field so that a cancel can reach this save loader. onDestroy leaves
		// it alone while the status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		
		try {
			loader.save(this, filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVED);
		broadcastPlaylistSaved(filename);
	}
	
	/** Updates playlist manager status in memory as well as shared preferences
	 * 
	 * @param status New status
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Kept in prefs so the static getters can read it from other components, even after the
		// service has stopped.
		storeStatus(KEY_STATUS, status);
	}

	/** Tells everyone that the playlist is saved */
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(getActionPrefix() + "broadcast." + BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/** Writes a given status to our sharedprefs */
	private void storeStatus(String key, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(INIT_FRAGMENT, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor spEditor = sp.edit();
			if (spEditor != null) {
				spEditor.putString(key, status.name());
				// commit writes synchronously, so the new status is stored before any broadcast
				// that follows.
				spEditor.commit();
			}
		}		
	}
	
	/** Tells everyone that an error happened */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(getActionPrefix() + "broadcast." + BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the status field, so setStatus must run before every broadcastError call.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);			
		}

		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/** Gets the loaded playlist */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/** Is an expand in progress? */
	static boolean isExpanding(ContextWrapper current) {
		PlaylistStatus status = getStatus(current);
		return (status == PlaylistStatus.EXPANDING);
	}

	/**  Is a load OR an expand in progress? */
	static boolean isLoadingOrExpanding(ContextWrapper current) {
		PlaylistStatus status = getStatus(current);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**  Is a save OR an expand in progress? */
	static boolean isSavingOrExpanding(ContextWrapper current) {
		PlaylistStatus status = getStatus(current);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// Only SAVING cannot be cancelled
		if (this.status != PlaylistStatus.SAVING && loader != null && (loader.isStarted() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}		
		if (expander != null && (expander.isStarted() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	

	/**
	 * Loads, expands or saves and loads/saves a playlist, depending on params
	 *   of the calling Intent.
	 *   
	 * @param intent Must contain various Intent extras, see method code
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
			
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// The default is 24*60*60*1000 = 86,400,000 ms, one day. It applies only when the
			// extra is absent.
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
			
			if (filename == null || filename.equals("")) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);	
				return;
			}
			
			Playlist playlist = loadPlaylist(filename, maxAgeMillis);

			// Any cancel flag counts, including one set by an earlier CANCEL on this instance. The
			// result is CANCELLED_LOADING, even if a playlist was already loaded.
			if (loaderCancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);	
				return;
			}
			
			if (playlist != null) {
				broadcastPlaylistLoaded(playlist, filename);
			} else {
				broadcastPlaylistNotLoaded(filename);
			}
			
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = Audioplayer_1588497721_35bc7d3e50_PlaylistManager.currentPlaylist;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String playlistId = playlist.id;
			int fileListResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titleListResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descListResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypeListResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename disables the save. A null filename passes this check, and
			// savePlaylist then reports ERROR_SAVING.
			boolean saveAfterExpanding = !"".equals(filename) &&
					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			
			Playlist expandedPlaylist = null;
			
			if (loaderCancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
				
			} else if (playlist != null) {
				Resources res = this.getResources();
				if (res != null) {
					expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
					if (expander != null) {
						// The track data comes from the string arrays whose resource ids were passed in the intent
						String[] fileNames = res.getStringArray(fileListResId);
						String[] titles = res.getStringArray(titleListResId);
						String[] descs = res.getStringArray(descListResId);
						String[] typesStr = res.getStringArray(trackTypeListResId);
						
						expander.description = playlist.description;
						expander.author = playlist.author;
						expander.type = playlist.type;
						
						expandedPlaylist = expander.addTracks(fileNames, titles, descs, typesStr).build();
					}
				}
			}
			
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				
			} else if (expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService receives the playlist as it was before expansion. The broadcast and
				// currentPlaylist get the expanded one.
				AudioService.onPlaylistExpanded(playlist);
				broadcastPlaylistExpanded(expandedPlaylist);
				// Saving happens after the expanded broadcast, so the status moves from EXPANDED
				// to SAVING, then to SAVED or ERROR_SAVING.
				if (saveAfterExpanding) {
					savePlaylist(expandedPlaylist, filename);	
				}
				
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
			
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(Audioplayer_1588497721_35bc7d3e50_PlaylistManager.currentPlaylist, filename);
			
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand
		}
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Cancel is handled here, on the main thread, because IntentService queues intents and
		// would otherwise run it only after the current job. The queued CANCEL then reaches
		// onHandleIntent, which ignores it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			loaderCancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// stopSelf leads to onDestroy, which cancels an active loader or expander unless the
			// status is SAVING.
			this.stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	

	/** Broadcasts that the playlist is loaded */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(getActionPrefix() + "broadcast." + BROADCAST_PLAYLIST_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before sending, so receivers that call getCurrentPlaylist see this playlist.
			currentPlaylist = playlist;
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}
	
	/** Tells everyone that the playlist was not loaded (because it's stale, or not found etc) */
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(getActionPrefix() + "broadcast." + BROADCAST_PLAYLIST_NOT_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status tells receivers why, for example STALE, NOT_FOUND or ERROR_LOADING.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/** Broadcasts that the playlist has been expanded */
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(getActionPrefix() + "broadcast." + BROADCAST_PLAYLIST_EXPANDED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcastIntent);			
		}
	}
	
}
