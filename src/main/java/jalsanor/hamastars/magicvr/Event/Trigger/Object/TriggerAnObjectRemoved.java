/*
 * Runs an event's conditions and, if they pass, its actions, handing the removed node to both as
 * the context object.
 */
package jalsanor.hamastars.magicvr.Event.Trigger.Object;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Condition.ConditionEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;

public class TriggerAnObjectRemoved
{
    public static void checkCondition(EventsObject eventObject, ModelNode clickedNode)
    {
        if(ConditionEventBased.checkCondition(eventObject,clickedNode))
        {
            // Do Action
            ActionEventBased.act(eventObject,clickedNode);
        }
    }
}
