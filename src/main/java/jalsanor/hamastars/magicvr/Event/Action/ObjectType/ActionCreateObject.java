/*
 * Creates one or more models at a location given by an action, and records the owning event in the
 * global paused list until they exist. Object types and file paths are semicolon-separated lists
 * paired by index, and each type containing a dot starts a Model.createModel call with its own
 * CreatedHandler. The handlers share one counter. When it reaches zero, the handler queues the
 * remaining actions onto the engine thread, where they run through ActionEventBased as a new
 * EventsObject, provided the same scene is still current.
 */
package jalsanor.hamastars.magicvr.Event.Action.ObjectType;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jme3.math.Vector3f;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;

public class ActionCreateObject {
    private static final String TAG = "ActionCreateObject";

    /**
     * Every created model is placed at the action's first location, resolved relative to anObject.
     * Types without a dot are neither created nor counted. For example, types "A.b;C;D.e" with
     * paths "x;;y" count two creations: A.b loads x, D.e loads y, and C is skipped.
     */
    public static void act(ActionObject anActionObject, EventsObject anEventsObject, ModelNode anObject, List<ActionObject> remainingActionList) {
        List<LocationObject> targetObjectLocationList = anActionObject.getLocationList();
        LocationObject targetObjectLocation = targetObjectLocationList.get(0);
        if (targetObjectLocation != null) {
            String[] objectTypeList = anActionObject.getObjectType().split(";");
            String[] filePathList = anActionObject.getFilePath().split(";");
            Vector3f createLocation = LocationAttr.getLocation(targetObjectLocation, anObject);
            // A null location skips every creation, and with it any handler that would resume the
            // remaining actions.
            if (createLocation != null && objectTypeList != null) {
                // Shared by the handlers so the remaining actions resume once, after the last model.
                int[] pendingCreations = new int[]{0};
                // All dotted types are counted before any creation starts, so a handler that
                // completes early still sees the full total.
                for (String objectType : objectTypeList) {
                    if (objectType.contains(".")) {
                        pendingCreations[0]++;
                    }
                }
                for (int index = 0; index < objectTypeList.length; index++) {
                    if (objectTypeList[index].contains(".")) {
                        // The list is reset rather than appended to, so afterwards it holds only
                        // this event's identifier. The reset is repeated for each model.
                        if (GlobalData.pausedEventList == null) {
                            GlobalData.pausedEventList = new ArrayList<String>();
                        } else {
                            GlobalData.pausedEventList.clear();
                        }
                        GlobalData.pausedEventList.add(anEventsObject.getIdentifier());
                        // Each created model gets its own handler, carrying a copy of the event
                        // data needed to resume the remaining actions. The engine thread has no
                        // looper, so the handler runs on the main one.
                        CreatedHandler aHandler = new CreatedHandler(Looper.getMainLooper());
                        aHandler.remainingActionList = remainingActionList;
                        aHandler.pendingCreations = pendingCreations;
                        aHandler.anObject = anObject;
                        aHandler.eventID = anEventsObject.getIdentifier();
                        aHandler.scenesID = anEventsObject.getScenesIdentifier();
                        aHandler.eventName = anEventsObject.getName();
                        aHandler.preEventsObject = anEventsObject.getPreviousEvent();
                        aHandler.nextEventsObject = anEventsObject.getNextEvent();
                        // A path is used only when both lists have the same length and the entry
                        // is neither empty nor a single space. Because split drops trailing empty
                        // entries, types "A.b;C.d" with paths "x;" give lengths 2 and 1, and both
                        // models get an empty path.
                        if (filePathList != null && (filePathList.length == objectTypeList.length) &&
                                !filePathList[index].equals("") && !filePathList[index].equals(" ")) {
                            // A new random UUID string is passed for each model.
                            Model.createModel(anEventsObject.getScenesIdentifier(), objectTypeList[index], filePathList[index], UUID.randomUUID().toString(), createLocation, aHandler);
                        } else {
                            Model.createModel(anEventsObject.getScenesIdentifier(), objectTypeList[index], "", UUID.randomUUID().toString(), createLocation, aHandler);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the main looper once per created model and decides whether that completion is the
     * last one.
     */
    public static class CreatedHandler extends Handler {
        public List<ActionObject> remainingActionList = null;
        public ModelNode anObject = null;
        public String eventID = null;
        public String scenesID = null;
        public String eventName = null;
        public EventsObject preEventsObject = null;
        public EventsObject nextEventsObject = null;
        /**
         * This is a one-element array, so every handler of the same action decrements the same
         * count. When it is null, each message resumes at once.
         */
        public int[] pendingCreations = null;

        public CreatedHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The shared count is decremented first, and the method returns while creations
            // remain. With two models, the first message takes it from 2 to 1 and stops; the
            // second takes it to 0 and resumes. The message content is not read.
            if (pendingCreations != null && --pendingCreations[0] > 0) {
                return;
            }
            // The remaining actions change the scene graph, so they resume on the engine thread.
            GlobalData.jmonkeyApp.enqueue(new Runnable() {
                @Override
                public void run() {
                    resume();
                }
            });
        }

        private void resume() {
            // If the scene has changed since creation began, the remaining actions are dropped and
            // the event's identifier stays in the paused list.
            if (GlobalData.currentScenes.scenesObj.getIdentifier().equals(scenesID)) {
                GlobalData.pausedEventList.remove(eventID);
                // The rebuilt event gets no identifier, and its action list holds only the actions
                // that followed the creation.
                EventsObject anEventsObject = new EventsObject();
                anEventsObject.setName(eventName);
                anEventsObject.setPreviousEvent(preEventsObject);
                anEventsObject.setNextEvent(nextEventsObject);
                anEventsObject.setScenesIdentifier(scenesID);
                anEventsObject.setActionXmlList(remainingActionList);
                ActionEventBased.act(anEventsObject, anObject);
            }
        }
    }
}
