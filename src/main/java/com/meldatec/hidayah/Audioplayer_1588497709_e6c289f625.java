/*
 * Shows one playlist of audio tracks as a list with play controls, and drives playback through a
 * bound AudioService while a bound AudioCacheService keeps the tracks' download state current.
 * onStart binds both services and registers three local broadcast receivers; onStop unbinds and
 * unregisters them again. The playlist is built from resource arrays in onCreate, or it arrives
 * through broadcasts from the playlist manager service after a load or expand request. Each
 * arriving playlist is passed to the audio service by syncServicePlaylist before the list adapter
 * is refreshed. State and position broadcasts then move the seek bar, time labels and play/pause
 * buttons, but only while the service plays this same playlist. Shuffle and repeat choices are
 * saved in shared preferences and read ahead of any playlist value, and the context menu leads to
 * ringtone setting, cache downloads and a track info dialog filled by background metadata tasks.
 */
package com.meldatec.hidayah;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity serves as click listener for the transport buttons and as the adapter's track click
 * and context menu listener, so refreshTrackList passes this in all three roles when it creates
 * the TrackListAdapter.
 */
public class Audioplayer_1588497709_e6c289f625 extends AndromoActivity implements View.OnClickListener, TrackListAdapter.TrackClickListener, TrackListAdapter.TrackContextMenuListener {
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. Several checks
     * compare it with the no_track string to decide whether the title may be replaced, and
     * onSaveInstanceState and onCreate carry it across recreation.
     */
    private String statusText;
    /**
     * Static, so every instance of this screen shares one helper; it is used here only to answer
     * isParentReachable.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

    // local broadcasts
    private LocalBroadcastManager broadcastManager;

    // tracks information
    int listIconId = -1;

    private PendingCallback pendingCallback;
    private boolean configRetained;

    // RecyclerView and LayoutManager
    protected RecyclerView recyclerView;
    /**
     * Kept as a field so saveScrollPosition and restoreScrollPosition can read and set the first
     * visible row.
     */
    protected LinearLayoutManager layoutManager;

