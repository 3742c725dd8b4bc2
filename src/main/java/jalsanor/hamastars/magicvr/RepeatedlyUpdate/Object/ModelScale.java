package jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;

/**
 * A MagicVR inner class. Scales this 3D model with specified setting repeatedly for some time.
 * Notice that before you instance this class, you must set the value of the fields you need with functions like setModelNode().
 */
public class ModelScale extends RepeatedlyUpdateBasedObject {
    private ModelNode modelNode = null;
    private Vector3f scaleVector = null;
    public float duration = 0.0f;
    private long startTime = 0l;
    private Vector3f originalScale = null;
    private Vector3f previousAdditionalScale = null;

    public ModelScale() {
        reset();
    }

    public void reset() {
        this.startTime = GlobalData.elapsedTime;
        this.modelNode = null;
        this.scaleVector = null;
        this.duration = 0.0f;
        this.originalScale = null;
        this.previousAdditionalScale = null;
    }

    @Override
    public void act() {
        super.act();
        // This dereferences scaleVector and originalScale before the null checks below, so both
        // setModelNode and setScaleVector must be called before the first act.
        if (this.scaleVector.x == this.originalScale.x
            && this.scaleVector.y == this.originalScale.y
            && this.scaleVector.z == this.originalScale.z) {
                //if the scale vector isn't different from original scale, do nothing
                return;
        }
        if (this.modelNode == null) return;
        //check whether the duration is over or not
        if (GlobalData.elapsedTime > this.startTime + this.duration * 1000.0f) {
            this.modelNode.removeRepeatedlyUpdateObject(this);
            return;
        }
        if (this.modelNode.getDeletedRepeatedlyUpdateList().contains(this)) return;
        //calculate the scale vector which was elapsed at this moment
        long timePeriod = GlobalData.elapsedTime - this.startTime;
        // A zero duration would divide by zero below, so the node is left unchanged.
        if (this.duration == 0.0f) return;
        if (this.scaleVector == null) return;
        if (this.originalScale == null) return;
        // The scale moves linearly from originalScale to scaleVector; e.g. original (1,1,1),
        // target (3,3,3), duration 2 s, 1000 ms elapsed gives (1,1,1) + (2,2,2) * 0.5 = (2,2,2).
        Vector3f additionalScale = ((this.scaleVector).add(this.originalScale.mult(-1.0f))).mult(
                timePeriod / 1000.0f / this.duration
        );
        this.modelNode.setScale(this.originalScale.add(additionalScale));
        // A physical node's collision body is rebuilt so it follows the new scale.
        if (this.modelNode.getIsPhysicalEnabled()
            && GlobalData.physicsRigidBodylMap.containsKey(this.modelNode)) {
            ModelUtility.resetModelCollisionBody(this.modelNode);
        }
    }

    public void setModelNode(ModelNode modelNode) {
        this.modelNode = modelNode;
        // The starting scale is copied here, so later changes to the node's scale do not move the
        // starting point of the interpolation.
        this.originalScale = modelNode.getScale().clone();
        this.previousAdditionalScale = Vector3f.ZERO;
    }

    public void setScaleVector(Vector3f v) {
        this.scaleVector = v.clone();
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setStartTime(long t) {
        this.startTime = t;
    }
}
