/*
 * Finds the first event in the global event list whose identifier equals the action's target event
 * and runs it at once through ActionEventBased.act, passing no model node. Nothing runs when the
 * list is null or no event matches.
 */
package jalsanor.hamastars.magicvr.Event.Action.World;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;

public class ActionDoEvent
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
                    ActionEventBased.act(targetEventObj, null);
                    // Only the first match runs, even if several events share the identifier.
                    break;
                }
            }
        }
    }
}
