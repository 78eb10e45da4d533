/*
 * Sets up one player page on top of AudioplayerActivity. The no-argument constructor passes the
 * base class this page's key, a title string and four array resources. The overrides supply the
 * parts that differ per page. Playlist reads and writes go through static calls on
 * Audioplayer_1589549422_bad859550c_PlaylistManager, so the current playlist is held there and not
 * in a field of this activity. Each lookup, track-info, no-info and failure hook returns a new
 * object bound to this activity, and also to the item when one is given.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.content.Intent;

/**
 * Player page 2: its playlist, details and lookup fields, and its own listener classes.
 */
public class Audioplayer_1589549422_bad859550c extends AudioplayerActivity {

    /**
     * Handed to play() as its message argument each time a lookup finishes.
     */
    String lookupErrorMessage;
    String detailsTitle, detailsArtist, detailsAlbum, detailsGenre, detailsComment, detailsLocation;
    boolean trackDetailsShowing;

    public Audioplayer_1589549422_bad859550c() {
        // Android builds an activity through its public no-argument constructor. The key equals
        // the class-name suffix, and each resource id carries the same suffix.
        super("1589549422_bad859550c", R.string.audioplayer_1589549422_bad859550c_title, R.array.audioplayer_1589549422_bad859550c_files, R.array.audioplayer_1589549422_bad859550c_titles, R.array.audioplayer_1589549422_bad859550c_descriptions, R.array.audioplayer_1589549422_bad859550c_track_types);
    }

    /**
     * Lets a subclass reuse this page's wiring with its own key and resources.
     */
    protected Audioplayer_1589549422_bad859550c(String key, int titleRes, int filesRes, int titlesRes, int descriptionsRes, int trackTypesRes) {
        super(key, titleRes, filesRes, titlesRes, descriptionsRes, trackTypesRes);
    }

    void lookupFinished(AudioItem item, LookupResult result) {
        play(item, result, lookupErrorMessage);
    }

    void buildTrackDetailsDialog() {
        clearDetails();
    }

    void showTrackDetails() {
        // detailsLocation fills both the first and the last argument of showDetails.
        showDetails(detailsLocation, detailsTitle, detailsArtist, detailsAlbum, detailsGenre, detailsComment, detailsLocation);
    }

    void setButtonStates() {
        refreshButtons();
    }

    @Override
    Playlist currentPlaylist() {
        return Audioplayer_1589549422_bad859550c_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1589549422_bad859550c_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Intent loadIntent(String fileName) {
        return Audioplayer_1589549422_bad859550c_PlaylistManager.createLoadIntent(this, fileName);
    }

    @Override
    SongLookup.AudioLoadListener lookupListener(AudioItem item) {
        // A fresh listener is made for every item, so replies for different items never share
        // state.
        return new ItemLoadListener(this, item);
    }

    @Override
    TrackInfoListener trackInfoListener(AudioItem item) {
        return new TrackInfoLoadListener(this, item);
    }

    @Override
    Runnable noTrackInfo(AudioItem item) {
        return new ShowTrackInfoTask(this, item);
    }

    @Override
    Runnable trackInfoFailed() {
        return new TrackInfoErrorTask(this);
    }
}
