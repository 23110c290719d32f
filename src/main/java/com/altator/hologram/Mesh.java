package com.altator.hologram;

import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A mesh drawn with the fixed-function GL10 pipeline. Vertices and indices must be set before draw
 * is called.
 */
public class Mesh {
  // Our vertex buffer.
  private FloatBuffer vertices = null;
  // Our index buffer.
  private ShortBuffer indices = null;
  // Our UV texture buffer.
  private FloatBuffer texCoords;
  // Our texture id.
  private int textureId = -1;
  private Bitmap bitmap;
  /**
   * Set by setBitmap and cleared in draw, so the upload happens on the GL thread while its context
   * is current.
   */
  private boolean needsTextureLoad = false;
  // The number of indices.
  private int indexCount = -1;
  // Our color.
  private final float[] color = { 1.0f, 1.0f, 1.0f, 1.0f };
  // Per-vertex colors.
  private FloatBuffer colors = null;
  // Translation.
  public float translateX = 0.0f;
  public float translateY = 0.0f;
  public float translateZ = 0.0f;
  // Rotation.
  public float rotateX = 0.0f;
  public float rotateY = 0.0f;
  public float rotateZ = 0.0f;

  private int[] textureHandles = new int[1];

  // The texture loader.
  private void loadTexture(GL10 gl) {
    // Loading texture; the texture of an earlier bitmap is deleted first.
    deleteTexture(gl);
    textureHandles = new int[1];
    gl.glGenTextures(1, textureHandles, 0);
    textureId = textureHandles[0];

    // ...and bind it to our array
    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

    // Create linear filtered texture
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

    // Different possible texture parameters, e.g. GL10.GL_CLAMP_TO_EDGE
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
    // S clamps at the edges while T repeats, so V coordinates outside 0..1 wrap vertically.
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

    try {
      // A failed upload is only logged; textureId is already set, so draw still binds that
      // texture.
      GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    } catch (Exception e) {
      Log.d("XXX", "texImage2d fail: " + e.getMessage());
    }
  }

  public synchronized void setBitmap(Bitmap bitmap) {
    // A null bitmap is ignored and leaves any pending upload as it was.
    if (bitmap != null) {
      this.bitmap = bitmap;
      needsTextureLoad = true;
    }
  }

  // The drawing function.
  public void draw(GL10 gl) {

    // Specify front face indices.
    gl.glFrontFace(GL10.GL_CCW);

    // Enables culling.
    gl.glEnable(GL10.GL_CULL_FACE);
    gl.glCullFace(GL10.GL_BACK);

    // Enables the vertex buffer for writing and to be used during rendering.
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

    // Specifies the location and data format of an array of vertex coordinates
    // to use when rendering.
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);

    // Set flat color.
    gl.glColor4f(color[0], color[1], color[2], color[3]);

    if (colors != null) {
      // Enable the color array buffer to be used during rendering.
      gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
      gl.glColorPointer(4, GL10.GL_FLOAT, 0, colors);
    }

    // Upload the pending bitmap as a texture.
    synchronized (this) {
      if (needsTextureLoad) {
        loadTexture(gl);
        needsTextureLoad = false;
        // The bitmap is recycled once uploaded, so callers must pass a fresh Bitmap for each new
        // setBitmap call.
        bitmap.recycle();
      }
    }

    // If we have a texture id (e.g. we have a texture) and texCoords...
    if (textureId != -1 && texCoords != null) {
      // ...enable texture rendering...
      gl.glEnable(GL10.GL_TEXTURE_2D);
      // ...enable the texture coordinates to be used during rendering...
      gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      // ...point to our buffer...
      gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
      // ...and bind the texture to use.
      gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    }

    // Apply translation and rotation.
    gl.glTranslatef(translateX, translateY, translateZ);
    // Translation and the X, Y, Z rotations change the current matrix with no push or pop, so
    // callers must save and restore it around draw.
    gl.glRotatef(rotateX, 1.0f, 0.0f, 0.0f);
    gl.glRotatef(rotateY, 0.0f, 1.0f, 0.0f);
    gl.glRotatef(rotateZ, 0.0f, 0.0f, 1.0f);

    // Draw the indexed triangles.
    gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indices);

    // Disable the texture coordinate array, texturing and the color array again, so the next
    // mesh starts without them.
    if (textureId != -1 && texCoords != null) {
      gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      gl.glDisable(GL10.GL_TEXTURE_2D);
    }
    if (colors != null) {
      gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }
  }

  protected void setVertices(float[] vertices) {
    // a float has 4 bytes so we allocate for each coordinate 4 bytes
    ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
    // Native byte order is required because GL reads this direct buffer as it is.
    vertexByteBuffer.order(ByteOrder.nativeOrder());

    // allocates the memory from the byte buffer
    this.vertices = vertexByteBuffer.asFloatBuffer();

    // fill the vertexBuffer with the vertices
    this.vertices.put(vertices);

    // set the cursor position to the beginning of the buffer
    this.vertices.position(0);
  }

  protected void setIndices(short[] indices) {
    // short is 2 bytes, therefore we multiply the number of indices with 2.
    ByteBuffer indexByteBuffer = ByteBuffer.allocateDirect(indices.length * 2);
    indexByteBuffer.order(ByteOrder.nativeOrder());
    this.indices = indexByteBuffer.asShortBuffer();
    this.indices.put(indices);
    this.indices.position(0);
    indexCount = indices.length;
  }

  public void deleteTexture(GL10 gl) {
    // If no texture was generated the handle is 0, which glDeleteTextures ignores.
    if (textureHandles != null) {
      gl.glDeleteTextures(1, textureHandles, 0);
    }
  }

  protected void setTexCoords(float[] textureCoords) {
    // float has 4 bytes.
    ByteBuffer texByteBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4);
    texByteBuffer.order(ByteOrder.nativeOrder());
    texCoords = texByteBuffer.asFloatBuffer();
    texCoords.put(textureCoords);
    texCoords.position(0);
  }
}
