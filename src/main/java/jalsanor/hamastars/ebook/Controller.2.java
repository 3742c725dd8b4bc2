package jalsanor.hamastars.ebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jalsanor.hamastars.ebook.DualSync.DualSyncController;
import jalsanor.hamastars.ebook.EventFunction.ClickFunction;
import jalsanor.hamastars.ebook.EventFunction.MediaEventFunction;
import jalsanor.hamastars.ebook.GoEzB.Controller.GoEzBController;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.ImageCache;
import jalsanor.hamastars.ebook.Media.MicroPhoneController;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.MotherBoardContainer.MotherBoardContainer;
import jalsanor.hamastars.ebook.MotherBoardContainer.PageCurlMotherBoardContainer;
import jalsanor.hamastars.ebook.MotherBoardContainer.PageFlipperMotherBoardContainer;
import jalsanor.hamastars.ebook.RandomQuestion.LocalRecordOperation;
import jalsanor.hamastars.ebook.TeachingCloud.TeachingCloudController;
import jalsanor.hamastars.ebook.Thread.LoginThread;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.ToolBar.ButtonController;
import jalsanor.hamastars.ebook.ToolBar.ToolBarButtonClickFunction;
import jalsanor.hamastars.ebook.ToolBar.ToolBarController;
import jalsanor.hamastars.ebook.ToolBar.ToolBarDisplayButton;
import jalsanor.hamastars.ebook.Web.UpLoader;
import jalsanor.hamastars.ebook.WhiteBoardObject.Sensor.SensorObject;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.CurrentTouchState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.DefaultLanguage;
import jalsanor.hamastars.ebook.utility.GlobalSetting.DrawColor;
import jalsanor.hamastars.ebook.utility.GlobalSetting.LanguageState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.MediaRecordState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.NoteSource;
import jalsanor.hamastars.ebook.utility.GlobalSetting.RecordState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.RecordStateAnswer;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenButtonState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenShotState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSyncMessage;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.ScreenshotView;
import jalsanor.hamastars.ebook.view.SearchEngineView;
import jalsanor.hamastars.ebook.view.TimeoutDialogView;

/*
 * 此類別創造並為其他類別的翹楚, 統一管理各類別之間的功能串聯及整合
 * */
public class Controller{
	String DEV = "Controller";
	//多頁
	public int CurrentSlice = 0;
	private float scaledRatio = 1;
	public List<View> dialogView = null;
	//個別控制器之間的管理
	public LocalRecordOperation localRecordOperation = null;
	public DualSyncController dualSyncController = null;
	public TeachingCloudController teachingCloudController = null;
	public GoEzBController goezbController = null;
	public ViewFlipper toolBarFlipper = null;
	public ToolBarDisplayButton toolBarDisplayButton = null;
	public ToolBarController toolBarController = null;
	public ToolBarButtonClickFunction toolBarButtonClickFunction = null;
	public ButtonController buttonController = null;
	private ScreenShotState screenShotState = ScreenShotState.Send;
	private final int flingTime = 450;
	private final int loadCurrentObjDelayTime = 100;
	final int screenShotSynTimer = 3;
	private int windowWidth = 400;
	public boolean isNoteHidden = false;

	//teaching cloud 
	public ImageSection groupDiscussImageSection = null;
	private boolean isInGroupDiscussAnswer = false;
	//TinCan - 若本次觀看電子書有加入作答機制, 則將作答機制所收到的各項資料寫入至此.
	public TinCanUpLoader tinCanUpLoader = null;
	//Watermark
	public String WatermarkType = "Default";//Center,Default
	public String WatermarkHorizontalAlignment = "Right";//Left,Center,Right
	public String WatermarkVerticalAlignment = "Top";//Top,Middle,Bottom
	public String CenterWatermarkStr = "";
	
