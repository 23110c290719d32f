package com.altator.hologram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Decodes the theme images for the renderers.
 */
public class BonkUtil {

    /**
     * Decodes absPath with a power-of-two inSampleSize so that its longer side is at most maxSize
     * (2048 when maxSize is 0 or less). The base image is opaque (RGB_565), layers keep alpha
     * (ARGB_8888). Gives null for a missing or undecodable file.
     */
    public static Bitmap loadBitmap(Context context, String absPath, int maxSize, boolean base) {
        File file = new File(absPath);
        if (!file.isFile()) return null;
        int limit = maxSize > 0 ? maxSize : 2048;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(file, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while ((longer + sample - 1) / sample > limit) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = base ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        return decode(file, options);
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