    // audio cache service connection
    private ServiceConnection cacheConnection = new ServiceConnection() {

        // Runs once the cache service is bound. The calls run in a set order: switch to the shared
        // cache file, pass this screen's own cache file to mergeAndDeleteFile, then start the sync
        // task, which does nothing until audioCacheService is non-null.
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder must be a ServiceBinder, or the cast throws; the service is taken from
            // its service field.
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).service.get();
            cacheBound = true;
            audioCacheService.switchFile("audio_cache.dat");
            audioCacheService.mergeAndDeleteFile("Audioplayer_1588497709_e6c289f625_cache.dat");
            // If the playlist is not there yet, startCacheSync does nothing here, and
            // refreshTrackList starts the sync later once the list is set.
            startCacheSync();
        }

        // audioCacheService itself keeps its value here; onStop clears it after unbinding.
        @Override
        public final void onServiceDisconnected(ComponentName arg) {
            cacheBound = false;
            pendingCallback = null;
        }
    };

    // activity state
    private static boolean firstRun = true;
    /**
     * At most one sync task runs at a time: startCacheSync replaces it only when it is null or
     * finished, and onStop cancels it and drops the reference.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Created while the activity is being constructed on the main thread, so the runnables that
     * fetchTrackInfo and onPrepareDialog post run on the UI thread.
     */
    private final Handler uiHandler = new Handler();

    // track info metadata
    private String describeTrack(AudioItem item) {
        // Builds the share text for one item. A title with extras gives title (album, artist,
        // year), leaving out the empty parts; for example title A, no album, artist B, year 1999
        // gives A (B, 1999). With no title the uri is used alone, and a null item leaves the text
        // empty.
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Parentheses are added only when at least one of album, artist or year is
                // non-empty; otherwise the bare title is used.
                if (hasAlbum || hasArtist || hasYear) {
                    text = title + " (";
                    // Album leads when present. Artist leads only when there is no album, and the
                    // year comes last in every case.
                    if (hasAlbum) {
                        text += album;
                        if (hasArtist) {
                            text += ", " + artist;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasArtist) {
                        text += artist;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                } else {
                    text = title;
                }
                // A shareable item gets its uri appended after a space, so the shared text points
                // at the track itself.
                if (item.isShareable()) {
                    if (text.length() > 0) {
                        text += ' ';
                    }
                    text += item.uri;
                }
            } else if (!TextUtils.isEmpty(item.uri)) {
                // An item with no title but a uri is described by its uri, without parentheses or
                // a second copy of the uri.
                text = item.uri;
            }
        }
        // The text, even when empty, is always wrapped in the listening_to string, so callers get
        // that wording around it.
        return getString(R.string.listening_to, text);
    }

    // --------------------------------------------------- OPTIONS MENU HOOKS --------------------------------------------------------

    // options menu items
    private MenuItem refreshMenuItem;
    /**
     * True when showRefreshAction was called before the refresh menu item existed;
     * onCreateOptionsMenu sees it and expands the item then. It is saved in the instance state
     * too.
     */
    private boolean progressStartPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it from
     * playlistExpandable or restores it.
     */
    private boolean needRefresh;
    /**
     * True when the track resources describe a playlist the manager service must expand. onRestart
     * and onStop use it to reload or save the playlist.
     */
    private boolean playlistExpandable;
    /**
     * When set, refreshTrackList and the audio service connection play track 0 once and then clear
     * it; onCreate starts it out false.
     */
    private boolean resumeOnLoad;

    // analytics
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1588497709_e6c289f625_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent screen class names come from a string array resource, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Whether the up navigation can reach a parent is decided by the shared theme helper,
        // which is passed the material theme name.
        return themeHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Entry point for setting a track as ringtone, notification or alarm sound. type is one of the
     * three REQUEST_ codes, which also serve as the permission request code. The pending type and
     * track index are stored first, so the dialog buttons and onRequestPermissionsResult can find
     * them later.
     */
    private void startSoundSetting(int type, int trackIndex) {
        pendingPermissionRequest = type;
        pendingPermissionArg = trackIndex;
        // Writing the sound file needs external storage write permission; without it the request
        // goes through the dialog or the system prompt, and the ringtone service starts only from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the system says to explain first, a dialog asks before the permission request.
            // Its OK button asks with the stored code; cancel, back or any other button clears
            // both pending values.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // The request code is the pending type, so
                                // onRequestPermissionsResult can tell which sound kind to set once
                                // the user answers.
                                ActivityCompat.requestPermissions(Audioplayer_1588497709_e6c289f625.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionRequest);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingPermissionRequest = -1;
                                pendingPermissionArg = -1;
                                break;
                            }
                            default: {
                                pendingPermissionRequest = -1;
                                pendingPermissionArg = -1;
                                break;
                            }
                        }
                    }

                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingPermissionArg = -1;
                    }

                });
            } else {
                // No explanation needed: ask at once, with the type as request code for the same
                // reason.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }

        } else {
            // Permission already held: the REQUEST_ code is mapped to its RingtoneManager type and
            // the service is started directly. A type outside the three cases starts nothing.
            switch (type) {
                case REQUEST_RINGTONE_PERMISSION: {
                    startSetRingtoneService(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case REQUEST_NOTIFICATION_PERMISSION: {
                    startSetRingtoneService(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case REQUEST_ALARM_PERMISSION: {
                    startSetRingtoneService(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            // Clearing here keeps a later onActivityResult from repeating a request that has
            // already run.
            pendingPermissionRequest = -1;
            pendingPermissionArg = -1;
        }
    }

    /**
     * -1 in either field means no sound setting is pending. onActivityResult retries only when
     * both are set.
     */
    private int pendingPermissionRequest = -1;
    private int pendingPermissionArg = -1;

    /**
     * Asks the playlist manager service to load the saved playlist file if it is no older than
     * maxAge milliseconds. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast to PlaylistManagerReceiver.
     */
    private void requestPlaylistLoad(long maxAge) {
        Intent intent = new Intent("com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.action.LOAD", null,
                this, Audioplayer_1588497709_e6c289f625_PlaylistManager.class);
        // The same file name is used by savePlaylist, expandPlaylist and the load intent built for
        // MENU_PLAY, so all of them read and write one file.
        intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    // audio service state
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * This screen's playlist. It may be replaced by the service's own instance in the audio
     * connection callback when the two are sameAs, and by each playlist the manager broadcasts.
     */
    private Playlist playlist;

    // audio service receiver
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Handles playback broadcasts from the audio service, all on the main thread since they
         * arrive through LocalBroadcastManager.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Every action is ignored while the service is playing some other playlist, so another
            // screen's playback never moves this screen's seek bar or title.
            if (!isPlayingThisPlaylist()) return;
            if ("com.meldatec.hidayah.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.meldatec.hidayah.extra.STATE");
                intent.getIntExtra("com.meldatec.hidayah.extra.PLAYER_TYPE", 0);
                // The extra must hold the exact name of a PlaybackState constant; valueOf throws
                // for any other string.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // A new track is loading: show its title, show the pause button, start the
                    // blink and reset the time to zero before the position broadcasts arrive.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getTrackTitle());
                        }
                        // true makes updatePlayPauseButtons show pause instead of play for this
                        // playlist.
                        updatePlayPauseButtons(true);
                        resetTimeBlink();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        break;
                    }
                    // Playing re-reads duration, position and title from the service through
                    // updatePlayerUi, which also starts the one-second progress ticker.
                    case Playing: {
                        updatePlayerUi();
                        updatePlayPauseButtons(true);
                        resetTimeBlink();
                        break;
                    }
                    // Paused stops the blinker here and leaves the seek position where it is.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (blinker != null) blinker.stop();
                        break;
                    }
                    // onStop sets seekBar to null, so a Stopped broadcast after a restart looks
                    // the view up again before resetting it.
                    case Stopped: {
                        // findViewById may still return null if the layout has no seekbar; the
                        // next check covers that.
                        if (seekBar == null)
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        resetTimeBlink();
                        // The title is cleared after a stop unless it already shows the no_track
                        // text, which is left in place.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    default: {
                        // no action
                        break;
                    }
                }
                // causes progress meters to sync
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.meldatec.hidayah.broadcast.POSITION_CHANGED".equals(action)) {
                // The position is set only on a seek bar that has been looked up; its value uses
                // the same units as the maximum that updatePlayerUi takes from getDuration.
                if (seekBar != null) {
                    // A missing extra reads as 0, which puts the bar and the time label at the
                    // start.
                    int seekPosition = intent.getIntExtra("com.meldatec.hidayah.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(AudioUtils.formatTime(seekPosition));
                }
            } else if ("com.meldatec.hidayah.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.meldatec.hidayah.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows no_track. A real text is blanked instead while
                // the service is stopped and the title is not no_track, so a stopped player does
                // not show a stale track name.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }

                // Updates both statusText and the title view.
                setTrackTitle(text);
            } else if ("com.meldatec.hidayah.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do for track changes
            } else if ("com.meldatec.hidayah.broadcast.ERROR".equals(action)) {
                // Error broadcasts replace the title with the error text; a missing message leaves
                // the title as it was.
                String errorText = intent.getStringExtra("com.meldatec.hidayah.extra.ERROR_MESSAGE");
                if (errorText != null) {
                    setTrackTitle(errorText);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    // ringtone service
    private SetRingtoneReceiver ringtoneReceiver;

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.meldatec.hidayah.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.meldatec.hidayah.SetRingtoneService.ERROR".equals(action)) {

            }
        }

    }

    // playlist manager
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Receives the playlist manager's answers to load, expand and save requests and installs each
     * new playlist on this screen and in the audio service.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        /**
         * Both the loaded and the expanded cases read the new playlist from the manager's static
         * current playlist, not from an intent extra.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced. It is false with no service or when the
                // service holds a different playlist, and true when the service has no playlist or
                // one sameAs the old field. Example: service idle with a null playlist gives true,
                // so the loaded list is handed over below.
                boolean syncPlaylist = !(audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().sameAs(playlist)));
                // The modes are read before the swap and copied onto the loaded playlist, so the
                // values saved in preferences win over whatever the file held.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Null when the manager has no playlist, in which case nothing on screen changes.
                Playlist p = Audioplayer_1588497709_e6c289f625_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Must run after playlist is assigned: syncServicePlaylist compares the
                    // service's playlist with this.playlist, which by then is the loaded one.
                    syncServicePlaylist(playlist);

                    refreshTrackList();
                    updateShuffleButton(getShuffleMode());
                    updateRepeatButton(getRepeatMode());
                    // A loaded playlist is written straight back through the manager, with the
                    // modes just copied onto it.
                    savePlaylist();
                    // When the service had no playlist or the same one, it gets the loaded
                    // playlist again, and playback starts at index 0 of it.
                    if (syncPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updatePlayerUi();
                    // A paused service gets a still time label, not a blinking one, so the blinker
                    // that updatePlayerUi may have started is stopped.
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinker != null) blinker.stop();
                        }
                    }
                }
            } else if ("com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved file to load, so the playlist is built from the track resources
                // instead; the result arrives later as PLAYLIST_EXPANDED.
                expandPlaylist();
            } else if ("com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same hand-over as the loaded case, but without savePlaylist, because the expand
                // request asked the manager to save after expanding, and without updatePlayerUi.
                boolean syncPlaylist = !(audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().sameAs(playlist)));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist p = Audioplayer_1588497709_e6c289f625_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshTrackList();
                    updateShuffleButton(getShuffleMode());
                    updateRepeatButton(getRepeatMode());
                    // syncPlaylist again compares the service's playlist with the old field, taken
                    // before the expanded playlist replaced it.
                    if (syncPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // The refresh spinner is collapsed whether or not a playlist came back, so a
                // failed expand does not leave it running.
                hideRefreshAction();
            } else if ("com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Errors carry a PlaylistStatus name; a missing extra is ignored.
                String statusName = intent.getStringExtra("com.meldatec.hidayah.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // The name must match a PlaylistStatus constant or valueOf throws.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        // Only a failed expand needs a UI reaction: it ends the refresh spinner
                        // that expandPlaylist started.
                        case ERROR_EXPANDING: {
                            hideRefreshAction();
                            break;
                        }

                        default: {
                            break;
                        }
                    }
                }
            }

        }

    }

    // hands a freshly loaded playlist to the audio service, keeping its current track
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        // Nothing happens without both a service and a playlist. A service with no playlist of its
        // own skips the matching below and gets the loaded playlist at once.
        if (audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Playlist.resetIds is called before any matching test on the service's playlist.
                Playlist.resetIds();
                // Both callers assign the loaded playlist to this.playlist first, so this test
                // compares the service's playlist with the loaded one. When they match, only the
                // playback state is copied over.
                if (!servicePlaylist.matches(this.playlist)) {
                    // The service is playing something else: leave its playlist alone and return
                    // without calling setPlaylist.
                    if (!servicePlaylist.sameAs(loadedPlaylist)) {
                        return;
                    }
                    // Start from the service playlist's own current index, and search again only
                    // if that index does not point at the item the service is actually on.
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // The search tries the item first, then its uri. Example: the service is on
                    // uri X, its playlist index is -1, and X sits at index 4 of the loaded list,
                    // so currentIndex becomes 4.
                    if (currentIndex == -1 || !AudioItem.sameTrack(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            currentIndex = loadedPlaylist.indexOf(item);
                            if (currentIndex == -1)
                                currentIndex = loadedPlaylist.indexOfUri(item.uri);
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1, or one past the end, leaves the loaded playlist's current
                    // index as it was.
                    if (loadedPlaylist.hasIndex(currentIndex)) {
                        loadedPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The loaded playlist takes the service's state, so a list loaded during playback
                // shows as playing or paused and not as stopped.
                loadedPlaylist.playbackState = audioService.getState();
            }
            // Playback starts at index 0 of the new playlist.
            audioService.setPlaylist(loadedPlaylist);
            audioService.startIndex = 0;
        }
    }

    // options menu
    private void updateShuffleButton(Playlist.ShuffleMode shuffleMode) {
        // Redraws the shuffle button for a mode. Icon and tint are set here; the colors come from
        // applyThemeColors.
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            int shuffleColor;
            switch (shuffleMode) {
                case SEQUENTIAL: {
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleColor = inactiveColor;
                    break;
                }
                // SHUFFLE keeps whatever icon the button has and only switches to the active tint.
                case SHUFFLE: {
                    shuffleColor = activeColor;
                    break;
                }
                // Any other mode gets the plain icon and inactive tint and returns before the
                // shared tint line.
                default: {
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            // SRC_IN paints the icon's shape in the chosen color.
            shuffle.setColorFilter(shuffleColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a shuffle mode to this screen's playlist and the service's playlist, redraws the
     * button, saves the choice, and shows a toast if one is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            // Choosing SHUFFLE reorders the local playlist at once; switching back to SEQUENTIAL
            // only changes the mode field here.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }
        // The service may hold a different Playlist object from this screen, so its mode is set
        // separately.
        Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            // The service list is shuffled by itself when there is no local playlist or when
            // sameContents is false for the pair; when sameContents holds it is left in its order.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !servicePlaylist.sameContents(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleButton(shuffleMode);
        // The mode is stored under PLAYLIST_MODE, which loadSavedShuffleMode reads back ahead of
        // any playlist value.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so a getShuffleMode call right after sees the new
                // value.
                prefsEditor.commit();
            }

        }
        // The options menu passes null, so no toast shows there; the shuffle button passes a
        // message.
        if (toastMessage != null && toastMessage.length() > 0) showToast(toastMessage);

    }

    private void updateRepeatButton(Playlist.RepeatMode repeatMode) {
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            int repeatColor;
            switch (repeatMode) {
                case OFF: {
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatColor = inactiveColor;
                    break;
                }
                // ONE_TRACK is the one mode with the repeat-one icon; OFF and ALL_TRACKS share the
                // plain icon and differ by tint.
                case ONE_TRACK: {
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatColor = activeColor;
                    break;
                }
                case ALL_TRACKS: {
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatColor = activeColor;
                    break;
                }
                default: {
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            // This SRC_IN filter is applied after the switch, so it is the filter the button ends
            // up with.
            repeat.setColorFilter(repeatColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Same pattern as setShuffleMode: set the service and local playlist, redraw, persist under
     * REPEAT_MODE, then maybe toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
        // The service goes through setRepeatMode; the local playlist field is assigned directly.
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;
        updateRepeatButton(repeatMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", repeatMode.name());
                prefsEditor.commit();
            }

        }
        if (toastMessage != null && toastMessage.length() > 0) showToast(toastMessage);

    }

    /**
     * Asks the playlist manager to write the current playlist to the shared file; the manager
     * picks the playlist up from its static current playlist.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.action.SAVE", null,
                this, Audioplayer_1588497709_e6c289f625_PlaylistManager.class);
        intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // Set before startService, so the static current playlist already holds this playlist when
        // the save intent goes out.
        Audioplayer_1588497709_e6c289f625_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // toast
    private Toast toast = null;

    /**
     * One Toast object is kept and its text replaced, so repeated messages reuse one toast.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // Created with empty text, since setText below always sets the message.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    // ui components
    private SeekBar seekBar;
    /**
     * Looked up lazily by setCurrentTimeText; resetTimeBlink and the blinker need it to be set
     * first.
     */
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;

    // track info dialog
    boolean showingTrackInfo;
    /**
     * Scroll offset of the track info dialog. onSaveInstanceState saves it while the dialog shows,
     * populateTrackInfo sets it to 0 for a new track, and onPrepareDialog scrolls back to it.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo fields hold the dialog content between fetchTrackInfo and onPrepareDialog and
     * survive recreation through the instance state. Empty or null fields hide their section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose info is being fetched; it is cleared when a result arrives, on cancel, and in
     * onDestroy. A non-null value is saved as a parcelable so a recreated activity knows a fetch
     * was under way.
     */
    AudioItem pendingTrack;
    /**
     * The running metadata task, kept so that cancelling the progress dialog or destroying the
     * activity can cancel it.
     */
    MetadataTask trackInfoTask;

    /**
     * Primary color from the toolbar swatch, used as the background of the music controls.
     */
    private int toolbarColor;
    /**
     * Starting value only; applyThemeColors replaces both colors in onCreate before any button is
     * tinted by mode.
     */
    private int activeColor = 0xdfffffff;
    private int inactiveColor = 0xdfffffff;

    /**
     * serviceBound is true between connection and unbind. serviceBindRequested stops onStart from
     * binding a second time while a bind is still pending.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Set in the connection callback and cleared in onDestroy. Nearly every use checks it for
     * null, since broadcasts and taps can arrive before the connection.
     */
    private AudioService audioService;
    private AudioServiceReceiver serviceReceiver;

    // audio cache service
    private boolean cacheBound;
    /**
     * Cleared in onStop right after unbinding, which makes isCachedFile and the context menu fall
     * back to starting the cache service by intent.
     */
    private AudioCacheService audioCacheService;

    // context menu options
    private boolean ringtoneAllowed = true;
    /**
     * These flags gate both adding the context menu items and acting on them in
     * onContextItemSelected.
     */
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    /**
     * With shareAllowed false the per-track share item is not added, and MENU_SHARE selections are
     * ignored.
     */
    private boolean shareAllowed = false;
    private boolean shareVisible = false;

    //---------------------------------------------- INTERNAL UTILITIES ---------------------------------------------------------

    private static final String PLAYLIST_FILENAME = "Audioplayer_1588497709_e6c289f625_playlist.json";
    /**
     * Managed dialog ids for showDialog, onCreateDialog and onPrepareDialog; they are separate
     * from the menu and request codes below.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;
    /**
     * Request code for the system write settings screen; onActivityResult matches it.
     */
    private static final int REQUEST_WRITE_SETTINGS_PERMISSION = 50;
    /**
     * The three REQUEST_ codes serve as permission request codes and also as context menu group
     * ids, so they must not clash with the MENU_ constants.
     */
    private static final int REQUEST_RINGTONE_PERMISSION = 1;
    private static final int REQUEST_NOTIFICATION_PERMISSION = 2;
    private static final int REQUEST_ALARM_PERMISSION = 3;

    /**
     * A named preferences file in private mode, holding the saved repeat and shuffle modes; scroll
     * position uses the activity's own getPreferences file instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.meldatec.hidayah.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored repeat mode, or OFF when none is stored, and null only when prefs is
     * null.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // A stored string that is not a RepeatMode name makes valueOf throw.
            repeatMode = Playlist.RepeatMode.valueOf(prefs.
                    getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }

    /**
     * The order is saved preference, then local playlist, then service, then OFF. The later
     * sources are used only when loadSavedRepeatMode returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadSavedRepeatMode();
        // Only the null case reaches these fallbacks; a stored or default preference value returns
        // at once.
        if (repeatMode == null) {
            if (playlist != null)
                repeatMode = playlist.repeatMode;
            else if (audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = Playlist.RepeatMode.OFF;
        }
        return repeatMode;
    }

    /**
     * Mirrors loadSavedRepeatMode for the shuffle mode, with SEQUENTIAL as the default.
     */
    private Playlist.ShuffleMode loadSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.
                    getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return shuffleMode;
    }

    /**
     * Same order as getRepeatMode: preference, playlist, service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = loadSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * Scrolls the list back to the row saved by saveScrollPosition; with nothing saved it scrolls
     * to row 0.
     */
    private void restoreScrollPosition() {
        // getPreferences uses a file private to this activity class, separate from getPrefs.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * Records the first fully visible row, and also the playlist state and current index, every
     * time the activity pauses and before a refresh.
     */
    private void saveScrollPosition() {
        int listIndex = -1;
        if (layoutManager == null)
            return;
        // NO_POSITION (-1) comes back when no row is fully visible, for example an empty list; it
        // is stored as 0.
        listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (listIndex == -1)
            listIndex = 0;
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", listIndex);
                // The state is stored by enum name and the index as an int; -1 is stored when no
                // track is current.
                if (playlist != null) {
                    prefsEditor.putString("playerState", playlist.playbackState.name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());

                }
                prefsEditor.commit();
            }
        }
    }

    /**
     * True only when both the service and playlist exist and the playlist is sameAs the service's
     * playlist. The receivers and controls use it to ignore playback of other playlists.
     */
    private boolean isPlayingThisPlaylist() {
        boolean playingThisPlaylist = (audioService != null
                && playlist != null && playlist.sameAs(audioService.getPlaylist()));
        return playingThisPlaylist;
    }

    /**
     * Writing system settings needs a separate grant from Android M on; older versions always
     * report true.
     */
    private boolean canWriteSettings() {
        boolean can = true;
        // Settings.System.canWrite exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            can = Settings.System.canWrite(this);
        }
        return can;
    }

    /**
     * A device counts as a phone unless its TelephonyManager reports PHONE_TYPE_NONE. A missing
     * manager is treated as a phone.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The ringtone menu item and the ringtone service both check this.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * True only for a mounted, writable state; a read-only mount reports a different string and
     * returns false.
     */
    private static boolean hasExternalStorage() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * A cache entry counts as present only when the cache service is bound, the name is non-empty
     * and the file exists at the service's cache path. CacheSyncTask calls this from its
     * background thread.
     */
    private boolean isCachedFile(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCachePath(fileName)).exists();
    }

    /**
     * Starts the refresh spinner by expanding the refresh action view. If the menu is not built
     * yet, the request is kept in progressStartPending for onCreateOptionsMenu.
     */
    private void showRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressStartPending = false;
        } else {
            // The menu is built later than onCreate, so an expand started early is shown once the
            // item exists.
            progressStartPending = true;
        }
    }

    /**
     * Collapses the spinner if shown and always clears the pending flag, so a later menu build
     * does not restart it.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressStartPending = false;
    }

    /**
     * Fills the seek bar, time labels, title and buttons from the service. It fills them only
     * while the service plays this playlist and otherwise resets everything to the idle look.
     */
    private void updatePlayerUi() {
        boolean isThisPlaylist = false;
        // Looked up every time, because onStop sets seekBar to null.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }
        isThisPlaylist = (audioService != null && isPlayingThisPlaylist());
        // Idle look: disabled bar at 0, play button, 0:00 for both times, the no_track title, and
        // list rows redrawn.
        if (!isThisPlaylist) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            resetTimeBlink();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            return;
        }
        seekBar.setEnabled(true);
        int progress = -1;
        // Without a track the bar stays enabled but at 0, and the labels keep their current text.
        if (audioService.hasTrack()) {
            int duration = audioService.getDuration();
            seekBar.setMax(duration);
            String title = "";
            // The title is taken from the service only while none is shown yet or it reads
            // no_track, so a title set by a broadcast is not overwritten.
            if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                title = audioService.getTrackTitle();
                setTrackTitle(title);
            }
            progress = audioService.getPosition();
            // A position of -1 means unknown and shows as 0:00.
            if (progress != -1) {
                seekBar.setProgress(progress);
                setCurrentTimeText(AudioUtils.formatTime(progress));
            } else {
                seekBar.setProgress(0);
                setCurrentTimeText("0:00");
            }
            duration = audioService.getDuration();
            // A duration of -1 shows as 0:00 too; seekBar.setMax above has already received the
            // raw value.
            if (duration != -1) {
                setTotalTimeText(AudioUtils.formatTime(duration));
            } else {
                setTotalTimeText("0:00");
            }
            // progressTicker runs a second later and posts itself again while playback continues.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressTicker, 1000L);
            }
        } else {
            seekBar.setProgress(0);
        }

        // A new listener is set on every call, so the latest activity state is used.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek, and only the playlist this screen shows;
                // programmatic setProgress calls from broadcasts and the ticker do not seek.
                if (fromUser && audioService != null) {
                    if (isPlayingThisPlaylist())
                        audioService.seekTo(progress);
                    setCurrentTimeText(AudioUtils.formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The final button state follows the service's isPlaying, whatever the broadcast path
        // above set.
        updatePlayPauseButtons(audioService.isPlaying());

    }

    /**
     * Shows exactly one of play and pause. Pause shows only when playing is true and the service
     * plays this playlist; every other case shows play.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // Passing true for another playlist's playback still shows play, since this screen has no
        // say over that playback.
        boolean isThisPlaylist = (playing && isPlayingThisPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // track title monitoring

    private void setTrackTitle(String title) {

        // statusText is stored even when the view is missing, so the no_track checks elsewhere see
        // the latest title.
        this.statusText = title;

        // onStop and playTrackAt set titleView to null, which makes the next call look it up
        // again.
        if(titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if(titleView != null) {

            titleView.setText(title);
        }
    }

    /**
     * Same lazy lookup as setTrackTitle, but the view is not cleared in onStop.
     */
    private void setCurrentTimeText(String text) {
        if(currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if(currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTimeText(String text) {
        if(totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if(totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    // track info UI

    private boolean isNewHtml(String html) {
        // True for a non-null value that differs from lastHtml. It only compares and never stores
        // the value it is given.
        boolean isNewHtml = (html != null && !html.equals(lastHtml));
        return isNewHtml;
    }

    /**
     * volatile because it is compared from the UI thread and restored in onCreate, while metadata
     * results arrive through task listeners.
     */
    volatile String lastHtml;

    /**
     * Turns a metadata result into dialog fields and shows the track info dialog. The work is
     * posted to uiHandler so the dialogs are handled on the main thread whichever thread the
     * listener calls from.
     */
    void fetchTrackInfo(final AudioItem item, final DownloadResult result) {
        // called with the result of a metadata task
        clearTrackInfo(this);
        // The pending fetch is cleared before the post, so a cancel after this point finds no task
        // to cancel.
        if (uiHandler != null)
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    String title = "";
                    String shoutcast = "";
                    String artist = "";
                    String album = "";
                    String year = "";
                    String description = "";
                    // The progress dialog is removed before the info dialog shows, so the two are
                    // never both on screen.
                    removeDialog(DIALOG_GET_TRACK_INFO);
                    // add the shoutcast info
                    if (result != null && result != DownloadResult.none()) {
                        // System line separators split the title from the tag name and split the
                        // stream status lines.
                        String eol = System.getProperty("line.separator");
                        // Example: title Track 1 and result name Artist - Song give Track 1, a
                        // blank line, then Artist - Song.
                        title = item.title;
                        // An empty result name leaves the bare title.
                        if (result.getName().length() > 0)
                            title += eol + eol + result.getName();
                        // A file's result holds its tags (the name), not stream statistics.
                        if (item.source.isLiveStream()) {
                            // A live stream result adds an online or offline line, then current
                            // and unique listeners, peak, maximum and bitrate, each from a string
                            // resource.
                            shoutcast += getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                            shoutcast += eol + getString(R.string.metadata_current_listeners, result.listeners, result.uniqueListeners);
                            shoutcast += eol + getString(R.string.metadata_peak_listeners, result.peakListeners);
                            shoutcast += eol + getString(R.string.metadata_max_listeners, result.maxListeners);
                            shoutcast += eol + getString(R.string.metadata_bitrate, result.bitrate);
                        }
                    } else {
                        title = item.title;
                    }
                    // The description comes from the item, not from the result, so it shows even
                    // when no metadata was fetched.
                    description = item.description;
                    trackInfoTitle = title;
                    trackInfoShoutcast = shoutcast;
                    // Artist, album and year are always empty here, so onPrepareDialog hides those
                    // three sections.
                    trackInfoArtist = artist;
                    trackInfoAlbum = album;
                    trackInfoYear = year;
                    trackInfoDescription = description;
                    // Sets the dialog scroll back to the top for the new content.
                    populateTrackInfo(Audioplayer_1588497709_e6c289f625.this);
                    showingTrackInfo = true;
                    // showDialog calls onPrepareDialog each time, and that is where these fields
                    // are copied into the views.
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);

                }
            });
    }

    /** Ends the pending track info fetch, as a result arrives. */
    static void clearTrackInfo(Audioplayer_1588497709_e6c289f625 activity) {
        // Static with the activity passed in; fetchTrackInfo calls it before posting, so a cancel
        // after this point has no task to cancel.
        activity.trackInfoTask = null;
        activity.pendingTrack = null;
    }

    /** Shows the track info fields from their top. */
    static void populateTrackInfo(Audioplayer_1588497709_e6c289f625 activity) {
        // Only the scroll offset is reset; the field values were already set by fetchTrackInfo.
        activity.trackInfoScrollY = 0;
    }

    /** Drops the track info dialog, so the next show builds it afresh. */
    static void refreshTrackInfoView(Audioplayer_1588497709_e6c289f625 activity) {
        // Removing the managed dialog makes the next showDialog run onCreateDialog and inflate a
        // new view.
        activity.removeDialog(DIALOG_TRACK_INFO);
    }

    /**
     * Asks the playlist manager to build the playlist from the track resource arrays. A bare
     * playlist carrying key, modes and id is handed over through the static current playlist, and
     * the result arrives as PLAYLIST_EXPANDED or ERROR.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1588497709_e6c289f625_PlaylistManager.class);
        // The builder carries no tracks here; the manager fills them from the resource ids in the
        // intent extras.
        Playlist.Builder expander = new Playlist.Builder(this);
        // This key string is also set in the direct resource build in onCreate.
        expander.key = "Audioplayer_1588497709_e6c289f625/playlist_19";

        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        // The id is this class's name, so playlists built here and in onCreate get the same id.
        expander.id = getClass().getName();
        Playlist p = expander.build();
        // Must precede startService so the manager finds this playlist when it handles the intent.
        Audioplayer_1588497709_e6c289f625_PlaylistManager.setCurrentPlaylist(p);
        // The four arrays are read by index, so their lengths and order need to line up track by
        // track.
        intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1588497709_e6c289f625_track_files);
        intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1588497709_e6c289f625_track_titles);
        intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1588497709_e6c289f625_track_descriptions);
        intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1588497709_e6c289f625_track_types);
        intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The manager is asked to save after expanding, which is why the EXPANDED branch does not
        // call savePlaylist.
        intent.putExtra("com.meldatec.hidayah.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The spinner runs until PLAYLIST_EXPANDED or ERROR_EXPANDING calls hideRefreshAction.
        showRefreshAction();
    }

    /**
     * Puts the current playlist into the list, restores the scroll position, starts a cache sync,
     * and carries out a pending autoplay request once.
     */
    private void refreshTrackList() {
        Playlist currentPlaylist = null;
        AudioService service = null;
        boolean sameAsServicePlaylist = false;
        // Returns early if onCreate has not found the list yet.
        if (recyclerView == null)
            return;

        // The first call creates the adapter with this activity as all three listeners; later
        // calls only swap its playlist, which keeps the adapter and its layout.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new TrackListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1588497709_e6c289f625));
        } else {

            TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }
        // Runs after the adapter has its data, so the saved row exists to scroll to.
        restoreScrollPosition();
        // Starts a sync now that a playlist is set, if the cache service is already bound.
        startCacheSync();
        currentPlaylist = null;
        service = audioService;
        if (playlist != null && service != null) {
            currentPlaylist = service.getPlaylist();
            // autoPlayTrack comes from the AutoPlayTrack intent extra. It plays only when the
            // service is preparing, or paused on a different playlist, and the request is dropped
            // either way.
            if (autoPlayTrack >= 0) {
                sameAsServicePlaylist = playlist.sameAs(currentPlaylist);
                // A service playing or paused on this same playlist is left alone.
                if (service.isPreparing() || (service.isPaused() && !sameAsServicePlaylist)) {
                    playTrackAt(autoPlayTrack);
                }
                // The request is cleared even when it was not played, so the list refreshes after
                // a load do not play again.
                autoPlayTrack = -1;
                resumeOnLoad = false;
            } else if (resumeOnLoad) {
                // Same rule as autoplay, but it starts from track 0.
                sameAsServicePlaylist = playlist.sameAs(currentPlaylist);
                if (service.isPreparing() || (service.isPaused() && !sameAsServicePlaylist)) {
                    playTrackAt(0);
                }
                resumeOnLoad = false;
            }
        }
    }

    /**
     * Row tap from the adapter: play that position and record a play event for analytics.
     */
    @Override
    public final void onTrackClick(int position) {
        // Negative positions, such as RecyclerView's NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.track("Audio", "Play", "Audioplayer_1588497709_e6c289f625");
    }

//------------------------------------------------ IMPLEMENTATION --------------------------------------------------------------

    // blinks the current time display
    private BlinkHandler blinker = new BlinkHandler(new Runnable() {
        @Override
        public void run() {
            // Each run flips the current time label between visible and invisible; it does nothing
            // until setCurrentTimeText has cached the view.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeBlinkOn ? View.VISIBLE : View.INVISIBLE);
                timeBlinkOn = !timeBlinkOn;
            }
        }
    });
    /**
     * Starts false, so the first blink run makes the label visible and the flag then flips on each
     * run.
     */
    private boolean timeBlinkOn = false;

    /**
     * Updates the seek bar and time label once a second while the service reports playing;
     * updatePlayerUi starts it.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            // With no service the ticker ends and does not reschedule itself.
            if (audioService == null) {
                return;
            }
            if (seekBar != null) {
                // The position is read from the service each tick and not from broadcasts, so the
                // bar moves between POSITION_CHANGED events too.
                int position = audioService.getPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(AudioUtils.formatTime(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTimeText("0:00");
                }
                // Reposting only while playing lets the ticker stop after a pause or stop. After
                // onStop sets seekBar to null the ticker ends too.
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressTicker, 1000L);
            }
        }
    };

    /**
     * Calls start on the blinker and forces the label visible; it needs both the blinker and the
     * cached time view.
     */
    private void resetTimeBlink() {
        if (blinker != null && currentTimeView != null) {
            blinker.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looked up lazily in onCreate and updatePlayPauseButtons and then kept.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Track index from the starting intent, -1 for none. refreshTrackList or the service
     * connection uses it once, whichever gets to it first with a service present.
     */
    private int autoPlayTrack = -1;

    // theme support

    @Override
    protected void onToolbarSwatchReady(int primaryColor, int accentColor) {
        // -1 means no swatch color. Any other primary color becomes the background of the music
        // controls.
        if(primaryColor != -1) {
            toolbarColor = primaryColor;
            // The music controls come from the ViewStub inflated in onCreate.
            LinearLayout music = (LinearLayout)findViewById(R.id.music_controls);
            if(music != null) {
                music.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(accentColor);
    }

    /**
     * Picks the active and inactive control colors and tints the fixed controls. Play, pause,
     * prev, next, title and times get the active color; shuffle and repeat get the inactive color
     * until their update methods set the mode tint.
     */
    private void applyThemeColors(int accentColor) {
        // With no accent color the active color comes from the toolbar theme; if the theme
        // reference is not found, activeColor keeps its previous value.
        if (accentColor == -1) {
            int resId = ThemeUtils.resolveThemeRef(this, R.attr.toolbar_theme);
            if (resId != 0) {
                activeColor = ThemeUtils.getToolbarColor(ThemeUtils.getTheme(this, resId));
            }
        } else {
            activeColor = accentColor;
        }
        // The inactive color starts equal to active and becomes its theme contrast color when the
        // toolbar theme resolves.
        inactiveColor = activeColor;
        int resId = ThemeUtils.resolveThemeRef(this, R.attr.toolbar_theme);
        if (resId != 0) {
            inactiveColor = ThemeUtils.getContrastColor(ThemeUtils.getTheme(this, resId), activeColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null)
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null)
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null)
            textView.setTextColor(activeColor);

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null)
            textView.setTextColor(activeColor);

        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null)
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null)
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        // Shuffle and repeat start inactive here; updateShuffleButton and updateRepeatButton
        // switch them to active for the modes that are on.
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null)
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);

        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null)
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null)
            textView.setTextColor(activeColor);
    }


    /**
     * Asynchronous task used to synchronize the state of items in the cache with items in the playlist.
     */
    final class CacheSyncTask extends AsyncTask<Object, Void, Object> {

        /**
         * Must be set before execute, as startCacheSync does, because doInBackground reads all
         * state through it.
         */
        Audioplayer_1588497709_e6c289f625 activity;

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs off the main thread. It walks the playlist and brings each downloaded item's cache
         * flag and status in line with the cache settings, the files on disk and what the service
         * is playing, and returns whether anything changed.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            // Nothing is done without both a playlist and a bound cache service; the result is
            // then false.
            Playlist activityPlaylist = activity.playlist;
            boolean changed = false;
            if (activityPlaylist != null && activity.audioCacheService != null) {
                // Whether cached files are kept and whether queued items download on their own are
                // read once per run.
                boolean cacheEnabled = NetworkUtil.isKeepCache();
                boolean autoDownload = NetworkUtil.isAutoDownload();
                // With a service, playback status is updated as well; without one, only the flags
                // and DOWNLOADED status are reconciled, in the else branch.
                if (activity.audioService != null) {
                    boolean sameAsServicePlaylist = activity.playlist.sameAs(activity.audioService.getPlaylist());
                    // For another playlist an empty item stands in, so no list item counts as the
                    // current track.
                    AudioItem item = sameAsServicePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.getSize();
                    // The loop checks isCancelled each step, so onStop's cancel ends a long pass
                    // early.
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem listItem = activity.playlist.getItem(i);
                        if (listItem != null) {
                            String uri = listItem.uri;
                            boolean sameAsCurrentItem = listItem.isSameTrack(item);
                            // Items the cache service does not report as downloaded skip the cache
                            // checks and go straight to the current-track check below.
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // A flagged item loses its flag when caching is off or its file is
                                // gone.
                                if (cacheItem.flagged) {
                                    if (!(cacheEnabled && activity.isCachedFile(cacheItem.fileName))) {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    // An unflagged DOWNLOADED item is flagged if its file is there
                                    // and caching is on; otherwise its status is set back to NONE.
                                    if (cacheEnabled && activity.isCachedFile(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                // The status is read from the CacheItem fetched before the updates
                                // above.
                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued items download only with auto download on and only for
                                // remote, non-live tracks.
                                if (autoDownload && status == CacheItem.CacheStatus.QUEUED) {
                                    if (listItem.isRemote() && !listItem.source.isLiveStream()) {
                                        activity.audioCacheService.requestDownload(listItem.uri);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
                                        && (!sameAsServicePlaylist || !sameAsCurrentItem)) {
                                    // An item still marked PLAYING or STREAMING that is no longer
                                    // the service's current track is set to STOPPED.
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // The service's current track gets STREAMING, PLAYING or PAUSED to
                            // match the service.
                            if (sameAsServicePlaylist && sameAsCurrentItem) {
                                AudioCacheService cacheService;
                                CacheItem.CacheStatus status;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        cacheService = activity.audioCacheService;
                                        status = CacheItem.CacheStatus.STREAMING;
                                    } else {
                                        cacheService = activity.audioCacheService;
                                        status = CacheItem.CacheStatus.PLAYING;
                                    }
                                } else {
                                    // A stopped or idle service leaves the current item's status
                                    // as it is.
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    cacheService = activity.audioCacheService;
                                    status = CacheItem.CacheStatus.PAUSED;
                                }
                                cacheService.setItemStatus(uri, status);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // No service: the same flag checks as above, minus queued downloads and
                    // playback status.
                    int count = activity.playlist.getSize();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem listItem = activity.playlist.getItem(i);
                        if (listItem != null) {
                            String uri = listItem.uri;
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // A flagged item whose file is still there with caching on needs
                                // no change, so the loop moves on.
                                if (cacheItem.flagged) {
                                    if (cacheEnabled && activity.isCachedFile(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(uri, false);
                                } else {
                                    // Unflagged items are touched only in DOWNLOADED status;
                                    // anything else is skipped.
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.isCachedFile(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            // Autoboxed to a Boolean, which onPostExecute unboxes.
            return changed;
        }

        /**
         * Runs on the main thread after the background pass and redraws the rows when something
         * changed.
         */
        @Override
        protected final void onPostExecute(Object changedObj) {
            Boolean changed = (Boolean) changedObj;
            // Nothing is redrawn after a cancel or when no item changed.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

    }

    // runs the cache sync once both the cache service and the list are there
    private void startCacheSync() {
        // Needs both the cache service and the playlist. A call while a task is still running is
        // dropped, not queued; the cache connection callback and refreshTrackList both call this.
        if (audioCacheService != null && playlist != null
                && (cacheSyncTask == null || cacheSyncTask.getStatus() == AsyncTask.Status.FINISHED)) {
            // A new task object each time, since an AsyncTask can be executed only once.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = this;
            cacheSyncTask.execute();
        }
    }

    // track options menu handling
    @Override
    public final void onCreateTrackMenu(ContextMenu menu, int position) {
        // The group id of each item carries the action and the item id carries the track position,
        // and onContextItemSelected reads both back. Example: the ringtone item for row 5 has
        // group 1 and id 5.
        Playlist p = playlist;
        // Positions outside the playlist get no menu at all.
        if (p == null || !p.hasIndex(position))
            return;
        AudioItem item = p.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            // Track info is offered only for a real item; a null item gets the generic header
            // title.
            menu.add(MENU_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone item is left out on devices without telephony, matching the check in
        // startSetRingtoneService.
        if (ringtoneAllowed && hasTelephony()) {
            menu.add(REQUEST_RINGTONE_PERMISSION, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationAllowed) {
            menu.add(REQUEST_NOTIFICATION_PERMISSION, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmAllowed) {
            menu.add(REQUEST_ALARM_PERMISSION, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareAllowed) {
            menu.add(MENU_SHARE, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Starts SetRingtoneService for one track after checking, in order, external storage,
     * playlist, index, live stream and telephony. Each failure shows a long toast and starts
     * nothing.
     */
    private void startSetRingtoneService(int trackIndex, int ringtoneType) {
        // Without mounted writable storage nothing is set; the toast names the sound kind.
        if (hasExternalStorage()) {
            Playlist myPlaylist = playlist;
            if (myPlaylist != null) {
                AudioItem audioItem = null;
                if (myPlaylist.hasIndex(trackIndex)) {
                    audioItem = myPlaylist.getItem(trackIndex);
                }
                if (audioItem != null) {
                    // Live streams have no file to copy, so they cannot become a ringtone,
                    // notification or alarm sound.
                    if (audioItem.source.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        // On a device without telephony only the ringtone type is refused;
                        // notification and alarm sounds still proceed.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The service gets the item, the playlist folder and the RingtoneManager type;
                    // its outcome comes back as RINGTONE_SET or ERROR broadcasts to
                    // SetRingtoneReceiver.
                    Intent ringtoneService = new Intent(this, SetRingtoneService.class);
                    // The AudioItem is put on the intent as a parcelable extra.
                    ringtoneService.putExtra("com.meldatec.hidayah.SetRingtoneService.AUDIO_ITEM", audioItem);
                    ringtoneService.putExtra("com.meldatec.hidayah.SetRingtoneService.AUDIO_FOLDER", myPlaylist.folder);
                    ringtoneService.putExtra("com.meldatec.hidayah.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(ringtoneService);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decodes a context menu choice: the group id picks the action and the item id is the track
     * position. Known groups return true; unknown ones go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        // An item id of -1 means the item was not built by onCreateTrackMenu, so the superclass
        // handles it.
        if (id != -1) {
            int groupId = item.getGroupId();
            // The item id is the track position set in onCreateTrackMenu.
            int position = id;
            Intent intent = null;
            AudioItem audioItem;
            switch (groupId) {
                // Shows the progress dialog; onPrepareDialog then starts the metadata task for
                // pendingTrack.
                case MENU_TRACK_INFO: {
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // pendingTrack must be set before showDialog, because onPrepareDialog
                            // reads it to pick the task.
                            pendingTrack = audioItem;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;
                }
                case REQUEST_RINGTONE_PERMISSION: {
                    if (ringtoneAllowed) {
                        // On Android M and later, without the write settings grant the system
                        // settings screen opens first; onActivityResult then continues with
                        // startSoundSetting.
                        if (canWriteSettings()) {
                            startSoundSetting(REQUEST_RINGTONE_PERMISSION, position);
                        } else {
                            requestWriteSettings(REQUEST_RINGTONE_PERMISSION, position);
                        }
                    }
                    break;
                }
                case REQUEST_NOTIFICATION_PERMISSION: {
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            startSoundSetting(REQUEST_NOTIFICATION_PERMISSION, position);
                        } else {
                            requestWriteSettings(REQUEST_NOTIFICATION_PERMISSION, position);
                        }
                    }
                    break;
                }
                case REQUEST_ALARM_PERMISSION: {
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            startSoundSetting(REQUEST_ALARM_PERMISSION, position);
                        } else {
                            requestWriteSettings(REQUEST_ALARM_PERMISSION, position);
                        }
                    }
                    break;
                }
                // Shares a text description of the track through an ACTION_SEND chooser.
                case MENU_SHARE: {
                    if (shareAllowed) {
                        if (playlist != null) {
                            audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String text = describeTrack(audioItem);
                                // Falls back to the listening_to text around the resolved title
                                // when describeTrack returns an empty string.
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, TitleResolver.resolve(this, listIconId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                // Downloads a remote, non-live track and has the cache service start playback when
                // done, through a PendingIntent for AudioService's PLAY action.
                case MENU_PLAY: {
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        // Local files and live streams skip this branch and start nothing.
                        if (audioItem != null && audioItem.isRemote() && !audioItem.source.isLiveStream()) {
                            // Each PendingIntent gets its own code from RequestCodes, so the play
                            // and load PendingIntents stay separate.
                            int requestCode = RequestCodes.nextCode();
                            Playlist p = playlist;
                            String content = audioItem.title;
                            Intent playIntent = new Intent("com.meldatec.hidayah.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.meldatec.hidayah.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.meldatec.hidayah.extra.PLAYER_TYPE", 0);
                            if (p != null) {
                                playIntent.putExtra("com.meldatec.hidayah.extra.PLAYLIST_ID", p.id);
                            }
                            playIntent.putExtra("com.meldatec.hidayah.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1588497709_e6c289f625_PlaylistManager.getActionPrefix());
                            if (content != null && !content.isEmpty())
                                playIntent.putExtra("com.meldatec.hidayah.extra.TITLE", content);
                            Intent loadIntent = Audioplayer_1588497709_e6c289f625_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                            // The playlist load request travels with the play intent as a
                            // PendingIntent for the playlist manager.
                            playIntent.putExtra("com.meldatec.hidayah.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.nextCode(), loadIntent, 0));
                            // Flags of 0 mean an existing matching PendingIntent is reused as it
                            // is.
                            PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (playPendingIntent != null) {
                                // A bound cache service starts the download directly; otherwise
                                // the DOWNLOAD intent starts the service with AUTOPLAY and the
                                // same PendingIntent.
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.uri, false, true, playPendingIntent);
                                } else {
                                    // The application context is used here so the intent does not
                                    // refer to this activity.
                                    intent = new Intent("com.meldatec.hidayah.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.meldatec.hidayah.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.meldatec.hidayah.extra.AUTOPLAY", true);
                                    intent.putExtra("com.meldatec.hidayah.extra.AUTOPLAY_INTENT", playPendingIntent);
                                    startService(intent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                                Analytics.track("Audio", "Play", "Audioplayer_1588497709_e6c289f625");
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                // Same remote, non-live rule as MENU_PLAY, with AUTOPLAY false so nothing plays
                // when the download ends.
                case MENU_DOWNLOAD: {
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.source.isLiveStream()) {
                            // Without a bound cache service the download goes through a
                            // started-service intent instead.
                            if (audioCacheService == null) {
                                intent = new Intent("com.meldatec.hidayah.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.meldatec.hidayah.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.meldatec.hidayah.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                audioCacheService.requestDownload(audioItem.uri);
                            }
                        }
                    }
                    break;
                }
                // Cancelling needs the bound cache service; with none it is a no-op.
                case MENU_CANCEL: {
                    if (playlist != null && audioCacheService != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                }
                // Both play-at groups play the position directly, like a row tap.
                case MENU_PLAY_AT:
                case MENU_PLAY_AT2: {
                    playTrackAt(position);
                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.track("Audio", "Play", "Audioplayer_1588497709_e6c289f625");
                    break;
                }
                // Pause is sent only when the service plays this playlist and the position is
                // playable.
                case MENU_PAUSE: {
                    // Both checks go through playlist: sameAs against the service's playlist and
                    // canPlay for the position.
                    if (audioService != null && playlist != null
                            && playlist.sameAs(audioService.getPlaylist()) && playlist.canPlay(position)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case MENU_STOP: {
                    if (audioService != null && playlist != null
                            && playlist.sameAs(audioService.getPlaylist()) && playlist.canPlay(position)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                // Sets a track's progress back to the start. For the playing playlist the service
                // also seeks to 0; for any other the stored cache progress is zeroed alone.
                case MENU_RESET: {
                    boolean progressChanged = false;
                    if (audioService != null && playlist != null) {
                        // The playing-playlist case needs a playable position; the cache progress
                        // is zeroed only when the cache service is bound.
                        if (playlist.sameAs(audioService.getPlaylist()) && playlist.canPlay(position)) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null)
                                audioCacheService.setItemProgress(playlist.getUri(position), 0);
                            progressChanged = true;
                        } else if (audioCacheService != null) {
                            // The cached progress for this uri is zeroed; nothing is sent to the
                            // service.
                            audioCacheService.setItemProgress(playlist.getUri(position), 0);
                            progressChanged = true;
                        }
                        if (progressChanged) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                // Deletes the cached file for the track, through the bound service or a DELETE
                // intent when it is not bound.
                case MENU_DELETE: {
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService == null) {
                                intent = new Intent("com.meldatec.hidayah.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.meldatec.hidayah.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            } else {
                                audioCacheService.deleteCachedFile(audioItem.uri);
                            }
                        }
                    }
                    break;
                }
                // Groups not handled here, such as items added by the superclass, go to the
                // superclass.
                default: {
                    return super.onContextItemSelected(item);
                }
            }

            return true;
        } else {
            // Also reached for item id -1; the superclass result is returned unchanged.
            return super.onContextItemSelected(item);
        }
    }
//--------------------------------------------------- OPTIONS MENU --------------------------------------------------------------
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its display name; it accepts only TYPE_ALARM,
     * TYPE_NOTIFICATION and TYPE_RINGTONE.
     */
    private String getSoundTypeName(int ringtoneType) {
        int resId = -1;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM: {
                resId = R.string.alarm_sound;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                resId = R.string.notification_sound;
                break;
            }
            case RingtoneManager.TYPE_RINGTONE: {
                resId = R.string.ringtone;
                break;
            }
            // Any other type throws IllegalArgumentException. Every caller here passes one of the
            // three types.
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
        return getString(resId);
    }

    /**
     * Stores the pending request and asks, through a dialog, whether to open the system write
     * settings screen for this app.
     */
    private void requestWriteSettings(final int type, final int trackIndex) {
        pendingPermissionRequest = type;
        pendingPermissionArg = trackIndex;
        // No rationale check: the dialog is always shown before leaving for the settings screen.
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        // ACTION_MANAGE_WRITE_SETTINGS with a package: uri opens the settings page
                        // for this package.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.meldatec.hidayah"));
                        // The pending values stay set; onActivityResult uses them, or clears them
                        // if the grant was refused.
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS_PERMISSION);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        pendingPermissionRequest = -1;
                        pendingPermissionArg = -1;
                        break;
                    }
                    default: {
                        pendingPermissionRequest = -1;
                        pendingPermissionArg = -1;
                        break;
                    }
                }
            }

        }, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionRequest = -1;
                pendingPermissionArg = -1;
            }

        });
    }

    /**
     * Builds a simple OK and Cancel dialog. The same listener gets both buttons and tells them
     * apart by the which argument; back and outside touches go to cancelListener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Shown at once and not managed by showDialog, so it is not recreated after a rotation.
        AlertDialog dialog = builder
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create();
        dialog.show();
    }

    /**
     * Creates the managed dialogs once per id; their contents are filled in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // The inflated view is kept in trackInfoView so onPrepareDialog and
            // onSaveInstanceState can reach its fields and scroll view.
            case DIALOG_TRACK_INFO: {
                // Inflated with no parent, since the AlertDialog gives it its layout.
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // OK and cancel both clear showingTrackInfo, so a recreated
                                // activity does not show the dialog again.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }
            // An indeterminate progress dialog shown while a metadata task runs.
            case DIALOG_GET_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling stops the task, clears pendingTrack and removes the dialog. It acts
                // only while a task is held, so it does nothing once a result has arrived.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface cancelledDialog) {
                        if(trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrack = null;
                            // Removed and not just dismissed, so the next request builds a new
                            // dialog and runs onPrepareDialog again.
                            removeDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Runs every time a managed dialog is shown. It fills the track info dialog and, for the
     * progress dialog, starts the metadata task for pendingTrack.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // The superclass is called first, then the views are filled.
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO: {
                // Fields are copied only while showingTrackInfo is set and the view exists.
                if (showingTrackInfo && trackInfoView != null) {
                    String description = "";
                    int length = 0;

                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // An empty or missing title shows the track_has_no_title text in its
                        // place.
                        description = trackInfoTitle;
                        if(description != null)
                            length = description.length();
                        if(length > 0)
                            textView.setText(description);
                        else
                            textView.setText(getString(R.string.track_has_no_title));
                    }

                    // Each optional section has a heading, a divider line and a text. All three
                    // show when the text is non-empty and are gone otherwise.
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    description = trackInfoArtist;
                    if(description != null)
                        length = description.length();
                    else
                        length = 0;
                    // length was reset above for a null artist, so a null value hides the section
                    // just as an empty one does.
                    if (length > 0) {
                        if(heading != null) heading.setVisibility(View.VISIBLE);
                        if(line != null) line.setVisibility(View.VISIBLE);
                        if(textView != null) {
                            textView.setText(description);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    description = trackInfoAlbum;
                    if(description != null)
                        length = description.length();
                    else
                        length = 0;
                    if (length > 0) {
                        if(heading != null) heading.setVisibility(View.VISIBLE);
                        if(line != null) line.setVisibility(View.VISIBLE);
                        if(textView != null) {
                            textView.setText(description);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    description = trackInfoYear;
                    if(description != null)
                        length = description.length();
                    else
                        length = 0;
                    if (length > 0) {
                        if(heading != null) heading.setVisibility(View.VISIBLE);
                        if(line != null) line.setVisibility(View.VISIBLE);
                        if(textView != null) {
                            textView.setText(description);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if(textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    description = trackInfoShoutcast;
                    if(description != null)
                        length = description.length();
                    else
                        length = 0;
                    if (length > 0) {
                        if(heading != null) heading.setVisibility(View.VISIBLE);
                        if(line != null) line.setVisibility(View.VISIBLE);
                        if(textView != null) {
                            textView.setText(description);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(heading != null) heading.setVisibility(View.GONE);
                        if(line != null) line.setVisibility(View.GONE);
                        if(textView != null) textView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    description = trackInfoDescription;
                    if(description != null)
                        length = description.length();
                    else
                        length = 0;
                    if (length > 0) {
                        if(heading != null) heading.setVisibility(View.VISIBLE);
                        if(line != null) line.setVisibility(View.VISIBLE);
                        if(textView != null) {
                            textView.setText(description);
                            textView.setVisibility(View.VISIBLE);

                            // The saved scroll offset is applied only when the description section
                            // shows.
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if(scrollView != null) {
                                // Posted so the scroll runs after the new text is laid out;
                                // scrolling at once would be limited by the old content height.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if(heading != null) heading.setVisibility(View.GONE);
                        if(line != null) line.setVisibility(View.GONE);
                        if(textView != null) textView.setVisibility(View.GONE);
                    }
                }
                break;
            }
            // Starts the metadata fetch. Which task runs depends on the item: a live stream, an
            // asset, or any other uri.
            case DIALOG_GET_TRACK_INFO: {
                final AudioItem item = pendingTrack;
                // With no pending item, as after a completed or cancelled fetch, the progress
                // dialog is removed instead.
                if (item == null) {
                    // The removal is posted so it runs after the dialog finishes showing.
                    if (uiHandler != null)
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_GET_TRACK_INFO);
                            }
                        });
                } else {
                    // Live streams go through StreamMetadataTask for the stream statistics that
                    // fetchTrackInfo shows.
                    if (item.source.isLiveStream()) {
                        // A uri equal to lastHtml skips the network fetch and goes to
                        // fetchTrackInfo at once with DownloadResult.none().
                        if (isNewHtml(item.uri)) {
                            // Re-set so a cancel or onSaveInstanceState during the fetch still
                            // sees the item.
                            pendingTrack = item;
                            StreamMetadataTask streamTask = new StreamMetadataTask(new MetadataTaskListener() {

                                @Override
                                public void onComplete(DownloadResult result) {
                                    Audioplayer_1588497709_e6c289f625.this.fetchTrackInfo(item, result);
                                }

                            });
                            // Stored before execute, so a cancel that comes right after can still
                            // reach it.
                            trackInfoTask = streamTask;
                            streamTask.execute(item.uri);
                        } else {
                            // The result stands for no metadata, so the dialog shows only the
                            // title and description.
                            fetchTrackInfo(item, DownloadResult.none());
                        }
                    } else {
                        pendingTrack = item;
                        MetadataTaskListener metadataListener = new MetadataTaskListener() {

                            @Override
                            public void onComplete(DownloadResult result) {
                                Audioplayer_1588497709_e6c289f625.this.fetchTrackInfo(item, result);
                            }

                        };
                        // Assets are opened through AssetManager.openFd; other uris are passed as
                        // strings to MetadataFetchTask.
                        if (item.isAsset()) {
                            AssetMetadataTask task = new AssetMetadataTask(metadataListener);
                            trackInfoTask = task;
                            try {
                                // playlist is read here without a null check.
                                String assetFolder = playlist.folder;
                                String assetFile = item.uri;
                                // A non-empty folder is joined to the uri. Example: folder audio
                                // and uri a.mp3 give audio/a.mp3.
                                if (assetFolder != null && !"".equals(assetFolder))
                                    assetFile = assetFolder + "/" + assetFile;
                                // openFd throws IOException when the asset is missing, and for
                                // some stored assets too, which the catch handles.
                                AssetFileDescriptor afd = getAssets().openFd(assetFile);
                                task.execute(afd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // On failure the task reference is dropped and the dialog still
                                // opens, with no metadata, through a posted fetchTrackInfo.
                                trackInfoTask = null;
                                pendingTrack = null;
                                if (uiHandler != null)
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            fetchTrackInfo(item, DownloadResult.none());
                                        }
                                    });
                            }
                        } else {
                            // Other uris are fetched by MetadataFetchTask with the same listener.
                            MetadataFetchTask fetchTask = new MetadataFetchTask(metadataListener);
                            trackInfoTask = fetchTask;
                            fetchTask.execute(item.uri);
                        }
                    }

                }
                break;
            }
        }
    }

    /**
     * Builds the options menu from XML, then removes the items this screen does not offer.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        MenuItem item = null;
        // Share becomes an always-shown toolbar action only with shareVisible set; otherwise it is
        // removed from the menu.
        if (shareVisible) {
            item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only for expandable playlists. Its reference lets
        // showRefreshAction and hideRefreshAction expand and collapse it.
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // An expand started before the menu existed shows its spinner now.
            if (progressStartPending) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // The last step is the superclass's three-argument onCreateOptionsMenu.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }


    /**
     * Ticks the current shuffle and repeat modes in their submenus each time the menu opens, since
     * the toolbar buttons can change them in the meantime.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = null;

        item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu shuffleMenu = null;
            shuffleMenu = item.getSubMenu();
            if (shuffleMenu != null) {
                // Modes come from getShuffleMode and getRepeatMode, so the ticks follow the saved
                // preferences.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Any mode other than SEQUENTIAL ticks the on item.
                int itemId = (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                MenuItem selectedItem = shuffleMenu.findItem(itemId);
                if (selectedItem != null) selectedItem.setChecked(true);
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu repeatMenu = null;
            repeatMenu = item.getSubMenu();
            if (repeatMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // OFF is preselected, so a mode without a case still ticks an item.
                int itemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF: {
                        itemId = R.id.repeat_mode_off;
                        break;
                    }
                    case ALL_TRACKS: {
                        itemId = R.id.repeat_mode_all;
                        break;
                    }
                    case ONE_TRACK: {
                        itemId = R.id.repeat_mode_single;
                        break;
                    }

                }
                // setChecked on one item is enough for a checkable group; a missing id is ignored.
                MenuItem selectedItem = repeatMenu.findItem(itemId);
                if (selectedItem != null) selectedItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the options menu. handled records which items were dealt with here; the superclass
     * is asked only for the rest.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {

            case R.id.share: {
                handled = true;
                String nowPlaying = "";
                // The service's current track is preferred. Its title counts only if non-empty and
                // not no_track, and a shareable item adds its uri after a space.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getTrackTitle();
                    // A title equal to no_track leaves nowPlaying empty, so the fallback below can
                    // still apply.
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    // The uri is added even when no title was usable; then the text is the uri
                    // alone.
                    if (audioItem != null && audioItem.isShareable()) {
                        if (nowPlaying.length() > 0)
                            nowPlaying += ' ';
                        nowPlaying += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // Without a service track, the playlist's current item is described the same
                    // way as in the track share.
                    nowPlaying = describeTrack(playlist.getCurrentItem());
                }
                // Nothing usable gives the listening_to text around the resolved screen title.
                if (nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.listening_to, TitleResolver.resolve(this, listIconId));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(sendIntent);
                break;
            }
            // Shuffle items go through setShuffleMode with no toast.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat changes need a playlist; without one the item falls through to the
                // superclass.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            // This item always answers with the no_current_track toast.
            case R.id.goto_current_track: {
                handled = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }

            case R.id.refresh: {
                handled = true;
                // The scroll position is saved first so refreshTrackList can restore it after the
                // expanded list arrives.
                saveScrollPosition();

                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();
                Analytics.track("Audio", "Refresh", "Audioplayer_1588497709_e6c289f625");
                break;
            }

            case R.id.stop: {
                handled = true;
                // Stop is sent as a service start with the service's stop action; nothing happens
                // without a bound service.
                if (audioService != null) {
                    Intent player = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(player);
                }
                break;
            }
        }
        return (handled || super.onOptionsItemSelected(item));
    }

//--------------------------------------------------- ACTIVITY HOOKS ------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the views, restores saved state, reads the autoplay extra, and starts getting
        // the playlist, either from the manager or built directly from resources.
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1588497709_e6c289f625_activity_title);
        // The music controls come from a ViewStub inflated with the music_controls layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // The inflated controls keep the id from their own layout.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null)
                stub.setVisibility(View.GONE);
        }
        // Play and pause are cached in fields for updatePlayPauseButtons; the other buttons only
        // need their listener.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setOnClickListener(this);
        }
        ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setOnClickListener(this);
        }
        // The layout must have a recycler view; the calls below use it without a null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean restoredTrackInfo;
        // After recreation the dialog fields, title, spinner state and expandability come back
        // from the bundle under the keys onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            // restore state after configuration change
            restoredTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoredTrackInfo;
            // The LastBad7Html key holds lastHtml, which isNewHtml compares against.
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch that was under way also counts as restored track info, which sets the load
            // age below to 0.
            if (pendingTrack != null) {
                restoredTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title is applied to the view at once.
            if(statusText != null) setTrackTitle(statusText);
            // A spinner that was pending before recreation shows once the new menu is built.
            progressStartPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoredTrackInfo = false;
        }
        Intent startingIntent = getIntent();
        if (startingIntent != null) {
            // -1 means no autoplay; otherwise refreshTrackList or the service connection plays
            // that index.
            autoPlayTrack = startingIntent.getIntExtra("AutoPlayTrack", -1);
            startingIntent.getBooleanExtra("fromNotification", false);
        }
        // resumeOnLoad starts false on each create.
        resumeOnLoad = false;

        // While the manager is still loading or expanding, no new request is sent; the pending
        // request's broadcast delivers the playlist.
        if (Audioplayer_1588497709_e6c289f625_PlaylistManager.isLoadingOrExpanding(this)) {
            // The flags are computed here only on a fresh start; after recreation the restored
            // values stay.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1588497709_e6c289f625_track_types, R.array.Audioplayer_1588497709_e6c289f625_track_files);
                needRefresh = playlistExpandable;
            }
            // An expand in progress gets its spinner back.
            if (Audioplayer_1588497709_e6c289f625_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        } else {
            // Whether the playlist needs expanding is read from the track type and file arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1588497709_e6c289f625_track_types, R.array.Audioplayer_1588497709_e6c289f625_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // The load accepts a saved file up to 86400000 ms (one day) old, and age 0 when
                // track info was showing or being fetched.
                long age = (!showingTrackInfo && !restoredTrackInfo) ? 86400000L : 0L;
                requestPlaylistLoad(age);
            } else {
                // Non-expandable playlists are built here from the four resource arrays, with no
                // manager round trip.
                Playlist.Builder expander = new Playlist.Builder(this);
                expander.key = "Audioplayer_1588497709_e6c289f625/playlist_19";
                expander = expander.fromResources(this, R.array.Audioplayer_1588497709_e6c289f625_track_files, R.array.Audioplayer_1588497709_e6c289f625_track_titles, R.array.Audioplayer_1588497709_e6c289f625_track_descriptions, R.array.Audioplayer_1588497709_e6c289f625_track_types);
                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.id = getClass().getName();
                // The built playlist takes the saved modes and this class's name as id, the same
                // as in expandPlaylist.
                playlist = expander.build();
                refreshTrackList();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // An ad is loaded into the contentAdLayout container.
        AdManager.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if(display != null)
            displayRotation = display.getRotation();
        int accentColor = -1;
        // -1 means no accent color, so applyThemeColors takes the colors from the toolbar theme.
        applyThemeColors(accentColor);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }


    /**
     * The inflated track info content, null until onCreateDialog first builds that dialog.
     */
    private View trackInfoView;
    private int displayRotation = -1;

    /**
     * Cancels any metadata task and drops the service reference; unbinding already happened in
     * onStop.
     */
    @Override
    public void onDestroy() {
        // Cancelling with interrupt, so the running fetch can stop before calling back into this
        // activity.
        if(trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrack = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The scroll position is saved on every pause, so returning to the list puts it back where
        // it was.
        super.onPause();
        saveScrollPosition();
        configRetained = false;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the write settings screen's result is handled here; the superclass gets every
        // result afterwards.
        if (requestCode == REQUEST_WRITE_SETTINGS_PERMISSION) {
            if (canWriteSettings()) {
                // Both pending values must be set, as requestWriteSettings does; the sound setting
                // then continues through the storage permission check.
                if (pendingPermissionRequest != -1 && pendingPermissionArg != -1) {
                    startSoundSetting(pendingPermissionRequest, pendingPermissionArg);
                }
            } else {
                // The grant was refused, so the pending request is dropped.
                pendingPermissionRequest = -1;
                pendingPermissionArg = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request codes are the REQUEST_ types from startSoundSetting, each mapped to its
        // RingtoneManager type.
        switch (requestCode) {
            case REQUEST_RINGTONE_PERMISSION: {
                // An empty result array, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtoneService(pendingPermissionArg, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case REQUEST_NOTIFICATION_PERMISSION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtoneService(pendingPermissionArg, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case REQUEST_ALARM_PERMISSION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtoneService(pendingPermissionArg, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }

        }
        // Pending values are cleared on every answer, granted or not, and for codes handled by the
        // superclass too.
        pendingPermissionRequest = -1;
        pendingPermissionArg = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are reloaded on restart; fixed ones keep what onCreate built.
        if (playlistExpandable) {
            AdManager.resume();
            // Reads the manager's last status to pick between building again and loading the saved
            // file.
            PlaylistStatus status = Audioplayer_1588497709_e6c289f625_PlaylistManager.readStatus(this);
            // After an EXPANDED status the playlist is expanded again from resources.
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // After a SAVED status the file is loaded with a one-day age limit, as in
                // onCreate.
                requestPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Set when the activity is being recreated for a configuration change; onPause sets it
        // back to false.
        configRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the state that onCreate reads back; the keys must match those reads exactly.
        super.onSaveInstanceState(outState);
        // The pending item is saved only while a fetch is under way.
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is read from the live view only while the dialog is open;
        // otherwise the last stored value is written.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if(view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY );
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressStartPending);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        // Saved so onCreate can show the same title before the service reconnects.
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type is read from the preferences on each start.
        playerType = PodcastPreferences.getPlayerType(this);
        // The audio service is bound only when not bound and not already requested; onStop clears
        // both flags after unbinding.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent start = new Intent("com.meldatec.hidayah.audio.action.START", null, this, AudioService.class);
            start.putExtra("com.meldatec.hidayah.extra.PLAYER_TYPE", 0);
            // The bind intent carries the START action and player type 0; BIND_AUTO_CREATE creates
            // the service if needed.
            bindService(start, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start, and onStop unbinds it on every stop, so the
        // calls pair up.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        if (serviceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.meldatec.hidayah.broadcast.STATE_CHANGED");
            filter.addAction("com.meldatec.hidayah.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.meldatec.hidayah.broadcast.POSITION_CHANGED");
            filter.addAction("com.meldatec.hidayah.broadcast.TRACK_CHANGED");
            filter.addAction("com.meldatec.hidayah.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            serviceReceiver = new AudioServiceReceiver();
            // Receivers go through LocalBroadcastManager, so only broadcasts from this process
            // reach them.
            if (serviceReceiver != null) broadcastManager.registerReceiver(serviceReceiver, filter);
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.meldatec.hidayah.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.meldatec.hidayah.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) broadcastManager.registerReceiver(playlistReceiver, filter);
        }
        // The controls are filled with whatever service reference is held; the connection callback
        // fills them again once bound.
        updatePlayerUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is still saving or expanding.
        if (playlistExpandable && !Audioplayer_1588497709_e6c289f625_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // The sync task is cancelled so it stops touching the cache service after unbinding.
        if(cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Always unbound, since onStart binds the cache service each time.
        unbindService(cacheConnection);
        audioCacheService = null;
        // The audio service is unbound only if the connection was made; both flags are cleared so
        // the next onStart binds again.
        if(serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if(serviceReceiver != null) {
            broadcastManager.unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }
        if(ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The cached title and seek bar are dropped and looked up again after restart; the ticker
        // and receivers check seekBar for null.
        titleView = null;
        seekBar = null;
        // Any refresh spinner is collapsed and its pending flag cleared.
        hideRefreshAction();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Connection to the audio service. On connect it decides whose playlist wins, refreshes the
     * controls and carries out any pending autoplay.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            // Same binder pattern as the cache connection: the binder must be a ServiceBinder.
            audioService = (AudioService) ((ServiceBinder) binder).service.get();
            serviceBound = true;
            // The controls are refreshed before the playlists are reconciled below.
            updatePlayerUi();
            if (audioService != null && isPlayingThisPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if(blinker != null) blinker.stop();
                }
            }
            // A service with no playlist or an empty one gets this screen's playlist, without
            // autoplay.
            if (playlist != null && audioService != null) {
                Playlist p = audioService.getPlaylist();
                if (p == null || p.getSize() == 0) { // new "empty" audio service
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                } else if (playlist.sameAs(p)) {
                    // For the same playlist the service's instance is adopted, so this screen and
                    // the service share its current index and state.
                    playlist = p;
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(p);
                    }
                }
                // A pending autoplay or resume runs here when the playlist existed before the
                // service connected; either one is used once.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    resumeOnLoad = false;
                } else if (resumeOnLoad) {
                    playTrackAt(0);
                    resumeOnLoad = false;
                }
            }
            updateShuffleButton(getShuffleMode());
            updateRepeatButton(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag changes; the audioService reference stays until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Plays one position through the service. The local current index is set first, then the
     * service gets the playlist and a PLAY intent for that index.
     */
    private void playTrackAt(int position) {
        // The current index moves even if the method returns early below.
        if (playlist != null)
            playlist.setCurrentIndex(position);
        TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
        // The adapter must have an item at the position. Example: position 7 in a five-row list
        // finds none, and nothing plays.
        AudioItem item = (adapter != null ? (AudioItem) adapter.getItem(position) : null);
        // Without a service, only the local index changed.
        if (item == null || audioService == null)
            return;
        // The service gets this playlist and starts at index 0, with autoplay off; the PLAY intent
        // names the track.
        audioService.setPlaylist(playlist);
        audioService.startIndex = 0;
        audioService.setAutoPlay(false);
        Intent playIntent = new Intent(audioService.getPlayAction(),
                null, this, audioService.getClass());
        playIntent.putExtra("com.meldatec.hidayah.extra.TRACK_INDEX", position);
        startService(playIntent);
        // The title view is looked up again on the next setTrackTitle call.
        titleView = null;
        // An unbound service is bound with the same play intent; a bound one refreshes the
        // controls at once.
        if (!serviceBound) {
            serviceBindRequested = true;
            bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updatePlayerUi();
        }
    }

    /**
     * Handles the transport buttons. Play, pause and stop act through service intents; prev and
     * next move the local index when the service is playing something else; shuffle and repeat
     * change modes.
     */
    @Override
    public void onClick(View v) {
        if (v == null)
            return;
        int id = v.getId();
        // Play hands this playlist to the service and starts at the playlist's current index, 0
        // without a playlist. It does nothing before the service connects.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int track = 0;
                // getCurrentIndex is passed as is, so -1 reaches the service when no track is
                // current.
                if (playlist != null)
                    track = playlist.getCurrentIndex();
                play.putExtra("com.meldatec.hidayah.extra.TRACK_INDEX", track);
                play.putExtra("com.meldatec.hidayah.extra.PLAYER_TYPE", 0);
                startService(play);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.track("Audio", "Play", "Audioplayer_1588497709_e6c289f625");
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pause);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stop);
            }
        } else if (id == R.id.prev) {
            // When the service plays this playlist, prev goes to the service; otherwise only the
            // local index moves and the rows are redrawn.
            if (isPlayingThisPlaylist()) {
                Intent prev = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                startService(prev);
            } else if (playlist != null) {
                // previous moves this screen's playlist without starting playback.
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id ==R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent next = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(next);
            } else if (playlist != null) {
                // The same local move forward, marked as a manual advance.
                playlist.advance(Playlist.AdvanceType.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id ==R.id.indicator_shuffle) {
            // The shuffle button flips between SEQUENTIAL and SHUFFLE and shows a toast saying
            // which.
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        } else if (id == R.id.indicator_repeat) {
            // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case OFF: {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                }
                case ALL_TRACKS: {
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
    }

    //------------------------------------------------ CONSTANTS --------------------------------------------------------------------------------------------------

    // context menu group ids
    private static final int MENU_SHARE = 4;
    /**
     * Group ids read by onContextItemSelected. They share that space with the REQUEST_ codes 1, 2
     * and 3, so a new group needs a value not already used by any of them.
     */
    private static final int MENU_TRACK_INFO = 6;
    private static final int MENU_PLAY = 11;
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL = 13;
    private static final int MENU_PLAY_AT = 14;
    private static final int MENU_PLAY_AT2 = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_RESET = 18;
    private static final int MENU_DELETE = 19;
}
