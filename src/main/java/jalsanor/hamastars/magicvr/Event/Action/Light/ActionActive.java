/*
 * Switches lights on or off for an action. For an "environmentLight" object it targets every light
 * named "Ambient"; otherwise it targets the first light whose identifier equals the object's ID.
 * Each target is enabled only when the action's enabled flag is "Y".
 */
package jalsanor.hamastars.magicvr.Event.Action.Light;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.Object.LightNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionActive {

    public static void act(ActionObject actionObject){
        // get light
        List<LightNode> nodeList = new ArrayList<LightNode>();
        // Only the first listed object picks the target; any further objects are ignored.
        ObjectObject obj = actionObject.getObjectList().get(0);
        if(obj!=null){
            if(GlobalData.lightList != null){
                if(obj.getType().equals("environmentLight")){
                    for(LightNode ln:GlobalData.lightList){
                        // There is no break here, so every light with the identifier "Ambient" is
                        // collected.
                        if(ln.getIdentifier().equals("Ambient")){
                            nodeList.add(ln);
                        }
                    }
                }else{
                    for(LightNode ln:GlobalData.lightList){
                        if(ln.getIdentifier().equals(obj.getID())){
                            nodeList.add(ln);
                            // Stops at the first match, so a later light with the same ID is left
                            // untouched.
                            break;
                        }
                    }
                }
            }
        }
        // act action
        for(LightNode ln : nodeList){
            // Any value other than exactly "Y", including "y", disables the light.
            if(actionObject.getIsEnabled().equals("Y")){
                ln.setEnabled(true);
            }else{
                ln.setEnabled(false);
            }
        }
    }
}
