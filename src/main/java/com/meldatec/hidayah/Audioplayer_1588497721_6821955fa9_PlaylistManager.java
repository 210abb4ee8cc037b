/*
 * Runs playlist loading, expanding from string-array resources, and saving on the IntentService
 * worker thread, one queued Intent at a time, and reports each outcome as a local broadcast.
 * Progress is kept as a PlaylistStatus in a volatile field and also in private SharedPreferences,
 * so the static queries such as isLoading can read it through any ContextWrapper. The static
 * currentPlaylist is what EXPAND and SAVE act on, and a successful LOAD or EXPAND replaces it just
 * before broadcasting. A CANCEL Intent is caught in onStartCommand on the main thread, which marks
 * the active loader or expander cancelled and calls stopSelf, since a queued Intent would only be
 * handled after the current task.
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

/**
 * An IntentService which loads, expands or saves a playlist. This
 * service is expected to have at most a single running task's worth of
 * work active at once.
 */
public class Audioplayer_1588497721_6821955fa9_PlaylistManager extends IntentService {
	// constants for Intent actions
	private static final String ACTION_PREFIX = "com.meldatec.hidayah.Audioplayer_1588497721_6821955fa9.PlaylistManager.";

	/**
	 * onHandleIntent compares the Intent action with these strings using equals, so an Intent with
	 * any other action does nothing.
	 */
	private static final String ACTION_EXPAND = ACTION_PREFIX+"action.EXPAND";
	private static final String ACTION_LOAD = ACTION_PREFIX+"action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX+"action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX+"action.CANCEL";
	
	// keys for Intent extras pertaining to the PlaylistManager itself
	private static final String EXTRA_PREFIX = "com.meldatec.hidayah.PlaylistManager.";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX+"extra.FILENAME";
	/**
	 * Read only by LOAD; when the extra is absent the default is one day, and createLoadIntent
	 * puts 0, which turns the age check off.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECONDS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	/**
	 * Carries the status enum name on error and not-loaded broadcasts, so a receiver can tell
	 * which phase failed and how.
	 */
	private static final String EXTRA_STATUS = EXTRA_PREFIX+"extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX+"extra.PLAYLIST_ID";
	/**
	 * Honoured only when the filename extra is not the empty string.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX+"extra.SAVE_AFTER_EXPANDING";
	
	// keys for Intent extras specifying files, titles, descriptions and track types
	// (string array resource ids)
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX+"extra.FILES_RES_ID";
	/**
	 * Each resource id extra defaults to 0 when absent and is passed straight to
	 * Resources.getStringArray.
	 */
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX+"extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX+"extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX+"extra.TRACK_TYPES_RES_ID";

	// broadcasts
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	
	/**
	 * Sent through LocalBroadcastManager with CATEGORY_DEFAULT, so only receivers registered in
	 * this process receive them.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX+"PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX +"PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX+"PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX+"PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX+"ERROR";
	
	// SharedPreferences and associated keys
	private static final String PREFS_NAME = "com.meldatec.hidayah.Audioplayer_1588497721_6821955fa9.PlaylistManager";
	/**
	 * setStatus stores the enum name under this key, and getStatus turns it back into the enum
	 * with valueOf.
	 */
	private static final String PREFS_KEY_STATUS = "STATUS";
	
	/**
	 * Written on the worker thread and read in onDestroy and in the broadcast helpers, hence
	 * volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set in onStartCommand on the main thread; nothing shown here resets it, so it stays true for
	 * the rest of this service instance.
	 */
	private volatile boolean cancelled; // set to true if CANCEL received

