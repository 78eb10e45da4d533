/*
 * Sets up one player page on top of AudioplayerActivity. It passes the base class a key and
 * resource ids that share this class's suffix, and it reads and writes the playlist through static
 * calls on Audioplayer_1589549627_6ce10c34ef_PlaylistManager. Instance methods play the lookup
 * result, clear or fill the details, and refresh the buttons. Each hook returns a new listener or
 * runnable bound to this activity.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.content.Intent;

/**
 * Player page 9: its playlist, details and lookup fields, and its own listener classes.
 */
public class Audioplayer_1589549627_6ce10c34ef extends AudioplayerActivity {

    /**
     * Passed to play() as the message by handleAudioLoaded.
     */
    String loadErrorMessage;
    String itemTitle, itemArtist, itemAlbum, itemYear, itemGenre, itemPath;
    boolean itemInfoAvailable;

    public Audioplayer_1589549627_6ce10c34ef() {
        // The key and the resource ids all carry the class-name suffix.
        super("1589549627_6ce10c34ef", R.string.audioplayer_1589549627_6ce10c34ef_title, R.array.audioplayer_1589549627_6ce10c34ef_files, R.array.audioplayer_1589549627_6ce10c34ef_titles, R.array.audioplayer_1589549627_6ce10c34ef_descriptions, R.array.audioplayer_1589549627_6ce10c34ef_track_types);
    }

    void handleAudioLoaded(AudioItem item, LookupResult result) {
        play(item, result, loadErrorMessage);
    }

    void clearTrackInfo() {
        clearDetails();
    }

    void refreshTrackFields() {
        // itemPath goes first and last. itemYear and itemGenre fill the two slots before the final
        // path.
        showDetails(itemPath, itemTitle, itemArtist, itemAlbum, itemYear, itemGenre, itemPath);
    }

    void setButtonStates() {
        refreshButtons();
    }

    @Override
    Playlist currentPlaylist() {
        return Audioplayer_1589549627_6ce10c34ef_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1589549627_6ce10c34ef_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Intent loadIntent(String fileName) {
        return Audioplayer_1589549627_6ce10c34ef_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    SongLookup.AudioLoadListener lookupListener(AudioItem item) {
        // A fresh listener is created for each item.
        return new AudioLoadListenerImpl(this, item);
    }

    @Override
    TrackInfoListener trackInfoListener(AudioItem item) {
        return new TrackInfoListenerImpl(this, item);
    }

    @Override
    Runnable noTrackInfo(AudioItem item) {
        return new ShowTrackRunnable(this, item);
    }

    @Override
    Runnable trackInfoFailed() {
        return new TrackInfoFailedRunnable(this);
    }
}
