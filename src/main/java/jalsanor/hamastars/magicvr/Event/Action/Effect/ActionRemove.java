/*
 * Removes an effect named by an event action: the node in GlobalData.effectNodeList whose
 * identifier matches the action's first object ID is stopped and then taken out of the list.
 */
package jalsanor.hamastars.magicvr.Event.Action.Effect;

import jalsanor.hamastars.magicvr.Object.Effect.BasedEffectNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionRemove {
    public static void act(ActionObject action) {
        ObjectObject object = action.getObjectList().get(0);

        if(object != null) {
            if(GlobalData.effectNodeList != null){
                //找出該特效物件，並移除特效
                for (BasedEffectNode effectNode : GlobalData.effectNodeList) {
                    if (effectNode.getIdentifier().equals(object.getID())) {
                        effectNode.stop();
                        GlobalData.effectNodeList.remove(effectNode);
                        // Leaving right after the removal keeps the for-each loop from stepping on
                        // through the list it has just changed.
                        break;
                    }
                }
            }
        }
    }
}
