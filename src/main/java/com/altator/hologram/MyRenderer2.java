/*
 * Renders a layered parallax live wallpaper with OpenGL ES 2.0. A background bitmap and two
 * overlay bitmaps are drawn as sprites, shifted by device tilt and the wallpaper scroll offset,
 * with optional rain and star effects. onSurfaceCreated builds the effect renderers, reads the
 * texture size limit and calls reloadTheme. loadTheme decodes the theme files, and the next
 * onDrawFrame turns them into sprites through loadSprites, then eases, clamps and draws them each
 * frame. Preference changes, local broadcasts and a one-second timer only set fields such as
 * needsRebuild and themeId, which the GL thread acts on at its next frame. onResume and
 * unregisterSensors pair the sensor and receiver registration, and onResume may request an
 * auto-download whose response starts DownloadService.
 */
package com.altator.hologram;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import com.data.AutoDownloadResponseJSON;
import com.improved.sensor.provider.CalibratedGyroscopeProvider;
import com.improved.sensor.provider.OrientationProvider;
import com.improved.sensor.provider.Quaternion;
import com.network.ApiClientController;
import com.network.listeners.OnAutoDownloadListener;
import com.network.listeners.OnThemeLoadedListener;
import com.altator.hologram.utils.WeatherState;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

/**
 * Serves as the preference listener, the sensor listener, the GL and wallpaper renderer, and the
 * auto-download callback, so state arrives on several threads and is read by onDrawFrame.
 */
public class MyRenderer2 implements SharedPreferences.OnSharedPreferenceChangeListener, SensorEventListener, GLSurfaceView.Renderer, OnAutoDownloadListener, GLWallpaperService.Renderer {
    /**
     * Static, so it is shared by every instance. onSurfaceCreated sets it to
     * min(GL_MAX_TEXTURE_SIZE, 2048), and loadTheme and loadSprite pass it on when decoding.
     */
    public static int maxBitmapSize;
    /**
     * The fraction of the remaining gap that lowPassFilter closes per sample; with prev 0 and
     * input 10 the result is 0.5.
     */
    static float smoothFactor = 0.05f;
    /**
     * Loaded from preferences in onResume and compared there against a six-hour window before
     * another auto-download request.
     */
    public static long lastAutoDownloadAttempt = 0L;
    private final String tag = "L2";
    /**
     * Only cancelled in releaseResources; scheduleRebuild uses its own local Timer instead.
     */
    private Timer timer = new Timer();
    private boolean invert = false;
    private Sprite sprites[];
    /**
     * The sprites array gets five slots, but loadSprites and loadSprite fill only indices 0 to 2,
     * and the draw loop skips null slots.
     */
    private int spriteCount = 5;
    /**
     * Tilt offsets that onDrawFrame clamps to [-40, 40] and divides by a per-layer multiple of
     * depth to get the translation.
     */
    private float currentX, currentY;
    /**
     * The accelerometer reading taken when baseSet was false, used as the zero point for later
     * readings.
     */
    private float baseX, baseY, baseZ;
    float scale = 1;
    int mode = 1;
    private long lastFrameTime, now, frameDelta;
    private int frameInterval;
    private int themeId;
    /**
     * Wallpaper x offset from setTouchOffset, which drives horizontal scrolling of the layers in
     * onDrawFrame.
     */
    private float touchX, touchXStep;
    private boolean touched;
    private boolean needsRedraw;
    /**
     * When true, onDrawFrame reloads the theme, and loadTheme reads from the auto directory if
     * autoChange is also on.
     */
    private boolean isAutoDownload;
    private long lastAutoDownloadTime;
    /**
     * Filled by the orientation provider; onDrawFrame reads only indices 1 and 2.
     */
    float[] eulerAngles = new float[4];
    /**
     * Static phase for the wave animation, set to 97.5 by resetAngle, advanced every frame and
     * wrapped to 0 at 179.
     */
    private static float angle;
    /**
     * The draw mode passed to Sprite.draw: layer1Mode for slot 1, layer2Mode for slot 2, and 0
     * otherwise.
     */
    private int layerMode;

    private SharedPreferences prefs = null;
    /**
     * The three bitmaps are decoded by loadTheme, wrapped into sprites by loadSprites and recycled
     * in releaseResources.
     */
    Bitmap bgBitmap = null;
    Bitmap layer1Bitmap = null;
    Bitmap layer2Bitmap = null;

    /**
     * The first file name in nameDir encodes the two layer modes, and the first file name in fxDir
     * encodes the effects mode.
     */
    private File nameDir;
    private File fxDir;
    /**
     * sin(angle), which enlarges every layer and changes the rain parameters; it is 0 when neither
     * autoMove nor cameraReset applies.
     */
    private float wave;
    private int layer1Mode;
    private int layer2Mode;
    /**
     * Selects the effects in onDrawFrame: 1 is normal rain with drops, 2 is slow rain with drops,
     * 3 is stars, 4 is stars plus falling stars, and any other value draws none.
     */
    private int specialFxMode;

    /**
     * Created in onSurfaceCreated and resized in onSurfaceChanged; which of them are drawn depends
     * on specialFxMode.
     */
    private RainRenderer rainNormal1;
    private RainRenderer rainNormal2;
    private RainRenderer rainSlow1;
    private RainRenderer rainSlow2;
    private DropsRenderer dropsRenderer;
    private RainRenderer fallingStars;
    private StarsRenderer starsRenderer;

    /**
     * Store the combined model-view-projection matrix. This matrix is passed to the sprites and effects.
     */
    private final float[] mvpMatrix = new float[16];

