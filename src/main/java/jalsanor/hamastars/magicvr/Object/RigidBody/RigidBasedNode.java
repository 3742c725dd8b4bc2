/*
 * Makes a node's location and rotation read from and write to its physics body instead of the
 * scene graph, so physics and the node's accessors stay in agreement. rigidBodyControl starts null
 * and must be assigned by a subclass before any of these methods run.
 */
package jalsanor.hamastars.magicvr.Object.RigidBody;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.ModifiedCore.RigidBodyControl;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.MathUtility;

/**
 * 所有加上剛體計算的物件
 */
public class RigidBasedNode extends ModelNode {
    protected RigidBodyControl rigidBodyControl = null;
    protected float thickness = 0.09f;

    public RigidBodyControl getRigidBodyControl() {
        return rigidBodyControl;
    }

    @Override
    public void setLocation (float x, float y, float z) {
        rigidBodyControl.setPhysicsLocation(new Vector3f(x, y, z));
    }
    @Override
    public Vector3f getLocation() {
        return rigidBodyControl.getPhysicsLocation();
    }
    @Override
    public void setRotation (float vecX, float vecY, float vecZ, float angle) {
        // The axis and angle are turned into a quaternion by MathUtility before reaching the body.
        rigidBodyControl.setPhysicsRotation(MathUtility.angleToQuaternion(vecX, vecY, vecZ, angle));
    }
    @Override
    public void setRotation (Quaternion quaternion) {
        rigidBodyControl.setPhysicsRotation(quaternion);
    }
    @Override
    public Quaternion getRotation () {
        return rigidBodyControl.getPhysicsRotation();
    }
}
