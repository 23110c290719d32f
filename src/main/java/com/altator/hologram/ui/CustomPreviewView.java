/*
 * Draws a square theme preview from a base bitmap, two upper layers and an optional effects
 * overlay. Picasso loads each image asynchronously into its own Target, which stores the bitmap,
 * sets a loaded flag and calls invalidate(). setTheme resets everything and requests either the
 * three small layer images or one full image from the server; setLayerFile loads a layer from a
 * local file instead. updateTilt supplies device angles and scroll distance, which onDraw turns
 * into parallax by scaling and shifting each layer by different amounts, blending upper layers
 * with the modes from setLayerModes. Double taps are forwarded to a listener.
 */
package com.altator.hologram.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.network.ApiManager;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.altator.hologram.R;
import com.altator.hologram.utils.OnFeedImageDoubleTapListener;

import java.io.File;

public class CustomPreviewView extends ViewGroup {
    /**
     * Receives every touch from onTouchEvent; its listener acts only on double taps.
     */
    GestureDetector gestureDetector;
    private Bitmap baseBitmap, layer1Bitmap, layer2Bitmap, specialFxBitmap;
    private float baseScale, layer1Scale, layer2Scale;
    private float baseOffsetX, layer1OffsetX, layer2OffsetX;
    private float baseOffsetY, layer1OffsetY, layer2OffsetY;
    private Paint paint;
    private PorterDuffXfermode addMode, screenMode, clearMode;
    /**
     * Derived from scroll distance in updateTilt; onDraw uses it to grow the layer scales and to
     * shift the base and first layer vertically.
     */
    private float scrollOffset;
    /**
     * Device angles in degrees, limited to plus or minus 45 in onDraw before they shift the
     * layers.
     */
    private float tiltX, tiltY;
    /**
     * Set by the Targets as images arrive and cleared by setTheme; onDraw checks them so that a
     * half-loaded theme is not drawn.
     */
    private boolean baseLoaded, layer1Loaded, layer2Loaded;
    /**
     * 1 blends with ADD, 2 with SCREEN, and any other value draws the layer with no transfer mode.
     */
    private int layer1Mode, layer2Mode;
    /**
     * Only 1 or 2 draws the effects bitmap.
     */
    private int specialFxMode;
    private OnFeedImageDoubleTapListener doubleTapListener;
    private int themeId;
    /**
     * Static, so every instance shares it; onDraw sets it each frame to 1 for the fallback image
     * and 1.3 otherwise.
     */
    public static float zoomFactor = 1.3f;
    /**
     * Degrees per radian, 180 divided by pi, used to convert the radian angles passed to
     * updateTilt.
     */
    final float radiansToDegrees = 57.29578F;
    /**
     * On failure it requests the full fallback image of the same theme through fallbackTarget
     * instead of the small base image.
     */
    private Target baseTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            baseBitmap = bitmap;
            baseLoaded = true;
            invalidate();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // themeId is read when the failure arrives, so if setTheme ran in between, the
            // fallback belongs to the newer theme.
            loadImage(getContext(), 512, 512, ApiManager.BASE_URL + "/full_themes/" + themeId + "/" + 3 + ".jpg", null, false, fallbackTarget);
        }
    };
    /**
     * The loaded flags for layers 1 and 2 are set only on success, so onDraw waits for both unless
     * usingFallback or hasFileLayer is true.
     */
    private Target layer1Target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            layer1Bitmap = bitmap;
            layer1Loaded = true;
            invalidate();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }
    };
    private Target layer2Target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            layer2Bitmap = bitmap;
            layer2Loaded = true;
            invalidate();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }
    };
    /**
     * Sets no loaded flag; onDraw checks only whether this bitmap is null.
     */
    private Target specialFxTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            specialFxBitmap = bitmap;
            invalidate();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }
    };
    /**
     * Setting usingFallback lets onDraw draw this image alone, without zoom and without tilt.
     */
    private Target fallbackTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            usingFallback = true;
            baseBitmap = bitmap;
            baseLoaded = true;
            invalidate();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }
    };
    /**
     * Set by setLayerFile and not reset by setTheme, so once true it lets onDraw skip waiting for
     * both layers.
     */
    private boolean hasFileLayer = false;


    public CustomPreviewView(Context context) {
        super(context);
        initialize(context);
    }

    public CustomPreviewView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context);

    }

    // Images are always resized to a square of the given width
    private void loadImage(Context context, int width, int height, String url, File file, boolean fromFile, Target target) {
        (fromFile ?
                Picasso.with(context).load(file).config(Bitmap.Config.RGB_565).resize(width, width).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE) :
                Picasso.with(context).load(url).config(Bitmap.Config.RGB_565).resize(width, width)
        ).into(target);
    }

    /**
     * Image 0 (jpg) becomes the base and images 1 and 2 (png) the layers; with onlyFallback the
     * full image goes straight to fallbackTarget at 512 pixels.
     */
    private void loadThemeImages(int width, int height, boolean onlyFallback) {
        if (!onlyFallback) {
            loadLayer(width, height, getContext(), ApiManager.BASE_URL + "/small_themes/" + themeId + "/" + 0 + ".jpg", null, 0, false);
            loadLayer(width, height, getContext(), ApiManager.BASE_URL + "/small_themes/" + themeId + "/" + 1 + ".png", null, 1, false);
            loadLayer(width, height, getContext(), ApiManager.BASE_URL + "/small_themes/" + themeId + "/" + 2 + ".png", null, 2, false);
        } else {
            loadImage(getContext(), 512, 512, ApiManager.BASE_URL + "/full_themes/" + themeId + "/" + 3 + ".jpg", null, false, fallbackTarget);
        }

    }

    /**
     * Takes effect on the next draw, since no redraw is requested here.
     */
    public void setLayerModes(int layer1Mode, int layer2Mode) {
        this.layer1Mode = layer1Mode;
        this.layer2Mode = layer2Mode;
    }

    /**
     * Layer 0, 1 and 2 select the base, first and second layer Targets; any other value loads
     * nothing.
     */
    void loadLayer(int width, int height, Context context, String url, File file, int layer, boolean fromFile) {
        if(layer == 0){
            loadImage(context, width, height, url, file,fromFile, baseTarget);
        }
        if(layer == 1){
            loadImage(context, width, height, url, file,fromFile, layer1Target);
        }
        if(layer == 2){
            loadImage(context, width, height, url, file,fromFile, layer2Target);
        }
    }

    /**
     * Reset by setTheme and set only by fallbackTarget.
     */
    private boolean usingFallback = false;

    /**
     * Every bitmap and flag is cleared first, so only the background shows until the new images
     * arrive. Example: unlockAll true, preview off and tokens 0 gives onlyFallback true; with
     * unlockAll false, tokens 1 gives false while tokens 0 or 2 gives true.
     */
    public void setTheme(int themeId, int tokens, boolean unlockAll) {
        this.themeId = themeId;
        usingFallback = false;
        baseBitmap = null;
        layer1Bitmap = null;
        layer2Bitmap = null;
        specialFxBitmap = null;
        baseLoaded = false;
        layer1Loaded = false;
        layer2Loaded = false;
        // The is3dPreview preference defaults to true when unset and matters only when unlockAll
        // is true.
        boolean preview3D = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is3dPreview", true);
        boolean onlyFallback;
        if (unlockAll)
            onlyFallback = !preview3D && tokens < 1;
        else
            onlyFallback = tokens != 1;
        loadThemeImages(512, 512, onlyFallback);
    }

    /**
     * Files skip Picasso's memory cache in both directions, so a rewritten file at the same path
     * is decoded again. hasFileLayer is set for any layer value, though only 0 to 2 load anything.
     */
    public void setLayerFile(int layer, File file) {
        hasFileLayer = true;
        if (layer == 0)
            loadLayer(512, 512, getContext(), null, file, 0, true);
        if (layer == 1)
            loadLayer(512, 512, getContext(), null, file, 1, true);
        if (layer == 2)
            loadLayer(512, 512, getContext(), null, file, 2, true);


    }

    /**
     * eulerAngles must hold at least three radian values: index 2 drives horizontal tilt, negated,
     * and index 1 vertical tilt. Example: dy 150 gives scrollOffset -10. No redraw is requested
     * here.
     */
    public void updateTilt(float[] eulerAngles, float dy) {
        tiltX = -(eulerAngles[2] * radiansToDegrees);
        tiltY = eulerAngles[1] * radiansToDegrees;
        if (initialScrollDy < 0)
            initialScrollDy = dy;
        scrollOffset = -dy / 15;
    }

    /**
     * -1 means no first scroll distance has been recorded yet.
     */
    private float initialScrollDy = -1;

    public void setInitialScrollDy(float dy) {
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // This dark fill is drawn on every frame, so it is what shows while images load.
        Rect backgroundRect = new Rect(0, 0, getWidth(), getHeight());
        paint.setXfermode(null);
        paint.setColor(Color.parseColor("#271d26"));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(backgroundRect, paint);

        // Layers are drawn only once the base is in and either both layers have loaded, the
        // fallback is in use, or a local file was set.
        if (baseBitmap != null && baseLoaded && ((layer1Loaded && layer2Loaded) || usingFallback || hasFileLayer)) {
            int targetWidth = getWidth();
            // Height is taken from the width, keeping the fit square like the measured view.
            int targetHeight = getWidth();

            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(backgroundRect,paint);

            if(usingFallback)
                zoomFactor = 1f;
            else
                zoomFactor = 1.3f;


            // Example: a 512-pixel base in a 1024-pixel-wide view gives min(2, 2) times 1.3, which
            // is 2.6, or 2.0 with the fallback.
            baseScale = zoomFactor * Math.min((float) targetWidth / (float) baseBitmap.getWidth(), (float) targetHeight / (float) baseBitmap.getHeight());
            // Both layer scales start at 3.3, and the second reacts 1.6 times more to scroll:
            // scrollOffset -10 gives 3.2875 and 3.28.
            layer1Scale = 3.3f + (scrollOffset / 800.0f);
            layer2Scale = 3.3f + (scrollOffset / 500.0f);
            Matrix matrix = new Matrix();
            matrix.postScale(baseScale, baseScale);
            baseOffsetX = (getWidth() - (baseScale * baseBitmap.getWidth())) * .5f;
            baseOffsetY = (getHeight() - (baseScale * baseBitmap.getHeight())) * .5f;
            // Layer offsets use the base bitmap's size rather than each layer's own size, so each
            // layer is centred as if it had the base's dimensions.
            layer1OffsetX = (getWidth() - (layer1Scale * baseBitmap.getWidth())) * .5f;
            layer1OffsetY = (getHeight() - (layer1Scale * baseBitmap.getHeight())) * .5f;
            layer2OffsetX = (getWidth() - (layer2Scale * baseBitmap.getWidth())) * .5f;
            layer2OffsetY = (getHeight() - (layer2Scale * baseBitmap.getHeight())) * .5f;

            // The clamps overwrite the stored tilt, so the limited value stays until updateTilt
            // writes again.
            if (!usingFallback) {
                if (tiltX >= 45f) {
                    tiltX = 45f;
                }
                if (tiltX <= -45f) {
                    tiltX = -45f;
                }
                if (tiltY >= 45f) {
                    tiltY = 45f;
                }
                if (tiltY <= -45f) {
                    tiltY = -45f;
                }
            } else {
                tiltX = 0f;
                tiltY = 0f;
            }

            // The base shifts most with tilt (times 2 and 2.2) and with scroll (times 1.3). The
            // first layer shifts less, and the second shifts the other way and ignores scroll,
            // which creates the depth effect.
            matrix.postTranslate(baseOffsetX + (tiltX * 2.0f), baseOffsetY + (scrollOffset * 1.3f) + (tiltY * 2.2f));
            canvas.drawBitmap(baseBitmap, matrix, paint);

            // Each layer resets the matrix and picks its own transfer mode; the mode stays on the
            // paint for later draws.
            if(layer1Bitmap!= null) {
                matrix.reset();
                matrix.postScale(layer1Scale, layer1Scale);
                matrix.postTranslate(layer1OffsetX + (tiltX * .9f), layer1OffsetY + (scrollOffset / 1.15f) + (tiltY * 1.1f));
                if (layer1Mode == 1) {
                    paint.setXfermode(addMode);
                } else if (layer1Mode == 2) {
                    paint.setXfermode(screenMode);
                } else
                    paint.setXfermode(null);
                canvas.drawBitmap(layer1Bitmap, matrix, paint);
            }

            if(layer2Bitmap!=null) {
                matrix.reset();
                matrix.postScale(layer2Scale, layer2Scale);
                matrix.postTranslate(layer2OffsetX - (tiltX * .3f), layer2OffsetY - (tiltY * .4f));
                if (layer2Mode == 1) {
                    paint.setXfermode(addMode);
                } else if (layer2Mode == 2) {
                    paint.setXfermode(screenMode);
                } else
                    paint.setXfermode(null);
                canvas.drawBitmap(layer2Bitmap, matrix, paint);
            }

            // Drawn only when layer2Bitmap also exists, placed like the base but with smaller tilt
            // shifts and always blended with ADD.
            if((specialFxMode==1 || specialFxMode==2) && specialFxBitmap!=null && layer2Bitmap!=null){
                matrix.reset();
                matrix.postScale(baseScale, baseScale);
                matrix.postTranslate(baseOffsetX + (tiltX * .45f), baseOffsetY + (tiltY * .55f));
                paint.setXfermode(addMode);
                canvas.drawBitmap(specialFxBitmap, matrix, paint);
            }
        }
    }

    private void initialize(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
        addMode = new PorterDuffXfermode(PorterDuff.Mode.ADD);
        screenMode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.TRANSPARENT);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // A hardware layer gives this view its own offscreen buffer, in which the ADD and SCREEN
        // blends combine with the view's own pixels.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // A ViewGroup skips its own onDraw unless told otherwise.
        setWillNotDraw(false);
    }

    /**
     * No children are positioned, because the view draws all of its content itself.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    // Square view, shrunk to fit a bounded height
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight, desiredWidth;
        // Width is the exact size under EXACTLY, otherwise 212 capped by any AT_MOST limit.
        // Example: an exact width of 1080 with an AT_MOST height of 800 measures 800 by 800.
        int widthSize = resolveSize(212, widthMeasureSpec);
        desiredWidth = widthSize;
        desiredHeight = (int) (widthSize / 1.0f);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if ((heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.EXACTLY)
                && desiredHeight > heightSize) {
            desiredHeight = heightSize;
            desiredWidth = (int) (heightSize * 1.0f);
        }
        setMeasuredDimension(desiredWidth, desiredHeight);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);

    }

    public void setOnDoubleTapListener(OnFeedImageDoubleTapListener onDoubleTapListener) {
        this.doubleTapListener = onDoubleTapListener;
    }

    /**
     * The effect image is loaded on every call, whatever the mode; onDraw decides whether it
     * shows.
     */
    public void setSpecialFxMode(int specialFxMode) {
        this.specialFxMode = specialFxMode;
        Picasso.with(getContext()).load(R.drawable.specialfx1preview).config(Bitmap.Config.RGB_565).resize(512, 512).into(specialFxTarget);
    }


    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returning true from onDown keeps the detector receiving the gesture, which it needs to
         * recognise a double tap.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Without a listener the double tap is still consumed, but nothing else happens.
            if (doubleTapListener != null)
                doubleTapListener.onDoubleTap();
            return true;
        }
    }
}
