/*
 * Draws a curved line between two resolved locations using twelve straight segments. The
 * constructor creates the segments under one group node, attaches the curve to
 * GlobalData.supportedNode and registers it for per-frame updates. Both endpoints must be supplied
 * through setFromLocationObject and setToLocationObject, and update leaves the curve unchanged
 * until both resolve. Each update lays the curve out in a flat local frame, then centres it, moves
 * it to the midpoint and turns it toward the start point.
 */
package jalsanor.hamastars.magicvr.Object;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;

public class CurveNode extends ModelNode {

    private LocationObject fromLocationObject = null;
    private LocationObject toLocationObject = null;
    private Vector3f fromLocation = null;
    private Vector3f toLocation = null;
    private float lineWidth = 0;
    private ModelNode fromAnObject = null;
    private ModelNode toAnObject = null;

    private Node lineGroupNode = null;
    private List<Node> lineSegments = null;
    private List<Vector3f> coordinates = null;

    public CurveNode(float lineWidth, ColorRGBA color) {
        super();

        // The width is scaled by 0.005, so 2 becomes 0.01 scene units.
        this.lineWidth = lineWidth * 0.005f;

        this.lineSegments = new ArrayList<>();
        lineGroupNode = new Node();
        getModel().attachChild(lineGroupNode);

        // Twelve placeholder segments. update derives all spacing from lineSegments.size(), so
        // changing this count changes the curve's resolution.
        for (int i = 0; i < 12; i++) {
            Node lineNode = Model.createLineNode(new Vector3f(0, 0, 0),
                    new Vector3f(0, 1, 0), color, this.lineWidth, true);

            this.lineGroupNode.attachChild(lineNode);
            this.lineSegments.add(lineNode);
        }

        GlobalData.supportedNode.attachChild(this);

        Utility.addModelIntoRequireUpdateObjectList(this);
    }

    public void setFromLocationObject(LocationObject fromLocationObject, ModelNode fromAnObject) {
        this.fromLocationObject = fromLocationObject;
        this.fromAnObject = fromAnObject;
    }

    public void setToLocationObject(LocationObject toLocationObject, ModelNode toAnObject) {
        this.toLocationObject = toLocationObject;
        this.toAnObject = toAnObject;
    }

    @Override
    public void update(float tpf) {
        super.update(tpf, false);

        // A removed curve unregisters itself from the update list the first time it updates after
        // removal.
        if (isRemoved) {
            Utility.removeModelFromRequireUpdateObjectList(this);
            return;
        }

        if (fromLocationObject == null || toLocationObject == null) {
            return;
        }

        this.fromLocation = LocationAttr.getLocation(fromLocationObject, fromAnObject);
        this.toLocation = LocationAttr.getLocation(toLocationObject, toAnObject);

        if (fromLocation == null || toLocation == null) {
            return;
        }

        // With 12 segments the step is 180 / 10 = 18 degrees, so the 11 inner points sweep from 90
        // to -90 degrees.
        float increment = 180F / (lineSegments.size() - 2);

        // Only the horizontal distance sets the curve's length; the height difference enters
        // through cy.
        float lengthXZ = (float) MathUtility.getDistance(new Vector3f(fromLocation.x, 0, fromLocation.z),
                new Vector3f(toLocation.x, 0, toLocation.z));
        float angleSegLength = lengthXZ / lineSegments.size();
        // Worked case: a lengthXZ of 12 gives angleSegLength 1 and radius 10 / π ≈ 3.18, so the
        // points run in z from 5 to -7, a total span of 12.
        float radius = (lengthXZ - angleSegLength * 2) / (float) Math.abs(Math.toRadians(90) - Math.toRadians(-90));

        float cy = (fromLocation.y - toLocation.y) / 2F;

        if (coordinates == null) {
            coordinates = new ArrayList<>();
        }
        else {
            coordinates.clear();
        }

        // Clears the previous frame's placement so the segments are laid out in an unmoved frame,
        // where lookAt's world-space targets match the local coordinates.
        setLocation(Vector3f.ZERO);
        getModel().setLocalRotation(new Quaternion(0, 0, 0, 1));
        lineGroupNode.setLocalTranslation(Vector3f.ZERO);

        // The points lie in the YZ plane. z falls linearly with the angle while y follows
        // sin(angle) × cy, giving an S-shaped rise or drop between +cy and -cy with one flat
        // segment at each end. This first point, the 11 inner ones and the last point make 13, one
        // more than the segment count.
        coordinates.add(new Vector3f(0, cy, (float) Math.toRadians(90) * radius));
        for (int i = 0; i<lineSegments.size() - 1; i++) {
            double angle = 90F - (float) i * increment;
            coordinates.add(new Vector3f(0,
                    (float) Math.sin(Math.toRadians(angle)) * cy,
                    -angleSegLength + (float) Math.toRadians(angle) * radius));
        }
        coordinates.add(new Vector3f(0, -cy, -angleSegLength * 2 + (float) Math.toRadians(-90) * radius));

        for (int i = 0; i<lineSegments.size(); i++) {
            // Each segment sits at the midpoint of its two points, is stretched along local Z to
            // their distance and is turned toward the later point.
            lineSegments.get(i).setLocalTranslation(
                    coordinates.get(i).add(coordinates.get(i+1)).divide(2F));
            lineSegments.get(i).setLocalScale(lineWidth, lineWidth,
                    (float) MathUtility.getDistance(coordinates.get(i), coordinates.get(i+1)));
            lineSegments.get(i).lookAt(coordinates.get(i + 1), Vector3f.UNIT_Y);
        }

        // center of geometry
        lineGroupNode.center();
        // Centring the group first puts the curve's middle at this node's origin, which is then
        // placed halfway between the endpoints.
        setLocation(fromLocation.add(toLocation).divide(2F));
        // Looking at the start point at the node's own height turns the curve only around Y. The
        // +Z end, which carries the +cy height, then points toward the start, where the world
        // height matches fromLocation.y.
        getModel().lookAt(new Vector3f(fromLocation.x, getModel().getWorldTranslation().y, fromLocation.z),
                Vector3f.UNIT_Y);
    }
}
