/*
 * Gathers everything parsed for a project: the project record plus lists of scenes, variables,
 * resources, event groups and players. Setters store the given list references directly, and reset
 * drops them all so the same instance can be filled again by another parse.
 */
package jalsanor.hamastars.magicvr.XmlParser.Object;

import java.util.List;

import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;

public class MainProjectObject {

    private ProjectObject project;
    private List<ScenesObject> scenesObjList;
    private List<VariableXMLObject> variableXMLObjList;
    private List<ResourceObject> resourceObjList;
    private List<EventsObject> eventsObjList;
    private List<PlayerXMLObject> playerObjList;

    /**
     * Every part starts null, not empty, so getters return null until the matching setter runs.
     */
    public MainProjectObject() {
        this.project = null;
        this.scenesObjList = null;
        this.variableXMLObjList = null;
        this.resourceObjList = null;
        this.eventsObjList = null;
        this.playerObjList = null;
    }

    public ProjectObject getProject() {
        return this.project;
    }

    public void setProject(ProjectObject xmlObj) {
        this.project = xmlObj;
    }

    public List<ScenesObject> getScenesObjectList() {
        return this.scenesObjList;
    }

    public void setScenesObjectList(List<ScenesObject> objList) {
        this.scenesObjList = objList;
    }

    public List<VariableXMLObject> getVariableXMLObjectList() {
        return this.variableXMLObjList;
    }

    public void setVariableXMLObjectList(List<VariableXMLObject> objList) {
        this.variableXMLObjList = objList;
    }

    public List<ResourceObject> getResourceObjectList() {
        return this.resourceObjList;
    }

    public void setResourceObjectList(List<ResourceObject> objList) {
        this.resourceObjList = objList;
    }

    public List<EventsObject> getEventsObjectList() {
        return this.eventsObjList;
    }

    public void setEventsObjectList(List<EventsObject> objList) {
        this.eventsObjList = objList;
    }

    public List<PlayerXMLObject> getPlayerObjectList() {
        return this.playerObjList;
    }

    public void setPlayerObjectList(List<PlayerXMLObject> objList) {
        this.playerObjList = objList;
    }

    /**
     * Each non-null list is cleared in place before its field is nulled. This also empties that
     * list for any caller still holding the reference passed to its setter or returned by its
     * getter. The project is only nulled, not altered.
     */
    public void reset() {
        this.project = null;

        // The null guard keeps clear() from being called on a part that was never set.
        if (this.scenesObjList != null) {
            this.scenesObjList.clear();
            this.scenesObjList = null;
        }

        if (this.resourceObjList != null) {
            this.resourceObjList.clear();
            this.resourceObjList = null;
        }

        if (this.scenesObjList != null) {
            this.scenesObjList.clear();
            this.scenesObjList = null;
        }


        if (this.variableXMLObjList != null) {
            this.variableXMLObjList.clear();
            this.variableXMLObjList = null;
        }


        if (this.eventsObjList != null) {
            this.eventsObjList.clear();
            this.eventsObjList = null;
        }

        // After this last block every getter returns null again, the same state the constructor
        // leaves.
        if (this.playerObjList != null) {
            this.playerObjList.clear();
            this.playerObjList = null;
        }
    }
}
