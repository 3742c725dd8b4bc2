package jalsanor.hamastars.magicvr.Utility;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Trigger.World.TriggerPreEventFinished;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;

/**
 * Event state helpers: switching events on and off, moving a sequence group on when a member
 * finishes, and running the rest of an event after a timed action.
 */
public class EventUtility {
    private static final String TAG = "EventUtility";

    /**
     * Sets IsActive ("Y"/"N") of an event. For a Group every member follows; for a
     * SequenceGroup "Y" switches on only its first member (the others follow in turn) and
     * "N" switches all members off.
     */
    public static void activeEvent(EventsObject eventsObject, String isActive) {
        if (eventsObject == null) {
            return;
        }
        eventsObject.setIsActive(isActive);

        if (GlobalData.groupEventList != null && GlobalData.groupEventList.containsKey(eventsObject)) {
            for (EventsObject member : GlobalData.groupEventList.get(eventsObject)) {
                activeEvent(member, isActive);
            }
        }
        if (GlobalData.sequenceGroupEventList != null && GlobalData.sequenceGroupEventList.containsKey(eventsObject)) {
            List<EventsObject> members = GlobalData.sequenceGroupEventList.get(eventsObject);
            for (int i = 0; i < members.size(); i++) {
                if (isActive.equals("Y")) {
                    activeEvent(members.get(i), i == 0 ? "Y" : "N");
                } else {
                    activeEvent(members.get(i), "N");
                }
            }
        }
    }

    /**
     * Called when every action of an event has run. In a sequence group the finished member is
     * switched off and the next member is switched on and checked for its
     * World.PreEventFinished trigger.
     */
    public static void eventFinished(EventsObject eventsObject) {
        if (eventsObject == null) {
            return;
        }
        EventsObject nextEvent = eventsObject.getNextEvent();
        if (nextEvent == null) {
            return;
        }
        // A copy made for waiting actions carries the same links, so the member itself is the
        // previous event of its next event.
        EventsObject finishedEvent = nextEvent.getPreviousEvent() != null ? nextEvent.getPreviousEvent() : eventsObject;
        finishedEvent.setIsActive("N");
        activeEvent(nextEvent, "Y");
        if (nextEvent.getTriggerEventXmlList() != null && nextEvent.getTriggerEventXmlList().size() > 0) {
            TriggerPreEventFinished.checkCondition(nextEvent);
        }
    }

    /**
     * Waits for the given seconds, then runs the remaining actions of the event (as a copy of
     * it) on the engine thread, unless the scene changed meanwhile.
     */
    public static void eventWaiting(final EventsObject eventsObject, final float seconds, final ModelNode modelNode, List<ActionObject> remainingActionList) {
        if (eventsObject == null || remainingActionList == null || remainingActionList.size() == 0) {
            return;
        }
        final List<ActionObject> actionList = new ArrayList<>(remainingActionList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                EventsObject newEventsObj = new EventsObject();
                newEventsObj.setIdentifier(eventsObject.getIdentifier());
                newEventsObj.setPreviousEvent(eventsObject.getPreviousEvent());
                newEventsObj.setNextEvent(eventsObject.getNextEvent());
                newEventsObj.setParentEvent(eventsObject.getParentEvent());
                newEventsObj.setActionXmlList(actionList);
                newEventsObj.setScenesIdentifier(eventsObject.getScenesIdentifier());

                try {
                    long remainingTime = (long) (seconds * 1000f);
                    // Sleep in steps of at most one second, stopping early once the scene changed
                    while (remainingTime > 0 && isSameScenes(newEventsObj)) {
                        long step = Math.min(remainingTime, 1000);
                        Thread.sleep(step);
                        remainingTime -= step;
                    }
                } catch (InterruptedException e) {
                    LogUtility.errorLog(TAG, "eventWaiting", "InterruptedException: " + e.toString());
                }

                if (isSameScenes(newEventsObj) && GlobalData.jmonkeyApp != null) {
                    GlobalData.jmonkeyApp.enqueue(new Runnable() {
                        @Override
                        public void run() {
                            ActionEventBased.act(newEventsObj, modelNode);
                        }
                    });
                }
            }
        }).start();
    }

    private static boolean isSameScenes(EventsObject eventsObject) {
        return GlobalData.currentScenes != null && GlobalData.currentScenes.scenesObj != null
                && GlobalData.currentScenes.scenesObj.getIdentifier() != null
                && GlobalData.currentScenes.scenesObj.getIdentifier().equals(eventsObject.getScenesIdentifier());
    }
}
