package jalsanor.hamastars.magicvr.Object.Video.Half3DVideo;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.google.vr.sdk.base.Eye;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jalsanor.hamastars.magicvr.Utility.LogUtility;

/**
 * Draws a stereo (top / bottom) 360 degree video on the inside of a sphere around the viewer, with
 * GLES 2 on the GvrView's GL thread: the video frames come through a SurfaceTexture into an
 * external texture; the left eye sees the top half of the picture, the right eye the bottom half.
 */
public class SceneRenderer {
    private static final String TAG = "SceneRenderer";
    private static final float SPHERE_RADIUS = 50f;
    private static final int ROWS = 32;
    private static final int COLUMNS = 64;

    private static final String VERTEX_SHADER =
            "uniform mat4 uMvpMatrix;\n"
            + "uniform vec2 uTexOffset;\n"
            + "uniform vec2 uTexScale;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoords;\n"
            + "varying vec2 vTexCoords;\n"
            + "void main() {\n"
            + "  gl_Position = uMvpMatrix * aPosition;\n"
            + "  vTexCoords = uTexOffset + aTexCoords * uTexScale;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "varying vec2 vTexCoords;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoords);\n"
            + "}\n";

    private int program = 0;
    private int textureId = 0;
    private int mvpHandle, texOffsetHandle, texScaleHandle, positionHandle, texCoordsHandle;
    private FloatBuffer vertices;
    private FloatBuffer texCoords;
    private int vertexCount;

    private SurfaceTexture surfaceTexture = null;
    private volatile boolean frameAvailable = false;
    private volatile boolean hasDisplay = false;

    private SceneRenderer() {
    }

    /** A renderer for a head-mounted viewer (one draw per eye). */
    public static SceneRenderer createForVR() {
        return new SceneRenderer();
    }

    /** Builds the program, the sphere and the video texture (GL thread). */
    public void glInit() {
        buildSphere();
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        mvpHandle = GLES20.glGetUniformLocation(program, "uMvpMatrix");
        texOffsetHandle = GLES20.glGetUniformLocation(program, "uTexOffset");
        texScaleHandle = GLES20.glGetUniformLocation(program, "uTexScale");
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordsHandle = GLES20.glGetAttribLocation(program, "aTexCoords");

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * The surface a MediaPlayer draws the video into.
     * @param width video width
     * @param height video height
     */
    public synchronized Surface createDisplay(int width, int height) {
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setDefaultBufferSize(width, height);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture texture) {
                frameAvailable = true;
            }
        });
        hasDisplay = true;
        return new Surface(surfaceTexture);
    }

    /** The video is no longer shown. */
    public synchronized void releaseDisplay() {
        hasDisplay = false;
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /**
     * Draws one eye.
     * @param viewProjectionMatrix the eye's projection times view
     * @param eyeType Eye.Type of the eye
     */
    public void glDrawFrame(float[] viewProjectionMatrix, int eyeType) {
        synchronized (this) {
            if (!hasDisplay || surfaceTexture == null) {
                return;
            }
            if (frameAvailable) {
                frameAvailable = false;
                surfaceTexture.updateTexImage();
            }
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, viewProjectionMatrix, 0);
        // Top half for the left eye (and a single view), bottom half for the right eye.
        GLES20.glUniform2f(texOffsetHandle, 0f, eyeType == Eye.Type.RIGHT ? 0.5f : 0f);
        GLES20.glUniform2f(texScaleHandle, 1f, 0.5f);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(texCoordsHandle);
        GLES20.glVertexAttribPointer(texCoordsHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordsHandle);
    }

    /** Frees the GL objects (GL thread). */
    public void glShutdown() {
        releaseDisplay();
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0 && shader != 0) {
            LogUtility.errorLog(TAG, "compileShader", GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /** Triangles of a sphere seen from inside, with equirectangular texture coordinates. */
    private void buildSphere() {
        vertexCount = ROWS * COLUMNS * 6;
        float[] v = new float[vertexCount * 3];
        float[] t = new float[vertexCount * 2];
        int vi = 0, ti = 0;
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                int[][] corners = {{row, col}, {row + 1, col}, {row, col + 1}, {row, col + 1}, {row + 1, col}, {row + 1, col + 1}};
                for (int[] c : corners) {
                    float u = (float) c[1] / COLUMNS;
                    float w = (float) c[0] / ROWS;
                    double theta = u * 2 * Math.PI;
                    double phi = w * Math.PI;
                    v[vi++] = (float) (SPHERE_RADIUS * Math.sin(phi) * Math.sin(theta));
                    v[vi++] = (float) (SPHERE_RADIUS * Math.cos(phi));
                    v[vi++] = (float) (-SPHERE_RADIUS * Math.sin(phi) * Math.cos(theta));
                    t[ti++] = u;
                    t[ti++] = w;
                }
            }
        }
        vertices = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(v).position(0);
        texCoords = ByteBuffer.allocateDirect(t.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoords.put(t).position(0);
    }
}
