package jalsanor.hamastars.ebook.EPubReader;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubBookContent;
import jalsanor.hamastars.ebook.EPubReader.Controller.ContentController;
import jalsanor.hamastars.ebook.EPubReader.Controller.EPubBookTouchEvent;
import jalsanor.hamastars.ebook.EPubReader.Controller.EPubController;
import jalsanor.hamastars.ebook.EPubReader.Controller.FixedLayoutNoteController;
import jalsanor.hamastars.ebook.EPubReader.Controller.JavascriptController;
import jalsanor.hamastars.ebook.EPubReader.Controller.LoadDoublePage;
import jalsanor.hamastars.ebook.EPubReader.Controller.LoadSinglePage;
import jalsanor.hamastars.ebook.EPubReader.Controller.LoadedPageController;
import jalsanor.hamastars.ebook.EPubReader.Controller.LoadingPageController;
import jalsanor.hamastars.ebook.EPubReader.Controller.NetNoteController;
import jalsanor.hamastars.ebook.EPubReader.Controller.PreLoadController;
import jalsanor.hamastars.ebook.EPubReader.Controller.ReFlowableNoteController;
import jalsanor.hamastars.ebook.EPubReader.Database.EPubDatabaseOperation;
import jalsanor.hamastars.ebook.EPubReader.Loader.TableOfContentParser;
import jalsanor.hamastars.ebook.EPubReader.ToolBar.EPubToolBar;
import jalsanor.hamastars.ebook.EPubReader.View.EPubTableOfContent;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * @desc EPubReader is the entrance of E-Pub, also the layout and all the view instance declared here.
 *       The if-statement and restriction for every fullScreenType is defined here.
 * 
 */
public class EPubReader extends Activity 
{   
	/**
	 * Member variable
	 */
	private String TAG = "EPubReader";
	private Context context 							= null;
	public  static ContentController contentController 	= null;
	
	/** the main controller of the E-Pub **/
	public static EPubController ePubController = null;		           		
	
	/**
	 * enum declaration
	 */
	public enum TextSizeChangedMode
	{
		none,
		zoomIn,
		zoomOut
	}
	
	public enum TouchState
	{
		none,		//do nothing
		draw,		//draw sticky line
		erase,		//erase highlight sticky text
		stickyText	//add sticky text
	}
	
	public enum JumpPageType
	{
		none,					//do nothing
		normal,					//jump from the seekBar, or jump from the database
		samePageFootnote,		//jump to the footnote in the same page
		differentPageFootnote,	//jump to the different footnote
		search					//jump to the page from search result
	}
	
	/**
	 * UI View declaration
	 */
	public static FrameLayout progressCircleLayout 										= null;				// the layout contain the progress loading circle
	public static FrameLayout baseLayout 												= null;				// the base layout of E-Pub
	public static TextView seekBarPageView 												= null;				// showing the page and total page of the seekBar
	public static SeekBar pageSeekBar 													= null;				// for drag the page
	public static LinearLayout seekBarLayout 											= null;				// for placing the seekBarPageView and the pageSeekBar
	public static EPubTableOfContent ePubTableOfContent									= null;				// the instance of table of content 
	public static EPubHtmlParser ePubHtmlParser 										= null;				// parse HTML file
	public static EPubPageList ePubPageList 											= null;				// the instance of page list
	
	public static EPubBookTouchEvent ePubBookTouchEvent 								= null;				// touch layer holding the book content
	public static EPubBookTouchEvent ePubBackgroundTouchEvent 							= null;				// background touch layer
	
	public static EPubBookContent ePubBookContent 										= null;				// include two webview and settings
	public static EPubBookProperty ePubBookProperty 									= null;				// the parser the epub book metadata
	public static EPubToolBar ePubToolBar 												= null;				// the instance of tool-bar

