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

public class Audioplayer_1588497721_5e6e9f72a8_PlaylistManager extends IntentService {
	
	// --- Actions this service can perform ---
	private static final String ACTION_LOAD 			= 
									getActionPrefix() + "action.LOAD";
	private static final String ACTION_EXPAND 		= 
									getActionPrefix() + "action.EXPAND";
	private static final String ACTION_SAVE 			= 
									getActionPrefix() + "action.SAVE";	
	private static final String ACTION_CANCEL 		= 
									getActionPrefix() + "action.CANCEL";
	
	// --- Extras sent with the broadcasts ---
	private static final String EXTRA_STATUS 		= 
									"com.meldatec.hidayah."
								  + "PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILENAME 		= 
									"com.meldatec.hidayah."
								  + "PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID 	= 
									"com.meldatec.hidayah."
								  + "PlaylistManager.extra.PLAYLIST_ID";
	
	// --- Data supplied for action LOAD ---
	private static final String EXTRA_MAX_AGE_MILLISECS =
									"com.meldatec.hidayah."
								  + "PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. It applies only when a LOAD intent carries no
	 * max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 
			1000 /*milliseconds/second*/
		* 60 /*seconds/minute*/
		* 60 /*minutes/hour*/
		* 24 /*hours/day*/;
	
	// --- Data supplied for action EXPAND ---
	private static final String EXTRA_FILES_RES_ID 			= 
									"com.meldatec.hidayah."
								  + "PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID 			= 
									"com.meldatec.hidayah."
								  + "PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID 	= 
									"com.meldatec.hidayah."
								  + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID 	= 	
									"com.meldatec.hidayah."
								  + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING	=
									"com.meldatec.hidayah."
								  + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// --- Errors returned via actions BROADCAST_ERROR and BROADCAST_NOT_LOADED ---
	private static final String BROADCAST_ERROR 				= 
									getActionPrefix() + "broadcast.ERROR";
	private static final String BROADCAST_NOT_LOADED 		= 
									getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	
	// --- Actions that this service broadcasts ---
	private static final String BROADCAST_PLAYLIST_LOADED 	= 
									getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED  	= 
									getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED 	= 
									getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	
	/** Broadcast manager, for sending events pertaining to the status of the service. */
	private LocalBroadcastManager broadcastManager;
	
	/** The status of the service.  It is also stored in the shared preferences, where 
	 * other components can read it with readStatus(ContextWrapper). */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/** A reference to the playlist loader, if one has been created.  The playlist loader 
	 * handles the mechanics of loading and saving playlists. */
	private volatile Playlist.PlaylistLoader loader;
	
	/** A reference to the playlist expander, if one has been created.  The playlist 
	 * expander handles generating a playlist from template arrays, which are defined using
	 * resources in the application. */
	private volatile Playlist.PlaylistExpander expander;
	
	/** The current playlist, if one has been loaded. */
	private static Playlist sharedPlaylist;
	
	/** Set when a cancel request is received through startService() with the cancel action. */
	private volatile boolean cancelled;
	
	/** Constructor. */
	public Audioplayer_1588497721_5e6e9f72a8_PlaylistManager() {
		super(Audioplayer_1588497721_5e6e9f72a8_PlaylistManager.class.getSimpleName());
	}
	
	/** @return a prefix for Actions, suitable if you need to implement your own Action string. */
    public static String getActionPrefix() {
    	return "com.meldatec.hidayah.Audioplayer_1588497721_5e6e9f72a8.PlaylistManager.";
	}
    
