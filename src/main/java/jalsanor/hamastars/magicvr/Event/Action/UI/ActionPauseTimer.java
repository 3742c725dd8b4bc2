package jalsanor.hamastars.magicvr.Event.Action.UI;

import jalsanor.hamastars.magicvr.Object.UI.TimerNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * This is used for pausing the timer
 */
public class ActionPauseTimer {
    /**
     * Action act based on the action object, which contains information about target timer.
     * It will pause the timer based on the action object.
     * @param actionObject action object which contains timer information
     */
    public static void act(ActionObject actionObject) {
        // The first object whose identifier equals the target timer is used; it must be a
        // TimerNode or the cast throws.
        for (int i = 0; i < GlobalData.objectList.size(); i++) {
            if (GlobalData.objectList.get(i).getIdentifier().equals(actionObject.getTargetTimer())) {
                //pause timer
                ((TimerNode) GlobalData.objectList.get(i)).pause();

                // Stops at the first match; with no match nothing is paused.
                break;
            }
        }
    }
}
