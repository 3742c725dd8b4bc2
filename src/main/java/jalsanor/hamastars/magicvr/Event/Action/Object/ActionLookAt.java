/*
 * Turns a referenced object's model toward a location, either once or continuously. act resolves
 * the first object and location references against the triggering node and calls lookAt on the
 * target's model, with Y as up. When the action is locked with "Y", the target ends up with a
 * ModelLookAt updater holding the same inputs. An updater already found in the node's current or
 * pending update list is reused before a new one is created.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelLookAt;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionLookAt {
    public static void act(ActionObject anActionObject, ModelNode aModelNode) {
        //Look at with attributes
        //<object><string>object</string></object>
        //<vector><string>x</string><string>y</string><string>z</string></vector>
        //<string>y or n</string>
        //<string>locked axis, if there are multiple, separate with sign comma</string>

        List<ObjectObject> anObjectObjectList = anActionObject.getObjectList();
        ObjectObject anObjectObject = anObjectObjectList.get(0);
        LocationObject aLocationObject = anActionObject.getLocationList().get(0);

        // The first object entry and the first location entry must both be present; otherwise
        // nothing happens.
        if(anObjectObject != null && aLocationObject != null) {
            Node targetNode = ObjectAttr.getObject(anObjectObject, aModelNode);
            Vector3f findLocation = LocationAttr.getLocation(aLocationObject, aModelNode);
            if (targetNode != null && findLocation != null) {
                if(targetNode instanceof ModelNode) {
                    ModelNode targetModelNode = (ModelNode) targetNode;

                    //lookAt = Target User's location, it will not keep track of user's movement
                    Vector3f lookAtDirection;
                    // lookAtDirection starts as a separate copy of the resolved location, so the
                    // vector from LocationAttr is not the one passed to lookAt.
                    lookAtDirection = findLocation.clone();

                    //make axis locked
                    if(!anActionObject.getLockedAxis().equals("")) {
                        // With locked axes, the point comes from Utility.lockedAxisResult, applied
                        // to the resolved location, the axis string (comma separated, as in the
                        // action format) and the target node.
                        lookAtDirection = Utility.lockedAxisResult(findLocation, anActionObject.getLockedAxis(), targetModelNode);
                    }

                    // lookAt acts on the child model, not the ModelNode, and the turn here uses
                    // the location as it is at this moment.
                    targetModelNode.getModel().lookAt(lookAtDirection, Vector3f.UNIT_Y);

                    //lock means it will keep track of user's movement
                    if(anActionObject.getIsLocked().equals("Y")) {
                        // Any value other than exact "Y" leaves an existing ModelLookAt updater
                        // untouched.
                        ModelLookAt findLookAt = null;
                        if (targetModelNode.getRepeatedlyUpdateList() != null) {
                            for (int i = 0; i < targetModelNode.getRepeatedlyUpdateList().size(); i++) {
                                if (targetModelNode.getRepeatedlyUpdateList().get(i) instanceof ModelLookAt) {
                                    findLookAt = (ModelLookAt)targetModelNode.getRepeatedlyUpdateList().get(i);
                                    break;
                                }
                            }
                        }
                        // The pending list is searched only when the current list has no
                        // ModelLookAt. The first match in either list is used, so only one
                        // existing updater is reused.
                        if (findLookAt == null) {
                            if (targetModelNode.getNewRepeatedlyUpdateList() != null) {
                                for (int i = 0; i < targetModelNode.getNewRepeatedlyUpdateList().size(); i++) {
                                    if (targetModelNode.getNewRepeatedlyUpdateList().get(i) instanceof ModelLookAt) {
                                        findLookAt = (ModelLookAt)targetModelNode.getNewRepeatedlyUpdateList().get(i);
                                        break;
                                    }
                                }
                            }
                        }
                        // With no updater found, a new one is given the target, the triggering
                        // node, the location reference and the axis string, which are the same
                        // inputs used above. It is then added through addRepeatedlyUpdateObject.
                        if (findLookAt == null) {
                            ModelLookAt anModelLookAt = new ModelLookAt();
                            anModelLookAt.setModelNode(targetModelNode);
                            anModelLookAt.setAnObject(aModelNode);
                            anModelLookAt.setLocationObject(aLocationObject);
                            anModelLookAt.setLockedAxisString(anActionObject.getLockedAxis());
                            targetModelNode.addRepeatedlyUpdateObject(anModelLookAt);
                        } else {
                            // A found updater is reset and given the new inputs instead of a
                            // second one being added. The node is then registered through
                            // Utility.addModelIntoRequireUpdateObjectList rather than adding the
                            // updater again.
                            findLookAt.reset();

                            findLookAt.setModelNode(targetModelNode);
                            findLookAt.setAnObject(aModelNode);
                            findLookAt.setLocationObject(aLocationObject);
                            findLookAt.setLockedAxisString(anActionObject.getLockedAxis());

                            //put the node into newRepeatedlyUpdateObjectList
                            Utility.addModelIntoRequireUpdateObjectList(targetModelNode);
                        }
                    }
                }
            }
        }
    }
}
