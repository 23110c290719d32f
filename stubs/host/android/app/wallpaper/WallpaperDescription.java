// Stands in for Android 16's android.app.wallpaper.WallpaperDescription, which SDK 35 lacks but
// Robolectric's wallpaper manager shadow names in its methods; without it that shadow cannot load.
package android.app.wallpaper;

public final class WallpaperDescription {
}
