package com.elrizo.DeepikaPadukoneSongs;

/**
 * Something that tracks the download status of cached files and reports each change.
 */
public interface CacheStatusSource {

    interface StatusCallback {
        /**
         * Called once per change with the entry's key and its new status.
         */
        void onStatusChanged(String key, CacheItem.Status status);
    }
}
