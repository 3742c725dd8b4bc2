/*
 * Routes scene events to trigger handlers in two ways. For one-off triggers, the checkTrigger
 * overloads scan the shared GlobalData.eventObjList for active events that have a trigger of the
 * given type. They move events holding a drop action to the end and pass each event to the handler
 * class for that type. For time, collision and sight triggers, classifyTrigger files events into
 * holders on the Singleton instance, and checkRepeatedlyTrigger polls those holders. The two sets
 * of type strings do not overlap, so each type is handled by only one path.
 */
package jalsanor.hamastars.magicvr.Event.Trigger;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.Event.Trigger.Exam.TriggerCorrect;
import jalsanor.hamastars.magicvr.Event.Trigger.Exam.TriggerError;
import jalsanor.hamastars.magicvr.Event.Trigger.File.TriggerSoundFinish;
import jalsanor.hamastars.magicvr.Event.Trigger.File.TriggerSoundStart;
import jalsanor.hamastars.magicvr.Event.Trigger.File.TriggerVideoFinish;
import jalsanor.hamastars.magicvr.Event.Trigger.File.TriggerVideoStart;
import jalsanor.hamastars.magicvr.Event.Trigger.Object.TriggerAnObjectGotHit;
import jalsanor.hamastars.magicvr.Event.Trigger.Object.TriggerAnObjectRemoved;
import jalsanor.hamastars.magicvr.Event.Trigger.Object.TriggerAppear;
import jalsanor.hamastars.magicvr.Event.Trigger.Object.TriggerConversationFinished;
import jalsanor.hamastars.magicvr.Event.Trigger.Object.TriggerDisappear;
import jalsanor.hamastars.magicvr.Event.Trigger.Object.TriggerRemove;
import jalsanor.hamastars.magicvr.Event.Trigger.Object.TriggerTouched;
import jalsanor.hamastars.magicvr.Event.Trigger.Storyboard.TriggerEnter;
import jalsanor.hamastars.magicvr.Event.Trigger.Storyboard.TriggerExit;
import jalsanor.hamastars.magicvr.Event.Trigger.UI.TriggerTimerFinish;
import jalsanor.hamastars.magicvr.Event.Trigger.UI.TriggerTimerStart;
import jalsanor.hamastars.magicvr.Event.Trigger.Variable.TriggerEqual;
import jalsanor.hamastars.magicvr.Event.Trigger.Variable.TriggerObjAttrEqual;
import jalsanor.hamastars.magicvr.Event.Trigger.Vive.TriggerTouchpadDown;
import jalsanor.hamastars.magicvr.Event.Trigger.Vive.TriggerTouchpadUp;
import jalsanor.hamastars.magicvr.Event.Trigger.Vive.TriggerTriggerDown;
import jalsanor.hamastars.magicvr.Event.Trigger.Vive.TriggerTriggerUp;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.Singleton;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

public class TriggerEventBased {
    /**
     * Passes the same empty parameter as checkTriggerWithNode, so both overloads reach
     * checkTrigger with identical arguments.
     */
    public static void checkTriggerWithNodeAndHandset(String triggerType, ModelNode selectedNode) {
        checkTrigger(triggerType, selectedNode, "");
    }

    public static void checkTriggerWithNode(String triggerType, ModelNode selectedNode) {
        checkTrigger(triggerType, selectedNode, "");
    }

    /**
     * The node is null here, so this overload suits only types whose handlers read
     * triggerParameter; TriggerCorrect, for example, calls getIdentifier on the node and would
     * throw on null.
     */
    public static void checkTriggerWithString(String triggerType, String triggerParameter) {
        checkTrigger(triggerType, null, triggerParameter);
    }

    /**
     * Fires with neither node nor parameter, for types such as Storyboard.Enter whose handlers
     * take only the event and its trigger.
     */
    public static void checkTrigger(String triggerType) {
        checkTrigger(triggerType, null, "");
    }

