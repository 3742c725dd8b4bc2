/*
 * Attaches a referenced object to the local player's head player node so that it follows the
 * player. act needs an object, a location, a scale and a rotation in the action, resolves each
 * against the triggering node, and goes on only if all four results are non-null. A target that is
 * a ModelNode and not already combined has its state reset and its physics removed. It is then
 * resized, rotated and placed, made visible, and attached to GlobalData.selfPlayer's head player
 * node.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.bounding.BoundingBox;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.RotateAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.ScaleAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.RotateObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ScaleObject;

public class ActionFollowPlayer {
    public static void act(ActionObject anActionObject, ModelNode aModelNode) {
        //Combine to player body node
        //<object><string>object defined reference point name</string></object>
        //scale node to fit reference point location
        ObjectObject anObjectObject = anActionObject.getObjectList().get(0);
        LocationObject aLocationObject = anActionObject.getLocationList().get(0);
        ScaleObject aScaleObject = anActionObject.getScale();
        RotateObject aRotateObject = anActionObject.getRotate();

        // Only the first entries of the object and location lists are used; a missing part makes
        // the call do nothing.
        if(aLocationObject != null && anObjectObject != null && aScaleObject != null && aRotateObject != null) {
            Node parentNode = ObjectAttr.getObject(anObjectObject, aModelNode);
            Vector3f findLocation = LocationAttr.getLocation(aLocationObject, aModelNode);
            Quaternion findRotation = RotateAttr.getRotation(aRotateObject, aModelNode);
            Vector3f findScale = ScaleAttr.getScale(aScaleObject, parentNode, aModelNode);
            if (findLocation != null && parentNode != null && findRotation != null && findScale != null) {
                if(parentNode instanceof  ModelNode) {
                    ModelNode targetModelNode = (ModelNode) parentNode;

                    // A node that is already combined is left as it is, so repeating the action
                    // does not rescale or move it again.
                    if(!targetModelNode.getIsCombined()) {
                        //reset state
                        ModelUtility.resetState(targetModelNode);
                        ModelUtility.removeModelPhysics(targetModelNode);

                        //change size
                        Vector3f targetModelScale = targetModelNode.getScale();
                        // mult returns a new vector multiplied component by component, so the
                        // current scale (1,1,1) with findScale (2,2,2) gives (2,2,2).
                        targetModelScale = targetModelScale.mult(findScale);
                        // The "normalObject" type takes the multiplied scale; every other type
                        // gets the single uniform scale worked out below.
                        if (anObjectObject.getType().equals("normalObject")) {
                            targetModelNode.setScale(targetModelScale);
                        }
                        else {
                            //fit the requested size into the model's bounding box
                            float minimumX;
                            float minimumY;
                            float minimumZ;

                            // The world bound must be a BoundingBox for this cast, and each full
                            // size is twice its extent.
                            BoundingBox modelBoundingBox = (BoundingBox) targetModelNode.getWorldBound();
                            float width = modelBoundingBox.getXExtent() * 2;
                            float height = modelBoundingBox.getYExtent() * 2;
                            float length = modelBoundingBox.getZExtent() * 2;

                            minimumX = (targetModelScale.x / width);
                            minimumY = (targetModelScale.y / height);
                            minimumZ = (targetModelScale.z / length);

                            // The smallest ratio of multiplied scale to current size is chosen.
                            // For example, (2,2,2) against sizes 4, 1 and 2 gives ratios 0.5, 2
                            // and 1, so the uniform scale is 0.5.
                            float findValue = Math.min((Math.min(minimumX, minimumY)), minimumZ);
                            targetModelNode.setScale(findValue);
                        }

                        //change rotation
                        targetModelNode.setRotation(findRotation);

                        //change node's location to follow player
                        targetModelNode.setLocation(findLocation);

                        // Rotation and location are set first, then the node is made visible.
                        // After that it records the head player node as its parent and is attached
                        // to that same node.
                        targetModelNode.setIsVisible(true);

                        //put the node into Player Head Node model layer
                        targetModelNode.setParentNode(GlobalData.selfPlayer.getPlayerNode().getHeadPlayerNode());
                        //update local
                        GlobalData.selfPlayer.getPlayerNode().getHeadPlayerNode().attachChild(targetModelNode);
                    }
                }
            }
        }
    }
}
