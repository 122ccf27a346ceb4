// Stand-in for a class of the host (Android 16's android.app.wallpaper.WallpaperDescription):
// Robolectric's WallpaperManager shadow names it, and the SDK 35 host lacks it. Empty.
package android.app.wallpaper;

public final class WallpaperDescription {
}
