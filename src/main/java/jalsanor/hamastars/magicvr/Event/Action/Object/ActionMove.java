/*
 * Moves a scene object to a target position, either at once or over a duration through a per-frame
 * WalkWithVector behaviour, and then sends the resulting state to peers over TCP. The target node
 * and position come from the action's first object and location entries, both resolved relative to
 * modifierNode. A timed move first looks for a WalkWithVector already on the model, in its active
 * or pending update list, and creates one only if none is found, so a second move retargets the
 * running walk instead of adding another. The method returns true only when the action is flagged
 * to wait and the wait has been handed to EventUtility.eventWaiting.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectState;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.WalkWithVector;
import jalsanor.hamastars.magicvr.Utility.EventUtility;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionMove {
    public static boolean act(ActionObject actionObject, EventsObject eventsObject, ModelNode modifierNode, List<ActionObject> actionObjectList) {
        // Only the first location and object entries are read; the null checks below catch a null
        // entry, not an empty list, so both lists need at least one element.
        LocationObject locationObject = actionObject.getLocationList().get(0);
        ObjectObject objectObject = actionObject.getObjectList().get(0);
        if (locationObject != null) {
            if (objectObject != null) {
                Node node = ObjectAttr.getObject(objectObject, modifierNode);
                Vector3f newLocation = LocationAttr.getLocation(locationObject, modifierNode);
                // A duration of 0 selects the instant jump below; when a number list exists, only
                // its first entry is used.
                float duration = 0f;
                if (actionObject.getNumberList() != null) {
                    duration = actionObject.getNumberList().get(0).getNumberValue();
                }
                if (newLocation != null && node != null) {
                    // World-space offset from the node's current position to the target, e.g.
                    // target (5,0,2) minus current (1,0,2) gives (4,0,0).
                    Vector3f locationDiff = newLocation.add(node.getWorldTranslation().mult(-1f));
                    if (node instanceof ModelNode) {
                        ModelNode modelNode = (ModelNode) node;
                        /* Object Handset Removal */
                        ModelUtility.removeFromHandset(modelNode);
                        if (!actionObject.getLockedAxis().equals("")) {
                            // The offset is recomputed from the locked target so the local move
                            // lands where peers are told it goes.
                            newLocation = Utility.lockedAxisResult(newLocation, actionObject.getLockedAxis(), modelNode);
                            locationDiff = newLocation.add(node.getWorldTranslation().mult(-1f));
                        }
                        // With no duration the offset is applied at once: any running move
                        // behaviour is stopped first, then the offset is added to the local
                        // translation, which lands exactly on newLocation when the parent neither
                        // rotates nor scales.
                        if (duration == 0f) {
                            ModelUtility.stopMovingBehavior(modelNode);
                            modelNode.setLocation(modelNode.getLocalTranslation().add(locationDiff));
                            // The collision body is rebuilt only for physics-enabled models that
                            // already hold a rigid body, so the physics shape follows the jump.
                            if (modelNode.getIsPhysicalEnabled() && GlobalData.physicsRigidBodylMap.containsKey(modelNode)) {
                                ModelUtility.resetModelCollisionBody(modelNode);
                            }
                        } else {
                            // Speed is distance over duration, e.g. 4 units in 2 gives 2 per time
                            // unit; the direction is normalized, so it holds only the unit
                            // heading, here (1,0,0), and the distance lives in speed times
                            // duration.
                            float movingSpeed = (float) MathUtility.getDistance(node.getWorldTranslation(), newLocation) / duration;
                            Vector3f directionWithDistance = new Vector3f(newLocation.add(node.getWorldTranslation().mult(-1f))).normalize();
                            /* Clean the overriding RepeatedlyUpdate class */
                            ModelUtility.stopMovingBehavior(modelNode, WalkWithVector.class.getName());
                            /* Start Behavior */
                            WalkWithVector walkWithVector = null;
                            // The active list is searched first and the pending list only if that
                            // finds nothing, so at most one WalkWithVector is reused and none is
                            // stacked.
                            if (modelNode.getRepeatedlyUpdateList() != null) {
                                for (int i = 0; i < modelNode.getRepeatedlyUpdateList().size(); i++) {
                                    if (modelNode.getRepeatedlyUpdateList().get(i) instanceof WalkWithVector) {
                                        walkWithVector = (WalkWithVector) modelNode.getRepeatedlyUpdateList().get(i);
                                        break;
                                    }
                                }
                            }
                            if (walkWithVector == null && modelNode.getNewRepeatedlyUpdateList() != null) {
                                for (int i = 0; i < modelNode.getNewRepeatedlyUpdateList().size(); i++) {
                                    if (modelNode.getNewRepeatedlyUpdateList().get(i) instanceof WalkWithVector) {
                                        walkWithVector = (WalkWithVector) modelNode.getNewRepeatedlyUpdateList().get(i);
                                        break;
                                    }
                                }
                            }
                            if (walkWithVector == null) {
                                WalkWithVector newWalkWithVector = new WalkWithVector();
                                newWalkWithVector.setDuration(duration);
                                newWalkWithVector.setModelNode(modelNode);
                                newWalkWithVector.setMovingDirection(directionWithDistance);
                                newWalkWithVector.setSpeed(movingSpeed);
                                modelNode.addRepeatedlyUpdateObject(newWalkWithVector);
                            } else {
                                // A reused walk is reset and re-armed, its start is set to the
                                // last frame's elapsed time, and the model is put back on the
                                // per-frame update list so the walk runs again.
                                walkWithVector.reset();
                                walkWithVector.setDuration(duration);
                                walkWithVector.setModelNode(modelNode);
                                walkWithVector.setMovingDirection(directionWithDistance);
                                walkWithVector.setSpeed(movingSpeed);
                                walkWithVector.setStartTime(GlobalData.previousElapsedTime);
                                Utility.addModelIntoRequireUpdateObjectList(modelNode);
                            }
                        }
                        // Peers get the final target after any axis lock, together with the
                        // duration, with rotation and scale left null.
                        SendMessage.sendTCPMessage(new ObjectState(modelNode, duration, newLocation, null, null, null, true).toEncodedString());
                        // Only the exact string "Y" schedules a wait; any other value returns
                        // false without one.
                        if (actionObject.getIsWaiting().equals("Y")) {
                            EventUtility.eventWaiting(eventsObject, duration, modifierNode, actionObjectList);
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        // Reached when any entry or lookup is null or the node is not a ModelNode; nothing moves
        // and nothing is sent.
        return false;
    }
}
