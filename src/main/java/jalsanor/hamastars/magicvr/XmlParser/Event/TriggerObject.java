package jalsanor.hamastars.magicvr.XmlParser.Event;

import java.util.List;

/**
 * XmlParser/Event
 * <li>為了存放event.xml內的TriggerObject資料內容</li>
 */
public class TriggerObject {
    private String type;
    private String handsetSide;
    private String statementCondition;
    private String targetStoryboard;
    private String targetGroupID;
    private String targetSound;
    private String targetTimer;
    private String targetVideo;
    private String objectType;
    private String targetExam;
    private String rotateDirection;
    //提供變數觸發條件
    private String variableID;
    private String value;
    private int attrIndex;

    /**
     * 數值形態,_valueType,Boolean,String,Number,Enum
     */
    private String valueType;

    /**
     * 期望對象
     */
    private List<ObjectObject> objectList;
    private List<NumberObject> numberList;
    private List<BooleanObject> booleanList;
    private List<StringObject> stringList;

    /**
     * constructor
     */
    public TriggerObject(){
        // Strings start empty, not null, so equals() calls on them are safe before parsing.
        type = "";
        handsetSide = "";
        // Starts empty, unlike ConditionObject, whose statementCondition defaults to "1".
        statementCondition = "";
        targetStoryboard = "";
        targetGroupID = "";
        targetSound = "";
        targetTimer = "";
        targetVideo = "";
        objectType = "";
        targetExam = "";
        // "up" is the rotate direction used when the XML gives none.
        rotateDirection = "up";
        // Lists stay null until the parser sets them; callers must check for null.
        objectList = null;
        numberList = null;
        variableID = "";
        value = "";
        // -1 means no attribute index was set.
        attrIndex = -1;
        // Starts as "Boolean", so booleanList is the list that matches when no value type is
        // given.
        valueType = "Boolean";
        booleanList = null;
        stringList = null;
    }//constructor

    /**
     * 取得type
     * @return type
     */
    public String getType() {
        // Empty until set by the parser.
        return type;
    }

    /**
     * 輸入type
     * @param type 種類
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Function:getHandsetSide<br>
     * Description:取得HandsetSide<br>
     * Parameter:
     * @return <li>type:String</li>
     * <li>name:handsetSide</li>
     * <li>description:handsetSide</li>
     */
    public String getHandsetSide(){
        return  handsetSide;
    }//getHandsetSide

    /**
     * Function:setHandsetSide<br>
     * Description:設定HandsetSide<br>
     * Parameter:<br>
     * @param handsetSide <li>type:String</li>
     * <li>name:handsetSide</li>
     * <li>description:handsetSide</li>
     */
    public void setHandsetSide(String handsetSide){
        this.handsetSide = handsetSide;
    }//setHandsetSide

    /**
     * Function:getStatementCondition<br>
     * Description:取得StatementCondition<br>
     * Parameter:
     * @return <li>type:String</li>
     * <li>name:statementCondition</li>
     * <li>description:statementCondition</li>
     */
    public String getStatementCondition(){
        return  statementCondition;
    }//getStatementCondition

    /**
     * Function:setStatementCondition<br>
     * Description:設定StatementCondition<br>
     * Parameter:<br>
     * @param statementCondition <li>type:String</li>
     * <li>name:statementCondition</li>
     * <li>description:statementCondition</li>
     */
    public void setStatementCondition(String statementCondition){
        this.statementCondition = statementCondition;
    }//setStatementCondition

    /**
     * Function:getTargetStoryboard<br>
     * Description:取得TargetStoryboard<br>
     * Parameter:
     * @return <li>type:String</li>
     * <li>name:targetStoryboard</li>
     * <li>description:targetStoryboard</li>
     */
    public String getTargetStoryboard(){
        return  targetStoryboard;
    }//getTargetStoryboard

    /**
     * Function:setTargetStoryboard<br>
     * Description:設定TargetStoryboard<br>
     * Parameter:<br>
     * @param storyboard <li>type:String</li>
     * <li>name:storyboard</li>
     * <li>description:targetStoryboard</li>
     */
    public void setTargetStoryboard(String storyboard){
        // Stores the name as given; no trimming or check is done.
        targetStoryboard = storyboard;
    }//setTargetStoryboard

