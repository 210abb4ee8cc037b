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

/** Handles loading and saving playlists.
 * 
 */
public class Audioplayer_1588497702_cf92d072a0_PlaylistManager extends IntentService {

	///////////////////////////////////////////////////////////////////////////
	// (Static) Constants & fields

	/* actions */
	private static final String ACTION_SAVE = "com.meldatec.hidayah.Audioplayer_1588497702_cf92d072a0.PlaylistManager.action.SAVE";
	private static final String ACTION_LOAD = "com.meldatec.hidayah.Audioplayer_1588497702_cf92d072a0.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.meldatec.hidayah.Audioplayer_1588497702_cf92d072a0.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.meldatec.hidayah.Audioplayer_1588497702_cf92d072a0.PlaylistManager.action.CANCEL";
	/* extras */
	private static final String EXTRA_PLAYLIST_ID = "com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILENAME = "com.meldatec.hidayah.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "com.meldatec.hidayah.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.meldatec.hidayah.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// Resource ids of the string arrays used to expand a playlist
	private static final String EXTRA_FILES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TITLES_RES_ID";
	/* default extra values */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 0L;
	/* broadcast intents */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.meldatec.hidayah.Audioplayer_1588497702_cf92d072a0.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.meldatec.hidayah.Audioplayer_1588497702_cf92d072a0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.meldatec.hidayah.Audioplayer_1588497702_cf92d072a0.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.meldatec.hidayah.Audioplayer_1588497702_cf92d072a0.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.meldatec.hidayah.Audioplayer_1588497702_cf92d072a0.PlaylistManager.broadcast.ERROR";
	/* static fields */
	private static Playlist currentPlaylist;

	///////////////////////////////////////////////////////////////////////////
	// Members

	private volatile boolean cancelled;
	/**
	 * volatile because onHandleIntent writes it on the worker thread while onDestroy and
	 * broadcastError read it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * volatile because onStartCommand and onDestroy cancel these from the main thread while the
	 * worker thread is using them.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander playlistBuilder;
	private LocalBroadcastManager broadcastManager;

	///////////////////////////////////////////////////////////////////////////
	// Constructor

	public Audioplayer_1588497702_cf92d072a0_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super(Audioplayer_1588497702_cf92d072a0_PlaylistManager.class.getSimpleName());
	}

	///////////////////////////////////////////////////////////////////////////
	// (Public) Static methods
	/** Get an {@link Intent} with the necessary extras
	 * and appropriate action/component set for loading
	 * a local playlist
	 * @param filename the filename of the playlist to load
	 * @return
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588497702_cf92d072a0_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Putting 0 here turns off the age filter in loadPlaylist. Load intents built here
		// therefore never come back as STALE.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

		return intent;
	}
	/** Load the playlist data from a file.
	 * 
	 * @param fileName
	 * @return
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		// Returns null when the playlist is stale, missing, unreadable, cancelled or failed. For
		// a failed one ERROR_LOADING is set; a cancelled one stays LOADING.
		Playlist newPlaylist = null;
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {
			try {
				// The time is taken before loading so the load duration is not counted in the age.
				long epoch = System.currentTimeMillis();
				playlistFile.load(this, fileName);
				if (playlistFile.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					// if the maxAge filter is active, ignore the playlist if it is too old
					long age = epoch - playlistFile.timestamp;
					// Example: now 100,000, timestamp 40,000, maxAge 50,000 gives age 60,000 >
					// 50,000, so STALE. A timestamp in the future (age < 0) also counts as stale.
					// maxAge <= 0 disables the check.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						// playlist is stale
						setStatus(PlaylistStatus.STALE);
						return newPlaylist;
					}
					// FRESH is set and AudioService notified here, before onHandleIntent checks
					// for cancellation. A cancelled load can still have reached AudioService.
					newPlaylist = playlistFile.createPlaylist(this);
					// Playlist loaded OK
					setStatus(PlaylistStatus.FRESH);
					// notify the rest of the application that a new playlist has loaded
					AudioService.onPlaylistLoaded(newPlaylist);
				}
			}
			catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so this catch must stay
				// first.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return newPlaylist;
	}

	/** Get the playlist manager status from persistent storage
	 * 
	 * @param context a context
	 * @return
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Reads the same preference file and key that saveStatusPref writes, so both must stay in
		// step. Returns UNKNOWN if nothing was ever written.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// read the preference file
		SharedPreferences prefs = context.getSharedPreferences("com.meldatec.hidayah.Audioplayer_1588497702_cf92d072a0.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				// The stored text must be the name of a PlaylistStatus constant, or valueOf throws
				// IllegalArgumentException. Renaming a constant affects values already stored.
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	/** Get an action prefix for broadcast events */
	public static String getActionPrefix() {
		// Matches the start of every ACTION_ and BROADCAST_ string, but not the EXTRA_ keys.
		return "com.meldatec.hidayah.Audioplayer_1588497702_cf92d072a0.PlaylistManager.";
	}

