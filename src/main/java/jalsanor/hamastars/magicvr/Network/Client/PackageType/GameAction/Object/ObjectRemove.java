/*
 * Builds the "objectRemove" TCP package naming one model node by identifier and the local player
 * who requests its removal.
 */
package jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object;

import jalsanor.hamastars.magicvr.Network.TCPPackage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class ObjectRemove extends TCPPackage
{

    public ObjectRemove(ModelNode objectToRemove)
    {
        super("objectRemove");
        this.addContent("PlayerID", GlobalData.playerID);
        this.addContent("ObjectID", objectToRemove.getIdentifier());
    }

}
