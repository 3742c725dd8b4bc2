package jalsanor.hamastars.magicvr.XmlParser.Object;

/**
 * One Light element of scenes.xml (Ambient, Directional, Point or Spot).
 */
public class LightObject {
    private String color = "";
    private String lightID = "";
    private String type = "";
    private float degree = 0f;
    private float innerAngle = 0f;
    private float outerAngle = 0f;
    private float radius = 0f;
    private float strength = 0f;
    private float locationX = 0f;
    private float locationY = 0f;
    private float locationZ = 0f;
    private float vectorX = 0f;
    private float vectorY = 0f;
    private float vectorZ = 0f;

    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public String getLightID() { return lightID; }
    public void setLightID(String lightID) { this.lightID = lightID; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public float getDegree() { return degree; }
    public void setDegree(float degree) { this.degree = degree; }
    public float getInnerAngle() { return innerAngle; }
    public void setInnerAngle(float innerAngle) { this.innerAngle = innerAngle; }
    public float getOuterAngle() { return outerAngle; }
    public void setOuterAngle(float outerAngle) { this.outerAngle = outerAngle; }
    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }
    public float getStrength() { return strength; }
    public void setStrength(float strength) { this.strength = strength; }
    public float getLocationX() { return locationX; }
    public void setLocationX(float locationX) { this.locationX = locationX; }
    public float getLocationY() { return locationY; }
    public void setLocationY(float locationY) { this.locationY = locationY; }
    public float getLocationZ() { return locationZ; }
    public void setLocationZ(float locationZ) { this.locationZ = locationZ; }
    public float getVectorX() { return vectorX; }
    public void setVectorX(float vectorX) { this.vectorX = vectorX; }
    public float getVectorY() { return vectorY; }
    public void setVectorY(float vectorY) { this.vectorY = vectorY; }
    public float getVectorZ() { return vectorZ; }
    public void setVectorZ(float vectorZ) { this.vectorZ = vectorZ; }
}
