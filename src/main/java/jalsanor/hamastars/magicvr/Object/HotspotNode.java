/*
 * Builds a blue marker shape for a hotspot from the last dot-separated part of the resource type:
 * a sphere when that part starts with "Sphere", a box when it starts with "Box", and no shape for
 * any other type.
 */
package jalsanor.hamastars.magicvr.Object;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;

public class HotspotNode extends ModelNode {
    private String type = "";

    public HotspotNode(MaterialObject materialObject){
        this.type = materialObject.getResourceObject().getType();

        Node node = null;
        // The dot is escaped because split takes a regular expression; "flo.Box" splits into "flo"
        // and "Box", so the last part "Box" picks the box.
        String typeParts[] = this.type.split("\\.");
        if(typeParts != null && typeParts.length > 0) {
            // For those types like "flo.Box" :
            if (typeParts[typeParts.length - 1].startsWith("Sphere")) {
                node = Model.createSphere(Vector3f.ZERO, 15, .5f, ColorRGBA.Blue, false, true);
            } else if (typeParts[typeParts.length - 1].startsWith("Box")) {
                node = Model.createBox(Vector3f.ZERO, 1f, 1f, 1f, ColorRGBA.Blue, false, true);
            }

            if (node != null) {
                this.getModel().attachChild(node);
                node.setName("model");
                // If centering throws, the error is ignored and the shape stays attached
                // uncentered.
                try {
                    node.center();
                } catch (Exception ex) {
                }
            }
        }
    }
}
