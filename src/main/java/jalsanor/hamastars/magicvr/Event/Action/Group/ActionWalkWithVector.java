/*
 * Moves one named group along a direction vector at a given speed for a given duration, using a
 * WalkWithVector update behavior. act reads the first vector and two numbers, then resolves the
 * direction with the trigger model for the first group whose identifier matches the target ID. It
 * hands them to walkWithVector, which prepares the group, releases it from the handset, stops
 * other moving behaviors, and reuses or creates the behavior. When the action is marked waiting,
 * the event is held for the duration and act returns true.
 */
package jalsanor.hamastars.magicvr.Event.Action.Group;

import com.jme3.math.Vector3f;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.VectorAttr;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.WalkWithVector;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.EventUtility;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.VectorObject;

public class ActionWalkWithVector
{

    /**
     * This function is called when calling ActionWalkWithVector action.
     * @param action
     * @param event
     * @param triggerModel The current event's trigger model.
     * @param noWaitForModelList The event hasn't done and wait for an trigger model to call it.(such as POIENTER_COLLISION...) 
     */
    public static boolean act(ActionObject action, EventsObject event, ModelNode triggerModel, List<ActionObject> noWaitForModelList)
    {
        VectorObject vectorObject;
        float speed, duration;
        NumberObject numberObject;

        // Two numbers are read by position: index 0 is the speed and index 1 the duration. For
        // example, [2, 5] walks at 2 units per second for 5 seconds.
        vectorObject = action.getVectorList().get(0);
        numberObject = action.getNumberList().get(0);
        speed = numberObject.getNumberValue();
        numberObject = action.getNumberList().get(1);
        duration = numberObject.getNumberValue();

        // Without a vector, no group is changed and act returns false.
        if (vectorObject != null)
        {
            for (GroupNode node : GlobalData.groupObjectList.keySet())
            {
                if (!node.getIdentifier().equals(action.getTargetGroupID()))
                {
                    continue;
                }
                
                // The direction is resolved only after a group has matched. Unlike
                // ActionState.move, the vector is passed on without normalizing.
                Vector3f moveDirection = VectorAttr.getVector(vectorObject, triggerModel);
                if (moveDirection != null)
                {
                    walkWithVector(node, duration, moveDirection, speed);
                    // With waiting set to "Y", the event is held for the walk's duration and act
                    // returns true so the caller knows it is waiting.
                    if (action.getIsWaiting().equals("Y"))
                    {
                        EventUtility.eventWaiting(event, duration, triggerModel, noWaitForModelList);
                        return true;
                    }
                }
                // The loop ends at the first matching group whether or not a direction was
                // resolved, so at most one group is considered.
                break;
            }
        }
        return false;
    }

    private static void walkWithVector(ModelNode model, float duration, Vector3f movingDirection, float speed)
    {
        if (model instanceof GroupNode)
        {
            GroupNode groupNode = (GroupNode) model;
            // createGroup is only called when the group is not already combined.
            if (!groupNode.getIsCombineAll())
            {
                CommonGroupActionEventFunction.createGroup(groupNode);
            }
        }

        // The node is released from the handset and other moving behaviors are stopped, with
        // WalkWithVector's class name passed along, so the lookup below can find one to reuse.
        ModelUtility.removeFromHandset(model);
        ModelUtility.stopMovingBehavior(model, WalkWithVector.class.getName());
        WalkWithVector walkWithVector = null;

        List<RepeatedlyUpdateBasedObject> updateList;
        updateList = model.getRepeatedlyUpdateList();
        // The active update list is searched first, then the new list, so a WalkWithVector in
        // either one is reused instead of a second one being added.
        if (updateList != null)
        {
            for (int i = 0; i < model.getRepeatedlyUpdateList().size(); i++)
            {
                if (model.getRepeatedlyUpdateList().get(i) instanceof WalkWithVector)
                {
                    walkWithVector = (WalkWithVector) model.getRepeatedlyUpdateList().get(i);
                    break;
                }
            }
        }

        if (walkWithVector == null)
        {
            updateList = model.getNewRepeatedlyUpdateList();
            if (updateList != null)
            {
                for (int i = 0; i < model.getNewRepeatedlyUpdateList().size(); i++)
                {
                    if (model.getNewRepeatedlyUpdateList().get(i) instanceof WalkWithVector)
                    {
                        walkWithVector = (WalkWithVector) model.getNewRepeatedlyUpdateList().get(i);
                        break;
                    }
                }
            }
        }
        if (walkWithVector == null)
        {
            // A new behavior is configured and attached without setting a start time in this
            // method.
            walkWithVector = new WalkWithVector();
            walkWithVector.setDuration(duration);
            walkWithVector.setModelNode(model);
            walkWithVector.setMovingDirection(movingDirection);
            walkWithVector.setSpeed(speed);
            model.addRepeatedlyUpdateObject(walkWithVector);
        } else
        {
            // A reused behavior is reset, given the new direction, speed and duration, and
            // restarted from the last frame's elapsed time. Its model is then registered in the
            // require-update list so it is updated again.
            walkWithVector.reset();
            walkWithVector.setDuration(duration);
            walkWithVector.setModelNode(model);
            walkWithVector.setMovingDirection(movingDirection);
            walkWithVector.setSpeed(speed);
            walkWithVector.setStartTime(GlobalData.previousElapsedTime);
            Utility.addModelIntoRequireUpdateObjectList(model);
        }
    }
}
