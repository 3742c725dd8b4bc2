/*
 * Handles a break action: if the pending action list holds an "EndLoop" marker, it drops every
 * action before the first marker and leaves the marker itself at the head. This skips the rest of
 * the loop body and the loop action queued for its next pass; with no marker the list is left
 * unchanged.
 */
package jalsanor.hamastars.magicvr.Event.Action.Logic;

import java.util.List;

import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

public class ActionBreak {

    public static void act(ActionObject actionObject, List<ActionObject> actionList){
        // find if have endloop in action list
        boolean isHaveEndLoop = false;
        for(int i = 0; i < actionList.size(); i++ ){
            ActionObject ao = actionList.get(i);

            if(ao.getType().equals("EndLoop")){
                isHaveEndLoop = true;
                break;
            }
        }

        if(isHaveEndLoop){
            // For example, [a, b, Loop, EndLoop, c] becomes [EndLoop, c]; the scan above ensures
            // that this loop ends before the list runs out.
            while(!actionList.get(0).getType().equals("EndLoop")){
                actionList.remove(0);
            }
        }

    }
}
