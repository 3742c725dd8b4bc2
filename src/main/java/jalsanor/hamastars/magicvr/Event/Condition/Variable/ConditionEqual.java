/*
 * Evaluates a comparison condition for one global variable, found by ID in the shared
 * GlobalData.variableObjList, and returns true only when the comparison holds. A positive
 * attribute index takes the right-hand operand from the variable list of the model node that the
 * condition's first object resolves to. Otherwise the right-hand operand is a literal carried by
 * the condition itself. The statement code picks the operator, operand types must match, and any
 * exception is logged and yields false.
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
 * Holds no state of its own; its single static method reads the shared global variable list and
 * the condition passed in.
 */
public class ConditionEqual {
    /**
     * Tag passed to LogUtility so that errors from this class can be told apart in the log.
     */
    private final static String TAG = "Variable.ConditionEqual";

    /**
     * modelNodeCommand is passed through to ObjectAttr.getObject when the condition's object is
     * resolved; every path that does not reach a successful comparison returns false, including an
     * unknown variable ID, a missing attribute or a type mismatch.
     */
    public static boolean checkCondition(ConditionObject condition, ModelNode modelNodeCommand) {
        boolean isOk = false;
        VariableObject myVariable = null;
        // Scans the whole list without stopping, so if two variables share the ID the last one
        // found is used.
        for (int i = 0; i < GlobalData.variableObjList.size(); i++) {
            if (GlobalData.variableObjList.get(i).getVariableID().equals(condition.getVariableID())) {
                myVariable = GlobalData.variableObjList.get(i);
            }
        }
        // An unknown variable ID skips all the work below and returns false.
        if (myVariable != null) {
            try {
                int myAttrIndex = condition.getAttrIndex();
                VariableObject compareVariable;
                int compareType = -1;
                // Attribute indexes are 1-based, so index 2 reads element 1 of the node's variable
                // list; 0 or below switches to comparing against a literal from the condition.
                if(myAttrIndex >= 1) {
                    // Only the first object entry is used; this lookup sits inside the try, so an
                    // empty object list is logged and yields false.
                    Node myNode = ObjectAttr.getObject(condition.getObjectList().get(0), modelNodeCommand);
                    // A node that is not a ModelNode has no variable list, so the condition stays
                    // false.
                    if (myNode instanceof ModelNode) {
                        ModelNode myModelNode = (ModelNode) myNode;
                        if (myModelNode.getVariableList() != null) {
                            // Guards the get below: with 3 variables, index 3 reads element 2 and
                            // index 4 is rejected, which leaves the result false.
                            if (myModelNode.getVariableList().size() >= myAttrIndex) {
                                compareVariable = myModelNode.getVariableList().get(myAttrIndex - 1);
                                // Maps the statement code to an operator: "0" is <, "1" is =, "2"
                                // is >, "3" is <=, "4" is >= and "5" is <>; any other code becomes
                                // -1, which matches no case below and gives false.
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

                                switch(compareType){
                                    case 0:   // <
                                        // The global variable is the left operand here and the
                                        // node attribute the right one; ordering needs both to be
                                        // Float, so "2" < "5" is true, while a String or Boolean
                                        // pair gives false.
                                        if(myVariable.getType().equals("Float") && compareVariable.getType().equals("Float")) {
                                            // Values are kept as strings and parsed on every
                                            // check; non-numeric text throws
                                            // NumberFormatException, which the catch below turns
                                            // into false.
                                            if(Float.parseFloat(myVariable.getValue()) < Float.parseFloat(compareVariable.getValue())) {
                                                isOk = true;
                                            }
                                        }
                                        break;
                                    case 1:   // =
                                        if(myVariable.getType().equals("Float") && compareVariable.getType().equals("Float")) {
                                            // Floats count as equal within 0.0001: 3.5 and 3.50005
                                            // differ by 0.00005 and match, while 3.5 and 3.6
                                            // differ by 0.1 and do not.
                                            if(Math.abs(Float.parseFloat(myVariable.getValue()) - Float.parseFloat(compareVariable.getValue())) < 0.0001) {
                                                isOk = true;
                                            }
                                        } else if(myVariable.getType().equals("String") && compareVariable.getType().equals("String")) {
                                            if(myVariable.getValue().equals(compareVariable.getValue())) {
                                                isOk = true;
                                            }
                                        } else if(myVariable.getType().equals("Boolean") && compareVariable.getType().equals("Boolean")) {
                                            // Booleans are stored as "T" or "F"; the pair matches
                                            // only when both hold the same one of these, so any
                                            // other spelling never matches.
                                            if(compareVariable.getValue().equals("T") && myVariable.getValue().equals("T")) {
                                                isOk = true;
                                            } else if(compareVariable.getValue().equals("F") && myVariable.getValue().equals("F")) {
                                                isOk = true;
                                            }
                                        }
                                        break;
                                    case 2:   // >
                                        if(myVariable.getType().equals("Float") && compareVariable.getType().equals("Float")) {
                                            if(Float.parseFloat(myVariable.getValue()) > Float.parseFloat(compareVariable.getValue())) {
                                                isOk = true;
                                            }
                                        }
                                        break;
                                    case 3:   // <=
                                        if(myVariable.getType().equals("Float") && compareVariable.getType().equals("Float")) {
                                            if(Float.parseFloat(myVariable.getValue()) <= Float.parseFloat(compareVariable.getValue())) {
                                                isOk = true;
                                            }
                                        }
                                        break;
                                    case 4:   // >=
                                        if(myVariable.getType().equals("Float") && compareVariable.getType().equals("Float")) {
                                            if(Float.parseFloat(myVariable.getValue()) >= Float.parseFloat(compareVariable.getValue())) {
                                                isOk = true;
                                            }
                                        }
                                        break;
                                    case 5:  // <>
                                        if (myVariable.getType().equals("Float") && compareVariable.getType().equals("Float")) {
                                            // Unequal Floats need a gap strictly above 0.0001 in
                                            // this branch; 1.0 against 1.5 differs by 0.5 and
                                            // passes.
                                            if (Math.abs(Float.parseFloat(myVariable.getValue()) - Float.parseFloat(compareVariable.getValue())) > 0.0001) {
                                                isOk = true;
                                            }
                                        } else if (myVariable.getType().equals("String") && compareVariable.getType().equals("String")) {
                                            if (!myVariable.getValue().equals(compareVariable.getValue())) {
                                                isOk = true;
                                            }
                                        } else if (myVariable.getType().equals("Boolean") && compareVariable.getType().equals("Boolean")) {
                                            // The empty branch is the Boolean equal case; every
                                            // other pairing, including values other than "T" or
                                            // "F", counts as unequal.
                                            if ((compareVariable.getValue().equals("T") && myVariable.getValue().equals("T")) || (compareVariable.getValue().equals("F") && myVariable.getValue().equals("F"))) {

                                            } else {
                                                isOk = true;
                                            }
                                        }
                                        break;
                                }
                            }
                        }
                    }
                } else {

                    // Literal branch: the same code-to-operator mapping as above, but the right
                    // operand now comes from the condition's own number, string, boolean or object
                    // entries.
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

                    switch(compareType) {
                        case 0:   // <
                            if(myVariable.getType().equals("Float")) {
                                // Ordering compares the parsed value with the first number-list
                                // entry; a Float variable compared against a condition with no
                                // number entry throws, and the catch turns that into false.
                                if(Float.parseFloat(myVariable.getValue()) < condition.getNumberList().get(0).getNumberValue()) {
                                    isOk = true;
                                }
                            }
                            break;
                        case 1:   // =
                            if(myVariable.getType().equals("Float")) {
                                if(Math.abs(Float.parseFloat(myVariable.getValue()) - condition.getNumberList().get(0).getNumberValue()) < 0.0001) {
                                    isOk = true;
                                }
                            } else if(myVariable.getType().equals("String")) {
                                // The string literal is the first string-list entry when a list
                                // exists, otherwise the condition's raw value.
                                if(condition.getStringList() == null) {
                                    if(myVariable.getValue().equals(condition.getValue())) {
                                        isOk = true;
                                    }
                                } else if(myVariable.getValue().equals(condition.getStringList().get(0).getStringValue())) {
                                    isOk = true;
                                }
                            } else if(myVariable.getType().equals("Boolean")) {
                                if(condition.getBooleanList() == null) {
                                    // Without a boolean list, the raw value must be exactly "true"
                                    // or "false" and is matched to the stored "T" or "F"; raw
                                    // "true" with stored "T" gives true.
                                    if((condition.getValue().equals("true") && myVariable.getValue().equals("T")) || (condition.getValue().equals("false") && myVariable.getValue().equals("F"))) {
                                        isOk = true;
                                    }
                                } else if((condition.getBooleanList().get(0).getBooleanValue() && myVariable.getValue().equals("T")) || (!condition.getBooleanList().get(0).getBooleanValue() && myVariable.getValue().equals("F"))) {
                                    isOk = true;
                                }
                            } else if(myVariable.getType().equals("Node")) {
                                // Node variables are compared with equals against the node
                                // resolved from the condition's first object; a variable holding
                                // no node gives false.
                                Node conditionNode = ObjectAttr.getObject(condition.getObjectList().get(0), modelNodeCommand);
                                if(myVariable.getNode() != null) {
                                    if(myVariable.getNode().equals(conditionNode)) {
                                        isOk = true;
                                    }
                                }
                            }
                            break;
                        case 2:   // >
                            if(myVariable.getType().equals("Float")) {
                                if(Float.parseFloat(myVariable.getValue()) > condition.getNumberList().get(0).getNumberValue()) {
                                    isOk = true;
                                }
                            }
                            break;
                        case 3:   // <=
                            if(myVariable.getType().equals("Float")) {
                                if(Float.parseFloat(myVariable.getValue()) <= condition.getNumberList().get(0).getNumberValue()) {
                                    isOk = true;
                                }
                            }
                            break;
                        case 4:   // >=
                            if(myVariable.getType().equals("Float")) {
                                if(Float.parseFloat(myVariable.getValue()) >= condition.getNumberList().get(0).getNumberValue()) {
                                    isOk = true;
                                }
                            }
                            break;
                        case 5:  // <>
                            if(myVariable.getType().equals("Float")) {
                                // In this literal branch, unequal accepts a gap of 0.0001 or more,
                                // e.g. 2.0 against 2.5.
                                if(Math.abs(Float.parseFloat(myVariable.getValue()) - condition.getNumberList().get(0).getNumberValue()) >= 0.0001) {
                                    isOk = true;
                                }
                            } else if(myVariable.getType().equals("String")) {
                                if(condition.getStringList() == null) {
                                    if(!myVariable.getValue().equals(condition.getValue())) {
                                        isOk = true;
                                    }
                                } else if(!myVariable.getValue().equals(condition.getStringList().get(0).getStringValue())) {
                                    isOk = true;
                                }
                            } else if(myVariable.getType().equals("Boolean")) {
                                if(condition.getBooleanList() == null) {
                                    // Negation of the raw-value equal test: stored "T" against raw
                                    // "false", or a raw value that is neither "true" nor "false",
                                    // both count as unequal.
                                    if(!((condition.getValue().equals("true") && myVariable.getValue().equals("T")) || (condition.getValue().equals("false") && myVariable.getValue().equals("F")))) {
                                        isOk = true;
                                    }
                                } else if((condition.getBooleanList().get(0).getBooleanValue() && !myVariable.getValue().equals("T")) || (!condition.getBooleanList().get(0).getBooleanValue() && !myVariable.getValue().equals("F"))) {
                                    isOk = true;
                                }
                            } else if(myVariable.getType().equals("Node")) {
                                Node conditionNode = ObjectAttr.getObject(condition.getObjectList().get(0), modelNodeCommand);
                                if(myVariable.getNode() != null) {
                                    // Unequal when the stored node differs from the resolved one,
                                    // including when nothing resolves; a variable without a node
                                    // still gives false.
                                    if(!myVariable.getNode().equals(conditionNode)) {
                                        isOk = true;
                                    }
                                }
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                // Catches parse, lookup and index errors alike; isOk is set only after a branch's
                // last check succeeds, so a caught exception always returns false.
                LogUtility.errorLog(TAG, "checkCondition", "Exception: " + e.toString());
            }
        }
        return isOk;
    }
}
