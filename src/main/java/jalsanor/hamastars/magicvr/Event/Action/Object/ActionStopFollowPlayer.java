/*
 * Ends player-following for a target model. The model is detached from its current parent and
 * re-attached under a global scene root picked by its physics and environment flags, keeping its
 * world rotation and scale. A combined model is skipped, as is any target that is not a ModelNode.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionStopFollowPlayer {

    public static void act(ActionObject actionObject, ModelNode anObjectNode){
        ObjectObject objectObject=actionObject.getObjectList().get(0);

        if(objectObject==null){
            return;
        }

        Node object=ObjectAttr.getObject(objectObject,anObjectNode);
        if(object!=null && object instanceof ModelNode){
            ModelNode modelNode=(ModelNode)object;
            if(!modelNode.getIsCombined()){
                modelNode.setLocation(modelNode.getLocation());
                // World rotation and scale are captured from the inner model before detaching, so
                // the transform it inherited from the followed parent is kept.
                modelNode.setRotation(modelNode.getModel().getWorldRotation());
                modelNode.setScale(modelNode.getModel().getWorldScale());
                modelNode.removeFromParent();
                // Physics-enabled environment objects go to environmentNode, other physics-enabled
                // models to normalNode, and non-physical models to nonPhysicalNode.
                if(modelNode.getIsPhysicalEnabled()) {
                    if (modelNode.getIsEnvironmentObject()) {
                        modelNode.setParentNode(GlobalData.environmentNode);
                    } else {
                        modelNode.setParentNode(GlobalData.normalNode);
                    }
                }else{
                    modelNode.setParentNode(GlobalData.nonPhysicalNode);
                }
                modelNode.getParentNode().attachChild(modelNode);

                // Only a physics-enabled model has its collision body rebuilt after the move.
                if(modelNode.getIsPhysicalEnabled()) {
                    ModelUtility.resetModelCollisionBody(modelNode);
                }
            }
        }
    }
}
