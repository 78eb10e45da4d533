/*
 * Sets up one player page on top of AudioplayerActivity. It hands the base class a key and
 * resource ids that share this class's suffix, and it keeps the current playlist in
 * Audioplayer_1589549456_27ad6e038a_PlaylistManager through static calls. Instance methods handle
 * lookup results, the details fields and the button state. The four hook overrides each return a
 * new handler or runnable tied to this activity, and to the item when one is given.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.content.Intent;

/**
 * Player page 4: its playlist, details and lookup fields, and its own listener classes.
 */
public class Audioplayer_1589549456_27ad6e038a extends AudioplayerActivity {

    /**
     * Passed to play() as the message when onAudioLoaded runs.
     */
    String lookupMessage;
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackSource;
    boolean trackInfoLoaded;

    public Audioplayer_1589549456_27ad6e038a() {
        // Android needs this public no-argument constructor to create the activity.
        super("1589549456_27ad6e038a", R.string.audioplayer_1589549456_27ad6e038a_title, R.array.audioplayer_1589549456_27ad6e038a_files, R.array.audioplayer_1589549456_27ad6e038a_titles, R.array.audioplayer_1589549456_27ad6e038a_descriptions, R.array.audioplayer_1589549456_27ad6e038a_track_types);
    }

    void onAudioLoaded(AudioItem item, LookupResult result) {
        // Playback starts from the lookup result for the item, together with the current
        // lookupMessage.
        play(item, result, lookupMessage);
    }

    void clearTrackFields() {
        clearDetails();
    }

    void refreshTrackFields() {
        // trackSource is given as both the first and the last argument of showDetails.
        showDetails(trackSource, trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackSource);
    }

    void setButtonStates() {
        refreshButtons();
    }

    @Override
    Playlist currentPlaylist() {
        return Audioplayer_1589549456_27ad6e038a_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1589549456_27ad6e038a_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Intent loadIntent(String fileName) {
        return Audioplayer_1589549456_27ad6e038a_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    SongLookup.AudioLoadListener lookupListener(AudioItem item) {
        // Each call returns a new handler, so every item gets its own listener.
        return new Audioplayer_1589549456_27ad6e038a_LookupHandler(this, item);
    }

    @Override
    TrackInfoListener trackInfoListener(AudioItem item) {
        return new Audioplayer_1589549456_27ad6e038a_TrackInfoHandler(this, item);
    }

    @Override
    Runnable noTrackInfo(AudioItem item) {
        return new Audioplayer_1589549456_27ad6e038a_ShowTrackDialog(this, item);
    }

    @Override
    Runnable trackInfoFailed() {
        return new Audioplayer_1589549456_27ad6e038a_TrackInfoFailure(this);
    }
}
