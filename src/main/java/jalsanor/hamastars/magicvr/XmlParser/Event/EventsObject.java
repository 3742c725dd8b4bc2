package jalsanor.hamastars.magicvr.XmlParser.Event;

import java.util.List;

/**
 * 場景物件的事件儲存類別<br>
 * <li>解析events.xml的資料內容</li>
 */
public class EventsObject {
    private String name;
    private String identifier;
    private String scenesIdentifier;
    private String groupIdentifier;
    private String type;
    private int sort;
    private String isActive;
    private String conditionType;
    private String triggerType;
    private List<TriggerObject> triggerXmlList;
    private List<ConditionObject> conditionXmlList;
    private List<ActionObject> actionXmlList;
    private EventsObject nextEvent;
    private EventsObject previousEvent;
    private EventsObject parentEvent;

    /**
     * constructor
     */
    public EventsObject() {
        // String fields start empty rather than null, so equals() calls on them do not throw.
        name = "";
        identifier = "";
        scenesIdentifier = "";
        groupIdentifier = "";
        type = "";
        sort = 0;
        // Events are active ("Y") unless the XML says otherwise.
        isActive = "Y";
        // Conditions combine with "and" by default; the value is a lower-case string.
        conditionType = "and";
        // "single" is the trigger type used when none is given.
        triggerType = "single";
        // The trigger, condition and action lists stay null until set; callers must check for
        // null.
        triggerXmlList = null;
        conditionXmlList = null;
        actionXmlList = null;
        // Links between events start null; null means there is no next, previous or parent event.
        nextEvent = null;
        previousEvent = null;
        parentEvent = null;
    }

    /**
     * function:getNextEvent 如果這個event本身就有子event，nextEvent就是存放下一個子event的物件
     * @return nextEvent 回傳下個子event
     *
     */
    public EventsObject getNextEvent() {
        // Null when there is no next event.
        return nextEvent;
    }

    /**
     * function:setNextEvent 設定此event的子event
     * @param nextEvent 設定子event，物件是EventsObject
     *
     */
    public void setNextEvent(EventsObject nextEvent) {
        // Only this reference is set; the other event's previousEvent and parentEvent are not
        // updated here, so callers must link both sides themselves.
        this.nextEvent = nextEvent;
    }

    /**
     * function:getPreviousEvent 取得從xml檔內，上一個event的物件
     * @return getPreviousEvent  回傳從xml檔內，上一個event的物件
     *
     */
    public EventsObject getPreviousEvent() {
        return previousEvent;
    }

    /**
     * function:setPreviousEvent 設定將此物件的上個EventObject
     * @param previousEvent  將此物件的上個EventObject
     *
     */
    public void setPreviousEvent(EventsObject previousEvent) {
        // One-way link: the other event's nextEvent is left unchanged.
        this.previousEvent = previousEvent;
    }

    /**
     * function:getParentEvent 如果event有父層的狀況下，可以用parentEvent來取得父層物件
     * @return parentEvent 物件為EventsObject
     *
     */
    public EventsObject getParentEvent() {
        return parentEvent;
    }

    /**
     * function:setParentEvent 設定parentEvent給這層event
     * @param parentEvent 設定parentEvent，此parent是上一層
     *
     */
    public void setParentEvent(EventsObject parentEvent) {
        // One-way link: the parent is not changed or told about this child.
        this.parentEvent = parentEvent;
    }

    /**
     * 取得變數名稱
     * @return 回傳設定的變數名稱
     */
    public String getName(){
        return name;
    }

    /**
     * 設定變數名稱
     * @param name 設定變數名稱
     */
    public void setName(String name){
        this.name = name;
    }

    /**
     * 取得變數ID
     * @return 回傳變數ID
     */
    public String getIdentifier(){
        return identifier;
    }

    /**
     * 設定變數ID
     * @param identifier 設定變數ID
     */
    public void setIdentifier(String identifier){
        this.identifier = identifier;
    }

    /**
     * 取得場景物件ID
     * @return 回傳場景物件ID
     */
    public String getScenesIdentifier(){
        return scenesIdentifier;
    }

    /**
     * 設定場景物件ID
     * @param scenesIdentifier 設定場景物件ID
     */
    public void setScenesIdentifier(String scenesIdentifier){
        this.scenesIdentifier = scenesIdentifier;
    }

    /**
     * 取得事件是否開啟
     * @return 是否開啟
     */
    public String getIsActive(){
        return isActive;
    }

    /**
     * 設定事件是否開啟
     * @param isActive 設定事件是否開啟
     */
    public void setIsActive(String isActive){
        this.isActive = isActive;
    }

    /**
     * 取得事件類型
     * @return 回傳事件類型
     */
    public String getType(){
        return type;
    }

    /**
     * 設定事件類型
     * @param type 事件類型
     */
    public void setType(String type){
        this.type = type;
    }

    /**
     * 取得事件排序
     * @return 回傳事件排序
     */
    public int getSort(){
        // Starts at 0, so events with no sort value all share it.
        return sort;
    }

    /**
     * 設定事件排序
     * @param sort 事件排序
     */
    public void setSort(int sort){
        this.sort = sort;
    }

    //<Event>下一階層
    /**
     * 取得事件群組
     * @return 回傳事件群組
     */
    public String getGroupIdentifier(){
        return groupIdentifier;
    }

    /**
     * 設定事件群組
     * @param identifier 事件群組
     */
    public void setGroupIdentifier(String identifier){
        // Sets groupIdentifier, not identifier, even though the parameter is named identifier.
        groupIdentifier = identifier;
    }

    /**
     * 取得事件間的判斷
     * @return 回傳判斷是何者
     */
    public String getConditionType(){ return conditionType; }

    /**
     * 設定事件間的判斷
     * @param conditionType 判斷是何者
     */
    public void setConditionType(String conditionType){
        this.conditionType = conditionType;
    }

    /**
     * 取得事件的觸發類型
     * @return 回傳事件的觸發類型
     */
    public String getTriggerType() { return triggerType; }

    /**
     * 設定事件的觸發類型
     * @param triggerType 設定事件的觸發類型
     */
    public void setTriggerType(String triggerType){
        this.triggerType = triggerType;
    }

    // TriggerEvent Xml Calsss
    /**
     * 取得Trigger
     * @return TriggerXmlList
     */
    public List<TriggerObject> getTriggerEventXmlList() {
        // Null until set by the parser.
        return triggerXmlList;
    }

    /**
     * 設定Trigger
     * @param triggerList 設定TriggerXmlList
     */
    public void setTriggerEventXmlList(List<TriggerObject> triggerList) {
        this.triggerXmlList = triggerList;
    }

    // ConditionList
    /**
     * 取得Condition
     * @return ConditionXmlList
     */
    public List<ConditionObject> getConditionXmlList() {
        // Null until set by the parser.
        return conditionXmlList;
    }

    /**
     * 設定Condition
     * @param conditionList 設定ConditionXmlList
     */
    public void setConditionXmlList(List<ConditionObject> conditionList) {this.conditionXmlList = conditionList;}

    // ActionEvent Xml Calsss
    /**
     * 取得Action
     * @return ActionXmlList
     */
    public List<ActionObject> getActionXmlList() {
        // Null until set by the parser.
        return actionXmlList;
    }

    /**
     * 設定Action
     * @param actionList 設定ActionXmlList
     */
    public void setActionXmlList(List<ActionObject> actionList) {
        this.actionXmlList = actionList;
    }

}//EventsObject
