/*
 * Decodes each TCP text message as a JSON object with Type and Content fields and routes Content
 * to the static handler named by Type. Connection, room, loading, scene object, group and Vive
 * input messages all share this entry point; any other type is ignored.
 */
package jalsanor.hamastars.magicvr.Network.Client.ReceivePackage;

import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.magicvr.Network.Client.ReceivePackage.GameAction.Group;
import jalsanor.hamastars.magicvr.Network.Client.ReceivePackage.GameAction.Object;
import jalsanor.hamastars.magicvr.Network.Client.ReceivePackage.GameAction.Vive;
import jalsanor.hamastars.magicvr.Utility.LogUtility;

/*
* 功能:處理 TCP 訊息的傳入
*/
public class ReceiveTCPPackage {
    private static final String TAG = "ReceiveTCPPackage";

    /**
     *  Receive TCP Message
     */
    public static void receive(String message){
        try{
            // Each message must be one complete JSON object; text that fails to parse lands in the
            // catch below and is logged together with the raw message.
            JSONObject intent = new JSONObject(message);

            // A message lacking either field is dropped without a log entry.
            if(!intent.has("Type") || !intent.has("Content")){
                return;
            }

            String type = intent.getString("Type");
            // Content must itself be a JSON object, even for startGame, whose handler does not
            // read it.
            JSONObject content = intent.getJSONObject("Content");

            // Type names are matched case-sensitively, and an unmatched type falls out of the
            // switch with no action.
            switch (type){
                //Connection
                case "playerList":
                    Connection.playerList(content); //player list content
                    break;
                case "sendChatInRoom":
                    ChatRoom.sendChatInRoom(content); //chat message content
                    break;
                case "startGame":
                    ChatRoom.startGame(content); //empty
                    break;
                case "playerLeave":
                    Connection.playerLeave(content); //PlayerID
                    break;
                // loadingFinished arrives over TCP, while loadingProgress arrives through the UDP
                // receiver.
                case "loadingFinished":
                    Loading.loadingFinished(content); //PlayerID
                    break;

                //Game State
                case "objectShow":
                    Object.objectShow(content);
                    break;
                case "objectHide":
                    Object.objectHide(content);
                    break;
                case "objectRemove":
                    Object.objectRemove(content);
                    break;
                case "objectState":
                    Object.objectState(content);
                    break;
                case "objectRestoreTexture":
                    Object.objectRestoreTexture(content);
                    break;
                case "objectIsEnvironment":
                    Object.objectIsEnvironment(content);
                    break;
                case "objectIsPhysical":
                    Object.objectIsPhysical(content);
                    break;
                case "objectIsDestructible":
                    Object.objectIsDestructible(content);
                    break;
                case "objectIsPicked":
                    Object.objectIsPicked(content);
                    break;
                case "objectWalkWithVector":
                    Object.objectWalkWithVector(content);
                    break;
                case "groupShow":
                    Group.groupShow(content); //GroupID
                    break;

                //Input
                case "viveTake":
                    Vive.viveTake(content);
                    break;
                case "viveDrop":
                    Vive.viveDrop(content);
                    break;
            }
        }catch (JSONException e) {
            LogUtility.errorLog(TAG, "receive", "JSONException: " + e.toString() + "(" + message +")");
        }
    }
}
