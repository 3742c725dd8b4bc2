/*
 * Walks a physics character toward a destination by driving its CustomBetterCharacterControl. The
 * walk direction is set once at the start, and the view direction is re-aimed at the target on
 * every act() call. Before the first act(), the setup needs setModelNode (which looks up the
 * control in GlobalData.physicsRigidBodylMap), setWalkingDirection, setDestination and
 * setDuration. Walking ends when the horizontal distance drops to one frame's travel, when the
 * duration runs out, or when this object is already in the node's deleted list. At that point the
 * walk is stopped, the object is removed and the animation channel is reset.
 */
package jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.ModifiedCore.CustomBetterCharacterControl;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;

/**
 * A MagicVR inner class. Move this 3D model to the specified location with a certain speed.
 * Notice that before you instance this class, you must set the value of the fields you need with functions like setModelNode().
 */
public class WalkingToLocation extends RepeatedlyUpdateBasedObject {
	private static final String TAG = "WalkingToLocation";
    private ModelNode modelNode = null;
    private Vector3f walkingDirection = null;
    public float duration = 0.0f;
    private long startTime = 0l;
    private Vector3f destination = null;
    private CustomBetterCharacterControl betterCharacterControl = null;
    /**
     * Stays false until the first act(), which starts the walk and the "Walk" animation exactly
     * once.
     */
    private boolean isStarted = false;
    private float speed = 0.0f;

    public WalkingToLocation() {
        this.startTime = GlobalData.elapsedTime;
        this.walkingDirection = new Vector3f(0.0f, 0.0f, 0.0f);
    }

    @Override
    public void act() {
    	super.act();
    	boolean isMoveOver = true;
    	if(!this.isStarted) {
    		this.isStarted = true;
    		this.betterCharacterControl.setWalkDirection(this.walkingDirection);
    		ModelUtility.changeAction(this.modelNode, "Walk", true, 1.0f);
    	}
        if (this.modelNode == null) return;
        //check the duration
        if (this.duration != -1.0f && !(GlobalData.elapsedTime <= this.startTime + this.duration * 1000.0f)) {
            isMoveOver = true;
        } else if (this.modelNode.getDeletedRepeatedlyUpdateList().contains(this)) { 
        	//if it has been removed, cancel calculation of location and waiting
        	
        } else {
        	// One frame's travel, GlobalData.tpf times speed, is the arrival threshold, measured
        	// with y set to 0 on both points. Speed 2 and a tpf of 0.016 stop the walk within
        	// 0.032 units of the destination.
        	float speedDivideFrame = GlobalData.tpf * this.speed;
            if(MathUtility.getDistance(
    				new Vector3f(this.destination.x, 0.0f, this.destination.z), 
    				new Vector3f(this.betterCharacterControl.getPhysicsLocation().x, 0.0f, this.betterCharacterControl.getPhysicsLocation().z)) > speedDivideFrame) {
            	// Only the view direction is updated each frame, flattened to the horizontal
            	// plane; the walk direction set at the start stays as it is.
            	Vector3f viewDirection = this.destination.subtract(this.betterCharacterControl.getPhysicsLocation());
            	viewDirection.y = 0.0f;
            	this.betterCharacterControl.setViewDirection(viewDirection.normalize());
            	isMoveOver = false;
            } else {
            	isMoveOver = true;
            }
        }
        // The deleted-list branch also reaches this block, because isMoveOver starts as true and
        // that branch leaves it unchanged.
        if(isMoveOver) {
        	this.walkingDirection.set(0.0f, 0.0f, 0.0f);
    		this.betterCharacterControl.setWalkDirection(this.walkingDirection);
    		this.modelNode.removeRepeatedlyUpdateObject(this);
    		// Any exception from resetting the animation channel is logged, and the walk still
    		// counts as finished.
    		try {
				if(this.modelNode.getAnimControl() != null && this.modelNode.getAnimChannel() != null) {
					this.modelNode.getAnimChannel().reset(false);
				}
			} catch(Exception e) {
				LogUtility.errorLog(TAG, "act", "Exception: " + e.toString());
			}
        }
    }

    public void setModelNode(ModelNode modelNode) {
        this.modelNode = modelNode;
        // The cast expects this node's entry in the map to be a CustomBetterCharacterControl.
        this.betterCharacterControl = (CustomBetterCharacterControl)GlobalData.physicsRigidBodylMap.get(modelNode);
    }

    public void setWalkingDirection(Vector3f direction, float speed) {
        Vector3f newDirection = direction.clone();
        newDirection.y = 0.0f;
        this.speed = speed;
        // addLocal adds onto the current vector, so a second call is summed with the first.
        // Direction (3, 5, 4) with speed 2 flattens to (3, 0, 4), normalizes to (0.6, 0, 0.8) and
        // adds (1.2, 0, 1.6).
        this.walkingDirection.addLocal(newDirection.normalize().mult(speed));
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }
    
    public void setDestination(Vector3f destination) {
    	// Cloned so that later changes to the caller's vector do not move the target.
    	this.destination = destination.clone();
    }
}
