/*
 * Pairs a page number with a group name, both set once by the constructor and kept in public
 * fields.
 */
package jalsanor.hamastars.ebook.GroupQuestion;

/*****************
 * 測驗訂正資訊
 ****************/
public class ExamRevisedData {
    public int page = 0;
    public String groupName = null;
    public ExamRevisedData( int page, String groupName ){
        this.page = page;
        this.groupName = groupName;
    }
}
