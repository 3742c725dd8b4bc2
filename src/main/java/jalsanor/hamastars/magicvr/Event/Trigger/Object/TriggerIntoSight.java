/*
 * Fires events when any node named by their sight trigger is visible and at least partly inside
 * the camera frustum. Registered events wait in a pending list. A "single" event that fires moves
 * to a fired list and returns to pending only after check() finds it out of sight, inactive or
 * paused, so it fires once per entry into view. Other trigger types fire on every check() while in
 * sight. Events queued by clean() are removed from both lists at the end of check().
 */
package jalsanor.hamastars.magicvr.Event.Trigger.Object;

import com.jme3.renderer.Camera;
import com.jme3.scene.Node;

import java.util.ArrayList;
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

public class TriggerIntoSight
{
	private List<EventsObject> eventObjectList = null;
	/**
	 * Fired "single" events that are waiting for their objects to leave sight.
	 */
	private List<EventsObject> triggeredEventObjectList = null;
	private List<EventsObject> removeddEventObjectList = null;
	
	public TriggerIntoSight()
	{
		if (eventObjectList != null)
		{
			eventObjectList.clear();
		}
		else
		{
			eventObjectList = new ArrayList<EventsObject>();
		}
		
		if (triggeredEventObjectList != null)
		{
			triggeredEventObjectList.clear();
		}
		else
		{
			triggeredEventObjectList = new ArrayList<EventsObject>();
		}
		
		if (removeddEventObjectList != null)
		{
			removeddEventObjectList.clear();
		}
		else
		{
			removeddEventObjectList = new ArrayList<EventsObject>();
		}
	}
	
	public void addToEventList(EventsObject anEventObject)
	{
		eventObjectList.add(anEventObject);
	}
	
	/**
	 * Only queues the pending and fired events; the lists themselves change at the end of the next
	 * check().
	 */
	public void clean()
	{
		Iterator<EventsObject> itr = eventObjectList.iterator();
		while (itr.hasNext())
		{
			removeddEventObjectList.add(itr.next());
		}
		
		itr = triggeredEventObjectList.iterator();
		while (itr.hasNext())
		{
			removeddEventObjectList.add(itr.next());
		}
	}
	
	public void check()
	{
		// Re-armed events are held here and rejoin the pending list only after the firing loop, so
		// an event that leaves sight cannot fire again in the same check().
		List<EventsObject> changedPositionObjectList = new ArrayList<EventsObject>();
		
		for (int i = 0; i < triggeredEventObjectList.size(); i++)
		{
			EventsObject anEventObject = triggeredEventObjectList.get(i);
			boolean isChecked = false;

			if(anEventObject.getIsActive().equals("Y") && !(GlobalData.pausedEventList != null && GlobalData.pausedEventList.contains(anEventObject.getIdentifier())))
			{
				isChecked = checkCondition(anEventObject);
			}
			
			// Out of sight (or inactive/paused): the event may trigger again
			if (!isChecked)
			{
				changedPositionObjectList.add(anEventObject);
				
				// Stepping i back keeps the next event from being skipped after the removal.
				triggeredEventObjectList.remove(i);
				i--;
			}
		}
		
		for (int i = 0; i < eventObjectList.size(); i++)
		{
			EventsObject anEventObject = eventObjectList.get(i);
			boolean isChecked = false;
			
			if(anEventObject.getIsActive().equals("Y") && !(GlobalData.pausedEventList != null && GlobalData.pausedEventList.contains(anEventObject.getIdentifier())))
			{
				isChecked = checkCondition(anEventObject);
			}
			
			if (isChecked)
			{
				if (ConditionEventBased.checkCondition(anEventObject, null))
				{
					ActionEventBased.act(anEventObject, null);
					
					// Repeatable events stay pending and fire again on the next check() while
					// still in sight.
					if (anEventObject.getTriggerType().equals("single"))
					{
						triggeredEventObjectList.add(anEventObject);
						eventObjectList.remove(i);
						i--;
					}
				}
			}
		}
		
		for (int i = 0; i < changedPositionObjectList.size(); i++)
		{
			eventObjectList.add(changedPositionObjectList.get(i));
		}
		changedPositionObjectList.clear();
		
		Iterator<EventsObject> itr = removeddEventObjectList.iterator();
		while (itr.hasNext())
		{
			EventsObject anEventObject = itr.next();
			
			// Both pending and fired events are removed, including those re-armed above.
			if (eventObjectList.contains(anEventObject))
			{
				eventObjectList.remove(anEventObject);
			}
			triggeredEventObjectList.remove(anEventObject);
		}
		
		removeddEventObjectList.clear();
	}
	
	/**
	 * Returns true as soon as any visible node of an IntoSight trigger has world bounds inside or
	 * crossing the camera frustum; only the trigger's first object entry selects the nodes.
	 */
	private boolean checkCondition(EventsObject anEventsObject)
	{
		for (int i = 0; i < anEventsObject.getTriggerEventXmlList().size(); i++)
		{
			TriggerObject anObject = anEventsObject.getTriggerEventXmlList().get(i);
			if (anObject.getType().equals("Event.Trigger.Object.IntoSight"))
			{
				List<Node> objectList = ObjectAttr.getObjectList(anObject.getObjectList().get(0), null);
				for (int j = 0; j < objectList.size(); j++)
				{
					Node aNode = objectList.get(j);
					if (aNode != null && aNode instanceof ModelNode)
					{
						ModelNode aModelNode = ((ModelNode)aNode);
						if (aModelNode.getIsVisible())
				        {
				            boolean inSight = GlobalData.cam.contains(aModelNode.getWorldBound()) != Camera.FrustumIntersect.Outside;
				            if (inSight)
				            {
				                return true;
				            }
				        }
					}
				}
			}
		}
		
		return false;
	}
}
