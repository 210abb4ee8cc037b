/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and keeps the resulting playlist in a static field that other components read through
 * getCurrentPlaylist. Each step sets a status that is kept in a field and also committed to shared
 * preferences, so the static readers can report progress without binding to the service. Outcomes
 * go out as local broadcasts carrying the filename, the playlist id or the status name. A CANCEL
 * intent is acted on at once in onStartCommand on the main thread: it flags the active loader or
 * expander, and the worker checks those flags after loading or building.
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

public class Audioplayer_1588497724_03528e3f69_PlaylistManager extends IntentService {
	/**
	 * Written by the worker thread and read by onDestroy on the main thread, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives a service instance; LOAD and EXPAND replace it on success, and SAVE
	 * and EXPAND read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Replaced by each load or save, so onDestroy and the cancel path flag the instance the worker
	 * is currently using.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander builder;
	/**
	 * Set by a CANCEL intent; nothing in this class resets it, so it stays set for the rest of
	 * this instance's life.
	 */
	private volatile boolean cancelled;
	/**
	 * Assigned in onCreate; every broadcast helper depends on it.
	 */
	private LocalBroadcastManager broadcastManager;


	public Audioplayer_1588497724_03528e3f69_PlaylistManager() {
		super("Audioplayer_1588497724_03528e3f69_PlaylistManager");
	}


	// static methods ------------------------------------------------------------------------

	public static String getActionPrefix() {
		// The action strings tested in onHandleIntent are this prefix followed by suffixes such as
		// action.LOAD.
		return "com.meldatec.hidayah.Audioplayer_1588497724_03528e3f69.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}


	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}



