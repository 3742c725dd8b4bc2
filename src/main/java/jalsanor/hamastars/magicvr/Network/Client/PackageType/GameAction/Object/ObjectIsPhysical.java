/*
 * Builds the "objectIsPhysical" TCP package that switches one object's physical flag, sent with
 * the local player's ID.
 */
package jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object;

import jalsanor.hamastars.magicvr.Network.TCPPackage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class ObjectIsPhysical extends TCPPackage
{

    public ObjectIsPhysical(ModelNode objectToMark, String yesOrNo)
    {
        super("objectIsPhysical");
        this.addContent("PlayerID", GlobalData.playerID);
        this.addContent("ObjectID", objectToMark.getIdentifier());
        // The flag goes out as given under the YorN key; this class does not validate or convert
        // it.
        this.addContent("YorN", yesOrNo);
    }

}
