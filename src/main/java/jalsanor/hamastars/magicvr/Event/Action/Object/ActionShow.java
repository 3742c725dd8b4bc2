/*
 * Makes a target model visible and, only when ModelUtility.show reports success, fires the
 * object-appear trigger for that model and tells peers through an ObjectShow message; targets that
 * are missing or not models are ignored.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectShow;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionShow {
    public static void act(ActionObject actionObject, ModelNode modifierNode) {
        ObjectObject objectObject = actionObject.getObjectList().get(0);
        if (objectObject != null) {
            Node node = ObjectAttr.getObject(objectObject, modifierNode);
            if (node instanceof ModelNode) {
                ModelNode modelNode = (ModelNode) node;
                // A false result from show leaves the trigger unfired and sends nothing.
                if (ModelUtility.show(modelNode)) {
                    // The trigger runs before the broadcast, so local event handlers react before
                    // the message goes out.
                    TriggerEventBased.checkTriggerWithNode("Event.Trigger.Object.Appear", modelNode);
                    SendMessage.sendTCPMessage(new ObjectShow(modelNode).toEncodedString());
                }
            }
        }
    }
}
