/*
 * Builds the "objectRestoreTexture" TCP package, which identifies one object and the local player
 * so that object's texture can be restored.
 */
package jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object;

import jalsanor.hamastars.magicvr.Network.TCPPackage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class ObjectRestoreTexture extends TCPPackage
{

    public ObjectRestoreTexture(ModelNode objectToRestore)
    {
        super("objectRestoreTexture");
        this.addContent("PlayerID", GlobalData.playerID);
        this.addContent("ObjectID", objectToRestore.getIdentifier());
    }

}
