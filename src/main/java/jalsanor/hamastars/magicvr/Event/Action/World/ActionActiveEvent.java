/*
 * Finds the first event in the shared global event list whose identifier equals the action's
 * target event, and passes it with the action's enabled flag to EventUtility.activeEvent. Nothing
 * happens when the list is null or no identifier matches.
 */
package jalsanor.hamastars.magicvr.Event.Action.World;

import jalsanor.hamastars.magicvr.Utility.EventUtility;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;

public class ActionActiveEvent
{
    public static void act (ActionObject actionObj)
    {
        String objectID = actionObj.getTargetEvent();

        if(GlobalData.eventObjList != null)
        {
            for(int i = 0; i < GlobalData.eventObjList.size(); i++)
            {
                EventsObject targetEventObj = GlobalData.eventObjList.get(i);

                if(targetEventObj.getIdentifier().equals(objectID))
                {
                    EventUtility.activeEvent(targetEventObj, actionObj.getIsEnabled());
                    // Only the first matching event is switched; later events with the same
                    // identifier are left alone.
                    break;
                }
            }
        }
    }
}
