/*
 * Checks BonkUtil.loadBitmap against image files written into a JUnit temporary folder. A path
 * that does not exist and a file of plain text both give null, and a large image comes back shrunk
 * by halving. The image helper writes a blank bitmap of the requested size and returns its path,
 * which each test then loads with a width limit and a flag that picks the pixel config.
 */
package com.altator.hologram;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BonkUtilTest {

    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so names like
     * 1.png can be reused in every test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only a name ending in .png is written as PNG; any other name is written as JPEG at quality
     * 90, so the extension matches the real format.
     */
    private String image(String name, int width, int height) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(name.endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void missingOrUndecodableFileGivesNull() throws Exception {
        // 0.jpg is never created in the folder, so this call covers the missing-file case.
        assertNull(BonkUtil.loadBitmap(context, folder.getRoot() + "/0.jpg", 100, true));
        File garbage = folder.newFile("1.png");
        try (FileOutputStream out = new FileOutputStream(garbage)) {
            out.write("not an image".getBytes());
        }
        assertNull(BonkUtil.loadBitmap(context, garbage.getPath(), 100, false));
    }

    @Test
    public void halvesUntilTheLimit() throws Exception {
        // The expected width of 75 is 300 halved twice (300 to 150 to 75); it stops once the width
        // is no longer above the limit of 100. With false as the last argument the config stays
        // ARGB_8888.
        Bitmap layer = BonkUtil.loadBitmap(context, image("1.png", 300, 200), 100, false);
        assertEquals(75, layer.getWidth());
        assertEquals(Bitmap.Config.ARGB_8888, layer.getConfig());
        // With a limit of 0, the 3000 by 10 image is expected at 1500, so it is halved only once,
        // not down to a single pixel. With true as the last argument the result is RGB_565.
        Bitmap base = BonkUtil.loadBitmap(context, image("0.jpg", 3000, 10), 0, true);
        assertEquals(1500, base.getWidth());
        assertEquals(Bitmap.Config.RGB_565, base.getConfig());
    }
}
