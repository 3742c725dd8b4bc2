package jalsanor.hamastars.magicvr.XmlParser.Event;

import java.util.List;

/**
 * 物件動作為 Rotate時，物件旋轉資訊<br>
 * <li>RotateObject</li>
 */
public class RotateObject {
    private String type;
    private String handsetSide;
    private String axisType;
    private List<ObjectObject> objectList;
    private List<NumberObject> numberList;

    public RotateObject(){
        // Strings start empty, not null; lists start null until set.
        type = "";
        handsetSide = "";
        axisType = "";
        objectList = null;
        numberList = null;
    }//constructor

    /**
     * function:getType<br>
     * description:取得type<br>
     * @return type:String<br>
     */
    public String getType(){
        return type;
    }//getType

    /**
     * function:setType<br>
     * description:設定type<br>
     * @param type <li>type:String</li><li>name:type</li><li>description:type</li>
     */
    public void setType(String type){
        this.type = type;
    }//setType

    /**
     * function:getHandsetSide<br>
     * description:取得handsetSide<br>
     * @return type:String<br>
     */
    public String getHandsetSide(){
        // Empty unless set.
        return handsetSide;
    }//getHandsetSide

    /**
     * function:setHandsetSide<br>
     * description:設定handsetSide<br>
     * @param handsetSide <li>type:String</li><li>name:handsetSide</li><li>description:handsetSide</li>
     */
    public void setHandsetSide(String handsetSide){
        this.handsetSide = handsetSide;
    }//setHandsetSide

    /**
     * function:getAxisType<br>
     * description:取得axisType<br>
     * @return type:String<br>
     */
    public String getAxisType() { return  axisType; }//getAxisType

    /**
     * function:setAxisType<br>
     * description:設定axisType<br>
     * @param axisType axisType
     */
    public void setAxisType(String axisType){ this.axisType = axisType; }//setAxisType

    /**
     * function:getObjectList<br>
     * description:取得objectList<br>
     * @return type:List<ObjectObject><br>
     */
    public List<ObjectObject> getObjectList(){
        return  objectList;
    }//getObjectList

    /**
     * function:setObjectList<br>
     * description:設定objectList<br>
     * @param objectList <li>type:List<ObjectObject></li><li>name:objectList</li><li>description:objectList</li>
     */
    public void setObjectList(List<ObjectObject> objectList){
        // Keeps the caller's list by reference.
        this.objectList = objectList;
    }//setObjectList

    /**
     * function:getNumberList<br>
     * description:取得numberList<br>
     * @return type:List<NumberObject><br>
     */
    public List<NumberObject> getNumberList(){
        return  numberList;
    }//getNumberList

    /**
     * function:setNumberList<br>
     * description:設定numberList<br>
     * @param list <li>type:List<NumberObject></li><li>name:list</li><li>description:numberList</li>
     */
    public void setNumberList(List<NumberObject> list){
        // Keeps the caller's list by reference.
        this.numberList = list;
    }//setNumberList

}//RotateObject
