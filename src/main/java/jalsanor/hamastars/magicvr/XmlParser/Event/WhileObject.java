/*
 * Holds the one condition expression of a while entry; it is null until the setter stores one, so
 * readers must check for null.
 */
package jalsanor.hamastars.magicvr.XmlParser.Event;

public class WhileObject {

    private ConditionExpressionObject conditionExpression;

    public WhileObject() {
        this.conditionExpression = null;
    }

    public ConditionExpressionObject getConditionExpressionObject() {
        return this.conditionExpression;
    }

    public void setConditionExpressionObject(ConditionExpressionObject obj) {
        this.conditionExpression = obj;
    }
}
