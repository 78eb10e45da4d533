/*
 * Sets up one player page on top of AudioplayerActivity. The constructor passes a key and resource
 * ids that carry this class's suffix. Playlist state lives behind static calls on
 * Audioplayer_1589549571_23625d751b_PlaylistManager. The static helpers take the activity as their
 * first argument and act on its fields and methods, so anything holding the activity can start
 * playback, reset or fill the details, or refresh the buttons. Each hook override returns a new
 * handler object for this activity.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.content.Intent;

/**
 * Player page 6: its playlist, details and lookup fields, and its own listener classes.
 */
public class Audioplayer_1589549571_23625d751b extends AudioplayerActivity {

    /**
     * Given to play() as the message in onLookupResult.
     */
    String errorMessage;
    String trackTitle, artist, album, genre, trackNote, trackPath;
    boolean infoReady;

    public Audioplayer_1589549571_23625d751b() {
        // Android instantiates activities through this public no-argument constructor.
        super("1589549571_23625d751b", R.string.audioplayer_1589549571_23625d751b_title, R.array.audioplayer_1589549571_23625d751b_files, R.array.audioplayer_1589549571_23625d751b_titles, R.array.audioplayer_1589549571_23625d751b_descriptions, R.array.audioplayer_1589549571_23625d751b_track_types);
    }

    static void onLookupResult(Audioplayer_1589549571_23625d751b activity, AudioItem item, LookupResult result) {
        // Static, so errorMessage is read from the activity argument.
        activity.play(item, result, activity.errorMessage);
    }

    static void clearTrackFields(Audioplayer_1589549571_23625d751b activity) {
        activity.clearDetails();
    }

    static void refreshTrackFields(Audioplayer_1589549571_23625d751b activity) {
        // trackPath is passed twice, as the first and the last argument. trackNote takes the slot
        // other pages fill with a comment.
        activity.showDetails(activity.trackPath, activity.trackTitle, activity.artist, activity.album, activity.genre, activity.trackNote, activity.trackPath);
    }

    static void setButtonStates(Audioplayer_1589549571_23625d751b activity) {
        activity.refreshButtons();
    }

    @Override
    Playlist currentPlaylist() {
        // Returns whatever was last stored through setCurrentPlaylist on the same manager.
        return Audioplayer_1589549571_23625d751b_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1589549571_23625d751b_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Intent loadIntent(String fileName) {
        return Audioplayer_1589549571_23625d751b_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    SongLookup.AudioLoadListener lookupListener(AudioItem item) {
        // Each call returns a fresh handler for the given item.
        return new Audioplayer_1589549571_23625d751b_LookupHandler(this, item);
    }

    @Override
    TrackInfoListener trackInfoListener(AudioItem item) {
        return new Audioplayer_1589549571_23625d751b_TrackInfoHandler(this, item);
    }

    @Override
    Runnable noTrackInfo(AudioItem item) {
        return new Audioplayer_1589549571_23625d751b_ShowTrackDialog(this, item);
    }

    @Override
    Runnable trackInfoFailed() {
        return new Audioplayer_1589549571_23625d751b_TrackInfoFailure(this);
    }
}
