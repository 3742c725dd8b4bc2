/*
 * Checks whether the resolved object's objectType appears in a semicolon-separated list. Code "1"
 * passes when any entry matches, and code "5" fails when any entry matches. Every other code
 * passes. A missing object, or one that is not a ModelNode, also passes.
 */
package jalsanor.hamastars.magicvr.Event.Condition.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ConditionObject;

public class ConditionEqualType
{
    public static boolean checkCondition(ConditionObject condition, ModelNode callerNode)
    {

        Node object = ObjectAttr.getObject(condition.getObjectList().get(0), callerNode);
        // For example, "box;ball" splits into ["box","ball"]. Each entry is compared exactly and
        // case-sensitively, with no trimming.
        String objectType[] = condition.getObjectType().split(";");

        // A missing or non-ModelNode object passes under every code.
        if (object == null || !(object instanceof ModelNode))
        {
            return true;
        }

        if (condition.getStatementCondition().equals("1"))
        {
            // "equal"
            for (int i = 0; i < objectType.length; i++)
            {
                if (((ModelNode) object).getObjectType().equals(objectType[i]))
                    return true;
            }

            return false;
        } else if (condition.getStatementCondition().equals("5"))
        {
            // "not equal"
            for (int i = 0; i < objectType.length; i++)
            {
                if (((ModelNode) object).getObjectType().equals(objectType[i]))
                    return false;
            }
        }

        // Reached under code "5" with no match, or under any code other than "1" and "5".
        return true;
    }
}
