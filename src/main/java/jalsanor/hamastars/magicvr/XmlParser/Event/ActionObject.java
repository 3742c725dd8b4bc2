package jalsanor.hamastars.magicvr.XmlParser.Event;

import java.util.List;

/**
 * Holds one action of an event as read from XML; flags are kept as "Y"/"N" strings, not booleans.
 */
public class ActionObject {

    private String type = "";
    /**
     * Defaults to "right" when the XML names no side.
     */
    private String handsetSide = "right";
    /**
     * The rotate, scale and list fields stay null unless they are set, so callers must check
     * before use.
     */
    private RotateObject rotate = null;
    private ScaleObject scale = null;
    private List<LocationObject> locationList = null;
    private List<ObjectObject> objectList = null;
    private List<VectorObject> vectorList = null;
    private List<NumberObject> numberList = null;
    private List<StateObject> stateList = null;
    private String targetScenes = "";
    private String targetStoryboard = "";
    /**
     * isNext, isEnabled, isLoop and isShown default to "Y"; isLocked and isWaiting default to "N".
     */
    private String isNext = "Y";
    private String isEnabled = "Y";
    private String context = "";
    private String filePath = "";
    private String color = "";
    private String textColor = "";
    private String bgColor = "";
    private String targetTimer = "";
    /**
     * The timer parts are separate integers that default to zero.
     */
    private int timerHour = 0;
    private int timerMinute = 0;
    private int timerSecond = 0;
    private String isLoop = "Y";
    private String targetSound = "";
    private String targetEvent = "";
    private String targetVideo = "";
    private String variableID = "";
    private String value = "";
    private String objectType = "";
    private String animation = "";
    private String targetGroupID = "";
    private String isShown = "Y";
    /**
     * The if, do, else and while parts are null unless the action carries them.
     */
    private IfObject ifObject = null;
    private DoObject doObject = null;
    private ElseObject elseObject = null;
    private String isLocked = "N";
    private String lockedAxis = "";
    private WhileObject whileObject = null;
    private String effectType = "";
    private String topicID = "";
    private String rotateDirection = "";
    /**
     * -1 means no attribute index has been set.
     */
    private int attrIndex = -1;
    /**
     * Picks which of booleanList, stringList or fileList applies.
     */
    private String valueType = "Boolean"; //Boolean,String,File
    private List<BooleanObject> booleanList = null;
    private List<StringObject> stringList = null;
    private List<FileObject> fileList = null;
    private String isWaiting = "N";
    /**
     * @return the type
     */
    public String getType() {
        return type;
    }
    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }
    /**
     * @return the handsetSide
     */
    public String getHandsetSide() {
        return handsetSide;
    }
    /**
     * @param handsetSide the handsetSide to set
     */
    public void setHandsetSide(String handsetSide) {
        this.handsetSide = handsetSide;
    }
    /**
     * @return the rotate
     */
    public RotateObject getRotate() {
        return rotate;
    }
    /**
     * @param rotate the rotate to set
     */
    public void setRotate(RotateObject rotate) {
        this.rotate = rotate;
    }
    /**
     * @return the scale
     */
    public ScaleObject getScale() {
        return scale;
    }
    /**
     * @param scale the scale to set
     */
    public void setScale(ScaleObject scale) {
        this.scale = scale;
    }
    /**
     * @return the locationList
     */
    public List<LocationObject> getLocationList() {
        return locationList;
    }
    /**
     * @param locationList the locationList to set
     */
    public void setLocationList(List<LocationObject> locationList) {
        this.locationList = locationList;
    }
    /**
     * @return the objectList
     */
    public List<ObjectObject> getObjectList() {
        return objectList;
    }
    /**
     * @param objectList the objectList to set
     */
    public void setObjectList(List<ObjectObject> objectList) {
        this.objectList = objectList;
    }
    /**
     * @return the vectorList
     */
    public List<VectorObject> getVectorList() {
        return vectorList;
    }
    /**
     * @param vectorList the vectorList to set
     */
    public void setVectorList(List<VectorObject> vectorList) {
        this.vectorList = vectorList;
    }
    /**
     * @return the numberList
     */
    public List<NumberObject> getNumberList() {
        return numberList;
    }
    /**
     * @param numberList the numberList to set
     */
    public void setNumberList(List<NumberObject> numberList) {
        this.numberList = numberList;
    }
    /**
     * @return the stateList
     */
    public List<StateObject> getStateList() {
        return stateList;
    }
    /**
     * @param stateList the stateList to set
     */
    public void setStateList(List<StateObject> stateList) {
        this.stateList = stateList;
    }
    /**
     * @return the targetScenes
     */
    public String getTargetScenes() {
        return targetScenes;
    }
    /**
     * @param targetScenes the targetScenes to set
     */
    public void setTargetScenes(String targetScenes) {
        this.targetScenes = targetScenes;
    }
    /**
     * @return the targetStoryboard
     */
    public String getTargetStoryboard() {
        return targetStoryboard;
    }
    /**
     * @param targetStoryboard the targetStoryboard to set
     */
    public void setTargetStoryboard(String targetStoryboard) {
        this.targetStoryboard = targetStoryboard;
    }
    /**
     * @return the isNext
     */
    public String getIsNext() {
        return isNext;
    }
    /**
     * @param isNext the isNext to set
     */
    public void setIsNext(String isNext) {
        this.isNext = isNext;
    }
    /**
     * @return the isEnabled
     */
    public String getIsEnabled() {
        return isEnabled;
    }
    /**
     * @param isEnabled the isEnabled to set
     */
    public void setIsEnabled(String isEnabled) {
        this.isEnabled = isEnabled;
    }
    /**
     * @return the context
     */
    public String getContext() {
        return context;
    }
    /**
     * @param context the context to set
     */
    public void setContext(String context) {
        this.context = context;
    }
    /**
     * @return the filePath
     */
    public String getFilePath() {
        return filePath;
    }
    /**
     * @param filePath the filePath to set
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    /**
     * @return the color
     */
    public String getColor() {
        return color;
    }
    /**
     * @param color the color to set
     */
    public void setColor(String color) {
        this.color = color;
    }
    /**
     * @return the textColor
     */
    public String getTextColor() {
        return textColor;
    }
    /**
     * @param textColor the textColor to set
     */
    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
    /**
     * @return the bgColor
     */
    public String getBgColor() {
        return bgColor;
    }
    /**
     * @param bgColor the bgColor to set
     */
    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }
    /**
     * @return the targetTimer
     */
    public String getTargetTimer() {
        return targetTimer;
    }
    /**
     * @param targetTimer the targetTimer to set
     */
    public void setTargetTimer(String targetTimer) {
        this.targetTimer = targetTimer;
    }
    /**
     * @return the timerHour
     */
    public int getTimerHour() {
        return timerHour;
    }
    /**
     * @param timerHour the timerHour to set
     */
    public void setTimerHour(int timerHour) {
        this.timerHour = timerHour;
    }
    /**
     * @return the timerMinute
     */
    public int getTimerMinute() {
        return timerMinute;
    }
    /**
     * @param timerMinute the timerMinute to set
     */
    public void setTimerMinute(int timerMinute) {
        this.timerMinute = timerMinute;
    }
    /**
     * @return the timerSecond
     */
    public int getTimerSecond() {
        return timerSecond;
    }
    /**
     * @param timerSecond the timerSecond to set
     */
    public void setTimerSecond(int timerSecond) {
        this.timerSecond = timerSecond;
    }
    /**
     * @return the isLoop
     */
    public String getIsLoop() {
        return isLoop;
    }
    /**
     * @param isLoop the isLoop to set
     */
    public void setIsLoop(String isLoop) {
        this.isLoop = isLoop;
    }
    /**
     * @return the targetSound
     */
    public String getTargetSound() {
        return targetSound;
    }
    /**
     * @param targetSound the targetSound to set
     */
    public void setTargetSound(String targetSound) {
        this.targetSound = targetSound;
    }
    /**
     * @return the targetEvent
     */
    public String getTargetEvent() {
        return targetEvent;
    }
    /**
     * @param targetEvent the targetEvent to set
     */
    public void setTargetEvent(String targetEvent) {
        this.targetEvent = targetEvent;
    }
    /**
     * @return the targetVideo
     */
    public String getTargetVideo() {
        return targetVideo;
    }
    /**
     * @param targetVideo the targetVideo to set
     */
    public void setTargetVideo(String targetVideo) {
        this.targetVideo = targetVideo;
    }
    /**
     * @return the variableID
     */
    public String getVariableID() {
        return variableID;
    }
    /**
     * @param variableID the variableID to set
     */
    public void setVariableID(String variableID) {
        this.variableID = variableID;
    }
    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }
    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }
    /**
     * @return the objectType
     */
    public String getObjectType() {
        return objectType;
    }
    /**
     * @param objectType the objectType to set
     */
    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }
    /**
     * @return the animation
     */
    public String getAnimation() {
        return animation;
    }
    /**
     * @param animation the animation to set
     */
    public void setAnimation(String animation) {
        this.animation = animation;
    }
    /**
     * @return the targetGroupID
     */
    public String getTargetGroupID() {
        return targetGroupID;
    }
    /**
     * @param targetGroupID the targetGroupID to set
     */
    public void setTargetGroupID(String targetGroupID) {
        this.targetGroupID = targetGroupID;
    }
    /**
     * @return the isShown
     */
    public String getIsShown() {
        return isShown;
    }
    /**
     * @param isShown the isShown to set
     */
    public void setIsShown(String isShown) {
        this.isShown = isShown;
    }
    /**
     * @return the ifObject
     */
    public IfObject getIf() {
        return ifObject;
    }
    /**
     * @param ifObject the ifObject to set
     */
    public void setIf(IfObject ifObject) {
        this.ifObject = ifObject;
    }
    /**
     * @return the doObject
     */
    public DoObject getDo() {
        return doObject;
    }
    /**
     * @param doObject the doObject to set
     */
    public void setDo(DoObject doObject) {
        this.doObject = doObject;
    }
    /**
     * @return the elseObject
     */
    public ElseObject getElse() {
        return elseObject;
    }
    /**
     * @param elseObject the elseObject to set
     */
    public void setElse(ElseObject elseObject) {
        this.elseObject = elseObject;
    }
    /**
     * @return the isLocked
     */
    public String getIsLocked() {
        return isLocked;
    }
    /**
     * @param isLocked the isLocked to set
     */
    public void setIsLocked(String isLocked) {
        this.isLocked = isLocked;
    }
    /**
     * @return the lockedAxis
     */
    public String getLockedAxis() {
        return lockedAxis;
    }
    /**
     * @param lockedAxis the lockedAxis to set
     */
    public void setLockedAxis(String lockedAxis) {
        this.lockedAxis = lockedAxis;
    }
    /**
     * @return the whileObject
     */
    public WhileObject getWhile() {
        return whileObject;
    }
    /**
     * @param whileObject the whileObject to set
     */
    public void setWhile(WhileObject whileObject) {
        this.whileObject = whileObject;
    }
    /**
     * @return the effectType
     */
    public String getEffectType() {
        return effectType;
    }
    /**
     * @param effectType the effectType to set
     */
    public void setEffectType(String effectType) {
        this.effectType = effectType;
    }
    /**
     * @return the topicID
     */
    public String getTopicID() {
        return topicID;
    }
    /**
     * @param topicID the topicID to set
     */
    public void setTopicID(String topicID) {
        this.topicID = topicID;
    }
    /**
     * @return the rotateDirection
     */
    public String getRotateDirection() {
        return rotateDirection;
    }
    /**
     * @param rotateDirection the rotateDirection to set
     */
    public void setRotateDirection(String rotateDirection) {
        this.rotateDirection = rotateDirection;
    }
    /**
     * @return the attrIndex
     */
    public int getAttrIndex() {
        return attrIndex;
    }
    /**
     * @param attrIndex the attrIndex to set
     */
    public void setAttrIndex(int attrIndex) {
        this.attrIndex = attrIndex;
    }
    /**
     * @return the valueType
     */
    public String getValueType() {
        return valueType;
    }
    /**
     * @param valueType the valueType to set
     */
    public void setValueType(String valueType) {
        this.valueType = valueType;
    }
    /**
     * @return the booleanList
     */
    public List<BooleanObject> getBooleanList() {
        return booleanList;
    }
    /**
     * @param booleanList the booleanList to set
     */
    public void setBooleanList(List<BooleanObject> booleanList) {
        this.booleanList = booleanList;
    }
    /**
     * @return the stringList
     */
    public List<StringObject> getStringList() {
        return stringList;
    }
    /**
     * @param stringList the stringList to set
     */
    public void setStringList(List<StringObject> stringList) {
        this.stringList = stringList;
    }
    /**
     * @return the fileList
     */
    public List<FileObject> getFileList() {
        return fileList;
    }
    /**
     * @param fileList the fileList to set
     */
    public void setFileList(List<FileObject> fileList) {
        this.fileList = fileList;
    }
    /**
     * @return the isWaiting
     */
    public String getIsWaiting() {
        return isWaiting;
    }
    /**
     * @param isWaiting the isWaiting to set
     */
    public void setIsWaiting(String isWaiting) {
        this.isWaiting = isWaiting;
    }

}
