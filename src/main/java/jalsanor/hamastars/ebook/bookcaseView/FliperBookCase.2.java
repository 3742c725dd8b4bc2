package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.GoogleDrive.SignInActivity;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Thread.LoginThread;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.Web.WebPage;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.LoginView;

public class FliperBookCase extends Activity
{
	
	final String DEV = "FliperBookCase";
	
	// Popup dialog
	private ProgressDialog autoDownloadProgressDialog = null;
	
	public Context activity;
	private CommonThread commonThread;
	
	//layout components
	public RelativeLayout filperbookcase;
	public static int logoBarHeight = 43;
	private ViewFlipper flipperDetail;
	private TextView CaseTitle;
	
	String currentSearchKeyword;
	private ArrayList<BookCaseLayer>  Layrlist = new ArrayList<BookCaseLayer> ();
	public static FliperBookCase fliperBookCase;
	public static Bundle offsetDownloadingBundle = null;
	
	public ArrayList<BookCache.BookXmlData> XmlList = new ArrayList<BookCache.BookXmlData> ();
	
	private ArrayList<CategoryXmlData> categoryXmlDataList = new ArrayList<CategoryXmlData>();
	
	// 書櫃內容
	public ArrayList<BookCache.BookXmlData> XmlListBack = new ArrayList<BookCache.BookXmlData> ();
	private String returnUrl = null;
	
	//a book case show config
	private int defaultBookCase = 0;
	private int currentCase = 0;
	private int totalCase = 1;
	private int prepareLayer = 7;
	private final int prepareLayerDefault = 7;
	private boolean fliperEnable = false;
	private boolean isShowAuthor = true;
	private boolean isShowBookName = true;
	private boolean isShowOutline = true;
	private boolean isShowIntroContent = true;
	private int categoryButtonWidth = 48;
	private int categoryButtonHeight = 35;
	private int normalButtonWidth = 48;
	private int normalButtonHeight = 35;
	private int detailButtonWidth = 47;
	private int detailButtonHeight = 35;
	private int closeButtonWidth = 48;
	private int closeButtonHeight = 35;
	
	private float scaledRatio = 1;
	
	private int leftWidth = 0;
	private int rightWidth = 0;
	public int categoryState = 1;
	private BlackTextButton bookStore;
	private TextView categoryNameTextView = null;
	
	private BlackTextButton btnLogin;
	
	private LoginView loginView = null;
	private RelativeLayout.LayoutParams logoParams = null;
	
	String currentCategoryFolderName = "";
	private boolean bookMovable = true;
	private boolean bookLongClickable = true;
	private boolean isAllsearch = false;
	private boolean isNewtonCase = false;
	private List<SellingBookData> needUpdatedBookList = null;
	
	private ArrayList<HashMap<String, Object>> webBookList = null;
	public static BookListXml bookList;
	public boolean DefaultShowCreateBookView = false;
	
	public static Hashtable<String,ImgObjPackage> ImgObjDic = new Hashtable<String,ImgObjPackage>();
	
