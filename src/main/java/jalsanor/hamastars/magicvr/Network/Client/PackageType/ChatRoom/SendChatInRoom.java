/*
 * Builds a sendChatInRoom TCP package carrying the sending player's ID and the chat text.
 */
package jalsanor.hamastars.magicvr.Network.Client.PackageType.ChatRoom;

import jalsanor.hamastars.magicvr.Network.TCPPackage;

//往房間中送出聊天訊息封包
public class SendChatInRoom extends TCPPackage {
    //建構子
    public SendChatInRoom(String playerID, String message) {
        super("sendChatInRoom");

        addContent("PlayerID", playerID);
        addContent("Message", message);
    }
}
