/*
 * Loads the resource document for the scene held in GlobalData.currentScenes. When ResourceList
 * opens, the global object list and the scene's material map are reset. Each Resource starts a
 * ResourceObject with an empty file list, and each BelongingScenes builds a MaterialObject from
 * many attributes and links it to the enclosing resource. The material is stored in the map, keyed
 * by ResourceID, only when its ScenesID matches the current scene's identifier. Variable and
 * Choice elements attach to the latest material, and File elements to the latest resource, so
 * GlobalData.currentScenes with its scenesObj must be set before parsing.
 */
package jalsanor.hamastars.magicvr.XmlParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Object.ChoiceXmlObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.FileObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.ResourceObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.VariableXMLObject;

/******************************************************************
 * 若要修改XML解析器則需修改兩處:
 * 1.Object: "資源資料XML" or "狀態語言元素"
 * 2.XmlParser: (i)紀錄>>設置轉換為Java Model
 ******************************************************************/

public class ResourceXmlParser extends DefaultHandler {

    /**
     * Latest Resource element; BelongingScenes links to it and File elements append to its file
     * list.
     */
    private ResourceObject resourceObject = null;
    /**
     * Latest BelongingScenes element; following Variable and Choice elements go into its lists
     * even when the material was not stored in the scene map.
     */
    private MaterialObject materialObject = null;

