package com.elrizo.DeepikaPadukoneSongs;

import java.io.Serializable;

/**
 * One track of a playlist: one entry of a page's four resource arrays.
 */
public class AudioItem implements Serializable {

    /**
     * A fixed serialVersionUID lets stored items be read back as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public final String title;
    /** The track's address: a URL or a local file path. */
    public final String path;
    public final String description;
    public final String type;

    public AudioItem(String title, String path, String description, String type) {
        this.title = title;
        this.path = path;
        this.description = description;
        this.type = type;
    }
}
