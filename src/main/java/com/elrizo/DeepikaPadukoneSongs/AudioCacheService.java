/*
 * Keeps the in-memory map of downloaded audio files for the currently selected cache file name,
 * starts downloads, saves and loads, and reports every change as a local broadcast. Requests
 * arrive as onStartCommand actions or as direct calls through the binder. The work is handed to
 * FileDownloader, AudioCacheSaver, AudioCacheLoader and AudioCacheUpdater by starting them with
 * intents, and their results come back as local broadcasts to four inner receivers, which onCreate
 * registers and onDestroy unregisters. Maps pass between services through the static caches
 * registry, keyed by file name. The pending names, queuedUrls and activeDownloads fields drop
 * duplicate requests and decide when to leave the foreground, while comparing lastTouchedTime with
 * lastSavedTime tells whether unsaved changes exist.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every per-key query below goes to the current map and returns a neutral default (empty string,
 * false, or an empty item) when there is no map.
 */
public class AudioCacheService extends Service implements CacheStatusSource {

    /**
     * The map for currentFileName. It is replaced by setCurrentCache and mergeCache and set to
     * null in onDestroy, which is why each accessor checks it first.
     */
    private AudioCacheMap cache;
    /**
     * Stays empty until setCurrentCache runs. It is the default name for SAVE_CACHE and LOAD_CACHE
     * requests that carry no FILENAME, and it is stamped on download intents so the receivers can
     * tell whether a result belongs to the active map.
     */
    private String currentFileName = "";
    /**
     * Attached to each map this service adopts. A delete reported by the map becomes a DELETED
     * broadcast on success, or an ERROR broadcast naming the path on failure.
     */
    private AudioCacheMap.EvictionListener evictionListener = new AudioCacheMap.EvictionListener() {
        @Override
        public final void onFileDeleted(String key, String path, boolean success) {
            if (success) {
                broadcastDeleted(key, path);
            }
            else {
                broadcastErrorFor(key, getString(R.string.unable_to_delete_file, path));
            }
        }
    };
    /**
     * Optional outside listener. cacheStatusCallback forwards each status change to it after
     * broadcasting, and only when it is non-null.
     */
    private CacheStatusSource.StatusCallback statusCallback;
    LocalBroadcastManager localBroadcastManager;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Set each time an item status changes or a cache is loaded or merged. hasPendingChanges
     * compares it with lastSavedTime.
     */
    private long lastTouchedTime;
    /**
     * Set when the saver confirms the pending save. For example, touched 1000 and saved 900 means
     * unsaved changes; a SAVED result at 1200 clears that state.
     */
    private long lastSavedTime;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Cleared when loadCache is asked for this same name, or after a save result triggers the
     * deferred load.
     */
    private String queuedFileName = "";  // file to load once the current save has finished
    /**
     * Name of the save or load now in progress. A new request for the same name is dropped, and
     * result broadcasts for any other name are ignored. Each is reset to "" when its receiver is
     * registered and when its result arrives.
     */
    private String pendingSaveName, pendingLoadName;
    /**
     * URLs handed to the downloader and not yet finished. The set is created on first use and set
     * back to null once empty, so every reader checks it for null.
     */
    private Set<String> queuedUrls;
    /**
     * Raised by showForegroundNotification and lowered by onDownloadFinished. When it reaches zero
     * the service saves the cache and leaves the foreground.
     */
    private int activeDownloads;
    /**
     * Static, so maps registered here outlive any one service instance. The saver, loader and
     * updater exchange maps with this service through it by file name. It is created lazily as a
     * ConcurrentHashMap.
     */
    private static Map<String, AudioCacheMap> caches;

    /**
     * Hooked into every adopted map. It stamps lastTouchedTime first, so any status change counts
     * as unsaved, then broadcasts STATUS_CHANGE with the enum name and the key.
     */
    private CacheStatusSource.StatusCallback cacheStatusCallback = new CacheStatusSource.StatusCallback() {
        @Override
        public final void onStatusChanged(String key, CacheItem.Status status) {
            lastTouchedTime = System.currentTimeMillis();

            Intent intent = new Intent();
            intent.setAction("com.elrizo.DeepikaPadukoneSongs.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.STATUS", status.name());
            intent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.FILE", key);
            localBroadcastManager.sendBroadcast(intent);

            if (statusCallback != null) {
                statusCallback.onStatusChanged(key, status);
            }
        }
    };

