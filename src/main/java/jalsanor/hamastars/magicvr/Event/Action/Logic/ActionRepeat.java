package jalsanor.hamastars.magicvr.Event.Action.Logic;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;

/**
 * Repeats the Do actions by re-queuing itself with a count one lower until the count reaches 1.
 */
public class ActionRepeat {

    public static boolean act(EventsObject event, ActionObject actionObject, ModelNode groupParent, List<ActionObject> actionObjectList){
        // get repeat number
        int repeatNumber = Math.round(actionObject.getNumberList().get(0).getNumberValue());
        // get sub action list
        List<ActionObject> subTaskList = null;
        if(actionObject.getDo()!=null){
            subTaskList =  actionObject.getDo().getActionList();
        }
        if(subTaskList==null){
            subTaskList = new ArrayList<ActionObject>();
        }
        // append to first
        if(repeatNumber > 1){
            // The count is changed in place on the action, so the same action object shows the
            // lower count on later use.
            actionObject.getNumberList().get(0).setValue(repeatNumber-1);
            actionObjectList.add(0, actionObject);
        }

        for(int i = 0; i < subTaskList.size(); i++){
            actionObjectList.add(i, subTaskList.get(i));
        }
        // start act
        for(int i = 0; i < subTaskList.size(); i++){
            if(ActionEventBased.act(event, subTaskList.get(i), groupParent, actionObjectList)){
                return true;
            }
        }

        return false;

    }
}
