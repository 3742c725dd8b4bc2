/*
 * Handles the exam-error trigger type with the same steps as TriggerCorrect: the selected node's
 * identifier must equal the trigger's target exam, then ConditionEventBased must accept the event
 * before ActionEventBased runs it. Both calls get a null node, and selectedNode itself must be
 * non-null because its identifier is read first.
 */
package jalsanor.hamastars.magicvr.Event.Trigger.Exam;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Condition.ConditionEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

public class TriggerError {
    //triggerType: "Event.Trigger.Exam.Error"
    public static void checkCondition(EventsObject eventsObject, TriggerObject trigger, ModelNode selectedNode) {
        //check if Node is target Exam
        if (selectedNode.getIdentifier().equals(trigger.getTargetExam())) {
            //check Condition
            if (ConditionEventBased.checkCondition(eventsObject, null)) {
                //exe Action
                ActionEventBased.act(eventsObject, null); //no node needed
            }
        }
    }
}
