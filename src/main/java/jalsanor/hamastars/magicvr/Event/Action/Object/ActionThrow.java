/*
 * Entry point for the throw action: act takes the action and the calling node and performs
 * nothing.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

public class ActionThrow {

    public static void act(ActionObject actionObject, ModelNode anObjectNode){
    }
}
