/*
 * Evaluates a condition object to a boolean; the flag starts false and nothing sets it before it
 * is returned, so the result is false.
 */
package jalsanor.hamastars.magicvr.Event.Condition.Vive;

import jalsanor.hamastars.magicvr.XmlParser.Event.ConditionObject;

public class ConditionObjectTouched {
    public static boolean checkCondition(ConditionObject conditionObject){
        boolean satisfyCondition = false;


        return satisfyCondition;
    }
    }
