/*
 * Decides whether a variable-comparison trigger fires. It resolves the first object named by the
 * trigger to a ModelNode and takes one of that node's variables by a 1-based index. It compares
 * that variable against either a global variable found by ID in GlobalData.variableObjList or a
 * literal held on the trigger itself. The operator comes from the trigger's statement-condition
 * code. Only when the comparison holds does it ask ConditionEventBased whether the event's
 * conditions pass, and if so it runs the event's actions through ActionEventBased; a failed
 * lookup, an unmatched type or a thrown exception leaves the actions unrun.
 */
package jalsanor.hamastars.magicvr.Event.Trigger.Variable;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Condition.ConditionEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Variable.VariableObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

/**
 * Has no fields besides the log tag and exposes one static entry point, so it is used as
 * TriggerObjAttrEqual.checkCondition without an instance.
 */
public class TriggerObjAttrEqual {
    /**
     * Tag handed to LogUtility.errorLog so the exceptions caught below are reported under this
     * class's name.
     */
    private static final String TAG = "Variable.TriggerObjAttrEqual";
    /**
     * Evaluates the trigger once per call and returns nothing; its only effects are the actions
     * run via ActionEventBased.act and any logged error. A trigger whose first object does not
     * resolve to a ModelNode is ignored.
     */
    public static void checkCondition(EventsObject events, TriggerObject triggerObj) {
        // Index 0 of the trigger's object list is the node whose variable is tested; the Object
        // comparison further down reads index 1 as the other side, so the order of that list
        // matters.
        Node trigger_obj = ObjectAttr.getObject(triggerObj.getObjectList().get(0), null);
        if(trigger_obj instanceof ModelNode){
            ModelNode trigger_object = (ModelNode) trigger_obj;
            // The attribute index is 1-based: with three variables, an index of 3 reads get(2),
            // while 0 or 4 fails the check below and nothing happens.
            int idx = triggerObj.getAttrIndex();
            //條件二
            if(idx >= 1 && trigger_object.getVariableList() != null && trigger_object.getVariableList().size() >= idx) {
                VariableObject vO1 = trigger_object.getVariableList().get(idx - 1);

                //比較條件 0:<, 1:==, 2:>, 3:<=, 4:>=, 5:!=
                boolean toDo = false;
                // Float.parseFloat on non-numeric text and a null or empty list both throw inside
                // this block; the catch at the end logs them.
                try {
                    //與全域變數比較
                    if (triggerObj.getVariableID() != null && !triggerObj.getVariableID().equals("")) {
                        VariableObject vO2 = null;
                        if(GlobalData.variableObjList != null && GlobalData.variableObjList.size() > 0){
                            // Linear scan that stops at the first global whose ID matches, so with
                            // duplicate IDs the earliest entry in the list wins.
                            for(int i=0; i<GlobalData.variableObjList.size(); i++){
                                if(GlobalData.variableObjList.get(i).getVariableID().equals(triggerObj.getVariableID())){
                                    vO2 = GlobalData.variableObjList.get(i);
                                    break;
                                }
                            }
                        }
                        // No global with that ID means the comparison cannot be made, so the
                        // method returns without running anything.
                        if(vO2 == null) return;
                        switch (triggerObj.getStatementCondition()) {
                            case "1":
                                if (vO1.getType().equals("Float") && vO2.getType().equals("Float")) {
                                    float value1 = Float.parseFloat(vO1.getValue());
                                    float value2 = Float.parseFloat(vO2.getValue());
                                    // Floats count as equal within 0.0001, so a stored 1.00005
                                    // matches 1.0 (difference 0.00005), while 1.001 does not.
                                    if (Math.abs(value1 - value2) < 0.0001) {
                                        toDo = true;
                                    }
                                } else if (vO1.getType().equals("String") && vO2.getType().equals("String")) {
                                    String value1 = vO1.getValue();
                                    String value2 = vO2.getValue();
                                    if (value1.equals(value2)) {
                                        toDo = true;
                                    }
                                } else if (vO1.getType().equals("Boolean") && vO2.getType().equals("Boolean")) {
                                    // Boolean variables are stored as the strings "T" and "F"; any
                                    // other text never matches in this equality case.
                                    String value1 = vO1.getValue();
                                    String value2 = vO2.getValue();
                                    if (value2.equals("T") && value1.equals("T")) {
                                        toDo = true;
                                    } else if (value2.equals("F") && value1.equals("F")) {
                                        toDo = true;
                                    }
                                }
                                break;
                            case "5":
                                if (vO1.getType().equals("Float") && vO2.getType().equals("Float")) {
                                    float value1 = Float.parseFloat(vO1.getValue());
                                    float value2 = Float.parseFloat(vO2.getValue());
                                    if (Math.abs(value1 - value2) > 0.0001) {
                                        toDo = true;
                                    }
                                } else if (vO1.getType().equals("String") && vO2.getType().equals("String")) {
                                    String value1 = vO1.getValue();
                                    String value2 = vO2.getValue();
                                    if (!value1.equals(value2)) {
                                        toDo = true;
                                    }
                                } else if (vO1.getType().equals("Boolean") && vO2.getType().equals("Boolean")) {
                                    String value1 = vO1.getValue();
                                    String value2 = vO2.getValue();
                                    // Unequal means anything other than both "T" or both "F", so
                                    // "T" against an unrecognised string also counts as unequal
                                    // and fires.
                                    if ((value2.equals("T") && value1.equals("T")) || (value2.equals("F") && value1.equals("F"))) {

                                    } else {
                                        toDo = true;
                                    }
                                }
                                break;
                            case "0":
                                if (vO1.getType().equals("Float") && vO2.getType().equals("Float")) {
                                    float value1 = Float.parseFloat(vO1.getValue());
                                    float value2 = Float.parseFloat(vO2.getValue());
                                    if (value1 < value2) {
                                        toDo = true;
                                    }
                                }
                                break;
                            case "2":
                                if (vO1.getType().equals("Float") && vO2.getType().equals("Float")) {
                                    float value1 = Float.parseFloat(vO1.getValue());
                                    float value2 = Float.parseFloat(vO2.getValue());
                                    if (value1 > value2) {
                                        toDo = true;
                                    }
                                }
                                break;
                            case "3":
                                if (vO1.getType().equals("Float") && vO2.getType().equals("Float")) {
                                    float value1 = Float.parseFloat(vO1.getValue());
                                    float value2 = Float.parseFloat(vO2.getValue());
                                    if (value1 <= value2) {
                                        toDo = true;
                                    }
                                }
                                break;
                            case "4":
                                if (vO1.getType().equals("Float") && vO2.getType().equals("Float")) {
                                    float value1 = Float.parseFloat(vO1.getValue());
                                    float value2 = Float.parseFloat(vO2.getValue());
                                    if (value1 >= value2) {
                                        toDo = true;
                                    }
                                }
                                break;
                        }
                    } else {
                    // Literal branch: the right-hand side comes from the trigger's number, string,
                    // boolean or object list, or from its plain value text when the matching list
                    // is null.
                    switch (triggerObj.getStatementCondition()) {
                        case "1":
                            if (vO1.getType().equals("Float")) {
                                float value1 = Float.parseFloat(vO1.getValue());
                                // Float literals are read from the first entry of the number list;
                                // a null or empty list throws and is caught by the outer handler.
                                float value2 = triggerObj.getNumberList().get(0).getNumberValue();
                                if (Math.abs(value1 - value2) < 0.0001) {
                                    toDo = true;
                                }
                            } else if (vO1.getType().equals("String")) {
                                String value1 = vO1.getValue();
                                // With no string list, the trigger's plain value text is compared
                                // instead of the first string entry.
                                if (triggerObj.getStringList() == null) {
                                    if (value1.equals(triggerObj.getValue())) {
                                        toDo = true;
                                    }
                                } else {
                                    String value2 = triggerObj.getStringList().get(0).getStringValue();
                                    if (value1.equals(value2)) {
                                        toDo = true;
                                    }
                                }
                            } else if (vO1.getType().equals("Boolean")) {
                                String value1 = vO1.getValue();
                                // Without a boolean list the plain value must be exactly "true" or
                                // "false" to line up with a stored "T" or "F"; since equals is
                                // case-sensitive, "True" never matches.
                                if (triggerObj.getBooleanList() == null) {
                                    if (triggerObj.getValue().equals("true") && value1.equals("T")) {
                                        toDo = true;
                                    } else if (triggerObj.getValue().equals("false") && value1.equals("F")) {
                                        toDo = true;
                                    }
                                } else {
                                    try{
                                        if (triggerObj.getBooleanList().get(0).getBooleanValue() && value1.equals("T")) {
                                            toDo = true;
                                        } else if (!triggerObj.getBooleanList().get(0).getBooleanValue() && value1.equals("F")) {
                                            toDo = true;
                                        }
                                    } catch (Exception e) {
                                        LogUtility.errorLog(TAG, "checkCondition", "Exception: " + e.toString());
                                    }
                                }
                            } else if(vO1.getType().equals("Object")) {
                                // Object variables compare by equals between the variable's stored
                                // node and the node resolved from the trigger's second object
                                // entry; a null stored node throws and is caught outside.
                                Object value1 = vO1.getNode();
                                Object value2 = ObjectAttr.getObject(triggerObj.getObjectList().get(1), null);
                                if(value1.equals(value2)) toDo = true;
                            }
                            break;
                        case "5":
                            if (vO1.getType().equals("Float")) {
                                float value1 = Float.parseFloat(vO1.getValue());
                                float value2 = triggerObj.getNumberList().get(0).getNumberValue();
                                if (Math.abs(value1 - value2) > 0.0001) {
                                    toDo = true;
                                }
                            } else if (vO1.getType().equals("String")) {
                                String value1 = vO1.getValue();
                                if (triggerObj.getStringList() == null) {
                                    if (!value1.equals(triggerObj.getValue())) {
                                        toDo = true;
                                    }
                                } else {
                                    String value2 = triggerObj.getStringList().get(0).getStringValue();
                                    if (!value1.equals(value2)) {
                                        toDo = true;
                                    }
                                }
                            } else if (vO1.getType().equals("Boolean")) {
                                String value1 = vO1.getValue();
                                if (triggerObj.getBooleanList() == null) {
                                    if ((triggerObj.getValue().equals("true") && value1.equals("T")) || (triggerObj.getValue().equals("false") && value1.equals("F"))) {

                                    } else {
                                        toDo = true;
                                    }
                                } else {
                                    try {
                                        if ((triggerObj.getBooleanList().get(0).getBooleanValue() && value1.equals("T")) || (!triggerObj.getBooleanList().get(0).getBooleanValue() && value1.equals("F"))) {

                                        } else {
                                            toDo = true;
                                        }
                                    } catch (Exception e) {
                                        LogUtility.errorLog(TAG, "checkCondition", "Exception: " + e.toString());
                                    }
                                }
                            } else if(vO1.getType().equals("Object")) {
                                Object value1 = vO1.getNode();
                                Object value2 = ObjectAttr.getObject(triggerObj.getObjectList().get(1), null);
                                if(!value1.equals(value2)) toDo = true;
                            }
                            break;
                        // As in the global branch, the ordering comparisons are only defined for
                        // Float variables.
                        case "0":
                            if (vO1.getType().equals("Float")) {
                                float value1 = Float.parseFloat(vO1.getValue());
                                float value2 = triggerObj.getNumberList().get(0).getNumberValue();
                                if (value1 < value2) {
                                    toDo = true;
                                }
                            }
                            break;
                        case "2":
                            if (vO1.getType().equals("Float")) {
                                float value1 = Float.parseFloat(vO1.getValue());
                                float value2 = triggerObj.getNumberList().get(0).getNumberValue();
                                if (value1 > value2) {
                                    toDo = true;
                                }
                            }
                            break;
                        case "3":
                            if (vO1.getType().equals("Float")) {
                                float value1 = Float.parseFloat(vO1.getValue());
                                float value2 = triggerObj.getNumberList().get(0).getNumberValue();
                                if (value1 <= value2) {
                                    toDo = true;
                                }
                            }
                            break;
                        case "4":
                            if (vO1.getType().equals("Float")) {
                                float value1 = Float.parseFloat(vO1.getValue());
                                float value2 = triggerObj.getNumberList().get(0).getNumberValue();
                                if (value1 >= value2) {
                                    toDo = true;
                                }
                            }
                            break;
                    }
                    }
                } catch (Exception e){
                    LogUtility.errorLog(TAG, "checkCondition", "Exception: " + e.toString());
                }

                // The event's own conditions are checked only after the comparison holds, and
                // actions run only if those pass too; both calls receive null as their second
                // argument.
                if(toDo) {
                    if (ConditionEventBased.checkCondition(events, null)) {
                        ActionEventBased.act(events, null);
                    }
                }
            }
        }
    }
}
