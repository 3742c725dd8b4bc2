package jalsanor.hamastars.ebook.opengl;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * 
 * VideoShape draws a square showing the frames of a video played by a MediaPlayer.
 * 
 */
public class VideoShape implements SurfaceTexture.OnFrameAvailableListener {
	private static final String			TAG							= "VideoShape";

	/*
	 * Define variable for vertexShaderCode uMVPMatrix stands for a model/view/projection matrix, uSTMatrix stands for matrix
	 * sent from SurfaceTexture.getTransformMatrix().
	 */
	private final String				vertexShaderCode			= "uniform mat4 uMVPMatrix;\n" + "uniform mat4 uSTMatrix;\n" + "attribute vec4 aPosition;\n"
																		+ "attribute vec4 aTextureCoord;\n" + "varying vec2 vTextureCoord;\n" + "void main() {\n"
																		+ "  gl_Position = uMVPMatrix * aPosition;\n"
																		+ "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" + "}\n";

	/*
	 * Define variable for fragmentShaderCode Note that the "#extension" directive must be the first line of our shader.
	 */
	private final String				fragmentShaderCode			= "#extension GL_OES_EGL_image_external : require\n"
																		+ "precision mediump float;\n"
																		+ "varying vec2 vTextureCoord;\n"
																		+ "uniform samplerExternalOES sTexture;\n" + "void main() {\n"
																		+ "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" + "}\n";
	/*
	 * Constants to describe buffer
	 */
	private static final int			BYTES_PER_FLOAT				= 4;																																												// The bytes per float

	/**
	 * Offsets are in floats within each 5-float record: position at 0, UV at 3.
	 */
	private static final int			TRIANGLE_VERTICES_DATA_POS_OFFSET	= 0;																																											// The float offset of the position in each vertex data

	private static final int			TRIANGLE_VERTICES_DATA_UV_OFFSET	= 3;																																											// The float offset of the texture coordinate in each vertex data

	/**
	 * SurfaceTexture writes to an external texture, which must be bound to this target rather than
	 * GL_TEXTURE_2D.
	 */
	private final int					GL_TEXTURE_EXTERNAL_OES		= 0x00008D65;																																											// GL_TEXTURE_EXTERNAL_OES == 36197

	private static final int			NUM_OF_COORDINATE_PER_VERTEX	= 3;																																												// Three Coordinates Per Vertex, x-y-z

	/**
	 * (3 + 2) * 4 = 20 bytes, shared by both attribute pointers over the interleaved records.
	 */
	private static final int			VERTEX_STRIKE				= ( NUM_OF_COORDINATE_PER_VERTEX + 2 ) * BYTES_PER_FLOAT;																											// The stride (in bytes) of a vertex with its texture coordinate

	/**
	 * The order LB, RB, LT, RT suits GL_TRIANGLE_STRIP, giving triangles LB-RB-LT and RB-LT-RT.
	 * Here V=0 is at the bottom, and stMatrix maps it to the frame.
	 */
	private final float				vertexAndUVCoordinates[]	= {
																		// X, Y, Z, U, V
																		// Left-Bottom
																		-0.5f, -0.5f, 0.0f, 0.f, 0.f,
																		// Right-Bottom
																		0.5f, -0.5f, 0.0f, 1.f, 0.f,
																		// Left-Top
																		-0.5f, 0.5f, 0.0f, 0.f, 1.f,
																		// Right-Top
																		0.5f, 0.5f, 0.0f, 1.f, 1.f };

	private FloatBuffer				vertexBuffer				= null;																																												// The buffer holding the vertices
	private int							program						= 0;																																												// The shader program

	private int							positionHandle				= 0;																																												// The shader's position handle

	private int							textureHandle				= 0;

	private int							vpMatrixHandle				= 0;																																												// The shader's model-view-projection matrix handle

	private int							stMatrixHandle				= 0;																																												// The shader's stMatrix handle
	/**
	 * This stays identity until the first frame is latched, so earlier draws use the UVs
	 * unchanged.
	 */
	private float[]						stMatrix					= 	new float[16];
	private int							textureID					= 0;

	/**
	 * onFrameAvailable sets this flag, and draw reads and clears it on the GL thread; both do so
	 * only under this object's lock.
	 */
	private boolean						updateSurface				= false;
	private SurfaceTexture				videoSurface				= null;
	private MediaPlayer					mediaPlayer					= null;
	
