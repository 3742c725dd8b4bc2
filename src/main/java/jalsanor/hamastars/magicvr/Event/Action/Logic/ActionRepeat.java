/*
 * Runs a repeat-N action by re-queuing itself with a smaller count ahead of nothing but its body.
 * While the count is above 1, the count is lowered in place, the action goes back at the list
 * head, and the body is inserted in front of it and run. On the pass with a count of 1 or less,
 * the body runs without re-queuing. The original count, remembered in originalCounts on the first
 * pass, is written back at that point.
 */
package jalsanor.hamastars.magicvr.Event.Action.Logic;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;

public class ActionRepeat {

    /**
     * Keys are compared by identity because the same NumberObject is changed on each pass; every
     * access is synchronized on this map.
     */
    private static final Map<NumberObject, Integer> originalCounts = new IdentityHashMap<NumberObject, Integer>();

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
            // The count is changed in place on the action while repeating and set back to the
            // full count on the last run, so later use of the action starts from the full count.
            NumberObject countObject = actionObject.getNumberList().get(0);
            synchronized (originalCounts) {
                // Only the first pass records the count, so later passes with lower counts don't
                // overwrite it.
                if(!originalCounts.containsKey(countObject)){
                    originalCounts.put(countObject, repeatNumber);
                }
            }
            // For example, a count of 3 gives passes that see 3, 2 and 1, so the body runs three
            // times.
            countObject.setValue(repeatNumber-1);
            actionObjectList.add(0, actionObject);
        } else {
            NumberObject countObject = actionObject.getNumberList().get(0);
            Integer original;
            synchronized (originalCounts) {
                original = originalCounts.remove(countObject);
            }
            // The count was never recorded if it was 1 or less from the start, so there is nothing
            // to restore.
            if(original != null){
                countObject.setValue(original);
            }
        }

        // The body is inserted ahead of the re-queued action; for example, [a, b] gives [a, b,
        // Repeat, ...].
        for(int i = 0; i < subTaskList.size(); i++){
            actionObjectList.add(i, subTaskList.get(i));
        }
        // start act
        for(int i = 0; i < subTaskList.size(); i++){
            // The first body action that returns true ends this pass with true.
            if(ActionEventBased.act(event, subTaskList.get(i), groupParent, actionObjectList)){
                return true;
            }
        }

        return false;

    }
}
