/*
 * Shows one video as a page section, in one of two ways picked by Config.newVideoController: it
 * either hands the work to a VideoObjectV2 child or builds its own ScaleVideoView plus an optional
 * VideoScrollBar. Both constructors read the section data first (parseXml), which supplies the
 * video path and the layoutParams the child views are sized from. Double clicks move the section
 * between its page parent and Main.controller.fullScreenView, saving the old size and parent so it
 * can return. Each size change pauses playback, records the position, resizes, then seeks back and
 * restarts. The scroll bar's handler polls playback every 300 ms to move a 0 to 100 seek bar.
 */
package jalsanor.hamastars.ebook.MotherBoard.Section;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.EventFunction.VideoGestureEventFunction;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlatForm;
import jalsanor.hamastars.ebook.utility.GlobalSetting.VideoFullScreenMode;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class VideoSection extends Section {

	/**
	 * Log tag used by fullScreenLevelOne; the other log calls pass literal tags.
	 */
	String DEV = "VideoSection";
	public String identifier;
	public ScaleVideoView videoView;
	public String videopath;
	/**
	 * Set only by fullScreenLevelOne; origin and fullScreenLevelTwo read originParent and
	 * originParams, so a level-one switch must come first.
	 */
	private ViewGroup originParent;
	private RelativeLayout.LayoutParams originParams;
	public RelativeLayout.LayoutParams layoutParams;
	public Uri uri;
	public float Volume = 1;
	/**
	 * Pixels taken from the bottom of the section for the scroll bar when both controller flags
	 * are on; the video gets the rest.
	 */
	public int scrollBarHeight = 35;
	private VideoScrollBar scrollBar;
	/**
	 * Created only by intital2, so it stays null on the intital path.
	 */
	VideoObjectV2 additionalVideoObject;
	private VideoFullScreenMode videoFullScreenMode;
	private Context activity;

	/**
	 * Always takes the intital path, whatever Config.newVideoController says.
	 */
	public VideoSection(Context context) {
		super(context);
		this.activity = context;
		intital();
	}

	/**
	 * The dictionary is stored before init because parseXml reads the video file name from it.
	 */
	public VideoSection(Context context,
			HashMap<String, Object> sectionDictionary) {
		super(context);
		this.sectionDictionary = sectionDictionary;
		this.activity = context;
		if (Config.newVideoController) {
			intital2();
		} else {
			intital();
		}
	}

	/**
	 * parseXml must run first: it creates layoutParams, whose width and height become the child
	 * object's parent size.
	 */
	public void intital2() {
		parseXml();
		additionalVideoObject = new VideoObjectV2(activity);
		additionalVideoObject.setAttributeDictionary(sectionDictionary);
		additionalVideoObject.setParent(layoutParams.width, layoutParams.height);
		additionalVideoObject.parseXml();
		addView(additionalVideoObject);

		if(Config.showPageTurnEffect==true)
		{
			Main.controller.pageTurnEffrect.setVisibility(View.GONE);
		}
	}

	/**
	 * At this point layoutParams still hold the MATCH_PARENT values set in parseXml; reScaling
	 * later gives them real pixel sizes.
	 */
	public void intital() {
		parseXml();
		this.setBackgroundColor(Color.BLACK);
		videoView = new ScaleVideoView(activity);
		// With the bar on, a 600-pixel-tall section gives a 565-pixel video and a bar placed at
		// top 565.
		if (Config.useVideoController && Config.useVideoSectionVideoController) {
			videoView.setSize(layoutParams.width, layoutParams.height
					- this.scrollBarHeight);
		} else {
			videoView.setSize(layoutParams.width, layoutParams.height);
		}
		addView(videoView);

		// Touches on the whole section go to VideoGestureEventFunction.
		setOnTouchListener(new VideoGestureEventFunction(activity));

		if (Config.useVideoController && Config.useVideoSectionVideoController) {
			scrollBar = new VideoScrollBar(activity, layoutParams.width,
					scrollBarHeight, 0, layoutParams.height
							- this.scrollBarHeight);
			addView(scrollBar);
		}

		videoFullScreenMode = VideoFullScreenMode.origin;
		// The URI is set only if the file exists, but startMedia still runs either way.
		File file = new File(videopath);
		if (file.exists() == true)
			videoView.setVideoURI(Uri.fromFile(file));

		startMedia();
		
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}
	
	/**
	 * Returns a one-element list holding this section's own layoutParams object, so changes to it
	 * show up in the list.
	 */
	@Override
	public List<RelativeLayout.LayoutParams> getVideoPosition() 
	{
		List<RelativeLayout.LayoutParams> layoutParams = new ArrayList<RelativeLayout.LayoutParams>();
		layoutParams.add(this.layoutParams);
		return layoutParams;
	}

	/**
	 * The file name comes from the dictionary key "VideoFileName" when the SAX parser is on,
	 * otherwise from Main.bookXmlDecoder; Main.loader.LoadMedia turns it into a path.
	 */
	public void parseXml() {
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(layoutParams);
		String path = "";
		if (Config.useSAXPaser) {
			path = sectionDictionary.get("VideoFileName").toString();
			videopath = Main.loader.LoadMedia(path);
		} else {
			videopath = Main.loader.LoadMedia(Main.bookXmlDecoder
					.getSectionVideoFileName());
		}
	}

	/**
	 * Margins are zeroed and the new size is written into layoutParams before the children are
	 * resized from it.
	 */
	@Override
	public void reScaling(int x, int y) {
		layoutParams.leftMargin = 0;
		layoutParams.topMargin = 0;
		layoutParams.width = x;
		layoutParams.height = y;
		if (Config.newVideoController) {
			additionalVideoObject.reScaling(x, y);
		} else {
			if (Config.useVideoController && Config.useVideoSectionVideoController) {
				videoView.setSize(layoutParams.width, layoutParams.height
						- this.scrollBarHeight);
				scrollBar.reScale(layoutParams.width, scrollBarHeight, 0,
						layoutParams.height - this.scrollBarHeight);
			} else {
				videoView.setSize(layoutParams.width, layoutParams.height);
			}
		}
	}

	/**
	 * Toggles playback; with no videoView it falls through to startMedia.
	 */
	public void videoClick() {
		if (videoView != null && videoView.isPlaying()) {
			stopMedia();
		} else {
			startMedia();
		}
	}

	/**
	 * Switches only between origin and level one; in level two a double click does nothing.
	 */
	public void videoDoubleClick() {
		if (videoFullScreenMode == VideoFullScreenMode.origin) {
			Main.controller.videoFullscreenMode = true;
			fullScreenLevelOne();
		} else if (videoFullScreenMode == VideoFullScreenMode.fullScreenLevelOne) {
			Main.controller.videoFullscreenMode = false;
			origin();
		}
	}

	/**
	 * Reverses fullScreenLevelOne: it shows the page container again, moves this view back to
	 * originParent, and restores the saved size and margins.
	 */
	public void origin() {
		int videoPositionTemp = 0;
		boolean isPlaying = false;
		if (videoView.isPlaying()) {
			videoView.pause();
			videoPositionTemp = videoView.getCurrentPosition();
			isPlaying = true;
		}
		Main.controller.motherBoardContainer.setVisibility(View.VISIBLE);
		Main.controller.fullScreenView.setVisibility(View.GONE);
		Main.controller.fullScreenView.removeView(this);
		layoutParams.width = originParams.width;
		layoutParams.height = originParams.height;
		layoutParams.leftMargin = originParams.leftMargin;
		layoutParams.topMargin = originParams.topMargin;
		// layoutParams is the same object throughout; it is re-filled from originParams and passed
		// back to the old parent.
		originParent.addView(this, layoutParams);

		if (Config.useVideoController && Config.useVideoSectionVideoController) {
			videoView.setSize(layoutParams.width, layoutParams.height
					- this.scrollBarHeight);
			scrollBar.reScale(layoutParams.width, scrollBarHeight, 0,
					layoutParams.height - this.scrollBarHeight);
		} else {
			videoView.setSize(layoutParams.width, layoutParams.height);
		}
		this.invalidate();
		videoFullScreenMode = VideoFullScreenMode.origin;
		// Resumes only if it was playing before the move, from the position read after pausing.
		if (isPlaying) {
			videoView.seekTo(videoPositionTemp);
			videoView.start();
		}
	}

	/**
	 * Fits the section inside the screen while keeping its aspect ratio, then centers it in
	 * fullScreenView. On a phone screen of 800x480 with a 400x300 section, scale = min(2.0, 1.6) =
	 * 1.6, giving 640x480 with left margin 80 and top margin 0.
	 */
	public void fullScreenLevelOne() {
		int videoPositionTemp = 0;
		boolean isPlaying = false;

		if (videoView.isPlaying()) {
			videoView.pause();
			videoPositionTemp = videoView.getCurrentPosition();
			isPlaying = true;
		}

		Log.d(DEV, "fullScreenLevelOne");
		Main.controller.motherBoardContainer.setVisibility(View.GONE);
		Main.controller.fullScreenView.setVisibility(View.VISIBLE);

		// A separate object is needed because layoutParams itself is overwritten with the
		// full-screen size below.
		originParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		originParams.width = this.layoutParams.width;
		originParams.height = this.layoutParams.height;
		originParams.leftMargin = this.layoutParams.leftMargin;
		originParams.topMargin = this.layoutParams.topMargin;
		originParent = (ViewGroup) this.getParent();
		originParent.removeView(this);
		int screenWidth = Config.ScreenWidth;
		int screenHeight;
		// On tablets the system bar height is taken off the usable screen height.
		if (Config.platForm == PlatForm.Tablet) {
			screenHeight = Config.ScreenHeight - Config.systemBarHeight;
		} else {
			screenHeight = Config.ScreenHeight;
		}
		float scale = Math.min((float) screenWidth / (float) originParams.width,
				(float) screenHeight / (float) originParams.height);
		int targetwidth = (int) ((float) originParams.width * scale);
		int targetheight = (int) ((float) originParams.height * scale);
		layoutParams.width = targetwidth;
		layoutParams.height = targetheight;
		layoutParams.topMargin = (screenHeight - targetheight) / 2;
		layoutParams.leftMargin = (screenWidth - targetwidth) / 2;
		Main.controller.fullScreenView.addView(this, layoutParams);

		if (Config.useVideoController && Config.useVideoSectionVideoController) {
			videoView.setSize(layoutParams.width, layoutParams.height
					- this.scrollBarHeight);
			scrollBar.reScale(layoutParams.width, scrollBarHeight, 0,
					layoutParams.height - this.scrollBarHeight);
		} else {
			videoView.setSize(layoutParams.width, layoutParams.height);
		}
		this.invalidate();
		// Level one even when the fitted height already fills the screen, so a double click can
		// return.
		videoFullScreenMode = VideoFullScreenMode.fullScreenLevelOne;
		if (isPlaying) {
			videoView.seekTo(videoPositionTemp);
			videoView.start();
		}

	}

	/**
	 * Fills the whole screen using the larger scale, so part of the video falls off screen. With
	 * the same 400x300 section on 800x480, scale = max(2.0, 1.6) = 2.0, giving 800x600 and top
	 * margin (480 - 600) / 2 = -60. The view stays in fullScreenView and only its params change.
	 */
	public void fullScreenLevelTwo() {
		int videoPositionTemp = 0;
		boolean isPlaying = false;
		if (videoView.isPlaying()) {
			videoView.pause();
			videoPositionTemp = videoView.getCurrentPosition();
			isPlaying = true;
		}

		int screenWidth = Config.ScreenWidth;
		int screenHeight;
		if (Config.platForm == PlatForm.Tablet) {
			screenHeight = Config.ScreenHeight - Config.systemBarHeight;
		} else {
			screenHeight = Config.ScreenHeight;
		}
		// Scales from originParams, the size before full screen, not from the current level-one
		// size.
		float scale = Math.max((float) screenWidth / (float) originParams.width,
				(float) screenHeight / (float) originParams.height);
		int targetwidth = (int) ((float) originParams.width * scale);
		int targetheight = (int) ((float) originParams.height * scale);
		layoutParams.width = targetwidth;
		layoutParams.height = targetheight;
		layoutParams.topMargin = (screenHeight - targetheight) / 2;
		layoutParams.leftMargin = (screenWidth - targetwidth) / 2;
		this.setLayoutParams(layoutParams);

		if (Config.useVideoController && Config.useVideoSectionVideoController) {
			videoView.setSize(layoutParams.width, layoutParams.height
					- this.scrollBarHeight);
			scrollBar.reScale(layoutParams.width, scrollBarHeight, 0,
					layoutParams.height - this.scrollBarHeight);
		} else {
			videoView.setSize(layoutParams.width, layoutParams.height);
		}
		this.invalidate();
		videoFullScreenMode = VideoFullScreenMode.fullScreenLevelTwo;
		if (isPlaying) {
			videoView.seekTo(videoPositionTemp);
			videoView.start();
		}
	}

	// //////////////////////////////////////////////////////////

	@Override
	public void enableDraw() {
	}
	
	 
	/**
	 * The old path rewinds to the start before playing; the new path leaves position handling to
	 * VideoObjectV2.
	 */
	@Override
	public void autoPlayMedia() {
		if (Config.newVideoController) {
			if (additionalVideoObject != null )
			{
				additionalVideoObject.startVideo();
			}	
		}else if (videoView != null) {
			videoView.seekTo(0);
			startMedia();
		}
		
	}

	/**
	 * Hides the page-turn effect, starts playback, and starts the seek bar polling loop. A
	 * WindowManager.BadTokenException from this is caught and ignored.
	 */
	public void startMedia() {
		Log.d("VideoSection", "start");
		try {
			if(Config.showPageTurnEffect==true)
				Main.controller.pageTurnEffrect.setVisibility(View.GONE);
			videoView.start();
			
			
			if (Config.useVideoController && Config.useVideoSectionVideoController) {
				if (scrollBar != null) {
					scrollBar.upDateSeekBar();
				}
			}
		} catch (WindowManager.BadTokenException e) {
		}
	}

	/**
	 * Unlike stopMedia, this leaves the seek bar polling running.
	 */
	public void pauseVideo() {
		if (Config.newVideoController) {
			if (additionalVideoObject != null )
				additionalVideoObject.pauseVideo();
		} else {
			videoView.pause();
		}
	}

	/**
	 * Pauses rather than stopping playback, so the position is kept, and ends seek bar polling.
	 */
	@Override
	public void stopMedia() {
		Log.d("video", "video stopVideo");
		if (Config.newVideoController) {
			if (additionalVideoObject.videoView != null) {
				additionalVideoObject.videoView.pause();
			}
			if (Config.useVideoController && Config.useVideoSectionVideoController) {
				if (additionalVideoObject.scrollBar != null)
					additionalVideoObject.scrollBar.stopSeekBar();
			}
		} else {
			if (videoView != null) {
				videoView.pause();
			}
			if (Config.useVideoController && Config.useVideoSectionVideoController) {
				if (scrollBar != null)
					scrollBar.stopSeekBar();
			}
		}
	}

	/**
	 * After this, videoView and scrollBar are null on the old path. Any handler message still
	 * queued then finds videoView null and does not post again.
	 */
	@Override
	public void release() {
		Log.d("video", "video release");
		if (Config.newVideoController) {
			additionalVideoObject.release();
		} else {
			if (videoView != null) {
				videoView.stopPlayback();
				removeView(videoView);
				videoView = null;
			}
			if (Config.useVideoController && Config.useVideoSectionVideoController) {
				if (scrollBar != null) {
					scrollBar.release();
					removeView(scrollBar);
					scrollBar = null;
				}
			}
		}
	}
	
	/**
	 * Does anything only when the new controller is on.
	 */
	@Override
	public void releaseMedia() {
		if (Config.newVideoController) {
			if (additionalVideoObject != null)
				additionalVideoObject.release();
		}
	}
		
	// //////////////////////////////////////////////////////////
	public class ScaleVideoView extends VideoView {
		/**
		 * The size that onMeasure reports, as set by setSize.
		 */
		private int Width;
		private int Height;

		public ScaleVideoView(Context context) {
			super(context);
		}

		public void setSize(int Width, int Height) {
			this.Width = Width;
			this.Height = Height;
			invalidate();
		}

		/**
		 * Ignores the parent's measure specs and reports exactly the stored size.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(Width, Height);
		}

	};

	// //////////////////////////////////////////////////////////

	public class VideoScrollBar extends RelativeLayout {

		/**
		 * Laid out in three equal columns across the bar. Play and pause load the same image.
		 */
		ImageView btnPlay;
		ImageView btnPause;
		ImageView btnStop;
		public SeekBar seekBar;

		/**
		 * One third of the bar width; each button is centered in its own third.
		 */
		int ButtonWidth;
		int ButtonHeight;
		int unitWidth;
		RelativeLayout.LayoutParams ScrollBarParam;
		RelativeLayout.LayoutParams PlayParam;
		RelativeLayout.LayoutParams PauseParam;
		RelativeLayout.LayoutParams StopParam;
		RelativeLayout.LayoutParams seekBarParam;
		private SeekBarHandler seekBarHandler;

		public VideoScrollBar(Context context, int ScrollBarWidth,
				int ScrollBarHeight, int leftMargin, int topMargin) {
			super(context);
			this.setBackgroundColor(Color.BLACK);
			ScrollBarParam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.setLayoutParams(ScrollBarParam);

			btnPlay = new ImageView(context);
			btnPause = new ImageView(context);
			btnStop = new ImageView(context);

			PlayParam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			PauseParam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			StopParam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			btnPlay.setImageBitmap(LoadAssetsImage.loadBitmap("btnplayv2.png"));
			btnPause.setImageBitmap(LoadAssetsImage.loadBitmap("btnplayv2.png"));
			btnStop.setImageBitmap(LoadAssetsImage.loadBitmap("btnstopv2.png"));

			// The click handlers come from Main.controller.clickFunction, not from this class.
			btnPlay.setOnClickListener(Main.controller.clickFunction.VideoBarPlay);
			btnPause.setOnClickListener(Main.controller.clickFunction.VideoBarPause);
			btnStop.setOnClickListener(Main.controller.clickFunction.VideoBarStop);
			// reScale runs before the views are added so their params already hold pixel sizes and
			// margins.
			reScale(ScrollBarWidth, ScrollBarHeight, leftMargin, topMargin);

			seekBar = new SeekBar(context);
			seekBarParam = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The seek bar is added after reScale() and fills the whole bar; the three buttons are
			// added after it, so they are drawn over it and take their taps.
			this.addView(seekBar, seekBarParam);
			this.addView(btnPlay, PlayParam);
			this.addView(btnPause, PauseParam);
			this.addView(btnStop, StopParam);
			// A maximum of 100 makes progress a percentage of the duration.
			seekBar.setMax(100);
			seekBar.setOnSeekBarChangeListener(seekBarChangeEvent);
			seekBarHandler = new SeekBarHandler();

		}

		/**
		 * Drops a pending SeekBarUpdater post and any queued message 0, so the polling loop ends.
		 */
		public void release() {
			seekBarHandler.removeCallbacks(SeekBarUpdater);
			seekBarHandler.removeMessages(0);
		}

		/**
		 * Buttons are square with side equal to the bar height. For a 600x35 bar, unitWidth = 200
		 * and the buttons sit at left 82, 282 and 482.
		 */
		public void reScale(int ScrollBarWidth, int ScrollBarHeight,
				int leftMargin, int topMargin) {
			unitWidth = ScrollBarWidth / 3;
			ButtonWidth = ScrollBarHeight;
			ButtonHeight = ScrollBarHeight;

			SetSize(ScrollBarParam, ScrollBarWidth, ScrollBarHeight);
			SetSize(PlayParam, ButtonWidth, ButtonHeight);
			SetSize(PauseParam, ButtonWidth, ButtonHeight);
			SetSize(StopParam, ButtonWidth, ButtonHeight);

			SetMargin(ScrollBarParam, leftMargin, topMargin);
			SetMargin(PlayParam, (unitWidth - ButtonWidth) / 2, 0);
			SetMargin(PauseParam, unitWidth + (unitWidth - ButtonWidth) / 2, 0);
			SetMargin(StopParam, unitWidth * 2 + (unitWidth - ButtonWidth) / 2,
					0);
			invalidate();
		}

		private void SetSize(RelativeLayout.LayoutParams layoutParams, int x,
				int y) {
			layoutParams.width = x;
			layoutParams.height = y;
		}

		private void SetMargin(RelativeLayout.LayoutParams layoutParams,
				int left, int top) {
			layoutParams.leftMargin = left;
			layoutParams.topMargin = top;
		}

		/**
		 * Starts the polling loop; stopSeekBar ends it.
		 */
		public void upDateSeekBar() {
			seekBarHandler.start();
		}

		public void stopSeekBar() {
			seekBarHandler.stop();
		}

		/**
		 * Asks the handler to refresh the seek bar on the UI thread.
		 */
		private Runnable SeekBarUpdater = new Runnable() {
			// Posted with a delay by handleMessage; it queues message 0, which runs the next
			// update.
			public void run() {
				seekBarHandler.sendEmptyMessage(0);
			}
		};

		/**
		 * Periodically moves the seek bar to the current playback position.
		 */
		class SeekBarHandler extends Handler {
			/**
			 * Read on each message; once false, the loop stops posting new updates.
			 */
			private boolean updateing = false;

			/**
			 * Sends the first message at once; later ones repeat every 300 ms.
			 */
			public void start() {
				updateing = true;
				this.sendEmptyMessage(0);
			}

			/**
			 * Only clears the flag; the next message sees it and does not post again.
			 */
			public void stop() {
				updateing = false;
			}

			/**
			 * Progress is position * 100 / duration + 1, in integer math. At 30000 of 120000 ms
			 * that is 25 + 1 = 26.
			 */
			@Override
			public void handleMessage(Message msg) {
				if (updateing == true && videoView != null) {
					int progressTemp = videoView.getCurrentPosition() * 100
							/ videoView.getDuration() + 1;
					seekBar.setProgress(progressTemp);
					this.postDelayed(SeekBarUpdater, 300);
				}
			}
		};

		/**
		 * Pauses playback while the user drags the seek bar and seeks on release.
		 */
		SeekBar.OnSeekBarChangeListener seekBarChangeEvent = new SeekBar.OnSeekBarChangeListener() {
			// Whether the video was playing when the drag began, so it resumes only in that case.
			private boolean currentPlaying;

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}

			// Pauses during the drag so the seek bar polling does not fight the user's thumb
			// position.
			public void onStartTrackingTouch(SeekBar seekBar) {
				currentPlaying = videoView.isPlaying();
				if (currentPlaying == true) {
					videoView.pause();
				}
			}

			// Converts percent back to milliseconds as progress * (duration / 100). With progress
			// 40 and a 120000 ms duration that is 40 * 1200 = 48000 ms.
			public void onStopTrackingTouch(SeekBar seekBar) {
				int seekPosition = seekBar.getProgress()
						* (videoView.getDuration() / 100);
				videoView.seekTo(seekPosition);
				if (currentPlaying == true) {
					videoView.start();
				}
			}

		};
	};

}
