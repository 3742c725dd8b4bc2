/*
 * Switches a model named by an action on or off. The action's first object reference is resolved
 * against the triggering model, and whatever ModelNode results takes the enabled flag; its object
 * type is not checked.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object.Trigger;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionTriggerActive {
    public static void act(ActionObject anActionObject, ModelNode anObject) {
        ObjectObject object = anActionObject.getObjectList().get(0);
        if (object != null) {
            Node targetObject = ObjectAttr.getObject(object, anObject);
            if (targetObject instanceof ModelNode) {
                ModelNode targetModelNode = (ModelNode) targetObject;
                // Only the exact string "Y" turns the model on; any other value turns it off.
                if (anActionObject.getIsEnabled().equals("Y"))
                    targetModelNode.setIsActive(true);
                else
                    targetModelNode.setIsActive(false);
            }
        }
    }
}
