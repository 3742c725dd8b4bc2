package jalsanor.hamastars.ebook.EventFunction;

import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * 超連結物件內 WebView (Google 地圖) 的觸控事件: 編輯模式或筆記的超連結要能拖曳 / 縮放 / 長按編輯,
 * 所以觸控改交給 HyperLinkObject 自己處理; 閱讀時讓 WebView 正常操作地圖.
 */
public class WebViewTouchEvent implements View.OnTouchListener {
	final String DEV = "WebViewTouchEvent";
	HyperLinkObject hyperLinkObject;

	public WebViewTouchEvent(HyperLinkObject hyperLinkObject) {
		this.hyperLinkObject = hyperLinkObject;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (hyperLinkObject == null) {
			return false;
		}
		boolean isNote = hyperLinkObject.attributeDictionary != null
				&& hyperLinkObject.attributeDictionary.containsKey("IsNote")
				&& hyperLinkObject.attributeDictionary.get("IsNote").toString().equals("1");
		if (GlobalSetting.isEditBook || isNote) {
			// WebView 蓋滿整個物件, 座標相同, 直接交給物件
			hyperLinkObject.onTouchEvent(event);
			return true;
		}
		return false;
	}
}
