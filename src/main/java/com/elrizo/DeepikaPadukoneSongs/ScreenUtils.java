package com.elrizo.DeepikaPadukoneSongs;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * The screen's orientation and size.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The screen's width in pixels when held in portrait: its shorter side.
     */
    public static int getPortraitWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The smaller side is the same in either orientation. A 480 by 800 screen gives 480
        // whether held upright or sideways.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
