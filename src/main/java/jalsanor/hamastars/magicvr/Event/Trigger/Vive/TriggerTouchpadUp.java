/*
 * Runs the event's actions each time it is called and ConditionEventBased accepts the event's
 * conditions; unlike the press handlers, it has no state or single-trigger check.
 */
package jalsanor.hamastars.magicvr.Event.Trigger.Vive;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Condition.ConditionEventBased;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

public class TriggerTouchpadUp {
    public static void checkCondition(EventsObject events, TriggerObject triggerObj) {
        if (ConditionEventBased.checkCondition(events, null)) {
            ActionEventBased.act(events, null);
        }
    }
}
