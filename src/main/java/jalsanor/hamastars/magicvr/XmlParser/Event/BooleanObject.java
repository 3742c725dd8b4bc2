/*
 * Holds one boolean operand of an event action and works out its value at run time. Its type picks
 * the source: the literal in value, a variable found by ID in GlobalData.variableObjList, or one
 * element of that variable's boolean list, indexed by the first entry of numberList.
 * getBooleanValue reads the shared variable list on each call, so its result follows later changes
 * to that list.
 */
package jalsanor.hamastars.magicvr.XmlParser.Event;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;

public class BooleanObject {

    private String type = "value"; //value,array,variable

    private boolean value = true;

    private String ID = "";

    private List<NumberObject> numberList = null;

    public String getType(){
        return this.type;
    }

    public void setType(String type){
        this.type = type;
    }

    public boolean getValue(){
        return this.value;
    }

    public void setValue(boolean b){
        this.value = b;
    }

    public String getID(){
        return this.ID;
    }

    public void setID(String value){
        this.ID = value;
    }

    public List<NumberObject> getNumberList(){
        return this.numberList;
    }

    public void setNumberList(List<NumberObject> list){
        this.numberList = list;
    }

    /**
     * Copies the ID, literal and type, and builds a new list holding the same NumberObject
     * instances. Adding to or removing from the copy's list leaves this list alone, but edits to a
     * shared element show in both. A null numberList becomes an empty list.
     */
    @Override
    public BooleanObject clone(){
        BooleanObject obj = new BooleanObject();
        obj.setID(this.ID);
        obj.setValue(this.value);
        obj.setType(this.type);
        List<NumberObject> list = new ArrayList<NumberObject>();
        if (numberList != null){
            for (int i=0;i<numberList.size();i++){
                list.add(numberList.get(i));
            }
        }
        obj.setNumberList(list);
        return obj;
    }

    /**
     * Any path that finds no match, or whose parse or lookup throws, falls through to return true.
     * An unknown type does the same.
     */
    public boolean getBooleanValue(){
        switch(this.type){
            case "value":{
                return this.getValue();
            }
            case "variable":
            {
                // The first variable with a matching ID decides the result. Boolean.parseBoolean
                // gives true only for "true" in any case, so a stored value such as "Y" or "1"
                // yields false.
                for(int i=0;i<GlobalData.variableObjList.size();i++){
                    if (GlobalData.variableObjList.get(i).getVariableID().equals(this.getID())){
                        try{
                            return Boolean.parseBoolean(GlobalData.variableObjList.get(i).getValue());
                        }
                        catch(Exception e){
                            LogUtility.errorLog("BooleanObject", "getBooleanValue", "Exception" + e.toString());
                        }
                    }
                }
                break;
            }
            case "array":{
                for(int i=0;i<GlobalData.variableObjList.size();i++){
                    if (GlobalData.variableObjList.get(i).getVariableID().equals(this.getID())){
                        if (GlobalData.variableObjList.get(i).getBooleanList() != null){
                            try{
                                // The index is the first number's value truncated, e.g. 2.7 reads
                                // element 2. A null or empty numberList, or an out-of-range index,
                                // throws; the error is logged and the loop moves on to any later
                                // variable with the same ID.
                                return GlobalData.variableObjList.get(i).getBooleanList().get((int)this.numberList.get(0).getNumberValue());
                            }
                            catch(Exception e){
                                LogUtility.errorLog("BooleanObject", "getBooleanValue", "Exception" + e.toString());
                            }
                        }
                    }
                }
                break;
            }
        }
        return true;
    }
}