    /**
     * Works in three passes: collect the active events that match, each with its trigger; reorder
     * them so that events containing a drop action come last; then dispatch each one to the
     * handler for triggerType.
     */
    public static void checkTrigger(String triggerType, ModelNode selectedNode, String triggerParameter) {
        // These are parallel lists: index i of triggersCorrect is the trigger that matched event
        // i, and the reordering below moves both together to keep that pairing.
        List<EventsObject> eventObjListCorrect = new ArrayList<>();
        List<TriggerObject> triggersCorrect = new ArrayList<>();

        // A null event list leaves both lists empty, so nothing is dispatched.
        if (GlobalData.eventObjList != null) {
            for (int i = 0; i < GlobalData.eventObjList.size(); i++) {
                EventsObject eventsObject = GlobalData.eventObjList.get(i);

                // Only events flagged exactly "Y" take part; any other value, including "y", is
                // skipped.
                if (eventsObject.getIsActive().equals("Y")) {

                    for (int j = 0; j < eventsObject.getTriggerEventXmlList().size(); j++) {

                        TriggerObject triggerObject = eventsObject.getTriggerEventXmlList().get(j);

                        // A null triggerType matches nothing here, so the switch below is never
                        // reached with null.
                        if (triggerObject.getType().equals(triggerType)) {
                            eventObjListCorrect.add(eventsObject);
                            triggersCorrect.add(triggerObject);
                            // Stopping at the first match means an event with two triggers of this
                            // type is dispatched once, with its first such trigger.
                            break;
                        }

                    }
                }
            }
        }


        List<EventsObject> eventObjListTemp = new ArrayList<>();
        List<TriggerObject> triggersTemp = new ArrayList<>();

        //make sure drop the object at last
        for (int i = 0; i < eventObjListCorrect.size(); i++) {


            // Each event is placed once. Its first Event.Action.Vive.Drop action appends it to the
            // end, and reaching the last action without one inserts it at the front. Example:
            // matches A (has a drop), B and C (none) build [A], then [B, A], then [C, B, A].
            // Non-drop events therefore run in reverse match order, before drop events, which keep
            // match order.
            for (int k = 0; k < eventObjListCorrect.get(i).getActionXmlList().size(); k++) {
                if (eventObjListCorrect.get(i).getActionXmlList().get(k).getType().equals("Event.Action.Vive.Drop")) {
                    eventObjListTemp.add(eventObjListCorrect.get(i));
                    triggersTemp.add(triggersCorrect.get(i));
                    break;
                }
                // This is skipped for an event whose drop is its final action, because the break
                // above fires first, so no event is added twice. An event with no actions never
                // enters this loop and is not dispatched at all.
                if (k == eventObjListCorrect.get(i).getActionXmlList().size() - 1) {
                    eventObjListTemp.add(0, eventObjListCorrect.get(i));
                    triggersTemp.add(0, triggersCorrect.get(i));
                }
            }
        }

        // triggerType is the same for every event in this loop, so every one of them goes to the
        // same handler, in the order built above.
        for (int i = 0; i < eventObjListTemp.size(); i++) {
            EventsObject eventsObject = eventObjListTemp.get(i);

            switch (triggerType) {
                case "Event.Trigger.Vive.TouchpadDown":
                    TriggerTouchpadDown.checkCondition(eventsObject, triggersTemp.get(i), triggerParameter);
                    break;
                case "Event.Trigger.Vive.TouchpadUp":
                    TriggerTouchpadUp.checkCondition(eventsObject, triggersTemp.get(i));
                    break;
                case "Event.Trigger.Vive.TriggerDown":
                    TriggerTriggerDown.checkCondition(eventsObject, triggersTemp.get(i), triggerParameter);
                    break;
                case "Event.Trigger.Vive.TriggerUp":
                    TriggerTriggerUp.checkCondition(eventsObject, triggersTemp.get(i));
                    break;
                case "Event.Trigger.Storyboard.Enter":
                    TriggerEnter.checkCondition(eventsObject, triggersTemp.get(i));
                    break;
                case "Event.Trigger.Storyboard.Exit":
                    TriggerExit.checkCondition(eventsObject, triggersTemp.get(i));
                    break;
                case "Event.Trigger.Object.Touched":
                    TriggerTouched.checkCondition(eventsObject, triggersTemp.get(i), selectedNode);
                    break;
                case "Event.Trigger.Object.Appear":
                    TriggerAppear.checkCondition(eventsObject, triggersTemp.get(i), selectedNode);
                    break;
                case "Event.Trigger.Object.Disappear":
                    TriggerDisappear.checkCondition(eventsObject, triggersTemp.get(i), selectedNode);
                    break;
                case "Event.Trigger.Object.Remove":
                    TriggerRemove.checkCondition(eventsObject, triggersTemp.get(i), selectedNode);
                    break;
                case "Event.Trigger.Object.AnObjectRemoved":
                    // This handler receives only the event and the node, not the matched trigger
                    // object.
                    TriggerAnObjectRemoved.checkCondition(eventsObject, selectedNode);
                    break;
                case "Event.Trigger.Object.AnObjectGotHit":
                    TriggerAnObjectGotHit.checkCondition(eventsObject, triggersTemp.get(i), selectedNode, triggerParameter);
                    break;
                case "Event.Trigger.Object.ConversationFinished":
                    TriggerConversationFinished.checkCondition(eventsObject, triggersTemp.get(i), selectedNode);
                    break;
                case "Event.Trigger.Exam.Correct":
                    TriggerCorrect.checkCondition(eventsObject, triggersTemp.get(i), selectedNode);
                    break;
                case "Event.Trigger.Exam.Error":
                    TriggerError.checkCondition(eventsObject, triggersTemp.get(i), selectedNode);
                    break;
                case "Event.Trigger.File.SoundStart":
                    TriggerSoundStart.checkCondition(eventsObject, triggersTemp.get(i), triggerParameter);
                    break;
                case "Event.Trigger.File.SoundFinish":
                    TriggerSoundFinish.checkCondition(eventsObject, triggersTemp.get(i), triggerParameter);
                    break;
                case "Event.Trigger.File.VideoStart":
                    TriggerVideoStart.checkCondition(eventsObject, triggersTemp.get(i), selectedNode);
                    break;
                case "Event.Trigger.File.VideoFinish":
                    TriggerVideoFinish.checkCondition(eventsObject, triggersTemp.get(i), selectedNode);
                    break;
                case "Event.Trigger.UI.TimerStart":
                    TriggerTimerStart.checkCondition(eventsObject, triggersTemp.get(i), triggerParameter);
                    break;
                case "Event.Trigger.UI.TimerFinish":
                    TriggerTimerFinish.checkCondition(eventsObject, triggersTemp.get(i), triggerParameter);
                    break;
                case "Event.Trigger.Variable.Equal":
                    TriggerEqual.checkCondition(eventsObject, triggersTemp.get(i), triggerParameter);
                    break;
                case "Event.Trigger.Variable.ObjAttrEqual":
                    TriggerObjAttrEqual.checkCondition(eventsObject, triggersTemp.get(i));
                    break;
                // Unlisted types, including the polled ones registered by classifyTrigger, do
                // nothing here.
                default:
                    break;
            }
        }
    }


