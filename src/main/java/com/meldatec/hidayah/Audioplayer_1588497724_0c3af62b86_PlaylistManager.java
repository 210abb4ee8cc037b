/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome through local broadcasts. Each step records a
 * PlaylistStatus both in a field and in private shared preferences, so other components can ask
 * about progress through the static readStatus helpers without binding to the service. The current
 * playlist sits in a static field, so an expand or save intent works on whatever an earlier load
 * or expand stored there, and a load must come first. Cancel intents arrive through onStartCommand
 * on the main thread and set flags that the worker checks after each step.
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

public class Audioplayer_1588497724_0c3af62b86_PlaylistManager extends IntentService {

	/**
	 * Each action string selects one branch in onHandleIntent; ACTION_CANCEL is also acted on in
	 * onStartCommand, before it is queued.
	 */
	private static final String ACTION_LOAD = "com.meldatec.hidayah.Audioplayer_1588497724_0c3af62b86.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.meldatec.hidayah.Audioplayer_1588497724_0c3af62b86.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.meldatec.hidayah.Audioplayer_1588497724_0c3af62b86.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.meldatec.hidayah.Audioplayer_1588497724_0c3af62b86.PlaylistManager.action.CANCEL";
	// broadcasts
	private static final String BROADCAST_ERROR = "com.meldatec.hidayah.Audioplayer_1588497724_0c3af62b86.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.meldatec.hidayah.Audioplayer_1588497724_0c3af62b86.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.meldatec.hidayah.Audioplayer_1588497724_0c3af62b86.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.meldatec.hidayah.Audioplayer_1588497724_0c3af62b86.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.meldatec.hidayah.Audioplayer_1588497724_0c3af62b86.PlaylistManager.broadcast.PLAYLIST_SAVED";
	// Extras
	private static final String EXTRA_FILENAME = "com.meldatec.hidayah.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.meldatec.hidayah.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.meldatec.hidayah.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// default max age
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60
			* 1000L; // 1 day

	/**
	 * Mirrors the last value passed to setStatus; volatile because onDestroy reads it on the main
	 * thread while the worker thread writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by onStartCommand on the main thread and read by the worker; no shown code sets it
	 * back to false, so it holds for the rest of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so the playlist outlives the service instance, which may be destroyed once its queue
	 * is empty, and later expand or save intents can still reach it.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * Holds the loader of the current load, or a loader wrapping the playlist during a save; each
	 * load or save replaces it, so onDestroy and cancel act on the latest one.
	 */
	private volatile Playlist.PlaylistLoader playlistPersister;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	public Audioplayer_1588497724_0c3af62b86_PlaylistManager() {
		super("Audioplayer_1588497724_0c3af62b86_PlaylistManager");
	}

	public static String getPackagePrefix() {
		return ("com.meldatec.hidayah.Audioplayer_1588497724_0c3af62b86.PlaylistManager.");
	}

