/*
 * Delays the rest of an event's actions. A new EventsObject carries the remaining actions together
 * with the original event's previous and next links and its scene identifier. A background thread
 * waits for the action's first number of seconds, then hands that object to the jMonkeyEngine
 * application's queue, where ActionEventBased.act runs it with the same model node. If the current
 * scene changes, the wait stops early and the remaining actions are dropped.
 */
package jalsanor.hamastars.magicvr.Event.Action.World;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;

public class ActionWait
{
    public static void act (ActionObject actionObj, EventsObject eventObj, ModelNode modelNode, List<ActionObject> remainingActionList)
    {
        // An empty remaining list means nothing follows the wait, so no thread is started at all.
        if(remainingActionList.size() > 0)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run ()
                {
                    // Building a separate event leaves the original event object untouched while
                    // the rest of its actions are scheduled on their own.
                    EventsObject newEventsObj = new EventsObject();
                    newEventsObj.setPreviousEvent(eventObj.getPreviousEvent());
                    newEventsObj.setNextEvent(eventObj.getNextEvent());
                    newEventsObj.setActionXmlList(remainingActionList);
                    newEventsObj.setScenesIdentifier(eventObj.getScenesIdentifier());

                    try
                    {
                        // Seconds become milliseconds before the cast to long, so the fraction is
                        // kept; 2.7 gives 2700 ms, and zero or negative values end at once.
                        long remainingTime = (long)(actionObj.getNumberList().get(0).getNumberValue() * 1000);
                        // Sleep in one-second steps, stopping early once the scene has changed
                        do
                        {
                            if(remainingTime <= 0)
                            {
                                break;
                            }

                            // The scene is checked after each step, so a scene change is noticed
                            // within at most one second. For example, 2.5 s sleeps 1000 ms (1500
                            // left), then 1000 ms (500 left), then 500 ms (0 left), and the next
                            // pass breaks out.
                            if(remainingTime >= 1000)
                            {
                                remainingTime -= 1000;
                                Thread.sleep(1000);
                            }
                            else
                            {
                                // Sleep the remainder below one second, then end the loop.
                                Thread.sleep(remainingTime);
                                remainingTime = 0;
                            }
                        }
                        while(GlobalData.currentScenes.scenesObj.getIdentifier().equals(newEventsObj.getScenesIdentifier()));
                    }
                    catch(InterruptedException e)
                    {
                        // An interruption is only logged, and the scene check below still decides
                        // whether to continue, so an interrupted wait can run the remaining
                        // actions early.
                        LogUtility.errorLog("ActionWait", "act", "InterruptedException: " + e.toString());
                    }

                    // The loop also ends when time runs out, so the scene is checked again here:
                    // the remaining actions run only if the scene is unchanged and the application
                    // exists.
                    if(GlobalData.currentScenes.scenesObj.getIdentifier().equals(newEventsObj.getScenesIdentifier()) && GlobalData.jmonkeyApp != null)
                    {
                        // enqueue moves the work off this worker thread onto the application's
                        // update thread, where scene changes are made.
                        GlobalData.jmonkeyApp.enqueue(new Runnable()
                        {
                            @Override
                            public void run ()
                            {
                                ActionEventBased.act(newEventsObj, modelNode);
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
