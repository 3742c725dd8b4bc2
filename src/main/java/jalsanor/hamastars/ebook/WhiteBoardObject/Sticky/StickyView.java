/*
 * Hosts the body of one sticky note, holding either a drawing view or a text view, and forwards
 * sizing, release, image-section and need-ask calls to whichever child exists. initial reads the
 * "StickyViewType" entry of the shared attribute map. When it is missing, the type comes from the
 * controller's current touch state and is written back, and the child starts empty; when present,
 * the child is rebuilt from the stored data. Each type sets its own background asset. The
 * attribute map and sticky object must be set before initial, and setImageSection only reaches
 * children that initial created.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Sticky;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class StickyView extends RelativeLayout {
	private StickyDrawView stickyDrawView;
	private StickyTextView stickyTextView;
	private SummerNoteText summerNoteText;
	/**
	 * It is public, so callers can read and change the size; reScaling edits it in place.
	 */
	public LayoutParams layout;
	final String DEV = "StickyView";
	private String ViewType=null;
	
	private StickyObject stickyObject=null;
	
	private Context context;
	protected HashMap<String, Object> attributeDictionary;
	public StickyView(Context context,int width, int height) {
		super(context);
		this.context = context;
		layout = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		layout.width = width;
		layout.height = height;
		layout.topMargin=0;
		layout.leftMargin=0;
		this.setLayoutParams(layout);
	}
	
	public void setStickyObject(StickyObject stickyObject) {
		this.stickyObject=stickyObject;
	}
	
	public void setAttributeDictionary(HashMap<String, Object> _attributeDictionary){
		attributeDictionary = _attributeDictionary;
	}
	
	public void setImageSection(ImageSection imageSection) {
		if(stickyDrawView!=null)
			stickyDrawView.setImageSection(imageSection);
		if(stickyTextView!=null)
			stickyTextView.setImageSection(imageSection);
	}
	
	public void initial(int width, int height){
		// A stored type means the note was saved earlier; a null type means a new note is being
		// created now.
		ViewType = (String) attributeDictionary.get("StickyViewType");
		DebugMessage.informationLog(DEV, "initial", "enter initialFromDic");
		if(ViewType ==null){
			DebugMessage.informationLog(DEV, "initial", "load StickyViewType from Main.controller.currentTouchState");
			if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.stickyDraw){
				stickyDrawView = new StickyDrawView(context);
			 	stickyDrawView.setAttributeDictionary(attributeDictionary);
				ViewType = "stickyDraw";
				attributeDictionary.put("StickyViewType", ViewType);
				addView(stickyDrawView);
				setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sticky.png")));
			}else if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.stickyText){
				stickyTextView = new StickyTextView(context,stickyObject);
				stickyTextView.setAttributeDictionary(attributeDictionary);
				// Writes the empty editor's contents into the map right away, so a new text note
				// has a Contents entry from the start.
				stickyTextView.initial();
				ViewType = "stickyText";
				attributeDictionary.put("StickyViewType", ViewType);
				addView(stickyTextView);
				setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("stickytext.png")));
			}else{
				DebugMessage.informationLog(DEV, "initial", "initial() - other");
			}
		}else{
			DebugMessage.informationLog(DEV, "initial", "load StickyViewType from dic");
			// An unrecognised stored type also creates no child.
			if(ViewType.equals("stickyDraw")){
				stickyDrawView = new StickyDrawView(context);
			 	stickyDrawView.setAttributeDictionary(attributeDictionary);
			 	stickyDrawView.initialFromDic();
				addView(stickyDrawView);
				setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sticky.png")));
			}else if(ViewType.equals("stickyText")){
				stickyTextView = new StickyTextView(context,stickyObject);
				stickyTextView.setAttributeDictionary(attributeDictionary);
				stickyTextView.initialFromDic();
				addView(stickyTextView);
				setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("stickytext.png")));
			}
		}
	}
	
	public void setHtmlText(String htmlText) {
		// Valid only for text notes; the text view exists only after initial chose the text type.
		stickyTextView.setHtmlText(htmlText);
	}
	
	/**
	 * Only the draw view receives fromBtn; the text view works out its area from the width and
	 * height alone. The params are changed in place, with no layout request.
	 */
	public void reScaling(int width,int height,boolean fromBtn){
		layout.width = width;
		layout.height = height;
		if(stickyDrawView!=null) {
			stickyDrawView.reScaling(width,height,fromBtn);
		}else if(stickyTextView!=null){
			stickyTextView.reScaling(width,height);
		}
	}
	
	public void release() {
		if(stickyDrawView!=null) {
			stickyDrawView.release();
			// Dropping the draw view after release makes later release calls skip it; the text
			// view reference is kept.
			stickyDrawView = null;
		}else if(stickyTextView!=null){
			stickyTextView.release();
		}
	}
	
	/**
	 * Stays null until initial finds or assigns a type.
	 */
	public String getViewType() {
		return ViewType;
	}
	
	public boolean getNeedAsk() {
		// Types other than the two known ones report false.
		if (ViewType.equals("stickyText")) {
			return stickyTextView.getNeedAsk();
		}else if (ViewType.equals("stickyDraw")) {
			return stickyDrawView.getNeedAsk();
		}
		return false;
	}
}
