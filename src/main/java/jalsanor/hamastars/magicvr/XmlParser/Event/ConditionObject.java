package jalsanor.hamastars.magicvr.XmlParser.Event;

import java.util.List;

/**
 * XmlParser/Event
 * <li>為了存放event.xml內的condition資料內容</li>
 */
public class ConditionObject {
    /**
     * 必要條件有下列種類
     * “variable“ (變數)
     *      當type設為variable時，得到的值不會知道，必須讀取globaldata.variableObjectList取出值
     * “position“ (位置)
     * “objectstate“ (物件狀態)
     * “grab“ (抓物件)
     * “elapsedtime“ (經過多少秒)
     * “attribute“ (當使用者使用多表單夾具.屬性檢查條件的執行點)
     */
    private String type;
    /**
     * “object“ (一般的物件)
     * “bookmark“ (當使用者使用多表單夾具.屬性檢查條件的執行點)
     * “glueGun“ (當使用者使用多表單夾具.屬性檢查類別為 glu
     */
    private String objectType;
    /**
     * 座標是為了，判別使用者位置是否在此座標點
     */
    //判別點是由objectList內建構出
    private List<ObjectObject> objectList;

    private String statementCondition;

    private String handsetSide;

    //判別是否在座標點旁
    private List<NumberObject> numberList;
    /**
     * variableID是為了當type為variable時，可以帶入相關條件
     */
    private String variableID;
    /**
     * value是為了當type為variable時，可以帶入相關條件
     */
    private String value;
    /**
     * 此條件是否有作用(Y/N)
     */
    private String isEnabled;

    private String targetGroupID;

    private int attrIndex;

    /**
     * 數值形態,_valueType,Boolean,String,Number,Enum
     */
    private String valueType;

    private List<BooleanObject> booleanList;
    private List<StringObject> stringList;

    /**
     * constructor
     */
    public ConditionObject(){
        // List fields stay null until the parser sets them, so callers must check for null before
        // iterating.
        objectList = null;
        // Defaults to "1" here, while TriggerObject starts its statementCondition empty; code that
        // reads this before the parser sets it sees "1".
        statementCondition = "1";
        handsetSide = "";
        numberList = null;
        variableID = "";
        value = "";
        // Enabled by default, so a condition whose XML omits the flag counts as active ("Y"); the
        // flag is a string, not a boolean.
        isEnabled = "Y";
        targetGroupID = "";
        // -1 means no attribute index was set; any real index is zero or more.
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
        // May be null: the constructor never sets type.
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
     * 取得objectType
     * @return objectType
     */
    public String getObjectType() {
        // May be null: the constructor never sets objectType.
        return objectType;
    }

    /**
     * 輸入objectType
     * @param objectType 物件種類
     */
    public void setObjectType(String objectType){ this.objectType = objectType; }

    /**
     * 取得objectList
     * @return objectList
     */
    public List<ObjectObject> getObjectList() {
        // Returns the stored list itself, not a copy, so changes by the caller show up here.
        return objectList;
    }

    /**
     * 輸入objectList
     * @param objectList objectList
     */
    public void setObjectList(List<ObjectObject> objectList) {
        // Keeps the caller's list by reference; null is accepted.
        this.objectList = objectList;
    }

    /**
     * Function:getNumberList<br>
     * Description:取得NumberList<br>
     * Parameter:<br>
     * @return <li>type:List<NumberObject></li>
     * <li>name:numberList</li>
     * <li>description:NumberList</li>
     */
    public List<NumberObject> getNumberList(){
        return  numberList;
    }//getNumberList

    /**
     * Function:setNumberList<br>
     * Description:設定NumberList<br>
     * Parameter:<br>
     * @param numberList <li>type:List<NumberObject></li>
     * <li>name:numberList</li>
     * <li>description:NumberList</li>
     */
    public void setNumberList(List<NumberObject> numberList){
        this.numberList = numberList;
    }//setNumberList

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
     * Description:設定statementCondition<br>
     * Parameter:<br>
     * @param statementCondition <li>type:String</li>
     * <li>name:statementCondition</li>
     * <li>description:statementCondition</li>
     */
    public void setStatementCondition(String statementCondition){
        this.statementCondition = statementCondition;
    }//setStatementCondition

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
     * 取得variableID
     * @return variableID
     */
    public String getVariableID() {
        return variableID;
    }

    /**
     * 輸入variableID
     * @param variableID 要變動的變數
     */
    public void setVariableID(String variableID) {
        this.variableID = variableID;
    }

    /**
     * set方法
     * @param value 設定值值
     */
    public void setValue(String value){
        this.value = value;
    }

    /**
     * 得到值
     * @return value 值
     */
    public String getValue(){return value;}

    /**
     * 得到值
     * @return value 值
     */
    public String getIsEnabled(){return isEnabled;}

    /**
     * 設定值
     * @param isEnabled 要設定的值
     */
    public void setIsEnabled(String isEnabled){this.isEnabled = isEnabled;}

    /**
     * 取得targetGroupID
     * @return targetGroupID
     */
    public String getTargetGroupID(){ return targetGroupID; }

    /**
     * 設定targetGroupID
     * @param targetGroupID 要設定靶子的ID
     */
    public void setTargetGroupID(String targetGroupID){
        this.targetGroupID = targetGroupID;
    }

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
        this.stringList = stringList;
    }
}//ConditionObject
