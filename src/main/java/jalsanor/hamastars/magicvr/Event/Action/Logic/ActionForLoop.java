/*
 * Runs a counted for loop by rewriting the pending action list rather than looping in Java. On the
 * first pass the action has three numbers (start, end, step): it sets the loop variable to start,
 * queues an "EndLoop" marker, then itself, then the Do body at the head, and runs the body. Each
 * later pass sees two numbers (end, step), adds step to the variable, and queues itself and the
 * body again while the value is still within end. The start number removed on the first pass is
 * kept in a shared map and put back when the loop finishes.
 */
package jalsanor.hamastars.magicvr.Event.Action.Logic;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Variable.VariableObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;

public class ActionForLoop {

    /**
     * Keys are compared by identity, so two separate actions with equal contents keep separate
     * starts; the synchronized wrapper covers only this map.
     */
    private static final Map<ActionObject, NumberObject> removedStarts = Collections.synchronizedMap(new IdentityHashMap<ActionObject, NumberObject>());

    public static boolean act(EventsObject event, ActionObject actionObject, ModelNode groupParent, List<ActionObject> actionObjectList){
        if(GlobalData.variableObjList==null){
            return false;
        }
        // find variable based on variableID
        for(int i = 0; i < GlobalData.variableObjList.size(); i++){

            VariableObject vo = GlobalData.variableObjList.get(i);
            // Only the first variable with a matching ID is used; if none matches, act returns
            // false.
            if(vo.getVariableID().equals(actionObject.getVariableID())){
                List<ActionObject> doList = null;
                if(actionObject.getDo()!=null){
                    doList = actionObject.getDo().getActionList();
                }

                if(doList == null){
                    return false;
                }

                // three numbers start the loop (start, end, step); two numbers continue it (end, step)
                if(actionObject.getNumberList()==null){
                    return false;
                }else if(actionObject.getNumberList().size()==3){
                    // Both bounds are rounded, so 2.5 becomes 3.
                    int start = Math.round(actionObject.getNumberList().get(0).getNumberValue());
                    int end = Math.round(actionObject.getNumberList().get(1).getNumberValue());
                    vo.setValue(Integer.toString(start));
                    if(start <= end){
                        // The marker is added only when the head is not already one.
                        if(actionObjectList.size() <=0 || !actionObjectList.get(0).getType().equals("EndLoop")){
                            ActionObject ao = new ActionObject();
                            ao.setType("EndLoop");
                            actionObjectList.add(0, ao);
                        }
                        // Removing the start value turns this action into its two-number (end,
                        // step) form for later passes; the start is put back when the loop ends,
                        // so later use of the action starts the loop again.
                        removedStarts.put(actionObject, actionObject.getNumberList().remove(0));
                        actionObjectList.add(0, actionObject);
                        // Inserting each body action at index j keeps the body in order ahead of
                        // the loop action; for example, body [a, b] gives [a, b, Loop, EndLoop,
                        // ...].
                        for(int j = 0; j < doList.size(); j++){
                            actionObjectList.add(j,doList.get(j));
                        }

                        for(int j = 0; j < doList.size(); j++){
                            // As soon as one body action returns true, this pass returns true; the
                            // remaining body actions stay queued but are not run here.
                            if(ActionEventBased.act(event, doList.get(j), groupParent, actionObjectList)){
                                return true;
                            }
                        }

                    }else{
                        return false;
                    }
                }else if(actionObject.getNumberList().size()==2){
                    int end = Math.round(actionObject.getNumberList().get(0).getNumberValue());
                    int step = Math.round(actionObject.getNumberList().get(1).getNumberValue());

                    // The value must parse as an integer, which holds because the first pass wrote
                    // it with Integer.toString; for example, "3" with step 2 becomes "5".
                    vo.setValue(Integer.toString(Integer.parseInt(vo.getValue())+step));
                    // The bound is inclusive: with end 5, a value of 5 still runs the body, while
                    // 7 ends the loop.
                    if(Integer.parseInt(vo.getValue()) <= end){
                        actionObjectList.add(0, actionObject);
                        for(int j = 0; j < doList.size(); j++){
                            actionObjectList.add(j,doList.get(j));
                        }

                        for(int j = 0; j < doList.size(); j++){
                            if(ActionEventBased.act(event, doList.get(j), groupParent, actionObjectList)){
                                return true;
                            }
                        }

                    }else{
                        NumberObject startObject = removedStarts.remove(actionObject);
                        if(startObject != null){
                            actionObject.getNumberList().add(0, startObject);
                        }
                        // The loop action is not queued again, so the list now continues with
                        // whatever follows it.
                        return false;
                    }

                }else{
                    // Any other count of numbers ends the action with false.
                    return false;
                }

                break;
            }else{
                continue;
            }
        }

        return false;
    }
}
