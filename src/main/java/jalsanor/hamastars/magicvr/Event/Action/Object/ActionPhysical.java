/*
 * Turns physics on or off for a target model and broadcasts the change. act resolves the target
 * from the first object entry, applies the flag locally through action, then sends the same flag
 * string to peers in an ObjectIsPhysical message. After action, the model sits once in whichever
 * of GlobalData's physical and non-physical lists matches the flag and has been removed from the
 * other.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectIsPhysical;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionPhysical {
    public static void act(ActionObject actionObject, ModelNode modifierNode) {
        ObjectObject objectObject = actionObject.getObjectList().get(0);
        if (objectObject != null) {
            Node node = ObjectAttr.getObject(objectObject, modifierNode);
            if (node instanceof ModelNode) {
                ModelNode modelNode = (ModelNode) node;
                action(modelNode, actionObject.getIsEnabled());
                SendMessage.sendTCPMessage(new ObjectIsPhysical(modelNode, actionObject.getIsEnabled()).toEncodedString());
            }
        }
    }
    
    public static void action(ModelNode modelNode, String physical) {
        // Only "Y" enables physics; every other non-null value disables it.
        if (physical.equals("Y")) {
            modelNode.setIsPhysicalEnabled(true);
            // Enabling resets the model's state and only then rebuilds its collision body.
            ModelUtility.resetState(modelNode);
            ModelUtility.resetModelCollisionBody(modelNode);
            // The contains check keeps a repeated enable from adding the model twice.
            if (!GlobalData.physicalObjectList.contains(modelNode)) {
                GlobalData.physicalObjectList.add(modelNode);
            }
            GlobalData.nonPhysicalObjectList.remove(modelNode);
        } else {
            modelNode.setIsPhysicalEnabled(false);
            // Disabling strips the model's physics before moving it to the non-physical list,
            // again without duplicates.
            ModelUtility.removeModelPhysics(modelNode);
            if (!GlobalData.nonPhysicalObjectList.contains(modelNode)) {
                GlobalData.nonPhysicalObjectList.add(modelNode);
            }
            GlobalData.physicalObjectList.remove(modelNode);
        }
    }
}
