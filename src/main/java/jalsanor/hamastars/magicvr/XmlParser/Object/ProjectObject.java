/*
 * Holds project-level descriptive text, five companion file paths and an optional statistics
 * object, each behind a plain setter and getter pair with no validation or conversion. Unlike
 * MaterialObject's sound and exam paths, the file paths here are returned exactly as stored,
 * separators included.
 */
package jalsanor.hamastars.magicvr.XmlParser.Object;

import jalsanor.hamastars.magicvr.XmlParser.Object.Statistics.StatisticsObject;

public class ProjectObject
{
    public void setName(String name)
    {
        this.name = name;
    }
    public String getName()
    {
        return name;
    }
    private String name = "";

    public void setEditorVersion(String EditorVersion)
    {
        this.EditorVersion = EditorVersion;
    }
    public String getEditorVersion()
    {
        return EditorVersion;
    }
    private String EditorVersion = "";

    /**
     * Creation and modification times are kept as raw text; nothing here parses or compares them,
     * so their format is whatever the caller supplies.
     */
    public void setCreationTime(String creationTime)
    {
        this.creationTime = creationTime;
    }
    public String getCreationTime()
    {
        return creationTime;
    }
    private String creationTime = "";

    public void setModificationTime(String modificationTime)
    {
        this.modificationTime = modificationTime;
    }
    public String getModificationTime()
    {
        return modificationTime;
    }
    private String modificationTime = "";

    public void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }
    /**
     * The identifier starts null, while every other string field here starts empty, so readers of
     * getIdentifier must allow for null.
     */
    public String getIdentifier()
    {
        return identifier;
    }
    private String identifier = null;

    public void setWatermark(String watermark)
    {
        this.watermark = watermark;
    }
    public String getWatermark()
    {
        return watermark;
    }
    private String watermark = "";


    /**
     * Stored and returned unchanged, with no separator conversion and no check that the file
     * exists.
     */
    public void setScenesFilePath(String scenesFilePath)
    {
        this.scenesFilePath = scenesFilePath;
    }
    public String getScenesFilePath()
    {
        return scenesFilePath;
    }
    private String scenesFilePath = "";

    public void setEventFilePath(String eventFilePath)
    {
        this.eventFilePath = eventFilePath;
    }
    public String getEventFilePath()
    {
        return eventFilePath;
    }
    private String eventFilePath = "";

    public void setResourceFilePath(String resourceFilePath)
    {
        this.resourceFilePath = resourceFilePath;
    }
    public String getResourceFilePath()
    {
        return resourceFilePath;
    }
    private String resourceFilePath = "";

    public void setVariableFilePath(String variableFilePath)
    {
        this.variableFilePath = variableFilePath;
    }
    public String getVariableFilePath()
    {
        return variableFilePath;
    }
    private String variableFilePath = "";

    public void setPlayerFilePath(String playerFilePath)
    {
        this.playerFilePath = playerFilePath;
    }
    public String getPlayerFilePath()
    {
        return playerFilePath;
    }
    private String playerFilePath = "";

    /**
     * Null until setStatistics is called. The accessors are named getStatistics and setStatistics
     * rather than after the field, and they hold the object passed in, not a copy.
     */
    private StatisticsObject statisticsObject = null;
    public StatisticsObject getStatistics()
    {
        return statisticsObject;
    }
    public void setStatistics(StatisticsObject _statisticsObject)
    {
        this.statisticsObject = _statisticsObject;
    }
}
