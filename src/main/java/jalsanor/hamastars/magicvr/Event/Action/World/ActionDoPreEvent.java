/*
 * Runs the given event's previous event through ActionEventBased.act with a null model node, but
 * only if one is set.
 */
package jalsanor.hamastars.magicvr.Event.Action.World;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;

public class ActionDoPreEvent
{
    public static void act (EventsObject eventObj)
    {
        if(eventObj.getPreviousEvent() != null)
        {
            ActionEventBased.act(eventObj.getPreviousEvent(), null);
        }
    }
}
