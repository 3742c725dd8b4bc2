/*
 * Decides whether a variable trigger fires for a given variable ID. It ignores calls for variables
 * the trigger does not watch and takes the first matching entry in GlobalData.variableObjList. It
 * compares that entry with either a variable stored on a model node or a constant held by the
 * trigger, using statement codes "0" to "5". When the comparison holds, the event's own conditions
 * are checked and its actions run. Any exception thrown during the comparison is logged and leaves
 * the trigger unfired.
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
import jalsanor.hamastars.magicvr.XmlParser.Event.BooleanObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.StringObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

public class TriggerEqual {

    /**
     * Tag passed to LogUtility when the comparison throws.
     */
    private static final String TAG = "Variable.TriggerEqual";

    public static void checkCondition(EventsObject eventsObject, TriggerObject triggerObject, String variableID) {
        // The variableID must be non-null, since equals is called on it; a trigger watching a
        // different variable returns here with no side effects.
        if (!variableID.equals(triggerObject.getVariableID())) {
            return;
        }

        VariableObject globalVariable = null;
        // Stays false unless one comparison branch sets it, so unknown codes, mismatched types and
        // a missing variable all leave the event unfired.
        boolean fulfillCondition = false;

        // Linear scan; if the list holds duplicate IDs, the first one wins, and with no match
        // globalVariable stays null and nothing fires.
        for (int i = 0; i < GlobalData.variableObjList.size(); i++) {
            if (GlobalData.variableObjList.get(i).getVariableID().equals(triggerObject.getVariableID())) {
                globalVariable = GlobalData.variableObjList.get(i);
                break;
            }
        }

        if (globalVariable != null) {
            // Catches NumberFormatException from parseFloat on non-numeric values, and index or
            // null errors from empty trigger lists. Every branch sets fulfillCondition to true
            // only as its last step, so a caught exception leaves it false.
            try {
                // attrIndex is 1-based into the node's variable list; 0 or a negative value
                // selects the branch that compares against a constant in the trigger.
                int attrIndex = triggerObject.getAttrIndex();
                // 有改變物件變數
                if (attrIndex >= 1) {
                    // The node is resolved from the trigger's first object entry; if it is not a
                    // ModelNode, no branch runs and the trigger does not fire.
                    Node changedNode = ObjectAttr.getObject(triggerObject.getObjectList().get(0), null);
                    if (changedNode instanceof ModelNode) {
                        ModelNode node = (ModelNode) changedNode;
                        // Needs at least attrIndex variables, e.g. attrIndex 3 requires size 3 or
                        // more. This returns from the whole method, so the event conditions are
                        // never checked.
                        if (node.getVariableList() == null || node.getVariableList().size() < attrIndex) {
                            return;
                        }
                        // Converts to a 0-based index, e.g. attrIndex 1 reads element 0.
                        VariableObject refVariable = node.getVariableList().get(attrIndex - 1);
                        // Both sides must have the same type; ordering codes accept only Float
                        // pairs, so e.g. a String compared with "0" never fires.
                        switch (triggerObject.getStatementCondition()) {
                            case "0":
                                // <
                                if (globalVariable.getType().equals("Float") && refVariable.getType().equals("Float")) {
                                    if (Float.parseFloat(globalVariable.getValue()) < Float.parseFloat(refVariable.getValue())) {
                                        fulfillCondition = true;
                                    }
                                }
                                break;
                            case "1":
                                // =
                                if (globalVariable.getType().equals("Float") && refVariable.getType().equals("Float")) {
                                    // Floats count as equal within 0.0001, e.g. 1.00005 and 1.0
                                    // differ by 0.00005 and match, while 1.0002 and 1.0 do not.
                                    if (Math.abs(Float.parseFloat(globalVariable.getValue()) - Float.parseFloat(refVariable.getValue())) < 0.0001) {
                                        fulfillCondition = true;
                                    }
                                } else if (globalVariable.getType().equals("String") && refVariable.getType().equals("String")) {
                                    if (globalVariable.getValue().equals(refVariable.getValue())) {
                                        fulfillCondition = true;
                                    }
                                } else if (globalVariable.getType().equals("Boolean") && refVariable.getType().equals("Boolean")) {
                                    // Booleans are stored as the text "T" or "F"; a value that is
                                    // neither never counts as equal.
                                    if ((refVariable.getValue().equals("T") && globalVariable.getValue().equals("T")) || refVariable.getValue().equals("F") && globalVariable.getValue().equals("F")) {
                                        fulfillCondition = true;
                                    }
                                }
                                break;
                            case "2":
                                // >
                                if (globalVariable.getType().equals("Float") && refVariable.getType().equals("Float")) {
                                    if (Float.parseFloat(globalVariable.getValue()) > Float.parseFloat(refVariable.getValue())) {
                                        fulfillCondition = true;
                                    }
                                }
                                break;
                            case "3":
                                // <=
                                if (globalVariable.getType().equals("Float") && refVariable.getType().equals("Float")) {
                                    if (Float.parseFloat(globalVariable.getValue()) <= Float.parseFloat(refVariable.getValue())) {
                                        fulfillCondition = true;
                                    }
                                }
                                break;
                            case "4":
                                // >=
                                if (globalVariable.getType().equals("Float") && refVariable.getType().equals("Float")) {
                                    if (Float.parseFloat(globalVariable.getValue()) >= Float.parseFloat(refVariable.getValue())) {
                                        fulfillCondition = true;
                                    }
                                }
                                break;
                            case "5":
                                // !=
                                if (globalVariable.getType().equals("Float") && refVariable.getType().equals("Float")) {
                                    // The exact complement of the "=" tolerance: a difference of
                                    // 0.0001 or more counts as unequal.
                                    if (Math.abs(Float.parseFloat(globalVariable.getValue()) - Float.parseFloat(refVariable.getValue())) >= 0.0001) {
                                        fulfillCondition = true;
                                    }
                                } else if (globalVariable.getType().equals("String") && refVariable.getType().equals("String")) {
                                    if (!globalVariable.getValue().equals(refVariable.getValue())) {
                                        fulfillCondition = true;
                                    }
                                } else if (globalVariable.getType().equals("Boolean") && refVariable.getType().equals("Boolean")) {
                                    // Any pair that is not both "T" or both "F" counts as unequal,
                                    // including values that are neither "T" nor "F".
                                    if ((refVariable.getValue().equals("T") && globalVariable.getValue().equals("T")) || refVariable.getValue().equals("F") && globalVariable.getValue().equals("F")) {
                                        fulfillCondition = false;
                                    } else {
                                        fulfillCondition = true;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                // 沒有變更物件變數
                else {
                    // The right-hand side comes from the trigger itself: the first entry of its
                    // number, string, boolean or object list, or getValue() as a fallback.
                    switch (triggerObject.getStatementCondition()) {
                        case "0":
                            // <
                            if (globalVariable.getType().equals("Float")) {
                                // Reads the first number entry; an empty or null number list
                                // throws and is caught below, leaving the trigger unfired.
                                if (Float.parseFloat(globalVariable.getValue()) < triggerObject.getNumberList().get(0).getNumberValue()) {
                                    fulfillCondition = true;
                                }
                            }
                            break;
                        case "1":
                            // =
                            if (globalVariable.getType().equals("Float")) {
                                if (Math.abs(Float.parseFloat(globalVariable.getValue()) - triggerObject.getNumberList().get(0).getNumberValue()) < 0.0001) {
                                    fulfillCondition = true;
                                }
                            } else if (globalVariable.getType().equals("String")) {
                                // Without a string list, the trigger's raw value is compared
                                // instead.
                                if (triggerObject.getStringList() == null) {
                                    if (globalVariable.getValue().equals(triggerObject.getValue())) {
                                        fulfillCondition = true;
                                    }
                                } else {
                                    if (globalVariable.getValue().equals(triggerObject.getStringList().get(0).getStringValue())) {
                                        fulfillCondition = true;
                                    }
                                }
                            } else if (globalVariable.getType().equals("Boolean")) {
                                if (triggerObject.getBooleanList() == null) {
                                    // The fallback raw value is spelled "true" or "false", while
                                    // the variable stores "T" or "F"; these two spellings are
                                    // matched to each other here.
                                    if ((triggerObject.getValue().equals("true") && globalVariable.getValue().equals("T")) || ((triggerObject.getValue().equals("false") && globalVariable.getValue().equals("F")))) {
                                        fulfillCondition = true;
                                    }
                                } else {
                                    // With a boolean list, its first entry's boolean value is
                                    // matched against "T" or "F".
                                    if ((triggerObject.getBooleanList().get(0).getBooleanValue() && globalVariable.getValue().equals("T")) || ((!triggerObject.getBooleanList().get(0).getBooleanValue() && globalVariable.getValue().equals("F")))) {
                                        fulfillCondition = true;
                                    }
                                }
                            } else if (globalVariable.getType().equals("Node")) {
                                // 檢查指向的物件是否相同
                                Node changedNode = ObjectAttr.getObject(triggerObject.getObjectList().get(0), null);
                                // Node variables compare by the object they point to, using equals
                                // against the node resolved from the trigger's first object; an
                                // unset stored node never matches.
                                if (globalVariable.getNode() != null && globalVariable.getNode().equals(changedNode)) {
                                    fulfillCondition = true;
                                }
                            }
                            break;
                        case "2":
                            // >
                            if (globalVariable.getType().equals("Float")) {
                                if (Float.parseFloat(globalVariable.getValue()) > triggerObject.getNumberList().get(0).getNumberValue()) {
                                    fulfillCondition = true;
                                }
                            }
                            break;
                        case "3":
                            // <=
                            if (globalVariable.getType().equals("Float")) {
                                if (Float.parseFloat(globalVariable.getValue()) <= triggerObject.getNumberList().get(0).getNumberValue()) {
                                    fulfillCondition = true;
                                }
                            }
                            break;
                        case "4":
                            // >=
                            if (globalVariable.getType().equals("Float")) {
                                if (Float.parseFloat(globalVariable.getValue()) >= triggerObject.getNumberList().get(0).getNumberValue()) {
                                    fulfillCondition = true;
                                }
                            }
                            break;
                        case "5":
                            // !=
                            if (globalVariable.getType().equals("Float")) {
                                if (Math.abs(Float.parseFloat(globalVariable.getValue()) - triggerObject.getNumberList().get(0).getNumberValue()) >= 0.0001) {
                                    fulfillCondition = true;
                                }
                            } else if (globalVariable.getType().equals("String")) {
                                if (triggerObject.getStringList() == null) {
                                    if (!globalVariable.getValue().equals(triggerObject.getValue())) {
                                        fulfillCondition = true;
                                    }
                                } else {
                                    if (!globalVariable.getValue().equals(triggerObject.getStringList().get(0).getStringValue())) {
                                        fulfillCondition = true;
                                    }
                                }
                            } else if (globalVariable.getType().equals("Boolean")) {
                                if (triggerObject.getBooleanList() == null) {
                                    // Any raw value other than an exact "true"/"T" or "false"/"F"
                                    // pairing counts as unequal, so e.g. "yes" with "T" fires.
                                    if ((triggerObject.getValue().equals("true") && globalVariable.getValue().equals("T")) || ((triggerObject.getValue().equals("false") && globalVariable.getValue().equals("F")))) {
                                        fulfillCondition = false;
                                    } else {
                                        fulfillCondition = true;
                                    }
                                } else {
                                    if ((triggerObject.getBooleanList().get(0).getBooleanValue() && globalVariable.getValue().equals("T")) || ((!triggerObject.getBooleanList().get(0).getBooleanValue() && globalVariable.getValue().equals("F")))) {
                                        fulfillCondition = false;
                                    } else {
                                        fulfillCondition = true;
                                    }
                                }
                            } else if (globalVariable.getType().equals("Node")) {
                                // 檢查指向的物件是否相同
                                Node changedNode = ObjectAttr.getObject(triggerObject.getObjectList().get(0), null);
                                // An unset stored node is treated as neither equal nor unequal, so
                                // "!=" does not fire either.
                                if (globalVariable.getNode() != null && !globalVariable.getNode().equals(changedNode)) {
                                    fulfillCondition = true;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception ex) {
                // Only the exception text is logged; execution continues to the final check with
                // fulfillCondition still false.
                LogUtility.errorLog(TAG, "checkCondition", "Exception: " + ex.toString());
            }
        }
        // 確認是否達成
        if (fulfillCondition) {
            if (ConditionEventBased.checkCondition(eventsObject, null)) {
                ActionEventBased.act(eventsObject, null);
            }
        }
    }
}
