package jalsanor.hamastars.ebook.opengl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * SquareShape is use to draw a square
 * 
 */
public class SquareShape {
	/*
	 * Variable to draw vertex.
	 */
	private int					bytesPerFloat					= 4;																												// Bytes of Float Buffer

	/**
	 * Indices are shorts, matching GL_UNSIGNED_SHORT in draw; this limits vertex indices to
	 * 0..65535.
	 */
	private int					bytesPerShort					= 2;																												// Bytes of Short Buffer

	private float[]				coordinateVertex				= { -0.5f, 0.5f, 0f, // Top-Left
			-0.5f, -0.5f, 0f, // Bottom-Left
			0.5f, -0.5f, 0f, // Bottom-Right
			0.5f, 0.5f, 0f // Top-Right
													};

	/**
	 * The two triangles are TL-BL-BR and TL-BR-TR. Both wind counter-clockwise as seen from +z,
	 * which is GL's default front face; this is why CubeShape flips rotations to show inner or
	 * outer sides.
	 */
	private short[]				drawOrder						= { 0, 1, 2, 0, 2, 3 };																							// order to draw vertices

	private int					numberOfCoordinatePerVertex		= 3;																												// Three Coordinates Per Vertex

	/**
	 * 3 floats * 4 bytes = 12 bytes between consecutive vertices.
	 */
	private int					vertexStride					= numberOfCoordinatePerVertex * bytesPerFloat;																	// The stride (in bytes) of a vertex

	/*
	 * Texture Coordinate
	 * 
	 * Coordinate of texture is 2D which is s-t, but coordinate vertex is 3D. The coordinate of texture maps according to coordinate
	 * vertex in the same order: Left-Top, Left-Bottom, Right-Bottom, Right-Top.
	 */
	private float[]				textureCoordinate				= { 0f, 0f, //
			0f, 1f, //
			1f, 1f, //
			1f, 0f
																};

	private int					numberOfCoordinatePerTextureVertex	= 2;																											// Two Coordinates Per Texture Vertex

	/**
	 * 2 floats * 4 bytes = 8 bytes between consecutive texture coordinates.
	 */
	private int					textureStride					= numberOfCoordinatePerTextureVertex * bytesPerFloat;																											// The stride (in bytes) of a texture coordinate

	/**
	 * This stays null until setVertex is called, so setVertex must run before draw.
	 */
	private FloatBuffer			vertexBuffer					= null;																											// The buffer holding the vertices

	private ShortBuffer			drawOrderBuffer					= null;																											// The buffer holding the draw order

	private FloatBuffer			textureBuffer					= null;																											// The buffer holding the texture coordinates

	private int					program							= 0;																											// The shader program

	private int					positionHandle					= 0;																											// The shader's position handle

	private int					textureHandle					= 0;

	private int					vpMatrixHandle					= 0;																											// The shader's model-view-projection matrix handle

	/**
	 * SquareShape Constructor
	 * 
	 */
	public SquareShape() {
		// Compile Shader
		int vertexShader = OpenGL.loadGLShader(GLES20.GL_VERTEX_SHADER, OpenGL.vertexShaderCode);
		// These GL calls need a current GL context on the calling thread, so construct this on the
		// render thread.
		int fragmentShader = OpenGL.loadGLShader(GLES20.GL_FRAGMENT_SHADER, OpenGL.fragmentShaderCode);

		// Create an empty OpenGL ES Program
		program = GLES20.glCreateProgram();

		// Add the vertex shader to program
		GLES20.glAttachShader(program, vertexShader);

		// Add the fragment shader to program
		GLES20.glAttachShader(program, fragmentShader);

		// Create OpenGL ES program executables
		GLES20.glLinkProgram(program);

		// These names must match OpenGL.vertexShaderCode exactly; an unmatched name yields -1.
		positionHandle = GLES20.glGetAttribLocation(program, "a_Position");

		vpMatrixHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");

		textureHandle = GLES20.glGetAttribLocation(program, "a_TextureCoord");

		// =========== Initialize drawOrderBuffer Buffer ================
		ByteBuffer dlb = ByteBuffer.allocateDirect(
		// (# of coordinate values * 2 bytes per short)
				drawOrder.length * bytesPerShort);
		// GL reads this memory directly, so the buffer is direct and in native byte order.
		dlb.order(ByteOrder.nativeOrder());
		drawOrderBuffer = dlb.asShortBuffer();
		drawOrderBuffer.put(drawOrder);
		// put() left the position at the end; rewinding makes GL read from index 0.
		drawOrderBuffer.position(0);
		// =========== Initialize drawOrderBuffer Buffer ================

		// =========== Initialize Texture Buffer ================
		// The texture buffer
		ByteBuffer texBB = ByteBuffer.allocateDirect(textureCoordinate.length * bytesPerFloat);
		texBB.order(ByteOrder.nativeOrder());
		textureBuffer = texBB.asFloatBuffer();
		textureBuffer.put(textureCoordinate);
		textureBuffer.position(0);
		// =========== Initialize Texture Buffer ================
	}

	/**
	 * Set the vertex.
	 * 
	 * @param vertexCoordinate
	 *            A vertex for vertex array.
	 */
	public void setVertex(float[] vertexCoordinate) {
		// Each call allocates a new buffer. The array must give 3 floats per vertex for at least 4
		// vertices, because drawOrder uses indices 0..3.
		ByteBuffer bb = ByteBuffer.allocateDirect(
		// (# of coordinate values * 4 bytes per float)
				vertexCoordinate.length * bytesPerFloat);

		bb.order(ByteOrder.nativeOrder());
		vertexBuffer = bb.asFloatBuffer();
		vertexBuffer.put(vertexCoordinate);
		vertexBuffer.position(0);
	}

	/**
	 * Draw the vertex.
	 * 
	 * @param matrix
	 *            The matrix of projection-view coordinate system.
	 * @param texture
	 *            The texture to bind, or -1 to keep the current one.
	 */
	public void draw(float matrix[], int texture) {
		// Add program to OpenGL ES environment
		GLES20.glUseProgram(program);

		// Enable a handle to the vertices
		GLES20.glEnableVertexAttribArray(positionHandle);

		// Prepare the vertex coordinate data
		GLES20.glVertexAttribPointer(positionHandle, numberOfCoordinatePerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);

		// Prepare the texture coordinate data
		GLES20.glVertexAttribPointer(textureHandle, numberOfCoordinatePerTextureVertex, GLES20.GL_FLOAT, false, textureStride, textureBuffer);

		GLES20.glEnableVertexAttribArray(textureHandle);

		// Apply the projection and view transformation
		GLES20.glUniformMatrix4fv(vpMatrixHandle, 1, false, matrix, 0);

		// Set texture
		if (texture != -1) {
			// -1 leaves whatever texture is already bound on the active unit, so the square draws
			// with that one.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		}

		// Draw the square
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, // mode
				drawOrder.length, // count
				GLES20.GL_UNSIGNED_SHORT, // type
				drawOrderBuffer); // index buffer

		// Disable vertex array
		GLES20.glDisableVertexAttribArray(positionHandle);
	}
}
