/*
 * Moves a slideshow one page forward or back. The ID of the action's first object is compared with
 * each model in the global list, and the first match is cast to SlideshowNode and told to change
 * page. Any exception along the way, such as a failed cast, is logged rather than thrown.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object.SlideShow;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Object.SlideshowNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionChangePage {
    public static void act(ActionObject anActionObject) {
        SlideshowNode targetObject = null;
        try {
            ObjectObject object = anActionObject.getObjectList().get(0);
            for (ModelNode aModelNode : GlobalData.objectList) {
                if (aModelNode.getIdentifier().equals(object.getID())) {
                    targetObject = (SlideshowNode) aModelNode;
                    break;
                }
            }

            // With no matching identifier the action does nothing.
            if (targetObject != null) {
                // Only "Y" means the next page; any other value goes to the previous one.
                if (anActionObject.getIsNext().equals("Y"))
                    targetObject.changeToNext();
                else
                    targetObject.changeToPrevious();
            }
        } catch (Exception e) {
            LogUtility.errorLog("ActionChangePage", "act", "Exception: " + e.toString());
        }
    }
}
