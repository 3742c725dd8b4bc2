/*
 * Handles two server-to-client room messages: a chat line is added to the room view only while the
 * game is in the multiplayer room state, and the start signal replaces the current activity with
 * the JMonkeyMain scene.
 */
package jalsanor.hamastars.magicvr.Network.Client.ReceivePackage;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.magicvr.JMonkeyMain;
import jalsanor.hamastars.magicvr.Utility.ConstantValue;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class ChatRoom {

    /*
    *   sendChatInRoom(server to client)
    *   description: server廣播用戶發言內容
    */
    public static void sendChatInRoom(JSONObject content) throws JSONException{
        // Messages missing either key are ignored without error or log entry.
        if(content.has("PlayerID") && content.has("Message")){
            if(GlobalData.currentGameState.equals(ConstantValue.GameState.MULTIPLAYER_ROOM)){
                GlobalData.multiPlayerRoom.addMessage(content.getString("PlayerID"), content.getString("Message"),false);
            }
        }
    }

    /*
    *   startGame(server to client)
    *   description: server指示場景物件開始渲染,無內容
    */
    public static void startGame(JSONObject content) throws JSONException{
        Intent intent = new Intent(); //創建Intent
        intent.setClass(GlobalSetting.currentActivity, JMonkeyMain.class); //指定intent要啟動的類

        // The content is never read; the current activity is finished and the scene activity is
        // then started from it.
        GlobalSetting.currentActivity.finish();

        //場景切換
        GlobalSetting.currentActivity.startActivity(intent);
    }
}
