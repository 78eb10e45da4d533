package com.elrizo.DeepikaPadukoneSongs;

/**
 * Hears a track's tag fields, or null when the track's file has no tag.
 */
public interface TrackInfoListener {
    /**
     * Receives null, not an empty TrackInfo, when the file carries no tag.
     */
    void onTrackInfo(TrackInfo trackInfo);
}
