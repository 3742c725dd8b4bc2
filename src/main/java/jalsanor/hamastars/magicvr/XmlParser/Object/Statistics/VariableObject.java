/*
 * Wraps a single string that starts empty and is reachable within its package.
 */
package jalsanor.hamastars.magicvr.XmlParser.Object.Statistics;

public class VariableObject {

    String IDList = "";

    public String getIDList() {
        return IDList;
    }

    public void setIDList(String newIDList) {
        IDList = newIDList;
    }

}
