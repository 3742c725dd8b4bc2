/*
 * Clears the ray-touched object and detaches the right handset ray line and its hit marker, the
 * two nodes ActionCreateHandsetRay attaches under these names.
 */
package jalsanor.hamastars.magicvr.Event.Action.Vive;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

public class ActionHideHandsetRay {
    public static void act(ActionObject actionObject) {
        GlobalData.handsetRayTouchedObject = null;

        if (GlobalData.supportedNode.getChild("rightHandsetRay") != null) {
            GlobalData.supportedNode.detachChildNamed("rightHandsetRay");
        }

        if (GlobalData.supportedNode.getChild("rightHandsetRayMark") != null) {
            GlobalData.supportedNode.detachChildNamed("rightHandsetRayMark");
        }
    }
}
