/*
 * Shows fetched track info in the host activity's dialog 2, taking title and path from the
 * AudioItem and artist, album and year from the TrackInfo.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589549478_4122a50a0e_TrackInfoHandler implements TrackInfoListener {
    final Audioplayer_1589549478_4122a50a0e activity;
    final AudioItem item;


    Audioplayer_1589549478_4122a50a0e_TrackInfoHandler(Audioplayer_1589549478_4122a50a0e hostActivity, AudioItem audioItem) {
        activity = hostActivity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dismiss the progress dialog
        activity.removeDialog(3);
        // Show the user the track information.
        activity.clearTrackFields();
        activity.trackTitle = item.title;
        // A null TrackInfo still opens the dialog, with artist, album and year left as empty
        // strings.
        if (trackInfo != null) {
            activity.trackArtist = trackInfo.artist;
            activity.trackAlbum = trackInfo.album;
            activity.trackYear = trackInfo.year;
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackYear = "";
        }
        // The comment is never filled from trackInfo, so it is blank in both branches.
        activity.trackComment = "";
        activity.trackPath = item.path;
        activity.refreshTrackFields();
        activity.trackInfoReady = true;
        activity.setButtonStates();
        activity.showDialog(2);
    }

}
