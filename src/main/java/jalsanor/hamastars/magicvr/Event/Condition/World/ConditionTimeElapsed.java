/*
 * Decides whether a world time threshold from a parsed condition has been passed, using the shared
 * elapsed-time counter in GlobalData.
 */
package jalsanor.hamastars.magicvr.Event.Condition.World;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ConditionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;

public class ConditionTimeElapsed {
    public static boolean checkCondition(ConditionObject conditionObject) {
        // Integer division by 1000L drops the fraction before comparing, so an elapsedTime of 2999
        // gives 2, which is below a threshold of 3. Only the first entry of the number list is
        // read; an empty list makes get(0) throw IndexOutOfBoundsException.
        return GlobalData.elapsedTime / 1000L >= conditionObject.getNumberList().get(0).getNumberValue();
    }
}
