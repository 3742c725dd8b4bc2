/*
 * Runs the event's actions when ConditionEventBased accepts its conditions, for each call the
 * single-trigger rule below lets through.
 */
package jalsanor.hamastars.magicvr.Event.Trigger.Vive;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Condition.ConditionEventBased;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

public class TriggerTouchpadDown {
    public static void checkCondition(EventsObject events, TriggerObject triggerObj, String state) {
        // A "single" event goes on only when the state is "isFirst", so calls with any other state
        // are ignored; other trigger types reach the condition check on every call.
        if(events.getTriggerType().equals("single")) {
            if(!state.equals("isFirst")) return;
        }
        if (ConditionEventBased.checkCondition(events, null)) {
            ActionEventBased.act(events, null);
        }
    }
}
