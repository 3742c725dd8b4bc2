package jalsanor.hamastars.magicvr.Event.Action.Score;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.StatisticUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;

/**
 * This is used to handle set score value action
 */
public class ActionSetValue {
    /**
     * Act on the received action object, the score will be set to the respective number
     * @param actionObject action object which contains to be set number
     */
    public static void act(ActionObject actionObject) {
        // Only the first number is used; the old score is replaced, not combined.
        NumberObject numberObject = actionObject.getNumberList().get(0);
        // The float is turned into text, so 5 is stored as "5.0".
        GlobalData.score.setValue(numberObject.getNumberValue() + "");

        // Saving runs after the new value is stored.
        StatisticUtility.save("score", null);
    }
}
