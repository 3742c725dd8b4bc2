/*
 * Builds a playerLeave TCP package carrying the current player's ID, read from GlobalData when
 * constructed.
 */
package jalsanor.hamastars.magicvr.Network.Client.PackageType.Connection;

import jalsanor.hamastars.magicvr.Network.TCPPackage;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

//退出遊戲封包
public class PlayerLeave extends TCPPackage {
    //建構子
    public PlayerLeave() {
        super("playerLeave");

        addContent("PlayerID", GlobalData.playerID);
    }
}
