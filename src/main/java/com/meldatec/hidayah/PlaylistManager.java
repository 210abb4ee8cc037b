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

/**
 * Intent service that loads, expands and saves playlists on its own worker thread and broadcasts the results.
 */
public class PlaylistManager extends IntentService {

	static final String ACTION_LOAD = "com.meldatec.hidayah.Audioplayer_1588497721_7b7122243c.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.meldatec.hidayah.Audioplayer_1588497721_7b7122243c.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.meldatec.hidayah.Audioplayer_1588497721_7b7122243c.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL = "com.meldatec.hidayah.Audioplayer_1588497721_7b7122243c.PlaylistManager.action.CANCEL";

	static final String BROADCAST_PLAYLIST_LOADED = "com.meldatec.hidayah.Audioplayer_1588497721_7b7122243c.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_NOT_LOADED = "com.meldatec.hidayah.Audioplayer_1588497721_7b7122243c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.meldatec.hidayah.Audioplayer_1588497721_7b7122243c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.meldatec.hidayah.Audioplayer_1588497721_7b7122243c.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = "com.meldatec.hidayah.Audioplayer_1588497721_7b7122243c.PlaylistManager.broadcast.ERROR";

	static final String EXTRA_FILENAME = "com.meldatec.hidayah.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_STATUS = "com.meldatec.hidayah.PlaylistManager.extra.STATUS";
	static final String EXTRA_PLAYLIST_ID = "com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_FILES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.meldatec.hidayah.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/** Name of the shared preferences holding the last operation status. */
	private static final String PREFS_NAME = "com.meldatec.hidayah.Audioplayer_1588497721_7b7122243c.PlaylistManager";

