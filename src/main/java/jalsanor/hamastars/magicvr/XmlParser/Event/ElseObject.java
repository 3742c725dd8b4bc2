/*
 * Holds the actions of an else branch from the event XML; the list starts empty, and setActionList
 * stores the caller's own list rather than a copy.
 */
package jalsanor.hamastars.magicvr.XmlParser.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * XmlParser/Event
 * <li>為了存放event.xml內的XmlElseObject資料內容</li>
 */
public class ElseObject {
    //ActionXmlObject
    private List<ActionObject> actionList;

    public ElseObject() {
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
        actionList = list;
    }
}//ElseObject