    /**
     * Function:getTargetGroupID<br>
     * Description:取得TargetGroupID<br>
     * Parameter:
     * @return <li>type:String</li>
     * <li>name:targetGroupID</li>
     * <li>description:targetGroupID</li>
     */
    public String getTargetGroupID(){
        return  targetGroupID;
    }//getTargetGroupID

    /**
     * Function:setTargetGroupID<br>
     * Description:設定TargetGroupID<br>
     * Parameter:<br>
     * @param id <li>type:String</li>
     * <li>name:id</li>
     * <li>description:targetGroupID</li>
     */
    public void setTargetGroupID(String id){
        // Stored as given; an empty string means no group is targeted.
        this.targetGroupID = id;
    }//setTargetGroupID

    /**
     * Function:getTargetSound<br>
     * Description:取得TargetSound<br>
     * Parameter:
     * @return <li>type:String</li>
     * <li>name:targetSound</li>
     * <li>description:targetSound</li>
     */
    public String getTargetSound(){
        return  targetSound;
    }//getTargetSound

    /**
     * Function:setTargetSound<br>
     * Description:設定TargetSound<br>
     * Parameter:<br>
     * @param sound <li>type:String</li>
     * <li>name:Sound</li>
     * <li>description:targetSound</li>
     */
    public void setTargetSound(String sound){
        // Stored as given; an empty string means no sound is targeted.
        this.targetSound = sound;
    }//setTargetSound

    /**
     * Function:getTargetTimer<br>
     * Description:取得TargetTimer<br>
     * Parameter:
     * @return <li>type:String</li>
     * <li>name:Timer</li>
     * <li>description:targetTimer</li>
     */
    public String getTargetTimer(){
        return  targetTimer;
    }//getTargetTimer

    /**
     * Function:setTargetTimer<br>
     * Description:設定TargetTimer<br>
     * Parameter:<br>
     * @param timer <li>type:String</li>
     * <li>name:Timer</li>
     * <li>description:targetTimer</li>
     */
    public void setTargetTimer(String timer){
        // Stored as given; an empty string means no timer is targeted.
        this.targetTimer = timer;
    }//setTargetTimer

    /**
     * Function:getObjectType<br>
     * Description:取得ObjectType<br>
     * Parameter:
     * @return <li>type:String</li>
     * <li>name:objectType</li>
     * <li>description:objectType</li>
     */
    public String getObjectType(){
        return  objectType;
    }//getObjectType

    /**
     * Function:setObjectType<br>
     * Description:設定ObjectType<br>
     * Parameter:<br>
     * @param objectType <li>type:String</li>
     * <li>name:objectType</li>
     * <li>description:objectType</li>
     */
    public void setObjectType(String objectType){
        this.objectType = objectType;
    }//setObjectType

    /**
     * Function:getTargetVideo<br>
     * Description:取得TargetVideo<br>
     * Parameter:
     * @return <li>type:String</li>
     * <li>name:video</li>
     * <li>description:targetVideo</li>
     */
    public String getTargetVideo(){
        return  targetVideo;
    }//getTargetVideo

    /**
     * Function:setTargetVideo<br>
     * Description:設定TargetVideo<br>
     * Parameter:<br>
     * @param video <li>type:String</li>
     * <li>name:video</li>
     * <li>description:video</li>
     */
    public void setTargetVideo(String video){
        // Stored as given; an empty string means no video is targeted.
        this.targetVideo = video;
    }//setTargetVideo

    /**
     * Function:getTargetExam<br>
     * Description:取得TargetExam<br>
     * Parameter:
     * @return <li>type:String</li>
     * <li>name:Exam</li>
     * <li>description:Exam</li>
     */
    public String getTargetExam(){
        return  targetExam;
    }//getTargetExam

    /**
     * Function:setTargetExam<br>
     * Description:設定TargetExam<br>
     * Parameter:<br>
     * @param exam <li>type:String</li>
     * <li>name:exam</li>
     * <li>description:exam</li>
     */
    public void setTargetExam(String exam){
        // Stored as given; an empty string means no exam is targeted.
        this.targetExam = exam;
    }//setTargetExam

    /**
     * Function:getRotateDirection<br>
     * Description:取得RotateDirection<br>
     * Parameter:
     * @return <li>type:String</li>
     * <li>name:direction</li>
     * <li>description:direction</li>
     */
    public String getRotateDirection(){
        return  rotateDirection;
    }//getRotateDirection

