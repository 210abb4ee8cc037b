/*
 * Runs playlist jobs on the service's worker thread, one queued intent at a time: it loads a
 * playlist from a file, expands the current playlist with tracks from string-array resources, or
 * saves the current playlist to a file. Each job records its progress in a status that is kept
 * both in a field and in private shared preferences, so the static isLoading, isExpanding and
 * isSaving queries work without a service instance. Results go out as local broadcasts that carry
 * the status name, file name or playlist id. A cancel request is handled on the main thread in
 * onStartCommand, which flags the loader and expander the worker may be using, so those fields and
 * the flags are volatile. The playlist from the last successful load or expansion is held in a
 * static field that the expand and save jobs read.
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

public class Audioplayer_1588497721_35798f9051_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives service instances: it is replaced only after a successful load or
	 * expansion and is read by the expand and save jobs.
	 */
	private static Playlist currentPlaylist  = null;

	/**
	 * Replaced at the start of every load and save, so onStartCommand and onDestroy always reach
	 * the most recent loader.
	 */
	private volatile Playlist.PlaylistLoader loader = null;
	private volatile Playlist.PlaylistExpander expander = null;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel request. It is checked after a load and before an expansion starts.
	 */
	private volatile boolean cancelled = false;

	private static final String PREF_STATUS = "STATUS";

	private static final String ACTION_PREFIX =
			"com.meldatec.hidayah.Audioplayer_1588497721_35798f9051.PlaylistManager.";
	private static final String APP_NAME =
			"com.meldatec.hidayah.Audioplayer_1588497721_35798f9051.PlaylistManager";

	private static final String EXTRA_PREFIX = "com.meldatec.hidayah.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/**
	 * 86400000 ms is 24 hours, the age limit used when a load intent carries no max-age extra.
	 */
	private static final long DEFAULT_PLAYLIST_MAX_AGE_MILLISECS = 86400000L;

	public static final String ACTION_LOAD = 
			ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = 
			ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = 
			ACTION_PREFIX + "action.CANCEL";
	public static final String ACTION_SAVE = 
			ACTION_PREFIX + "action.SAVE";

	public static final String ACTION_PLAYLIST_LOADED = 
			ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = 
			ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = 
			ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = 
			ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR = 
			ACTION_PREFIX + "broadcast.ERROR";

	/**
	 * The field and the stored preference must change together: the broadcasts read the field,
	 * while the static queries read the preference.
	 */
	private void setStatus(PlaylistStatus aStatus) {
		status = aStatus;
		saveStatus(PREF_STATUS, status);
	}

	/**
	 * commit() writes synchronously, which is acceptable here because callers run on the worker
	 * thread.
	 */
	private void saveStatus(final String key, final PlaylistStatus aStatus) {
		SharedPreferences aPreferences = getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
		if (aPreferences != null) {
			SharedPreferences.Editor aPrefsEd = aPreferences.edit();
			if (aPrefsEd != null) {
				aPrefsEd.putString(key, aStatus.name());
				aPrefsEd.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet under PREF_STATUS.
	 */
	static PlaylistStatus readStatus(final ContextWrapper aContextWrapper) {
		PlaylistStatus aStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences aPreferences = aContextWrapper.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
		if ((aPreferences != null) &&
				(aPreferences.contains(PREF_STATUS))) {
			aStatus = PlaylistStatus.valueOf(aPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return aStatus;
	}

	static void setCurrentPlaylist(Playlist aCurrentPlaylist) {
		currentPlaylist = aCurrentPlaylist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * EXPANDING counts as loading as well as saving (see isSaving), so both queries report true
	 * while an expansion runs.
	 */
	static boolean isLoading(final ContextWrapper aContextWrapper) {
		PlaylistStatus aStatus = readStatus(aContextWrapper);
		return (aStatus == PlaylistStatus.LOADING) || (aStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(final ContextWrapper aContextWrapper) {
		PlaylistStatus aStatus = readStatus(aContextWrapper);
		return (aStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(final ContextWrapper aContextWrapper) {
		PlaylistStatus aStatus = readStatus(aContextWrapper);
		return (aStatus == PlaylistStatus.SAVING) || (aStatus == PlaylistStatus.EXPANDING);
	}

	private LocalBroadcastManager localBroadcastManager = null;

	@Override
	public void onDestroy() {
		// While the status is SAVING the loader is writing a file, so it is not marked cancelled;
		// only a started or running loader or expander is stopped.
		if ((status != PlaylistStatus.SAVING) &&
				(loader != null) &&
				(loader.isStarted() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((expander != null) &&
				(expander.isStarted() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent aIntent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel takes effect while the
		// worker is still busy. The intent is then still passed to super and queued, but
		// onHandleIntent has no branch for ACTION_CANCEL, so it does nothing there.
		if ((aIntent != null) &&
				(ACTION_CANCEL.equals(aIntent.getAction()))) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(aIntent, flags, startId);
	}

	public Audioplayer_1588497721_35798f9051_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1588497721_35798f9051_PlaylistManager");
	}

	@Override
	protected void onHandleIntent(Intent aIntent) {
		if (aIntent != null) {
			final String anAction = aIntent.getAction();
			if (ACTION_LOAD.equals(anAction)) {
				// The status is set before the extras are read, so isLoading reports true for the
				// whole load, including the early error path.
				setStatus(PlaylistStatus.LOADING);
				String aFileName = aIntent.getStringExtra(EXTRA_FILENAME);
				final long aMaxAgeMillisecs = aIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_PLAYLIST_MAX_AGE_MILLISECS);
				if ((aFileName != null) && !"".equals(aFileName)) {
					Playlist aPlaylist = loadPlaylist(aFileName, aMaxAgeMillisecs);
					// A cancel seen after the load wins even if a playlist was read: the status
					// becomes CANCELLED_LOADING, an ERROR broadcast is sent, and currentPlaylist
					// stays as it was.
					if (cancelled ||
							((loader != null) && loader.isCancelled()) ||
							((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(aFileName, null);
						return;
					}
					if (aPlaylist != null) {
						if (aPlaylist != null) {
							Intent anIntent = new Intent();
							anIntent.setAction(ACTION_PLAYLIST_LOADED);
							anIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = aPlaylist;
							anIntent.putExtra(EXTRA_FILENAME, aFileName);
							anIntent.putExtra(EXTRA_PLAYLIST_ID, aPlaylist.id);
							localBroadcastManager.sendBroadcast(anIntent);
						}
					} else {
						// NOT_LOADED carries the status that loadPlaylist left, for example STALE,
						// NOT_FOUND or ERROR_LOADING.
						Intent anIntent = new Intent();
						anIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						anIntent.addCategory(Intent.CATEGORY_DEFAULT);
						anIntent.putExtra(EXTRA_STATUS, status.name());
						anIntent.putExtra(EXTRA_FILENAME, aFileName);
						localBroadcastManager.sendBroadcast(anIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(aFileName, null);
				}
			} else if (ACTION_EXPAND.equals(anAction)) {
				// Builds a new playlist that keeps the current playlist's id, name, description,
				// author and type, and adds tracks from four parallel string arrays whose resource
				// ids come from extras.
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist aTrialsPlaylist = 
						Audioplayer_1588497721_35798f9051_PlaylistManager.getCurrentPlaylist();
				if (aTrialsPlaylist != null) {
					final String aTrialsPlaylistId = aTrialsPlaylist.id;
					final int aFileNamesResId = aIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int aTitlesResId = aIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int aDescriptionsResId = aIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int aTrackTypesResId = aIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String aFileName = aIntent.getStringExtra(EXTRA_FILENAME);
					// A null file name passes the empty-string test, because "".equals(null) is
					// false, so with the flag set savePlaylist runs and reports ERROR_SAVING.
					final boolean saveAfterExpand = !"".equals(aFileName) &&
							aIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist aPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, aTrialsPlaylist.id);
						return;
					} else if (aTrialsPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							// Stored in the field before addTracks runs, so a cancel arriving
							// meanwhile can reach it; the second cancel check follows the build.
							expander = new Playlist.PlaylistExpander(aTrialsPlaylist.id, aTrialsPlaylist.name);
							if (expander != null) {
								final String[] someFileNames = res.getStringArray(aFileNamesResId);
								final String[] someTitles = res.getStringArray(aTitlesResId);
								final String[] someDescriptions = res.getStringArray(aDescriptionsResId);
								final String[] someTrackTypes = res.getStringArray(aTrackTypesResId);
								expander.description = aTrialsPlaylist.description;
								expander.author = aTrialsPlaylist.author;
								expander.type = aTrialsPlaylist.type;
								aPlaylist = expander.addTracks(someFileNames, someTitles, someDescriptions, someTrackTypes).build();
							}
						}
					}
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, aTrialsPlaylistId);
						return;
					}
					// On success the status becomes EXPANDED, AudioService receives the playlist
					// the expansion started from, and currentPlaylist becomes the new playlist
					// before the EXPANDED broadcast and any save.
					if (aPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(aTrialsPlaylist);
						if (aPlaylist != null) {
							Intent anIntent = new Intent();
							anIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							anIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = aPlaylist;
							anIntent.putExtra(EXTRA_PLAYLIST_ID, aPlaylist.id);
							localBroadcastManager.sendBroadcast(anIntent);
						}
						if (saveAfterExpand) {
							savePlaylist(aPlaylist, aFileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, aTrialsPlaylistId);
					}
				} else {
					// Without a current playlist there is nothing to expand, so the ERROR
					// broadcast carries neither a file name nor a playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(anAction)) {
				// Saves whatever currentPlaylist holds; savePlaylist reports ERROR_SAVING if it is
				// null.
				setStatus(PlaylistStatus.SAVING);
				Playlist aPlaylist = 
						Audioplayer_1588497721_35798f9051_PlaylistManager.getCurrentPlaylist();
				String aFileName = aIntent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(aPlaylist, aFileName);
			}
		}
	}

	/**
	 * Returns null on cancel, read failure, stale file or exception. The status records which case
	 * applied, except on cancel, where it is left as it was.
	 */
	private Playlist loadPlaylist(final String aFileName, final long aMaxAgeMillisecs) {
		Playlist aPlaylist = null;
		// Kept in the field so that onStartCommand can mark it cancelled during load().
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before load(), so the time spent reading does not add to the age.
				final long aNowMillisecs = System.currentTimeMillis();
				loader.load(this, aFileName);
				if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if (loader.isCancelled() ||
						loader.hasFailed()) {
					return aPlaylist;
				}
				// A max age of 0 or less turns the check off. A negative age (timestamp in the
				// future) counts as stale. Example: limit 86400000, timestamp 90000000 ms before
				// now, age 90000000 > limit, so STALE.
				final long anAgeMillisecs = aNowMillisecs - loader.timestamp;
				if ((aMaxAgeMillisecs > 0) &&
						((anAgeMillisecs < 0) ||
								(anAgeMillisecs > aMaxAgeMillisecs))) {
					setStatus(PlaylistStatus.STALE);
					return aPlaylist;
				}
				aPlaylist = loader.createPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(aPlaylist);
			} catch (FileNotFoundException aFileNotFound) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException anIOException) {
				anIOException.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return aPlaylist;
	}

	private void savePlaylist(final Playlist aPlaylist, final String aFileName) {
		// A null playlist, or a null or empty file name, ends with ERROR_SAVING and an ERROR
		// broadcast, without creating a loader.
		if ((aPlaylist == null) ||
				(aFileName == null) || 
				("".equals(aFileName))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(aFileName, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replaces the loader field with one that wraps the playlist for writing; onDestroy leaves
		// it alone because the status is now SAVING.
		loader = new Playlist.PlaylistLoader(aPlaylist);
		if (loader == null) { // should never happen
			return;
		}
		try {
			loader.save(this, aFileName);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(aFileName);
		} catch (IOException anIOException) {
			anIOException.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(aFileName, null);
		}
	}

	private void broadcastPlaylistSaved(final String aFileName) {
		Intent anIntent = new Intent();
		anIntent.setAction(ACTION_PLAYLIST_SAVED);
		anIntent.addCategory(Intent.CATEGORY_DEFAULT);
		anIntent.putExtra(EXTRA_FILENAME, aFileName);
		localBroadcastManager.sendBroadcast(anIntent);
	}

	private void broadcastError(final String aFileName, final String aPlaylistId) {
		Intent anIntent = new Intent();
		anIntent.setAction(ACTION_ERROR);
		anIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the status field at send time, so callers set the status first. The file-name and
		// id extras are added only when they are non-null.
		anIntent.putExtra(EXTRA_STATUS, status.name());
		if (aFileName != null) {
			anIntent.putExtra(EXTRA_FILENAME, aFileName);
		}
		if (aPlaylistId != null) {
			anIntent.putExtra(EXTRA_PLAYLIST_ID, aPlaylistId);
		}
		localBroadcastManager.sendBroadcast(anIntent);
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Builds an explicit LOAD intent for this service with the age check switched off, so a file
	 * loaded this way is never reported as STALE.
	 */
	static Intent createLoadIntent(final Context aContext, final String aFileName) {
		Intent anIntent = new Intent(ACTION_LOAD,
				null,
				aContext,
				Audioplayer_1588497721_35798f9051_PlaylistManager.class);
		anIntent.putExtra(EXTRA_FILENAME, aFileName);
		anIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // 0 disables the age check
		return anIntent;
	}
}
