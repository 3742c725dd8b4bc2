/*
 * Hides the first group whose identifier matches the action's target group ID by calling
 * ModelUtility.hide on the group node. Unlike showing, it does not walk the members, fire triggers
 * or send a network message.
 */
package jalsanor.hamastars.magicvr.Event.Action.Group;

import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

public class ActionRemove {
    public static void act(ActionObject action) {
        for (GroupNode _obj : GlobalData.groupObjectList.keySet()) {
            if (_obj.getIdentifier().equals(action.getTargetGroupID())) {
                if (_obj.getIdentifier().equals(action.getTargetGroupID())) {
                    ModelUtility.hide(_obj);
                }
                break;
            }
        }
    }   
}
