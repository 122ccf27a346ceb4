package com.eltetra.selamatpuasa;

import android.content.Context;

/**
 * Resolves the theme the app's activities run with.
 */
public final class ThemeResolver {

    private ThemeResolver() {
    }

    /**
     * @return The theme resource that the manifest gives the application, and so every activity.
     */
    public static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }
}
