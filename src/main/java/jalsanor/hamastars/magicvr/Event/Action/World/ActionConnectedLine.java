/*
 * Builds a LineNode from an action and sets its two ends from the action's first and second
 * location entries, resolved against the given model node. The line's first constructor argument
 * is the action's first number, and its colour comes from the action's colour string through
 * Utility.stringToColor. The new node is stored as the latest created object, so later actions can
 * reach it with the "latestCreatedObject" object type.
 */
package jalsanor.hamastars.magicvr.Event.Action.World;

import jalsanor.hamastars.magicvr.Object.LineNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;

public class ActionConnectedLine
{
    public static void act (ActionObject actionObj, ModelNode modelNode)
    {
        LineNode lineNode = new LineNode(actionObj.getNumberList().get(0).getNumberValue(), Utility.stringToColor(actionObj.getColor()));

        lineNode.setFromLocationObject(actionObj.getLocationList().get(0), modelNode);
        lineNode.setToLocationObject(actionObj.getLocationList().get(1), modelNode);

        GlobalData.latestCreatedObject = lineNode;
    }
}
