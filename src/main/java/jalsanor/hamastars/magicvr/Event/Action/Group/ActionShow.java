/*
 * Shows a named group and everything nested in it, then tells network clients. act finds the first
 * group with a matching identifier and calls showGroup, which recurses into member groups, shows
 * plain members, shows the group node last and sends a GroupShow message over TCP. Each nested
 * group sends its own message as well.
 */
package jalsanor.hamastars.magicvr.Event.Action.Group;

import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Group.GroupShow;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

public class ActionShow {
    public static void act(ActionObject action) {        
        for (GroupNode _obj : GlobalData.groupObjectList.keySet()) {
            if (_obj.getIdentifier().equals(action.getTargetGroupID())) {
                showGroup(_obj);
                break;
            }
        }
    }

    /**
     * recursively show this group and any sub-groups;
     */
    private static void showGroup(GroupNode _obj) {
        // Members come from GlobalData.groupObjectList, so a nested group must also have its own
        // entry there.
        for (ModelNode gameObject : GlobalData.groupObjectList.get(_obj)) {
            if (gameObject instanceof GroupNode) {
                showGroup((GroupNode) gameObject);
            } else {
                // The appear trigger fires only for members whose show call returns true; group
                // nodes themselves fire no trigger.
                if(ModelUtility.show(gameObject)){
                    //check this game object trigger or not;
                    TriggerEventBased.checkTriggerWithNode("Event.Trigger.Object.Appear", gameObject);
                }
            }
        }
        ModelUtility.show(_obj);
        //send to network clients;
        SendMessage.sendTCPMessage(new GroupShow(_obj).toEncodedString());
    }
}
