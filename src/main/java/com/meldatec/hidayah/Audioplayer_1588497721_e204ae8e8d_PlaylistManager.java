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
 * An {@link IntentService} that loads, expands and saves {@link Playlist}s in the background
 * and reports the results through local broadcasts.
 */
public class Audioplayer_1588497721_e204ae8e8d_PlaylistManager extends IntentService {
	
	/**
	 * Only createLoadIntent builds an Intent in this class, so the SAVE, EXPAND and CANCEL actions
	 * must be sent from code inside the class.
	 */
	private static final String ACTION_LOAD = "com.meldatec.hidayah.Audioplayer_1588497721_e204ae8e8d.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.meldatec.hidayah.Audioplayer_1588497721_e204ae8e8d.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.meldatec.hidayah.Audioplayer_1588497721_e204ae8e8d.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.meldatec.hidayah.Audioplayer_1588497721_e204ae8e8d.PlaylistManager.action.CANCEL";

	/**
	 * Obtains the common prefix for the broadcast and Intent action names.
	 * @return The common prefix for the broadcast and Intent action names.
	 */
	public static String getActionPrefix() {
		// This prefix matches the ACTION_* and BROADCAST_* names but not the EXTRA_* keys, which
		// use a shorter prefix.
		return "com.meldatec.hidayah.Audioplayer_1588497721_e204ae8e8d.PlaylistManager.";
	}
	
	/**
	 * Obtains the {@link Intent} for loading a {@link Playlist} from a specified file.
	 * No maximum file age is set.
	 * @param context The context to return the Intent for.
	 * @param filename The name of the file to load.
	 * @return The {@link Intent} for loading a Playlist from a file.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent actionIntent = new Intent(ACTION_LOAD, null, context, 
				Audioplayer_1588497721_e204ae8e8d_PlaylistManager.class);
		actionIntent.putExtra(EXTRA_FILENAME, filename);
		// A value of 0 switches off the age check in loadPlaylist and replaces the one-day default
		// used when this extra is absent.
		actionIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return actionIntent;
	}
	
	/**
	 * Checks whether the stored status is LOADING or EXPANDING.
	 * @param context The context to read the status within.
	 * @return Whether the stored {@link PlaylistStatus} is LOADING or EXPANDING.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Checks whether the stored status is SAVING or EXPANDING.
	 * @param context The context to read the status within.
	 * @return Whether the stored {@link PlaylistStatus} is SAVING or EXPANDING.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Checks whether the stored status is EXPANDING.
	 * @param context The context to read the status within.
	 * @return Whether the stored {@link PlaylistStatus} is EXPANDING.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Obtains the current {@link Playlist}.
	 * @return The current {@link Playlist}.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Sets the current {@link Playlist}.
	 * @param playlist The {@link Playlist} to set as the current {@link Playlist}.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Static, so the playlist outlives this service instance and is shared with every caller in
	 * the process.
	 */
	private static Playlist currentPlaylist = null;
	
	public static final String EXTRA_FILENAME = "com.meldatec.hidayah.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = "com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.meldatec.hidayah.PlaylistManager.extra.STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.meldatec.hidayah.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	public static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.meldatec.hidayah.Audioplayer_1588497721_e204ae8e8d.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.meldatec.hidayah.Audioplayer_1588497721_e204ae8e8d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.meldatec.hidayah.Audioplayer_1588497721_e204ae8e8d.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.meldatec.hidayah.Audioplayer_1588497721_e204ae8e8d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ACTION_ERROR = "com.meldatec.hidayah.Audioplayer_1588497721_e204ae8e8d.PlaylistManager.broadcast.ERROR";
	
