/*
 * One MediaPlayer runs at a time, built afresh for each PLAY command and released before the next.
 * The shared static playlist and the index sent with PLAY tie a track to its page: the index picks
 * the notification title and, when a track ends, the next item, whose address SongLookup resolves
 * through the bound AudioCacheService. A failed setup, a player error or the end of the list stops
 * the service and removes its notification.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;

/**
 * Plays a page's tracks with a MediaPlayer, shows an ongoing notification while it plays, and
 * goes on to the next item of the page's playlist when a track ends.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    static final String PLAY = "com.elrizo.DeepikaPadukoneSongs.AudioService.action.PLAY";
    static final String PAUSE = "com.elrizo.DeepikaPadukoneSongs.AudioService.action.PAUSE";
    static final String STOP = "com.elrizo.DeepikaPadukoneSongs.AudioService.action.STOP";
    static final String EXTRA_PATH = "com.elrizo.DeepikaPadukoneSongs.extra.PATH";
    static final String EXTRA_INDEX = "com.elrizo.DeepikaPadukoneSongs.extra.INDEX";

    /** The playlist of the page that last loaded, expanded or played one. */
    static volatile Playlist playlist;

    MediaPlayer player;
    /**
     * -1 means no playlist position, so the end of the track stops the service instead of
     * advancing.
     */
    private int index = -1;
    private AudioCacheService cacheService;
    /**
     * cacheService stays null until the binding made in onCreate connects, and again after a
     * disconnect.
     */
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            cacheService = ((ServiceBinder<AudioCacheService>) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_playback", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent counts as no action, so only START_NOT_STICKY is returned.
        String action = intent != null ? intent.getAction() : null;
        if (PLAY.equals(action)) {
            // The index is set before play so the notification title uses it.
            index = intent.getIntExtra(EXTRA_INDEX, -1);
            play(intent.getStringExtra(EXTRA_PATH));
        }
        else if (PAUSE.equals(action) && player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
            else {
                player.start();
            }
        }
        else if (STOP.equals(action)) {
            stop();
        }
        return START_NOT_STICKY;
    }

    private void play(String path) {
        // The previous player is released first, so two tracks never play together.
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(path);
            // prepareAsync returns at once; playback starts in onPrepared.
            player.prepareAsync();
        }
        catch (IOException | RuntimeException e) {
            // A path the player rejects stops the whole service.
            stop();
            return;
        }
        Playlist current = playlist;
        // The title falls back to the path when there is no playlist or the index is out of range:
        // index 3 in a 3-item list shows the path.
        String title = current != null && index >= 0 && index < current.items.size() ? current.items.get(index).title : path;
        Notification notification = new NotificationCompat.Builder(this, "audio_playback")
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(title)
                .setOngoing(true)
                .build();
        startForeground(R.id.audio_playback_notification, notification);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Playlist current = playlist;
        // With 5 items, index 4 gives 4 + 1 >= 5, so the last track ending stops the service.
        if (current == null || index < 0 || index + 1 >= current.items.size()) {
            stop();
            return;
        }
        // The index advances before the lookup, so a later track end continues from the new
        // position.
        index++;
        SongLookup.lookup(this, cacheService, current.items.get(index), new SongLookup.AudioLoadListener() {
            @Override
            public void onResult(LookupResult result) {
                if (result.path != null) {
                    play(result.path);
                }
                else {
                    stop();
                }
            }

            // Lookup errors change nothing here.
            @Override
            public void onError(String message, int code) {
            }
        });
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        stop();
        return true;
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void stop() {
        release();
        // Passing true removes the playback notification as well.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        release();
        // Matches the bind made in onCreate.
        unbindService(cacheConnection);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }
}
