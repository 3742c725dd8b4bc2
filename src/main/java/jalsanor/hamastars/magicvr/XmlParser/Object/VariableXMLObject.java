package jalsanor.hamastars.magicvr.XmlParser.Object;

/**
 * One Variable element of variable.xml or of a BelongingScenes in resource.xml, as read.
 */
public class VariableXMLObject {
    private String name = "";
    private String scenesID = "";
    private String type = "";
    private String value = "";
    private String variableID = "";
    private String isGlobal = "N";

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getScenesID() { return scenesID; }
    public void setScenesID(String scenesID) { this.scenesID = scenesID; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getVariableID() { return variableID; }
    public void setVariableID(String variableID) { this.variableID = variableID; }
    public String getIsGlobal() { return isGlobal; }
    public void setIsGlobal(String isGlobal) { this.isGlobal = isGlobal; }
}
