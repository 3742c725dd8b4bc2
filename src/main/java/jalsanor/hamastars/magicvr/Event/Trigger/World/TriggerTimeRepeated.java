/*
 * Fires each registered event every N seconds, where N is the first number of its TimeRepeated
 * trigger. The time of each event's last firing is kept in checkedTimeList at the same index as
 * the event in eventObjectList, so every add and remove must touch both lists. On each check call,
 * inactive and paused events are skipped. An event fires once GlobalData.elapsedTime has passed
 * its last firing time by the interval, and its actions run only if its conditions hold. clean
 * queues all events for removal, which happens at the end of the next check.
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

public class TriggerTimeRepeated{
	
	private List<EventsObject> eventObjectList=null;
	private List<EventsObject> removeddEventObjectList=null;
	private List<Long> checkedTimeList=null;
	public TriggerTimeRepeated() 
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
			
		if(checkedTimeList!=null)
		{
			checkedTimeList.clear();
		}
		else
		{
			checkedTimeList=new ArrayList<Long>();
		}
	}
	
	public void addToEventList(EventsObject object) {
		eventObjectList.add(object);
		// Starting at 0 means the first firing happens once elapsed time reaches the interval
		// itself.
		checkedTimeList.add(new Long(0));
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
				if(triggerObject.getType().equals("Event.Trigger.World.TimeRepeated"))
				{
					//times are kept in milliseconds and compared in seconds
					if(((float)GlobalData.elapsedTime)/1000f >=triggerObject.getNumberList().get(0).getNumberValue()+((float)checkedTimeList.get(i))/1000f)
					{
						// The firing time is stored before the conditions are checked, so the
						// interval restarts even when conditions fail; with interval 5 and a
						// stored 3000, the next firing needs elapsed time of at least 8000, that
						// is 8 seconds.
						checkedTimeList.set(i,GlobalData.elapsedTime);
						//check all condition
						if(ConditionEventBased.checkCondition(object,null))
						{
							ActionEventBased.act(object,null);
						}
						// Only the first due TimeRepeated trigger is handled per event per check.
						break;
					}
				}
			}
		}
		for(EventsObject obj:removeddEventObjectList)
		{
			//keep checkedTimeList aligned with eventObjectList
			int index=eventObjectList.indexOf(obj);
			if(index>=0)
			{
				eventObjectList.remove(index);
				// index is an int, so remove deletes by position here and not by a matching Long
				// value.
				checkedTimeList.remove(index);
			}
		}
		removeddEventObjectList.clear();
	}
	
}
