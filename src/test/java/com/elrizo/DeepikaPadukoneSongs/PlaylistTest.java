/*
 * Unit tests for Playlist.PlaylistExpander and Playlist.PlaylistCache run under Robolectric.
 * Expansion turns parallel arrays of files, titles, descriptions and types into one item per index
 * and copies the playlist fields. A cancelled expander builds null, a saved playlist reads back
 * with the same fields and a timestamp no earlier than the save, and loading a name never saved
 * throws FileNotFoundException.
 */
package com.elrizo.DeepikaPadukoneSongs;

import static com.elrizo.DeepikaPadukoneSongs.AndroidHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * One-letter field values let a single joined string, "d a c i", check all four copied fields.
     */
    private static Playlist.PlaylistExpander expander() {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("id", "name");
        expander.description = "d";
        expander.author = "a";
        expander.category = "c";
        expander.imageUrl = "i";
        return expander;
    }

    @Test
    public void expansionBuildsOneItemPerEntryAndKeepsTheCopiedFields() {
        // The arguments are files, titles, descriptions and types, in that order, as the second
        // item's "t2 f2 d2 y2" confirms.
        Playlist playlist = expander().expand(new String[] {"f1", "f2"}, new String[] {"t1", "t2"},
                new String[] {"d1", "d2"}, new String[] {"y1", "y2"}).build();
        assertEquals("id", playlist.id);
        assertEquals("name", playlist.name);
        assertEquals("d a c i", playlist.description + " " + playlist.author + " " + playlist.category + " " + playlist.imageUrl);
        assertEquals(2, playlist.items.size());
        AudioItem second = playlist.items.get(1);
        assertEquals("t2 f2 d2 y2", second.title + " " + second.path + " " + second.description + " " + second.type);
    }

    @Test
    public void aCancelledExpansionBuildsNothing() {
        Playlist.PlaylistExpander expander = expander();
        // Cancelling before expand makes build return null, and the flag stays set afterwards.
        expander.cancel();
        assertNull(expander.expand(new String[] {"f"}, new String[] {"t"}, new String[] {"d"}, new String[] {"y"}).build());
        assertTrue(expander.isCancelled());
    }

    @Test
    public void aSavedPlaylistReadsBackEqual() throws Exception {
        Playlist playlist = expander().expand(new String[] {"f"}, new String[] {"t"}, new String[] {"d"}, new String[] {"y"}).build();
        // Taken before the save, so the stored timestamp must be at least this value.
        long before = System.currentTimeMillis();
        new Playlist.PlaylistCache(playlist).save(app(), "round-trip");

        Playlist.PlaylistCache cache = new Playlist.PlaylistCache();
        cache.load(app(), "round-trip");
        Playlist read = cache.getPlaylist(app());
        assertTrue(cache.timestamp >= before);
        // Concatenating the six fields compares them all in one assertion.
        assertEquals(playlist.id + playlist.name + playlist.description + playlist.author + playlist.category + playlist.imageUrl,
                read.id + read.name + read.description + read.author + read.category + read.imageUrl);
        assertEquals("t f d y", read.items.get(0).title + " " + read.items.get(0).path + " " + read.items.get(0).description + " " + read.items.get(0).type);
    }

    @Test(expected = FileNotFoundException.class)
    public void aMissingFileIsNotFound() throws Exception {
        new Playlist.PlaylistCache().load(app(), "never-saved");
    }
}
