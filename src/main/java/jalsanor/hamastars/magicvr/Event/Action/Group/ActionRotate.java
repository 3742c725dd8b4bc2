/*
 * Rotates a named group at once or over a duration. act resolves the rotation through RotateAttr
 * against the event node, finds the group by identifier, reads an optional duration and calls
 * rotate on the group node; it returns true only after handing a waiting request to
 * EventUtility.eventWaiting. rotate treats an "axisRotate" type as relative to the current
 * rotation and any other type as an absolute orientation, applying it either directly or through a
 * ModelRotation updater.
 */
package jalsanor.hamastars.magicvr.Event.Action.Group;

import com.jme3.math.Quaternion;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.RotateAttr;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelRotation;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.EventUtility;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.RotateObject;

public class ActionRotate {
    public static boolean act(ActionObject obj, EventsObject event, ModelNode anObject, List<ActionObject> eventObjectList) {
        // Uses the single rotate object on the action; a null one, or a null resolved quaternion,
        // ends with false.
        RotateObject rotateObject = obj.getRotate();
        if (rotateObject != null) {
            Quaternion rotatedQ = RotateAttr.getRotation(rotateObject, anObject);
            if (rotatedQ != null) {
                GroupNode groupNode = null;
                for (GroupNode _obj : GlobalData.groupObjectList.keySet()) {
                    if (_obj.getIdentifier().equals(obj.getTargetGroupID())) {
                        groupNode = _obj;
                        break;
                    }
                }
                if (groupNode == null) {
                    return false;
                }

                // Duration comes from the first number entry and stays 0, an instant rotation,
                // when there is no number list.
                float duration = 0.0f;
                if (obj.getNumberList() != null) {
                    duration = obj.getNumberList().get(0).getNumberValue();
                }
                
                rotate(groupNode, duration, rotatedQ, rotateObject);
                
                if(obj.getIsWaiting().equals("Y")){
                    EventUtility.eventWaiting(event, duration, anObject, eventObjectList);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * execute rotate function
     */
    private static void rotate(ModelNode anObject, float duration, Quaternion newQ, RotateObject rotateObject) {
        // For a group not flagged combine-all, createGroup is called before the group node itself
        // is rotated.
        if (anObject instanceof GroupNode) {
            GroupNode groupObject = (GroupNode) anObject;
            if (!groupObject.getIsCombineAll()) {
                CommonGroupActionEventFunction.createGroup(groupObject);
            }
        }

        if (duration == 0.0f) {
            //stop the rotating behavior;
            ModelUtility.stopRotateBehavior(anObject);
            // For "axisRotate" the current rotation is multiplied by newQ, adding the step on top
            // of the present orientation; other types replace the orientation outright.
            if (rotateObject.getType().equals("axisRotate")) {
                anObject.setRotation(anObject.getRotation().mult(newQ));
            } else {
                anObject.setRotation(newQ);
            }
            // Only nodes flagged physical that also have a rigid body in physicsRigidBodylMap get
            // their collision body reset, so the physics shape follows the new orientation.
            if (anObject.getIsPhysicalEnabled() && GlobalData.physicsRigidBodylMap.containsKey(anObject)) {
                ModelUtility.resetModelCollisionBody(anObject);
            }
        } else {
            //stop other rotating behaviors;
            ModelUtility.stopRotateBehavior(anObject, ModelRotation.class.getName());
            // Look for a ModelRotation to reuse, first in the active update list and then in the
            // newly added list.
            ModelRotation rotationObject = null;
            List<RepeatedlyUpdateBasedObject> updateObjList = anObject.getRepeatedlyUpdateList();
            if (updateObjList != null) {
                for (int i = 0; i < anObject.getRepeatedlyUpdateList().size(); i++) {
                    if (anObject.getRepeatedlyUpdateList().get(i) instanceof ModelRotation) {
                        rotationObject = (ModelRotation) anObject.getRepeatedlyUpdateList().get(i);
                        break;
                    }
                }
            }
            if (rotationObject == null) {
                if (anObject.getNewRepeatedlyUpdateList() != null) {
                    for (int i = 0; i < anObject.getNewRepeatedlyUpdateList().size(); i++) {
                        if (anObject.getNewRepeatedlyUpdateList().get(i) instanceof ModelRotation) {
                            rotationObject = (ModelRotation) anObject.getNewRepeatedlyUpdateList().get(i);
                            break;
                        }
                    }
                }
            }
            if (rotationObject == null) {
                rotationObject = new ModelRotation();
                rotationObject.setDuration(duration);
                rotationObject.setModelNode(anObject);
                if (rotateObject.getType().equals("axisRotate")) {
                    // The relative target is fixed here from the rotation at the moment the action
                    // starts, so the updater aims at one end orientation.
                    rotationObject.setRotateQuaternion(anObject.getRotation().mult(newQ));
                } else {
                    rotationObject.setRotateQuaternion(newQ);
                }

                anObject.addRepeatedlyUpdateObject(rotationObject);
            } else {
                //reset some value;
                rotationObject.reset();
                // The reused updater gets the new duration, node and target orientation, chosen by
                // the same "axisRotate" rule as above.
                rotationObject.setDuration(duration);
                rotationObject.setModelNode(anObject);
                if (rotateObject.getType().equals("axisRotate")) {
                    rotationObject.setRotateQuaternion(anObject.getRotation().mult(newQ));
                } else {
                    rotationObject.setRotateQuaternion(newQ);
                }
                anObject.addRepeatedlyUpdateObject(rotationObject);
                // Restarting from previousElapsedTime makes the reused updater count its duration
                // from this action, and the node is queued again for updates.
                rotationObject.setStartTime(GlobalData.previousElapsedTime);
                Utility.addModelIntoRequireUpdateObjectList(anObject);

            }

        }
    }
}
