package jalsanor.hamastars.ebook.opengl;

import android.opengl.GLES20;

import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * OpenGL is a class to prepare OpenGL ES environment.
 * 
 */
public class OpenGL {
	private static final String	TAG					= "OpenGL";

	/*
	 * Define variable for vertexShaderCode. The vertex is set into slot a_Position and its texture coordinate into a_TextureCoord.
	 */
	public static final String	vertexShaderCode	= "uniform mat4 u_MVPMatrix;" + "attribute vec4 a_Position;" + "attribute vec2 a_TextureCoord;"
															+ "varying vec2 v_TextureCoord;" + "void main() {" + "\tgl_Position = u_MVPMatrix * a_Position;"
															+ "\tv_TextureCoord = a_TextureCoord;" + "}";

	/*
	 * Define variable for fragmentShaderCode A code to draw pixel; black pixels are discarded.
	 */
	public static final String	fragmentShaderCode	= "precision mediump float;" + "uniform sampler2D u_Texture;" + "varying lowp vec2 v_TextureCoord;"
															+ "void main() {" + "\tgl_FragColor = texture2D(u_Texture, v_TextureCoord);"
															+ "\tif (gl_FragColor.rgb == vec3(0.0,0.0,0.0))" + "\t\tdiscard;" + "}";

	/**
	 * Function to compile a shader.
	 * 
	 * @param type
	 *            Shader's type (GL_VERTEX_SHADER or GL_FRAGMENT_SHADER).
	 * @param shaderCode
	 *            Source code.
	 * @return A Shader Object, or 0 if compiling failed
	 */
	public static int loadGLShader(int type, String shaderCode) {
		// glCreateShader returns 0 on failure; the source and compile steps are then skipped and 0
		// is returned.
		int shader = GLES20.glCreateShader(type);

		if (shader != 0) {
			// Set shader code
			GLES20.glShaderSource(shader, shaderCode);

			// Compile shader
			GLES20.glCompileShader(shader);

			// Get compile status
			int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

			// A failed shader object is deleted, so 0 is the only failure signal a caller gets,
			// and no info log is kept.
			if (compileStatus[0] == 0) {
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}

		return shader;
	}

	/**
	 * Function to check the operation
	 * 
	 * @param op
	 *            An operation.
	 */
	public static void checkGlError(String op) {
		int error;
		// glGetError reports one flag per call. The loop throws on the first one, so any other
		// pending flags stay queued for the next check.
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			DebugMessage.errorLog(TAG, "checkGlError", op + " error: " + error);
			throw new RuntimeException(op + ": glError " + error);
		}
	}
}