	/**
	 * controller declaration
	 */
	public static LoadingPageController loadingPageController 							= null;				// controller for loading a page
	public static LoadedPageController loadedPageController 							= null; 			// controller which is when a page is load completed or page finished
	public static PreLoadController preLoadController 									= null;				// controller for pre-load content from the database or preload occupy the left or right view
	public static LoadSinglePage loadSinglePage 										= null;				// controller which is when page is load in single page occasions 
	public static LoadDoublePage loadDoublePage 										= null;				// controller which is when page is load in double page occasions
	public static FixedLayoutNoteController fixedLayoutNoteController 					= null;				// controller which is for handling fixed layout note data and UI
	public static JavascriptController javascriptController 							= null;				// controller which is for communicating with the page javascript
	public static ReFlowableNoteController reFlowableNoteController 					= null;				// controller which is for handling re-flowable note 
	public static NetNoteController netNoteController 									= null;				// controller which is for sync the note between device and the server
	
	/**
	 * Member variable declaration
	 */
	private ActionMode actionMode														= null;				// the instance of action mode copy text
	
	// in landscape double page mode, an odd seekBar progress is moved back to the even page before jumping
	private OnSeekBarChangeListener pageSeekBarChangeListener 						= new OnSeekBarChangeListener()  
	{  
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
        {  
            // Text is refreshed on every change, including changes made in code such as the reset
            // to 1 below.
            seekBarPageView.setText(ePubPageList.seekBarTextFormat(pageSeekBar.getProgress()) + " / " + EPubPageList.totalPage);    
            
            // progress 0 is not a page, keep it at least 1
            if (pageSeekBar.getProgress() == 0)
            	pageSeekBar.setProgress(1);
        }  
  
        public void onStartTrackingTouch(SeekBar seekBar) 
        {  
        	 seekBarPageView.setText(ePubPageList.seekBarTextFormat(pageSeekBar.getProgress()) + " / " + EPubPageList.totalPage);
        }  

        public void onStopTrackingTouch(SeekBar seekBar) 
        { 	
        	int progress = pageSeekBar.getProgress();
        	int size = ePubPageList.totalPageArray.length;
        	
    		int sectionIndex 		= 0;
    		int currentPage 		= 0;
    		int totalPage 			= 0;
        	
        	// Double page layout is chosen only when the screen is wider than it is tall and
        	// fullScreenType is not 1; in that case an odd progress above 1 is moved back one, so
        	// 5 becomes 4 while 1 stays 1.
        	if(Config.ScreenWidth > Config.ScreenHeight)
    		{
    			if(EPubGlobalValue.fullScreenType != 1)
    			{
    				if(progress % 2 == 1)
    				{
    					if(progress > 1)
    					{     						
    						progress -= 1;
    						pageSeekBar.setProgress(progress);
    					}
    				}   				
    			}
    		}
    		
    		// find the section of the progress and the page inside that section
    		for (int i = 0; i < size; i ++)
    		{    			
    			sectionIndex 	= i + 1;
    			
    			// currentPage is taken before this section's count is added, so it is the page
    			// number inside the section, 1-based when progress is at least 1.
    			currentPage = progress - totalPage;
    			
    			totalPage += ePubPageList.totalPageArray[i];
    			
    			// If progress is past the last total, the loop ends on the last section and
    			// currentPage may be larger than that section's page count.
    			if (progress <= totalPage)
    				break;
    		}

    		// When fullScreenType is not 0 the whole section is opened at offset 0, so the page
    		// inside the section is ignored.
    		if(EPubGlobalValue.fullScreenType != 0 )
    		{   			
    			loadingPageController.startJumpPage(EPubGlobalValue.firstWebView, "file://" + ePubBookProperty.getPageUrlList().get(sectionIndex - 1), 0);
    		}
    		else
    		{
    			EPubGlobalValue.firstWebView.jumpPageType = JumpPageType.normal;
    			// Horizontal offset is the base scrollXOffset plus one webViewWidth per page
    			// before currentPage; page 1 gives offset 0, and page 3 with width 600 gives
    			// scrollXOffset + 1200.
    			loadingPageController.startJumpPage(EPubGlobalValue.firstWebView, "file://" + ePubBookProperty.getPageUrlList().get(sectionIndex - 1), EPubGlobalValue.scrollXOffset + Math.max(0, (currentPage - 1) * EPubGlobalValue.webViewWidth));
    		}
        } 
    };
	
