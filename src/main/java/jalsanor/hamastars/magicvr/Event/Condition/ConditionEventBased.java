/*
 * Evaluates the conditions attached to an event for a given caller node. The first method combines
 * the per-condition results. A conditionType of exactly "and" requires all of them to pass, and
 * any other value needs just one. The second method sends each condition, by its type string, to a
 * dedicated checker class. A null or empty condition list, and an unrecognised type name, both
 * count as passing.
 */
package jalsanor.hamastars.magicvr.Event.Condition;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ConditionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;

public class ConditionEventBased
{
    /**
     * Evaluation short-circuits. "or" stops at the first true and "and" stops at the first false,
     * so later conditions are not checked at all. This matters because some checkers change the
     * scene, as the CollidedWithAll checker does when it removes nodes.
     */
    public static boolean checkCondition(EventsObject events, ModelNode callerNode)
    {
        //如果沒有條件直接回傳true
        if (events.getConditionXmlList() != null && events.getConditionXmlList().size() > 0)
        {
            //如果邏輯條件是並非全部
            if (!events.getConditionType().equals("and"))
            {
                // "or" 條件
                for (ConditionObject condition : events.getConditionXmlList())
                {
                    // Recurses into the single-condition overload, which picks a checker by type
                    // name.
                    if (checkCondition(condition, callerNode))
                    {
                        return true;
                    }
                }

                //有條件但是所有條件都不合格
                return false;
            } else
            {
                // "and" 條件
                for (ConditionObject condition : events.getConditionXmlList())
                {
                    if (!checkCondition(condition, callerNode))
                    {
                        return false;
                    }
                }

                //有條件且所有條件都產生合格結果
                return true;
            }
        }

        return true;
    }

    /**
     * The result starts as true, so a type name that matches no case passes the condition.
     */
    public static boolean checkCondition(ConditionObject condition, ModelNode callerNode)
    {
        boolean result = true;

        switch (condition.getType())
        {
            // Type names are matched exactly and case-sensitively against these full dotted
            // strings.
            case "Event.Condition.Object.Equal":
                result = jalsanor.hamastars.magicvr.Event.Condition.Object.ConditionEqual.checkCondition(condition, callerNode);
                break;
            case "Event.Condition.Object.EqualGroup":
                result = jalsanor.hamastars.magicvr.Event.Condition.Object.ConditionEqualGroup.checkCondition(condition, callerNode);
                break;
            case "Event.Condition.Object.EqualType":
                result = jalsanor.hamastars.magicvr.Event.Condition.Object.ConditionEqualType.checkCondition(condition, callerNode);
                break;
            case "Event.Condition.Object.EqualRotation":
                result = jalsanor.hamastars.magicvr.Event.Condition.Object.ConditionEqualRotation.checkCondition(condition, callerNode);
                break;
            case "Event.Condition.Object.CollidedWith":
                result = jalsanor.hamastars.magicvr.Event.Condition.Object.ConditionCollideWith.checkCondition(condition, callerNode);
                break;
            case "Event.Condition.Object.CollidedWithAll":
                result = jalsanor.hamastars.magicvr.Event.Condition.Object.ConditionCollideWithAll.checkCondition(condition, callerNode);
                break;
            case "Event.Condition.Object.Touched":
                result = jalsanor.hamastars.magicvr.Event.Condition.Object.ConditionTouched.checkCondition(condition, callerNode);
                break;
            case "Event.Condition.ObjectType.Exist":
                // The ObjectType, World and Vive checkers receive only the condition, not the
                // caller node.
                result = jalsanor.hamastars.magicvr.Event.Condition.ObjectType.ConditionExist.checkCondition(condition);
                break;
            case "Event.Condition.World.TimeElapsed":
                result = jalsanor.hamastars.magicvr.Event.Condition.World.ConditionTimeElapsed.checkCondition(condition);
                break;
            case "Event.Condition.Vive.ObjectTouched":
                result = jalsanor.hamastars.magicvr.Event.Condition.Vive.ConditionObjectTouched.checkCondition(condition);
                break;
            case "Event.Condition.Variable.Equal":
                result = jalsanor.hamastars.magicvr.Event.Condition.Variable.ConditionEqual.checkCondition(condition, callerNode);
                break;
            case "Event.Condition.Variable.ObjAttrEqual":
                result = jalsanor.hamastars.magicvr.Event.Condition.Variable.ConditionObjAttrEqual.checkCondition(condition, callerNode);
                break;
            // Leaves the result at its default of true.
            default:
                break;
        }

        return result;
    }
}
