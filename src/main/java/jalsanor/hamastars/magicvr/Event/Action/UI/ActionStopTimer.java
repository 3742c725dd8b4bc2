package jalsanor.hamastars.magicvr.Event.Action.UI;

import jalsanor.hamastars.magicvr.Object.UI.TimerNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * This is used for stopping the timer
 */
public class ActionStopTimer {
    /**
     * Action act based on the action object, which contains information about target timer.
     * It will stop the timer it is currently at based on the action object.
     * @param actionObject action object which contains timer information
     */
    public static void act(ActionObject actionObject) {
        // The first object with the target timer identifier is used and must be a TimerNode.
        for (int i = 0; i < GlobalData.objectList.size(); i++) {
            if (GlobalData.objectList.get(i).getIdentifier().equals(actionObject.getTargetTimer())) {
                //stop timer
                ((TimerNode) GlobalData.objectList.get(i)).stop();

                // Stops at the first match; with no match nothing is stopped.
                break;
            }
        }
    }
}
