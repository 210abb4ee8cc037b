package com.meldatec.hidayah;

import android.content.Context;
import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The index of the audio cache: one {@link CacheItem} per track key (its uri), the downloaded
 * files living in the app's external cache folder. Holds at most its capacity of entries; the
 * least recently used entry is dropped, with its file, beyond that. Thread safe.
 */
public class AudioCacheMap {
    /** Told when a cached file is deleted to make room: key, file path, whether it went. */
    public interface DeleteListener {
        void onDelete(String key, String path, boolean success);
    }

    /** An empty index that holds nothing; a service replaces it with one of its own. */
    public static final AudioCacheMap defaultCache = new AudioCacheMap(0, null);

    public CacheOperations.StatusListener cacheStatusListener;
    public DeleteListener deleteListener;

    private final int capacity;
    private final LinkedHashMap<String, CacheItem> items;

    public AudioCacheMap(final int capacity, DeleteListener deleteListener) {
        this.capacity = capacity;
        this.deleteListener = deleteListener;
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                if (size() <= AudioCacheMap.this.capacity) return false;
                evict(eldest.getValue());
                return true;
            }
        };
    }

    private void evict(CacheItem item) {
        if (item.fileName == null) return;
        File file = new File(getDirectory(), item.fileName);
        boolean ok = !file.exists() || file.delete();
        if (deleteListener != null) deleteListener.onDelete(item.key, file.getPath(), ok);
    }

    private CacheItem entry(String key) {
        CacheItem item = items.get(key);
        if (item == null && capacity > 0) {
            item = new CacheItem(key);
            items.put(key, item);
        }
        return item != null ? item : new CacheItem(key);
    }

    /** The folder of the downloaded files. */
    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.meldatec.hidayah/cache/audio").getPath();
    }

    public synchronized boolean contains(String key) {
        return key != null && items.containsKey(key);
    }

    /** Whether a file was downloaded, or is being downloaded, for the key. */
    public synchronized boolean isDownloaded(String key) {
        CacheItem item = key != null ? items.get(key) : null;
        return item != null && item.fileName != null;
    }

    /** A copy of the key's entry, or {@link CacheItem#empty()}. */
    public synchronized CacheItem getItem(String key) {
        CacheItem item = key != null ? items.get(key) : null;
        return item != null ? item.copy() : CacheItem.empty();
    }

    public synchronized CacheItem.CacheStatus getStatus(String key) {
        CacheItem item = key != null ? items.get(key) : null;
        return item != null ? item.status : CacheItem.CacheStatus.NONE;
    }

    public void setStatus(String key, CacheItem.CacheStatus status) {
        setProgressStatus(key, -1, status);
    }

    /** Sets the status, and the progress unless it is negative; tells the status listener. */
    public void setProgressStatus(String key, int progress, CacheItem.CacheStatus status) {
        boolean changed;
        synchronized (this) {
            CacheItem item = entry(key);
            if (progress >= 0) item.progress = progress;
            changed = item.status != status;
            item.status = status;
        }
        CacheOperations.StatusListener listener = cacheStatusListener;
        if (changed && listener != null) listener.onStatusChanged(key, status);
    }

    public synchronized void setProgress(String key, int progress) {
        entry(key).progress = progress;
    }

    public synchronized void setFlag(String key, boolean flag) {
        entry(key).flagged = flag;
    }

    /** The key's file path; a name that is no key is taken as a file in the cache folder. */
    public synchronized String getFilePath(String key) {
        CacheItem item = key != null ? items.get(key) : null;
        String name = item != null ? item.fileName : key;
        return name != null ? new File(getDirectory(), name).getPath() : "";
    }

    public synchronized void setFilePath(String key, String path) {
        entry(key).fileName = new File(path).getName();
    }

    public synchronized String getCachedFileName(String key) {
        CacheItem item = key != null ? items.get(key) : null;
        return item != null && item.fileName != null ? item.fileName : "";
    }

    /** A path in the cache folder named after a digest of the key, with the key's extension. */
    public String generateFilePath(String key) {
        String path = key.replaceAll("[?#].*$", "");
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        String extension = dot > slash && path.length() - dot <= 5 ? path.substring(dot) : "";
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b));
            }
            return new File(getDirectory(), name + extension).getPath();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds the other index's entries that this one lacks or has not downloaded. */
    public void mergeFrom(AudioCacheMap other) {
        List<CacheItem> copies = new ArrayList<>();
        synchronized (other) {
            for (CacheItem item : other.items.values()) copies.add(item.copy());
        }
        synchronized (this) {
            for (CacheItem item : copies) {
                CacheItem mine = items.get(item.key);
                if (mine == null || (!mine.flagged && item.flagged)) items.put(item.key, item);
            }
        }
    }

    /** Writes the index as JSON to the app's file of that name. */
    synchronized void save(Context context, String filename) throws IOException {
        try {
            JSONArray array = new JSONArray();
            for (CacheItem item : items.values()) {
                array.put(new JSONObject().put("key", item.key).put("fileName", item.fileName)
                        .put("flagged", item.flagged).put("status", item.status.name()).put("progress", item.progress));
            }
            try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                out.write(new JSONObject().put("items", array).toString().getBytes("UTF-8"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Reads an index written by save; a missing file throws FileNotFoundException. */
    static AudioCacheMap load(Context context, String filename) throws IOException {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) text.append(line);
        }
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getCacheCapacity(), null);
        try {
            JSONArray array = new JSONObject(text.toString()).getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                CacheItem item = new CacheItem(o.getString("key"));
                item.fileName = o.isNull("fileName") ? null : o.getString("fileName");
                item.flagged = o.getBoolean("flagged");
                item.status = CacheItem.CacheStatus.valueOf(o.getString("status"));
                item.progress = o.getInt("progress");
                map.items.put(item.key, item);
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException(e);
        }
        return map;
    }
}
