/*
 * Builds the confirmPlayerAccount TCP package that identifies this device by account ID, host flag
 * and local IP. The account ID is generated once and kept in GlobalData, so later packages reuse
 * it.
 */
package jalsanor.hamastars.magicvr.Network.Client.PackageType.Connection;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.UUID;

import jalsanor.hamastars.magicvr.Network.TCPPackage;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

//確認連線就發送判斷身分與識別資料
public class ConfirmPlayerAccount extends TCPPackage {
    //建構子
    public ConfirmPlayerAccount(boolean isHost) {
        super("confirmPlayerAccount");

        // 檢查帳號
        if (GlobalData.account.equals("")) {
            // 設定唯一值
            GlobalData.account = UUID.randomUUID().toString();
        }

        addContent("Account", GlobalData.account);

        if (isHost) {
            addContent("IsHost", "Y");
        } else {
            addContent("IsHost", "N");
        }

        // 獲取IP
        String ip = "";

        try {
            try (final DatagramSocket socket = new DatagramSocket()) {
                // Connecting a UDP socket sends nothing. It only makes the system choose the
                // outgoing route, whose local address is then read as this device's IP.
                socket.connect(InetAddress.getByName("8.8.8.8"), 10002);
                ip = socket.getLocalAddress().getHostAddress();
            }
        } catch (Exception e) {
        }

        // If that lookup failed, the IP entry is still added, left empty.
        addContent("IP", ip);
    }
}
