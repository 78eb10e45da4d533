package com.elrizo.DeepikaPadukoneSongs;

import android.content.Intent;

/**
 * Player page 6: its playlist, details and lookup fields, and its own listener classes.
 */
public class Audioplayer_1589549571_23625d751b extends AudioplayerActivity {

    String errorMessage;
    String trackTitle, artist, album, genre, trackNote, trackId;
    boolean infoReady;

    public Audioplayer_1589549571_23625d751b() {
        super("1589549571_23625d751b", R.string.audioplayer_1589549571_23625d751b_title, R.array.audioplayer_1589549571_23625d751b_files, R.array.audioplayer_1589549571_23625d751b_titles, R.array.audioplayer_1589549571_23625d751b_descriptions, R.array.audioplayer_1589549571_23625d751b_track_types);
    }

    static void access$2900(Audioplayer_1589549571_23625d751b activity, AudioItem item, LookupResult result) {
        activity.play(item, result, activity.errorMessage);
    }

    static void access$4500(Audioplayer_1589549571_23625d751b activity) {
        activity.clearDetails();
    }

    static void access$4300(Audioplayer_1589549571_23625d751b activity) {
        activity.showDetails(activity.trackId, activity.trackTitle, activity.artist, activity.album, activity.genre, activity.trackNote, activity.trackId);
    }

    static void access$4700(Audioplayer_1589549571_23625d751b activity) {
        activity.refreshButtons();
    }

    @Override
    Playlist currentPlaylist() {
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
