package jalsanor.hamastars.magicvr.XmlParser.Object;

import java.util.List;

/**
 * One Player element of player.xml with its CameraList.
 */
public class PlayerXMLObject {
    private String identifier = "";
    private String name = "";
    private String type = "";
    private String color = "";
    private List<CameraObject> cameraObjectList = null;

    public String getIdentifier() { return identifier; }
    public void setIdentifier(String identifier) { this.identifier = identifier; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public List<CameraObject> getCameraObjectList() { return cameraObjectList; }
    public void setCameraObjectList(List<CameraObject> cameraObjectList) { this.cameraObjectList = cameraObjectList; }
}