    /**
     * @desc highlight or copy the selected text
     */
    private OnMenuItemClickListener onMenuItemClickListener = new OnMenuItemClickListener()
    {
		public boolean onMenuItemClick(MenuItem item)
		{
			// Item ids match the menu.add calls in onActionModeStarted; only id 0 is added there,
			// so id 1 is reached only if another item with that id is added elsewhere.
			switch(item.getItemId())
			{
				case 0:
				{
					javascriptController.highlightSelectionText();
					break;
				}
				
				case 1:
				{
					javascriptController.copyText();
					break;
				}
				
			}
			
			// Finishing the mode leads to onActionModeFinished, which clears actionMode so the
			// next selection builds the menu again.
			if (actionMode != null)
				actionMode.finish();
			
			return true;
		}
    };
    
    /**
     * @desc
     * 		1. set the layout of background, book content, page seek bar, tool bar
     *      2. initial member variable
     *      3. parser the book data
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {     	
        super.onCreate(savedInstanceState);
        
        context = this;       	
        
        // hide the status bar and title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // EPubSetting must be set up before textSizeScale is copied from DEFAULT_TEXT_SIZE_SCALE
        // further down.
        EPubSetting.initial(context);
        
        EPubGlobalValue.initial(context);
        
		baseLayout = new FrameLayout(this);
		baseLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		baseLayout.setBackgroundColor(Color.WHITE);
		setContentView(baseLayout);
		
		// Needs the database helper in GlobalSetting; if "bookID" is missing, bookData and
		// bookTableName are left as they were.
		getIntentInfo();
		
		setScreenSize();
		
		EPubGlobalValue.textSizeScale = EPubSetting.DEFAULT_TEXT_SIZE_SCALE;
		
		// read the toolBar button version and pick the panel color for it
		
		SharedPreferences settings = getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
		// Stored value 1, 2 or 3 picks a panel color; any other value leaves the previous color
		// string unchanged.
		GlobalSetting.toolBarButtonVersion = settings.getInt("toolBarButtonVersion", 1);
		
		if (GlobalSetting.toolBarButtonVersion == 1)
		{
			GlobalSetting.toolBarPanelColorString = "#B2000000";
		}
		else if (GlobalSetting.toolBarButtonVersion == 2)
		{
			GlobalSetting.toolBarPanelColorString = "#3d3d3d";
		}
		else if (GlobalSetting.toolBarButtonVersion == 3)
		{
			GlobalSetting.toolBarPanelColorString = "#d3d3d3";
		}
		
		//setter ePubBackgroundTouchEvent
		ePubBackgroundTouchEvent = new EPubBookTouchEvent(context, true);
		ePubBackgroundTouchEvent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		baseLayout.addView(ePubBackgroundTouchEvent);
		
		ePubBookTouchEvent = new EPubBookTouchEvent (context, false);
		ePubBookTouchEvent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		baseLayout.addView(ePubBookTouchEvent);
		//--------------------------------------------------------------------------------------------------------------------
		
		progressCircleLayout = new FrameLayout(this);
		FrameLayout.LayoutParams prarms = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		baseLayout.addView(progressCircleLayout, prarms);
		progressCircleLayout.setVisibility(View.VISIBLE);
		progressCircleLayout.bringToFront();
		
		// swallow all touches while loading
		progressCircleLayout.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View view, MotionEvent e)
			{
				return true;
			}
		});

		ePubBookContent = new EPubBookContent(context);
		ePubBookContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		ePubBookTouchEvent.addView(ePubBookContent);

		ePubBookProperty = new EPubBookProperty();
        Bundle extras = getIntent().getExtras();
        // Book paths are set only when "filePath" is present; without it getPageUrlList().get(0)
        // in the parse thread has no entries to read.
        if (extras != null){
            if (extras.containsKey("filePath")){
            	ePubBookProperty.setBookFolderPath(extras.getString("filePath"));
            	ePubBookProperty.opfParse();
            	ePubBookProperty.setPageUrlList();
            	try{
	            	// Failure to read the table of contents is only logged, and the book still
	            	// opens with tocResult unset.
	            	ePubBookProperty.tocResult = TableOfContentParser.getToc();
            	} catch (Exception e){
            		DebugMessage.errorLog(TAG,"onCreate","Exception: " + e.toString());
            	}
            }
        }
		
		ePubPageList = new EPubPageList(context);
		ePubPageList.setVisibility(View.INVISIBLE);
		baseLayout.addView(ePubPageList);
		
		seekBarLayout = new LinearLayout(context);
		seekBarLayout.setOrientation(LinearLayout.HORIZONTAL);
		baseLayout.addView(seekBarLayout);
		
		seekBarPageView = new TextView(context);		
		seekBarPageView.setBackgroundColor(Color.BLACK);
		seekBarPageView.setTextColor(Color.WHITE);
		seekBarPageView.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, 22));
		seekBarPageView.setGravity(Gravity.CENTER);
		seekBarLayout.addView(seekBarPageView);
		seekBarLayout.bringToFront();
		seekBarLayout.setVisibility(View.GONE);
		
		pageSeekBar = new SeekBar(context);
		pageSeekBar.setBackgroundColor(Color.BLACK);
		pageSeekBar.setOnSeekBarChangeListener(pageSeekBarChangeListener);
		pageSeekBar.setProgress(0);
		pageSeekBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		seekBarLayout.addView(pageSeekBar);
		// Measuring with 0, 0 (unspecified) gives the seek bar its natural height, which the page
		// label then uses so both have the same height.
		pageSeekBar.measure(0, 0);
		seekBarPageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, pageSeekBar.getMeasuredHeight()));

		// Controllers are created only after the views and book property exist, because they reach
		// them through the static fields of this class.
		ePubHtmlParser = new EPubHtmlParser(context);
		ePubController = new EPubController(context);
		contentController = new ContentController(context);
		loadingPageController = new LoadingPageController(context);
		loadedPageController = new LoadedPageController(context);
		preLoadController = new PreLoadController(context);	
		loadSinglePage = new LoadSinglePage(context);
		loadDoublePage = new LoadDoublePage(context);	
		fixedLayoutNoteController = new FixedLayoutNoteController(context);
		javascriptController = new JavascriptController(context);
		reFlowableNoteController = new ReFlowableNoteController(context);
		netNoteController = new NetNoteController(context);
		ePubToolBar = new EPubToolBar(context);
		baseLayout.addView(ePubToolBar);		
		
		ePubBookContent.controller = ePubController;
		ePubBookContent.contentController = contentController;
		// The two web views are published globally before the parse thread starts, since that
		// thread reads them straight away.
		EPubGlobalValue.firstWebView = ePubBookContent.firstWebView;
		EPubGlobalValue.secondWebView = ePubBookContent.secondWebView;
		
		// set the open date
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
		EPubGlobalValue.bookOpenDate = formatter.format(new Date());
		
		showProgressCircle();
		
		Runnable runnableParse = new Runnable()
		{
			@Override
			public void run()
			{
				// Both web views parse the first page URL, so the list must have at least one
				// entry.
				ePubHtmlParser.parseHtml("file://" + ePubBookProperty.getPageUrlList().get(0), EPubGlobalValue.firstWebView);
				ePubHtmlParser.parseHtml("file://" + ePubBookProperty.getPageUrlList().get(0), EPubGlobalValue.secondWebView);
				
				if (EPubGlobalValue.fullScreenType == 0)
				{
					// Landscape in fullScreenType 0 takes touches on the second web view; all
					// other cases use the first.
					if (Config.ScreenWidth > Config.ScreenHeight)
						EPubGlobalValue.currentTouchedContentLoader = EPubGlobalValue.secondWebView;
					else
						EPubGlobalValue.currentTouchedContentLoader = EPubGlobalValue.firstWebView;
				}
				else
					EPubGlobalValue.currentTouchedContentLoader = EPubGlobalValue.firstWebView;
					
				// Notes come from the network only when auto-load is on, a connection exists and
				// the user is logged in; otherwise local notes load and book loading starts here.
				if ( Config.isAutoLoadNoteFromNetEnabled && Utility.isConnectingToNetwork(context) && GlobalSetting.isLogIn)
					netNoteController.getNetNote();
				else
				{
					contentController.loadLocalNote();
					loadingPageController.startLoadBookContent();
				}
			}
		};

		// Parsing runs off the UI thread, so the controllers called from run must post any view
		// changes back to the UI thread themselves.
		Thread threadParse = new Thread(runnableParse);
		threadParse.start();                
    }
    
    /**
     * @desc rotate the screen 
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig); 
    	
    	DebugMessage.functionLog(TAG, "onConfigurationChanged");
    	
    	// Screen size must be refreshed before the content is resized and rotated, because the
    	// page math reads Config.ScreenWidth and ScreenHeight.
    	setScreenSize();
 
    	if(EPubGlobalValue.fullScreenType == 0 )
    		ePubBookContent.setSize();
    	else
    		ePubBookContent.setFullScreenSize();
    	
    	
   		// Resets the modified height to the new web view height, which setSize or
   		// setFullScreenSize has just set.
   		EPubGlobalValue.webViewModifiedHeight = EPubGlobalValue.webViewHeight;
   		
    	loadingPageController.startRotation();
    	
    	ePubToolBar.setLayout();
    	// Resized only while shown; a hidden table of contents keeps its old size.
    	if(ePubTableOfContent != null && ePubTableOfContent.getVisibility() == View.VISIBLE)
    	{
    		ePubTableOfContent.setSize();
    	}
    	
    	ePubPageList.restartHandler();
    }
    
    private void setScreenSize()
    {
    	int[] screenSize = Utility.getScreenSize(context);
		Config.ScreenWidth = screenSize[0];
		Config.ScreenHeight = screenSize[1];
    }

    private void getIntentInfo()
    {
    	Bundle extras = getIntent().getExtras();
    	// Reads the extras again just for the null check; extras holds the same bundle.
    	if (getIntent().getExtras() != null)
    	{
    		if (extras.containsKey("bookID"))
    		{
    			EPubGlobalValue.bookData = SellingDataOperator.Books.getBookByBookID(GlobalSetting.dataOpenHelper, extras.getInt("bookID"));
    			// Table name is "Book" followed by the id, so book 12 gives "Book12".
    			EPubGlobalValue.bookTableName = "Book" + Integer.toString(EPubGlobalValue.bookData.getBookID());
    		}
    	}
    }
    
    /**
     * @desc while user is loading the book, show a progress circle
     */
	public static void showProgressCircle()
	{
		progressCircleLayout.setVisibility(View.VISIBLE);
		progressCircleLayout.bringToFront();
	}
	
