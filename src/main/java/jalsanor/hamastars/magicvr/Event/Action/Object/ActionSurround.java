/*
 * Starts or retargets an orbiting motion for a scripted target model. The first object, location
 * and number entries are read, and the model is detached from the handset. Any running surround
 * movement is stopped, and then an existing SurroundLocation update object is reused, searching
 * the current list and then the pending list, or a new one is created. The object is configured
 * with the rotation direction, a speed taken from the number entry, the location description and
 * the calling node.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.scene.Node;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.SurroundLocation;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionSurround {

    /**
     * Only the first entry of each list is used. The speed comes from the number list, and the
     * direction string is passed along as given.
     */
    public static void act(ActionObject actionObject, ModelNode anObjectNode){
        List<ObjectObject> objectObjectList=actionObject.getObjectList();
        ObjectObject objectObject=objectObjectList.get(0);
        LocationObject locationObject=actionObject.getLocationList().get(0);
        NumberObject speedNumberObject=actionObject.getNumberList().get(0);

        // A missing object, location or speed entry aborts with no change.
        if(objectObject==null || locationObject==null || speedNumberObject==null){
            return;
        }

        Node object=ObjectAttr.getObject(objectObject,anObjectNode);
        String rotateDirection=actionObject.getRotateDirection();

        if(object!=null && object instanceof ModelNode){
            ModelNode modelNode=(ModelNode)object;
            // Detaches the model from the handset before the orbit starts.
            ModelUtility.removeFromHandset(modelNode);

            // Stops the running surround behaviour before the search, so a reused object restarts
            // with the new settings rather than running alongside another.
            ModelUtility.stopMovingBehavior(modelNode,SurroundLocation.class.getName());

            SurroundLocation needUpdateSurroundLocation=null;
            if(modelNode.getRepeatedlyUpdateList()!=null) {
                for (int i = 0; i < modelNode.getRepeatedlyUpdateList().size(); i++) {
                    if (modelNode.getRepeatedlyUpdateList().get(i) instanceof SurroundLocation) {
                        needUpdateSurroundLocation = (SurroundLocation) modelNode.getRepeatedlyUpdateList().get(i);
                        break;
                    }
                }
            }

            // The pending list is checked only when the current list has no SurroundLocation, so
            // an object already queued is reused too.
            if(needUpdateSurroundLocation==null && modelNode.getNewRepeatedlyUpdateList() != null){
                for (int i = 0; i < modelNode.getNewRepeatedlyUpdateList().size(); i++) {
                    if (modelNode.getNewRepeatedlyUpdateList().get(i) instanceof SurroundLocation) {
                        needUpdateSurroundLocation = (SurroundLocation) modelNode.getNewRepeatedlyUpdateList().get(i);
                        break;
                    }
                }
            }

            if(needUpdateSurroundLocation==null){
                SurroundLocation surroundLocation=new SurroundLocation();
                surroundLocation.setModelNode(modelNode);
                surroundLocation.setRotateDirection(rotateDirection);
                surroundLocation.setSpeed(speedNumberObject.getNumberValue());
                // The location description itself, not a resolved position, is handed over along
                // with the calling node.
                surroundLocation.setLocationObject(locationObject);
                surroundLocation.setAnObject(anObjectNode);
                modelNode.addRepeatedlyUpdateObject(surroundLocation);
            }else{
                // A reused object is reset and reconfigured in place, then the model is queued
                // through Utility for update. No duration or start time is set here.
                needUpdateSurroundLocation.reset();
                needUpdateSurroundLocation.setModelNode(modelNode);
                needUpdateSurroundLocation.setRotateDirection(rotateDirection);
                needUpdateSurroundLocation.setSpeed(speedNumberObject.getNumberValue());
                needUpdateSurroundLocation.setLocationObject(locationObject);
                needUpdateSurroundLocation.setAnObject(anObjectNode);
                Utility.addModelIntoRequireUpdateObjectList(modelNode);
            }
        }
    }
}
