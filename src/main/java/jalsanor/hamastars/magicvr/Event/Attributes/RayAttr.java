/*
 * Builds a jMonkeyEngine Ray whose origin is the ray object's first location and whose direction
 * is its first vector. Both are resolved through LocationAttr and VectorAttr against the given
 * model node. Returns null when the ray object, or either resolved part, is null.
 */
package jalsanor.hamastars.magicvr.Event.Attributes;

import com.jme3.math.Ray;
import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.RayObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.VectorObject;

public class RayAttr
{
    public static Ray getRay (RayObject rayObj, ModelNode modelNode)
    {
        if(rayObj == null)
        {
            return null;
        }

        Vector3f vector = VectorAttr.getVector(rayObj.getVectorList().get(0), modelNode);
        Vector3f location = LocationAttr.getLocation(rayObj.getLocationList().get(0), modelNode);

        if(vector != null && location != null)
        {
            return new Ray(location, vector);
        }

        return null;
    }
}
