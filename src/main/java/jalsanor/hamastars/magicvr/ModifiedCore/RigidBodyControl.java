package jalsanor.hamastars.magicvr.ModifiedCore;

import com.jme3.bullet.collision.shapes.CollisionShape;

/**
 * The rigid body control the part uses: jME's own RigidBodyControl (jme3-jbullet).
 */
public class RigidBodyControl extends com.jme3.bullet.control.RigidBodyControl {

    public RigidBodyControl() {
        super();
    }

    public RigidBodyControl(float mass) {
        super(mass);
    }

    public RigidBodyControl(CollisionShape shape, float mass) {
        super(shape, mass);
    }
}
