/*
 * Sets the first global variable whose ID matches the action's, then checks Variable.Equal
 * triggers for that ID. With value type "ObjectAttr", it finds the model named by the action's
 * first object entry relative to parentNode and picks an attribute by 1-based index. It passes
 * that attribute and the variable to ActionEventBased.setVariableValue only when their types are
 * compatible. Any other value type goes to the setVariableValue overload that takes the action and
 * parentNode.
 */
package jalsanor.hamastars.magicvr.Event.Action.Variable;

import com.jme3.scene.Node;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Variable.VariableObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

/**
 * The action to set a variable value.
 */
public class ActionSetValue {
    /**
     * To set the value of a variable.
     *
     * @param actionObject action object which contains the variable or value to be set
     * @param parentNode the parent node of the model for trigger event checking when there is hierarchy model
     */
    public static void act(ActionObject actionObject, ModelNode parentNode) {
        //set value to the variable
        if (GlobalData.variableObjList != null) {
            // This is a linear scan of the global variables; only the first match is handled
            // because of the break at the end.
            for (int i = 0; i < GlobalData.variableObjList.size(); i++) {
                VariableObject var = GlobalData.variableObjList.get(i);
                if (var.getVariableID().equals(actionObject.getVariableID())) {
                    if (actionObject.getValueType().equals("ObjectAttr")) {
                        try {
                            List<ObjectObject> objectObjectList = actionObject.getObjectList();
                            ObjectObject objectObj = objectObjectList.get(0);
                            if (objectObj != null) {
                                Node node = ObjectAttr.getObject(objectObj, parentNode);
                                if (node != null && node instanceof ModelNode){
                                    ModelNode targetModel = (ModelNode) node;
                                    // The index is 1-based, so index 1 reads element 0; an index
                                    // of 0, or one larger than the list, throws and is logged
                                    // below.
                                    int index = actionObject.getAttrIndex();

                                    //an invalid index is caught and logged below
                                    VariableObject targetVar = targetModel.getVariableList().get(index - 1);
                                    // Types are compatible when they are equal, or when one is
                                    // "Object" and the other "Node" in either order. For example,
                                    // attribute "Node" with variable "Object" passes, but two
                                    // unequal types other than this pair set nothing and fire no
                                    // trigger.
                                    boolean canSetVar = false;
                                    if (targetVar.getType().equals(var.getType())) {
                                        canSetVar = true;
                                    } else if (targetVar.getType().equals("Object") && var.getType().equals("Node")) {
                                        canSetVar = true;
                                    } else if (targetVar.getType().equals("Node") && var.getType().equals("Object")) {
                                        canSetVar = true;
                                    }

                                    if (canSetVar) {
                                        ActionEventBased.setVariableValue(targetVar, var);

                                        //trigger event-based
                                        TriggerEventBased.checkTriggerWithString("Event.Trigger.Variable.Equal", var.getVariableID());
                                    }
                                }

                            }
                        } catch (Exception e) {
                            // Exceptions here, such as an empty object list or a bad index, are
                            // logged and act returns normally.
                            LogUtility.errorLog("ActionSetValue", "act", "Exception: " + e.toString());
                        }
                    } else {
                        // Every value type other than ObjectAttr takes this path, so the trigger
                        // always fires here.
                        ActionEventBased.setVariableValue(var, actionObject, parentNode);

                        //trigger event-based
                        TriggerEventBased.checkTriggerWithString("Event.Trigger.Variable.Equal", var.getVariableID());
                    }
                    // The loop stops after the first ID match even when nothing was set.
                    break;
                }
            }
        }
    }
}
