/*
 * Fires an event when the reported node's identifier equals the trigger's target video, checking
 * the event's conditions and acting with no context object.
 */
package jalsanor.hamastars.magicvr.Event.Trigger.File;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Condition.ConditionEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

public class TriggerVideoFinish
{
    public static void checkCondition(EventsObject eventObject, TriggerObject triggerEventObject, ModelNode clickedNode)
    {
        // A null node ends the check without acting.
        if(clickedNode!=null)
        {
            // Comparison is exact string equality on identifiers.
            if(clickedNode.getIdentifier().equals(triggerEventObject.getTargetVideo()))
            {
                if(ConditionEventBased.checkCondition(eventObject,null))
                {
                    // Do Action
                    ActionEventBased.act(eventObject,null);
                }
            }
        }
    }
}
