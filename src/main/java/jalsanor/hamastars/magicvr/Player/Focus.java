/*
 * Decides each frame what the camera's gaze does, checking in a fixed order. If the model view is
 * attached it takes the gaze. Otherwise the control node takes it. Otherwise a held gun fires when
 * there is no controller. Otherwise a camera ray picks a touchable ModelNode. Looking at an object
 * runs a dwell loader (GlobalData.focusLoadingNode). Once the loader's progress reaches 1 for the
 * same object, that object is activated: it is worn, shown in the model view, touched, or clicked
 * and triggered. Every path that drops the gaze hides the loader and clears
 * GlobalData.currentFocusNode.
 */
package jalsanor.hamastars.magicvr.Player;

import com.jme3.collision.CollisionResults;
import com.jme3.math.Ray;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.ArrayList;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Object.Exam.Choice.ExamChoiceChoiceNode;
import jalsanor.hamastars.magicvr.Object.Exam.Choice.ExamVoiceChoiceChoiceNode;
import jalsanor.hamastars.magicvr.Object.Exam.Choice.ExamVoiceChoicePlayButton;
import jalsanor.hamastars.magicvr.Object.Exam.Choice.ExamVoiceTopicPlayButton;
import jalsanor.hamastars.magicvr.Object.Exam.Connect.ExamConnectChoiceNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Object.Touch.ButtonNode;
import jalsanor.hamastars.magicvr.Object.WearOn.Weapon.HandGunNode;
import jalsanor.hamastars.magicvr.Object.WearOn.Weapon.LaserGunNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.ScenesUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

public class Focus {

