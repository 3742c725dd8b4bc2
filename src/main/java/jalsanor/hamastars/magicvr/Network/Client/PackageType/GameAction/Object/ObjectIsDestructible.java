/*
 * Builds the "objectIsDestructible" TCP package that sets or clears one object's destructible
 * flag, tagged with the local player's ID.
 */
package jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object;

import jalsanor.hamastars.magicvr.Network.TCPPackage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class ObjectIsDestructible extends TCPPackage
{

    public ObjectIsDestructible(ModelNode objectToMark, String yesOrNo)
    {
        super("objectIsDestructible");
        this.addContent("PlayerID", GlobalData.playerID);
        this.addContent("ObjectID", objectToMark.getIdentifier());
        // The flag string is sent exactly as the caller passes it; nothing here limits it to "Y"
        // or "N".
        this.addContent("YorN", yesOrNo);
    }

}
