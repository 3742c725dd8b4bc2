/*
 * A TextView that shows rich text given as XML. setXml has RichTextFormatDecoder flatten the
 * paragraphs into one plain sentence. It then walks the same paragraphs and spans again to lay
 * size, color and typeface spans over that sentence. The offsets line up only because the walk
 * visits spans in the order getSentence joined them and skips the newline that ends each
 * paragraph. An exception while styling is logged, and the text is still set with the spans
 * applied so far.
 */
package jalsanor.hamastars.ebook.Text;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Main;

public class RechTextView extends TextView {
	
	public String DEV = "RechTextView";
	/**
	 * Xml keeps the last input, and Sentence the plain text shown.
	 */
	public String Xml,Sentence;
	
	public RechTextView(Context context) {
		super(context);		
	}
	
	public void setXml(String xml){
		Xml = xml;
		
		RichTextFormatDecoder RTFDecoder= new RichTextFormatDecoder(xml);
		
		Sentence = RTFDecoder.getSentence();
		
		SpannableString spannablestring= new SpannableString(Sentence); 
		
		Log.d(DEV,"Sentence="+Sentence);
		
		// st is the offset in Sentence where the current span's text begins.
		int st = 0;
		// Right-to-left sentences join each paragraph's spans last to first, so the styles walk them so too.
		boolean rightToLeft = Main.controller.LayoutDirection!=null && Main.controller.LayoutDirection.equals("RightToLeft");
		int ParagraphCount = RTFDecoder.getParagraphCount();
		try{	
			for(int i=0;i<ParagraphCount;i++){
				RTFDecoder.setParagraph(i);
				int SpanCount = RTFDecoder.getSpanCount();
				String paragraphFontFamily = RTFDecoder.getParagraphFontFamily();
				for(int j=0;j<SpanCount;j++){
					RTFDecoder.setSpan(rightToLeft ? SpanCount-1-j : j);
					int end = st+RTFDecoder.getSpanStringCount();
					float FontSize = RTFDecoder.getSpanFontSize();
					// The size is cut to an int, and AbsoluteSizeSpan reads it as pixels.
					spannablestring.setSpan(new AbsoluteSizeSpan((int)FontSize), st, end, 0);
					
					int FontColor = RTFDecoder.getSpanFontColor();
					spannablestring.setSpan(new ForegroundColorSpan(FontColor), st, end, 0);
					
					String FontFamily = RTFDecoder.getSpanFontFamily();
					// An empty span family falls back to the paragraph's FontFamily attribute.
					if(FontFamily == ""){
						FontFamily = paragraphFontFamily;
						spannablestring.setSpan(new TypefaceSpan(FontFamily), st, end, 0);
					}
					else spannablestring.setSpan(new TypefaceSpan(FontFamily), st, end, 0);
					
					// Sentence ends every paragraph with a newline, so after a paragraph's last
					// span, end points at that newline and st steps over it.
					if(Sentence.charAt(end) == '\n')
						st = end + 1;
					else st =end;
				}	
				// An empty paragraph adds only its newline: for "ab", an empty paragraph, then
				// "c", Sentence is "ab\n\nc\n", and st moves from 3 to 4 here.
				if(SpanCount == 0 && Sentence.charAt(st) == '\n')
					st++;
			}
		}catch(Exception Evt){
			Log.e(DEV,Evt.toString());
		}
		setText(spannablestring, BufferType.SPANNABLE);
	}
	
}
