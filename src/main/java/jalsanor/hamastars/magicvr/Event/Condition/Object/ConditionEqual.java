/*
 * Compares two resolved objects using the condition's statement code. Code "1" asks for equality,
 * and any other code, "5" included, is treated as "not equal" when both exist. Code "5" also
 * passes when exactly one of the two is missing. When both are missing, the condition always
 * fails.
 */
package jalsanor.hamastars.magicvr.Event.Condition.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ConditionObject;

public class ConditionEqual
{
    public static boolean checkCondition(ConditionObject condition, ModelNode callerNode)
    {

        Node object = ObjectAttr.getObject(condition.getObjectList().get(0), callerNode);
        Node target = ObjectAttr.getObject(condition.getObjectList().get(1), callerNode);

        //Not exist
        if ((object == null && target != null) || (object != null && target == null))
        {
            // Reaching here means exactly one side is missing. Only code "5" turns that into a
            // pass.
            if (condition.getStatementCondition().equals("5"))
            {
                return true;
            }
        }

        // When both sides are null, this returns false even under code "5", because the check
        // above needs exactly one to be null.
        if (object == null || target == null)
        {
            return false;
        }

        // Equality uses the nodes' equals method.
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