	public String langParam = Locale.getDefault().getCountry().equals("US")?"&Lang=Eng":"";
	public Controller(Context activity,String returnUrl){
		
		this.activity = activity;
		
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		//目前頁面之預設模式
		playMode = Config.initialPlayMode;
		//每個ImageSection的內容
		indexOfImageSection = new HashMap<Integer, ImageSection>();
		dialogView = new ArrayList<View>();
		interactiveTouchRectangleAlphaObjectList = new ArrayList<String>();
		currentTouchState = CurrentTouchState.none;
		drawColor = DrawColor.none;
		noteSource = NoteSource.local;
		recordState = RecordState.off;
		recordStateLeft = RecordState.off;
		recordStateRight = RecordState.off;
		recordStateAnswer = RecordStateAnswer.hide;
		mediaRecordState = MediaRecordState.off;
		if(GlobalSetting.defaultLanguage == DefaultLanguage.tw){
			languageState = LanguageState.tw;
		}else{
			languageState = LanguageState.foreign;
		}
		additionMusicController = new MediaPlayController(activity);
		backgroundMusicController = new MediaPlayController(activity);
		mediaPlayController  = new MediaPlayController(activity);
		//建置按鈕點擊事件處理
		clickFunction = new ClickFunction(activity,this);
		//建置控制列上的按鈕事件
		toolBarButtonClickFunction = new ToolBarButtonClickFunction(activity);
		//創造功能按鈕
		toolBarController = new ToolBarController(activity);
		//創造按鈕控制器
		buttonController = new ButtonController(activity);
		buttonController.returnUrl = returnUrl;
		
		//建置影片播放事件
		mediaEventFunction = new MediaEventFunction();
		screenshotView = new ScreenshotView(activity);
		
		//建置教學雲端
		if(Config.isTeachingCloud && !GlobalSetting.isEditBook){
			teachingCloudController = new TeachingCloudController(activity);
		}
		//建置E行善
		goezbController = new GoEzBController(activity);
		dualSyncController = new DualSyncController(activity);
		//建置PageFlipperMotherBoardContainer或PageCurlMotherBoardContainer
		if(Config.PageTurnEffectSmooth){
			motherBoardContainer = new PageFlipperMotherBoardContainer(activity);
		}else{
			motherBoardContainer = new PageCurlMotherBoardContainer(activity,screenshotView);
		}
		imageCache = new ImageCache();
		localRecordOperation = new LocalRecordOperation(activity);
		toolBarFlipper = new ViewFlipper(activity);
		toolBarDisplayButton = new ToolBarDisplayButton(activity);
		
		// initial sensor manager  
		if(Config.SenserEnable){
			sensorObject = new SensorObject(activity);
		}
		//創造麥克風錄音物件
		if(Config.useMicroPhone){
			audioObject = new MicroPhoneController();
		}
		
		unsavedExternalFileList = new ArrayList<File>();
		shouldBeDeletedExternalFileList = new ArrayList<File>();
		unsavedExternalUserCreateObjectList =  new ArrayList<UserCreateObject>();
		shouldBeDeletedUserCreateObjectList =  new ArrayList<UserCreateObject>();
		
		if(Config.touchHintEnable){
			RelativeLayout container = new RelativeLayout(activity);
			container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
			Main.mainLayout.addView(container);
			
			touchStateHint= new TextView(activity);
			touchStateHint.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			touchStateHint.setLayoutParams(lp);
			touchStateHint.setPadding(2, 2, 2, 2);
			touchStateHint.setTextColor(Color.BLUE);
			touchStateHint.setTextSize(25);
			touchStateHint.setBackgroundColor(Color.WHITE);
			touchStateHint.getBackground().setAlpha(200);
		}
		
		currentNoteTitle = "";
		screenShotState = ScreenShotState.Close;
		screenButtonState = ScreenButtonState.off;
		createUI();
	}

