/*
 * Calls SongLookup.lookup for one AudioItem and waits for its result, keeping every error reported
 * along the way in heard as "<code> <message>". A remote address resolves to itself while a
 * network is active; with no active network it gives a null path and error -1 with the
 * no-connection message. A local file that exists resolves to its path; a nonexistent one gives a
 * null path and error -3 with the file-missing message.
 */
package com.elrizo.DeepikaPadukoneSongs;

import static com.elrizo.DeepikaPadukoneSongs.AndroidHost.app;
import static com.elrizo.DeepikaPadukoneSongs.AndroidHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongLookupTest {

    private final List<String> heard = new ArrayList<>();

    private LookupResult lookup(String path) {
        // A one-element array lets the anonymous listener store the result it receives.
        final LookupResult[] result = new LookupResult[1];
        SongLookup.lookup(app(), null, new AudioItem("t", path, "d", "audio"), new SongLookup.AudioLoadListener() {
            @Override
            public void onResult(LookupResult found) {
                result[0] = found;
            }

            @Override
            public void onError(String message, int code) {
                heard.add(code + " " + message);
            }
        });
        // The failure cases also end in onResult, with a null path, so this wait returns for them
        // too.
        waitFor("lookup", () -> result[0] != null);
        return result[0];
    }

    @Test
    public void aRemoteTrackWithNoConnectionFailsWithMinusOne() {
        assertEquals("http://localhost:8000/tone-a.wav", lookup("http://localhost:8000/tone-a.wav").path);
        // A null active network makes the device appear offline from here on.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(lookup("http://localhost:8000/tone-a.wav").path);
        assertEquals(List.of("-1 " + app().getString(R.string.lookup_no_connection, "http://localhost:8000/tone-a.wav")), heard);
    }

    @Test
    public void aMissingLocalFileFailsWithMinusThree() {
        // Relative to the working directory, the same stubs/songs folder the song server reads.
        assertEquals("stubs/songs/tone-a.wav", lookup("stubs/songs/tone-a.wav").path);
        assertNull(lookup("stubs/songs/none.wav").path);
        assertEquals(List.of("-3 " + app().getString(R.string.lookup_file_missing, "stubs/songs/none.wav")), heard);
    }
}
