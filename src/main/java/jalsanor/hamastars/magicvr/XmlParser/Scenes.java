/*
 * Holds state for one scene: its ScenesObject, a map of its materials keyed by resource ID, which
 * ResourceXmlParser fills, and the current storyboard ID, read and written through a getter and
 * setter.
 */
package jalsanor.hamastars.magicvr.XmlParser;

import java.util.HashMap;

import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.ScenesObject;

public class Scenes {
    /**
     * Keyed by ResourceID; ResourceXmlParser clears this map in place when a new resource list
     * starts, rather than replacing it.
     */
    public HashMap<String, MaterialObject> materialObjHashMap = new HashMap<>();
    public ScenesObject scenesObj = null;
    private String currentStoryboardID = "";

    public Scenes() {
        this.scenesObj = new ScenesObject();
    }

    public void setCurrentStoryboardID(String storyboardID) {
        this.currentStoryboardID = storyboardID;
    }

    public String getCurrentStoryboardID() {
        return this.currentStoryboardID;
    }
}
