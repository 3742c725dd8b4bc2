/*
 * Moves a ModelNode along a circle around a center point, one step per act() call, at a fixed
 * speed along the arc. The center comes from LocationAttr.getLocation with the stored
 * LocationObject and an optional reference node. It is looked up on every call, so a moving
 * reference moves the circle. The direction string picks the plane and the sense of motion:
 * "clockwise" and "counterclockwise" turn in the x-z plane, while "up" and "down" turn in the y-z
 * plane. Only the position changes; the node's orientation is not touched.
 */
package jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;

/**
 * A MagicVR inner class. Rotate this 3D model to surround specified location with a certain fix speed and direction.
 * Notice that before you instance this class, you must set the value of the fields you need with functions like setModelNode().
 */
public class SurroundLocation extends RepeatedlyUpdateBasedObject {
    private ModelNode modelNode = null;
    private ModelNode objectNode = null;
    /**
     * One of "clockwise", "counterclockwise", "up" or "down". It must be set before act() reaches
     * run(), because run() calls equals on it. Any other string leaves the node where it is.
     */
    private String rotateDirection = null;
    /**
     * Distance per second along the circle.
     */
    private float speed = 0.0f;
    private LocationObject locationObject = null;

    public SurroundLocation() {
        reset();
    }

    public void reset() {
        modelNode = null;
        objectNode = null;
        rotateDirection = null;
        speed = 0.0f;
        locationObject = null;
    }

    @Override
    public void act() {
        super.act();
        if (modelNode == null) return;
        if (locationObject == null) return;
        // The center is resolved again on every call. A null result skips only this frame.
        Vector3f location = LocationAttr.getLocation(locationObject, objectNode);
        if(location == null) return;
        run(modelNode, location);
    }

	private void run(ModelNode node, Vector3f location) {
        // The center is moved into the node's plane of motion, so the radius is measured inside
        // that plane. For up and down it takes the node's x; otherwise it takes the node's y.
        if (rotateDirection.equals("up") || rotateDirection.equals("down")) {
            location.x = node.getLocation().x;
        } else {
            location.y = node.getLocation().y;
        }
        float radius = (float)MathUtility.getDistance(
                location,
                node.getLocation()
        );
        // A NaN or zero radius returns early, which also keeps the perimeter below from being
        // zero.
        if (Float.isNaN(radius) || radius == 0.0f) return;
        double perimeter = 2.0 * Math.PI * radius;
        // The angle step in degrees is this frame's arc length over the circumference, times 360.
        // Speed 2, radius 1 and a 16 ms frame give 2 / 6.283 * 360 * 0.016 ≈ 1.83 degrees, which
        // is about 0.032 radians.
        double delt = speed / perimeter * 360.0 * ((GlobalData.elapsedTime - GlobalData.previousElapsedTime) / 1000.0);
        delt = Math.toRadians(delt);
        // Offset from the center to the node. It is rotated and then added back to the center.
        Vector3f deltLocation = node.getLocation().subtract(location);
        // A standard 2D rotation of the x and z offsets by the step angle, with y kept unchanged.
        // Clockwise uses the positive angle and counterclockwise the negative one.
        if (rotateDirection.equals("clockwise")) {
            float deltX = (float)(deltLocation.x * Math.cos(delt) - deltLocation.z * Math.sin(delt));
            float deltZ = (float)(deltLocation.x * Math.sin(delt) + deltLocation.z * Math.cos(delt));
            node.setLocation(new Vector3f(
                    location.x + deltX,
                    node.getLocation().y,
                    location.z + deltZ
            ));
        } else if (rotateDirection.equals("counterclockwise")) {
            float deltX = (float)(deltLocation.x * Math.cos(-delt) - deltLocation.z * Math.sin(-delt));
            float deltZ = (float)(deltLocation.x * Math.sin(-delt) + deltLocation.z * Math.cos(-delt));
            node.setLocation(new Vector3f(
                    location.x + deltX,
                    node.getLocation().y,
                    location.z + deltZ
            ));
        } else if (rotateDirection.equals("up")) {
            // The same rotation applied to the y and z offsets, with x kept unchanged. Up uses the
            // negative angle and down the positive one.
            float deltY = (float)(deltLocation.y * Math.cos(-delt) - deltLocation.z * Math.sin(-delt));
            float deltZ = (float)(deltLocation.y * Math.sin(-delt) + deltLocation.z * Math.cos(-delt));
            node.setLocation(new Vector3f(
                    node.getLocation().x,
                    location.y + deltY,
                    location.z + deltZ
            ));
        } else if (rotateDirection.equals("down")) {
            float deltY = (float)(deltLocation.y * Math.cos(delt) - deltLocation.z * Math.sin(delt));
            float deltZ = (float)(deltLocation.y * Math.sin(delt) + deltLocation.z * Math.cos(delt));
            node.setLocation(new Vector3f(
                    node.getLocation().x,
                    location.y + deltY,
                    location.z + deltZ
            ));
        }
        //check whether it has physics or not
        if (node.getIsPhysicalEnabled()
            && GlobalData.physicsRigidBodylMap.containsKey(node)) {
            // This runs even when the direction string matched no branch, but only for nodes with
            // physics turned on and a rigid body in GlobalData.physicsRigidBodylMap.
            ModelUtility.resetModelCollisionBody(node);
        }
	}

    public void setModelNode(ModelNode modelNode) {
        this.modelNode = modelNode;
    }

    public void setRotateDirection(String direction) {
        this.rotateDirection = direction;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setLocationObject(LocationObject locationObject) {
        this.locationObject = locationObject;
    }

    /**
     * Optional reference node, passed along with the LocationObject when the center is resolved.
     */
    public void setAnObject(ModelNode objectNode) {
        this.objectNode = objectNode;
    }
}
