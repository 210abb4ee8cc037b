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
 * Provides an interface for background tasks related to the management of {@link Playlist}s.
 */
public class Audioplayer_Service_PlaylistManager extends IntentService {

    /**
     * Every action and broadcast name is built from getPackagePrefix(), so changing the prefix
     * renames all of them at once.
     */
    private static final String ACTION_LOAD_PLAYLIST =
            getPackagePrefix() + "action.LOAD";
    /**
     * Extra keys use a fixed literal rather than getPackagePrefix(), so changing the prefix leaves
     * them unchanged.
     */
    public static final String EXTRA_PLAYLIST_PATH =
            "com.meldatec.hidayah.PlaylistManager.extra.FILENAME";

    private static final String ACTION_EXPAND_PLAYLIST =
            getPackagePrefix() + "action.EXPAND";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.meldatec.hidayah.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String ACTION_SAVE_PLAYLIST =
            getPackagePrefix() + "action.SAVE";

    private static final String ACTION_CANCEL_TASK =
            getPackagePrefix() + "action.CANCEL";

    /**
     * A value of 0 or less turns the age check off. When the extra is absent, the load uses
     * MAX_CACHE_AGE_MILLISECS.
     */
    private static final String EXTRA_PLAYLIST_LOAD_MAX_AGE_MILLISECS =
            "com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS";

    protected static final String EXTRA_PLAYLIST_ID =
            "com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Intent extra key for the {@link PlaylistStatus}.
     */
    protected static final String EXTRA_STATUS = "com.meldatec.hidayah.PlaylistManager.extra.STATUS";

    private static final String EXTRA_FILES_RES_ID =
            "com.meldatec.hidayah.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID =
            "com.meldatec.hidayah.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.meldatec.hidayah.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.meldatec.hidayah.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    protected static final String ACTION_PLAYLIST_LOADED =
            getPackagePrefix() + "broadcast.PLAYLIST_LOADED";

    protected static final String ACTION_PLAYLIST_NOT_LOADED =
            getPackagePrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    private static final String ACTION_PLAYLIST_EXPANDED =
            getPackagePrefix() + "broadcast.PLAYLIST_EXPANDED";

    protected static final String ACTION_PLAYLIST_SAVED =
            getPackagePrefix() + "broadcast.PLAYLIST_SAVED";

    protected static final String ACTION_ERROR =
            getPackagePrefix() + "broadcast.ERROR";

    /**
     * Default maximum age of a playlist cache file (in milliseconds).
     *
     * Set to 1 day.
     */
    private final static long MAX_CACHE_AGE_MILLISECS = 86400000L; // 24 hours * 60 minutes * 60 seconds * 1000 milliseconds

	/**
	 * IntentService handles queued intents one at a time, in order, on a worker thread named by
	 * this string.
	 */
	public Audioplayer_Service_PlaylistManager() {
		super("Audioplayer_1588497702_29fa1a6570_PlaylistManager");
	}

	/**
	 * Global {@link Playlist} object.
	 */
	private static Playlist loadedPlaylist;

	/**
	 * Status of the current playlist task.  Stored in SharedPreferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * {@link Playlist.PlaylistLoader} executing the most recent load or save.
	 */
	private volatile Playlist.PlaylistLoader playlistIo;

	/**
	 * Executes a task to expand an unexpanded {@link Playlist}.
	 */
	private volatile Playlist.PlaylistExpander playlistExpander;

	/**
	 * Local broadcaster.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * Signals whether the current task(s) have been cancelled by the client.
	 */
	private volatile boolean cancelled;

    /**
     * Builds an Intent that starts this service to load the playlist from the given file,
     * regardless of the file's age.
     *
     * @param context The application context.
     * @param filename The absolute path to the file.
     *
     * @return An Intent.
     */
    static Intent buildLoadIntent(Context context, String filename) {
        Intent i = new Intent(ACTION_LOAD_PLAYLIST, null, context,
                Audioplayer_Service_PlaylistManager.class);
        i.putExtra(EXTRA_PLAYLIST_PATH, filename);
        // 0L turns the age check off, so the file loads whatever its age. Leaving the extra out
        // would apply the one-day default instead.
        i.putExtra(EXTRA_PLAYLIST_LOAD_MAX_AGE_MILLISECS, 0L);

        return i;
    }

