package com.eltetra.selamatpuasa;

import android.app.Activity;
import android.content.Intent;

/**
 * The galleries' choices between ways of setting a wallpaper.
 */
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /**
     * @return true if a device older than Gingerbread must still use the ATTACH_DATA chooser;
     *         none is.
     */
    public static boolean isLegacyDevice() {
        return false;
    }

    /**
     * @return true if the system's wallpaper picker is the fallback when no app takes
     *         ATTACH_DATA; it isn't, so the galleries set the wallpaper through WallpaperManager.
     */
    public static boolean canOpenPicker() {
        return false;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void openPicker(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
