/*
 * Keeps a model at a constant distance from the physics location of body A of its
 * six-degrees-of-freedom joint. setModelNode records that distance, the model's parent, and its
 * current local translation as an anchor. Each act call moves the model along the line from body A
 * toward that anchor, expressed in world space, to the recorded distance. setModelNode must run
 * before act.
 */
package jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.MathUtility;

/**
 * 保持模型与其关节BodyA的物理位置之间的固定距离
 */
public class FixedJointDistance extends RepeatedlyUpdateBasedObject{
    private ModelNode modelNode = null;
    private float fixedDistance = 0;    //固定使用实际距离
    private Node parentNode = null;
    /**
     * Captured once in parent space; each frame it is converted to world space to give the
     * direction the model is held in.
     */
    private Vector3f fixedLocalLocation = null;

    @Override
    public void act() {
        super.act();

        if(modelNode!=null&&modelNode.getSixDofJoint()!=null){
            Vector3f updateVectorWorld = modelNode.getSixDofJoint().getBodyA().getPhysicsLocation();
            Vector3f fixedWorldLocation = new Vector3f();
            parentNode.localToWorld(fixedLocalLocation,fixedWorldLocation);

            // With body A at (0,0,0), the anchor at (0,3,0) and a distance of 2, the unit
            // direction (0,1,0) times 2 gives (0,2,0).
            Vector3f newPhysicsLocation = updateVectorWorld.add(fixedWorldLocation.subtract(updateVectorWorld).normalize().mult(fixedDistance));
            Vector3f newLocalPhysicsLocation = new Vector3f();
            // Converted back to parent space because setLocalTranslation is relative to the
            // parent.
            parentNode.worldToLocal(newPhysicsLocation, newLocalPhysicsLocation);

            modelNode.setLocalTranslation(newLocalPhysicsLocation);
        }

    }

    public void setModelNode(ModelNode modelNode){
        this.modelNode = modelNode;

        if(modelNode!=null&&modelNode.getSixDofJoint()!=null){
            Vector3f fixedWorldLocation = modelNode.getSixDofJoint().getBodyA().getPhysicsLocation();
            // Measured to the inner model's world translation at setup time, and kept fixed
            // afterwards.
            fixedDistance = (float)MathUtility.getDistance(fixedWorldLocation,modelNode.getModel().getWorldTranslation());
        }

        // A model with no parent is treated as a child of the root node for the conversions in
        // act.
        parentNode = modelNode.getParent();
        if(parentNode==null){
            parentNode = GlobalData.rootNode;
        }

        fixedLocalLocation = modelNode.getLocalTranslation().clone();
    }

}