    /**
     * Store the projection matrix. This is used to project the scene onto a 2D viewport.
     */
    private final float[] projectionMatrix = new float[16];

    /**
     * Store the view matrix. This represents the camera position.
     */
    private final float[] viewMatrix = new float[16];
    /**
     * Used only for the aspect ratio in updateProjection.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * Kept from onSurfaceChanged so that releaseResources can pass it to Sprite.release.
     */
    private GL10 gl;

    /**
     * Store a model matrix. This matrix is used to move models from object space (where each model can be thought
     * of being located at the center of the universe) to world space.
     */
    private float[] modelMatrix = new float[16];

    /**
     * Holds a copy of mvpMatrix so that the multiply in onDrawFrame never reads and writes the
     * same array.
     */
    private float[] tempMatrix = new float[16];

    /**
     * Chooses between the gyroscope orientation provider and the accelerometer in onResume,
     * unregisterSensors, updateColorLevels and onDrawFrame.
     */
    boolean hasGyroscope;
    /**
     * Raw orientation in degrees; currentX and currentY ease toward these values in onDrawFrame.
     */
    private float targetX, targetY;
    private OrientationProvider orientationProvider = null;
    private Quaternion quaternion = new Quaternion();
    Context context;
    /**
     * In preview the theme decodes on a background thread, the directories use the ".p" prefix,
     * and sprites are drawn only once spritesLoaded is true.
     */
    private final boolean preview;
    /**
     * Volatile because the preview loading thread writes it. While false, each onDrawFrame calls
     * loadSprites.
     */
    private volatile boolean spritesLoaded;
    private boolean trailsEnabled, autoChange;
    private Sensor accelSensor;
    private SensorManager sensorManager;
    private boolean autoMove, cameraReset, wifiOnly, scrollEnabled, resetPref;
    private long lastUpdate = 1;
    private boolean landscape;
    private int bgColor, fgColor;
    /**
     * onSensorChanged copies accelerometer and magnetic readings here when trails are off.
     */
    private float[] accelValues = new float[3];
    private float[] magneticValues = new float[3];
    private float[] rotationMatrix = new float[9];
    private float[] vectorA = new float[3];
    private float[] identityMatrix3 = new float[9];
    private float[] vectorB = new float[3];
    /**
     * 180/π, so multiplying converts radians to degrees; 0.5 rad becomes about 28.6°.
     */
    final float radToDeg = 57.29578f;
    /**
     * Cleared in onSurfaceChanged, so rotating the device re-captures the accelerometer zero
     * point.
     */
    boolean baseSet = false;
    /**
     * Low-pass state that starts at zero. After the first sample v, updateSensorOffsets gets
     * currentX = v − 0.05v = 0.95v, which then decays toward 0 as the filter catches up.
     */
    float[] filteredValues = new float[3];
    private ApiClientController apiClient;
    /**
     * Set by onResume; the next frame zeroes currentX and currentY and clears it.
     */
    boolean needsReset = true;

    /**
     * Detects the gyroscope and copies preference values into fields. It also registers this
     * object as a preference listener, which releaseResources undoes.
     */
    public MyRenderer2(Context ctx, boolean isPreview) {
        super();

        this.context = ctx;
        this.preview = isPreview;

        vectorB[0] = 0;
        vectorB[1] = 0;
        vectorB[2] = 0;

        identityMatrix3[0] = 1;
        identityMatrix3[1] = 0;
        identityMatrix3[2] = 0;
        identityMatrix3[3] = 0;
        identityMatrix3[4] = 1;
        identityMatrix3[5] = 0;
        identityMatrix3[6] = 0;
        identityMatrix3[7] = 0;
        identityMatrix3[8] = 1;

        // Replaced again by reloadTheme, which discards any previous sprites.
        sprites = new Sprite[spriteCount];

        sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);

        // Gyroscope sensor available
        hasGyroscope = sensorManager.getDefaultSensor(
                Sensor.TYPE_GYROSCOPE) != null;


        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // From here on, every preference write, including the one made by themeReceiver, reaches
        // onSharedPreferenceChanged.
        prefs.registerOnSharedPreferenceChangeListener(this);
        trailsEnabled = prefs.getBoolean("trailsPref2", false);
        this.invert = prefs.getBoolean("invert", false);
        this.autoMove = prefs.getBoolean("autoMove", false);
        autoChange = prefs.getBoolean("autoChangez", false);
        wifiOnly = prefs.getBoolean("wifiOnly", true);
        cameraReset = prefs.getBoolean("cameraReset", true);
        scrollEnabled = prefs.getBoolean("scrollEnabled", true);
        resetPref = prefs.getBoolean("reset", false);

        // With the default 200 and a gyroscope, updateColorLevels gives depth = (350 − 200) × 1.2
        // = 180.
        this.bgColor = prefs.getInt("bgColorPref", 200);
        this.fgColor = prefs.getInt("fgColorPref", 200);

