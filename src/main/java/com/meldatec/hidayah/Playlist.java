package com.meldatec.hidayah;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of tracks with a cursor, repeat and shuffle modes. Its identity ({@link #sameAs})
 * is its id, or its key when it has no id, so a list reloaded from file is the same list.
 */
public class Playlist {
    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }
    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }
    public enum ExpandMode { NONE, AUTOMATIC }
    /** MANUAL is the user's next; AUTOMATIC follows the end of a track and honours ONE_TRACK. */
    public enum AdvanceType { MANUAL, AUTOMATIC }

    /** Track type of an entry whose file is a playlist (.m3u) to be replaced by its tracks. */
    static final String TYPE_PLAYLIST = "playlist";

    // numbers the lists that are built without an id
    private static int nextId;
    // reads assets while expanding; set by the first Builder
    private static Context appContext;

    public String id;
    public String key;
    public String name;
    public String description;
    public String type;
    public String author;
    public String icon;
    public String folder;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public ExpandMode expandMode = ExpandMode.NONE;
    public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;

    private final List<AudioItem> items;
    private int currentIndex = -1;
    // shuffled order of the item indexes
    private int[] order;

    Playlist(List<AudioItem> items) {
        this.items = items;
    }

    /** Forgets the numbers given to lists without an id, so numbering starts again. */
    public static synchronized void resetIds() {
        nextId = 0;
    }

    private static synchronized String newId() {
        return "playlist_" + (nextId++);
    }

    /** Whether the resource lists hold an entry that must be expanded into tracks. */
    public static boolean isExpandable(Context context, int typesRes, int filesRes) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesRes);
        String[] files = res.getStringArray(filesRes);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TYPE_PLAYLIST.equals(types[i])) return true;
        }
        return false;
    }

    /** The same logical list: equal ids, or equal keys when there is no id. */
    public boolean sameAs(Playlist other) {
        if (other == null) return false;
        if (other == this) return true;
        if (id != null) return id.equals(other.id);
        return key != null && key.equals(other.key);
    }

    /** The same list with the same tracks. */
    public boolean matches(Playlist other) {
        return other == this || (sameAs(other) && sameContents(other));
    }

    /** The same tracks in the same order. */
    public boolean sameContents(Playlist other) {
        if (other == null || other.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) {
            if (!AudioItem.sameTrack(items.get(i), other.items.get(i))) return false;
        }
        return true;
    }

    public int getSize() {
        return items.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = hasIndex(index) ? index : -1;
    }

    public boolean hasIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public boolean canPlay(int index) {
        AudioItem item = getItem(index);
        return item != null && item.uri != null && item.uri.length() > 0;
    }

    public AudioItem getItem(int index) {
        return hasIndex(index) ? items.get(index) : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameTrack(item)) return i;
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (uri != null && uri.equals(items.get(i).uri)) return i;
        }
        return -1;
    }

    /** Draws a new random order; the current track comes first. */
    public void shuffle() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (i != currentIndex) list.add(i);
        }
        Collections.shuffle(list, new Random());
        if (hasIndex(currentIndex)) list.add(0, currentIndex);
        order = new int[list.size()];
        for (int i = 0; i < order.length; i++) order[i] = list.get(i);
    }

    // position of the current track in the play order
    private int orderPosition() {
        if (shuffleMode != ShuffleMode.SHUFFLE) return currentIndex;
        if (order == null || order.length != items.size()) shuffle();
        for (int i = 0; i < order.length; i++) {
            if (order[i] == currentIndex) return i;
        }
        return -1;
    }

    private int atOrderPosition(int position) {
        return shuffleMode == ShuffleMode.SHUFFLE ? order[position] : position;
    }

    /**
     * Moves to the next track in play order. AUTOMATIC stays on the track with ONE_TRACK; the end
     * of the list wraps with ALL_TRACKS. Returns false, leaving the cursor, at the end otherwise.
     */
    public boolean advance(AdvanceType advanceType) {
        if (items.isEmpty()) return false;
        if (advanceType == AdvanceType.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && hasIndex(currentIndex)) {
            return true;
        }
        int position = orderPosition() + 1;
        if (position >= items.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS) return false;
            position = 0;
        }
        currentIndex = atOrderPosition(position);
        return true;
    }

    /** Moves to the previous track in play order, wrapping with ALL_TRACKS. */
    public boolean previous() {
        if (items.isEmpty()) return false;
        int position = orderPosition() - 1;
        if (position < 0) {
            if (repeatMode != RepeatMode.ALL_TRACKS) return false;
            position = items.size() - 1;
        }
        currentIndex = atOrderPosition(position);
        return true;
    }

    /** Builds a list, from the four parallel resource arrays or empty. */
    public static class Builder {
        public String key;
        public String id;
        public ExpandMode expandMode = ExpandMode.NONE;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        private final List<AudioItem> items = new ArrayList<>();

        public Builder(Context context) {
            appContext = context.getApplicationContext();
        }

        public Builder fromResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
            Resources res = context.getResources();
            String[] files = res.getStringArray(filesRes);
            String[] titles = res.getStringArray(titlesRes);
            String[] descriptions = res.getStringArray(descriptionsRes);
            String[] types = res.getStringArray(typesRes);
            for (int i = 0; i < files.length; i++) {
                items.add(new AudioItem(files[i], at(titles, i), at(descriptions, i), at(types, i)));
            }
            return this;
        }

        public Playlist build() {
            Playlist playlist = new Playlist(new ArrayList<>(items));
            playlist.id = id != null ? id : newId();
            playlist.key = key;
            playlist.expandMode = expandMode;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            return playlist;
        }
    }

    private static String at(String[] values, int i) {
        return values != null && i < values.length ? values[i] : "";
    }

    /** Saves a list to, and loads it from, a JSON file in the app's files, with its save time. */
    public static class PlaylistLoader {
        public enum LoaderState { IDLE, RUNNING, FINISHED, FAILED, CANCELLED }

        public volatile LoaderState state = LoaderState.IDLE;
        public long timestamp;
        private final Playlist playlist;
        private JSONObject json;

        public PlaylistLoader() {
            this(null);
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isStarted() {
            return state != LoaderState.IDLE;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        /** Reads the file; a missing file throws FileNotFoundException, bad JSON fails the loader. */
        public void load(Context context, String filename) throws IOException {
            state = LoaderState.RUNNING;
            StringBuilder text = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (state == LoaderState.CANCELLED) return;
                    text.append(line).append('\n');
                }
            } catch (FileNotFoundException e) {
                state = LoaderState.FAILED;
                throw e;
            }
            try {
                json = new JSONObject(text.toString());
                timestamp = json.getLong("timestamp");
                if (state != LoaderState.CANCELLED) state = LoaderState.FINISHED;
            } catch (JSONException e) {
                state = LoaderState.FAILED;
            }
        }

        /** The list read by load, or null. */
        public Playlist createPlaylist(Context context) {
            if (json == null) return null;
            JSONArray array = json.optJSONArray("items");
            List<AudioItem> items = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                AudioItem item = new AudioItem(o.optString("uri"), o.optString("title"), o.optString("description"), o.optString("type"));
                item.album = o.optString("album");
                item.artist = o.optString("artist");
                item.year = o.optString("year");
                items.add(item);
            }
            Playlist p = new Playlist(items);
            p.id = json.optString("id", null);
            p.key = json.optString("key", null);
            p.name = json.optString("name", null);
            p.description = json.optString("description", null);
            p.type = json.optString("type", null);
            p.author = json.optString("author", null);
            p.icon = json.optString("icon", null);
            p.folder = json.optString("folder", null);
            p.repeatMode = RepeatMode.valueOf(json.optString("repeatMode", RepeatMode.OFF.name()));
            p.shuffleMode = ShuffleMode.valueOf(json.optString("shuffleMode", ShuffleMode.SEQUENTIAL.name()));
            p.setCurrentIndex(json.optInt("currentIndex", -1));
            return p;
        }

        /** Writes the list given to the constructor, stamped with the current time. */
        public void save(Context context, String filename) throws IOException {
            state = LoaderState.RUNNING;
            Playlist p = playlist;
            try {
                JSONObject o = new JSONObject();
                timestamp = System.currentTimeMillis();
                o.put("timestamp", timestamp);
                o.put("id", p.id).put("key", p.key).put("name", p.name).put("description", p.description);
                o.put("type", p.type).put("author", p.author).put("icon", p.icon).put("folder", p.folder);
                o.put("repeatMode", p.repeatMode.name()).put("shuffleMode", p.shuffleMode.name());
                o.put("currentIndex", p.currentIndex);
                JSONArray array = new JSONArray();
                for (AudioItem item : p.items) {
                    array.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                            .put("description", item.description).put("type", item.type)
                            .put("album", item.album).put("artist", item.artist).put("year", item.year));
                }
                o.put("items", array);
                try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                    out.write(o.toString().getBytes("UTF-8"));
                }
                state = LoaderState.FINISHED;
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                throw new IOException(e);
            }
        }
    }

    /**
     * Builds a list from resource entries, replacing each entry of type {@link #TYPE_PLAYLIST}
     * with the tracks of its .m3u file (an asset, or a remote file). Runs on a worker thread;
     * cancel may come from another thread.
     */
    public static class PlaylistExpander {
        public String description;
        public String type;
        public String author;
        public String icon;
        public String name;
        private final String id;
        private String[] files, titles, descriptions, types;
        private volatile boolean started, running, cancelled;

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            this.files = files;
            this.titles = titles;
            this.descriptions = descriptions;
            this.types = types;
            started = true;
            return this;
        }

        public boolean isStarted() {
            return started;
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void cancel() {
            cancelled = true;
        }

        /** The expanded list, or null when cancelled or when a playlist entry can't be read. */
        public Playlist build() {
            running = true;
            try {
                List<AudioItem> items = new ArrayList<>();
                for (int i = 0; i < files.length && !cancelled; i++) {
                    if (TYPE_PLAYLIST.equals(at(types, i))) {
                        readM3u(files[i], items);
                    } else {
                        items.add(new AudioItem(files[i], at(titles, i), at(descriptions, i), at(types, i)));
                    }
                }
                if (cancelled) return null;
                Playlist p = new Playlist(items);
                p.id = id;
                p.name = name;
                p.description = description;
                p.type = type;
                p.author = author;
                p.icon = icon;
                p.expandMode = ExpandMode.AUTOMATIC;
                return p;
            } catch (IOException e) {
                return null;
            } finally {
                running = false;
            }
        }

        // adds the entries of an m3u file; relative entries are resolved against its location
        private void readM3u(String file, List<AudioItem> items) throws IOException {
            boolean remote = file.contains("://");
            InputStream in;
            if (remote) {
                HttpURLConnection connection = (HttpURLConnection) new URL(file).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + file);
                }
                in = connection.getInputStream();
            } else {
                in = appContext.getAssets().open(file);
            }
            String base = file.substring(0, file.lastIndexOf('/') + 1);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
                String line, title = "";
                while ((line = reader.readLine()) != null && !cancelled) {
                    line = line.trim();
                    if (line.startsWith("#EXTINF:")) {
                        title = line.substring(line.indexOf(',') + 1).trim();
                    } else if (line.length() > 0 && !line.startsWith("#")) {
                        String uri = line.contains("://") ? line : (remote ? new URL(new URL(file), line).toString() : base + line);
                        items.add(new AudioItem(uri, title, "", ""));
                        title = "";
                    }
                }
            }
        }
    }
}
