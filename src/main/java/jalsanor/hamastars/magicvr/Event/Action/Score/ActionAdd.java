package jalsanor.hamastars.magicvr.Event.Action.Score;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.StatisticUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;

/**
 * This is used to handle add score action
 */
public class ActionAdd {
    /**
     * Act on the received action object, the score will plus the respective number
     * @param actionObject action object which contains to be added number
     */
    public static void act(ActionObject actionObject) {
        // Only the first number in the list is used; an empty list throws here, and any further
        // numbers are ignored.
        NumberObject numberObject = actionObject.getNumberList().get(0);
        // The score is kept as a string, so it is parsed, added to and written back, e.g. "10.0"
        // plus 2.5 gives "12.5".
        float newValue = Float.parseFloat(GlobalData.score.getValue()) + numberObject.getNumberValue();
        GlobalData.score.setValue(newValue + "");

        // Saving runs after the new value is stored.
        StatisticUtility.save("score", null);
    }
}
