/*
 * A draggable floating panel, built in code on a RelativeLayout, that shows a remote user's video,
 * the local camera preview and microphone state, and an expandable list of online users. It does
 * no networking itself. Every start, stop, request and conversation step is sent as a broadcast
 * Intent to the action Config.PackageName + "SERVICE_RECEIVER", with a Bundle key naming the
 * command. Results come back through public methods such as updateList, updateVideoData and the
 * receiveConversation family. GlobalSetting.screenSynState decides whether this device acts as
 * sender, running its own camera and audio, or as receiver listening to a selected user, and
 * GlobalSetting.currentStreamUID records whose stream is being watched. Layout sizes are fixed
 * pixel values that are doubled on high-density screens, and the panel grows downward while the
 * user list is shown.
 */
package jalsanor.hamastars.ebook.synchronism;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Window.CustomWindow;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.MessageDataType;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlatForm;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSynState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSyncMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting.StreamSyncState;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class WebCamView extends RelativeLayout{
	/**
	 * Log tag for the view and stream calls; the conversation methods log under "Conversation"
	 * instead.
	 */
	final String DEV="WebCamView";
	
	Context context;
	/**
	 * Gates creation of the AudioSender in startAudio and the stopRecord call in stopAudio.
	 */
	boolean useAudio = true; 
	/**
	 * Handed to every new CameraSurfaceView and AudioSender, so both outgoing streams use the same
	 * configured port.
	 */
	public int port = Config.screenSyncHostPort;
	boolean autoListenSenderTAG = false;
	boolean autoListenConfig = true;
	AudioSender audioSender;
	AudioReceiver audioReceiver;
	RelativeLayout.LayoutParams thisLayoutParams;
	private RelativeLayout.LayoutParams baseLayoutParams;
	RelativeLayout.LayoutParams simpleCameraParams;
	RelativeLayout.LayoutParams videoImageParams;
	RelativeLayout cameraBackGround;
	RelativeLayout buttonLayout;
	ScrollView videoListScrollView;
	LinearLayout contentLayout;
	RelativeLayout listLayout;
	RelativeLayout listTitleLayout;
	TextView listTitleTextView;
	RelativeLayout senderRelativeLayout;
	/**
	 * Rebuilt from scratch on every non-empty updateList and never holds the device's own UID.
	 * getItemLayoutByID, clearChoiceState and the receiver-closing loops all walk it, so they only
	 * see rows from the latest list.
	 */
	ArrayList<ItemLayout> ItemLayoutList = new ArrayList<ItemLayout>();
	AlertDialog conversationRequestDialog;
	AlertDialog sendConversationRequestDialog;
	
	/**
	 * Base pixel sizes for screens under 320 dpi, which highResolutionFix doubles otherwise. With
	 * these defaults the panel without the list is 310 by 309: 308+2 wide and 230+30+11+38 high.
	 */
	int videoWidth = 308;
	int videoHeight = 230;
	float ratio = 1.1f;
	int topPadding = 30;
	int leftPadding = 5;
	int rightPadding = 5;
	int bottomPadding = 11;
	int buttonSectionHeight = 38;
	int listRoeHeight = 40;
	int listHeight = 160;
	int listTitleBarHeight = 30;
	int border = 1;
	
	/**
	 * Fractions of the panel width for the five list columns, summing to 1.0. innerTitle
	 * multiplies them by thisLayoutParams.width to size and place the header cells.
	 */
	float column1Rate = 0.15f;
	float column2Rate = 0.15f;
	float column3Rate = 0.4f;
	float column4Rate = 0.15f;
	float column5Rate = 0.15f;
	
	/**
	 * Each of isRequesting, showListTAG, videoStartTAG and audioStartTAG selects the on or off
	 * image of one button in buttonImageControl. That method must run after any change for the
	 * toolbar to match.
	 */
	boolean isRequesting = false;
	boolean showListTAG = false;
	boolean senderTAG = false;
	boolean videoStartTAG = false;
	boolean audioStartTAG = false;
	/**
	 * Read by stopPunchingThread, which only asks the service to stop hole punching while both are
	 * false.
	 */
	public boolean videoReceiverTAG = false;
	public boolean audioReceiverTAG = false;
	
	String senderUID= null;//目前ScreenSync是由誰主持的UID
	ImageView changeCamPosButton;
	
	/**
	 * Holds 0 or 1 exactly as passed to startCamera; cameraPositionListener flips between the two.
	 */
	int cameraPosition = 0;
	
	ArrayList<HashMap<String, String>> list;
	private CustomWindow baseLayout;
	TextView titleName;
	ImageView showListButton;
	ImageView requestSyncButton;
	ImageView videoImageView;
	ImageView videoButton;
	ImageView audioButton;
	ImageView closeButton;
	/**
	 * The row currently being listened to. updateList recreates every row and marks the one whose
	 * UID matches this item as selected, so the choice survives a list refresh even though the
	 * object is replaced.
	 */
	public ItemLayout currentSelectedItem = null;
	CameraSurfaceView simpleCamera;
	//Bitmaps

	Bitmap showlistBitmap1;
	Bitmap showlistBitmap2;
	Bitmap requestSyncBitmap1;
	Bitmap requestSyncBitmap2;
	Bitmap videoImageBitmap1;
	Bitmap videoImageBitmap2;
	Bitmap micBitmap1;
	Bitmap micBitmap2;
	Bitmap cameraBitmap;
	Bitmap closeBitmap;
	Button audioRecButton;
	Button videoRecButton;
	Bitmap receiverBitmap;
	
	Bitmap transParent;
	/**
	 * Self reference used by the anonymous listeners and MoveListener. release sets it to null,
	 * after which updateBaseView skips requestLayout.
	 */
	public WebCamView thisView;
	LinearLayout buttonRecLayout;
	float titleTextSize ;//標題(線上人數)字體大小
	int stateImageSize ;//數位訊號圖像大小
	int deviceImageW ;//裝置圖像大小
	int deviceImageH ;//裝置圖像大小
	final int txtSize = 16;
	/**
	 * The build steps depend on each other. Sizes are doubled before any LayoutParams exist,
	 * initialBase creates baseLayoutParams, which the later sections read, and bitmaps load before
	 * the buttons that display them. Only after all views exist can buttonImageControl and
	 * senderChanged touch them.
	 */
	public WebCamView(Context context) {
		super(context);
		this.context = context;
		thisView = this;
		// Cleared here because senderChanged only assigns currentStreamUID while it is null, and
		// it is called below with null, so a new panel starts with no stream source.
		GlobalSetting.currentStreamUID= null;//目前正在看的串流來源，只有單一個
		if(Config.platForm==PlatForm.Phone)
		{
			titleTextSize = 14.0f/Config.scaledTextValue;
			stateImageSize = 24;
			deviceImageW = 22;
			deviceImageH = 22;
		}
		else
		{
			titleTextSize = 14.0f/Config.scaledTextValue;
			stateImageSize = 24;//數位訊號圖像大小
			deviceImageW = 22;//裝置圖像大小
			deviceImageH = 22;//裝置圖像大小
		}
		autoListenSenderTAG = true;
		highResolutionFix();
		initialBitmap();
		initialBase();
		initailVideoSection();
		initailButtonSection();
		initialListView();
		buttonImageControl();
		this.setOnTouchListener(new MoveListener());
		// The UDP service and hole punching are requested at construction. release stops both, and
		// stopPunchingThread skips the stop while a receiver flag is set.
		startUDPService();
		startPunchingThread();
		
		// With single-threaded audio configured, the shared audio receiver is started through the
		// service here; release sends the matching "End" regardless of this setting.
		if(Config.multiThreadAudioStream==false)
		{
			Intent intent = new Intent( Config.PackageName + "SERVICE_RECEIVER");
			final Bundle b = new Bundle();
			b.putString("AudioReceiver", "Start");
			intent.putExtras(b);
			((Activity)context).sendBroadcast(intent);
		}
		
		// Runs last because it brings views to the front and starts or stops the camera and audio
		// according to screenSynState.
		senderChanged(null);

	}

	/**
	 * Doubles every pixel dimension once on screens of 320 dpi or more. It must run before
	 * initialBase and the other layout builders, because they read these fields.
	 */
	private void highResolutionFix()
	{
		if(Config.device_screenLayoutDpi< 320)
		{
			//dip no need to 2x
			return;
		}
		
		// Example: videoWidth 308 becomes 616 and listHeight 160 becomes 320; the layout builders
		// use a matching deviceScale of 2 for their own literal offsets.
		final int dpiScale  = 2;
		videoWidth = videoWidth*dpiScale;
		videoHeight = videoHeight*dpiScale;
		topPadding = topPadding*dpiScale;
		leftPadding = leftPadding*dpiScale;
		rightPadding = rightPadding*dpiScale;
		bottomPadding = bottomPadding*dpiScale;
		buttonSectionHeight = buttonSectionHeight*dpiScale;
		listRoeHeight = listRoeHeight*dpiScale;
		listHeight = listHeight*dpiScale;
		listTitleBarHeight = listTitleBarHeight*dpiScale;
		border = border*dpiScale;
		
		stateImageSize = stateImageSize*dpiScale;
		deviceImageW = deviceImageW*dpiScale;
		deviceImageH = deviceImageH*dpiScale;
	}
	/**
	 * Drops any outgoing camera and audio, then asks for a fresh user list so updateList can
	 * restore the rows.
	 */
	public void reset()
	{
		stopAudio();
		stopCamera();
		sendListRequest();
	}
	/**
	 * Re-applies local capture state after the host changes. As sender it shows the local camera
	 * area, starts any camera or audio not yet running, cancels a pending host request and drops
	 * the selected remote stream. Otherwise it shows the remote video view and stops local
	 * capture. In both cases it requests a new list.
	 */
	public void senderChanged(String uid)
	{
		Log.d(DEV,"senderChanged "+uid);
		if(GlobalSetting.screenSynState==ScreenSynState.screenSynStateSender)
		{
			// The camera area and the remote video view share the same LayoutParams and overlap,
			// so bringToFront decides which one is visible.
			cameraBackGround.bringToFront();
			if(videoStartTAG==false)startCamera(0);
			if(audioStartTAG==false)startAudio();
			videoImageView.setBackgroundColor(Color.TRANSPARENT);
			isRequesting = false;
			requestSyncButton.setImageBitmap(requestSyncBitmap1);
			currentSelectedItem = null;
			// Video must be closed before audio, because closeAudioReceiver clears each item's
			// userSelected flag, which closeVideoReceiver uses to find the streams to close.
			closeVideoReceiver();
			closeAudioReceiver();
		}
		else
		{
			videoImageView.bringToFront();
			stopCamera();
			stopAudio();
		}
		
		// A non-null uid only takes effect when no stream source is set yet; an existing
		// currentStreamUID is kept.
		if(GlobalSetting.currentStreamUID==null) GlobalSetting.currentStreamUID= uid;//目前正在看的串流來源，只有單一個
		sendListRequest();
	}
	/**
	 * Loads the toolbar and close bitmaps once. buttonImageControl swaps between the on and off
	 * pairs, and release recycles most of them.
	 */
	private void initialBitmap()
	{
		showlistBitmap1 = LoadAssetsImage.loadBitmap("video/video_showlist_off.png");
		showlistBitmap2 = LoadAssetsImage.loadBitmap("video/video_showlist_on.png");
		requestSyncBitmap1 = LoadAssetsImage.loadBitmap("video/requestsync_off.png");
		requestSyncBitmap2 = LoadAssetsImage.loadBitmap("video/requestsync_on.png");
		videoImageBitmap1 = LoadAssetsImage.loadBitmap("video/video_image_off.png");
		videoImageBitmap2 = LoadAssetsImage.loadBitmap("video/video_image_on.png");
		micBitmap1 = LoadAssetsImage.loadBitmap("video/video_mic_off.png");
		micBitmap2 = LoadAssetsImage.loadBitmap("video/video_mic_on.png");
		cameraBitmap = LoadAssetsImage.loadBitmap("video/video_camera_ori.png");
		closeBitmap = LoadAssetsImage.loadBitmap("video/video_close.png");
		transParent = LoadAssetsImage.loadBitmap("transparent.png");
	}
	/**
	 * Sizes the outer panel and the CustomWindow frame to the same width and height, then adds the
	 * close button and the online-count title on top of the frame.
	 */
	private void initialBase()
	{
		final int deviceScale = Config.device_screenLayoutDpi < 320 ? 1 : 2;
		//底層View
		thisLayoutParams = new RelativeLayout.LayoutParams(videoWidth + 2*deviceScale, videoHeight + topPadding + bottomPadding + buttonSectionHeight);
		// Example at deviceScale 1: a 310 by 309 panel on a 1280 by 800 screen gets leftMargin
		// 1280-310-50 = 920 and topMargin (800-309)/2 = 245. At deviceScale 2 the vertical gap is
		// divided by 4.
		thisLayoutParams.leftMargin = Config.ScreenWidth - thisLayoutParams.width - (deviceScale*50);
		thisLayoutParams.topMargin = (Config.ScreenHeight - thisLayoutParams.height)/(2*deviceScale);
		setLayoutParams(thisLayoutParams);
		setBackgroundColor(Color.TRANSPARENT);
		
		//視區Layout
		baseLayout = new CustomWindow(context);
		baseLayout.setPand(leftPadding, topPadding, rightPadding, bottomPadding);
		baseLayout.setWindowSize(videoWidth + 2*deviceScale, videoHeight + topPadding + bottomPadding + buttonSectionHeight);
		baseLayoutParams = new RelativeLayout.LayoutParams(videoWidth + 2*deviceScale, videoHeight + topPadding + bottomPadding + buttonSectionHeight);
		baseLayout.setLayoutParams(baseLayoutParams);
		buildCustomWindowBG(baseLayout);
		this.addView(baseLayout);
		
		
		//關閉按鈕
		Button but = new Button(context);
		but.setBackgroundDrawable(new BitmapDrawable(closeBitmap));
		RelativeLayout.LayoutParams butParams = new RelativeLayout.LayoutParams(20*deviceScale, 20*deviceScale);
		// Places the 20 by 20 close button 33 pixels in from the right edge; for a 310-wide panel
		// that is x = 277, y = 3.
		butParams.leftMargin = baseLayoutParams.width - 33*deviceScale;
		butParams.topMargin = 3*deviceScale;
		but.setOnClickListener(closeListener);
		this.addView(but,butParams);
		
		//左上角開會人數
		titleName = new TextView(context);
		titleName.setText("線上人數");
		titleName.setTextSize(txtSize);
		titleName.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nameParams.leftMargin = 10*deviceScale;
		nameParams.topMargin = 4*deviceScale;
		this.addView(titleName, nameParams);
	}
	private void initailVideoSection()
	{
		final int deviceScale = Config.device_screenLayoutDpi < 320 ? 1 : 2;
		// The local preview is a quarter-size inset in the bottom-right corner of the video area.
		// At base sizes it is 77 by 57, at leftMargin 310-2-77 = 231 and topMargin 30+172 = 202.
		simpleCameraParams = new RelativeLayout.LayoutParams(videoWidth/4, videoHeight/4);
		simpleCameraParams.leftMargin = baseLayoutParams.width-2*deviceScale - videoWidth/4;
		simpleCameraParams.topMargin = topPadding + videoHeight*3/4;
		videoImageParams  = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
		videoImageParams.leftMargin = 1*deviceScale;
		videoImageParams.topMargin = topPadding;
		
		cameraBackGround = new RelativeLayout(context);
		// Sets the waiting image; startAudio and stopAudio later swap this background between the
		// speaking and waiting images.
		initialImgCapture();
		this.addView(cameraBackGround,videoImageParams);
		
		// Added after cameraBackGround with the same params, so by default it sits on top.
		// updateVideoData draws decoded frames into it.
		videoImageView  =new ImageView(context);
		videoImageView.setBackgroundColor(Color.TRANSPARENT);
		this.addView(videoImageView,videoImageParams);
	}
	/**
	 * Builds the toolbar strip under the video area, holding five image buttons spread at fifths
	 * of the panel width.
	 */
	private void initailButtonSection()
	{
		final int deviceScale = Config.device_screenLayoutDpi < 320 ? 1 : 2;
		//底部按鈕區
		buttonLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(baseLayoutParams.width, buttonSectionHeight);
		layoutParams.topMargin = topPadding + videoHeight;
		layoutParams.leftMargin = 1*deviceScale;
		buttonLayout.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("video/video_tool_bg.png")));
		this.addView(buttonLayout, layoutParams);
		//按鈕佈局參數
		RelativeLayout.LayoutParams showlistParams = new RelativeLayout.LayoutParams(45*deviceScale, 31*deviceScale);
		RelativeLayout.LayoutParams syncParams = new RelativeLayout.LayoutParams(45*deviceScale, 31*deviceScale);
		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(45*deviceScale, 31*deviceScale);
		RelativeLayout.LayoutParams micParams = new RelativeLayout.LayoutParams(45*deviceScale, 31*deviceScale);
		RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(45*deviceScale, 31*deviceScale);
		
		showlistParams.topMargin = 2*deviceScale;
		syncParams.topMargin = 2*deviceScale;
		videoParams.topMargin = 2*deviceScale;
		micParams.topMargin = 2*deviceScale;
		cameraParams.topMargin = 2*deviceScale;
		

		// For a 310-wide strip the buttons start at x = 0, 62, 124, 186 and 248; the first has no
		// leftMargin, so it sits at 0.
		syncParams.leftMargin = layoutParams.width/5;
		videoParams.leftMargin = layoutParams.width/5 *2;
		micParams.leftMargin = layoutParams.width/5 *3;
		cameraParams.leftMargin = layoutParams.width/5 *4;
		//Button
		{
			showListButton = getButton(showlistBitmap1,showlistParams);
			requestSyncButton = getButton(requestSyncBitmap1,syncParams);
			videoButton = getButton(videoImageBitmap1,videoParams);
			audioButton = getButton(micBitmap1,micParams);
			changeCamPosButton = getButton(cameraBitmap,cameraParams);
		}
		//listener
		{
			showListButton.setOnClickListener(showListBtnListener);
			requestSyncButton.setOnClickListener(requestSyncBtnListener);
			videoButton.setOnClickListener(videoBtnListener);
			audioButton.setOnClickListener(audioBtnListener);
			changeCamPosButton.setOnClickListener(cameraPositionListener);
		}
		buttonLayout.addView(showListButton);
		buttonLayout.addView(requestSyncButton);
		buttonLayout.addView(videoButton);
		buttonLayout.addView(audioButton);
		buttonLayout.addView(changeCamPosButton);
	}
	/**
	 * Builds the user list under the toolbar: a fixed header row above a ScrollView whose vertical
	 * LinearLayout receives one ItemLayout per user.
	 */
	private void initialListView()
	{
		//列表視區
		listLayout  =new RelativeLayout(context); 
		videoListScrollView = new ScrollView(context);
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		videoListScrollView.setBackgroundColor(Color.WHITE);
		
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(baseLayoutParams.width - border*2, listHeight + listTitleBarHeight);
		scrollParams.leftMargin = border;
		// At base sizes the list starts at 30+230+38 = 298, directly below the toolbar.
		scrollParams.topMargin = topPadding + videoHeight + buttonSectionHeight;
		scrollParams.bottomMargin  = -2147483647;
		
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(baseLayoutParams.width - border*2, listTitleBarHeight);
		titleParams.topMargin = 0;
		titleParams.bottomMargin  = -2147483647;
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(baseLayoutParams.width - border*2, listHeight);
		contentParams.topMargin = listTitleBarHeight;
		listTitleLayout = new RelativeLayout(context);
		listTitleLayout.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("video/video_listbg.png")));
		innerTitle();
		listLayout.addView(listTitleLayout,titleParams);
		listLayout.addView(videoListScrollView,contentParams);
		videoListScrollView.addView(contentLayout);
		this.addView(listLayout,scrollParams);
		// Hidden until updateList receives a non-empty list; the panel height only grows when
		// updateBaseView(true) runs.
		listLayout.setVisibility(GONE);
	}
	
	
	/**
	 * Tears down the streams and the service threads and recycles the shared bitmaps. After this
	 * call buttonImageControl must not run again, because it would set recycled bitmaps on the
	 * buttons.
	 */
	public void release()
	{
		// Cleared first so that a late updateBaseView no longer triggers a layout pass on this
		// detached view.
		thisView = null;
		stopCamera();
		stopAudio();
		
		stopPunchingThread();
		closeVideoReceiver();
		closeAudioReceiver();
		stopUDPService();
		
		Intent intent = new Intent( Config.PackageName + "SERVICE_RECEIVER");
		final Bundle b = new Bundle();
		b.putString("AudioReceiver", "End");
		intent.putExtras(b);
		((Activity)context).sendBroadcast(intent);
		//Release bitmap
		{
			
			showlistBitmap1.recycle();
			showlistBitmap2.recycle();
			micBitmap1.recycle();
			micBitmap2.recycle();
			videoImageBitmap1.recycle();
			videoImageBitmap2.recycle();
			cameraBitmap.recycle();
			closeBitmap.recycle();
		}
		
	}
	/**
	 * Switches the panel between its short form and the form that includes the list. The same
	 * height is written into the outer params, the frame size and the frame params, and the frame
	 * backgrounds are rebuilt to fit.
	 */
	private void updateBaseView(boolean hasList)
	{
		Log.i(DEV,"updateBaseView");
		if(hasList)
		{
			Log.d(DEV,"updateBaseView hasList");
			// Example at base sizes: 230+30+11+38 = 309 without the list, plus 160+30 = 499 with
			// it.
			thisLayoutParams.height = videoHeight + topPadding + bottomPadding + buttonSectionHeight + listHeight + listTitleBarHeight;
		}else
		{
			Log.d(DEV,"updateBaseView noList");
			thisLayoutParams.height = videoHeight + topPadding + bottomPadding + buttonSectionHeight;
		}
		
		baseLayout.setWindowSize(videoWidth + 2, thisLayoutParams.height);
		baseLayoutParams.height = thisLayoutParams.height;
		buildCustomWindowBG(baseLayout);
		if(thisView!=null)thisView.requestLayout();
	}
	/**
	 * Builds the five header cells with a "|" divider after the first four. Widths come from the
	 * column rates, and each cell's left edge is the previous cell's left edge plus its width.
	 */
	private void innerTitle()
	{
		TextView tv0  =  new TextView(context);
		tv0.setText("項次");
		tv0.setTextColor(Color.BLACK);
		tv0.setTextSize(txtSize);
		tv0.setGravity(Gravity.CENTER);
		TextView tv0_1  =  new TextView(context);
		tv0_1.setText("|");
		tv0_1.setTextColor(Color.BLACK);
		tv0_1.setTextSize(txtSize);
		tv0_1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		TextView tv1  =  new TextView(context);
		tv1.setText("載具");
		tv1.setTextColor(Color.BLACK);
		tv1.setTextSize(txtSize);
		tv1.setGravity(Gravity.CENTER);
		TextView tv1_1  =  new TextView(context);
		tv1_1.setText("|");
		tv1_1.setTextColor(Color.BLACK);
		tv1_1.setTextSize(txtSize);
		tv1_1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		TextView tv2  =  new TextView(context);
		tv2.setText("帳號");
		tv2.setTextColor(Color.BLACK);
		tv2.setTextSize(txtSize);
		tv2.setGravity(Gravity.CENTER);
		TextView tv2_1  =  new TextView(context);
		tv2_1.setText("|");
		tv2_1.setTextColor(Color.BLACK);
		tv2_1.setTextSize(txtSize);
		tv2_1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		TextView tv3  =  new TextView(context);
		tv3.setText("發言");
		tv3.setTextColor(Color.BLACK);
		tv3.setTextSize(txtSize);
		tv3.setGravity(Gravity.CENTER);
		TextView tv3_1  =  new TextView(context);
		tv3_1.setText("|");
		tv3_1.setTextColor(Color.BLACK);
		tv3_1.setTextSize(txtSize);
		tv3_1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		TextView tv4  =  new TextView(context);
		tv4.setText("狀態");
		tv4.setTextColor(Color.BLACK);
		tv4.setTextSize(txtSize);
		tv4.setGravity(Gravity.CENTER);
		
		int layoutWidth = thisLayoutParams.width;
		// For a 310-wide panel the widths are 46, 46, 124, 46 and 46 and the left edges are 0, 46,
		// 92, 216 and 262; the int casts truncate 46.5 and 124.0.
		RelativeLayout.LayoutParams tvParams0  = new RelativeLayout.LayoutParams((int)(layoutWidth*(column1Rate)), listRoeHeight);
		tvParams0.leftMargin = 0;
		
		RelativeLayout.LayoutParams tvParams1  = new RelativeLayout.LayoutParams((int)(layoutWidth*(column2Rate)), listRoeHeight);
		tvParams1.leftMargin = tvParams0.leftMargin + tvParams0.width;
		
		RelativeLayout.LayoutParams tvParams2  = new RelativeLayout.LayoutParams((int)(layoutWidth*(column3Rate)), listRoeHeight);
		tvParams2.leftMargin = tvParams1.leftMargin + tvParams1.width;
		
		RelativeLayout.LayoutParams tvParams3  = new RelativeLayout.LayoutParams((int)(layoutWidth*(column4Rate)), listRoeHeight);
		tvParams3.leftMargin = tvParams2.leftMargin + tvParams2.width;
		
		RelativeLayout.LayoutParams tvParams4  = new RelativeLayout.LayoutParams((int)(layoutWidth*(column5Rate)), listRoeHeight);
		tvParams4.leftMargin = tvParams3.leftMargin + tvParams3.width;
		
		listTitleLayout.addView(tv0, tvParams0);
		// Each divider reuses its column's params and is right-aligned, so it draws at that
		// column's right edge.
		listTitleLayout.addView(tv0_1, tvParams0);
		listTitleLayout.addView(tv1, tvParams1);
		listTitleLayout.addView(tv1_1, tvParams1);
		listTitleLayout.addView(tv2, tvParams2);
		listTitleLayout.addView(tv2_1, tvParams2);
		listTitleLayout.addView(tv3, tvParams3);
		listTitleLayout.addView(tv3_1, tvParams3);
		listTitleLayout.addView(tv4, tvParams4);
		
	}
	
	/**
	 * Looks up the "UserName" of the first list entry whose "UID" equals ID. It returns null when
	 * no list has arrived or the list is empty, and "" when the list has entries but none match.
	 */
	public String getUserNameByID(String ID)
	{
		Log.d(DEV,"Search ID = "+ID);
		if(list!=null&&list.size()!=0)
		{
			Log.d(DEV,"list size = "+list.size());
			for(int i = 0 ; i < list.size() ; i++)
			{
				Log.d(DEV,"list.ID = "+list.get(i).get("UID"));
				if(list.get(i).get("UID").equals(ID))
				{
					return list.get(i).get("UserName");
				}
			}
		}else
		{
			Log.d(DEV,"list is null");
			return null;
		}
		return "";
	}
	/**
	 * Parses the service's user XML and rebuilds the list rows. An empty or missing list resets
	 * the count to 0 and hides the list. Otherwise each other user gets a new ItemLayout, the
	 * previous selection is carried over by UID, the panel expands and the title shows the count.
	 */
	public void updateList(String xml)
	{
		list = parseXMLString(xml);
		if(list == null||list.size()==0)
		{
			titleName.setText("線上人數 (0)");
			contentLayout.removeAllViews();
			listLayout.setVisibility(GONE);
		}else
		{
			Log.d(DEV,"updateList");
			contentLayout.removeAllViews();
			videoListScrollView.setVerticalFadingEdgeEnabled(false);
			listLayout.setVisibility(VISIBLE);
			
			ItemLayoutList.clear();
			if(list!=null)
			{
				// Resetting these flags and refreshing the buttons makes the list button appear
				// open whenever a non-empty list arrives.
				senderUID = null;
				showListTAG = true;
				buttonImageControl();
				int layoutWidth = thisLayoutParams.width;
				Log.d(DEV,"list.size = "+list.size());
				int onlineNum = list.size();
				boolean checkHasSelect = false;
				
				ItemLayout haveConversation = null;
				ItemLayout haveState = null;

				for(int i = 0 ; i < list.size() ; i++)
				{
					HashMap<String, String> tag = list.get(i);
					
					// The device's own entry is neither shown nor counted. For example, five
					// entries including self give "線上人數 (4)".
					if(tag.get("UID").equals(GlobalSetting.UID)){
						onlineNum--;
						continue;
					}
					
					ItemLayout item  = null;
					// currentSelectedItem still points at a row from the previous build; its UID
					// decides which new row is created in the selected state.
					if(currentSelectedItem!=null&&currentSelectedItem.UID.equals(tag.get("UID")))
					{
						item = new ItemLayout(this, context, i, tag, thisLayoutParams.width, listRoeHeight, deviceImageW, deviceImageH, stateImageSize,true);
					}else
					{
						item = new ItemLayout(this, context, i, tag, thisLayoutParams.width, listRoeHeight, deviceImageW, deviceImageH, stateImageSize,false);
					}
					if(item.userSelected) checkHasSelect = true;
					if(item.State.equals("1"))haveState = item;
					if(item.IsSenderConversationTarget)haveConversation = item;
					ItemLayoutList.add(item);
					contentLayout.addView(item);
					
					int tvHeight = listRoeHeight;
				}
				// With no row selected, listening starts automatically. A row whose State is "1"
				// is chosen first, then a conversation target if present. Each call replaces
				// currentSelectedItem and currentStreamUID, so the conversation target ends up
				// selected, and each call also sends another list request.
				if(checkHasSelect==false)
				{
					if(haveState!=null) requestListenItem(haveState);
					if(haveConversation!=null)requestListenItem(haveConversation);
					
				}
				updateBaseView(true);
				titleName.setText("線上人數 ("+onlineNum+")");
				
			}
			Log.d(DEV,"updateList finish");
		}
	}
	
	/**
	 * Toggles the global video stream state between receiver and none, starting hole punching when
	 * it becomes receiver and attempting to stop it otherwise.
	 */
	private void updateVideoList()
	{
		if(GlobalSetting.streamVideoSyncState==StreamSyncState.streamyncStateReceiver)
		{
			GlobalSetting.streamVideoSyncState = StreamSyncState.streamSyncStateNone;
			stopPunchingThread();
		}else
		{
			GlobalSetting.streamVideoSyncState = StreamSyncState.streamyncStateReceiver;
			startPunchingThread();
		}
	}
	
	/**
	 * Asks the service for every user's stream state; the reply is expected to reach updateList.
	 */
	public void sendListRequest()
	{
		Log.i(DEV, "sendListRequest");
		Intent intent = new Intent( Config.PackageName + "SERVICE_RECEIVER");
		final Bundle b = new Bundle();
		b.putString("StreamMessage", ScreenSyncMessage.fromMessage(ScreenSyncMessage.streamSyncMessageRequestAllUserStreamStateInfo));
		intent.putExtras(b);
		((Activity)context).sendBroadcast(intent);
	}
	/**
	 * Decodes one received frame and shows it. BitmapFactory returns null for undecodable bytes,
	 * which leaves the view without an image.
	 */
	public void updateVideoData(byte[] data)
	{
		receiverBitmap = BitmapFactory.decodeByteArray(data,0, data.length);
		videoImageView.setImageBitmap(receiverBitmap);
		videoImageView.invalidate();
	}

	/**
	 * Opens the outgoing video stream and adds a fresh CameraSurfaceView as the corner preview.
	 * Each call adds another preview, so the callers check videoStartTAG first, or call stopCamera
	 * before switching position.
	 */
	public void startCamera(int camPos)
	{
		startUDPService();
		cameraPosition = camPos;
		sendBoradcastMessage(ScreenSyncMessage.fromMessage(ScreenSyncMessage.streamSyncMessageRequestOpenVideoStreamSocket));
		videoStartTAG = true;
		simpleCamera = new CameraSurfaceView(context, camPos);
		simpleCamera.port = port;
		this.addView(simpleCamera, simpleCameraParams);
		simpleCamera.start();
		buttonImageControl();
	}
	public void stopCamera()
	{
		// The close message and flag reset happen even when no camera exists, so stopCamera can be
		// called at any time. Release errors are swallowed so that the view is still dropped.
		sendBoradcastMessage(ScreenSyncMessage.fromMessage(ScreenSyncMessage.streamSyncMessageRequestCloseVideoStreamSocket));
		videoStartTAG = false;
		try {
			if(simpleCamera!=null)
			{
				simpleCamera.release();
				removeView(simpleCamera);
			}
		} catch (Exception e) {
		}
		simpleCamera = null;
		buttonImageControl();
	}
	/**
	 * Opens the outgoing audio stream and starts recording, reusing an existing AudioSender and
	 * skipping startRecord if it is already recording. The camera area then shows the speaking
	 * image.
	 */
	public void startAudio()
	{
		startUDPService();
		sendBoradcastMessage(ScreenSyncMessage.fromMessage(ScreenSyncMessage.streamSyncMessageRequestOpenAudioStreamSocket));
		audioStartTAG  = true;
		
		if(useAudio )
		{
			if(audioSender == null) audioSender = new AudioSender(context);
			audioSender.port = port;
			if(audioSender.isRecording==false)audioSender.startRecord();
		}
		setSpeakingImg();
		buttonImageControl();
	}
	/**
	 * Stops recording and discards the AudioSender, so the next startAudio builds a new one, and
	 * puts the waiting image back in the camera area.
	 */
	public void stopAudio()
	{
		sendBoradcastMessage(ScreenSyncMessage.fromMessage(ScreenSyncMessage.streamSyncMessageRequestCloseAudioStreamSocket));
		try {
			
			if(useAudio )
			{
				audioStartTAG  = false;
				if(audioSender!=null) audioSender.stopRecord();
			}
		} catch (Exception e) {
		}
		audioSender = null;
		initialImgCapture();
		buttonImageControl();
	}
	/**
	 * Only for the older stream protocol (Config.AVversion below 1.1): asks the service to close
	 * the video stream from every selected row. On newer versions nothing is sent.
	 */
	private void closeVideoReceiver()
	{
		if(Config.AVversion<(float)1.1)
		{
			for(int i = 0 ; i < ItemLayoutList.size();i++)
			{
				ItemLayout item = ItemLayoutList.get(i);
				if(item.userSelected)
				{
					Intent intent = new Intent( Config.PackageName + "SERVICE_RECEIVER");
					final Bundle b = new Bundle();
					b.putString("StreamMessage", ScreenSyncMessage.fromMessage(ScreenSyncMessage.streamSyncMessageRequestCloseVideoStream));
					b.putString("SenderUID", item.UID);
					intent.putExtras(b);
					context.sendBroadcast(intent);
				}
			}
		}
	}
	/**
	 * Like closeVideoReceiver, but it also unselects each row and closes that user's audio
	 * receiver thread. This applies only under Config.AVversion below 1.1.
	 */
	private void closeAudioReceiver()
	{
		if(Config.AVversion<(float)1.1)
		{
			for(int i = 0 ; i < ItemLayoutList.size();i++)
			{
				ItemLayout item = ItemLayoutList.get(i);
				if(item.userSelected)
				{
					Intent intent = new Intent( Config.PackageName + "SERVICE_RECEIVER");
					final Bundle b = new Bundle();
					b.putString("StreamMessage", ScreenSyncMessage.fromMessage(ScreenSyncMessage.streamSyncMessageRequestCloseAudioStream));
					b.putString("SenderUID", item.UID);
					intent.putExtras(b);
					context.sendBroadcast(intent);
					item.setUserSelected(false);
					
					closeAudioReceiverThread(item.UID);

				}
			}
		}
	}
	
	/**
	 * For this command and the stop, hole-punching and audio-receiver commands only the Bundle key
	 * matters; the value is empty or a fixed word.
	 */
	private void startUDPService()
	{
		Intent intent = new Intent( Config.PackageName + "SERVICE_RECEIVER");
		final Bundle b = new Bundle();
		b.putString("StartUDPThread", "");
		intent.putExtras(b);
		context.sendBroadcast(intent);
	}
	private void stopUDPService()
	{
		Intent intent = new Intent( Config.PackageName + "SERVICE_RECEIVER");
		final Bundle b = new Bundle();
		b.putString("StopUDPService", "");
		intent.putExtras(b);
		context.sendBroadcast(intent);
	}
	/**
	 * Wraps a ScreenSyncMessage string under the "StreamMessage" key that the service reads for
	 * stream commands without a target UID.
	 */
	private void sendBoradcastMessage(String msg)
	{
		Intent intent = new Intent( Config.PackageName + "SERVICE_RECEIVER");
		final Bundle b = new Bundle();
		b.putString("StreamMessage", msg);
		intent.putExtras(b);
		context.sendBroadcast(intent);
	}
	/**
	 * Detaches the panel from its parent before release, because release clears thisView, which
	 * this listener needs. Errors from the global toolbar update are ignored.
	 */
	private View.OnClickListener closeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Log.d(DEV,"closeListener");
			((ViewGroup)thisView.getParent()).removeView(thisView);
			
			thisView.release();
			try {
				Main.controller.buttonController.buttonImageControlWebCam(false);
			} catch (Exception e) {
			}
		}
	};
	private View.OnClickListener showListBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Opening does not show the list directly. It requests the data, and updateList makes
			// the list visible only if entries come back. Closing hides it at once and shrinks the
			// panel.
			if(listLayout.getVisibility()!=VISIBLE)
			{
				Log.d(DEV,"開啟列表");
				sendListRequest();
				showListTAG = true;
			}else
			{
				Log.d(DEV,"關閉列表");
				listLayout.setVisibility(GONE);
				updateBaseView(false);
				showListTAG = false;
			}
			buttonImageControl();
		}
	};
	private View.OnClickListener requestSyncBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Only a non-sender can ask to become sender; each tap toggles between sending the
			// request and cancelling it.
			if(GlobalSetting.screenSynState!=ScreenSynState.screenSynStateSender)
			{
				
				if(isRequesting ==true)
				{
					isRequesting =false;
					Log.i(DEV, "cancel request Sync");
					Intent intent = new Intent( Config.PackageName + "SERVICE_RECEIVER");
					final Bundle b = new Bundle();
					b.putString("StreamMessage", ScreenSyncMessage.fromMessage(ScreenSyncMessage.streamSyncMessageCancelRequestSender));
					intent.putExtras(b);
					((Activity)context).sendBroadcast(intent);
				}
				else
				{
					isRequesting =true;
					Log.i(DEV, "request Sync");
					Intent intent = new Intent( Config.PackageName + "SERVICE_RECEIVER");
					final Bundle b = new Bundle();
					// intToByteArray(1) yields {0,0,0,1}, the 4-byte option marking a request to
					// become sender.
					byte[] requestSender = intToByteArray(1);//此為我要成為Sender的一個Option

					b.putString("StreamMessage", ScreenSyncMessage.fromMessage(ScreenSyncMessage.streamSyncMessageRequestSyncState));
					b.putByteArray("ByteOptionMsg", requestSender);
					intent.putExtras(b);
					((Activity)context).sendBroadcast(intent);
					
				}
				
				
				buttonImageControl();
			}
		}
	};
	/**
	 * The clicked view's tag must be the user's HashMap. The request carries the sender option
	 * followed by that user's UID bytes, nominating that user as sender.
	 */
	private View.OnClickListener requestChangeSenderListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			HashMap<String, String> tag = (HashMap<String, String>) v.getTag();
			byte[] requestSender = intToByteArray(1);//此為我要成為Sender的一個Option
			// getBytes uses the platform default charset; for UID "ab" the option payload becomes
			// {0,0,0,1,97,98}.
			byte[] uid = tag.get("UID").getBytes();//被推舉的人
			
			Log.i(DEV, "requestChangeSenderListener "+tag.get("UID"));
			Intent intent = new Intent( Config.PackageName + "SERVICE_RECEIVER");
			final Bundle b = new Bundle();
			// Screen-sync versions from 1.6 on use the connection-message form and add a
			// MessageDataType; older versions use the plain screen-sync request.
			if(Config.screenSyncVersion>=1.6)
			{
				b.putString("Message", GlobalSetting.ScreenSyncMessage.fromMessage(ScreenSyncMessage.connectionMessageRequestSyncState));
				b.putInt("MessageDataType", GlobalSetting.MessageDataType.intfromMessage(MessageDataType.messageDataTypeConnectionMessage));
			}
			else
			{
				b.putString("Message", GlobalSetting.ScreenSyncMessage.fromMessage(ScreenSyncMessage.screenSyncMessageRequestSyncState));
			}
			b.putByteArray("ByteOptionMsg", combineTwoByte(requestSender ,uid));
			
			intent.putExtras(b);
			((Activity)context).sendBroadcast(intent);
			
			isRequesting =false;
			buttonImageControl();
		}
	};
	private View.OnClickListener videoBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Toggles the local camera; a new camera always starts at position 0.
			if(videoStartTAG == false)
			{
				startCamera(0);
			}else
			{
				stopCamera();
			}
		}
	};
	private View.OnClickListener audioBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(audioStartTAG == false)
			{
				startAudio();
			}else
			{
				stopAudio();
			}
		}
	};
	
	private View.OnClickListener cameraPositionListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Switching only applies while a camera is running. It fully stops and restarts the
			// camera at the other position.
			if(simpleCamera!=null)
			{
				stopCamera();
				if(cameraPosition==0)startCamera(1);
				else startCamera(0);
			}
		}
	};
	
	/**
	 * Asks the service to start hole punching; nothing here prevents repeated start requests.
	 */
	public void startPunchingThread()
	{
		Intent intent = new Intent( Config.PackageName + "SERVICE_RECEIVER");
		final Bundle b = new Bundle();
		b.putString("StartHolePunching", "");
		intent.putExtras(b);
		context.sendBroadcast(intent);
	}
	
	public void stopPunchingThread()
	{
		// Punching continues while a video or audio receiver is active, so a stop request here is
		// ignored unless both flags are false.
		if(videoReceiverTAG == false && audioReceiverTAG == false)
		{
			Intent intent = new Intent( Config.PackageName + "SERVICE_RECEIVER");
			final Bundle b = new Bundle();
			b.putString("StopHolePunching", "");
			intent.putExtras(b);
			context.sendBroadcast(intent);
		}
	}
	/**
	 * Fills the nine regions of the frame: image corners and edges at top and bottom, and flat
	 * colours for the sides and centre. The bitmaps are loaded again on each call, and
	 * updateBaseView calls this on every resize.
	 */
	private void buildCustomWindowBG(CustomWindow tb)
	{
		//Left-Top
		tb.setLeftTopBackGround(LoadAssetsImage.loadBitmap("video/video_top01.png"));
		tb.setTopBackGround(LoadAssetsImage.loadBitmap("video/video_top02.png"));
		tb.setRightTopBackGround(LoadAssetsImage.loadBitmap("video/video_top03.png"));
		
		//Center-Left
		tb.setLeftBackGroundColor(Color.parseColor("#385b77"));
		tb.setCenterBackGroundColor(Color.WHITE);
		//Center-Right
		tb.setRightBackGroundColor(Color.parseColor("#385b77"));
		
		//Left-Bottom
		tb.setLeftBottomBackGround(LoadAssetsImage.loadBitmap("video/video_down01.png"));
		tb.setBottomBackGround(LoadAssetsImage.loadBitmap("video/video_down02.png"));
		tb.setRightBottomBackGround(LoadAssetsImage.loadBitmap("video/video_down03.png"));
	}
	/**
	 * Hand-written scanner for the user list XML. It returns null for the self-closing empty list,
	 * and otherwise a list of maps keyed Account, UserName, Device, State, UID, IsHost,
	 * VideoStreamOpened, AudioStreamOpened and RequestSenderOrder. The string is cut after each
	 * consumed block, so indexOf always finds the current block's tags first.
	 */
	private ArrayList<HashMap<String,String>> parseXMLString(String xmlString)
	{
		Log.d(DEV,"xmlString="+xmlString);
		boolean check = xmlString.equals("<UserInfoList />");
		
		if(check==true) return null;
		
		ArrayList<HashMap<String,String>> list = null;
		
		// The list is only created when the opening "<UserInfoList>" is met, so that tag must
		// precede the first "<UserInfo>"; 14 is its length.
		while(xmlString.length()>0)
		{
			if(xmlString.indexOf("<UserInfoList>")>-1)
			{
				list = new ArrayList<HashMap<String,String>>();
				xmlString = xmlString.substring(xmlString.indexOf("<UserInfoList>")+14	, xmlString.length());
			}
			else if(xmlString.indexOf("<UserInfo>")>-1)
			{
				HashMap<String,String> map = new HashMap<String,String>();
				// Values are taken from after the opening tag up to one character before "/Tag",
				// dropping the '<'. For "<Account>bob</Account>", 0+9 = 9 to 13-1 = 12 gives
				// "bob". Missing Account or UserName becomes "".
				if(xmlString.indexOf("/Account")==-1)
				map.put("Account", "");
				else
				map.put("Account", xmlString.substring(xmlString.indexOf("<Account>")+9, xmlString.indexOf("/Account")-1));

				if(xmlString.indexOf("/UserName")==-1)
				map.put("UserName", "");
				else
				map.put("UserName", xmlString.substring(xmlString.indexOf("<UserName>")+10, xmlString.indexOf("/UserName")-1));

				
				// Device and State have no fallback and must be present in every user block.
				map.put("Device", xmlString.substring(xmlString.indexOf("<Device>")+8, xmlString.indexOf("/Device")-1));
				map.put("State", xmlString.substring(xmlString.indexOf("<State>")+7, xmlString.indexOf("/State")-1));
				

				
				if(xmlString.indexOf("<UID>")!=-1)map.put("UID", xmlString.substring(xmlString.indexOf("<UID>")+5, xmlString.indexOf("/UID")-1));

				
				// Both "IsHost" and "isHost" spellings are stored under "IsHost"; the key is
				// absent when neither tag exists.
				if(xmlString.indexOf("<IsHost>")!=-1)map.put("IsHost", xmlString.substring(xmlString.indexOf("<IsHost>")+8, xmlString.indexOf("/IsHost")-1));
				else if(xmlString.indexOf("<isHost>")!=-1)map.put("IsHost", xmlString.substring(xmlString.indexOf("<isHost>")+8, xmlString.indexOf("/isHost")-1));


				// Only a non-empty MediaStreamState element sets the two stream flags, by plain
				// text search for the attribute text ="True". A self-closing element or a missing
				// one leaves both keys absent.
				if(xmlString.indexOf("<MediaStreamState")!=-1&&xmlString.indexOf("<MediaStreamState />")==-1
						&&	xmlString.indexOf("<MediaStreamState/>")==-1 )
				{
					// Cutting the string to this element means later searches in this block, such
					// as RequestSenderOrder, start from here.
					xmlString = xmlString.substring(xmlString.indexOf("<MediaStreamState")	, xmlString.length());
					Log.d(DEV, "mediaStreamStr="+xmlString.substring(xmlString.indexOf("<MediaStreamState")+1	, xmlString.indexOf("/>")));
					if( xmlString.indexOf("VideoStreamOpened=\"True\"")!=-1)
						map.put("VideoStreamOpened", "True");
					else
						map.put("VideoStreamOpened", "False");
					
					if( xmlString.indexOf("AudioStreamOpened=\"True\"")!=-1)
						map.put("AudioStreamOpened", "True");
					else
						map.put("AudioStreamOpened", "False");
				}
				// Both tag spellings are accepted, 20 being the tag length; without either, the
				// order is stored as "-1".
				if(xmlString.indexOf("<RequestSenderOrder>")!=-1)
				{
					map.put("RequestSenderOrder", xmlString.substring(xmlString.indexOf("<RequestSenderOrder>")+20 , xmlString.indexOf("/RequestSenderOrder")-1));

				}else if(xmlString.indexOf("<requestSenderOrder>")!=-1)
				{
					map.put("RequestSenderOrder", xmlString.substring(xmlString.indexOf("<requestSenderOrder>")+20 , xmlString.indexOf("/requestSenderOrder")-1));

				}
				else map.put("RequestSenderOrder", "-1");
				// Skips past "</UserInfo>" (11 characters), so the next pass starts at the
				// following user or at the closing list tag.
				xmlString = xmlString.substring(xmlString.indexOf("</UserInfo>")+11	, xmlString.length());
				list.add(map);
			}
			else if(xmlString.indexOf("</UserInfoList>")>-1)
				break;
			else
			{
				Log.d(DEV,"xmlString="+xmlString);
				break;
			}
		}
		
		return list;
	}
	/**
	 * Makes itemLayout the watched source. It records it globally and as the selection, asks for
	 * its video and audio under the older protocol, brings the remote video view to the front,
	 * opens an audio receiver thread for it and refreshes the list.
	 */
	public void requestListenItem(ItemLayout itemLayout)
	{
		Log.i(DEV, "requestVideoAudio "+itemLayout.UID);
		GlobalSetting.currentStreamUID = itemLayout.UID;
		currentSelectedItem = itemLayout;
		
		if(Config.AVversion<(float)1.1)
		{
			Intent intent = new Intent( Config.PackageName + "SERVICE_RECEIVER");
			final Bundle b = new Bundle();
			b.putString("StreamMessage", ScreenSyncMessage.fromMessage(ScreenSyncMessage.streamSyncMessageRequestVideoStream));
			b.putString("SenderUID", itemLayout.UID);
			intent.putExtras(b);
			((Activity)context).sendBroadcast(intent);
			Intent intent2 = new Intent( Config.PackageName + "SERVICE_RECEIVER");
			final Bundle b2 = new Bundle();
			b2.putString("StreamMessage", ScreenSyncMessage.fromMessage(ScreenSyncMessage.streamSyncMessageRequestAudioStream));
			b2.putString("SenderUID", itemLayout.UID);
			intent2.putExtras(b2);
			((Activity)context).sendBroadcast(intent2);
		}
		videoImageView.setVisibility(View.VISIBLE);
		videoImageView.bringToFront();
		
		openAudioReceiverThread(itemLayout.UID);
		sendListRequest();
	}
	/**
	 * Same stream and audio requests as requestListenItem, but it leaves currentStreamUID,
	 * currentSelectedItem, the view order and the list untouched.
	 */
	public void requestListenItemBySelectItem(ItemLayout itemLayout)
	{
		Log.i(DEV, "requestListenItemBySelectItem "+itemLayout.UID);
		if(Config.AVversion<(float)1.1)
		{
			Intent intent = new Intent( Config.PackageName + "SERVICE_RECEIVER");
			final Bundle b = new Bundle();
			b.putString("StreamMessage", ScreenSyncMessage.fromMessage(ScreenSyncMessage.streamSyncMessageRequestVideoStream));
			b.putString("SenderUID", itemLayout.UID);
			intent.putExtras(b);
			((Activity)context).sendBroadcast(intent);
			Intent intent2 = new Intent( Config.PackageName + "SERVICE_RECEIVER");
			final Bundle b2 = new Bundle();
			b2.putString("StreamMessage", ScreenSyncMessage.fromMessage(ScreenSyncMessage.streamSyncMessageRequestAudioStream));
			b2.putString("SenderUID", itemLayout.UID);
			intent2.putExtras(b2);
			((Activity)context).sendBroadcast(intent2);
		}
		
		openAudioReceiverThread(itemLayout.UID);
	}
	public void stopListenItem(ItemLayout itemLayout)
	{
		String uid = null;
		// With no item it falls back to the current stream UID, and it does nothing when that is
		// also null.
		if(itemLayout == null)
		{
			if(GlobalSetting.currentStreamUID==null) return;
			uid = GlobalSetting.currentStreamUID;
		}
		else uid = itemLayout.UID;
		Log.i(DEV, "stopListenItem "+uid);
		if(Config.AVversion<(float)1.1)
		{
			Intent intent = new Intent( Config.PackageName + "SERVICE_RECEIVER");
			final Bundle b = new Bundle();
			b.putString("StreamMessage", ScreenSyncMessage.fromMessage(ScreenSyncMessage.streamSyncMessageRequestCloseVideoStream));
			b.putString("SenderUID", uid);
			intent.putExtras(b);
			context.sendBroadcast(intent);
			Intent intent2 = new Intent( Config.PackageName + "SERVICE_RECEIVER");
			final Bundle b2 = new Bundle();
			b2.putString("StreamMessage", ScreenSyncMessage.fromMessage(ScreenSyncMessage.streamSyncMessageRequestCloseAudioStream));
			b2.putString("SenderUID", uid);
			intent2.putExtras(b2);
			context.sendBroadcast(intent2);
		}
		closeAudioReceiverThread(uid);
	}
	/**
	 * Re-requests video from currentStreamUID under the older protocol. Audio is requested only
	 * when Config.singleAudio is set, and the remote video view is brought forward on every
	 * version.
	 */
	public void requestVideoAudio()
	{
		if(Config.AVversion<(float)1.1)
		{
			Intent intent = new Intent( Config.PackageName + "SERVICE_RECEIVER");
			final Bundle b = new Bundle();
			b.putString("StreamMessage", ScreenSyncMessage.fromMessage(ScreenSyncMessage.streamSyncMessageRequestVideoStream));
			b.putString("SenderUID", GlobalSetting.currentStreamUID);
			intent.putExtras(b);
			((Activity)context).sendBroadcast(intent);
		}
		Log.d(DEV, "streamSyncMessageRequestVideoStream  "+GlobalSetting.currentStreamUID);

		videoImageView.setVisibility(View.VISIBLE);
		videoImageView.bringToFront();
		
		if(Config.singleAudio)
		{
			if(Config.AVversion<(float)1.1)
			{
				Intent intent = new Intent( Config.PackageName + "SERVICE_RECEIVER");
				final Bundle b = new Bundle();
				b.putString("StreamMessage", ScreenSyncMessage.fromMessage(ScreenSyncMessage.streamSyncMessageRequestAudioStream));
				b.putString("SenderUID", GlobalSetting.currentStreamUID);
				intent.putExtras(b);
				((Activity)context).sendBroadcast(intent);
				Log.d(DEV, "streamSyncMessageRequestAudioStream  "+GlobalSetting.currentStreamUID);
			}
		}
	}
	/**
	 * Shows a waiting dialog whose cancel button sends sendConversationCancel, then sends the
	 * invitation. The dialog is kept so that an accept, deny or cancel reply can dismiss it.
	 */
	public void sendConversationRequest(final ItemLayout item)
	{
		Log.i("Conversation", "sendConversationRequest "+item.UID);
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setNegativeButton(Utility.getString("cancel", "取消"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendConversationCancel(item);
			}
		});
		b.setMessage("邀請"+item.UserName+" 通話中，請稍候...");
		sendConversationRequestDialog = b.show();
		item.isInRequestConversion =  true;
		
		Intent intent2 = new Intent( Config.PackageName + "SERVICE_RECEIVER");
		final Bundle b2 = new Bundle();
		b2.putString("StreamMessage", ScreenSyncMessage.fromMessage(ScreenSyncMessage.streamSyncMessageConversationRequest));
		b2.putString("SenderUID", item.UID);
		// MessageDataTypeUID is set on all conversation messages sent to another user, alongside
		// the target in SenderUID.
		b2.putBoolean("MessageDataTypeUID", true);
		intent2.putExtras(b2);
		((Activity)context).sendBroadcast(intent2);
	}
	/**
	 * Handles a cancel from either side by dismissing the incoming-request dialog and the outgoing
	 * waiting dialog if they exist; only the incoming one is cleared to null.
	 */
	public void receiveConversationCancel(String UID)
	{
		Log.i("Conversation", "receiveConversationCancel "+UID);
		if(conversationRequestDialog!=null)
		{
			conversationRequestDialog.cancel();
			conversationRequestDialog = null;
		}
		if(sendConversationRequestDialog!=null)sendConversationRequestDialog.cancel();
	}
	/**
	 * Clears the row's pending flag and tells the other user; the waiting dialog has already
	 * closed through its cancel button.
	 */
	public void sendConversationCancel(final ItemLayout item)
	{
		Log.i("Conversation", "sendConversationCancel "+item.UID);
		item.isInRequestConversion = false;
		
		
		Intent intent2 = new Intent( Config.PackageName + "SERVICE_RECEIVER");
		final Bundle b2 = new Bundle();
		b2.putString("StreamMessage", ScreenSyncMessage.fromMessage(ScreenSyncMessage.streamSyncMessageConversationCancel));
		b2.putString("SenderUID", item.UID);
		b2.putBoolean("MessageDataTypeUID", true);
		intent2.putExtras(b2);
		((Activity)context).sendBroadcast(intent2);
	}
	/**
	 * Ends the call from this side. It shows the local camera area, forgets the selection and
	 * source, notifies the other user, then restores capture according to the sender role and
	 * reloads the list.
	 */
	public void sendConversationEnd(final ItemLayout item)
	{
		Log.i("Conversation", "sendConversationEnd "+item.UID);
		cameraBackGround.bringToFront();
		cameraBackGround.setVisibility(VISIBLE);
		currentSelectedItem = null;
		GlobalSetting.currentStreamUID = null;
		
		Intent intent2 = new Intent( Config.PackageName + "SERVICE_RECEIVER");
		final Bundle b2 = new Bundle();
		b2.putString("StreamMessage", ScreenSyncMessage.fromMessage(ScreenSyncMessage.streamSyncMessageConversationEnd));
		b2.putString("SenderUID", item.UID);
		b2.putBoolean("MessageDataTypeUID", true);
		intent2.putExtras(b2);
		((Activity)context).sendBroadcast(intent2);
		
		// A sender keeps streaming after a call; any other role stops local camera and audio.
		if(GlobalSetting.screenSynState==ScreenSynState.screenSynStateSender )
		{
			if(videoStartTAG==false)startCamera(0);
			if(audioStartTAG==false)startAudio();
		}else
		{
			stopCamera();
			stopAudio();
		}
		
		sendListRequest();
	}
	/**
	 * Same cleanup as sendConversationEnd for an end started by the other user. It sends nothing
	 * back and also clears every row's selection and conversation flags.
	 */
	public void receiveConversationEnd(String UID)
	{
		Log.i("Conversation", "receiveConversationEnd "+UID);
		cameraBackGround.bringToFront();
		cameraBackGround.setVisibility(VISIBLE);
		currentSelectedItem = null;
		GlobalSetting.currentStreamUID = null;
		
		if(GlobalSetting.screenSynState==ScreenSynState.screenSynStateSender )
		{
			if(videoStartTAG==false) startCamera(0);
			if(audioStartTAG==false)startAudio();
		}else
		{
			stopCamera();
			stopAudio();
			
		}
		clearChoiceState();
		
		sendListRequest();
	}
	/**
	 * The other user accepted this device's invitation. The waiting dialog closes, only that row
	 * is marked as selected and in conversation, local camera and audio start, and listening to
	 * that user begins. An unknown senderID stops after closing the dialog.
	 */
	public void receiveConversationAccept(String senderID)
	{
		Log.i("Conversation", "receiveConversationAccept "+senderID);
		if(sendConversationRequestDialog!=null)sendConversationRequestDialog.cancel();
		ItemLayout item = getItemLayoutByID(senderID);
		if(item==null) return;
		
		clearChoiceState();
		GlobalSetting.currentStreamUID = senderID;
		item.isInRequestConversion = false;
		item.isConversion = true;
		item.setSelected(true);
		currentSelectedItem = item;
		
		if(videoStartTAG==false) startCamera(0);
		if(audioStartTAG==false)startAudio();
		videoImageView.setBackgroundColor(Color.TRANSPARENT);
		requestListenItem(item);
		
	}
	/**
	 * Runs from the accept button of the incoming-request dialog. Local camera and audio start
	 * before the requester is looked up, so they run even when the requester has no row, in which
	 * case no accept is sent.
	 */
	private void sendConversationAccept(String requestID)
	{
		Log.i("Conversation", "sendConversationAccept "+requestID);
		if(videoStartTAG==false)startCamera(0);
		if(audioStartTAG==false)startAudio();
		videoImageView.setBackgroundColor(Color.TRANSPARENT);
		ItemLayout item = getItemLayoutByID(requestID);
		
		if(item==null) return;//連個受要求者都沒有的狀況
		
		clearChoiceState();
		item.isConversion = true;
		item.setSelected(true);
		GlobalSetting.currentStreamUID = requestID;
		currentSelectedItem = item;
		
		Intent intent2 = new Intent( Config.PackageName + "SERVICE_RECEIVER");
		final Bundle b2 = new Bundle();
		b2.putString("StreamMessage", ScreenSyncMessage.fromMessage(ScreenSyncMessage.streamSyncMessageConversationAccept));
		b2.putString("SenderUID", requestID);
		b2.putBoolean("MessageDataTypeUID", true);
		intent2.putExtras(b2);
		((Activity)context).sendBroadcast(intent2);
		requestListenItem(item);
	}
	/**
	 * The invitation was refused. The waiting dialog closes, the row's pending and selected flags
	 * are cleared, a notice is shown and the list reloads; an unknown senderID stops after closing
	 * the dialog.
	 */
	public void receiveConversationDenied(String senderID)
	{
		Log.i("Conversation", "receiveConversationDenied "+senderID);
		if(sendConversationRequestDialog!=null)sendConversationRequestDialog.cancel();
		ItemLayout item = getItemLayoutByID(senderID);
		if(item==null) return;//連個受要求者都沒有的狀況
		currentSelectedItem = null;
		item.isInRequestConversion = false;
		item.setUserSelected(false);
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setPositiveButton(Utility.getString("okMsg", "確定"), null);
		b.setMessage("對方拒絕與您通話");
		b.show();
		sendListRequest();
	}
	/**
	 * Sent from the negative button of the incoming-request dialog; unlike accept, it changes no
	 * local state.
	 */
	private void sendConversationDenied(String senderID)
	{
		Log.i("Conversation", "sendConversationDenied "+senderID);
		Intent intent2 = new Intent( Config.PackageName + "SERVICE_RECEIVER");
		final Bundle b2 = new Bundle();
		b2.putString("StreamMessage", ScreenSyncMessage.fromMessage(ScreenSyncMessage.streamSyncMessageConversationDenied));
		b2.putString("SenderUID", senderID);
		b2.putBoolean("MessageDataTypeUID", true);
		intent2.putExtras(b2);
		((Activity)context).sendBroadcast(intent2);
	}
	
	/**
	 * Asks the user whether to accept a call from UID, naming the caller through getUserNameByID.
	 * The dialog is stored so that receiveConversationCancel can close it.
	 */
	public void receiveConversationRequest(final String UID)
	{
		Log.i("Conversation", "receiveConversationRequest "+UID);
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setPositiveButton(Utility.getString("okMsg", "確定"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendConversationAccept(UID);
				
			}
		});
		b.setNegativeButton(Utility.getString("cancelMsg", "確定"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendConversationDenied(UID);
				
			}
		});
		b.setMessage(getUserNameByID(UID)+ " 想要與您通話");
		conversationRequestDialog = b.show();
	}
	/**
	 * Linear search of the current rows for the first UID match. It returns null when that user is
	 * absent, for example before any list has arrived.
	 */
	private ItemLayout getItemLayoutByID(String UID)
	{
		for(int i = 0 ; i < ItemLayoutList.size();i++)
		{
			ItemLayout item = ItemLayoutList.get(i);
			if(item.UID.equals(UID)) return item;
		}
		return null;
	}
	/**
	 * Writes only the significant bytes, big-endian, into a fixed 4-byte array. For 1, nlz is 31
	 * and (40-31)/8 gives 1 byte, so the result is {0,0,0,1}. For 256 it is 2 bytes, {0,0,1,0}.
	 * Zero still counts as one byte, and negatives are sized from ~value, their high bytes 0xFF.
	 */
	public byte[] intToByteArray(int value) { 
		// only the significant bytes are written, right-aligned in a 4-byte array
		int byteCount = (40 - Integer.numberOfLeadingZeros(value < 0 ? ~value : value)) / 8;
		byte[] message = value < 0 ? new byte[]{-1, -1, -1, -1} : new byte[4];
		for(int i = 0 ; i < byteCount ; i++)
		{
			// The unsigned shift plus byte cast keeps the i-th lowest 8 bits; for 256, i=0 stores
			// 0 at index 3 and i=1 stores 1 at index 2.
			message[3 - i] = (byte)(value >>> (i * 8));
		}
		return message;
	}
	/**
	 * Concatenates b1 then b2 into a new array. When b1 is null, b2 itself is returned rather than
	 * a copy.
	 */
	public byte[] combineTwoByte(byte[] b1,byte[] b2)
	{
		if(b1 == null) return b2;
		byte[] b3= new byte[b1.length + b2.length];
		for(int i = 0 ; i < b3.length ; i++)
		{
			b3[i] = (i < b1.length  ) ? b1[i] : b2[i-b1.length];
		}
		return b3;
	}
	/**
	 * Resets the selection, conversation and pending flags on every current row, so that at most
	 * one row can be marked after a following setSelected.
	 */
	public void clearChoiceState()
	{
		if(ItemLayoutList==null) return;
		for(int i = 0 ; i < ItemLayoutList.size();i++)
		{
			ItemLayoutList.get(i).setUserSelected(false);
			ItemLayoutList.get(i).isConversion  =false;
			ItemLayoutList.get(i).isInRequestConversion  =false;
		}
	}
	/**
	 * Builds an image button with its layout params already attached, so the toolbar can add it
	 * without params.
	 */
	private ImageView getButton(Bitmap btn,RelativeLayout.LayoutParams params)
	{
		ImageView temp  =new ImageView(context);
		temp.setImageBitmap(btn);
		temp.setLayoutParams(params);
		return temp;
	}

    public View.OnTouchListener TouchLight = new View.OnTouchListener() 
	{
	  	// Colour matrix that adds 50 to each of red, green and blue while keeping alpha,
	  	// brightening the background while pressed; BT_NOT_SELECTED is the identity that restores
	  	// it.
	  	public final float[] BT_SELECTED = new float[] { 
			    1, 0, 0, 0, 50, 
			    0, 1, 0, 0, 50, 
			    0, 0, 1, 0, 50, 
			    0, 0, 0, 1, 0 
			};
	    public final float[] BT_NOT_SELECTED = new float[] { 
			    1, 0, 0, 0, 0, 
			    0, 1, 0, 0, 0, 
			    0, 0, 1, 0, 0, 
			    0, 0, 0, 1, 0 
			};

		@Override
		public boolean onTouch(View v, MotionEvent actions) {
			try
			{
				if(actions.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
					v.setBackgroundDrawable(v.getBackground());
				}else if(actions.getAction() == MotionEvent.ACTION_UP)
				{
					v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
					v.setBackgroundDrawable(v.getBackground());
				}
			}catch(Exception e)
			{
				Log.e(DEV,e.toString());
			}
			// Returning false leaves the event unconsumed, so click handling on the same view
			// still runs.
			return false;
		}
	};

	public void buttonImageControl()
	{
		Log.d(DEV, "buttonImageControl");
		if(showListTAG)
		{
			showListButton.setImageBitmap(showlistBitmap2);
		}else
		{
			showListButton.setImageBitmap(showlistBitmap1);
		}
		if(videoStartTAG)
		{
			videoButton.setImageBitmap(videoImageBitmap2);
		}else
		{
			videoButton.setImageBitmap(videoImageBitmap1);
		}
		if(audioStartTAG)
		{
			audioButton.setImageBitmap(micBitmap2);
		}else
		{
			audioButton.setImageBitmap(micBitmap1);
		}
		if(isRequesting)
		{
			requestSyncButton.setImageBitmap(requestSyncBitmap2);
		}else
		{
			requestSyncButton.setImageBitmap(requestSyncBitmap1);
		}
		
	}

	/**
	 * Drags the whole panel by moving its margins with raw screen coordinates. A move is applied
	 * only if the panel stays fully on screen. The GestureDetector callbacks all return false or
	 * do nothing.
	 */
	class MoveListener implements OnTouchListener,GestureDetector.OnGestureListener {
		public boolean onTouch(View v, MotionEvent event) {
			
			// ACTION_MASK strips the pointer index, so secondary-pointer events compare correctly
			// against the plain action constants.
			int action =  event.getAction()&MotionEvent.ACTION_MASK;
			switch(action)
				{
				case MotionEvent.ACTION_DOWN:
					
					lastX = event.getRawX();
					lastY = event.getRawY();
					break;
		
				case MotionEvent.ACTION_MOVE:
					
					float dx = event.getRawX() - lastX;  
					float dy = event.getRawY() - lastY;  
					int adjX = (int)dx;
					int adjY = (int)dy;
					// A move that would push any edge off screen is dropped without updating lastX
					// and lastY. Example: with topMargin 10, dragging up 15 gives 10-15 < 0 and is
					// ignored, and the pointer must come back before motion resumes.
					if (thisLayoutParams.topMargin + adjY < 0 || thisLayoutParams.topMargin+ thisLayoutParams.height + adjY > Config.ScreenHeight) {
						break;
					}
					if (thisLayoutParams.leftMargin + adjX< 0 ||	(thisLayoutParams.leftMargin+thisLayoutParams.width+adjX) > Config.ScreenWidth ) {
						break;
					}
					// The reference point advances only after an accepted move, so each accepted
					// step applies the whole delta since the last one.
					lastX = event.getRawX();
					lastY = event.getRawY();
					thisLayoutParams.topMargin += adjY;
					thisLayoutParams.leftMargin += adjX;
					thisView.requestLayout();
					break;
				
				case MotionEvent.ACTION_UP:
					thisView.requestLayout();
					break;
				}
			// Consuming every event keeps the drag sequence coming to this listener.
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}
	/**
	 * Raw screen position of the pointer at the last accepted drag step.
	 */
	float lastX;
	float lastY;
	
	/**
	 * Shown behind the preview while no local audio is being sent; stopAudio restores it.
	 */
	private void initialImgCapture()
	{
		cameraBackGround.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("video/video_waiting.png")));
	}
	
	/**
	 * Set by startAudio to show that the microphone is live.
	 */
	private void setSpeakingImg()
	{
		cameraBackGround.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("video/micspeaking.png")));
	}

	private void openAudioReceiverThread(String streamUID)
	{
		Log.d(DEV,"openAudioReceiverThread "+streamUID);
		// The device's own UID is refused, so it never opens an audio receiver for its own stream.
		if(streamUID.equals(GlobalSetting.UID))
		{
			Log.e(DEV,"openAudioReceiverThread failed because can't listen self ("+streamUID+")");
			return;
		}
		Intent intent = new Intent( Config.PackageName + "SERVICE_RECEIVER");
		final Bundle b = new Bundle();
		b.putString("MultiAudioReceiver", "Open");
		b.putString("UID", streamUID);
		intent.putExtras(b);
		((Activity)context).sendBroadcast(intent);
	}
	/**
	 * Sends the "Close" counterpart of openAudioReceiverThread for the given UID, with no own-UID
	 * check.
	 */
	private void closeAudioReceiverThread(String streamUID)
	{
		Log.d(DEV,"closeAudioReceiverThread "+streamUID);
		Intent intent = new Intent( Config.PackageName + "SERVICE_RECEIVER");
		final Bundle b = new Bundle();
		b.putString("MultiAudioReceiver", "Close");
		b.putString("UID", streamUID);
		intent.putExtras(b);
		((Activity)context).sendBroadcast(intent);
	}
}
