/*
 * Changes a light's colour for an action, either at once or over a duration, and can make the
 * event wait afterwards. Targets are chosen from the action's first object: all "Ambient" lights
 * for "environmentLight", otherwise the first light with a matching ID. A duration of zero sets
 * the colour directly. Any other duration attaches a LightChangeColor updater to each target and
 * first removes that light's existing colour updaters. The return value reports whether the
 * remaining tasks were handed to EventUtility.eventWaiting.
 */
package jalsanor.hamastars.magicvr.Event.Action.Light;

import com.jme3.math.ColorRGBA;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.Object.LightNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Light.LightChangeColor;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.EventUtility;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionChangeColor {

    public static boolean act(ActionObject actionObject, EventsObject eObj, ModelNode groupParent, List<ActionObject> taskList){
        // get light
        List<LightNode> nodeList = new ArrayList<LightNode>();
        // The first number is used both as the fade duration and as the wait time.
        float waitTime = actionObject.getNumberList().get(0).getNumberValue();

        // The colour is parsed once and shared by every target light.
        ColorRGBA color = Utility.stringToColor(actionObject.getColor());
        ObjectObject obj = actionObject.getObjectList().get(0);
        if(obj!=null){
            if(GlobalData.lightList != null){
                if(obj.getType().equals("environmentLight")){
                    for(LightNode ln:GlobalData.lightList){
                        if(ln.getIdentifier().equals("Ambient")){
                            nodeList.add(ln);
                        }
                    }
                }else{
                    for(LightNode ln:GlobalData.lightList){
                        if(ln.getIdentifier().equals(obj.getID())){
                            nodeList.add(ln);
                            break;
                        }
                    }
                }
            }
        }
        // act action
        for(LightNode ln : nodeList){
            // Only an exact 0 is instant; any other value, however small, goes through an updater.
            if(waitTime==0f){
                ln.setColor(color);
            }else{
                // update related updating process
                if(ln.getRepeatedlyUpdateList()!=null){
                    // Earlier LightChangeColor updaters are removed so that only the new fade acts
                    // on this light.
                    for(RepeatedlyUpdateBasedObject ruo:ln.getRepeatedlyUpdateList()){
                        if(ruo instanceof LightChangeColor){
                            ln.removeRepeatedlyUpdateObject(ruo);;
                        }
                    }
                }
                LightChangeColor ruo = new LightChangeColor();
                ruo.setDuration(waitTime);
                ruo.setLightNode(ln);
                ruo.setColor(color);
                ln.addRepeatedlyUpdateObject(ruo);
            }
        }

            // wait
            if(actionObject.getIsWaiting().equals("Y")){
                EventUtility.eventWaiting(eObj, waitTime, groupParent, taskList);
                return true;
            }else{
                return  false;
            }

    }
}
