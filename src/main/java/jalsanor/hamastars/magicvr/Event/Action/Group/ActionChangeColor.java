/*
 * Recolours every model in a group, at once or over a duration, and reports whether the event must
 * wait. act parses colour and duration from the action, finds the group in
 * GlobalData.groupObjectList and passes it to changeColor, which recurses through nested groups
 * down to single models. A zero duration sets the colour directly; otherwise a ModelChangeColor
 * update object is attached to run the change over time.
 */
package jalsanor.hamastars.magicvr.Event.Action.Group;

import com.jme3.math.ColorRGBA;

import java.util.List;

import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelChangeColor;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.EventUtility;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;

public class ActionChangeColor {
    public static boolean act(ActionObject action, EventsObject event, ModelNode model, List<ActionObject> actionEventList) {
        ColorRGBA colorRGBA = null;
        float time = 0f;

        //取得color資訊
        if(action.getColor().contains(",")) {
            // The colour string needs at least four comma-separated floats in R,G,B,A order, e.g.
            // "1,0,0,1" gives red with full alpha; extra fields are ignored, and fewer than four
            // leave the colour null so nothing changes.
            String[] colorArray = action.getColor().split(",");

            if(colorArray.length >= 4)
                colorRGBA = new ColorRGBA(Float.parseFloat(colorArray[0]), Float.parseFloat(colorArray[1]), Float.parseFloat(colorArray[2]), Float.parseFloat(colorArray[3]));
        }

        // The first number is the duration; it stays 0 when the list is null, which means an
        // instant change.
        if(action.getNumberList() != null)
            time = action.getNumberList().get(0).getNumberValue();

        if(colorRGBA != null) {
            //找出該群組物件，並改變顏色
            for(GroupNode groupNode : GlobalData.groupObjectList.keySet()) {
                if (groupNode.getIdentifier().equals(action.getTargetGroupID())) {
                    //改變該群組底下所有物件的顏色
                    changeColor(groupNode, time, colorRGBA);

                    // With waiting, the event, duration, model and action list go to
                    // EventUtility.eventWaiting and true is returned; only the first group with a
                    // matching identifier is processed.
                    if(action.getIsWaiting().equals("Y")){//若需要等待指定事件
                      EventUtility.eventWaiting(event, time, model, actionEventList);
                        return true;
                    }
                    else{
                        return false;
                    }
                }
            }
        }

        // False also covers a colour with fewer than four fields or no matching group.
        return false;
    }

    /**
     * Recursion ends at non-group models; each group's members come from its own
     * GlobalData.groupObjectList entry, so nested groups are expanded in turn.
     */
    private static void changeColor(ModelNode modelNode, float time, ColorRGBA color){
        if(modelNode instanceof GroupNode){//如果是群組物件
            GroupNode groupNode = (GroupNode)modelNode;

            //遞迴進入該群組底下所有物件
            List<ModelNode> modelList = GlobalData.groupObjectList.get(groupNode);
            for (ModelNode childModel : modelList) {
                changeColor(childModel, time, color);
            }
        }
        else{//單一模型物件
            // An instant change first drops the model's ModelChangeColor objects, so no timed
            // change stays attached after the colour is set directly.
            if(time == 0){
                //移除舊的變色更新物件
                if(modelNode.getRepeatedlyUpdateList() != null && modelNode.getRepeatedlyUpdateList().size() > 0){
                    for(RepeatedlyUpdateBasedObject updateObj : modelNode.getRepeatedlyUpdateList())
                    {
                        if(updateObj instanceof ModelChangeColor){
                            modelNode.removeRepeatedlyUpdateObject(updateObj);
                        }
                    }
                }

                modelNode.setObjectColor(color);
            }
            else {
                // A timed change looks for an existing ModelChangeColor, first among the active
                // update objects and then among the newly added ones.
                ModelChangeColor changeColor = null;

                if (modelNode.getRepeatedlyUpdateList() != null) {
                    for (int i = 0; i < modelNode.getRepeatedlyUpdateList().size(); i++) {
                        if (modelNode.getRepeatedlyUpdateList().get(i) instanceof ModelChangeColor) {
                            changeColor = (ModelChangeColor) modelNode.getRepeatedlyUpdateList().get(i);
                            break;
                        }
                    }
                }

                if (changeColor == null) {
                    if (modelNode.getNewRepeatedlyUpdateList() != null) {
                        for (int j = 0; j < modelNode.getNewRepeatedlyUpdateList().size(); j++) {
                            if (modelNode.getNewRepeatedlyUpdateList().get(j) instanceof ModelChangeColor) {
                                changeColor = (ModelChangeColor) modelNode.getNewRepeatedlyUpdateList().get(j);
                                break;
                            }
                        }
                    }
                }

                // With none found, a fresh update object carries the duration, the target model
                // and the colour.
                if (changeColor == null) {
                    changeColor = new ModelChangeColor();
                    changeColor.setDuration(time);
                    changeColor.setModelNode(modelNode);
                    changeColor.setColor(color);
                    modelNode.addRepeatedlyUpdateObject(changeColor);
                } else {
                    // An existing one is reset and replaced by a new object that starts from
                    // GlobalData.previousElapsedTime, and the model is added to the list of
                    // objects that require updating.
                    changeColor.reset();
                    modelNode.removeRepeatedlyUpdateObject(changeColor);
                    changeColor = new ModelChangeColor();
                    changeColor.setDuration(time);
                    changeColor.setModelNode(modelNode);
                    changeColor.setColor(color);
                    changeColor.setStartTime(GlobalData.previousElapsedTime);
                    modelNode.addRepeatedlyUpdateObject(changeColor);
                    Utility.addModelIntoRequireUpdateObjectList(modelNode);
                }
            }
        }
    }
}
