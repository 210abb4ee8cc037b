/*
 * Tests Playlist and AudioItem. It covers building a playlist from the four shipped parallel
 * arrays, with and without M3U expansion. It also covers a JSON save and load round trip,
 * including the timestamp, and the advance and previous rules under the repeat and shuffle modes.
 * Last, it covers parcelling an item. expandedList is shared with other tests as the reference
 * expanded playlist.
 */
package com.meldatec.hidayah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Parcel;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The builder reads the arrays as they are, so the M3U entry stays a single item.
     */
    private Playlist shipped() {
        Playlist.Builder builder = new Playlist.Builder(app).fromResources(app,
                R.array.Audioplayer_1588497709_e6c289f625_track_files, R.array.Audioplayer_1588497709_e6c289f625_track_titles,
                R.array.Audioplayer_1588497709_e6c289f625_track_descriptions, R.array.Audioplayer_1588497709_e6c289f625_track_types);
        builder.id = "player";
        return builder.build();
    }

    /** The shipped arrays, expanded as the playlist manager expands them. */
    static Playlist expandedList(Application app) {
        String[] files = app.getResources().getStringArray(R.array.Audioplayer_1588497709_e6c289f625_track_files);
        String[] titles = app.getResources().getStringArray(R.array.Audioplayer_1588497709_e6c289f625_track_titles);
        String[] descs = app.getResources().getStringArray(R.array.Audioplayer_1588497709_e6c289f625_track_descriptions);
        String[] types = app.getResources().getStringArray(R.array.Audioplayer_1588497709_e6c289f625_track_types);
        new Playlist.Builder(app);
        // The expander takes the playlist id and title, then turns the arrays into tracks with the
        // playlist entry replaced by the tracks it lists.
        return new Playlist.PlaylistExpander("player", "Reminders").addTracks(files, titles, descs, types).build();
    }

    @Test
    public void shippedArraysBuildTheTracksAndExpandTheM3u() {
        Playlist list = shipped();
        // Three unexpanded entries, the first an asset path.
        assertEquals(3, list.getSize());
        assertEquals("audio/track1.wav", list.getUri(0));
        assertEquals("Morning reminder", list.getItem(0).title);
        assertTrue(list.getItem(0).isAsset());
        assertTrue(Playlist.isExpandable(app, R.array.Audioplayer_1588497709_e6c289f625_track_types,
                R.array.Audioplayer_1588497709_e6c289f625_track_files));

        Playlist expanded = expandedList(app);
        assertEquals(4, expanded.getSize());
        assertEquals("audio/track3.wav", expanded.getUri(2));
        assertEquals("Night reminder", expanded.getItem(3).title);
        // sameAs holds for the same playlist id even though the contents differ. sameContents
        // tells the expanded list apart, and a null argument gives false.
        assertTrue(expanded.sameAs(list));
        assertFalse(expanded.sameContents(list));
        assertFalse(expanded.sameAs(null));
    }

    @Test
    public void savedListLoadsBackEqualWithItsAge() throws Exception {
        Playlist list = expandedList(app);
        AudioItem remote = new AudioItem("http://127.0.0.1/a.mp3", "Remote", "", "audio");
        AudioItem live = new AudioItem("http://127.0.0.1/live", "Live", "", "stream");
        // Mixes an asset, a remote file and a live stream, so that each source kind has to survive
        // the round trip.
        Playlist mixed = new Playlist(new java.util.ArrayList<>(java.util.Arrays.asList(list.getItem(0), remote, live)));
        mixed.id = "player";
        mixed.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        mixed.setCurrentIndex(1);
        // Brackets the save time. The loader's timestamp must fall between this value and the
        // moment it is checked.
        long before = System.currentTimeMillis();
        new Playlist.PlaylistLoader(mixed).save(app, "list.json");

        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(app, "list.json");
        assertFalse(loader.hasFailed());
        assertTrue(loader.timestamp >= before && loader.timestamp <= System.currentTimeMillis());
        Playlist loaded = loader.createPlaylist(app);
        // Besides the items, the current index and the repeat mode come back, and so do the remote
        // and live-stream kinds.
        assertTrue(loaded.matches(mixed));
        assertEquals(1, loaded.getCurrentIndex());
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, loaded.repeatMode);
        assertTrue(loaded.getItem(1).isRemote());
        assertTrue(loaded.getItem(2).source.isLiveStream());

        try {
            // A missing file throws FileNotFoundException rather than being reported through
            // hasFailed.
            new Playlist.PlaylistLoader().load(app, "missing.json");
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void nextAndPreviousFollowRepeatAndShuffle() {
        Playlist list = expandedList(app);
        // Index 3 is the last of the four tracks.
        list.setCurrentIndex(3);
        assertFalse(list.advance(Playlist.AdvanceType.MANUAL)); // repeat off: the end stops
        assertEquals(3, list.getCurrentIndex());
        list.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        // With ONE_TRACK, an automatic advance stays on the same track and still reports success.
        assertTrue(list.advance(Playlist.AdvanceType.AUTOMATIC));
        assertEquals(3, list.getCurrentIndex());
        list.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        // ALL_TRACKS wraps from the end to 0, and previous from 0 wraps back to 3.
        assertTrue(list.advance(Playlist.AdvanceType.MANUAL));
        assertEquals(0, list.getCurrentIndex());
        assertTrue(list.previous());
        assertEquals(3, list.getCurrentIndex());

        list.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        // Shuffle is switched on while track 3 is current.
        list.shuffle();
        Set<Integer> seen = new HashSet<>();
        seen.add(list.getCurrentIndex());
        // Three advances after the start must visit all four tracks.
        for (int i = 0; i < 3; i++) {
            assertTrue(list.advance(Playlist.AdvanceType.MANUAL));
            seen.add(list.getCurrentIndex());
        }
        assertEquals(4, seen.size()); // every track once before the order repeats
        assertTrue(list.advance(Playlist.AdvanceType.MANUAL));
        assertEquals(3, list.getCurrentIndex()); // wrapped back to the first of the shuffled order
    }

    @Test
    public void itemSurvivesParcelling() {
        AudioItem item = new AudioItem("http://127.0.0.1/live", "Live", "desc", "stream");
        item.artist = "Artist";
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // The parcel is rewound before it is read back.
        parcel.setDataPosition(0);
        AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);
        assertTrue(copy.isSameTrack(item));
        assertEquals("Artist", copy.artist);
        assertTrue(copy.source.isLiveStream());
        // Empty items never count as the same track, not even as each other.
        assertFalse(AudioItem.empty().isSameTrack(AudioItem.empty()));
    }
}
