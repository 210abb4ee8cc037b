/*
 * An IntentService that runs playlist load, expand and save requests one at a time on its worker
 * thread and reports each outcome through local broadcasts. The active playlist is held in a
 * static field that callers and AudioService share with the service. Each status change is written
 * to a field and to shared preferences, so the static status checks can read it from any context.
 * A CANCEL intent is caught in onStartCommand as soon as it arrives and sets flags that the worker
 * checks after loading or expanding. Expanding replaces the shared playlist with one built from
 * string-array resources and can save it afterwards.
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

public class Audioplayer_1588497721_cb6a173a17_PlaylistManager extends IntentService {

	/**
	 * Shared by every instance and by callers: replaced after a successful load or expand, and
	 * read by the EXPAND and SAVE actions.
	 */
	static private Playlist	currentPlaylist;

	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
	 */
	private volatile boolean					cancelled;
	private android.support.v4.content.LocalBroadcastManager		broadcastManager;
	private volatile Playlist.PlaylistLoader	playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;

	/**
	 * Mirrors the value persisted by setStatus; the broadcasts read this field, not the
	 * preferences.
	 */
	private volatile PlaylistStatus				status		= PlaylistStatus.UNKNOWN;

	public Audioplayer_1588497721_cb6a173a17_PlaylistManager() {
		super("Audioplayer_1588497721_cb6a173a17_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the age check in loadPlaylist, which needs a positive value; an
	 * intent without this extra gets the handler's 24-hour default.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent("com.meldatec.hidayah.Audioplayer_1588497721_cb6a173a17.PlaylistManager.action.LOAD", null, context,
				Audioplayer_1588497721_cb6a173a17_PlaylistManager.class);
		intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", fileName);
		intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/**
	 * Returns UNKNOWN until a status has been stored; valueOf throws IllegalArgumentException if
	 * the stored name matches no constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The preferences name is the prefix without its trailing dot, built the same way as in
		// saveStatus, so both read and write the same file.
		SharedPreferences prefs = context.getSharedPreferences(getPrefix().substring(0,getPrefix().length()-1),0);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return status;
	}
	
	/**
	 * The trailing dot lets "broadcast.ERROR" and "broadcast.PLAYLIST_SAVED" be appended directly
	 * to form action names.
	 */
	public static String getPrefix() {
		return "com.meldatec.hidayah.Audioplayer_1588497721_cb6a173a17.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Returns a playlist only when the loader did not fail or cancel and the file's age is
	 * accepted; otherwise it returns null and leaves a status saying why. Example: with maxAge
	 * 86,400,000 and a timestamp 90,000,000 ms old, the age exceeds the limit, so the status is
	 * STALE and the result is null. A timestamp in the future gives a negative age and is also
	 * STALE, while a maxAge of 0 accepts any age.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs)
	{
		Playlist playlist = null;
		
		playlistLoader = new Playlist.PlaylistLoader();
		
		if (playlistLoader != null) {
			try {
				// The clock is read before loading, so the age is measured from when the request
				// started.
				long currentDate = System.currentTimeMillis();
				playlistLoader.load(this, fileName);
				if (playlistLoader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				// A cancelled load leaves the status at LOADING; onHandleIntent then sees the
				// cancellation and sets CANCELLED_LOADING.
				if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
						// cancelled
				} else {
					long ageMilliSecs = currentDate-playlistLoader.timestamp;
					if (maxAgeMilliSecs > 0  && (ageMilliSecs < 0 || ageMilliSecs > maxAgeMilliSecs)) { 
						playlist = null;
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistLoader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before the handler stores the playlist in
						// currentPlaylist and sends PLAYLIST_LOADED.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	/**
	 * Saving needs a non-null playlist and a non-empty file name; if either is missing, or save
	 * throws IOException, the status becomes ERROR_SAVING and an error broadcast carries the file
	 * name.
	 */
	private void savePlaylist(Playlist playlist, String fileName)
	{
		boolean playlistSaved = false;
		
		if (playlist != null && fileName != null && ! "".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			
			// Storing the saving loader in the field lets onDestroy see it, and onDestroy leaves
			// it running while the status is SAVING.
			this.playlistLoader = new Playlist.PlaylistLoader(playlist);
			
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, fileName);
					playlistSaved = true;
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(fileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				return;
			}
		}
		
		if (! playlistSaved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These checks read the persisted status, so code outside the service can ask while the worker
	 * is busy.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper uses this manager, so broadcasts work only after onCreate has
		// run.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A running save is allowed to finish; a load in progress is cancelled by setting its
		// state, and an active expander is cancelled in every case.
		if (status != PlaylistStatus.SAVING) {
			if (playlistLoader != null && (playlistLoader.isStarted() || playlistLoader.isRunning())) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (this.playlistExpander != null && (playlistExpander.isStarted() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.meldatec.hidayah.Audioplayer_1588497721_cb6a173a17.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is persisted before anything else, so isLoadingOrExpanding reports true
				// for the whole load.
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME");
				// When the extra is absent the default is 24 × 3600 × 1000 = 86,400,000 ms.
				long maxAgeMilliSecs = intent.getLongExtra("com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L*3600L*1000L);
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					Playlist playlist = loadPlaylist(fileName,maxAgeMilliSecs);
					// Any of three cancel signals wins over the result and over the status
					// loadPlaylist set, so cancelled work is reported as CANCELLED_LOADING.
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.meldatec.hidayah.Audioplayer_1588497721_cb6a173a17.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is updated before the broadcast, so a receiver
							// that calls getCurrentPlaylist already sees the new one.
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", fileName);
							broadcastIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.meldatec.hidayah.Audioplayer_1588497721_cb6a173a17.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING,
						// ERROR_LOADING also if the loader stopped.
						broadcastIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.STATUS", this.status.name());
						broadcastIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", fileName);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			} else if ("com.meldatec.hidayah.Audioplayer_1588497721_cb6a173a17.PlaylistManager.action.EXPAND".equals(action)) {
				// Expanding works on the shared playlist; if nothing has been loaded, an
				// ERROR_EXPANDING broadcast is sent with no file name and no id.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String playlistId = playlist.id;
					Playlist expandedPlaylist = null;
					// A cancel that arrived before expanding started returns here, so none of the
					// work below runs.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						if (playlist != null) {
							Resources r = getResources();
							if (r != null) {
								this.playlistExpander = new Playlist.PlaylistExpander(playlist.id,playlist.name);
								if (this.playlistExpander != null) {
									String[] mediaUrls, titles, descriptions, durations;
									// Each id must name a string-array resource; getStringArray
									// throws Resources.NotFoundException otherwise, including for
									// the default 0. The track-types id fills the durations array.
									int filesResId = intent.getIntExtra("com.meldatec.hidayah.PlaylistManager.extra.FILES_RES_ID", 0);
									int titlesResId = intent.getIntExtra("com.meldatec.hidayah.PlaylistManager.extra.TITLES_RES_ID", 0);
									int descriptionsResId = intent.getIntExtra("com.meldatec.hidayah.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
									int durationsResId = intent
											.getIntExtra("com.meldatec.hidayah.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
									mediaUrls = r.getStringArray(filesResId);
									titles = r.getStringArray(titlesResId);
									descriptions = r.getStringArray(descriptionsResId);
									durations = r.getStringArray(durationsResId);
									// The source playlist's description, author and icon are
									// copied, so the expanded playlist keeps its metadata.
									playlistExpander.description = playlist.description;
									playlistExpander.author = playlist.author;
									playlistExpander.icon = playlist.icon;
									expandedPlaylist = playlistExpander.addTracks(mediaUrls, titles, descriptions, durations).build();
								}
							}
						}
					}
					
					// Cancellation is checked again after the build, because a cancel can arrive
					// while tracks are being added.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the source playlist before currentPlaylist is
						// replaced by the expanded one.
						AudioService.onPlaylistExpanded(playlist);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.meldatec.hidayah.Audioplayer_1588497721_cb6a173a17.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						boolean saveAfterExpanding = intent.getBooleanExtra("com.meldatec.hidayah.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
								false);
						if (saveAfterExpanding) {
							String fileName = intent.getStringExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME");
							// A null file name passes this check, and savePlaylist then reports it
							// as ERROR_SAVING.
							if (!"".equals(fileName)) {
								savePlaylist(expandedPlaylist, fileName);
							}
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.meldatec.hidayah.Audioplayer_1588497721_cb6a173a17.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever playlist is current at the moment the intent is handled.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String fileName = intent.getStringExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist,fileName);
			} else if ("com.meldatec.hidayah.Audioplayer_1588497721_cb6a173a17.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * commit writes synchronously, so a getStatus call from another thread sees the new value once
	 * this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(final String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(getPrefix().substring(0,getPrefix().length()-1),0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction(getPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", fileName);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(getPrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so a caller must set it before broadcasting; the file
		// name and id are added only when they are non-null.
		intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.STATUS", this.status.name());
		if (fileName != null) {
			intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistId != null) {
			intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Cancel right away instead of waiting for the queued intents to be handled
			if ("com.meldatec.hidayah.Audioplayer_1588497721_cb6a173a17.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (this.playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (this.playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stopping the service leads to onDestroy; the CANCEL intent is still passed on
				// below, and onHandleIntent does nothing with it.
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
