/*
 * Holds one storyboard's metadata and camera setup as mutable fields behind getter/setter pairs,
 * with no validation or derived values. Camera position and direction are six independent floats,
 * so a caller changing a pose must set each axis separately; nothing keeps them consistent.
 */
package jalsanor.hamastars.magicvr.XmlParser.Object;

public class StoryboardObject {
    private String name = "";
    /**
     * Unlike the other fields, the two timestamp strings lack private, so other classes in this
     * package can read and write them directly without the setters.
     */
    String creationTime = "";
    String modificationTime = "";
    /**
     * Null until set, while sort uses -1 for the same unset state.
     */
    private String identifier = null;
    private int sort = -1;


    /**
     * An empty string, not null, when no thumbnail has been assigned.
     */
    private String thumbnailFilePath = "";
    /**
     * A new instance starts with location (0, 20, 20) and vector (0, 0, 0); each axis keeps its
     * default unless its own setter is called.
     */
    private float cameraLocationX = 0;
    private float cameraLocationY = 20;
    private float cameraLocationZ = 20;
    private float cameraVectorX = 0;
    private float cameraVectorY = 0;
    private float cameraVectorZ = 0;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public String getModificationTime() {
        return modificationTime;
    }

    public void setModificationTime(String modificationTime) {
        this.modificationTime = modificationTime;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getThumbnailFilePath() {
        return thumbnailFilePath;
    }

    public void setThumbnailFilePath(String thumbnailFilePath) {
        this.thumbnailFilePath = thumbnailFilePath;
    }

    public float getCameraLocationX() {
        return cameraLocationX;
    }

    public void setCameraLocationX(float cameraLocationX) {
        this.cameraLocationX = cameraLocationX;
    }

    public float getCameraLocationY() {
        return cameraLocationY;
    }

    public void setCameraLocationY(float cameraLocationY) {
        this.cameraLocationY = cameraLocationY;
    }

    public float getCameraLocationZ() {
        return cameraLocationZ;
    }

    public void setCameraLocationZ(float cameraLocationZ) {
        this.cameraLocationZ = cameraLocationZ;
    }

    public float getCameraVectorX() {
        return cameraVectorX;
    }

    public void setCameraVectorX(float cameraVectorX) {
        this.cameraVectorX = cameraVectorX;
    }

    public float getCameraVectorY() {
        return cameraVectorY;
    }

    public void setCameraVectorY(float cameraVectorY) {
        this.cameraVectorY = cameraVectorY;
    }

    public float getCameraVectorZ() {
        return cameraVectorZ;
    }

    public void setCameraVectorZ(float cameraVectorZ) {
        this.cameraVectorZ = cameraVectorZ;
    }


}
