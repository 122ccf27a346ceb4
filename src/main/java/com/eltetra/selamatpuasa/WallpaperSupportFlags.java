package com.eltetra.selamatpuasa;

import android.os.Build;

/**
 * Tells whether this device can set a wallpaper.
 */
public final class WallpaperSupportFlags {

    private WallpaperSupportFlags() {
    }

    /**
     * @return true where the platform has no WallpaperManager to set a wallpaper with (before
     *         API 5).
     */
    public static boolean isWallpaperDisabled() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
