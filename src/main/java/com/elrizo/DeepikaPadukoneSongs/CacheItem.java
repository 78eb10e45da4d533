package com.elrizo.DeepikaPadukoneSongs;

/**
 * One entry of an audio cache: where the file of a URL is stored and how its download stands.
 */
public class CacheItem {

    public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    /**
     * Empty rather than null, so a fresh entry can be read without a null check.
     */
    public String path = "";
    public boolean downloaded;
    public int progress;
    public Status status = Status.READY;

    public static CacheItem empty() {
        return new CacheItem();
    }

    /**
     * Every field is a primitive, enum or String, so changing the copy leaves this entry as it
     * was.
     */
    CacheItem copy() {
        CacheItem item = new CacheItem();
        item.path = path;
        item.downloaded = downloaded;
        item.progress = progress;
        item.status = status;
        return item;
    }
}
