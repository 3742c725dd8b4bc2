/*
 * Runs an event's condition check and action when the given node is among the nodes chosen by the
 * trigger's first object entry. Nodes are matched by identifier, and both calls receive no partner
 * object.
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

public class TriggerConversationFinished
{
	public static void checkCondition(EventsObject anEventsObject, TriggerObject anTriggerObject, ModelNode anInstanceId)
	{
        List<Node> objectList = ObjectAttr.getObjectList(anTriggerObject.getObjectList().get(0), null);
		for (int i = 0; i < objectList.size(); i++)
        {
        	Node aNode = objectList.get(i);
        	if (aNode != null && aNode instanceof ModelNode)
            {
        		if(((ModelNode) aNode).getIdentifier().equals(anInstanceId.getIdentifier()))
        		{
        			if (ConditionEventBased.checkCondition(anEventsObject, null))
        			{
        				ActionEventBased.act(anEventsObject, null);
        			}
        			// Stops at the first matching node whether or not the condition passed, so the
        			// action runs at most once per call.
        			break;
        		}
            }
    	}
	}
}
