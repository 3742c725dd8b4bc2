/*
 * Quaternion, distance, angle, plane and area helpers for jME vectors. Angles in and out are in
 * degrees. The quaternion helpers read the angle as 2·acos(w), so they expect unit quaternions
 * with w in [-1, 1]. vectorOfQuaternion builds on angleOfQuaternion.
 */
package jalsanor.hamastars.magicvr.Utility;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;

public class MathUtility {

    /**
     * Builds a quaternion for a rotation of angle degrees about (x, y, z), which must already be
     * unit length. For 90° about (0, 1, 0), the half angle is 45°, giving (0, 0.7071, 0, 0.7071).
     */
    public static Quaternion angleToQuaternion(float angle, float x, float y, float z) {
        float sinAngle;
        float cosAngle;

        angle = angle / 2;
        sinAngle = (float) Math.sin(Math.toRadians(angle));
        cosAngle = (float) Math.cos(Math.toRadians(angle));

        return new Quaternion(x * sinAngle, y * sinAngle, z * sinAngle, cosAngle);
    }

    public static float[] getAxisRotation(Quaternion rotation) {
        float[] axisRotation = new float[3];


        // For each axis, keeps only w and that axis's component, rescales the pair to unit length,
        // and reads the angle as 2·acos(w) in degrees, in [0, 360]. For (0, 0.7071, 0, 0.7071), X
        // gets w = 1 and so 0°, while Y gives 2·acos(0.7071) = 90°.
        float c = (float) Math.sqrt(rotation.getW() * rotation.getW() + rotation.getX() * rotation.getX());
        float x = rotation.getX() / c;
        float w = rotation.getW() / c;
        Quaternion qx = new Quaternion(x, 0, 0, w);
        axisRotation[0] = (float) Math.toDegrees(Math.acos(qx.getW()) * 2);

        c = (float) Math.sqrt(rotation.getW() * rotation.getW() + rotation.getY() * rotation.getY());
        float y = rotation.getY() / c;
        w = rotation.getW() / c;
        Quaternion qy = new Quaternion(0, y, 0, w);
        axisRotation[1] = (float) Math.toDegrees(Math.acos(qy.getW()) * 2);

        c = (float) Math.sqrt(rotation.getW() * rotation.getW() + rotation.getZ() * rotation.getZ());
        float z = rotation.getZ() / c;
        w = rotation.getW() / c;
        Quaternion qz = new Quaternion(0, 0, z, w);
        axisRotation[2] = (float) Math.toDegrees(Math.acos(qz.getW()) * 2);

        return axisRotation;
    }


    public static float angleOfQuaternion(Quaternion quaternion) {
        // For w = 0.7071 this is 45°, doubled to 90°.
        float angle = (float) Math.toDegrees(Math.acos(quaternion.getW()));
        return angle * 2;
    }

    public static Vector3f vectorOfQuaternion(Quaternion quaternion) {
        float sinAxis = (float) Math.sin(Math.toRadians(angleOfQuaternion(quaternion) / 2));
        // A zero half-angle sine means no rotation and so no axis. The zero vector is returned
        // instead of dividing by zero.
        if (sinAxis == 0) return new Vector3f(0, 0, 0);

        float xAxis = quaternion.getX() / sinAxis;
        float yAxis = quaternion.getY() / sinAxis;
        float zAxis = quaternion.getZ() / sinAxis;

        return new Vector3f(xAxis, yAxis, zAxis);
    }

