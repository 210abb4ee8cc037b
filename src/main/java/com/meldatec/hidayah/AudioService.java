package com.meldatec.hidayah;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Plays a playlist with MediaPlayer: assets, remote files and live streams. Commands arrive as
 * intents; state changes go out as local broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public enum PlaybackState { Stopped, Preparing, Playing, Paused }

    private static final String ACTION_PREFIX = "com.meldatec.hidayah.audio.action.";
    private static final String EXTRA_PREFIX = "com.meldatec.hidayah.extra.";
    private static final String BROADCAST_PREFIX = "com.meldatec.hidayah.broadcast.";

    // the running service, for the playlist managers' worker threads
    private static volatile WeakReference<AudioService> running = new WeakReference<>(null);

    /** Where a hand-over with autoplay starts playing. */
    public int startIndex;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private Playlist playlist;
    private PlaybackState state = PlaybackState.Stopped;
    private AudioItem currentItem;
    private boolean autoPlay;
    // a deferred PLAY waiting for its playlist to be loaded
    private String pendingPlaylistId;
    private PendingIntent pendingLoadIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        running = new WeakReference<>(this);
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        running = new WeakReference<>(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            int index = intent.getIntExtra(EXTRA_PREFIX + "TRACK_INDEX", -1);
            String playlistId = intent.getStringExtra(EXTRA_PREFIX + "PLAYLIST_ID");
            PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PREFIX + "PLAYLIST_LOAD_INTENT");
            if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id)) && loadIntent != null) {
                // the list is not here yet: load it, and play when the manager hands it over
                pendingPlaylistId = playlistId;
                pendingLoadIntent = loadIntent;
                startIndex = index;
                sendLoadIntent();
            } else {
                play(index);
            }
        } else if (getPauseAction().equals(action)) {
            pause();
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getPrevAction().equals(action)) {
            if (playlist != null && playlist.previous()) play(playlist.getCurrentIndex());
        } else if (getNextAction().equals(action)) {
            if (playlist != null && playlist.advance(Playlist.AdvanceType.MANUAL)) play(playlist.getCurrentIndex());
        }
        return START_NOT_STICKY;
    }

    private void sendLoadIntent() {
        try {
            pendingLoadIntent.send();
        } catch (PendingIntent.CanceledException e) {
            pendingPlaylistId = null;
            broadcastError(e.toString());
        }
    }

    /** Called by a playlist manager's worker thread with a list it loaded. */
    static void onPlaylistLoaded(final Playlist loaded) {
        final AudioService service = running.get();
        if (service == null || loaded == null) return;
        service.handler.post(new Runnable() {
            @Override
            public void run() {
                if (loaded.id != null && loaded.id.equals(service.pendingPlaylistId)) {
                    service.pendingPlaylistId = null;
                    service.autoPlay = true;
                    service.setPlaylist(loaded);
                    service.autoPlay = false;
                }
            }
        });
    }

    /**
     * Called by a playlist manager's worker thread before it replaces the list with its expanded
     * form; a deferred PLAY waiting for that list loads it again once the manager has saved it.
     */
    static void onPlaylistExpanded(final Playlist original) {
        final AudioService service = running.get();
        if (service == null || original == null) return;
        service.handler.post(new Runnable() {
            @Override
            public void run() {
                if (original.id != null && original.id.equals(service.pendingPlaylistId)) {
                    service.sendLoadIntent();
                }
            }
        });
    }

    // ------------------------------------------------------------------ playback

    private void play(int index) {
        if (playlist == null || playlist.getSize() == 0) {
            broadcastError(getString(R.string.error_no_playlist));
            return;
        }
        if (index < 0) index = Math.max(playlist.getCurrentIndex(), 0);
        AudioItem item = playlist.getItem(index);
        if (state == PlaybackState.Paused && item != null && item.isSameTrack(currentItem)) {
            player.start();
            setState(PlaybackState.Playing);
            return;
        }
        if (!playlist.canPlay(index)) return;
        playlist.setCurrentIndex(index);
        releasePlayer();
        currentItem = item;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                String path = (playlist.folder != null && playlist.folder.length() > 0) ? playlist.folder + "/" + item.uri : item.uri;
                AssetFileDescriptor afd = getAssets().openFd(path);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                player.setDataSource(item.uri);
            }
            setState(PlaybackState.Preparing);
            broadcast(new Intent(BROADCAST_PREFIX + "TRACK_CHANGED"));
            broadcast(new Intent(BROADCAST_PREFIX + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA_PREFIX + "NOW_PLAYING_TEXT", getTrackTitle()));
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            releasePlayer();
            setState(PlaybackState.Stopped);
            broadcastError(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    private void pause() {
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        releasePlayer();
        setState(PlaybackState.Stopped);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlaybackState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist != null && playlist.advance(Playlist.AdvanceType.AUTOMATIC)) {
            play(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        releasePlayer();
        setState(PlaybackState.Stopped);
        broadcastError("MediaPlayer error " + what + " (" + extra + ")");
        return true;
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) playlist.playbackState = newState;
        broadcast(new Intent(BROADCAST_PREFIX + "STATE_CHANGED").putExtra(EXTRA_PREFIX + "STATE", newState.name())
                .putExtra(EXTRA_PREFIX + "PLAYER_TYPE", 0));
    }

    private void broadcastError(String message) {
        broadcast(new Intent(BROADCAST_PREFIX + "ERROR").putExtra(EXTRA_PREFIX + "ERROR_MESSAGE", message));
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // ------------------------------------------------------------------ queries and settings

    public Playlist getPlaylist() {
        return playlist;
    }

    /** Takes the list itself; with autoplay on, plays it from startIndex. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        if (autoPlay && playlist != null) play(startIndex);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public PlaybackState getState() {
        return state;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** The current track's title, its uri without one, or the no-track text. */
    public String getTrackTitle() {
        if (currentItem == null || state == PlaybackState.Stopped) return getString(R.string.no_track);
        return currentItem.title != null && currentItem.title.length() > 0 ? currentItem.title : currentItem.uri;
    }

    public boolean hasTrack() {
        return player != null && (state == PlaybackState.Playing || state == PlaybackState.Paused);
    }

    /** Milliseconds, or -1 when unknown. */
    public int getDuration() {
        return hasTrack() ? player.getDuration() : -1;
    }

    /** Milliseconds, or -1 when unknown. */
    public int getPosition() {
        return hasTrack() ? player.getCurrentPosition() : -1;
    }

    public void seekTo(int position) {
        if (hasTrack()) {
            player.seekTo(position);
            broadcast(new Intent(BROADCAST_PREFIX + "POSITION_CHANGED").putExtra(EXTRA_PREFIX + "SEEK_POSITION", position));
        }
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPreparing() {
        return state == PlaybackState.Preparing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    /** Playing or preparing a track from the network rather than from the app or the cache. */
    public boolean isStreaming() {
        return state != PlaybackState.Stopped && currentItem != null && !currentItem.isAsset();
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        if (playlist != null) playlist.repeatMode = repeatMode;
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public String getPlayAction() {
        return ACTION_PREFIX + "PLAY";
    }

    public String getPauseAction() {
        return ACTION_PREFIX + "PAUSE";
    }

    public String getStopAction() {
        return ACTION_PREFIX + "STOP";
    }

    public String getPrevAction() {
        return ACTION_PREFIX + "PREV";
    }

    public String getNextAction() {
        return ACTION_PREFIX + "NEXT";
    }
}
