/*
 * Resolves one numeric operand of the event XML to a float, chosen by type: a literal value, a
 * global variable's value parsed as a float, an element of a global variable's number list picked
 * by a nested index operand, or an ExpressionObject result. Lookups read
 * GlobalData.variableObjList on every call, so the result follows the current global state. Any
 * unknown type or failed lookup gives 0.
 */
package jalsanor.hamastars.magicvr.XmlParser.Event;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;

/**
 * XmlParser/Event<br>
 * <li>To store NumberObject in object.xml</li>
 */
public class NumberObject {
    private String type;
    private float value;
    private String ID;
    private ExpressionObject expressionObject;
    private List<NumberObject> numberList;

    public NumberObject(){
        type = "value";
        value = 0.0f;
        ID = "";
        // Created up front so an "expression" operand evaluates (to 0) even if setExpression is
        // never called.
        expressionObject = new ExpressionObject();
        numberList = null;
    }//NumberObject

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
    public float getValue(){
        return value;
    }//getValue

    /**
     * setValue<br>
     * 設定value<br>
     * @param value value
     */
    public void setValue(float value){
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
     * getExpression<br>
     * 取得expression<br>
     * @return expression expression
     */
    public ExpressionObject getExpression(){
        return  expressionObject;
    }//getExpression

    /**
     * setExpression<br>
     * 設定Expression<br>
     * @param expObj expObj
     */
    public void setExpression(ExpressionObject expObj){
        this.expressionObject = expObj;
    }//setExpression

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
     * @return type:NumberObject，複製後的此物件<br>
     */
    @Override
    public NumberObject clone(){
        NumberObject tempObj = new NumberObject();
        tempObj.setID(this.ID);
        tempObj.setValue(this.value);
        tempObj.setType(this.type);
        // The clone refers to the same ExpressionObject as this object.
        tempObj.setExpression(this.expressionObject);
        // The list is new but holds the same element objects; a null list becomes an empty one in
        // the clone.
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
     * Function:getNumberValue<br>
     * Description:取得Number值<br>
     * Parameter:
     * @return <li>type:float</li>
     * <li>description:數字值</li>
     */
    public float getNumberValue(){
        // The type string must match exactly; any other spelling falls through to 0.
        switch (type){
            case "value":
                return getValue();
            case "variable":
                // Scans for the first variable whose ID matches; if its value is not numeric, e.g.
                // "abc", the error is logged and the scan goes on, so "3.5" yields 3.5 but a lone
                // unparsable value yields 0.
                for(int i = 0; i < GlobalData.variableObjList.size(); i++) {
                    if (GlobalData.variableObjList.get(i).getVariableID().equals(getID())) {
                        try {
                            return Float.parseFloat(GlobalData.variableObjList.get(i).getValue());
                        }catch (java.lang.NumberFormatException exc) {
                            LogUtility.errorLog("NumberObject", "getNumberValue", "NumberFormatException: " + exc.toString());
                        }
                    }
                }//for
                break;
            case "array"  :
                for(int i = 0; i < GlobalData.variableObjList.size(); i++) {
                    if (GlobalData.variableObjList.get(i).getVariableID().equals(getID()) && GlobalData.variableObjList.get(i).getNumberList() != null) {
                        try{
                            // The index is the first nested operand truncated by the cast, so 2.7
                            // selects element 2; an out-of-range index or a null nested list
                            // throws, is logged, and the scan goes on.
                            return GlobalData.variableObjList.get(i).getNumberList().get((int) numberList.get(0).getNumberValue());
                        }catch(Exception e){
                            LogUtility.errorLog("NumberObject","getNumberValue","Exception"+e.toString());
                        }
                    }
                }
                break;
            case "expression":
                return expressionObject.getNumberValue();
        }
        // Reached by an unknown type or when no variable lookup succeeded.
        return  0;
    }//getNumberValue
}//NumberObject