	/**
	 * Sets up a load of the {@link Playlist}.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist p = null;

		// This replaces the previous loader, so onDestroy and a cancel request act only on the
		// most recent load or save.
		playlistIo = new Playlist.PlaylistLoader();
	    if (playlistIo != null) {
	    	try {
	    		// The time is taken before reading, so age is measured from the start of the read.
	    		long now = System.currentTimeMillis();
	    		playlistIo.load(this, filename);
	    		if (playlistIo.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
	    		// If the loader was cancelled without an exception, the status stays
	    		// LOADING and null is returned.
	    		if (!playlistIo.isCancelled() && !playlistIo.hasFailed()) {
	    			// Check the playlist's age; a playlist that's too old is reported as stale.
                    long lastUpdated = playlistIo.timestamp;
	                long age = now - lastUpdated;

	                // A future timestamp (negative age) also counts as stale. For example, with
	                // maxAge 86400000 and a file written 25 hours ago, age is 90000000, which
	                // exceeds maxAge, so the result is STALE and null is returned.
	                if (maxAgeMillis > 0L && (age < 0 || age > maxAgeMillis)) {
	                	setStatus(PlaylistStatus.STALE);
	                	return p;
	                }

	                p = playlistIo.createPlaylist(this);
	                setStatus(PlaylistStatus.FRESH);
	                AudioService.onPlaylistLoaded(p);
	    		}
	    	} catch (FileNotFoundException f) {
	    		// FileNotFoundException is a subclass of IOException, so this catch must come
	    		// before the general one.
	    		setStatus(PlaylistStatus.NOT_FOUND);
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    		setStatus(PlaylistStatus.ERROR_LOADING);
	    	}
	    }
	    return p;
	}

	/**
	 * Reads the status of this class from SharedPreferences.
	 *
	 * @param w A ContextWrapper.
	 *
	 * @return The {@link PlaylistStatus} stored in the SharedPreferences.
	 */
	static PlaylistStatus readStatus(ContextWrapper w) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// This preferences file name and key must match those in persistStatus, or the stored
		// status is never found.
		SharedPreferences prefs = w.getSharedPreferences("com.meldatec.hidayah.Audioplayer_1588497702_29fa1a6570.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String s = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// valueOf throws if the stored string no longer names a PlaylistStatus constant, for
			// example after a constant is renamed.
			status = PlaylistStatus.valueOf(s);
		}
		return status;
	}

	/**
	 * Gets the package prefix for this class, to namespace intent actions and broadcasts.
	 *
	 * @return The prefix string.
	 */
	public static String getPackagePrefix() {
		// The trailing dot separates the prefix from suffixes such as "action.LOAD".
		return "com.meldatec.hidayah.Audioplayer_1588497702_29fa1a6570.PlaylistManager.";
	}

	static void setLoadedPlaylist(Playlist p) {
		loadedPlaylist = p;
	}

	/**
	 * Saves the current {@link Playlist}, by extracting its state dataset and externalizing it at
	 * <code>filename</code>.
	 *
	 * @param p The playlist.
	 * @param filename The filename.
	 */
	private void savePlaylist(Playlist p, String filename) {
		// A null playlist or an empty path fails before SAVING is set. The error broadcast carries
		// the path, which may be null.
		if (p == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		playlistIo = new Playlist.PlaylistLoader(p);
		if (playlistIo == null) {return;}

	    try {
	    	// Convert and serialize the playlist state.
	    	playlistIo.save(this, filename);
	    	setStatus(PlaylistStatus.SAVED);
	    	sendSavedBroadcast(filename);
	    } catch (IOException e) {
	    	e.printStackTrace();

	    	setStatus(PlaylistStatus.ERROR_SAVING);
	    	sendErrorBroadcast(filename, null);
	    }
	}

	/**
	 * Sets the current status of this service.
	 *
	 * @param s The new status.
	 */
	private void setStatus(PlaylistStatus s) {
		// The status is kept in the field for this instance and persisted for the static readers,
		// which have no service instance.
		status = s;
		persistStatus("STATUS", s);
	}

	/**
	 * Sends a local broadcast containing a SAVED action.
	 *
	 * @param filename The filename.
	 */
	private void sendSavedBroadcast(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_PLAYLIST_PATH, filename);

		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Persists a status key-value string tuple in SharedPreferences.
	 *
	 * @param key The key name to associate with the value.
	 * @param value The value.
	 */
	private void persistStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences("com.meldatec.hidayah.Audioplayer_1588497702_29fa1a6570.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putString(key, value.name());
				// commit() writes synchronously. This runs on the worker thread, so readStatus
				// sees the new value as soon as setStatus returns.
				e.commit();
			}
		}
	}

	/**
	 * Send a local broadcast containing a status string.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// This sends the current field value, so setStatus must be called before each error
		// broadcast.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {intent.putExtra(EXTRA_PLAYLIST_PATH, filename);}
		if (playlistId != null) {intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);}

		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Gets the global {@link Playlist} object.
	 *
	 * @return The loaded playlist.
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * @param w The application context wrapper.
	 * @return True iff the stored status is {@link PlaylistStatus#EXPANDING}.
	 */
	static boolean isExpanding(ContextWrapper w) {
		// These checks read the persisted status, so a value written before the service stopped is
		// still returned.
		return readStatus(w) == PlaylistStatus.EXPANDING;
	}

	/**
	 * @param w The application context wrapper.
	 * @return True iff the service is currently loading the playlist, or else expanding an unexpanded one.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper w) {
		PlaylistStatus s = readStatus(w);
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}

	/**
	 * @param w The application context wrapper.
	 * @return True iff the service is currently saving or else expanding an unexpanded one.
	 */
	static boolean isSavingOrExpanding(ContextWrapper w) {
		PlaylistStatus s = readStatus(w);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}

	@Override
    public void onCreate() {
        super.onCreate();

        // All send methods rely on this being set before onHandleIntent runs.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
	public void onDestroy()
	{
	    // A loader is not marked cancelled while the status is SAVING, so a write in progress is
	    // left to finish.
	    if (status != PlaylistStatus.SAVING && (playlistIo != null && (playlistIo.isStarted() || playlistIo.isRunning()))) {
	    	playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    }
	    if (playlistExpander != null && (playlistExpander.isStarted() || playlistExpander.isRunning())) playlistExpander.cancel();

	    super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
	        if (ACTION_LOAD_PLAYLIST.equals(action)) {
	            // LOADING is set before the path is checked, so isLoadingOrExpanding is already
	            // true while the request is validated.
	            setStatus(PlaylistStatus.LOADING);

	            final String filename = intent.getStringExtra(EXTRA_PLAYLIST_PATH);
	            final long maxAgeMillis = intent.getLongExtra(EXTRA_PLAYLIST_LOAD_MAX_AGE_MILLISECS, MAX_CACHE_AGE_MILLISECS);

	            if (filename == null || "".equals(filename)) {
	            	setStatus(PlaylistStatus.ERROR_LOADING);
	            	sendErrorBroadcast(filename, null);
	            	return;
	            }

                Playlist p = loadPlaylist(filename, maxAgeMillis);

                // Cancellation is checked after loading, so a cancelled request reports
                // CANCELLED_LOADING and never stores a playlist, even if one was read. The
                // cancelled flag is never cleared on this instance.
                if (cancelled || (playlistIo != null && playlistIo.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                	setStatus(PlaylistStatus.CANCELLED_LOADING);
                	sendErrorBroadcast(filename, null);
                	return;
                }

                if (p != null) {
                	if (p != null) {
	                	Intent loadedIntent = new Intent();
	            		loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
	            		loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

	    	            // The global playlist changes only on a successful, uncancelled load.
	    	            loadedPlaylist = p;

	    	            loadedIntent.putExtra(EXTRA_PLAYLIST_PATH, filename);
	    	            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);

	    	            broadcastManager.sendBroadcast(loadedIntent);
                	}
                	return;
                }

                Intent loadedIntent = new Intent();
        		loadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        		loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

	            // The status here tells why nothing was loaded: STALE, NOT_FOUND, ERROR_LOADING,
	            // the last also if the loader failed without an exception.
	            loadedIntent.putExtra(EXTRA_STATUS, status.name());
	            loadedIntent.putExtra(EXTRA_PLAYLIST_PATH, filename);

	            broadcastManager.sendBroadcast(loadedIntent);

	            return;

	        } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
	        	setStatus(PlaylistStatus.EXPANDING);

	        	// Expansion works on the global playlist, so a load must have succeeded first.
	        	Playlist notExp = loadedPlaylist;
	        	if (notExp == null) {
	        		setStatus(PlaylistStatus.ERROR_EXPANDING);
	        		sendErrorBroadcast(null, null);
	        		return;
	        	}

	        	String playlistId = notExp.id;
	        	// All four array ids are required. Resources.getStringArray throws for id 0 or any
	        	// id that is not a string array.
	        	int resId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	        	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	        	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	        	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	        	String filename = intent.getStringExtra(EXTRA_PLAYLIST_PATH);
	        	// Saving is requested only when the flag is set and the path is not empty. A null
	        	// path gets through here and is then rejected by savePlaylist with ERROR_SAVING.
	        	boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

	        	Playlist expanded = null;
	        	if (cancelled) {
	        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        		sendErrorBroadcast(null, notExp.id);
	        		return;
	        	} else if (notExp != null) {
		        	Resources res = getResources();
		        	if (res != null) {
			        	playlistExpander = new Playlist.PlaylistExpander(notExp.id, notExp.name);
			            if (playlistExpander != null) {
				        	String[] files = res.getStringArray(resId);
				        	String[] titles = res.getStringArray(titlesResId);
				        	String[] descriptions = res.getStringArray(descriptionsResId);
				        	String[] trackTypes = res.getStringArray(trackTypesResId);

				        	playlistExpander.name = notExp.name;
				        	playlistExpander.author = notExp.author;
				        	playlistExpander.description = notExp.description;
				        	playlistExpander.icon = notExp.icon;
				        	expanded = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
			            }
		        	}
	        	}

	        	// This check comes before the null-result check, so a cancelled expansion reports
	        	// CANCELLED_EXPANDING rather than ERROR_EXPANDING.
	        	if (playlistExpander != null && playlistExpander.isCancelled()) {
	        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        		sendErrorBroadcast(null, playlistId);
	        		return;
	        	}

	        	if (expanded != null) {
	        		setStatus(PlaylistStatus.EXPANDED);
	        	} else {
	        		setStatus(PlaylistStatus.ERROR_EXPANDING);
	        		sendErrorBroadcast(null, playlistId);
	        		return;
	        	}

	        	// Send the Intent that the playlist was expanded.
	            AudioService.onPlaylistExpanded(notExp);
        		if (expanded != null) {
        			Intent expandedIntent = new Intent();
	        		expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
	        		expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                // The global playlist is replaced before the broadcast, so receivers calling
	                // getLoadedPlaylist get the expanded version.
	                loadedPlaylist = expanded;
	                expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);

	                broadcastManager.sendBroadcast(expandedIntent);
        		}

	            // savePlaylist overwrites the EXPANDED status with SAVING, then SAVED or
	            // ERROR_SAVING.
	            if (saveAfterExpanding) {savePlaylist(expanded, filename);}
	            return;

	        } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
	            // SAVING is set before validation. savePlaylist replaces it with ERROR_SAVING if
	            // the playlist or path is missing.
	            setStatus(PlaylistStatus.SAVING);

	            final String filename = intent.getStringExtra(EXTRA_PLAYLIST_PATH);
	            savePlaylist(loadedPlaylist, filename);

	            return;
	        } else if (ACTION_CANCEL_TASK.equals(action)) {
	        	// Cancellation is handled in onStartCommand.
	        	return;
	        }
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    if (intent != null) {
	    	String action = intent.getAction();
	    	// onStartCommand runs on the main thread while a task may be running on the worker
	    	// thread, which is why the flags it touches are volatile.
	    	if (ACTION_CANCEL_TASK.equals(action)) {
		    	cancelled = true;

		    	// Signal the loader to stop.
		    	if (playlistIo != null) {
		    		playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		    	}
		    	if (playlistExpander != null) {
		    		playlistExpander.cancel();
		    	}

			    // Stopping the service runs onDestroy, which cancels an active expander and any
			    // loader that is not saving.
			    stopSelf();
	    	}
	    }
	    // The cancel intent is still queued through super, and onHandleIntent returns on it
	    // without doing anything.
	    return super.onStartCommand(intent, flags, startId);
	}

}
