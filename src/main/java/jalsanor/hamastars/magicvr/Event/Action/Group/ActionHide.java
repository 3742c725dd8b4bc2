/*
 * Hides the group whose identifier matches the action's target group ID through ModelUtility.hide;
 * only the first match is hidden, and no match changes nothing.
 */
package jalsanor.hamastars.magicvr.Event.Action.Group;

import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

public class ActionHide {
    public static void act(ActionObject action) {
        //找出該群組物件，並隱藏
        for(GroupNode groupNode : GlobalData.groupObjectList.keySet()) {
            if (groupNode.getIdentifier().equals(action.getTargetGroupID())) {
                ModelUtility.hide(groupNode);
                break;
            }
        }
    }
}
