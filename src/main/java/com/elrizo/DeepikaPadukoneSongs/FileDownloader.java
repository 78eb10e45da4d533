/*
 * Downloads files in an IntentService. Queued requests run one at a time on a single worker
 * thread, while onStartCommand runs on the main thread for every delivery before queueing. That
 * split lets a CANCEL request be recorded in the cancelled map, which both threads use through a
 * ConcurrentHashMap, before earlier requests reach the worker. The worker writes into a sibling
 * ".part" file and renames it to the target only after a complete read. Each outcome is sent
 * through AudioCacheLoader.broadcast with the action BROADCAST plus the result name.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads one URL per request to the path it is given, reporting DOWNLOADING, PROGRESS and then
 * DOWNLOADED, CANCELLED or ERROR. A CANCEL request stops every download of its URL that was asked
 * for before it, whether queued or running.
 */
public class FileDownloader extends IntentService {

    /**
     * Prefix of every extra key, for example EXTRA + "FROM_URI".
     */
    private static final String EXTRA = "com.elrizo.DeepikaPadukoneSongs.extra.";
    /**
     * Prefix of the broadcast actions. The result name, such as "PROGRESS" or "ERROR", is
     * appended.
     */
    private static final String BROADCAST = "com.elrizo.DeepikaPadukoneSongs.FileDownloader.broadcast.";
    static final String CANCEL = "com.elrizo.DeepikaPadukoneSongs.FileDownloader.action.CANCEL";

    /** URL to the time of its latest cancel request. */
    private final Map<String, Long> cancelled = new ConcurrentHashMap<>();

    public FileDownloader() {
        // IntentService uses this name for its worker thread.
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A cancel takes effect at once, while earlier requests are still queued or running.
        if (intent != null && CANCEL.equals(intent.getAction())) {
            // Later cancels for a URL replace earlier ones. A cancel without TIMESTAMP is stored
            // as Long.MAX_VALUE, which then matches every request for that URL. For example, after
            // a cancel stamped 500, a request stamped 400 counts as cancelled but one stamped 600
            // does not.
            cancelled.put(intent.getStringExtra(EXTRA + "FROM_URI"), intent.getLongExtra(EXTRA + "TIMESTAMP", Long.MAX_VALUE));
        }
        // CANCEL intents are queued as well and are skipped by onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A CANCEL has already taken effect in onStartCommand, so nothing is left to do for it
        // here.
        if (intent == null || CANCEL.equals(intent.getAction())) {
            return;
        }
        // Runs before the try block, so a missing TO_PATH makes new File throw
        // NullPointerException and no result is broadcast.
        File target = new File(intent.getStringExtra(EXTRA + "TO_PATH"));
        // Partial data never sits at the target path, so an existing target is treated as a
        // finished download.
        File part = new File(target.getPath() + ".part");
        try {
            // Checked before any network work, so a request cancelled while still queued never
            // connects.
            if (isCancelled(intent)) {
                report("CANCELLED", intent);
            }
            else if (target.exists() && !intent.getBooleanExtra(EXTRA + "OVERWRITE", false)) {
                report("DOWNLOADED", intent);
            }
            else if (download(intent, part) && part.renameTo(target)) {
                report("DOWNLOADED", intent);
            }
            else {
                // Cancellation is checked again to tell a cancel apart from a refused MIME type or
                // a failed rename. The error message is the target's file name.
                part.delete();
                report(isCancelled(intent) ? "CANCELLED" : "ERROR", intent.putExtra(EXTRA + "ERROR_MESSAGE", target.getName()));
            }
        }
        catch (IOException e) {
            // Covers non-2xx responses and stream failures thrown from download.
            part.delete();
            report("ERROR", intent.putExtra(EXTRA + "ERROR_MESSAGE", target.getName()));
        }
    }

    /**
     * Returns false when the server's answer is refused or the download was cancelled midway.
     */
    private boolean download(Intent intent, File part) throws IOException {
        // openConnection does not connect yet. The request goes out at getResponseCode.
        HttpURLConnection connection = (HttpURLConnection) new URL(intent.getStringExtra(EXTRA + "FROM_URI")).openConnection();
        try {
            String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            // Integer division keeps only the hundreds digit: 206 / 100 = 2 passes, while 404 /
            // 100 = 4 throws.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            String type = connection.getContentType();
            // Only the media type before ";" is compared, trimmed and lowercased. "Audio/MPEG;
            // charset=x" becomes "audio/mpeg", so the refused list must hold lowercase entries. A
            // refusal returns before DOWNLOADING is reported and before the part file is opened.
            if (refused != null && type != null && refused.contains(type.split(";")[0].trim().toLowerCase())) {
                return false;
            }
            report("DOWNLOADING", intent);
            // Creates any missing directories above the part file before writing to it.
            part.getParentFile().mkdirs();
            // This is -1 when the server sends no length. The progress report clamps it to 0.
            long total = connection.getContentLengthLong();
            long done = 0;
            byte[] buffer = new byte[16384];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                // The loop stops when read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // Checked once per buffer, so a cancel stops the copy within one 16384-byte
                    // chunk. The streams close before the caller deletes the part file.
                    if (isCancelled(intent)) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // A copy of the request carries the progress extras, so they never stay on the
                    // request intent. One broadcast goes out per chunk written.
                    report("PROGRESS", new Intent(intent).putExtra(EXTRA + "PROGRESS_BYTES", done).putExtra(EXTRA + "TOTAL_BYTES", Math.max(total, 0)));
                }
            }
            return true;
        }
        finally {
            // Runs on every exit path, including a refused type or a thrown exception.
            connection.disconnect();
        }
    }

    private boolean isCancelled(Intent intent) {
        // A request without TIMESTAMP defaults to 0, so any stored cancel for its URL applies to
        // it.
        Long at = cancelled.get(intent.getStringExtra(EXTRA + "FROM_URI"));
        return at != null && at >= intent.getLongExtra(EXTRA + "TIMESTAMP", 0);
    }

    private void report(String result, Intent request) {
        // The request intent travels with the result, so receivers see its extras, for example
        // FROM_URI.
        AudioCacheLoader.broadcast(this, BROADCAST + result, request);
    }
}