	/**
	 * @desc if fullScreenType == none and actionMode is null and tagging or note is not visible, then show the highlight menu item
	 */
	@Override
	public void onActionModeStarted(ActionMode mode)
	{	
		// Menu is changed only in fullScreenType 0 with the textbox button present and no bookmark
		// title, note view or table of contents showing.
		if (EPubGlobalValue.fullScreenType == 0)
		{
			if (ePubToolBar.toolBarButton.textboxButton != null)
			{
				if (ePubBookContent.bookmarkTitleView == null || ePubBookContent.bookmarkTitleView.getVisibility() != View.VISIBLE)
				{
					if (ePubBookContent.highlightNoteView == null || ePubBookContent.highlightNoteView.getVisibility() != View.VISIBLE)
					{
						if (ePubTableOfContent == null || ePubTableOfContent.getVisibility() != View.VISIBLE)
						{
							// Menu is rebuilt only once per action mode; a second call while one
							// is active keeps the current menu.
							if (actionMode == null)
							{
								float ratio = CheckDeviceLayout.scaledRatioByDpi();
								
								actionMode = mode;

								Menu menu = mode.getMenu();
								// Removes the default items, leaving highlight as the only choice.
								menu.clear();

								Bitmap icon;
								Bitmap bitmap;
								
								String focusImagePath;
								
								String buttonType = "type1";
								String imagePath = "toolbarbtn" + File.separator + buttonType + File.separator;
								
								focusImagePath = imagePath + "noteButton1.png";
								icon = LoadAssetsImage.loadBitmap(focusImagePath);
								bitmap = BitmapOperation.zoomBitmap(icon, (int)(40 * ratio), (int)(40 * ratio));
								menu.add(0, 0, 0, Utility.getString("highlight", "標記")).setIcon(new BitmapDrawable(getResources(), bitmap)).setOnMenuItemClickListener(onMenuItemClickListener);
							}
							
							// Any search keyword marks are cleared once text selection starts, and
							// the loader is reset so this happens only once.
							if(EPubGlobalValue.loadingSearchKeywordContentLoader != null)
							{
								javascriptController.removeSearchKeywordMark(EPubGlobalValue.loadingSearchKeywordContentLoader.currentContent);
								EPubGlobalValue.loadingSearchKeywordContentLoader = null;
							}
						}
					}
				}
			}
		}
		
		super.onActionModeStarted(mode);		
	}
	
