/*
 * Wallpaper service whose engine builds a MyRenderer2 in onCreate and attaches it only when the
 * device reports OpenGL ES 2.0 or later. The engine forwards resume, offset, touch, pause and
 * destroy callbacks to the renderer, each after the base engine has handled it, and each forward
 * is skipped while the renderer is null.
 */
package com.altator.hologram;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * An {@link OpenGLES2WallpaperService} that uses OpenGL ES 2.0.
 */
public abstract class OpenGLES2WallpaperService extends GL2WallpaperService {

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new OpenGLES2Engine();
    }

    class OpenGLES2Engine extends GLEngine {

        /**
         * Created in onCreate; before that the null checks skip every forward.
         */
        MyRenderer2 renderer;

        @Override
        public void handleResume() {
            super.handleResume();
            if (renderer != null)
                renderer.onResume();
        }

        @Override
        public void handleOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                      float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.handleOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
                    xPixelOffset, yPixelOffset);
            if (renderer != null) {
                renderer.setTouchOffset(xOffset, yOffset, xOffsetStep, yOffsetStep,
                        xPixelOffset, yPixelOffset);
            }
        }

        @Override
        public void handleTouchEvent(MotionEvent event) {
            super.handleTouchEvent(event);
            if (renderer != null) {
                renderer.onTouchEvent(event);
            }
        }

        @Override
        public void handlePause() {
            super.handlePause();
            if (renderer != null) {
                // Pausing the engine stops the renderer's sensor updates.
                renderer.unregisterSensors();
            }
        }

        @Override
        public void handleDestroy() {
            super.handleDestroy();
            if (renderer != null) {
                renderer.onDestroy();
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            ActivityManager am =
                    (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo info = am.getDeviceConfigurationInfo();
            // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means 2.0.
            final boolean supportsEs2 = info.reqGlEsVersion >= 0x20000;

            // The renderer is built even without ES 2.0 support; it then still gets the forwarded
            // callbacks but is never set as the renderer.
            renderer = new MyRenderer2(context, false);
            if (supportsEs2) {

                // Request an OpenGL ES 2.0 compatible context.
                setEGLContextClientVersion(2);

                // Keeping the EGL context through a pause lets GL resources such as textures
                // survive until resume.
                setPreserveEGLContextOnPause(true);

                setRenderer(renderer);

            }

        }
    }
}