    /**
     * Sets up the broadcast manager and notification channel, makes sure a map exists, and
     * registers the four result receivers. The null checks keep each registration from happening
     * twice.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels are required from Android O on. The id "audio_cache" must match
        // the one getNotificationBuilder uses, or download notifications have no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // The EMPTY map is treated the same as having no map, so a fresh map with the default size
        // is created.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            // create an empty cache
            cache = new AudioCacheMap(defaultCacheSize(), evictionListener);
        }
        // Without this callback, status changes would not mark the cache dirty or reach listeners.
        cache.statusCallback = cacheStatusCallback;

        // The DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED and ERROR results from FileDownloader
        // all go to one receiver.
        if (downloaderReceiver == null) {
            // register local broadcast receiver for messages from service that downloads and stores cached files
            IntentFilter filter = new IntentFilter("com.elrizo.DeepikaPadukoneSongs.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.elrizo.DeepikaPadukoneSongs.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.elrizo.DeepikaPadukoneSongs.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.elrizo.DeepikaPadukoneSongs.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.elrizo.DeepikaPadukoneSongs.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();

            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null) {
            // register local broadcast receiver for messages from service that saves the current cache
            IntentFilter filter = new IntentFilter("com.elrizo.DeepikaPadukoneSongs.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.elrizo.DeepikaPadukoneSongs.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.elrizo.DeepikaPadukoneSongs.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();

            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, filter);
                // Starting from "" means no save counts as in progress, so the first save request
                // is not dropped.
                pendingSaveName = "";
            }
        }

        if (loaderReceiver == null) {
            // register local broadcast receiver for messages from service that loads cache from storage
            IntentFilter filter = new IntentFilter("com.elrizo.DeepikaPadukoneSongs.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.elrizo.DeepikaPadukoneSongs.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.elrizo.DeepikaPadukoneSongs.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.elrizo.DeepikaPadukoneSongs.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();

            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, filter);
                // Same reset for loads, so the first loadCache call is accepted.
                pendingLoadName = "";
            }
        }

        // The updater's results close out downloads whose target cache was not the active one when
        // the file arrived.
        if (updaterReceiver == null) {
            // register local broadcast receiver for messages from service that adds file path to destination cache
            IntentFilter filter = new IntentFilter("com.elrizo.DeepikaPadukoneSongs.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.elrizo.DeepikaPadukoneSongs.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.elrizo.DeepikaPadukoneSongs.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();

            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    /**
     * Dispatches on the intent action; an unknown action does nothing. START_NOT_STICKY tells the
     * system not to recreate the service on its own after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();

        if (action.equals("com.elrizo.DeepikaPadukoneSongs.AudioCache.action.START")) {
            // nothing to do, the service only has to be running
        }
        else if (action.equals("com.elrizo.DeepikaPadukoneSongs.AudioCache.action.SAVE_CACHE")) {
            // service is requested to save the cache
            String fileName = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.FILENAME");

            // Falls back to the active cache name. If both names are empty, startSave receives an
            // empty name and does nothing.
            if ((fileName == null || fileName.length() == 0) && currentFileName != null && currentFileName.length() > 0) {
                fileName = currentFileName;
            }

            // When ONLY_IF_CHANGED is true, the save runs only if a status change or load is newer
            // than the last confirmed save.
            if (!intent.getBooleanExtra("com.elrizo.DeepikaPadukoneSongs.extra.ONLY_IF_CHANGED", false) || hasPendingChanges()) {
                saveCache(fileName);
            }
        }
        else if (action.equals("com.elrizo.DeepikaPadukoneSongs.AudioCache.action.LOAD_CACHE")) {
            // service is requested to load the cache
            String fileName = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.FILENAME");

            if ((fileName == null || fileName.length() == 0) && currentFileName != null && currentFileName.length() > 0) {
                fileName = currentFileName;
            }

            // loadCache drops this request if a load of the same name is already in progress.
            loadCache(fileName);
        }
        else if (action.equals("com.elrizo.DeepikaPadukoneSongs.AudioCache.action.SET_ITEM")) {
            // not handled
        }
        else if (action.equals("com.elrizo.DeepikaPadukoneSongs.AudioCache.action.DOWNLOAD")) {
            // service is requested to download a file
            String url = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.FROM_URI");
            // The overwrite, autoplay and pending-intent extras pass straight through to
            // startDownload.
            boolean overwrite = intent.getBooleanExtra("com.elrizo.DeepikaPadukoneSongs.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.elrizo.DeepikaPadukoneSongs.extra.AUTOPLAY", false);
            PendingIntent pendingIntent = intent.getParcelableExtra("com.elrizo.DeepikaPadukoneSongs.extra.AUTOPLAY_INTENT");
            startDownload(url, overwrite, autoplay, pendingIntent);
        }
        else if (action.equals("com.elrizo.DeepikaPadukoneSongs.AudioCache.action.DELETE")) {
            // service is requested to remove an item from the cache and delete it from storage
            deleteCached(intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.FROM_URI"));
        }

        return Service.START_NOT_STICKY;
    }

    /**
     * Each call counts one more active download. startForeground with the same id replaces the
     * notification shown before.
     */
    private void showForegroundNotification(Notification notification) {
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Saves under the current name only when there are unsaved changes. Called from onDestroy and
     * when the last active download ends.
     */
    private void persistCurrentCache() {
        if (hasPendingChanges()) {
            System.currentTimeMillis();
            startSave(currentFileName, cache);
        }
    }

    private void saveCache(String fileName) {
        startSave(fileName, cache);
    }

    /**
     * Drops the request on an empty name, a null map, or a name whose save is still in progress.
     * The map is registered under the name first, because the saver intent carries only the name.
     */
    private void startSave(String fileName, AudioCacheMap destCache) {
        if (fileName != null && fileName.length() > 0 && destCache != null && !fileName.equals(pendingSaveName)) {
            // register the cache under its file name so the saver service can pick it up
            Intent intent = new Intent(this, AudioCacheSaver.class);
            putCache(fileName, destCache);
            intent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.FILENAME", fileName);

            pendingSaveName = fileName;

            // save the serialized cache to storage in a separate service
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * Only one load per name can be in progress at a time. pendingLoadName is cleared by the
     * loader receiver when the result arrives.
     */
    final void loadCache(String fileName) {
        if (fileName != null && fileName.length() > 0 && !fileName.equals(pendingLoadName)) {
            // load the cache from storage
            Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
            loaderIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.FILENAME", fileName);

            pendingLoadName = fileName;

            startService(loaderIntent);
            // Clears a deferred load of this name so that a later save result does not start it
            // again.
            if (fileName.equals(queuedFileName)) {
                queuedFileName = "";
            }
        }
    }

    /**
     * A null map removes the entry. A null or empty name is ignored, and so is the whole call.
     */
    public static void putCache(String fileName, AudioCacheMap cache) {
        if (fileName != null && fileName.length() > 0) {
            if (caches == null) {
                caches = new ConcurrentHashMap<>();
            }
            if (caches != null) {
                if (cache != null) {
                    caches.put(fileName, cache);
                }
                else {
                    caches.remove(fileName);
                }
            }
        }
    }

    /**
     * Returns null for an empty name, an unused registry, or a name with no registered map.
     */
    public static AudioCacheMap getCache(String fileName) {
        return (fileName != null && fileName.length() > 0 && caches != null) ? caches.get(fileName) : null;
    }

    /**
     * Asks the loader to read another cache file and fold it into the current map. The request is
     * skipped when the name is the current one or was earlier recorded as not found. The result
     * arrives as LOADED with MERGE_AND_DELETE and is handled by mergeCache.
     */
    public final void mergeFromCache(String fileName) {
        if (fileName.length() > 0) {
            boolean fileNotFound = false;
            SharedPreferences prefs;

            if (fileName.length() > 0 &&
                    (prefs = getSharedPreferences("AudioCacheService", MODE_PRIVATE)) != null) {
                // The flag is stored under "notfound_" plus the file name by markNotFound.
                fileNotFound = prefs.getBoolean("notfound_" + fileName, false);
            }

            if (!fileNotFound && !fileName.equals(currentFileName)) {
                // load the cache from the file and merge it into current AudioCache
                Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
                loaderIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.FILENAME", fileName);
                loaderIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.MERGE_AND_DELETE", true);
                startService(loaderIntent);
            }
        }
    }

    /**
     * Makes fileName the active cache. If no map is registered under that name, an empty one is
     * installed and a load is requested. When LOADED for this name arrives, this method runs again
     * with mergeCurrent true and adopts whatever map is then registered, folding in entries added
     * in the meantime.
     */
    private void setCurrentCache(String fileName, boolean mergeCurrent) {
        AudioCacheMap loadedCache = getCache(fileName);

        if (loadedCache == null) {
            cache = new AudioCacheMap(defaultCacheSize(), evictionListener);
            cache.statusCallback = cacheStatusCallback;
            putCache(fileName, cache);

            loadCache(fileName);
        }
        else {
            loadedCache.evictionListener = evictionListener;
            loadedCache.statusCallback = cacheStatusCallback;
            // Skipped when the registry still holds the same interim map, since merging a map into
            // itself adds nothing.
            if (mergeCurrent && (cache != null) && (loadedCache != cache)) {
                loadedCache.mergeFrom(cache);
            }

            cache = loadedCache;
        }

        currentFileName = fileName;
    }

    /**
     * Switching to the active name does nothing. With no active name, the unnamed map's entries
     * carry over into the new cache. Otherwise the old map is registered and saved under its own
     * name, and the new one is adopted without merging.
     */
    public final void switchCache(String fileName) {
        if (fileName.length() > 0) {
            if (cache != null) {
                if (fileName.equals(currentFileName))
                    return;
                else if (currentFileName == null || currentFileName.length() <= 0) {
                    setCurrentCache(fileName, true);
                    return;
                }
                // store the cache in current audio cache fields
                putCache(currentFileName, cache);
                saveCache(currentFileName);
            }

            setCurrentCache(fileName, false);
        }
    }

    /**
     * Any change stamped after the last confirmed save counts as unsaved.
     */
    private boolean hasPendingChanges() {
        return lastTouchedTime > lastSavedTime;
    }

    private void markQueued(String url) {
        if (queuedUrls == null) {
            queuedUrls = new ArraySet<>();
        }

        queuedUrls.add(url);
    }

    /**
     * Safe to call with a null URL or before any download has started.
     */
    final boolean isQueued(String url) {
        return queuedUrls != null && url != null && queuedUrls.contains(url);
    }

    /**
     * Plain download that keeps an existing file, does not autoplay, and has no callback intent.
     */
    public final boolean download(String url) {
        return startDownload(url, false, false, null);
    }

    /**
     * One builder is reused, so progress updates change the same notification instead of building
     * a new one each time.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true);
            notificationBuilder.setOngoing(true).setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Returns true when the URL is already queued, its file already exists in the cache, or a
     * download was started. Returns false with no map, an empty URL, or no connection.
     */
    public final boolean startDownload(String url, boolean overwrite, boolean autoplay, PendingIntent pendingIntent) {
        // A repeat request for an in-flight URL returns at once, without another notification or
        // download.
        if (isQueued(url)) {
            return true;
        }

        showForegroundNotification(getNotificationBuilder().setContentText("").build());

        if (cache != null && url != null && url.length() > 0) {
            // reuse an already cached file unless overwriting is requested
            if (!overwrite && cache.contains(url)) {
                String filePath = cache.getPath(url);
                File file = new File(filePath);

                if (file.exists()) {
                    cache.setStatus(url, CacheItem.Status.READY);
                    broadcastAlreadyInCache(url, filePath);
                    return true;
                }
            }

            // With no connection nothing is queued, and the method returns false.
            if (NetworkUtils.isConnected()) {
                // download the file
                // first, set status to Queued, so we know it has been triggered and can consider it in hands of downloader service
                cache.setStatus(url, CacheItem.Status.QUEUED);

                // then, make sure downloads folder exists
                File destFolder = new File(cache.getDirectory());
                // The return value is ignored, so an existing folder is fine.
                destFolder.mkdirs();

                // then, map the URL to the file path it will be stored at
                String toPath = cache.resolvePath(url);

                // The path is stored before the intent is built, so TO_PATH matches what the map
                // reports for the URL.
                cache.setPath(url, toPath);
                Intent downloadIntent = new Intent(this, FileDownloader.class);
                downloadIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.FROM_URI", url);
                downloadIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.TO_PATH", cache.getPath(url));
                downloadIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.ACCEPT_HEADER", "audio/*");
                downloadIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.AUTOPLAY", autoplay);
                // Tags the download with its target cache. If the active cache changes before the
                // download ends, FileDownloaderReceiver sees a different name and sends the result
                // to the updater.
                downloadIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.AUDIO_CACHE_FILENAME", currentFileName);
                downloadIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.TIMESTAMP", System.currentTimeMillis());
                if (pendingIntent != null) {
                    downloadIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.AUTOPLAY_INTENT", pendingIntent);
                }
                downloadIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.OVERWRITE", overwrite);
                // Any response with MIME type text/html is listed as unacceptable to the
                // downloader.
                ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                unacceptableMimeTypes.add("text/html");
                downloadIntent.putStringArrayListExtra("com.elrizo.DeepikaPadukoneSongs.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                startService(downloadIntent);

                // The URL is marked only after the service start, and stays marked until a result
                // broadcast unmarks it.
                markQueued(url);
                return true;
            }
        }

        return false;
    }

    /**
     * Only QUEUED or DOWNLOADING entries get a cancel request. The outcome arrives as a CANCELLED
     * broadcast, which updates the status and the download count.
     */
    public final void cancelDownload(String url) {
        if (cache != null && url != null && url.length() > 0) {
            // check if URL is already downloading and try to cancel download or remove from queue
            CacheItem.Status status = cache.getStatus(url);
            if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {
                final Intent intent = new Intent("com.elrizo.DeepikaPadukoneSongs.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.FROM_URI", url);
                intent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.AUDIO_CACHE_FILENAME", currentFileName);
                startService(intent);
            }
        }
    }

    /**
     * Returns true whenever the URL passes the checks, even if the path is empty or the delete
     * later fails. The file is deleted on a FileDeleteTask, and the map is updated in its
     * callback.
     */
    public final boolean deleteCached(final String url) {
        if (cache != null && url != null && url.length() > 0 && NetworkUtils.isConnected() && cache.contains(url)) {
            final String path = cache.getPath(url);
            if (path != null && path.length() > 0) {
                final File file = new File(path);
                if (file.exists()) {
                    FileDeleteTask fileDeleteTask;
                    fileDeleteTask = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                        @Override
                        public final void onDeleted(boolean success) {
                            // clear status
                            if (success) {
                                // The item stays in the map but is marked as not downloaded and
                                // READY, so a later startDownload fetches it again.
                                cache.setDownloaded(url, false);
                                cache.setStatus(url, CacheItem.Status.READY);
                                broadcastDeleted(url, path);
                            }
                            else {
                                broadcastErrorFor(url, getString(R.string.unable_to_delete_file, path));
                            }
                        }
                    });
                    fileDeleteTask.execute(path);
                }
                else {
                    // When the file is already gone, only the flags are reset and no DELETED
                    // broadcast is sent.
                    cache.setDownloaded(url, false);
                    cache.setStatus(url, CacheItem.Status.READY);
                }
            }
            return true;
        }
        return false;
    }

    public final String getCacheDirectory() {
        return (cache != null) ? cache.getDirectory() : "";
    }

    /**
     * Returns CacheItem.empty() rather than null when no map is active.
     */
    public final CacheItem getItem(String key) {
        return (cache != null) ? cache.getItem(key) : CacheItem.empty();
    }

    public final boolean isTracked(String key) {
        return (cache != null) && cache.isTracked(key);
    }

    public final boolean contains(String key) {
        return (cache != null) && cache.contains(key);
    }

    public final void updateFlag(String key, boolean available) {
        if (cache != null) {
            cache.setDownloaded(key, available);
        }
    }

    /**
     * Ignored when no map is active. Otherwise the value goes to the current map unchanged.
     */
    public final void updateProgress(String key, int progress) {
        if (cache != null) {
            cache.setProgress(key, progress);
        }
    }

    public final void setStatus(String key, CacheItem.Status status) {
        if (cache != null) {
            cache.setStatus(key, status);
        }
    }

    public final void setStatus(String key, int progress, CacheItem.Status status) {
        if (cache != null) {
            cache.setStatus(key, progress, status);
        }
    }

    public final String getPath(String key) {
        return (cache != null) ? cache.getPath(key) : "";
    }

    public final String getFileNameFor(String url) {
        return (cache != null) ? cache.getFileName(url) : "";
    }

    /**
     * Returning true makes the system call onRebind when clients bind again later.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Clients reach this instance through the binder and call the public methods directly.
        return new ServiceBinder<AudioCacheService>(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * The receivers are unregistered before saving, so the saver's result is not handled by this
     * instance and lastSavedTime stays unchanged.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null){
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            pendingSaveName = "";
        }

        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            pendingLoadName = "";
        }

        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        persistCurrentCache();

        // The map may stay in the static registry, so both callbacks are detached to stop it from
        // calling into this service after it is destroyed.
        if (cache != null) {
            cache.statusCallback = null;
            cache.evictionListener = null;
        }
        cache = null;

        super.onDestroy();
    }

    /**
     * Consumers get the source URL and the local path of the finished file.
     */
    final void broadcastDownloaded(String url, String path) {
        Intent intent = new Intent();
        intent.setAction("com.elrizo.DeepikaPadukoneSongs.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.FROM_URI", url);
        intent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent when startDownload finds an existing file, instead of starting a download.
     */
    private void broadcastAlreadyInCache(String url, String path) {
        Intent intent = new Intent();
        intent.setAction("com.elrizo.DeepikaPadukoneSongs.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.FROM_URI", url);
        intent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.elrizo.DeepikaPadukoneSongs.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.FILENAME", fileName);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.elrizo.DeepikaPadukoneSongs.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.FILENAME", fileName);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String url, String path) {
        Intent intent = new Intent();
        intent.setAction("com.elrizo.DeepikaPadukoneSongs.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.FROM_URI", url);
        intent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Generic failure with an empty FILE extra, used when no message is available.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.elrizo.DeepikaPadukoneSongs.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * ERROR broadcast that also carries a message and the key it concerns.
     */
    final void broadcastErrorFor(String file, String message) {
        Intent intent = new Intent();
        intent.setAction("com.elrizo.DeepikaPadukoneSongs.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.FILE", file);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Stores a flag so mergeFromCache skips this name from then on. apply writes it in the
     * background.
     */
    private static void markNotFound(Context context, String fileName) {
        SharedPreferences prefs;
        if (fileName != null && fileName.length() > 0 &&
                (prefs = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE)) != null) {
            SharedPreferences.Editor editor;
            if ((editor = prefs.edit()) != null) {
                editor.putBoolean("notfound_" + fileName, true);
                editor.apply();
            }
        }
    }

    /**
     * Runs when a merge-mode load finishes. The loaded map becomes the active map under
     * currentFileName, and the current map's entries are folded into it. The source file is then
     * deleted, marked not found and removed from the registry. Returns false when the name is
     * empty or current, or when no map was registered under it.
     */
    private boolean mergeCache(String sourceFileName) {
        if (sourceFileName != null && sourceFileName.length() > 0 && !sourceFileName.equals(currentFileName)) {
            AudioCacheMap tempCache = getCache(sourceFileName);
            if (tempCache != null) {
                if (tempCache != null) {
                    tempCache.evictionListener = evictionListener;
                    tempCache.statusCallback = cacheStatusCallback;
                    if (tempCache != cache && cache != null) {
                        tempCache.mergeFrom(cache);
                    }
                    cache = tempCache;
                    putCache(currentFileName, cache);
                }

                // delete the source file
                final File file = getFileStreamPath(sourceFileName);
                final String path = file.getAbsolutePath();
                FileDeleteTask fileDeleteTask;
                if (file.exists()) {
                    fileDeleteTask = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                        @Override
                        public final void onDeleted(boolean success) {
                        }
                    });
                    fileDeleteTask.execute(path);
                }

                // Marked even when the file was already absent, so the merge is never attempted
                // again for this name.
                markNotFound(this, sourceFileName);
                if (sourceFileName != null && sourceFileName.length() > 0 && caches != null) {
                    caches.remove(sourceFileName);
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Setting the set to null once it is empty matches the null checks in isQueued and markQueued.
     */
    private void unmarkQueued(String url) {
        if (queuedUrls != null) {
            queuedUrls.remove(url);
            if (queuedUrls.isEmpty()) {
                queuedUrls = null;
            }
        }
    }

    /**
     * The count never goes below zero. When the last download ends, the cache is saved if changed,
     * and stopForeground(true) also removes the notification.
     */
    private void onDownloadFinished() {
        activeDownloads--;

        if (activeDownloads <= 0) {
            activeDownloads = 0;
            persistCurrentCache();
            stopForeground(true);
        }
    }

    /**
     * Passes a finished download to AudioCacheUpdater so it can be recorded in a cache that is not
     * the active one. Nothing happens if the name, key or path is empty.
     */
    private void startUpdater(String originFileName, String key, String path, Intent sourceIntent) {
        if (originFileName != null && !originFileName.isEmpty()) {
            String intentAction;

            if (key == null || key.isEmpty()) {
                return;
            }

            if (path == null || path.isEmpty()) {
                return;
            }

            intentAction = "com.elrizo.DeepikaPadukoneSongs.AudioCacheUpdater.action.SET_DOWNLOADED";

            Intent intent = new Intent(intentAction, null, getApplicationContext(), AudioCacheUpdater.class);
            if (sourceIntent != null) {
                // The downloader's extras, such as AUTOPLAY and AUTOPLAY_INTENT, are copied so
                // they come back on the updater's SAVED broadcast. The three extras set below then
                // override any values copied with the same keys.
                intent.putExtras(sourceIntent.getExtras());
            }

            intent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.AUDIO_CACHE_FILENAME", originFileName);
            intent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.KEY", key);
            intent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.PATH", path);

            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * Size argument given to every AudioCacheMap this service creates.
     */
    static int defaultCacheSize() {
        return 1024;
    }

    /**
     * Returns the part after the last slash. Example: "/data/files/song.mp3" gives "song.mp3",
     * "C:\dl\a.mp3" gives "a.mp3", "song.mp3" is returned whole, and null gives "".
     */
    static String fileNameOf(String filePath) {
        if (filePath == null) {
            return "";
        }

        int i;

        // A backslash is looked for only when the path has no forward slash.
        if ((i = filePath.lastIndexOf('/')) < 0) {
            i = filePath.lastIndexOf('\\');
        }

        return i >= 0 ? filePath.substring(i + 1) : filePath;
    }

    /**
     * Handles the saver's results. Only the result for the save in progress counts; results for
     * other names are ignored. Success, cancel and error all clear the pending name and start any
     * deferred load, so a queued load never waits forever.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // parse the intent
            final String action = intent.getAction();

            if ("com.elrizo.DeepikaPadukoneSongs.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.FILENAME");

                if (fileName != null && fileName.equals(pendingSaveName)) {
                    // Makes hasPendingChanges false until the next status change.
                    lastSavedTime = System.currentTimeMillis();

                    Intent saverIntent = new Intent();
                    saverIntent.setAction("com.elrizo.DeepikaPadukoneSongs.AudioCache.broadcast.SAVED");
                    saverIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    saverIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.FILENAME", fileName);
                    // Passed on under this service's own SAVED action, so listeners need not know
                    // about the saver.
                    localBroadcastManager.sendBroadcast(saverIntent);

                    pendingSaveName = "";

                    if (queuedFileName != null && queuedFileName.length() > 0) {
                        // trigger loading the new cache which is now queued for loading
                        loadCache(queuedFileName);
                        queuedFileName = "";
                    }
                }
            }
            else if ("com.elrizo.DeepikaPadukoneSongs.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                final String fileName = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.FILENAME");
                if (fileName != null && fileName.equals(pendingSaveName)) {
                    broadcastCancelled(fileName);
                    pendingSaveName = "";

                    if (queuedFileName != null && queuedFileName.length() > 0) {
                        loadCache(queuedFileName);
                        queuedFileName = "";
                    }
                }
            }
            else if ("com.elrizo.DeepikaPadukoneSongs.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                // error saving the cache to storage
                final String fileName = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.FILENAME");
                if (fileName != null && fileName.equals(pendingSaveName)) {
                    broadcastError();
                    pendingSaveName = "";

                    if (queuedFileName != null && queuedFileName.length() > 0) {
                        loadCache(queuedFileName);
                        queuedFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles the loader's results. In merge mode, data goes to mergeCache. In normal mode, the
     * data is adopted only if it is for the active cache name.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.elrizo.DeepikaPadukoneSongs.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                // cache data was loaded from storage
                String fileName = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.FILENAME");

                if (fileName != null && fileName.length() > 0) {
                    if (intent.getBooleanExtra("com.elrizo.DeepikaPadukoneSongs.extra.MERGE_AND_DELETE", false)) {
                        // A merge changes the current map, so it is stamped as unsaved and
                        // announced as loaded.
                        if (mergeCache(fileName)) {
                            lastTouchedTime = System.currentTimeMillis();
                            broadcastLoaded(fileName);
                        }
                    }
                    else if (fileName.equals(currentFileName)) {
                        // mergeCurrent is true so that entries added to the interim map during the
                        // load are kept.
                        setCurrentCache(fileName, true);

                        if (fileName.equals(queuedFileName)) {
                            queuedFileName = "";
                        }

                        lastTouchedTime = System.currentTimeMillis();
                        broadcastLoaded(fileName);
                        pendingLoadName = "";
                    }
                }
            }
            else if ("com.elrizo.DeepikaPadukoneSongs.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                // operation was cancelled (loading the audio cache data from storage)
                final String fileName = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.FILENAME");
                if (fileName != null && fileName.equals(pendingLoadName)) {
                    broadcastCancelled(fileName);
                    pendingLoadName = "";
                }
            }
            else if ("com.elrizo.DeepikaPadukoneSongs.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                // requested cache not found
                final String fileName = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.FILENAME");
                // In merge mode, a missing file is recorded so mergeFromCache stops asking for it.
                // In normal mode, a miss for the load in progress becomes a generic error.
                if (intent.getBooleanExtra("com.elrizo.DeepikaPadukoneSongs.extra.MERGE_AND_DELETE", false)) {
                    markNotFound(AudioCacheService.this, fileName);
                }
                else if (fileName != null && fileName.equals(pendingLoadName)) {
                    broadcastError();
                    pendingLoadName = "";
                }
            }
            else if ("com.elrizo.DeepikaPadukoneSongs.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                // error loading cached data
                final String fileName = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.FILENAME");
                // Merge-mode load errors are silent. Only the load in progress reports an error.
                if (!intent.getBooleanExtra("com.elrizo.DeepikaPadukoneSongs.extra.MERGE_AND_DELETE", false)) {
                    if (fileName != null && fileName.equals(pendingLoadName)) {
                        broadcastError();
                        pendingLoadName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles the updater's results for downloads that finished into a cache that was not active.
     * Each queued key is closed out once, so activeDownloads drops once per download.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.elrizo.DeepikaPadukoneSongs.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.KEY");
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.PATH");

                    if (intent.getBooleanExtra("com.elrizo.DeepikaPadukoneSongs.extra.AUTOPLAY", false)) {
                        PendingIntent pendingIntent;
                        if ((pendingIntent = intent.getParcelableExtra("com.elrizo.DeepikaPadukoneSongs.extra.AUTOPLAY_INTENT")) != null) {
                            // A cancelled pending intent is swallowed, so playback does not start
                            // but the download is still finished normally.
                            try {
                                pendingIntent.send();
                            }
                            catch (PendingIntent.CanceledException e) {
                                // pending intent failed to send
                            }
                        }
                    }

                    // Mark download as "finished" only after destination cache has been updated.
                    if (isQueued(key)) {
                        unmarkQueued(key);
                        broadcastDownloaded(key, path);
                        onDownloadFinished();
                    }
                    else {
                        broadcastDownloaded(key, path);
                    }
                }
            }
            else if ("com.elrizo.DeepikaPadukoneSongs.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.KEY");
                if (key != null && key.length() > 0 && isQueued(key)) {
                    unmarkQueued(key);
                    onDownloadFinished();
                }
            }
            else if ("com.elrizo.DeepikaPadukoneSongs.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.KEY");
                if (key != null && key.length() > 0 && isQueued(key)) {
                    unmarkQueued(key);
                    onDownloadFinished();
                }
            }
        }
    }

    /**
     * Handles the downloader's results. sameDestCache is true when the download's target cache is
     * the active one. Example: a download starts with "a" active, then "b" is made active.
     * DOWNLOADED arrives tagged "a", so the current map is updated only if it tracks the URL, and
     * the updater records the file in "a".
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // parse the intent
            final String action = intent.getAction();

            String destFileName = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.AUDIO_CACHE_FILENAME");
            boolean sameDestCache = (destFileName != null && destFileName.equals(currentFileName));

            if ("com.elrizo.DeepikaPadukoneSongs.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                // file download started
                String url = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.FROM_URI");

                // Marks the URL again here, so a download seen only through this broadcast is
                // still counted as in flight.
                if (url != null && url.length() > 0 && (sameDestCache || cache.isTracked(url))) {
                    String path = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.TO_PATH");
                    cache.setStatus(url, CacheItem.Status.DOWNLOADING);
                    markQueued(url);

                    Intent downloadingIntent = new Intent();
                    downloadingIntent.setAction("com.elrizo.DeepikaPadukoneSongs.AudioCache.broadcast.DOWNLOADING");
                    downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    downloadingIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.FROM_URI", url);
                    downloadingIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.TO_PATH", path);
                    localBroadcastManager.sendBroadcast(downloadingIntent);
                }
            }

            // A separate if, not an else-if. DOWNLOADING and DOWNLOADED are different actions, so
            // only one branch runs per broadcast.
            if ("com.elrizo.DeepikaPadukoneSongs.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                // file finished downloading
                String url = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.FROM_URI");

                if (url != null && url.length() > 0) {
                    if (sameDestCache || cache.isTracked(url)) {
                        String path = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.TO_PATH");
                        cache.setDownloaded(url, true);
                        cache.setStatus(url, CacheItem.Status.DOWNLOADED);

                        if (intent.getBooleanExtra("com.elrizo.DeepikaPadukoneSongs.extra.AUTOPLAY", false)) {
                            PendingIntent pendingIntent;
                            if ((pendingIntent = intent.getParcelableExtra("com.elrizo.DeepikaPadukoneSongs.extra.AUTOPLAY_INTENT")) != null) {
                                try {
                                    pendingIntent.send();
                                }
                                catch (PendingIntent.CanceledException e) {
                                    // pending intent failed to send
                                }
                            }
                        }

                        // mark download as "finished" only after destination cache has been updated.
                        final boolean isQueued = sameDestCache || isQueued(url);

                        unmarkQueued(url);
                        broadcastDownloaded(url, path);

                        if (isQueued) {
                            onDownloadFinished();
                        }
                    }
                    // When the target cache is not the active one, the updater records the file
                    // there. Its SAVED result then finishes the queued entry in
                    // AudioCacheUpdaterReceiver.
                    if (!sameDestCache) {
                        String path = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.TO_PATH");
                        startUpdater(destFileName, url, path, intent);
                    }
                }
            }
            else if ("com.elrizo.DeepikaPadukoneSongs.FileDownloader.broadcast.PROGRESS".equals(action)) {
                // broadcast download progress
                String url = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.FROM_URI");
                if (url != null && url.length() > 0 && (sameDestCache || cache.isTracked(url))) {
                    long progress = intent.getLongExtra("com.elrizo.DeepikaPadukoneSongs.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.elrizo.DeepikaPadukoneSongs.extra.TOTAL_BYTES", 0);
                    String toPath = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.TO_PATH");
                    // The notification shows only the file name, not the full path.
                    String fileName = toPath != null ? fileNameOf(toPath) : "";

                    // Byte counts are cast to int for the progress bar. For example, 5,000,000 of
                    // 10,000,000 bytes shows as half done.
                    Notification notification = getNotificationBuilder()
                            .setContentText(fileName)
                            .setProgress((int) total, (int) progress, false)
                            .build();

                    // Issues the notification.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            }
            else if ("com.elrizo.DeepikaPadukoneSongs.FileDownloader.broadcast.CANCELLED".equals(action)) {
                // download was cancelled
                String url = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.FROM_URI");
                if (url != null && url.length() > 0 && (sameDestCache || cache.isTracked(url))) {
                    // The CANCELLED status reaches listeners through cacheStatusCallback before
                    // the download count is lowered.
                    cache.setStatus(url, CacheItem.Status.CANCELLED);

                    if (sameDestCache || isQueued(url)) {
                        unmarkQueued(url);
                        onDownloadFinished();
                    }
                }
            }
            else if ("com.elrizo.DeepikaPadukoneSongs.FileDownloader.broadcast.ERROR".equals(action)) {
                // broadcast unable to download
                String url = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.FROM_URI");
                if (url != null && url.length() > 0 && (sameDestCache || cache.isTracked(url))) {
                    cache.setStatus(url, CacheItem.Status.ERROR);

                    // The downloader's ERROR_MESSAGE is passed on as the FILE extra of this
                    // service's ERROR broadcast. If it is empty, a generic error is sent instead.
                    String file = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.extra.ERROR_MESSAGE");

                    if (file != null && file.length() > 0) {
                        Intent downloaderIntent = new Intent();
                        downloaderIntent.setAction("com.elrizo.DeepikaPadukoneSongs.AudioCache.broadcast.ERROR");
                        downloaderIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        downloaderIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.extra.FILE", file);
                        localBroadcastManager.sendBroadcast(downloaderIntent);
                    }
                    else {
                        broadcastError();
                    }

                    // As with cancels, failed downloads are counted as finished, so the service
                    // can leave the foreground once none are left.
                    if (sameDestCache || isQueued(url)) {
                        unmarkQueued(url);
                        onDownloadFinished();
                    }
                }
            }
        }
    }
}
