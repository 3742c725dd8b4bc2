/*
 * Turns a model on every frame to face a location that LocationAttr.getLocation resolves from a
 * LocationObject and another model. When a locked-axis string is set, the location first passes
 * through Utility.lockedAxisResult with this model. The instance stays in the update list until
 * something else removes it; setModelNode must be called before it has any effect.
 */
package jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;

/**
 * 模型始终对准某点或者某Object 并且在少数情况下不是按照竖向上的轴向进行转动
 */
public class ModelLookAt extends RepeatedlyUpdateBasedObject{
    private ModelNode modelNode = null;
    /**
     * Passed with locationObject to LocationAttr.getLocation to produce the point to face.
     */
    private ModelNode anObject = null;   //针对该变量的位置设置方向
    private LocationObject locationObject = null;
    /**
     * An empty string means the target point is used without axis locking.
     */
    private String lockedAxisString = "";

    public ModelLookAt(){
        reset();
    }

    public void reset(){
        modelNode = null;
        anObject = null;
        locationObject = null;
        lockedAxisString = "";
    }

    @Override
    public void act() {
        super.act();
        // Does nothing before a model is set or once this instance is queued for deletion.
        if(modelNode==null||modelNode.getDeletedRepeatedlyUpdateList().contains(this)){
            return;
        }

        Vector3f lookAtLocation = LocationAttr.getLocation(this.locationObject,anObject);

        // A null location leaves the orientation unchanged for this frame.
        if(lookAtLocation!=null){
            if(!this.lockedAxisString.equals("")){
                lookAtLocation = Utility.lockedAxisResult(lookAtLocation,this.lockedAxisString,modelNode);
            }

            // Rotates the inner model rather than the node, keeping Y as up.
            modelNode.getModel().lookAt(lookAtLocation, Vector3f.UNIT_Y);
        }
    }

    public void setModelNode(ModelNode modelNode){
        this.modelNode = modelNode;
    }

    public void setLocationObject(LocationObject locationObject){
        this.locationObject = locationObject;
    }

    public void setLockedAxisString(String lockedAxisString){
        this.lockedAxisString = lockedAxisString;
    }

    public void setAnObject(ModelNode anObject){
        this.anObject = anObject;
    }
}
