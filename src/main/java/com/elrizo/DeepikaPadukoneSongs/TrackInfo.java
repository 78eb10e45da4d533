package com.elrizo.DeepikaPadukoneSongs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * A track's fields from the ID3v1 tag in the last 128 bytes of its file: "TAG", then title 30,
 * artist 30, album 30, year 4, comment 30 and the genre's number in one byte.
 */
public class TrackInfo {

    public String title;
    public String artist;
    public String album;
    public String year;
    public String comment;
    public String genre;

    /**
     * Returns null when the file has no tag.
     */
    static TrackInfo read(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // A shorter file cannot hold the 128-byte tag.
            if (in.length() < 128) {
                return null;
            }
            byte[] tag = new byte[128];
            in.seek(in.length() - 128);
            in.readFully(tag);
            // Without the TAG marker, the last 128 bytes are audio rather than a tag.
            if (tag[0] != 'T' || tag[1] != 'A' || tag[2] != 'G') {
                return null;
            }
            TrackInfo info = new TrackInfo();
            info.title = text(tag, 3, 30);
            info.artist = text(tag, 33, 30);
            info.album = text(tag, 63, 30);
            info.year = text(tag, 93, 4);
            info.comment = text(tag, 97, 30);
            // The byte is masked to read as 0 to 255. A byte of 12 gives "12", and 255 means no
            // genre and gives "".
            info.genre = (tag[127] & 0xFF) == 0xFF ? "" : String.valueOf(tag[127] & 0xFF);
            return info;
        }
    }

    private static String text(byte[] tag, int offset, int length) {
        // ISO-8859-1 maps each byte to one char, so offsets and lengths stay byte counts. The text
        // stops at the first NUL and loses its padding spaces.
        String value = new String(tag, offset, length, StandardCharsets.ISO_8859_1);
        int end = value.indexOf('\0');
        return (end >= 0 ? value.substring(0, end) : value).trim();
    }
}
