/*
 * Launches the activity that the package manager resolves for the app's launcher intent, then
 * prints the dashboard title and the text of each row. It clicks the first row, builds the
 * activity from the intent that click started, waits for its playlist, and prints each track with
 * its address. A PNG of each screen is written before AndroidHost is reset. freshApp clears the
 * app's state first, but no song server is started here.
 */
package com.elrizo.DeepikaPadukoneSongs;

import static com.elrizo.DeepikaPadukoneSongs.AndroidHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app on its host, Robolectric, from the launcher as a person would: prints what the
 * dashboard shows, opens the first page and prints its tracks, and writes a screenshot of each to
 * target/. Run by the README's start command; surefire's default names leave it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        PlayerPagesTest.freshApp();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(AndroidHost.app().getPackageName());
        String launcherClass = AndroidHost.app().getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        Activity dashboard = Robolectric.buildActivity(Class.forName(launcherClass).asSubclass(Activity.class)).setup().get();
        // Idling the main looper lets the RecyclerView lay out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView pages = dashboard.findViewById(R.id.pages);
        System.out.println("== " + dashboard.getTitle());
        // Only the rows the RecyclerView currently has as children are printed.
        for (int i = 0; i < pages.getChildCount(); i++) {
            System.out.println("  " + ((TextView) pages.getChildAt(i)).getText());
        }
        screenshot(dashboard, "target/dashboard.png");

        pages.getChildAt(0).performClick();
        // Robolectric records the started intent without launching it, so the page is built here
        // from that intent.
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        AudioplayerActivity page = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(AudioplayerActivity.class), opened).setup().get();
        waitFor("the page's playlist", () -> page.items.size() > 0);
        System.out.println("== " + page.getTitle());
        ListView tracks = page.findViewById(R.id.tracks);
        for (int i = 0; i < tracks.getCount(); i++) {
            System.out.println("  " + tracks.getItemAtPosition(i) + "  <" + page.items.get(i).path + ">");
        }
        screenshot(page, "target/page.png");
        AndroidHost.reset();
    }

    private static void screenshot(Activity activity, String file) throws IOException {
        // Idling first completes pending layout; Bitmap.createBitmap rejects a width or height of
        // zero.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot: " + file + ")");
    }
}
