/*
 * Measures how alike two objects' orientations are, as a percentage from 0 to 100, and compares it
 * with a threshold using codes 0 to 5. Both world rotations are turned into per-axis angles by
 * MathUtility.getAxisRotation. A quaternion and its negation describe the same rotation, so the
 * difference is worked out against both and the smaller one is kept. A missing object, a missing
 * target or an unknown code gives false.
 */
package jalsanor.hamastars.magicvr.Event.Condition.Object;

import com.jme3.math.Quaternion;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ConditionObject;

public class ConditionEqualRotation
{
    public static boolean checkCondition(ConditionObject condition, ModelNode callerNode)
    {

        Node object = ObjectAttr.getObject(condition.getObjectList().get(0), callerNode);
        Node target = ObjectAttr.getObject(condition.getObjectList().get(1), callerNode);

        if (object != null && target != null)
        {
            // The threshold is a percentage taken from the first number entry.
            float numberValue = condition.getNumberList().get(0).getNumberValue();
            //calculate rotation difference between Axis-angle
            Quaternion q1 = new Quaternion();
            Quaternion q2 = new Quaternion();

            // For a ModelNode, the world rotation of its inner model is used instead of the node's
            // own rotation.
            if (object instanceof ModelNode)
            {
                q1 = ((ModelNode) object).getModel().getWorldRotation();
            } else
            {
                q1 = object.getWorldRotation();
            }

            if (target instanceof ModelNode)
            {
                q2 = ((ModelNode) target).getModel().getWorldRotation();
            } else
            {
                q2 = target.getWorldRotation();
            }

            float q1Rotation[] = MathUtility.getAxisRotation(q1);
            float q2Rotation[] = MathUtility.getAxisRotation(q2);

            float differenceValue = getAngleDifferenceRatio(q1Rotation, q2Rotation);
            // Negating all four components gives the same rotation but can give a different angle
            // triple. Taking the minimum of the two differences keeps that from reading as
            // dissimilar.
            float differenceValue2 = getAngleDifferenceRatio(q1Rotation, MathUtility.getAxisRotation(new Quaternion(-q2.getX(), -q2.getY(), -q2.getZ(), -q2.getW())));

            float ratio = Math.min(differenceValue, differenceValue2);

            // Turns the average difference into a similarity. For example, an average difference
            // of 0.1 becomes 0.9 and then 90.
            ratio = 1 - ratio;
            ratio *= 100;

            switch (condition.getStatementCondition())
            {
                case "0":
                    //less then
                    if (ratio < numberValue)
                    {
                        return true;
                    }
                    break;
                case "1":
                    //equal to
                    if (ratio == numberValue)
                    {
                        return true;
                    }
                    break;
                case "2":
                    //more then
                    if (ratio > numberValue)
                    {
                        return true;
                    }
                    break;
                case "3":
                    //less then or equal to
                    if (ratio <= numberValue)
                    {
                        return true;
                    }
                    break;
                case "4":
                    //more then or equal to
                    if (ratio >= numberValue)
                    {
                        return true;
                    }
                    break;
                case "5":
                    //not equal to
                    if (ratio != numberValue)
                    {
                        return true;
                    }
                    break;
                // Any code outside 0 to 5 fails immediately.
                default:
                    return false;
            }
        }

        return false;
    }

    /**
     * Averages the shortest angular gap on each of the three axes, in degrees, with each gap
     * scaled from 0–180 to 0–1. For example, angles of 350 and 10 on one axis give
     * (340+720)%360=340, then min(340,20)=20, which scales to about 0.111.
     */
    private static float getAngleDifferenceRatio(float[] angles1, float[] angles2)
    {
        float differenceValueX;
        float differenceValueY;
        float differenceValueZ;

        // Adding 720 keeps the left operand positive, so Java's remainder, which takes the sign of
        // the dividend, lands in 0..360 for any difference above -720.
        differenceValueX = ((angles1[0] - angles2[0]) + 720) % 360;
        //If the difference between 360, take 360 to the real
        differenceValueX = Math.min(differenceValueX, 360 - differenceValueX);

        differenceValueY = ((angles1[1] - angles2[1]) + 720) % 360;
        //If the difference between 360, take 360 to the real
        differenceValueY = Math.min(differenceValueY, 360 - differenceValueY);

        differenceValueZ = ((angles1[2] - angles2[2]) + 720) % 360;
        //If the difference between 360, take 360 to the real
        differenceValueZ = Math.min(differenceValueZ, 360 - differenceValueZ);

        return (differenceValueX / 180f + differenceValueY / 180f + differenceValueZ / 180f) / 3f;
    }
}
