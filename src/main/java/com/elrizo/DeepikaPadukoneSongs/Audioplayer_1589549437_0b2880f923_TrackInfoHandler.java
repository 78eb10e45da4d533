package com.elrizo.DeepikaPadukoneSongs;

/**
 * Fills page 3's track fields for one item from the info result, then opens dialog 2.
 */
final class Audioplayer_1589549437_0b2880f923_TrackInfoHandler implements TrackInfoListener
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Closes dialog 3 before showing dialog 2 at the end.
        activity.removeDialog(3);
        Audioplayer_1589549437_0b2880f923.clearTrackFields(activity);
        // Title and URL always come from the item; artist, album and genre come from trackinfo
        // when present.
        activity.trackTitle = item.title;
        if (trackinfo != null)
        {
            // Values are copied as given, so a non-null trackinfo with null fields still passes
            // those nulls on.
            activity.trackArtist = trackinfo.artist;
            activity.trackAlbum = trackinfo.album;
            activity.trackGenre = trackinfo.genre;
        } else
        {
            // A null trackinfo gives empty strings instead of nulls, so the details shown by
            // refreshTrackFields never have null fields.
            activity.trackAlbum = "";
            activity.trackArtist = "";
            activity.trackGenre = "";
        }
        // The comment field is always blank, whatever trackinfo holds.
        activity.trackComment = "";
        activity.trackUrl = item.path;
        Audioplayer_1589549437_0b2880f923.refreshTrackFields(activity);
        activity.trackInfoShown = true;
        // Here the buttons are set after refreshTrackFields; the ShowTrackDialog fallback sets them before
        // setting the fields.
        Audioplayer_1589549437_0b2880f923.setButtonStates(activity);
        activity.showDialog(2);
    }

    Audioplayer_1589549437_0b2880f923_TrackInfoHandler(Audioplayer_1589549437_0b2880f923 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    // owner
    private final Audioplayer_1589549437_0b2880f923 activity;

    // item
    private final AudioItem item;
}
