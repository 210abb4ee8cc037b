/*
 * Robolectric tests for AudioCacheService against a local HTTP server. They cover downloading,
 * refusing non-audio or missing responses, cancelling, deleting, saving and reloading the cache
 * index, and merging another index file. The other test classes reuse the static helpers: serve
 * starts the server, runStartedServices handles started-service intents the way the system would,
 * await polls until background results reach the main looper, and newBroadcastManager resets the
 * LocalBroadcastManager singleton. Each test gets a fresh manager, a fresh server and a recorder
 * of the cache's broadcasts.
 */
package com.meldatec.hidayah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix shared by the cache's action and broadcast names; the recorder keeps only the last
     * dotted segment, such as DOWNLOADED.
     */
    static final String CACHE = "com.meldatec.hidayah.AudioCache.";
    static final String FROM_URI = "com.meldatec.hidayah.extra.FROM_URI";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private HttpServer server;
    private String base;

    /** A server on this machine: an mp3, an html page, and 404 for the rest. */
    static HttpServer serve() throws Exception {
        // Port 0 lets the OS choose a free port, and setUp reads the chosen port back into base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only paths ending in .mp3 get 40000 zero bytes typed audio/mpeg. page.mp3x therefore
            // gets HTML, and /missing.mp3 gets a 404 status with an mp3 body.
            byte[] body = path.endsWith(".mp3") ? new byte[40000] : "<html></html>".getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", path.endsWith(".mp3") ? "audio/mpeg" : "text/html");
            exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /**
     * Runs the services that were started, as Android would, until none is left: IntentServices
     * on their own, the others through the running instances given.
     */
    static void runStartedServices(Application app, Service... running) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Each call consumes one recorded intent, and services started while handling it are
        // recorded too, so the loop ends only when nothing new has been started.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            for (Service service : running) {
                // bindService intents are listed too; those carry no action for these services
                if (service.getClass() == type && intent.getAction() != null) service.onStartCommand(intent, 0, 0);
            }
            // An IntentService normally does its work on a worker thread; calling the protected
            // onHandleIntent through reflection runs that work on the test thread instead.
            if (IntentService.class.isAssignableFrom(type)) {
                @SuppressWarnings("unchecked")
                Object service = Robolectric.buildService((Class<IntentService>) type, intent).create().get();
                Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            }
            // Idling after each intent delivers the broadcasts and posted callbacks it produced
            // before the next intent is handled.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets background tasks finish and their results reach the main thread. */
    static void await(BooleanSupplier condition) throws Exception {
        // Tries up to 200 rounds of 10 ms, about two seconds in all, idling the main looper each
        // round so results posted from background threads get delivered.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(condition.getAsBoolean());
    }

    /** LocalBroadcastManager keeps one instance per process; each test gets a new one. */
    static void newBroadcastManager() throws Exception {
        // mInstance is the private static field that holds the singleton; setting it to null makes
        // the next getInstance create a new manager with no receivers left over from earlier
        // tests.
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        newBroadcastManager();
        server = serve();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        AudioServiceTest.listen(app, heard, CACHE + "broadcast.DOWNLOADED", CACHE + "broadcast.ERROR", CACHE + "broadcast.DELETED",
                CACHE + "broadcast.LOADED");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private ServiceController<AudioCacheService> startCache() throws Exception {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        // switchFile names the index file this service uses, and any services started during
        // creation are handled before the test begins.
        controller.get().switchFile("audio_cache.dat");
        runStartedServices(app);
        return controller;
    }

    @Test
    public void downloadsRefusesAndDeletes() throws Exception {
        AudioCacheService cache = startCache().get();
        // Drops broadcasts from start-up so the assertions see only what the test triggers.
        heard.clear();
        String track = base + "track.mp3";
        cache.onStartCommand(new Intent(CACHE + "action.DOWNLOAD").putExtra(FROM_URI, track), 0, 1);
        runStartedServices(app);
        File file = new File(cache.getCachePath(track));
        assertEquals(40000, file.length());
        assertTrue(cache.isDownloaded(track) && cache.getCacheItem(track).flagged);
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, cache.getCacheItem(track).status);
        assertEquals("[DOWNLOADED]", heard.toString());
        cache.onStartCommand(new Intent(CACHE + "action.DOWNLOAD").putExtra(FROM_URI, track), 0, 1);
        assertTrue(shadowOf(cache).isForegroundStopped()); // already cached: no download notification stays up

        // page.mp3x serves HTML and missing.mp3 serves 404; each must leave no file behind and an
        // item in ERROR state.
        for (String refused : new String[] {base + "page.mp3x", base + "missing.mp3"}) {
            cache.onStartCommand(new Intent(CACHE + "action.DOWNLOAD").putExtra(FROM_URI, refused), 0, 2);
            runStartedServices(app);
            assertFalse(new File(cache.getCachePath(refused)).exists());
            assertEquals(CacheItem.CacheStatus.ERROR, cache.getCacheItem(refused).status);
        }
        assertEquals("[DOWNLOADED, ERROR, ERROR]", heard.toString());
        String late = base + "late.mp3"; // cancelled while queued: it still downloads, and the cancel reports no error
        cache.onStartCommand(new Intent(CACHE + "action.DOWNLOAD").putExtra(FROM_URI, late), 0, 2);
        cache.cancelDownload(late);
        runStartedServices(app);
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, cache.getCacheItem(late).status);
        assertEquals("[DOWNLOADED, ERROR, ERROR, DOWNLOADED]", heard.toString());

        cache.onStartCommand(new Intent(CACHE + "action.DELETE").putExtra(FROM_URI, track), 0, 3);
        // The deletion is confirmed by polling for its broadcast rather than by handling started
        // services.
        await(() -> heard.contains("DELETED"));
        assertFalse(file.exists());
        assertFalse(cache.getCacheItem(track).flagged);

        File folder = new File(app.getCacheDir(), "folder");
        folder.mkdirs(); // a folder as the target: the file takes the track's name
        // FileDownloader is started as a service of its own. With a folder as TO_PATH, the file is
        // named after the last segment of the URI.
        app.startService(new Intent(app, FileDownloader.class).putExtra(FROM_URI, base + "song.mp3")
                .putExtra("com.meldatec.hidayah.extra.TO_PATH", folder.getPath()));
        runStartedServices(app);
        assertEquals(40000, new File(folder, "song.mp3").length());
    }

    @Test
    public void savedIndexLoadsBackAndAnotherIsMergedAndDeleted() throws Exception {
        ServiceController<AudioCacheService> first = startCache();
        AudioCacheService cache = first.get();
        String track = base + "track.mp3";
        cache.onStartCommand(new Intent(CACHE + "action.DOWNLOAD").putExtra(FROM_URI, track), 0, 1);
        // SAVE_CACHE is queued right after DOWNLOAD, and the reloaded service below still finds
        // the track downloaded and flagged.
        cache.onStartCommand(new Intent(CACHE + "action.SAVE_CACHE"), 0, 2);
        runStartedServices(app);
        assertTrue(app.getFileStreamPath("audio_cache.dat").exists());

        // A second index with one flagged entry, saved under its own file name for the merge step.
        AudioCacheMap other = new AudioCacheMap(10, null);
        other.setFilePath(base + "other.mp3", other.generateFilePath(base + "other.mp3"));
        other.setFlag(base + "other.mp3", true);
        other.save(app, "Audioplayer_1588497709_e6c289f625_cache.dat");

        first.destroy();
        // Clearing the registration for the index file makes the next service read it from disk
        // instead of reusing the map held in memory.
        AudioCacheService.registerCache("audio_cache.dat", null); // a new process: nothing in memory
        AudioCacheService reloaded = startCache().get();
        reloaded.onStartCommand(new Intent(CACHE + "action.LOAD_CACHE"), 0, 1);
        runStartedServices(app);
        assertTrue(reloaded.isDownloaded(track) && reloaded.getCacheItem(track).flagged);

        // After the merge, both the other entry and the original track must be present, and the
        // other index file must disappear.
        reloaded.mergeAndDeleteFile("Audioplayer_1588497709_e6c289f625_cache.dat");
        runStartedServices(app);
        assertTrue(reloaded.isDownloaded(base + "other.mp3"));
        assertTrue(reloaded.isDownloaded(track));
        await(() -> !app.getFileStreamPath("Audioplayer_1588497709_e6c289f625_cache.dat").exists());
    }
}
