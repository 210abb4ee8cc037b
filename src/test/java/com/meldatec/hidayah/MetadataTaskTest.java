/*
 * Tests two background metadata tasks. StreamMetadataTask reads a live stream's statistics page
 * from a local HTTP server and parses its comma-separated fields. AssetMetadataTask reads a
 * bundled asset's tags through shadowed MediaMetadataRetriever data. Each task reports once
 * through a callback into a shared AtomicReference. The reference is cleared before each run, so
 * null means "not reported yet", and the test polls for a value.
 */
package com.meldatec.hidayah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MetadataTaskTest {
    /**
     * An AtomicReference, because the callback may run on a different thread from the test.
     */
    private final AtomicReference<DownloadResult> result = new AtomicReference<>();

    /** A stream server on this machine whose statistics page says this. */
    private static HttpServer statisticsPage(String body) throws Exception {
        // Port 0 lets the system pick a free port, which the helpers read back from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /7.html is served. The task is given a stream path such as "/;stream.mp3", so it
        // must ask the stream's host for this page itself.
        server.createContext("/7.html", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            // The exact body length is sent as the content length.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    private DownloadResult streamStatistics(HttpServer server) throws Exception {
        result.set(null);
        // The stream URL points at the same host and port as the statistics page.
        new StreamMetadataTask(result::set).execute("http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3");
        AudioCacheServiceTest.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void liveStreamStatisticsAreRead() throws Exception {
        // Traced field order: 12 listeners, 1 online, 40 peak, 100 max, 9 unique, 128 bitrate.
        // Everything after the sixth comma is the title, so the comma inside it survives.
        HttpServer server = statisticsPage("<html><body>12,1,40,100,9,128,Morning talk, part 2</body></html>");
        DownloadResult stats = streamStatistics(server);
        assertEquals("Morning talk, part 2", stats.getName());
        assertEquals(1, stats.online);
        assertEquals(12, stats.listeners);
        assertEquals(9, stats.uniqueListeners);
        assertEquals(40, stats.peakListeners);
        assertEquals(100, stats.maxListeners);
        assertEquals(128, stats.bitrate);
        server.stop(0);
        // assertSame shows that failures return the one shared none() instance, not a new empty
        // result.
        assertSame(DownloadResult.none(), streamStatistics(server)); // unreachable

        // A body without the comma fields parses to none() as well.
        HttpServer malformed = statisticsPage("<html><body>Server is down</body></html>");
        assertSame(DownloadResult.none(), streamStatistics(malformed));
        malformed.stop(0);
    }

    @Test
    public void cancelledTaskDoesNotReport() throws Exception {
        HttpServer server = statisticsPage("1,1,1,1,1,64,Title");
        StreamMetadataTask task = new StreamMetadataTask(result::set);
        task.execute("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // The task is cancelled right after it starts.
        task.cancel(true);
        AudioCacheServiceTest.await(task::isCancelled);
        // The pause gives the background work time to finish. Idling the main looper then runs any
        // result delivery it posted, and the reference must still be null.
        Thread.sleep(100);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(result.get());
        server.stop(0);
    }

    @Test
    public void assetTagsAreRead() throws Exception {
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("audio/track1.wav");
        // The DataSource is built from the same descriptor, offset and length that the task
        // receives. This lets the shadow's metadata match the task's query.
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Dawn");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Reciter");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
        new AssetMetadataTask(result::set).execute(afd);
        AudioCacheServiceTest.await(() -> result.get() != null);
        // Title, artist and year are joined with ", " into the result's name.
        assertEquals("Dawn, Reciter, 2020", result.get().getName());
    }
}
