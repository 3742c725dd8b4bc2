/*
 * Hides a referenced object and announces it. act resolves the first object reference to a
 * ModelNode and, if that node is visible, hides it through ModelUtility. It then checks the
 * object-disappear trigger for the node and sends a hide message over TCP.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectHide;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionHide {
    public static void act(ActionObject anActionObject, ModelNode aModelNode) {
        //Hide
        //<object><string>objectname</string></object>
        ObjectObject anObjectObject = anActionObject.getObjectList().get(0);

        if(anObjectObject != null) {
            Node removeNode = ObjectAttr.getObject(anObjectObject, aModelNode);
            if(removeNode instanceof ModelNode) {
                ModelNode targetModelNode = (ModelNode) removeNode;
                // Because of the visibility check, hiding a node that is already hidden neither
                // fires the disappear trigger nor sends another message.
                if(targetModelNode.getIsVisible()) {
                    //detach node
                    ModelUtility.hide(targetModelNode);

                    // check trigger: Event.Trigger.Object.Disappear
                    TriggerEventBased.checkTriggerWithNode("Event.Trigger.Object.Disappear", targetModelNode);

                    // Send action message
                    ObjectHide anObjectHide = new ObjectHide(targetModelNode);
                    // The message goes out last, after the node is hidden and the disappear
                    // trigger has been checked.
                    SendMessage.sendTCPMessage(anObjectHide.toEncodedString());
                }
            }
        }
    }
}