	/**
	 * Returns UNKNOWN when no status was ever stored; a stored name that matches no PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus r = PlaylistStatus.UNKNOWN;
		SharedPreferences p = context.getSharedPreferences(
				"com.meldatec.hidayah.Audioplayer_1588497724_03528e3f69.PlaylistManager",
				MODE_PRIVATE);
		if ( p != null ) {
			if ( p.contains("STATUS") ) {
				String s = p.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				r = PlaylistStatus.valueOf(s);
			}
		}
		return r;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		boolean r = ( s == PlaylistStatus.LOADING ) || ( s == PlaylistStatus.EXPANDING );
		return r;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		boolean r = ( s == PlaylistStatus.SAVING ) || ( s == PlaylistStatus.EXPANDING );
		return r;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		return s == PlaylistStatus.EXPANDING;
	}

	// factory
	static Intent createLoadIntent(Context context, String filename) {
		// A max age of 0 turns off the staleness test in loadPlaylist, so a playlist loaded
		// through this factory is accepted however old its timestamp is.
		Intent r = new Intent("com.meldatec.hidayah.Audioplayer_1588497724_03528e3f69.PlaylistManager.action.LOAD",
				null, context, Audioplayer_1588497724_03528e3f69_PlaylistManager.class);
		r.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", filename);
		r.putExtra("com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return r;
	}


	// methods -------------------------------------------------------------------------------

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	// originates in service ui thread
    @Override
    public void onDestroy() {
		// While saving, the loader is writing the file, so it is left alone; otherwise a started
		// or running load is marked CANCELLED for the worker to notice.
		if ( this.status != PlaylistStatus.SAVING ) {
			if ( (this.loader != null)    &&
					( this.loader.isStarted() ||
						this.loader.isRunning() )
					) {
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// The expander is cancelled whatever the status is.
		if ( (this. builder != null) &&
				( this.builder.isStarted() ||
						this.builder.isRunning() ) ) {
			this.builder.cancel();
		}
		super.onDestroy();
    }


	// originates in playlist_manager service thread
    @Override
	protected void onHandleIntent(Intent intent) {

		if ( intent != null ) {

			final String action = intent.getAction();
			if ( "com.meldatec.hidayah.Audioplayer_1588497724_03528e3f69.PlaylistManager.action.LOAD".equals(action) ) {
				// The status is persisted before any work, so isLoadingOrExpanding reports true
				// for the whole load.
				this.setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms when the extra is absent; createLoadIntent always sends
				// 0, which skips the age test.
				long maxAgeMillis = intent.getLongExtra(
						"com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);

				if ( (filename != null) && !"".equals(filename) ) {
					// do the loading
					Playlist p = this.loadPlaylist(filename, maxAgeMillis);

					// Cancellation is checked before the result, so a playlist returned by a load
					// that was then cancelled is dropped and only an error broadcast with the
					// filename goes out.
					if ( this.cancelled ||
						( (loader    != null) && loader.isCancelled() ) ||
						( (builder   != null) && builder.isCancelled() )
							) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);

					} else if ( p != null ) {
						if ( p != null ) {
							Intent response = new Intent();
							response.setAction("com.meldatec.hidayah.Audioplayer_1588497724_03528e3f69.PlaylistManager.broadcast.PLAYLIST_LOADED");
							response.addCategory(
									Intent.CATEGORY_DEFAULT);

							// Published before the broadcast, so receivers that call
							// getCurrentPlaylist get the new playlist.
							currentPlaylist = p;

							response.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME",
								filename);
							response.putExtra("com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID",
									p.id);

							broadcastManager.sendBroadcast(response);
						}
					} else {  // not cancelled and not found
						// Reached when loadPlaylist returns null without a cancel; the status
						// extra tells receivers the reason, such as NOT_FOUND, STALE or
						// ERROR_LOADING.
						Intent response = new Intent();
						response.setAction("com.meldatec.hidayah.Audioplayer_1588497724_03528e3f69.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						response.addCategory(
								Intent.CATEGORY_DEFAULT);

						response.putExtra("com.meldatec.hidayah.PlaylistManager.extra.STATUS", this.status.name());
						response.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", filename);
						broadcastManager.sendBroadcast(response);
					}
				} else {
					// A missing or empty filename fails without touching the loader.
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}


			} else if ( "com.meldatec.hidayah.Audioplayer_1588497724_03528e3f69.PlaylistManager.action.EXPAND".equals(action) ) {
				this.setStatus(PlaylistStatus.EXPANDING);

				Playlist p = Audioplayer_1588497724_03528e3f69_PlaylistManager.getCurrentPlaylist();
				if ( p != null ) {
					String oldId = p.id;
					// A missing resource id defaults to 0, which names no resource, so the
					// getStringArray call below would throw Resources.NotFoundException.
					int filesResId = intent.getIntExtra(
							"com.meldatec.hidayah.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra(
							"com.meldatec.hidayah.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra(
							"com.meldatec.hidayah.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra(
							"com.meldatec.hidayah.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra(
							"com.meldatec.hidayah.PlaylistManager.extra.FILENAME");
					// A null filename still passes this test, because "".equals(null) is false;
					// savePlaylist then rejects it and reports ERROR_SAVING.
					boolean saveIt = (! "".equals(filename) );

					saveIt &= intent.getBooleanExtra(
							"com.meldatec.hidayah.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							false);

					Playlist q = null;

					// Checked before the expander is created, so a cancel that arrived earlier
					// skips building entirely.
					if ( this.cancelled ) {  // test before new
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, p.id);
						return;

					} else if ( p != null ) {

						Resources r = this.getResources();
						if ( r != null ) {
							// The expander starts from the current id and name, copies name and
							// description, then appends tracks taken from four parallel resource
							// arrays before build returns the new playlist.
							this.builder = new
									Playlist.PlaylistExpander(
										p.id,
										p.name);
							if ( builder != null ) {
								String res[] =
									r.getStringArray(
										filesResId);
								String titles[] =
										r.getStringArray(
												titlesResId);
								String descriptions[] =
										r.getStringArray(
												descriptionsResId);
								String trackType[] =
										r.getStringArray(
												trackTypesResId);
								builder.name = p.name;
								builder.description = p.description;
								q = builder.addTracks(res,
												titles,
												descriptions,
												trackType
												).build();
							}
						}
					}

					// A cancel during building wins over any result, and the error broadcast names
					// the id from before expansion.
					if ( (this.builder != null) &&
									this.builder.isCancelled() ) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, oldId);

					} else if ( q != null ) {
						// AudioService is handed p, the playlist before expansion, while
						// currentPlaylist is replaced by q only afterwards.
						this.setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(p);


						Intent response = new Intent();
						response.setAction("com.meldatec.hidayah.Audioplayer_1588497724_03528e3f69.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						response.addCategory(
								Intent.CATEGORY_DEFAULT);

						currentPlaylist = q;
						response.putExtra("com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID",
								q.id);

						broadcastManager.sendBroadcast(response);

						// Saving runs after the expanded broadcast on the same worker thread, so a
						// PLAYLIST_SAVED or ERROR broadcast follows it.
						if ( saveIt ) {
							this.savePlaylist(q, filename);
						}
					} else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, oldId);

					}
				}  else {   // obviously, error
					// With no current playlist, the error broadcast carries neither a filename nor
					// an id.
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);

				}

			} else if ( "com.meldatec.hidayah.Audioplayer_1588497724_03528e3f69.PlaylistManager.action.SAVE".equals(action) ) {
				this.setStatus(PlaylistStatus.SAVING);

				// savePlaylist reports ERROR_SAVING when there is no current playlist or no
				// filename.
				Playlist p = Audioplayer_1588497724_03528e3f69_PlaylistManager.getCurrentPlaylist();
				String filename = intent.getStringExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME");
				this.savePlaylist(p, filename);

			} else if ( "com.meldatec.hidayah.Audioplayer_1588497724_03528e3f69.PlaylistManager.action.CANCEL".equals(action) ) {

			}
		}
	}  // onHandleIntent

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL can reach work already in
	 * progress; super still queues the intent, and onHandleIntent does nothing for it.
	 */
	@Override
	public int onStartCommand(Intent intent,
			int flags,
			int startId
			) {

		if ( (intent != null) && "com.meldatec.hidayah.Audioplayer_1588497724_03528e3f69.PlaylistManager.action.CANCEL".equals(intent.getAction()) ) {
			this.cancelled = true;
			if ( loader != null ) {
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if ( builder != null ) {
				this.builder.cancel();
			}
			this.stopSelf();
		}
		int r = super.onStartCommand(intent, flags, startId);
		return r;
	}



	// private methods

	// originates in playlist_manager service thread
	private void savePlaylist(Playlist p, String filename) {

		// Validation failures skip straight to the ERROR_SAVING broadcast at the end.
		boolean error = (p == null) ||
				(filename == null) ||
				"".equals(filename);
		if ( ! error ) {
			// Needed when called after an expand, where the status is EXPANDED; SAVING also stops
			// onDestroy from flagging this loader.
			this.setStatus(PlaylistStatus.SAVING);

			// Stored in the field so onDestroy and the cancel path can reach the saving loader.
			this.loader = new Playlist.PlaylistLoader(p);
			if ( loader == null ) return;
			try {
				loader.save(this, filename);
				this.setStatus(PlaylistStatus.SAVED);
				this.broadcastSaved(filename);
				return;

			} catch ( IOException e ) {
				// Falls through to the ERROR_SAVING status and broadcast below.
				e.printStackTrace();
			}
		}

		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}


	// originates in playlist_manager service thread
	private Playlist loadPlaylist(final String filename, long maxAgeMillis) {

		Playlist r = null;
		// Returns a playlist only when the load neither fails nor is cancelled and the file is
		// fresh enough; every other path leaves a status explaining the null.
		this.loader = new Playlist.PlaylistLoader();
		if ( loader != null ) {
			try {
				long started = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if ( ( ! loader.isCancelled() ) &&
						(! loader.hasFailed()) ) {
					// Example with a max age of 86400000: started 1000000000 and timestamp
					// 900000000 give a delta of 100000000, which is too old, so the status is
					// STALE and null is returned; a negative delta, meaning a timestamp in the
					// future, is also stale.
					long delta = (started - loader.timestamp);
					if (  (maxAgeMillis > 0L) &&
								((delta < 0L ) ||
									(delta > maxAgeMillis) )
										) {
						this.setStatus(PlaylistStatus.STALE);

					} else {
						// AudioService is told about the playlist before it is returned to
						// onHandleIntent.
						r = loader.createPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(r);
					}
				}
			} catch ( FileNotFoundException e ) {
				// NOT_FOUND leads onHandleIntent to a PLAYLIST_NOT_LOADED broadcast rather than
				// the error one.
				this.setStatus(PlaylistStatus.NOT_FOUND);

			} catch ( IOException e ) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);

			}
		}
		return r;
	}



	private void writeStatus(String whichStatus, PlaylistStatus newStatus) {
		SharedPreferences p = this.getSharedPreferences(
				"com.meldatec.hidayah.Audioplayer_1588497724_03528e3f69.PlaylistManager",
				MODE_PRIVATE);
		if ( p != null ) {
			SharedPreferences.Editor e = p.edit();
			if ( e != null ) {
				e.putString(whichStatus, newStatus.name());
				// commit writes synchronously, so a readStatus call made right afterwards sees the
				// new value.
				e.commit();
			}
		}
	}

	private void setStatus(PlaylistStatus newStatus) {
		// The field and the persisted copy are set together, so broadcasts and readStatus agree.
		this.status = newStatus;
		this.writeStatus("STATUS", newStatus);
	}

	// originates in playlist_manager service thread
	private void broadcastSaved(String filename) {
		Intent response = new Intent();
		response.setAction("com.meldatec.hidayah.Audioplayer_1588497724_03528e3f69.PlaylistManager.broadcast.PLAYLIST_SAVED");
		response.addCategory(
				Intent.CATEGORY_DEFAULT);

		response.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", filename);

		broadcastManager.sendBroadcast(response);
	}


	/**
	 * The status extra comes from the field, so callers set the status first; filename and id are
	 * added only when non-null.
	 */
	private void broadcastError(String filename, String oldId) {
		Intent response = new Intent();
		response.setAction("com.meldatec.hidayah.Audioplayer_1588497724_03528e3f69.PlaylistManager.broadcast.ERROR");
		response.addCategory(
				Intent.CATEGORY_DEFAULT);

		response.putExtra("com.meldatec.hidayah.PlaylistManager.extra.STATUS", this.status.name());
		if ( filename != null ) {
			response.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", filename);
		}
		if ( oldId != null ) {
			response.putExtra("com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID",
					oldId);
		}

		broadcastManager.sendBroadcast(response);
	}
}
