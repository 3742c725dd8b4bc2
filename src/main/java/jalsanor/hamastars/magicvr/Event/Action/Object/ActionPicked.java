/*
 * Sets whether a target model can be picked, first locally through action and then for peers
 * through an ObjectIsPicked message built from the same flag string; targets that are missing or
 * not models are ignored.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectIsPicked;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionPicked {
    public static void act(ActionObject actionObject, ModelNode modifierNode) {
        ObjectObject objectObject = actionObject.getObjectList().get(0);
        if (objectObject != null) {
            Node node = ObjectAttr.getObject(objectObject, modifierNode);
            if (node instanceof ModelNode) {
                ModelNode modelNode = (ModelNode) node;
                action(modelNode, actionObject.getIsEnabled());
                SendMessage.sendTCPMessage(new ObjectIsPicked(modelNode, actionObject.getIsEnabled()).toEncodedString());
            }
        }
    }

    /**
     * Combined models keep their current pickability whatever the flag, although act still
     * broadcasts the request.
     */
    public static void action(ModelNode modelNode, String enable) {
        // avoid picked a combined object
        if (!modelNode.getIsCombined()) {
            // Only the exact string "Y" makes the model pickable; any other value clears the flag.
            if (enable.equals("Y")) {
                modelNode.setCanBePicked(true);

            } else {
                modelNode.setCanBePicked(false);
            }
        }
    }
}
