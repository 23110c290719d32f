package com.altator.hologram;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * A wallpaper service whose engines draw with a GLSurfaceView into the wallpaper's surface.
 */
public abstract class GL2WallpaperService extends WallpaperService {

    /**
     * Runs a GL thread on the engine's surface and hands visibility, offsets, touch and destroy
     * to the handle* methods that subclasses extend.
     */
    public class GLEngine extends Engine {

        Context context = GL2WallpaperService.this;
        private WallpaperGLSurfaceView glView;
        private boolean hasRenderer;

        /**
         * A GLSurfaceView that uses the wallpaper's surface holder instead of its own.
         */
        class WallpaperGLSurfaceView extends GLSurfaceView {

            WallpaperGLSurfaceView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

            void onDestroy() {
                super.onDetachedFromWindow();
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            glView = new WallpaperGLSurfaceView(context);
            setTouchEventsEnabled(true);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) handleResume();
            else handlePause();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                                     float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            handleOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            handleTouchEvent(event);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handleDestroy();
        }

        void setEGLContextClientVersion(int version) {
            glView.setEGLContextClientVersion(version);
        }

        void setPreserveEGLContextOnPause(boolean preserve) {
            glView.setPreserveEGLContextOnPause(preserve);
        }

        void setRenderer(GLSurfaceView.Renderer renderer) {
            glView.setRenderer(renderer);
            hasRenderer = true;
        }

        /** The GL thread exists only once a renderer is set. */
        public void handleResume() {
            if (hasRenderer) glView.onResume();
        }

        public void handlePause() {
            if (hasRenderer) glView.onPause();
        }

        public void handleOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                                         float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        }

        public void handleTouchEvent(MotionEvent event) {
        }

        /** Stops the GL thread. */
        public void handleDestroy() {
            if (glView != null) glView.onDestroy();
        }
    }
}
