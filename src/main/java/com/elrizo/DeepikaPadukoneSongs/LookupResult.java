package com.elrizo.DeepikaPadukoneSongs;

/**
 * What the player opens for a track: its downloaded copy or its own address; null when the track
 * cannot be played.
 */
public class LookupResult {

    /**
     * Final, so a result cannot be pointed elsewhere after it is handed on.
     */
    public final String path;

    public LookupResult(String path) {
        this.path = path;
    }
}
