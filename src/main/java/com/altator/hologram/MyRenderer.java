/*
 * Renders up to three textured planes from a theme as a layered parallax image that moves with
 * device tilt, using OpenGL ES 1.x calls through GL10. Preference callbacks, sensor events and the
 * GL surface callbacks all write shared fields such as trails, invert, the colors, rotationX/Y and
 * needsReload, and onDrawFrame reads them every frame. onSurfaceCreated has to run before the
 * first frame, because it stores the GL handle, caps maxTextureSize, reads the layer blend modes
 * and sets depth through updateScale. Each frame limits its rate, reloads the theme when needed,
 * turns tilt into per-plane translations and draws the planes with their blend functions.
 */
package com.altator.hologram;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;

import com.improved.sensor.provider.OrientationProvider;
import com.improved.sensor.provider.Quaternion;
import com.network.listeners.OnThemeLoadedListener;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class MyRenderer implements SharedPreferences.OnSharedPreferenceChangeListener, SensorEventListener, GLSurfaceView.Renderer, GLWallpaperService.Renderer {

    private OnThemeLoadedListener themeListener;
    /**
     * While false, the next handleTilt takes its reading as the zero reference in baseX/Y/Z;
     * onSurfaceChanged clears it on every size change.
     */
    boolean sensorInitialized;
    private SharedPreferences preferences;
    private float[] magnetValues = new float[3];
    private float[] accelValues = new float[3];
    /**
     * Low-pass filtered accelerometer reading kept between events by smoothValues; null until the
     * first tilt event seeds it.
     */
    float[] smoothedValues;

    Bitmap baseBitmap;
    Bitmap layer1Bitmap;
    Bitmap layer2Bitmap;
    Context context;
    private OrientationProvider orientationProvider;

    private boolean previewMode;
    private String themeDir;
    private int layer1Mode;
    private int layer2Mode;


    /**
     * 1 in portrait and -1 in landscape; it multiplies the horizontal translation so its sign
     * flips when the surface is wide.
     */
    int direction;

    private boolean parallaxEnabled;
    /**
     * Share of the gap to a new reading closed on each event; static, so every renderer instance
     * uses the same value.
     */
    static float smoothFactor = 0.05f;

    // The offsets
    private float offsetX;
    /**
     * Set in onSurfaceChanged when width > height; it swaps the tilt axes and makes loadTheme
     * build larger planes.
     */
    private boolean landscape;
    private boolean scrollEnabled;
    /**
     * One-shot flag: onDrawFrame clears it and zeroes rotationX and rotationY on the same frame.
     */
    boolean resetOffsets;
    /**
     * Accelerometer reading captured when sensorInitialized is false; with trails, rotations are
     * differences from it.
     */
    private float baseX, baseY, baseZ;
    /**
     * A magnitude of 45 or more leaves that axis's plane translation unchanged, and the scene is
     * also rotated by one eighth of each value.
     */
    private float rotationX, rotationY;
    /**
     * sin(swayPhase) while cameraReset runs, zeroed when neither cameraReset nor autoMove without
     * trails is active; applyPlaneScale divides it down.
     */
    private float zoomAmount;


    /**
     * Sideways drift equal to sin(swayPhase) while autoMove is on, mixed into the horizontal
     * translation of every plane.
     */
    private float swayAmount;
    /**
     * Filled by orientationProvider in radians each frame without trails; onDrawFrame multiplies
     * entries 1 and 2 by 57.29578 (180/π) to get degrees.
     */
    float[] eulerAngles;
    private boolean trails, invert, autoMove, cameraReset;
    /**
     * Index 0 is the background, 1 and 2 the overlay layers; drawn in index order, so later layers
     * blend over earlier ones.
     */
    private Plane[] planes;
    private int planeCount = 3;
    private int themeId;
    float depth;
    float scaleX;
    private int bgColor;
    private int fgColor;
    /**
     * Volatile because the timer thread and preference callbacks set it while the GL thread reads
     * it in onDrawFrame.
     */
    private volatile boolean needsReload;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Quaternion quaternion;
    private long lastFrameTime;
    private long frameTime;
    private long elapsed;
    private int frameDelay;
    /**
     * Handle kept from onSurfaceCreated so onDrawFrame can delete the old planes' textures before
     * a reload.
     */
    private GL10 gl;
    /**
     * Volatile: in preview mode loadTheme runs on its own thread, and onDrawFrame skips drawing
     * until it clears this flag.
     */
    private volatile boolean loading;
    /**
     * Static phase for sway and zoom; it rises every frame and wraps to 0 at 179.
     */
    private static float swayPhase;
    /**
     * The GL limit capped at 2048 in onSurfaceCreated and passed to every bitmap loader.
     */
    public static int maxTextureSize;
    /**
     * While false, onSurfaceCreated forces trails on.
     */
    boolean skipSensors;


    /**
     * Decodes a bitmap from a resource. The requested width and height are not
     * used; the image is decoded at half resolution when the heap is small.
     *
     * @return a bitmap decoded from a resource
     */
    public static Bitmap decodeScaledBitmap(Resources res, int resId,
                                            int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Sample size depends on the available heap
        if (Runtime.getRuntime().maxMemory() / (1024 * 1024) >= 24) {
            options.inSampleSize = 1;
        } else {
            options.inSampleSize = 2;
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;

        // BitmapFactory returns null here if the resource cannot be decoded.
        return BitmapFactory.decodeResource(res, resId, options);
    }


    /**
     * fgColor only feeds scaleX, so updateScale runs at once; unlike setBgColor no reload is
     * requested.
     */
    private void setFgColor(int color) {
        fgColor = color;

        updateScale();
    }

    /**
     * Fallback loader for when the theme background is missing; null planes are skipped, and an
     * exception from decoding or setBitmap is logged so the remaining planes still load.
     */
    private void loadPlaneBitmap(Plane plane, int resId, int maxTextureSize) {

        if (plane != null && context != null)

            try {
                plane.setBitmap(
                        decodeScaledBitmap(context.getResources(),
                                resId, maxTextureSize, maxTextureSize));


            } catch (Exception e) {
                Log.e("XXX", "Error in load plane bitmap:  " + resId);
            }
    }


    /**
     * Runs only while cameraReset is on: the background shrinks as zoomAmount grows and layers 1
     * and 2 grow, layer 2 fastest. Example at zoomAmount 1: plane 0 scales 0.81 × 0.873, plane 1
     * 1.167, plane 2 1.293.
     */
    private void applyPlaneScale(GL10 gl, int p) {

        if (cameraReset) {
            if (p == 0)
                gl.glScalef(0.91f - (zoomAmount / 10), 0.94f - (zoomAmount / 15), 1f);
            if (p == 1)
                gl.glScalef(1.1f + (zoomAmount / 15), 1.1f + (zoomAmount / 15), 1f);
            if (p == 2)
                gl.glScalef(1.15f + (zoomAmount / 7), 1.15f + (zoomAmount / 7), 1f);
        }
    }

    /**
     * Enables or disables the OpenActivity component of this package; DONT_KILL_APP keeps the
     * running process alive through the change.
     */
    private void setAppHidden(boolean hide) {
        if (hide) {
            ComponentName componentName = new ComponentName("com.altator.hologram", "com.altator.hologram.OpenActivity");
            PackageManager packageManager = context.getPackageManager();
            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else {
            ComponentName componentName = new ComponentName("com.altator.hologram", "com.altator.hologram.OpenActivity");
            PackageManager packageManager = context.getPackageManager();
            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * bgColor also sets the plane sizes in loadTheme, so besides updateScale the next frame
     * rebuilds the planes.
     */
    private void setBgColor(int color) {
        bgColor = color;
        updateScale();
        needsReload = true;
    }

    private void setInvert(boolean invert) {
        this.invert = invert;
    }

    /**
     * Builds the planes and loads their bitmaps from the theme directory. The layers get
     * depthOffset 0, 0.1 and 0.15 and depthScale 1, 1.8 and 4.5, so nearer layers move less per
     * unit of tilt. It expects reloadTheme to have allocated planes.
     */
    private void loadTheme() {

        float widthDelta = 0;
        float heightDelta = 0;
        if (landscape) {
            widthDelta = 3;
            heightDelta = 2;
        }

        // These deltas feed the plane width and height, not its position. bgColor 255 adds
        // nothing; bgColor 0 takes 0.464 off each, so a portrait plane is 3.29 × 3.34 instead of
        // 3.75 × 3.8. Landscape adds 3 and 2 first.
        widthDelta = widthDelta - (255 - bgColor) / 550f;
        heightDelta = heightDelta - (255 - bgColor) / 550f;

        planes[0] = new Plane(5.5f - 1.75f + widthDelta, 3.8f + heightDelta, 0, 0,
                0.0f, 1.0f);


        // Preview themes with a non-negative id live under ".p<id>"; negative ids and every
        // non-preview theme use ".<id>", so id -3 gives ".-3".
        if (previewMode) {
            if (themeId >= 0) {
                themeDir = context.getExternalFilesDir(null) + "/.p" + themeId;
            } else {
                themeDir = context.getExternalFilesDir(null) + "/." + themeId;
            }
        } else
            themeDir = context.getExternalFilesDir(null) + "/." + themeId;


        // Fixed file names inside the theme directory: 0.jpg for the background, 1.png and 2.png
        // for the layers.
        String bgPath = themeDir + "/0.jpg";
        String layer1Path = themeDir + "/1.png";
        String layer2Path = themeDir + "/2.png";

        baseBitmap = BonkUtil.loadBitmap(context, bgPath,
                maxTextureSize, true);

        if (layer1Path != null && !layer1Path.isEmpty()) {

            planes[1] = new Plane(5.5f - 1.75f + widthDelta, 3.8f + heightDelta, 0, 0, 0.1f, 1.8f);
            layer1Bitmap = BonkUtil.loadBitmap(context, layer1Path,
                    maxTextureSize, false);
        }

        if (layer2Path != null && !layer2Path.isEmpty()) {

            planes[2] = new Plane(5.5f - 1.75f + widthDelta, 3.8f + heightDelta, 0, 0, 0.15f, 4.5f);

            layer2Bitmap = BonkUtil.loadBitmap(context, layer2Path,
                    maxTextureSize, false);
        }

        // Layer bitmaps are attached only when the background loaded; a null layer bitmap leaves
        // that plane untextured.
        if (baseBitmap != null) {
            planes[0].setBitmap(baseBitmap);

            if (layer1Bitmap != null) {
                planes[1].setBitmap(layer1Bitmap);
            }

            if (layer2Bitmap != null) {

                planes[2].setBitmap(layer2Bitmap);
            }

        } else {
            // With no background, the icon is shown on all three planes and needsReload is set
            // again one second later for another try.
            scheduleReload();
            loadPlaneBitmap(planes[0], R.drawable.icon, maxTextureSize);
            loadPlaneBitmap(planes[1], R.drawable.icon, maxTextureSize);
            loadPlaneBitmap(planes[2], R.drawable.icon, maxTextureSize);

        }

        // The listener is told even when the fallback icon was used.
        if (themeListener != null)
            themeListener.onThemeLoaded();

        // Clearing this lets onDrawFrame draw again in preview mode.
        loading = false;
        Log.d("XXX", "MEMORY AFTER max:  ");
    }


    private void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    private void setAutoMove(boolean autoMove) {
        this.autoMove = autoMove;
    }

    /**
     * Runs on a Timer thread; the next onDrawFrame picks up the flag. Each call creates a new
     * Timer, which ends its thread once the task has run.
     */
    private void scheduleReload() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                needsReload = true;
                timer.cancel();
            }
        }, 1000);
    }

    private void setCameraReset(boolean value) {
        this.cameraReset = value;
    }

    private void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    private void setTrails(boolean trails) {
        this.trails = trails;
    }


    /**
     * loading is set before the array is replaced, and the new array holds only nulls until
     * loadTheme fills it, which onDrawFrame tolerates. In preview mode every call starts a new
     * thread; otherwise the load runs on the caller's thread, the GL thread when onDrawFrame calls
     * it.
     */
    public void reloadTheme() {
        loading = true;

        planes = new Plane[planeCount];
        if (previewMode) {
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

    /**
     * Acts only with trails on: it maps the gap between the base reading and the smoothed
     * accelerometer onto rotationX/Y, picking axes by landscape and invert. Example in portrait
     * without invert: baseY 2 and smoothed y 5 give rotationX -3.
     */
    public void handleTilt(SensorEvent sensorEvent) {
        if (trails) {
            if (!sensorInitialized) {
                baseX = sensorEvent.values[0];
                baseY = sensorEvent.values[1];
                baseZ = sensorEvent.values[2];
                sensorInitialized = true;
            }

            // On the first call the clone keeps the stored state apart from the event's own array.
            smoothedValues = smoothValues(sensorEvent.values, smoothedValues);

            if (invert) {
                if (!landscape) {
                    rotationX = baseX - smoothedValues[0];
                    rotationY = baseY - smoothedValues[1];
                } else {
                    rotationY = baseX - smoothedValues[0];
                    rotationX = -baseY + smoothedValues[1];
                }
            } else {
                if (!landscape) {
                    rotationY = baseX - smoothedValues[0];
                    rotationX = baseY - smoothedValues[1];
                } else {
                    rotationX = baseX - smoothedValues[0];
                    rotationY = baseY - smoothedValues[1];
                }
            }
        }

    }

    /**
     * Exponential smoothing: each call closes smoothFactor of the gap, so from 0 toward 10 the
     * value goes 0.5, then 0.975. With no previous output a copy of the input is returned and
     * kept as state; entries past output's length are left out.
     */
    protected float[] smoothValues(float[] input, float[] output) {
        if (output == null) {
            return input.clone();
        }

        for (int i = 0; i < input.length; i++) {
            if (i >= input.length || i >= output.length) {
                continue;
            }
            output[i] = output[i] + smoothFactor * (input[i] - output[i]);
        }

        return output;
    }

    /**
     * depth divides every tilt translation, so a larger value means less movement; it reaches
     * zero at bgColor 278 with trails and 350 without. With trails scaleX equals fgColor and the
     * division is integer: bgColor 255 gives 23 / 2 = 11.
     */
    public void updateScale() {
        if (trails) {
            scaleX = fgColor;

            depth = (278 - bgColor) / 2;
        } else {
            scaleX = (350 - fgColor) / 1.0f;

            depth = (350 - bgColor) * 1.2f;
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * The frame rate is capped by sleeping: with trails frameDelay is 30 ms, so a frame that
     * arrives 12 ms after the last sleeps 18 ms, about 33 frames a second; without trails the cap
     * is 15 ms.
     */
    @Override
    public void onDrawFrame(GL10 gl) {

        frameTime = System.currentTimeMillis();
        elapsed = frameTime - lastFrameTime;
        frameDelay = trails ? 30 : 15;

        try {
            if (elapsed < frameDelay) {
                Thread.sleep(frameDelay - elapsed);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Taken after the sleep, so the next interval is measured from the end of the wait.
        lastFrameTime = System.currentTimeMillis();

        //delete texture
        if (needsReload && planes != null) {
            for (int i = 0; i < planes.length; i++) {
                if (planes[i] != null) {
                    planes[i].deleteTexture(this.gl);
                }
            }
        }

        // On the first frame planes is null, so an empty array is created; the next frame sees
        // planes[0] null and loads the theme.
        if ((planes != null && planes[0] == null) || needsReload) {
            reloadTheme();
            needsReload = false;
        } else if (null == planes) {
            planes = new Plane[planeCount];
        }
        gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();

        gl.glEnable(GL10.GL_BLEND);

        if (planes != null) {

            if (landscape)
                direction = -1;
            else
                direction = 1;

            if (swayPhase < 179) swayPhase = swayPhase + 0.006f;
            else swayPhase = 0;

            // && binds tighter than ||, so this reads as (autoMove without trails) or cameraReset.
            if (autoMove && !trails || cameraReset) {

                // cameraReset adds another 0.005 per frame below 99, so the phase moves 0.011 per
                // frame and zoom oscillates faster than sway.
                if (cameraReset && swayPhase < 99) {
                    swayPhase = swayPhase + 0.005f;
                    zoomAmount = (float) Math.sin(swayPhase);
                }

                // With cameraReset alone, swayAmount keeps whatever value it last had.
                if (autoMove) {
                    swayAmount = (float) Math.sin(swayPhase);
                }

            } else {
                swayAmount = 0;
                zoomAmount = 0;
            }


            if (resetOffsets) {
                resetOffsets = false;
                rotationX = 0;
                rotationY = 0;
            }


            // Without trails the orientation provider overwrites the rotation every frame,
            // converting radians to degrees.
            if (orientationProvider != null && !trails) {

                orientationProvider.getQuaternion(quaternion);
                orientationProvider.getEulerAngles(eulerAngles);

                if (invert) {
                    if (landscape) {
                        rotationX = (eulerAngles[1] * 57.29578f);
                        rotationY = (eulerAngles[2] * 57.29578f);
                    } else {
                        rotationX = eulerAngles[2] * 57.29578f;
                        rotationY = eulerAngles[1] * 57.29578f;
                    }

                } else {
                    if (landscape) {
                        rotationX = (eulerAngles[2] * 57.29578f);
                        rotationY = (eulerAngles[1] * 57.29578f);
                    } else {
                        rotationX = eulerAngles[1] * 57.29578f;
                        rotationY = eulerAngles[2] * 57.29578f;
                    }
                }
            }

            if (Math.abs(rotationY) < 45) {
                for (int i = 0; i < planes.length; i++) {
                    if (planes[i] != null) {

                        if (autoMove) {
                            // Example: rotationY 10, depth 114 (bgColor 255, no trails): plane 0
                            // moves 10/114 = 0.088, plane 2 only 10/(114 × 4.5) = 0.019. With
                            // autoMove the sway is added after the division, weighted 0.1, 0.2,
                            // 0.3 per layer; without it, weighted 6, 4, 2 and divided.
                            planes[i].translateX = -direction * ((rotationY
                                    / (depth * planes[i].depthScale)) + planes[i].baseX +
                                    (swayAmount * ((i + 1) * 0.1f)));
                        } else {
                            planes[i].translateX = -direction * (rotationY + swayAmount * ((3 - i) * 2))
                                    / (depth * planes[i].depthScale) + planes[i].baseX;

                        }


                    }
                }
            }

            if (Math.abs(rotationX) < 45) {
                for (int i = 0; i < planes.length; i++) {
                    if (planes[i] != null) {

                        // Same divisor as the horizontal case: rotationX -5 with depth 114 moves
                        // plane 1 up by 5 / (114 × 1.8) = 0.024.
                        planes[i].translateY = (-rotationX
                                / (depth * planes[i].depthScale) + planes[i].baseY);

                    }
                }
            }

            // Outside preview mode planes are drawn every frame; in preview mode not while a load
            // is running.
            if ((previewMode && !loading) || !previewMode)
                for (int i = 0; i < planes.length; i++) {
                    if (planes[i] != null) {
                        // Reset model view
                        gl.glLoadIdentity();

                        // Mode 1 is additive (ONE, ONE), mode 2 uses ONE_MINUS_SRC_COLOR, anything
                        // else premultiplied alpha; plane 0 sets none and draws with the function
                        // left by the last layer drawn.
                        if (i == 1) {
                            if (layer1Mode == 1) {

                                gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
                            } else {
                                if (layer1Mode == 2)
                                    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_COLOR);
                                else
                                    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
                            }
                        } else {
                            if (i == 2) {
                                if (layer2Mode == 1) {

                                    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
                                } else {
                                    if (layer2Mode == 2)
                                        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_COLOR);
                                    else
                                        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

                                }
                            }
                        }

                        // offsetX in 0..1 shifts the content by -0.5..0.5, only in portrait with
                        // parallax and scrolling on; every plane sits 4 units into the screen.
                        if (parallaxEnabled && !landscape && scrollEnabled) {
                            // Scroll screen content
                            gl.glTranslatef((offsetX - 0.5f), 0, -4);
                        } else {
                            // Center screen content
                            gl.glTranslatef(0, 0, -4);
                        }


                        // The scene tilts by one eighth of the rotation in degrees: rotationX 16
                        // turns it 2° about X.
                        gl.glRotatef(rotationX / 8.0f, 1, 0, 0);
                        gl.glRotatef(rotationY / 8.0f, 0, 1, 0);
                        applyPlaneScale(gl, i);

                        // translateZ is set from depthOffset every frame before drawing.
                        planes[i].translateZ = planes[i].depthOffset;
                        planes[i].draw(gl);
                    }
                }
        }
    }

    /**
     * Only the first three components of each event are copied.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // With trails, accelerometer events go straight to handleTilt; otherwise they are stored.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, magnetValues, 0, 3);
                break;
            case Sensor.TYPE_ACCELEROMETER:
                if (trails) {
                    handleTilt(event);
                } else {
                    System.arraycopy(event.values, 0, accelValues, 0, 3);
                }
                break;
        }
    }

    /**
     * A null key re-reads every setting, trails first so the later color setters compute depth
     * with the new mode, and falls through to scrollEnabled at the end. A known key updates only
     * its field; other keys return. setTrails does not call updateScale, so depth and scaleX keep
     * the old mode's formula until a color change or onSurfaceCreated.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (key == null) {

            setTrails(preferences.getBoolean("trailsPref2", true));
            setThemeId(preferences.getInt("current_theme_id", 0));
            setFgColor(preferences.getInt("fgColorPref", fgColor));
            setBgColor(preferences.getInt("bgColorPref", bgColor));
            setInvert(preferences.getBoolean("invert", false));
            setAppHidden(preferences.getBoolean("hideApp", false));
            setAutoMove(preferences.getBoolean("autoMove", false));
            setCameraReset(preferences.getBoolean("cameraReset", true));
        } else {
            if (key.equals("current_theme_id")) {
                setThemeId(preferences.getInt("current_theme_id", 0));
                needsReload = true;
                return;
            } else if (key.equals("trailsPref2")) {
                setTrails(preferences.getBoolean("trailsPref2", true));
                return;
            } else if (key.equals("fgColorPref")) {
                setFgColor(preferences.getInt("fgColorPref", fgColor));
                return;
            } else if (key.equals("bgColorPref")) {
                setBgColor(preferences.getInt("bgColorPref", bgColor));
                return;
            } else if (key.equals("invert")) {
                setInvert(preferences.getBoolean("invert", false));
                return;
            } else if (key.equals("hideApp")) {
                setAppHidden(preferences.getBoolean("hideApp", false));
                return;
            } else if (key.equals("autoMove")) {
                setAutoMove(preferences.getBoolean("autoMove", false));
                return;
            } else if (key.equals("cameraReset")) {
                setCameraReset(preferences.getBoolean("cameraReset", true));
                return;
            } else if (!key.equals("scrollEnabled")) {
                return;
            }
        }
        // Reached only for a null key or the scrollEnabled key.
        setScrollEnabled(preferences.getBoolean("scrollEnabled", true));
    }

    /**
     * Landscape uses a 37° field of view, an aspect divided by 1.2 and a far plane of 1000;
     * portrait uses 45° and a far plane of 10. Example 1920 × 1080: aspect 1920 / 1.2 / 1080 =
     * 1.48.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        if (width > height) {
            landscape = true;
        } else {
            landscape = false;
        }

        sensorInitialized = false;

        if (landscape) {
            GLU.gluPerspective(gl, //
                    37.0f, width / 1.2f / (height / 1.0f), 0.1f, 1000.0f);

        } else {
            GLU.gluPerspective(gl, //
                    45.0f, (float) width / (float) height, 0.1f, 10.0f);

        }

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        if (width > height) {
            landscape = true;
        } else {
            landscape = false;
        }

        sensorInitialized = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.gl = gl;
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glClearColor(0, 0, 0, 0.5f);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);


        // Example: a device reporting 4096 is capped to 2048, which bounds the decoded bitmap
        // sizes.
        int[] buffer = new int[1];
        gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, buffer, 0);
        maxTextureSize = buffer[0];
        if (maxTextureSize > 2048)
            maxTextureSize = 2048;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        File directory;
        if (previewMode) {
            themeId = preferences.getInt("current_preview_id", 0);
            directory = new File(context.getExternalFilesDir(null) + "/.p" + themeId + "/name");
        } else {
            themeId = preferences.getInt("current_theme_id", 0);
            directory = new File(context.getExternalFilesDir(null) + "/." + themeId + "/name");
        }

        // The last two characters of the file name hold the blend modes of layers 1 and 2
        File[] files = directory.listFiles();
        if (files != null && files.length > 0) {
            String name = files[0].getName();
            // && binds tighter than ||, so the test is (length > 2 and last char '0') or last char
            // '1'. A name ending "21" gives layer1Mode 2 and layer2Mode 1; a non-digit leaves both
            // modes unchanged.
            if (name.length() > 2 && name.charAt(name.length() - 1) == '0' ||
                    (name.charAt(name.length() - 1) == '1')) {
                try {
                    layer1Mode = Integer.parseInt(String.valueOf(name.charAt(name.length() - 2)));
                    layer2Mode = Integer.parseInt(String.valueOf(name.charAt(name.length() - 1)));
                } catch (NumberFormatException nfe) {
                }
            }
        } else {
            // With no name file the modes come from preferences, default 0, which means alpha
            // blending.
            layer1Mode = preferences.getInt("current_theme_layer1_mode", 0);
            layer2Mode = preferences.getInt("current_theme_layer2_mode", 0);
        }

        // Unless skipSensors is set, trails is forced on, so the orientation-provider path runs
        // only when skipSensors is true.
        if (!skipSensors) {
            trails = true;
        }

        if (trails) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // depth and scaleX are recomputed now that trails and the colors are settled.
        updateScale();
    }

}
