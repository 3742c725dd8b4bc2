/*
 * Builds the "objectState" TCP package, which describes one object's current state and a requested
 * new state. The constructor first writes the player and object IDs and a return flag. It then
 * records the object's origin location, world rotation, world scale and color, followed by the new
 * location, rotation, scale and color taken from the arguments. Every value is turned into text,
 * and any null part is written as the literal "null" under the same keys. As a result the package
 * carries one fixed key set whichever arguments are null.
 */
package jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Network.TCPPackage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class ObjectState extends TCPPackage
{

    /**
     * The target must be non-null and have a model, because its location, world rotation and world
     * scale are read with no null checks.
     */
    public ObjectState(ModelNode target, float duration, Vector3f location, Quaternion rotation, Vector3f scale,
            ColorRGBA color, boolean returnToOrigin)
    {
        super("objectState");
        this.addContent("PlayerID", GlobalData.playerID);
        this.addContent("ObjectID", target.getIdentifier());
        // The boolean returnToOrigin is sent under the RemoveFromHand key, as "Y" when true and
        // "N" when false.
        if (returnToOrigin)
        {
            this.addContent("RemoveFromHand", "Y");
        } else
        {
            this.addContent("RemoveFromHand", "N");
        }
        // Numbers are converted with string concatenation, so a duration of 0.5f goes out as
        // "0.5". The same holds for every numeric field in this package.
        this.addContent("Duration", duration + "");
        //origin location
        this.addContent("OLX", target.getLocation().x + "");
        // Origin location comes from target.getLocation(). Origin rotation and scale instead come
        // from the model's world transform.
        this.addContent("OLY", target.getLocation().y + "");
        this.addContent("OLZ", target.getLocation().z + "");
        //origin rotation
        this.addContent("ORX", target.getModel().getWorldRotation().getX() + "");
        this.addContent("ORY", target.getModel().getWorldRotation().getY() + "");
        this.addContent("ORZ", target.getModel().getWorldRotation().getZ() + "");
        this.addContent("ORW", target.getModel().getWorldRotation().getW() + "");
        // These origin scale keys are the world scale of the model, captured when the package is
        // built.
        this.addContent("OSX", target.getModel().getWorldScale().x + "");
        this.addContent("OSY", target.getModel().getWorldScale().y + "");
        this.addContent("OSZ", target.getModel().getWorldScale().z + "");
        // The object's current color can be null. In that case each of the four origin color keys
        // holds the text "null", matching the treatment of the optional new values below.
        if (target.getObjectColor() != null)
        {
            this.addContent("OCR", target.getObjectColor().r + "");
            this.addContent("OCG", target.getObjectColor().g + "");
            this.addContent("OCB", target.getObjectColor().b + "");
            this.addContent("OCA", target.getObjectColor().a + "");
        } else
        {
            this.addContent("OCR", "null");
            this.addContent("OCG", "null");
            this.addContent("OCB", "null");
            this.addContent("OCA", "null");
        }

        //new location
        if (location != null)
        {
            // Each component is written as text; for example, a location of (1.5, 0, -2) gives LX
            // "1.5", LY "0.0" and LZ "-2.0".
            this.addContent("LX", location.x + "");
            this.addContent("LY", location.y + "");
            this.addContent("LZ", location.z + "");
        } else
        {
            // Each of the four new-state arguments can be null on its own. A null argument is
            // written as "null" in all of its component keys.
            this.addContent("LX", "null");
            this.addContent("LY", "null");
            this.addContent("LZ", "null");
        }
        //new rotation
        if (rotation != null)
        {
            // Quaternion components are sent in x, y, z, w order, the same order used for the
            // origin rotation.
            this.addContent("RX", rotation.getX() + "");
            this.addContent("RY", rotation.getY() + "");
            this.addContent("RZ", rotation.getZ() + "");
            this.addContent("RW", rotation.getW() + "");
        } else
        {
            this.addContent("RX", "null");
            this.addContent("RY", "null");
            this.addContent("RZ", "null");
            this.addContent("RW", "null");
        }
        //new scale
        if (scale != null)
        {
            this.addContent("SX", scale.x + "");
            this.addContent("SY", scale.y + "");
            this.addContent("SZ", scale.z + "");
        } else
        {
            this.addContent("SX", "null");
            this.addContent("SY", "null");
            this.addContent("SZ", "null");
        }
        //new color
        if (color != null)
        {
            // Color channels go out as r, g, b, a floats in text form, in the same layout as the
            // origin color keys.
            this.addContent("CR", color.r + "");
            this.addContent("CG", color.g + "");
            this.addContent("CB", color.b + "");
            this.addContent("CA", color.a + "");
        } else
        {
            this.addContent("CR", "null");
            this.addContent("CG", "null");
            this.addContent("CB", "null");
            this.addContent("CA", "null");
        }
    }

}
