/*
 * Wallpaper service using OpenGLES2WallpaperService unchanged under this class name.
 */
package com.altator.hologram;

public class MyGL2WallpaperService extends OpenGLES2WallpaperService {
}
