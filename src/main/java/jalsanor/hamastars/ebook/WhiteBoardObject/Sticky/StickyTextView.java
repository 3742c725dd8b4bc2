/*
 * Provides the text area of a text sticky note, using either an HTML editor or a plain edit box,
 * and keeps the "Contents" entry of the note's shared attribute map in step with what is typed or
 * confirmed. The HTML editor is chosen when HTML editing is enabled in the config or the owning
 * sticky object has a text input handler. Quotes in font colour attributes and before tag ends are
 * stored as "..#" and turned back into quotes on load. The attribute map must be set before
 * typing, initial or loading, and most methods read the sticky object given to the two-argument
 * constructor.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Sticky;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class StickyTextView extends RelativeLayout {
	/**
	 * These are the insets of the text area inside a 400x326 reference frame; reScaling keeps the
	 * same proportions at any size.
	 */
	private int top=42,left=12,right=12,bottom=16;
	private int width=400,height=326;
	private LayoutParams layout;
	protected HashMap<String, Object> attributeDictionary;
	private SummerNoteText summerNoteText;
    private CustomEditText editText;
    private String text;
    final String DEV = "StickyTextView";
    ImageSection imageSection;
    StickyObject stickyObject=null;
    Context context;
	public StickyTextView(Context context) {
		super(context);
		this.context=context;
		layout = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layout.width=400;
		layout.height=300;
		layout.topMargin=10;
		layout.leftMargin=10;
		this.setLayoutParams(layout);
		if (Config.enableHtmlEdit) {
			summerNoteText = new SummerNoteText(context);
			summerNoteText.setLayoutParams(new LayoutParams(layout.width, layout.height));
			summerNoteText.setConfirmHandler(textConfirmHandler);
			addView(summerNoteText);
		} else {
			editText = new CustomEditText(context);
			editText.setHeight(layout.height);
			editText.setWidth(layout.width);
			editText.setBackgroundColor(Color.TRANSPARENT);
			// The empty text is set before the watcher is attached, so it does not write into the
			// attribute map.
			editText.setText("");
			editText.setGravity(Gravity.TOP);
			// Right-to-left layouts align the text to the top right instead of the top left.
			if (Main.controller.LayoutDirection!=null && Main.controller.LayoutDirection.equals("RightToLeft")) {
				editText.setGravity(Gravity.TOP | Gravity.RIGHT);
			}
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Every edit copies the whole text into "Contents", so the attribute map must
					// already be set. The image section, when present, is then asked to send the
					// page's notes.
					text = editText.getText().toString();
					attributeDictionary.put("Contents", text);
					DebugMessage.informationLog(DEV, "addTextChangedListener.afterTextChanged", "afterTextChanged="+text);
					if(imageSection!=null) {
						imageSection.sendSinglePageNote();
					}
				}
			});
			addView(editText);
		}
	}
	
	public StickyTextView(Context context,StickyObject stickyObject) {
		this(context);
		this.stickyObject=stickyObject;
		// With a text input handler, an HTML editor is added even if the plain edit box was built
		// above. From then on the field and every editor test use the HTML editor.
		if(stickyObject.textInputHandler!=null) {
			summerNoteText = new SummerNoteText(context);
			summerNoteText.setLayoutParams(new LayoutParams(layout.width, layout.height));
			summerNoteText.setConfirmHandler(textConfirmHandler);
			addView(summerNoteText);
		}
	}
	
	public void setStickyObject(StickyObject stickyObject) {
		this.stickyObject=stickyObject;
	}
	
	public void setImageSection(ImageSection imageSection) {
		this.imageSection=imageSection;
	}
	
	public void reScaling(int width,int height) {
		// For reScaling(800, 652), the area is about 752 wide (376/400 of 800) and 536 high
		// (268/326 of 652), with margins of about 24 on the left and 84 on top.
		float left_ratio 	 = (float)(this.width-left-right)/this.width;
		float top_ratio 	 = (float)(this.height-top-bottom)/this.height;
		float leftWidth 	 = width*left_ratio;
		float topHeight 	 = height*top_ratio;
		float marginLeft_ratio = (float)left/this.width;
		float marginTop_ratio= (float)top/this.height;
		layout.leftMargin=(int) (marginLeft_ratio*width);
		layout.topMargin=(int) (marginTop_ratio*height);
		layout.width = (int)leftWidth;
		layout.height= (int)topHeight;
		// This is the same editor test the constructors use. The HTML editor gets a new
		// LayoutParams, while the plain box takes its pixel width and height directly.
		if (!Config.enableHtmlEdit && stickyObject.textInputHandler==null) {
			editText.setHeight(layout.height);
			editText.setWidth(layout.width);
		}else {
			summerNoteText.setLayoutParams(new LayoutParams(layout.width, layout.height));
		}
	}
	
	public void setAttributeDictionary(HashMap<String, Object> _attributeDictionary){
		attributeDictionary = _attributeDictionary;
	}
	
	public void initial(){
		if (!Config.enableHtmlEdit && stickyObject.textInputHandler==null) {
			text = editText.getText().toString();
		}else {
			text = summerNoteText.getHtmlText();
		}
		// Escapes quotes, so that <font color="#ff0000"> is stored as <font color=..##ff0000..#>;
		// initialFromDic turns every ..# back into a quote.
		text=text.replace("ont color=\"", "ont color=..#");
		text=text.replace("\">", "..#>");
		DebugMessage.errorLog("StickyTextView", "initial", text);
		attributeDictionary.put("Contents", text);
	}
	
	public void initialFromDic(){
		text = (String) attributeDictionary.get("Contents");
		text=text.replace("..#", "\"");
		// The stored line-break marker is turned back into real newlines before display.
		text=text.replace(Config.CHANGE_LINE_TXT, "\n");
		if (!Config.enableHtmlEdit && stickyObject.textInputHandler==null)
			editText.setText(text);
		else {
			summerNoteText.setHtmlText(text);
		}
	}
	
	public void setHtmlText(String text){
		String parseText=text.replace("ont color=\"", "ont color=..#");
		parseText=parseText.replace("\">", "..#>");
		DebugMessage.errorLog("StickyTextView", "setHtmlText", parseText);
		// The map receives the unescaped text. Only the plain edit box is given the escaped form,
		// while the HTML editor gets the original.
		attributeDictionary.put("Contents", text);
		if (!Config.enableHtmlEdit && stickyObject.textInputHandler==null)
			editText.setText(parseText);
		else {
			summerNoteText.setHtmlText(text);
		}
	}
	
	public boolean getNeedAsk() {
		String innerText;
		if (!Config.enableHtmlEdit && stickyObject.textInputHandler==null) {
			innerText = editText.getText().toString();
		}else {
			innerText = summerNoteText.getHtmlText();
		}
		// Any non-empty content counts, including a lone <br> from the HTML editor.
		return !innerText.equals("");
	}
	
	@SuppressLint("HandlerLeak")
	private Handler  textConfirmHandler =  new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Config.enableHtmlEdit && stickyObject.textInputHandler==null) {
				text = editText.getText().toString();
			}else {
				text = summerNoteText.getHtmlText();
			}
			// Empty text or a lone <br> is saved only while the HTML editor has focus, so clearing
			// a note during editing still reaches the map; otherwise the old contents stay. The
			// focus check needs the context to be an Activity. After a save, the owner's handler
			// is sent message 2.
			if(!text.equals("") && !text.equals("<br>")) {
				attributeDictionary.put("Contents", text);
				if(stickyObject!=null && stickyObject.textInputHandler!=null) {
					stickyObject.textInputHandler.sendEmptyMessage(2);
				}
			}else if (((Activity)context).getCurrentFocus()==summerNoteText){
				/* empty text is still saved while the editor has focus */
				attributeDictionary.put("Contents", text);
				if(stickyObject!=null && stickyObject.textInputHandler!=null) {
					stickyObject.textInputHandler.sendEmptyMessage(2);
				}
			}
		}
	};
	
	public void release() {
		
	}
}
