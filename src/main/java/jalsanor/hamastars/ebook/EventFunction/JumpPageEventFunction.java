package jalsanor.hamastars.ebook.EventFunction;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import jalsanor.hamastars.ebook.InteractionObject.JumpRectangleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.ClickOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * 跳頁矩形 (JumpRectangleObject) 的觸控事件, 與 HyperLinkObject 內同名的類別做法相同:
 * 按下時顯示點擊光暈, 在物件範圍內放開時跳到目標頁 (或以瀏覽器開啟 PathUrl), 並記錄操作.
 * PathFileName 類型的附件改由 ClickFunction.AdditionalFileOpenByOutterAPP 處理.
 */
public class JumpPageEventFunction implements View.OnTouchListener {
	final String DEV = "JumpPageEventFunction";
	JumpRectangleObject jumpRectangleObject;
	Context activity;
	String PathUrl;

	public JumpPageEventFunction(JumpRectangleObject jumpRectangleObject, Context activity) {
		this.jumpRectangleObject = jumpRectangleObject;
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		DebugMessage.informationLog(DEV, "JumpPageEventFunction.onTouch",
				"JumpPageEventFunction onTouch " + arg1.getAction());
		if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
			if (Config.clickHighlight && jumpRectangleObject.highlightView != null) {
				ClickOperation.showHighLight(jumpRectangleObject.highlightView);
			}
		} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
			if (Config.clickHighlight && jumpRectangleObject.highlightView != null) {
				ClickOperation.hideHighLight(jumpRectangleObject.highlightView);
			}
			// 只算在物件範圍內放開的點擊 (左上各容許 1 px), 滑出物件就取消
			if (arg1.getX() > -1 && arg1.getX() <= arg0.getWidth()
					&& arg1.getY() > -1 && arg1.getY() <= arg0.getHeight()) {
				final JumpRectangleObject jo = jumpRectangleObject;
				if (jo.InteractiveType != null && jo.InteractiveType.equals("PathUrl")) {
					PathUrl = jo.PathUrl;
					JumpToURL();
				} else if (jo.InteractiveType != null && jo.InteractiveType.equals("PathFileName")) {
					// handled by the click listener set in parseXml
				} else {
					Main.controller.jumpPage(jo.jumpTargetPage);
					Main.controller.setKeyName(jo.Name);
					if (Config.isOperationRecordBtnEnabled) {
						Main.controller.recordOperation("", "N");
					}
				}
			}
		}
		return true;
	}

	private void JumpToURL() {
		if (PathUrl == null || PathUrl.equals("")) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (PathUrl.endsWith(".mp4")) {
			intent.setDataAndType(Uri.parse(PathUrl), "video/*");
		} else {
			intent.setData(Uri.parse(PathUrl));
		}
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, Utility.getString("noneSuitableReader", "找不到適合的閱讀器"), Toast.LENGTH_SHORT).show();
		}
	}
}