    public ResourceXmlParser() {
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

        if (qName.equals("ResourceList")) {

            // Resets the shared object list to empty at the start of each resource list.
            GlobalData.objectList = new ArrayList<>();
            // An existing map is cleared in place instead of replaced, so any other holder of the
            // same map reference also sees it emptied.
            if(GlobalData.currentScenes.materialObjHashMap == null) {
                GlobalData.currentScenes.materialObjHashMap = new HashMap<>();
            }
            else{
                GlobalData.currentScenes.materialObjHashMap.clear();
            }
        } else if (qName.equals("Resource")) {
            resourceObject = new ResourceObject();
            resourceObject.setType(attributes.getValue("Type"));
            // Turns backslashes into forward slashes, e.g. "a\b\c.png" becomes "a/b/c.png"; this
            // reads the attribute directly, so a missing FilePath gives null and replace throws
            // NullPointerException.
            resourceObject.setFilePath(attributes.getValue("FilePath").replace("\\","/"));
            // Starts empty; each following File element appends to it.
            resourceObject.setFileList(new ArrayList<FileObject>());

        } else if (qName.equals("BelongingScenes")) {
            materialObject = new MaterialObject();
            materialObject.setScenesID(getAttributesValue(attributes, "ScenesID"));
            materialObject.setResourceID(getAttributesValue(attributes, "ResourceID"));
            materialObject.setGroupNodeID(getAttributesValue(attributes, "GroupNodeID"));
            materialObject.setName(getAttributesValue(attributes, "Name"));
            materialObject.setCanBePicked(getAttributesValue(attributes, "CanBePicked"));
            materialObject.setCanBeScaled(getAttributesValue(attributes, "CanBeScaled"));
            materialObject.setIsPhysicalEnabled(getAttributesValue(attributes, "IsPhysicalEnabled"));
            materialObject.setIsVisible(getAttributesValue(attributes, "IsVisible"));
            materialObject.setIsDestructible(getAttributesValue(attributes, "IsDestructible"));
            materialObject.setIsEnvironmentObject(getAttributesValue(attributes, "IsEnvironmentObject"));
            materialObject.setIsBackgroundObject(getAttributesValue(attributes, "IsBackgroundObject"));
            // Float attributes follow getAttributesFloatValue: absent gives -1, unparsable gives
            // 0, and for example "1.5" gives 1.5f.
            materialObject.setLocationX(getAttributesFloatValue(attributes, "Location.X"));
            materialObject.setLocationY(getAttributesFloatValue(attributes, "Location.Y"));
            materialObject.setLocationZ(getAttributesFloatValue(attributes, "Location.Z"));
            materialObject.setSizeScaleX(getAttributesFloatValue(attributes, "Size.Scale.X"));
            materialObject.setSizeScaleY(getAttributesFloatValue(attributes, "Size.Scale.Y"));
            materialObject.setSizeScaleZ(getAttributesFloatValue(attributes, "Size.Scale.Z"));
            materialObject.setRotationVectorX(getAttributesFloatValue(attributes, "Rotation.Vector.X"));
            materialObject.setRotationVectorY(getAttributesFloatValue(attributes, "Rotation.Vector.Y"));
            materialObject.setRotationVectorZ(getAttributesFloatValue(attributes, "Rotation.Vector.Z"));
            materialObject.setRotationAngle(getAttributesFloatValue(attributes, "Rotation.Degree"));
            materialObject.setColor(getAttributesValue(attributes, "Color"));
            materialObject.setWeight(getAttributesFloatValue(attributes, "Weight"));
            materialObject.setGravity(getAttributesFloatValue(attributes, "Gravity"));
            materialObject.setFriction(getAttributesFloatValue(attributes, "Friction"));
            materialObject.setBackgroundColor(getAttributesValue(attributes, "BackgroundColor"));
            materialObject.setAnim(getAttributesValue(attributes, "Anim"));
            materialObject.setFriction(getAttributesFloatValue(attributes, "Friction"));
            materialObject.setCollisionShape(getAttributesValue(attributes, "CollisionShape"));
            // Each material gets its own empty variable list so nested Variable elements can
            // append.
            materialObject.setVariableList(new ArrayList<VariableXMLObject>());
            materialObject.setVariableID(getAttributesValue(attributes, "VariableID"));
            materialObject.setIsCountdown(getAttributesValue(attributes, "Timer.IsCountdown"));
            materialObject.setTriggeredSound(getAttributesValue(attributes, "TriggeredSound"));
            materialObject.setExamCorrectFeedback(getAttributesValue(attributes, "Exam.CorrectFeedback"));
            materialObject.setExamErrorFeedback(getAttributesValue(attributes, "Exam.ErrorFeedback"));
            // Integer attributes follow getAttributesIntegerValue: absent gives -1, unparsable
            // gives 0.
            materialObject.setExamErrorCountForHint(getAttributesIntegerValue(attributes, "Exam.ErrorCountForHint"));

            materialObject.setExamTopic(getAttributesValue(attributes, "Exam.Topic"));
            materialObject.setExamTopicSound(getAttributesValue(attributes, "Exam.TopicSound"));
            // Each material gets its own empty choice list for nested Choice elements.
            materialObject.setChoiceList(new ArrayList<ChoiceXmlObject>());

            materialObject.setTimerScreenLocation(getAttributesValue(attributes, "Timer.ScreenLocation"));

            materialObject.setDamage(getAttributesFloatValue(attributes, "Damage"));
            materialObject.setAttackRate(getAttributesFloatValue(attributes, "AttackRate"));
            materialObject.setStrength(getAttributesFloatValue(attributes, "Strength"));
            materialObject.setRadius(getAttributesFloatValue(attributes, "Radius"));
            materialObject.setInnerAngle(getAttributesFloatValue(attributes, "InnerAngle"));
            materialObject.setOuterAngle(getAttributesFloatValue(attributes, "OuterAngle"));

            //Trigger
            materialObject.setCreateObjectType(getAttributesValue(attributes, "Trigger.CreateObjectType"));
            materialObject.setCreateObjectFilePath(getAttributesValue(attributes, "Trigger.CreateObjectFilePath"));
            // Same integer rule as above: -1 when missing, 0 when not a number.
            materialObject.setQuantity(getAttributesIntegerValue(attributes, "Trigger.Quantity"));
            materialObject.setRepeatedRandom(getAttributesValue(attributes, "Trigger.RepeatedRandom"));
            materialObject.setRepeatedTime(getAttributesFloatValue(attributes, "Trigger.RepeatedTime"));
            materialObject.setMinRepeatedTime(getAttributesFloatValue(attributes, "Trigger.MinRepeatedTime"));
            materialObject.setMaxRepeatedTime(getAttributesFloatValue(attributes, "Trigger.MaxRepeatedTime"));
            materialObject.setLife(getAttributesValue(attributes, "Trigger.Life"));
            materialObject.setMinLifeTime(getAttributesFloatValue(attributes, "Trigger.MinLifeTime"));
            materialObject.setMaxLifeTime(getAttributesFloatValue(attributes, "Trigger.MaxLifeTime"));
            materialObject.setMinScale(getAttributesFloatValue(attributes, "Trigger.MinScale"));
            materialObject.setMaxScale(getAttributesFloatValue(attributes, "Trigger.MaxScale"));
            materialObject.setDisappearEffect(getAttributesValue(attributes, "Trigger.DisappearEffect"));
            materialObject.setIsGravitational(getAttributesValue(attributes, "Trigger.IsGravitational"));
            materialObject.setTriggerWeight(getAttributesFloatValue(attributes, "Trigger.Weight"));
            materialObject.setTriggerGravity(getAttributesFloatValue(attributes, "Trigger.Gravity"));
            materialObject.setThrust(getAttributesFloatValue(attributes, "Trigger.Thrust"));
            materialObject.setSpeed(getAttributesFloatValue(attributes, "Trigger.Speed"));
            materialObject.setTriggerIsEnabled(getAttributesValue(attributes, "Trigger.IsEnabled"));

            //Counter
            materialObject.setCounterVariableID(getAttributesValue(attributes, "Counter.VariableID"));

            //Custom
            materialObject.setHairColor(getAttributesValue(attributes, "Custom.HairColor"));
            materialObject.setSkinColor(getAttributesValue(attributes, "Custom.SkinColor"));
            materialObject.setClothesColor(getAttributesValue(attributes, "Custom.ClothesColor"));
            materialObject.setPantsColor(getAttributesValue(attributes, "Custom.PantsColor"));
            materialObject.setShoesColor(getAttributesValue(attributes, "Custom.ShoesColor"));

            //Group
            materialObject.setIsCombineAll(getAttributesValue(attributes, "Group.IsCombineAll"));

            //Camera
            materialObject.setCameraBodyID(getAttributesValue(attributes, "Camera.BodyID"));
            materialObject.setCameraViewID(getAttributesValue(attributes, "Camera.ViewID"));

            //Effect
            materialObject.setEffectForce(getAttributesValue(attributes, "Effect.Force"));

            //Pen
            materialObject.setPenColor(getAttributesValue(attributes, "Pen.Color"));
            materialObject.setPenStroke(getAttributesFloatValue(attributes, "Pen.Stroke"));

            //Panorama
            materialObject.setPanoramaFilePath(getAttributesValue(attributes, "Panorama.FilePath"));

            //設置父子關係
            materialObject.setResourceObject(resourceObject);

            // Keeps only materials of the current scene, keyed by ResourceID; a later material
            // with the same ResourceID in that scene overwrites the earlier one.
            if (materialObject.getScenesID().equals(GlobalData.currentScenes.scenesObj.getIdentifier())) {
                GlobalData.currentScenes.materialObjHashMap.put(materialObject.getResourceID(), materialObject);
            }

        } else if (qName.equals("Variable")) {
            VariableXMLObject variableObject = new VariableXMLObject();
            variableObject.setName(getAttributesValue(attributes, "Name"));
            variableObject.setScenesID(getAttributesValue(attributes, "ScenesID"));
            variableObject.setType(getAttributesValue(attributes, "Type"));
            variableObject.setValue(getAttributesValue(attributes, "Value"));
            variableObject.setVariableID(getAttributesValue(attributes, "VariableID"));
            // Needs a preceding BelongingScenes, because it appends to the list created for the
            // latest material.
            materialObject.getVariableList().add(variableObject);
        } else if (qName.equals("Choice")) {
            ChoiceXmlObject choiceObject = new ChoiceXmlObject();
            choiceObject.setContext(getAttributesValue(attributes, "Context"));
            choiceObject.setIdentifier(getAttributesValue(attributes, "Identifier"));
            choiceObject.setIsAnswer(getAttributesValue(attributes, "IsAnswer"));
            choiceObject.setIsText(getAttributesValue(attributes, "IsText"));
            choiceObject.setTargetChoice(getAttributesValue(attributes, "TargetChoice"));
            // Appends to the latest material's choice list, so it also needs a preceding
            // BelongingScenes.
            materialObject.getChoiceList().add(choiceObject);
        } else if (qName.equals("File")) {
            FileObject fileObject = new FileObject();
            fileObject.setPath(getAttributesValue(attributes, "Path"));
            // Appends to the file list of the most recent Resource.
            resourceObject.getFileList().add(fileObject);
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

    //------------------------------自行實作區塊 Start------------------------------//
    private String getAttributesValue(Attributes attr, String id) {
        // Missing attributes give the empty string instead of null, and any exception from
        // getValue is swallowed.
        String value = "";
        try {
            if (attr.getValue(id) != null) {
                value = attr.getValue(id);
            }
        } catch (Exception e) {
        }

        return value;
    }

    private int getAttributesIntegerValue(Attributes attr, String id) {
        try {
            // Returns -1 when the attribute is absent and 0 when parsing throws; for example, "7"
            // gives 7 and "x" gives 0.
            return attr.getValue(id) != null ? Integer.parseInt(attr.getValue(id)) : -1;
        } catch (Exception e) {
            return 0;
        }
    }

    private float getAttributesFloatValue(Attributes attr, String id) {
        try {
            // Float version of the same rule: absent gives -1f, unparsable gives 0f, and "3.25"
            // gives 3.25f.
            return attr.getValue(id) != null ? Float.parseFloat(attr.getValue(id)) : -1;
        } catch (Exception e) {
            return 0;
        }
    }
    //------------------------------自行實作區塊 End------------------------------//
}
