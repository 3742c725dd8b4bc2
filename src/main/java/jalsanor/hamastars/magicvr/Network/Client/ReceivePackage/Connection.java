/*
 * Applies server messages about who is connected to the shared player list in GlobalData.
 * playerList matches each reported entry by account and player ID, records this client's own ID
 * and player object, marks players connected and sets their host flags, then refreshes the room
 * view on a background thread. playerLeave marks the named player disconnected and passes the
 * departure to the room, loading or in-game handler that matches the current game state. Both
 * expect GlobalData.playerList to already hold a player object for each expected player; IDs
 * absent from it are skipped.
 */
package jalsanor.hamastars.magicvr.Network.Client.ReceivePackage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.magicvr.Utility.ConstantValue;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.PlayerUtility;
import jalsanor.hamastars.magicvr.Utility.ScenesUtility;

public class Connection {

    /*
    *   playerList(server to client)
    *   description: server指示玩家連線結束,成功創建及連線到大廳,顯示大廳畫面
    *
    *   IsHost:
    *       "Y": 目前是房主
    *       其他: 目前不是房主
     */
    public static void playerList(JSONObject content) throws JSONException{
        if(content.has("ConnectedPlayerList")){
            JSONArray jsonArr = content.getJSONArray("ConnectedPlayerList");
            for(int i=0;i<jsonArr.length();i++) {
                JSONObject connectedPlayer = (JSONObject) jsonArr.get(i);
                // Entries lacking any of the three keys are skipped, and players not named in the
                // list keep their previous connected and host flags.
                if(connectedPlayer.has("PlayerID") && connectedPlayer.has("IsHost") && connectedPlayer.has("Account")) {
                    String playerID = connectedPlayer.getString("PlayerID");
                    String isHost = connectedPlayer.getString("IsHost");
                    String account = connectedPlayer.getString("Account");

                    // The entry whose account equals this client's account tells the client its
                    // own player ID; selfPlayer is looked up only while it is still null, so it is
                    // set once.
                    if(GlobalData.account.equals(account)){
                        GlobalData.playerID = playerID;

                        if(GlobalData.selfPlayer == null){
                            for(int j=0;j < GlobalData.playerList.size();j++){
                                if(GlobalData.playerID.equals(GlobalData.playerList.get(j).getIdentifier())){
                                    GlobalData.selfPlayer = GlobalData.playerList.get(j);
                                    break;
                                }
                            }
                        }
                    }

                    for(int j=0;j < GlobalData.playerList.size();j++){
                        if(GlobalData.playerList.get(j).getIdentifier().equals(playerID)){
                            GlobalData.playerList.get(j).setIsConnected(true);
                            GlobalData.playerList.get(j).setAccount(account);
                            // Any value other than exactly "Y", for example "y", clears the host
                            // flag.
                            if(isHost.equals("Y")){
                                GlobalData.playerList.get(j).setIsHost(true);
                            }
                            else{
                                GlobalData.playerList.get(j).setIsHost(false);
                            }
                            break;
                        }
                    }
                }
            }

            if(GlobalData.currentGameState.equals(ConstantValue.GameState.MULTIPLAYER_ROOM)){
                // The refresh runs on its own thread so the caller is not blocked: it polls every
                // 100 ms for the room object, gives up after 31 polls (about 3.1 s), waits 200 ms
                // more, and refreshes only if the room exists by then.
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        int counter = 0;
                        while(GlobalData.multiPlayerRoom == null){
                            try{
                                Thread.sleep(100);
                            }
                            catch (InterruptedException exc){
                            }
                            counter += 1;

                            if(counter > 30){
                                break;
                            }
                        }

                        try{
                            Thread.sleep(200);
                        }
                        catch (InterruptedException exc){
                        }

                        if(GlobalData.multiPlayerRoom != null){
                            GlobalData.multiPlayerRoom.refreshPlayer();
                        }
                    }
                }).start();


            }
        }
    }

    /*
     *   playerLeave(server to client)
     *   description: server廣播某玩家離開了房間
     */
    public static void playerLeave(JSONObject content) throws JSONException{
        if(content.has("PlayerID")){
            String playerID = content.getString("PlayerID");

            // Every entry with this ID is marked, not just the first, and an unknown ID changes
            // nothing here.
            for(int i=0;i<GlobalData.playerList.size();i++){
                if(GlobalData.playerList.get(i).getIdentifier().equals(playerID)){
                    GlobalData.playerList.get(i).setIsConnected(false);
                }
            }

            // In any other game state only the connected flag changes.
            if(GlobalData.currentGameState.equals(ConstantValue.GameState.MULTIPLAYER_ROOM)){
                GlobalData.multiPlayerRoom.removePlayer(playerID);
            }
            else if(GlobalData.currentGameState.equals(ConstantValue.GameState.LOADING)){
                ScenesUtility.checkIsEnteringScenesEnabled();
            }
            else if(GlobalData.currentGameState.equals(ConstantValue.GameState.IN_GAME)){
                PlayerUtility.removePlayer(playerID);
            }
        }
    }
}