	/**
	 * Creates an intent that starts this service to load the specified
	 * playlist, whatever its age.
	 * 
	 * @param callerContext
	 *            Context which will provide a context for the intent
	 * @param filename
	 *            name of the playlist file
	 * @see Context
	 */
	static Intent createLoadIntent(Context callerContext, String filename) {
		Intent intent = new Intent(ACTION_LOAD,
											null /* uri */, callerContext,
											Audioplayer_1588497724_0c3af62b86_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 makes loadPlaylist accept any age; leaving the extra out would apply the
		// one-day default read in onHandleIntent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return (intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Fetched before any intent is handled, so every broadcast sent from the worker thread has
		// a manager.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// the loader is not cancelled while saving, to avoid ending up with an
		// incomplete file
		if (status != PlaylistStatus.SAVING) {
			// Outside SAVING, only a loader that is started or running is marked cancelled, by
			// writing its state directly; the expander is cancelled whatever the status.
			if (playlistPersister != null) {
				if (playlistPersister.isStarted()
						|| playlistPersister.isRunning()) {
					playlistPersister.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}

		if (playlistExpander != null) {
			if ((playlistExpander.isStarted() || playlistExpander.isRunning())) {
				playlistExpander.cancel();
			}
		}

		super.onDestroy();
	}

	static void setLoadedPlaylist(Playlist newPlaylist) {
		loadedPlaylist = newPlaylist;
	}

	static Playlist getLoadedPlaylist() {
		return (loadedPlaylist);
	}

	/**
	 * Reads the same preferences file and "STATUS" key that storeStatus writes, and returns
	 * UNKNOWN when the file or the key is absent.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus value = PlaylistStatus.UNKNOWN;

		SharedPreferences playlistSharedPreferences = contextWrapper
				.getSharedPreferences("com.meldatec.hidayah.Audioplayer_1588497724_0c3af62b86.PlaylistManager",
						contextWrapper.MODE_PRIVATE);

		if (playlistSharedPreferences != null) {
			if (playlistSharedPreferences.contains("STATUS")) {
				String statusName = playlistSharedPreferences.getString("STATUS",
						PlaylistStatus.UNKNOWN.name());
				// Enum valueOf throws IllegalArgumentException if the stored name matches no
				// constant.
				value = PlaylistStatus.valueOf(statusName);
			}
		}

		return (value);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				// Stored before any work, so isLoadingOrExpanding reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, one day applies: a playlist written 25 hours earlier
				// (90,000,000 ms) exceeds 86,400,000 ms and ends as STALE.
				final long maxAgeMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_MAX_AGE_MILLISECS);

				// A null or empty name stops the load at once with an ERROR_LOADING error
				// broadcast.
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist loadedPlaylist = loadPlaylist(filename,
							maxAgeMillisecs);

					// Cancellation wins over the result: even a loaded playlist is dropped, and an
					// error with CANCELLED_LOADING is sent instead. An expander left from an
					// earlier expand on this instance is checked too.
					if (cancelled
							|| ((playlistPersister != null) && (playlistPersister
									.isCancelled()))
							|| ((playlistExpander != null) && (playlistExpander
									.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (loadedPlaylist != null) {
						if (loadedPlaylist != null) {
							// broadcast a message that the playlist is loaded
							Intent playlistLoadedIntent = new Intent();
							playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							playlistLoadedIntent
									.addCategory(Intent.CATEGORY_DEFAULT);

							// Stored before the broadcast, so receivers that call
							// getLoadedPlaylist see the new playlist.
							setLoadedPlaylist(loadedPlaylist);
							playlistLoadedIntent.putExtra(EXTRA_FILENAME,
									filename);
							playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID,
									loadedPlaylist.id);

							broadcastManager.sendBroadcast(playlistLoadedIntent);
						}
					} else {
						// broadcast a message that the playlist was not loaded
						Intent playlistNotLoadedIntent = new Intent();
						playlistNotLoadedIntent
								.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						playlistNotLoadedIntent
								.addCategory(Intent.CATEGORY_DEFAULT);
						// This is STALE, NOT_FOUND or ERROR_LOADING as set by loadPlaylist, or
						// ERROR_LOADING also when the loader failed without an exception.
						playlistNotLoadedIntent.putExtra(EXTRA_STATUS,
								status.name());
						playlistNotLoadedIntent.putExtra(EXTRA_FILENAME,
								filename);
						
						broadcastManager.sendBroadcast(playlistNotLoadedIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist unexpandedPlaylist = Audioplayer_1588497724_0c3af62b86_PlaylistManager
						.getLoadedPlaylist();
				String playlistId = null;

				if (unexpandedPlaylist != null) {
					playlistId = unexpandedPlaylist.id;
					Playlist expandedPlaylist = null;

					// The four resource ids default to 0, and Resources.getStringArray throws
					// Resources.NotFoundException for an id that does not exist, so callers must
					// supply all four.
					int playlistFilesIdentifier = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					int titlesIdentifier = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					int descriptionsIdentifier = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesIdentifier = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);

					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs both a non-empty filename and the flag; savePlaylist itself
					// rejects a null filename.
					boolean save = (!"".equals(filename))
							&& intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false);

					// The cancel flag is checked before any resources are read, so a cancelled
					// expand returns without building anything.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.id);
						return;
					} else if (unexpandedPlaylist != null) {
						Resources resources = getResources();

						if (resources != null) {
							playlistExpander = new Playlist.PlaylistExpander(
									unexpandedPlaylist.id, unexpandedPlaylist.name);

							if (playlistExpander != null) {
								String[] resourceUrlList = resources
										.getStringArray(playlistFilesIdentifier);
								String[] titlesList = resources
										.getStringArray(titlesIdentifier);
								String[] descriptionList = resources
										.getStringArray(descriptionsIdentifier);
								String[] trackTypesList = resources
										.getStringArray(trackTypesIdentifier);

								playlistExpander.description = unexpandedPlaylist.description;
								playlistExpander.type = unexpandedPlaylist.type;

								// The four arrays are handed over together, and build yields the
								// expanded playlist.
								expandedPlaylist = playlistExpander.addTracks(resourceUrlList,
										titlesList, descriptionList,
										trackTypesList).build();
							}
						}
					}

					// Checked after build, so an expander cancelled during the work turns even a
					// built playlist into a CANCELLED_EXPANDING error.
					if ((playlistExpander != null && (playlistExpander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told with the unexpanded playlist, before the static
						// playlist is replaced.
						AudioService
								.onPlaylistExpanded(unexpandedPlaylist);

						if (expandedPlaylist != null) {
							// broadcast a message that the playlist is expanded
							Intent playlistExpandedIntent = new Intent();
							playlistExpandedIntent
									.setAction(BROADCAST_PLAYLIST_EXPANDED);
							playlistExpandedIntent
									.addCategory(Intent.CATEGORY_DEFAULT);

							// Replacing the static playlist before the broadcast means a later
							// ACTION_SAVE saves the expanded version.
							setLoadedPlaylist(expandedPlaylist);
							playlistExpandedIntent.putExtra(
									EXTRA_PLAYLIST_ID,
									expandedPlaylist.id);

							broadcastManager
									.sendBroadcast(playlistExpandedIntent);
						}

						// Runs on the same worker thread, so the status moves from EXPANDED to
						// SAVING and then to SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no loaded playlist the id stays null, so the error broadcast carries
					// only the status.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever the static field holds; a null playlist or filename ends in
				// ERROR_SAVING.
				savePlaylist(Audioplayer_1588497724_0c3af62b86_PlaylistManager.getLoadedPlaylist(), filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();

			// Handled here rather than in onHandleIntent because intents there are processed one
			// at a time, so a cancel queued behind a running load would only run after the load
			// had finished.
			if (ACTION_CANCEL.equals(action)) {
				// set on the calling thread, checked by the worker thread
				cancelled = true;

				if (playlistPersister != null) {
					playlistPersister.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (playlistExpander != null) {
					playlistExpander.cancel();
				}

				// super.onStartCommand still queues the cancel intent afterwards; onHandleIntent
				// ignores it.
				stopSelf();
			}
		}

		return (super.onStartCommand(intent, flags, startId));
	}

	/**
	 * Every status change goes through here, so the field and the stored preference stay equal.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		storeStatus("STATUS", newStatus);
	}

	private void storeStatus(String property, PlaylistStatus value) {
		SharedPreferences playlistSharedPreferences = getSharedPreferences(
				"com.meldatec.hidayah.Audioplayer_1588497724_0c3af62b86.PlaylistManager", MODE_PRIVATE);

		if (playlistSharedPreferences != null) {
			SharedPreferences.Editor editor = playlistSharedPreferences.edit();

			if (editor != null) {
				editor.putString(property, value.name());
				// commit writes synchronously, so a readStatus from another component right after
				// sees the new value.
				editor.commit();
			}
		}
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist loadedPlaylist = null;
		PlaylistStatus newStatus = null;

		// A fresh loader for each load, kept in the field so onDestroy and onStartCommand can
		// cancel it while it runs.
		playlistPersister = new Playlist.PlaylistLoader();

		if (playlistPersister != null) {
			try {
				// Taken before the load, so the time spent loading does not count toward the
				// playlist's age.
				long now = System.currentTimeMillis();
				playlistPersister.load(this,
						filename);
				// A failed load sets ERROR_LOADING here, then skips the age check; without an
				// exception newStatus stays null, so that status stands.
				if (playlistPersister.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);

				if (!playlistPersister.isCancelled()
						&& !playlistPersister.hasFailed()) {
					// check the age of the loaded playlist
					long age = now
							- playlistPersister.timestamp;
					// a max age of zero or less accepts any age
					if ((maxAgeMillisecs <= 0)
							|| ((age >= 0) && (age <= maxAgeMillisecs))) {
						loadedPlaylist = playlistPersister
								.createPlaylist(Audioplayer_1588497724_0c3af62b86_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
						AudioService
								.onPlaylistLoaded(loadedPlaylist);
					} else {
						newStatus = PlaylistStatus.STALE;
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to be reported as NOT_FOUND.
				newStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				newStatus = PlaylistStatus.ERROR_LOADING;
				e.printStackTrace();
			}

			// Only failure paths set newStatus; success already set FRESH. A cancel
			// without an exception leaves LOADING.
			if (newStatus != null) {
				setStatus(newStatus);
			}
		}

		return (loadedPlaylist);
	}

	private void broadcastError(String filename, String playlistId) {
		// broadcast a message that an operation failed
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is read at send time, so the broadcast carries whatever setStatus stored just
		// before the call.
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(errorIntent);
	}

	private void broadcastSaved(String filename) {
		// broadcast a message that the playlist is saved
		Intent playlistSavedIntent = new Intent();
		playlistSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(playlistSavedIntent);
	}

	/**
	 * Each helper reads the stored status, so it answers even when no service instance is running.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return ((playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return ((playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING));
	}

	/**
	 * Needs a non-null playlist and a non-empty filename; anything else goes straight to
	 * ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean playlistSaved = false;

		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			// reuse playlistPersister for saving the file
			playlistPersister = new Playlist.PlaylistLoader(playlist);

			if (playlistPersister != null) {
				try {
					// save the playlist and broadcast a message on success
					playlistPersister.save(this,
							filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					playlistSaved = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Every path that misses the success step (null playlist, empty filename, an IOException)
		// ends with ERROR_SAVING and an error broadcast.
		if (!playlistSaved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

}
