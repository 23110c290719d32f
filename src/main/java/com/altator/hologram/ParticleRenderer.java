package com.altator.hologram;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL part shared by the effect renderers: vertices of x, y, size and alpha in the quad
 * space of the layer they are drawn over, drawn as lines (shape 0, additive), soft points
 * (shape 1, additive) or glass drops (shape 2, premultiplied over).
 */
abstract class ParticleRenderer {

    private static final String VERTEX_SHADER =
            "uniform mat4 uMvp;attribute vec4 aP;varying float vA;"
                    + "void main(){gl_Position=uMvp*vec4(aP.xy,0.0,1.0);gl_PointSize=aP.z;vA=aP.w;}";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;uniform vec3 uColor;uniform int uShape;varying float vA;"
                    + "void main(){float a=vA;if(uShape>0){vec2 p=gl_PointCoord*2.0-1.0;float d=dot(p,p);"
                    + "if(d>1.0)discard;a*=uShape==1?1.0-d:0.2+0.8*d*d+step(length(p+0.4),0.25);}"
                    + "gl_FragColor=vec4(uColor*min(a,1.0),min(a,1.0));}";

    private final int program;
    private final int shape;
    private final float red, green, blue;
    final FloatBuffer data;
    /** Pixels per unit of point size, from the surface height. */
    float pointScale = 1;
    float lineWidth = 1;
    private long lastNanos;

    ParticleRenderer(int maxVertices, int shape, float red, float green, float blue) {
        this.shape = shape;
        this.red = red;
        this.green = green;
        this.blue = blue;
        data = Sprite.floats(new float[maxVertices * 4]);
        program = Sprite.program(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /** Nothing else sets the viewport. */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        pointScale = height / 1000f;
    }

    /** Seconds since the previous frame, at most 0.1. */
    float step() {
        long now = System.nanoTime();
        float dt = lastNanos == 0 ? 0 : Math.min((now - lastNanos) / 1e9f, 0.1f);
        lastNanos = now;
        return dt;
    }

    void put(float x, float y, float size, float alpha) {
        data.put(x).put(y).put(size).put(alpha);
    }

    /** Draws the first vertices of data. */
    void drawData(float[] mvpMatrix, int vertices) {
        GLES20.glUseProgram(program);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, shape == 2 ? GLES20.GL_ONE_MINUS_SRC_ALPHA : GLES20.GL_ONE);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMvp"), 1, false, mvpMatrix, 0);
        GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "uColor"), red, green, blue);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uShape"), shape);
        GLES20.glLineWidth(Math.max(1, lineWidth * pointScale));
        int attribute = GLES20.glGetAttribLocation(program, "aP");
        data.position(0);
        GLES20.glVertexAttribPointer(attribute, 4, GLES20.GL_FLOAT, false, 16, data);
        GLES20.glEnableVertexAttribArray(attribute);
        GLES20.glDrawArrays(shape == 0 ? GLES20.GL_LINES : GLES20.GL_POINTS, 0, vertices);
        GLES20.glDisableVertexAttribArray(attribute);
    }
}
