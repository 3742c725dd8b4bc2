/*
 * Turns a named group, or each of its members, to face a resolved location, and can keep a look-at
 * updater attached afterwards. act finds the group by identifier in GlobalData.groupObjectList,
 * resolves the first location through LocationAttr against the event node, applies an optional
 * locked-axis adjustment and calls lookAt once. When the action is locked, a ModelLookAt updater
 * is reused or attached on each affected node, so the facing is handed to the node's
 * repeated-update lists instead of ending with the one-off turn.
 */
package jalsanor.hamastars.magicvr.Event.Action.Group;

import com.jme3.math.Vector3f;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelLookAt;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;

public class ActionLookAt {
    public static void act(ActionObject action, ModelNode event) {
        List<LocationObject> locationList = action.getLocationList();
        // Only the first location entry is used; a null entry ends the action with no effect.
        LocationObject location = locationList.get(0);
        GroupNode groupNode = null;
        if (location != null) {
            // Linear scan for the first group whose identifier equals the target group ID; with no
            // match the action quietly does nothing.
            for (GroupNode _obj : GlobalData.groupObjectList.keySet()) {
                if (_obj.getIdentifier().equals(action.getTargetGroupID())) {
                    groupNode = _obj;
                    break;
                }
            }
            if (groupNode == null) {
                return;
            }
        } else return;   //no condition for group look at, return;
        // The location is resolved relative to the event node passed in, not to the group; a null
        // result skips all turning.
        Vector3f target = LocationAttr.getLocation(location, event);
        ModelLookAt lookatObject;
        if (target != null) {
            // Combine-all groups turn as one model through the group node; otherwise every member
            // listed for the group in groupObjectList is turned on its own, all facing the same
            // world point.
            if (groupNode.getIsCombineAll()) {
                Vector3f lookAtTarget = target.clone();
                // The clone is used when no axis is locked; a non-empty locked-axis string
                // replaces it with lockedAxisResult, computed from the target and this node.
                if (!action.getLockedAxis().equals("")) {
                    lookAtTarget = Utility.lockedAxisResult(target, action.getLockedAxis(), groupNode);
                }

                // Immediate turn: jME lookAt orients the model toward the point, with +Y as the up
                // direction.
                groupNode.getModel().lookAt(lookAtTarget, Vector3f.UNIT_Y);
                // Only the exact string "Y" requests locking; any other value leaves just the
                // one-off turn.
                if (action.getIsLocked().equals("Y")) {
                    //find out  a ModelLookAt object is running on the group or not;
                    lookatObject = null;
                    // Look for a ModelLookAt to reuse, first in the active update list and then in
                    // the newly added list, so repeated lock actions do not stack look-at updaters
                    // on the group node.
                    if (groupNode.getRepeatedlyUpdateList() != null) {
                        for (int i = 0; i < groupNode.getRepeatedlyUpdateList().size(); i++) {
                            if (groupNode.getRepeatedlyUpdateList().get(i) instanceof ModelLookAt) {
                                lookatObject = (ModelLookAt) groupNode.getRepeatedlyUpdateList().get(i);
                                break;
                            }
                        }
                    }
                    if (lookatObject == null) {
                        if (groupNode.getNewRepeatedlyUpdateList() != null) {
                            for (int i = 0; i < groupNode.getNewRepeatedlyUpdateList().size(); i++) {
                                if (groupNode.getNewRepeatedlyUpdateList().get(i) instanceof ModelLookAt) {
                                    lookatObject = (ModelLookAt) groupNode.getNewRepeatedlyUpdateList().get(i);
                                    break;
                                }
                            }
                        }
                    }
                    // A fresh updater stores the unresolved location object and the event node,
                    // not the vector computed above.
                    if (lookatObject == null) {
                        // create lookatObject;
                        lookatObject = new ModelLookAt();
                        lookatObject.setModelNode(groupNode);
                        lookatObject.setAnObject(event);
                        lookatObject.setLocationObject(location);
                        lookatObject.setLockedAxisString(action.getLockedAxis());
                        groupNode.addRepeatedlyUpdateObject(lookatObject);
                    } else {
                        // A reused updater is reset, rebound to the new location and axis setting,
                        // and the node is put back on the list of models needing updates.
                        lookatObject.reset();
                        lookatObject.setModelNode(groupNode);
                        lookatObject.setAnObject(event);
                        lookatObject.setLocationObject(location);
                        lookatObject.setLockedAxisString(action.getLockedAxis());
                        Utility.addModelIntoRequireUpdateObjectList(groupNode);
                    }
                }
            } else {
                // Same steps as the combine-all branch, but per member: axis locking is computed
                // against each member, and each member gets or reuses its own ModelLookAt.
                for (ModelNode gameObject : GlobalData.groupObjectList.get(groupNode)) {
                    Vector3f lookAtTarget = target.clone();
                    if (!action.getLockedAxis().equals("")) {
                        lookAtTarget = Utility.lockedAxisResult(target, action.getLockedAxis(), gameObject);
                    }
                    
                    gameObject.getModel().lookAt(lookAtTarget, Vector3f.UNIT_Y);
                    if (action.getIsLocked().equals("Y")) {
                        //find out  a ModelLookAt object is running on the game object or not;
                        lookatObject = null;
                        if (gameObject.getRepeatedlyUpdateList() != null) {
                            for (int i = 0; i < gameObject.getRepeatedlyUpdateList().size(); i++) {
                                if (gameObject.getRepeatedlyUpdateList().get(i) instanceof ModelLookAt) {
                                    lookatObject = (ModelLookAt) gameObject.getRepeatedlyUpdateList().get(i);
                                    break;
                                }
                            }
                        }
                        if (lookatObject == null) {
                            if (gameObject.getNewRepeatedlyUpdateList() != null) {
                                for (int i = 0; i < gameObject.getNewRepeatedlyUpdateList().size(); i++) {
                                    if (gameObject.getNewRepeatedlyUpdateList().get(i) instanceof ModelLookAt) {
                                        lookatObject = (ModelLookAt) gameObject.getNewRepeatedlyUpdateList().get(i);
                                        break;
                                    }
                                }
                            }
                        }

                        if (lookatObject == null) {
                            // create lookatObject;
                            lookatObject = new ModelLookAt();
                            lookatObject.setModelNode(gameObject);
                            lookatObject.setAnObject(event);
                            lookatObject.setLocationObject(location);
                            lookatObject.setLockedAxisString(action.getLockedAxis());
                            gameObject.addRepeatedlyUpdateObject(lookatObject);
                        } else {
                            lookatObject.reset();
                            lookatObject.setModelNode(gameObject);
                            lookatObject.setAnObject(event);
                            lookatObject.setLocationObject(location);
                            lookatObject.setLockedAxisString(action.getLockedAxis());
                            Utility.addModelIntoRequireUpdateObjectList(gameObject);
                        }

                    }
                }
            }
        }
    }
}
