/*
 * Works like the object-equality condition, except the target is a group node. It is found in the
 * keys of GlobalData.groupObjectList by matching its identifier to the condition's target group
 * ID. Code "1" asks for equality, and other codes mean "not equal". Code "5" also passes when
 * exactly one side is missing.
 */
package jalsanor.hamastars.magicvr.Event.Condition.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ConditionObject;

public class ConditionEqualGroup
{
    public static boolean checkCondition(ConditionObject condition, ModelNode callerNode)
    {

        // Only the first object entry is used, resolved relative to the caller.
        Node object = ObjectAttr.getObject(condition.getObjectList().get(0), callerNode);
        Node target = null;

        // A linear scan that takes the first group whose identifier matches, in key-set iteration
        // order. If none match, the target stays null.
        for (GroupNode group : GlobalData.groupObjectList.keySet())
        {
            if (group.getIdentifier().equals(condition.getTargetGroupID()))
            {
                target = group;
                break;
            }
        }

        //Not exist
        if ((object == null && target != null) || (object != null && target == null))
        {
            // The object and the group lookup disagree on existence, and only code "5" accepts
            // that.
            if (condition.getStatementCondition().equals("5"))
            {
                return true;
            }
        }

        // Fails when both are missing, or when one is missing under any code other than "5".
        if (object == null || target == null)
        {
            return false;
        }

        if (condition.getStatementCondition().equals("1"))
        {
            // "equal"
            if (object.equals(target))
            {
                return true;
            } else
            {
                return false;
            }
        } else
        {
            // "not equal"
            if (!object.equals(target))
            {
                return true;
            }
        }

        return false;
    }
}
