/*
 * Runs an event's actions on storyboard entry: the current scene's storyboard ID must equal the
 * trigger's target storyboard, and the event's own conditions must then pass before
 * ActionEventBased.act runs. Both calls pass null as their second argument.
 */
package jalsanor.hamastars.magicvr.Event.Trigger.Storyboard;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Condition.ConditionEventBased;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

public class TriggerEnter {

    public static void checkCondition(EventsObject event, TriggerObject trigger) {
        // 確認當前故事版是不是trigger的TargetStoryboard
        if (GlobalData.currentScenes.getCurrentStoryboardID().equals(trigger.getTargetStoryboard())) {
            // 檢查Condition
            if (ConditionEventBased.checkCondition(event, null)) {
                ActionEventBased.act(event, null);
            }
        }
    }
}
