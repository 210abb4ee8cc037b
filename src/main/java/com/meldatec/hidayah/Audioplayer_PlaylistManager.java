/*
 * Runs playlist loading, expanding from string-array resources and saving as queued work on an
 * IntentService worker thread, and reports each result through local broadcasts. Each step writes
 * a PlaylistStatus both to a volatile field and to private shared preferences, so static helpers
 * such as isLoadingOrExpanding can check progress from any Context. Loaded or expanded playlists
 * are kept in a static field instead of being put in the broadcast, and only their id is sent, so
 * receivers call getSharedPlaylist. Expand and save requests start from that same static field.
 * Cancel intents take effect in onStartCommand by flagging the current loader or expander.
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

public class Audioplayer_PlaylistManager 
	extends IntentService 
{
	// Broadcast actions
	private static final String PREFIX = 
			"com.meldatec.hidayah.Audioplayer_1588497721_b0b1aa296c.PlaylistManager.";
	
	/**
	 * These actions are matched in onStartCommand and onHandleIntent; an intent with any other
	 * action does nothing.
	 */
	public static final String ACTION_LOAD = PREFIX + "action.LOAD";
	public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	public static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = PREFIX + "action.SAVE";
	public static final String BROADCAST_PREFIX = PREFIX + "broadcast.";

	/**
	 * Results go out only through LocalBroadcastManager, so only receivers in this app's process
	 * get them.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = 
			BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = 
			BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = 
			BROADCAST_PREFIX + "ERROR";
	public static final String BROADCAST_PLAYLIST_EXPANDED = 
			BROADCAST_PREFIX + "PLAYLIST_EXPANDED";	
	public static final String BROADCAST_PLAYLIST_SAVED = 
			BROADCAST_PREFIX + "PLAYLIST_SAVED";
	
	// Intent extras
	private static final String EXTRA_PREFIX = 
			"com.meldatec.hidayah.PlaylistManager.";
	
	/**
	 * Extra keys use a different prefix from the actions and broadcasts.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS =
			EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILENAME = 
			EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_STATUS = 
			EXTRA_PREFIX + "extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = 
			EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID =
			EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID =
			EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	/**
	 * Returns the prefix shared by the action and broadcast names, not the extras prefix.
	 */
	public static String getPrefix() {
		return PREFIX;
	}

	// Shared preferences
	private static final String SETTINGS_TAG = 
			"com.meldatec.hidayah.Audioplayer_1588497721_b0b1aa296c.PlaylistManager";
	
	/**
	 * The status is stored under this key as the enum constant's name.
	 */
	private static final String SETTING_STATUS = "STATUS";	
	
	/**
	 * Load requests built here carry a max age of 0, which switches off the staleness test in
	 * loadPlaylist, so a saved playlist is accepted whatever its timestamp. An intent without this
	 * extra gets 86400000 instead.
	 */
	static Intent buildLoadIntent(Context context, 
			String filename) 
	{
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Reads the persisted status rather than the instance field, so it gives an answer even when
	 * no service instance is alive; the value stays as last written until the next setStatus.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || 
			   status == PlaylistStatus.EXPANDING;
	}	

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context); 
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context); 
		return status == PlaylistStatus.SAVING
			   || status == PlaylistStatus.EXPANDING;
	}
	
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_TAG, 0);
		if (settings != null) {
			if (settings.contains(SETTING_STATUS)) {
				String s = settings.getString(SETTING_STATUS, status.name());
				// valueOf throws IllegalArgumentException if the stored string does not name a
				// PlaylistStatus constant.
				status = PlaylistStatus.valueOf(s);
			}
		}
		return status;
	}

	/**
	 * Static, so a playlist can be handed between this service and its receivers without going
	 * into an Intent; the broadcast helpers and setSharedPlaylist write it.
	 */
	private static Playlist sharedPlaylist;
	
	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}
	
	static void setSharedPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}

	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread, while onHandleIntent
	 * runs on the IntentService worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	public Audioplayer_PlaylistManager() {
		super("Audioplayer_1588497721_b0b1aa296c_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * IntentService handles intents one at a time in arrival order, so a CANCEL queued behind a
	 * long load would run only after that load. Checking for it here flags the running work at
	 * once.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					// The loader is flagged through its state field. onHandleIntent then sees
					// isCancelled or the cancelled flag and reports CANCELLED_LOADING.
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The intent still goes to super, so CANCEL is also queued and reaches onHandleIntent,
		// where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// During a save the loader field holds the saving loader, so it is not flagged here; an
		// expander is cancelled whatever the status.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isStarted() || 
					loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}			
		if (expander != null &&
			(expander.isRunning() || expander.isStarted())) 
		{	
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Runs on the worker thread for each queued intent in turn, so load, expand and save never
	 * overlap inside one instance.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent, the max age is 86400000 ms, which is 24 hours.
				long maxAge = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 
						86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAge);
				// A cancel takes priority over the result: even a playlist that loaded is dropped
				// and reported as CANCELLED_LOADING. The cancelled field is not reset anywhere
				// shown, so once set it holds for the life of this instance.
				if (cancelled ||
					loader != null && loader.isCancelled() ||
					expander != null && expander.isCancelled()) 
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist != null) {
					if (playlist != null) {
						broadcastPlaylistLoaded(filename, playlist);
					}
				} else {
					// A null playlist without a cancel leaves NOT_FOUND, STALE or ERROR_LOADING in
					// status from loadPlaylist, and that status travels in EXTRA_STATUS.
					broadcastPlaylistNotLoaded(filename);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expanding works on whatever sharedPlaylist holds, as set by an earlier load, an
				// earlier expand or setSharedPlaylist.
				Playlist basePlaylist = sharedPlaylist;
				if (basePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = basePlaylist.id;
				Playlist expandedPlaylist = null;
				// A missing id becomes 0, which getStringArray rejects with
				// Resources.NotFoundException.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off. A null filename still reads the flag, and
				// savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = "".equals(filename) ? 
						false : 
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, basePlaylist.id);
					return;
				} else {
					Resources resources = getResources();
					if (resources != null) {
						// Kept in the field so that onStartCommand and onDestroy can cancel it
						// while addTracks is running.
						expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
						if (expander != null) {						
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							// The expander builds the playlist from the resource arrays.
							Playlist playlist = expander.addTracks(
									files, titles, descriptions, trackTypes).build();
							expandedPlaylist = playlist;
						}
					}
				}
				// A cancel that arrived during addTracks takes priority over the playlist that was
				// built.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);				
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);					
					// AudioService is told about the base playlist, not the expanded one.
					AudioService.onPlaylistExpanded(basePlaylist);
					if (expandedPlaylist != null) {
						broadcastPlaylistExpanded(expandedPlaylist);
					}
					// Saving then replaces EXPANDED with SAVING, followed by SAVED or
					// ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again after its checks; a null sharedPlaylist, or a
				// null or empty filename, ends in ERROR_SAVING and an error broadcast.
				setStatus(PlaylistStatus.SAVING);
				Playlist base = sharedPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(base, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Returns a playlist only when the loader neither failed nor was cancelled and the data passes
	 * the age test. Every other outcome returns null and leaves the reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		this.loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before load so that the age is measured from when loading began, not from
				// when it ended.
				long loadStartTime = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: maxAge 86,400,000 and a loader.timestamp 25 hours before the load
					// began give an age of 90,000,000, which is STALE. A negative age, meaning the
					// time lies in the future, is also stale.
					long age = loadStartTime - loader.timestamp;
					// Too old (or from the future): treat as stale
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// Only this fresh path builds a playlist and notifies AudioService.
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
		
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || 
			filename == null || 
			"".equals(filename)) 
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replaces the loader field with a loader that wraps the playlist to write; onDestroy
		// leaves this loader alone while the status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null) {
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				setStatus(PlaylistStatus.ERROR_SAVING);
				e.printStackTrace();
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * The broadcast helpers read the status field, so setStatus has to run before them for a
	 * broadcast to carry the new status.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(SETTING_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}
	
	/**
	 * A null filename or id is left out of the extras, but the current status name is always
	 * included.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}
	
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The playlist is shared statically; only its id travels in the Intent
		sharedPlaylist = playlist;
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlist != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		}
		broadcastManager.sendBroadcast(broadcast);		
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status that loadPlaylist left, telling NOT_FOUND, STALE and ERROR_LOADING
		// apart.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		broadcastManager.sendBroadcast(broadcast);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The playlist is shared statically; only its id travels in the Intent
		sharedPlaylist = playlist;
		// The playlist must be non-null here; the only caller passes an expanded playlist it has
		// already checked.
		broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(broadcast);		
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(SETTINGS_TAG, 0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the status is persisted before any broadcast
				// that follows it; its boolean result is ignored.
				editor.commit();
			}
		}		
	}
}
