/*
 * Holds the fields of one vector entry read from XML: a type, a handset side, a camera direction
 * and optional lists of location and number objects. All members are plain get/set pairs with no
 * validation.
 */
package jalsanor.hamastars.magicvr.XmlParser.Event;

import java.util.List;

public class VectorObject {

    private String type;
    private String handsetSide;
    private String camDirection;
    private List<LocationObject> locationList;
    private List<NumberObject> numberList;

    /**
     * Strings start empty except the camera direction, which defaults to "front" until a setter
     * replaces it. Both lists start null rather than empty, so readers must null-check before
     * iterating.
     */
    public VectorObject(){
        this.type = "";
        this.handsetSide = "";
        this.camDirection = "front";
        this.locationList = null;
        this.numberList = null;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String typeStr) {
        this.type = typeStr;
    }

    public String getHandsetSide() {
        return this.handsetSide;
    }

    public void setHandsetSide(String sideStr) {
        this.handsetSide = sideStr;
    }

    public String getCamDirection() {
        return this.camDirection;
    }

    public void setCamDirection(String camDirectionStr) {
        this.camDirection = camDirectionStr;
    }

    public List<LocationObject> getLocationList() {
        return this.locationList;
    }

    public void setLocationList(List<LocationObject> objList) {
        this.locationList = objList;
    }

    public List<NumberObject> getNumberList() {
        return this.numberList;
    }

    public void setNumberList(List<NumberObject> objList) {
        this.numberList = objList;
    }
}
