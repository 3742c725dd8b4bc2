/*
 * Fires an event when the sound resource found from the trigger's target sound carries the
 * reported identifier, checking the event's conditions first and acting with no context object.
 */
package jalsanor.hamastars.magicvr.Event.Trigger.File;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Condition.ConditionEventBased;
import jalsanor.hamastars.magicvr.Object.Resource.SoundResource;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

public class TriggerSoundStart
{
    public static void checkCondition(EventsObject eventObject, TriggerObject triggerEventObject, String resourceID)
    {
        SoundResource targetSound =  GlobalData.soundResourceList.get(triggerEventObject.getTargetSound());
        // Matching is exact string equality on the resource identifier; a failed lookup gives null
        // and nothing runs.
        if(targetSound!=null && targetSound.getIdentifier().equals(resourceID))
        {
            if(ConditionEventBased.checkCondition(eventObject,null))
            {
                // Do Action
                ActionEventBased.act(eventObject,null);
            }
        }
    }
}
