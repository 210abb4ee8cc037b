/*
 * Runs playlist jobs on the IntentService worker thread, one intent at a time, picked by the
 * intent action: load a playlist file, rebuild the current playlist from string-array resources,
 * or save a playlist to a file. Each step records a PlaylistStatus both in the status field and in
 * private shared preferences, so other components can poll progress through the static getStatus
 * helpers without a service instance. Each result is announced as a local broadcast that carries
 * that status. The static currentPlaylist is the shared state: a successful load or expand
 * replaces it, and a save writes it out. A cancel intent is handled on the main thread in
 * onStartCommand and sets flags that the worker checks after the loader or expander returns.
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

public class Audioplayer_1588497698_cc47e95755_PlaylistManager extends IntentService {
	/**
	 * Broadcast extras read this field, so setStatus must run before the broadcast that reports
	 * the outcome.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Static, so it outlives a single service instance; other classes reach it through
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Holds whichever loader ran last, a reader in loadPlaylist or a writer in savePlaylist;
	 * volatile because the main thread marks it cancelled while the worker thread uses it.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander expander;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Set only by a cancel intent and never cleared on this instance, so any later load or expand
	 * on the same instance reports cancellation.
	 */
	private volatile boolean cancelled;
	
	private static final String action = "com.meldatec.hidayah.Audioplayer_1588497698_cc47e95755.PlaylistManager.action.";
	private static final String extra = "com.meldatec.hidayah.PlaylistManager.extra.";
	private static final String broadcast = "com.meldatec.hidayah.Audioplayer_1588497698_cc47e95755.PlaylistManager.broadcast.";
	private static final String PREFIX = "com.meldatec.hidayah.Audioplayer_1588497698_cc47e95755.PlaylistManager.";
	private static final String PREFS_NAME = "com.meldatec.hidayah.Audioplayer_1588497698_cc47e95755.PlaylistManager";
	
	private static final String STATUS_KEY = "STATUS";

	private static final String ACTION_PLAYLIST_LOAD = action + "LOAD";
	private static final String ACTION_EXPAND = action + "EXPAND";
	private static final String ACTION_PLAYLIST_SAVE = action + "SAVE";
	private static final String ACTION_CANCEL = action + "CANCEL";

	private static final String EXTRA_FILENAME = extra + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = extra + "MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = extra + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = extra + "PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = extra + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = extra + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = extra + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = extra + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = extra + "SAVE_AFTER_EXPANDING";

	private static final String BROADCAST_PLAYLIST_LOADED = broadcast + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = broadcast + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = broadcast + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = broadcast + "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = broadcast + "ERROR";

	// One day
	private static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = 86400000L;

	public Audioplayer_1588497698_cc47e95755_PlaylistManager() {
		super("Audioplayer_1588497698_cc47e95755_PlaylistManager");
		// Starts as UNKNOWN in memory only; preferences keep their old value until the first
		// setStatus.
		status = PlaylistStatus.UNKNOWN;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Receivers must register with the same LocalBroadcastManager in this process to get the
		// results.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left to finish; a load in progress is stopped by setting the
		// loader state directly.
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isRunning() || playlistFile.isStarted())) {
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isStarted()))  {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Cancel is checked here, before super queues the intent, because onHandleIntent would
			// only see it after the current job ends; the queued copy then reaches onHandleIntent
			// and does nothing.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
    protected void onHandleIntent(Intent intent) {
		Playlist p;
        if (intent != null) {
		    final String action = intent.getAction();
		    if (ACTION_PLAYLIST_LOAD.equals(action)) {
		    	setStatus(PlaylistStatus.LOADING);
			    final String currentFile = intent.getStringExtra(EXTRA_FILENAME);
			    
			    // Playlists older than this are treated as stale
			    long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);
			    
			    // A null or empty filename gives ERROR_LOADING, and the error broadcast then
			    // carries a filename only if it was non-null.
			    if (currentFile != null && !"".equals(currentFile)) {
				    p = loadPlaylist(currentFile, maxAgeMillisecs);
					// Cancellation is checked first, so any result is dropped and
					// CANCELLED_LOADING replaces the status loadPlaylist set.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(currentFile, null);
					} else if (p != null) {
						broadcastPlaylistLoaded(currentFile, p);
					} else {
						// Reached for stale, missing or unreadable files; the status extra tells
						// receivers which case it was.
						broadcastPlaylistNotLoaded(currentFile);
					}
			    } else {
			    	setStatus(PlaylistStatus.ERROR_LOADING);
			    	broadcastError(currentFile, null);
			    }
			    
		    } else if (ACTION_EXPAND.equals(action)) {
		    	setStatus(PlaylistStatus.EXPANDING);
		    	// Snapshot of the static playlist, because broadcastPlaylistExpanded replaces it
		    	// with the rebuilt one.
		    	Playlist oldPlaylist = currentPlaylist;
		    	p = null;
		    	int filesResId = 0, titlesResId = 0, descResId = 0, typesResId = 0;
		    	boolean saveAfterExpanding = false;
		    	String filename = null, playlistID = null;
		    	if (oldPlaylist != null) {
		    		playlistID = oldPlaylist.id;
			    	filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			    	titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			    	descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			    	typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			    	filename = intent.getStringExtra(EXTRA_FILENAME);
			    	// A null filename passes this test because "".equals(null) is false;
			    	// savePlaylist then reports ERROR_SAVING.
			    	saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		    	
					// An earlier cancel ends the job before any resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						return;
					} else if (oldPlaylist != null) {
				    	Resources res = getResources();
				    	if (res != null) {
							expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);
							if (expander != null) {
					    		String[] files = res.getStringArray(filesResId);
					    		String[] titles = res.getStringArray(titlesResId);
					    		String[] descs = res.getStringArray(descResId);
					    		String[] trackTypes = res.getStringArray(typesResId);
					    		
					    		// Only the tracks come from resources; the id, name, description,
					    		// author, type and icon are carried over from the old playlist.
					    		expander.description = oldPlaylist.description;
					    		expander.author = oldPlaylist.author;
					    		expander.type = oldPlaylist.type;
					    		expander.icon = oldPlaylist.icon;
					    		p = expander.addTracks(files, titles, descs, trackTypes).build();
							}
				    	}
					}
					
					// The expander can be cancelled from the main thread while addTracks or build
					// runs, so this takes priority over a non-null result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else if (p != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the old playlist, and it is notified before the
						// broadcast replaces currentPlaylist with the rebuilt one.
						AudioService.onPlaylistExpanded(oldPlaylist);
						broadcastPlaylistExpanded(p);
						if (saveAfterExpanding) {
							// Runs after the expanded broadcast on the same thread, so the status
							// moves EXPANDED, SAVING, then SAVED or ERROR_SAVING.
							savePlaylist(p, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
		    	} else {
		    		setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		broadcastError(null, null);
		    	}
				
		    } else if (ACTION_PLAYLIST_SAVE.equals(action)) {
		    	setStatus(PlaylistStatus.SAVING);
			    final String currentFile = intent.getStringExtra(EXTRA_FILENAME);
			    // Saves whatever the static playlist holds at this moment; if it is null,
			    // savePlaylist reports ERROR_SAVING.
			    savePlaylist(Audioplayer_1588497698_cc47e95755_PlaylistManager.currentPlaylist, currentFile);
		    } else if (ACTION_CANCEL.equals(action)) {
		    	// Do nothing
		    }
        }
    }
	
	/**
	 * Returns a playlist only when the loader neither failed nor was cancelled and the file's
	 * timestamp is within maxAgeMillisecs, setting FRESH, STALE, NOT_FOUND or ERROR_LOADING along
	 * the way; a cancelled load leaves LOADING for the caller to replace. Example: with the
	 * one-day default and a timestamp 90000000 ms before time, age 90000000 > 86400000, so the
	 * status is STALE and null is returned. A maxAge of 0 or less skips the check, and a negative
	 * age, meaning a timestamp in the future, counts as stale.
	 */
	private Playlist loadPlaylist(final String currentFile, long maxAgeMillisecs) {
		Playlist p = null;
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {
			try {
				// Taken before load so the time spent reading does not count toward the age.
				final long time = System.currentTimeMillis();
				playlistFile.load(this, currentFile);
				if (playlistFile.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					final long age = time - playlistFile.timestamp;
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
						p = null;
					} else {
						p = playlistFile.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService sees the playlist before onHandleIntent broadcasts it and
						// stores it in currentPlaylist.
						AudioService.onPlaylistLoaded(p);
					}
				} else {
					p = null;
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return p;
	}
	
	private void broadcastPlaylistNotLoaded(final String currentFile) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sent as the enum name, such as "STALE", which receivers can turn back with
        // PlaylistStatus.valueOf.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, currentFile);
        broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastError(String currentFile, String playlistID) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (currentFile != null) {
        	intent.putExtra(EXTRA_FILENAME, currentFile);
        }
        if (playlistID != null) {
        	intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistLoaded(final String currentFile, Playlist p) {
		if (p != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
	        intent.addCategory(Intent.CATEGORY_DEFAULT);
	        // Stored before sending, so a receiver that calls getCurrentPlaylist sees the new
	        // playlist.
	        Audioplayer_1588497698_cc47e95755_PlaylistManager.currentPlaylist = p;
	        intent.putExtra(EXTRA_FILENAME, currentFile);
	        intent.putExtra(EXTRA_PLAYLIST_ID, p.id);
	        broadcastManager.sendBroadcast(intent);
		}
	}
	
	/**
	 * Wraps the playlist in a new loader and writes it to the named file; a null playlist or a
	 * null or empty filename gives ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist pNew, final String filename) {
		if (pNew == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the shared loader; because the status is SAVING, onDestroy will not cancel
			// this write.
			playlistFile = new Playlist.PlaylistLoader(pNew);
			if (playlistFile == null) return;
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	private void broadcastSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist p) {
		if (p != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	        intent.addCategory(Intent.CATEGORY_DEFAULT);
	        Audioplayer_1588497698_cc47e95755_PlaylistManager.currentPlaylist = p;
	        intent.putExtra(EXTRA_PLAYLIST_ID, p.id);
	        broadcastManager.sendBroadcast(intent);
		}
	}
	
	/**
	 * Max age 0 turns off the staleness check, so any readable file loads.
	 */
	static Intent newLoadIntent(Context con, String file) {
		Intent i = new Intent(ACTION_PLAYLIST_LOAD, null, con, 
				Audioplayer_1588497698_cc47e95755_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, file);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		return i;
	}
	
	/**
	 * Reads the persisted status, not the instance field, so it works from any component; it
	 * returns UNKNOWN if no status was ever stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper con) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_KEY)) {
			final String statusStr = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusStr);
		}
		return status;
	}
	
	private void putPreference(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so the stored status is
				// current before the broadcast that follows goes out.
				editor.commit();
			}
		}
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putPreference(STATUS_KEY, status);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist p) {
		Audioplayer_1588497698_cc47e95755_PlaylistManager.currentPlaylist = p;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper con) {
		PlaylistStatus status = getStatus(con);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper con) {
		PlaylistStatus status = getStatus(con);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper con) {
		PlaylistStatus status = getStatus(con);
		return status == PlaylistStatus.EXPANDING;
	}
	
	public static String getPrefix() {
		return PREFIX;
	}
}
