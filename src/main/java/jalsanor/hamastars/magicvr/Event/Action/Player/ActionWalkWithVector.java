/*
 * Walks the local player along a vector named by an action for a set time. The first vector is
 * resolved relative to the triggering model, the first number is the speed and the second is the
 * duration. A WalkWithVector with those values is attached to the player, and earlier walks are
 * not removed. With the waiting flag set, the remaining actions go to EventUtility.eventWaiting
 * for that duration and the method returns true.
 */
package jalsanor.hamastars.magicvr.Event.Action.Player;

import com.jme3.math.Vector3f;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.VectorAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Player.WalkWithVector;
import jalsanor.hamastars.magicvr.Utility.EventUtility;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.VectorObject;

public class ActionWalkWithVector {
    public static boolean act(ActionObject anActionObject, EventsObject anEventsObject, ModelNode anObject, List<ActionObject> remainingActionList) {
        VectorObject movingVector = anActionObject.getVectorList().get(0);
        // Both numbers are read before the vector is checked, so the number list needs at least
        // two entries even when the vector is null.
        NumberObject speed = anActionObject.getNumberList().get(0);
        float moveSpeed = speed.getNumberValue();
        NumberObject duration = anActionObject.getNumberList().get(1);
        float time = duration.getNumberValue();
        if (movingVector != null) {
            Vector3f targetVector = VectorAttr.getVector(movingVector, anObject);
            if (targetVector != null) {
                WalkWithVector aWalkWithVector = new WalkWithVector();
                aWalkWithVector.setDuration(time);
                aWalkWithVector.setPlayerObject(GlobalData.selfPlayer);
                // The resolved vector is passed as it is; unlike ActionMove, no normalization is
                // done here.
                aWalkWithVector.setMovingDirection(targetVector);
                aWalkWithVector.setSpeed(moveSpeed);
                GlobalData.selfPlayer.addRepeatedlyUpdateObject(aWalkWithVector);
                if (anActionObject.getIsWaiting().equals("Y")) {
                    EventUtility.eventWaiting(anEventsObject, time, anObject, remainingActionList);
                    return true;
                }
            }
        }
        return false;
    }
}