	/** Allows external code to set a playlist which will be used for expanding
	 * 
	 * @param playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// Static, so it outlives a single service instance. EXPAND reads it; successful LOAD and
		// EXPAND replace it.
		currentPlaylist = playlist;
	}
	///////////////////////////////////////////////////////////////////////////
	// (Private) 
	/** Save the current playlist to a file.
	 * 
	 * @param fileName the (local) filename to save
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		// do nothing if no playlist exists to save
		if (
				playlist == null
				|| fileName == null || "".equals(fileName)
		) {
			// Status is set first because broadcastError puts the current status into the intent.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}

		// SAVING is set before writing so onDestroy leaves this loader alone.
		setStatus(PlaylistStatus.SAVING);
		// load the infrastructure required to save the playlist (PlaylistLoader is used for this)
		playlistFile = new Playlist.PlaylistLoader(playlist);
		if (playlistFile != null) {
			try {
				playlistFile.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(fileName, null);
			}
		}
	}
	/**
	 * Every change is written with commit(), which blocks until stored. The static readers such as
	 * isExpanding therefore see it immediately, even from other components.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// persist the status
		saveStatusPref("STATUS", status);
	}
	private void saveStatusPref(String key, PlaylistStatus status) {
		// write the (new) preference
		SharedPreferences prefs = getSharedPreferences("com.meldatec.hidayah.Audioplayer_1588497702_cf92d072a0.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	/** Tell other activities that the playlist has been saved
	 * 
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	/** Tell other activities that there has been an error
	 * 
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This is the status field at call time, so callers set the status before calling.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	///////////////////////////////////////////////////////////////////////////
	// (package-access) Static helpers

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	///////////////////////////////////////////////////////////////////////////
	// Overrides

	@Override
	public void onCreate() {
		super.onCreate();

		// create the broadcast manager
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	/**
	 * The loader is stopped by setting its state directly. A save in progress is left to finish.
	 */
	@Override
	public void onDestroy() {
		// interrupt the current playlist operation, if any
		// If the playlist is *saving*, we shouldn't abort it
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isStarted() || playlistFile.isRunning())) {
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistBuilder != null && (playlistBuilder.isStarted() || playlistBuilder.isRunning())) {
			playlistBuilder.cancel();
		}
		super.onDestroy();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// LOAD
			if (ACTION_LOAD.equals(action)) {
				// Persisted first so isLoadingOrExpanding reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				// Load a static (=saved, local) playlist from a file
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// The default of 86,400,000 ms (24 h) applies only when the extra is absent.
				// createLoadIntent always sets it to 0.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
				// attempt to load the playlist
				Playlist newPlaylist = loadPlaylist(fileName, maxAge);

				// both the cancel flag and the loader's/expander's own cancelled state are checked
				if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}

				// Either notify other activities that the playlist is ready ...
				if (newPlaylist != null) {
					Intent loadedIntent = new Intent();
					loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// currentPlaylist changes only on a successful, uncancelled load.
					currentPlaylist = newPlaylist;
					loadedIntent.putExtra(EXTRA_FILENAME, fileName);
					loadedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
					broadcastManager.sendBroadcast(loadedIntent);
				}
				// ... or tell them that the playlist is not OK
				else {
					// EXTRA_STATUS is whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING,
					// a failed read included.
					Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Put *current* status of playlist manager into intent
					notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
					notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
					broadcastManager.sendBroadcast(notLoadedIntent);
				}
			}
			// EXPAND
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Local snapshot, so a later setCurrentPlaylist cannot swap the playlist
				// mid-expansion.
				final Playlist playlist = currentPlaylist;

				Playlist expandedPlaylist = null;
				if (playlist != null) {
					// retrieve resources and save file information
					final String playlistId = playlist.id;
					// 0 means the extra was not supplied. getStringArray(0) throws
					// Resources.NotFoundException, so all four ids must be supplied.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String saveFileName = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename disables saving, but null does not. A null name with the
					// flag set ends in ERROR_SAVING inside savePlaylist.
					final boolean saveAfterExpanding = !"".equals(saveFileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// if something else told us to cancel, report it and skip the expansion
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					// Expand a non-dynamic playlist
					else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// (Re-)build the playlist from provided files lists
							playlistBuilder = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (playlistBuilder != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] trackTitles = resources.getStringArray(titlesResId);
								String[] trackDescriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								Playlist.PlaylistExpander builder = playlistBuilder;
								builder.description = playlist.description;
								expandedPlaylist = builder.addTracks(files, trackTitles, trackDescriptions, trackTypes).build();
							}
						}
					}
					// expansion cancelled part way through?
					if (playlistBuilder != null && playlistBuilder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					// Either notify activity(ies) that the playlist has been expanded ...
					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// notify the rest of the application that the playlist has been expanded
						AudioService.onPlaylistExpanded(playlist);
						if (expandedPlaylist != null) {
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(loadedIntent);
						}
						// ... and maybe save the playlist if the intent says so
						if (saveAfterExpanding) {
							// The save runs after the EXPANDED broadcast, so the status moves on
							// to SAVING and then SAVED or ERROR_SAVING.
							savePlaylist(expandedPlaylist, saveFileName);
						}
					}
					// ... or tell them the expansion failed
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// With no current playlist there is no id to report, so both extras are
					// omitted.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			}
			// SAVE
			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again. A null currentPlaylist or missing filename ends
				// in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Cancel is handled here because onStartCommand runs on the main thread at once.
			// Intents for onHandleIntent wait in a queue behind the one in progress. super still
			// queues this intent, and its branch in onHandleIntent does nothing.
			if (ACTION_CANCEL.equals(action)) {
				// Nothing shown resets this flag. Later LOAD or EXPAND intents handled by this
				// same instance will also end as cancelled.
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistBuilder != null) {
					playlistBuilder.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
