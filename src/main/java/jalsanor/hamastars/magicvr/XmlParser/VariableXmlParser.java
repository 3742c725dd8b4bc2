/*
 * Loads variables from a variable XML document into the shared GlobalData.variableObjList and
 * keeps global variables across loads. When VariableList starts, non-global entries from an
 * earlier load are dropped. Each Variable element that is global or belongs to the current scene
 * is then added, unless its VariableID is already listed. When VariableList ends, the project's
 * statistics settings flag the score and the listed variables for statistics, so
 * GlobalData.projectObject and GlobalData.currentScenes must be set before parsing.
 */
package jalsanor.hamastars.magicvr.XmlParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Variable.VariableObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.VariableXMLObject;

public class VariableXmlParser extends DefaultHandler {


    /**
     * Holds the variable created for the latest accepted Variable element, or null when that
     * element was skipped.
     */
    private VariableObject vObj = null;

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {

    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {

        if (name.equals("VariableList")){

            String[] variableIDArray = null;

            // A non-null statistics object must carry both its variable and score entries, because
            // neither is null-checked before it is used.
            if (GlobalData.projectObject.getStatistics()!=null){
                //Load Variable Statistics
                String variableIDList = GlobalData.projectObject.getStatistics().getVariable().getIDList();
                // An ID list with no comma, such as "v1", yields a single-element array; an empty
                // list enables none.
                if (variableIDList!=null && !variableIDList.equals("")){
                    variableIDArray = variableIDList.split(",");
                }
            }

            if (GlobalData.projectObject.getStatistics()!=null){

                //Load Score Statistics
                boolean scoreStatistic = GlobalData.projectObject.getStatistics().getScore().equals("Y");
                if (scoreStatistic){
                    // Only a Score of exactly "Y" turns score statistics on. Any other value
                    // leaves the earlier setting as it was rather than turning it off.
                    GlobalData.score.setIsStatisticEnabled(true);
                }
            }


            for(VariableObject obj : GlobalData.variableObjList){
                // Get Global Statistics Variable
                if (variableIDArray != null){
                    for (int i=0;i<variableIDArray.length;i++){
                        // IDs are compared exactly, so a list written as "v1, v2" keeps the space
                        // in " v2" and that variable is not matched.
                        if (variableIDArray[i].equals(obj.getVariableID())){
                            obj.setIsStatisticEnabled(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void endPrefixMapping(String prefix) {

    }

    @Override
    public void startDocument() throws SAXException {

    }

    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException {
        if (name.equals("VariableList")){
            if (GlobalData.variableObjList == null){
                GlobalData.variableObjList = new ArrayList<VariableObject>();
            }
            else{
                // Decrementing after a remove keeps i on the element that shifted into the freed
                // slot. For example, [local, local, global] removes index 0 twice and then keeps
                // the global at index 0.
                int i=0;
                while(i < GlobalData.variableObjList.size()){
                    if (!GlobalData.variableObjList.get(i).getIsGlobal()){
                        GlobalData.variableObjList.remove(i);
                        i--;
                    }
                    i++;
                }
            }
        }
        else if (name.equals("Variable")){

            // get variable xml object
            if (!(getAttributesValue(attributes, "IsGlobal").equals("Y") ||
                    getAttributesValue(attributes, "ScenesID").equals(GlobalData.currentScenes.scenesObj.getIdentifier()))){
                // Variables that are neither global nor tied to the current scene's identifier are
                // skipped, and vObj is cleared so it does not point at an earlier variable.
                vObj = null;
                return;
            }

            VariableXMLObject obj = new VariableXMLObject();
            obj.setName(getAttributesValue(attributes, "Name"));
            obj.setScenesID(getAttributesValue(attributes, "ScenesID"));
            obj.setType(getAttributesValue(attributes, "Type"));
            obj.setValue(getAttributesValue(attributes, "Value"));
            obj.setVariableID(getAttributesValue(attributes, "VariableID"));
            obj.setIsGlobal(getAttributesValue(attributes, "IsGlobal"));

            // variable is contains some on list ?
            boolean isContain = false;
            // A variable already in the list, such as a global kept from an earlier load, wins; a
            // new element with the same VariableID is ignored.
            for(int i=0;i<GlobalData.variableObjList.size();i++){
                if (GlobalData.variableObjList.get(i).getVariableID().equals(obj.getVariableID())){
                    isContain = true;
                    break;
                }
            }

            if (!isContain){
                vObj = new VariableObject();
                vObj.cloneFromXMLObject(obj);
                GlobalData.variableObjList.add(vObj);
            }

        }
    }

    private String getAttributesValue(Attributes attributes, String value) {
        String r = "";
        try{
            if (attributes.getValue(value)!=null){
                r = attributes.getValue(value);
            }
        }catch(Exception e){
        }
        return r;
    }

    private int getAttributesIntegerValue(Attributes attributes, String value){
        // Unlike the string helper, this returns -1 when the attribute is absent or not an
        // integer.
        int r = -1;
        try{
            if (attributes.getValue(value)!=null){
                r = Integer.parseInt(attributes.getValue(value));
            }
        }catch(Exception e){
        }

        return r;
    }

}
