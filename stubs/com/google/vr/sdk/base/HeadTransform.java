// Stand-in for the Google VR SDK's HeadTransform (not served): the head pose of a frame. Without
// head tracking the head looks straight ahead (identity rotation).
package com.google.vr.sdk.base;

public class HeadTransform {
    private final float[] quaternion = {0f, 0f, 0f, 1f};

    /** x, y, z, w of the head rotation. */
    public void getQuaternion(float[] quaternion, int offset) {
        System.arraycopy(this.quaternion, 0, quaternion, offset, 4);
    }

    public void getHeadView(float[] headView, int offset) {
        for (int i = 0; i < 16; i++) {
            headView[offset + i] = (i % 5 == 0) ? 1f : 0f;
        }
    }
}
