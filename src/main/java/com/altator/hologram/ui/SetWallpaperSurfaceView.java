/*
 * Hosts an OpenGL ES 2.0 surface drawn by MyRenderer2 and offers pass-through methods the preview
 * activity calls for touch, pause, resume, release and theme-loaded notification. The renderer is
 * created once in the constructor and never replaced.
 */
package com.altator.hologram.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.network.listeners.OnThemeLoadedListener;
import com.altator.hologram.MyRenderer2;

public class SetWallpaperSurfaceView extends GLSurfaceView {

    private final MyRenderer2 renderer;

    public SetWallpaperSurfaceView(Context context) {
        this(context, null);
    }

    public SetWallpaperSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetWallpaperSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is accepted but not passed on, since GLSurfaceView only offers a (Context,
        // AttributeSet) constructor.
        super(context, attrs);

        // This must be called before setRenderer, or GLSurfaceView throws IllegalStateException.
        setEGLContextClientVersion(2);
        // Asks to keep the EGL context across pauses so GL resources need not be rebuilt on
        // resume. Devices that cannot preserve it may still lose it.
        setPreserveEGLContextOnPause(true);
        renderer = new MyRenderer2(context, false);
        setRenderer(renderer);
    }

    /**
     * Only the renderer's sensors are unregistered; GLSurfaceView's own onPause is not invoked
     * here.
     */
    public void pauseRendering() {
        if (renderer != null) renderer.unregisterSensors();
    }

    public void handleTouch(MotionEvent event) {
        this.renderer.onTouchEvent(event);
    }

    public void resumeRendering() {
        if (renderer != null) renderer.onResume();
    }

    public void releaseRenderer() {
        if (renderer != null) renderer.releaseResources();
    }

    public void setOnThemeLoadedListener(OnThemeLoadedListener listener) {
        if (renderer != null) renderer.setThemeLoadedListener(listener);
    }

}
