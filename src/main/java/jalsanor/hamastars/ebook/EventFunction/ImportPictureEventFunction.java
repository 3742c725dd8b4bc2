package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * 插入圖片的觸控事件: 點一下頁面, 在該位置開啟圖片來源選擇 (結果由 Main 以 request code 200 加入).
 */
public class ImportPictureEventFunction implements View.OnTouchListener {
	final String DEV = "ImportPictureEventFunction";
	Context context;

	public ImportPictureEventFunction(Context context) {
		this.context = context;
	}

	/**
	 * 按下時只接手這次觸控, 放開時才在放開的位置動作; 被點到的頁面記在 Main.controller.imageSection
	 * 與 GlobalSetting.currentProcedureSlice, 之後 (選完圖片 / 設定完成) 加入物件時以它為目標.
	 */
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
		Main.controller.imageSection = imageSection;
		GlobalSetting.currentProcedureSlice = Main.controller.getIndexProcedureSlice(imageSection.page);
		imageSection.showImportPictureDialog(x, y, GlobalSetting.CurrentTouchState.importPic);
		return true;
	}
}
