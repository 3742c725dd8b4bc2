package jalsanor.hamastars.magicvr.XmlParser.Event;

import java.util.List;

/**
 * 物件動作為 Scale時，物件縮放資訊<br>
 * <li>ScaleObject</li>
 */
public class ScaleObject {
    private String type;
    private List<ObjectObject> objectList;
    private List<NumberObject> numberList;

    public ScaleObject(){
        // type starts empty; both lists start null until set.
        type = "";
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

}//ScaleObject