	@Override
	public void onActionModeFinished (ActionMode mode) 
	{
		actionMode = null;
		super.onActionModeFinished(mode);
    }
	
	/**
	 * @desc if the setting values have been reset, restart the app
	 */
	@Override	
	protected void onResume()
	{
		super.onResume();
		
		if (GlobalSetting.valueHasBeenReseted)
		{
			// Restarts instead of carrying on with settings that have been reset.
			Utility.restartApp(this);
		}
		else
		{
			GlobalSetting.currentActivity = this;
			GlobalSetting.isAppGoBackground = false;
		}
	}
	
	@Override	
	protected void onPause()
	{
		super.onPause();
		GlobalSetting.isAppGoBackground = true;
	}

	/**
	 *  when user press hardware back button, exit the book
	 */
	@Override
	public void onBackPressed()
	{
		// Back does not call super; leaving the book is handled fully by exitBook.
		ePubController.exitBook();
	}
	

	
	/**
	 * @desc release all view & thread
	 */
	@Override
	protected  void onDestroy()
	{
		// Teardown order: database and page list thread first, then the parser flag, then the
		// views, then the note controllers.
		super.onDestroy();
		EPubDatabaseOperation.getSelf().release();
		ePubPageList.distoryThread();
		// Only sets the flag; the parser loop has to read it to stop.
		ePubHtmlParser.run = false;
		
		if (ePubTableOfContent != null)
		{
			ePubTableOfContent.release();
			ePubTableOfContent = null;
		}
		// Both web views are nulled globally after release, so any code that still runs afterwards
		// must not use them.
		EPubGlobalValue.firstWebView.release();
		EPubGlobalValue.firstWebView = null;
		EPubGlobalValue.secondWebView.release();
		EPubGlobalValue.secondWebView = null;
		reFlowableNoteController.release();
		fixedLayoutNoteController.release();
	}
}
