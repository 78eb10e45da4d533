/*
 * Sets up one player page on top of AudioplayerActivity. It gives the base class its key and
 * resource ids and routes the current playlist through static calls on
 * Audioplayer_1589549437_0b2880f923_PlaylistManager. Its helpers are static and take the activity
 * as a parameter, so code holding only a reference to the activity can trigger playback, clear or
 * fill the details, or refresh the buttons. The hook overrides build separate handler objects,
 * each bound to this activity and, where given, to the item.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.content.Intent;

/**
 * Player page 3: its playlist, details and lookup fields, and its own listener classes.
 */
public class Audioplayer_1589549437_0b2880f923 extends AudioplayerActivity {

    /**
     * Read by handleLookupResult and passed to play() as the message.
     */
    String lookupMessage;
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackUrl;
    boolean trackInfoShown;

    public Audioplayer_1589549437_0b2880f923() {
        // The key matches the class-name suffix, and every resource id carries the same suffix, so
        // each page reads only its own title, files, titles, descriptions and track types.
        super("1589549437_0b2880f923", R.string.audioplayer_1589549437_0b2880f923_title, R.array.audioplayer_1589549437_0b2880f923_files, R.array.audioplayer_1589549437_0b2880f923_titles, R.array.audioplayer_1589549437_0b2880f923_descriptions, R.array.audioplayer_1589549437_0b2880f923_track_types);
    }

    static void handleLookupResult(Audioplayer_1589549437_0b2880f923 activity, AudioItem item, LookupResult result) {
        // Because this method is static, the fields it reads belong to the activity passed in, not
        // to an implicit this.
        activity.play(item, result, activity.lookupMessage);
    }

    static void clearTrackFields(Audioplayer_1589549437_0b2880f923 activity) {
        activity.clearDetails();
    }

    static void refreshTrackFields(Audioplayer_1589549437_0b2880f923 activity) {
        // trackUrl appears twice, as the first and the last argument of showDetails.
        activity.showDetails(activity.trackUrl, activity.trackTitle, activity.trackArtist, activity.trackAlbum, activity.trackGenre, activity.trackComment, activity.trackUrl);
    }

    static void setButtonStates(Audioplayer_1589549437_0b2880f923 activity) {
        activity.refreshButtons();
    }

    @Override
    Playlist currentPlaylist() {
        return Audioplayer_1589549437_0b2880f923_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1589549437_0b2880f923_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Intent loadIntent(String fileName) {
        return Audioplayer_1589549437_0b2880f923_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    SongLookup.AudioLoadListener lookupListener(AudioItem item) {
        // Each call builds a new handler for the given item.
        return new Audioplayer_1589549437_0b2880f923_LookupHandler(this, item);
    }

    @Override
    TrackInfoListener trackInfoListener(AudioItem item) {
        return new Audioplayer_1589549437_0b2880f923_TrackInfoHandler(this, item);
    }

    @Override
    Runnable noTrackInfo(AudioItem item) {
        return new Audioplayer_1589549437_0b2880f923_ShowTrackDialog(this, item);
    }

    @Override
    Runnable trackInfoFailed() {
        return new Audioplayer_1589549437_0b2880f923_TrackInfoFailure(this);
    }
}
