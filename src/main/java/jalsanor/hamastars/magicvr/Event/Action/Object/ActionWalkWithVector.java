package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.VectorAttr;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectWalkWithVector;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.WalkWithVector;
import jalsanor.hamastars.magicvr.Utility.EventUtility;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.VectorObject;

public class ActionWalkWithVector {

	/** *
	 * <p>Walk by using vector. </p>
	 *
	 * <p>
	 * 1. Stop the moving object at the same time. <br>
	 * 2. Add a "WalkWithVector" into the moving object. <br>
	 * </p>
	 *
	 * @param actObj The action object. <br>
	 * @param modelNode The model node to be added.<br>
	 *
	 */

	public static boolean act(ActionObject actObj, EventsObject eventsObj, ModelNode modelNode, List<ActionObject> waitingActionList)
	{
		// The first vector, object and number, and the second number, are read by position. The
		// parsed action must supply them in that order.
		VectorObject vectorAttr = actObj.getVectorList().get(0);
		ObjectObject objectAttr = actObj.getObjectList().get(0);
		NumberObject objectSpeedAttr = actObj.getNumberList().get(0);
		NumberObject completedRateAttr = actObj.getNumberList().get(1);

		// Both number values are read before the null checks, so a missing number fails here even
		// when the method would otherwise return false.
		float objectSpeed = objectSpeedAttr.getNumberValue();
		float completedRate = completedRateAttr.getNumberValue();

		if(vectorAttr != null && objectAttr != null)
		{
			// Get the object information from the parameter.
			Node object = ObjectAttr.getObject(objectAttr, modelNode);
			Vector3f movingVector = VectorAttr.getVector(vectorAttr,modelNode);

			if(movingVector != null && object != null && object instanceof ModelNode)
			{
				ModelNode model = (ModelNode) object;

				// Action.
				action(model, completedRate, movingVector, objectSpeed, GlobalData.previousElapsedTime);

				// Send to server.
				SendMessage.sendTCPMessage(new ObjectWalkWithVector(model, completedRate, movingVector, objectSpeed, GlobalData.previousElapsedTime).toEncodedString());

				// Returns true only when the action waits; the caller uses this to hold the
				// remaining actions in waitingActionList until completedRate has passed.
				if(actObj.getIsWaiting().equals("Y")){
					// Waiting
					EventUtility.eventWaiting(eventsObj, completedRate, modelNode, waitingActionList);
					return true;
				}
			}
		}
		return false;
	}

	/** *
	 * <p>Action of client.</p>
	 *
	 * <p>
	 * 1. Stop the moving object and the movement. <br>
	 * 2. Create or modify an object in order to walk by using vector. <br>
	 * </p>
	 *
	 * @param modelNode The model information.<br>
	 * @param completedRate The rate to complete the action.<br>
	 * @param movingVector The moving direction of the model.<br>
	 * @param objectSpeed The moving speed of the model.<br>
	 * @param updateTime The time to start walking.<br>
	 *
	 */

	public static void action(ModelNode modelNode, float completedRate, Vector3f movingVector, float objectSpeed, long updateTime)
	{
		// Stop the model motion before starting the action.
		ModelUtility.removeFromHandset(modelNode);
		// Other moving behaviours are stopped, but WalkWithVector is kept so that an existing
		// instance can be found below and reused.
		ModelUtility.stopMovingBehavior(modelNode, WalkWithVector.class.getName());
		WalkWithVector walkWithVectorObj = null;

		if (modelNode.getRepeatedlyUpdateList() != null)
		{
			for (int i = 0; i < modelNode.getRepeatedlyUpdateList().size(); i++)
			{
				if (modelNode.getRepeatedlyUpdateList().get(i) instanceof WalkWithVector)
				{
					walkWithVectorObj = (WalkWithVector) modelNode.getRepeatedlyUpdateList().get(i);
					break;
				}
			}
		}

		// An instance added in this same frame may still be in the pending list, so it is searched
		// too to avoid adding a second walker.
		if (walkWithVectorObj == null && modelNode.getNewRepeatedlyUpdateList() != null) // Handle the newly added repeatedly update object(s).
		{
			for (int i = 0; i < modelNode.getNewRepeatedlyUpdateList().size(); i++)
			{
				if(modelNode.getNewRepeatedlyUpdateList().get(i) instanceof WalkWithVector)
				{
					walkWithVectorObj = (WalkWithVector) modelNode.getNewRepeatedlyUpdateList().get(i);
					break;
				}
			}
		}

		if (walkWithVectorObj == null)
		{
			// Create a walkWithVector object.
			WalkWithVector walkWithVector = new WalkWithVector();
			walkWithVector.setDuration(completedRate);
			walkWithVector.setModelNode(modelNode);
			walkWithVector.setMovingDirection(movingVector);
			walkWithVector.setSpeed(objectSpeed);

			modelNode.addRepeatedlyUpdateObject(walkWithVector);
		}
		else
		{
			// A reused walker is reset and given a new start time. It is then registered again for
			// updating, because a finished walker may have been dropped from the update list.
			walkWithVectorObj.reset();

			walkWithVectorObj.setDuration(completedRate);
			walkWithVectorObj.setModelNode(modelNode);
			walkWithVectorObj.setMovingDirection(movingVector);
			walkWithVectorObj.setSpeed(objectSpeed);
			walkWithVectorObj.setStartTime(GlobalData.previousElapsedTime);
			Utility.addModelIntoRequireUpdateObjectList(modelNode);
		}
	}
}
