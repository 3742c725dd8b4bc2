/*
 * Moves the local player to a location named by an action, either at once or over a duration. The
 * first location is resolved relative to the triggering model, and the first number, if there is
 * one, gives the duration. A zero duration places the player on the nearest surface below the
 * target. Otherwise a WalkWithVector covers the distance at constant speed. With the waiting flag
 * set, the rest of the event goes to EventUtility.eventWaiting and the method returns true;
 * otherwise it returns false.
 */
package jalsanor.hamastars.magicvr.Event.Action.Player;

import com.jme3.collision.CollisionResult;
import com.jme3.collision.CollisionResults;
import com.jme3.math.Ray;
import com.jme3.math.Vector3f;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Player.WalkWithVector;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.EventUtility;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;

public class ActionMove {
    public static boolean act(ActionObject anActionObject, EventsObject anEventsObject, ModelNode anObject, List<ActionObject> remainingActionList) {
        LocationObject targetLocation = anActionObject.getLocationList().get(0);
        if (targetLocation != null) {
            Vector3f targetPosition = LocationAttr.getLocation(targetLocation, anObject);
            float time;
            // Without a number list the duration is zero, so the move becomes an instant
            // placement.
            if (anActionObject.getNumberList() != null) {
                NumberObject duration = anActionObject.getNumberList().get(0);
                time = duration.getNumberValue();
            } else {
                time = 0.f;
            }
            if (targetPosition != null) {
                // Walks already attached to the player are removed before the new move starts.
                if (GlobalData.selfPlayer.getRepeatedlyUpdateList() != null) {
                    for (RepeatedlyUpdateBasedObject aRepeatedlyUpdateObject : GlobalData.selfPlayer.getRepeatedlyUpdateList()) {
                        if (aRepeatedlyUpdateObject instanceof WalkWithVector) {
                            GlobalData.selfPlayer.removeRepeatedlyUpdateObject(aRepeatedlyUpdateObject);
                        }
                    }
                }
                if (time == 0.f) {
                    //-Y direction collision check
                    Ray aRay = new Ray(targetPosition.add(0.f, 0.001f, 0.f), new Vector3f(0.f, -1.f, 0.f));
                    CollisionResults results = new CollisionResults();
                    GlobalData.physicalNode.collideWith(aRay, results);
                    // With no hit below, the player is placed at the target as resolved.
                    if (results.size() > 0) {
                        //Find the closest object
                        CollisionResult aCollisionResult = results.getClosestCollision();
                        targetPosition = aCollisionResult.getContactPoint();
                    }
                    GlobalData.selfPlayer.setLocation(targetPosition);
                } else {
                    // Speed is distance over time. A target 10 units away with a duration of 2
                    // gives a speed of 5, along the normalized direction from the player's current
                    // location to the target.
                    float distance = (float) MathUtility.getDistance(GlobalData.selfPlayer.getLocation(), targetPosition);
                    float speed = distance / time;
                    Vector3f movingDirection = new Vector3f(targetPosition.add(GlobalData.selfPlayer.getLocation().mult(-1.f))).normalize();
                    jalsanor.hamastars.magicvr.RepeatedlyUpdate.Player.WalkWithVector aWalkWithVector = new jalsanor.hamastars.magicvr.RepeatedlyUpdate.Player.WalkWithVector();
                    aWalkWithVector.setDuration(time);
                    aWalkWithVector.setPlayerObject(GlobalData.selfPlayer);
                    aWalkWithVector.setMovingDirection(movingDirection);
                    aWalkWithVector.setSpeed(speed);
                    GlobalData.selfPlayer.addRepeatedlyUpdateObject(aWalkWithVector);
                }
                // Waiting uses the same duration, so an instant move with waiting set still hands
                // the remaining actions to eventWaiting, with a time of zero.
                if (anActionObject.getIsWaiting().equals("Y")) {
                    EventUtility.eventWaiting(anEventsObject, time, anObject, remainingActionList);
                    return true;
                }
            }
        }
        return false;
    }
}