    public static Quaternion reverseQuaternion(Quaternion quaternion) {
        double rotateAxisAngle = Math.acos(quaternion.getW()) * 2;

        float sinAxis = (float) Math.sin(rotateAxisAngle / 2);
        float xAxis = quaternion.getX() / sinAxis;
        float yAxis = quaternion.getY() / sinAxis;
        float zAxis = quaternion.getZ() / sinAxis;
        // For the identity, the half-angle sine is 0 and 0/0 gives NaN. These lines turn that into
        // a zero axis, so the result is (0, 0, 0, 1).
        if (Float.isNaN(xAxis)) xAxis = 0;
        if (Float.isNaN(yAxis)) yAxis = 0;
        if (Float.isNaN(zAxis)) zAxis = 0;


        // Rebuilds the rotation about the same axis with the angle negated, so the sine flips sign
        // and the cosine stays. For unit input this matches (-x, -y, -z, w).
        float sinAngle = (float) Math.sin(-rotateAxisAngle / 2);
        float cosAngle = (float) Math.cos(-rotateAxisAngle / 2);

        return new Quaternion(xAxis * sinAngle, yAxis * sinAngle, zAxis * sinAngle, cosAngle);
    }

    public static double getDistance(Vector3f v1, Vector3f v2) {
        return Math.sqrt(Math.pow((v1.x - v2.x), 2) + Math.pow((v1.y - v2.y), 2) + Math.pow((v1.z - v2.z), 2));
    }

    public static double getDistance(Vector2f v1, Vector2f v2) {
        return Math.sqrt(Math.pow((v1.x - v2.x), 2) + Math.pow((v1.y - v2.y), 2));
    }

    public static float getDegreeOfTwoVector3(Vector3f v1, Vector3f v2) {
        double v1Length = Math.sqrt(v1.x * v1.x + v1.y * v1.y + v1.z * v1.z);
        double v2Length = Math.sqrt(v2.x * v2.x + v2.y * v2.y + v2.z * v2.z);

        // vLength is |v2 − v1|, the side opposite the wanted angle. The clamp keeps float rounding
        // from pushing the ratio past ±1, where acos would return NaN.
        double vLength = Math.sqrt((v2.x - v1.x) * (v2.x - v1.x) + (v2.y - v1.y) * (v2.y - v1.y) + (v2.z - v1.z) * (v2.z - v1.z));

        // law of cosines, clamped to [-1, 1] before acos
        return (float) Math.toDegrees(Math.acos(Math.max(-1, Math.min((v1Length * v1Length + v2Length * v2Length - vLength * vLength) / (2 * v1Length * v2Length), 1))));
    }

    /**
     * Returns {a, b, c, d} with ax + by + cz + d = 0. Here (a, b, c) is the cross product of p1−p0
     * and p2−p0, and d = −(normal · p0). For (0,0,0), (1,0,0), (0,1,0) the normal is (0,0,1) and d
     * is 0, giving the plane z = 0. Collinear points give all zeros.
     */
    public static float[] getPlaneEquationOfThreePoints(Vector3f p0, Vector3f p1, Vector3f p2) {
        float[] resultArray = new float[4];
        Vector3f v0 = new Vector3f(p1.x - p0.x, p1.y - p0.y, p1.z - p0.z);
        Vector3f v1 = new Vector3f(p2.x - p0.x, p2.y - p0.y, p2.z - p0.z);
        Vector3f cross = new Vector3f((v0.y * v1.z - v0.z * v1.y), (v0.z * v1.x - v0.x * v1.z), (v0.x * v1.y - v0.y * v1.x));
        resultArray[0] = cross.x;
        resultArray[1] = cross.y;
        resultArray[2] = cross.z;
        resultArray[3] = -cross.x * p0.x - cross.y * p0.y - cross.z * p0.z;
        return resultArray;
    }

    public static float getTriangleArea(Vector3f[] points) {
        // A null array or any count other than three yields 0. Sides of 3, 4 and 5 give s = 6 and
        // an area of √(6·3·2·1) = 6.
        if (points == null || points.length != 3) return 0;

        double side1 = getDistance(points[0], points[1]);
        double side2 = getDistance(points[0], points[2]);
        double side3 = getDistance(points[1], points[2]);

        // Heron's formula
        double s = (side1 + side2 + side3) / 2;
        double area = Math.sqrt(s * (s - side1) * (s - side2) * (s - side3));
        return (float) area;
    }

}
