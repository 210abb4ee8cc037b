/*
 * Runs playlist work on a background worker thread for three requests, load, expand and save, each
 * arriving as an intent whose action is the shared prefix plus a suffix. Each step records a
 * PlaylistStatus both in a field and in private SharedPreferences, so other components can read
 * progress through the static helpers without binding to the service. Results go out as local
 * broadcasts that carry the filename, playlist id or status. The built playlist is kept in a
 * static field, so expand and save act on whatever an earlier load or setCurrentPlaylist stored
 * there. A cancel request is handled on the main thread in onStartCommand and sets flags that the
 * worker checks between steps.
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

public class Audioplayer_1588497709_e53e126eab_PlaylistManager extends IntentService {
	/**
	 * Reassigned on each load or save so onDestroy and onStartCommand can mark the running loader
	 * cancelled from another thread; volatile makes that write visible to the worker.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Static, so it outlives a single service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set to true by a cancel request and never reset, so every later load or expand handled by
	 * this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1588497709_e53e126eab_PlaylistManager() {
		super("Audioplayer_1588497709_e53e126eab_PlaylistManager");
	}

	static Intent createLoadIntent(Context context, String filename)
	{
	    Intent intent = new Intent(Audioplayer_1588497709_e53e126eab_PlaylistManager.getActionPrefix() + "action.LOAD", null, context, Audioplayer_1588497709_e53e126eab_PlaylistManager.class);
	    intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", filename);
	    // A max age of 0 turns the staleness check off, because loadPlaylist only compares ages
	    // when maxAge is greater than 0.
	    intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS", (long)0);
	    return intent;
	}

	/**
	 * Returns the built playlist, or null when loading failed, was cancelled, found no file or
	 * found the file too old; the reason is left in status for the caller's broadcast.
	 */
	private Playlist loadPlaylist(String path, long maxAge) {
		Playlist playlist = null;
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {
			PlaylistStatus loadingStatus = null;
			try {
				long now = System.currentTimeMillis();
				playlistFile.load(this, path);
				if (playlistFile.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				// Returns null; a failure has set ERROR_LOADING, a cancel leaves LOADING.
				if (playlistFile.isCancelled() || playlistFile.hasFailed())
					return playlist;
				// Example: now 10,000 and timestamp 4,000 give an age of 6,000, which is stale
				// when maxAge is 5,000; a negative age, meaning a timestamp later than now, also
				// counts as stale.
				long fileAge = now - playlistFile.timestamp;
				if (maxAge > 0 && (fileAge < 0 || fileAge > maxAge)) {
					// Old playlist — one day by default
					loadingStatus = PlaylistStatus.STALE;
					setStatus(loadingStatus);
					return playlist;
				}
				playlist = playlistFile.createPlaylist(this);
				loadingStatus = PlaylistStatus.FRESH;
				setStatus(loadingStatus);
				// AudioService hears about the playlist here, before onHandleIntent checks for
				// cancellation and broadcasts.
				AudioService.onPlaylistLoaded(playlist);
			} catch (FileNotFoundException e) {
				loadingStatus = PlaylistStatus.NOT_FOUND;
				setStatus(loadingStatus);
			} catch (IOException e) {
				loadingStatus = PlaylistStatus.ERROR_LOADING;
				e.printStackTrace();
				setStatus(loadingStatus);
			}
		}
		return playlist;
	}

	/**
	 * Reads only the persisted value, so it works from any context; with no stored key it returns
	 * UNKNOWN, and a stored name that matches no enum constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPref = ctx.getSharedPreferences("com.meldatec.hidayah.Audioplayer_1588497709_e53e126eab.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPref != null && sharedPref.contains("STATUS")) {
			String statusName = sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}

	/**
	 * Every action and broadcast name is this prefix plus a suffix, for example the prefix
	 * followed by "action.LOAD".
	 */
	public static String getActionPrefix() {
		return "com.meldatec.hidayah.Audioplayer_1588497709_e53e126eab.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1588497709_e53e126eab_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * A null playlist, null path or empty path skips the write and goes straight to ERROR_SAVING
	 * with an error broadcast; an IOException takes the same error path after the stack trace is
	 * printed.
	 */
	private void savePlaylist(Playlist playlist, String path) {
		boolean error = (playlist == null || path == null || "".equals(path));
		if (!error) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile == null) return;
	    	try {
				playlistFile.save(this, path);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(path);
			} catch (IOException e) {
				e.printStackTrace();
				error = true;
			}
		}
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(path, null);
		}
	}

	/**
	 * Keeps the field and the stored preference in step; broadcasts read the field, and other
	 * components read the preference.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String statusKey, PlaylistStatus statusValue) {
		SharedPreferences sharedPref = getSharedPreferences("com.meldatec.hidayah.Audioplayer_1588497709_e53e126eab.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPref != null) {
		    SharedPreferences.Editor editor = sharedPref.edit();
		    if (editor != null) {
				editor.putString(statusKey, statusValue.name());
				// commit writes synchronously, so a getStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
		    }
		}
	}

	/**
	 * The STATUS extra comes from the current field, so every caller sets the status first.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper ctx) {
		return getStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The broadcast helpers use this manager, so they can only run after onCreate.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader that is saving is left to finish; otherwise a loader that has started is marked
		// cancelled, and a started expander is cancelled too.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null) {
				if (playlistFile.isRunning() || playlistFile.isStarted()) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isRunning() || playlistExpander.isStarted()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ((getActionPrefix() + "action.LOAD").equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME");
				// When the extra is absent the default is 86,400,000 ms, which is 24 hours;
				// createLoadIntent always sends 0 instead.
				final long maxAge = intent.getLongExtra("com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// A cancel can arrive on the main thread while loadPlaylist runs, so the
					// service flag and both workers' own cancelled states are checked before any
					// result is reported.
					if (!cancelled && (playlistFile == null || !playlistFile.isCancelled())
							&& (playlistExpander == null || !playlistExpander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The current playlist is stored before the broadcast, so
								// receivers that call getCurrentPlaylist get the new one.
								setCurrentPlaylist(playlist);
								broadcastIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", filename);
								broadcastIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells receivers why nothing loaded, such as STALE,
							// NOT_FOUND or ERROR_LOADING.
							broadcastIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// Reached when the FILENAME extra is missing or empty, so no load is tried.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ((Audioplayer_1588497709_e53e126eab_PlaylistManager.getActionPrefix() + "action.EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist currentPlaylist = Audioplayer_1588497709_e53e126eab_PlaylistManager.getCurrentPlaylist();
				if (currentPlaylist != null) {
					// The id is kept so error broadcasts after expansion can name the playlist
					// that was being expanded.
					String currentPlaylistId = currentPlaylist.id;
					// Each resource id defaults to 0 when its extra is absent; 0 is not a valid
					// resource id, and getStringArray throws Resources.NotFoundException for it.
					int filesRes = intent.getIntExtra("com.meldatec.hidayah.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesRes = intent.getIntExtra("com.meldatec.hidayah.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsRes = intent.getIntExtra("com.meldatec.hidayah.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypeRes = intent.getIntExtra("com.meldatec.hidayah.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String path = intent.getStringExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME");
					// A null path passes this test, since "".equals(null) is false, and is then
					// rejected inside savePlaylist with ERROR_SAVING.
					boolean savePlaylist = !"".equals(path)
							&& intent.getBooleanExtra("com.meldatec.hidayah.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist playlist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					} else {
						Resources res = getResources();
						if (res != null) {
							// The new expander reuses the current playlist's id and name, so the
							// expanded playlist keeps its identity.
							playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
							if (playlistExpander != null) {
								String[] files = res.getStringArray(filesRes);
								String[] titles = res.getStringArray(titlesRes);
								String[] descriptions = res.getStringArray(descriptionsRes);
								String[] trackTypes = res.getStringArray(trackTypeRes);
								playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the playlist as it was before expansion, since the
						// current playlist is only replaced a few lines below.
						AudioService.onPlaylistExpanded(currentPlaylist);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// Saving only runs after the expanded playlist has become current and
						// PLAYLIST_EXPANDED has gone out.
						if (savePlaylist) {
							savePlaylist(playlist, path);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ((Audioplayer_1588497709_e53e126eab_PlaylistManager.getActionPrefix() + "action.SAVE").equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current now; a null playlist ends in ERROR_SAVING
				// inside savePlaylist.
				Playlist currentPlaylist = Audioplayer_1588497709_e53e126eab_PlaylistManager.getCurrentPlaylist();
				String path = intent.getStringExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, path);
			} else if ((Audioplayer_1588497709_e53e126eab_PlaylistManager.getActionPrefix() + "action.CANCEL").equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

    /**
     * Runs on the main thread before the intent joins the worker queue, so a cancel takes effect
     * while a load or expand is still in progress.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	if (intent != null) {
			final String action = intent.getAction();
			if ((Audioplayer_1588497709_e53e126eab_PlaylistManager.getActionPrefix() + "action.CANCEL").equals(action)) {
				cancelled = true;
				if (playlistFile != null)
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();
				// The cancel intent still goes on to super and is queued, but onHandleIntent does
				// nothing with it.
				stopSelf();
			}
    	}
    	return super.onStartCommand(intent, flags, startId);
    }
}
