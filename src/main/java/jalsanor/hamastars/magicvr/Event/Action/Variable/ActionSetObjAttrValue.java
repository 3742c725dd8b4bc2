package jalsanor.hamastars.magicvr.Event.Action.Variable;

import com.jme3.scene.Node;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Variable.VariableObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

/**
 * The action to set an object attribute value.
 */
public class ActionSetObjAttrValue {
    /**
     * To set the value of an object variable
     *
     * @param actionObject action object which contains the object and variable should be watched
     * @param parentNode the parent node of the model for trigger event checking when there is hierarchy model
     */
    public static void act(ActionObject actionObject, ModelNode parentNode) {
        Node node = null;
        List<ObjectObject> objectObjectList = actionObject.getObjectList();

        // Only the first object in the list is used; an empty list throws here.
        node = ObjectAttr.getObject(objectObjectList.get(0), parentNode);

        // Only model nodes carry attribute lists; any other node is ignored.
        if (node != null && node instanceof ModelNode){
            ModelNode targetModel = (ModelNode) node;
            int index = actionObject.getAttrIndex();
            // The attribute index starts at 1, so index 1 is the first list entry; an index
            // outside the list is ignored.
            if (index >= 1 && targetModel.getVariableList() != null && targetModel.getVariableList().size() >= index) {
                String valueType = actionObject.getValueType();
                // With "Variable", the value is copied from the global variable with the matching
                // ID; other types take the value from the action.
                if (valueType.equals("Variable")) {
                    //set value to the variable
                    if (GlobalData.variableObjList != null) {
                        for (int i = 0; i < GlobalData.variableObjList.size(); i++) {
                            VariableObject var = GlobalData.variableObjList.get(i);
                            if (var.getVariableID().equals(actionObject.getVariableID())) {

                                //we have to change type of targetModel list value => for comparison
                                targetModel.getVariableList().get(index - 1).setType(var.getType());
                                ActionEventBased.setVariableValue(var, targetModel.getVariableList().get(index - 1));

                                //trigger event-based
                                TriggerEventBased.checkTrigger("Event.Trigger.Variable.ObjAttrEqual");
                                break;
                            }
                        }
                    }
                } else {
                    // The type is set before the value so the value is stored as that type.
                    targetModel.getVariableList().get(index - 1).setType(valueType);
                    ActionEventBased.setVariableValue(targetModel.getVariableList().get(index - 1), actionObject, parentNode);
                    //trigger event-based
                    TriggerEventBased.checkTrigger("Event.Trigger.Variable.ObjAttrEqual");
                }
            }
        }
    }
}
