package com.elrizo.DeepikaPadukoneSongs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Resolves a track to what the player opens: the downloaded copy when the audio cache has one,
 * else the track's own address.
 */
public final class SongLookup {

    public interface AudioLoadListener {
        void onResult(LookupResult result);

        /** -1: a remote track with no connection; -3: a local file that is missing. */
        void onError(String message, int code);
    }

    private SongLookup() {
    }

    /**
     * Only the http and https schemes count as remote. Any other path is treated as a file on the
     * device.
     */
    static boolean isRemote(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    /**
     * The track's file on this device: its downloaded copy, or its own path when that is a local
     * file; null when there is none.
     */
    static File localFile(AudioCacheService cache, AudioItem item) {
        // A cache entry counts only while its file still exists, so a deleted download falls back
        // to the track's own path.
        if (cache != null && cache.contains(item.path) && new File(cache.getPath(item.path)).exists()) {
            return new File(cache.getPath(item.path));
        }
        return !isRemote(item.path) && new File(item.path).exists() ? new File(item.path) : null;
    }

    /**
     * Looks the track up in the background; the listener hears on the main thread, an error (if
     * any) first and then the result.
     */
    static void lookup(final Context context, final AudioCacheService cache, final AudioItem item, final AudioLoadListener listener) {
        // Bound to the main looper, so the listener runs on the main thread whatever thread calls
        // lookup.
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File local = localFile(cache, item);
                String path = null;
                if (local != null) {
                    path = local.getPath();
                }
                else if (isRemote(item.path) && NetworkUtils.isConnected()) {
                    // A remote track is streamed from its address only while a connection exists.
                    path = item.path;
                }
                else {
                    // No playable source. The code tells a remote track without a connection (-1)
                    // from a missing local file (-3).
                    final boolean remote = isRemote(item.path);
                    final String message = context.getString(remote ? R.string.lookup_no_connection : R.string.lookup_file_missing, item.path);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(message, remote ? -1 : -3);
                        }
                    });
                }
                // Posted even after an error, with a null path then. Both posts go to the same
                // main-thread queue, so the error always arrives first.
                final LookupResult result = new LookupResult(path);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result);
                    }
                });
            }
        });
    }
}
