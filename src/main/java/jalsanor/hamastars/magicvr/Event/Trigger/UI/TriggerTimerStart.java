/*
 * Runs an event's actions when a timer starts, if the reported timerID equals the trigger's target
 * timer and the event's conditions pass.
 */
package jalsanor.hamastars.magicvr.Event.Trigger.UI;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Condition.ConditionEventBased;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

public class TriggerTimerStart {

    public static void checkCondition(EventsObject event, TriggerObject trigger, String timerID) {
        if (trigger.getTargetTimer().equals(timerID)) {
            if (ConditionEventBased.checkCondition(event, null)) {
                ActionEventBased.act(event, null);
            }
        }
    }

}
