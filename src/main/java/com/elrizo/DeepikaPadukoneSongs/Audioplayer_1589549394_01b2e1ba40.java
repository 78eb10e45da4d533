/*
 * Ties player page 1 to its own playlist key, resource arrays and
 * Audioplayer_1589549394_01b2e1ba40_PlaylistManager, whose static current playlist it reads and
 * replaces and whose load intent it supplies; everything else comes from the superclass.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.content.Intent;

/**
 * Player page 1: its own playlist and manager, with the fields and listener classes of page 2.
 */
public class Audioplayer_1589549394_01b2e1ba40 extends Audioplayer_1589549422_bad859550c {

    public Audioplayer_1589549394_01b2e1ba40() {
        // The key also names the page's playlist file through playlistFile:
        // "audioplayer_1589549394_01b2e1ba40.playlist".
        super("1589549394_01b2e1ba40", R.string.audioplayer_1589549394_01b2e1ba40_title, R.array.audioplayer_1589549394_01b2e1ba40_files, R.array.audioplayer_1589549394_01b2e1ba40_titles, R.array.audioplayer_1589549394_01b2e1ba40_descriptions, R.array.audioplayer_1589549394_01b2e1ba40_track_types);
    }

    @Override
    Playlist currentPlaylist() {
        return Audioplayer_1589549394_01b2e1ba40_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1589549394_01b2e1ba40_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Intent loadIntent(String fileName) {
        // The returned intent's component and action tell AudioplayerActivity which manager to
        // address and which broadcast prefix to listen for.
        return Audioplayer_1589549394_01b2e1ba40_PlaylistManager.createLoadIntent(this, fileName);
    }
}
