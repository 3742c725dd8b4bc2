/*
 * Decodes UDP text messages in the same Type and Content form as the TCP receiver and routes the
 * loading progress and player state types to their handlers, ignoring any other type.
 */
package jalsanor.hamastars.magicvr.Network.Client.ReceivePackage;

import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.magicvr.Network.Client.ReceivePackage.GameState.Player;
import jalsanor.hamastars.magicvr.Utility.LogUtility;

/*
* 功能:處理 UDP 訊息的傳入
*/
public class ReceiveUDPPackage {
    private static final String TAG = "ReceiveUDPPackage";

    /**
     *  Receive UDP Message
     */
    public static void receive(String message){
        try{
            JSONObject intent = new JSONObject(message);

            if(!intent.has("Type") || !intent.has("Content")){
                return;
            }

            String type = intent.getString("Type");
            JSONObject content = intent.getJSONObject("Content");

            switch (type){
                case "loadingProgress":
                    Loading.loadingProgress(content); //PlayerID, Progress
                    break;
                case "playerState":
                    Player.playerState(content);
                    break;
            }
        }catch (JSONException e) {
            // A message that is not valid JSON, has a field of the wrong type, or fails in a
            // handler with a JSONException is logged and dropped.
            LogUtility.errorLog("Client.ReceiveUDPPackage", "receive", "JSONException: " + e.toString() + "(" + message +")");
        }
    }
}
