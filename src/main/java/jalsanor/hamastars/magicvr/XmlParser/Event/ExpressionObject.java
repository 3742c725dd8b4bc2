/*
 * Computes a float from two NumberObject operands according to type: addition, minus, multiply,
 * division or random. Each operand is resolved through NumberObject.getNumberValue, so it may come
 * from a literal, a global variable or a nested expression. setNumberList stores a copy of each
 * element made with NumberObject.clone, and clone builds a new instance through that same setter.
 */
package jalsanor.hamastars.magicvr.XmlParser.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * XmlParser/Event
 * <li>To store ExpressionObject in object.xml</li>
 */
public class ExpressionObject {
    private String type;
    private List<NumberObject> numberList;

    public ExpressionObject(){
        type = "";
        numberList = new ArrayList<NumberObject>();
    }//ExpressionObject

    /**
     * getType<br>
     * 取得type<br>
     * @return type type
     */
    public String getType(){
        return  type;
    }//getType

    /**
     * setType<br>
     * 輸入type<br>
     * @param type type
     */
    public void setType(String type){
        this.type = type;
    }//setType

    /**
     * getNumberList<br>
     * 取得numberList<br>
     * @return numberList numberList
     */
    public List<NumberObject> getNumberList(){
        return numberList;
    }//getNumberList

    /**
     * setNumberList<br>
     * 設定numberList<br>
     * @param list 要設定numberList
     */
    public void setNumberList(List<NumberObject> list){
        // The input is copied before clear() so that passing this object's own list does not empty
        // it before it is read.
        List<NumberObject> source = new ArrayList<NumberObject>(list);
        numberList.clear();
        for(NumberObject item: source)
            numberList.add(item.clone());
    }//setNumberList

    /**
     * Description:複製此物件<br>
     * @return type:ExpressionObject，複製後的此物件<br>
     */
    @Override
    public ExpressionObject clone(){
        ExpressionObject tempObj = new ExpressionObject();
        tempObj.setType(this.type);
        tempObj.setNumberList(this.numberList);
        return tempObj;
    }//clone

    /**
     * Function:getNumberValue<br>
     * Description:取得Number值<br>
     * @return type:float<br>
     * <li>name:numberValue</li>
     * <li>description:數字值</li>
     */
    public float getNumberValue(){
        float numberValue = 0;
        // With fewer than two operands, or a type that no case matches, the result stays 0;
        // operands past the second are ignored.
        if(numberList.size() >= 2) {
            switch (type) {
                case "addition":
                    numberValue = numberList.get(0).getNumberValue() + numberList.get(1).getNumberValue();
                    break;
                case "minus":
                    numberValue = numberList.get(0).getNumberValue() - numberList.get(1).getNumberValue();
                    break;
                case "multiply":
                    numberValue = numberList.get(0).getNumberValue() * numberList.get(1).getNumberValue();
                    break;
                case "division":
                    // A zero divisor gives 0 instead of infinity or NaN: 6 / 0 returns 0, while 6
                    // / 3 returns 2.
                    if(numberList.get(1).getNumberValue() == 0)
                        numberValue = 0;
                    else
                        numberValue = numberList.get(0).getNumberValue() / numberList.get(1).getNumberValue();
                    break;
                case "random":
                    // The bounds are ordered so the range is never negative; for operands 10 and
                    // 4, smallIndex is 1 and the result is random * 6 + 4, which lies in [4, 10).
                    int smallIndex = 0, bigIndex = 1;
                    if (numberList.get(0).getNumberValue() <= numberList.get(1).getNumberValue()) {
                        smallIndex = 0;
                        bigIndex = 1;
                    } else {
                        smallIndex = 1;
                        bigIndex = 0;
                    }
                    numberValue = (float) Math.random() * (numberList.get(bigIndex).getNumberValue() - numberList.get(smallIndex).getNumberValue()) + numberList.get(smallIndex).getNumberValue();
                    break;
            }
        }
        return  numberValue;
    }//getNumberValue
}//ExpressionObject