	/** Preference key of the last operation status. */
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Create a new PlaylistManager intent.
	 * 
	 * @return Intent for loading the persisted playlist with the specified file name, regardless of its age.
	 */
	static Intent newLoadIntent(final Context context, final String filename) {

		final Intent intent = new Intent(PlaylistManager.ACTION_LOAD, null, context, PlaylistManager.class);
		intent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
		// A maximum age of 0 makes loadPlaylist accept a saved playlist of any age.
		intent.putExtra(PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Names the worker thread that runs onHandleIntent.
	 */
	public PlaylistManager() { super("Audioplayer_1588497721_7b7122243c_PlaylistManager"); }

	@Override
	protected void onHandleIntent(final Intent intent) {

		// Null intents are ignored.
		if (null != intent) {

			final String action = intent.getAction();
			if (PlaylistManager.ACTION_LOAD.equals(action)) {

				this.setStatus(PlaylistStatus.LOADING);

				// Get playlist intent data
				final String filename = intent.getStringExtra(PlaylistManager.EXTRA_FILENAME);
				// Without this extra the limit defaults to one day: 24 * 60 * 60 * 1000 =
				// 86,400,000 ms.
				final long maxAgeMilliseconds = intent.getLongExtra(PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);
				// A null or empty file name fails at once, without creating a loader.
				if ((null == filename) || ("".equals(filename))) {

					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
				else {

					// Load the persisted playlist
					final Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);

					// Ensure service hasn't been cancelled
					if ((this.cancelled) || ((null != this.playlistPersister) && (this.playlistPersister.isCancelled())) || ((null != this.playlistExpander) && (this.playlistExpander.isCancelled()))) {

						// Checked after the load so that a cancel arriving during the read wins
						// over its result.
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					}
					else {

						// Playlist not (re)loaded?
						if (null == playlist) {

							// A null result means loadPlaylist left status as STALE, NOT_FOUND,
							// or ERROR_LOADING, and receivers read the reason from
							// EXTRA_STATUS.
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PlaylistManager.BROADCAST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(PlaylistManager.EXTRA_STATUS, this.status.name());
							broadcastIntent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
							this.broadcastManager.sendBroadcast(broadcastIntent);
						}
						else {

							// Broadcast playlist loaded
							PlaylistManager.this.broadcastPlaylistLoaded(filename, playlist);
						}

						return;
					}
				}
			}
			else if (PlaylistManager.ACTION_EXPAND.equals(action)) {

				this.setStatus(PlaylistStatus.EXPANDING);

				// Get currently loaded playlist
				final Playlist existingPlaylist = PlaylistManager.loadedPlaylist;
				// Expansion only works on a playlist already cached by a previous load or
				// expansion.
				if (null == existingPlaylist) {

					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
				else {

					final String playlistId = existingPlaylist.id;

					// Get playlist expander properties
					final int filesResourceId = intent.getIntExtra(PlaylistManager.EXTRA_FILES_RES_ID, 0);
					final int titlesResourceId = intent.getIntExtra(PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResourceId = intent.getIntExtra(PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResourceId = intent.getIntExtra(PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(PlaylistManager.EXTRA_FILENAME);
					// An empty file name turns saving off. A null name keeps the flag, and
					// savePlaylist then reports ERROR_SAVING.
					final boolean saveExpandedPlaylist = (("".equals(filename)) ? false : intent.getBooleanExtra(PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false));

					// Load text resources
					Playlist expandedPlaylist = null;
					// A cancel received before expansion starts skips the work entirely.
					if (this.cancelled) {

						// Service has been cancelled
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
						return;
					}
					else {

						if (null != existingPlaylist) {

							final Resources resources = this.getResources();
							if (null != resources) {

								// Kept in a field so onStartCommand and onDestroy can cancel it
								// from the main thread.
								this.playlistExpander = new Playlist.PlaylistExpander(existingPlaylist.id, existingPlaylist.name);
								if (null != this.playlistExpander) {

									final String[] audioFiles = resources.getStringArray(filesResourceId);
									final String[] audioTitles = resources.getStringArray(titlesResourceId);
									final String[] audioDescriptions = resources.getStringArray(descriptionsResourceId);
									final String[] audioTrackTypes = resources.getStringArray(trackTypesResourceId);

									// Expand the existing playlist
									this.playlistExpander.author = existingPlaylist.author;
									this.playlistExpander.description = existingPlaylist.description;
									this.playlistExpander.icon = existingPlaylist.icon;
									this.playlistExpander.type = existingPlaylist.type;
									expandedPlaylist = this.playlistExpander.addTracks(audioFiles, audioTitles, audioDescriptions, audioTrackTypes).build();
								}
							}
						}
					}

					// Ensure expansion hasn't been cancelled
					if ((null != this.playlistExpander) && (this.playlistExpander.isCancelled())) {

						// Expansion has been cancelled
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
					}
					else {

						// Playlist expanded?
						if (null != expandedPlaylist) {

							// AudioService receives the playlist as it was before expansion. The
							// expanded one becomes the cached playlist in the broadcast below.
							this.setStatus(PlaylistStatus.EXPANDED);

							// Inform the audio service
							AudioService.onPlaylistExpanded(existingPlaylist);

							// Broadcast playlist expanded
							PlaylistManager.this.broadcastPlaylistExpanded(expandedPlaylist);

							// Save the expanded playlist?
							if (saveExpandedPlaylist) {

								// Saves the expanded playlist, which the broadcast above has just
								// cached.
								this.savePlaylist(expandedPlaylist, filename);
							}
						}
						else {

							this.setStatus(PlaylistStatus.ERROR_EXPANDING);
							this.broadcastError(null, playlistId);
						}
					}
				}
			}
			else if (PlaylistManager.ACTION_SAVE.equals(action)) {

				this.setStatus(PlaylistStatus.SAVING);
				// Saves whatever is cached at this moment. A null playlist or file name ends in an
				// ERROR_SAVING broadcast.
				this.savePlaylist(PlaylistManager.loadedPlaylist, intent.getStringExtra(PlaylistManager.EXTRA_FILENAME));
			}
			else if (PlaylistManager.ACTION_CANCEL.equals(action)) {}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {

		// This runs on the main thread before the intent is queued, so a cancel reaches work
		// already running on the worker thread. The flag is never reset for this instance. The
		// queued cancel intent itself does nothing.
		if ((null != intent) && (PlaylistManager.ACTION_CANCEL.equals(intent.getAction()))) {

			this.cancelled = true;
			if (null != this.playlistPersister) {

				// The loader is cancelled by setting its state directly, while the expander has a
				// cancel method.
				this.playlistPersister.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (null != this.playlistExpander) {

				this.playlistExpander.cancel();
			}

			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method depends on this, so nothing may broadcast before onCreate.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// Cancel any loader that might still be operating
		if (this.status != PlaylistStatus.SAVING) {

			// While status is SAVING the persister is left alone, so destroying the service does
			// not cancel a save.
			if (null != this.playlistPersister) {

				if ((this.playlistPersister.isStarted()) || (this.playlistPersister.isRunning())) {

					this.playlistPersister.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (null != this.playlistExpander) {

			if ((this.playlistExpander.isStarted()) || (this.playlistExpander.isRunning())) {

				this.playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Load the playlist persisted under the specified file name.
	 * 
	 * @param filename
	 *            {@code String} containing the filename of the playlist file to load.
	 * @param maxAgeMilliseconds
	 *            Maximum age of the persisted playlist; {@code 0} or less accepts any age.
	 * @return {@code Playlist} object, or {@code null} if the persisted playlist is stale or could not be loaded.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds) {

		Playlist loadedPlaylist = null;

		this.playlistPersister = new Playlist.PlaylistLoader();
		if (null != this.playlistPersister) {

			try {

				// Taken before the read, so the age is measured from when loading started.
				final long currentTime = System.currentTimeMillis();

				// Read the persisted playlist and check that it is fresh enough
				this.playlistPersister.load(this, filename);
				if (this.playlistPersister.hasFailed()) this.setStatus(PlaylistStatus.ERROR_LOADING);
				// A cancelled read returns null and leaves the status as the caller set
				// it.
				if ((!this.playlistPersister.isCancelled()) && (!this.playlistPersister.hasFailed())) {

					final long playlistAge = currentTime - this.playlistPersister.timestamp;
					// A negative age, meaning a save time later than now, counts as stale.
					// Example: with a limit of 86,400,000 ms, a file saved 90,000,000 ms ago is
					// STALE.
					if ((maxAgeMilliseconds > 0L) && ((playlistAge < 0L) || (playlistAge > maxAgeMilliseconds))) {

						this.setStatus(PlaylistStatus.STALE);
					}
					else {

						// FRESH is set only after the playlist has been built from the loader.
						loadedPlaylist = this.playlistPersister.createPlaylist(this);

						this.setStatus(PlaylistStatus.FRESH);

						// Inform the audio service
						AudioService.onPlaylistLoaded(loadedPlaylist);
					}
				}
			}
			catch (FileNotFoundException e) {

				// Playlist file wasn't previously saved
				this.setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {

				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return loadedPlaylist;
	}

	private void savePlaylist(final Playlist playlist, final String filename) {

		boolean savingError = false;
		// Validation failures and IO failures share the single error path below.
		if ((null == playlist) || (null == filename) || ("".equals(filename))) {

			savingError = true;
		}
		else {

			this.setStatus(PlaylistStatus.SAVING);
			// Replaces the field so that cancellation and onDestroy act on this save.
			this.playlistPersister = new Playlist.PlaylistLoader(playlist);
			if (null != this.playlistPersister) {

				try {

					playlistPersister.save(this, filename);

					this.setStatus(PlaylistStatus.SAVED);

					// Broadcast playlist saved
					PlaylistManager.this.broadcastPlaylistSaved(filename);
				}
				catch (IOException ex) {

					ex.printStackTrace();
					savingError = true;
				}
			}
		}
		if (savingError) {

			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}
	}

	/**
	 * Broadcast an error together with the current status.
	 * 
	 * @param filename
	 *            {@code String} containing the filename of the playlist, or {@code null}.
	 * @param playlistId
	 *            {@code String} identifier of the playlist, or {@code null}.
	 */
	private void broadcastError(final String filename, final String playlistId) {

		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PlaylistManager.BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers tell the failure kinds apart only by this status name.
		broadcastIntent.putExtra(PlaylistManager.EXTRA_STATUS, this.status.name());
		if (null != filename) {

			broadcastIntent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (null != playlistId) {

			broadcastIntent.putExtra(PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		this.broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void writeStatus(final String extraName, final PlaylistStatus status) {

		final SharedPreferences prefs = PlaylistManager.this.getSharedPreferences(PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
		if (null != prefs) {

			final SharedPreferences.Editor editor = prefs.edit();
			if (null != editor) {

				editor.putString(extraName, status.name());
				// commit writes synchronously, so readStatus sees the new value once setStatus
				// returns.
				editor.commit();
			}
		}
	}

	/**
	 * @param status
	 *            {@code PlaylistStatus} value indicating the current operation state of the playlist manager.
	 */
	private void setStatus(final PlaylistStatus status) {

		// The field feeds this instance's broadcasts; the preference lets other components poll
		// the status through readStatus.
		this.status = status;
		PlaylistManager.this.writeStatus(PlaylistManager.PREF_STATUS, status);
	}

	/**
	 * Broadcast that a playlist has been saved.
	 * 
	 * @param filename
	 *            {@code String} containing the file name of the saved playlist.
	 */
	private void broadcastPlaylistSaved(final String filename) {

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Read last playlist operation status.
	 * 
	 * @return {@code PlaylistStatus} value of the last operation, or {@code UNKNOWN} if none has been stored.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
		if ((null != prefs) && (prefs.contains(PlaylistManager.PREF_STATUS))) {

			// Stored names must match PlaylistStatus constants, because valueOf throws on an
			// unknown name. Renaming a constant breaks reading values already stored.
			status = PlaylistStatus.valueOf(prefs.getString(PlaylistManager.PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * @return Prefix of this service's intent action names.
	 */
	public static String getActionPrefix() {
		// Must stay equal to the start of the ACTION_ and BROADCAST_ constants. The EXTRA_
		// constants use a different prefix.
		return "com.meldatec.hidayah.Audioplayer_1588497721_7b7122243c.PlaylistManager.";
	}

	/**
	 * Set the cached currently loaded playlist.
	 */
	static void setLoadedPlaylist(final Playlist playlist) { loadedPlaylist = playlist; }

	/**
	 * The cache is static, so it outlives any single service instance within the process.
	 */
	static Playlist getLoadedPlaylist() { return loadedPlaylist; }

	/**
	 * Check if the playlist manager is expanding a playlist.
	 * 
	 * @return {@code true} if the last stored status is expanding.
	 */
	static boolean isExpanding(final ContextWrapper context) {

		// Read last operation status and check status codes
		final PlaylistStatus status = PlaylistManager.readStatus(context);
		// Reflects the last stored status, which persists after the service stops.
		return (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Check if the playlist manager is loading or expanding a playlist.
	 * 
	 * @return {@code true} if the last stored status is loading or expanding.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {

		// Read last operation status and check status codes
		final PlaylistStatus status = PlaylistManager.readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Check if the playlist manager is saving or expanding a playlist.
	 * 
	 * @return {@code true} if the last stored status is saving or expanding.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context) {

		// Read last operation status and check status codes
		final PlaylistStatus status = PlaylistManager.readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Broadcast that the playlist has been loaded.
	 * 
	 * @param filename
	 *            {@code String} containing the file name of the persisted playlist.
	 * @param playlist
	 *            {@code Playlist} loaded, and set as the currently loaded playlist in the playlist manager.
	 */
	private void broadcastPlaylistLoaded(final String filename, final Playlist playlist) {

		if (null != playlist) {

			final Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(PlaylistManager.BROADCAST_PLAYLIST_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

			// Cache the loaded playlist
			PlaylistManager.loadedPlaylist = playlist;

			broadcastIntent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
			broadcastIntent.putExtra(PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
			this.broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Broadcast that the playlist has been expanded.
	 * 
	 * @param playlist
	 *            {@code Playlist} that has been expanded; it also becomes the currently loaded playlist.
	 */
	private void broadcastPlaylistExpanded(final Playlist playlist) {

		if (null != playlist) {

			// As with loading, the cache is updated before the broadcast goes out.
			final Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

			// Cache the expanded playlist
			PlaylistManager.loadedPlaylist = playlist;

			broadcastIntent.putExtra(PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
			this.broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Shared by all service instances, and written both here and through setLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist;

	/** Loader used for reading and writing the persisted playlist. */
	private volatile Playlist.PlaylistLoader playlistPersister;

	/** Expander of the currently loaded playlist. */
	private volatile Playlist.PlaylistExpander playlistExpander;

	/** Flag indicating the service has been cancelled. */
	private volatile boolean cancelled;

	/** Operation status of the playlist manager. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/** Broadcast manager for sending the results. */
	private LocalBroadcastManager broadcastManager;
}
