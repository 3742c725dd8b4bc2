/*
 * Treats the game as multiplayer whenever the shared player list holds more than one player.
 */
package jalsanor.hamastars.magicvr.Utility;

public class NetworkUtility {
    public static boolean isMultiPlayer(){
        return GlobalData.playerList.size() > 1;
    }
}
