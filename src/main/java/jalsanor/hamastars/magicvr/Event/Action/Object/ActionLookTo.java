/*
 * Turns a referenced object's model to face along a given direction. act resolves the first object
 * and vector references, normalizes the vector, and adds it to the target's location to get a
 * point in that direction. It optionally applies the locked axes, then calls lookAt on the model
 * with Y as up.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.VectorAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.VectorObject;

public class ActionLookTo {
    public static void act(ActionObject anActionObject, ModelNode aModelNode) {
        //Look at direction with attributes
        //<object><string>object</object>
        //<vector><string>x</string><string>y</string><string>z</string></vector>
        //<string>locked axis</string>

        ObjectObject anObjectObject = anActionObject.getObjectList().get(0);
        VectorObject aVectorObject = anActionObject.getVectorList().get(0);

        if(anObjectObject != null && aVectorObject != null) {
            Node targetNode = ObjectAttr.getObject(anObjectObject, aModelNode);
            Vector3f testLocation = VectorAttr.getVector(aVectorObject, aModelNode);
            if (targetNode != null && testLocation != null) {
                if(targetNode instanceof ModelNode) {
                    // The look-at point is the model's location plus the unit direction. For
                    // example, location (2,0,0) with vector (0,0,5) normalizes to (0,0,1) and
                    // gives the point (2,0,1), so only the vector's direction matters, not its
                    // length.
                    ModelNode targetModelNode = (ModelNode) targetNode;

                    //get model's location
                    Vector3f modelLocation = targetModelNode.getLocation();
                    //add model location with vector to set the look at location
                    Vector3f lookAtDirection = modelLocation.add(testLocation.normalize());
                    //make axis locked
                    if(!anActionObject.getLockedAxis().equals("")) {
                        lookAtDirection = Utility.lockedAxisResult(lookAtDirection, anActionObject.getLockedAxis(), targetModelNode);
                    }
                    // No updater is registered here, unlike the locked case in ActionLookAt, so
                    // the model turns once and does not follow later changes.
                    targetModelNode.getModel().lookAt(lookAtDirection, Vector3f.UNIT_Y);
                }
            }
        }
    }
}
