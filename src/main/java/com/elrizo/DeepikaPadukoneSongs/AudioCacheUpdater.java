/*
 * For each request, the map to update is the one registered under the request's cache file name,
 * else the one read from that file, else a new empty map of default size when the file does not
 * exist. The request's key is then marked downloaded at the given path and the map is written
 * back. A SAVED or ERROR broadcast follows, carrying all the request's extras.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a finished download in the cache file that asked for it, when that cache is no longer
 * the current one: the registered map of that name, else the one in its file.
 */
public class AudioCacheUpdater extends IntentService {

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(R.id.audio_download_notification, AudioCacheLoader.notification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.KEY");
        String result = "SAVED";
        try {
            AudioCacheMap cache = AudioCacheService.getCache(fileName);
            if (cache == null) {
                try {
                    cache = AudioCacheLoader.readFile(this, fileName);
                }
                catch (FileNotFoundException e) {
                    cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
                }
            }
            // setPath creates the entry if needed; the status is set last so its callback sees
            // path and downloaded flag already in place.
            cache.setPath(key, intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.PATH"));
            cache.setDownloaded(key, true);
            cache.setStatus(key, CacheItem.Status.DOWNLOADED);
            AudioCacheLoader.writeFile(this, fileName, cache);
        }
        catch (IOException | RuntimeException e) {
            result = "ERROR";
        }
        AudioCacheLoader.broadcast(this, "com.elrizo.DeepikaPadukoneSongs.AudioCacheUpdater.broadcast." + result, intent);
    }
}
