/*
 * End-to-end Robolectric tests of the player activity. The test's own AudioService and
 * AudioCacheService instances are bound in place of the system's, and the activity is built
 * through its full lifecycle. After each user action the started services are handled, so that
 * playback, mode changes, the track info dialog, the alarm sound and playlist refresh reach the
 * screen. The checks read the visible views, toasts, the options menu and the rows' context menus.
 */
package com.meldatec.hidayah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService audio;
    private AudioCacheService cache;
    private ActivityController<Audioplayer_1588497709_e6c289f625> controller;
    private Audioplayer_1588497709_e6c289f625 player;

    @Before
    public void startServices() throws Exception {
        AudioCacheServiceTest.newBroadcastManager();
        // Every source lasts 10000 ms, which time_total shows as 0:10.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        audio = Robolectric.buildService(AudioService.class).create().get();
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Binding to AudioService returns this instance's binder, so the activity drives the same
        // service the test asserts on; the cache service is bound the same way through its
        // explicit intent.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
    }

    /** Opens the player as the launcher does, and lets it load its list. */
    private void open() throws Exception {
        // setup takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(Audioplayer_1588497709_e6c289f625.class).setup();
        player = controller.get();
        run();
    }

    private void run() throws Exception {
        // Passing both instances lets start commands that are not IntentService work reach them.
        AudioCacheServiceTest.runStartedServices(app, audio, cache);
    }

    private RecyclerView list() {
        return (RecyclerView) player.findViewById(R.id.recycler);
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        player.findViewById(id).performClick();
        run();
    }

    /**
     * Builds the row's context menu as a long press would and returns the item with that title, or
     * throws an AssertionError naming the title when there is none.
     */
    private MenuItem trackMenuItem(int row, String title) {
        ContextMenuBuilder menu = new ContextMenuBuilder(player);
        list().getChildAt(row).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) return menu.getItem(i);
        }
        throw new AssertionError(title);
    }

    private Menu optionsMenu() {
        Menu menu = shadowOf(player).getOptionsMenu();
        // Calling onPrepareOptionsMenu sets the checked items to the current modes before the test
        // reads them.
        player.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void listsTheShippedTracksAndPlaysATappedRow() throws Exception {
        open();
        assertEquals(4, list().getAdapter().getItemCount());
        assertEquals("Night reminder", ((TextView) list().getChildAt(3).findViewById(R.id.row_title)).getText().toString());
        assertEquals(getString(R.string.no_track), text(R.id.track_title));

        // Row 1 is Noon reminder.
        list().getChildAt(1).performClick();
        run();
        assertTrue(audio.isPlaying());
        assertEquals("Noon reminder", text(R.id.track_title));
        assertEquals("0:10", text(R.id.time_total));
        assertEquals(View.VISIBLE, player.findViewById(R.id.pause).getVisibility());
        // Only one of play and pause is visible at a time.
        assertEquals(View.GONE, player.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void pauseNextAndPrevious() throws Exception {
        open();
        list().getChildAt(1).performClick();
        run();
        click(R.id.pause);
        assertTrue(audio.isPaused());
        assertEquals(View.VISIBLE, player.findViewById(R.id.play).getVisibility());
        click(R.id.next);
        assertEquals("Evening reminder", text(R.id.track_title));
        click(R.id.prev);
        // From Evening reminder, two presses of prev land on Morning reminder.
        click(R.id.prev);
        assertEquals("Morning reminder", text(R.id.track_title));
        assertTrue(audio.isPlaying());
    }

    @Test
    public void shuffleAndRepeatButtonsSetTheModes() throws Exception {
        open();
        click(R.id.indicator_shuffle);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertTrue(optionsMenu().findItem(R.id.shuffle_mode_on).isChecked());
        // The repeat button cycles its modes: the first press repeats the current track and the
        // second repeats all tracks.
        click(R.id.indicator_repeat);
        assertEquals("Repeating the current track", ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_repeat);
        assertEquals("Repeating all tracks", ShadowToast.getTextOfLatestToast());
        assertTrue(optionsMenu().findItem(R.id.repeat_mode_all).isChecked());
        assertTrue(shadowOf(player).clickMenuItem(R.id.repeat_mode_off));
        assertTrue(optionsMenu().findItem(R.id.repeat_mode_off).isChecked());
    }

    @Test
    public void trackInfoShowsTheTrack() throws Exception {
        open();
        player.onContextItemSelected(trackMenuItem(0, "Track info"));
        // The dialog is filled in by background work, so the test polls showingTrackInfo.
        AudioCacheServiceTest.await(() -> player.showingTrackInfo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Morning reminder", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("A short tone to start the day.", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void alarmSoundIsSet() throws Exception {
        open();
        // Mounted external storage, the write permission and the WRITE_SETTINGS app op are set up
        // before the menu item is chosen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the user has let the app change system settings
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        player.onContextItemSelected(trackMenuItem(2, "Set as alarm sound"));
        run();
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void refreshExpandsAgainAndReopeningKeepsListAndModes() throws Exception {
        open();
        click(R.id.indicator_repeat);
        assertTrue(shadowOf(player).clickMenuItem(R.id.refresh));
        // The refresh item's action view stays expanded while the refresh runs and collapses once
        // the services have been handled.
        assertTrue(optionsMenu().findItem(R.id.refresh).isActionViewExpanded());
        run();
        assertFalse(optionsMenu().findItem(R.id.refresh).isActionViewExpanded());
        assertEquals(PlaylistStatus.SAVED, Audioplayer_1588497709_e6c289f625_PlaylistManager.readStatus(app));
        assertEquals(4, list().getAdapter().getItemCount());

        // Closing and reopening the activity checks that the saved list is loaded and that the
        // repeat mode chosen earlier, one press to repeat the current track, is kept.
        controller.pause().stop().destroy();
        run();
        java.util.List<String> heard = new java.util.ArrayList<>();
        AudioServiceTest.listen(app, heard, AudioServiceTest.PM + "broadcast.PLAYLIST_LOADED", AudioServiceTest.PM + "broadcast.PLAYLIST_EXPANDED");
        open();
        assertEquals("[PLAYLIST_LOADED]", heard.toString()); // the saved list, not a new expansion
        assertEquals(4, list().getAdapter().getItemCount());
        assertTrue(optionsMenu().findItem(R.id.repeat_mode_single).isChecked());
    }

    private String getString(int id) {
        return app.getString(id);
    }
}
