package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.VideoSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * 影片頁 (VideoSection) 與影片物件 (VideoObjectV2) 的觸控事件: 點一下交給 videoClick
 * (播放 / 暫停, 新版控制列則是顯示控制列), 點兩下交給 videoDoubleClick (全螢幕切換),
 * 左右滑動翻頁 (全螢幕時不翻頁).
 */
public class VideoGestureEventFunction implements View.OnTouchListener {
	final String DEV = "VideoGestureEventFunction";
	Context context;
	GestureDetector gestureDetector;
	View touchedView;

	public VideoGestureEventFunction(Context context) {
		this.context = context;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				DebugMessage.functionLog(DEV, "onSingleTapConfirmed");
				if (touchedView instanceof VideoSection) {
					((VideoSection) touchedView).videoClick();
				} else if (touchedView instanceof VideoObjectV2) {
					((VideoObjectV2) touchedView).videoClick();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				DebugMessage.functionLog(DEV, "onDoubleTap");
				if (touchedView instanceof VideoSection) {
					((VideoSection) touchedView).videoDoubleClick();
				} else if (touchedView instanceof VideoObjectV2) {
					((VideoObjectV2) touchedView).videoDoubleClick();
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null || Main.controller.videoFullscreenMode) {
					return false;
				}
				float dpi = CheckDeviceLayout.scaledRatioByDpi();
				float dx = e2.getRawX() - e1.getRawX();
				float dy = e2.getRawY() - e1.getRawY();
				if (Math.abs(dx) < dpi * 40 || Math.abs(dy) > Math.abs(dx)) {
					return false;
				}
				boolean rightToLeft = dx < 0;
				boolean next = (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) == rightToLeft;
				DebugMessage.informationLog(DEV, "onFling", next ? "next page" : "previous page");
				if (next) {
					Main.controller.nextPageWithCustomBehavior();
				} else {
					Main.controller.prevPageWithCustomBehavior();
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		touchedView = view;
		return gestureDetector.onTouchEvent(event);
	}
}
