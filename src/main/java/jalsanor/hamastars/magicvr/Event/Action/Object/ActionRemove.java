/*
 * Takes a target model out of the world and tells peers through an ObjectRemove message; targets
 * that are missing or not models are ignored.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectRemove;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionRemove {
    public static void act(ActionObject actionObject, ModelNode modifierNode) {
        ObjectObject objectObject = actionObject.getObjectList().get(0);
        if (objectObject != null) {
            Node node = ObjectAttr.getObject(objectObject, modifierNode);
            if (node != null) {
                if (node instanceof ModelNode) {
                    ModelNode modelNode = (ModelNode) node;
                    // Any failure while resetting the model's state is swallowed silently, so
                    // removal and the broadcast still happen.
                    try {
                        ModelUtility.resetState(modelNode);
                    } catch (Exception e) {
                    }
                    // The model is removed locally before peers are told.
                    ModelUtility.removeFromWorld(modelNode);
                    SendMessage.sendTCPMessage(new ObjectRemove(modelNode).toEncodedString());
                }
            }
        }
    }
}
