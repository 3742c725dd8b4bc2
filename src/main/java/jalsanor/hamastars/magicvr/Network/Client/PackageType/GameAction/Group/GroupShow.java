/*
 * Builds the "groupShow" TCP package that asks for a group to be shown, tagging the request with
 * the local player's ID and the group's identifier.
 */
package jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Group;

import jalsanor.hamastars.magicvr.Network.TCPPackage;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class GroupShow extends TCPPackage
{

    public GroupShow(GroupNode groupToShow)
    {
        super("groupShow");
        this.addContent("PlayerID", GlobalData.playerID);
        this.addContent("GroupID", groupToShow.getIdentifier());
    }

}
