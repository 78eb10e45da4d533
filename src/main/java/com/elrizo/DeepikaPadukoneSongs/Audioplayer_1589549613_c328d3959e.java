/*
 * Sets up one player page on top of AudioplayerActivity. The constructor passes the base class a
 * key and resource ids named with this class's suffix. The current playlist is kept through static
 * calls on Audioplayer_1589549613_c328d3959e_PlaylistManager. Static helpers take the activity
 * explicitly to trigger playback, clear or fill the details, and refresh the buttons. Each hook
 * override returns a new object tied to this activity, and to the item where one is given.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.content.Intent;

/**
 * Player page 8: its playlist, details and lookup fields, and its own listener classes.
 */
public class Audioplayer_1589549613_c328d3959e extends AudioplayerActivity {

    /**
     * Handed to play() as the message in onLookupResult.
     */
    String lookupErrorMessage;
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath;
    boolean trackInfoReady;

    public Audioplayer_1589549613_c328d3959e() {
        // Android creates the activity through this public no-argument constructor.
        super("1589549613_c328d3959e", R.string.audioplayer_1589549613_c328d3959e_title, R.array.audioplayer_1589549613_c328d3959e_files, R.array.audioplayer_1589549613_c328d3959e_titles, R.array.audioplayer_1589549613_c328d3959e_descriptions, R.array.audioplayer_1589549613_c328d3959e_track_types);
    }

    static void onLookupResult(Audioplayer_1589549613_c328d3959e activity, AudioItem item, LookupResult result) {
        // Because the method is static, lookupErrorMessage comes from the activity argument.
        activity.play(item, result, activity.lookupErrorMessage);
    }

    static void clearTrackFields(Audioplayer_1589549613_c328d3959e activity) {
        activity.clearDetails();
    }

    static void refreshTrackFields(Audioplayer_1589549613_c328d3959e activity) {
        // infoPath fills both the first and the last argument. infoYear takes the slot other pages
        // use for a genre.
        activity.showDetails(activity.infoPath, activity.infoTitle, activity.infoArtist, activity.infoAlbum, activity.infoYear, activity.infoComment, activity.infoPath);
    }

    static void setButtonStates(Audioplayer_1589549613_c328d3959e activity) {
        activity.refreshButtons();
    }

    @Override
    Playlist currentPlaylist() {
        // Returns the playlist last stored through setCurrentPlaylist on the same manager.
        return Audioplayer_1589549613_c328d3959e_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1589549613_c328d3959e_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Intent loadIntent(String fileName) {
        return Audioplayer_1589549613_c328d3959e_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    SongLookup.AudioLoadListener lookupListener(AudioItem item) {
        // Builds a separate handler for every item.
        return new Audioplayer_1589549613_c328d3959e_LookupHandler(this, item);
    }

    @Override
    TrackInfoListener trackInfoListener(AudioItem item) {
        return new Audioplayer_1589549613_c328d3959e_TrackInfoHandler(this, item);
    }

    @Override
    Runnable noTrackInfo(AudioItem item) {
        return new Audioplayer_1589549613_c328d3959e_ShowTrackDialog(this, item);
    }

    @Override
    Runnable trackInfoFailed() {
        return new Audioplayer_1589549613_c328d3959e_TrackInfoFailure(this);
    }
}
