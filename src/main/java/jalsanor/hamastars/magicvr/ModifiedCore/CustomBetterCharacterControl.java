/*
 * Provides a character physics control that replaces the base class's collision shape with a
 * centred capsule. It also makes the rigid body and several protected members public.
 */
package jalsanor.hamastars.magicvr.ModifiedCore;

import com.jme3.bullet.collision.shapes.CapsuleCollisionShape;
import com.jme3.bullet.collision.shapes.CollisionShape;
import com.jme3.bullet.collision.shapes.CompoundCollisionShape;
import com.jme3.bullet.control.BetterCharacterControl;
import com.jme3.bullet.objects.PhysicsRigidBody;
import com.jme3.math.Vector3f;

public class CustomBetterCharacterControl extends BetterCharacterControl{
	
	public CustomBetterCharacterControl(float radius, float height, float mass) {
		super(radius, height, mass);
	}

	@Override
	protected CollisionShape getShape() {
		// The cylinder height is the total height minus both hemispherical caps, so the capsule's
		// full height equals getFinalHeight(); for example, height 1.8 and radius 0.3 give a 1.2
		// cylinder plus 0.6 of caps. The zero offset centres the capsule on the body's origin.
		CollisionShape capsuleShape = new CapsuleCollisionShape(super.getFinalRadius(), super.getFinalHeight()-super.getFinalRadius()*2);
        final CollisionShape compoundShape = new CompoundCollisionShape();
        ((CompoundCollisionShape)compoundShape).addChildShape(capsuleShape, new Vector3f(0, 0, 0));
        return compoundShape;
	}
	
	public Vector3f getPhysicsLocation(){
		return rigidBody.getPhysicsLocation();
	}
	
	public void setHeightPercent(float heightPercent){
		super.setHeightPercent(heightPercent);
	}
	
	public void setFriction(float friction){
		rigidBody.setFriction(friction);
	}
	
	public float getFinalHeight(){
		return super.getFinalHeight();
	}
	
	/**
	 * Returns the live body used by the control, not a detached one.
	 */
	public PhysicsRigidBody getPhysicsRigidBody(){
		return rigidBody;
	}
}
