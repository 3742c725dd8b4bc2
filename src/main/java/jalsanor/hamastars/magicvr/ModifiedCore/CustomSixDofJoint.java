/*
 * Provides a six-degrees-of-freedom physics joint between two rigid bodies that can also carry a
 * reference to a scene node.
 */
package jalsanor.hamastars.magicvr.ModifiedCore;

import com.jme3.bullet.joints.SixDofJoint;
import com.jme3.bullet.objects.PhysicsRigidBody;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

public class CustomSixDofJoint extends SixDofJoint {
	/**
	 * Null until setHolderNode is called; the joint itself never reads it.
	 */
	private Node holderNode = null;

	public CustomSixDofJoint(PhysicsRigidBody rbA, PhysicsRigidBody rbB,
			Vector3f pivotInA, Vector3f pivotInB, boolean useLinearReferenceFrameA) {
		super(rbA, rbB, pivotInA, pivotInB, useLinearReferenceFrameA);
	}
	
	public void setHolderNode(Node node){
		this.holderNode = node;
	}
	
	public Node getHolderNode(){
		return this.holderNode;
	}
}
