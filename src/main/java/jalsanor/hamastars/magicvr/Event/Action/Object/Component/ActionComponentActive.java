/*
 * Sets the active flag of a component model named by an action. The action's first object
 * reference is resolved against the triggering model, and only a ModelNode whose object type
 * starts with "Component." is switched on or off.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object.Component;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionComponentActive {
    public static void act(ActionObject anActionObject, ModelNode anObject) {
        ObjectObject object = anActionObject.getObjectList().get(0);
        if (object != null) {
            Node targetObject = ObjectAttr.getObject(object, anObject);
            if (targetObject instanceof ModelNode) {
                ModelNode targetModelNode = (ModelNode) targetObject;
                if (targetModelNode.getObjectType().startsWith("Component.")) {
                    // Only the exact string "Y" enables the component; any other value, including
                    // "y", disables it.
                    if (anActionObject.getIsEnabled().equals("Y"))
                        targetModelNode.setIsActive(true);
                    else
                        targetModelNode.setIsActive(false);
                }
            }
        }
    }
}
