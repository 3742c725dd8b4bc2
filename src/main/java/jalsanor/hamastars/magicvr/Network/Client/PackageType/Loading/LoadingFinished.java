/*
 * Builds the TCP message a client sends to announce that its loading is done, carrying only its
 * player ID.
 */
package jalsanor.hamastars.magicvr.Network.Client.PackageType.Loading;

import jalsanor.hamastars.magicvr.Network.TCPPackage;

public class LoadingFinished extends TCPPackage {
    public LoadingFinished(String playerID){
        super("loadingFinished");

        this.addContent("PlayerID", playerID); //玩家唯一值
    }
}
