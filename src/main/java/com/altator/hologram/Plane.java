package com.altator.hologram;

public class Plane extends Mesh {

	public float depthScale;
	public float depthOffset;
	public float baseX;
	public float baseY;

	public Plane() {
		this(1, 1, 1, 1);
	}

	/**
	 * One pair per vertex of the 1×1 grid, in the loop's order: bottom-left, bottom-right,
	 * top-left, top-right, with t = 1 on the bottom row. Field initializers run before the
	 * constructor body, so this is set when setTexCoords reads it.
	 */
	private float[] texCoords = new float[] {
			0, 1,
			1, 1,
			0, 0,
			1, 0
	};

	/**
	 * Always a single-cell mesh; the extra values position and stack the plane.
	 */
	public Plane(float width, float height, float baseX, float baseY, float depthOffset, float depthScale) {
		this(width, height, 1, 1);
		this.baseX=baseX;
		this.baseY=baseY;
		this.depthOffset=depthOffset;
		this.depthScale=depthScale;
	}

	/**
	 * widthSegments and heightSegments are cell counts and must be at least 1; 0 makes dx or dy
	 * infinite. Indices are shorts, so grids above 32768 vertices wrap.
	 */
	public Plane(float width, float height, int widthSegments, int heightSegments) {
		short columns, rows;

		// We increase the number of vertices and faces according to the
		// specified levels of details
		columns = (short) (widthSegments + 1);
		rows = (short) (heightSegments + 1);

		short[] indices = new short[columns * rows * 6];
		float[] vertices = new float[columns * rows * 3];

		int i = 0;
		int index = 0;
		int point = 0;

		// Offset used to center the plane around its center
		float halfWidth = width / -2f;
		float halfHeight = height / -2f;
		
		float dx = width / widthSegments;
		float dy = height / heightSegments;
		
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				vertices[i++] = halfWidth + x * dx;
				vertices[i++] = halfHeight + y * dy;
				vertices[i++] = 0;

				point = y * columns + x;

				if (y < heightSegments && x < widthSegments) {
					// Two triangles per cell, counter-clockwise with y up: lower-left,
					// lower-right, upper-left, then lower-right, upper-right, upper-left.
					indices[index++] = (short) point;
					indices[index++] = (short) (point + 1);
					indices[index++] = (short) (point + columns);
					indices[index++] = (short) (point + 1);
					indices[index++] = (short) (point + columns + 1);
					indices[index++] = (short) (point + columns);
				}
			}
		}
		setIndices(indices);
		setVertices(vertices);
		setTexCoords(texCoords);

	}

	public boolean visible = true;

}
