/*
 * Updates per-player loading state from server messages. A progress report moves that player's
 * progress display. A finish report sets the display to 100, marks the player loaded in
 * GlobalData.playerList, and asks ScenesUtility whether the scene can now be entered.
 */
package jalsanor.hamastars.magicvr.Network.Client.ReceivePackage;

import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.magicvr.Object.UI.PlayerLoading;
import jalsanor.hamastars.magicvr.Player.PlayerObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Utility.ScenesUtility;

public class Loading {
    private static final String TAG = "Loading";

    /*
    *   loadingProgress(server to client)
    *   description: server告知玩家準備自己進度給所有玩家
    *
    *   Progress: 表示目前加載到的進度
     */
    public static void loadingProgress(JSONObject content) throws JSONException{
        if(content.has("PlayerID") && content.has("Progress")){
            try {
                String playerID = content.getString("PlayerID");
                // The progress is passed on exactly as received, with no clamping to any range.
                int progress = content.getInt("Progress");
                PlayerLoading.setPlayerProgress(playerID, progress);
            }catch (java.lang.NumberFormatException e) {
                LogUtility.errorLog(TAG, "loadingProgress", "NumberFormatException: " + e.toString());
            }
        }
    }

    /*
    *   loadingFinished(server to client)
    *   description: server告知玩家其他玩家已準備完成
    */
    public static void loadingFinished(JSONObject content) throws JSONException{
        if(content.has("PlayerID")){
            try {
                String playerID = content.getString("PlayerID");

                // A finished player is shown at 100, as a float, regardless of the last integer
                // progress received over UDP.
                PlayerLoading.setPlayerProgress(playerID, 100.0f);

                for (PlayerObject player : GlobalData.playerList) {
                    if(player.getIdentifier().equals(playerID)){
                        player.setIsLoaded(true);
                        break;
                    }
                }

                // This check runs on every finish message and after the loaded flag is set, so it
                // sees the newest state.
                ScenesUtility.checkIsEnteringScenesEnabled();
            }catch (java.lang.NumberFormatException e) {
                LogUtility.errorLog(TAG, "loadingFinished", "NumberFormatException: " + e.toString());
            }
        }
    }
}
