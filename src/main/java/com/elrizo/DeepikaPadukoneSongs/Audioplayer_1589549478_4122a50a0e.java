/*
 * Sets up one player page on top of AudioplayerActivity. Unlike the pages that call
 * getCurrentPlaylist, this one stores and reads its playlist through getLastPlaylist and
 * setLastPlaylist on Audioplayer_1589549478_4122a50a0e_PlaylistManager. onLookupResult is static
 * and takes the activity explicitly. The other helpers are instance methods. Each hook returns a
 * new object bound to this activity.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.content.Intent;

/**
 * Player page 5: its playlist, details and lookup fields, and its own listener classes.
 */
public class Audioplayer_1589549478_4122a50a0e extends AudioplayerActivity {

    /**
     * Becomes the message argument of play() in onLookupResult.
     */
    String lookupError;
    String trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackPath;
    boolean trackInfoReady;

    public Audioplayer_1589549478_4122a50a0e() {
        // The key and every resource name share the class-name suffix.
        super("1589549478_4122a50a0e", R.string.audioplayer_1589549478_4122a50a0e_title, R.array.audioplayer_1589549478_4122a50a0e_files, R.array.audioplayer_1589549478_4122a50a0e_titles, R.array.audioplayer_1589549478_4122a50a0e_descriptions, R.array.audioplayer_1589549478_4122a50a0e_track_types);
    }

    static void onLookupResult(Audioplayer_1589549478_4122a50a0e activity, AudioItem item, LookupResult result) {
        // Reads lookupError from the activity passed in, because a static method has no this.
        activity.play(item, result, activity.lookupError);
    }

    void clearTrackFields() {
        clearDetails();
    }

    void refreshTrackFields() {
        // trackPath fills the first and last arguments. trackYear fills the slot where other pages
        // pass a genre.
        showDetails(trackPath, trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackPath);
    }

    void setButtonStates() {
        refreshButtons();
    }

    @Override
    Playlist currentPlaylist() {
        // Reads the playlist through the "last" accessor, so setCurrentPlaylist must write through
        // setLastPlaylist to stay paired with it.
        return Audioplayer_1589549478_4122a50a0e_PlaylistManager.getLastPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1589549478_4122a50a0e_PlaylistManager.setLastPlaylist(playlist);
    }

    @Override
    Intent loadIntent(String fileName) {
        return Audioplayer_1589549478_4122a50a0e_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    SongLookup.AudioLoadListener lookupListener(AudioItem item) {
        // A new handler is made per item.
        return new Audioplayer_1589549478_4122a50a0e_LookupHandler(this, item);
    }

    @Override
    TrackInfoListener trackInfoListener(AudioItem item) {
        return new Audioplayer_1589549478_4122a50a0e_TrackInfoHandler(this, item);
    }

    @Override
    Runnable noTrackInfo(AudioItem item) {
        return new Audioplayer_1589549478_4122a50a0e_ShowTrackDialog(this, item);
    }

    @Override
    Runnable trackInfoFailed() {
        return new Audioplayer_1589549478_4122a50a0e_TrackInfoFailure(this);
    }
}
