/*
 * Builds a direction or offset vector from a parsed vector description. It can be a literal value,
 * one of the camera's axes, the difference between two resolved locations, or the handset's
 * pointing direction. It returns null for null input, an unknown type or an unknown camera
 * direction. It also returns null when the location count is not exactly two or when there is no
 * handset array.
 */
package jalsanor.hamastars.magicvr.Event.Attributes;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.HandsetUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.VectorObject;

public class VectorAttr
{
    public static Vector3f getVector(VectorObject vector, ModelNode caller)
    {
        if (vector == null)
            return null;

        String type = vector.getType();

        switch (type)
        {
            case "value":
                // Uses the first three numbers, so the list must hold at least three.
                return new Vector3f(vector.getNumberList().get(0).getNumberValue(), vector.getNumberList().get(1).getNumberValue(), vector.getNumberList().get(2).getNumberValue());
            case "camVector":
                String str = vector.getCamDirection();
                // The rotation comes from the shared GlobalData camera, and each case turns one
                // local unit axis into world space. "left" maps to the camera's +X axis, and
                // "right" to its negation.
                Quaternion cameraRotation = GlobalData.cam.getRotation();

                switch (str)
                {
                    case "front":
                        return cameraRotation.mult(Vector3f.UNIT_Z).normalize();
                    case "back":
                        return cameraRotation.mult(Vector3f.UNIT_Z).mult(-1).normalize();
                    case "left":
                        return cameraRotation.mult(Vector3f.UNIT_X).normalize();
                    case "right":
                        return cameraRotation.mult(Vector3f.UNIT_X).mult(-1).normalize();
                    case "up":
                        return cameraRotation.mult(Vector3f.UNIT_Y).normalize();
                    case "down":
                        return cameraRotation.mult(Vector3f.UNIT_Y).mult(-1).normalize();
                }
                // An unrecognised direction string leaves the switch and returns null.
                break;
            case "twoLocations":
                // The result points from the first location to the second. For example, (1,0,0) to
                // (4,2,0) gives (3,2,0). Both locations are resolved relative to the caller.
                if (vector.getLocationList() != null && vector.getLocationList().size() == 2)
                {
                    LocationObject loc1 = vector.getLocationList().get(0);
                    LocationObject loc2 = vector.getLocationList().get(1);

                    Vector3f vec1 = LocationAttr.getLocation(loc1, caller);
                    Vector3f vec2 = LocationAttr.getLocation(loc2, caller);

                    return new Vector3f(vec2.x - vec1.x, vec2.y - vec1.y, vec2.z - vec1.z);
                }
                break;
            case "handsetVector":
                if (GlobalData.handsetModelNode != null)
                {
                    // Reads index 1 of the handset array, so the array needs at least two entries.
                    return HandsetUtility.getHandsetDirection(GlobalData.handsetModelNode[1]);
                }
                break;
        }

        return null;
    }
}
