package com.elrizo.DeepikaPadukoneSongs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plays a page's tracks.
 */
public class AudioService extends Service {

    /** The playlist of the page that last loaded or expanded one. */
    private static volatile Playlist playlist;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    static Playlist getPlaylist() {
        return playlist;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }
}
