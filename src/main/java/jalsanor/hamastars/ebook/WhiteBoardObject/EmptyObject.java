/*
 * Provides an invisible tap area that forwards clicks to a linked AdditionalFileObject. It reuses
 * RectangleObject's setup, then reads an optional background color ("Brush") and the identifier of
 * the linked object ("ParentID"). When no parentObject is assigned, the touch listener finds it on
 * the first tap by matching ParentID against the objects in imageSection.whiteBoardObjectList and
 * keeps it. showBgColor and hideBgColor switch the highlight on and off, and selfDraw draws
 * nothing, so only the background color is ever visible.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * 連結附加檔案物件的點擊區域
 * */
public class EmptyObject extends RectangleObject implements ReleaseAbleObject, WhiteboardObject, ActionObject {
	private final static String TAG = "EmptyObject";
	public ImageSection imageSection = null; // 当前页面对象
	public String parentID = "";
	private int bgColor = 0; 
	private long downTime;
	
	/**指定連結的物件*/
	public AdditionalFileObject parentObject = null;
	
	/**
	 * 功能:	建立點擊區域
	 * @param context
	 */
	public EmptyObject(Context context) {
		super(context);
	}

	@Override
	public void initial(int width, int height) {
		super.initial(width, height);
		// The touch listener is attached after parsing, so parentID is already known when the
		// first tap arrives.
		parseXml();
		setOnTouchListener(emptyOpenTouchListener);
	}

	@Override
	public void parseXml() {
		super.parseXml();
		if (attributeDictionary.containsKey("Brush")) {
			try {
				// An unparsable color is logged and leaves bgColor at 0, which is transparent.
				bgColor = Integer.parseInt(attributeDictionary.get("Brush").toString());
			} catch (Exception e) {
				DebugMessage.errorLog(TAG, "ParseXml", "解析背景顏色失敗");
			}
		}
		if (attributeDictionary.containsKey("ParentID")) {
			parentID = attributeDictionary.get("ParentID").toString();
		}
	}

	public void showBgColor() {
		// The highlight is shown only while the linked object reports a playing state.
		if (parentObject != null && parentObject.isShowPlayingState) {
			this.setBackgroundColor(bgColor);
		}
	}
	
	public void hideBgColor() {
		this.setBackgroundColor(Color.TRANSPARENT);
		if (parentObject != null) {
			parentObject.changeBackgroudColor(Color.TRANSPARENT, true);
		}
	}
	
	@Override
	protected void selfDraw(Canvas canvas) {

	}
	
	@Override
	public void release() {

	}

	// 单击事件
	public View.OnTouchListener emptyOpenTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every touch event, not only taps, clears the playing flag on the image section of
			// the current slice.
			Main.controller.indexOfImageSection.get(Main.controller.CurrentSlice).isPlayingAdditionalFileObject = false;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downTime = System.nanoTime();

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (event.getX() <= v.getLayoutParams().width && event.getX() > -1 && event.getY() <= v.getLayoutParams().height
						&& event.getY() > -1) {
					// A tap is an up event inside the view's layout size, less than 500 ms after
					// the down event; for example, 320 ms counts and 600 ms does not.
					if ((System.nanoTime() - downTime) / 1000000 < 500) { // 单击
						if (parentObject == null) { // 有些 EmptyObject 没有 parentobject，需要透过 parentID 去寻找父物件 
							// imageSection must be set for this lookup; the first
							// AdditionalFileObject whose identifier equals parentID is kept in
							// parentObject for later taps.
							for (Object aslideView: imageSection.whiteBoardObjectList) {
								if (aslideView instanceof AdditionalFileObject) {
									AdditionalFileObject additionalFileObject = (AdditionalFileObject)aslideView;
									if (parentID.equals(additionalFileObject.getIdentifier())) {
										parentObject = additionalFileObject;
										break;
									}
								}
							}
						}
						if (parentObject != null) {
							parentObject.performOnClick();
						}
					}
				}
			}
			// Returning true consumes the down event, which Android requires for this view to
			// receive the matching up event.
			return true;
		}
	};

	@Override
	public void startAction() {
		
	}

	@Override
	public void stopAction() {
		
	}
}
