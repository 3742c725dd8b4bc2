package jalsanor.hamastars.magicvr.Event.Action.Score;

import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * This is used to handle upload score action
 */
public class ActionUpload {
    /**
     * Act on the received action object, currently does nothing
     * @param actionObject action object of the upload action
     */
    public static void act(ActionObject actionObject) {
    }
}
