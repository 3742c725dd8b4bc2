/*
 * Static helpers forward a message to the shared client's TCP or UDP connection. The message is
 * silently dropped when the client or that connection does not exist yet.
 */
package jalsanor.hamastars.magicvr.Network.Client;

import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class SendMessage {
    public static void sendTCPMessage(String message) {
        if (GlobalData.client != null) {
            if (GlobalData.client.tcpClient != null) {
                GlobalData.client.tcpClient.sendMessage(message);
            }
        }
    }

    public static void sendUDPMessage(String message) {
        if (GlobalData.client != null) {
            if (GlobalData.client.udpClient != null) {
                GlobalData.client.udpClient.sendMessage(message);
            }
        }
    }
}
