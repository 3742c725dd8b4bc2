/*
 * Reports whether two resolved objects are colliding. Both must be ModelNodes and both must pass
 * ModelUtility.isTouchable; otherwise the answer is false. Whichever node uses mesh collision is
 * passed first with the mesh flag set, and only whether a hit point comes back matters.
 */
package jalsanor.hamastars.magicvr.Event.Condition.Object;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ConditionObject;

public class ConditionCollideWith
{
    public static boolean checkCondition(ConditionObject condition, ModelNode callerNode)
    {

        // The condition needs at least two object entries, and both are resolved relative to the
        // caller node.
        Node object = ObjectAttr.getObject(condition.getObjectList().get(0), callerNode);
        Node target = ObjectAttr.getObject(condition.getObjectList().get(1), callerNode);

        if (object != null && target != null)
        {
            // Plain scene Nodes never count as colliding here, even when they overlap.
            if ((object instanceof ModelNode) && (target instanceof ModelNode))
            {
                ModelNode objectModel = (ModelNode) object;
                ModelNode targetModel = (ModelNode) target;

                if (ModelUtility.isTouchable(objectModel) && ModelUtility.isTouchable(targetModel))
                {
                    // If neither node uses mesh collision, the test runs with the mesh flag false
                    // and the argument order object, target.
                    Vector3f hitVec = null;

                    //檢測object與target是否有碰撞
                    if (ModelUtility.checkIfNodeIsUseMeshCollide(object))
                    {
                        //CallerNode是有使用mesh的複雜碰撞
                        hitVec = ModelUtility.getObjAndObjCollidePoint(object, target, true);
                    } else if (ModelUtility.checkIfNodeIsUseMeshCollide(target))
                    {
                        //TargetNode是有使用mesh的複雜碰撞
                        hitVec = ModelUtility.getObjAndObjCollidePoint(target, object, true);
                    } else
                    {
                        //兩者都沒有使用平滑碰撞
                        hitVec = ModelUtility.getObjAndObjCollidePoint(object, target, false);
                    }

                    // The hit point itself is thrown away, and any non-null result counts as a
                    // collision.
                    if (hitVec != null)
                    {
                        return true;
                    }
                }

            }
        }

        return false;
    }
}
