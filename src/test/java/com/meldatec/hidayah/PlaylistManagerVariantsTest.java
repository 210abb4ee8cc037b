/*
 * Drives every playlist-manager IntentService through reflection. One test finds the managers by
 * their source file names and checks that a saved list which can't be parsed ends as
 * ERROR_LOADING. The other test seeds several named managers with an empty playlist, sends each
 * one an EXPAND action with the shipped resource arrays, and checks the broadcast and the expanded
 * playlist. onHandleIntent is invoked directly, so the work runs synchronously on the test thread.
 * The main looper is then idled so that queued broadcasts are delivered.
 */
package com.meldatec.hidayah;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The playlist managers whose expansion is written differently still expand and say so. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerVariantsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each manager's action, extra and broadcast names start with a prefix built from its id. The
     * id can differ from the one in the class name, as with Audioplayer_PlaylistManager.
     */
    private List<String> expand(Class<? extends IntentService> manager, String id) throws Exception {
        String prefix = "com.meldatec.hidayah.Audioplayer_" + id + ".PlaylistManager.";
        List<String> heard = new ArrayList<>();
        // Listens for the success and error broadcasts. The assertions below expect only the name
        // after the prefix to be recorded.
        AudioServiceTest.listen(app, heard, prefix + "broadcast.PLAYLIST_EXPANDED", prefix + "broadcast.ERROR");
        IntentService service = Robolectric.buildService(manager).create().get();
        // onHandleIntent is protected in IntentService, so it is reached through reflection and
        // made accessible.
        Method handle = manager.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // The four extras carry resource ids of the shipped parallel arrays: files, titles,
        // descriptions and track types.
        handle.invoke(service, new Intent(prefix + "action.EXPAND")
                .putExtra(AudioServiceTest.PM_EXTRA + "FILES_RES_ID", R.array.Audioplayer_1588497709_e6c289f625_track_files)
                .putExtra(AudioServiceTest.PM_EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1588497709_e6c289f625_track_titles)
                .putExtra(AudioServiceTest.PM_EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1588497709_e6c289f625_track_descriptions)
                .putExtra(AudioServiceTest.PM_EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1588497709_e6c289f625_track_types));
        // Delivers the broadcasts the handler queued.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return heard;
    }

    /**
     * An empty playlist with id "player" for the manager to expand into.
     */
    private Playlist base() {
        Playlist.Builder builder = new Playlist.Builder(app);
        builder.id = "player";
        return builder.build();
    }

    /** Every manager reports a saved list it can't read as ERROR_LOADING, not as a load still running. */
    @Test
    @SuppressWarnings("unchecked")
    public void unreadableListEndsAsErrorLoading() throws Exception {
        // A file in app-private storage that is not a readable playlist.
        try (java.io.OutputStream out = app.openFileOutput("bad.json", 0)) {
            out.write("not a playlist".getBytes("UTF-8"));
        }
        // The managers are found by listing the source directory relative to the working
        // directory, so the test must run from the module root. Each file ending in
        // PlaylistManager.java is included.
        for (String file : new java.io.File("src/main/java/com/meldatec/hidayah").list((dir, name) -> name.endsWith("PlaylistManager.java"))) {
            Class<?> manager = Class.forName("com.meldatec.hidayah." + file.replace(".java", ""));
            Intent load = null;
            Method status = null;
            for (Method method : manager.getDeclaredMethods()) {
                method.setAccessible(true);
                // Methods are matched by shape alone: a static method returning Intent with two
                // parameters is taken as the load-intent builder (context, file name), and a
                // static method returning PlaylistStatus with one parameter is taken as the status
                // query. If more than one method matches, the last one wins.
                if (method.getReturnType() == Intent.class && method.getParameterCount() == 2) load = (Intent) method.invoke(null, app, "bad.json");
                if (method.getReturnType() == PlaylistStatus.class && method.getParameterCount() == 1) status = method;
            }
            IntentService service = Robolectric.buildService((Class<IntentService>) manager).create().get();
            Method handle = manager.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, load);
            // The file name is the assertion message, so a failure names the manager.
            assertEquals(file, PlaylistStatus.ERROR_LOADING, status.invoke(null, app));
        }
    }

    @Test
    public void variantsExpandTheTracks() throws Exception {
        // A fresh broadcast manager, set up by the helper, for this test's listeners.
        AudioCacheServiceTest.newBroadcastManager();
        // This manager keeps its playlist in shared-playlist accessors; the others use
        // current-playlist accessors.
        Audioplayer_PlaylistManager.setSharedPlaylist(base());
        assertEquals("[PLAYLIST_EXPANDED]", expand(Audioplayer_PlaylistManager.class, "1588497721_b0b1aa296c").toString());
        // The three shipped entries become four once the M3U entry is expanded.
        assertEquals(4, Audioplayer_PlaylistManager.getSharedPlaylist().getSize());

        Audioplayer_1588497724_7a88215cc2_PlaylistManager.setCurrentPlaylist(base());
        assertEquals("[PLAYLIST_EXPANDED]", expand(Audioplayer_1588497724_7a88215cc2_PlaylistManager.class, "1588497724_7a88215cc2").toString());
        assertEquals(4, Audioplayer_1588497724_7a88215cc2_PlaylistManager.getCurrentPlaylist().getSize());

        Audioplayer_1588497721_6821955fa9_PlaylistManager.setCurrentPlaylist(base());
        assertEquals("[PLAYLIST_EXPANDED]", expand(Audioplayer_1588497721_6821955fa9_PlaylistManager.class, "1588497721_6821955fa9").toString());

        Audioplayer_1588497721_e204ae8e8d_PlaylistManager.setCurrentPlaylist(base());
        assertEquals("[PLAYLIST_EXPANDED]", expand(Audioplayer_1588497721_e204ae8e8d_PlaylistManager.class, "1588497721_e204ae8e8d").toString());

        Audioplayer_1588497724_03528e3f69_PlaylistManager.setCurrentPlaylist(base());
        assertEquals("[PLAYLIST_EXPANDED]", expand(Audioplayer_1588497724_03528e3f69_PlaylistManager.class, "1588497724_03528e3f69").toString());
        // The expanded playlist keeps the id of the playlist it was seeded with.
        assertEquals("player", Audioplayer_1588497724_03528e3f69_PlaylistManager.getCurrentPlaylist().id);
    }
}
