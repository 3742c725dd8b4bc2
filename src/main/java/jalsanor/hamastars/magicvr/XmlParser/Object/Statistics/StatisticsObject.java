/*
 * Carries run statistics as strings plus one nested VariableObject, all set and read through plain
 * accessors.
 */
package jalsanor.hamastars.magicvr.XmlParser.Object.Statistics;

public class StatisticsObject {

    /**
     * Both strings start as "N" and the variable object as null until a setter runs.
     */
    private String totalPlayingTime = "N";
    private String score = "N";
    private VariableObject variableObject = null;

    public String getTotalPlayingTime() {
        return this.totalPlayingTime;
    }

    public void setTotalPlayingTime(String newTotalPlayingTime) {
        this.totalPlayingTime = newTotalPlayingTime;
    }

    public String getScore() {
        return this.score;
    }

    public void setScore(String newScore) {
        this.score = newScore;
    }

    public VariableObject getVariable() {
        return this.variableObject;
    }

    public void setVariable(VariableObject newVariableObject) {
        this.variableObject = newVariableObject;
    }
}
