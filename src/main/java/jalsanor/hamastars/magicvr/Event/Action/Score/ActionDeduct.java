package jalsanor.hamastars.magicvr.Event.Action.Score;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.StatisticUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;

/**
 * This is used to handle deduct score action
 */
public class ActionDeduct {
    /**
     * Act on the received action object, the score will minus the respective number
     * @param actionObject action object which contains to be deducted number
     */
    public static void act(ActionObject actionObject) {
        // Only the first number in the list is used; an empty list throws here.
        NumberObject numberObject = actionObject.getNumberList().get(0);
        // The score string is parsed before subtracting, e.g. "10.0" minus 2.5 gives "7.5";
        // nothing stops it going below zero.
        float newValue = Float.parseFloat(GlobalData.score.getValue()) - numberObject.getNumberValue();
        GlobalData.score.setValue(newValue + "");

        // Saving runs after the new value is stored.
        StatisticUtility.save("score", null);
    }
}
