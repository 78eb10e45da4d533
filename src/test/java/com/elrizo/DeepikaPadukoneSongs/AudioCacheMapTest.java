/*
 * Plain JVM tests of AudioCacheMap: eviction past its limit, merging from another map, and which
 * status updates reach statusCallback; told records, in order, what the listener and the callback
 * receive.
 */
package com.elrizo.DeepikaPadukoneSongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class AudioCacheMapTest {

    private final List<String> told = new ArrayList<>();

    @Test
    public void evictionDeletesTheOldestFileAndTellsTheListener() throws Exception {
        // With 2 as the limit, the third setPath evicts "a", the oldest key, which deletes its
        // file and tells the listener "a true".
        AudioCacheMap map = new AudioCacheMap(2, (key, path, success) -> told.add(key + " " + success));
        File oldest = Files.createTempFile("oldest", ".mp3").toFile();
        map.setPath("a", oldest.getPath());
        // Empty paths are enough here, since only the evicted entry's file is checked.
        map.setPath("b", "");
        map.setPath("c", "");

        assertFalse(oldest.exists());
        assertEquals(List.of("a true"), told);
        assertFalse(map.isTracked("a"));
        assertTrue(map.isTracked("b") && map.isTracked("c"));
    }

    @Test
    public void mergeAddsMissingEntriesAndPrefersDownloadedOnes() {
        AudioCacheMap map = new AudioCacheMap(10, null);
        map.setPath("shared", "/mine");
        AudioCacheMap other = new AudioCacheMap(10, null);
        other.setPath("shared", "/theirs");
        other.setDownloaded("shared", true);
        other.setPath("only-theirs", "/x");
        map.mergeFrom(other);
        assertTrue(map.contains("shared"));
        assertEquals("/theirs", map.getPath("shared"));
        assertTrue(map.isTracked("only-theirs"));

        AudioCacheMap third = new AudioCacheMap(10, null);
        // This entry is not marked downloaded, so merging it keeps the downloaded "/theirs".
        third.setPath("shared", "/third");
        map.mergeFrom(third);
        assertEquals("/theirs", map.getPath("shared"));
    }

    @Test
    public void onlyStatusChangesReachTheCallback() {
        AudioCacheMap map = new AudioCacheMap(10, null);
        map.statusCallback = (key, status) -> told.add(key + " " + status);
        map.setStatus("a", CacheItem.Status.QUEUED);
        // A repeated status is not reported; the next call, which brings progress 50 with a new
        // status, is.
        map.setStatus("a", CacheItem.Status.QUEUED);
        map.setStatus("a", 50, CacheItem.Status.DOWNLOADING);
        assertEquals(List.of("a QUEUED", "a DOWNLOADING"), told);
        assertEquals(50, map.getItem("a").progress);
    }
}
