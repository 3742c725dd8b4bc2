/*
 * Rotates a target model to an orientation computed by RotateAttr, either at once or over a
 * duration through a per-frame ModelRotation behaviour, and sends the final orientation to peers.
 * The rotation description comes from the action's single rotate entry and the target from its
 * first object entry, both resolved relative to modifierNode. A timed rotation reuses a
 * ModelRotation already in the model's active or pending update list and creates one only if none
 * is found. The method returns true only when the action is flagged to wait and the wait has been
 * handed to EventUtility.eventWaiting.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.math.Quaternion;
import com.jme3.scene.Node;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.RotateAttr;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectState;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelRotation;
import jalsanor.hamastars.magicvr.Utility.EventUtility;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.RotateObject;

public class ActionRotate {
    public static boolean act(ActionObject actionObject, EventsObject eventsObject, ModelNode modifierNode, List<ActionObject> actionObjectList) {
        RotateObject rotateObject = actionObject.getRotate();
        // Only the first object entry is used; its null check catches a null entry, not an empty
        // list.
        ObjectObject objectObject = actionObject.getObjectList().get(0);
        if (rotateObject != null) {
            if (objectObject != null) {
                Node node = ObjectAttr.getObject(objectObject, modifierNode);
                // Zero duration, which is also the default when no number list exists, selects the
                // instant branch.
                float duration = 0f;
                if (actionObject.getNumberList() != null) {
                    duration = actionObject.getNumberList().get(0).getNumberValue();
                }
                if (node != null) {
                    if (node instanceof ModelNode) {
                        ModelNode modelNode = (ModelNode) node;
                        Quaternion absoluteQuaternion = RotateAttr.getRotation(rotateObject, modifierNode, modelNode);
                        if (absoluteQuaternion != null) {
                            // For axisRotate the result is relative, e.g. 90° about Y applied to a
                            // current 90° about Y gives 180°; every other type uses RotateAttr's
                            // result as the absolute orientation.
                            if (rotateObject.getType().equals("axisRotate")) {
                                // Combine current rotation angle with this angle
                                absoluteQuaternion = modelNode.getRotation().mult(absoluteQuaternion);
                            }

                            // The instant branch stops any running rotation, sets the orientation,
                            // and rebuilds the collision body only for physics-enabled models that
                            // hold a rigid body.
                            if (duration == 0f) {
                                ModelUtility.stopRotateBehavior(modelNode);
                                modelNode.setRotation(absoluteQuaternion);
                                if (modelNode.getIsPhysicalEnabled() && GlobalData.physicsRigidBodylMap.containsKey(modelNode)) {
                                    ModelUtility.resetModelCollisionBody(modelNode);
                                }
                            } else {
                                /* clean the overriding RepeatedlyUpdate class */
                                ModelUtility.stopRotateBehavior(modelNode, ModelRotation.class.getName());
                                /* Start Behavior */
                                ModelRotation modelRotation = null;
                                // The active list is searched first and the pending one only after
                                // that, so at most one ModelRotation is reused for the new target.
                                if (modelNode.getRepeatedlyUpdateList() != null) {
                                    for (int i = 0; i < modelNode.getRepeatedlyUpdateList().size(); i++) {
                                        if (modelNode.getRepeatedlyUpdateList().get(i) instanceof ModelRotation) {
                                            modelRotation = (ModelRotation) modelNode.getRepeatedlyUpdateList().get(i);
                                            break;
                                        }
                                    }
                                }
                                if (modelRotation == null && modelNode.getNewRepeatedlyUpdateList() != null) {
                                    for (int i = 0; i < modelNode.getNewRepeatedlyUpdateList().size(); i++) {
                                        if (modelNode.getNewRepeatedlyUpdateList().get(i) instanceof ModelRotation) {
                                            modelRotation = (ModelRotation) modelNode.getNewRepeatedlyUpdateList().get(i);
                                            break;
                                        }
                                    }
                                }
                                if (modelRotation == null) {
                                    // A new behaviour receives the duration, the model and the
                                    // target and is queued on the model; its start time is not set
                                    // here.
                                    ModelRotation newModelRotation = new ModelRotation();
                                    newModelRotation.setDuration(duration);
                                    newModelRotation.setModelNode(modelNode);
                                    newModelRotation.setRotateQuaternion(absoluteQuaternion);
                                    modelNode.addRepeatedlyUpdateObject(newModelRotation);
                                } else {
                                    // A reused behaviour is reset, re-armed with the new target,
                                    // added to the model's update list again and given the last
                                    // frame's elapsed time as its start, and the model goes back
                                    // on the per-frame update list.
                                    modelRotation.reset();
                                    modelRotation.setDuration(duration);
                                    modelRotation.setModelNode(modelNode);
                                    modelRotation.setRotateQuaternion(absoluteQuaternion);
                                    modelNode.addRepeatedlyUpdateObject(modelRotation);
                                    modelRotation.setStartTime(GlobalData.previousElapsedTime);
                                    Utility.addModelIntoRequireUpdateObjectList(modelNode);
                                }
                            }
                            // Peers receive the composed absolute quaternion, not the axisRotate
                            // delta, with position and scale left null.
                            SendMessage.sendTCPMessage(new ObjectState(modelNode, duration, null, absoluteQuaternion, null, null, false).toEncodedString());
                            // Only the exact string "Y" schedules a wait and returns true.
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
        }
        // Reached when the rotate or object entry is null, the node is missing or not a ModelNode,
        // or RotateAttr yields null; nothing changes and nothing is sent.
        return false;
    }
}
