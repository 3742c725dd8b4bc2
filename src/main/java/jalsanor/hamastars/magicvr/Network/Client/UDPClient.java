/*
 * Holds the UDP half of the link with two sockets. An unbound socket sends datagrams to serverIP
 * at sendingPort, and a socket bound to receivingPort is read by a background thread that passes
 * each datagram's text to ReceiveUDPPackage. isEstablished becomes true only after both sockets
 * are created, keeps the reader looping, and is cleared by close(), which also closes and drops
 * both sockets. A failure to create the sockets sets GlobalData.isConnectingError and shows an
 * alert.
 */
package jalsanor.hamastars.magicvr.Network.Client;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import jalsanor.hamastars.magicvr.Network.Client.ReceivePackage.ReceiveUDPPackage;
import jalsanor.hamastars.magicvr.Utility.AlertUtility;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Utility.NetworkUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;

public class UDPClient {
    private static final String TAG = "UDPClient";
    private DatagramSocket receivingSocket = null;
    private DatagramSocket sendingSocket = null;
    private String serverIP = "";
    private int sendingPort = 0, receivingPort = 0;
    private volatile boolean isEstablished = false;

    public UDPClient(String IP, int SendingPort, int ReceivingPort, boolean isClient) {
        receivingPort = ReceivingPort;
        sendingPort = SendingPort;
        serverIP = IP;

        // This buffer is shared by every receive, and datagrams over 1024 bytes are truncated.
        // Only getLength() bytes are decoded, so leftovers from a longer earlier packet are
        // ignored.
        byte[] receiveData = new byte[1024];

        try {
            sendingSocket = new DatagramSocket();
            receivingSocket = new DatagramSocket(ReceivingPort);
            isEstablished = true;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A local copy keeps the reader on this socket even after close() nulls the
                    // field.
                    DatagramSocket socket = receivingSocket;
                    while (isEstablished) {
                        try {

                            DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                            // close() makes this blocked receive throw. That IOException is
                            // logged, and the loop then exits because isEstablished is already
                            // false.
                            socket.receive(receivePacket);
                            ReceiveUDPPackage.receive(new String(receivePacket.getData(), 0, receivePacket.getLength()));

                        } catch (IOException e) {
                            // 記錄Error log
                            LogUtility.errorLog(TAG, "UDPClient", "IOException: " + e.toString());
                        }
                    }
                }
            }
            ).start();

        } catch (SocketException e) {

            // When the receiving port cannot be bound, isEstablished stays false, so Client never
            // starts the TCP side.
            GlobalData.isConnectingError = true;

            if (e.toString().contains("Address already in use")) {
                // UDPClient Socket 建立失敗, UDP Port xxx 被佔用
                AlertUtility.showErrorMessage(true, "UDPClient Socket " + Utility.getString("creationFailed", "建立失敗") + ", UDP Port " + ReceivingPort + " " + Utility.getString("occupied", "被佔用") + "(" + e.toString() + ")");
            } else {
                // UDPClientSocket錯誤: 說明
                AlertUtility.showErrorMessage(true, "UDPClient Socket error: " + e.toString());
            }
        }
    }

    public void close() {
        // Cleared first so the reader thread stops instead of retrying on the closed socket.
        // Nulling the fields makes a second call a no-op.
        isEstablished = false;

        if (sendingSocket != null) {
            sendingSocket.close();
            sendingSocket = null;
        }

        if (receivingSocket != null) {
            receivingSocket.close();
            receivingSocket = null;
        }
    }

    public void sendMessage(String message) {
        if (NetworkUtility.isMultiPlayer()) {
            byte[] sendData = message.getBytes();

            try {
                // Runs on the caller's thread and resolves serverIP on each send. Text is encoded
                // with the platform default charset, matching how received datagrams are decoded.
                DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, InetAddress.getByName(serverIP), sendingPort);
                sendingSocket.send(sendPacket);
            } catch (UnknownHostException e) {
                // 記錄Error log
                LogUtility.errorLog(TAG, "sendMessage", "SocketException: " + e.toString());
            } catch (IOException e) {
                // 記錄Error log
                LogUtility.errorLog(TAG, "sendMessage", "SocketException: " + e.toString());
            }
        }
    }

    public boolean getIsEstablished() {
        return isEstablished;
    }
}