    /**
     * This is the in-memory copy that the broadcasts report; setStatus also persists it so the
     * static is* helpers can read it without an instance.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; 
	
	/**
	 * Reads the current status from the {@link android.content.SharedPreferences}.
	 * @param context The {@link ContextWrapper} to read within.
	 * @return The stored {@link PlaylistStatus}, or UNKNOWN if none is stored.
	 */
    static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences settings = context.getSharedPreferences(
				"com.meldatec.hidayah.Audioplayer_1588497721_e204ae8e8d.PlaylistManager", Context.MODE_PRIVATE);
		// When nothing is stored, the result is UNKNOWN. A stored string that is not a
		// PlaylistStatus name makes valueOf throw IllegalArgumentException.
		if (settings != null && settings.contains("STATUS")) {
			status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Puts the given state into the {@link android.content.SharedPreferences} 
	 * as <code>{@link PlaylistStatus}.name()</code>.
	 * @param name The name to put into the shared preferences.
	 * @param status The current state.
	 */
	private void putStatus(final String name,
			final PlaylistStatus status) {
		final SharedPreferences settings = this.getSharedPreferences(
				"com.meldatec.hidayah.Audioplayer_1588497721_e204ae8e8d.PlaylistManager",	Context.MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(name, status.name());
				// commit() writes synchronously, so a readStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}
	
	/**
	 * Sets the new local state and stores it in the {@link android.content.SharedPreferences}.
	 * @param status The new status.
	 */
    private void setStatus(final PlaylistStatus status) {
		this.status = status;
		this.putStatus("STATUS", status);
	}

    private LocalBroadcastManager localBroadcastManager = null;
    
	/**
	 *  Sets up the local broadcast manager.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Makes the given {@link Playlist} current and sends the PLAYLIST_LOADED broadcast message.
	 * @param playlist The {@link Playlist} that was loaded.
	 * @param filename The name of the file that was loaded.
	 */
	private void broadcastPlaylistLoaded(final Playlist playlist, 
			final String filename) {
		if (playlist != null) {
			final Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			
			// The playlist is made current before sending, so receivers that call
			// getCurrentPlaylist see the new one.
			setCurrentPlaylist(playlist);
			
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			
			this.localBroadcastManager.sendBroadcast(broadcastIntent);
		}
	}
	
	/**
	 * Sends the PLAYLIST_NOT_LOADED broadcast messages.
	 * @param filename The name of the file that was not loaded.
	 */
	private void broadcastPlaylistNotLoaded(final String filename) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Carries the reason the load gave no playlist, such as STALE or NOT_FOUND.
		broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		
		this.localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Sends the PLAYLIST_SAVED broadcast message.
	 * @param filename The name of the file that was saved.
	 */
	private void broadcastPlaylistSaved(final String filename) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		this.localBroadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Makes the given {@link Playlist} current and sends the PLAYLIST_EXPANDED broadcast message.
	 * @param playlist The {@link Playlist} that was expanded.
	 */
	private void broadcastPlaylistExpanded(final Playlist playlist) {
		if (playlist != null) {
			final Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			
			setCurrentPlaylist(playlist);
			
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			this.localBroadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Sends the ERROR broadcast messages.
	 * @param filename The name of the file that wasn't loaded/saved.
	 * @param playlistId The ID of the {@link Playlist} that wasn't expanded.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
		// Null values are left out, so receivers must check for each extra. Expand errors carry
		// only the playlist ID, and load and save errors only the filename.
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		this.localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Stops any running {@link Playlist.PlaylistLoader} or {@link Playlist.PlaylistExpander}.
	 */
	@Override
    public void onDestroy() {
    	
    	// A running save is left to finish; otherwise the loader is cancelled.
    	if (this.status != PlaylistStatus.SAVING && this.loader != null 
    			&& (this.loader.isStarted() || this.loader.isRunning())) {
    		// A save in progress is never cancelled here; the SAVING status is what protects it.
    		this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	}
    	if (this.expander != null && (this.expander.isStarted() || this.expander.isRunning())) {
    		this.expander.cancel();
    	}
    	super.onDestroy();
	}

	private volatile Playlist.PlaylistLoader loader = null;
	private volatile Playlist.PlaylistExpander expander = null;
	
	/**
	 * Set from onStartCommand on the main thread and read on the worker thread. Nothing resets it,
	 * so every later intent handled by this instance is treated as cancelled.
	 */
	private volatile boolean cancelled = false;
	
	public Audioplayer_1588497721_e204ae8e8d_PlaylistManager() {
		super("Audioplayer_1588497721_e204ae8e8d_PlaylistManager");
	}

	/**
	 * Loads a {@link Playlist} from the given file.
	 * @param filename The name of the file to load.
	 * @param maxAgeMillis The maximum age of the stored {@link Playlist}; 0 or less means no limit.
	 * @return The loaded {@link Playlist}, or null if it wasn't loaded.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		
		this.loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		
		if (this.loader != null) {
			PlaylistStatus errorStatus;
			try {
				
				// The time is taken before opening, so the age is measured from when the load
				// started.
				long currentTimeMillis = System.currentTimeMillis();
				
				this.loader.load(this, filename);
				if (this.loader.hasFailed()) this.setStatus(PlaylistStatus.ERROR_LOADING);
				
				if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
					// Age of the stored playlist
					long ageMillis = currentTimeMillis - this.loader.timestamp;
					
					// A negative age means the saved time is in the future, which is also treated
					// as stale. Example: maxAgeMillis 86400000 and a playlist saved 90000000 ms
					// ago gives STALE and null.
					if (maxAgeMillis > 0 && (ageMillis < 0 || 
							ageMillis > maxAgeMillis)) {
						this.setStatus(PlaylistStatus.STALE);
						return playlist;
					}
					playlist = this.loader.createPlaylist(this);	
					this.setStatus(PlaylistStatus.FRESH);
					
					// Let the AudioService know the playlist is fresh.
					AudioService.onPlaylistLoaded(playlist);
				}
				// If the loader was cancelled or failed, null is returned; a cancel leaves the status
				// LOADING for the caller to sort out.
				return playlist;
			} catch (FileNotFoundException exception) {
				// This catch must stay ahead of IOException because FileNotFoundException is a
				// subclass of it.
				errorStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException exception) {
				exception.printStackTrace();
				errorStatus = PlaylistStatus.ERROR_LOADING;
			}
			this.setStatus(errorStatus);
		}
		
		return playlist;
	}
	
	/**
	 * Saves the given {@link Playlist} to the given file.
	 * @param playlist The {@link Playlist} to save.
	 * @param filename The name of the file to save the {@link Playlist} to.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		
		// A null playlist, or a null or empty filename, falls through to ERROR_SAVING and an error
		// broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			this.setStatus(PlaylistStatus.SAVING);
			
			// Replacing the loader makes a later cancel or onDestroy act on this save rather than
			// on an earlier load.
			this.loader = new Playlist.PlaylistLoader(playlist);
		    
		    if (this.loader == null) {
		    	return;
		    }
		    try {
		    	this.loader.save(this, filename);
		    	this.setStatus(PlaylistStatus.SAVED);
		    	this.broadcastPlaylistSaved(filename);
		    	// This return skips the error path below, which every other route reaches.
		    	return;
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	
            	// LOADING is set before validation, so isLoadingOrExpanding reports true for the
            	// whole request.
            	this.setStatus(PlaylistStatus.LOADING);
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// Default is one day: 24 * 60 * 60 * 1000 = 86400000 ms. It applies only when the
            	// extra is absent.
            	final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            	
                if (filename == null || "".equals(filename)) {
                	this.setStatus(PlaylistStatus.ERROR_LOADING);
                	this.broadcastError(filename, null);
                }
                else {
                	final Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
                	// Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING
                	// even if a playlist was read.
                	if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || 
                			(this.expander != null && this.expander.isCancelled())) {
                		this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                		this.broadcastError(filename, null);
                	}
                	else if (playlist != null) {
                		this.broadcastPlaylistLoaded(playlist, filename);
                	}
                	else {
                		this.broadcastPlaylistNotLoaded(filename);
                	}
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
        		// EXPANDING is set before the null check, so isExpanding is already true while
        		// this request runs.
        		this.setStatus(PlaylistStatus.EXPANDING);
        		
                final Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist == null) {
                	this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                	this.broadcastError(null, null);
                	return;
                }
                
        		// The ID is captured here so error broadcasts can name the playlist.
        		final String playlistId = currentPlaylist.id;
        		// All four resource IDs are required. A missing extra gives 0, and
        		// getStringArray(0) throws Resources.NotFoundException.
        		final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        		final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        		final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        		final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        		final String filename = intent.getStringExtra(EXTRA_FILENAME);
        		// Saving happens only when the extra is true and the filename is not empty.
        		final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                
                Playlist playlist = null;
                
                if (this.cancelled) {
            		this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		this.broadcastError(null, currentPlaylist.id);
            		return;
                }
                else if (currentPlaylist != null) {
    				final Resources resources = getResources();
    				if (resources != null) {
		    			// Kept in a field so onStartCommand and onDestroy can cancel it while
		    			// expand runs.
		    			this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
		                
		                if (this.expander != null) {
		                	final String[] files = resources.getStringArray(filesResId);
		            		final String[] titles = resources.getStringArray(titlesResId);
		            		final String[] descriptions = resources.getStringArray(descriptionsResId);
		            		final String[] trackTypes = resources.getStringArray(trackTypesResId);
		            		
		            		// Fill in the expander's fields
		            		this.expander.icon = currentPlaylist.icon;
		            		
		            		playlist = this.expander.addTracks(files, titles, descriptions, 
		            				trackTypes).build();
		                }
    				}
                }
                
                // Cancellation takes precedence over a result, mirroring the load path.
                if (this.expander != null && this.expander.isCancelled()) {
            		this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		this.broadcastError(null, playlistId);
                }
                else if (playlist != null) {
	        		this.setStatus(PlaylistStatus.EXPANDED);
	        		
	        		// AudioService receives the source playlist; the expanded one becomes current
	        		// in broadcastPlaylistExpanded.
	        		AudioService.onPlaylistExpanded(currentPlaylist);
	        		
	        		this.broadcastPlaylistExpanded(playlist);
	        		
	        		// The save runs after the EXPANDED broadcast, so listeners get EXPANDED before
	        		// SAVED or ERROR. The status then moves on from EXPANDED.
	        		if (saveAfterExpanding) {
						this.savePlaylist(playlist, filename);
					}
                }
                else {
            		this.setStatus(PlaylistStatus.ERROR_EXPANDING);
            		this.broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
        		// If no current playlist exists, savePlaylist reports ERROR_SAVING.
        		this.setStatus(PlaylistStatus.SAVING);
        		final Playlist playlist = getCurrentPlaylist();
				final String requestedFile;
				requestedFile = intent.getStringExtra(EXTRA_FILENAME);
				this.savePlaylist(playlist, requestedFile);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }
    
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // This runs on the main thread before the intent is queued, so a cancel reaches work
        // already in progress instead of waiting behind it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
    		this.cancelled = true;
    		if (this.loader != null) {
    			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    		}
    		if (this.expander != null) {
    			this.expander.cancel();
    		}
    		
            // Stop the service so that onDestroy() is called
    		this.stopSelf();
        }
		// The CANCEL intent is still queued and later reaches onHandleIntent, where it does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
