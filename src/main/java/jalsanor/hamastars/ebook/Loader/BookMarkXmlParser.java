package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns a bookmark tree into BookmarkList: one attribute map per Chapter, each
 * holding a Depth and a SubChapterkList of its SubChapter maps. Chapter and SubChapter handling
 * share two pieces of state. SubChapterkList always points at the newest Chapter's list. depth
 * counts the SubChapter elements still open. Nested SubChapters are flattened into that one list
 * and told apart only by Depth. A Bookmark element must come first, because it creates
 * BookmarkList.
 */
public class BookMarkXmlParser extends DefaultHandler {
	final String	DEV = "BookMarkXmlParser";
	Context			context;		//应用程序内容
	int				depth;			//子章节的嵌套深度
	public ArrayList<Object> BookmarkList;
	public ArrayList<Object> SubChapterkList;
	public BookMarkXmlParser(Context context) 
	{
		Log.d(DEV, "BookListParser");
		this.context = context;
	}
	//!< 当文档开始时
    @SuppressWarnings("unchecked")
	@Override
    public void startDocument() throws SAXException {
    	Log.d(DEV, "startDocument");
    }
    //!< 当文档结束时
    @Override
    public void endDocument() throws SAXException {
    	Log.d(DEV, "endDocument");
    }
	//!< 当元素开始时
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
    {
    	// Each Bookmark element discards any chapters collected before it.
    	if(qName.equals("Bookmark")) {		// Bookmark 元素
    		BookmarkList = new ArrayList<Object>();
    	}
    	else if(qName.equals("Chapter")){		// Chapter 元素
    		// Chapters are always stored with Depth 0, and resetting here also drops any count
    		// left over by unbalanced SubChapter tags.
    		depth = 0;
    		HashMap<String, Object> attributedic = attributeToHashMap(attributes);
    		attributedic.put("Depth", depth);
    		BookmarkList.add(attributedic);
    		// The list is put into the chapter map by reference, so SubChapters added later still
    		// appear in that chapter.
    		SubChapterkList = new ArrayList<Object>();
    		attributedic.put("SubChapterkList", SubChapterkList);
    	}
    	else if(qName.equals("SubChapter")) {		// SubChapter 元素
    		// Incremented before it is stored, so a SubChapter directly under a Chapter gets Depth
    		// 1, one nested inside that gets Depth 2, and endElement steps back down.
    		depth++;
    		HashMap<String, Object> attributedic = attributeToHashMap(attributes);
    		attributedic.put("Depth", depth);
    		SubChapterkList.add(attributedic);
    	}
    }
    //!< 当元素结束时
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
		if(qName.equals("SubChapter")) {		// SubChapter 元素
    		depth--;
    	}
    }

    //!< 万能的属性转换字典函数
    private HashMap<String, Object> attributeToHashMap(Attributes attributes)
	{
		int i;
		HashMap<String, Object> attributedic = new HashMap<String, Object>();
		for (i = 0; i < attributes.getLength(); i++) {
			attributedic.put(attributes.getQName(i), attributes.getValue(i));
		}
		return attributedic;
	}

}
