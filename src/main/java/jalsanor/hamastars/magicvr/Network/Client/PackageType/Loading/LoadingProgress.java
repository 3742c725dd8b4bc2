/*
 * Builds the UDP message that reports a player's loading progress, carrying the player ID and an
 * integer progress value.
 */
package jalsanor.hamastars.magicvr.Network.Client.PackageType.Loading;

import jalsanor.hamastars.magicvr.Network.UDPPackage;

public class LoadingProgress extends UDPPackage {
    public LoadingProgress(String playerID, int progress){
        super("loadingProgress");

        this.addContent("PlayerID", playerID); //玩家唯一值
        this.addContent("Progress", progress); //載入進度
    }
}
