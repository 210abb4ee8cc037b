/*
 * Robolectric tests for AudioService's transport controls and for the playlist manager's load,
 * expand, save and cancel flow. They call onStartCommand and onHandleIntent directly and idle the
 * main looper so that queued work and local broadcasts are delivered. Every media source is faked
 * to last ten seconds, and each test gets a fresh LocalBroadcastManager. The other test classes
 * also use listen to record broadcasts in a short form.
 */
package com.meldatec.hidayah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    static final String PM = "com.meldatec.hidayah.Audioplayer_1588497709_e6c289f625.PlaylistManager.";
    static final String PM_EXTRA = "com.meldatec.hidayah.PlaylistManager.extra.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    /** Records the local broadcasts with these actions, with the state or status they carry. */
    static void listen(Context context, final List<String> heard, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        // An intent matches a filter only if the filter lists each of the intent's categories, so
        // adding CATEGORY_DEFAULT lets broadcasts that carry it match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String state = intent.getStringExtra("com.meldatec.hidayah.extra.STATE");
                String status = intent.getStringExtra(PM_EXTRA + "STATUS");
                String action = intent.getAction();
                // Keeps the action's last dotted segment and appends the state and status, so a
                // STATE_CHANGED broadcast with state Playing is recorded as
                // "STATE_CHANGED:Playing".
                heard.add(action.substring(action.lastIndexOf('.') + 1) + (state != null ? ":" + state : "")
                        + (status != null ? ":" + status : ""));
            }
        }, filter);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void everySourcePlaysForTenSeconds() throws Exception {
        AudioCacheServiceTest.newBroadcastManager();
        // MediaInfo(10000, 0) gives every data source a 10000 ms duration and no preparation
        // delay, which is why getDuration returns 10000 below.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @Test
    public void playPauseNextAndPreviousFollowTheList() {
        Playlist list = PlaylistTest.expandedList(app);
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        listen(app, heard, "com.meldatec.hidayah.broadcast.STATE_CHANGED");
        service.setPlaylist(list);
        service.onStartCommand(new Intent(service.getPlayAction()).putExtra("com.meldatec.hidayah.extra.TRACK_INDEX", 1), 0, 1);
        idle();
        assertEquals("[STATE_CHANGED:Preparing, STATE_CHANGED:Playing]", heard.toString());
        assertTrue(service.isPlaying());
        assertEquals("Noon reminder", service.getTrackTitle());
        assertEquals(10000, service.getDuration());

        service.onStartCommand(new Intent(service.getPauseAction()), 0, 2);
        assertTrue(service.isPaused());
        service.onStartCommand(new Intent(service.getPlayAction()), 0, 3); // -1: resume the paused track
        idle();
        assertEquals(1, list.getCurrentIndex());
        assertTrue(service.isPlaying());

        service.onStartCommand(new Intent(service.getPrevAction()), 0, 4);
        idle();
        assertEquals("Morning reminder", service.getTrackTitle());
        service.onStartCommand(new Intent(service.getPrevAction()), 0, 5); // first track, repeat off
        assertEquals(0, list.getCurrentIndex());
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS set, prev on the first track wraps to the last track.
        service.onStartCommand(new Intent(service.getPrevAction()), 0, 6);
        idle();
        assertEquals("Night reminder", service.getTrackTitle());
        // Next on the last track wraps back to index 0 and keeps playing.
        service.onStartCommand(new Intent(service.getNextAction()), 0, 7);
        idle();
        assertEquals(0, list.getCurrentIndex());
        assertTrue(service.isPlaying());
    }

    @Test
    public void managerLoadsExpandsSavesAndReloads() {
        Audioplayer_1588497709_e6c289f625_PlaylistManager manager =
                Robolectric.buildService(Audioplayer_1588497709_e6c289f625_PlaylistManager.class).create().get();
        listen(app, heard, PM + "broadcast.PLAYLIST_LOADED", PM + "broadcast.PLAYLIST_NOT_LOADED",
                PM + "broadcast.PLAYLIST_EXPANDED", PM + "broadcast.ERROR");
        // No list.json exists yet, so loading reports NOT_FOUND.
        manager.onHandleIntent(Audioplayer_1588497709_e6c289f625_PlaylistManager.createLoadIntent(app, "list.json"));
        idle();
        assertEquals("[PLAYLIST_NOT_LOADED:NOT_FOUND]", heard.toString());

        Playlist.Builder builder = new Playlist.Builder(app);
        builder.id = "player";
        // Expanding works on the current playlist, so an empty playlist with id player is
        // installed first.
        Audioplayer_1588497709_e6c289f625_PlaylistManager.setCurrentPlaylist(builder.build());
        // The four resource arrays give each track's file, title, description and type, and
        // SAVE_AFTER_EXPANDING writes the result to list.json.
        manager.onHandleIntent(new Intent(PM + "action.EXPAND")
                .putExtra(PM_EXTRA + "FILES_RES_ID", R.array.Audioplayer_1588497709_e6c289f625_track_files)
                .putExtra(PM_EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1588497709_e6c289f625_track_titles)
                .putExtra(PM_EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1588497709_e6c289f625_track_descriptions)
                .putExtra(PM_EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1588497709_e6c289f625_track_types)
                .putExtra(PM_EXTRA + "FILENAME", "list.json")
                .putExtra(PM_EXTRA + "SAVE_AFTER_EXPANDING", true));
        idle();
        Playlist expanded = Audioplayer_1588497709_e6c289f625_PlaylistManager.getCurrentPlaylist();
        assertEquals(4, expanded.getSize());
        assertTrue(app.getFileStreamPath("list.json").exists());
        assertEquals(PlaylistStatus.SAVED, Audioplayer_1588497709_e6c289f625_PlaylistManager.readStatus(app));

        manager.onHandleIntent(Audioplayer_1588497709_e6c289f625_PlaylistManager.createLoadIntent(app, "list.json"));
        idle();
        assertEquals("[PLAYLIST_NOT_LOADED:NOT_FOUND, PLAYLIST_EXPANDED, PLAYLIST_LOADED]", heard.toString());
        Playlist loaded = Audioplayer_1588497709_e6c289f625_PlaylistManager.getCurrentPlaylist();
        // Loading builds a new Playlist object whose contents match the expanded one.
        assertTrue(loaded != expanded && loaded.matches(expanded));

        // The cancel arrives through onStartCommand, so the EXPAND handled next already sees it.
        manager.onStartCommand(new Intent(PM + "action.CANCEL"), 0, 1);
        manager.onHandleIntent(new Intent(PM + "action.EXPAND")); // a cancel came first: one report, and it stays cancelled
        idle();
        assertEquals("[PLAYLIST_NOT_LOADED:NOT_FOUND, PLAYLIST_EXPANDED, PLAYLIST_LOADED, ERROR:CANCELLED_EXPANDING]", heard.toString());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audioplayer_1588497709_e6c289f625_PlaylistManager.readStatus(app));
    }
}
