package android.app.wallpaper;

/** Test-only: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class. */
public class WallpaperDescription {
}
