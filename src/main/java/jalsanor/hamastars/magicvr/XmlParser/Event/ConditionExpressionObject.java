package jalsanor.hamastars.magicvr.XmlParser.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * A node in a condition tree; it holds a type plus either nested expressions or a single
 * condition.
 */
public class ConditionExpressionObject {
	private String type = "";
	/**
	 * Starts as an empty list, not null, so children can be added without a null check.
	 */
	private List<ConditionExpressionObject> conditionExpressionList = new ArrayList<ConditionExpressionObject>() ;
	private ConditionObject condition = null;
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
	 * @return the condition
	 */
	public ConditionObject getCondition() {
		return condition;
	}
	/**
	 * @param condition the condition to set
	 */
	public void setCondition(ConditionObject condition) {
		this.condition = condition;
	}
	/**
	 * @return the conditionExpressionList
	 */
	public List<ConditionExpressionObject> getConditionExpressionList() {
		return conditionExpressionList;
	}
	/**
	 * @param conditionExpressionList the conditionExpressionList to set
	 */
	public void setConditionExpressionList(
			List<ConditionExpressionObject> conditionExpressionList) {
		this.conditionExpressionList = conditionExpressionList;
	}
	
}
