/*
 * Wraps a GLSurfaceView around a MyRenderer2 created with true as its second argument, and
 * forwards the activity's pause, resume, release, touches and theme-loaded listener to that
 * renderer.
 */
package com.altator.hologram.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.network.listeners.OnThemeLoadedListener;
import com.altator.hologram.MyRenderer2;

public class FullPreviewSurfaceView extends GLSurfaceView {
    private final MyRenderer2 renderer;

    public FullPreviewSurfaceView(Context context) {
        this(context, null);
    }

    public FullPreviewSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullPreviewSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        // Requests an OpenGL ES 2.0 context; keeping it across pause lets the renderer resume
        // without rebuilding GL resources where the device allows it.
        setEGLContextClientVersion(2);
        setPreserveEGLContextOnPause(true);

        renderer = new MyRenderer2(context, true);
        // setRenderer must come after the EGL version setting and may be called only once per
        // view, which the single constructor chain keeps.
        setRenderer(renderer);
    }

    /**
     * Unregisters the renderer's sensors while the activity is paused.
     */
    public void pauseRendering()
    {
        if (renderer != null) {
            renderer.unregisterSensors();
        }
    }

    public void handleTouch(MotionEvent e)
    {
        renderer.onTouchEvent(e);
    }

    public void resumeRendering()
    {
        if (renderer != null) {
            renderer.onResume();
        }
    }

    public void releaseRenderer()
    {
        if (renderer != null) {
            renderer.releaseResources();
        }
    }

    public void setOnThemeLoadedListener(OnThemeLoadedListener listener)
    {
        if (renderer != null) {
            renderer.setThemeLoadedListener(listener);
        }
    }

}
