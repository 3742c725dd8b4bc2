/*
 * Moves a ModelNode in a straight line at constant speed. Each act() call places it at the start
 * position plus direction times speed times elapsed seconds, rather than adding small steps.
 * setModelNode must come before setMovingDirection, because setMovingDirection reads the node's
 * parent and combined flag. setSpeed, setDuration and optionally setStartTime complete the setup.
 * A duration of -1 moves the node with no end; otherwise the object removes itself from the node
 * once the time is up.
 */
package jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;

/**
 * A MagicVR inner class. Moves this 3D model with specified setting repeatedly for some time.
 * Notice that before you instance this class, you must set the value of the fields you need with functions like setModelNode().
 */
public class WalkWithVector extends RepeatedlyUpdateBasedObject {
    private ModelNode modelNode = null;
    private Vector3f worldMovingDirection = null;
    private Vector3f localMovingDirection = null;
    public float duration = 0.0f;
    private float speed = 0.0f;
    private long startTime = 0l;
    private Vector3f originalWorldLocation = null;
    private Vector3f originalLocalLocation = null;

    public WalkWithVector() {
        reset();
    }

    public void reset() {
        this.startTime = GlobalData.elapsedTime;
        this.modelNode = null;
        this.worldMovingDirection = null;
        this.localMovingDirection = null;
        this.duration = 0.0f;
        this.speed = 0.0f;
        this.originalWorldLocation = null;
        this.originalLocalLocation = null;
    }

    @Override
    public void act() {
        super.act();
        if (this.modelNode == null) return;
        if (this.duration == -1.0f || GlobalData.elapsedTime <= this.startTime + this.duration * 1000.0f) {
            if (this.modelNode.getDeletedRepeatedlyUpdateList().contains(this)) return;
            long timePeriod = GlobalData.elapsedTime - this.startTime;
            // Distance is recomputed from the total elapsed time: speed 1.5 and 2000 ms give 3
            // units from the start position.
            float distance = timePeriod / 1000.0f * this.speed;
            Vector3f locationInParent = new Vector3f();
            Vector3f localLocation = null;
            // A node without a parent is not moved.
            if (this.modelNode.getParent() != null) {
                // Combined nodes move in their parent's local space along the converted direction.
                // Other nodes move in world space, and the result is turned into parent-local
                // coordinates before it is set.
                if (this.modelNode.getIsCombined()) {
                    localLocation = this.originalLocalLocation.add(this.localMovingDirection.mult(distance));
                    this.modelNode.setLocation(localLocation);
                } else {
                    Vector3f worldLocation = this.originalWorldLocation.add(this.worldMovingDirection.mult(distance));
                    this.modelNode.getParent().worldToLocal(worldLocation, locationInParent);
                    this.modelNode.setLocation(locationInParent);
                }
                if (this.modelNode.getIsPhysicalEnabled()
                    && GlobalData.physicsRigidBodylMap.containsKey(this.modelNode)) {
                    ModelUtility.resetModelCollisionBody(this.modelNode);
                }
            }
        } else {
            this.modelNode.removeRepeatedlyUpdateObject(this);
        }
    }

    public void setModelNode(ModelNode modelNode) {
        this.modelNode = modelNode;
        // Both starting positions are cloned, so later changes to the node do not shift the path's
        // origin.
        this.originalWorldLocation = modelNode.getLocation().clone();
        this.originalLocalLocation = modelNode.getLocalTranslation().clone();
    }

    public void setMovingDirection(Vector3f v) {
        // Only the direction is kept; the length of v has no effect, and speed alone sets how far
        // the node goes.
        this.worldMovingDirection = v.normalize().clone();
        // The local direction is built only for combined nodes that have a parent, which is the
        // only case where act() reads it.
        if (this.modelNode.getParent() == null || !this.modelNode.getIsCombined()) return;
        Vector3f zeroLocationInParent = new Vector3f();
        this.localMovingDirection = new Vector3f();
        // Both the origin and the direction point are transformed into parent space and then
        // subtracted. This cancels the parent's translation and leaves the direction expressed in
        // parent space, which is then normalized.
        this.modelNode.getParent().worldToLocal(Vector3f.ZERO, zeroLocationInParent);
        this.modelNode.getParent().worldToLocal(this.worldMovingDirection, this.localMovingDirection);
        this.localMovingDirection = this.localMovingDirection.subtract(zeroLocationInParent).normalize();
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setStartTime(long t) {
        this.startTime = t;
    }
}
