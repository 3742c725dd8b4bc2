/*
 * Holds one scene's settings as mutable fields behind getter/setter pairs, with storyboard and
 * light lists attached by reference. A getter called before its setter returns the field's
 * starting value. The starting values are empty strings, a null identifier and null lists, sort
 * -1, fixed preset strings for sky, ground and background music, and "N" for the three flags. Only
 * the sky path setter changes its input; every other setter stores the value as given.
 */
package jalsanor.hamastars.magicvr.XmlParser.Object;

import java.io.File;
import java.util.List;

public class ScenesObject {
    private String name = "";
    private String creationTime = "";
    private String modificationTime = "";
    /**
     * Null rather than empty until set, so callers must check for null before using it.
     */
    private String identifier = null;
    /**
     * -1 marks an unset order, and setSort accepts any int.
     */
    private int sort = -1;

    private String skyFilePath = "Morning";
    private String groundFilePath = "Grass";
    /**
     * Width and height are kept as strings, so no numeric parsing or range check happens here.
     */
    private String width = "";
    private String height = "";
    /**
     * The flags are strings starting at "N", not booleans, so they must be compared as text.
     */
    private String isFixed = "N";
    private String isVideo = "N";
    private String isStereoVideo = "N";
    private String rightHandsetFilePath = "";

    /**
     * Both lists stay null until a setter supplies one. The getters return the same list reference
     * that was stored, so changes made through any holder are shared.
     */
    private List<StoryboardObject> storyboardObjList = null;
    private List<LightObject> lightObjList = null;
    private String bgmFilePath = "previous";


    public void setName (String name) {
        this.name = name;
    }

    public String getName () {
        return this.name;
    }


    public void setCreationTime (String creationTime) {
        this.creationTime = creationTime;
    }

    public String getCreationTime () {
        return this.creationTime;
    }

    public void setModificationTime (String modificationTime) {
        this.modificationTime = modificationTime;
    }

    public String getModificationTime () {
        return this.modificationTime;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return this.identifier;
    }


    public void setSort (int sort) {
        this.sort = sort;
    }

    public int getSort () {
        return this.sort;
    }

    public void setSkyFilePath (String skyFilePath) {
        // Each backslash becomes the platform separator: sky\day.png is stored as sky/day.png
        // where File.separator is "/" and is left unchanged on Windows. A null argument throws
        // NullPointerException from replace.
        this.skyFilePath = skyFilePath.replace("\\", File.separator);
    }

    public String getSkyFilePath () {
        return this.skyFilePath;
    }


    public void setGroundFilePath (String groundFilePath) {
        this.groundFilePath = groundFilePath;
    }

    public String getGroundFilePath () {
        return this.groundFilePath;
    }


    public void setWidth (String width) {
        this.width = width;
    }

    public String getWidth() {
        return this.width;
    }

    public void setHeight (String height) {
        this.height = height;
    }

    public String getHeight() {
        return this.height;
    }

    public void setIsFixed (String isFixed) {
        this.isFixed = isFixed;
    }

    public String getIsFixed () {
        return this.isFixed;
    }


    public void setIsVideo (String isVideo) {
        this.isVideo = isVideo;
    }

    public String getIsVideo () {
        return this.isVideo;
    }

    public void setIsStereoVideo (String isStereoVideo) {
        this.isStereoVideo = isStereoVideo;
    }

    public String getIsStereoVideo () {
        return this.isStereoVideo;
    }


    public String getRightHandsetFilePath() {
        return rightHandsetFilePath;
    }

    public void setRightHandsetFilePath(String rightHandsetFilePath) {
        this.rightHandsetFilePath = rightHandsetFilePath;
    }



    public void setStoryboardObjList (List<StoryboardObject> storyboardObjList) {
        this.storyboardObjList = storyboardObjList;
    }

    public List<StoryboardObject> getStoryboardObjList () {
        return this.storyboardObjList;
    }


    public void setLightObjList (List<LightObject> lightObjList) {
        this.lightObjList = lightObjList;
    }

    public List<LightObject> getLightObjList () {
        return this.lightObjList;
    }


    public void setBGMFilePath (String bgmFilePath) {
        this.bgmFilePath = bgmFilePath;
    }

    public String getBGMFilePath () {
        return this.bgmFilePath;
    }
}
