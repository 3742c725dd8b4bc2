package jalsanor.hamastars.ebook.opengl;

import android.opengl.Matrix;

/**
 * CubeShape class is use to draw a cube by 6 squares.
 * 
 */
public class CubeShape {

	/**
	 * One square is shared by all six faces; each face draws it again under its own matrix.
	 */
	private SquareShape		squareShap						= null;

	/**
	 * When true, each face is pushed along its local -z so it turns toward the cube's centre, for
	 * viewing from inside; the rotations flip sign so every face keeps its place.
	 */
	public boolean			isDrawInnerFaceEnabled			= false;

	/*
	 * Set cube size
	 */
	public float			cubeSize						= 1f;																				// unit

	/**
	 * CubeShape Constructor
	 * 
	 */
	public CubeShape() {
		squareShap = new SquareShape();

		// This is a unit square centred on the origin in the z=0 plane, so scaling x and y by
		// cubeSize makes the face edge equal cubeSize.
		float[] vertex = { -0.5f, 0.5f, 0f, // Top-Left
				-0.5f, -0.5f, 0f, // Bottom-Left
				0.5f, -0.5f, 0f, // Bottom-Right
				0.5f, 0.5f, 0f // Top-Right
		};

		squareShap.setVertex(vertex);
	}

	/**
	 * Draw cube
	 * 
	 * @param matrix
	 *            Matrix of four dimensional projection-view coordinate system
	 * @param texture
	 *            Texture array
	 */
	public void draw(float[] matrix, int texture[]) {
		// The clone keeps the caller's matrix untouched, since rotateM and translateM work in
		// place. The texture array must hold six entries, one per face. Each face is rotated,
		// pushed half the size along its local -z (+z for the outside), then scaled in x and y
		// only. For example, cubeSize 2 puts each face 1 unit from the centre with edges 2 long.
		float face1Matrix[] = matrix.clone();
		if (isDrawInnerFaceEnabled) {
			Matrix.rotateM(face1Matrix, 0, 90f, 1f, 0, 0);
		} else {
			Matrix.rotateM(face1Matrix, 0, -90f, 1f, 0, 0);
		}
		Matrix.translateM(face1Matrix, 0, 0f, 0f, isDrawInnerFaceEnabled ? -cubeSize / 2f : cubeSize / 2f);
		Matrix.scaleM(face1Matrix, 0, cubeSize, cubeSize, 1f);
		squareShap.draw(face1Matrix, texture[0]);

		float face2Matrix[] = matrix.clone();
		if (isDrawInnerFaceEnabled) {
			Matrix.rotateM(face2Matrix, 0, -90f, 1f, 0, 0);
		} else {
			Matrix.rotateM(face2Matrix, 0, 90f, 1f, 0, 0);
		}
		Matrix.translateM(face2Matrix, 0, 0f, 0f, isDrawInnerFaceEnabled ? -cubeSize / 2f : cubeSize / 2f);
		Matrix.scaleM(face2Matrix, 0, cubeSize, cubeSize, 1f);
		squareShap.draw(face2Matrix, texture[1]);

		float face3Matrix[] = matrix.clone();
		if (!isDrawInnerFaceEnabled) {
			// Turn the face around when drawing the outside of the cube
			Matrix.rotateM(face3Matrix, 0, 180f, 0, 1f, 0);
		}
		Matrix.translateM(face3Matrix, 0, 0f, 0f, isDrawInnerFaceEnabled ? -cubeSize / 2f : cubeSize / 2f);
		Matrix.scaleM(face3Matrix, 0, cubeSize, cubeSize, 1f);
		squareShap.draw(face3Matrix, texture[2]);

		float face4Matrix[] = matrix.clone();
		if (isDrawInnerFaceEnabled) {
			Matrix.rotateM(face4Matrix, 0, 180f, 0, 1f, 0);
		}
		Matrix.translateM(face4Matrix, 0, 0f, 0f, isDrawInnerFaceEnabled ? -cubeSize / 2f : cubeSize / 2f);
		Matrix.scaleM(face4Matrix, 0, cubeSize, cubeSize, 1f);
		squareShap.draw(face4Matrix, texture[3]);

		float face5Matrix[] = matrix.clone();
		if (isDrawInnerFaceEnabled) {
			Matrix.rotateM(face5Matrix, 0, 90f, 0, 1f, 0);
		} else {
			Matrix.rotateM(face5Matrix, 0, -90f, 0, 1f, 0);
		}
		Matrix.translateM(face5Matrix, 0, 0f, 0f, isDrawInnerFaceEnabled ? -cubeSize / 2f : cubeSize / 2f);
		Matrix.scaleM(face5Matrix, 0, cubeSize, cubeSize, 1f);
		squareShap.draw(face5Matrix, texture[4]);

		float face6Matrix[] = matrix.clone();
		if (isDrawInnerFaceEnabled) {
			Matrix.rotateM(face6Matrix, 0, -90f, 0, 1f, 0);
		} else {
			Matrix.rotateM(face6Matrix, 0, 90f, 0, 1f, 0);
		}
		Matrix.translateM(face6Matrix, 0, 0f, 0f, isDrawInnerFaceEnabled ? -cubeSize / 2f : cubeSize / 2f);
		Matrix.scaleM(face6Matrix, 0, cubeSize, cubeSize, 1f);
		squareShap.draw(face6Matrix, texture[5]);
	}
}
