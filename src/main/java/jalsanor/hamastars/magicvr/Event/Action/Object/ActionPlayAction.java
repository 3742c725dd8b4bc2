/*
 * Resumes a target model's animation by enabling its AnimControl, mirroring ActionPauseAction; the
 * change stays local and is not sent to peers.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionPlayAction {
    private final static String TAG="ActionPlayAction";
            
    public static void act(ActionObject actionObject, ModelNode modifierNode) {
        ObjectObject objectObject = actionObject.getObjectList().get(0);
        if (objectObject != null) {
            Node object = ObjectAttr.getObject(objectObject, modifierNode);
            // Null or non-model nodes are skipped, and a model without an AnimControl is left as
            // it is.
            if (object != null) {
                if (object instanceof ModelNode) {
                    ModelNode modelNode = (ModelNode)object;
                    // Exceptions raised while enabling are logged under TAG instead of propagating
                    // to the caller.
                    try {
                        if (modelNode.getAnimControl()!=null)
                            modelNode.getAnimControl().setEnabled(true);
                    } catch (Exception e) {
                        LogUtility.errorLog(TAG, "act", "Exception: "+e.toString());
                    }
                }
            }
        }
    }
}
