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
 * Requests run one at a time on the IntentService worker thread, while cancel requests arrive on
 * the main thread in onStartCommand; the volatile fields are shared between the two. Every status
 * change is also persisted so other components can read it through readStatus.
 */
public class Audioplayer_1588497709_e6c289f625_PlaylistManager extends IntentService {
	// request to load a playlist
    private static final String ACTION_LOAD = "com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.action.LOAD";
	// request to expand the current playlist
    private static final String ACTION_EXPAND = "com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.action.EXPAND";
	// request to save current playlist
    private static final String ACTION_SAVE = "com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.action.SAVE";
	// request to cancel a playlist action
    private static final String ACTION_CANCEL = "com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.action.CANCEL";

	// broadcast to indicate that a playlist has been loaded
    private static final String BROADCAST_PLAYLIST_LOADED = "com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.broadcast.PLAYLIST_LOADED";
	// broadcast to indicate that a playlist was not loaded
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	// broadcast to indicate a playlist was saved
    private static final String BROADCAST_PLAYLIST_SAVED = "com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.broadcast.PLAYLIST_SAVED";
	// broadcast to indicate that a playlist was expanded
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	// broadcast to report an error
    private static final String BROADCAST_ERROR = "com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys use a shorter prefix than the action and broadcast names, so they do not start
     * with getActionPrefix().
     */
    private static final String EXTRA_FILENAME = "com.meldatec.hidayah.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.meldatec.hidayah.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.meldatec.hidayah.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	// extra to store playlist status in intents
    private static final String EXTRA_STATUS = "com.meldatec.hidayah.PlaylistManager.extra.STATUS";
	// extra to store the playlist ID in an intent
    private static final String EXTRA_PLAYLIST_ID = "com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID";
	// preference key to store the playlist loading status
    private static final String PREF_STATUS_KEY = "STATUS";
	// preference file id for the playlist manager's preferences
    private static final String PLAYLIST_MANAGER_PREFS = "com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager";
	// maximum playlist age in milliseconds
    private static final long MAX_PLAYLIST_AGE_MS = 1000 * 3600 * 24;

	// broadcast manager
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
	// playlist loading status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	// playlist loader object
    private volatile Playlist.PlaylistLoader loader;
	// current playlist
    private static Playlist currentPlaylist;
    /**
     * Expander for the running EXPAND request, kept in a field so onStartCommand and onDestroy can
     * cancel it.
     */
    private volatile Playlist.PlaylistExpander builder;
	// whether playlist loading or modification has been cancelled
    private volatile boolean cancelled;


    public Audioplayer_1588497709_e6c289f625_PlaylistManager() {
        super("Audioplayer_1588497709_e6c289f625_PlaylistManager");
    }

