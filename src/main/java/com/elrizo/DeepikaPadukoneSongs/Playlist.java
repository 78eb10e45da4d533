/*
 * Holds a playlist's id, name, four descriptive fields and tracks, with two helpers. PlaylistCache
 * saves a playlist, preceded by its save time, to an app-private file through Java serialization
 * and reads both back; a cache created without a playlist has none until a load succeeds.
 * PlaylistExpander builds a playlist from four parallel arrays of track data and can be cancelled
 * from another thread. Both keep a volatile state that other threads read through their is...
 * methods.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page's playlist: its id and name, four descriptive fields and its tracks.
 */
public class Playlist implements Serializable {

    /**
     * Fixed so files written by save stay readable by load while the serialized form stays
     * compatible; each AudioItem in items is serialized with the playlist.
     */
    private static final long serialVersionUID = 1L;

    public final String id;
    public final String name;
    public String description;
    public String author;
    public String category;
    public String imageUrl;
    /**
     * The reference is final but the list is filled after construction, as the expander does.
     */
    public final List<AudioItem> items = new ArrayList<>();

    public Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads and writes a playlist, with the time it was saved, to an app-private file.
     */
    public static class PlaylistCache {

        public enum LoadState { PENDING, LOADING, SAVING, DONE, FAILED, CANCELLED }

        /**
         * Volatile so a CANCELLED set on another thread during load is seen by the check after the
         * read.
         */
        public volatile LoadState state = LoadState.PENDING;
        /** When the playlist was saved, in milliseconds since the epoch. */
        public long timestamp;
        private Playlist playlist;

        public PlaylistCache() {
        }

        public PlaylistCache(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * A missing file throws FileNotFoundException; other failures throw IOException and leave
         * the state FAILED.
         */
        public void load(Context context, String fileName) throws IOException {
            state = LoadState.LOADING;
            try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
                // Read in the order save writes them: the save time first, then the playlist.
                long savedAt = in.readLong();
                Playlist read = (Playlist) in.readObject();
                // When cancelled mid-read, what was read is dropped, and timestamp, playlist and
                // state stay as they were.
                if (state != LoadState.CANCELLED) {
                    timestamp = savedAt;
                    playlist = read;
                    state = LoadState.DONE;
                }
            }
            catch (ClassNotFoundException | ClassCastException e) {
                state = LoadState.FAILED;
                throw new IOException(e);
            }
            catch (IOException e) {
                // FileNotFoundException is an IOException, so a missing file also ends here and
                // sets FAILED before being rethrown.
                state = LoadState.FAILED;
                throw e;
            }
        }

        public void save(Context context, String fileName) throws IOException {
            state = LoadState.SAVING;
            try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
                // Taken before writing, so the stored time and this field match.
                timestamp = System.currentTimeMillis();
                out.writeLong(timestamp);
                out.writeObject(playlist);
                state = LoadState.DONE;
            }
            catch (IOException e) {
                state = LoadState.FAILED;
                throw e;
            }
        }

        public Playlist getPlaylist(Context context) {
            return playlist;
        }

        public boolean isLoading() {
            return state == LoadState.LOADING;
        }

        public boolean isSaving() {
            return state == LoadState.SAVING;
        }

        public boolean isCancelled() {
            return state == LoadState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoadState.FAILED;
        }
    }

    /**
     * Builds a playlist with one track per entry of the four arrays; a cancelled expansion builds
     * nothing.
     */
    public static class PlaylistExpander {

        private enum State { PENDING, RUNNING, DONE, CANCELLED }

        public String description;
        public String author;
        public String category;
        public String imageUrl;
        private final String id;
        private final String name;
        private volatile State state = State.PENDING;
        private Playlist playlist;

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * titles, descriptions and trackTypes must each be at least as long as files, else
         * ArrayIndexOutOfBoundsException.
         */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            if (state == State.CANCELLED) {
                return this;
            }
            state = State.RUNNING;
            Playlist expanded = new Playlist(id, name);
            expanded.description = description;
            expanded.author = author;
            expanded.category = category;
            expanded.imageUrl = imageUrl;
            for (int i = 0; i < files.length; i++) {
                // Checked per track so a cancel from another thread stops the loop; the partial
                // playlist is never assigned.
                if (state == State.CANCELLED) {
                    return this;
                }
                expanded.items.add(new AudioItem(titles[i], files[i], descriptions[i], trackTypes[i]));
            }
            // Assigned only once every track is in, so build never returns a partial list.
            playlist = expanded;
            state = State.DONE;
            return this;
        }

        /** The expanded playlist, or null when the expansion was cancelled or never ran. */
        public Playlist build() {
            return state == State.DONE ? playlist : null;
        }

        public void cancel() {
            // Nothing resets CANCELLED, so every later expand call returns at once.
            state = State.CANCELLED;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }

        public boolean isPending() {
            return state == State.PENDING;
        }

        public boolean isRunning() {
            return state == State.RUNNING;
        }
    }
}
