package jalsanor.hamastars.magicvr.XmlParser.Event;

import java.util.List;

/**
 * 物件動作為 State時，物件狀態資訊<br>
 * <li>StateObject</li>
 */
public class StateObject {
    private String color;
    private ScaleObject scale;
    private RotateObject rotate;
    private List<LocationObject> locationList;
    private List<NumberObject> numberList;

    public StateObject(){
        // color starts empty; scale, rotate and both lists start null, so each part is optional
        // and callers must check for null.
        color = "";
        scale = null;
        rotate = null;
        locationList = null;
        numberList = null;
    }//constructor

    /**
     * function:getColor<br>
     * description:取得color<br>
     * @return type:String<br>
     */
    public String getColor(){
        return color;
    }//getColor

    /**
     * function:setColor<br>
     * description:設定color<br>
     * @param color <li>type:String</li><li>name:color</li><li>description:color</li>
     */
    public void setColor(String color){
        this.color = color;
    }//setColor

    /**
     * function:getScale<br>
     * description:取得scale<br>
     * @return type:ScaleObject<br>
     */
    public ScaleObject getScale(){
        return  scale;
    }//getScale

    /**
     * function:setScale<br>
     * description:設定scale<br>
     * @param scale <li>type:ScaleObject</li><li>name:scale</li><li>description:scale</li>
     */
    public void setScale(ScaleObject scale){
        // Stores the same ScaleObject, not a copy.
        this.scale = scale;
    }//setScale

    /**
     * function:getRotate<br>
     * description:取得rotate<br>
     * @return type:RotateObject<br>
     */
    public RotateObject getRotate(){
        return  rotate;
    }//getRotate

    /**
     * function:setRotate<br>
     * description:設定rotate<br>
     * @param rotate <li>type:RotateObject</li><li>name:rotate</li><li>description:rotate</li>
     */
    public void setRotate(RotateObject rotate){
        // Stores the same RotateObject, not a copy.
        this.rotate = rotate;
    }//setRotate

    /**
     * function:getLocationList<br>
     * description:取得locationList<br>
     * @return type:List<LocationObject><br>
     */
    public List<LocationObject> getLocationList(){
        return  locationList;
    }//getLocationList

    /**
     * function:setLocationList<br>
     * description:設定locationList<br>
     * @param locationList <li>type:List<LocationObject></li><li>name:locationList</li><li>description:locationList</li>
     */
    public void setLocationList(List<LocationObject> locationList){
        // Keeps the caller's list by reference.
        this.locationList = locationList;
    }//setLocationList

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

}//StateObject
