package jalsanor.hamastars.magicvr.XmlParser.Event;

/**
 * XmlParser/Event
 * <li>為了存放Condition/if內的所有資料</li>
 */
public class IfObject {
    private ConditionExpressionObject conditionExpression;

    public IfObject(){
        // Null until set; callers must check for null before use.
        conditionExpression = null;
    }//IfObject

    /**
     * getConditionExpressionObject<br>
     * 取得conditionExpression<br>
     * @return conditionExpression conditionExpression
     */
    public ConditionExpressionObject getConditionExpressionObject(){
        return  conditionExpression;
    }//getConditionExpressionObject

    /**
     * setConditionExpressionObject<br>
     * 設定conditionExpression<br>
     * @param obj obj
     */
    public void setConditionExpressionObject(ConditionExpressionObject obj){
        // Stores the same object, not a copy; null clears it.
        conditionExpression = obj;
    }//setConditionExpressionObject
}//IfObject
