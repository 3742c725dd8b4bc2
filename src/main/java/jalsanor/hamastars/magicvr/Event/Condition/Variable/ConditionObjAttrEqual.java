/*
 * Evaluates a comparison whose left operand is one variable from a model node's variable list,
 * chosen by a 1-based attribute index, and returns true only when the comparison holds. The node
 * comes from the condition's first object via ObjectAttr.getObject. When the condition names a
 * variable ID, the right operand is that global variable from GlobalData.variableObjList. When the
 * ID is null or empty, the right operand is a literal held in the condition. Statement codes "0"
 * to "5" select <, =, >, <=, >= and <>, and mismatched types, unknown codes or caught exceptions
 * give false.
 */
package jalsanor.hamastars.magicvr.Event.Condition.Variable;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Variable.VariableObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.BooleanObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ConditionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.StringObject;

/**
 * Holds no state beyond its log tag; the operand roles are the reverse of ConditionEqual, with the
 * node attribute on the left.
 */
public class ConditionObjAttrEqual {
    /**
     * Tag passed to LogUtility so that errors from this class can be told apart in the log.
     */
    private final static String TAG = "Variable.ConditionObjAttrEqual";

    /**
     * Every guard that fails falls through to the final return with isOk still false, so a missing
     * node, an index out of range or an unknown ID all produce false without any log entry.
     */
    public static boolean checkCondition(ConditionObject condition, ModelNode modelNodeCommand) {
        boolean isOk = false;
        Node engineNode = null;
        ModelNode myAttrNode = null;
        VariableObject myVariable = null, myAttrVariable = null;
        int compareType = -1;
        int myAttrIndex;
        String myAttrID;
        // Runs before the try, so the condition must carry at least one object entry; an exception
        // here reaches the caller instead of being logged.
        engineNode = ObjectAttr.getObject(condition.getObjectList().get(0), modelNodeCommand);
        if (engineNode != null) {
            // Only a ModelNode carries a variable list; any other node type leaves the result
            // false.
            if (engineNode instanceof ModelNode) {
                myAttrNode = (ModelNode) engineNode;
                myAttrIndex = condition.getAttrIndex();
                // Index 1 selects the first variable; 0 or negative indexes are rejected here
                // rather than switching to a literal comparison.
                if (myAttrIndex >= 1) {
                    if (myAttrNode.getVariableList() != null) {
                        // Guards the get below: with 2 variables, index 2 reads element 1 and
                        // index 3 is skipped, leaving false.
                        if (myAttrNode.getVariableList().size() >= myAttrIndex) {
                            myAttrVariable = myAttrNode.getVariableList().get(myAttrIndex - 1);

                            try {
                                myAttrID = condition.getVariableID();
                                // A non-empty variable ID selects the variable-to-variable
                                // comparison; a null or empty ID selects the literal branch in the
                                // else below.
                                if (myAttrID != null && !myAttrID.equals("")) {
                                    // An absent or empty global list leaves myVariable unset, so
                                    // the result is false and the literal branch is not tried
                                    // either.
                                    if (GlobalData.variableObjList != null && GlobalData.variableObjList.size() > 0) {
                                        // Stops at the first matching ID, so with duplicate IDs
                                        // the earliest entry is used.
                                        for (int i = 0; i < GlobalData.variableObjList.size(); i++) {
                                            if (GlobalData.variableObjList.get(i).getVariableID().equals(myAttrID)) {
                                                myVariable = GlobalData.variableObjList.get(i);
                                                break;
                                            }
                                        }

                                        // An ID that matches no global variable gives false.
                                        if (myVariable != null) {
                                            // Maps the statement code to an operator: "0" is <,
                                            // "1" is =, "2" is >, "3" is <=, "4" is >= and "5" is
                                            // <>; any other code becomes -1, which matches no case
                                            // below and gives false.
                                            switch (condition.getStatementCondition()) {
                                                case "0":
                                                    compareType = 0;
                                                    break;
                                                case "1":
                                                    compareType = 1;
                                                    break;
                                                case "2":
                                                    compareType = 2;
                                                    break;
                                                case "3":
                                                    compareType = 3;
                                                    break;
                                                case "4":
                                                    compareType = 4;
                                                    break;
                                                case "5":
                                                    compareType = 5;
                                                    break;
                                                default:
                                                    compareType = -1;
                                            }

                                            switch (compareType) {
                                                case 0:
                                                    // The attribute is the left operand: attribute "2"
                                                    // against variable "5" makes < true; both sides must
                                                    // be Float, and unparsable text throws and ends as
                                                    // false through the catch.
                                                    if (myAttrVariable.getType().equals("Float") && myVariable.getType().equals("Float")) {
                                                        if (Float.parseFloat(myAttrVariable.getValue()) < Float.parseFloat(myVariable.getValue())) {
                                                            isOk = true;
                                                        }
                                                    }
                                                    break;
                                                case 1:
                                                    if (myAttrVariable.getType().equals("Float") && myVariable.getType().equals("Float")) {
                                                        // Equality allows a gap below 0.0001: 1.00002 and
                                                        // 1.0 match, while 1.0 and 1.1 do not.
                                                        if (Math.abs(Float.parseFloat(myAttrVariable.getValue()) - Float.parseFloat(myVariable.getValue())) < 0.0001) {
                                                            isOk = true;
                                                        }
                                                    } else if (myAttrVariable.getType().equals("String") && myVariable.getType().equals("String")) {
                                                        if (myAttrVariable.getValue().equals(myVariable.getValue())) {
                                                            isOk = true;
                                                        }
                                                    } else if (myAttrVariable.getType().equals("Boolean") && myVariable.getType().equals("Boolean")) {
                                                        // Booleans are stored as "T" or "F" and match only
                                                        // when both sides hold the same one of these.
                                                        if (myVariable.getValue().equals("T") && myAttrVariable.getValue().equals("T")) {
                                                            isOk = true;
                                                        } else if (myVariable.getValue().equals("F") && myAttrVariable.getValue().equals("F")) {
                                                            isOk = true;
                                                        }
                                                    }
                                                    break;

                                                case 2:
                                                    // The ordering operators apply only to Float pairs;
                                                    // String or Boolean pairs fall through with false.
                                                    if (myAttrVariable.getType().equals("Float") && myVariable.getType().equals("Float")) {
                                                        if (Float.parseFloat(myAttrVariable.getValue()) > Float.parseFloat(myVariable.getValue())) {
                                                            isOk = true;
                                                        }
                                                    }
                                                    break;

                                                case 3:
                                                    if (myAttrVariable.getType().equals("Float") && myVariable.getType().equals("Float")) {
                                                        if (Float.parseFloat(myAttrVariable.getValue()) <= Float.parseFloat(myVariable.getValue())) {
                                                            isOk = true;
                                                        }
                                                    }
                                                    break;

                                                case 4:
                                                    if (myAttrVariable.getType().equals("Float") && myVariable.getType().equals("Float")) {
                                                        if (Float.parseFloat(myAttrVariable.getValue()) >= Float.parseFloat(myVariable.getValue())) {
                                                            isOk = true;
                                                        }
                                                    }
                                                    break;

                                                case 5:  // <>
                                                    if (myAttrVariable.getType().equals("Float") && myVariable.getType().equals("Float")) {
                                                        // Unequal Floats need a gap strictly above 0.0001,
                                                        // e.g. 2.0 against 2.5 differs by 0.5 and passes.
                                                        if (Math.abs(Float.parseFloat(myAttrVariable.getValue()) - Float.parseFloat(myVariable.getValue())) > 0.0001) {
                                                            isOk = true;
                                                        }
                                                    } else if (myAttrVariable.getType().equals("String") && myVariable.getType().equals("String")) {
                                                        // Strings compare by exact, case-sensitive content.
                                                        if (!myAttrVariable.getValue().equals(myVariable.getValue())) {
                                                            isOk = true;
                                                        }
                                                    } else if (myAttrVariable.getType().equals("Boolean") && myVariable.getType().equals("Boolean")) {
                                                        // The empty branch is the equal case; any other
                                                        // pair, including values other than "T" or "F",
                                                        // counts as unequal.
                                                        if ((myVariable.getValue().equals("T") && myAttrVariable.getValue().equals("T")) || (myVariable.getValue().equals("F") && myAttrVariable.getValue().equals("F"))) {

                                                        } else {
                                                            isOk = true;
                                                        }
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                } else {
                                    // Literal branch, entered when the variable ID is null or
                                    // empty; the operator mapping is the same and the right
                                    // operand comes from the condition.
                                    switch (condition.getStatementCondition()) {
                                        case "0":
                                            compareType = 0;
                                            break;
                                        case "1":
                                            compareType = 1;
                                            break;
                                        case "2":
                                            compareType = 2;
                                            break;
                                        case "3":
                                            compareType = 3;
                                            break;
                                        case "4":
                                            compareType = 4;
                                            break;
                                        case "5":
                                            compareType = 5;
                                            break;
                                        default:
                                            compareType = -1;
                                    }

                                    switch (compareType) {
                                        case 0:
                                            if (myAttrVariable.getType().equals("Float")) {
                                                // Compares with the first number-list entry; a null
                                                // or empty number list throws, and the catch turns
                                                // that into false.
                                                if (Float.parseFloat(myAttrVariable.getValue()) < condition.getNumberList().get(0).getNumberValue()) {
                                                    isOk = true;
                                                }
                                            }
                                            break;
                                        case 1:
                                            if (myAttrVariable.getType().equals("Float")) {
                                                if (Math.abs(Float.parseFloat(myAttrVariable.getValue()) - condition.getNumberList().get(0).getNumberValue()) < 0.0001) {
                                                    isOk = true;
                                                }
                                            } else if (myAttrVariable.getType().equals("String")) {
                                                // The first string-list entry is used when the list
                                                // exists; otherwise the condition's raw value is the
                                                // literal.
                                                if (condition.getStringList() == null) {
                                                    if (myAttrVariable.getValue().equals(condition.getValue())) {
                                                        isOk = true;
                                                    }
                                                } else if (myAttrVariable.getValue().equals(condition.getStringList().get(0).getStringValue())) {
                                                    isOk = true;
                                                }
                                            } else if (myAttrVariable.getType().equals("Boolean")) {
                                                if (condition.getBooleanList() == null) {
                                                    // The raw value must be exactly "true" or "false" to
                                                    // match the stored "T" or "F"; any other text never
                                                    // matches.
                                                    if ((condition.getValue().equals("true") && myAttrVariable.getValue().equals("T")) || (condition.getValue().equals("false") && myAttrVariable.getValue().equals("F"))) {
                                                        isOk = true;
                                                    }
                                                } else if ((condition.getBooleanList().get(0).getBooleanValue() && myAttrVariable.getValue().equals("T")) || (!condition.getBooleanList().get(0).getBooleanValue() && myAttrVariable.getValue().equals("F"))) {
                                                    isOk = true;
                                                }
                                            } else if (myAttrVariable.getType().equals("Object")) {
                                                // Object attributes compare against the second
                                                // object entry, at index 1, because index 0 already
                                                // supplied the node holding the attribute; it is
                                                // resolved with a null command node.
                                                Node conditionNode = ObjectAttr.getObject(condition.getObjectList().get(1), null);
                                                // An attribute variable with no node makes this
                                                // equals call throw, which is logged and gives
                                                // false.
                                                if (myAttrVariable.getNode().equals(conditionNode)) {
                                                    isOk = true;
                                                }
                                            }
                                            break;
                                        case 2:
                                            if (myAttrVariable.getType().equals("Float")) {
                                                if (Float.parseFloat(myAttrVariable.getValue()) > condition.getNumberList().get(0).getNumberValue()) {
                                                    isOk = true;
                                                }
                                            }
                                            break;
                                        case 3:
                                            if (myAttrVariable.getType().equals("Float")) {
                                                if (Float.parseFloat(myAttrVariable.getValue()) <= condition.getNumberList().get(0).getNumberValue()) {
                                                    isOk = true;
                                                }
                                            }
                                            break;
                                        case 4:
                                            if (myAttrVariable.getType().equals("Float")) {
                                                if (Float.parseFloat(myAttrVariable.getValue()) >= condition.getNumberList().get(0).getNumberValue()) {
                                                    isOk = true;
                                                }
                                            }
                                            break;
                                        case 5:  // <>
                                            if (myAttrVariable.getType().equals("Float")) {
                                                // Unequal needs a gap strictly above 0.0001, e.g.
                                                // 4.0 against 4.001 differs by 0.001 and passes.
                                                if (Math.abs(Float.parseFloat(myAttrVariable.getValue()) - condition.getNumberList().get(0).getNumberValue()) > 0.0001) {
                                                    isOk = true;
                                                }
                                            } else if (myAttrVariable.getType().equals("String")) {
                                                if (condition.getStringList() == null) {
                                                    // Uses the same literal source as the equal case;
                                                    // any mismatch, including letter case, makes this
                                                    // true.
                                                    if (!myAttrVariable.getValue().equals(condition.getValue())) {
                                                        isOk = true;
                                                    }
                                                } else if (!myAttrVariable.getValue().equals(condition.getStringList().get(0).getStringValue())) {
                                                    isOk = true;
                                                }
                                            } else if (myAttrVariable.getType().equals("Boolean")) {
                                                if (condition.getBooleanList() == null) {
                                                    // Negation of the raw-value equal test: stored "F"
                                                    // against raw "true", or raw text other than "true"
                                                    // or "false", both count as unequal.
                                                    if (!((condition.getValue().equals("true") && myAttrVariable.getValue().equals("T")) || (condition.getValue().equals("false") && myAttrVariable.getValue().equals("F")))) {
                                                        isOk = true;
                                                    }
                                                } else if ((condition.getBooleanList().get(0).getBooleanValue() && !myAttrVariable.getValue().equals("T")) || (!condition.getBooleanList().get(0).getBooleanValue() && !myAttrVariable.getValue().equals("F"))) {
                                                    isOk = true;
                                                }
                                            } else if (myAttrVariable.getType().equals("Object")) {
                                                // Object inequality uses the same second object
                                                // entry; a different node, or none resolved at all,
                                                // makes this true.
                                                Node conditionNode = ObjectAttr.getObject(condition.getObjectList().get(1), null);
                                                if (!myAttrVariable.getNode().equals(conditionNode)) {
                                                    isOk = true;
                                                }
                                            }
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                                // Only the comparison work is inside the try; isOk is set just
                                // after each branch's final check, so any caught exception leaves
                                // the result false.
                                LogUtility.errorLog(TAG, "checkCondition", "Exception: " + e.toString());
                            }
                        }
                    }
                }
            }
        }
        // False unless one comparison above succeeded.
        return isOk;
    }
}
