/*
 * Builds the scene list from a scenes XML document through SAX callbacks, acting only on element
 * starts. A ScenesList element installs a fresh GlobalData.scenesList, and each Scenes element
 * adds a new scene read from its attributes and becomes the current scene. Each Light and
 * Storyboard element is then appended to the current scene's lists. All attribute reads go through
 * lenient helpers that map a missing or unparsable value to an empty string or zero, so a
 * malformed attribute does not stop the parse.
 */
package jalsanor.hamastars.magicvr.XmlParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Object.LightObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.ScenesObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.StoryboardObject;

public class ScenesXmlParser  extends DefaultHandler {

    /**
     * The scene most recently opened. Light and Storyboard elements attach here, so they must come
     * after a Scenes element in the document.
     */
    ScenesObject scenesObj = null;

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


    }

    @Override
    public void endPrefixMapping(String prefix) {

    }

    @Override
    public void startDocument() throws SAXException {

    }



    @Override
    public void startPrefixMapping(String prefix, String uri) {

    }

    public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException {

        // Replacing the list means each parse starts empty instead of adding to scenes from an
        // earlier load. A Scenes element that comes before any ScenesList relies on the list
        // already existing.
        if (name.equals("ScenesList")){
            GlobalData.scenesList = new ArrayList<ScenesObject>();
        }
        if (name.equals("Scenes")){
            scenesObj = new ScenesObject();
            scenesObj.setCreationTime(getAttributesValue(attributes, "CreationTime"));
            scenesObj.setGroundFilePath(getAttributesValue(attributes, "GroundFilePath"));
            scenesObj.setHeight(getAttributesValue(attributes, "Height"));
            scenesObj.setIdentifier(getAttributesValue(attributes, "Identifier"));
            scenesObj.setIsFixed(getAttributesValue(attributes, "IsFixed"));
            scenesObj.setIsVideo(getAttributesValue(attributes, "IsVideo"));
            scenesObj.setIsStereoVideo(getAttributesValue(attributes, "IsStereoVideo"));
            // Both child lists start empty here so the Light and Storyboard elements that follow
            // can append to them directly.
            scenesObj.setLightObjList(new ArrayList<LightObject>());
            scenesObj.setModificationTime(getAttributesValue(attributes, "ModificationTime"));
            scenesObj.setName(getAttributesValue(attributes, "Name"));
            scenesObj.setSkyFilePath(getAttributesValue(attributes, "SkyFilePath"));
            // Sort goes through the integer helper: Sort="3" gives 3, while a missing or
            // non-numeric value such as "first" gives 0.
            scenesObj.setSort(getAttributesIntegerValue(attributes, "Sort"));
            scenesObj.setStoryboardObjList(new ArrayList<StoryboardObject>());
            scenesObj.setWidth(getAttributesValue(attributes, "Width"));
            scenesObj.setBGMFilePath(getAttributesValue(attributes, "BGM"));
            // The scene joins the global list at once and is filled in later by its child elements
            // through the shared scenesObj reference.
            GlobalData.scenesList.add(scenesObj);
        }
        else if (name.equals("Light")){
            LightObject lightObj = new LightObject();
            lightObj.setColor(getAttributesValue(attributes, "Color"));
            // Dotted names such as Rotation.Degree are looked up as literal attribute names; the
            // dot does not mean nesting.
            lightObj.setDegree(getAttributesFloatValue(attributes, "Rotation.Degree"));
            lightObj.setInnerAngle(getAttributesFloatValue(attributes, "InnerAngle"));
            lightObj.setLightID(getAttributesValue(attributes, "LightID"));
            lightObj.setLocationX(getAttributesFloatValue(attributes, "Location.X"));
            lightObj.setLocationY(getAttributesFloatValue(attributes, "Location.Y"));
            lightObj.setLocationZ(getAttributesFloatValue(attributes, "Location.Z"));
            lightObj.setOuterAngle(getAttributesFloatValue(attributes, "OuterAngle"));
            lightObj.setRadius(getAttributesFloatValue(attributes, "Radius"));
            lightObj.setStrength(getAttributesFloatValue(attributes, "Strength"));
            lightObj.setType(getAttributesValue(attributes, "Type"));
            lightObj.setVectorX(getAttributesFloatValue(attributes, "Rotation.Vector.X"));
            lightObj.setVectorY(getAttributesFloatValue(attributes, "Rotation.Vector.Y"));
            lightObj.setVectorZ(getAttributesFloatValue(attributes, "Rotation.Vector.Z"));
            scenesObj.getLightObjList().add(lightObj);
        }
        else if (name.equals("Storyboard")){
            StoryboardObject storyboardObj = new StoryboardObject();
            storyboardObj.setCameraLocationX(getAttributesFloatValue(attributes, "Camera.Location.X"));
            storyboardObj.setCameraLocationY(getAttributesFloatValue(attributes, "Camera.Location.Y"));
            storyboardObj.setCameraLocationZ(getAttributesFloatValue(attributes, "Camera.Location.Z"));
            storyboardObj.setCameraVectorX(getAttributesFloatValue(attributes, "Camera.Vector.X"));
            storyboardObj.setCameraVectorY(getAttributesFloatValue(attributes, "Camera.Vector.Y"));
            storyboardObj.setCameraVectorZ(getAttributesFloatValue(attributes, "Camera.Vector.Z"));
            storyboardObj.setCreationTime(getAttributesValue(attributes, "CreationTime"));
            storyboardObj.setIdentifier(getAttributesValue(attributes, "Identifier"));
            storyboardObj.setModificationTime(getAttributesValue(attributes, "ModificationTime"));
            storyboardObj.setName(getAttributesValue(attributes, "Name"));
            storyboardObj.setSort(getAttributesIntegerValue(attributes, "Sort"));
            scenesObj.getStoryboardObjList().add(storyboardObj);
        }
    }

    /**
     * Splits a comma-separated string into four floats, e.g. "1,0.5,0,1" gives [1.0, 0.5, 0.0,
     * 1.0]. Fewer than four parts throws ArrayIndexOutOfBoundsException, a non-numeric part throws
     * NumberFormatException, and parts after the fourth are ignored.
     */
    private Float[] ColorDataParse(String colorString){
        Float[] color = new Float[4];
        String[] parts = colorString.split(",");
        color[0] = Float.parseFloat(parts[0]);
        color[1] = Float.parseFloat(parts[1]);
        color[2] = Float.parseFloat(parts[2]);
        color[3] = Float.parseFloat(parts[3]);
        return color;
    }


    /**
     * Returns the attribute's text, or an empty string when it is absent, so callers never receive
     * null.
     */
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

    /**
     * Gives 0 both when the attribute is absent and when Float.parseFloat rejects it, so a stored
     * 0 does not tell a real zero from bad input. For example, "2.5" gives 2.5f.
     */
    private float getAttributesFloatValue(Attributes attributes, String value){
        float r = 0;
        try{
            if (attributes.getValue(value)!=null){
                r = Float.parseFloat(attributes.getValue(value));
            }
        }catch(Exception e){
        }
        return r;
    }

    /**
     * Works like the float helper but uses Integer.parseInt, so a decimal such as "1.0" also fails
     * and gives 0.
     */
    private int getAttributesIntegerValue(Attributes attributes, String value){
        int r = 0;
        try{
            if (attributes.getValue(value)!=null){
                r = Integer.parseInt(attributes.getValue(value));
            }
        }catch(Exception e){
        }

        return r;
    }

}
