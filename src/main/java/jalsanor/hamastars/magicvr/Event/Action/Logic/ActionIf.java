/*
 * Runs an if/else action. It evaluates a nested condition expression once, picks the Do or the
 * Else branch, inserts that branch at the head of the pending action list, and runs the branch's
 * actions in order. A missing If, condition expression or branch makes the action do nothing and
 * return false. checkCondition evaluates "single", "and" and "or" expressions recursively through
 * ConditionEventBased.
 */
package jalsanor.hamastars.magicvr.Event.Action.Logic;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Condition.ConditionEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ConditionExpressionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.IfObject;

public class ActionIf {

    public static boolean act(EventsObject event, ActionObject actionObject, ModelNode groupParent, List<ActionObject> actionObjectList){
        // get level one "if"
        IfObject ifObject = actionObject.getIf();
        if(ifObject!=null){
            // get condition expression
            ConditionExpressionObject ceo = ifObject.getConditionExpressionObject();
            if(ceo!=null){
                List<ActionObject> subTaskList = null;
                if(checkCondition(ceo, groupParent)){
                    if(actionObject.getDo()!=null){
                        subTaskList = actionObject.getDo().getActionList();
                    }
                }else{
                    if(actionObject.getElse()!=null){
                        subTaskList = actionObject.getElse().getActionList();
                    }
                }

                // A missing branch becomes an empty list, so the loops below do nothing.
                if(subTaskList == null){
                    subTaskList = new ArrayList<ActionObject>();
                }

                // Inserting at index i keeps the branch in order at the head; for example, [x, y]
                // ahead of [c] gives [x, y, c].
                for(int i = 0; i < subTaskList.size(); i++){
                    actionObjectList.add(i, subTaskList.get(i));
                }

                for(int i = 0; i < subTaskList.size(); i++){
                    // The first branch action that returns true ends this action with true; later
                    // branch actions stay queued but are not run here.
                    if(ActionEventBased.act(event, subTaskList.get(i), groupParent, actionObjectList)){
                        return true;
                    }
                }
            }
        }


        return false;
    }

    // utility function
    private static boolean checkCondition(ConditionExpressionObject ceo, ModelNode groupParent){

        // "and" stops at the first false member, and "or" stops at the first true member.
        if(ceo != null){
            switch (ceo.getType()){
                case "single":{
                    return ConditionEventBased.checkCondition(ceo.getCondition(), groupParent);
                }
                case "and":{
                    List<ConditionExpressionObject> ceoList = ceo.getConditionExpressionList();
                    // A null or empty "and" list skips this block and falls through into the "or"
                    // case; its own check fails as well, so the default returns false.
                    if(ceoList != null && ceoList.size() > 0){
                        for(int i = 0; i < ceoList.size(); i++){
                            if(!checkCondition(ceoList.get(i), groupParent)){
                                return false;
                            }
                        }
                        return true;
                    }
                }
                // A non-empty "or" with no true member also falls through to the default and gives
                // false.
                case "or":{
                    List<ConditionExpressionObject> ceoList = ceo.getConditionExpressionList();
                    if(ceoList != null && ceoList.size() > 0){
                        for(int i =0; i < ceoList.size(); i++){
                            if(checkCondition(ceoList.get(i), groupParent)){
                                return true;
                            }
                        }
                    }
                }
                // Any unrecognised type evaluates to false.
                default:{
                    return false;
                }
            }
        }
        return false;
    }
}
