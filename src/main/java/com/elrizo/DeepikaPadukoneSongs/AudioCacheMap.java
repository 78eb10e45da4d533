/*
 * Entries keep insertion order, so the first key is always the next one evicted. Setters create a
 * missing entry at the end, while getters never create one. All access to the entries is guarded
 * by the map's own monitor. Both callbacks are read once from their volatile fields before they
 * are called, so a concurrent change cannot leave a null between check and call.
 */
package com.elrizo.DeepikaPadukoneSongs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bounded map from a URL to its cache entry. When a new entry would pass the capacity, the oldest
 * one is evicted, its file is deleted and the eviction listener is told.
 */
public class AudioCacheMap {

    public interface EvictionListener {
        void onFileDeleted(String key, String path, boolean success);
    }

    /**
     * With capacity 0, any entry that entry() creates is removed again by evictOverflow straight
     * away.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    public volatile EvictionListener evictionListener;
    public volatile CacheStatusSource.StatusCallback statusCallback;

    private final int capacity;
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>();
    /**
     * Only the path is built here; resolvePath returns paths under it but creates no directory.
     */
    private final String directory = new File(System.getProperty("java.io.tmpdir"), "audio_cache").getPath();

    public AudioCacheMap(int capacity, EvictionListener evictionListener) {
        this.capacity = capacity;
        this.evictionListener = evictionListener;
    }

    public final String getDirectory() {
        return directory;
    }

    public final synchronized boolean isTracked(String key) {
        return items.containsKey(key);
    }

    /**
     * True only for an entry whose file has been downloaded.
     */
    public final synchronized boolean contains(String key) {
        CacheItem item = items.get(key);
        return item != null && item.downloaded;
    }

    public final synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // An unknown key gives CacheItem.empty() rather than null, so getStatus, getPath and
        // getFileName can read its fields without a check.
        return item != null ? item.copy() : CacheItem.empty();
    }

    public final CacheItem.Status getStatus(String key) {
        return getItem(key).status;
    }

    public final String getPath(String key) {
        return getItem(key).path;
    }

    public final String getFileName(String key) {
        return AudioCacheService.fileNameOf(getPath(key));
    }

    /**
     * The file a URL is stored at: its last path segment, prefixed with the URL's hash so that
     * equal names from different addresses do not collide.
     */
    public final String resolvePath(String url) {
        // The query or fragment is cut off first, and then every character outside letters,
        // digits, dot, underscore and hyphen becomes an underscore: a name "a b.mp3" becomes
        // "a_b.mp3".
        String name = AudioCacheService.fileNameOf(url.replaceAll("[?#].*$", "")).replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(directory, Integer.toHexString(url.hashCode()) + "_" + name).getPath();
    }

    public final synchronized void setPath(String key, String path) {
        entry(key).path = path;
    }

    public final synchronized void setDownloaded(String key, boolean downloaded) {
        entry(key).downloaded = downloaded;
    }

    public final synchronized void setProgress(String key, int progress) {
        entry(key).progress = progress;
    }

    public final void setStatus(String key, CacheItem.Status status) {
        // The old status is read and replaced under the lock, but the callback runs after it is
        // released. It fires only when the value differs, so setting DOWNLOADED twice notifies
        // once.
        CacheItem.Status old;
        synchronized (this) {
            CacheItem item = entry(key);
            old = item.status;
            item.status = status;
        }
        CacheStatusSource.StatusCallback callback = statusCallback;
        if (old != status && callback != null) {
            callback.onStatusChanged(key, status);
        }
    }

    public final void setStatus(String key, int progress, CacheItem.Status status) {
        // Progress is stored before the status, so a status callback that reads the item sees the
        // new progress.
        setProgress(key, progress);
        setStatus(key, status);
    }

    /**
     * Takes the other map's entries that this one lacks, and its downloaded files where this one
     * has none.
     */
    public final void mergeFrom(AudioCacheMap other) {
        // The other map's entries are copied under its lock and applied under this one, so the two
        // locks are never held at once.
        Map<String, CacheItem> copies = new LinkedHashMap<>();
        synchronized (other) {
            for (Map.Entry<String, CacheItem> e : other.items.entrySet()) {
                copies.put(e.getKey(), e.getValue().copy());
            }
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> e : copies.entrySet()) {
                CacheItem mine = items.get(e.getKey());
                // Taken when this map lacks the key, or holds it undownloaded while the other has
                // it downloaded; any other existing entry stays as it is.
                if (mine == null || (!mine.downloaded && e.getValue().downloaded)) {
                    items.put(e.getKey(), e.getValue());
                }
            }
        }
        // Merging can pass capacity, which deletes the files of the oldest entries.
        evictOverflow();
    }

    public final synchronized void write(DataOutputStream out) throws IOException {
        // Layout: entry count, then per entry the key, path, downloaded flag, progress and status
        // name, in this order; read must follow it field by field.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            out.writeUTF(e.getKey());
            out.writeUTF(item.path);
            out.writeBoolean(item.downloaded);
            out.writeInt(item.progress);
            out.writeUTF(item.status.name());
        }
    }

    /**
     * Every stored entry is loaded even past capacity; the excess is trimmed on the next entry
     * creation or merge.
     */
    public static AudioCacheMap read(DataInputStream in, int capacity) throws IOException {
        AudioCacheMap map = new AudioCacheMap(capacity, null);
        for (int n = in.readInt(); n > 0; n--) {
            String key = in.readUTF();
            CacheItem item = new CacheItem();
            item.path = in.readUTF();
            item.downloaded = in.readBoolean();
            item.progress = in.readInt();
            // A status name the enum lacks makes valueOf throw IllegalArgumentException.
            item.status = CacheItem.Status.valueOf(in.readUTF());
            map.items.put(key, item);
        }
        return map;
    }

    /**
     * Callers hold the lock; a new entry can push out the oldest one, possibly the new entry
     * itself when capacity is 0.
     */
    private CacheItem entry(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
            evictOverflow();
        }
        return item;
    }

    /**
     * Removes one eldest entry per pass until size is within capacity; file deletion and the
     * listener run outside the lock.
     */
    private void evictOverflow() {
        while (true) {
            String key;
            CacheItem item;
            synchronized (this) {
                if (items.size() <= capacity) {
                    return;
                }
                Iterator<Map.Entry<String, CacheItem>> it = items.entrySet().iterator();
                Map.Entry<String, CacheItem> eldest = it.next();
                it.remove();
                key = eldest.getKey();
                item = eldest.getValue();
            }
            // An entry with an empty path has no file, so nothing is deleted and the listener is
            // not called.
            if (item.path.length() > 0) {
                File file = new File(item.path);
                // A file that is already gone counts as success.
                boolean success = !file.exists() || file.delete();
                EvictionListener listener = evictionListener;
                if (listener != null) {
                    listener.onFileDeleted(key, item.path, success);
                }
            }
        }
    }
}
