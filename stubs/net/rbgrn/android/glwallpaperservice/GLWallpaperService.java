// Stand-in for rbgrn's GLWallpaperService library; the app uses only its Renderer type, which has
// the same three callbacks as GLSurfaceView.Renderer (so one class can be both without ambiguity).
package net.rbgrn.android.glwallpaperservice;

import android.opengl.GLSurfaceView;

public class GLWallpaperService {

    public interface Renderer extends GLSurfaceView.Renderer {
    }
}
