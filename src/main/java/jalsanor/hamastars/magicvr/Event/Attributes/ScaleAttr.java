/*
 * Turns a parsed scale description into a per-axis scale vector for a scene node. The "vector"
 * type divides the requested size by the caller's current world scale. The "ratio" type gives a
 * uniform factor. The "objSize" type compares the bounding-box extents of another object with the
 * caller's, measured while the caller's rotation is briefly reset. The switch has no breaks, so
 * cases that cannot produce a result drop into the next case, and finally into the (1,1,1)
 * default.
 */
package jalsanor.hamastars.magicvr.Event.Attributes;

import com.jme3.bounding.BoundingBox;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ScaleObject;

public class ScaleAttr
{
    /**
     * A null scale gives null. A null type string would throw in the switch, because Java cannot
     * switch on a null String.
     */
    public static Vector3f getScale(ScaleObject scale, Node caller, ModelNode model)
    {
        if (scale == null)
            return null;

        String type = scale.getType();

        switch (type)
        {
            case "vector":
                // For a ModelNode, the world scale of its inner model is used instead of the
                // node's own scale.
                if (caller instanceof ModelNode)
                {
                    Vector3f size = ((ModelNode) caller).getModel().getWorldScale();

                    // The number list needs at least three entries. For example, a target of
                    // (2,2,2) with a world scale of (0.5,1,2) returns (4,2,1).
                    Vector3f vecDes = new Vector3f(scale.getNumberList().get(0).getNumberValue(), scale.getNumberList().get(1).getNumberValue(), scale.getNumberList().get(2).getNumberValue());

                    if (size != null)
                    {
                        return vecDes.divide(size);
                    }
                } else
                {
                    Vector3f size = caller.getWorldScale();

                    Vector3f vecDes = new Vector3f(scale.getNumberList().get(0).getNumberValue(), scale.getNumberList().get(1).getNumberValue(), scale.getNumberList().get(2).getNumberValue());

                    if (size != null)
                    {
                        return vecDes.divide(size);
                    }
                }
                //without a world scale, fall back to the uniform ratio
            case "ratio":
                // Only the first number is used, on all three axes. For example, 1.5 gives
                // (1.5,1.5,1.5).
                return new Vector3f(scale.getNumberList().get(0).getNumberValue(), scale.getNumberList().get(0).getNumberValue(), scale.getNumberList().get(0).getNumberValue());
            case "objSize":
                // A null caller, a null first object entry or an object that does not resolve all
                // drop through to the (1,1,1) default.
                if (caller != null)
                {
                    ObjectObject obj = scale.getObjectList().get(0);

                    if (obj != null)
                    {
                        Node object = ObjectAttr.getObject(obj, model);

                        if (object != null)
                        {
                            boolean isModel = false;

                            // The caller's rotation is reset to identity so that its world bound
                            // measures its unrotated shape. A rotated node's box encloses the
                            // turned geometry and so has larger extents.
                            Quaternion qCaller = new Quaternion();

                            if (caller instanceof ModelNode)
                            {
                                isModel = true;
                                qCaller = ((ModelNode) caller).getRotation().clone();
                                ((ModelNode) caller).setRotation(new Quaternion(0, 0, 0, 1));
                            } else
                            {
                                qCaller = caller.getLocalRotation().clone();
                                caller.setLocalRotation(new Quaternion(0, 0, 0, 1));
                            }

                            // Both bounds are cloned before the rotation is put back, so they keep
                            // the values taken in the unrotated state. The cast requires a
                            // BoundingBox world bound.
                            BoundingBox b1 = (BoundingBox) caller.getWorldBound().clone();

                            BoundingBox b2 = (BoundingBox) object.getWorldBound().clone();

                            if (isModel)
                            {
                                ((ModelNode) caller).setRotation(qCaller);
                            } else
                            {
                                caller.setLocalRotation(qCaller);
                            }

                            // Extents are half sizes, so their ratio equals the full-size ratio.
                            // For example, 3 / 1.5 gives 2. A zero extent on the caller gives
                            // infinity or NaN.
                            float x = b2.getXExtent() / b1.getXExtent();
                            float y = b2.getYExtent() / b1.getYExtent();
                            float z = b2.getZExtent() / b1.getZExtent();

                            return new Vector3f(x, y, z);
                        }
                    }
                }

            default:
                return new Vector3f(1, 1, 1);
        }
    }
}
