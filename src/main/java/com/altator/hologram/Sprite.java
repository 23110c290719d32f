/*
 * Loads a Bitmap into a GL texture and draws it on a four-vertex quad with its own shader program.
 * The constructor uploads the texture and links the program, so it needs a current context. draw
 * sets the blend mode, then binds the texture, matrix and interleaved vertices. release frees both
 * GL objects. The static program and floats helpers are shared with ParticleRenderer.
 */
package com.altator.hologram;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured quad from -1 to 1 in x and y, drawn with OpenGL ES 2. The camera looks along +z,
 * so u is mirrored (u = 1 at x = -1); t = 0 is the top (y = 1). Built on the GL thread.
 */
public class Sprite {

    /**
     * Positions are multiplied by the caller's matrix; texture coordinates pass through unchanged.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMvp;attribute vec4 aPos;attribute vec2 aTex;varying vec2 vTex;"
                    + "void main(){vTex=aTex;gl_Position=uMvp*aPos;}";
    /**
     * The texel is output as is, and draw's GL_ONE source factor treats its color as already
     * multiplied by alpha.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;uniform sampler2D uTex;varying vec2 vTex;"
                    + "void main(){gl_FragColor=texture2D(uTex,vTex);}";

    public float x, y, scaleX, scaleY;
    /**
     * Five floats per vertex (x, y, z, u, t), which gives the 20-byte stride in draw.
     */
    private final FloatBuffer vertices;
    private int program;
    private int texture;

    public Sprite(float x, float y, float z, float scaleX, float scaleY, Bitmap bitmap) {
        this.x = x;
        this.y = y;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        // Strip order top-left, bottom-left, top-right, bottom-right forms the quad's two
        // triangles.
        vertices = floats(new float[]{
                -1, 1, z, 1, 0,
                -1, -1, z, 1, 1,
                1, 1, z, 0, 0,
                1, -1, z, 0, 1});
        program = program(VERTEX_SHADER, FRAGMENT_SHADER);
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // GL_LINEAR minification is needed because no mipmaps are made; a mipmap filter would
        // leave the texture incomplete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping also lets non-power-of-two bitmaps work in OpenGL ES 2.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /**
     * Blends by layer mode: 0 normal (premultiplied over), 1 additive, 2 screen-like.
     */
    public void draw(float[] mvpMatrix, int layerMode) {
        GLES20.glUseProgram(program);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Mode 1 gives src + dst, mode 2 gives src + dst·(1 − src), and other modes give src +
        // dst·(1 − srcAlpha). For example, in mode 2 with src 0.5 and dst 0.5 the result is 0.75.
        GLES20.glBlendFunc(GLES20.GL_ONE, layerMode == 1 ? GLES20.GL_ONE
                : layerMode == 2 ? GLES20.GL_ONE_MINUS_SRC_COLOR : GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTex"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMvp"), 1, false, mvpMatrix, 0);
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int tex = GLES20.glGetAttribLocation(program, "aTex");
        vertices.position(0);
        GLES20.glVertexAttribPointer(pos, 3, GLES20.GL_FLOAT, false, 20, vertices);
        // The texture attribute reads the same buffer starting three floats in.
        vertices.position(3);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 20, vertices);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling the arrays keeps them from staying enabled for ParticleRenderer's program.
        GLES20.glDisableVertexAttribArray(pos);
        GLES20.glDisableVertexAttribArray(tex);
    }

    /**
     * Deletes the texture and program. gl may be null; without a current context GL ignores the
     * calls.
     */
    public void release(GL10 gl) {
        if (texture != 0) GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        if (program != 0) GLES20.glDeleteProgram(program);
        // Zeroing the ids makes a second call do nothing.
        texture = program = 0;
    }

    /** Links a program from two sources; failures are logged. */
    static int program(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        int vertex = shader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = shader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // The shaders are only flagged here; GL frees them once the program holding them is
        // deleted.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // The id is returned whether or not linking succeeded.
        if (status[0] == 0) Log.e("Sprite", "link failed: " + GLES20.glGetProgramInfoLog(program));
        return program;
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) Log.e("Sprite", "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        return shader;
    }

    static FloatBuffer floats(float[] values) {
        // A direct buffer in native byte order, as GL reads it, with four bytes per float; it is
        // rewound so reading starts at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
