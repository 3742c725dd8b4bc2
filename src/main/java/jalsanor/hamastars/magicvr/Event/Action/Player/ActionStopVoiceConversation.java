/*
 * Turns voice conversation off by clearing the global flag; the action's contents are not read.
 */
package jalsanor.hamastars.magicvr.Event.Action.Player;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

public class ActionStopVoiceConversation {
    public static void act(ActionObject anActionObject) {
        GlobalData.isVoiceConversationEnabled = false;
    }
}
