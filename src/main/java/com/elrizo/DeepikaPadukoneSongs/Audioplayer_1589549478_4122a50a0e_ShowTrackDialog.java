/*
 * Fills the host activity's track fields from the AudioItem alone, using its title and path and
 * blanking artist, album, year and comment, then opens dialog 2.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589549478_4122a50a0e_ShowTrackDialog implements Runnable {
    final Audioplayer_1589549478_4122a50a0e activity;
    final AudioItem item;


    Audioplayer_1589549478_4122a50a0e_ShowTrackDialog(Audioplayer_1589549478_4122a50a0e hostActivity, AudioItem audioItem) {
        activity = hostActivity;
        item = audioItem;
    }

    @Override
    public final void run() {
        // Dismiss the progress dialog
        activity.removeDialog(3);
        // Show the user the track information.
        activity.clearTrackFields();
        // Button states are set before the fields are filled here, whereas the track-info handler
        // sets them after refreshing.
        activity.setButtonStates();
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackComment = "";
        activity.trackPath = item.path;
        activity.refreshTrackFields();
        // The flag is set after refreshTrackFields and before showDialog, so dialog 2 opens with
        // trackInfoReady already true.
        activity.trackInfoReady = true;
        activity.showDialog(2);

    }

}
