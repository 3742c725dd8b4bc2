/*
 * Marks a referenced object as an environment object or not. act resolves the first object
 * reference to a ModelNode, applies the flag through action, and then sends the target and flag as
 * a TCP message.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectIsEnvironment;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionEnvironmentObject {
    public static void act(ActionObject anActionObject, ModelNode aModelNode) {
        ObjectObject anObjectObject = anActionObject.getObjectList().get(0);

        if (anObjectObject != null) {
            Node targetNode = ObjectAttr.getObject(anObjectObject, aModelNode);

            if(targetNode instanceof ModelNode){
                ModelNode targetModelNode = (ModelNode) targetNode;

                action(targetModelNode, anActionObject.getIsEnabled());

                //Send action message
                ObjectIsEnvironment anObjectIsEnvironment = new ObjectIsEnvironment(targetModelNode, anActionObject.getIsEnabled());
                SendMessage.sendTCPMessage(anObjectIsEnvironment.toEncodedString());
            }
        }
    }

    public static void action(ModelNode aModelNode, String aCondition){
        // Only the exact string "Y" sets the flag; any other non-null value clears it. Afterwards
        // the collision body is rebuilt so physics matches the new flag, but only for nodes with
        // physics enabled.
        if (aCondition.equals("Y")) {
            aModelNode.setIsEnvironmentObject(true);
        } else {
            aModelNode.setIsEnvironmentObject(false);
        }

        //reset collision body
        if(aModelNode.getIsPhysicalEnabled()) {
            ModelUtility.resetModelCollisionBody(aModelNode);
        }
    }
}
