package jalsanor.hamastars.magicvr.XmlParser.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * XmlParser/Event
 * <li>為了存放event.xml內的XmlDoObject資料內容</li>
 */
public class DoObject {
    //ActionXmlObject
    private List<ActionObject> actionList;

    public DoObject() {
        // Starts with an empty list rather than null, so iterating a fresh DoObject is possible.
        actionList = new ArrayList<>();
    }//constructor

    /**
     * 取得actionList
     * @return List<ActionObject>
     */
    public List<ActionObject> getActionList(){
        return actionList;
    }

    /**
     * 設定ActionObject
     * @param list 要放入的陣列
     */
    public void setActionList(List<ActionObject> list){
        // Replaces the list by reference; passing null brings back the null case.
        actionList = list;
    }

}//DoObject