    /** Creates the service intent that loads the given file, with no maximum age. */
	static Intent createLoadIntent(Context context, String filename) {
		// A max age of 0 turns off the staleness test in loadPlaylist, because that test requires
		// maxAgeMillis > 0.
		return new Intent(ACTION_LOAD, null, context, 
				Audioplayer_1588497721_5e6e9f72a8_PlaylistManager.class)
			.putExtra(EXTRA_FILENAME, filename)
			.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);	
	}
    
    @Override
    protected void onHandleIntent(Intent intent) {
    	// The platform may pass a null intent, for example when it restarts the service.
    	if (intent == null) return;
    	
    	String action = intent.getAction();
    	if (ACTION_LOAD.equals(action)) {
		
			// Get the data
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			long maxAgeMillis = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
			
			// Load the playlist
			Playlist playlist = null;
			// A missing or empty filename fails at once, before any loader is created.
			if ((filename == null) || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			} else {
				playlist = loadPlaylist(filename, maxAgeMillis);
			}
			// Cancellation is checked after the load returns and takes priority over its result. A
			// playlist that was loaded is then neither stored nor announced.
			if (cancelled
					|| ((loader != null) && loader.isCancelled())
					|| ((expander != null) && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else {
				
				// Done; return success or error
				if (playlist != null) {
					// This stores the playlist as the shared one before the broadcast is sent, so
					// receivers can read it through getLoadedPlaylist().
					saveAndBroadcastPlaylistLoaded(playlist, filename);
				} else {
					// The broadcast carries whatever status loadPlaylist left behind, such as
					// STALE or NOT_FOUND.
					broadcastPlaylistNotLoaded(filename);
				}
			}
						
    	} else if (ACTION_EXPAND.equals(action)) {
    		
    		// Set status
    		setStatus(PlaylistStatus.EXPANDING);
    		
    		// Get the base playlist
    		Playlist basePlaylist = getLoadedPlaylist();
    		// Expansion needs a playlist that has already been loaded or expanded. Without one,
    		// the error broadcast carries neither a filename nor an id.
    		if (basePlaylist == null) {
    			setStatus(PlaylistStatus.ERROR_EXPANDING);
    			broadcastError(null, null);
    			return;
    		}
    		String basePlaylistId = (basePlaylist != null)
    			? basePlaylist.id
    			: null;
    		
    		// Get the resources to expand the playlist with
    		int files = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
    		int titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
    		int descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
    		int trackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
    		String filenameAfterExpanding = intent.getStringExtra(
    				EXTRA_FILENAME);
    		// A null filename passes this test. savePlaylist then reports ERROR_SAVING.
    		boolean saveAfterExpanding = !"".equals(filenameAfterExpanding) && 
    			intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
    		
    		// Expand the playlist
    		Playlist expanded = null;
    		if (cancelled) {
    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    			broadcastError(null, basePlaylist.id);
    			return;
    		} else if (basePlaylist != null) {
    			final Resources r = getResources();
    			if (r != null) {
    				expander = new Playlist.PlaylistExpander(
    						basePlaylist.id, basePlaylist.name);
    				if (expander != null) {
	    				// All four resource ids must be supplied. The default 0 is not a valid
	    				// resource id, and getStringArray throws for it.
	    				final String[] files_array = r.getStringArray(files);
	    				final String[] titles_array = r.getStringArray(titles);
	    				final String[] descriptions_array = r.getStringArray(descriptions);
	    				final String[] trackTypes_array = r.getStringArray(trackTypes);
	    				// Carry the base playlist's attributes over to the expanded one
	    				expander.author = basePlaylist.author;
	    				expander.description = basePlaylist.description;
	    				expander.icon = basePlaylist.icon;
	    				expanded = expander.addTracks(
	    						files_array, titles_array, 
	    						descriptions_array, trackTypes_array)
	    					.build();
    				}
    			}
    		}
    		// An expander cancelled while it ran wins over any result it returned.
    		if ((expander != null) && expander.isCancelled()) {
    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    			broadcastError(null, basePlaylistId);
    		} else if (expanded != null) {
    			setStatus(PlaylistStatus.EXPANDED);
    			// AudioService is given the base playlist. This happens before the shared playlist
    			// is replaced by the expanded one.
    			AudioService.onPlaylistExpanded(basePlaylist);
    			saveAndBroadcastPlaylistExpanded(expanded);
    			// Saving moves the stored status on to SAVING and then to SAVED or ERROR_SAVING.
    			// EXPANDED therefore does not last after this.
    			if (saveAfterExpanding) {
    				savePlaylist(expanded, filenameAfterExpanding);
    			}
    		} else {
    			setStatus(PlaylistStatus.ERROR_EXPANDING);
    			broadcastError(null, basePlaylistId);
    		}
    		
    	} else if (ACTION_SAVE.equals(action)) {

    		// Set status
    		setStatus(PlaylistStatus.SAVING);

    		// Save it
			savePlaylist(getLoadedPlaylist(), intent.getStringExtra(
					EXTRA_FILENAME));

    	} else if (ACTION_CANCEL.equals(action)) {
    		// Nothing to do.  The job of this Intent is to cause onStartCommand (which 
    		// stores the fact that the cancel request was received and signals the 
    		// loader and/or expander to halt) to be called.
    	}
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
	    	// onStartCommand runs on the main thread as soon as the intent arrives. onHandleIntent
	    	// only takes queued intents one at a time on the worker thread, so a cancel handled
	    	// there would wait for the current job to finish.
	    	if (ACTION_CANCEL.equals(intent.getAction())) {
	    		cancelled = true;
	    		if (loader != null) {
	    			// The loader is halted by setting its state directly. The expander is halted
	    			// through cancel().
	    			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    		}
	    		if (expander != null) {
	    			expander.cancel();
	    		}
	    		stopSelf();
	    	}
    	}
    	// The CANCEL intent is still queued. When it reaches onHandleIntent, that branch does
    	// nothing.
    	return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();    	
    	broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
    	// A save in progress is left to finish. Only loads and expansions are cancelled on
    	// destroy.
    	if (status != PlaylistStatus.SAVING) {
	    	if ((loader != null) && (loader.isStarted() || loader.isRunning())) {
	    		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    	}
    	}
    	if ((expander != null) && (expander.isRunning() || expander.isStarted())) {
    		expander.cancel();
    	}
    	super.onDestroy();
	}
    
    /**
     * The field and the stored value always change together. Other components can only see the
     * stored value, through readStatus.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	saveStatus("STATUS", status);
    }
    
    private void broadcastError(final String filename, 
			final String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Error broadcasts carry the status that was set just before them. That status tells the
		// receiver which operation failed.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}
    
    private void saveAndBroadcastPlaylistLoaded(
			Playlist playlist, 
			String filename) {
    	if (playlist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			setLoadedPlaylist(playlist);
			broadcast.putExtra(EXTRA_FILENAME, filename);
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcast);
    	}
	}
    
    private void broadcastPlaylistNotLoaded(final String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_NOT_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}
    
    private void broadcastPlaylistSaved(final String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}
    
    private void saveAndBroadcastPlaylistExpanded(
			final Playlist playlist) {
    	if (playlist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			setLoadedPlaylist(playlist);
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcast);
    	}
	}
    
    private void savePlaylist(
			final Playlist playlist, 
			final String filename) {
		// A null playlist, or a null or empty filename, is reported as ERROR_SAVING without
		// creating a loader.
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		} else {
			setStatus(PlaylistStatus.SAVING);
			// This replaces the current loader, so a cancel or destroy during the save acts on the
			// save.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				} catch (IOException e) {
					// Execution falls through to the ERROR_SAVING report below.
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
    
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader != null) {
			try {
				// The time is taken before loading, so the time spent loading does not count
				// toward the age. Example: with a timestamp 1,000 ms before this time, the age is
				// 1,000. That is stale when the max age is 500.
				final long timeBeforeLoad = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long ageMillis = timeBeforeLoad - loader.timestamp;
					if ((maxAgeMillis > 0) 
							&& ((ageMillis < 0) || (ageMillis > maxAgeMillis))) {
						setStatus(PlaylistStatus.STALE);
						// A stale file yields no playlist, so the caller broadcasts NOT_LOADED
						// with status STALE.
						return null;
					}
					playlist = loader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
			} catch (FileNotFoundException e) {
				// This must come before the IOException catch, because FileNotFoundException is a
				// subclass of IOException.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	// --- Methods that save and read the status to and from storage ---
    
    private void saveStatus(final String key, final PlaylistStatus status) {
		// The preferences name must match the one readStatus uses.
		SharedPreferences prefs = getSharedPreferences(
				"com.meldatec.hidayah.Audioplayer_1588497721_5e6e9f72a8.PlaylistManager", 
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes synchronously, so the new status can be read as soon as this
				// returns.
				editor.commit();
			}
		}
	}
	
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				"com.meldatec.hidayah.Audioplayer_1588497721_5e6e9f72a8.PlaylistManager", 
				Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains("STATUS")) {
			// valueOf throws for any stored text that is not a PlaylistStatus constant name.
			status = PlaylistStatus.valueOf(prefs.getString(
					"STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	// --- Methods that make it easy to tell what the PlaylistManager is up to ---
	
	/** Returns whether the stored status is EXPANDING. */
	static boolean getExpanding(final ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	/** Returns whether the stored status is LOADING or EXPANDING. */
	static boolean getLoading(final ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING) 
			|| (status == PlaylistStatus.EXPANDING);
	}
	
	/** Returns whether the stored status is SAVING or EXPANDING. */
	static boolean getSaving(final ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING) 
			|| (status == PlaylistStatus.EXPANDING);
	}
	
	/** If a playlist has been loaded successfully, it is set here, else null.  It is set 
	 * to a loaded playlist when a playlist load or expansion finishes successfully. */
	static Playlist getLoadedPlaylist() {
		// This is static. It is shared by every instance and is kept after the service is
		// destroyed, for as long as the process lives.
		return sharedPlaylist;
	}
	
	static void setLoadedPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}
	
}
