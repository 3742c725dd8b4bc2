// Stand-in for the Google VR SDK's controller Orientation (not served): a rotation quaternion.
package com.google.vr.sdk.controller;

public class Orientation {
    public float x = 0f;
    public float y = 0f;
    public float z = 0f;
    public float w = 1f;

    public void set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /** Yaw (around Y), pitch (around X) and roll (around Z) in degrees. */
    public float[] toYawPitchRollDegrees(float[] out) {
        if (out == null) {
            out = new float[3];
        }
        double sinp = 2.0 * (w * x - y * z);
        double pitch = Math.abs(sinp) >= 1 ? Math.copySign(Math.PI / 2, sinp) : Math.asin(sinp);
        double yaw = Math.atan2(2.0 * (w * y + x * z), 1.0 - 2.0 * (x * x + y * y));
        double roll = Math.atan2(2.0 * (w * z + x * y), 1.0 - 2.0 * (x * x + z * z));
        out[0] = (float) Math.toDegrees(yaw);
        out[1] = (float) Math.toDegrees(pitch);
        out[2] = (float) Math.toDegrees(roll);
        return out;
    }
}
