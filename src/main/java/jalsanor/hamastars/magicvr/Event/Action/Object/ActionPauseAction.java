/*
 * Stops a target model's animation by disabling its AnimControl, the counterpart of
 * ActionPlayAction; unlike most object actions it sends nothing to peers.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionPauseAction {
    private final static String TAG="ActionPauseAction";
    
    public static void act(ActionObject actionObject, ModelNode modifierNode) {
        ObjectObject objectObject = actionObject.getObjectList().get(0);
        if (objectObject != null) {
            Node object = ObjectAttr.getObject(objectObject, modifierNode);
            // A null or non-model node fails the instanceof test and is ignored.
            if (object instanceof ModelNode) {
                ModelNode modelNode = (ModelNode)object;
                // Errors from the animation control are logged under TAG instead of propagating to
                // the caller.
                try {
                    if (modelNode.getAnimControl()!=null)
                        modelNode.getAnimControl().setEnabled(false);
                } catch (Exception e) {
                    LogUtility.errorLog(TAG, "act", "Exception: "+e.toString());
                }
            }
        }
    }
}
