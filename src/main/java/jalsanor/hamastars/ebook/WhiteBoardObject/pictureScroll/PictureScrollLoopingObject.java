package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jalsanor.hamastars.ebook.Interface.ActionObject;

/**
 * 自動循環捲動的圖片捲軸 (Looping "true"): once started, the strip moves by about parentWidth/1024
 * px (at least 1 px) every PlayingInterval ms, forwards (left / up), and wraps round.
 */
public class PictureScrollLoopingObject extends PictureScrollObjectBase implements ActionObject {
	private final Handler autoPlayingHandler = new Handler(Looper.getMainLooper());
	private boolean isRunning = false;

	private final Runnable autoPlayingRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isRunning) {
				return;
			}
			int scrollOffset = Math.max(1, (int) (parentWidth / 1024.0f));
			if (isVertical) {
				if (scrollView != null) {
					scrollView.scrollBy(0, scrollOffset);
				}
			} else if (horizontalScrollView != null) {
				horizontalScrollView.scrollBy(scrollOffset, 0);
			}
			autoPlayingHandler.postDelayed(this, getInterval());
		}
	};

	public PictureScrollLoopingObject(Context context) {
		super(context);
	}

	@Override
	public void parseXml() {
		// A looping strip always wraps round.
		attributeDictionary.put("Wrap", "1");
		super.parseXml();
	}

	private long getInterval() {
		try {
			return Math.max(1, Integer.parseInt(playingInterval));
		} catch (NumberFormatException e) {
			return 33;
		}
	}

	@Override
	public void startAction() {
		if (isRunning) {
			return;
		}
		isRunning = true;
		autoPlayingHandler.postDelayed(autoPlayingRunnable, getInterval());
	}

	@Override
	public void stopAction() {
		isRunning = false;
		autoPlayingHandler.removeCallbacks(autoPlayingRunnable);
	}

	@Override
	public void release() {
		stopAction();
		super.release();
	}
}
