/*
 * Sets the color of a model from an event action, either at once or as a timed transition. A blend
 * of 0 removes any ModelChangeColor updaters and sets the color directly. A non-zero blend reuses
 * an existing ModelChangeColor from the active or pending update lists, or creates one, and runs
 * it over blend seconds. Either way the new state is broadcast over TCP. When the action asks to
 * wait, EventUtility.eventWaiting receives the remaining actions and true is returned.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.math.ColorRGBA;
import com.jme3.scene.Node;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectState;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelChangeColor;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.EventUtility;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionChangeColor {

    /**
     * Returns true only when the color was applied and waiting was requested. Every other path,
     * including a bad color or a non-model target, returns false.
     */
    public static boolean act(ActionObject actionObj, EventsObject events, ModelNode ownerNode, List<ActionObject> actionXmlList) {
        ObjectObject object = actionObj.getObjectList().get(0);
        if (object != null) {
            // Getting object
            Node owner = ObjectAttr.getObject(object, ownerNode);
            // Getting input data
            ColorRGBA color = Utility.stringToColor(actionObj.getColor());         
            // A blend of 0, which is also the default when no number is given, selects the instant
            // path below.
            float blend = 0;
            if (actionObj.getNumberList() != null) {
                blend = actionObj.getNumberList().get(0).getNumberValue();
            }
            if (color != null && owner != null && owner instanceof ModelNode) {
                ModelNode obj = (ModelNode) owner;
                // On the instant path, every ModelChangeColor on the model's active list is
                // removed before the color is written. This means no timed change set up earlier
                // stays registered on the model.
                if (blend == 0) {
                    if (obj.getRepeatedlyUpdateList() != null) {
                        for (RepeatedlyUpdateBasedObject repeatedlyUpdateObject : obj.getRepeatedlyUpdateList()) {
                            if (repeatedlyUpdateObject instanceof ModelChangeColor) {
                                obj.removeRepeatedlyUpdateObject(repeatedlyUpdateObject);
                            }
                        }    
                    }
                    obj.setObjectColor(color);
                } else {
                    // The active list is searched first, then the pending list. The first
                    // ModelChangeColor found is restarted, so a second change reuses the updater
                    // instead of adding another one.
                    ModelChangeColor colorChange = null;
                    if (obj.getRepeatedlyUpdateList() != null) {
                        for (int i = 0; i < obj.getRepeatedlyUpdateList().size(); i++) {
                            if (obj.getRepeatedlyUpdateList().get(i) instanceof ModelChangeColor) {
                                colorChange = (ModelChangeColor) obj.getRepeatedlyUpdateList().get(i);
                                break;
                            }
                        }
                    }
                    if (colorChange == null && obj.getNewRepeatedlyUpdateList() != null) {
                        for (int i = 0; i < obj.getNewRepeatedlyUpdateList().size(); i++) {
                            if (obj.getNewRepeatedlyUpdateList().get(i) instanceof ModelChangeColor) {
                                colorChange = (ModelChangeColor) obj.getNewRepeatedlyUpdateList().get(i);
                                break;
                            }
                        }    
                    }
                    if (colorChange == null) {
                        // A new updater is registered through addRepeatedlyUpdateObject and needs
                        // no explicit start time.
                        colorChange = new ModelChangeColor();
                        colorChange.setDuration(blend);
                        colorChange.setModelNode(obj);
                        colorChange.setColor(color);
                        obj.addRepeatedlyUpdateObject(colorChange);
                    } else {
                        // A reused updater is cleared with reset, given the new target and
                        // duration, and timed from previousElapsedTime. The model is then
                        // re-registered for updates with addModelIntoRequireUpdateObjectList.
                        colorChange.reset();
                        colorChange.setDuration(blend);
                        colorChange.setModelNode(obj);    
                        colorChange.setColor(color);
                        colorChange.setStartTime(GlobalData.previousElapsedTime);
                        Utility.addModelIntoRequireUpdateObjectList(obj);
                    }                 
                }
                // Send current object state to all players
                SendMessage.sendTCPMessage(new ObjectState(obj, blend, null, null, null, color, false).toEncodedString());
                // For example, a blend of 2 with the wait flag "Y" hands a 2-second wait and the
                // remaining actions to eventWaiting. The method then reports true.
                if (actionObj.getIsWaiting().equals("Y")) {
                    EventUtility.eventWaiting(events, blend, ownerNode, actionXmlList);
                    return true;
                }                    
            }
        }
        // This is reached when the object, color or target was unusable, or when the color was
        // applied without waiting.
        return false;
    }
}
