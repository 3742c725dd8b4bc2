/*
 * Stops the local player's walking by removing each WalkWithVector attached to the player. Other
 * update kinds stay in place, and a null update list means there is nothing to stop.
 */
package jalsanor.hamastars.magicvr.Event.Action.Player;

import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Player.WalkWithVector;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class ActionStopMoving {
    public static void act() {
        if (GlobalData.selfPlayer.getRepeatedlyUpdateList() != null) {
            for (RepeatedlyUpdateBasedObject aRepeatedlyUpdateObject : GlobalData.selfPlayer.getRepeatedlyUpdateList()) {
                if (aRepeatedlyUpdateObject instanceof WalkWithVector) {
                    GlobalData.selfPlayer.removeRepeatedlyUpdateObject(aRepeatedlyUpdateObject);
                }
            }
        }
    }
}