    /**
     * Function:setRotateDirection<br>
     * Description:設定RotateDirection<br>
     * Parameter:<br>
     * @param direction <li>type:String</li>
     * <li>name:direction</li>
     * <li>description:direction</li>
     */
    public void setRotateDirection(String direction){
        // Replaces the "up" default; null is accepted without a check.
        this.rotateDirection = direction;
    }//setRotateDirection

    /**
     * Function:getVariableID<br>
     * Description:取得VariableID<br>
     * Parameter:
     * @return <li>type:String</li>
     * <li>name:variableID</li>
     * <li>description:variableID</li>
     */
    public String getVariableID(){
        return  variableID;
    }//getVariableID

    /**
     * Function:setVariableID<br>
     * Description:設定VariableID<br>
     * Parameter:<br>
     * @param id <li>type:String</li>
     * <li>name:variableID</li>
     * <li>description:variableID</li>
     */
    public void setVariableID(String id){
        // Stored as given; the ID is not checked against the variable list here.
        this.variableID = id;
    }//setVariableID

    /**
     * Function:getValue<br>
     * Description:取得Value<br>
     * Parameter:
     * @return <li>type:String</li>
     * <li>name:Value</li>
     * <li>description:value</li>
     */
    public String getValue(){
        return value;
    }//getValue

    /**
     * Function:setValue<br>
     * Description:設定Value<br>
     * Parameter:<br>
     * @param v <li>type:String</li>
     * <li>description:value</li>
     */
    public void setValue(String v){
        // Stored as a string whatever valueType says; any conversion happens when it is read.
        this.value = v;
    }//setValue

    /**
     * Function:getObjectList<br>
     * Description:取得ObjectList<br>
     */
    public List<ObjectObject> getObjectList(){
        return  objectList;
    }//getObjectList

    /**
     * Function:setObjectList<br>
     * Description:設定ObjectList<br>
     * @param objectList <li>type:List<ObjectObject></li>
     * <li>name:objectList</li>
     * <li>description:objectList</li>
     */
    public void setObjectList(List<ObjectObject> objectList){
        // Keeps the caller's list by reference, so later changes to it show up here.
        this.objectList = objectList;
    }//setObjectList

    /**
     * Function:getNumberList<br>
     * Description:取得NumberList<br>
     * Parameter:
     * @return <li>type:List<NumberObject></li>
     * <li>name:list</li>
     * <li>description:list</li>
     */
    public List<NumberObject> getNumberList(){
        return  this.numberList;
    }//getNumberList

    /**
     * Function:setNumberList<br>
     * Description:設定NumberList<br>
     * Parameter:<br>
     * @param list <li>type:List<NumberObject></li>
     * <li>name:numberList</li>
     * <li>description:list</li>
     */
    public void setNumberList(List<NumberObject> list){
        // Keeps the caller's list by reference; null is accepted.
        this.numberList = list;
    }//setNumberList

    /**
     * 取得AttrIndex
     * @return AttrIndex
     */
    public int getAttrIndex(){
        return attrIndex;
    }

    /**
     * 設定AttrIndex
     * @param index 要設定AttrIndex
     */
    public void setAttrIndex(int index){
        // Any int is accepted, including values below -1.
        this.attrIndex = index;
    }

    /**
     * 得到值
     * @return value 取得ValueType 值
     */
    public String getValueType(){return valueType;}

    /**
     * 設定值
     * @param valueType 要設定的值
     */
    public void setValueType(String valueType){this.valueType = valueType;}

    /**
     * 得到值
     * @return booleanList booleanList
     */
    public List<BooleanObject> getBooleanList(){
        return booleanList;
    }

    /**
     * 設定值
     * @param booleanList booleanList
     */
    public void setBooleanList(List<BooleanObject> booleanList){
        // Keeps the caller's list by reference.
        this.booleanList = booleanList;
    }

    /**
     * 得到值
     * @return stringList stringList
     */
    public List<StringObject> getStringList(){
        return stringList;
    }

    /**
     * 設定值
     * @param stringList stringList
     */
    public void setStringList(List<StringObject> stringList){
        // Keeps the caller's list by reference.
        this.stringList = stringList;
    }
}//TriggerObject
