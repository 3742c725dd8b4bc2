/*
 * Turns an effect on or off from an event action: it takes the action's first target object, finds
 * the node in GlobalData.effectNodeList whose identifier equals that object's ID, and plays it
 * when isEnabled is "Y" or stops it for any other value.
 */
package jalsanor.hamastars.magicvr.Event.Action.Effect;

import jalsanor.hamastars.magicvr.Object.Effect.BasedEffectNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionActive {
    public static void act(ActionObject action) {
        ObjectObject object = action.getObjectList().get(0);

        if(object != null) {
            if(GlobalData.effectNodeList != null){
                //找出該特效物件，並播放或停止特效
                for (BasedEffectNode effectNode : GlobalData.effectNodeList) {
                    if (effectNode.getIdentifier().equals(object.getID())) {
                        if (action.getIsEnabled().equals("Y")) {
                            effectNode.play();
                        }
                        else{
                            effectNode.stop();
                        }
                        // Only the first matching effect node is changed.
                        break;
                    }
                }
            }
        }
    }
}
