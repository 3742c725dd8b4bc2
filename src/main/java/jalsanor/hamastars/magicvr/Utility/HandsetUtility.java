package jalsanor.hamastars.magicvr.Utility;

import com.jme3.bounding.BoundingVolume;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.Object.Player.HandsetNode;

/**
 * Utility class for handset.
 *
 */
public class HandsetUtility
{
    /**
     * Get the handset pointing vector.
     * @param handset
     * @return
     */
    public static Vector3f getHandsetDirection(HandsetNode handset)
    {
        // Rotates the model's local +Z axis into world space; the result is a new vector, so
        // changing it does not touch the handset.
        return getHandsetRotation(handset).mult(Vector3f.UNIT_Z);
    }

    /**
     * Get the handset rotation.
     * @param handset
     * @return
     */
    public static Quaternion getHandsetRotation(HandsetNode handset)
    {
        // Cloned so callers can change the returned rotation without rotating the handset model.
        return handset.getModel().getWorldRotation().clone();
    }

    /**
     * Get the handset global location.
     * @param handset
     * @return
     */
    public static Vector3f getHandsetLocation(HandsetNode handset)
    {
        return handset.getWorldTranslation().clone();
    }

    /**
     * Get the handset contact area when the player collided with other objects.
     * @param handset
     * @return
     */
    public static List<BoundingVolume> getHandsetContactBound(HandsetNode handset)
    {
        // Always returns exactly one bound; it is a list only for the caller's sake.
        List<BoundingVolume> boundList = new ArrayList<>();
        // While something is worn, the whole handset bound is used as the contact area.
        if(GlobalData.handsetWoreObject != null)
        {
            boundList.add(handset.getWorldBound());
        }
        else
        {
            // The collision area only has a world bound while attached, so it is attached briefly,
            // measured, then detached; leaving it attached would keep it in the scene graph.
            handset.getModel().attachChild(handset.getCollisionAreaNode());
            BoundingVolume boundingVolume = handset.getCollisionAreaNode().getWorldBound();
            handset.getCollisionAreaNode().removeFromParent();
            boundList.add(boundingVolume);
        }
        return boundList;
    }

    /**
     * Check the handset available or not.
     * @return
     */
    public static boolean isEmpty()
    {
        // True only when the handset neither holds nor wears an object.
        return GlobalData.handsetTakedObject == null && GlobalData.handsetWoreObject == null;
    }

    /**
     * Get the target handset index number.
     * @param handsetTarget
     * @param currentHandset
     * @return
     */
    public static int getTargetHandsetIndex(String handsetTarget, HandsetNode currentHandset)
    {
        // A null target string throws here, because a switch on a String dereferences it.
        switch (handsetTarget)
        {
            case "left":
                return 0;
            case "right":
                return 1;
            case "any":
                // Two is not a slot in handsetModelNode; callers must treat it as "either handset"
                // rather than using it as an index.
                return 2;
            case "event":
            {
                // "event" resolves to the handset that fired the event; a null or unknown handset
                // falls through to -1.
                if(currentHandset != null)
                {
                    // Requires initial() to have run, otherwise handsetModelNode is null and this
                    // throws.
                    if (currentHandset.equals(GlobalData.handsetModelNode[1]))
                    {
                        return 1;
                    }
                    else if (currentHandset.equals(GlobalData.handsetModelNode[0]))
                    {
                        return 0;
                    }
                }
            }
            break;
        }

        return -1;
    }
}
