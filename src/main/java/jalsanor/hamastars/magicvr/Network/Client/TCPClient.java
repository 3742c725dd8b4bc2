/*
 * Opens a TCP connection to the game server on a background thread, with a waiting prompt shown
 * until the attempt succeeds or fails. Once connected, a second thread reads newline-delimited
 * lines, decodes each with TCPPackage and hands it to ReceiveTCPPackage. sendMessage writes lines
 * through the shared PrintStream. A failed connect and disconnect() both also close the UDP side
 * held by GlobalData.client. Errors surface as alerts, and isConnecting and isConnected expose
 * progress to callers.
 */
package jalsanor.hamastars.magicvr.Network.Client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.magicvr.Network.Client.ReceivePackage.ReceiveTCPPackage;
import jalsanor.hamastars.magicvr.Network.TCPPackage;
import jalsanor.hamastars.magicvr.Utility.AlertUtility;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Utility.NetworkUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;

public class TCPClient {
    private static final String TAG = "TCPClient";
    private BufferedReader reader = null;
    private Thread socketThread = null;
    private PrintStream writer = null;
    private Socket clientSocket = null;
    private boolean isConnecting = false;
    private boolean isConnected = false;

    //建構子，起始連線
    public TCPClient(final String serverIP, final int serverPort) {
        // 與伺服器連線中
        jalsanor.hamastars.ebook.utility.Utility.showWaitingMessage(GlobalSetting.currentActivity, 1, Utility.getString("connectToServer", "與伺服器連線中"), false);

        // Connecting runs off the caller's thread, and connect blocks for up to 15000 ms (15 s)
        // before timing out.
        new Thread(new Runnable() {
            public void run() {
                try {
                    isConnecting = true;

                    InetSocketAddress isa = new InetSocketAddress(serverIP, serverPort);
                    clientSocket = new Socket();
                    clientSocket.connect(isa, 15000);

                    InputStreamReader isr = new InputStreamReader(clientSocket.getInputStream());
                    reader = new BufferedReader(isr);
                    writer = new PrintStream(clientSocket.getOutputStream());

                    jalsanor.hamastars.ebook.utility.Utility.showWaitingMessage(GlobalSetting.currentActivity, 0, "", false);

                    // Reader and writer are assigned before this thread starts, so SocketRunnable
                    // never reads through a null reader. isConnected turns true only after it is
                    // running.
                    socketThread = new Thread(new SocketRunnable());
                    socketThread.start();

                    isConnecting = false;
                    isConnected = true;
                } catch (IOException e) {
                    isConnecting = false;
                    isConnected = false;

                    // This is the same global flag that UDPClient sets when its port cannot be
                    // bound.
                    GlobalData.isConnectingError = true;

                    if (clientSocket != null) {
                        try {
                            clientSocket.close();
                        } catch (IOException e2) {
                        }
                    }

                    // Reaches the UDP side through GlobalData.client, which must already be
                    // assigned when this thread fails.
                    if (GlobalData.client.udpClient.getIsEstablished()) {
                        GlobalData.client.udpClient.close();
                    }

                    // 關閉等待提示訊息
                    jalsanor.hamastars.ebook.utility.Utility.showWaitingMessage(GlobalSetting.currentActivity, 0, "", false);

                    // 記錄Error log
                    LogUtility.errorLog(TAG, "TCPClient", "IOException: " + e.toString());

                    // Picks the alert by exception text. For example, text containing "Connection
                    // refused" gets the refused message, "Connection timed out" gets the timeout
                    // message, and anything else shows the raw IOException.
                    if (e.toString().contains("Connection refused")) {
                        // 連線失敗
                        AlertUtility.showErrorMessage(true, Utility.getString("connectionRefused", "連線失敗") + "(" + e.toString() + ")");
                    } else if (e.toString().contains("Connection timed out")) {
                        // 連線逾時
                        AlertUtility.showErrorMessage(true, Utility.getString("connectionTimedOut", "連線逾時") + "(" + e.toString() + ")");
                    } else {
                        // IOException: 說明
                        AlertUtility.showErrorMessage(true, "IOException: " + e.toString());
                    }
                }
            }
        }
        ).start();
    }

    //傳送訊息到伺服器
    public void sendMessage(final String message) {
        // Each call starts its own thread, so two messages sent in quick succession may reach the
        // writer in either order. Nothing is sent unless NetworkUtility.isMultiPlayer() holds.
        new Thread(new Runnable() {
            public void run() {
                if (NetworkUtility.isMultiPlayer()) {
                    try {
                        // Before the connect thread has set writer this throws, and the message is
                        // only logged and lost.
                        writer.println(message);
                        writer.flush();
                    } catch (Exception e) {
                        LogUtility.errorLog(TAG, "sendMessage", "Exception: " + e.toString());
                    }
                }
            }
        }
        ).start();
    }

    /**
     * Expects one encoded package per line, each decoded with TCPPackage.toDecodedString before
     * dispatch.
     */
    private class SocketRunnable implements Runnable {
        public void run() {
            try {
                while (true) {
                    String string = reader.readLine();
                    // A null line means the server closed the stream, and the thread then ends
                    // without any alert.
                    if (string == null) break;
                    ReceiveTCPPackage.receive(TCPPackage.toDecodedString(string));
                }
            } catch (IOException e) {
                // Matches on the exception's text, which includes its class name. A read blocked
                // when disconnect() closes the socket ends here too.
                if (e.toString().contains("SocketException")) {
                    // 與伺服器斷線
                    AlertUtility.showErrorMessage(true, Utility.getString("disconnectFromServer", "與伺服器斷線"));
                } else {
                    // IOException: 說明
                    AlertUtility.showErrorMessage(true, "IOException: " + e.toString());
                }
            } catch (Exception e) {
                // Exception: 說明
                AlertUtility.showErrorMessage(true, "Exception: " + e.toString());
            }
        }
    }

    //斷開與伺服器連線
    public void disconnect() {
        // Closing the socket also ends SocketRunnable by making its pending readLine throw.
        try {
            clientSocket.close();
        } catch (IOException e) {

        }

        // UDP is closed only while still established, so repeated calls skip it.
        if (GlobalData.client.udpClient.getIsEstablished()) {
            GlobalData.client.udpClient.close();
        }

        isConnecting = false;
        isConnected = false;
    }

    //是否連線中
    public boolean getIsConnecting() {
        return isConnecting;
    }

    //是否連線
    public boolean getIsConnected() {
        return isConnected;
    }
}