    public static void checkCameraCollision(float tpf) {

        // A non-null parent means the model view is attached to the scene, and then it alone
        // handles the gaze.
        if (((GlobalData.modelViewNode).getParent()) != null) {
            // If modelView visible
            GlobalData.modelViewNode.checkCameraCollision(tpf);
        } else {
            // Check if the control node is focused
            if (GlobalData.controlNode.checkCameraCollision(tpf)) {
                // The control node took the gaze, so any pending object focus is dropped.
                GlobalData.focusLoadingNode.hide();
                GlobalData.currentFocusNode = null;
            } else {

                // Check if carry vs real weapons, then act when fired
                if (GlobalData.handsetWoreObject != null) {
                    // Carry a virtual weapon
                    if (!GlobalData.hasController) {
                        // And if without controller, Wear gun is act()
                        if (GlobalData.handsetWoreObject instanceof HandGunNode
                            || GlobalData.handsetWoreObject instanceof LaserGunNode) {
                            // With no controller, gaze acts as the trigger: act() is called every
                            // frame, and the gun's own rate limit spaces out the shots. With a
                            // controller, nothing happens here.
                            GlobalData.handsetWoreObject.act();
                        }
                    }

                } else {
                    // Gaze ray from the camera position along its view direction, tested against
                    // the whole root scene.
                    Ray ray = new Ray(GlobalData.cam.getLocation(), GlobalData.cam.getDirection());
                    CollisionResults results = new CollisionResults();
                    GlobalData.rootNode.collideWith(ray, results);

                    if (results.size() > 0) {
                        // Get top contacted object
                        Spatial contactObject = results.getClosestCollision().getGeometry();

                        // Loop check until found ModelNode or root node
                        while (!(contactObject instanceof ModelNode)
                            && !contactObject.equals(GlobalData.rootNode)) {
                            // Climbs from the hit geometry until it reaches a ModelNode or the
                            // root node.
                            contactObject = contactObject.getParent();
                        }

                        if (contactObject instanceof ModelNode) {

                            final ModelNode objectNode = (ModelNode)contactObject;

                            if (ModelUtility.isTouchable(objectNode)) {

                                // The same object as the one the loader is already focusing:
                                // either finish the dwell or keep loading.
                                if (objectNode.equals(GlobalData.focusLoadingNode.getFocusNode())) {

                                    // If object current focused is same as previous
                                    // one
                                    if (GlobalData.focusLoadingNode.getProgress() >= 1) {
                                        GlobalData.focusLoadingNode.hide();

                                        // Recording previous focus node
                                        GlobalData.previousFocusNode = GlobalData.currentFocusNode;
                                        GlobalData.currentFocusNode = objectNode;

                                        // If the object can be worn
                                        if (objectNode.getObjectType().startsWith("Component.WearOn")) {
                                            ModelUtility.wearOn(objectNode);
                                        } else if (objectNode.getCanBePicked()) {
                                            // Object can be chosen in exams
                                            GlobalData.modelViewNode.show();
                                        } else {

                                            // Exam choice nodes are touched directly, but
                                            // ExamVoiceChoiceChoiceNode instances are excluded
                                            // here and fall to the later checks.
                                            if (objectNode instanceof ExamChoiceChoiceNode
                                                && !(objectNode instanceof ExamVoiceChoiceChoiceNode)) {
                                                // Optional Choice
                                                objectNode.onTouched();
                                            } else if (objectNode instanceof ExamVoiceTopicPlayButton) {
                                                objectNode.onTouched();
                                            } else if (objectNode instanceof ExamVoiceChoicePlayButton) {
                                                objectNode.onTouched();
                                            } else if (objectNode instanceof ExamConnectChoiceNode) {
                                                objectNode.onTouched();
                                            } else {
                                                // A ButtonNode is clicked and then also fires the
                                                // Touched trigger. Any other object reaching this
                                                // branch only fires the trigger.
                                                if (objectNode instanceof ButtonNode) {
                                                    // UI Button
                                                    ((ButtonNode)objectNode).click();
                                                }

                                                // Check trigger -- touched an
                                                // object Event
                                                TriggerEventBased.checkTriggerWithNode("Event.Trigger.Object.Touched", objectNode);
                                            }

                                        }

                                    } else {
                                        // Still loading: keep focusing while in range
                                        float distance = (float)MathUtility.getDistance(GlobalData.cam
                                            .getLocation(), results.getClosestCollision()
                                            .getContactPoint());

                                        // Outside fixed scenes, the dwell stops once the hit point
                                        // is farther than 1.6 from the camera. For example, a
                                        // distance of 2.0 hides the loader and returns. Fixed
                                        // scenes ignore distance.
                                        if (!ScenesUtility.isFixedScenes() && !(distance <= 1.6f)) {
                                            GlobalData.focusLoadingNode.hide();
                                            GlobalData.currentFocusNode = null;
                                            return;
                                        }

                                        // In range, or in a fixed scene, doFocus is called again
                                        // each frame with the same node.
                                        GlobalData.focusLoadingNode.doFocus(objectNode);
                                    }
                                } else {
                                    // Focus Object is a new object

                                    // Check distsance change from fixed camera to
                                    // real world
                                    float distance = (float)MathUtility.getDistance(GlobalData.cam
                                        .getLocation(), results.getClosestCollision()
                                        .getContactPoint());

                                    // Whether the newly seen object may start the dwell loader.
                                    boolean getModel = false;

                                    // Lock maximum distance to enable an
                                    // object
                                    // here
                                    if (ScenesUtility.isFixedScenes() || distance <= 1.6f) {
                                        getModel = true;

                                        // Pickable or wearable objects qualify at once. Anything
                                        // else must be an exam choice or play button, a
                                        // ButtonNode, or be named by a Touched trigger.
                                        if (!objectNode.getCanBePicked()
                                            && !objectNode.getObjectType().startsWith("Component.WearOn")) {
                                            getModel = false;

                                            // Check if object is the choice of
                                            // an Exam
                                            if (objectNode instanceof ExamChoiceChoiceNode
                                                && !(objectNode instanceof ExamVoiceChoiceChoiceNode)) {
                                                getModel = true;
                                            } else if (objectNode instanceof ExamConnectChoiceNode) {
                                                getModel = true;
                                            } else if (objectNode instanceof ExamVoiceTopicPlayButton) {
                                                getModel = true;
                                            } else if (objectNode instanceof ExamVoiceChoicePlayButton) {
                                                getModel = true;
                                            }

                                            if (objectNode instanceof ButtonNode) {
                                                // UI Button
                                                getModel = true;
                                            }

                                            // A linear scan over every event's triggers. For each
                                            // Touched trigger it resolves the nodes of that
                                            // trigger's object and matches them against the gazed
                                            // object.
                                            if (!getModel) {
                                                // check if the object is checked
                                                // by
                                                // event
                                                for (EventsObject event : GlobalData.eventObjList) {
                                                    for (TriggerObject triggerEventXml : event
                                                        .getTriggerEventXmlList()) {

                                                        if (triggerEventXml
                                                            .getType()
                                                            .equals("Event.Trigger.Object.Touched")) {

                                                            // Found a Touched Object Event
                                                            ObjectObject ObjObj = triggerEventXml
                                                                .getObjectList().get(0);
                                                            java.util.List<Node> Objects = ObjectAttr
                                                                .getObjectList(ObjObj, null);

                                                            boolean isFound = false;
                                                            for (Node checkingScenesData : Objects) {
                                                                // Check if the object got
                                                                // touched is content
                                                                // or not and is
                                                                // ModelNode
                                                                if (checkingScenesData != null
                                                                    && checkingScenesData instanceof ModelNode) {
                                                                    // Check
                                                                    // identifier
                                                                    // is same
                                                                    if (objectNode
                                                                        .getIdentifier()
                                                                        .equals(((ModelNode)checkingScenesData)
                                                                            .getIdentifier())) {
                                                                        // Same
                                                                        isFound = true;
                                                                        break;
                                                                    }
                                                                }
                                                            }

                                                            if (isFound) {
                                                                // found one
                                                                // hit
                                                                getModel = true;
                                                                // Stops scanning this event's triggers; the check
                                                                // below then stops the scan over events.
                                                                break;
                                                            }
                                                        }
                                                    }

                                                    if (getModel) {
                                                        // found one trigger is
                                                        // setup here
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (getModel) {
                                        // Object is focused, start loading.
                                        GlobalData.focusLoadingNode.doFocus(objectNode);
                                        // Returning here skips the hide-and-clear below, so the
                                        // loader keeps running for this object.
                                        return;
                                    }

                                    // The object is out of range or is not interactive, so no
                                    // dwell is started.
                                    GlobalData.focusLoadingNode.hide();
                                    GlobalData.currentFocusNode = null;
                                }
                            } else {
                                // The ray hit a ModelNode that is not touchable.
                                GlobalData.focusLoadingNode.hide();
                                GlobalData.currentFocusNode = null;
                            }
                        } else {
                            // The hit geometry has no ModelNode ancestor below the root.
                            GlobalData.focusLoadingNode.hide();
                            GlobalData.currentFocusNode = null;
                        }

                    }

                    else {
                        // The gaze ray hit nothing.
                        GlobalData.focusLoadingNode.hide();
                        GlobalData.currentFocusNode = null;
                    }
                }
            }
        }
    }

}
