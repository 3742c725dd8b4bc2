/*
 * Clears a target model's colour override by setting it to null, then tells peers through an
 * ObjectRestoreTexture message.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectRestoreTexture;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionRestoreTexture {
    public static void act(ActionObject actionObject, ModelNode modifierNode) {
        // The whole body sits in one try, so any exception, including the
        // IndexOutOfBoundsException from an empty object list, is logged instead of thrown, and
        // nothing is sent if it occurs before the send.
        try {
            ObjectObject objectObject = actionObject.getObjectList().get(0);
            if (objectObject != null) {
                Node node = ObjectAttr.getObject(objectObject, modifierNode);
                if (node instanceof ModelNode) {
                    ((ModelNode) node).setObjectColor(null);
                    SendMessage.sendTCPMessage(new ObjectRestoreTexture((ModelNode) node).toEncodedString());
                }
            }
        } catch (Exception e) {
            LogUtility.errorLog("ActionRestoreTexture", "act", "Exception: "+e.toString());
        }
    }
}