	/**
	 * VideoShape Constructor
	 * 
	 */
	public VideoShape() {
		
		// Make Identity Matrix
		Matrix.setIdentityM(stMatrix, 0);

		// Compile Shader
		int vertexShader = OpenGL.loadGLShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
		int fragmentShader = OpenGL.loadGLShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

		// Create an empty OpenGL ES Program
		program = GLES20.glCreateProgram();
		
		// A nonzero product means both shaders compiled.
		if( ( vertexShader * fragmentShader ) != 0 ){
			
			if( program != 0 ){
				// Add the vertex shader to program
				GLES20.glAttachShader( program, vertexShader );
				OpenGL.checkGlError("glAttachVertexShader");
				
				// Add the fragment shader to program
				GLES20.glAttachShader( program, fragmentShader );
				OpenGL.checkGlError("glAttachFragmentShader");
				
				// Create OpenGL ES program executables
				GLES20.glLinkProgram( program );

	        	int[] linkStatus = new int[1];
	        	GLES20.glGetProgramiv( program, GLES20.GL_LINK_STATUS, linkStatus, 0 );
	        	// On link failure program becomes 0, and the constructor returns before creating
	        	// the buffer, texture or player. mediaPlayer and vertexBuffer then stay null.
	        	if ( linkStatus[0] != GLES20.GL_TRUE ) {
	        		DebugMessage.errorLog( TAG, "VideoShape", "Could not link program: " + GLES20.glGetProgramInfoLog( program ) );
	        		GLES20.glDeleteProgram( program );
	        		program = 0;
	        	}
			}
		}
		
		if (program == 0) {
			return;
		}

		// Get the handles of shader's variables.
		positionHandle = GLES20.glGetAttribLocation( program, "aPosition" );
		
      	// -1 means the name is not an active variable of the linked program.
      	if ( positionHandle == -1 ) {
      		throw new RuntimeException("Could not get attrib location for aPosition");
      	}
      	
		vpMatrixHandle = GLES20.glGetUniformLocation( program, "uMVPMatrix" );
		
      	if ( vpMatrixHandle == -1 ) {
      		throw new RuntimeException( "Could not get Uniform location for uMVPMatrix" );
      	}

		textureHandle = GLES20.glGetAttribLocation( program, "aTextureCoord" );
		
      	if ( textureHandle == -1 ) {
      		throw new RuntimeException("Could not get attrib location for aTextureCoord");
      	}

		stMatrixHandle = GLES20.glGetUniformLocation( program, "uSTMatrix" );
		
      	if ( stMatrixHandle == -1 ) {
      		throw new RuntimeException( "Could not get Uniform location for uSTMatrix" );
      	}
      	
      	// =========== Initialize Vertex Buffer ================
		ByteBuffer bb = ByteBuffer.allocateDirect(
		// (# of coordinate values * 4 bytes per float)
				vertexAndUVCoordinates.length * BYTES_PER_FLOAT );

		bb.order(ByteOrder.nativeOrder());
		vertexBuffer = bb.asFloatBuffer();
		vertexBuffer.put( vertexAndUVCoordinates );
		vertexBuffer.position( 0 );
		// =========== Initialize Vertex Buffer ================

		int[] textures = new int[1];
		// The texture name must exist before SurfaceTexture is created on it below.
		GLES20.glGenTextures( 1, textures, 0 );

		textureID = textures[0];
		GLES20.glBindTexture( GL_TEXTURE_EXTERNAL_OES, textureID );

		// External textures have no mipmaps, so only NEAREST or LINEAR filtering applies.
		GLES20.glTexParameterf( GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST );
		GLES20.glTexParameterf( GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST );

		videoSurface = new SurfaceTexture(textureID);
		// Frame callbacks may come on another thread, so the listener only sets a flag; the
		// texture update happens in draw.
		videoSurface.setOnFrameAvailableListener(this);

		Surface surface = new Surface(videoSurface); 
		
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setSurface( surface );
		mediaPlayer.setScreenOnWhilePlaying( true );// setting the flag to keep device from going to sleep
		surface.release();

		synchronized( this ){
			// This uses the same lock as onFrameAvailable and draw.
			updateSurface = false;
		}

	}

	/**
	 * prepare() is synchronous and blocks the calling thread until the source is ready. This needs
	 * a constructor that finished normally, because mediaPlayer is null otherwise.
	 */
	public void playVideo( String videoURL ) {
		try {
			mediaPlayer.setDataSource( videoURL );
			mediaPlayer.prepare();
		} catch (IOException e) {
			DebugMessage.errorLog( TAG, "playVideo", "IOException: " + e.toString() );
		}
		mediaPlayer.start();
	}
    /**
     * Draw the vertex.
     * 
     * @param mvpMatrix
     *            The matrix of projection-view coordinate system.
     */
    public void draw(float[] mvpMatrix) {
       	synchronized( this ){
			// updateTexImage latches the newest frame into textureID and must run on the thread
			// owning the GL context. The transform is read right after because it belongs to that
			// latched frame.
			if( updateSurface ){
				videoSurface.updateTexImage();

				videoSurface.getTransformMatrix( stMatrix );

				updateSurface = false;
			}
		}
      
        // Add program to OpenGL ES environment
        GLES20.glUseProgram( program );

      	// The external target is rebound on each draw, since other shapes bind GL_TEXTURE_2D on
      	// the same unit.
      	GLES20.glBindTexture( GL_TEXTURE_EXTERNAL_OES, textureID );

        // Prepare the vertex coordinate data
      	vertexBuffer.position( TRIANGLE_VERTICES_DATA_POS_OFFSET );

        // The Java binding uses the buffer's current position as the start offset: position 0
        // gives XYZ, position 3 gives UV.
        GLES20.glVertexAttribPointer( positionHandle, NUM_OF_COORDINATE_PER_VERTEX, GLES20.GL_FLOAT, false, VERTEX_STRIKE, vertexBuffer );

        // Enable a handle to the vertices
        GLES20.glEnableVertexAttribArray( positionHandle ); 
        
        // Prepare the texture coordinate data
        vertexBuffer.position( TRIANGLE_VERTICES_DATA_UV_OFFSET );
        
        GLES20.glVertexAttribPointer( textureHandle, 2, GLES20.GL_FLOAT, false, VERTEX_STRIKE, vertexBuffer);

        GLES20.glEnableVertexAttribArray( textureHandle ); 

        // Apply the projection and view transformation
        GLES20.glUniformMatrix4fv( vpMatrixHandle, 1, false, mvpMatrix, 0 );

        // stMatrix maps the quad's 0..1 UVs onto the frame's region and orientation inside the
        // texture.
        GLES20.glUniformMatrix4fv( stMatrixHandle, 1, false, stMatrix, 0 );

        // Draw the square
		GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, 4 );
       
	    // This blocks until every queued GL command has completed.
	    GLES20.glFinish();
    }
    
    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surface) {
          // This may run on any thread; the synchronized method shares its lock with the block in
          // draw.
          updateSurface = true;
    }    
}
