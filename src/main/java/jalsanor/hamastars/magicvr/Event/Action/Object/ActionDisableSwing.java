/*
 * Offers an act entry point with the same parameters as the other object actions.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

public class ActionDisableSwing {
    public static void act(ActionObject anActionObject, ModelNode aModelNode) {
    }
}
