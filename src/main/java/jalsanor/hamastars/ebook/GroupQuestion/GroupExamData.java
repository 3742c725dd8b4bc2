package jalsanor.hamastars.ebook.GroupQuestion;

import java.util.ArrayList;
import java.util.HashMap;

/************************
 * GroupExamData:
 * (1)name:                         題組名稱
 * (2)identifier:                   題組在XML中的標示
 * (3)score:                        題組配分/分數
 * (4)allCorrect:                   所有單選、選重選都選對了，allCorrect 才會是true
 * (5)isOrderEnabled:               是否有順序
 * (6)objectConnectionHashMap:      所有Object的連接關係
 * (7)correctObjectList:            所有答對的物件ID
 * (8)wrongObjectList:              所有答錯的物件ID
 * (9)correctRectIDList:            所有答對的區間
 ***********************/
public class GroupExamData {
    /**
     * "Name" and "Identifier" are placeholders until parsed values are assigned.
     */
    public String name = "Name";
    public String identifier = "Identifier";
    public int score = 0;
    public boolean allCorrect = false;
    public boolean isOrderEnabled = false;
    /**
     * The collections start as null. Whoever fills this object must create them before use.
     */
    public HashMap<String, String[]> objectConnectionHashMap;
    public ArrayList<String> correctObjectList;
    public ArrayList<String> wrongObjectList;
    public ArrayList<String> correctRectIDList;
}
