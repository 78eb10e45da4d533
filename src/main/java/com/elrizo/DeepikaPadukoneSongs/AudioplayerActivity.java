/*
 * Each page fills its list from its PlaylistManager and follows two sources of local broadcasts:
 * the manager's, whose action prefix is taken from the page's load intent, and
 * AudioCacheService's. A playlist already held by the manager is listed at once; otherwise a LOAD
 * goes out, and a PLAYLIST_NOT_LOADED answer starts an EXPAND of the page's resource arrays that
 * also saves the result. A long press reads the track's tag on a pool thread and hands the result
 * to the UI thread.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the player pages share: the track list of the page's playlist, which its own
 * PlaylistManager loads or expands; playing a tapped track; a long-pressed track's details in
 * dialog 2 (with progress dialog 3 while its tag is read), whose buttons download and delete the
 * track through AudioCacheService. Each page names its playlist's resources and manager, and
 * creates its own listeners.
 */
public abstract class AudioplayerActivity extends Activity {

    /**
     * The cache file the bound AudioCacheService is switched to each time the connection is made.
     */
    static final String CACHE_FILE = "audio_cache";
    private static final String EXTRA = "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.";
    private static final String CACHE = "com.elrizo.DeepikaPadukoneSongs.AudioCache.";

    private final String key;
    private final int titleRes, filesRes, titlesRes, descriptionsRes, trackTypesRes;
    final List<AudioItem> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String managerPrefix;
    private ComponentName manager;
    AudioCacheService cacheService;
    /**
     * These hold what dialog 2 shows; onCreateDialog reads them only when it builds the dialog.
     */
    private String detailsText = "", detailsPath = "";
    private AlertDialog detailsDialog;

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            cacheService = ((ServiceBinder<AudioCacheService>) binder).getService();
            // Runs on every connection, so a reconnect switches back to this page's cache file.
            cacheService.switchCache(CACHE_FILE);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // managerPrefix is set in onCreate before the receiver is registered, so it is never
            // null here.
            if (action.equals(managerPrefix + "broadcast.PLAYLIST_NOT_LOADED")) {
                // A new Playlist built from the page key and title becomes the manager's current
                // one before the manager is asked to expand into it.
                setCurrentPlaylist(new Playlist(key, getString(titleRes)));
                startService(new Intent(managerPrefix + "action.EXPAND").setComponent(manager)
                        .putExtra(EXTRA + "FILES_RES_ID", filesRes).putExtra(EXTRA + "TITLES_RES_ID", titlesRes)
                        .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", descriptionsRes).putExtra(EXTRA + "TRACK_TYPES_RES_ID", trackTypesRes)
                        .putExtra(EXTRA + "FILENAME", playlistFile()).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
            }
            else if (action.equals(managerPrefix + "broadcast.PLAYLIST_LOADED") || action.equals(managerPrefix + "broadcast.PLAYLIST_EXPANDED")) {
                // Loading and expanding both end by listing whatever playlist the manager now
                // holds as current.
                list(currentPlaylist());
            }
            else if (action.equals(managerPrefix + "broadcast.ERROR")) {
                Toast.makeText(AudioplayerActivity.this, getString(R.string.playlist_error, intent.getStringExtra(EXTRA + "STATUS")), Toast.LENGTH_LONG).show();
            }
            else {
                // Only the three cache broadcasts reach this branch, since the filter holds just
                // four manager actions and those are handled above.
                refreshButtons();
            }
        }
    };

    protected AudioplayerActivity(String key, int titleRes, int filesRes, int titlesRes, int descriptionsRes, int trackTypesRes) {
        this.key = key;
        this.titleRes = titleRes;
        this.filesRes = filesRes;
        this.titlesRes = titlesRes;
        this.descriptionsRes = descriptionsRes;
        this.trackTypesRes = trackTypesRes;
    }

    abstract Playlist currentPlaylist();

    abstract void setCurrentPlaylist(Playlist playlist);

    abstract Intent loadIntent(String fileName);

    abstract SongLookup.AudioLoadListener lookupListener(AudioItem item);

    abstract TrackInfoListener trackInfoListener(AudioItem item);

    /** Shows a track that has no local file to read a tag from. */
    abstract Runnable noTrackInfo(AudioItem item);

    abstract Runnable trackInfoFailed();

    String playlistFile() {
        return "audioplayer_" + key + ".playlist";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audioplayer);
        setTitle(titleRes);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.tracks);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AudioItem item = items.get(position);
                // What happens with the result is up to the listener the page builds for this
                // item.
                SongLookup.lookup(AudioplayerActivity.this, cacheService, item, lookupListener(item));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showTrackInfo(items.get(position));
                return true;
            }
        });
        findViewById(R.id.pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startService(new Intent(AudioService.PAUSE, null, AudioplayerActivity.this, AudioService.class));
            }
        });
        findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startService(new Intent(AudioService.STOP, null, AudioplayerActivity.this, AudioService.class));
            }
        });

        Intent load = loadIntent(playlistFile());
        manager = load.getComponent();
        // The load action must end with "action.LOAD": "com.x.Mgr.action.LOAD" gives the prefix
        // "com.x.Mgr.", from which all the manager's other action and broadcast names are built.
        managerPrefix = load.getAction().substring(0, load.getAction().length() - "action.LOAD".length());
        IntentFilter filter = new IntentFilter();
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "ERROR"}) {
            filter.addAction(managerPrefix + "broadcast." + name);
        }
        for (String name : new String[] {"STATUS_CHANGE", "DOWNLOADED", "DELETED"}) {
            filter.addAction(CACHE + "broadcast." + name);
        }
        // Broadcasts carrying CATEGORY_DEFAULT, as AudioCacheLoader.broadcast adds, still match
        // this filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver is registered before binding and loading, so the first answer cannot arrive
        // unheard.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

        // The manager keeps the playlist statically, so a recreated page lists it without loading
        // again.
        Playlist current = currentPlaylist();
        if (current != null) {
            list(current);
        }
        else {
            startService(load);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        unbindService(cacheConnection);
        super.onDestroy();
    }

    /**
     * items and the adapter are refilled in the same order, so a list position indexes items
     * directly; a null playlist leaves both empty.
     */
    private void list(Playlist playlist) {
        items.clear();
        adapter.clear();
        if (playlist != null) {
            items.addAll(playlist.items);
            for (AudioItem item : playlist.items) {
                adapter.add(item.title);
            }
        }
    }

    /**
     * Plays what the lookup found, or shows the lookup's error message when there is nothing to
     * play.
     */
    void play(AudioItem item, LookupResult result, String errorMessage) {
        // Without a path only the message is shown, and only when there is one.
        if (result.path == null) {
            if (errorMessage != null) {
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            }
            return;
        }
        // The page's playlist is handed to AudioService first so that a track ending there can
        // move on to the next item.
        AudioService.onPlaylistLoaded(currentPlaylist());
        // indexOf gives the item's first position, or -1 when it is not in the list, which
        // AudioService treats as no position.
        startService(new Intent(AudioService.PLAY, null, this, AudioService.class)
                .putExtra(AudioService.EXTRA_PATH, result.path).putExtra(AudioService.EXTRA_INDEX, items.indexOf(item)));
    }

    private void showTrackInfo(final AudioItem item) {
        // Progress dialog 3 is shown before the background read starts.
        showDialog(3);
        // The cache service and the page's listeners are taken on the UI thread before the pool
        // thread runs, so the read uses the values from the moment of the press.
        final AudioCacheService cache = cacheService;
        final TrackInfoListener listener = trackInfoListener(item);
        final Runnable noInfo = noTrackInfo(item);
        final Runnable failed = trackInfoFailed();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A track without a local file goes to the page's noTrackInfo runnable instead of
                // a tag read.
                File local = SongLookup.localFile(cache, item);
                if (local == null) {
                    runOnUiThread(noInfo);
                    return;
                }
                try {
                    final TrackInfo info = TrackInfo.read(local);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTrackInfo(info);
                        }
                    });
                }
                catch (IOException e) {
                    // Only an IOException from the tag read goes to the failure runnable.
                    runOnUiThread(failed);
                }
            }
        });
    }

    /** Clears the details dialog 2 shows, and removes dialog 2 so that it is built afresh. */
    void clearDetails() {
        // onCreateDialog builds a dialog once per id until it is removed, so removing it lets the
        // next showDialog(2) pick up new text.
        removeDialog(2);
        detailsText = "";
        detailsPath = "";
    }

    /** Sets what dialog 2 shows: the given values that are not empty, one a line. */
    void showDetails(String path, String... values) {
        // showDetails(p, "Title", "", null, "Artist") gives the text "Title\nArtist" and keeps p
        // as the track path the buttons act on.
        List<String> lines = new ArrayList<>();
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                lines.add(value);
            }
        }
        detailsText = TextUtils.join("\n", lines);
        detailsPath = path;
    }

    /** Sets dialog 2's download and delete buttons from the cache's state for its track. */
    void refreshButtons() {
        // The buttons exist only on a shown dialog, so there is nothing to update otherwise.
        if (detailsDialog == null || !detailsDialog.isShowing()) {
            return;
        }
        CacheItem cached = cacheService != null ? cacheService.getItem(detailsPath) : CacheItem.empty();
        // QUEUED and DOWNLOADING both count as a download in progress.
        boolean busy = cached.status == CacheItem.Status.QUEUED || cached.status == CacheItem.Status.DOWNLOADING;
        // Download is enabled only when the service is bound, the track is neither downloaded nor
        // in progress, and its path is remote; Delete only when it is bound and the track is
        // downloaded.
        detailsDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(cacheService != null && !cached.downloaded && !busy && SongLookup.isRemote(detailsPath));
        detailsDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(cacheService != null && cached.downloaded);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 3) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setIndeterminate(true);
            progress.setMessage(getString(R.string.reading_track_info));
            return progress;
        }
        if (id == 2) {
            // Kept in a field so refreshButtons can reach its buttons later.
            detailsDialog = new AlertDialog.Builder(this)
                    .setMessage(detailsText)
                    .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // detailsPath is read when the button is clicked, not when the dialog
                            // is built.
                            startService(new Intent(CACHE + "action.DOWNLOAD", null, AudioplayerActivity.this, AudioCacheService.class)
                                    .putExtra("com.elrizo.DeepikaPadukoneSongs.extra.FROM_URI", detailsPath));
                        }
                    })
                    .setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startService(new Intent(CACHE + "action.DELETE", null, AudioplayerActivity.this, AudioCacheService.class)
                                    .putExtra("com.elrizo.DeepikaPadukoneSongs.extra.FROM_URI", detailsPath));
                        }
                    })
                    .create();
            // The dialog's buttons can be fetched only once it is shown, so their state is set on
            // show.
            detailsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    refreshButtons();
                }
            });
            return detailsDialog;
        }
        return super.onCreateDialog(id);
    }
}