	public Handler loadingThread = new Handler() {
		
	    @Override  
	    public void handleMessage(Message msg)
	    {
			switch(msg.what)
			{
				case 1:
					
					buildBookCase();
					if ( Config.bookCaseBarVersion.equals("1") )
		        	{	
		        		if ( !Config.isExecutiveYuan )
		        		{
		        			setCategoryView();
		        		}
		        		
		        	}
					if ( Config.isHamaBook )
					{
						if (GlobalSetting.mgr != null)
						{
							if ( bookStore != null )
							{			
								bookStore.setEnabled(true);
							}
						}
					}
					if ( DefaultShowCreateBookView )
					{
						if ( createBook != null )
						{
							createBook.onClick(null);
						}
					}
					
					break;		
				case 2:
					//open progress dialog		
				    Log.d(DEV, "ProgressDialog.show");
		         	pd.show();
					break;
				case 3:
					//close progress dialog
					Log.d(DEV, "ProgressDialog.hide");
					pd.hide();
					break;
				case 4:
					//ReBuild book case
					reBuildBookCase(true, (String)msg.obj);
					if ( Config.bookCaseBarVersion.equals("1") )
		        	{	
		        		if ( !Config.isExecutiveYuan )
		        		{		        		
		        			setCategoryView();
		        		}
		        	}
					break;
				case 5:
					pd.setMessage(msg.obj.toString());
					break;
				case 6:
					pd.setTitle(msg.obj.toString());
					break;
				case 7:
					
					new Thread(initialDetailBooking).start(); 
					break;
				case 8:
					Log.d("0331", "888");
					initialBook();				
					break;
				case 9:
					Log.d("0331", "999");
					cleanAllBook();
					break;
				case 10:
					if (msg.obj instanceof RelativeLayout)
	        		{
	        			flipperDetail.removeAllViews();
		        		flipperDetail.addView((RelativeLayout)msg.obj);
		        		flipperDetail.requestLayout();
		        		Log.d("FliperBookCase", "flipperDetail layout attached.");
	        		}
					break;
				case 11:
					//ReBuild book case
					reBuildBookCase(false, "");
					if ( Config.bookCaseBarVersion.equals("1") )
		        	{	
		        		if ( !Config.isExecutiveYuan )
		        		{
		        			setCategoryView();
		        		}
		        	}
					break;
				default:
					break;
			}
	    }  
	};
	private View.OnClickListener bookStoreListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (Config.loginAtBegin && !GlobalSetting.isLogIn)
			{
				if (defaultUserID != null)
				{
					GlobalSetting.Account = defaultUserID;
				}
				
				if (defaultPassword != null)
				{
					GlobalSetting.PassWord = defaultPassword;
				}
				
				loginAtBegin(null);
			}
			else
			{
				setWebPageUrl();
				Intent intent = new Intent();
				intent.setClass(activity, WebPage.class);
				intent.putExtra("pageControllerVersion", 1);
				startActivity(intent);
				((Activity)activity).finish();
			}
		}
	};
	private View.OnClickListener bookcasePopListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Log.d(DEV, "finish bookcase.");
			
			if (Config.isMeetingHub && Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading)
			{
				Log.d(DEV, "Detected MeetingHub bookcase, keep downloading queue position.");
				
				if (DownloadQueue.downloadURLQueue != null && DownloadQueue.downloadURLQueue.size() > 0)
				{
					int pos = -1;
					for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++)
					{
						Thread downloadThread = DownloadQueue.downloadURLQueue.get(i).getDownloadThread();
						if (downloadThread != null && downloadThread instanceof DownLoader.MyDownloadThread &&
								!((DownLoader.MyDownloadThread) downloadThread).isPause())
						{
							pos = i;
							break;
						}
					}
					
					if (pos >= 0)
					{
						Log.d(DEV, "Downloading queue position is find, position = " + pos);
						offsetDownloadingBundle = new Bundle();
						offsetDownloadingBundle.putInt("DownloadingQueuePosition", pos);
					}
				}
			}
			
			commonThread.release();
			((Activity)activity).finish();
			
			overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
		}
	};
	public View.OnClickListener changeConferenceNow = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(GlobalSetting.conferenceBookCaseState==0){
		    	GlobalSetting.conferenceBookCaseState = 1;
		    	Log.d("qqq", "show 會中");
		    	setConferenceView();
				startFliperBookCaseActivity();
			}
		}
	};
	public View.OnClickListener changeConferencePre = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(GlobalSetting.conferenceBookCaseState == 1){
		    	GlobalSetting.conferenceBookCaseState = 0;
		    	Log.d("qqq", "show 會前");
		    	setConferenceView();
				startFliperBookCaseActivity();
			}
		}
	};
	public View.OnClickListener ChangeCategory = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(categoryState==0){
				categoryState = 1;
				Log.d("qqq", "categoryState=1");
			}else{
				categoryState = 0;
				Log.d("qqq", "categoryState=0");
			}
    		setCategoryView();
		}
	};
	MaterialView materialView;
	View.OnClickListener newBookV2okBtnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			GlobalSetting.newBookV2.callEditDone();
			GlobalSetting.newBookV2.hide();
			
			if ( materialView == null )
			{
				materialView = new MaterialView( activity );
				materialView.fliperBookCase = fliperBookCase;
				materialView.initial(Config.ScreenWidth,Config.ScreenHeight);
				filperbookcase.addView( materialView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT ,RelativeLayout.LayoutParams.MATCH_PARENT ));
				materialView.bringToFront();
			}else
			{
				materialView.setVisibility(View.VISIBLE);
				materialView.bringToFront();
			}
		}
	};
	public View.OnClickListener createBook = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (Config.isGChina)
			{
				Intent intent = new Intent();
        		intent.setClass(activity, FliperBookCase.class);
        		Bundle bundle = new Bundle();

    			bundle.putBoolean("DefaultShowCreateBookView", true);
    			intent.putExtras(bundle);
    			((Activity)activity).startActivity(intent);
    			((Activity)activity).finish();
				return;
			}
			
			if ( Config.noBookInfo )
			{
				if ( materialView == null )
				{
					
					materialView = new MaterialView( activity );
					materialView.fliperBookCase = fliperBookCase;
					materialView.initial(Config.ScreenWidth,Config.ScreenHeight);
					filperbookcase.addView( materialView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT ,RelativeLayout.LayoutParams.MATCH_PARENT ));
					materialView.bringToFront();
				}else
				{
					materialView.setVisibility(View.VISIBLE);
					materialView.bringToFront();
				}
				return;
			}
			
			if ( GlobalSetting.newBookV2 == null )
			{
				GlobalSetting.newBookV2 = new NewBookV2( activity );
				GlobalSetting.newBookV2.setOKListener( newBookV2okBtnListener );
				filperbookcase.addView( GlobalSetting.newBookV2 );
				GlobalSetting.newBookV2.setVisibility( View.GONE );
			}else
			{
				if( GlobalSetting.newBookV2.getParent() != null )
				{
					((ViewGroup)GlobalSetting.newBookV2.getParent()).removeView( GlobalSetting.newBookV2 );
					filperbookcase.addView( GlobalSetting.newBookV2 );
					GlobalSetting.newBookV2.setOKListener( newBookV2okBtnListener );
				}
			}
			GlobalSetting.newBookV2.reset();
			GlobalSetting.newBookV2.show();
		}
	};
	public View.OnClickListener updataButtonClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			intent.setAction("android.intent.action.Updata");
			startActivity(intent);
		}
	};
	public View.OnClickListener EnterBookCategory = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
    		intent.setClass(activity, BookCategoryMain.class);
    		Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			activity.startActivity(intent);
			ImgObjDic.clear();
			((Activity)activity).finish();
		}
	};
	public View.OnClickListener changeGoogleAccount = new View.OnClickListener()
	{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(activity, SignInActivity.class);
				activity.startActivity(intent);
			}
	};
	public View.OnClickListener Close = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ImgObjDic.clear();
			((Activity)activity).finish();
		}
	};
	public View.OnClickListener assignEvent = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{				
			if (Config.loginAtBegin && !GlobalSetting.isLogIn)
			{
				if (defaultUserID != null)
				{
					GlobalSetting.Account = defaultUserID;
				}
				
				if (defaultPassword != null)
				{
					GlobalSetting.PassWord = defaultPassword;
				}
				
				loginAtBegin(null);
			}
			else
			{
				String url = Config.HOST_URL + "PhoneWeb/AssignRead.aspx";
		    
				GlobalSetting.bookCaseTitleName = Utility.getString("assignedRead", "指定閱讀");
				
			    Config.webpageUrl = Config.HOST_URL + "singlesignon.aspx?UserID=" + GlobalSetting.Account + "&sPWD=" +
			    		CipherUtility.getEncodePassword(GlobalSetting.PassWord) + "&ToURL=" + url;			    
			    
			    Intent intent = new Intent();
				intent.setClass(activity, WebPage.class);
				((Activity)activity).startActivity(intent);
				((Activity)activity).finish();
			}
		}
	};
	
	// Builds the book detail layout off the UI thread and hands it to loadingThread
	private Runnable initialDetailBooking = new Runnable()
	{
		@Override
	    public void run()
		{
			if(!isNewtonCase){
				return;
			}       
	        loadingThread.sendEmptyMessage(loadingThreadAction.CLEAN_ALL_BOOK.ordinal());
	        
	        if(XmlList == null)
	        {
	        	return;
	        }
	        
	        Looper.prepare();
			
			if (!Config.isCreateTempDirectoryOnDownloading && DownloadQueue.downloadURLQueue != null)
			{
				if (DownloadQueue.downloadURLQueue.size() > 0)
				{
					bookMovable = false;
				}
				
				for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++)
				{
					boolean isExist = false;
					
					BookCache.BookXmlData book = new BookCache.BookXmlData();
					
					SellingCategoryData  category  = SellingDataOperator.Category.getCategoryByCategoryFolderName(                                  
							GlobalSetting.dataOpenHelper, DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName());
					String targetCategoryFolderName = SellingDataOperator.Category.getCategoryByCategoryID(                                  
							GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID).getFoldName();
					
					if (Config.isMeetingHub)
					{
						book.FilePath = Config.BaseTargetDirectoryPath + File.separator + GlobalSetting.meetingRoomID + File.separator + 
							targetCategoryFolderName + File.separator + DownloadQueue.downloadURLQueue.get(i).getBookFileName();
					}
					else
					{
						book.FilePath = Config.SDCardRoot + File.separator + Config.RootDirectoryPath.substring(0, Config.RootDirectoryPath.lastIndexOf(File.separator) + 1) + 
								DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName() + File.separator + DownloadQueue.downloadURLQueue.get(i).getBookFileName();
					}
					try
					{	
						book.FilePath = URLDecoder.decode(book.FilePath, "UTF-8");
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					
					Log.d(DEV, "downloading queue current url path = " + DownloadQueue.downloadURLQueue.get(i).getUrlPath());

					Log.d(DEV, "downloading book path = " + book.FilePath);
					Log.d(DEV, "downloading book category = " + DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName());
					if(category.getFoldName().equalsIgnoreCase(targetCategoryFolderName))
					{
						for(BookCache.BookXmlData book2 : XmlList)
						{
							if(book2.FilePath.equalsIgnoreCase(book.FilePath))
							{
								isExist = true;
								break;
							}
						}	
						
						if(!isExist)
						{
							Log.d(DEV, "downloadPutFirst = " + Config.downloadPutFirst);
							if (Config.downloadPutFirst)
							{
								XmlList.add(0, book);
							}
							else
							{
								XmlList.add(book);	
							}
						}	
						
						
					}
					
					
				}
			}
		
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.topMargin = logoBarHeight;
			params.bottomMargin = (int)(logoBarHeight / 2);
			
			ScrollView scrollView = null;
			if(currentSearchKeyword != null && !currentSearchKeyword.equalsIgnoreCase(""))
			{
				scrollView = initialBookDetail(true, currentSearchKeyword);
			}
			else
			{ 
				scrollView = initialBookDetail(false, "");
			}
			RelativeLayout relativeLayout = new RelativeLayout(activity);
			relativeLayout.addView(scrollView, params);
			
			for(int i = 0; i < XmlList.size(); i++)
			{
				BookCache.BookXmlData book = XmlList.get(i);
				
				if(categoryState==0){
					LinearLayout linearLayout = (LinearLayout)((ScrollView)relativeLayout.getChildAt(0)).getChildAt(0);
					for(int m = 0; m < linearLayout.getChildCount(); m++)
					{
						String targetCategoryFolderName = SellingDataOperator.Category.getCategoryByCategoryID(                                  
								GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID).getFoldName();
						
						if(linearLayout.getChildAt(m) instanceof BookCaseDetailView)
						{
							if (Config.isCreateTempDirectoryOnDownloading)
							{
								((BookCaseDetailView)linearLayout.getChildAt(m)).appendBook(book, bookLongClickable, null, false);				
							}
							else if(DownloadQueue.downloadURLQueue != null)
							{
								if (Config.downloadPutFirst)
								{
									if(i < DownloadQueue.downloadURLQueue.size() && DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size() - 1 - i).getCategoryFolderName().equalsIgnoreCase(targetCategoryFolderName))
									{
										((BookCaseDetailView)linearLayout.getChildAt(m)).appendBook(book, bookLongClickable,
												DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size() - 1 - i).getDownloadThread(), true);					
									}
									else
									{
										((BookCaseDetailView)linearLayout.getChildAt(m)).appendBook(book, bookLongClickable, null, false);				
									}
								}
								else
								{
									if(i >= XmlList.size() - DownloadQueue.downloadURLQueue.size() && DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName().equalsIgnoreCase(targetCategoryFolderName))
									{
										((BookCaseDetailView)linearLayout.getChildAt(m)).appendBook(book, bookLongClickable,
												DownloadQueue.downloadURLQueue.get(i).getDownloadThread(), true);					
									}
									else
									{
										((BookCaseDetailView)linearLayout.getChildAt(m)).appendBook(book, bookLongClickable, null, false);				
									}	
								}
							}
							else
							{
								((BookCaseDetailView)linearLayout.getChildAt(m)).appendBook(book, bookLongClickable, null, false);				
							}
						}
					}
				}else{
			        Log.d( "FliperBookCase", "isLoadingDetail = false." );
				}
			}
			
			Message msg = new Message();
			msg.obj = relativeLayout;
			msg.what = loadingThreadAction.REQUEST_FLIPPER_DETAIL_LAYOUT.ordinal();
			loadingThread.sendMessage(msg);
			
			Log.d(DEV, "initialBooking thread end.");
			
			if (pd.isShowing())
			{
				loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
			}
			Looper.loop();
		}
	}; 
	
	private ArrayList<String> allunZipPath = new ArrayList<String>();
   
	private enum loadingThreadAction{
        DO_NOTHING,
        BUILD_BOOK_CASE,
        SHOW_PROGRESS_DIALOG,
        HIDE_PROGRESS_DIALOG,
        REBUILD_BOOK_CASE_WITH_KEYWORD,
        SET_PROGRESS_DIALOG_MESSAGE,
        SET_PROGRESS_DIALOG_TITLE,
        START_INITIAL_DETAIL_THREAD,
        INITIAL_BOOK,
        CLEAN_ALL_BOOK,
        REQUEST_FLIPPER_DETAIL_LAYOUT,
        REBUILD_BOOK_CASE_WITHOUT_KEYWORD
	}
		 
	ProgressDialog pd;   
	private final int MUTI_CHOICE_DIALOG = 1;
		 
	
	private HashMap<Integer, String> df = new HashMap<Integer, String>();
	private ArrayList<String> deleteTargetFilePath = new ArrayList<String>();
	File RootDirectory;
	private AdapterView.OnItemSelectedListener spinnerListener =new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
			Log.d("OnItemSelected","start");
			
			Config.TargetBookcase = parent.getSelectedItem().toString();
			Config.PreviousBookCase = Config.TargetBookcase;
			
			String bookcaseConfigPath = Config.SDCardRoot + "/"  + Config.ModifyRootDirectoryPath + "/" + Config.TargetBookcase + "/booklist.dat";
			
			if (bookList != null && bookList.getCategories().equals(Config.TargetBookcase))
			{
				CaseTitle.setText(Config.TargetBookcase);
		    	CaseTitle.invalidate();
			}
			else
			{
				bookList = new BookListXml(bookcaseConfigPath);   
				CaseTitle.setText(Config.TargetBookcase);
		    	CaseTitle.invalidate();
				
				RootDirectory = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + Config.TargetBookcase + File.separator);//change the root directory of file
				
				reFreshAllBook();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	
	private final int LOGIN_OK = 1;
	private final int LOGIN_CANCEL = 2;
	private final int UPDATE_BUTTON_TEXT = 3;
	private final int UPDATE_BUTTON_TEXT_AND_CLEAN_DATA = 4;
	
	private Handler handler = new Handler()
	{
	    @Override  
		public void handleMessage(Message msg)
	    {
	    	if(msg.what == LOGIN_OK)
	    	{
	    		if ( Config.checkNetworkEnable )
	    		{
					if(Utility.isConnectingToNetwork(activity))
					{
						GlobalSetting.hasNetwork = true;
					
					}
					else
					{
						GlobalSetting.hasNetwork = false;
						new AlertDialog.Builder(activity)
				        .setTitle("錯誤")
				        .setMessage("請檢查當前是否已連上網路！")
				        .setPositiveButton(Utility.getString("okMsg", "確定"), null)		        
				        .show();
					}
					if(GlobalSetting.hasNetwork)
			    	{
						LoginThread loginThread = new LoginThread(activity);
				    	loginThread.setFliperCaseLoginHandler(handler);
				    	loginThread.start();
			    	}
					else
					{
						SharedPreferences sp = activity.getSharedPreferences(Config.sharedPreferenceName, 
								Context.MODE_PRIVATE);
						String account = sp.getString("Account", "");
						String password = sp.getString("Password", "");
						
						if(GlobalSetting.Account.equals(account) && GlobalSetting.PassWord.equals(password))
						{
							Log.d(DEV,"登入成功");
							LoginThread loginThread = new LoginThread(activity);
					    	loginThread.setFliperCaseLoginHandler(handler);
					    	
					    	Message msg_log = new Message();
					    	msg_log.what = 1;
					    	loginThread.handler.sendMessage(msg_log);
						}
					}	
	    		}
	    		else
	    		{	    			
	    			LoginThread loginThread = new LoginThread(activity);
			    	loginThread.setFliperCaseLoginHandler(handler);
			    	loginThread.start();
				}
	    	}
	    	else if(msg.what == LOGIN_CANCEL)
	    	{
	    		if(Config.errorLoginFinish)
	    			((Activity)activity).finish();
	    	}	
	    	else if(msg.what == UPDATE_BUTTON_TEXT)
	    	{
	    		if(btnLogin != null)
	    			btnLogin.setText(Utility.getString("logout", "登出"));
	    	}
	    	else if(msg.what == UPDATE_BUTTON_TEXT_AND_CLEAN_DATA)
	    	{
	    		if(btnLogin != null)
	    			btnLogin.setText(Utility.getString("logout", "登出"));
	    		
	    		if (Config.isDeletePreviousUserBooksAfterLoginEnabled)
		    	{
		    		deleteAllBooks();
		    		Intent fileIntent = new Intent();
		    		fileIntent.setClass(activity, FliperBookCase.class);
		    		
		    		((Activity)activity).finish(); 
		    		activity.startActivity(fileIntent);
		    	}
	    	}
	    }
	};
	private static String defaultUserID = null;
	private static String defaultPassword = null;
}
