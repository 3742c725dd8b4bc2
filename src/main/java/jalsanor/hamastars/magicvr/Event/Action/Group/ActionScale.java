/*
 * Scales a named group relative to its current scale, at once or over a duration. act finds the
 * group first, then resolves the scale through ScaleAttr with both the group node and the event
 * node, reads an optional duration and calls scale; it returns true only when a waiting request
 * was handed to EventUtility.eventWaiting. scale multiplies the current scale component by
 * component and either sets the result directly or gives it to a ModelScale updater.
 */
package jalsanor.hamastars.magicvr.Event.Action.Group;

import com.jme3.math.Vector3f;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.ScaleAttr;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelScale;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.EventUtility;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ScaleObject;

public class ActionScale {
    public static boolean act(ActionObject obj, EventsObject event, ModelNode anObject, List<ActionObject> eventObjectList) {
        // Uses the single scale object on the action; a null one, an unknown group or a null
        // resolved scale ends with false.
        ScaleObject scaleObj = obj.getScale();
        if (scaleObj != null) {
            GroupNode groupNode = null;
            for (GroupNode _obj : GlobalData.groupObjectList.keySet()) {
                if (_obj.getIdentifier().equals(obj.getTargetGroupID())) {
                    groupNode = _obj;
                    break;
                }
            }
            if (groupNode == null) {
                return false;
            }
            // Resolved only after the group lookup, because ScaleAttr also takes the group node.
            Vector3f scale = ScaleAttr.getScale(scaleObj, groupNode, anObject);
            float duration = 0.0f;
            // Duration comes from the first number entry and stays 0, an instant scale, when there
            // is no number list.
            if (obj.getNumberList() != null) {
                duration = obj.getNumberList().get(0).getNumberValue();
            }

            if (scale != null) {
                scale(groupNode, duration, scale);
                
                if(obj.getIsWaiting().equals("Y")){
                    EventUtility.eventWaiting(event, duration, anObject, eventObjectList);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * execute scale function
     */
    private static void scale(ModelNode anObject, float duration, Vector3f scaleVector3f) {
        // For a group not flagged combine-all, createGroup is called before the group node itself
        // is scaled.
        if (anObject instanceof GroupNode) {
            GroupNode groupObject = (GroupNode) anObject;
            if (!groupObject.getIsCombineAll()) {
                CommonGroupActionEventFunction.createGroup(groupObject);
            }
        }

        if (duration == 0.0f) {
            // Component-wise product: current (2,2,2) times (0.5,1,3) gives (1,2,6).
            Vector3f finalV = anObject.getScale().mult(scaleVector3f);
            //stop the scaling behavior;
            ModelUtility.stopScaleBehavior(anObject);
            anObject.setScale(finalV);
        } else {
            //stop other scaling behaviors;
            ModelUtility.stopScaleBehavior(anObject, ModelScale.class.getName());
            
            // Look for a ModelScale to reuse, first in the active update list and then in the
            // newly added list.
            ModelScale scaleObject = null;
            List<RepeatedlyUpdateBasedObject> updateObjList = anObject.getRepeatedlyUpdateList();
            if (updateObjList != null) {
                for (int i = 0; i < anObject.getRepeatedlyUpdateList().size(); i++) {
                    if (anObject.getRepeatedlyUpdateList().get(i) instanceof ModelScale) {
                        scaleObject = (ModelScale) anObject.getRepeatedlyUpdateList().get(i);
                        break;
                    }
                }
            }
            if (scaleObject == null) {
                if (anObject.getNewRepeatedlyUpdateList() != null) {
                    for (int i = 0; i < anObject.getNewRepeatedlyUpdateList().size(); i++) {
                        if (anObject.getNewRepeatedlyUpdateList().get(i) instanceof ModelScale) {
                            scaleObject = (ModelScale) anObject.getNewRepeatedlyUpdateList().get(i);
                            break;
                        }
                    }
                }
            }
            // The end scale comes from the scale at the moment the action starts, so a timed scale
            // aims at one fixed result.
            Vector3f finalV = anObject.getScale().mult(scaleVector3f);
            if (scaleObject == null) {
                scaleObject = new ModelScale();
                scaleObject.setDuration(duration);
                scaleObject.setModelNode(anObject);
                scaleObject.setScaleVector(finalV);
                anObject.addRepeatedlyUpdateObject(scaleObject);
            } else {
                // A reused updater is reset, given the new end scale and restarted from
                // previousElapsedTime, then the node is queued again for updates.
                scaleObject.reset();
                scaleObject.setDuration(duration);
                scaleObject.setModelNode(anObject);
                scaleObject.setScaleVector(finalV);
                scaleObject.setStartTime(GlobalData.previousElapsedTime);
                Utility.addModelIntoRequireUpdateObjectList(anObject);
            }
        }
    }
}
