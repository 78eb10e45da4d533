/*
 * Sets up one player page on top of AudioplayerActivity. This page stores and reads its playlist
 * through getLastPlaylist and setLastPlaylist on Audioplayer_1589664124_13c739864f_PlaylistManager
 * rather than the "current" accessors. The static helpers receive the activity as a parameter and
 * work on its fields, so holders of the activity can start playback, reset or fill the details, or
 * refresh the buttons. The hook overrides each return a new object bound to this activity.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.content.Intent;

/**
 * Player page 10: its playlist, details and lookup fields, and its own listener classes.
 */
public class Audioplayer_1589664124_13c739864f extends AudioplayerActivity {

    /**
     * Passed to play() as the message in onLookupResult.
     */
    String errorMessage;
    String detailTitle, detailArtist, detailAlbum, detailYear, detailComment, detailPath;
    boolean showingDetails;

    public Audioplayer_1589664124_13c739864f() {
        // Android needs the public no-argument constructor. The key and resources use the
        // class-name suffix.
        super("1589664124_13c739864f", R.string.audioplayer_1589664124_13c739864f_title, R.array.audioplayer_1589664124_13c739864f_files, R.array.audioplayer_1589664124_13c739864f_titles, R.array.audioplayer_1589664124_13c739864f_descriptions, R.array.audioplayer_1589664124_13c739864f_track_types);
    }

    static void onLookupResult(Audioplayer_1589664124_13c739864f activity, AudioItem item, LookupResult result) {
        // Static, so errorMessage is taken from the activity argument.
        activity.play(item, result, activity.errorMessage);
    }

    static void clearTrackFields(Audioplayer_1589664124_13c739864f activity) {
        activity.clearDetails();
    }

    static void refreshTrackFields(Audioplayer_1589664124_13c739864f activity) {
        // detailPath is the first and last argument. detailYear sits where other pages pass a
        // genre.
        activity.showDetails(activity.detailPath, activity.detailTitle, activity.detailArtist, activity.detailAlbum, activity.detailYear, activity.detailComment, activity.detailPath);
    }

    static void setButtonStates(Audioplayer_1589664124_13c739864f activity) {
        activity.refreshButtons();
    }

    @Override
    Playlist currentPlaylist() {
        // The setter writes through setLastPlaylist, so this getter returns what it last stored.
        return Audioplayer_1589664124_13c739864f_PlaylistManager.getLastPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1589664124_13c739864f_PlaylistManager.setLastPlaylist(playlist);
    }

    @Override
    Intent loadIntent(String fileName) {
        return Audioplayer_1589664124_13c739864f_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    SongLookup.AudioLoadListener lookupListener(AudioItem item) {
        // A new handler is built for each item.
        return new Audioplayer_1589664124_13c739864f_LookupHandler(this, item);
    }

    @Override
    TrackInfoListener trackInfoListener(AudioItem item) {
        return new Audioplayer_1589664124_13c739864f_TrackInfoHandler(this, item);
    }

    @Override
    Runnable noTrackInfo(AudioItem item) {
        return new Audioplayer_1589664124_13c739864f_ShowTrackDialog(this, item);
    }

    @Override
    Runnable trackInfoFailed() {
        return new Audioplayer_1589664124_13c739864f_TrackInfoFailure(this);
    }
}
