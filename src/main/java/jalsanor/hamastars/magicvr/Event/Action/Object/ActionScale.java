/*
 * Scales a target model by a factor from ScaleAttr, either at once or over a duration through a
 * per-frame ModelScale behaviour, and broadcasts the change. The factor is resolved from the
 * action's scale entry against the target object and modifierNode, then multiplied into the
 * current scale to form the target scale. A timed scale reuses a ModelScale already in the model's
 * active or pending update list and creates one only if none is found. The method returns true
 * only when the action is flagged to wait and the wait has been handed to
 * EventUtility.eventWaiting.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.ScaleAttr;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectState;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelScale;
import jalsanor.hamastars.magicvr.Utility.EventUtility;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ScaleObject;

public class ActionScale {
    public static boolean act(ActionObject actionObject, EventsObject eventsObject, ModelNode modifierNode, List<ActionObject> actionObjectList) {
        ScaleObject scaleObject = actionObject.getScale();
        // Only the first object entry is read; its null check catches a null entry, not an empty
        // list.
        ObjectObject objectObject = actionObject.getObjectList().get(0);
        if (scaleObject != null) {
            if (objectObject != null) {
                Node object = ObjectAttr.getObject(objectObject, modifierNode);
                Vector3f scaleVector = ScaleAttr.getScale(scaleObject, object, modifierNode);
                float duration = 0f;
                if (actionObject.getNumberList() != null) {
                    duration = actionObject.getNumberList().get(0).getNumberValue();
                }
                if (scaleVector != null && object != null) {
                    if (object instanceof ModelNode) {
                        ModelNode modelNode = (ModelNode) object;
                        // Component-wise product, e.g. current (2,2,2) times factor (0.5,1,3)
                        // gives (1,2,6), so the factor is always relative to the current scale.
                        Vector3f newScale = modelNode.getScale().mult(scaleVector);
                        // Zero duration, the default without a number list, stops any running
                        // scale behaviour, applies newScale at once and rebuilds the collision
                        // body only for physics-enabled models that hold a rigid body.
                        if (duration == 0f) {
                            ModelUtility.stopScaleBehavior(modelNode);
                            modelNode.setScale(newScale);
                            if (modelNode.getIsPhysicalEnabled() && GlobalData.physicsRigidBodylMap.containsKey(modelNode)) {
                                ModelUtility.resetModelCollisionBody(modelNode);
                            }
                        } else {
                            /* clean the overriding RepeatedlyUpdate class */
                            ModelUtility.stopScaleBehavior(modelNode, ModelScale.class.getName());
                            /* Start Behavior */
                            ModelScale modelScale = null;
                            // The active list is searched first and the pending one only after
                            // that, so at most one ModelScale is reused for the new target.
                            if (modelNode.getRepeatedlyUpdateList() != null) {
                                for (int i = 0; i < modelNode.getRepeatedlyUpdateList().size(); i++) {
                                    if (modelNode.getRepeatedlyUpdateList().get(i) instanceof ModelScale) {
                                        modelScale = (ModelScale) modelNode.getRepeatedlyUpdateList().get(i);
                                        break;
                                    }
                                }
                            }
                            if (modelScale == null && modelNode.getNewRepeatedlyUpdateList()!= null) {
                                for (int i = 0; i < modelNode.getNewRepeatedlyUpdateList().size(); i++) {
                                    if (modelNode.getNewRepeatedlyUpdateList().get(i) instanceof ModelScale) {
                                        modelScale = (ModelScale) modelNode.getNewRepeatedlyUpdateList().get(i);
                                        break;
                                    }
                                }
                            }
                            if (modelScale == null) {
                                ModelScale newModelScale = new ModelScale();
                                newModelScale.setDuration(duration);
                                newModelScale.setModelNode(modelNode);
                                newModelScale.setScaleVector(newScale);
                                modelNode.addRepeatedlyUpdateObject(newModelScale);
                            } else {
                                // A reused behaviour is reset, re-armed with newScale and started
                                // from the last frame's elapsed time, and its model goes back on
                                // the per-frame update list.
                                modelScale.reset();
                                modelScale.setDuration(duration);
                                modelScale.setModelNode(modelNode);
                                modelScale.setScaleVector(newScale);
                                modelScale.setStartTime(GlobalData.previousElapsedTime);
                                Utility.addModelIntoRequireUpdateObjectList(modelNode);
                            }
                        }
                        // Peers are sent the factor scaleVector rather than the resulting
                        // newScale, with position and rotation left null.
                        SendMessage.sendTCPMessage(new ObjectState(modelNode, duration, null, null, scaleVector, null, false).toEncodedString());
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
        // Reached when the scale or object entry is null, either lookup yields null, or the object
        // is not a ModelNode.
        return false;
    }
}
