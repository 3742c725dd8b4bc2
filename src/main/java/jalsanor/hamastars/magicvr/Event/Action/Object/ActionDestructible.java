/*
 * Turns the destructible flag of a referenced object on or off. act resolves the first object
 * reference to a ModelNode, applies the flag locally through action, and then sends the same
 * target and flag as a TCP message. action also keeps GlobalData.destructibleList in step with the
 * flag.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectIsDestructible;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionDestructible {
    public static void act(ActionObject anActionObject, ModelNode aModelNode) {
        ObjectObject anObjectObject = anActionObject.getObjectList().get(0);

        if (anObjectObject != null) {
            Node targetNode = ObjectAttr.getObject(anObjectObject, aModelNode);

            if(targetNode instanceof ModelNode){
                ModelNode targetModelNode = (ModelNode) targetNode;

                action(targetModelNode, anActionObject.getIsEnabled());

                //Send action message
                ObjectIsDestructible anObjectIsDestructible = new ObjectIsDestructible(targetModelNode, anActionObject.getIsEnabled());
                SendMessage.sendTCPMessage(anObjectIsDestructible.toEncodedString());
            }
        }
    }

    /**
     * Only the exact string "Y" enables the flag; any other value, such as "N" or "y", disables
     * it, and aCondition must be non-null. The contains checks keep the list free of duplicates,
     * so repeated calls with the same value change nothing.
     */
    public static void action(ModelNode aModelNode, String aCondition){
        if (aCondition.equals("Y")) {
            aModelNode.setIsDestructible(true);
            if(!GlobalData.destructibleList.contains(aModelNode)) {
                GlobalData.destructibleList.add(aModelNode);
            }
        } else {
            aModelNode.setIsDestructible(false);
            if(GlobalData.destructibleList.contains(aModelNode)){
                GlobalData.destructibleList.remove(aModelNode);
            }
        }
    }
}
