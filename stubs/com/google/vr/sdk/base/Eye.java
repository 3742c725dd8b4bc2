// Stand-in for the Google VR SDK's Eye (not served): one eye's type, view and projection for a
// phone in a viewer (64 mm between the eyes, 90 degree field of view).
package com.google.vr.sdk.base;

public class Eye {
    public static abstract class Type {
        public static final int MONOCULAR = 0;
        public static final int LEFT = 1;
        public static final int RIGHT = 2;
    }

    private static final float IPD = 0.064f;
    private static final float FOV_Y_DEGREES = 90f;

    private final int type;
    private final int width;
    private final int height;
    private final float[] eyeView = new float[16];

    public Eye(int type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
        // Identity with the eye's sideways offset from the head centre.
        eyeView[0] = eyeView[5] = eyeView[10] = eyeView[15] = 1f;
        if (type == Type.LEFT) {
            eyeView[12] = IPD / 2f;
        } else if (type == Type.RIGHT) {
            eyeView[12] = -IPD / 2f;
        }
    }

    public int getType() {
        return type;
    }

    public float[] getEyeView() {
        return eyeView;
    }

    /** Column-major perspective projection of this eye. */
    public float[] getPerspective(float zNear, float zFar) {
        float aspect = height > 0 ? (float) width / (float) height : 1f;
        float f = 1.0f / (float) Math.tan(Math.toRadians(FOV_Y_DEGREES) / 2.0);
        float[] m = new float[16];
        m[0] = f / aspect;
        m[5] = f;
        m[10] = (zFar + zNear) / (zNear - zFar);
        m[11] = -1f;
        m[14] = 2f * zFar * zNear / (zNear - zFar);
        return m;
    }
}
