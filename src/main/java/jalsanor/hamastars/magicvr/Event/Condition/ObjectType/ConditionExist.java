/*
 * Reports whether any visible entry in the shared GlobalData.objectList has an object type equal
 * to one of the semicolon-separated types in the condition; with no match or an empty list it
 * returns false.
 */
package jalsanor.hamastars.magicvr.Event.Condition.ObjectType;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ConditionObject;

public class ConditionExist {

    // Check object type is exist
    public static boolean checkCondition(ConditionObject condition) {
        boolean isOk = false;
        String[] splitStr;
        String myObjectType = condition.getObjectType();

        // For example "Box;Ball" yields the candidates "Box" and "Ball"; String.split drops
        // trailing empty pieces.
        splitStr = myObjectType.split(";");

        //Check whole object - node list
        for(int i = 0; i < GlobalData.objectList.size(); i++) {
            for(int j = 0; j < splitStr.length; j++) {
                if (GlobalData.objectList.get(i).getIsVisible()) {
                    if (GlobalData.objectList.get(i).getObjectType().equals(splitStr[j])) {
                        isOk = true;
                        break;
                    }
                }
            }
            if (isOk == true) {
                break;
            }
        }
        return isOk;
    }
}
