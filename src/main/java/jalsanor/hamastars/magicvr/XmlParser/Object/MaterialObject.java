/*
 * Holds the settings of one placed scene item as a mutable bean, and each field is read and
 * written only through its own getter and setter pair, with no required call order. Flag fields
 * are strings that default to "Y" or "N", tuning values are floats or ints with preset defaults,
 * and text fields start empty. scenesID, variableList, choiceList and resourceObject start null
 * instead. The location, scale and rotation setters replace infinite or NaN input, and four path
 * getters rewrite backslashes to the platform separator on every read.
 */
package jalsanor.hamastars.magicvr.XmlParser.Object;

import java.io.File;
import java.util.List;

public class MaterialObject {
    /**
     * The reference is stored as given, so later changes to that ResourceObject made elsewhere
     * show through getResourceObject; the backing field is declared at the end of the class and
     * starts null.
     */
    public void setResourceObject(ResourceObject resourceObject) {
        this.resourceObject = resourceObject;
    }
    public ResourceObject getResourceObject() {
        return resourceObject;
    }
    //scene node id
    private String scenesID = null;
    /**
     * Returns null until setScenesID is called, unlike resourceID and groupNodeID, which start as
     * empty strings, so callers must test for null rather than only for an empty value.
     */
    public String getScenesID() {
        return scenesID;
    }
    public void setScenesID(String scenesID) {
        this.scenesID = scenesID;
    }
    private String resourceID = "";
    public String getResourceID() {
        return resourceID;
    }
    public void setResourceID(String resourceID) {
        this.resourceID = resourceID;
    }
    private String groupNodeID = "";
    public String getGroupNodeID() {
        return groupNodeID;
    }
    public void setGroupNodeID(String groupNodeID) {
        this.groupNodeID = groupNodeID;
    }
    private String name = "";
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    /**
     * The flag setters store any string unchanged, including null or lowercase text; nothing here
     * limits them to "Y" or "N".
     */
    private String canBePicked = "N";
    public String getCanBePicked() {
        return canBePicked;
    }
    public void setCanBePicked (String canBePicked) {
        this.canBePicked = canBePicked;
    }
    private String canBeScaled = "N";
    public String getCanBeScaled() {
        return canBeScaled;
    }
    public void setCanBeScaled(String canBeScaled) {
        this.canBeScaled = canBeScaled;
    }
    /**
     * Defaults to "Y", as isVisible and isEnvironmentObject do, so a freshly built object has
     * these three on while the pick, scale, destructible and background flags are off.
     */
    private String isPhysicalEnabled = "Y";
    public String getIsPhysicalEnabled() {
        return isPhysicalEnabled;
    }
    public void setIsPhysicalEnabled (String isPhysicalEnabled) {
        this.isPhysicalEnabled = isPhysicalEnabled;
    }
    private String isVisible = "Y";
    public String getIsVisible() {
        return isVisible;
    }
    public void setIsVisible(String isVisible) {
        this.isVisible = isVisible;
    }
    private String isDestructible = "N";
    public String getIsDestructible() {
        return isDestructible;
    }
    public void setIsDestructible(String isDestructible) {
        this.isDestructible = isDestructible;
    }
    private String isEnvironmentObject = "Y";
    public String getIsEnvironmentObject() {
        return isEnvironmentObject;
    }
    public void setIsEnvironmentObject(String isEnvironmentObject) {
        this.isEnvironmentObject = isEnvironmentObject;
    }
    private String isBackgroundObject = "N";
    public String getIsBackgroundObject() {
        return isBackgroundObject;
    }
    public void setIsBackgroundObject(String isBackgroundObject) {
        this.isBackgroundObject = isBackgroundObject;
    }
    //Effect Force
    private String effectForce = "";
    public String getEffectForce() {
        return effectForce;
    }
    public void setEffectForce(String effectForce) {
        this.effectForce = effectForce;
    }
    //Location
    private float locationX = 0;
    /**
     * Repairs the field before returning it: if locationX holds positive or negative infinity or
     * NaN, it is overwritten with 0 and 0 is returned, so every later read agrees. The setter
     * applies the same rule on the way in.
     */
    public float getLocationX() {
        if (locationX == Float.NEGATIVE_INFINITY || Float.isNaN(locationX) || locationX == Float.POSITIVE_INFINITY)
            locationX = 0;
        return locationX;
    }
    /**
     * Any non-finite input becomes 0 before it is stored. For example,
     * setLocationX(Float.POSITIVE_INFINITY) stores 0, while setLocationX(-3.5f) stores -3.5
     * unchanged. NaN is caught with Float.isNaN because NaN never compares equal to itself.
     */
    public void setLocationX(float value) {
        if (value == Float.NEGATIVE_INFINITY || Float.isNaN(value) || value == Float.POSITIVE_INFINITY)
            value = 0;
        this.locationX = value;
    }
    private float locationY = 0;
    /**
     * Same repair as getLocationX, falling back to 0.
     */
    public float getLocationY() {
        if (locationY == Float.NEGATIVE_INFINITY || Float.isNaN(locationY) || locationY == Float.POSITIVE_INFINITY)
            locationY = 0;
        return locationY;
    }
    /**
     * Non-finite input becomes 0 before storing, as with setLocationX.
     */
    public void setLocationY(float value) {
        if (value == Float.NEGATIVE_INFINITY || Float.isNaN(value) || value == Float.POSITIVE_INFINITY)
            value = 0;
        this.locationY = value;
    }
    private float locationZ = 0;
    /**
     * Same repair as getLocationX, falling back to 0.
     */
    public float getLocationZ() {
        if (locationZ == Float.NEGATIVE_INFINITY || Float.isNaN(locationZ) || locationZ == Float.POSITIVE_INFINITY)
            locationZ = 0;
        return locationZ;
    }
    /**
     * Non-finite input becomes 0 before storing.
     */
    public void setLocationZ(float value) {
        if (value == Float.NEGATIVE_INFINITY || Float.isNaN(value) || value == Float.POSITIVE_INFINITY)
            value = 0;
        this.locationZ = value;
    }
    //SizeScale
    private float sizeScaleX = 0;
    /**
     * Unlike location, the fallback here is 1, not 0, so a non-finite scale turns into an identity
     * scale. The field itself starts at 0, and 0 is finite, so an object whose scale was never set
     * reads 0 here, not 1.
     */
    public float getSizeScaleX() {
        if (sizeScaleX == Float.NEGATIVE_INFINITY || Float.isNaN(sizeScaleX) || sizeScaleX == Float.POSITIVE_INFINITY)
            sizeScaleX = 1;
        return sizeScaleX;
    }
    /**
     * Only infinities and NaN are replaced. setSizeScaleX(Float.NaN) stores 1, setSizeScaleX(0f)
     * stores 0, and setSizeScaleX(2.5f) stores 2.5.
     */
    public void setSizeScaleX(float value) {
        if (value == Float.NEGATIVE_INFINITY || Float.isNaN(value) || value == Float.POSITIVE_INFINITY)
            value = 1;
        this.sizeScaleX = value;
    }
    private float sizeScaleY = 0;
    /**
     * Same repair as getSizeScaleX, falling back to 1 while the unset default stays 0.
     */
    public float getSizeScaleY() {
        if (sizeScaleY == Float.NEGATIVE_INFINITY || Float.isNaN(sizeScaleY) || sizeScaleY == Float.POSITIVE_INFINITY)
            sizeScaleY = 1;
        return sizeScaleY;
    }
    /**
     * Non-finite input becomes 1; zero and negative values are stored as given.
     */
    public void setSizeScaleY(float value) {
        if (value == Float.NEGATIVE_INFINITY || Float.isNaN(value) || value == Float.POSITIVE_INFINITY)
            value = 1;
        this.sizeScaleY = value;
    }
    private float sizeScaleZ = 0;
    /**
     * Same repair as getSizeScaleX, falling back to 1.
     */
    public float getSizeScaleZ() {
        if (sizeScaleZ == Float.NEGATIVE_INFINITY || Float.isNaN(sizeScaleZ) || sizeScaleZ == Float.POSITIVE_INFINITY)
            sizeScaleZ = 1;
        return sizeScaleZ;
    }
    /**
     * Non-finite input becomes 1 before storing.
     */
    public void setSizeScaleZ(float value) {
        if (value == Float.NEGATIVE_INFINITY || Float.isNaN(value) || value == Float.POSITIVE_INFINITY)
            value = 1;
        this.sizeScaleZ = value;
    }
    //RotationVectorAngle
    private float rotationVectorX = 0;
    /**
     * The rotation axis components and the angle follow the location rule and fall back to 0
     * rather than 1. The code here does not normalise the axis or limit the angle to any range.
     */
    public float getRotationVectorX() {
        if (rotationVectorX == Float.NEGATIVE_INFINITY || Float.isNaN(rotationVectorX) || rotationVectorX == Float.POSITIVE_INFINITY)
            rotationVectorX = 0;
        return rotationVectorX;
    }
    /**
     * Non-finite input becomes 0; for example an infinite axis component is stored as 0.
     */
    public void setRotationVectorX(float value) {
        if (value == Float.NEGATIVE_INFINITY || Float.isNaN(value) || value == Float.POSITIVE_INFINITY)
            value = 0;
        this.rotationVectorX = value;
    }
    private float rotationVectorY = 0;
    public float getRotationVectorY() {
        if (rotationVectorY == Float.NEGATIVE_INFINITY || Float.isNaN(rotationVectorY) || rotationVectorY == Float.POSITIVE_INFINITY)
            rotationVectorY = 0;
        return rotationVectorY;
    }
    public void setRotationVectorY(float value) {
        if (value == Float.NEGATIVE_INFINITY || Float.isNaN(value) || value == Float.POSITIVE_INFINITY)
            value = 0;
        this.rotationVectorY = value;
    }
    private float rotationVectorZ = 0;
    public float getRotationVectorZ() {
        if (rotationVectorZ == Float.NEGATIVE_INFINITY || Float.isNaN(rotationVectorZ) || rotationVectorZ == Float.POSITIVE_INFINITY)
            rotationVectorZ = 0;
        return rotationVectorZ;
    }
    public void setRotationVectorZ(float value) {
        if (value == Float.NEGATIVE_INFINITY || Float.isNaN(value) || value == Float.POSITIVE_INFINITY)
            value = 0;
        this.rotationVectorZ = value;
    }
    private float rotationAngle = 0;
    /**
     * Same repair as the axis getters: a non-finite angle reads and stays 0.
     */
    public float getRotationAngle() {
        if (rotationAngle == Float.NEGATIVE_INFINITY || Float.isNaN(rotationAngle) || rotationAngle == Float.POSITIVE_INFINITY)
            rotationAngle = 0;
        return rotationAngle;
    }
    /**
     * Non-finite input becomes 0; finite angles of any size are stored unchanged.
     */
    public void setRotationAngle(float value) {
        if (value == Float.NEGATIVE_INFINITY || Float.isNaN(value) || value == Float.POSITIVE_INFINITY)
            value = 0;
        this.rotationAngle = value;
    }
    private String color = "";
    public String getColor() {
        return color;
    }
    public void setColor(String color) {
        this.color = color;
    }
    //physical tag
    private float weight = 2;
    /**
     * Unlike the location, scale and rotation accessors, weight and the other physics values are
     * stored exactly as given, so NaN or infinity passes through. Weight defaults to 2 and gravity
     * to 9.8; both are separate from triggerWeight and triggerGravity further down.
     */
    public float getWeight() {
        return weight;
    }
    public void setWeight(float weight){
        this.weight = weight;
    }
    private float gravity = 9.8f;
    public float getGravity() {
        return gravity;
    }
    public void setGravity(float gravity){
        this.gravity = gravity;
    }
    private String backgroundColor = "";
    public String getBackgroundColor() {
        return backgroundColor;
    }
    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
    private String triggeredSound = "";
    public String getTriggeredSound() {
        // The stored text keeps its backslashes, and the replacement runs on every read. With a
        // "/" separator, a stored value of sound\hit.wav comes back as sound/hit.wav; with a
        // backslash separator it is returned unchanged. A null passed to the setter makes this
        // call throw NullPointerException.
        return triggeredSound.replace("\\", File.separator);
    }
    /**
     * Stores the path raw; the separator conversion happens only in the getter.
     */
    public void setTriggeredSound(String triggeredSound) {
        this.triggeredSound = triggeredSound;
    }
    private String anim = "";
    public String getAnim() {
        return anim;
    }
    public void setAnim(String anim){
        this.anim = anim;
    }
    private float friction = 0.5f;
    public float getFriction() {
        return friction;
    }
    public void setFriction (float friction) {
        this.friction = friction;
    }
    /**
     * Defaults to the text "Box"; the setter accepts any string.
     */
    private String collisionShape = "Box";
    public String getCollisionShape() {
        return collisionShape;
    }
    public void setCollisionShape(String collisionShape) {
        this.collisionShape = collisionShape;
    }
    private List<VariableXMLObject> variableList = null;
    /**
     * Returns null until a list is set. Otherwise it returns the very list given to
     * setVariableList, not a copy, so changes made by either side are shared.
     */
    public List<VariableXMLObject> getVariableList() {
        return variableList;
    }
    public void setVariableList (List<VariableXMLObject> variableList){
        this.variableList = variableList;
    }
    private String variableID = "";
    public String getVariableID(){
        return variableID;
    }
    public void setVariableID(String variableID) {
        this.variableID = variableID;
    }
    //timer or score
    private String isCountdown = "N";
    public String getIsCountdown() {
        return isCountdown;
    }
    public void setIsCountdown(String isCountdown) {
        this.isCountdown = isCountdown;
    }
    private String timerScreenLocation = "RightTop";
    /**
     * Defaults to the text "RightTop"; any other string is stored without checking.
     */
    public String getTimerScreenLocation() {
        return timerScreenLocation;
    }
    public void setTimerScreenLocation(String timerScreenLocation) {
        this.timerScreenLocation = timerScreenLocation;
    }
    //Hero-SuperPower
    private float damage = 1;
    /**
     * Damage and attackRate both default to 1 and take any float, including zero or negative
     * values.
     */
    public float getDamage() {
        return damage;
    }
    public void setDamage(float damage) {
        this.damage = damage;
    }
    private float attackRate = 1;
    public float getAttackRate() {
        return attackRate;
    }
    public void setAttackRate(float attackRate) {
        this.attackRate = attackRate;
    }
    //player
    private String hairColor = "";
    public String getHairColor() {
        return hairColor;
    }
    public void setHairColor(String hairColor) {
        this.hairColor = hairColor;
    }
    private String skinColor = "";
    public String getSkinColor() {
        return skinColor;
    }
    public void setSkinColor(String skinColor) {
        this.skinColor = skinColor;
    }
    private String clothesColor = "";
    public String getClothesColor() {
        return clothesColor;
    }
    public void setClothesColor(String clothesColor) {
        this.clothesColor = clothesColor;
    }
    private String pantsColor = "";
    public String getPantsColor() {
        return pantsColor;
    }
    public void setPantsColor(String pantsColor) {
        this.pantsColor = pantsColor;
    }
    private String shoesColor = "";
    public String getShoesColor() {
        return shoesColor;
    }
    public void setShoesColor(String shoesColor) {
        this.shoesColor = shoesColor;
    }
    //player-Water
    private float strength = 5;
    public float getStrength() {
        return strength;
    }
    public void setStrength(float strength) {
        this.strength = strength;
    }
    //player-Exam
    private String examCorrectFeedback = "";
    public String getExamCorrectFeedback() {
        // Converts backslashes to File.separator on each read, like getTriggeredSound, and throws
        // NullPointerException if null was set.
        return examCorrectFeedback.replace("\\", File.separator);
    }
    public void setExamCorrectFeedback(String examCorrectFeedback) {
        this.examCorrectFeedback = examCorrectFeedback;
    }
    private String examErrorFeedback = "";
    public String getExamErrorFeedback() {
        // Same per-read backslash conversion and null behaviour as getExamCorrectFeedback.
        return examErrorFeedback.replace("\\", File.separator);
    }
    public void setExamErrorFeedback(String examErrorFeedback) {
        this.examErrorFeedback = examErrorFeedback;
    }
    private int examErrorCountForHint = 3;
    /**
     * Defaults to 3; being an int with an unchecked setter, it can be set to zero or a negative
     * count.
     */
    public int getExamErrorCountForHint() {
        return examErrorCountForHint;
    }
    public void setExamErrorCountForHint(int examErrorCountForHint) {
        this.examErrorCountForHint = examErrorCountForHint;
    }
    private String examTopic = "";
    public String getExamTopic() {
        return examTopic;
    }
    public void setExamTopic(String examTopic) {
        this.examTopic = examTopic;
    }
    private String examTopicSound = "";
    public String getExamTopicSound() {
        // Same per-read backslash conversion and null behaviour as the other exam paths.
        return examTopicSound.replace("\\", File.separator);
    }
    public void setExamTopicSound(String examTopicSound) {
        this.examTopicSound = examTopicSound;
    }
    private List<ChoiceXmlObject> choiceList = null;
    /**
     * Null until set, and after that the same list object passed in, shared with the caller.
     */
    public List<ChoiceXmlObject> getChoiceList() {
        return choiceList;
    }
    public void setChoiceList(List<ChoiceXmlObject> choiceList) {
        this.choiceList = choiceList;
    }
    //Range
    private float radius = 5;
    /**
     * The radius defaults to 5, the inner angle to 40 and the outer angle to 70; each has its own
     * setter, and none is checked against the others.
     */
    public float getRadius() {
        return radius;
    }
    public void setRadius(float radius) {
        this.radius = radius;
    }
    private float innerAngle = 40;
    public float getInnerAngle() {
        return innerAngle;
    }
    public void setInnerAngle(float innerAngle) {
        this.innerAngle = innerAngle;
    }
    private float outerAngle = 70;
    public float getOuterAngle() {
        return outerAngle;
    }
    public void setOuterAngle(float outerAngle) {
        this.outerAngle = outerAngle;
    }
    //player-Structure
    private String cameraBodyID = "";
    public String getCameraBodyID() {
        return cameraBodyID;
    }
    public void setCameraBodyID(String cameraBodyID) {
        this.cameraBodyID = cameraBodyID;
    }
    private String cameraViewID = "";
    public String getCameraViewID() {
        return cameraViewID;
    }
    public void setCameraViewID(String cameraViewID) {
        this.cameraViewID = cameraViewID;
    }
    //player-change-color
    private String isCombineAll = "N";
    public String getIsCombineAll() {
        return isCombineAll;
    }
    public void setIsCombineAll(String isCombineAll) {
        this.isCombineAll = isCombineAll;
    }
    //player-Trigger:create
    private String triggerCreateObjectType = "";
    /**
     * From here down to the speed pair, the accessor names drop the trigger prefix of their
     * fields, so getCreateObjectType reads triggerCreateObjectType and getQuantity reads
     * triggerQuantity. Renaming a field leaves these accessor names as they are.
     */
    public String getCreateObjectType() {
        return triggerCreateObjectType;
    }
    public void setCreateObjectType(String triggerCreateObjectType) {
        this.triggerCreateObjectType = triggerCreateObjectType;
    }
    private String triggerCreateObjectFilePath = "";
    /**
     * Unlike the sound and exam paths, this path is returned exactly as stored, with no separator
     * conversion; getPanoramaFilePath behaves the same way.
     */
    public String getCreateObjectFilePath() {
        return triggerCreateObjectFilePath;
    }
    public void setCreateObjectFilePath(String triggerCreateObjectFilePath) {
        this.triggerCreateObjectFilePath = triggerCreateObjectFilePath;
    }
    private int triggerQuantity = 1;
    public int getQuantity() {
        return triggerQuantity;
    }
    public void setQuantity(int triggerQuantity) {
        this.triggerQuantity = triggerQuantity;
    }
    private String triggerRepeatedRandom = "N";
    public String getRepeatedRandom() {
        return triggerRepeatedRandom;
    }
    public void setRepeatedRandom(String triggerRepeatedRandom) {
        this.triggerRepeatedRandom = triggerRepeatedRandom;
    }
    private float triggerRepeatedTime = 3;
    /**
     * triggerRepeatedTime defaults to 3, while the separate minimum and maximum default to 2 and
     * 3. The getters expose all three independently, and this class does not choose between them.
     */
    public float getRepeatedTime() {
        return triggerRepeatedTime;
    }
    public void setRepeatedTime(float triggerRepeatedTime) {
        this.triggerRepeatedTime = triggerRepeatedTime;
    }
    private float triggerMinRepeatedTime = 2;
    /**
     * Each bound has its own setter with no cross-check, so keeping the minimum at or below the
     * maximum is left to whoever fills this object. The same holds for the life time pair
     * (defaults 3 and 4) and the scale pair (defaults 1 and 1).
     */
    public float getMinRepeatedTime() {
        return triggerMinRepeatedTime;
    }
    public void setMinRepeatedTime(float triggerMinRepeatedTime) {
        this.triggerMinRepeatedTime = triggerMinRepeatedTime;
    }
    private float triggerMaxRepeatedTime = 3;
    public float getMaxRepeatedTime() {
        return triggerMaxRepeatedTime;
    }
    public void setMaxRepeatedTime(float triggerMaxRepeatedTime) {
        this.triggerMaxRepeatedTime = triggerMaxRepeatedTime;
    }
    private String triggerLife = "Y";
    /**
     * Defaults to "Y", so created items have the life setting on unless told otherwise.
     */
    public String getLife() {
        return triggerLife;
    }
    public void setLife(String triggerLife) {
        this.triggerLife = triggerLife;
    }
    private float triggerMinLifeTime = 3;
    public float getMinLifeTime() {
        return triggerMinLifeTime;
    }
    public void setMinLifeTime(float triggerMinLifeTime) {
        this.triggerMinLifeTime = triggerMinLifeTime;
    }
    private float triggerMaxLifeTime = 4;
    public float getMaxLifeTime() {
        return triggerMaxLifeTime;
    }
    public void setMaxLifeTime(float triggerMaxLifeTime) {
        this.triggerMaxLifeTime = triggerMaxLifeTime;
    }
    private float triggerMinScale = 1;
    public float getMinScale() {
        return triggerMinScale;
    }
    public void setMinScale(float triggerMinScale) {
        this.triggerMinScale = triggerMinScale;
    }
    private float triggerMaxScale = 1;
    public float getMaxScale() {
        return triggerMaxScale;
    }
    public void setMaxScale(float triggerMaxScale) {
        this.triggerMaxScale = triggerMaxScale;
    }
    private String triggerDisappearEffect = "";
    public String getDisappearEffect() {
        return triggerDisappearEffect;
    }
    public void setDisappearEffect(String triggerDisappearEffect) {
        this.triggerDisappearEffect = triggerDisappearEffect;
    }
    private String triggerIsGravitational = "N";
    public String getIsGravitational() {
        return triggerIsGravitational;
    }
    public void setIsGravitational(String triggerIsGravitational) {
        this.triggerIsGravitational = triggerIsGravitational;
    }
    private float triggerWeight = 0;
    /**
     * Separate from weight and gravity above: these trigger values default to 0 rather than 2 and
     * 9.8, and are read through getTriggerWeight and getTriggerGravity, not getWeight and
     * getGravity.
     */
    public float getTriggerWeight() {
        return triggerWeight;
    }
    public void setTriggerWeight(float triggerWeight) {
        this.triggerWeight = triggerWeight;
    }
    private float triggerGravity = 0;
    public float getTriggerGravity() {
        return triggerGravity;
    }
    public void setTriggerGravity(float triggerGravity) {
        this.triggerGravity = triggerGravity;
    }
    private float triggerThrust = 0;
    /**
     * Thrust defaults to 0 and speed to 1; both are stored without range checks.
     */
    public float getThrust() {
        return triggerThrust;
    }
    public void setThrust(float triggerThrust) {
        this.triggerThrust = triggerThrust;
    }
    private float triggerSpeed = 1;
    public float getSpeed() {
        return triggerSpeed;
    }
    public void setSpeed(float triggerSpeed) {
        this.triggerSpeed = triggerSpeed;
    }
    //trigger-condition
    private String triggerIsEnabled = "Y";
    /**
     * Defaults to "Y", so the trigger starts enabled.
     */
    public String getTriggerIsEnabled() {
        return triggerIsEnabled;
    }
    public void setTriggerIsEnabled(String triggerIsEnabled) {
        this.triggerIsEnabled = triggerIsEnabled;
    }
    //trigger:counter
    private String counterVariableID = "";
    public String getCounterVariableID() {
        return counterVariableID;
    }
    public void setCounterVariableID(String counterVariableID) {
        this.counterVariableID = counterVariableID;
    }
    //pen
    private String penColor = "";
    public String getPenColor() {
        return penColor;
    }
    public void setPenColor(String penColor) {
        this.penColor = penColor;
    }
    private float penStroke = 2;
    /**
     * Defaults to a stroke of 2; any float is accepted.
     */
    public float getPenStroke() {
        return penStroke;
    }
    public void setPenStroke(float penStroke) {
        this.penStroke = penStroke;
    }
    private String panoramaFilePath = "";
    public String getPanoramaFilePath() {
        return panoramaFilePath;
    }
    public void setPanoramaFilePath(String panoramaFilePath) {
        this.panoramaFilePath = panoramaFilePath;
    }
    /**
     * Backs the accessors at the top of the class; Java lets methods use a field declared after
     * them, and it starts null.
     */
    private ResourceObject resourceObject = null;
}
