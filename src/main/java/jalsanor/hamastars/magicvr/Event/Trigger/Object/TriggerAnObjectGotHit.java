/*
 * Runs an event's conditions and actions, with the hit node as context, when the reported object
 * type is one of the trigger's semicolon-separated types.
 */
package jalsanor.hamastars.magicvr.Event.Trigger.Object;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Condition.ConditionEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

public class TriggerAnObjectGotHit
{
    public static void checkCondition(EventsObject eventObject, TriggerObject triggerEventObject, ModelNode clickedNode, String objectType)
    {
        // Example: a trigger type of "Wall;Floor" with objectType "Floor" matches on the second
        // entry. Matching is exact and case-sensitive, and objectType must not be null.
        String[] typeList = triggerEventObject.getObjectType().split(";");
        for( int i=0 ; i < typeList.length ; i++ )
        {
            if(objectType.equals(typeList[i]))
            {
                if(ConditionEventBased.checkCondition(eventObject,clickedNode))
                {
                    // Do Action
                    ActionEventBased.act(eventObject,clickedNode);
                }
                // Stopping at the first match runs the event at most once, even if a type is
                // listed twice.
                break;
            }
        }
    }
}
