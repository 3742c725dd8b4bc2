/*
 * Starts an animation on a model named by an event action. The first listed object is resolved
 * against the owner node, and only a ModelNode result is used. The animation name, a loop flag and
 * a blend value are then passed to ModelUtility.changeAction.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionChangeAction {

    public static void act(ActionObject actionObj, ModelNode ownerNode) {
        // Only the first object entry is read. The null check covers a null entry but not an empty
        // list.
        ObjectObject object = actionObj.getObjectList().get(0);
        if (object != null) {
            // Getting object
            Node owner = ObjectAttr.getObject(object, ownerNode, true);
            if (owner != null && owner instanceof ModelNode) {
                ModelNode obj = (ModelNode) owner;
                // Getting input data
                boolean loop;
                // The animation loops only when the flag is exactly "Y". Any other text, such as
                // "y" or "N", plays it without looping.
                loop = actionObj.getIsLoop().equals("Y");
                // Blend defaults to 1 when the action has no numbers. Otherwise only the first
                // number is used.
                float blend = 1;
                if (actionObj.getNumberList() != null) {
                    blend = actionObj.getNumberList().get(0).getNumberValue();
                }
                ModelUtility.changeAction(obj, actionObj.getAnimation(), loop, blend);               
            }
        }
    }
}
