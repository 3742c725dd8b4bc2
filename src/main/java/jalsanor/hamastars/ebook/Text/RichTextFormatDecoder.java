/*
 * Parses an XML string into a DOM once and then serves it through a cursor. setParagraph picks the
 * current Paragraph and setSpan a Span inside it, and the span getters read that Span's Run text
 * and its FontSize, FontFamily and Foreground attributes, with defaults when absent. So
 * setParagraph must come before getSpanCount, getParagraphFontFamily or setSpan, and setSpan
 * before any span getter. getSentence runs the cursor over every paragraph to build the plain text
 * and leaves it on the last one. Parse errors are logged and leave no paragraphs.
 */
package jalsanor.hamastars.ebook.Text;

import android.graphics.Color;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.Main;

public class RichTextFormatDecoder {
	/**
	 * Every Paragraph element below the root at any depth, in document order; null when parsing
	 * failed.
	 */
	public NodeList ParagraphList;
	public Element Paragraph;
	public Element Span;
	public Document document = null;
	
	final String DEV = "RichTextFormatDecoder";
	public RichTextFormatDecoder(String xmlString){	
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// keep external entities out of the parsed text where the parser supports it
		try {
			// setFeature throws when the parser lacks a feature; the exception is logged and
			// parsing goes on.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			Log.w(DEV,"ParserConfigurationException " + e.toString());
		}
        try {
        	// Null input is parsed as an empty string, which the parser rejects, so ParagraphList
        	// stays null and getParagraphCount returns 0.
        	if(xmlString==null){
        		xmlString = "";
        	}
        	
        	Log.d(DEV,"xmlString = "+xmlString);
        	
			StringReader Reader = new StringReader(xmlString);
			InputSource inputSource = new InputSource(Reader);
			DocumentBuilder db = factory.newDocumentBuilder();
	        document = db.parse(inputSource);	
			Element root = document.getDocumentElement();
			if (root != null) {
				ParagraphList = root.getElementsByTagName("Paragraph");
			}
		} catch (SAXException e) {
			e.printStackTrace();
			Log.e(DEV,"SAXException " + e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(DEV,"IOException " + e.toString());
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			Log.e(DEV,"ParserConfigurationException " + e.toString());
		}        
	}
	/**
	 * Returns the first direct child whose node name equals ElementName, or null; deeper
	 * descendants are not searched.
	 */
	public Element getElement(Element node,String ElementName){
		Element returnElement = null;
		NodeList nodelist = node.getChildNodes();	
		for(int i=0;i<nodelist.getLength();i++){
			String nodeName =nodelist.item(i).getNodeName(); 
			if(nodeName.equals(ElementName))
			{
				returnElement = (Element)nodelist.item(i);
				break;
			}		
		}		
		return returnElement;
	}
	/**
	 * Counts only direct children, so Span elements nested inside a Span are not included.
	 */
	public int getElementCount(Element node,String ElementName){
		int count =0;
		NodeList nodelist = node.getChildNodes();	
		for(int i=0;i<nodelist.getLength();i++){
			String nodeName =nodelist.item(i).getNodeName(); 
			if(nodeName.equals(ElementName))
			{
				count++;
			}		
		}
		return count;
	}
	/**
	 * count is a zero-based index among the matching direct children; e.g. count 1 returns the
	 * second Span child, and the result is null when there are fewer matches.
	 */
	public Element getElement(Element node,String ElementName,int count){
		Element returnElement = null;
		NodeList nodelist = node.getChildNodes();	
		int matchIndex = -1;
		for(int i=0;i<nodelist.getLength();i++){
			String nodeName =nodelist.item(i).getNodeName(); 
			if(nodeName.equals(ElementName))
			{
				matchIndex++;				
				if(matchIndex == count)
				{
					returnElement = (Element)nodelist.item(i);
					break;
				}
			}		
		}		
		return returnElement;
	}
	public void setParagraph(int AparagraphNum){
		// An index past the list leaves Paragraph null, and a null ParagraphList throws here.
		Paragraph = (Element) ParagraphList.item(AparagraphNum);
	}
	public int getParagraphCount(){
		int count = 0;
		if (ParagraphList != null)
			count = ParagraphList.getLength();
		return count;
	}
	public String getParagraphFontFamily(){
		return Paragraph.getAttribute("FontFamily");
	}
	public int getSpanCount(){
		return getElementCount(Paragraph,"Span");
	}
	/**
	 * Picks the count-th Span child of the paragraph and, if that Span has its own count-th Span
	 * child, moves down to it with the same index, following at most one nested level. Span
	 * becomes null when the paragraph has too few Span children.
	 */
	public void setSpan(int count){
		Span = getElement(Paragraph,"Span",count);
		if(Span != null){
			Element tmpnode = this.getElement(Span,"Span",count);
			if(tmpnode != null)
				Span = tmpnode;
		}
	}
	
	/**
	 * A Span without a Run child yields an empty string.
	 */
	public String getSpanString(){
		String str = "";
		if(getElement(Span,"Run")!=null)
			if(getElement(Span,"Run").getTextContent()!=null)
				str = getElement(Span,"Run").getTextContent();
		return str;
	}
	public int getSpanStringCount(){
		int count = 0;
		try{
			// A missing Run or Span makes this throw, which is counted as 0.
			count = getElement(Span,"Run").getTextContent().length();
		}catch(Exception evt){
			count = 0;
		}
		return count;
	}	
	
	/**
	 * An absent FontSize attribute reads as an empty string and gives 12; non-numeric text makes
	 * parseFloat throw.
	 */
	public float getSpanFontSize(){
		float size = 12;
		String SSize = Span.getAttribute("FontSize");
		if(SSize.length() == 0)
			size  = 12;
		else 
			size = Float.parseFloat(SSize);
		return size;		
	}
	public String getSpanFontFamily(){
		String fontfamily = "";
		fontfamily = Span.getAttribute("FontFamily");
		if(fontfamily.length() == 0)
				fontfamily = "";
		else 
			fontfamily = fontfamily;
		return fontfamily;		
	}	
	/**
	 * Foreground goes to Color.parseColor, which takes forms such as #RRGGBB or #AARRGGBB and
	 * throws on text it cannot read; absent means black.
	 */
	public int getSpanFontColor(){
		int color = Color.BLACK;
		String Scolor = Span.getAttribute("Foreground");
		if(Scolor.length() == 0)
			color  = Color.BLACK;
		else 
			color = Color.parseColor(Scolor);
		return color;		
	}	
	
	/**
	 * Joins each paragraph's Run texts and ends every paragraph, empty ones included, with a
	 * newline. In right-to-left mode spans are taken last to first, so spans "a" and "b" give
	 * "ba\n" instead of "ab\n".
	 */
	public String getSentence(){
		String sentence = "";
		int pagraphcount = getParagraphCount();
		Log.d(DEV,"Paragraphcount="+pagraphcount);
		for(int i=0;i<pagraphcount;i++){
			setParagraph(i);
			int SpanCount = getSpanCount();
			Log.d(DEV,"SpanCount="+SpanCount);
			
			if(Main.controller.LayoutDirection!=null && Main.controller.LayoutDirection.equals("RightToLeft")){
				for(int j=SpanCount-1;j>-1;j--){
					setSpan(j);
					sentence = sentence + getSpanString();
				}
			}else{
				for(int j=0;j<SpanCount;j++){
					setSpan(j);
					sentence = sentence + getSpanString();
				}
			}
			sentence = sentence + "\n";
		}
		return sentence;
	}
}
