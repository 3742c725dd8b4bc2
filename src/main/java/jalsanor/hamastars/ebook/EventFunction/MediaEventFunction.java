package jalsanor.hamastars.ebook.EventFunction;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * 自動播放的翻頁計時: 旁白播完 (midiaComplete) 或沒有旁白時由 Controller 呼叫 starTimer,
 * 經過該頁設定的秒數後, 若仍在播放狀態就翻到下一頁.
 */
public class MediaEventFunction {
	final String DEV = "MediaEventFunction";
	private Handler handler;

	public MediaEventFunction() {
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 翻頁的工作: 只在播放狀態下翻頁, 停止播放後不動作
	 */
	private Runnable nextPageRunnable = new Runnable() {
		@Override
		public void run() {
			DebugMessage.functionLog(DEV, "nextPageRunnable");
			if (Main.controller != null && Main.controller.playState == GlobalSetting.PlayState.play) {
				Main.controller.nextPage();
			}
		}
	};

	/**
	 * 重新開始計時, 先前還沒到時間的計時會被取消
	 * @param seconds 幾秒後翻頁, 小於 0 視為 0
	 */
	public void starTimer(int seconds) {
		DebugMessage.informationLog(DEV, "starTimer", "seconds=" + seconds);
		handler.removeCallbacks(nextPageRunnable);
		handler.postDelayed(nextPageRunnable, Math.max(0, seconds) * 1000L);
	}

	/**
	 * 取消還沒到時間的翻頁
	 */
	public void removeCallbacks() {
		handler.removeCallbacks(nextPageRunnable);
	}

	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 旁白播放完畢: 開始這一頁的翻頁計時
	 */
	public MediaPlayer.OnCompletionListener midiaComplete = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			DebugMessage.functionLog(DEV, "midiaComplete");
			if (Main.controller != null && Main.controller.playState == GlobalSetting.PlayState.play) {
				starTimer(Main.controller.getIntervalSecond());
			}
		}
	};
}
