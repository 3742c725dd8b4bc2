package jalsanor.hamastars.magicvr.Event.Trigger.World;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Condition.ConditionEventBased;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

public class TriggerPreEventFinished {
	
	/**
	 * Runs the event's actions when its first trigger is PreEventFinished and its conditions hold.
	 * @param object
	 */
	public static void checkCondition(EventsObject object)
	{
		//check condition
		TriggerObject triggerObject=object.getTriggerEventXmlList().get(0);
		// Only the first trigger in the list is examined; an empty trigger list throws, and other
		// PreEventFinished triggers further down are ignored.
		if(triggerObject.getType().equals("Event.Trigger.World.PreEventFinished"))
		{
			// Conditions and actions get no triggering object here, so they see only the event
			// itself.
			if(ConditionEventBased.checkCondition(object,null))
				ActionEventBased.act(object,null);
		}
		
	}
}
