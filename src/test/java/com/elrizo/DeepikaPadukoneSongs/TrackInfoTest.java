/*
 * Plain JUnit tests of TrackInfo.read: the tagged file stubs/songs/tone-b.wav gives all six
 * fields, while a file of 4096 zero bytes and a file holding only the three bytes "TAG" both give
 * null.
 */
package com.elrizo.DeepikaPadukoneSongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class TrackInfoTest {

    @Test
    public void aTaggedFileGivesAllSixFields() throws Exception {
        // Joining the six fields with "|" checks them and their order in one assertion.
        TrackInfo info = TrackInfo.read(new File("stubs/songs/tone-b.wav"));
        assertEquals("Tone B|Placeholder Artist|Placeholder Album|2020|placeholder tone|12",
                String.join("|", info.title, info.artist, info.album, info.year, info.comment, info.genre));
    }

    @Test
    public void untaggedAndShortFilesHaveNoInfo() throws Exception {
        // 4096 zero bytes, with no tag text anywhere in the file.
        File untagged = Files.write(Files.createTempFile("untagged", ".wav"), new byte[4096]).toFile();
        assertNull(TrackInfo.read(untagged));
        // Three bytes is far too short to hold a tag's fields, so read must return null.
        File shortFile = Files.write(Files.createTempFile("short", ".wav"), "TAG".getBytes()).toFile();
        assertNull(TrackInfo.read(shortFile));
    }
}
