package jalsanor.hamastars.ebook.EventFunction;

import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * 網路搜尋的觸控事件: 點一下頁面, 記下位置與頁面 (externalPictureX / Y, Main.controller.imageSection)
 * 後開啟搜尋關鍵字視窗 (webSearchDialogView). 視窗輸入關鍵字並取得網址後, 以
 * imageSection.addWebSearch(x, y, 關鍵字, 網址) 放到這個位置. 沒有搜尋視窗時直接放一個空的網路搜尋物件.
 */
public class WebSearchEventFunction implements View.OnTouchListener {
	final String DEV = "WebSearchEventFunction";

	public WebSearchEventFunction() {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (!(view instanceof ImageSection)) {
			return false;
		}
		if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP) {
			return true;
		}
		ImageSection imageSection = (ImageSection) view;
		int x = (int) event.getX();
		int y = (int) event.getY();
		DebugMessage.informationLog(DEV, "onTouch", "page=" + imageSection.page + " x=" + x + " y=" + y);
		Main.controller.externalPictureX = x;
		Main.controller.externalPictureY = y;
		Main.controller.imageSection = imageSection;
		GlobalSetting.currentProcedureSlice = Main.controller.getIndexProcedureSlice(imageSection.page);
		if (Main.controller.webSearchDialogView != null) {
			Main.controller.webSearchDialogView.setVisibility(View.VISIBLE);
			Main.controller.webSearchDialogView.bringToFront();
		} else {
			imageSection.addWebSearch(x, y, "", "");
		}
		return true;
	}
}