    /**
     * Create an Intent to start this service to load a playlist from the given
     * file, accepting data of any age.
     *
     * @see IntentService
     * @param packageContext application context
     * @param filename name of file storing the playlist
     * @return intent to start the service
     */
    static Intent createLoadIntent(Context packageContext, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, packageContext,
                Audioplayer_1588497709_e6c289f625_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 means no age limit; an intent without this extra gets the 24-hour default (1000 * 3600
        // * 24 = 86,400,000 ms) instead.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }
  
    @Override
    public void onDestroy() {
    	// cancel any activity in progress
    	if(status != PlaylistStatus.SAVING) {
	    	// savePlaylist reuses the loader field for saving, so skipping this while SAVING lets
	    	// a save in progress run to completion.
	    	if(loader != null && (loader.isStarted()
	    			|| loader.isRunning())) {
	    		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    	}
    	}
	    if(builder != null && (builder.isStarted() || builder.isRunning()))
	    {
	    	builder.cancel();
	    }
        super.onDestroy();
    }

    /**
     * Matches the ACTION_ and BROADCAST_ names, not the EXTRA_ keys.
     */
    public static String getActionPrefix() {
    	return "com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.";
    }

    // cancel requests are handled here so they take effect while the worker thread is busy
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if(intent != null) {
	    	String action = intent.getAction();
	    	if(ACTION_CANCEL.equals(action)) {
	    		// Never cleared in this class, so once set, every later LOAD or EXPAND handled by
	    		// this instance reports as cancelled.
	    		cancelled = true;
	    		if(loader != null) {
	    			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    		}
	    		if(builder != null) {
	    			builder.cancel();
	    		}
	            stopSelf();
	    	}
    	}
        // The cancel intent is still queued here; onHandleIntent treats it as a no-op.
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
        	Playlist pl = null;
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	// Set before the file name is validated, so readers see LOADING even when the
            	// request then fails.
            	setStatus(PlaylistStatus.LOADING);

                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // The 24-hour default applies only when the extra is absent; 0 disables the age
                // check.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                		MAX_PLAYLIST_AGE_MS);
                if(fileName != null && !"".equals(fileName)) {
	                pl = loadPlaylist(fileName, maxAge);
    	            // Checked after loading, so a playlist that finished loading just before a
    	            // cancel is discarded and currentPlaylist keeps its old value.
    	            if(cancelled ||
                    		(loader != null && loader.isCancelled()) ||
                    		(builder != null && builder.isCancelled())
    	            		) {
                		setStatus(PlaylistStatus.CANCELLED_LOADING);
    	                broadcastError(fileName, null);
                	}
                    else if(pl != null) {
	                    // broadcast intent that playlist was loaded 
	                    if(pl != null) {
	                        Intent localIntent =
	                            new Intent();
	                        localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
	                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                        // Static, so the loaded playlist outlives this service instance and is
	                        // what getCurrentPlaylist returns.
	                        currentPlaylist = pl;
	                        localIntent.putExtra(EXTRA_FILENAME, fileName);
	                        localIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
	                        broadcastManager.sendBroadcast(localIntent);
	                    }
                    } else {
	                    Intent localIntent =
	                            new Intent();
	                        localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	                        // Puts the status into the Intent
	                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                        // Here status is STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist,
	                        // the last also when the loader failed without throwing.
	                        localIntent.putExtra(EXTRA_STATUS, status.name());
	                        localIntent.putExtra(EXTRA_FILENAME, fileName);
	                        broadcastManager.sendBroadcast(localIntent);
                    }
                } else {
                	// Reached for a null or empty file name.
                	setStatus(PlaylistStatus.ERROR_LOADING);
	                broadcastError(fileName, null);
                }
            }
            /*
             * Expand the current playlist with tracks taken from string array
             * resources whose IDs are passed in the FILES, TITLES, DESCRIPTIONS
             * and TRACK_TYPES extras.
             */
            else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	pl = null;
            	String plID = null;
        		String filename = null;
            	boolean saveAfterExpanding = false;
            	// Snapshot of the static field, so a setCurrentPlaylist call during expansion does
            	// not change the source playlist.
            	Playlist orig = currentPlaylist;
            	if(orig != null) {
            		plID = orig.id;
                	// All four resource IDs must be supplied; 0 is not a valid resource ID and
                	// getStringArray throws Resources.NotFoundException for it.
                	int trackRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                	int titleRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                	int descRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                	int typeRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            		filename = intent.getStringExtra(EXTRA_FILENAME);
            		// A null file name still passes this test; savePlaylist then rejects it and
            		// reports ERROR_SAVING.
            		saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            		if(cancelled) {
                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    	                broadcastError(null, orig.id);
                		return;
            		} else if(orig != null) {
	                	Resources res = getResources();
	                	if(res != null) {
	                		builder = new Playlist.PlaylistExpander(orig.id, orig.name);
	                		if(builder != null) {
	                			String[] tracks = res.getStringArray(trackRes);
	                			String[] titles = res.getStringArray(titleRes);
	                			String[] descs = res.getStringArray(descRes);
	                			String[] types = res.getStringArray(typeRes);
	                			// The expander only takes id and name, so the remaining metadata
	                			// is copied over for the expanded playlist to keep it.
	                			builder.description = orig.description;
	                			builder.type = orig.type;
	                			builder.author = orig.author;
	                			builder.icon = orig.icon;
	                			pl = builder.addTracks(tracks, titles, descs, types).build();
	                		}
	                	}
            		}
	    	        if(builder != null && builder.isCancelled()) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		                broadcastError(null, plID);
	            	} else if(pl != null) {
	                	setStatus(PlaylistStatus.EXPANDED);
	                	// Called with the original playlist, before currentPlaylist is replaced
	                	// below.
	                	AudioService.onPlaylistExpanded(orig);
	                	if(pl != null) {
		                    Intent localIntent =
		                            new Intent();
		                    localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                    currentPlaylist = pl;
		                    localIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
		                    broadcastManager.sendBroadcast(localIntent);
		                }
	                	// Runs after the EXPANDED broadcast, so status then moves on to SAVING and
	                	// then SAVED or ERROR_SAVING.
	                	if(saveAfterExpanding) {
	    	            	savePlaylist(pl, filename);
	    	            }
	            	} else {
	                	setStatus(PlaylistStatus.ERROR_EXPANDING);
	                    broadcastError(null, plID);
	            	}
            	} else {
                	// There is no current playlist to expand, so no playlist id can be reported.
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
            	}
            }
            else if (ACTION_SAVE.equals(action)) {
            	setStatus(PlaylistStatus.SAVING);
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// A null currentPlaylist or a missing file name ends in ERROR_SAVING.
            	savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
            	// cancel requests are handled in onStartCommand
            }
        }
    }

    /**
     * Load a playlist, discarding any older than maxAgeMSecs
     *
     * @param filename file name of the playlist data
     * @param maxAgeMSecs maximum data age in milliseconds or 0 for no limit
     * @return loaded playlist or null if it was not loaded
     */
    private Playlist loadPlaylist(String filename, long maxAgeMSecs) {
        Playlist pl = null;
        // Stored in the field so a cancel request on the main thread can reach it.
        loader = new Playlist.PlaylistLoader();
        if(loader != null) {
	        // FileNotFoundException has to be caught before IOException, its superclass; it maps
	        // to NOT_FOUND rather than ERROR_LOADING.
	        try {
	        	// get current time before starting playlist parsing thread
            	long current = System.currentTimeMillis();
	            // populate the playlist object
            	loader.load(this, filename);
            	if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
            	// A cancelled or failed load returns null; only a cancel leaves status at LOADING.
            	if(!loader.isCancelled() && !loader.hasFailed()) {
		            // file loaded so use the timestamp to decide whether it is out of date
		            long age = current - loader.timestamp;
		            // Example: maxAge 86,400,000, current 100,000,000 and timestamp 10,000,000
		            // give age 90,000,000, so the data is STALE. A negative age, from a timestamp
		            // later than now, also counts as stale.
		            if(maxAgeMSecs > 0 &&
		            		(age < 0 ||
		            		age > maxAgeMSecs)) {
		            	setStatus(PlaylistStatus.STALE);
		            } else {
		            	pl = loader.createPlaylist(this);
		            	setStatus(PlaylistStatus.FRESH);
		            	// Notified before onHandleIntent checks for cancellation, so AudioService
		            	// can receive a playlist that is then discarded.
		            	AudioService.onPlaylistLoaded(pl);  
		            }
            	}
	        } catch (FileNotFoundException e) {
	        	setStatus(PlaylistStatus.NOT_FOUND);
	        } catch (IOException e) {
	            e.printStackTrace();
	            setStatus(PlaylistStatus.ERROR_LOADING);
	        }
		}     
        return pl;
    }

	/**
	 * Get the last loading status of the playlist manager from preferences.
	 *
	 * @param prefsContext context used to read the preferences
	 * @return 	last saved status or PlaylistStatus.UNKNOWN if none is stored
	 */
	static PlaylistStatus readStatus(ContextWrapper prefsContext) {
		PlaylistStatus retval = PlaylistStatus.UNKNOWN;
		// Reflects the last setStatus call, which may come from a service instance that is no
		// longer running.
		SharedPreferences prefs = prefsContext.getSharedPreferences(Audioplayer_1588497709_e6c289f625_PlaylistManager.PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if(prefs != null && prefs.contains(PREF_STATUS_KEY)) {
			// valueOf throws IllegalArgumentException unless the stored string names a current
			// PlaylistStatus constant, so renaming a constant breaks values already stored.
			retval = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return retval;
	}

	static boolean isExpanding(ContextWrapper prefsContext) {
		return readStatus(prefsContext) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper prefsContext) {
		PlaylistStatus status = readStatus(prefsContext);
		return status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper prefsContext) {
		PlaylistStatus status = readStatus(prefsContext);
		return status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING;
	}

    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist pl) {
    	currentPlaylist = pl;
    }

    private void setStatus(PlaylistStatus newStatus)
    {
		status = newStatus;
		// commit writes synchronously, so the stored status is current before any broadcast that
		// follows.
		savePreference(PREF_STATUS_KEY, status);	
    }

	private void savePreference(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(Audioplayer_1588497709_e6c289f625_PlaylistManager.PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if(edit != null) {
				edit.putString(key, status.name());
				edit.commit();
			}
		}
	}

    /**
     * Receivers learn the kind of failure from EXTRA_STATUS; file name and playlist id are added
     * only when known.
     */
    private void broadcastError(String filename, String plID) {
        // broadcast intent that an error occurred
        Intent localIntent =
            new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Puts the status into the Intent
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
	        localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if(plID != null) {
	        localIntent.putExtra(EXTRA_PLAYLIST_ID, plID);
        }
        broadcastManager.sendBroadcast(localIntent);
    }	

    private void savePlaylist(Playlist pl, String filename) {
        // A null playlist or a null or empty file name falls through to ERROR_SAVING.
        if(pl != null && filename != null && !"".equals(filename)) {
	        setStatus(PlaylistStatus.SAVING);
        	// Replaces the loader field, which is why onDestroy leaves the loader alone while
        	// SAVING.
        	loader = new Playlist.PlaylistLoader(pl);
        	if(loader == null)
        		return;
        	try {
        		loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here skips the error path below.
                return;
			} catch (IOException e) {
	            e.printStackTrace();
			}
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
        return;
    }

    private void broadcastPlaylistSaved(String filename) {
        // broadcast intent that playlist was saved
        Intent localIntent =
            new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(localIntent);
    }	




};
