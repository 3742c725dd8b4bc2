/*
 * Starts a SurroundLocation update behavior on one named group, configured with the action's
 * rotate direction, a speed, a location and the trigger model. act reads the first location and
 * the first number and finds the first group whose identifier matches the target ID. It passes
 * them to surround, which prepares the group, releases it from the handset, stops other moving
 * behaviors, and then reconfigures an existing SurroundLocation or creates one. No duration is set
 * and the event is never put on hold, so act returns nothing.
 */
package jalsanor.hamastars.magicvr.Event.Action.Group;

import java.util.List;

import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.SurroundLocation;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;

public class ActionSurround
{

    /**
     * This function is called when calling ActionSurround action.
     *
     * @param action
     * @param triggerModel The current event's trigger model.
     */
    public static void act(ActionObject action, ModelNode triggerModel)
    {
        LocationObject locationObject = null;
        NumberObject numberObject = null;

        // Only the first location and the first number are used; the number is passed on as the
        // speed.
        locationObject = action.getLocationList().get(0);
        numberObject = action.getNumberList().get(0);

        // If either value is missing, no group is changed.
        if (locationObject == null || numberObject == null)
        { // speed, location value must exist
            return;
        }
        for (GroupNode node : GlobalData.groupObjectList.keySet())
        {
            if (!node.getIdentifier().equals(action.getTargetGroupID()))
            {
                continue;
            }
            // The trigger model is stored on the behavior as anObject together with the location
            // object itself, not a resolved position.
            surround(node, action.getRotateDirection(), numberObject.getNumberValue(), locationObject, triggerModel);
            break;
        }
    }


    private static void surround(ModelNode model, String rotateDirection, float speed, LocationObject locationObject, ModelNode anObject)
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
        // SurroundLocation's class name passed along, before the lookup for one to reuse.
        ModelUtility.removeFromHandset(model);
        ModelUtility.stopMovingBehavior(model, SurroundLocation.class.getName());
        SurroundLocation surroundLocation = null;

        List<RepeatedlyUpdateBasedObject> updateList;
        updateList = model.getRepeatedlyUpdateList();
        // The active update list is searched first, then the new list, so at most one
        // SurroundLocation is kept per node.
        if (updateList != null)
        {
            for (int i = 0; i < model.getRepeatedlyUpdateList().size(); i++)
            {
                if (model.getRepeatedlyUpdateList().get(i) instanceof SurroundLocation)
                {
                    surroundLocation = (SurroundLocation) model.getRepeatedlyUpdateList().get(i);
                    break;
                }
            }
        }

        if (surroundLocation == null)
        {
            updateList = model.getNewRepeatedlyUpdateList();
            if (updateList != null)
            {
                for (int i = 0; i < model.getNewRepeatedlyUpdateList().size(); i++)
                {
                    if (model.getNewRepeatedlyUpdateList().get(i) instanceof SurroundLocation)
                    {
                        surroundLocation = (SurroundLocation) model.getNewRepeatedlyUpdateList().get(i);
                        break;
                    }
                }
            }
        }
        if (surroundLocation == null)
        {
            surroundLocation = new SurroundLocation();
            surroundLocation.setModelNode(model);
            surroundLocation.setRotateDirection(rotateDirection);
            surroundLocation.setSpeed(speed);
            surroundLocation.setLocationObject(locationObject);
            surroundLocation.setAnObject(anObject);
            model.addRepeatedlyUpdateObject(surroundLocation);
        } else
        {
            // A reused behavior is reset, given the new settings and its model registered for
            // updates again; unlike the timed actions, no start time is set here.
            surroundLocation.reset();
            surroundLocation.setModelNode(model);
            surroundLocation.setRotateDirection(rotateDirection);
            surroundLocation.setSpeed(speed);
            surroundLocation.setLocationObject(locationObject);
            surroundLocation.setAnObject(anObject);
            Utility.addModelIntoRequireUpdateObjectList(model);
        }


    }
}
