package jalsanor.hamastars.magicvr.Variable;

import com.jme3.scene.Node;

import java.util.List;

import jalsanor.hamastars.magicvr.XmlParser.Object.VariableXMLObject;

/**
 * A variable while the game runs (Boolean, Float, String, Object, Node).<br>
 * <li>Value is kept as text; booleans are stored as "T"/"F".</li>
 * <li>A new variable holds "0", so the score can be parsed as a number at once.</li>
 */
public class VariableObject {
    private String variableID = "";
    private String name = "";
    private String scenesID = "";
    private String type = "Float";
    private String value = "0";
    private boolean isGlobal = false;
    private boolean isStatisticEnabled = false;
    private Node node = null;
    private List<Node> nodeList = null;
    private List<Float> numberList = null;
    private List<String> stringList = null;
    private List<Boolean> booleanList = null;

    public VariableObject(){
    }//VariableObject

    /**
     * Copies a variable read from the xml.
     * @param obj variable of variable.xml
     */
    public void cloneFromXMLObject(VariableXMLObject obj){
        this.name = obj.getName();
        this.scenesID = obj.getScenesID();
        this.type = obj.getType();
        this.value = obj.getValue();
        this.variableID = obj.getVariableID();
        this.isGlobal = "Y".equals(obj.getIsGlobal());
    }//cloneFromXMLObject

    public String getVariableID() { return variableID; }
    public void setVariableID(String variableID) { this.variableID = variableID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getScenesID() { return scenesID; }
    public void setScenesID(String scenesID) { this.scenesID = scenesID; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public Node getNode() { return node; }
    public void setNode(Node node) { this.node = node; }
    public boolean getIsGlobal() { return isGlobal; }
    public void setIsGlobal(boolean isGlobal) { this.isGlobal = isGlobal; }
    public boolean getIsStatisticEnabled() { return isStatisticEnabled; }
    public void setIsStatisticEnabled(boolean isStatisticEnabled) { this.isStatisticEnabled = isStatisticEnabled; }
    public List<Node> getNodeList() { return nodeList; }
    public List<Float> getNumberList() { return numberList; }
    public List<String> getStringList() { return stringList; }
    public List<Boolean> getBooleanList() { return booleanList; }
}//VariableObject
