/*
 * Ends helmet-following for a target model. The model is detached from its current parent and
 * re-attached under one of the global scene roots, keeping its world rotation and scale, and its
 * collision body is then rebuilt. A combined model is left untouched, as is any target that is not
 * a ModelNode.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionStopFollowHelmet {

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
                // World rotation and scale are read from the inner model before detaching, so the
                // model keeps its visible orientation and size after leaving the parent it
                // inherited them from.
                modelNode.setRotation(modelNode.getModel().getWorldRotation());
                modelNode.setScale(modelNode.getModel().getWorldScale());
                modelNode.removeFromParent();

                // Choice of parent: a physics-enabled environment object goes to environmentNode,
                // any other physics-enabled model to normalNode, and a non-physical model to
                // nonPhysicalNode.
                if(modelNode.getIsPhysicalEnabled()) {
                    if (modelNode.getIsEnvironmentObject()) {
                        modelNode.setParentNode(GlobalData.environmentNode);
                    } else {
                        modelNode.setParentNode(GlobalData.normalNode);
                    }
                }else{
                    modelNode.setParentNode(GlobalData.nonPhysicalNode);
                }

                // Attaches the model to the parent recorded just above, so the stored parent and
                // the scene graph agree.
                modelNode.getParentNode().attachChild(modelNode);
                // Rebuilds the collision body after re-attachment, whether or not physics is
                // enabled, so it matches the new parent and transform.
                ModelUtility.resetModelCollisionBody(modelNode);
            }
        }

    }
}
