package jalsanor.hamastars.magicvr.Event.Action.Object;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * <p>
 * Walking action. It currently has no behavior.
 * </p>
 */
public class ActionWalking
{
	/** *
	 * <p>
	 * Walking action; does nothing.
	 * </p>
	 *
	 * @param actObj
     *            The action object. {@link ActionObject}
	 * @param modelNode
     *            The model which is related to the event trigger object.
	 *
	 */
	public static void act(final ActionObject actObj, ModelNode modelNode)
	{
	}
}
