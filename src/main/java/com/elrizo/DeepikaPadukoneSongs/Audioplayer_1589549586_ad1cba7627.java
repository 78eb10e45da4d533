/*
 * Sets up one player page on top of AudioplayerActivity. It supplies the base class a key and
 * resource ids that share the class-name suffix, and it keeps the current playlist behind static
 * calls on Audioplayer_1589549586_ad1cba7627_PlaylistManager. Its static helpers act on an
 * activity passed to them, covering playback after a lookup, the details fields and the buttons.
 * The hook overrides return new handler and runnable objects bound to this activity and, where
 * given, the item.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.content.Intent;

/**
 * Player page 7: its playlist, details and lookup fields, and its own listener classes.
 */
public class Audioplayer_1589549586_ad1cba7627 extends AudioplayerActivity {

    /**
     * Used as the message argument of play() in onLookupResult.
     */
    String lookupMessage;
    String trackName, trackTitle, trackArtist, trackAlbum, trackDetails, trackUri;
    boolean showingTrackInfo;

    public Audioplayer_1589549586_ad1cba7627() {
        // The key and each resource id use this class's suffix.
        super("1589549586_ad1cba7627", R.string.audioplayer_1589549586_ad1cba7627_title, R.array.audioplayer_1589549586_ad1cba7627_files, R.array.audioplayer_1589549586_ad1cba7627_titles, R.array.audioplayer_1589549586_ad1cba7627_descriptions, R.array.audioplayer_1589549586_ad1cba7627_track_types);
    }

    static void onLookupResult(Audioplayer_1589549586_ad1cba7627 activity, AudioItem item, LookupResult result) {
        // Reads lookupMessage from the activity argument, because the method is static.
        activity.play(item, result, activity.lookupMessage);
    }

    static void clearTrackFields(Audioplayer_1589549586_ad1cba7627 activity) {
        activity.clearDetails();
    }

    static void refreshTrackFields(Audioplayer_1589549586_ad1cba7627 activity) {
        // This page fills showDetails differently from the others. trackUri goes first and last,
        // followed by trackName, trackTitle, trackArtist and trackAlbum, with trackDetails in the
        // comment slot.
        activity.showDetails(activity.trackUri, activity.trackName, activity.trackTitle, activity.trackArtist, activity.trackAlbum, activity.trackDetails, activity.trackUri);
    }

    static void setButtonStates(Audioplayer_1589549586_ad1cba7627 activity) {
        activity.refreshButtons();
    }

    @Override
    Playlist currentPlaylist() {
        // The getter and setter use the same manager pair, so a stored playlist comes back here.
        return Audioplayer_1589549586_ad1cba7627_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1589549586_ad1cba7627_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Intent loadIntent(String fileName) {
        return Audioplayer_1589549586_ad1cba7627_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    SongLookup.AudioLoadListener lookupListener(AudioItem item) {
        // A new handler is made for each item.
        return new Audioplayer_1589549586_ad1cba7627_LookupHandler(this, item);
    }

    @Override
    TrackInfoListener trackInfoListener(AudioItem item) {
        return new Audioplayer_1589549586_ad1cba7627_TrackInfoHandler(this, item);
    }

    @Override
    Runnable noTrackInfo(AudioItem item) {
        return new Audioplayer_1589549586_ad1cba7627_ShowTrackDialog(this, item);
    }

    @Override
    Runnable trackInfoFailed() {
        return new Audioplayer_1589549586_ad1cba7627_TrackInfoFailure(this);
    }
}
