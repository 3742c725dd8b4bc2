/*
 * Applies a combined move, scale, rotation and optional color change to one named group, either at
 * once when the duration is zero or over time through per-frame update behaviors attached to the
 * node. act resolves the target location, rotation, scale, color and duration from the action. It
 * finds the first GroupNode key in GlobalData.groupObjectList whose identifier equals the action's
 * target group ID and hands it to the four helpers. For a timed change, each helper stops
 * competing behaviors, then looks for an existing behavior of its own class, first in the node's
 * current update list and then in its new list. It reconfigures and restarts that behavior from
 * GlobalData.previousElapsedTime, or creates and attaches a fresh one. When the action is marked
 * waiting, the event is held for the same duration and act returns true.
 */
package jalsanor.hamastars.magicvr.Event.Action.Group;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.RotateAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.ScaleAttr;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelChangeColor;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelRotation;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelScale;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.WalkWithVector;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.EventUtility;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.RotateObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ScaleObject;

/**
 * Holds only static methods; act is the entry point and the four private helpers each own one kind
 * of change.
 */
public class ActionState
{

    /**
     * This function is called when calling ActionState action.
     * @param action
     * @param event
     * @param triggerModel The current event's trigger model.
     * @param noWaitForModelList The event hasn't done and wait for an trigger model to call it.(such as POIENTER_COLLISION...) 
     */
    public static boolean act (ActionObject action, EventsObject event, ModelNode triggerModel, List<ActionObject> noWaitForModelList)
    {
        LocationObject locationObject;
        ScaleObject scaleObject;
        RotateObject rotateObject;
        NumberObject numberObject;
        // Only the first location entry is read; any further entries in the list are ignored.
        locationObject = action.getLocationList().get(0);
        scaleObject = action.getScale();
        rotateObject = action.getRotate();

        // All three attributes are required; if any is missing, nothing is changed and act returns
        // false, so the event is not put on hold.
        if (locationObject == null || scaleObject == null || rotateObject == null)
        { // scale, rotate, location value must exist
            return false;
        }
        // Each value is resolved with the trigger model passed in, and any of the three may still
        // come back null, which is checked before anything is applied.
        Vector3f moveToLocation = LocationAttr.getLocation(locationObject, triggerModel);
        Quaternion rotateQuaternion = RotateAttr.getRotation(rotateObject, triggerModel);
        Vector3f scaleVector = ScaleAttr.getScale(scaleObject, null, triggerModel);
        ColorRGBA targetColor = null;
        // Judge target color. If end value is exist, parse string value to ColorRGBA, otherwise define targetColor is null. 
        if (action.getColor().contains(","))
        {
            String[] colors = action.getColor().split(",");
            if (colors.length >= 4)
            {
                targetColor = new ColorRGBA(Float.parseFloat(colors[0]), Float.parseFloat(colors[1]), Float.parseFloat(colors[2]), Float.parseFloat(colors[3]));
            }
        }
        // Without a number list the duration stays 0, which makes every helper apply its change
        // immediately instead of animating it; only the first number is read.
        float duration = 0;
        if (action.getNumberList() != null)
        {
            numberObject = action.getNumberList().get(0);
            duration = numberObject.getNumberValue();
        }


        // If any resolved value is null, no group is touched and act returns false.
        if (moveToLocation != null && rotateQuaternion != null && scaleVector != null)
        {
            // The search stops at the first group whose identifier matches the target ID, so at
            // most one group is changed.
            for (GroupNode node : GlobalData.groupObjectList.keySet())
            {
                if (node.getIdentifier().equals(action.getTargetGroupID()))
                {
                    // The matched group goes through createGroup before the four changes are
                    // applied to it.
                    CommonGroupActionEventFunction.createGroup(node);

                    // Do actions in the same time, no matter valid not.
                    move(node, duration, moveToLocation, action);
                    scale(node, duration, scaleVector);
                    rotate(node, duration, rotateQuaternion, rotateObject);
                    // Color is only changed when a complete four-part color was parsed above;
                    // move, scale and rotate always run.
                    if (targetColor != null)
                    {
                        changeColor(node, duration, targetColor);
                    }
                    // With waiting set to "Y", the event is held for the same duration as the
                    // transforms and act returns true. Otherwise the loop ends and act returns
                    // false even though the changes were applied.
                    if (action.getIsWaiting().equals("Y"))
                    {
                        EventUtility.eventWaiting(event, duration, triggerModel, noWaitForModelList);
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Brings the node's world position to moveToLocation, either by jumping there when duration is
     * 0 or by attaching a WalkWithVector behavior. That behavior moves it in a straight line at
     * the constant speed needed to arrive after duration seconds.
     */
    private static void move(ModelNode model, float duration, Vector3f moveToLocation, ActionObject action)
    {
        if (model instanceof GroupNode)
        {
            ((GroupNode) model).getIsCombineAll();
        }
        if (duration == 0)
        {
            // A non-empty locked-axis string sends the target through lockedAxisResult together
            // with the model before any offset is computed.
            if (!action.getLockedAxis().equals(""))
            {
                moveToLocation = Utility.lockedAxisResult(moveToLocation, action.getLockedAxis(), model);
            }
            // The node is released from the handset and its moving behaviors are stopped, so
            // nothing keeps moving it after the jump.
            ModelUtility.removeFromHandset(model);
            ModelUtility.stopMovingBehavior(model);
            {
                // The world-space offset from the current position to the target is added to the
                // local translation. For example, world (2,0,0), local (1,0,0) and target (5,0,0)
                // give offset (3,0,0) and new local (4,0,0).
                Vector3f changedBackVector = moveToLocation.add(model.getWorldTranslation().mult(-1));
                model.setLocation(model.getLocalTranslation().add(changedBackVector));
            }
        } else
        {
            if (!action.getLockedAxis().equals(""))
            {
                moveToLocation = Utility.lockedAxisResult(moveToLocation, action.getLockedAxis(), model);
            }
            // Speed is distance divided by duration, so 6 units over 2 seconds gives 3 units per
            // second. The direction is the normalized difference between target and current world
            // position.
            float speed = (float) MathUtility.getDistance(model.getWorldTranslation(), moveToLocation) / duration;
            Vector3f movingDirection = (new Vector3f(moveToLocation.add(model.getWorldTranslation().mult(-1)))).normalize();

            // Other moving behaviors are stopped, with WalkWithVector's class name passed along;
            // the search below then looks for a WalkWithVector to reuse.
            ModelUtility.stopMovingBehavior(model, WalkWithVector.class.getName());
            WalkWithVector walkWithVector = null;
            List<RepeatedlyUpdateBasedObject> updateList;
            updateList = model.getRepeatedlyUpdateList();
            // The active update list is searched first, then the new list, so a WalkWithVector
            // sitting in either one is reused instead of a second one being created.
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
                // A fresh behavior is only configured and attached here; no start time is set on
                // it in this method.
                walkWithVector = new WalkWithVector();
                walkWithVector.setDuration(duration);
                walkWithVector.setModelNode(model);
                walkWithVector.setMovingDirection(movingDirection);
                walkWithVector.setSpeed(speed);
                model.addRepeatedlyUpdateObject(walkWithVector);
            } else
            {
                // A reused behavior is reset, given the new values and the last frame's elapsed
                // time as its start. The model is then registered in the require-update list so it
                // is updated again.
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

    /**
     * Scales the node by multiplying its current scale component-wise by the given vector. For
     * example, scale (2,2,2) times (0.5,1,3) gives (1,2,6). The change is applied at once when
     * duration is 0, and otherwise through a ModelScale behavior.
     */
    private static void scale(ModelNode model, float duration, Vector3f scaleVectorValue)
    {
        if (model instanceof GroupNode)
        {
            ((GroupNode) model).getIsCombineAll();
        }
        if (duration == 0)
        {
            Vector3f targetScaleVector = model.getScale().mult(scaleVectorValue);
            ModelUtility.stopScaleBehavior(model);
            {
                model.setScale(targetScaleVector);
            }
        } else
        {
            // Other scale behaviors are stopped, with ModelScale's class name passed along; the
            // lookup below then searches for a ModelScale to reuse.
            ModelUtility.stopScaleBehavior(model, ModelScale.class.getName());
            ModelScale scaleBehavior = null;

            List<RepeatedlyUpdateBasedObject> updateList;
            updateList = model.getRepeatedlyUpdateList();
            // The lookup checks the active list first and then the new list, as in move.
            if (updateList != null)
            {
                for (int i = 0; i < model.getRepeatedlyUpdateList().size(); i++)
                {
                    if (model.getRepeatedlyUpdateList().get(i) instanceof ModelScale)
                    {
                        scaleBehavior = (ModelScale) model.getRepeatedlyUpdateList().get(i);
                        break;
                    }
                }
            }

            if (scaleBehavior == null)
            {
                updateList = model.getNewRepeatedlyUpdateList();
                if (updateList != null)
                {
                    for (int i = 0; i < model.getNewRepeatedlyUpdateList().size(); i++)
                    {
                        if (model.getNewRepeatedlyUpdateList().get(i) instanceof ModelScale)
                        {
                            scaleBehavior = (ModelScale) model.getNewRepeatedlyUpdateList().get(i);
                            break;
                        }
                    }
                }
            }

            // The target is taken from the scale the node has at call time, so replacing a running
            // scale animation multiplies whatever scale has been reached so far.
            Vector3f targetScaleVector = model.getScale().mult(scaleVectorValue);
            if (scaleBehavior == null)
            {
                scaleBehavior = new ModelScale();
                scaleBehavior.setDuration(duration);
                scaleBehavior.setModelNode(model);
                scaleBehavior.setScaleVector(targetScaleVector);
                model.addRepeatedlyUpdateObject(scaleBehavior);
            } else
            {
                // A reused ModelScale is reset, reconfigured, restarted from the last elapsed time
                // and its model registered for updates again.
                scaleBehavior.reset();
                scaleBehavior.setDuration(duration);
                scaleBehavior.setModelNode(model);
                scaleBehavior.setScaleVector(targetScaleVector);
                scaleBehavior.setStartTime(GlobalData.previousElapsedTime);
                Utility.addModelIntoRequireUpdateObjectList(model);
            }
        }
    }

    /**
     * Sets the node's rotation either immediately or through a ModelRotation behavior. The rotate
     * type "axisRotate" composes the given quaternion with the current rotation (current times
     * value); any other type uses the given quaternion as the absolute target.
     */
    private static void rotate(ModelNode model, float duration, Quaternion rotationQuaternionValue, RotateObject rotateObject)
    {
        if (model instanceof GroupNode)
        {
            ((GroupNode) model).getIsCombineAll();
        }
        Quaternion targetRotationQuaternion;
        if (duration == 0)
        {
            ModelUtility.stopRotateBehavior(model);
            {
                // With "axisRotate" the rotation is relative to the current one; for example, a
                // 90° turn applied twice ends 180° from the start. Other types always end at the
                // same orientation.
                if (rotateObject.getType().equals("axisRotate"))
                {
                    targetRotationQuaternion = model.getRotation().mult(rotationQuaternionValue);
                } else
                {
                    targetRotationQuaternion = rotationQuaternionValue;
                }
            }
            model.setRotation(targetRotationQuaternion);
            
            // After an instant rotation, a model that is physical and has an entry in
            // physicsRigidBodylMap gets its collision body reset. Timed rotations do not do this
            // here.
            if(model.getIsPhysicalEnabled() && GlobalData.physicsRigidBodylMap.containsKey(model))
            {
                ModelUtility.resetModelCollisionBody(model);
            }
        } else
        {
            // Other rotate behaviors are stopped, with ModelRotation's class name passed along;
            // the lookup then searches both update lists for a ModelRotation.
            ModelUtility.stopRotateBehavior(model, ModelRotation.class.getName());
            ModelRotation rotationBehavior = null;

            List<RepeatedlyUpdateBasedObject> updateList;
            updateList = model.getRepeatedlyUpdateList();
            if (updateList != null)
            {
                for (int i = 0; i < model.getRepeatedlyUpdateList().size(); i++)
                {
                    if (model.getRepeatedlyUpdateList().get(i) instanceof ModelRotation)
                    {
                        rotationBehavior = (ModelRotation) model.getRepeatedlyUpdateList().get(i);
                        break;
                    }
                }
            }

            if (rotationBehavior == null)
            {
                updateList = model.getNewRepeatedlyUpdateList();
                if (updateList != null)
                {
                    for (int i = 0; i < model.getNewRepeatedlyUpdateList().size(); i++)
                    {
                        if (model.getNewRepeatedlyUpdateList().get(i) instanceof ModelRotation)
                        {
                            rotationBehavior = (ModelRotation) model.getNewRepeatedlyUpdateList().get(i);
                            break;
                        }
                    }
                }
            }

            if (rotationBehavior == null)
            {
                rotationBehavior = new ModelRotation();
                rotationBehavior.setDuration(duration);
                rotationBehavior.setModelNode(model);
                    // The target is fixed when the behavior is set up, using the rotation the node
                    // has at this moment for the relative case.
                    if (rotateObject.getType().equals("axisRotate"))
                    {
                        rotationBehavior.setRotateQuaternion(model.getRotation().mult(rotationQuaternionValue));
                    } else
                    {
                        rotationBehavior.setRotateQuaternion(rotationQuaternionValue);
                    }
                model.addRepeatedlyUpdateObject(rotationBehavior);
            } else
            {
                // A reused ModelRotation is reset and given the new target, duration and model
                // before its start time is set to the last elapsed time.
                rotationBehavior.reset();
                rotationBehavior.setDuration(duration);
                rotationBehavior.setModelNode(model);
                    if (rotateObject.getType().equals("axisRotate"))
                    {
                        rotationBehavior.setRotateQuaternion(model.getRotation().mult(rotationQuaternionValue));
                    } else
                    {
                        rotationBehavior.setRotateQuaternion(rotationQuaternionValue);
                    }
                model.addRepeatedlyUpdateObject(rotationBehavior);

                rotationBehavior.setStartTime(GlobalData.previousElapsedTime);
                Utility.addModelIntoRequireUpdateObjectList(model);
            }
        }
    }

    /**
     * For a group node, the color change is not applied to the node itself. It is handed on to
     * every member listed under that group in GlobalData.groupObjectList, recursing again for
     * members that are groups. Only non-group models receive a color or a ModelChangeColor
     * behavior.
     */
    private static void changeColor(ModelNode model, float duration, ColorRGBA targetColor)
    {
        ModelChangeColor colorBehavior;
        if (model instanceof GroupNode)
        {
            List<ModelNode> subObjectList;
            GroupNode keyGroup = (GroupNode) model;
            subObjectList = GlobalData.groupObjectList.get(keyGroup);
            for (ModelNode node : subObjectList)
            {
                changeColor(node, duration, targetColor);
            }
            return;
        }
        // An instant change first drops any ModelChangeColor found in the active update list, so a
        // running fade does not keep changing the color afterwards. The new list is not checked on
        // this path.
        if (duration == 0)//turn color immediately
        {

            List<RepeatedlyUpdateBasedObject> updateList;
            updateList = model.getRepeatedlyUpdateList();
            if (updateList != null)
            {
                for (RepeatedlyUpdateBasedObject obj2 : model.getRepeatedlyUpdateList())
                {
                    if (obj2 instanceof ModelChangeColor)
                    {
                        model.removeRepeatedlyUpdateObject(obj2);
                    }
                }
            }

            model.setObjectColor(targetColor);
        } else
        {
            // A timed change reuses an existing ModelChangeColor from the active list or the new
            // list, or creates one, following the same pattern as the other helpers.
            colorBehavior = null;
            List<RepeatedlyUpdateBasedObject> updateList;
            updateList = model.getRepeatedlyUpdateList();
            if (updateList != null)
            {
                for (int i = 0; i < model.getRepeatedlyUpdateList().size(); i++)
                {
                    if (model.getRepeatedlyUpdateList().get(i) instanceof ModelChangeColor)
                    {
                        colorBehavior = (ModelChangeColor) model.getRepeatedlyUpdateList().get(i);
                        break;
                    }
                }
            }

            if (colorBehavior == null)
            {
                updateList = model.getNewRepeatedlyUpdateList();
                if (updateList != null)
                {
                    for (int i = 0; i < model.getNewRepeatedlyUpdateList().size(); i++)
                    {
                        if (model.getNewRepeatedlyUpdateList().get(i) instanceof ModelChangeColor)
                        {
                            colorBehavior = (ModelChangeColor) model.getNewRepeatedlyUpdateList().get(i);
                            break;
                        }
                    }
                }
            }
            if (colorBehavior == null)
            {
                colorBehavior = new ModelChangeColor();
                colorBehavior.setDuration(duration);
                colorBehavior.setModelNode(model);
                colorBehavior.setColor(targetColor);
                model.addRepeatedlyUpdateObject(colorBehavior);
            } else
            {
                // A reused behavior is reset, given the new color and duration, restarted from the
                // last elapsed time and its model registered for updates again.
                colorBehavior.reset();
                colorBehavior.setDuration(duration);
                colorBehavior.setModelNode(model);
                colorBehavior.setColor(targetColor);
                colorBehavior.setStartTime(GlobalData.previousElapsedTime);
                Utility.addModelIntoRequireUpdateObjectList(model);
            }

        }
    }
}
