/*
 * Always reports false, whatever condition or caller node it receives.
 */
package jalsanor.hamastars.magicvr.Event.Condition.Object;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ConditionObject;

public class ConditionTouched
{
    public static boolean checkCondition(ConditionObject condition, ModelNode callerNode)
    {
        return false;
    }
}
