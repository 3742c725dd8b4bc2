package jalsanor.hamastars.magicvr.XmlParser.Object;

/**
 * One Camera element of player.xml: where a player stands and looks in a scene's storyboard.
 */
public class CameraObject {
    private String scenesID = "";
    private String storyboardID = "";
    private float locationX = 0f;
    private float locationY = 0f;
    private float locationZ = 0f;
    private float vectorX = 0f;
    private float vectorY = 0f;
    private float vectorZ = 0f;

    public String getScenesID() { return scenesID; }
    public void setScenesID(String scenesID) { this.scenesID = scenesID; }
    public String getStoryboardID() { return storyboardID; }
    public void setStoryboardID(String storyboardID) { this.storyboardID = storyboardID; }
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
