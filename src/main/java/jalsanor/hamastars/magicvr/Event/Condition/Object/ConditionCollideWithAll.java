/*
 * Runs the same collision test as the touchable variant, but accepts any pair of resolved nodes
 * with no ModelNode or touchable filter. Every branch passes true as the mesh flag. After the
 * test, each node that is an invisible, uncombined ModelNode is detached from its parent, whatever
 * the test found.
 */
package jalsanor.hamastars.magicvr.Event.Condition.Object;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ConditionObject;

public class ConditionCollideWithAll
{
    public static boolean checkCondition(ConditionObject condition, ModelNode callerNode)
    {

        Node object = ObjectAttr.getObject(condition.getObjectList().get(0), callerNode);
        Node target = ObjectAttr.getObject(condition.getObjectList().get(1), callerNode);

        // A missing object or target fails the condition before any node can be detached.
        if (object == null || target == null)
            return false;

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
            hitVec = ModelUtility.getObjAndObjCollidePoint(object, target, true);
        }

        // The detaching runs after the collision test, so the test still sees both nodes in the
        // scene graph. It happens whether or not they collided.
        if (object instanceof ModelNode)
        {
            if (!((ModelNode) object).getIsVisible() && !((ModelNode) object).getIsCombined())
            {
                object.removeFromParent();
            }
        }
        if (target instanceof ModelNode)
        {
            if (!((ModelNode) target).getIsVisible() && !((ModelNode) target).getIsCombined())
            {
                target.removeFromParent();
            }
        }

        if (hitVec != null)
        {
            return true;
        }

        return false;
    }
}