	Handler groupHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				GroupDiscussXmlParser groupDiscussXmlParser = null;
				try {
					SAXParserFactory sax = SAXParserFactory.newInstance();
					SAXParser spaser = sax.newSAXParser();
					ByteArrayInputStream bis = new ByteArrayInputStream(msg.obj.toString().getBytes());
					GroupDiscussXmlParser parser = new GroupDiscussXmlParser();
					spaser.parse(bis, parser);
					groupDiscussXmlParser = parser;
				} catch (IOException e) {
				} catch (SAXException e) {
				} catch (ParserConfigurationException e) {
				}
				if(groupDiscussXmlParser != null){
					HashMap<String, String> GroupDiscussData = groupDiscussXmlParser.getGroupDiscussData();
					final String url = GroupDiscussData.get("imgUrl");
					teacherID = GroupDiscussData.get("Teacher_ID");
					if( url == null || url.equals("")){
						Message m = new Message();
						m.what = 0;
						groupHandler.sendMessage(m);
					}else{
						new Thread(new Runnable() {
							@Override
							public void run() {
								Message m = new Message();
								Bitmap bitmap = FileOperation.getUrlBitMap(url);
								if(bitmap == null){
									m.what = 0;
								}else{
									m.what = 2;
									m.obj = bitmap;
								}
								groupHandler.sendMessage(m);
							}
						}).start();
					}
				}
				break;
			case 2:
				groupbackgroundImage = (Bitmap) msg.obj;
				