	/**
	 * Static, so it outlives a single service instance and is shared with other classes through
	 * setCurrentPlaylist and getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * The worker thread stores the running loader and expander here so onStartCommand and
	 * onDestroy can cancel them from the main thread.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander playlistBuilder;

	/**
	 * Assigned in onCreate; every broadcast helper uses it, so they depend on onCreate having run
	 * first.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/**
     * Creates the service; the name is used for the worker thread.
     */
    public Audioplayer_1588497721_6821955fa9_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1588497721_6821955fa9_PlaylistManager");
    }
    
   
    @Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
    
    public static String getActionPrefix() {
    	return ACTION_PREFIX;
    }
    
    static void setCurrentPlaylist(Playlist p) {
    	currentPlaylist = p;
    }

    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    /**
     * Returns UNKNOWN when the key was never written; valueOf throws IllegalArgumentException if
     * the stored string is not a PlaylistStatus constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper c) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences preferences = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	
    	if (preferences != null && preferences.contains(PREFS_KEY_STATUS)) {
    		status = PlaylistStatus.valueOf(preferences.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
    	}
    	
    	return status;
    }
    
    /**
     * Updates both copies: the field feeds the broadcasts and onDestroy, and the preference feeds
     * the static status queries.
     */
    private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatusPreference(PREFS_KEY_STATUS, status);
	}
    
    private void saveStatusPreference(String key, PlaylistStatus s) {
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		if (preferences != null) {
			SharedPreferences.Editor edit = preferences.edit();
			
			if (edit != null) {
				edit.putString(key, s.name());
				// commit writes synchronously, so a static status query made right after this call
				// sees the new value.
				edit.commit();
			}
		}
	}
    
	/**
	 * When the service is destroyed, a load that has started is marked cancelled unless the status
	 * is SAVING, because savePlaylist uses the same playlistFile field and a save is left to
	 * finish; a started expander is cancelled in every case.
	 */
	@Override
	public void onDestroy() {

		// if a playlist file is currently being read,
		// and not being saved, cancel it.

		if (this.status != PlaylistStatus.SAVING) {
			if (this.playlistFile != null
					&& (this.playlistFile.isStarted()
							|| this.playlistFile.isRunning())) {
				this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		if (this.playlistBuilder != null 
				&& (this.playlistBuilder.isStarted()
						|| this.playlistBuilder.isRunning())) {
			this.playlistBuilder.cancel();
		}
		
		super.onDestroy();
	}

	/**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    	// A null Intent is ignored.
    	if (intent != null) {
    		final String action = intent.getAction();
    		
    		if (ACTION_LOAD.equals(action)) {
    			setStatus(PlaylistStatus.LOADING);

    			final String filename = intent.getStringExtra(EXTRA_FILENAME);
    			// The default is 24*60*60*1000 = 86,400,000 ms; the L on the first factor keeps
    			// the product in long arithmetic.
    			final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS, 24L*60*60*1000);
    			
    			// A null or empty filename ends the load with ERROR_LOADING, and the error
    			// broadcast then carries only the status.
    			if (filename == null || "".equals(filename)) {
    				// Filename is not valid
    				setStatus(PlaylistStatus.ERROR_LOADING);
    				broadcastError(filename, null);

    			} else {
    				// Filename is valid
    				
    				final Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
    				
    				// Checked after loadPlaylist returns, so a cancelled load reports
    				// CANCELLED_LOADING even if a playlist was produced.
    				if (cancelled || (playlistFile != null && playlistFile.isCancelled())
    						|| (this.playlistBuilder != null && this.playlistBuilder.isCancelled())) {

    					// cancelled by user - exit

    					setStatus(PlaylistStatus.CANCELLED_LOADING);
    					broadcastError(filename, null);

    				} else {
    					// If loadPlaylist returned null, this sends NOT_LOADED carrying the status
    					// loadPlaylist set, such as STALE, NOT_FOUND or ERROR_LOADING.
    					broadcastPlaylistLoaded(playlist, filename);
    				}
    			}
    		} else if (ACTION_EXPAND.equals(action)) {
    			setStatus(PlaylistStatus.EXPANDING);
    			
    			// The static field is read once into a local, so the expansion keeps using this
    			// playlist even if setCurrentPlaylist is called meanwhile.
    			final Playlist playlist = currentPlaylist;
    			Playlist expandedPlaylist = null;
    			
    			if (playlist != null) { 
    				final String playlistId = playlist.id;
    				
    				// get the predefined playlist files, titles, descriptions and track types
    				final int files = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
    				// These ids select four string arrays, read below and passed together to
    				// addTracks.
    				final int titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
    				final int descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
    				final int trackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
    				
    				final String filename = intent.getStringExtra(EXTRA_FILENAME);
    				
    				// An empty filename turns saving off; a null filename passes this test, and
    				// savePlaylist then rejects it with ERROR_SAVING.
    				final boolean saveAfterExpanding = !"".equals(filename) &&
    						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
    				
    				// A CANCEL that arrived before this point stops the expansion before any
    				// resources are read.
    				if (cancelled) {
    					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    					broadcastError(null, playlist.id);
    					return;
    				} else if (playlist != null) {
    					
    					final Resources resources = getResources();
    					
    					if (resources != null) {
    						this.playlistBuilder = new Playlist.PlaylistExpander(playlist.id,
    								playlist.name);

    						if (this.playlistBuilder != null) {
    							// getStringArray throws Resources.NotFoundException when an id,
    							// including the default 0, names no array resource.
    							final String[] audioFiles = resources.getStringArray(files);
    							final String[] audioTitles = resources.getStringArray(titles);
    							final String[] audioDescriptions = resources.getStringArray(descriptions);
    							final String[] audioTypes = resources.getStringArray(trackTypes);
    							
    							// copy the playlist's details onto the PlaylistExpander so they are shared
    							final Playlist.PlaylistExpander builder = this.playlistBuilder;
    							// The expander is built with the id and name; the name and
    							// description are then set on it as well before the tracks are
    							// added.
    							builder.name = playlist.name;
    							builder.description = playlist.description;
    							
    							expandedPlaylist = builder
    									.addTracks(audioFiles, audioTitles, audioDescriptions, audioTypes)
    									.build();
    						}
    					}
    				}

    				// Cancellation is checked after build, so a cancel that arrives during
    				// expansion is reported as CANCELLED_EXPANDING rather than as success.
    				if (playlistBuilder != null && this.playlistBuilder.isCancelled()) {

    					// cancelled by user
    					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    					broadcastError(null, playlistId);
    					
    				} else if (expandedPlaylist != null) {
    					setStatus(PlaylistStatus.EXPANDED);
    					
    					// AudioService gets the playlist as it was before expansion, while the
    					// broadcast below carries the expanded one and makes it currentPlaylist.
    					AudioService.onPlaylistExpanded(playlist);

    					broadcastPlaylistExpanded(expandedPlaylist);
    					
    					if (saveAfterExpanding) {
    						// Saving moves the status on to SAVING and then SAVED or ERROR_SAVING,
    						// so EXPANDED is not the last stored status.
    						savePlaylist(expandedPlaylist, filename);
    					}
    					
    				} else {
    					setStatus(PlaylistStatus.ERROR_EXPANDING);
    					broadcastError(null, playlistId);
    				}

    			} else {
    				// no playlist to expand - exit
    				setStatus(PlaylistStatus.ERROR_EXPANDING);
    				// With no current playlist the error broadcast carries neither a filename nor
    				// a playlist id.
    				broadcastError(null, null);
    			}
    			
    		} else if (ACTION_SAVE.equals(action)) {
    			// save the playlist to disk
    			setStatus(PlaylistStatus.SAVING);
    			// SAVE writes currentPlaylist; a null playlist or a null or empty filename ends
    			// with ERROR_SAVING.
    			final String filename = intent.getStringExtra(EXTRA_FILENAME);
    			savePlaylist(currentPlaylist, filename);
    			
    		} else if (ACTION_CANCEL.equals(action)) {
    			// nothing to do here; cancelling is handled in onStartCommand
    		}
    	}
    }
    
    /**
     * Counts EXPANDING as loading; isSaving below also counts EXPANDING, so during an expansion
     * both return true.
     */
    static boolean isLoading(ContextWrapper c) {
    	PlaylistStatus s = getStatus(c);
    	return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
    }
    
    static boolean isExpanding(ContextWrapper c) {
    	return (getStatus(c) == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSaving(ContextWrapper c) {
    	PlaylistStatus s = getStatus(c);
    	return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Runs on the main thread as soon as an Intent arrives, before it joins the worker queue,
     * which is why cancelling is done here; the CANCEL Intent still goes to super and is queued,
     * where onHandleIntent does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
    		final String action = intent.getAction();
    		
        	if (ACTION_CANCEL.equals(action)) {
    			this.cancelled = true;

    			// Cancel the running work directly, since the worker thread
    			// would only see a queued Intent after the current task.

    			if (this.playlistFile != null) {
    				// The loader is cancelled by setting its state directly.
    				this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    			}

    			if (this.playlistBuilder != null) {
    				this.playlistBuilder.cancel();
    			}

    			// stop the service if it is still running
    			stopSelf();
        	}
    	}
    	return super.onStartCommand(intent, flags, startId);
    }
	
	/**
	 * Wraps the playlist in a PlaylistLoader kept in playlistFile; the status is set to SAVING
	 * first, which makes onDestroy leave this loader alone.
	 */
	private void savePlaylist(Playlist p, String filename) {
    	
    	if (p != null && filename != null && !"".equals(filename)) {
    		setStatus(PlaylistStatus.SAVING);
    		try {
    			this.playlistFile = new Playlist.PlaylistLoader(p);
    			
    			if (this.playlistFile == null) {
    				return;
    			}
    			
    			this.playlistFile.save(this, filename);
    			setStatus(PlaylistStatus.SAVED);
    			broadcastPlaylistSaved(filename);
    			
    		} catch (IOException e) {
    			e.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_SAVING);
    			broadcastError(filename, null);
    		}
    	} else {
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    	}
	}
	
	/**
	 * Puts the current status field in the broadcast, so each caller calls setStatus before this,
	 * as every call site here does.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist p) {
		
		if (p != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// currentPlaylist is replaced before the broadcast, so a receiver that calls
			// getCurrentPlaylist gets the expanded playlist.
			currentPlaylist = p;
			intent.putExtra(EXTRA_PLAYLIST_ID, p.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistLoaded(Playlist p, String filename) {
		if (p != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// As with expansion, currentPlaylist is set before sending so receivers can read the
			// loaded playlist.
			currentPlaylist = p;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, p.id);
			broadcastManager.sendBroadcast(intent);

		} else {
			// With no playlist, NOT_LOADED is sent with the status and the filename so receivers
			// know why and which file.
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_STATUS, status.name());
			intent.putExtra(EXTRA_FILENAME, filename);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Creates a new Intent with a load action.
	 * @param context
	 * @param filename
	 * @return the new intent.
	 */
	static Intent createLoadIntent(Context context, String filename) {
    	// The max age of 0 means the age check in loadPlaylist is skipped, so a saved playlist of
    	// any age is accepted.
    	Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588497721_6821955fa9_PlaylistManager.class);
    	intent.putExtra(EXTRA_FILENAME, filename);
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECONDS, (long) 0);
    	return intent;
    }
	
	/**
	 * Loads a playlist.
	 * @param filename the filename to load the playlist from.
	 * @param maxAge maximum age in milliseconds.
	 * @return the loaded playlist,
	 * or null if no playlist could be loaded or an error occurred.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		// The time is taken before the file is read and compared with the loader's timestamp: with
		// maxAge 86,400,000 ms, a playlist saved 90,000,000 ms earlier is STALE, as is one whose
		// timestamp lies in the future and so gives a negative age; a maxAge of 0 or less skips
		// the check.
		final Playlist playlist;

    	this.playlistFile = new Playlist.PlaylistLoader();
    	Playlist p = null;

    	if (this.playlistFile != null) {

    		try {
    			long currentTime = System.currentTimeMillis();
    			this.playlistFile.load(this, filename);
    			// A cancelled load leaves the status at LOADING here, and onHandleIntent then sets
    			// CANCELLED_LOADING.
    			if (this.playlistFile.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);

    			if (this.playlistFile.isCancelled() || this.playlistFile.hasFailed()) {
    				p = null;
    			} else {
    				long playlistAge = currentTime - this.playlistFile.timestamp;

    				if (maxAge > 0 && (playlistAge < 0 || playlistAge > maxAge)) {
    					// playlist is too old
    					p = null;
    					setStatus(PlaylistStatus.STALE);
    				} else {
    					// The status becomes FRESH and AudioService is told before onHandleIntent
    					// sends the loaded broadcast.
    					p = this.playlistFile.createPlaylist(this);
    					setStatus(PlaylistStatus.FRESH);
    					AudioService.onPlaylistLoaded(p);
    				}
    			}
    		} catch (FileNotFoundException e) {
    			// FileNotFoundException is caught ahead of IOException because it is a subclass,
    			// so a missing file gives NOT_FOUND rather than ERROR_LOADING.
    			p = null;
    			setStatus(PlaylistStatus.NOT_FOUND);
    		} catch (IOException e) {
    			e.printStackTrace();
    			p = null;
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}

    		playlist = p;

    	} else {
    		playlist = null;
    	}
    	return playlist;
    }
}
