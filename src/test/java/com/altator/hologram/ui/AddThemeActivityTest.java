/*
 * Robolectric tests that drive the theme editor, AddThemeActivity, from its first pick to its
 * result, and then follow that result into MainActivity, the upload service and the two preview
 * screens. Each test builds the editor with editor() or openFromMain(). It feeds in images that
 * image() writes to the cache directory and that the Gallery provider serves through pick(). The
 * test then checks the draft directory, the preferences, the result intent and the pixels that
 * shot() takes. The helpers share the fields add, main, opened and editors, so a test must call
 * openFromMain before it hands the editor's result back to main. Native graphics mode makes the
 * captured bitmaps hold real pixels, so comparing them shows whether the preview has changed.
 */
package com.altator.hologram.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.altator.hologram.MainActivity;
import com.altator.hologram.MyRenderer2;
import com.altator.hologram.R;
import com.altator.hologram.Sprite;
import com.altator.hologram.UploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import launcher.Host;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The theme editor: picks into the draft, its live preview, save, submit, preview and the unlock dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddThemeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The editor's draft directory in external files. The tests list it for the layer files 0.jpg,
     * 1.png and 2.png and for the name and fx subdirectories.
     */
    private final File draft = new File(app.getExternalFilesDir(null), ".-2");
    private StubServer server;
    private MainActivity main;
    /**
     * The request that the FAB started. Its intent is the one the editor runs with, and it is
     * passed back to receiveResult so that main routes the editor's result to the same request
     * code.
     */
    private ShadowActivity.IntentForResult opened;
    private AddThemeActivity add;
    /**
     * Every controller built during the test, so that tearDown can pause each of them and not only
     * the one in add.
     */
    private final List<ActivityController<AddThemeActivity>> editors = new ArrayList<>();

    /** A gallery app: serves the files it is asked for, typed by their extension. */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Drops everything up to the last dot. For example, "top.png" gives "image/png" and
         * "base.jpg" gives "image/jpg".
         */
        public String getType(Uri uri) { return "image/" + uri.getLastPathSegment().replaceAll(".*\\.", ""); }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // ParcelFileDescriptor.open throws FileNotFoundException when the file is absent. So a
            // pick of a name that was never written, such as missing.jpg, fails here.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * The editor only needs a type and a file. The query and write operations return null or 0
         * and do nothing.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // A new stub server for each test, stopped again in tearDown.
        server = Host.startServer();
        Host.installStore();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // Editor.clear() is applied before the puts of the same commit. So each test begins with
        // key_terms_read as the only preference that is set.
        prefs.edit().clear().putBoolean("key_terms_read", true).commit();
        MainActivity.adsEnabled = true;
    }

    @After
    public void tearDown() {
        // Pausing stops each editor's preview updates before the server goes away.
        for (ActivityController<AddThemeActivity> editor : editors) editor.pause();
        server.stop();
    }

    /** The editor, started with the intent, stays till the test ends; its pause stops its preview updates. */
    private void editor(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and can be clicked and drawn.
        editors.add(Robolectric.buildActivity(AddThemeActivity.class, intent).setup());
        // add always points at the newest editor. Earlier ones stay in editors until tearDown.
        add = editors.get(editors.size() - 1).get();
    }

    /** The FAB of the main screen opens the editor for result. */
    private void openFromMain() throws Exception {
        main = (MainActivity) Host.launch().get();
        assertTrue(main.findViewById(R.id.fab).isShown());
        main.findViewById(R.id.fab).performClick();
        // Taking the next started activity also consumes it, so later calls see only activities
        // started after this one.
        opened = shadowOf(main).getNextStartedActivityForResult();
        editor(opened.intent);
    }

    /** An image in the gallery: a colour gradient, its left half transparent if asked. */
    private Uri image(String name, boolean transparent) throws Exception {
        // Written to the cache directory because that is where Gallery.openFile reads.
        File file = new File(app.getCacheDir(), name);
        BufferedImage img;
        if (name.endsWith(".gif")) {
            // A 1-bit palette of black and red whose last argument makes index 0 transparent. The
            // pixels are never set, so they all stay at index 0 and the whole GIF is transparent.
            img = new BufferedImage(256, 256, BufferedImage.TYPE_BYTE_INDEXED,
                    new IndexColorModel(1, 2, new byte[]{0, -1}, new byte[]{0, 0}, new byte[]{0, 0}, 0));
        } else {
            img = new BufferedImage(256, 256, transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 256; x++)
                for (int y = 0; y < 256; y++) img.setRGB(x, y, transparent && x < 128 ? 0 : 0xff000000 | x << 16 | y);
        }
        // The ImageIO format name comes from the extension, with "jpg" mapped to "jpeg". For
        // example, "middle.png" is written as "png".
        ImageIO.write(img, name.replaceAll(".*\\.", "").replace("jpg", "jpeg"), file);
        return Uri.parse("content://gallery/" + name);
    }

    /** The add-layer button, then the picker's result. */
    private void pick(Uri uri) {
        add.addLayerButton.performClick();
        // The result must name the exact intent that the click started, or the shadow cannot match
        // it to its request code. The picked Uri travels as the data of a RESULT_OK intent.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Runs whatever the editor posted to the main looper while handling the pick, so the draft
        // file and the button state are settled when pick returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickAll() throws Exception {
        // With the permission already granted, the add-layer click goes straight to the picker and
        // no permission request comes between them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Fills the three layers in order: an opaque JPEG base, then two PNGs with transparent
        // left halves.
        pick(image("base.jpg", false));
        pick(image("middle.png", true));
        pick(image("top.png", true));
    }

    /** Waits till Picasso has handed the preview the named images. */
    private static void awaitImages(CustomPreviewView view, String... fields) throws Exception {
        // Reads the private bitmap fields by reflection and fails the test if any of them is still
        // null after 5 seconds.
        assertTrue(Host.runUntil(() -> Arrays.stream(fields).allMatch(f -> ReflectionHelpers.getField(view, f) != null), 5000));
    }

    /** Waits till the view shows another picture than the given one. */
    private static Bitmap changed(View view, Bitmap before) throws Exception {
        // A one-element array, because the lambda cannot assign a local. It keeps the last shot so
        // the caller gets the changed picture without drawing again.
        Bitmap[] now = {before};
        assertTrue(Host.runUntil(() -> !(now[0] = shot(view)).sameAs(before), 5000));
        return now[0];
    }

    private static Bitmap shot(View view) {
        // The view must already be laid out. Bitmap.createBitmap throws IllegalArgumentException
        // for a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Waits for the snackbar to say the text. */
    private static void assertSnackbar(Activity activity, String text) throws Exception {
        assertTrue(text, Host.runUntil(() -> {
            // The support design library's snackbar text id. The lookup returns null until a
            // snackbar is shown.
            TextView shown = activity.findViewById(android.support.design.R.id.snackbar_text);
            return shown != null && shown.getText().toString().equals(text);
        }, 3000));
    }

    @Test
    public void fabOpensTheEditorWhosePicksFillTheDraftAndItsTiltingPreview() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        // The rotation sensor is added before the editor starts, so the preview has a sensor to
        // register with.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        openFromMain();
        assertEquals(3, opened.requestCode);
        // The default of true means the assertion passes only if the editor was started with the
        // extra set to false.
        assertFalse(opened.intent.getBooleanExtra("isFullVipAccess", true));

        // Without the storage permission, the first add-layer click requests it with request code
        // 1 instead of opening the picker.
        add.addLayerButton.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests itself. The test grants the permission
        // and then calls the callback as the system would.
        add.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(2, chooser.requestCode);
        Intent getContent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("image/*", getContent.getType());
        // Captured before any pick, to show later that the picked layers changed the drawing.
        Bitmap empty = shot(add.previewImage);

        // The chooser's intent was already taken above, so the first result is delivered to it
        // directly. Going through pick() would click again and start a new picker.
        shadowOf(add).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image("base.jpg", false)));
        pick(image("middle.png", true));
        pick(image("top.png", true));
        // Each layer is named by its index and keeps its source's extension. The JPEG base becomes
        // 0.jpg and the two PNGs become 1.png and 2.png.
        String[] files = draft.list();
        Arrays.sort(files);
        assertEquals(Arrays.asList("0.jpg", "1.png", "2.png"), Arrays.asList(files));
        // The top layer is expected to be copied byte for byte from the file the gallery served.
        assertArrayEquals(Files.readAllBytes(new File(app.getCacheDir(), "top.png").toPath()), Files.readAllBytes(new File(draft, "2.png").toPath()));
        // The button hides once three layers are in.
        assertEquals(View.GONE, add.addLayerButton.getVisibility());
        awaitImages(add.previewImage, "baseBitmap", "layer1Bitmap", "layer2Bitmap");
        Bitmap still = shot(add.previewImage);
        assertFalse(still.sameAs(empty));

        Sensor rotation = sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // Two rotation readings that differ in x, so the second describes a turn from the first.
        for (float x : new float[]{0f, 0.2f}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[]{x, 0, 0, 0}).build());
        }
        changed(add.previewImage, still);

        // Placed in a layout without a background of its own, the preview still draws its theme.
        FrameLayout frame = new FrameLayout(add);
        // A standalone preview given only a base layer, laid out at 200 by 200 in a plain
        // FrameLayout. A non-zero centre pixel shows it drew something where an empty view would
        // leave 0.
        CustomPreviewView bare = new CustomPreviewView(add);
        frame.addView(bare);
        bare.setLayerFile(0, new File(draft, "0.jpg"));
        awaitImages(bare, "baseBitmap");
        frame.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 200, 200);
        assertTrue(shot(frame).getPixel(100, 100) != 0);
    }

    @Test
    public void wrongPicksShowTheirMessagesAndKeepTheStep() throws Exception {
        // Started with no intent, so with no extras from the main screen.
        editor(null);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pick(Uri.parse("content://gallery/missing.jpg"));
        assertSnackbar(add, app.getString(R.string.error_open_selected_file));
        File big = new File(app.getCacheDir(), "big.jpg");
        try (FileOutputStream out = new FileOutputStream(big)) {
            // 9 << 19 is 4,718,592 bytes of zeros, written only so that the file's size is large.
            out.write(new byte[9 << 19]);
        }
        pick(Uri.parse("content://gallery/big.jpg"));
        assertSnackbar(add, String.format(app.getString(R.string.incorrect_fle_size), 4.0, 3));
        pick(image("base.jpg", false));
        // Saved without alpha, this PNG is rejected as a layer because it has no transparency.
        pick(image("opaque.png", false));
        assertSnackbar(add, app.getString(R.string.no_png_transparency_error));
        // The transparent GIF is refused for its type, not for a lack of transparency.
        pick(image("clear.gif", true));
        assertSnackbar(add, app.getString(R.string.incorrect_fle_type));
        // After the rejected picks, only the base is in, so the button stays.
        assertEquals(View.VISIBLE, add.addLayerButton.getVisibility());
        pick(image("middle.png", true));
        pick(image("top.png", true));
        assertEquals(View.GONE, add.addLayerButton.getVisibility());
    }

    @Test
    public void saveWritesTheThemeAndMainActivityShowsItInMyThemes() throws Exception {
        // With isRewarded set, the effects are unlocked; the last part of the unlock test shows
        // the lock text gone in that state. So the effect selection below is kept without a
        // dialog.
        prefs.edit().putBoolean("isRewarded", true).commit();
        openFromMain();
        add.saveButton.performClick();
        // Saving with no layers is refused with a toast and does not finish the editor.
        assertEquals("Please add all layer images first.", ShadowToast.getTextOfLatestToast());
        pickAll();
        awaitImages(add.previewImage, "baseBitmap", "layer1Bitmap", "layer2Bitmap");
        Bitmap plain = shot(add.previewImage);
        // Blend modes 1 and 2 for the two upper layers must change the picture compared with the
        // plain stack.
        add.layer1ModeSpinner.setSelection(1);
        add.layer2ModeSpinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shot(add.previewImage).sameAs(plain));
        Bitmap blended = shot(add.previewImage);
        add.specialFxSpinner.setSelection(1);
        awaitImages(add.previewImage, "specialFxBitmap");
        assertFalse(shot(add.previewImage).sameAs(blended));
        // Three characters, one fewer than the minimum that the toast states.
        add.editThemeNameText.setText("Oce");
        add.saveButton.performClick();
        assertEquals("You need to provide theme name. Min. 4 characters.", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        add.editThemeNameText.setText("Ocean");
        add.saveButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(0, shadowOf(add).getResultIntent().getIntExtra("key_upload_type", -1));
        // The single entry is the name followed by two digits. Here they match the layer mode
        // selections 1 and 2; the submit test, which leaves both modes at their defaults, gets
        // "00".
        assertEquals(Arrays.asList("Ocean12"), Arrays.asList(new File(draft, "name").list()));
        // The fx directory holds one entry, the selected effect position.
        assertEquals(Arrays.asList("1"), Arrays.asList(new File(draft, "fx").list()));
        // A save sets the user theme index to -2, the same id that the preview test passes as
        // current_preview_id.
        assertEquals(-2, prefs.getInt("key_user_theme_index", 0));

        // Hands the editor's result to main as if the editor had returned it for the FAB's
        // request.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertSnackbar(main, app.getString(R.string.theme_save_success));
        // Main switches its pager to page 1, where the saved theme's card must show the name
        // "Ocean".
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(Host.runUntil(() -> main.findViewById(R.id.themeNameText) != null
                && "Ocean".equals(((TextView) main.findViewById(R.id.themeNameText)).getText().toString()), 3000));
    }

    @Test
    public void submitUploadsTheThemeToTheFeedAndAFailedUploadIsRetriedOnce() throws Exception {
        List<String> results = new ArrayList<>();
        // Collects the upload service's local broadcasts in the order they arrive. run() takes
        // them from the front.
        IntentFilter filter = new IntentFilter("upload_message_success");
        filter.addAction("upload_message_fail");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getAction());
            }
        }, filter);
        openFromMain();
        pickAll();
        add.editThemeNameText.setText("Nebula Sky");
        add.editThemeAuthorText.setText("ann");
        add.editTagsText.setText("Space Art");
        // Position 9 of the categories spinner. Submitting gives upload type 1, where saving gives
        // 0.
        add.categoriesSpinner.setSelection(9);
        add.submitButton.performClick();
        assertEquals(1, shadowOf(add).getResultIntent().getIntExtra("key_upload_type", -1));
        assertEquals(Arrays.asList("Nebula Sky00"), Arrays.asList(new File(draft, "name").list()));
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertSnackbar(main, app.getString(R.string.theme_upload_started));

        // The middle layer cannot be read: the upload fails there and MainActivity resumes it from there.
        Intent upload = nextUpload();
        // Moving the middle layer away makes it unreadable to the service while the file names
        // stay the same for the retry.
        File middle = new File(draft, "1.png"), aside = new File(draft, "aside");
        middle.renameTo(aside);
        assertEquals("upload_message_fail", run(upload, results));
        Intent retry = nextUpload();
        // The retry main starts after the failure resumes at index 1, the layer that could not be
        // read.
        assertEquals(1, retry.getIntExtra("retryStartIndex", -1));
        aside.renameTo(middle);
        assertEquals("upload_message_success", run(retry, results));
        // After the successful retry, the stub server's search for "space" lists the theme, whose
        // tags were "Space Art".
        assertTrue(new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/search?offset=0&count=50&query=space&version=1.6.5")
                .build()).execute().body().string().contains("Nebula Sky"));

        // Only once: a retry that fails as well is not started again.
        middle.renameTo(aside);
        // Running the first upload again with the middle layer missing: main retries once. When
        // that retry also fails, no further upload service start follows.
        assertEquals("upload_message_fail", run(upload, results));
        assertEquals("upload_message_fail", run(nextUpload(), results));
        assertEquals(null, nextUpload());
    }

    @Test
    public void previewShowsTheUserThemeThroughTheRendererOfBothPreviewScreens() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        editor(null);
        // With no layers picked, the preview button starts nothing.
        add.previewButton.performClick();
        assertNull(shadowOf(add).getNextStartedActivity());
        pickAll();
        add.previewButton.performClick();
        // The preview goes to FullPreviewActivity with id -2 and price -1, and the id is also
        // stored in the preferences.
        Intent preview = shadowOf(add).getNextStartedActivity();
        assertEquals(new ComponentName(app, FullPreviewActivity.class), preview.getComponent());
        assertEquals(-2, preview.getIntExtra("current_preview_id", 0));
        assertEquals(-1, preview.getIntExtra("current_preview_price", 0));
        assertEquals(-2, prefs.getInt("current_preview_id", 0));
        // SetWallpaperPreviewActivity is built without an intent. This preference is set so it
        // shows the same draft theme.
        prefs.edit().putInt("current_theme_id", -2).commit();

        for (ActivityController<? extends Activity> screen : Arrays.asList(Robolectric.buildActivity(FullPreviewActivity.class, preview),
                Robolectric.buildActivity(SetWallpaperPreviewActivity.class))) {
            Activity shown = screen.setup().get();
            if (shown instanceof FullPreviewActivity) {
                assertEquals("3D Theme Preview", shown.getTitle());
                assertEquals(View.GONE, ((FullPreviewActivity) shown).buyButton.getVisibility());
            }
            View progress = shown.findViewById(R.id.progress_container);
            // The renderer is read from the visualizer view by reflection and must be registered
            // with the sensor manager once the screen is up.
            MyRenderer2 renderer = ReflectionHelpers.getField(shown.findViewById(R.id.visualizer), "renderer");
            assertTrue(shadowOf(sensors).hasListener(renderer));
            assertEquals(View.VISIBLE, progress.getVisibility());
            // There is no GL thread under Robolectric, so the renderer's surface callbacks are
            // called by hand with a null GL and a 480 by 800 surface.
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, 480, 800);
            // Each poll draws one frame. The progress overlay must hide once the renderer has
            // loaded the theme.
            assertTrue(Host.runUntil(() -> {
                renderer.onDrawFrame(null);
                return progress.getVisibility() == View.GONE;
            }, 5000));
            Sprite[] sprites = ReflectionHelpers.getField(renderer, "sprites");
            // The expected horizontal scale of the third sprite is 1.46 - 55 / 3500, about
            // 1.44429.
            assertEquals(1.46f - 55 / 3500f, sprites[2].scaleX, 1e-5f);
            // A single move event is enough for the renderer to have 15 falling stars.
            shown.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 1, 0));
            assertEquals(15, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(renderer, "fallingStars"), "count"));
            // Pausing must unregister the renderer from the sensors and finish the screen.
            screen.pause();
            assertFalse(shadowOf(sensors).hasListener(renderer));
            assertTrue(shown.isFinishing());
            // Destroying the screen recycles the renderer's background bitmap.
            screen.stop().destroy();
            assertTrue(((Bitmap) ReflectionHelpers.getField(renderer, "bgBitmap")).isRecycled());
        }
        // Neither preview screen removes the draft's layers.
        assertTrue(new File(draft, "2.png").exists());
    }

    @Test
    public void lockedEffectsAskToUnlockTheRewardUnlocksThemAndBackDiscardsTheDraft() throws Exception {
        openFromMain();
        // Without the reward, the effects are shown as locked.
        assertEquals(View.VISIBLE, add.specialFxUnlockText.getVisibility());
        // Selecting a locked effect is undone back to 0, and a dialog asks about a reward video.
        add.specialFxSpinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, add.specialFxSpinner.getSelectedItemPosition());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.reward_video_prompt), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Declining leaves the editor open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(add.isFinishing());
        // The unlock text opens the same dialog. Accepting finishes the editor with the result
        // code 10.
        add.specialFxUnlockText.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());
        // Main treats result code 10 by storing isRewarded and showing the unlock toast.
        shadowOf(main).receiveResult(opened.intent, 10, shadowOf(add).getResultIntent());
        assertTrue(prefs.getBoolean("isRewarded", false));
        assertEquals(app.getString(R.string.rewarded_ad_complete_unlock), ShadowToast.getTextOfLatestToast());
        // A second editor from main: the lock text is gone now that isRewarded is set.
        openFromMain();
        assertEquals(View.GONE, add.specialFxUnlockText.getVisibility());
        // Effect and layer mode selections are written to the preferences as soon as the looper
        // runs.
        add.specialFxSpinner.setSelection(2);
        add.layer1ModeSpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, prefs.getInt("current_theme_specialfx_mode", 0));
        assertEquals(1, prefs.getInt("current_theme_layer1_mode", 0));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pick(image("base.jpg", false));
        assertTrue(draft.exists());
        // Back deletes the whole draft directory.
        add.onBackPressed();
        assertFalse(draft.exists());
        // Defaults of 9 make the sum 0 only if both keys are stored as 0. A removed key would
        // count 9.
        assertEquals(0, prefs.getInt("current_theme_specialfx_mode", 9) + prefs.getInt("current_theme_layer1_mode", 9));
    }

    @Test
    public void premiumPreviewSellsForTheBalanceOrSendsToTheShopAndDropsAnUnboughtDownload() throws Exception {
        // The premium screen reads the id 7 and the name from these preferences, and the balance
        // from "shift".
        prefs.edit().putInt("shift", 10).putInt("current_preview_id", 7).putString("current_preview_name", "Aurora").commit();
        // The downloaded theme's directory for id 7. Each round recreates a file in it, so whether
        // the directory survives the round shows whether the download was kept.
        File download = new File(app.getExternalFilesDir(null), ".p7");
        // {price, pressed buy}: the balance covers 10 but not 11; back leaves without buying.
        for (int[] step : new int[][]{{10, 1}, {11, 1}, {10, 0}}) {
            new File(download, "0.jpg").getParentFile().mkdirs();
            new File(download, "0.jpg").createNewFile();
            Intent intent = new Intent(app, FullPreviewActivity.class).putExtra("current_preview_price", step[0]);
            ActivityController<FullPreviewActivity> screen = Robolectric.buildActivity(FullPreviewActivity.class, intent).setup();
            FullPreviewActivity full = screen.get();
            // The button names the price, with two spaces before it, as the text is built.
            assertEquals("Get it for  " + step[0], full.buyButton.getText().toString());
            assertEquals(View.GONE, full.mAdView.getVisibility());
            if (step[1] == 1) full.buyButton.performClick();
            else full.onBackPressed();
            screen.pause();
            // Only the first row buys. For {11, 1}, buy is pressed but 11 exceeds the balance; for
            // {10, 0}, back is pressed.
            boolean bought = step[0] == 10 && step[1] == 1;
            Intent result = shadowOf(full).getResultIntent();
            assertEquals(7, result.getIntExtra("key_theme_purchase_id", 0));
            // Result codes by row: {10, 1} gives RESULT_OK, {11, 1} gives 101 and {10, 0} gives
            // RESULT_CANCELED. Every row returns the purchase id 7.
            assertEquals(bought ? Activity.RESULT_OK : step[1] == 1 ? 101 : Activity.RESULT_CANCELED, shadowOf(full).getResultCode());
            assertEquals(bought ? "Aurora" : null, result.getStringExtra("current_preview_name"));
            // The download directory is kept only after a purchase. It is deleted in the other two
            // rounds.
            assertEquals(bought, download.exists());
        }
    }

    /** The next start of the upload service, or null. */
    private Intent nextUpload() {
        // Drains started services in order and skips those of other components. A skipped start is
        // consumed and will not be returned later.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (new ComponentName(app, UploadService.class).equals(started.getComponent())) return started;
        }
        return null;
    }

    /** Runs the upload service as the system does and gives its outcome. */
    private static String run(Intent upload, List<String> results) throws Exception {
        // Creating the service and sending one start command with flags 0 and start id 1 mirrors
        // how the system starts it.
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        // The service reports through a local broadcast, so this waits up to 10 seconds for the
        // first one.
        assertTrue(Host.runUntil(() -> results.size() > 0, 10000));
        // Removing the oldest result leaves the list empty for the next run, provided each run
        // sends exactly one broadcast.
        return results.remove(0);
    }
}
