/*
 * Turns a ModelNode from its starting orientation toward a target orientation over a fixed time,
 * one step per act() call. setModelNode records the start orientation as an angle and an axis, and
 * setRotateQuaternion records the target the same way. setDuration gives the length in seconds.
 * act() does nothing until all three have been called. Each act() interpolates the angle and the
 * axis by the elapsed fraction of the duration and applies the difference to the node. Once the
 * time has passed, this object removes itself from the node.
 */
package jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;

/**
 * A MagicVR inner class. Rotates this 3D model with specified setting repeatedly for some time.
 * Notice that before you instance this class, you must set the value of the fields you need with functions like setModelNode().
 */
public class ModelRotation extends RepeatedlyUpdateBasedObject {
    private ModelNode modelNode = null;
    private float rotateDegree = 0.0f;
    private Vector3f rotateVector = null;
    public float duration = 0.0f;
    private float currentDegree = 0.0f;
    private Vector3f currentVector = null;
    private long startTime = 0l;
    private float originalDegree = 0.0f;
    private Vector3f originalVector = null;
    private float previousAdditionalDegree = 0.0f;
    private Vector3f previousAdditionalVector = null;

    public ModelRotation() {
        reset();
    }

    /**
     * Reset all the fields to default value.
     */
    public void reset() {
        // The start time defaults to the moment of reset or construction, and setStartTime can
        // replace it.
        this.startTime = GlobalData.elapsedTime;
        this.modelNode = null;
        this.rotateDegree = 0.0f;
        this.rotateVector = null;
        this.duration = 0.0f;
        this.currentDegree = 0.0f;
        this.currentVector = null;
        this.originalDegree = 0.0f;
        this.originalVector = null;
        this.previousAdditionalDegree = 0.0f;
        this.previousAdditionalVector = null;
    }

    @Override
    public void act() {
        super.act();
        if (this.modelNode == null) return;
        //check whether the duration is over or not
        if (GlobalData.elapsedTime > this.startTime + this.duration * 1000.0f) {
            // Once the elapsed time passes start plus duration (seconds turned into milliseconds),
            // this object takes itself off the node's update list and stops.
            this.modelNode.removeRepeatedlyUpdateObject(this);
            return;
        }
        // Skips all further work while this object is in the node's deleted list.
        if (this.modelNode.getDeletedRepeatedlyUpdateList().contains(this)) return;
        //calculate the rotation degree which was elapsed at this moment
        long timePeriod = GlobalData.elapsedTime - this.startTime;
        // A zero duration would divide by zero in the fraction below. With zero, a call only gets
        // this far in the same millisecond as the start, and the next later call removes the
        // object.
        if (this.duration == 0.0f) return;
        if (this.rotateVector == null) return;
        if (this.originalVector == null) return;
        // Linear interpolation of the angle: with an original of 0, a target of 90, a duration of
        // 2 s and 500 ms elapsed, the fraction is 0.25 and the angle is 22.5.
        this.currentDegree
                = this.originalDegree + ((this.rotateDegree - this.originalDegree)
                                                 * (timePeriod / 1000.0f / this.duration));
        // The axis is interpolated the same way, original + (target - original) * fraction, and is
        // then normalized so it stays a unit axis.
        this.currentVector
                = ((this.originalVector).add(this.rotateVector.add(this.originalVector.mult(-1.0f))
                    .mult(timePeriod / 1000.0f / this.duration))).normalize();
        Quaternion targetRotation = MathUtility.angleToQuaternion(this.currentDegree,
                                                                  this.currentVector.x,
                                                                  this.currentVector.y,
                                                                  this.currentVector.z);
        // Multiplying the target by the inverse of the current world rotation of the child named
        // "model" gives the rotation still missing from that child's orientation. That rotation is
        // then multiplied onto the node's own rotation.
        Quaternion additionalRotation = this.modelNode.getModel().getChild("model").getWorldRotation().inverse().mult(targetRotation);
        this.modelNode.setRotation(this.modelNode.getRotation().mult(additionalRotation));
        // Only nodes with physics turned on and an entry in GlobalData.physicsRigidBodylMap get
        // their collision body reset after the turn.
        if (this.modelNode.getIsPhysicalEnabled()
            && GlobalData.physicsRigidBodylMap.containsKey(this.modelNode)) {
            ModelUtility.resetModelCollisionBody(this.modelNode);
        }
    }

    public void setModelNode(ModelNode modelNode) {
        this.modelNode = modelNode;
        // Captures the node's rotation at this moment as the start of the interpolation. Calling
        // this again restarts the interpolation from the node's current rotation.
        this.originalDegree = MathUtility.angleOfQuaternion(modelNode.getRotation());
        this.originalVector = MathUtility.vectorOfQuaternion(modelNode.getRotation());
        this.previousAdditionalDegree = 0.0f;
        this.previousAdditionalVector = Vector3f.ZERO;
    }

    public void setRotateQuaternion(Quaternion q) {
        this.rotateDegree = MathUtility.angleOfQuaternion(q);
        this.rotateVector = MathUtility.vectorOfQuaternion(q);
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setStartTime(long t) {
        this.startTime = t;
    }
}
