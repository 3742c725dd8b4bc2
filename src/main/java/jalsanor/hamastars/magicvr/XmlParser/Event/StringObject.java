/*
 * Resolves one text operand of the event XML to a String, chosen by type: a literal value, a
 * global variable's stored value, or an element of a global variable's string list picked by a
 * nested NumberObject index. Lookups read GlobalData.variableObjList on each call, and any
 * unmatched type or failed lookup yields an empty string.
 */
package jalsanor.hamastars.magicvr.XmlParser.Event;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;

/**
 * XmlParser/Event<br>
 * <li>To store StringObject in object.xml</li>
 */
public class StringObject {
    private String type;
    private String value;
    private String ID;
    private List<NumberObject> numberList;

    /**
     * Defaults make a new instance a literal empty string; numberList stays null until set, which
     * only matters for the "array" type.
     */
    public StringObject(){
        type = "value";
        value = "";
        ID = "";
        numberList = null;
    }//StringObject

    /**
     * getType<br>
     * 取得type<br>
     * @return type type
     */
    public String getType(){
        return  type;
    }//getType

    /**
     * setType<br>
     * 輸入type<br>
     * @param type type
     */
    public void setType(String type){
        this.type = type;
    }//setType

    /**
     * getValue<br>
     * 取得value<br>
     * @return value value
     */
    public String getValue(){
        return value;
    }//getValue

    /**
     * setValue<br>
     * 設定value<br>
     * @param value value
     */
    public void setValue(String value){
        this.value = value;
    }//setValue

    /**
     * getID<br>
     * 取得ID<br>
     * @return ID ID
     */
    public String getID(){
        return ID;
    }//getID

    /**
     * setID<br>
     * 設定ID<br>
     * @param id ID
     */
    public void setID(String id){
        this.ID = id;
    }//setID

    /**
     * getNumberList<br>
     * 取得List<NumberObject><br>
     * @return numberList
     */
    public List<NumberObject> getNumberList(){
        return  numberList;
    }//getNumberList

    /**
     * setNumberList<br>
     * 設定List<NumberObject><br>
     * @param list list
     */
    public void setNumberList(List<NumberObject> list){
        this.numberList = list;
    }//setNumberList

    /**
     * Description:複製此物件<br>
     * @return type:StringObject，複製後的此物件<br>
     */
    @Override
    public StringObject clone(){
        StringObject tempObj = new StringObject();
        tempObj.setID(this.ID);
        tempObj.setValue(this.value);
        tempObj.setType(this.type);
        // The clone gets its own list holding the same NumberObject elements; a null list becomes
        // an empty one.
        List<NumberObject> list = new ArrayList<NumberObject>();
        if(this.numberList != null){
            for(int i = 0; i < this.numberList.size(); i++){
                list.add(this.numberList.get(i));
            }//for
        }
        tempObj.setNumberList(list);
        return tempObj;
    }//clone

    /**
     * Function:getStringValue<br>
     * Description:取得StringValue值<br>
     * Parameter:
     * @return <li>type:String</li>
     * <li>name:String</li>
     * <li>description:String</li>
     */
    public String getStringValue(){
        switch (type){
            case "value":
                return getValue();
            case "variable":
                for(int i = 0; i < GlobalData.variableObjList.size(); i++) {
                    if (GlobalData.variableObjList.get(i).getVariableID().equals(getID())) {
                        // The first variable with a matching ID wins, and its value is returned as
                        // stored, with no conversion.
                        return GlobalData.variableObjList.get(i).getValue();
                    }
                }
                break;
            case "array"  :
                for(int i = 0; i < GlobalData.variableObjList.size(); i++) {
                    if (GlobalData.variableObjList.get(i).getVariableID().equals(getID()) && GlobalData.variableObjList.get(i).getStringList() != null) {
                        try{
                            // The index is the first nested operand truncated by the cast, so 1.9
                            // selects element 1; an out-of-range index or a missing index operand
                            // throws, is logged, and later variables with the same ID are still
                            // tried.
                            return GlobalData.variableObjList.get(i).getStringList().get((int) numberList.get(0).getNumberValue());
                        }catch(Exception e){
                            LogUtility.errorLog("StringObject","getStringValue","Exception"+e.toString());
                        }
                    }
                }
                break;
        }

        // Returned for an unknown type, when no variable matches, or when every matching array
        // lookup failed.
        return  "";
    }//getStringValue
}//StringObject
