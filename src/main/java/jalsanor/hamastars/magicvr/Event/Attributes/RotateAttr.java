/*
 * Turns a RotateObject into a Quaternion by its type: four raw numbers, another object's world
 * rotation, or an angle about the x, y or z axis. For axis rotations, an optional axis object
 * re-expresses the chosen world axis in that object's local space before
 * MathUtility.angleToQuaternion builds the quaternion. Returns null for a null rotation, an
 * unknown type, or an objRotation whose object cannot be found.
 */
package jalsanor.hamastars.magicvr.Event.Attributes;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.RotateObject;

public class RotateAttr
{
    public static Quaternion getRotation (RotateObject rotateObj, ModelNode modelNode)
    {
        // Passes a null axis object, so axis rotations use the world axes directly.
        return getRotation(rotateObj, modelNode, null);
    }

    public static Quaternion getRotation (RotateObject rotateObj, ModelNode modelNode, ModelNode axisObject)
    {
        if(rotateObj == null)
        {
            return null;
        }

        switch(rotateObj.getType())
        {
            case "quaternions":
            {
                // The four numbers are used in order as the quaternion's x, y, z and w, without
                // normalising them.
                return new Quaternion(rotateObj.getNumberList().get(0).getNumberValue(), rotateObj.getNumberList().get(1).getNumberValue(), rotateObj.getNumberList().get(2).getNumberValue(), rotateObj.getNumberList().get(3).getNumberValue());
            }
            case "objRotation":
            {
                Node object1 = ObjectAttr.getObject(rotateObj.getObjectList().get(0), modelNode);

                if(object1 != null)
                {
                    if(object1 instanceof ModelNode)
                    {
                        // For a ModelNode, the rotation is read from the child named "model" under
                        // its inner model. The quaternion is returned uncloned, so callers should
                        // copy it before changing it.
                        return ((ModelNode)object1).getModel().getChild("model").getWorldRotation();
                    }
                    else
                    {
                        return object1.getWorldRotation();
                    }
                }
                break;
            }
            case "axisRotate":
            {
                Quaternion rotation;

                if(axisObject != null)
                {
                    // Rotate around the given axis expressed in the axis object's local space
                    Vector3f startPoint = new Vector3f();
                    Vector3f endPoint = new Vector3f();

                    // Mapping the world origin and a world unit point into local space, then
                    // subtracting, removes translation and leaves the world axis in local
                    // coordinates; normalize then removes scale. For example, an object turned 90
                    // degrees about y maps world x onto its local z axis.
                    axisObject.getModel().worldToLocal(new Vector3f(0, 0, 0), startPoint);

                    // Any axis type other than "x" or "y" is treated as z.
                    if(rotateObj.getAxisType().equals("x"))
                    {
                        axisObject.getModel().worldToLocal(new Vector3f(1, 0, 0), endPoint);
                    }
                    else if(rotateObj.getAxisType().equals("y"))
                    {
                        axisObject.getModel().worldToLocal(new Vector3f(0, 1, 0), endPoint);
                    }
                    else
                    {
                        axisObject.getModel().worldToLocal(new Vector3f(0, 0, 1), endPoint);
                    }

                    Vector3f result = endPoint.subtract(startPoint).normalize();

                    // The angle is the rotation's first number, turned about the normalised local
                    // axis.
                    rotation = MathUtility.angleToQuaternion(rotateObj.getNumberList().get(0).getNumberValue(), result.x, result.y, result.z);
                }
                else
                {
                    //X axis rotation
                    if(rotateObj.getAxisType().equals("x"))
                    {
                        // Without an axis object, each axis type maps straight to a world unit
                        // axis.
                        rotation = MathUtility.angleToQuaternion(rotateObj.getNumberList().get(0).getNumberValue(), 1, 0, 0);
                    }
                    //Y axis rotation
                    else if(rotateObj.getAxisType().equals("y"))
                    {
                        rotation = MathUtility.angleToQuaternion(rotateObj.getNumberList().get(0).getNumberValue(), 0, 1, 0);
                    }
                    //Z axis rotation
                    else
                    {
                        rotation = MathUtility.angleToQuaternion(rotateObj.getNumberList().get(0).getNumberValue(), 0, 0, 1);
                    }
                }
                return rotation;
            }
        }

        return null;
    }
}
