/*
 * Each save request runs in turn on the IntentService's worker thread: it looks up the map
 * AudioCacheService holds under the request's file name, writes it with
 * AudioCacheLoader.writeFile, and broadcasts SAVED or ERROR carrying the request's extras. A name
 * with no registered map is reported as ERROR.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;

/**
 * Writes the cache registered with AudioCacheService under a file name to that file.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        // The service goes to the foreground with the shared download notification before it
        // handles any request.
        super.onCreate();
        startForeground(R.id.audio_download_notification, AudioCacheLoader.notification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.FILENAME");
        AudioCacheMap cache = AudioCacheService.getCache(fileName);
        String result = "SAVED";
        try {
            if (cache == null) {
                throw new IOException("no cache registered as " + fileName);
            }
            AudioCacheLoader.writeFile(this, fileName, cache);
        }
        catch (IOException e) {
            result = "ERROR";
        }
        AudioCacheLoader.broadcast(this, "com.elrizo.DeepikaPadukoneSongs.AudioCacheSaver.broadcast." + result, intent);
    }
}
