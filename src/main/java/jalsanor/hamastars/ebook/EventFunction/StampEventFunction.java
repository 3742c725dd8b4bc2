package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * 印章的觸控事件: StampSelectionView 選好印章後 (externalPicturePath 與 goezbController.pictureFilePath
 * 已設定), 每點一下頁面就在該位置蓋一個印章. 印章圖先複製到書本的資源資料夾, 再以點到的頁面
 * (GlobalSetting.currentProcedureSlice) 加入.
 */
public class StampEventFunction implements View.OnTouchListener {
	final String DEV = "StampEventFunction";
	Context context;

	public StampEventFunction(Context context) {
		this.context = context;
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
		String path = Main.controller.externalPicturePath;
		if (path == null || path.equals("")) {
			DebugMessage.informationLog(DEV, "onTouch", "no stamp selected");
			return true;
		}
		Main.controller.externalPictureX = (int) event.getX();
		Main.controller.externalPictureY = (int) event.getY();
		Main.controller.imageSection = imageSection;
		GlobalSetting.currentProcedureSlice = Main.controller.getIndexProcedureSlice(imageSection.page);
		// 印章圖不存在時從素材複製過來
		Main.controller.goezbController.savePicture();
		if (!new File(path).exists()) {
			DebugMessage.informationLog(DEV, "onTouch", "stamp file not found: " + path);
			return true;
		}
		DebugMessage.informationLog(DEV, "onTouch", "page=" + imageSection.page + " x="
				+ Main.controller.externalPictureX + " y=" + Main.controller.externalPictureY);
		Main.controller.addStampPicture(path);
		return true;
	}
}
