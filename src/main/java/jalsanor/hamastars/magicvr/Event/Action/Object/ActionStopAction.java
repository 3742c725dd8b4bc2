/*
 * Halts animation on a scripted target. The first object entry is resolved against the calling
 * node, and when the result is a ModelNode that has both an animation control and a channel, the
 * control is enabled and the channel is reset with false.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionStopAction {
    private static final String TAG="ActionStopAction";

    public static void act(ActionObject actionObject, ModelNode anObjectNode){
        ObjectObject objectObject=actionObject.getObjectList().get(0);

        if(objectObject==null){
            return;
        }
        Node object= ObjectAttr.getObject(objectObject,anObjectNode);

        if(object!=null && object instanceof ModelNode){
            ModelNode modelNode=(ModelNode)object;

            // An exception from the animation calls is logged under the class tag and not
            // rethrown, so the event flow goes on.
            try {
                if(modelNode.getAnimControl()!=null && modelNode.getAnimChannel()!=null) {
                    modelNode.getAnimControl().setEnabled(true);
                    modelNode.getAnimChannel().reset(false);
                }
            }catch(Exception ex){
                LogUtility.errorLog(TAG,"act","Exception: "+ex.toString());
            }

        }
    }
}
