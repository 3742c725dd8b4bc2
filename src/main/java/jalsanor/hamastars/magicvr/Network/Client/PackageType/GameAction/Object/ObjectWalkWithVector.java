/*
 * Builds the "objectWalkWithVector" TCP package, which asks for an object to move along a
 * direction at a given speed for a given duration from a start time. The local player's ID and the
 * object's identifier are sent with it.
 */
package jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Network.TCPPackage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class ObjectWalkWithVector extends TCPPackage
{

    public ObjectWalkWithVector(ModelNode object, float duration, Vector3f direction, float speed, long startTime)
    {
        super("objectWalkWithVector");
        this.addContent("PlayerID", GlobalData.playerID);
        this.addContent("ObjectID", object.getIdentifier());
        // Unlike ObjectState, the numbers are passed to addContent as float and long values rather
        // than as concatenated strings.
        this.addContent("Duration", duration);
        // The direction components are sent as given. Nothing here normalises the vector or checks
        // it for null, so callers must supply one.
        this.addContent("DirectionX", direction.x);
        this.addContent("DirectionY", direction.y);
        this.addContent("DirectionZ", direction.z);
        this.addContent("Speed", speed);
        this.addContent("StartTime", startTime);
    }

}
