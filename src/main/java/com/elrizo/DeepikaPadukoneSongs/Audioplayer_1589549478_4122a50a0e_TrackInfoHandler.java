package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589549478_4122a50a0e_TrackInfoHandler implements TrackInfoListener {
    final Audioplayer_1589549478_4122a50a0e this$0;
    final AudioItem val$audioItem;


    Audioplayer_1589549478_4122a50a0e_TrackInfoHandler(Audioplayer_1589549478_4122a50a0e hostActivity, AudioItem tmpAudioItem) {
        this$0 = hostActivity;
        val$audioItem = tmpAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dismiss the progress dialog
        this$0.removeDialog(3);
        // Show the user the track information.
        this$0.clearTrackFields();
        this$0.trackTitle = val$audioItem.title;
        if (trackInfo != null) {
            this$0.trackArtist = trackInfo.artist;
            this$0.trackAlbum = trackInfo.album;
            this$0.trackYear = trackInfo.year;
        } else {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackYear = "";
        }
        this$0.trackComment = "";
        this$0.trackPath = val$audioItem.path;
        this$0.refreshTrackFields();
        // The ready flag is set only after the fields are refreshed and before dialog 2 opens, so
        // the dialog sees complete data.
        this$0.trackInfoReady = true;
        this$0.setButtonStates();
        this$0.showDialog(2);
    }

}