    /**
     * Files events into the Singleton holders by trigger type. Unlike checkTrigger, it does not
     * look at the active flag and does not stop at the first match. addToEventList is called once
     * per matching trigger, so an event with two triggers of the same polled type is passed twice.
     */
    public static void classifyTrigger() {
        if (GlobalData.eventObjList != null) {
            for (int i = 0; i < GlobalData.eventObjList.size(); i++) {
                EventsObject eventsObject = GlobalData.eventObjList.get(i);

                for (int j = 0; j < eventsObject.getTriggerEventXmlList().size(); j++) {

                    TriggerObject triggerObject = eventsObject.getTriggerEventXmlList().get(j);

                    switch (triggerObject.getType()) {
                        case "Event.Trigger.Object.CollidedWith":
                            Singleton.Instance().triggerCollidedWith.addToEventList(eventsObject);
                            break;
                        case "Event.Trigger.Object.AnObjCollidedWith":
                            Singleton.Instance().triggerAnObjCollidedWith.addToEventList(eventsObject);
                            break;
                        case "Event.Trigger.Object.CollidedWithType":
                            Singleton.Instance().triggerCollidedWithType.addToEventList(eventsObject);
                            break;
                        case "Event.Trigger.Object.IntoSight":
                            Singleton.Instance().triggerIntoSight.addToEventList(eventsObject);
                            break;
                        case "Event.Trigger.World.TimeElapsed":
                            Singleton.Instance().triggerTimeElapsed.addToEventList(eventsObject);
                            break;
                        case "Event.Trigger.World.TimeRepeated":
                            Singleton.Instance().triggerTimeRepeated.addToEventList(eventsObject);
                            break;
                        case "Event.Trigger.Group.CollidedWithObj":
                            Singleton.Instance().triggerCollidedWithObj.addToEventList(eventsObject);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Polls every holder in a fixed order, the time-based ones first, then collision and sight. In
     * this class, events reach the holders only through classifyTrigger, so polling before it is
     * called checks holders that have not yet received any of the events it classifies.
     */
    public static void checkRepeatedlyTrigger() {
        Singleton.Instance().triggerTimeElapsed.check();
        Singleton.Instance().triggerTimeRepeated.check();
        Singleton.Instance().triggerCollidedWith.check();
        Singleton.Instance().triggerAnObjCollidedWith.check();
        Singleton.Instance().triggerIntoSight.check();
        Singleton.Instance().triggerCollidedWithType.check();
        Singleton.Instance().triggerCollidedWithObj.check();
    }

}
