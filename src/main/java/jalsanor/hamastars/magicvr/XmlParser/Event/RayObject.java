package jalsanor.hamastars.magicvr.XmlParser.Event;

import java.util.List;

/**
 * 存放物件資訊的物件<br>
 * <li>RayObject</li>
 */
public class RayObject {
    private String type;
    private List<LocationObject> locationList;
    private List<VectorObject> vectorList;

    public RayObject(){
        // Lists stay null until set, so callers must check for null before iterating.
        type = "";
        locationList = null;
        vectorList = null;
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
     * @param list <li>type:List<LocationObject></li><li>name:list</li><li>description:list</li>
     */
    public void setLocationList(List<LocationObject> list){
        // Keeps the caller's list by reference.
        locationList = list;
    }//setLocationList

    /**
     * function:getVectorList<br>
     * description:取得vectorList<br>
     * @return type:List<VectorObject><br>
     */
    public List<VectorObject> getVectorList(){
        return  vectorList;
    }//getVectorList

    /**
     * function:setVectorList<br>
     * description:設定vectorList<br>
     * @param list <li>type:List<VectorObject></li><li>name:list</li><li>description:vectorList</li>
     */
    public void setVectorList(List<VectorObject> list){
        // Keeps the caller's list by reference.
        this.vectorList = list;
    }//setVectorList
}//RayObject