				if(groupDiscussImageSection != null){
					for(int i = 0 ; i < groupDiscussImageSection.getChildCount() ; i++){
						groupDiscussImageSection.getChildAt(i).setVisibility(View.INVISIBLE);
					}
				}
				buidGroupDiscuss();
				break;
			case 3:
				groupbackgroundImage = LoadAssetsImage.loadBitmap("groupDiscussBG.jpg", Bitmap.Config.RGB_565);
				buidGroupDiscuss();
				break;
			case 0:
			default:
				new ToastMsg(activity, Utility.getString("downloadFailed","取得失敗"));
				break;
			}
		}
	};
	Handler uploadGroupDiscussPicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher){
					new ToastMsg(activity, Utility.getString("topicDeliverSuccessfully","討論題目送出成功!"));
				}else{
					new ToastMsg(activity, Utility.getString("discussionDeliveredSuccessfully","討論結果送出成功!"));
				}
				break;
			case 0:
				new ToastMsg(activity, Config.StringsDic.get("uploadFailed"));
				break;
			}
		}
	};
	Handler groupDiscussResultHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				new ToastMsg(activity,Config.StringsDic.get("viewResultsFail"));
			}
			switch (msg.what) {
			case 0:
			default:
			}
			return true;
		}
	});

	private class GroupDiscussXmlParser extends DefaultHandler{
		private HashMap<String, String> groupDiscussData = new HashMap<String, String>();
		public GroupDiscussXmlParser() {}
		public HashMap<String, String> getGroupDiscussData() {
			return groupDiscussData;
		}
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			if(name.equals("Group_DiscussData")){
				groupDiscussData = attributeToHashMap(attributes);
			}
		}
		private HashMap<String, String> attributeToHashMap(Attributes attributes){
			HashMap<String, String> hashMap = new HashMap<String, String>();
			for(int attIndex=0;attIndex<attributes.getLength();attIndex++){
				hashMap.put(attributes.getQName(attIndex), attributes.getValue(attIndex));
			}
			return hashMap;
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.getData().getString("type").equals("loadTextLocationXML Success")) {
				progressDialog.dismiss();
				TextLocationDownloadThread.interrupt();
				textlocationAlreadyReadDown = true;
				if(searchEngine.getParent() == null){
					searchEngineContainer.addView(searchEngine);
					searchEngineContainer.bringToFront();
				}else{
					searchEngineContainer.removeView(searchEngine);
				}
			}else if(msg.getData().getString("type").equals("loadPageWBObj")){
				loadPageWBObj(CurrentSlice);
				onPageIndexChangeStart();
			}
			super.handleMessage(msg);
		}
	};
	
	
	Animation.AnimationListener ViewFlipperListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			if (Config.loadCurrentWhiteboardObjectEnable) {
				// 延遲讀取目前頁面的物件
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("type", "loadPageWBObj");
				msg.setData(b);
				handler.sendMessageDelayed(msg, loadCurrentObjDelayTime);
			}
		}
	};


	
	private Handler delayHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ScreenSyncMessage screenSyncMessage;
			Log.d("20140212", "電子書發出browserSyncMessageRequestURL, browserSyncMessageRequestBrowserScroll");
			
			screenSyncMessage = ScreenSyncMessage.browserSyncMessageRequestURL;
			MessagePackage mp = new MessagePackage();
			mp.addMessageDataTypeBrowserSyncMessage(screenSyncMessage,"");
			MessagePackageController.sendMessageToServer(activity, mp);
			
			screenSyncMessage = ScreenSyncMessage.browserSyncMessageRequestBrowserScroll;
			MessagePackage mpp = new MessagePackage();
			mpp.addMessageDataTypeBrowserSyncMessage(screenSyncMessage,"");
			MessagePackageController.sendMessageToServer(activity, mpp);
			
		}
	};

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			Log.d(DEV, "inFromLeftAnimationListener Start");
			motherBoardContainer.animationStart();
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			Log.d(DEV, "inFromLeftAnimationListener End");
			motherBoardContainer.animationEnd();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	private GlobalSetting.ScreenButtonState screenButtonState;
	
	public GlobalSetting.PlayMode playMode;
	
	//所有物件的集合,其key為image id
	public HashMap<Integer,ImageSection> indexOfImageSection;
	
	public ArrayList<String> interactiveTouchRectangleAlphaObjectList;
	public  CurrentTouchState currentTouchState;
	public  DrawColor drawColor = DrawColor.red;
	public  NoteSource noteSource;
	public  RecordState recordState;
	public  RecordState recordStateLeft;
	public  RecordState recordStateRight;
	public  RecordStateAnswer recordStateAnswer;
	public  MediaRecordState mediaRecordState;
	public  LanguageState languageState;
	public  MediaPlayController additionMusicController,backgroundMusicController,mediaPlayController;
	public  ClickFunction clickFunction;
	public  MediaEventFunction mediaEventFunction;
	public  ScreenshotView screenshotView;
	public  MotherBoardContainer motherBoardContainer;
	public  ImageCache imageCache;
	public  SensorObject sensorObject;
	public  MicroPhoneController audioObject;
	public  List<File> unsavedExternalFileList;
	public  List<File> shouldBeDeletedExternalFileList;
	public List<UserCreateObject> unsavedExternalUserCreateObjectList;
	public List<UserCreateObject> shouldBeDeletedUserCreateObjectList;
	public TextView touchStateHint;
	public RelativeLayout searchEngineContainer,mainLayout;
	public SearchEngineView searchEngine;
	
	public TimeoutDialogView timeoutDialogView;
	
	//====================note==============================
	public String   currentNoteTitle;
	public boolean  textlocationAlreadyReadDown = false;
	Thread TextLocationDownloadThread;
	ProgressDialog progressDialog;
	public String tempPicturePath;

	String apaZipFilePath = null;
	String ipaZipFilePath = null;
	String cate = "0";
	public final int LOGIN_OK=1,LOGIN_CANCEL=2;
	public final int PD_Hide=3,PD_Show=4,APA_Upload=5,publish_Success=18,PD_Progress=7;
	public final int book_publish_change=8;
	public final int ReStart=32,BookExist=33,BookNotExist=34;
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				new ToastMsg(activity, Config.StringsDic.get("loginsuccess"));
				exportEBookDialog();
				break;
			case 0:
				new ToastMsg(activity, Config.StringsDic.get("loginerror"));
				break;
			}
		}
	};
	Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 18://publish success
				ArrayList uparray = (ArrayList)msg.obj;
				if(uparray != null){
					new ToastMsg(activity, Utility.getString("releaseSuccessfully","成功發佈"));
					pd = new ProgressDialog(activity);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setMessage(Utility.getString("onProcessing","處理中..."));
					pd.setCancelable(false);
					pd.show();
					callTransWebservice(uparray);
					FliperBookCase.fliperBookCase.initialBook();
				}
				break;
			}
		}
	};
	
	public Handler publishHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				LoginThread thread = new LoginThread(activity);
				thread.outterhandler = loginHandler;
				thread.start();
				break;
			case 2:
				break;
			case 3:
				//隱藏pg
				pd.hide();
				break;
			case 4:
				Log.d(DEV,"pd_show");
				pd.show();
				break;
			case 5:
				UpLoader up = new UpLoader(activity);
				up.finishHandler=finishHandler;
				if(apaZipFilePath!=null){
					up.addUploadData(Config.HOST_URL+"admin/api/File", apaZipFilePath, "Android電子書");
					apaZipFilePath=null;
				}
				up.setNeedDeleteFile(false);
				up.uploadFile();
				break;
			case 7:
				String num = msg.obj.toString();
				try
				{
					int progress = Integer.parseInt(num);
					pd.setProgress(progress);
				} catch(NumberFormatException nfe)
				{
				}
				break;
				
			case 8:
				File f = new File (Config.getTargetDirectoryPath() + "/" + Config.isEditBook);
				boolean isRenamed = false;
				if (f.exists()) {
					isRenamed = f.delete();
					if (isRenamed) {
						
						// > 紀錄已編輯完成
						File done_f = new File(Config.getTargetDirectoryPath() + "/" + Config.doneEditBook);
						try {
							done_f.createNewFile();
						} catch (IOException e) {
							Log.e(DEV, "Save error in createNewFile doneEditBook, " + e.toString());
						}
					}
				}
				
				//更新書櫃
				updateBookMarkInBookCase();
				break;
				
			case ReStart:
				if(pd != null)pd.dismiss();
				release();
				Config.setTargetDirectoryPath(Config.getTargetDirectoryPath());
				((Activity) activity).recreate();
				break;
			case BookNotExist:
				startLogin();
				break;
			case BookExist:
				AlertDialog.Builder d = new AlertDialog.Builder(activity);
				d.setTitle("檔案已重覆");
				d.setMessage("是否覆蓋");
				d.setPositiveButton(Utility.getString("okMsg", "確定"),new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startLogin();
					}
				});
				d.setNegativeButton(Utility.getString("cancelMsg", "取消"), null);
				d.show();
				break;
			default:
				break;
			}
		}
	};
	
	String newName = "";
	private Handler timeoutHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				timeoutDialogView.setTimeCount(GlobalSetting.timerCount);
				timeoutDialogView.setVisibility(View.VISIBLE);
				break;
			case 1:
				if(timeoutDialogView.getVisibility() != View.VISIBLE)
					timeoutDialogView.setVisibility(View.VISIBLE);
				// show and refresh
				timeoutDialogView.setTimeCount(GlobalSetting.timerCount);
				break;
			case 2:
				try{
					timeoutDialogView.setVisibility(View.GONE);
					((Activity)activity).setResult(1);// 登出離開
					((Activity)activity).finish();
				}catch(Exception e){}
				break;
			}
		}
	};
	//用來執行UI
	private Handler progressDialogHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0://hide 
				progressDialog.hide();
				break;
			case 1://show
				progressDialog.show();
				break;
			case 2://加入外部影片
				String temp = msg.obj.toString();
				if(GlobalSetting.currentProcedureSlice != null && GlobalSetting.currentProcedureSlice.motherboard != null){
					Log.d("aab","GlobalSetting.currentProcedureSlice");
					GlobalSetting.currentProcedureSlice.addExternalVideo(temp);
				}else{
					Log.d("aab","currentProcedureSlice");
					Log.d("aab",temp.toString());
					currentProcedureSlice().addExternalVideo(temp);
				}
				break;
			case 3://刪除暫存檔
				File f = new File(tempPicturePath);
				if(f.exists())
					f.delete();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public String teacherID = "";
	
	private Context activity;
	
	Bitmap groupbackgroundImage;
	ProgressDialog pd ;
	
}