        apiClient = ApiClientController.getInstance();
    }


    /**
     * Scales by densityDpi / 160; at 480 dpi, 10 dp becomes 30 px.
     */
    public static float dpToPx(float dp, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        return dp * (dm.densityDpi / 160f);
    }



    /**
     * Decodes a drawable resource at full size when the VM heap limit is at least 24 MB, and at
     * half size otherwise.
     */
    public static Bitmap decodeScaledBitmap(Resources res, int resId,
                                            int reqWidth, int reqHeight) {
        // Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass fills the option dimensions without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);


        // Use a larger sample size on low-memory devices
        int scale = 1;
        // maxMemory is in bytes, so dividing by 1048576 gives megabytes. With a 16 MB heap,
        // inSampleSize becomes 2 and a 1024×1024 image decodes to 512×512.
        if (Runtime.getRuntime().maxMemory() / 1048576L >= 24)
            scale = 1;
        else
            scale = 2;

        // Decode with inSampleSize
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        // Allows the platform to reclaim the pixel memory on Android versions that honour this
        // flag.
        options.inPurgeable = true;


        return BitmapFactory.decodeResource(res, resId, options);
    }

    private void setFgColor(int pref) {
        this.fgColor = pref;
        updateColorLevels();
    }

    /**
     * Puts a sprite at the origin in slot id, scaled by 1.08 plus the deltas. If decoding or
     * construction throws, the error is logged and the slot keeps its previous value, which is
     * null after reloadTheme.
     */
    private void loadSprite(int id, int resDrawable, int maxBitmapSize, float deltaX, float deltaY) {
        if (sprites == null || context == null) return;
        try {
            sprites[id] = new Sprite(0, 0, 0, 1.08f + deltaX, 1.08f + deltaY, decodeScaledBitmap(context.getResources(), resDrawable, maxBitmapSize, maxBitmapSize));
        } catch (Exception e) {
            Log.e("XXX", "Error in load plane bitmap:  " + id);
        }
    }

    private void setAutoChange(boolean pref) {
        this.autoChange = pref;

    }

    /**
     * Builds an orthographic projection whose x range is ±aspect and y range is ±1; for 1080×1920
     * that is ±0.5625. Because the projection is orthographic, the camera distance of 5 or 3 does
     * not change sprite size.
     */
    private void updateProjection(boolean rotate, float targetY) {
        // Get new projection matrix
        final float ratio = (float) surfaceWidth / surfaceHeight;
        Matrix.orthoM(projectionMatrix, 0, -ratio, ratio, -1, 1, 0.01f, 10000);

        // Set view matrix to look at center of screen
        if (rotate && touched) {
            Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, -5f, 0f, 0f, 0f, 0f, 1f, 0.0f);
        } else {
            Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, -3f, 0f, 0f, 0f, 0f, 1f, 0.0f);
        }

        // onDrawFrame recomputes this product before each sprite, because each sprite multiplies
        // its model matrix into mvpMatrix in place.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
    }

    float colorLevel;
    /**
     * Divides the tilt offsets, so a larger depth gives less parallax movement.
     */
    float depth = 0f;

    /**
     * Forces a rebuild because the sprite scales in loadSprites depend on bgColor.
     */
    private void setBgColor(int pref) {
        this.bgColor = pref;
        updateColorLevels();
        needsRedraw = true;
        needsRebuild = true;
    }

    /**
     * Volatile because it is written by the scheduleRebuild timer thread and the preference
     * callback and read on the GL thread.
     */
    private volatile boolean needsRebuild;

    private void setWifiOnly(boolean pref) {
        this.wifiOnly = pref;

    }

    /**
     * Only marks a rebuild; loadTheme reads the theme id from preferences again anyway.
     */
    private void setThemeId(int pref) {
        this.themeId = pref;
        needsRebuild = true;
    }

    /**
     * Disables or enables the launcher activity component. DONT_KILL_APP keeps the running process
     * alive while the change is made.
     */
    private void setAppHidden(boolean pref) {
        if (pref) {
            ComponentName componentName = new ComponentName("com.altator.hologram", "com.altator.hologram.OpenActivity");
            PackageManager packageManager = context.getPackageManager();

            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else

        {
            ComponentName componentName = new ComponentName("com.altator.hologram", "com.altator.hologram.OpenActivity");

            PackageManager packageManager = context.getPackageManager();

            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    private void setAutoMove(boolean pref) {
        this.autoMove = pref;

    }

    private void setCameraReset(boolean pref) {
        this.cameraReset = pref;

    }

    private void setScrollEnabled(boolean pref) {
        this.scrollEnabled = pref;

    }

    private void setTrailsEnabled(boolean pref) {
        trailsEnabled = pref;
    }

    /**
     * touchXStep receives xStep. touched becomes true on the first offset other than 0 or 0.5 and is
     * cleared only in onResume.
     */
    public void setTouchOffset(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
        // Wallpaper offsets typically run from 0 to 1; onDrawFrame converts this value into a
        // per-layer scrollOffset.
        touchX = xOffset;
        touchXStep = xStep;
        if (!touched && xOffset != 0 && xOffset != .5f) {
            touched = true;
        }
    }


    /**
     * Does anything only when trailsEnabled is on. The first call after baseSet is cleared records
     * the zero point, and later calls derive currentX and currentY from the difference between
     * that base and the low-pass-filtered reading.
     */
    public void updateSensorOffsets(SensorEvent event) {

        if (trailsEnabled) {

            if (!baseSet) {
                baseX = event.values[0];
                baseY = event.values[1];
                baseZ = event.values[2];
                baseSet = true;
            }

            filteredValues = lowPassFilter(event.values, filteredValues);
            // invert swaps which accelerometer axis feeds which screen axis. In landscape with
            // invert on, the Y difference also changes sign.
            if (invert) {
                if (!landscape) {
                    currentY = baseX - filteredValues[0];
                    currentX = baseY - filteredValues[1];
                } else {
                    currentX = baseX - filteredValues[0];
                    currentY = -baseY + filteredValues[1];
                }
            } else {
                if (landscape) {
                    currentY = baseX - filteredValues[0];
                    currentX = baseY - filteredValues[1];
                } else {
                    currentX = baseX - filteredValues[0];
                    currentY = baseY - filteredValues[1];
                }
            }


        }

    }

    /**
     * Acts only on the "message_success" action with a non-negative themeId. Writing
     * current_theme_id triggers onSharedPreferenceChanged, which sets needsRebuild, and
     * isAutoDownload decides whether loadTheme then reads from the auto directory.
     */
    private BroadcastReceiver themeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            int themeId = intent.getIntExtra("themeId", -1);
            if (themeId >= 0 && intent.getAction().equals("message_success")) {

                isAutoDownload = intent.getBooleanExtra("isAutoDownload", false);

                prefs.edit().putInt("current_theme_id", themeId).apply();
                MyRenderer2.this.themeId = themeId;
            }

        }
    };

    /**
     * Each move event spawns three falling stars, which are visible only when specialFxMode is 4,
     * the only mode that draws fallingStars.
     */
    public void onTouchEvent(MotionEvent e) {
        if (fallingStars != null && e.getAction() == MotionEvent.ACTION_MOVE) {
            fallingStars.spawn(System.nanoTime(), 5);
            fallingStars.spawn(System.nanoTime(), 5);
            fallingStars.spawn(System.nanoTime(), 5);
        }
    }

    /**
     * On a response without an error, with an active network that satisfies the Wi-Fi rule, starts
     * DownloadService. The theme name has the two layer modes appended, the same shape loadSprites
     * parses from a file name in nameDir.
     */
    @Override
    public void onAutoDownloadResponse(AutoDownloadResponseJSON response) {

        Intent downloadIntent = new Intent(context, DownloadService.class);
        if (!response.getError()) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {

                int type = info.getType();
                // Equivalent to !wifiOnly || type == TYPE_WIFI.
                if ((wifiOnly && type == ConnectivityManager.TYPE_WIFI) || !wifiOnly) {
                    downloadIntent.putExtra("themeId", response.getThemeId());
                    downloadIntent.putExtra("themeName", response.getThemeName() + response.getLayer1mode() + response.getLayer2mode());
                    downloadIntent.putExtra("isAutoDownloadRequest", true);
                    downloadIntent.putExtra("specialFx", response.getSpecialFx());
                    context.startService(downloadIntent);
                }
            }
        }

    }



    /**
     * Called at the end of loadSprites, just before spritesLoaded becomes true.
     */
    private OnThemeLoadedListener themeLoadedListener;

    public void setThemeLoadedListener(OnThemeLoadedListener listener) {
        this.themeLoadedListener = listener;
    }

    /**
     * Moves each value of prev towards the matching input value by smoothFactor.
     *
     * @param input new data
     * @param prev  result of the previous filtering, updated in place
     */
    protected float[] lowPassFilter(float[] input, float[] prev) {
        // A null prev returns input unchanged rather than a filtered copy.
        if (prev == null) return input;
        for (int i = 0; i < input.length; i++) {
            // When prev is shorter than input, only the overlapping indices are updated; for
            // example, prev 2 and input 4 give 2.1.
            if (i < input.length && i < prev.length) {
                prev[i] = prev[i] + smoothFactor * (input[i] - prev[i]);
            }

        }

        return prev;
    }


    /**
     * Cancels the field timer, recycles the three bitmaps, releases each sprite with the stored GL
     * handle and stops listening for preference changes. After this call the sprites must not be
     * drawn.
     */
    public void releaseResources() {
        timer.cancel();
        if (bgBitmap != null) bgBitmap.recycle();
        if (layer1Bitmap != null) layer1Bitmap.recycle();
        if (layer2Bitmap != null) layer2Bitmap.recycle();
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] != null) sprites[i].release(gl);
            }
        }
        if (prefs != null) {

            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * Errors are ignored. onResume has already stored the attempt time, so the next request waits
     * out the six-hour window.
     */
    @Override
    public void onAutoDownloadError() {
    }

    /**
     * Sets spritesLoaded to true first, so onDrawFrame skips loadSprites while loadTheme is still
     * decoding; loadTheme sets it to false when done, and the next frame builds the sprites. Until
     * then the fresh array is all null and nothing is drawn.
     */
    public void reloadTheme() {
        spritesLoaded = true;
        sprites = new Sprite[spriteCount];

        if (preview) {
            // In preview, decoding runs off the GL thread; otherwise it blocks the calling thread
            // until the bitmaps are ready.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    loadTheme();
                }
            }).start();
        } else {
            loadTheme();
        }

    }

    private String themeDir;

    /**
     * Resolves the theme directories, then decodes the background and the two layers into the
     * bitmap fields. It ends by handing off to the GL thread through spritesLoaded.
     */
    private void loadTheme() {


        if (preview) {
            themeId = prefs.getInt("current_preview_id", 0);
            nameDir = new File(context.getExternalFilesDir(null) +
                    "/.p" + themeId + "/name");
            fxDir = new File(context.getExternalFilesDir(null) +
                    "/.p" + themeId + "/fx");
        } else {
            // When MainActivity.liveWallpaperPending is set, the wallpaper shows the preview theme
            // id instead of the current theme id.
            themeId = MainActivity.liveWallpaperPending ? prefs.getInt("current_preview_id", 0) : prefs.getInt("current_theme_id", 0);
            nameDir = new File(context.getExternalFilesDir(null) +
                    "/." + themeId + "/name");
            fxDir = new File(context.getExternalFilesDir(null) +
                    "/." + themeId + "/fx");
        }

        StringBuilder builder = new StringBuilder();
        // In preview, theme id 12 resolves to <external files>/.p12; a negative id falls back to
        // the "." prefix.
        if (preview)
            themeDir = themeId >= 0 ? builder.append(context.getExternalFilesDir(null)).append("/.p").append(themeId).toString() : builder.append(context.getExternalFilesDir(null)).append("/.").append(themeId).toString();
        else
            themeDir = builder.append(context.getExternalFilesDir(null)).append("/.").append(themeId).toString();
        // An auto-downloaded theme overrides all three paths with the auto directory, but only
        // when autoChange is on.
        if (autoChange) {
            if (isAutoDownload) {
                themeDir = context.getExternalFilesDir(null) + "/auto/";
                nameDir = new File(context.getExternalFilesDir(null) +
                        "/auto/name");
                fxDir = new File(context.getExternalFilesDir(null) +
                        "/auto/fx");
            }
        }
        // Each theme directory is expected to hold 0.jpg for the background and 1.png and 2.png
        // for the layers.
        String bgPath = themeDir + "/0.jpg";

        String layer1Path = themeDir + "/1.png";

        String layer2Path = themeDir + "/2.png";

        // A null background later makes loadSprites fall back to the icon drawable and schedule a
        // retry.
        bgBitmap = BonkUtil.loadBitmap(context, bgPath, maxBitmapSize, true);
        if (layer1Path != null && !layer1Path.isEmpty())
            layer1Bitmap = BonkUtil.loadBitmap(context, layer1Path, maxBitmapSize, false);
        if (layer2Path != null && !layer2Path.isEmpty())
            layer2Bitmap = BonkUtil.loadBitmap(context, layer2Path, maxBitmapSize, false);

        // Tells onDrawFrame that fresh bitmaps are ready to be wrapped into sprites.
        spritesLoaded = false;
        Log.d("XXX", "MEMORY AFTER max:  ");
    }

    /**
     * Reads the effects and layer modes from file names, then builds sprites 0 to 2 with scales
     * that grow toward the front layer.
     */
    private void loadSprites() {
        // Only the first entry from listFiles is read; a name that is not a number gives mode 0,
        // and a missing or empty directory falls back to the stored preference.
        File[] fileArray = fxDir.listFiles();
        if (fileArray != null && fileArray.length > 0) {
            String name = fileArray[0].getName();

            try {
                specialFxMode = Integer.parseInt(name);
            } catch (NumberFormatException e) {
                specialFxMode = 0;
            }
        } else {
            specialFxMode = prefs.getInt("current_theme_specialfx_mode", 0);
        }

        fileArray = nameDir.listFiles();
        if (fileArray != null && fileArray.length > 0) {
            String name = fileArray[0].getName();
            // layer modes are encoded in the last two characters of the name
            if (name.length() > 2 && (name.charAt(name.length() - 1) == '0' || name.charAt(name.length() - 1) == '1' || name.charAt(name.length() - 1) == '2')) {
                try {
                    layer1Mode = Integer.parseInt(String.valueOf(name.charAt(name.length() - 2)));
                    layer2Mode = Integer.parseInt(String.valueOf(name.charAt(name.length() - 1)));
                } catch (NumberFormatException e) {
                }
            }
        } else {
            layer1Mode = prefs.getInt("current_theme_layer1_mode", 0);
            layer2Mode = prefs.getInt("current_theme_layer2_mode", 0);
        }

        // Landscape adds 1 to both scales. A bgColor of 200 then subtracts 55 / 3500 ≈ 0.0157, so
        // the portrait background scale is about 1.298; a bgColor of 255 subtracts nothing.
        float scaleDeltaX = landscape ? 1 : 0;
        float scaleDeltaY = landscape ? 1 : 0;

        scaleDeltaX -= (255 - bgColor) / 3500f;
        scaleDeltaY -= (255 - bgColor) / 3500f;

        if (bgBitmap != null) {

            // The layer sprites are created only when the background exists, and each one
            // independently only if its bitmap decoded.
            sprites[0] = new Sprite(0, 0, 0, 1.314f + scaleDeltaX, 1.314f + scaleDeltaY, bgBitmap);
            if (layer1Bitmap != null)
                sprites[1] = new Sprite(0, 0, 0, 1.38f + scaleDeltaX, 1.38f + scaleDeltaY, layer1Bitmap);
            if (layer2Bitmap != null)
                sprites[2] = new Sprite(0, 0, 0, 1.46f + scaleDeltaX, 1.46f + scaleDeltaY, layer2Bitmap);
        } else {
            // Fills all three slots with the icon and marks a rebuild after one second. Each retry
            // reaches this branch again while the background is still missing, so it repeats about
            // once a second.
            scheduleRebuild();
            loadSprite(0, R.drawable.icon, maxBitmapSize, scaleDeltaX, scaleDeltaY);
            loadSprite(1, R.drawable.icon, maxBitmapSize, scaleDeltaX, scaleDeltaY);
            loadSprite(2, R.drawable.icon, maxBitmapSize, scaleDeltaX, scaleDeltaY);

        }


        if (themeLoadedListener != null) themeLoadedListener.onThemeLoaded();
        spritesLoaded = true;
    }

    /**
     * Sets needsRebuild once, 1000 ms later, so the next frame reloads the theme. The Timer ends
     * its thread once the task has run.
     */
    private void scheduleRebuild() {
        // A local Timer, separate from the field timer, so cancelling it does not affect
        // releaseResources.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                needsRebuild = true;
                timer.cancel();
            }
        }, 1000L);
    }


    /**
     * Registers for four actions, but onReceive reacts only to "message_success". onResume calls
     * this method, and unregisterSensors undoes it.
     */
    private void registerThemeReceiver() {
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("message_fail");
        intentFilter.addAction("message_success");
        intentFilter.addAction("upload_message_fail");
        intentFilter.addAction("upload_message_success");
        mgr.registerReceiver(themeReceiver, intentFilter);
    }

    /**
     * Listens to the accelerometer at the fastest rate; onResume uses it only on devices without a
     * gyroscope.
     */
    public void registerSensors() {
        if (sensorManager == null && context != null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        if (sensorManager != null)
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * With a gyroscope, fgColor 200 gives colorLevel 150 and bgColor 200 gives depth 180, so
     * currentX 40 moves the background by 40 / 243 ≈ 0.165. Without one, depth is fixed at 40, and
     * the same tilt moves it by 40 / 54 ≈ 0.74.
     */
    public void updateColorLevels() {
        if (!hasGyroscope) {
            colorLevel = this.fgColor;
        } else {
            colorLevel = ((350 - this.fgColor) / 1f);
        }

        if (hasGyroscope) {
            depth = ((350 - this.bgColor) * 1.2f);
        } else {
            depth = 40f;
        }
    }

    /**
     * Mirrors the registration in onResume: the sensor listener without a gyroscope, the
     * orientation provider with one, plus the theme receiver.
     */
    public void unregisterSensors() {

        if (!hasGyroscope) {
            if (sensorManager != null)
                sensorManager.unregisterListener(this);
        } else {
            if (orientationProvider != null)
                orientationProvider.stop();
        }
        if (themeReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(themeReceiver);
        }
    }

    /**
     * Starts a fresh orientation source, resets the animation phase and the touch flag, and
     * reloads the auto-download state from preferences. It may then request a new theme.
     */
    public void onResume() {
        needsReset = true;
        if (!hasGyroscope) {
            registerSensors();
        } else {
            orientationProvider = new CalibratedGyroscopeProvider(sensorManager);
            orientationProvider.start();
        }

        resetAngle();

        registerThemeReceiver();
        touched = false;

        if (prefs != null) {
            isAutoDownload = prefs.getBoolean("key_need_reload", false);
            lastAutoDownloadTime = prefs.getLong("lastAutoDownloadT", 0);
            lastAutoDownloadAttempt = prefs.getLong("lastAutoDownloadAttempt", 0);
        }

        // Ask for a new theme at most every six hours
        if (autoChange && !preview && (System.currentTimeMillis() - lastAutoDownloadTime) > 120000L && System.currentTimeMillis() - lastAutoDownloadAttempt > 21600000L) {
            if (apiClient == null) {
                apiClient = ApiClientController.getInstance();
            }
            // The attempt time is stored before the network check, so a failed or skipped request
            // still waits six hours. The condition above also needs two minutes (120000 ms) since
            // the last download.
            prefs.edit().putLong("lastAutoDownloadAttempt", System.currentTimeMillis()).apply();
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {

                int type = info.getType();
                if ((wifiOnly && type == ConnectivityManager.TYPE_WIFI) || !wifiOnly) {
                    apiClient.requestAutoDownload(this);
                }

            }
        }
    }


    public void onDestroy() {
        this.releaseResources();
    }

    /**
     * onDrawFrame adds 0.011 per frame while angle is below 99 and cameraReset applies, so wave
     * animates for about 137 frames after a reset and then holds.
     */
    public void resetAngle() {
        angle = 97.5f;

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Each frame applies any pending rebuild, builds sprites if needed, and caps the frame rate.
     * It then advances the wave, eases the tilt offsets, and draws each layer with its effects.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Clears key_need_reload so that the next onResume does not trigger another reload.
        if (needsRebuild || isAutoDownload) {
            reloadTheme();
            needsRebuild = false;
            isAutoDownload = false;
            prefs.edit().putBoolean("key_need_reload", false).apply();
        }
        if (!spritesLoaded) loadSprites();

        // Limit the frame rate
        now = System.currentTimeMillis();
        frameDelta = now - lastFrameTime;
        frameInterval = trailsEnabled ? 30 : 20;
        try {
            if (frameDelta < frameInterval) Thread.sleep(frameInterval - frameDelta);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        lastFrameTime = System.currentTimeMillis();



        if (sprites == null) return;
        if (angle < 179f) {
            angle += 0.006f;
        } else {
            angle = 0;
        }


        // autoMove keeps the wave running while trails are off. cameraReset alone runs it only
        // until angle passes 99, after which wave keeps its last value.
        if ((autoMove && !trailsEnabled) || cameraReset) {
            if (autoMove || angle < 99f) {
                angle += 0.005f;
                wave = (float) Math.sin(angle);
            }
            if (autoMove) {
                autoMoveSin = (float) Math.sin(angle);
            }
        } else {
            wave = autoMoveSin = 0;
        }

        if (needsReset) {
            needsReset = false;
            currentX = currentY = 0;
        }
        if (orientationProvider != null) {
            orientationProvider.getQuaternion(quaternion);
            orientationProvider.getEulerAngles(eulerAngles);

            // convert the angles from radians to degrees
            if (invert) {
                // The Euler axis used for each screen axis depends on invert and orientation;
                // landscape without invert also negates Y.
                if (landscape) {
                    targetY = eulerAngles[1] * radToDeg;
                    targetX = eulerAngles[2] * radToDeg;
                } else {
                    targetY = eulerAngles[2] * radToDeg;
                    targetX = eulerAngles[1] * radToDeg;
                }
            } else {
                if (landscape) {
                    targetY = -(eulerAngles[2] * radToDeg);
                    targetX = eulerAngles[1] * radToDeg;
                } else {
                    targetY = eulerAngles[1] * radToDeg;
                    targetX = eulerAngles[2] * radToDeg;
                }
            }
        }

        // Move the current offsets towards the target; trails smooth more
        if (hasGyroscope) {

            // Because the step is the gap divided by 2.9 or 1.8, every non-zero gap exceeds the
            // step, so the offset closes that fraction each frame. For target 10 from 0, it moves
            // to 3.45 with trails and to 5.56 without.
            if (trailsEnabled) {
                stepY = Math.abs(targetY - currentY) / 2.9f;
                stepX = Math.abs(targetX - currentX) / 2.9f;
            } else {
                stepY = Math.abs(targetY - currentY) / 1.8f;
                stepX = Math.abs(targetX - currentX) / 1.8f;
            }

            if (currentX < targetX - stepX) {
                currentX += stepX;
            }
            if (currentX > targetX + stepX) {
                currentX -= stepX;
            }
            if (currentY < targetY - stepY) {
                currentY += stepY;
            }
            if (currentY > targetY + stepY) {
                currentY -= stepY;
            }
        }

        // Keeps the current offsets within [-40, 40], which bounds the parallax shift; the target
        // is overwritten as well.
        if (currentY < -40) {
            currentY = -40;
            targetY = -40;
        }
        if (currentY > 40) {
            currentY = 40;
            targetY = -40;
        }
        if (currentX < -40) {
            currentX = -40;
            targetX = -40;
        }
        if (currentX > 40) {
            currentX = 40;
            targetX = -40;
        }


        updateProjection(true, 1);

        // In preview, drawing waits until loadSprites has finished.
        if (!preview || (preview && spritesLoaded)) {
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] == null)
                    continue;


                if (i == 1) {
                    layerMode = layer1Mode;

                } else if (i == 2) {
                    layerMode = layer2Mode;
                } else {
                    layerMode = 0;
                }
                // Restores mvpMatrix to projection × view, since the previous sprite left its
                // model transform multiplied in.
                Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);

                // Set the position of the sprite and draw it.
                Matrix.setIdentityM(modelMatrix, 0);

                // scrollOffset is a field, so it keeps its last value when scrolling is off or
                // untouched. For the background, touchX 0.5 gives −0.00625 and touchX 1 gives
                // −0.5125.
                if (i == 0) {
                    if (scrollEnabled && touched && !landscape)
                        scrollOffset = -touchX + 0.5f - touchX / 80f;
                    Matrix.translateM(modelMatrix, 0, sprites[i].x - scrollOffset + currentX / (depth * 1.35f), sprites[i].y - currentY / (depth * 1.35f), 0);

                    Matrix.scaleM(modelMatrix, 0, sprites[i].scaleX + wave / 18f, sprites[i].scaleY + wave / 18f, 1);
                }
                if (i == 1) {
                    if (scrollEnabled && touched && !landscape)
                        scrollOffset = +0.075f - touchX + 0.5f - touchX / 15f;
                    // Across the three layers, the tilt divisors 1.35, 2.1 and 4.5 and the scroll
                    // divisors 80, 15 and 8 make each layer move differently. The wave scale
                    // divisors 18, 8.5 and 5 enlarge the front layers most.
                    Matrix.translateM(modelMatrix, 0, sprites[i].x - scrollOffset + currentX / (depth * 2.1f), sprites[i].y - currentY / (depth * 2.1f), 0);
                    Matrix.scaleM(modelMatrix, 0, sprites[i].scaleX + wave / 8.5f, sprites[i].scaleY + wave / 8.5f, 1);
                }
                if (i == 2) {
                    if (scrollEnabled && touched && !landscape)
                        scrollOffset = +0.075f - touchX + 0.5f - touchX / 8f;
                    Matrix.translateM(modelMatrix, 0, sprites[i].x - scrollOffset + currentX / (depth * 4.5f), sprites[i].y - currentY / (depth * 4.5f), 0);
                    Matrix.scaleM(modelMatrix, 0, sprites[i].scaleX + wave / 5f, sprites[i].scaleY + wave / 5f, 1);
                }

                // Android's multiplyMM leaves the result undefined when it overlaps an input, so
                // mvpMatrix is cloned before it is multiplied into.
                tempMatrix = mvpMatrix.clone();
                Matrix.multiplyMM(mvpMatrix, 0, tempMatrix, 0, modelMatrix, 0);
                sprites[i].draw(mvpMatrix, layerMode);
                // The effects reuse the layer's final matrix, so they move with the layer they
                // follow: rain after layers 0 and 2, and drops after layer 2.
                if (specialFxMode == 1) {
                    if (i == 0) {
                        rainNormal1.draw(mvpMatrix, 5 + (wave * 3));
                    }
                    if (i == 2) {
                        rainNormal2.draw(mvpMatrix, 9 + (wave * 10));
                        dropsRenderer.draw(mvpMatrix);
                    }
                }
                if (specialFxMode == 2) {
                    if (i == 0) {
                        rainSlow1.draw(mvpMatrix, 5 + (wave * 3));
                    }
                    if (i == 2) {
                        rainSlow2.draw(mvpMatrix, 9 + (wave * 10));
                        dropsRenderer.draw(mvpMatrix);
                    }
                }
                if ((specialFxMode == 3 || specialFxMode == 4) && i == 0) {
                    starsRenderer.draw(mvpMatrix, 5 + (wave * 3));
                }
                if (specialFxMode == 4 && i == 0) {
                    fallingStars.draw(mvpMatrix, 0);
                }
            }
        }
    }

    /**
     * With trails on, accelerometer events drive updateSensorOffsets directly; otherwise the raw
     * values are only copied.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                if (trailsEnabled) {
                    updateSensorOffsets(event);
                    return;
                }
                System.arraycopy(event.values, 0, accelValues, 0, 3);
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, magneticValues, 0, 3);
                break;
        }
    }

    /**
     * Each known key updates one field through its setter. A null key reapplies every setting,
     * including the launcher component state.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key != null) {
            if (key.equals("current_theme_id")) {
                setThemeId(prefs.getInt("current_theme_id", 0));
                return;
            }
            if (key.equals("trailsPref2")) {

                setTrailsEnabled(prefs.getBoolean("trailsPref2", true));
                return;
            }
            if (key.equals("fgColorPref")) {
                setFgColor(prefs.getInt("fgColorPref", fgColor));
                return;
            }
            if (key.equals("bgColorPref")) {

                setBgColor(prefs.getInt("bgColorPref", bgColor));
                return;
            }
            if (key.equals("invert")) {
                setInvert(prefs.getBoolean("invert", false));
                return;
            }
            if (key.equals("hideApp")) {
                setAppHidden(prefs.getBoolean("hideApp", false));
                return;
            }
            if (key.equals("autoMove")) {
                setAutoMove(prefs.getBoolean("autoMove", false));
                return;
            }
            if (key.equals("cameraReset")) {
                setCameraReset(prefs.getBoolean("cameraReset", true));
                return;
            }
            if (key.equals("scrollEnabled")) {
                setScrollEnabled(prefs.getBoolean("scrollEnabled", true));
                return;
            }
            if (key.equals("autoChangez")) {
                setAutoChange(prefs.getBoolean("autoChangez", false));
            }
            if(key.equals("wifiOnly")) {
                setWifiOnly(prefs.getBoolean("wifiOnly", true));
            }
        } else {
            setTrailsEnabled(prefs.getBoolean("trailsPref2", true));
            setThemeId(prefs.getInt("current_theme_id", 0));
            setFgColor(prefs.getInt("fgColorPref", fgColor));
            setBgColor(prefs.getInt("bgColorPref", bgColor));
            setInvert(prefs.getBoolean("invert", false));
            setAppHidden(prefs.getBoolean("hideApp", false));
            setAutoMove(prefs.getBoolean("autoMove", false));
            setCameraReset(prefs.getBoolean("cameraReset", true));
            setScrollEnabled(prefs.getBoolean("scrollEnabled", true));
            setAutoChange(prefs.getBoolean("autoChangez", false));
            setWifiOnly(prefs.getBoolean("wifiOnly", true));
        }
    }

    private void setInvert(boolean pref) {
        this.invert = pref;
    }


    private float scrollOffset;
    private float stepY;
    private float stepX;

    private float autoMoveSin;

    /**
     * Re-captures the accelerometer base and forwards the new size to the effect renderers, which
     * onSurfaceCreated must already have created. A square surface counts as portrait.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        baseSet = false;
        this.gl = gl;
        surfaceWidth = width;
        surfaceHeight = height;

        rainNormal1.onSurfaceChanged(gl, width, height);
        rainNormal2.onSurfaceChanged(gl, width, height);
        rainSlow1.onSurfaceChanged(gl, width, height);
        starsRenderer.onSurfaceChanged(gl, width, height);
        rainSlow2.onSurfaceChanged(gl, width, height);
        dropsRenderer.onSurfaceChanged(gl, width, height);
        fallingStars.onSurfaceChanged(gl, width, height);

        if (width > height) landscape = true;
        else landscape = false;

        baseSet = false;
    }

    /**
     * Creates the effect renderers whenever the GL context is created, seeding each with
     * System.nanoTime.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        rainNormal1 = new RainRenderer(context, System.nanoTime(), 1, WeatherState.NORMAL_RAIN);
        rainNormal2 = new RainRenderer(context, System.nanoTime(), 2, WeatherState.NORMAL_RAIN);
        rainSlow1 = new RainRenderer(context, System.nanoTime(), 1, WeatherState.SLOW_MOTION_RAIN);
        rainSlow2 = new RainRenderer(context, System.nanoTime(), 2, WeatherState.SLOW_MOTION_RAIN);
        dropsRenderer = new DropsRenderer(context, System.nanoTime(), 1, WeatherState.NORMAL_RAIN);
        starsRenderer = new StarsRenderer(context);
        fallingStars = new RainRenderer(context, System.nanoTime(), 7, WeatherState.FALLING_STARS);

        int[] buffer = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, buffer, 0);
        // Caps the texture size at 2048; a device reporting 4096 decodes at up to 2048.
        maxBitmapSize = Math.min(buffer[0], 2048);

        // Without a gyroscope the accelerometer drives the movement
        if (!hasGyroscope) {
            // Without a gyroscope, the accelerometer path in onSensorChanged and
            // updateSensorOffsets is the only source of movement.
            trailsEnabled = true;
        }

        if (trailsEnabled) {

            accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        updateColorLevels();
        // Runs after maxBitmapSize is set, because loadTheme passes that value to the decoder.
        reloadTheme();
    }
}
