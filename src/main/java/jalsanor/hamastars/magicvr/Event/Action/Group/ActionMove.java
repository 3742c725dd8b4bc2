/*
 * Moves a named group to a resolved location, either at once or over a duration. act resolves the
 * first location against the event node, reads an optional duration from the first number entry,
 * finds the group by identifier and calls move on the group node. move either shifts the node's
 * translation directly or sets up a WalkWithVector updater with a direction and speed. When the
 * action asks to wait, act hands the event to EventUtility.eventWaiting and returns true; every
 * other path returns false.
 */
package jalsanor.hamastars.magicvr.Event.Action.Group;

import com.jme3.math.Vector3f;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.WalkWithVector;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.EventUtility;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;

public class ActionMove {
    public static boolean act(ActionObject obj, EventsObject event, ModelNode anObject, List<ActionObject> eventObjectList) {
        LocationObject location = obj.getLocationList().get(0);
        if (location != null) {
            Vector3f target = LocationAttr.getLocation(location, anObject);
            float duration = 0.0f;
            // Duration stays 0, meaning an instant move, when there is no number list; only the
            // first number entry is read.
            if (obj.getNumberList() != null) {
                duration = obj.getNumberList().get(0).getNumberValue();
            }

            if (target != null) {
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
                move(groupNode, duration, target, obj);
                
                // Waiting applies only after a move was started; the true result reports that the
                // waiting was set up.
                if(obj.getIsWaiting().equals("Y")){
                    EventUtility.eventWaiting(event, duration, anObject, eventObjectList);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * execute move function
     */
    private static void move(ModelNode anObject, float duration, Vector3f locationVector, ActionObject action) {
        // For a group not flagged combine-all, createGroup is called first, before the group node
        // itself is moved.
        if (anObject instanceof GroupNode) {
            GroupNode groupObject = (GroupNode) anObject;
            if (!groupObject.getIsCombineAll()) {
                CommonGroupActionEventFunction.createGroup(groupObject);
            }
        }

        // An exact zero duration takes the instant branch; any other value sets up a timed move.
        if (duration == 0.0f) {
            Vector3f finalLocationV = locationVector;
            if (action != null) {
                if (!action.getLockedAxis().equals("")) {
                    finalLocationV = Utility.lockedAxisResult(locationVector, action.getLockedAxis(), anObject);
                }
            }
            //release from the handset and stop the moving behavior;
            ModelUtility.removeFromHandset(anObject);
            ModelUtility.stopMovingBehavior(anObject);
            // The world-space gap to the target is added to the local translation. Example: world
            // (2,0,0), local (1,0,0), target (5,0,0) gives gap (3,0,0) and new local (4,0,0); this
            // lands on the target when the parent contributes only a translation.
            Vector3f finalVect = finalLocationV.add(anObject.getWorldTranslation().mult(-1));
            anObject.setLocation(anObject.getLocalTranslation().add(finalVect));
        } else {
            if (action != null) {
                if (!action.getLockedAxis().equals("")) {
                    locationVector = Utility.lockedAxisResult(locationVector, action.getLockedAxis(), anObject);
                }
            }
            // Speed is straight-line distance over duration, so the walk spans the whole duration:
            // distance 10 over 2 gives speed 5 along the unit direction.
            float distance = (float) MathUtility.getDistance(anObject.getWorldTranslation(), locationVector);
            float speed = distance / duration;
            Vector3f direction = new Vector3f(locationVector.add(anObject.getWorldTranslation().mult(-1))).normalize();
            //stop other moving behaviors;
            ModelUtility.stopMovingBehavior(anObject, WalkWithVector.class.getName());
            // Look for a WalkWithVector to reuse, first in the active update list and then in the
            // newly added list, so only one walker is kept per node.
            WalkWithVector moveVectObject = null;
            List<RepeatedlyUpdateBasedObject> updateObjList = anObject.getRepeatedlyUpdateList();
            if (updateObjList != null) {
                for (int i = 0; i < anObject.getRepeatedlyUpdateList().size(); i++) {
                    if (anObject.getRepeatedlyUpdateList().get(i) instanceof WalkWithVector) {
                        moveVectObject = (WalkWithVector) anObject.getRepeatedlyUpdateList().get(i);
                        break;
                    }
                }
            }
            if (moveVectObject == null) {
                if (anObject.getNewRepeatedlyUpdateList() != null) {
                    for (int i = 0; i < anObject.getNewRepeatedlyUpdateList().size(); i++) {
                        if (anObject.getNewRepeatedlyUpdateList().get(i) instanceof WalkWithVector) {
                            moveVectObject = (WalkWithVector) anObject.getNewRepeatedlyUpdateList().get(i);
                            break;
                        }
                    }
                }
            }
            // A new walker gets duration, node, unit direction and speed, and is added to the
            // node's update objects.
            if (moveVectObject == null) {
                moveVectObject = new WalkWithVector();
                moveVectObject.setDuration(duration);
                moveVectObject.setModelNode(anObject);
                moveVectObject.setMovingDirection(direction);
                moveVectObject.setSpeed(speed);
                anObject.addRepeatedlyUpdateObject(moveVectObject);
            } else {
                // A reused walker is reset and restarted from GlobalData.previousElapsedTime, then
                // the node is queued again for updates.
                moveVectObject.reset();
                moveVectObject.setDuration(duration);
                moveVectObject.setModelNode(anObject);
                moveVectObject.setMovingDirection(direction);
                moveVectObject.setSpeed(speed);
                moveVectObject.setStartTime(GlobalData.previousElapsedTime);
                Utility.addModelIntoRequireUpdateObjectList(anObject);
            }
        }
    }
}
