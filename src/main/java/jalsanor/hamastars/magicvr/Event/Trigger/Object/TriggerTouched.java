/*
 * Runs an event's condition check and action when the given node is among the nodes chosen by the
 * trigger's first object entry, matched by identifier. The scan stops at the first match.
 */
package jalsanor.hamastars.magicvr.Event.Trigger.Object;

import com.jme3.scene.Node;

import java.util.Iterator;
import java.util.List;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Condition.ConditionEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

public class TriggerTouched
{
	public static void checkCondition(EventsObject anEventsObject, TriggerObject anTriggerObject, ModelNode anInstanceId)
	{
		// Nothing happens when the given node is the previously focused node and the event's
		// trigger type is not "repeat", so only repeat events fire again for the same node.
		if (anInstanceId.equals(GlobalData.previousFocusNode) && anEventsObject.getTriggerType().equals("repeat") == false)
		{}
		else
		{
			List<Node> objectList = ObjectAttr.getObjectList(anTriggerObject.getObjectList().get(0), null);
			Iterator<Node> itr = objectList.iterator();
	        
	        while (itr.hasNext())
	        {
	            Node aNode = itr.next();
	            if (aNode != null && aNode instanceof ModelNode)
	            {
	        		ModelNode subNode = ((ModelNode) aNode);
	        		if (subNode.getIdentifier().equals(anInstanceId.getIdentifier()))
	                {
	                	if (ConditionEventBased.checkCondition(anEventsObject, null))
	                    {
	                        ActionEventBased.act(anEventsObject, null);
	                    }
	                	
	                	// Breaks even if the condition failed, so there is at most one action per
	                	// call.
	                	break;
	                }
	            }
	    	}
		}
	}
}
