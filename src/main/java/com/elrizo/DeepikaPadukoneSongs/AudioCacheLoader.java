package com.elrizo.DeepikaPadukoneSongs;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a cache index from its app-private file and registers it with AudioCacheService under the
 * file's name before reporting LOADED; a missing file is reported as FILE_NOT_FOUND.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.FILENAME");
        String result = "LOADED";
        try {
            // The map is registered only after the whole file has been read, so a failed read
            // leaves any map already registered under this name in place.
            AudioCacheService.putCache(fileName, readFile(this, fileName));
        }
        catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        }
        catch (IOException | RuntimeException e) {
            result = "ERROR";
        }
        // The result is broadcast on every outcome, and the request's extras let a receiver tell
        // which file it answers.
        broadcast(this, "com.elrizo.DeepikaPadukoneSongs.AudioCacheLoader.broadcast." + result, intent);
    }

    /**
     * Sends a local broadcast that carries every extra of the request it answers.
     */
    static void broadcast(Context context, String action, Intent request) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtras(request);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The notification the cache's foreground workers show while they write.
     */
    static Notification notification(Context context) {
        return new NotificationCompat.Builder(context, "audio_cache")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.status_downloading))
                .build();
    }

    static AudioCacheMap readFile(Context context, String fileName) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(fileName)))) {
            // The file stores no capacity, so a loaded map always gets the default size.
            return AudioCacheMap.read(in, AudioCacheService.defaultCacheSize());
        }
    }

    /**
     * Writes to a temporary file first, so a failed write leaves the old index in place.
     */
    static synchronized void writeFile(Context context, String fileName, AudioCacheMap cache) throws IOException {
        // Static and synchronized, so two writers in this process never share the ".tmp" file at
        // once.
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(context.openFileOutput(fileName + ".tmp", MODE_PRIVATE)))) {
            cache.write(out);
        }
        File target = context.getFileStreamPath(fileName);
        // renameTo reports failure by returning false, which becomes an IOException so that
        // callers broadcast ERROR.
        if (!context.getFileStreamPath(fileName + ".tmp").renameTo(target)) {
            throw new IOException("cannot write " + target);
        }
    }
}
