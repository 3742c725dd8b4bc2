/*
 * Turns the local player toward a location named by an action. The first location is resolved
 * relative to the triggering model, and a LookAtLocation with a fixed 0.5 duration is added to the
 * player's repeatedly-updated objects. Nothing happens if the location does not resolve.
 */
package jalsanor.hamastars.magicvr.Event.Action.Player;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Player.LookAtLocation;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;

public class ActionLookAt {
    public static void act(ActionObject anActionObject, ModelNode anObject) {
        LocationObject targetLocation = anActionObject.getLocationList().get(0);
        if (targetLocation != null) {
            Vector3f targetPosition = LocationAttr.getLocation(targetLocation, anObject);
            if (targetPosition != null) {
                LookAtLocation aLookAtLocation = new LookAtLocation();
                aLookAtLocation.setDuration(0.5f);
                aLookAtLocation.setPlayerObject(GlobalData.selfPlayer);
                aLookAtLocation.setTargetLocation(targetPosition);
                GlobalData.selfPlayer.addRepeatedlyUpdateObject(aLookAtLocation);
            }
        }
    }
}
