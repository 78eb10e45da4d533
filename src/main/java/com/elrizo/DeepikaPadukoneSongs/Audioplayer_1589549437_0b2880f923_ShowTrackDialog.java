package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589549437_0b2880f923_ShowTrackDialog
    implements Runnable
{

    @Override
    public final void run()
    {
        // Same outcome as TrackInfoHandler with a null trackinfo: all metadata blank except title and URL.
        activity.removeDialog(3);
        Audioplayer_1589549437_0b2880f923.clearTrackFields(activity);
        // setButtonStates runs before the track fields are set, unlike in TrackInfoHandler.
        Audioplayer_1589549437_0b2880f923.setButtonStates(activity);
        activity.trackTitle = item.title;
        // Empty strings rather than null, so refreshTrackFields gets no null metadata here either.
        activity.trackAlbum = "";
        activity.trackArtist = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackUrl = item.path;
        Audioplayer_1589549437_0b2880f923.refreshTrackFields(activity);
        // Set after refreshTrackFields and before showDialog(2), in the same order as in
        // TrackInfoHandler.
        activity.trackInfoShown = true;
        activity.showDialog(2);
    }

    Audioplayer_1589549437_0b2880f923_ShowTrackDialog(Audioplayer_1589549437_0b2880f923 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    // owner
    private final Audioplayer_1589549437_0b2880f923 activity;

    // item
    private final AudioItem item;
}
