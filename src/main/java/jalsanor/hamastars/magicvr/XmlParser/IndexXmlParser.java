/*
 * Builds the project model from an index document through SAX callbacks, writing the result into
 * the shared GlobalData.projectObject. Only startElement does work: a Project element replaces the
 * global project and copies its attributes, a Statistics element creates a statistics object
 * attached to that project and remembered in a field, and a Variable element attaches a variable
 * object to the latest statistics. Elements must arrive in that nesting order, because Statistics
 * reads the global project and Variable reads the remembered statistics. All other callbacks
 * ignore their input.
 */
package jalsanor.hamastars.magicvr.XmlParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Object.ProjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.Statistics.StatisticsObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.Statistics.VariableObject;

/******************************************************************
 * 若要修改XML解析器則需修改兩處:
 * 1.Object: "專案資料XML" or "狀態語言元素"
 * 2.XmlParser: (i)紀錄>>設置轉換為Java Model
 ******************************************************************/

public class IndexXmlParser extends DefaultHandler {
    /**
     * Latest statistics object, kept between callbacks so a following Variable element can attach
     * to it; stays null until the first Statistics element.
     */
    private StatisticsObject statisticsObject = null;
    public IndexXmlParser() {

    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {

    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {

    }

    @Override
    public void endPrefixMapping(String prefix) {

    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (qName.equals("Project")) {
            // Each Project element creates a new global project, so a second Project in one
            // document discards everything parsed for the first.
            GlobalData.projectObject = new ProjectObject();
            // Attribute values are passed as raw strings, null when absent; if a setter throws,
            // the error is logged and the remaining setters in this block are skipped while
            // parsing continues.
            try {
                GlobalData.projectObject.setCreationTime(attributes.getValue("CreationTime"));
                GlobalData.projectObject.setEditorVersion(attributes.getValue("EditorVersion"));
                GlobalData.projectObject.setEventFilePath(attributes.getValue("EventFilePath"));
                GlobalData.projectObject.setIdentifier(attributes.getValue("Identifier"));
                GlobalData.projectObject.setModificationTime(attributes.getValue("ModificationTime"));
                GlobalData.projectObject.setName(attributes.getValue("Name"));
                GlobalData.projectObject.setWatermark(attributes.getValue("Watermark"));

                GlobalData.projectObject.setResourceFilePath(attributes.getValue("ResourceFilePath"));
                GlobalData.projectObject.setScenesFilePath(attributes.getValue("ScenesFilePath"));
                GlobalData.projectObject.setPlayerFilePath(attributes.getValue("PlayerFilePath"));
                GlobalData.projectObject.setVariableFilePath(attributes.getValue("VariableFilePath"));
            } catch (Exception e) {
                LogUtility.errorLog("IndexXmlParser", "startElement", "Exception: " + e.toString());
            }
        }else if (qName.equals("Statistics")) {
            statisticsObject = new StatisticsObject();
            statisticsObject.setTotalPlayingTime(attributes.getValue("TotalPlayingTime"));
            statisticsObject.setScore(attributes.getValue("Score"));
            // Depends on GlobalData.projectObject having been set by an earlier Project element.
            GlobalData.projectObject.setStatistics(statisticsObject);
        }else if (qName.equals("Variable")) {
            VariableObject variableObject = new VariableObject();
            variableObject.setIDList(attributes.getValue("IDList"));
            // Attaches to the statistics from the most recent Statistics element; a Variable seen
            // before any Statistics finds this field null.
            statisticsObject.setVariable(variableObject);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {

    }
}
