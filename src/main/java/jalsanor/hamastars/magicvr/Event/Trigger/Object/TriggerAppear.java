/*
 * Fires an event when the reported node is one of the objects named by the trigger's first object
 * entry, comparing identifiers and acting with no context object.
 */
package jalsanor.hamastars.magicvr.Event.Trigger.Object;

import com.jme3.scene.Node;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Condition.ConditionEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

public class TriggerAppear
{
    public static void checkCondition(EventsObject eventObject, TriggerObject triggerEventObject, ModelNode clickedNode)
    {
        // Only the first object entry of the trigger is consulted; null and non-ModelNode entries
        // are skipped.
        List<Node> objectNodeList = ObjectAttr.getObjectList(triggerEventObject.getObjectList().get(0),null);
        for(Node objectNode : objectNodeList)
        {
            if (objectNode != null && objectNode instanceof ModelNode)
            {
                // clickedNode must be non-null once a ModelNode entry is reached. The first
                // identifier match runs the event, and the break keeps later matches from running
                // it again.
                if (((ModelNode) objectNode).getIdentifier().equals(clickedNode.getIdentifier()))
                {
                    if(ConditionEventBased.checkCondition(eventObject,null))
                    {
                        // Do Action
                        ActionEventBased.act(eventObject,null);
                    }
                    break;
                }
            }
        }
    }
}
