/*
 * Runs a while action by re-queuing itself rather than looping in Java. Each time it comes up, it
 * evaluates the condition. If the condition holds, it queues an "EndLoop" marker (unless one is
 * already at the head), then itself, then the Do body at the head of the pending list, and runs
 * the body; this places the next check after the body. When the condition fails, it returns false
 * and leaves the list unchanged. checkCondition evaluates "single", "and" and "or" expressions
 * recursively and defaults to false.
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
import jalsanor.hamastars.magicvr.XmlParser.Event.WhileObject;

public class ActionWhile {

    public static boolean act(EventsObject event, ActionObject actionObject, ModelNode groupParent, List<ActionObject> actionObjectList){
        // get level one "while"
        WhileObject whileObject = actionObject.getWhile();
        if(whileObject!=null){
            // get condition expression
            ConditionExpressionObject ceo = whileObject.getConditionExpressionObject();
            if(ceo!=null){
                // The condition is checked again on every pass because the action queues itself
                // behind its body.
                if(checkCondition(ceo, groupParent)){
                    // Skipping the add when the head is already a marker avoids stacking a new
                    // marker on one that is already there.
                    if(actionObjectList.size() <=0 || !actionObjectList.get(0).getType().equals("EndLoop")){
                        ActionObject ao = new ActionObject();
                        ao.setType("EndLoop");
                        actionObjectList.add(0, ao);
                    }
                    // Queued before the body is inserted, so the action ends up after it: [a, b,
                    // While, EndLoop, ...].
                    actionObjectList.add(0, actionObject);
                    // Without a Do, the action and marker are still queued, but nothing runs in
                    // this pass.
                    if(actionObject.getDo()!=null){
                        List<ActionObject> subTaskList = actionObject.getDo().getActionList();
                        if(subTaskList == null){
                            subTaskList = new ArrayList<ActionObject>();
                        }

                        for(int i = 0; i < subTaskList.size(); i++){
                            actionObjectList.add(i, subTaskList.get(i));
                        }

                        for(int i = 0; i < subTaskList.size(); i++){
                            // The first body action that returns true ends this pass with true;
                            // the rest stay queued.
                            if(ActionEventBased.act(event, subTaskList.get(i), groupParent, actionObjectList)){
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    // utility function
    private static boolean checkCondition(ConditionExpressionObject ceo, ModelNode groupParent){
        // Starting at false means any case that does not set the result gives false.
        boolean result = false;
        if(ceo != null){
            switch (ceo.getType()){
                case "single":{
                    result = ConditionEventBased.checkCondition(ceo.getCondition(), groupParent);
                    break;
                }
                case "and":{
                    List<ConditionExpressionObject> ceoList = ceo.getConditionExpressionList();
                    // A null or empty "and" stays false; otherwise it is true unless a member is
                    // false, and checking stops at the first false member.
                    if(ceoList != null && ceoList.size() > 0){
                        result = true;
                        for(ConditionExpressionObject sub : ceoList){
                            if(!checkCondition(sub, groupParent)){
                                result = false;
                                break;
                            }
                        }
                    }
                    break;
                }
                case "or":{
                    List<ConditionExpressionObject> ceoList = ceo.getConditionExpressionList();
                    // A null or empty "or" stays false; checking stops at the first true member.
                    if(ceoList != null){
                        for(ConditionExpressionObject sub : ceoList){
                            if(checkCondition(sub, groupParent)){
                                result = true;
                                break;
                            }
                        }
                    }
                    break;
                }
                // Unrecognised types leave the result false.
                default:{

                }
            }
        }

        return result;
    }
}
