package jalsanor.hamastars.magicvr.Event.Action.UI;

import jalsanor.hamastars.magicvr.Object.UI.TimerNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * This is used for starting the timer
 */
public class ActionStartTimer {
    /**
     * Action act based on the action object, which contains information about target timer as well as start time.
     * It will start the timer based on the action object.
     * @param actionObject action object which contains timer information
     */
    public static void act(ActionObject actionObject) {
        // The first object with the target timer identifier is used and must be a TimerNode.
        for (int i = 0; i < GlobalData.objectList.size(); i++) {
            if (GlobalData.objectList.get(i).getIdentifier().equals(actionObject.getTargetTimer())) {
                //start the timer
                TimerNode timerNode = (TimerNode) GlobalData.objectList.get(i);

                //check is it in pause status or start from beginning
                if (!timerNode.getIsStart()) {
                    //check timer type
                    if (timerNode.getIsCountdown()) {
                        //set time to start time
                        timerNode.setHour(actionObject.getTimerHour());
                        timerNode.setMinute(actionObject.getTimerMinute());
                        timerNode.setSecond(actionObject.getTimerSecond());
                    } else {
                        // A counting-up timer always starts again from zero.
                        timerNode.setHour(0);
                        timerNode.setMinute(0);
                        timerNode.setSecond(0);
                    }
                }

                // Starts whether it was paused or reset.
                timerNode.start();

                break;
            }
        }
    }
}
