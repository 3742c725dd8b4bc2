/*
 * Hosts one video on a whiteboard page as a RelativeLayout. It reads placement and flags from an
 * attribute map, sizes itself as fractions of its parent, and adds a ScaleVideoView plus,
 * depending on Config, a close button, a center play/pause button and a VideoScrollBar. Callers
 * set the parent size and any out offset before either parseXml, which computes the layout and
 * ends in initialVideoView; that loads the URI at once, or after decrypting to a temp file on a
 * worker thread, and AutoPlay may then start playback. Click handlers, HideBarThread and mHandler
 * share isPlaying, finalTouchTime and isBarShowing to toggle playback and auto-hide the controls.
 * Full-screen switching moves the view between its original parent and
 * Main.controller.fullScreenView, while play, pause, jump and mode changes are broadcast by
 * sendBookSyncMessage and replayed on receivers through startSync.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.crypto.CipherInputStream;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherInit;
import jalsanor.hamastars.ebook.EventFunction.VideoGestureEventFunction;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.TinCan.VideoJsonObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class VideoObjectV2 extends RelativeLayout implements VideoObjectInterface,ScaleAbleObject,ReleaseAbleObject,SyncAbleObject,MediaPlayer.OnPreparedListener,WhiteboardObject
{
	/**
	 * Log tag passed as the first argument of every DebugMessage call in this class.
	 */
	final String DEV = "VideoObjectV2";
	public RelativeLayout.LayoutParams layoutParams;
	private Context activity;
	/**
	 * Points at this view so the anonymous listeners and handlers, where this means the inner
	 * object, can reach the outer video object.
	 */
	VideoObjectV2 videoObjectV2;
	protected HashMap<String, Object> attributeDictionary;
	public ScaleVideoView videoView;
	public IntroductionViewVer3 introductionViewVer3;
	public List<VideoObjectInterface> VideoObjectListV2;
	/**
	 * PowerCamMode "1" turns off the gesture listener, keeps the center button off the view,
	 * blocks double-click full screen and makes completion advance to the next page. "0" with the
	 * key present makes play, pause and jumps also go to imageSection.syncPowerCamVideo.
	 */
	public String videopath,identifier,PowerCamMode = "0";
	public Uri uri;
	/**
	 * Filled by fullScreenLevelOne from getParent just before the view is moved, and used by
	 * origin to put it back with layoutParams.
	 */
	public ViewGroup originParent;
	/**
	 * Both stay 0 until setParent runs, and parseXml multiplies the fractions by them, so calling
	 * parseXml first yields a 0x0 video.
	 */
	public int parentWidth = 0,parentHeight = 0;
	public ImageSection imageSection;
	Handler handler;
	ImageButton btnPause;
	ImageButton btnFullScreen;
	public ImageView centerButton;
	public ImageView videoCloseBtn;
	public float Volume = 1;
	/**
	 * Frame at time 0, shown as a background until playback starts and cleared by
	 * setVideoFirstFrame(false).
	 */
	Bitmap firstFrameBg = null;

	/**
	 * Either origin or fullScreenLevelOne. initialVideoView resets it to origin, and
	 * videoDoubleClick, startSync and the close button test it to decide what to do.
	 */
	private GlobalSetting.VideoFullScreenMode videoFullScreenMode;
	
	private int fullScreenSize = 35;
	int gap = 3;
	int PaintWidth = 3;
	
	/**
	 * Position and size as fractions of the parent. Both parseXml variants overwrite these 0.5
	 * defaults, and reScaling multiplies them by a new container size.
	 */
	private double scaleX = 0.5;
	private double scaleY = 0.5;
	private double scaleW = 0.5;
	private double scaleH = 0.5;
	/**
	 * Offsets added to the raw location in parseXml before dividing by the initial target size;
	 * setOutXY must set them first to have an effect.
	 */
	double outX = 0.0;
	double outY = 0.0;
	
	/**
	 * Built once by initialVideoView and reused when videoView is rebuilt, until release removes
	 * it.
	 */
	public VideoScrollBar scrollBar;
	RelativeLayout backgroundLayout;
	public int scrollBarHeight = 35;
	private boolean AutoPlay = false;
	public boolean isSliderBar = true;
	private boolean isFadeout = false;
	
	/**
	 * Page number placed at the front of sync messages when no introduction view is set.
	 */
	private int page;
	
	public RelativeLayout.LayoutParams originParams;

	/**
	 * The constructor scales these to the screen density, but parseXml sets topImageSize back to
	 * 160 before using it.
	 */
	int topImageSize = 160;
	int centerBtnSize = 110;

	private RelativeLayout.LayoutParams topImageParams;
	private RelativeLayout.LayoutParams centerButtonParams;
	private RelativeLayout.LayoutParams videoCloseBtnParams;
	/**
	 * closeButtonEnable controls the close button in the second parseXml and showCloseBtn controls
	 * it in the first; both only matter with Config.newVideoController.
	 */
	public boolean closeButtonEnable = true;
	public boolean showCloseBtn = false;

	/**
	 * System.nanoTime of the last interaction. HideBarThread hides the controls once a second has
	 * passed since this value, so every touch path refreshes it.
	 */
	public long finalTouchTime = 0;
	boolean isBarShowing = true;
	/**
	 * Started lazily by the first play or center-button click under the new controller, and
	 * stopped by release or keepState.
	 */
	HideBarThread hideBarThread;

	/**
	 * Created with the no-argument Handler, so it runs on the thread that built this view.
	 * decodeFile posts to it after writing the decrypted file, and the remaining view work of
	 * initialVideoView happens here: set the URI, show the first frame, raise the close button,
	 * mark decoding done and try AutoPlay.
	 */
	private Handler decodeFileHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
			setVideoURI();
			setVideoFirstFrame(true);
			if(videoCloseBtn!=null)
			{
				videoCloseBtn.bringToFront();
			}
			isDecodeFileSuccess = true;
			AutoPlay();
		}
	};
	/**
	 * False only while decodeFile runs; until the handler sets it back, startVideo shows a loading
	 * toast and AutoPlay returns false. An IOException in decodeFile sends no message, so in that
	 * case it stays false.
	 */
	private boolean isDecodeFileSuccess = true;
	
	/**
	 * Reads the whole encrypted file through a CipherInputStream into memory, writes the plaintext
	 * to a temp file marked for deletion on exit, and repoints videopath at it. videopath must be
	 * reassigned before the message is sent, because the handler's setVideoURI and frame grab read
	 * it.
	 */
	private void decodeFile()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
				    File file = File.createTempFile("video", null);
				    file.deleteOnExit();
				    FileOutputStream out = new FileOutputStream(file);
				    out.write(FileOperation.getBytesFromInputStream(new CipherInputStream(new FileInputStream(videopath), CipherInit.getDeCipher())));
				    out.close();
				    videopath = file.getPath();
					decodeFileHandler.sendEmptyMessage(0);
				} 
				catch (IOException e)
				{
					DebugMessage.errorLog(DEV, "decodeFile", "AES decode fail !!");
				}
			}
		}).start();
	}

	/**
	 * Whether playback is wanted. startVideo sets it, stopVideo and completion clear it, and
	 * onPrepared, playVideo and the full-screen switches read it to decide whether to resume.
	 */
	public boolean isPlaying = false;

	/**
	 * When this is Main.controller.fullScreenView, the object already lives in the full-screen
	 * container, so mode switches resize it in place instead of moving it between parents.
	 */
	public View initialParentView = null;

	/**
	 * Touches go to VideoGestureEventFunction unless parseXml later clears the listener in
	 * PowerCam mode. Control sizes are multiplied by the density ratio: a ratio of 2 gives a
	 * 70-pixel scroll bar and a 220-pixel center button. The scaledRatio field initializer has
	 * already run when this body assigns it.
	 */
	public VideoObjectV2(Context context)
	{
		super(context);
		activity = context;
		this.setOnTouchListener(new VideoGestureEventFunction(activity));
		this.setBackgroundColor(Color.BLACK);

		videoObjectV2 = this;
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);
		
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		fullScreenSize = (int)(35*scaledRatio);
		scrollBarHeight = (int)(35*scaledRatio);
		topImageSize = (int)(160*scaledRatio);
		centerBtnSize = (int)(110*scaledRatio);
	}
	
	/**
	 * 設定視頻屬性
	 * @param attributeDictionary 屬性表
	 */
	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary)
	{
		// The map must be set before either parseXml, which reads keys from it without a null
		// check.
		this.attributeDictionary = attributeDictionary;
	}
	/**
	 * 設定多媒體對象列表
	 * @param videoObjectList 多媒體對象列表
	 */
	public void setVideoObjectListV2(List<VideoObjectInterface> videoObjectList)
	{
		// Shared list owned by the caller; the close button removes this object from it.
		this.VideoObjectListV2 = videoObjectList;
	}
	
	public void setPage(int page)
	{
		DebugMessage.informationLog(DEV, "setPage", "setPage page="+page);
		this.page = page;
	}
	@Override
	public String getIdentifier()
	{
		return identifier;
	}

	/**
	 * Turns bounds into parent fractions: location plus out offset, divided by InitialTargetSize.
	 * For X 100, outX 20 and an initial width of 800, scaleX is 0.15, and with parentWidth 1024
	 * the left margin is 153. A missing location gives 0 and a missing size gives 1, the whole
	 * parent. Identifier and VideoFileName are read without checks, so they must be present.
	 */
	public void parseXml()
	{
		if(attributeDictionary.containsKey("BoundaryPoint.Bounds.Location.X"))
		{
			scaleX = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) + outX)/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		}
		else
		{
			scaleX = 0;
		}

		if(attributeDictionary.containsKey("BoundaryPoint.Bounds.Location.Y"))
		{
			scaleY = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) + outY)/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		}
		else
		{
			scaleY = 0;
		}
		if(attributeDictionary.containsKey("BoundaryPoint.Bounds.Size.Width"))
		{
			scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		
		}
		else
		{
			scaleW = 1;
		}
		if(attributeDictionary.containsKey("BoundaryPoint.Bounds.Size.Height"))
		{
			scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		}
		else
		{
			scaleH = 1;
		}
		if(attributeDictionary.containsKey("PowerCamMode"))
		{
			PowerCamMode = attributeDictionary.get("PowerCamMode").toString();
			if(PowerCamMode.equals("1"))
			{
				this.setOnTouchListener(null);
			}
		}
		identifier = attributeDictionary.get("Identifier").toString();
		// Main.loader resolves the file name to a path, which setVideoURI and the frame grabs read
		// later.
		videopath = Main.loader.LoadMedia(attributeDictionary.get("VideoFileName").toString());
		DebugMessage.informationLog(DEV, "parseXml", "parseXml videopath="+videopath);
		// The frame grab reads the path before any decryption, and a failure is only logged,
		// leaving the black background.
		if (Config.osVersion >= 10)
		{	
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			DebugMessage.informationLog(DEV, "parseXml", "vp="+videopath);
			try 
			{
				mmr.setDataSource(videopath);
				firstFrameBg = mmr.getFrameAtTime(0);
				mmr.release();
				this.setBackgroundDrawable(new BitmapDrawable(firstFrameBg));
			}
			catch (Exception e) 
			{
				DebugMessage.errorLog(DEV, "parseXml", "MediaMetadataRetriever error "+e.toString());
			}
		}
		if(attributeDictionary.containsKey("AutoPlay"))
		{
			AutoPlay = attributeDictionary.get("AutoPlay").toString().equals("1");
		}
		if(attributeDictionary.containsKey("SliderBar"))
		{
			isSliderBar = attributeDictionary.get("SliderBar").toString().equals("true");
		}
		if(attributeDictionary.containsKey("Fadeout"))
		{
			isFadeout = attributeDictionary.get("Fadeout").toString().equals("true") || attributeDictionary.get("Fadeout").toString().equals("1");
		}
		
		// Whatever SliderBar said, isSliderBar ends true here, so the later slider checks take the
		// scroll-bar branch whenever Config.useVideoController is set.
		isSliderBar = true;
		
		layoutParams.leftMargin = (int)(parentWidth*scaleX);
		layoutParams.topMargin = (int)(parentHeight*scaleY);
		
		layoutParams.width = (int)(parentWidth*scaleW);
		layoutParams.height = (int)(parentHeight*scaleH);
		DebugMessage.informationLog(DEV, "parseXml", this.layoutParams.leftMargin+", "+this.layoutParams.topMargin+",  w="+this.layoutParams.width+", h="+this.layoutParams.height);

		topImageSize = 160;
		topImageParams = new RelativeLayout.LayoutParams(topImageSize, topImageSize);

		// Shrinks the square to 80% of the shorter side when it would not fit, then centers it.
		// For a 150x300 video, 0.8*150 is 120, below 160; min(0.75, 1.5) gives 120 pixels, a top
		// margin of 150-60 = 90 and a left margin of 75-60 = 15.
		if (this.layoutParams.width*0.8 < topImageSize || this.layoutParams.height*0.8 < topImageSize) 
		{
			topImageParams.width = (int) (topImageSize*Math.min((this.layoutParams.width*0.8/topImageSize), (this.layoutParams.height*0.8/topImageSize)));
			topImageParams.height = (int) (topImageSize*Math.min((this.layoutParams.width*0.8/topImageSize), (this.layoutParams.height*0.8/topImageSize)));
			topImageParams.topMargin = this.layoutParams.height/2 - ((int) (topImageSize*Math.min((this.layoutParams.width*0.8/topImageSize), (this.layoutParams.height*0.8/topImageSize)))/2);
			topImageParams.leftMargin = this.layoutParams.width/2  - ((int) (topImageSize*Math.min((this.layoutParams.width*0.8/topImageSize), (this.layoutParams.height*0.8/topImageSize)))/2);
		}
		else 
		{
			topImageParams.topMargin = this.layoutParams.height/2 - topImageSize/2;
			topImageParams.leftMargin = this.layoutParams.width/2 - topImageSize/2;
		}
		if(Config.newVideoController)
		{
			
			if(showCloseBtn)
			{
				// Base 32-pixel button. On tablets a DPI type of 240 or more scales the bitmap by
				// 1.5, and a DPI of 320 or more scales the already scaled bitmap by 2, so a device
				// meeting both gets the asset at three times its size in a 64-pixel box.
				int btnSize = 32;
				Bitmap pic = null;
				pic = LoadAssetsImage.loadBitmap("videoclose.png");
				if(Config.platForm== GlobalSetting.PlatForm.Tablet)
				{
					if(Config.device_screenLayoutDpiType>=240){
						pic = BitmapOperation.createScaledBitmap(pic, (int)(pic.getWidth()*1.5), (int)(pic.getHeight()*1.5),true);
						btnSize = 48;
					}
					if(Config.device_screenLayoutDpi>=320){
						pic = BitmapOperation.createScaledBitmap(pic, pic.getWidth()*2, pic.getHeight()*2,true);
						btnSize = 64;
					}
				}
				videoCloseBtn = new ImageView(activity);
				videoCloseBtn.setBackgroundDrawable(new BitmapDrawable(pic));
				videoCloseBtn.setOnClickListener(videoCloseBtnListener);
				videoCloseBtnParams = new RelativeLayout.LayoutParams(btnSize,btnSize);
				videoCloseBtnParams.topMargin = 0;
				// Anchors the button in the top-right corner of the video box.
				videoCloseBtnParams.leftMargin = layoutParams.width - (btnSize);
				videoCloseBtn.setLayoutParams(videoCloseBtnParams);
				addView(videoCloseBtn);
			}

			// Unlike the close button, else-if here applies only one of the two scalings.
			Bitmap pic = null;
			pic = LoadAssetsImage.loadBitmap("videostart.png");
			if(Config.platForm== GlobalSetting.PlatForm.Tablet){
				if(Config.device_screenLayoutDpi>=320){
					pic = BitmapOperation.createScaledBitmap(pic, pic.getWidth()*2, pic.getHeight()*2,true);
				}
				else if(Config.device_screenLayoutDpiType>=240){
					pic = BitmapOperation.createScaledBitmap(pic, (int)(pic.getWidth()*1.5), (int)(pic.getHeight()*1.5),true);
				}
			}

			centerButton = new ImageView(activity);
			centerButton.setBackgroundDrawable(new BitmapDrawable(pic));
			centerButton.setOnClickListener(centerButtonListener);

			centerButtonParams = new RelativeLayout.LayoutParams(centerBtnSize, centerBtnSize);

			// Same 80% rule as the top image: a 200x100 box takes min(160/110, 80/110) and gets an
			// 80-pixel button. Centering in the parent replaces explicit margins.
			if (this.layoutParams.width*0.8 < centerBtnSize || this.layoutParams.height*0.8 < centerBtnSize) 
			{
				centerButtonParams.width = (int) (centerBtnSize*Math.min((this.layoutParams.width*0.8/centerBtnSize), (this.layoutParams.height*0.8/centerBtnSize)));
				centerButtonParams.height = (int) (centerBtnSize*Math.min((this.layoutParams.width*0.8/centerBtnSize), (this.layoutParams.height*0.8/centerBtnSize)));
			}

			centerButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			centerButton.setLayoutParams(centerButtonParams);
			if(!PowerCamMode.equals("1"))
			{
				addView(centerButton);
			}
		}

		
		// Must follow the layoutParams sizing, since the video view and scroll bar are sized from
		// it. The center button is raised afterwards because views added later draw above it.
		initialVideoView();

		if(centerButton!=null){
			centerButton.bringToFront();
		}
	}
	/**
	 * Alternative setup where the caller supplies fractions and path directly and may give a
	 * backgroundLayout to hide on close and on completion. attributeDictionary must already be
	 * set, since Fadeout and Identifier come from it.
	 */
	public void parseXml(double scaleX, double scaleY, double scaleW, double scaleH,String videopath, RelativeLayout backgroundLayout)
	{
		this.backgroundLayout = backgroundLayout;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.scaleW = scaleW;
		this.scaleH = scaleH;
		this.videopath = videopath;
		
		layoutParams.leftMargin = (int)(parentWidth*this.scaleX);
		layoutParams.topMargin = (int)(parentHeight*this.scaleY);
		layoutParams.width = (int)(parentWidth*this.scaleW);
		layoutParams.height = (int)(parentHeight*this.scaleH);

		if(attributeDictionary.containsKey("Fadeout"))
		{
			this.isFadeout = attributeDictionary.get("Fadeout").toString().equals("true") || attributeDictionary.get("Fadeout").toString().equals("1");
		}

		if(attributeDictionary.containsKey("Identifier"))
		{
			this.identifier = attributeDictionary.get("Identifier").toString();
		}
		
		// Prepare your AES Cipher for Decryption and pass it to the constructor of CipherInputStream.
		if(Config.cipherEnable && GlobalSetting.isCipherEnable)
		{
			try
			{
			    File file = File.createTempFile("vedio", null);
			    file.deleteOnExit();
			    FileOutputStream out = new FileOutputStream(file);
			    out.write(FileOperation.getBytesFromInputStream(new CipherInputStream(new FileInputStream(this.videopath), CipherInit.getDeCipher())));
			    out.close();
			    this.videopath = file.getPath();
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		if(Config.newVideoController)
		{
			if(this.closeButtonEnable)
			{

				int btnSize = 32;

				videoCloseBtn = new ImageView(activity);
				Bitmap pic = null;
				pic = LoadAssetsImage.loadBitmap("videoclose.png");
				if(Config.platForm== GlobalSetting.PlatForm.Tablet){
					if(Config.device_screenLayoutDpiType>=240){
						pic = BitmapOperation.createScaledBitmap(pic, (int)(pic.getWidth()*1.5), (int)(pic.getHeight()*1.5),true);
						btnSize = 48;
					}
					if(Config.device_screenLayoutDpi>=320){
						pic = BitmapOperation.createScaledBitmap(pic, pic.getWidth()*2, pic.getHeight()*2,true);
						btnSize = 64;
					}
				}

				videoCloseBtn.setBackgroundDrawable(new BitmapDrawable(pic));
				videoCloseBtn.setOnClickListener(videoCloseBtnListener);
				videoCloseBtnParams = new RelativeLayout.LayoutParams(btnSize,btnSize);
				videoCloseBtnParams.topMargin = 0;
				videoCloseBtnParams.leftMargin = layoutParams.width - (btnSize);
				videoCloseBtn.setLayoutParams(videoCloseBtnParams);
				addView(videoCloseBtn);
			}

			// The center button box is 126 wide and 128 high, scaled to 189x192 for DPI type 240
			// and to 252x256 for DPI 320. It starts hidden with the stop image until mHandler
			// shows it.
			int sBtnSize = 126;
			int bBtnSize = 128;

			Bitmap pic = null;
			centerButton = new ImageView(activity);
			pic = LoadAssetsImage.loadBitmap("videostop.png");
			if(Config.platForm== GlobalSetting.PlatForm.Tablet){
				if(Config.device_screenLayoutDpiType>=240){
					pic = BitmapOperation.createScaledBitmap(pic, (int)(pic.getWidth()*1.5), (int)(pic.getHeight()*1.5),true);
					sBtnSize = 126*3/2;
					bBtnSize = 128*3/2;
				}
				if(Config.device_screenLayoutDpi>=320){
					pic = BitmapOperation.createScaledBitmap(pic, pic.getWidth()*2, pic.getHeight()*2,true);
					sBtnSize = 126*2;
					bBtnSize = 128*2;
				}
			}
			centerButton.setBackgroundDrawable(new BitmapDrawable(pic));
			centerButton.setOnClickListener(centerButtonListener);
			centerButtonParams = new RelativeLayout.LayoutParams(sBtnSize,bBtnSize);
			centerButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			centerButton.setLayoutParams(centerButtonParams);
			centerButton.setVisibility(INVISIBLE);
			addView(centerButton);
		}
		
		initialVideoView();

		if(centerButton!=null){
			centerButton.bringToFront();
		}

		DebugMessage.informationLog(DEV, "parseXml(X)", "left,top,w,h="+this.layoutParams.leftMargin+", "+this.layoutParams.topMargin+", "+this.layoutParams.width+", "+this.layoutParams.height);
	}
	/**
	 * Must run before either parseXml; reScaling later uses its own width and height instead.
	 */
	public void setParent(int parentWidth, int parentHeight)
	{
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
	}
	/**
	 * Creates a fresh ScaleVideoView on every call, including rebuilds from startVideo and
	 * resumeState, and reuses the existing scroll bar. With the old controller the video leaves
	 * room for the bar: a 400-pixel box and a 35-pixel bar give a 365-pixel video. The new
	 * controller overlays the bar on the full height.
	 */
	private void initialVideoView()
	{
		videoView = new ScaleVideoView(activity);
		videoView.setOnPreparedListener(this);
		if(isFadeout)
		{
			videoObjectV2.setVisibility(VISIBLE);
			videoView.setVisibility(VISIBLE);
			if(isSliderBar && scrollBar != null)
			{	
				scrollBar.setVisibility(VISIBLE);
			}
		}
		videoView.setOnCompletionListener(videoCompletion);

		if(Config.useVideoController && isSliderBar)
		{
			if(Config.newVideoController)
			{
				videoView.setSize(layoutParams.width, layoutParams.height);
			}
			else
			{
				videoView.setSize(layoutParams.width, layoutParams.height-scrollBarHeight);
			}
			addView(videoView);
			if(scrollBar==null)
				scrollBar =new VideoScrollBar(activity,layoutParams.width,scrollBarHeight,0, layoutParams.height-scrollBarHeight);
			if(scrollBar.getParent()==null)
				addView(scrollBar);
		}
		else
		{
			videoView.setSize(layoutParams.width, layoutParams.height);
			addView(videoView);			
		}
			
		videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;
		// Only paths under Config.SDCardRoot are decrypted here; other paths are loaded directly.
		if(Config.cipherEnable && GlobalSetting.isCipherEnable  && videopath.contains(Config.SDCardRoot.toString()) ){
			isDecodeFileSuccess = false;
			decodeFile();
		}else{
			setVideoURI();
			setVideoFirstFrame(true);
			if(videoCloseBtn!=null)
			{
				videoCloseBtn.bringToFront();
			}
		}

	}

	/**
	 * Picks the source in one of three ways. The single-book case without expansion files and the
	 * plain case both resolve the path with FileOperation.readFileFromAssets and use a file URI
	 * only if it exists. With Config.isTellaraCipher, a URI string comes from Config.lcde.get_uri.
	 * A missing file is only logged, so the view keeps no source.
	 */
	private void setVideoURI()
	{
		if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable)
		{
			DebugMessage.informationLog(DEV, "setVideoURI", "videopath="+videopath);
			File fp = FileOperation.readFileFromAssets(videopath);
			if(fp.exists())
			{
				if(videoView!=null){
					videoView.setVideoURI(Uri.fromFile(fp));
					DebugMessage.informationLog(DEV, "setVideoURI", "fp.exists");
				}
			}

		}
		else
		{
			DebugMessage.informationLog(DEV, "setVideoURI", "videopath="+videopath);
			if(Config.isTellaraCipher)
			{
				DebugMessage.informationLog(DEV, "setVideoURI", "lcde path ="+Config.lcde.get_uri(videopath));
				if(videoView!=null){
					videoView.setVideoURI(Uri.parse(Config.lcde.get_uri(videopath)));
				}
			}
			else
			{
				File fp = FileOperation.readFileFromAssets(videopath);
				if(fp.exists())
				{
					if(videoView!=null){
						videoView.setVideoURI(Uri.fromFile(fp));
						DebugMessage.informationLog(DEV, "setVideoURI", "fp.exists");
						return;
					}
				}
				DebugMessage.informationLog(DEV, "setVideoURI", "fp.not.exists");
			}
		}
	}
	
	/**
	 * true grabs frame 0 into the video view's background so something shows before playing. false
	 * removes it, and every path that starts playback calls it with false first.
	 */
	private void setVideoFirstFrame(boolean value){
		if(value){
			if (Config.osVersion >= 10){
				MediaMetadataRetriever mmr = new MediaMetadataRetriever();
				DebugMessage.informationLog(DEV, "setVideoFirstFrame", "vp="+videopath);
				try{
					mmr.setDataSource(videopath);
					firstFrameBg = mmr.getFrameAtTime(0);
					mmr.release();
					videoView.setBackgroundDrawable(new BitmapDrawable(firstFrameBg));
				}catch (Exception e){
					DebugMessage.errorLog(DEV, "setVideoFirstFrame", "MediaMetadataRetriever error "+e.toString());
				}
			}
		}else{
			videoView.setBackgroundDrawable(null);
		}
	}

	int prewidth;
	int preheight;

	/**
	 * Recomputes the box from a new container size: prewidth 1280 and scaleW 0.25 give a 320-pixel
	 * width. The center button is shrunk by the 80% rule or restored to centerBtnSize, and the
	 * close button margin uses a fixed 32. The scroll bar call relies on the bar existing whenever
	 * videoView does with the slider on, which initialVideoView ensures.
	 */
	@Override
	public void reScaling(int prewidth, int preheight)
	{ 
		this.prewidth = prewidth;
		this.preheight = preheight;
		layoutParams.leftMargin = (int)(prewidth*scaleX);
		layoutParams.topMargin = (int)(preheight*scaleY);
		layoutParams.width = (int)(prewidth*scaleW);
		layoutParams.height = (int)(preheight*scaleH);
		DebugMessage.informationLog(DEV, "reScaling", "reScaling  "+this.layoutParams.leftMargin+", "+this.layoutParams.topMargin+",  w="+this.layoutParams.width+", h="+this.layoutParams.height);

		if(Config.newVideoController && centerButtonParams!=null)
		{
			if (this.layoutParams.width*0.8 < centerBtnSize || this.layoutParams.height*0.8 < centerBtnSize)
			{
				centerButtonParams.width = (int) (centerBtnSize*Math.min((this.layoutParams.width*0.8/centerBtnSize), (this.layoutParams.height*0.8/centerBtnSize)));
				centerButtonParams.height = (int) (centerBtnSize*Math.min((this.layoutParams.width*0.8/centerBtnSize), (this.layoutParams.height*0.8/centerBtnSize)));
			}
			else
			{
				centerButtonParams.width = centerBtnSize;
				centerButtonParams.height = centerBtnSize;
			}

			if (videoCloseBtnParams!=null)
			{
				videoCloseBtnParams.leftMargin = layoutParams.width - 32;
			}
		}
		
		if(videoView!=null)
		{	
			if(Config.useVideoController && isSliderBar)
			{
				if(Config.newVideoController) 
				{   
					videoView.setSize(layoutParams.width, layoutParams.height);
				}
				else
				{
					videoView.setSize(layoutParams.width, layoutParams.height-scrollBarHeight);
				}
				scrollBar.reScale(layoutParams.width, scrollBarHeight,0, layoutParams.height-scrollBarHeight);
			}
			else 
			{
				videoView.setSize(layoutParams.width, layoutParams.height);
			}

		}

	}
	
	/**
	 * Set on completion so the next startVideo reloads the URI before starting.
	 */
	boolean videoCompletionTAG = false;
	
	/**
	 * With Fadeout, the video leaves full screen and hides itself, its scroll bar and
	 * backgroundLayout. Otherwise it rewinds to 0 and, under the new controller, shows the start
	 * image and the controls. Both paths resume music and notify finishCloseHandler. In PowerCam
	 * mode it then moves on: CurrentSlice 3 of SliceCount 5 goes to the next page, while slice 4
	 * stays.
	 */
	public MediaPlayer.OnCompletionListener videoCompletion = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer arg0)
		{
			DebugMessage.informationLog(DEV, "videoCompletion", "videoCompletion 影片播完");
			videoCompletionTAG = true;
			isPlaying = false;
			if(isFadeout)
			{
				Main.controller.videoFullscreenMode = false;
				Main.controller.motherBoardContainer.setVisibility(View.VISIBLE);
				Main.controller.fullScreenView.setVisibility(View.GONE);
				Main.controller.fullScreenView.removeView(videoObjectV2);
				
				videoObjectV2.setVisibility(View.GONE);
				videoView.setVisibility(View.GONE);
				if(scrollBar!=null)
				{
					scrollBar.setVisibility(View.GONE);
				}
				if(backgroundLayout!=null)
				{
					backgroundLayout.setVisibility(View.GONE);
				}
			}
			else
			{
				// 處理NewVideoController，顯示開始按鈕
				if(Config.newVideoController)
				{
					Bitmap pic = LoadAssetsImage.loadBitmap("videostart.png");
					if(Config.platForm== GlobalSetting.PlatForm.Tablet){
						if(Config.device_screenLayoutDpiType>=240){
							pic = BitmapOperation.createScaledBitmap(pic, (int)(pic.getWidth()*1.5), (int)(pic.getHeight()*1.5),true);
						}
						if(Config.device_screenLayoutDpi>=320){
							pic = BitmapOperation.createScaledBitmap(pic, pic.getWidth()*2, pic.getHeight()*2,true);
						}
					}
					
					centerButton.setBackgroundDrawable(new BitmapDrawable(pic));
					mHandler.sendEmptyMessage(msg_Visible);					
				}
				finalTouchTime = System.nanoTime();
				if(scrollBar!=null)
				{
					scrollBar.playAtTime(0);
				}
				else 
				{	
					if(videoView != null){
						videoView.seekTo(0);
					}
				}
			}
			
			Main.controller.resumeAllMusic();
			
			if(finishCloseHandler!=null)
			{
				finishCloseHandler.sendEmptyMessage(0);
			}
			if(PowerCamMode.equals("1"))
			{
				//切換到下一頁
				if(Main.controller.CurrentSlice+1 < Main.controller.SliceCount){
					Main.controller.nextPage();
				}
			}
		}
	};

	/**
	 * Starts the hide thread on first use, refreshes the touch time and toggles by the video
	 * view's real state rather than isPlaying. The TinCan record is taken before the state change,
	 * so it carries the position at the click.
	 */
	public OnClickListener centerButtonListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(Config.newVideoController)
			{
				if(hideBarThread == null)
				{
					hideBarThread = new HideBarThread();
					hideBarThread.start();
				}
			}
			finalTouchTime = System.nanoTime();
			if(videoView != null && videoView.isPlaying())
			{
				upLoadTinCanRecode("Pause");
				stopVideo();
				centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostart.png")));
			}
			else
			{
				upLoadTinCanRecode("Play");
				startVideo();
				centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostop.png")));
			}
		}
	};
	
	/**
	 * Acts on the video only in origin mode: hides it and its background, pauses, releases,
	 * resumes music and drops the object from the shared list. The two handlers are then notified
	 * in either mode, and finishCloseHandler's case also hides the full-screen container.
	 */
	public OnClickListener videoCloseBtnListener = new OnClickListener() 
	{
		
		@Override
		public void onClick(View arg0) 
		{
			if(videoView!=null)
			{
				if(videoFullScreenMode == GlobalSetting.VideoFullScreenMode.origin)
				{
					if(backgroundLayout!=null){
						backgroundLayout.setVisibility(View.GONE);
					}
					if(VideoObjectListV2!=null)
					{
						VideoObjectListV2.remove(this);
					}
					videoView.setVisibility(View.GONE);
					videoObjectV2.setVisibility(View.GONE);
					videoObjectV2.stopVideo();
					videoObjectV2.release();
					Main.controller.resumeAllMusic();
					if(VideoObjectListV2!=null)
					{
						VideoObjectListV2.remove(videoObjectV2);
					}
				}
			}
			if(finishCloseHandler!=null)
			{
				Main.controller.fullScreenView.setVisibility(View.GONE);
				finishCloseHandler.sendEmptyMessage(0);
			}
			if(CloseHandler!=null)
			{
				CloseHandler.sendEmptyMessage(0);
			}
		}
	};
		
	/**
	 * Optional hooks set by the owner; each receives an empty message 0. finishCloseHandler is
	 * also signalled on completion.
	 */
	public Handler finishCloseHandler;
	public Handler CloseHandler;
	
	public final int msg_Visible = 1;
	public final int msg_InVisible = 0;
	/**
	 * Runs on the thread that created the view, so HideBarThread changes views only through it.
	 * Hiding also disables the center button so it cannot be clicked while invisible. Both cases
	 * choose the stop or start image from videoView.isPlaying.
	 */
	public Handler mHandler = new Handler() 
	{	
		String functionName = "mHandler";
		public void handleMessage(android.os.Message msg) 
		{
			switch(msg.what)
			{
				case msg_InVisible:
					DebugMessage.informationLog(DEV, functionName, "msg_InVisible");
					isBarShowing = false;
					if(scrollBar != null) scrollBar.setVisibility(View.INVISIBLE);
					if(centerButton!=null)
					{
						centerButton.setVisibility(View.INVISIBLE);
						centerButton.setEnabled(false);
						if(videoView != null && videoView.isPlaying())
						{
							centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostop.png")));
						}
						else
						{
							centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostart.png")));
						}
					}
					break;
				case msg_Visible:
					DebugMessage.informationLog(DEV, functionName, "msg_Visible");
					isBarShowing = true;
					if(scrollBar != null){
						scrollBar.setVisibility(View.VISIBLE);
						scrollBar.bringToFront();
					}
					if(centerButton!=null){
						centerButton.setVisibility(View.VISIBLE);
						centerButton.setEnabled(true);
						centerButton.bringToFront();
						if(videoView != null && videoView.isPlaying())
						{
							centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostop.png")));
						}
						else
						{
							centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostart.png")));
						}
					}
					break;
				default:
					break;
			}
			
		}
	};
	
	/**
	 * Background loop that auto-hides the controls. It sleeps 500 ms, then sends msg_InVisible if
	 * at least 1000 ms have passed since finalTouchTime and the bar is showing. The bar therefore
	 * hides between one and about one and a half seconds after the last touch. An interrupt during
	 * either wait or sleep ends the thread.
	 */
	class HideBarThread extends Thread
	{
		public boolean threadSuspend;
		public void run() 
		{
			DebugMessage.informationLog(DEV, "HideBarThread", "start HideBarThread");
			while(true)
			{
				// While threadSuspend is set, the loop waits on this object's monitor until
				// resumeThread notifies it.
				synchronized(this)
				{					
					while(threadSuspend)
					{
						try 
						{
							wait();
						} 
						catch (InterruptedException e) 
						{
							e.printStackTrace();
							return;
						}
					}
				}
				try 
				{	
					Thread.sleep(500);
					// Hide the controls once a second has passed since the last touch
					if((System.nanoTime()-finalTouchTime)/1000000 < 1000)
					{
					}
					else if(isBarShowing)
					{
						mHandler.sendEmptyMessage(msg_InVisible);
					}				
				} 
				catch (Exception e) 
				{
					DebugMessage.errorLog(DEV, "HideBarThread", "Exception e="+e.toString());
					if(e instanceof InterruptedException) return;
				}
			}
		}
		
		/**
		 * Sets the flag without the monitor; it takes effect the next time the loop checks it.
		 */
		public void suspendThread()
		{			
			threadSuspend = true;
		}
		
		/**
		 * Clears the flag and notifies under the monitor, so a thread in wait wakes and rechecks.
		 */
		public void resumeThread()
		{
			synchronized(this)
			{
				threadSuspend = false;
				notify();
			}
		}
	}

	/* 影片滑桿控制function */
	public void videoClick()
	{
		// Under the new controller a tap shows the controls and restarts their hide timer. If the
		// video view was released, the tap instead rebuilds it through startVideo and hides the
		// controls. The old controller toggles play and pause.
		if(Config.newVideoController)
		{
			finalTouchTime = System.nanoTime();
			if(videoView == null)
			{
				startVideo();	
				mHandler.sendEmptyMessage(msg_InVisible);
			}
			else 
			{
				mHandler.sendEmptyMessage(msg_Visible);
			}
		}
		else
		{
			if(videoView != null && videoView.isPlaying())
			{
				stopVideo();
			}
			else
			{
				startVideo();
			}
		}
	}

	/**
	 * Blocked in PowerCam mode and without a slider bar. Under the new controller it relies on
	 * btnFullScreen, which exists only when the scroll bar was built under that controller.
	 */
	public void videoDoubleClick()
	{
		//禁止雙擊事件
		if(PowerCamMode.equals("1"))return;
		if(!isSliderBar)return;
		if(videoFullScreenMode == GlobalSetting.VideoFullScreenMode.origin)
		{
			Main.controller.videoFullscreenMode = true;
			if(Config.newVideoController)
			{
				btnFullScreen.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videorestoresize.png")));
			}
			fullScreenLevelOne();

		}
		else if(videoFullScreenMode == GlobalSetting.VideoFullScreenMode.fullScreenLevelOne)
		{
			Main.controller.videoFullscreenMode = false;
			if(Config.newVideoController)
			{
				btnFullScreen.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videofullscreen.png")));
			}
			origin();

		}
	}

	/**
	 * Leaves full screen. The playback position is read before the view is moved back and restored
	 * with seekTo afterwards; a playing video resumes and a paused one is paused at that spot.
	 * Inside the full-screen container the view is resized in place with layoutParams, which needs
	 * the close button to exist; otherwise it returns to originParent.
	 */
	public void origin()
	{
		DebugMessage.functionLog(DEV, "origin");
		if(videoCloseBtn!=null)
		{
			videoCloseBtn.setVisibility(View.VISIBLE);
		}
		if(backgroundLayout!=null)
		{
			backgroundLayout.setVisibility(View.VISIBLE);
		}
		if (imageSection != null) 
		{
			imageSection.resumeOtherVideoObject(this);			
		}
		sendBookSyncMessage("NORMAL_MODE");
		int prevideoViewposition = 0;
		if(videoView!=null && videoView.isPlaying()==true)//若影片正在撥放
		{
			videoView.pause();
			prevideoViewposition = videoView.getCurrentPosition();
			isPlaying = true;
		}
		else if(Config.newVideoController)
		{
			if(videoView != null) prevideoViewposition = videoView.getCurrentPosition();
			isPlaying = false;
		}
				
		if (initialParentView!=null && initialParentView == Main.controller.fullScreenView)
		{
			DebugMessage.informationLog(DEV, "origin", "initialParentView!=null && initialParentView==Main.controller.fullScreenView");
			this.setLayoutParams(layoutParams);
			videoCloseBtnParams.leftMargin = layoutParams.width - 32;
			videoCloseBtn.requestLayout();
			videoCloseBtn.bringToFront();
		
		}
		else 
		{
			Main.controller.motherBoardContainer.setVisibility(View.VISIBLE);
			Main.controller.fullScreenView.setVisibility(View.GONE);
			Main.controller.fullScreenView.removeView(this);
			originParent.addView(this, layoutParams);
		}

		if(originParent instanceof IntroductionViewVer3)
		{
			if(((IntroductionViewVer3)originParent).closeButton!=null)
			{
				((IntroductionViewVer3)originParent).closeButton.bringToFront();
			}
		}
		
		// Same sizing rule as initialVideoView, so the box and bar match the restored
		// layoutParams.
		if(Config.useVideoController && isSliderBar)
		{
			if(Config.newVideoController)
			{
				if(videoView != null) videoView.setSize(layoutParams.width, layoutParams.height);
				
			}
			else 
			{
				if(videoView != null) videoView.setSize(layoutParams.width, layoutParams.height-scrollBarHeight);
			}
			scrollBar.reScale(layoutParams.width, scrollBarHeight, 0, layoutParams.height-scrollBarHeight);
		}
		else 
		{
			if(videoView != null) videoView.setSize(layoutParams.width, layoutParams.height);
		}
		
		invalidate();
		videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;
		if(isPlaying)
		{
			if(videoView != null)
			{
				videoView.seekTo(prevideoViewposition);
				setVideoFirstFrame(false);
				videoView.start();
			}
		}
		else
		{
			if(videoView != null)
			{
				videoView.seekTo(prevideoViewposition);
			}
			pauseVideo();
		}
		
	}

	/**
	 * Aspect-fits the box to the screen, minus the system bar on tablets. For a 1280x800 tablet
	 * with a 48-pixel bar, maxY is 752. A 640x360 video gives scales of 2.0 and about 2.09, so
	 * scale 2 yields 1280x720 with a top margin of 16 and a left margin of 0.
	 */
	public void fullScreenLevelOne() 
	{
		DebugMessage.functionLog(DEV, "fullScreenLevelOne");
		if (Config.newVideoController && (initialParentView == null || initialParentView != Main.controller.fullScreenView))
		{
			if(videoCloseBtn!=null)
			{
				videoCloseBtn.setVisibility(View.INVISIBLE);
			}
		}

		if (imageSection != null) {
			imageSection.keepOtherVideoObject(this);			
		}


		//Send screen synchronous message
		sendBookSyncMessage("FULLSCREEN_MODE");

		if (initialParentView == null || initialParentView != Main.controller.fullScreenView)
		{
			if(backgroundLayout!=null)
			{
				backgroundLayout.setVisibility(View.GONE);
			}
		}


		int prevideoViewpostion = 0;
		
		if(videoView!=null && videoView.isPlaying()==true)
		{
			DebugMessage.informationLog(DEV, "fullScreenLevelOne", "prevideoView is play");
			videoView.pause();
			prevideoViewpostion = videoView.getCurrentPosition();
			isPlaying = true;
		}
		else 
		{
			DebugMessage.informationLog(DEV, "fullScreenLevelOne", "prevideoView is pause");
			if(videoView != null) prevideoViewpostion = videoView.getCurrentPosition();
			isPlaying = false;
		}
		if (initialParentView!=null && initialParentView == Main.controller.fullScreenView) 
		{
			Main.controller.fullScreenView.setVisibility(View.VISIBLE);
			DebugMessage.informationLog(DEV, "fullScreenLevelOne", "initialParentView!=null && initialParentView==Main.controller.fullScreenView");
		}
		else 
		{
			Main.controller.fullScreenView.setVisibility(View.VISIBLE);
			Main.controller.fullScreenView.bringToFront();
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// originParent is taken before removal so origin can re-add the view there.
		originParent =  (ViewGroup)getParent(); 
		if (initialParentView == null || initialParentView != Main.controller.fullScreenView)
		{
			originParent.removeView(this);
		}
		int maxX = Config.ScreenWidth;
		int maxY = 0;
		if(Config.platForm== GlobalSetting.PlatForm.Tablet){
			maxY = Config.ScreenHeight-Config.systemBarHeight;
		}else{
			maxY = Config.ScreenHeight;
		}

		float scaleX = (float)maxX / (float)layoutParams.width;
		float scaleY = (float)maxY / (float)layoutParams.height;
		float scale = Math.min(scaleX, scaleY);

		int newWidth = (int) (layoutParams.width * scale);
		int newHeight = (int) (layoutParams.height * scale);
		
		params.width =newWidth;
		params.height =newHeight;
		params.topMargin = (maxY - newHeight)/2;
		params.leftMargin = (maxX - newWidth)/2;
		if(Config.newVideoController)
		{
			   centerButton.requestLayout();
		}
		// Inside the full-screen container, layoutParams is zeroed and centered so a later origin
		// that applies it centers the view, while params holds the enlarged size used now.
		if(initialParentView != null && initialParentView == Main.controller.fullScreenView)
		{
			layoutParams.leftMargin = 0;
			layoutParams.rightMargin = 0;
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoCloseBtnParams.leftMargin = params.width - 32;
			videoCloseBtn.requestLayout();
			this.setLayoutParams(params);
		}
		else 
		{
			Main.controller.fullScreenView.addView(this, params);
		}

		
		if(Config.useVideoController && isSliderBar)
		{
			if(videoView != null)
			{
				videoView.setSize(params.width, params.height);
				scrollBar.reScale(params.width, scrollBarHeight, 0, params.height-scrollBarHeight);
			}
		}
		else 
		{
			if(videoView != null)
			{
				videoView.setSize(params.width, params.height);
			}
		}

		invalidate();

		videoFullScreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelOne;

		// Seeks to the saved position in both cases; only a video that was playing restarts.
		if(videoView != null) videoView.seekTo(prevideoViewpostion);
		if(isPlaying)
		{
			DebugMessage.informationLog(DEV, "fullScreenLevelOne", "fullScreenLevelOne isPlaying");
			if(videoView != null)
			{
				setVideoFirstFrame(false);
				videoView.start();
			}
		}
		else if(Config.newVideoController){
			DebugMessage.informationLog(DEV, "fullScreenLevelOne", "fullScreenLevelOne isPausing");
			if(videoView != null)videoView.pause();
		}

	}

	/**
	 * Shows a toast and does nothing else while decryption runs. Otherwise it rebuilds a released
	 * video view, broadcasts START, hides the page-turn effect, starts playback and the seek-bar
	 * updates, and stops other music. After a completion it reloads the URI first. Exceptions are
	 * only logged, and under the new controller the hide thread is started once.
	 */
	@Override
	public void startVideo()
	{
		if(isDecodeFileSuccess){
			if(videoView==null){
				DebugMessage.informationLog(DEV, "startVideo", "videoView is null");
				initialVideoView();
			}

			try 
			{
				sendBookSyncMessage("START");
				// Only a non-PowerCam video whose attributes name PowerCamMode forwards the
				// command to imageSection.
				if(imageSection != null && attributeDictionary.containsKey("PowerCamMode") && PowerCamMode.equals("0"))
				{
					imageSection.syncPowerCamVideo("START");
				}

				if(Config.showPageTurnEffect){
					Main.controller.pageTurnEffrect.setVisibility(View.GONE);
				}
				DebugMessage.informationLog(DEV, "startVideo", "video starVideo");
				isPlaying = true;
				if(videoView != null){
					if(videoCompletionTAG){
						setVideoFirstFrame(false);   //播放影片在撥放影片第一張圖片會瞬間閃爍一下，將影片第一張頁面暫時移除
						setVideoURI();
						videoView.start();
					}else{
						setVideoFirstFrame(false);   //當點擊暫停播放影片第一頁移除
						videoView.start();
					}
					videoCompletionTAG = false;
				}
				if(Config.useVideoController && isSliderBar)
				{
					scrollBar.upDateSeekBar();
				}
				Main.controller.keepAllMusicAndStop();
			} 
			catch (Exception e)
			{
				DebugMessage.informationLog(DEV, "startVideo", "startVideo Error "+e.toString());
			}
			if(Config.newVideoController)
			{
				if(hideBarThread == null)
				{
					hideBarThread = new HideBarThread();
					hideBarThread.start();	
					finalTouchTime = System.nanoTime();
				}
			}
		}else{
			Toast.makeText(activity, Utility.getString("fileLoading", "檔案加載中請稍後") + "...", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Pauses without touching isPlaying, sync or music, so origin can pause after restoring while
	 * keeping the recorded state.
	 */
	public void pauseVideo()
	{
		DebugMessage.functionLog(DEV, "pauseVideo");
		if(videoView != null) videoView.pause();
	}
	/**
	 * Pauses rather than stopping, so the position is kept. It also clears isPlaying, broadcasts
	 * PAUSE and resumes other music.
	 */
	@Override
	public void stopVideo()
	{
		DebugMessage.functionLog(DEV, "stopVideo");
		if(videoView != null) videoView.pause();
		isPlaying = false;

		//Send screen synchronous message
		sendBookSyncMessage("PAUSE");
		
		if(imageSection != null && attributeDictionary.containsKey("PowerCamMode") && PowerCamMode.equals("0"))
		{
			imageSection.syncPowerCamVideo("PAUSE");
		}
		Main.controller.resumeAllMusic();
	}
	
	/**
	 * Releases the player and drops the view; startVideo rebuilds it on its next call.
	 */
	public void removeVideoView()
	{
		
		if(videoView != null)
		{
			videoView.stopPlayback();
			removeView(videoView);
			videoView = null;	
		}
	}
	
	/**
	 * Tears the object down: leaves full screen, stops the hide thread, stops playback and removes
	 * the video view, hides the remaining children, releases the scroll bar, and hides the center
	 * button and background.
	 */
	@Override
	public void release() 
	{
		DebugMessage.functionLog(DEV, "release");
		Main.controller.fullScreenView.setVisibility(View.GONE);
		Main.controller.fullScreenView.removeView(this);
		Main.controller.videoFullscreenMode = false;
		if(hideBarThread != null)
		{
			// Suspend before interrupting: an interrupt during sleep or wait ends the thread's
			// loop.
			hideBarThread.suspendThread();
			hideBarThread.interrupt();	
			hideBarThread = null;
			mHandler.removeCallbacks(hideBarThread);
		}
		if(videoView!=null)
		{	
			videoView.stopPlayback();
			removeView(videoView);
			videoView = null;
			// Runs only when a video view was present, hiding every child still attached, such as
			// the close and center buttons.
			for (int i = 0; i < getChildCount(); i++) 
			{
				getChildAt(i).setVisibility(GONE);
			}
		}
		
		if(Config.useVideoController)
		{
			if(isSliderBar && scrollBar != null)
			{
				scrollBar.release();
				removeView(scrollBar);
				scrollBar = null;
			}
			if(videoCloseBtn!=null)
			{
				videoCloseBtn = null;
			}
			if(centerButton!=null)
			{
				centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostart.png")));
				centerButton.setVisibility(View.GONE);
			}

			if(backgroundLayout!=null)
			{
				backgroundLayout.setVisibility(GONE);
			}
		
		}
		
	}
	
	/**
	 * Control strip laid out left to right. With the new controller, a 640-pixel width, ratio 1,
	 * gap 3 and a 35-pixel button give a seek bar of 640-(9+160+35) = 436 at left 83, the total
	 * time at 522 and the button at 605, ending at 640. The old controller just fills the bar with
	 * the seek bar.
	 */
	public class VideoScrollBar extends RelativeLayout
	{
		public TextView nowPlayTime;
		RelativeLayout.LayoutParams nowPlayTimeParam;
		public TextView allTime;
		RelativeLayout.LayoutParams allTimeParam;
		public SeekBar seekBar;
		RelativeLayout.LayoutParams seekBarParam;
		RelativeLayout.LayoutParams btnFullScreenParams;
		RelativeLayout.LayoutParams PauseParam;
		RelativeLayout.LayoutParams StopParam;
		int ButtonWidth,ButtonHeight,unitWidth;
		
		int pausebtnSize = 0;
		int seekBarWidth = 400;
		int TimeTextWidth = 80;
		RelativeLayout.LayoutParams ScrollBarParam = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		public OnClickListener btnFullScreenListener = new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				videoDoubleClick();
			}
		};
		
		int textSize;
		public VideoScrollBar(Context context,int width,int height,int X,int Y)
		{
			super(context);
			
			setBackgroundColor(Color.BLACK);
			setLayoutParams(ScrollBarParam);
			if(Config.platForm== GlobalSetting.PlatForm.Phone){
				textSize = 16;
			}else{
				textSize = 20;
			}
			// TimeTextWidth is scaled once per bar, while gap stays unscaled.
			TimeTextWidth = (int)(TimeTextWidth*scaledRatio);
			if(Config.newVideoController)
			{
				
				ScrollBarParam.leftMargin = X;
				ScrollBarParam.topMargin = Y;
				// Alpha 150 on the black background lets the video show through, since the new
				// controller overlays the bar on the full-height video.
				getBackground().setAlpha(150);
				nowPlayTime = new TextView(context);
				nowPlayTime.setTextColor(Color.WHITE);
				nowPlayTime.setTextSize(textSize);
				nowPlayTime.setGravity(Gravity.CENTER);
				nowPlayTime.setText("00:00");
				nowPlayTimeParam = new RelativeLayout.LayoutParams(TimeTextWidth,scrollBarHeight);
				nowPlayTimeParam.leftMargin = 0;
				addView(nowPlayTime,nowPlayTimeParam);
				seekBar = new SeekBar(context);
				seekBarWidth = width - (gap*3+TimeTextWidth*2+fullScreenSize);
				seekBarParam = new RelativeLayout.LayoutParams(seekBarWidth,scrollBarHeight);
				seekBarParam.leftMargin = TimeTextWidth+gap;
				addView(seekBar,seekBarParam);
				allTime = new TextView(context);
				allTime.setTextSize(textSize);
				allTime.setTextColor(Color.WHITE);
				allTime.setGravity(Gravity.CENTER);
				// The video view has no source yet at this point; the update handler rewrites this
				// text on each changed tick.
				allTime.setText(ShowTime(videoView.getDuration()));
				allTimeParam = new RelativeLayout.LayoutParams(TimeTextWidth,scrollBarHeight);
				allTimeParam.leftMargin = TimeTextWidth+gap+seekBarWidth+gap;
				addView(allTime,allTimeParam);
				btnFullScreen = new ImageButton(context);
				btnFullScreen.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("videofullscreen.png")));
				btnFullScreenParams = new RelativeLayout.LayoutParams(fullScreenSize,fullScreenSize);
				btnFullScreenParams.leftMargin = TimeTextWidth+gap+seekBarWidth+gap+TimeTextWidth+gap;
				btnFullScreen.setLayoutParams(btnFullScreenParams);
				btnFullScreen.setOnClickListener(btnFullScreenListener);
				addView(btnFullScreen);
			}
			else
			{
				reScale(width, height, X, Y);
				seekBar = new SeekBar(context);
				seekBarParam = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				addView(seekBar,seekBarParam);
			}
			// Progress runs on a 0 to 1000 scale whatever the video length.
			seekBar.setMax(1000);
			seekBar.setOnSeekBarChangeListener(seekBarChangeEvent);
			seekBarHandler = new SeekBarHandler();
		}
		
		/**
		 * Cancels pending ticks so the update loop stops reading the video view.
		 */
		public void release()
		{
			seekBarHandler.removeCallbacks(SeekBarUpdater);
			seekBarHandler.removeMessages(0);
			if(Config.newVideoController)
			{
				removeAllViews();
			}
			
		}
		
		/**
		 * Repeats the constructor's layout arithmetic for a new width, so the two must change
		 * together. The new-controller branch needs the child params that only that constructor
		 * branch creates.
		 */
		public void reScale(int width,int height,int X,int Y)
		{
			if(Config.newVideoController)
			{
				
				SetSize(ScrollBarParam,width,height);
				SetMargin(ScrollBarParam,X,Y);		
				seekBarWidth = width - (gap*3+TimeTextWidth*2+fullScreenSize);
				SetSize(seekBarParam,seekBarWidth,height);
				SetMargin(seekBarParam,TimeTextWidth+gap,0);
				SetMargin(allTimeParam,TimeTextWidth+gap+seekBarWidth+gap,0);
				SetMargin(btnFullScreenParams,TimeTextWidth+gap+seekBarWidth+gap+TimeTextWidth+gap,0);
				
				
			}
			else 
			{
				unitWidth = width/3;
				ButtonWidth = height;
				ButtonHeight = height;
				SetSize(ScrollBarParam,width,height);
				SetMargin(ScrollBarParam,X,Y);
			}
			invalidate();
		}
		
		
		
		private void SetSize(RelativeLayout.LayoutParams Param,int width,int height)
		{
			Param.width = width;
			Param.height = height;
		}

		private void SetMargin(RelativeLayout.LayoutParams Param,int leftMargin,int topMargin)
		{
			Param.leftMargin = leftMargin;
			Param.topMargin = topMargin;
		}

		/**
		 * Converts milliseconds to mm:ss and drops whole hours: 3,725,000 ms is 3725 s, or 62
		 * minutes and 5 seconds, shown as "02:05".
		 */
		public String ShowTime(int timeMs)
		{
			int time = timeMs/1000;
			int minute = time/60;
			int second = time%60;
			minute %= 60;
			return String.format("%02d:%02d", minute,second);
		}
		
		public void upDateSeekBar()
		{
			try 
			{
				seekBarHandler.start();
			} 
			catch (Exception e) 
			{
				DebugMessage.errorLog(DEV, "SeekBarHandler.upDateSeekBar", "Exception = "+e.toString());
			}
			
		}
		
		public void stopSeekBar() 
		{
			seekBarHandler.stop();
		}
		
		/**
		 * Seek errors, such as a null video view, are ignored.
		 */
		public void playAtTime(int time)
		{
			DebugMessage.informationLog(DEV, "SeekBarHandler.playAtTime", "video jump to msec="+time);
			try 
			{
				videoView.seekTo(time);
			} 
			catch (Exception e) 
			{
			}
		}
	
		private SeekBarHandler seekBarHandler;
		
		/**
		 * Polls the player every 300 ms while started. Progress is in thousandths: 45,000 ms of
		 * 180,000 gives 250. Views change only when progress changes. The loop stops when progress
		 * reaches 1000, when stop is called, when the video view is gone, or when an exception
		 * skips the rescheduling.
		 */
		class SeekBarHandler extends Handler 
		{
			/**< 是否刷新進度條 */
			private boolean updateing = false;
			/**
			 * Set after a drag-seek while playing. The next three changed ticks then broadcast
			 * JUMP with the actual position, so receivers follow where playback landed.
			 */
			private boolean tempSync = false;
			private int count = 0;
		
			public void start()
			{
				updateing = true;
				sendEmptyMessage(0);
			}
			
			public void stop()
			{
				updateing = false;
			}	
			
			public void setTempSync()
			{
				tempSync = true;
			}
		
			int preProgress = -1;
		
			@Override
			public void handleMessage(Message msg) 
			{
				if(updateing && videoView != null)
				{
					try
					{
						int progress = (int) (videoView.getCurrentPosition() * 1000.0f / videoView.getDuration());
						if (progress != preProgress) 
						{
							DebugMessage.informationLog(DEV, "SeekBarHandler.handleMessage", "seekBar setProgress "+progress);
							seekBar.setProgress(progress);
							if(nowPlayTime != null) nowPlayTime.setText(ShowTime(videoView.getCurrentPosition()));
							if(allTime != null) allTime.setText(ShowTime(videoView.getDuration()));
							preProgress = progress;
							if(tempSync)
							{
								count++;
								if(count==3)
								{
									count  = 0;
									tempSync = false;
								}
								long videoTime = videoView.getCurrentPosition();
								if(nowPlayTime != null) nowPlayTime.setText(ShowTime(videoView.getCurrentPosition()));
								sendBookSyncMessage("JUMP:"+videoTime);
							}
						}
						if(progress != 1000) 
						{
							sendEmptyMessageDelayed(0, 300);
						}
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		
		/**
		 * Posts one tick and, under the new controller, refreshes both time texts.
		 */
		private Runnable SeekBarUpdater = new Runnable()
		{
			@Override
			public void run()
			{
				seekBarHandler.sendEmptyMessage(0);
				if(Config.newVideoController && videoView !=null)
				{
					nowPlayTime.setText(ShowTime(videoView.getCurrentPosition()));	
					allTime.setText(ShowTime(videoView.getDuration()));	
				}
			}
		};
		
		/**
		 * Dragging updates the label and broadcasts JUMP as the thumb moves, but the local seek
		 * only happens on release. For progress 500 of a 200,000 ms video the time is 100,000 ms,
		 * shown as "01:40".
		 */
		SeekBar.OnSeekBarChangeListener seekBarChangeEvent = new SeekBar.OnSeekBarChangeListener()
		{
			String functionName = "seekBarChangeEvent";
			
			/**< 當前播放狀態，是否在播放狀態 */
			private boolean currentPlaying;

			public void onStartTrackingTouch(SeekBar seekBar) 
			{
				currentPlaying = videoView.isPlaying();
			}

			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
			{
				if(Config.newVideoController)
				{
					if(fromUser)
					{
						finalTouchTime = System.nanoTime();
						DebugMessage.functionLog(DEV, "onProgressChanged");
						long videoTime = (long)((progress / 1000.0f) * videoView.getDuration());
						nowPlayTime.setText(ShowTime((int)(videoTime)));	
						sendBookSyncMessage("JUMP:"+videoTime);
						if(imageSection != null && attributeDictionary.containsKey("PowerCamMode") && PowerCamMode.equals("0"))
						{
							imageSection.syncPowerCamVideo("JUMP:"+videoTime);
						}
					}
				}
					
			}
			
			// If the video was playing when the drag started, the first frame is cleared and the
			// next ticks resynchronise the other devices.
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				int curMsec = (int)((seekBar.getProgress() / 1000.0f) * videoView.getDuration());
				DebugMessage.informationLog(DEV, functionName, "curMsec="+curMsec);
				videoView.seekTo(curMsec);
				if(currentPlaying)
				{
					DebugMessage.informationLog(DEV, functionName, "seekBarChangeEvent currentPlaying");
					setVideoFirstFrame(false);
					seekBarHandler.setTempSync();
				}
				else
				{
					DebugMessage.informationLog(DEV, functionName, "seekBarChangeEvent pause");
				}
			}
		};
		
	}
	
	/**
	 * Returns whether playback was started. While decryption runs it returns false, and
	 * decodeFileHandler calls it again once the file is ready. Under the new controller it also
	 * hides the controls.
	 */
	@Override
	public boolean AutoPlay() {
		if(isDecodeFileSuccess){
			DebugMessage.functionLog(DEV, "AutoPlay");
			if(Config.newVideoController)
			{
				if(AutoPlay)
				{
					Main.controller.keepAllMusicAndStop();
					startVideo();
					mHandler.sendEmptyMessage(msg_InVisible);
					return true;
				}
				DebugMessage.functionLog(DEV, "Not AutoPlay");
				return false;
			}
			if(AutoPlay)
			{
				Main.controller.keepAllMusicAndStop();
				startVideo();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Flag 1 plays; any other value pauses a playing video. Under the new controller a video
	 * already marked as playing is not restarted, but the controls are still hidden.
	 */
	public void playVideo(int flag)
	{
		DebugMessage.informationLog(DEV, "playVideo", "playVideo "+flag);
		if(Config.newVideoController)
		{
			if(flag == 1)
			{
				DebugMessage.informationLog(DEV, "playVideo", "isPlaying = "+isPlaying);
				if(!isPlaying)
				{
					Main.controller.keepAllMusicAndStop();
					startVideo();
				}
				mHandler.sendEmptyMessage(msg_InVisible);
			}
			else 
			{
				if(videoView != null && videoView.isPlaying())
				{
					stopVideo();
				}
			}
		}
		else 
		{
			if(flag == 1)
			{
				Main.controller.keepAllMusicAndStop();
				startVideo();
			}
			else
			{
				if(videoView != null && videoView.isPlaying())
				{
					stopVideo();
				}
			}
		}
	}
	
	/**
	 * Video view whose size comes only from setSize. onMeasure ignores the specs and reports Width
	 * x Height, which is 0x0 until setSize runs, so callers must set it before layout.
	 */
	public class ScaleVideoView extends VideoView
	{
		private int Height;
		private int Width;

		public ScaleVideoView(Context context)
		{
			super(context);
		}

		public void setSize(int width,int height)
		{
			Width=width;
			Height=height;
		}
	    @Override
	    protected void onMeasure(int widthSpec, int heightSpec)
	    {
	        setMeasuredDimension(Width, Height);
	    }
	   
	}
	
	/**
	 * Fires when the source is ready. If playback was requested, it clears the first frame and
	 * records a TinCan Play event.
	 */
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) 
	{
		DebugMessage.functionLog(DEV, "onPrepared");
		if(isPlaying)
		{
			setVideoFirstFrame(false);
			upLoadTinCanRecode("Play");
		}
	}
	
	/**
	 * Must be called before parseXml() to affect the computed position.
	 */
	public void setOutXY(double outX, double outY) 
	{
		this.outX = outX;
		this.outY = outY;
	}
	
	//Send screen synchronous message
		public void sendBookSyncMessage(String param)
		{
			// Sends only when screen sync is on and this device is a sender or observable. Inside
			// an introduction view the message is "identifier:param", otherwise
			// "page,identifier,param": page 3, identifier v1 and JUMP:12000 give
			// "3,v1,JUMP:12000".
			if(Config.screenSynchronousEnable && (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable))
			{
				if (introductionViewVer3 != null) 
				{
					DebugMessage.informationLog(DEV, "sendBookSyncMessage", "introductionViewVer3 "+identifier+":"+param);
					introductionViewVer3.sendBookSyncMessage(identifier+":"+param);		
				}
				else
				{
					DebugMessage.informationLog(DEV, "sendBookSyncMessage", "screenSynchronousEnable "+page+","+identifier+","+param);
					Main.controller.sendBookSyncMessage(page+","+identifier+","+param);	
				}
			}
		}
		private float scaledRatio=1;
		/**
		 * Creates the shared uploader on first use and reads duration and position from the video
		 * view, which must exist. The record key is "Videos" plus the state, such as "VideosPlay".
		 */
		private void upLoadTinCanRecode(String state)
		{
			if(Config.TinCanRecode)
			{
				if(Main.controller.tinCanUpLoader==null)
				{
					Main.controller.tinCanUpLoader = new TinCanUpLoader(activity);
				}

				int totalTime = videoView.getDuration();
				int currentTime = videoView.getCurrentPosition();

				VideoJsonObject object = new VideoJsonObject(state, totalTime, currentTime, Main.controller.CurrentSlice);
				Main.controller.tinCanUpLoader.upLoadRecode("Videos"+state, object);
			}
		}

		/**
		 * Replays a remote command. JUMP takes the number after the last colon, parsed as a double
		 * and truncated, so "JUMP:1500.7" seeks to 1500. START plays, then seeks if a time
		 * follows; a bare START throws on split[1], which is caught. FULLSCREEN_MODE enters full
		 * screen without checking the mode, while NORMAL_MODE acts only in full screen.
		 */
		@Override
		public void startSync(String param) 
		{
			DebugMessage.informationLog(DEV, "startSync", "params="+param);
			if (param.indexOf("JUMP") != -1) 
			{
				int videoTime = (int)Double.parseDouble(param.substring(param.lastIndexOf(":")+1, param.length()));
				scrollBar.playAtTime(videoTime);
			}
			else if(param.startsWith("START"))
			{
				playVideo(1);
				try
				{
					String[] split = param.split(":");
					int videoTime = Integer.parseInt(split[1]);
					scrollBar.playAtTime(videoTime);
				}
				catch (Exception e) 
				{
				}
			}		
			else if(param.equals("PAUSE"))
			{
				stopVideo();
			}
			else if(param.equals("FULLSCREEN_MODE"))
			{
				Main.controller.videoFullscreenMode = true;
				if(Config.newVideoController)
				{
					btnFullScreen.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videorestoresize.png")));
				}
				fullScreenLevelOne();

			}
			else if(param.equals("NORMAL_MODE") && videoFullScreenMode == GlobalSetting.VideoFullScreenMode.fullScreenLevelOne)
			{	
				Main.controller.videoFullscreenMode = false;
				if(Config.newVideoController)
				{
					btnFullScreen.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videofullscreen.png")));
				}
				origin();

			}
		}

		@Override
		public boolean isPowerCam()
		{
			if(PowerCamMode.equals("1"))
			{
				return true;
			}
			return false;
		}

		/**
		 * Defaults to 0 without a LayerIndex key; a non-integer value throws
		 * NumberFormatException.
		 */
		@Override
		public int getLayerIndex() 
		{
			if(attributeDictionary.containsKey("LayerIndex"))
			{
				return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
			}
			return 0;
		}
		
		private int keepPosition;
		private boolean keepIsPlaying;
		private boolean hasVideoView;
		/**
		 * Saves the position and playing state, releases the player, removes the view and stops
		 * the hide thread. hasVideoView records whether there is anything for resumeState to
		 * rebuild.
		 */
		public void keepState()
		{
			if(videoView != null)
			{
				hasVideoView = true;
				if(videoView.isPlaying()==true)//若影片正在撥放
				{
					videoView.pause();
					keepPosition = videoView.getCurrentPosition();
					keepIsPlaying = true;
				}
				else
				{
					keepPosition = videoView.getCurrentPosition();
					keepIsPlaying = false;
				}
				videoView.stopPlayback();
				removeView(videoView);
				videoView = null;
				if(hideBarThread != null)
				{
					hideBarThread.suspendThread();
					hideBarThread.interrupt();	
					hideBarThread = null;
					mHandler.removeCallbacks(hideBarThread);
				}
			}
			else 
			{
				hasVideoView = false;
			}
		}
		
		/**
		 * Rebuilds through initialVideoView, seeks to the saved position and restarts if it was
		 * playing. The scroll bar and center button are raised because the new video view was
		 * added after them.
		 */
		public void resumeState()
		{
			if(hasVideoView)
			{	
				initialVideoView();
				if(keepIsPlaying)
				{
					videoView.seekTo(keepPosition);
					setVideoFirstFrame(false);
					videoView.start();
				}
				else
				{
					videoView.seekTo(keepPosition);
				}
				if(scrollBar!=null)
				{
					scrollBar.bringToFront();
				}
				if(centerButton!=null)
				{
					centerButton.bringToFront();
				}
			}
		}

}
