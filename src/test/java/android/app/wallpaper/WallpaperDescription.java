/*
 * Empty stand-in for an API 36 class: Robolectric 4.18.1's ShadowWallpaperManager names it, and
 * android-all 15 lacks it, so WallpaperManager.getInstance() fails without it.
 */
package android.app.wallpaper;

public class WallpaperDescription {
}
