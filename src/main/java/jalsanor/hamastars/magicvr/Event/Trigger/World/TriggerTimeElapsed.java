/*
 * Keeps registered events and, on each check call, fires those whose TimeElapsed trigger threshold
 * has been reached by GlobalData.elapsedTime, running actions only when their conditions hold.
 * Inactive and paused events are skipped. Events whose trigger type is single are dropped after
 * firing; the others stay and match again on every later check. clean only queues the current
 * events, and they are removed at the end of the next check.
 */
package jalsanor.hamastars.magicvr.Event.Trigger.World;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Condition.ConditionEventBased;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

public class TriggerTimeElapsed{
	
	private List<EventsObject> eventObjectList=null;
	private List<EventsObject> removeddEventObjectList=null;
	public TriggerTimeElapsed() 
	{
		if(eventObjectList!=null)
		{
			eventObjectList.clear();
		}
		else
		{
			eventObjectList=new ArrayList<EventsObject>();
		}
		if(removeddEventObjectList!=null)
		{
			removeddEventObjectList.clear();
		}
		else
		{
			removeddEventObjectList=new ArrayList<EventsObject>();
		}
			
	}
	
	public void addToEventList(EventsObject object) {
		eventObjectList.add(object);
	}


	public void clean() {
		for(EventsObject object:eventObjectList)
		{
			removeddEventObjectList.add(object);
		}
	}
	

	public void check(){
		
		for(int i=0;i<eventObjectList.size();i++)
		{
			EventsObject object=eventObjectList.get(i);
			if(!object.getIsActive().equals("Y"))
				continue;
			
			if(GlobalData.pausedEventList!=null)
			{
				if(GlobalData.pausedEventList.contains(object.getIdentifier()))
					continue;
			}
			
			for(int j=0;j<object.getTriggerEventXmlList().size();j++)
			{
				TriggerObject triggerObject=object.getTriggerEventXmlList().get(j);
				if(triggerObject.getType().equals("Event.Trigger.World.TimeElapsed"))
				{
					// elapsedTime is divided by 1000 before comparing with the trigger's first
					// number, so elapsedTime 2500 gives 2.5 and fires any trigger whose value is
					// 2.5 or less.
					if(((float)GlobalData.elapsedTime)/1000f >=triggerObject.getNumberList().get(0).getNumberValue())
					{
						//check all condition
						if(ConditionEventBased.checkCondition(object,null))
						{
							ActionEventBased.act(object,null);
						}
						//remove this object
						if(object.getTriggerType().equals("single"))
						{
							eventObjectList.remove(i);
							// Stepping i back makes the loop revisit this index, which now holds
							// the next event after the removal.
							i--;
						}
						// Only the first matching TimeElapsed trigger fires, so an event acts at
						// most once per check.
						break;
					}
				}
			}
		}
		// Removal is deferred to here so events queued by clean are not removed while the loop
		// above iterates.
		for(EventsObject obj:removeddEventObjectList)
		{
			if(eventObjectList.contains(obj))
				eventObjectList.remove(obj);
		}
		removeddEventObjectList.clear();
	}
	
}
