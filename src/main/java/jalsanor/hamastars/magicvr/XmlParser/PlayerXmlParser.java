/*
 * Turns a player-list document into the shared GlobalData.playerList. While elements open,
 * startElement builds intermediate player records, each with its own camera list; when the
 * PlayerList element closes, endElement wraps every record in a PlayerObject. The callbacks rely
 * on nesting order: PlayerList before Player, Player before CameraList, and CameraList before
 * Camera, since each step reads the object made by the previous one. Text attributes go through
 * getAttributesValue, so missing ones become empty strings.
 */
package jalsanor.hamastars.magicvr.XmlParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jalsanor.hamastars.magicvr.Player.PlayerObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Object.CameraObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.PlayerXMLObject;

/******************************************************************
 * 若要修改XML解析器則需修改兩處:
 * 1.Object: "角色資料XML" or "狀態語言元素"
 * 2.XmlParser: (i)紀錄>>設置轉換為Java Model
 ******************************************************************/

public class PlayerXmlParser extends DefaultHandler {

    /**
     * Player most recently opened; CameraList and Camera elements attach to it, so cameras belong
     * to the nearest preceding Player.
     */
    private PlayerXMLObject playerXMLObject = null;
    /**
     * Created when PlayerList opens and read when it closes.
     */
    private List<PlayerXMLObject> playerXMLObjectList = null;

    public PlayerXmlParser() {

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
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equals("PlayerList")) {
            playerXMLObjectList = new ArrayList<PlayerXMLObject>();
        } else if (qName.equals("Player")) {
            playerXMLObject = new PlayerXMLObject();
            playerXMLObject.setIdentifier(getAttributesValue(attributes, "Identifier"));
            playerXMLObject.setName(getAttributesValue(attributes, "Name"));
            playerXMLObject.setType(getAttributesValue(attributes, "Type"));
            playerXMLObject.setColor(getAttributesValue(attributes, "Color"));

            // Added to the list as soon as it opens, so cameras parsed later reach this list entry
            // through the same reference.
            playerXMLObjectList.add(playerXMLObject);
        } else if (qName.equals("CameraList")) {
            // A second CameraList inside the same Player replaces the earlier list and its
            // cameras.
            playerXMLObject.setCameraObjectList(new ArrayList<CameraObject>());
        } else if (qName.equals("Camera")) {
            CameraObject cameraObject = new CameraObject();
            cameraObject.setScenesID(getAttributesValue(attributes, "ScenesID"));
            cameraObject.setStoryboardID(getAttributesValue(attributes, "StoryboardID"));
            // A missing or non-numeric coordinate makes Float.parseFloat throw
            // NumberFormatException, which is not caught in this method; for example, "2.5" gives
            // 2.5f.
            cameraObject.setLocationX(Float.parseFloat(getAttributesValue(attributes, "Location.X")));
            cameraObject.setLocationY(Float.parseFloat(getAttributesValue(attributes, "Location.Y")));
            cameraObject.setLocationZ(Float.parseFloat(getAttributesValue(attributes, "Location.Z")));
            cameraObject.setVectorX(Float.parseFloat(getAttributesValue(attributes, "Vector.X")));
            cameraObject.setVectorY(Float.parseFloat(getAttributesValue(attributes, "Vector.Y")));
            cameraObject.setVectorZ(Float.parseFloat(getAttributesValue(attributes, "Vector.Z")));
            playerXMLObject.getCameraObjectList().add(cameraObject);
        }
    }


    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equals("PlayerList")) {
            // Conversion happens only when PlayerList closes, so the global list is replaced as a
            // whole, and it is left as it was if PlayerList never closes.
            GlobalData.playerList = new ArrayList<PlayerObject>();
            for (PlayerXMLObject tempObj : playerXMLObjectList) {
                GlobalData.playerList.add(new PlayerObject(tempObj));
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {

    }

    //------------------------------自行實作區塊 Start------------------------------//
    private String getAttributesValue(Attributes attr, String id) {
        // Returns the empty string rather than null for a missing attribute, and swallows any
        // exception from getValue.
        String value = "";
        try {
            if (attr.getValue(id) != null) {
                value = attr.getValue(id);
            }
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Returns -1 when the attribute is absent or not an integer, because the parse throws before
     * the assignment; for example, "12" gives 12 and "abc" gives -1.
     */
    private int getAttributesIntegerValue(Attributes attr, String id) {
        int value = -1;
        try {
            if (attr.getValue(id) != null) {
                value = Integer.parseInt(attr.getValue(id));
            }
        } catch (Exception e) {

        }

        return value;
    }

    //------------------------------自行實作區塊 End------------------------------//
}
