/*
 * Builds the "objectIsEnvironment" TCP package that marks one object as environment or not, tagged
 * with the local player's ID.
 */
package jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object;

import jalsanor.hamastars.magicvr.Network.TCPPackage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class ObjectIsEnvironment extends TCPPackage
{

    public ObjectIsEnvironment(ModelNode objectToMark, String yesOrNo)
    {
        super("objectIsEnvironment");
        this.addContent("PlayerID", GlobalData.playerID);
        this.addContent("ObjectID", objectToMark.getIdentifier());
        // The yes/no text is passed through unchecked, so callers decide which values the receiver
        // will see.
        this.addContent("YorN", yesOrNo);
    }

}
