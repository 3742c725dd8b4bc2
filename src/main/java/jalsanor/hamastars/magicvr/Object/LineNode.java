/*
 * Draws a line between two points as a colored unit box: it is scaled thin in x and y and
 * stretched in z. The box is put on GlobalData.supportedNode and on the update list when it is
 * built. On each update the two end points are found again through LocationAttr from the stored
 * location objects and reference objects, so the line follows objects that move. When the node has
 * been removed, its next update takes it off the update list.
 */
package jalsanor.hamastars.magicvr.Object;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;

public class LineNode extends ModelNode{
    private LocationObject fromLocationObject = null;
    private LocationObject toLocationObject = null;
    private Vector3f fromLocation = null;
    private Vector3f toLocation = null;

    private float lineWidth = 0;

    private ModelNode fromAnObject = null;
    private ModelNode toAnObject = null;

    public LineNode(float lineWidth, ColorRGBA colorRGBA){
        Node node = Model.createBox(Vector3f.ZERO, 1f, 1f, 1f, colorRGBA, true, true);
        this.getModel().attachChild(node);
        node.setName("model");
        try {
            node.center();
        }catch (Exception ex){
        }
        // The given width is scaled down, so a width of 2 becomes 0.01 on x and y; the z length
        // stays 1 until the first update finds both ends.
        this.lineWidth = lineWidth * 0.005f;
        this.setScale(this.lineWidth,this.lineWidth,1);
        GlobalData.supportedNode.attachChild(this);
        Utility.addModelIntoRequireUpdateObjectList(this);
    }

    public void setFromLocationObject(LocationObject locationObject, ModelNode anObject){
        this.fromLocationObject = locationObject;
        this.fromAnObject = anObject;
    }

    public void setToLocationObject(LocationObject locationObject, ModelNode anObject){
        this.toLocationObject = locationObject;
        this.toAnObject = anObject;
    }

    @Override
    public void update(float tpf) {
        super.update(tpf, false);
        if(!this.isRemoved) {
            // Both ends must be set before the line is placed; until then it keeps the placement
            // from the constructor.
            if (this.fromLocationObject != null && this.toLocationObject != null) {
                this.fromLocation = LocationAttr.getLocation(this.fromLocationObject, this.fromAnObject);
                this.toLocation = LocationAttr.getLocation(this.toLocationObject, this.toAnObject);
                if(this.fromLocation != null && this.toLocation != null) {
                    // Place the box midway and stretch it along z to span both end points
                    this.setLocation(this.fromLocation.add(this.toLocation).divide(2));
                    // Ends at (0,0,0) and (0,0,4) give a center of (0,0,2) and a z scale of 4.
                    this.setScale(this.lineWidth, this.lineWidth, (float)MathUtility.getDistance(this.fromLocation, this.toLocation));
                    // The rotation goes on the model child, not on this node, which holds the
                    // position and scale.
                    this.getModel().lookAt(this.toLocation, Vector3f.UNIT_Y);
                }
            }
        } else {
            // Taking itself off the list here, on the first update after removal, is how a removed
            // line drops out of the update list.
            Utility.removeModelFromRequireUpdateObjectList(this);
        }
    }
}
