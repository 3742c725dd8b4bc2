package jalsanor.hamastars.magicvr.XmlParser.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * XmlParser/Event<br>
 * <li>To store the Object element (Type, ID, HandsetSide) of event.xml</li>
 * <li>Type: world, normalObject, handset, handWoreObject, latestCreatedObject, touchedObject,
 * eventObject, variable, array</li>
 */
public class ObjectObject {
    private String type;
    private String ID;
    private String handsetSide;
    private List<NumberObject> numberList;

    public ObjectObject(){
        type = "";
        ID = "";
        handsetSide = "";
        // Created here: the parser adds Number children to it and never sets a list.
        numberList = new ArrayList<NumberObject>();
    }//ObjectObject

    public String getType(){
        return type;
    }//getType

    public void setType(String type){
        this.type = type;
    }//setType

    public String getID(){
        return ID;
    }//getID

    public void setID(String id){
        this.ID = id;
    }//setID

    public String getHandsetSide(){
        return handsetSide;
    }//getHandsetSide

    public void setHandsetSide(String handsetSide){
        this.handsetSide = handsetSide;
    }//setHandsetSide

    public List<NumberObject> getNumberList(){
        return numberList;
    }//getNumberList
}//ObjectObject
