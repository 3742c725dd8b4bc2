/*
 * Puts a held model node back under its parent node at a given or current world pose and, when a
 * physics space exists and the node has physics enabled, rebuilds its physics. A node tied by a
 * six-degree-of-freedom joint gets a new compound rigid body and a replacement joint. Other nodes
 * get a collision body reset and a throw velocity, either given or derived from their last
 * recorded locations. The returned map holds "thrustVector" only when such a velocity was worked
 * out.
 */
package jalsanor.hamastars.magicvr.Event.Action.Vive;

import com.jme3.bounding.BoundingBox;
import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.collision.shapes.CompoundCollisionShape;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.magicvr.ModifiedCore.CustomSixDofJoint;
import jalsanor.hamastars.magicvr.ModifiedCore.RigidBodyControl;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Object.Player.HandsetNode;
import jalsanor.hamastars.magicvr.Object.RigidBody.RigidBasedNode;
import jalsanor.hamastars.magicvr.Object.Trigger.ContainerNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

public class ActionDrop {
    public static void act(ActionObject actionObject, HandsetNode handset) {

    }

    
    public static HashMap<String, Object> drop(ModelNode objectDroped, Vector3f nodeLocation, Quaternion nodeRotation, Vector3f thrustVec) {
        HashMap<String, Object> resultNeed = new HashMap<>();
        
        // Invisible nodes are left untouched and get an empty map.
        if (!objectDroped.getIsVisible()) return resultNeed;

        final Vector3f finalNodeLocation;
        final Quaternion finalNodeRotation;

        // Null location or rotation falls back to the current world pose, read and cloned before
        // removeFromParent so it is the pose the object had while still attached.
        if (nodeLocation == null) {
            finalNodeLocation = objectDroped.getModel().getWorldTranslation().clone();
        } else {
            finalNodeLocation = nodeLocation;
        }

        if (nodeRotation == null) {
            finalNodeRotation = objectDroped.getModel().getWorldRotation().clone();
        } else {
            finalNodeRotation = nodeRotation;
        }

        objectDroped.removeFromParent();
        objectDroped.setLocation(finalNodeLocation);
        objectDroped.setRotation(finalNodeRotation);

        // True only for RigidBasedNode; all other nodes get an identity local rotation here and a
        // collision body reset further down.
        Boolean LocalRotationZero = (objectDroped instanceof RigidBasedNode);
        if (!LocalRotationZero) {
            objectDroped.setLocalRotation(new Quaternion(0, 0, 0, 1));
        }
        // Attach to father first
        if (objectDroped.getParentNode() != null) {
            // The node goes back under its parent node; without one it stays detached and no
            // physics is set up.
            objectDroped.getParentNode().attachChild(objectDroped);
        } else {
            return resultNeed;
        }

        /**
         * Also set physics if physics is enabled for the object
         *
         */
        if (GlobalData.physicsSpace != null) {
            if (objectDroped.getIsPhysicalEnabled()) {

                // Joint path: the old rigid body is dropped and a compound body plus a new joint
                // replace it.
                if (objectDroped.getSixDofJoint() != null) {
                    // delete old rigid body control
                    ModelUtility.removeModelPhysics(objectDroped);

                    // calculate collision box size

                    Vector3f linkPosDiff = objectDroped.getSixDofJoint().getBodyA().getPhysicsLocation().subtract(finalNodeLocation);

                    // Picks the axis with the largest absolute offset from joint body A to the
                    // drop point and flattens it to 0.001, with x winning ties. For example, an
                    // offset of (0.3, -0.5, 0.1) gives (1, 0.001, 1), so the box at 197 has half
                    // extents (0.2, 0.0002, 0.2).
                    Vector3f trim;
                    if (Math.abs(linkPosDiff.x) >= Math.abs(linkPosDiff.y) && Math.abs(linkPosDiff.x) >= Math.abs(linkPosDiff.z)) {
                        trim = new Vector3f(0.001f, 1, 1);
                    } else if (Math.abs(linkPosDiff.y) >= Math.abs(linkPosDiff.x) && Math.abs(linkPosDiff.y) >= Math.abs(linkPosDiff.z)) {
                        trim = new Vector3f(1, 0.001f, 1);
                    } else {
                        trim = new Vector3f(1, 1, 0.001f);
                    }

                    BoxCollisionShape boxCollisionShape2 = new BoxCollisionShape(trim.mult(0.2f));

                    // The cast requires the model's world bound to be a BoundingBox; its extents
                    // size the second box, and both boxes sit at the compound origin.
                    BoundingBox objectDropedShape = (BoundingBox) objectDroped.getModel().getWorldBound();
                    BoxCollisionShape boxCollisionShape = new BoxCollisionShape(new Vector3f(objectDropedShape.getXExtent(), objectDropedShape.getYExtent(), objectDropedShape.getZExtent()));
                    CompoundCollisionShape compoundShape = new CompoundCollisionShape();
                    compoundShape.addChildShape(boxCollisionShape2, Vector3f.ZERO);
                    compoundShape.addChildShape(boxCollisionShape, Vector3f.ZERO);

                    // Mass comes from the node's weight; the body is put in the physics map
                    // because the new joint below reads it back from there.
                    RigidBodyControl rigidBodyControl = new RigidBodyControl(compoundShape, objectDroped.getWeight());
                    rigidBodyControl.setAngularSleepingThreshold(0.5f);
                    objectDroped.addControl(rigidBodyControl);
                    GlobalData.physicsSpace.add(rigidBodyControl);

                    GlobalData.physicsRigidBodylMap.put(objectDroped, rigidBodyControl);

                    // replace the old joint with a new one linked to the new rigid body
                    CustomSixDofJoint dof = new CustomSixDofJoint(
                            objectDroped.getSixDofJoint().getBodyA(),
                            (RigidBodyControl) GlobalData.physicsRigidBodylMap.get(objectDroped),
                            new Vector3f(0, 0, 0),
                            objectDroped.getSixDofJoint().getBodyA().getPhysicsLocation().subtract(((RigidBodyControl) GlobalData.physicsRigidBodylMap.get(objectDroped)).getPhysicsLocation()),
                            false);

                    // The old joint is read for its holder node and body A before setSixDofJoint
                    // replaces it, then removed from the space and destroyed so only the new joint
                    // stays active.
                    dof.setHolderNode(objectDroped.getSixDofJoint().getHolderNode());

                    GlobalData.physicsSpace.remove(objectDroped.getSixDofJoint());
                    objectDroped.getSixDofJoint().destroy();
                    objectDroped.setSixDofJoint(dof);

                    GlobalData.physicsSpace.add(dof);
                } else {

                    // Container and rigid-based members of a group are detached while the group's
                    // collision body is reset, then reattached under the group's model.
                    if (objectDroped instanceof GroupNode){
                        List<ModelNode> containerNodes =  new ArrayList<ModelNode>();
                        for(ModelNode node : GlobalData.groupObjectList.get((GroupNode)objectDroped)){
                            if (node instanceof ContainerNode || node instanceof RigidBasedNode) {
                                containerNodes.add(node);
                                node.removeFromParent();
                            }
                        }

                        ModelUtility.resetModelCollisionBody(objectDroped);

                        for(ModelNode node : containerNodes){
                            objectDroped.getModel().attachChild(node);
                        }

                    }else if(!LocalRotationZero){
                        ModelUtility.resetModelCollisionBody(objectDroped);
                    }

                    // Without a rigid body in the map no velocity is set and the map stays empty.
                    RigidBodyControl rigidBodyControl = (RigidBodyControl) GlobalData.physicsRigidBodylMap.get(objectDroped);

                    if (rigidBodyControl != null) {

                        final Vector3f finalThrustVec;
                        if (thrustVec == null) {
                            Vector3f thrustVec2;
                            try {
                                // Speed is the distance between the first two recorded locations
                                // divided by the frame time, times 1.2, minus the mass and floored
                                // at 0; direction runs from the second-to-last to the last
                                // location. For example, 0.05 apart with tpf 0.02 gives 3.0, and
                                // mass 1 leaves 2.0.
                                float maxThrust = (float) MathUtility.getDistance(objectDroped.getLocationList()[0], objectDroped.getLocationList()[1]) / GlobalData.tpf * 1.2f;
                                thrustVec2 = objectDroped.getLocationList()[objectDroped.getLocationList().length - 1]
                                        .subtract(objectDroped.getLocationList()[objectDroped.getLocationList().length - 2])
                                        .normalize()
                                        .mult(Math.max(0, maxThrust - rigidBodyControl.getMass()));
                            } catch (Exception e) {
                                // Any exception, such as fewer than two recorded locations, yields
                                // a zero vector.
                                thrustVec2 = new Vector3f(0, 0, 0);
                            }

                            finalThrustVec = thrustVec2;
                        } else {
                            finalThrustVec = thrustVec;
                        }

                        // A zero vector leaves the body's velocity as it was, but is still
                        // reported in the map.
                        if (finalThrustVec.x != 0 || finalThrustVec.y != 0 || finalThrustVec.z != 0) {

                            rigidBodyControl.setLinearVelocity(finalThrustVec);
                        }
                        
                        resultNeed.put("thrustVector", finalThrustVec);
                    }
                }
            }
        }

        return resultNeed;
    }
}
