/*
 * Builds a scrolling, list-style bookcase in which each book gets one cell holding its cover and a
 * panel of text details, with the cells packed into horizontal rows of layerBookNum cells. Callers
 * add books one at a time with appendBook, which opens a new row whenever the running book count
 * reaches a multiple of the column count; getBookLayout then builds each cell from getImageView
 * and getDetailArea. getImageView sizes the cover and adds download progress bars and pause/resume
 * controls according to Config flags, then posts an ImgObjPackage to CommonThread.ChildHandler.
 * The pauseDownload and resumeDownload listeners swap each other in on the clicked view and act on
 * the MyDownloadThread kept in that view's tag. getImageView stores the meeting download button in
 * a field, and getDetailArea later moves it into its button row and clears the field, so for each
 * book the image must be built before its details.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Message;
import android.text.Spannable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.BookCache.BookXmlData;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.DownLoader.MyDownloadThread;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase.ImgObjPackage;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.InnerScrollView;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.StringUtility;
import jalsanor.hamastars.ebook.utility.Utility;

public class BookCaseDetailView extends RelativeLayout {
	/**
	 * Tag used for every log line this view writes.
	 */
	private String DEV = "BookCaseDetailView";
    private LinearLayout BookCaseLayout;
    /**
     * One horizontal LinearLayout per visual row, in the order the rows were added to
     * BookCaseLayout; appendBook adds further books to the last entry, and updateDetailArea scans
     * all of them.
     */
    private ArrayList<LinearLayout> RowLayout = new ArrayList<LinearLayout>();
    private int ScreenWidth = 0;
    private int ScreenHeight = 0;
    /**
     * Base block width before scaling; the constructor multiplies it by ratio, and in Newtonkids
     * mode replaces it with the full screen width.
     */
    private int minBlockWidth = 400;
    private int bookCount;
    /**
     * Field initializers run before the constructor body, so these four values are read from
     * FliperBookCase.bookCache when the view is created. blockHeight is the cover height plus one
     * gap above and one below; for example bookHeight 200 and imageGap 10 give 220.
     */
    private int imageGap = FliperBookCase.bookCache.imageGap;
    private int blockHeight = FliperBookCase.bookCache.bookHeight + imageGap * 2;
    /**
     * getImageView may reassign bookWidth and bookHeight for each book when
     * Config.scaledTitlePageEnable is set, so a book that skips that step keeps the size chosen
     * for the book before it.
     */
    private int bookWidth = FliperBookCase.bookCache.bookWidth;
    private int bookHeight = FliperBookCase.bookCache.bookHeight;
    /**
     * Last raw Y of a touch on any cover, shared by all covers; startBook2 updates it on each DOWN
     * and MOVE.
     */
    private int Ybefore = 0;
    /**
     * Number of book cells per row; the constructor sets it to 2 or 1, and every width calculation
     * divides by it.
     */
    private int layerBookNum;
    /**
     * Default label size; the constructor may replace it according to the device and Config flags.
     */
    private float textSize = 18;
    
    /**
     * Visibility switches read by getDetailArea. In conference mode isShowAuthor controls the
     * category line and isShowOutline controls the document name line, not the author and outline.
     */
    private boolean isShowAuthor = true;
    private boolean isShowBookName = true;
    private boolean isShowOutline = true;
    private boolean isShowIntroContent = true;
    
    /**
     * Outer scroll view; each detail panel's InnerScrollView gets it as its parent scroll view.
     */
    private ScrollView outterScrollView;
   
    /**
     * Cover orientation. HORIZONTAL covers are laid out with bookWidth and bookHeight swapped.
     */
    private enum BookCoverOrientation{
    	HORIZONTAL, VERTICAL
    }
    
    private Context context;
    private boolean isNewtonDetail;
    private boolean showKeyword;
    private String keyword;
    /**
     * These hold the text views of the most recent getDetailArea call; each call overwrites them.
     */
    private TextView nameContent, authorContent, outlineContent, introContent;

    private int textColor = Color.BLACK;
    /**
     * Scale factor from CheckDeviceLayout.scaledRatioByDpi; pixel constants across the view are
     * multiplied by it.
     */
    private float ratio = 1.0f;
    /**
     * Handoff slot: getImageView fills it in meeting offset-download mode, and the conference
     * branch of getDetailArea places it in its button row and then sets it back to null.
     */
    private Button meetingDownloadControlButton;
	/**
	 * Used only by the cancel-download dialog to refresh the bookcase. While it is null,
	 * confirming a cancel does not remove the queue entry.
	 */
	private FliperBookCase parentFliperBookCase;
    
    /**
     * Width and Height are the area to lay out in, and they decide the column count.
     * marginTopValue offsets the whole list from the top. The keyword and show flags are stored
     * for getDetailArea.
     */
    public BookCaseDetailView(Context context, ScrollView outerScrollView, int Width, int Height, int marginTopValue, boolean showKeywordValue, String keywordValue, boolean isNewtonDetailValue, boolean isShowAuthorValue, boolean isShowBookNameValue, boolean isShowOutlineValue, boolean isShowIntroContentValue) {
        super(context);
        this.outterScrollView = outerScrollView;

        this.ScreenWidth = Width;
        this.ScreenHeight = Height;
        this.context = context;
        this.showKeyword = showKeywordValue;
        this.keyword = keywordValue;
        this.isNewtonDetail = isNewtonDetailValue;
        
        isShowAuthor = isShowAuthorValue;
        isShowBookName = isShowBookNameValue;
        isShowOutline = isShowOutlineValue;
        isShowIntroContent = isShowIntroContentValue;

        // For example, a ratio of 1.5 turns the base width of 400 into 600.
        ratio = CheckDeviceLayout.scaledRatioByDpi();
        minBlockWidth = (int)(minBlockWidth * ratio);

        // Text size is chosen by checks in sequence, and a later match overrides an earlier one:
        // the Yuan flags give 24 and a conference bookcase gives 20, then Newtonkids forces 20,
        // then a Tablet with dpi of at least 320 gives 24 and one with at least 240 gives 22. Each
        // value is divided by Config.scaledTextValue.
        if(!Config.isExecutiveYuan && !Config.isControlYuan) {
        	if(Config.conferenceBookcase) {
        		textSize = 20f / Config.scaledTextValue;
        	}
        }
        else {
        	textSize = 24f / Config.scaledTextValue;
        }
        
        if(Config.isNewtonkids) {
        	minBlockWidth = ScreenWidth;
    		textSize = 20f / Config.scaledTextValue;
    	}
        
        if(Config.platForm == GlobalSetting.PlatForm.Tablet){
        	if(Config.device_screenLayoutDpi >= 320)
        		textSize = 24f / Config.scaledTextValue;
        	else if(Config.device_screenLayoutDpi >= 240)
        		textSize = 22f / Config.scaledTextValue;
        }

        layerBookNum = ScreenWidth / minBlockWidth;
        if(layerBookNum == 0) layerBookNum = 1;
        //Landscape shows two columns, portrait one
        if(ScreenWidth > ScreenHeight) layerBookNum = 2;
        else layerBookNum = 1;
        
        // Vertical container that holds the row layouts. It is the only child added to this
        // RelativeLayout.
        BookCaseLayout = new LinearLayout(context);
        BookCaseLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams LL = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LL.leftMargin = 0;
        LL.topMargin = marginTopValue;
        this.addView(BookCaseLayout, LL);
        // Counts the books appended since construction or since the last clearAll; appendBook uses
        // it to decide where rows break.
        bookCount = 0;
    }

    /**
     * Must be set before a cancel-download confirmation can remove the book from the queue and
     * refresh the shelf.
     */
    public void setParentFliperBookCase(FliperBookCase fliperBookCase) {
    	this.parentFliperBookCase = fliperBookCase;
	}

	/**
	 * Empties both the view tree and RowLayout and resets the count, so the next appendBook starts
	 * a fresh first row. Without this call, newly appended books would continue the old last row.
	 */
	public void clearAll() {
        this.BookCaseLayout.removeAllViews();
        bookCount = 0;
        while (this.RowLayout.size() > 0){
            this.RowLayout.remove(0);
        }
    }

    /**
     * Adds one book cell. The test uses the count before the increment: with layerBookNum 2, book
     * 0 opens row 1 (0%2==0), book 1 joins row 1, and book 2 opens row 2. The number passed to
     * getBookLayout is the row number pos+1, so books in the same row share it.
     */
    public void appendBook(BookXmlData BookData, boolean longClickableBool, Thread thread, boolean IsInDownloadQueue){
    	// Scaled 10-pixel gap placed above and below each row.
    	int rowSpace = (int)(10 * ratio);
        LinearLayout.LayoutParams LL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LL.setMargins(0, rowSpace, 0, rowSpace);
        if ((bookCount++) % layerBookNum == 0){
            int pos = this.RowLayout.size();
            this.RowLayout.add(new LinearLayout(context));
            //Set row background
            if(Config.isControlYuan || Config.isExecutiveYuan) {
            	// The Yuan configurations give every row a tiled background image loaded from
            	// assets.
            	this.RowLayout.get(pos).setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("bookcasedetailbg.png")));
            }
            this.RowLayout.get(pos).addView(getBookLayout(BookData, longClickableBool, pos + 1, thread, IsInDownloadQueue));
            this.BookCaseLayout.addView(this.RowLayout.get(pos), LL);
            // Newtonkids adds a 2-pixel separator bar after each new row, as a sibling of the row
            // in BookCaseLayout.
            if(Config.isNewtonkids){
            	RelativeLayout BottomBar = new RelativeLayout(context);
            	BottomBar.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("detailmode_seperateline.jpg")));
            	BottomBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2));
            	this.BookCaseLayout.addView(BottomBar);
            }
            this.BookCaseLayout.requestLayout();
        } else {
            // The current last row still has room, so the cell goes into it and only that row is
            // laid out again.
            int pos = this.RowLayout.size() - 1;
            this.RowLayout.get(pos).addView(getBookLayout(BookData, longClickableBool, pos + 1, thread, IsInDownloadQueue));
            this.RowLayout.get(pos).requestLayout();
        }
    }

    /**
     * Pauses a download. The listener first switches the view to the "download" icon (except in
     * meeting hub, whose buttons keep their own look) and installs resumeDownload, so the next
     * click resumes. The view's tag must be the MyDownloadThread; otherwise only a log line is
     * written and the listener swap still stands.
     */
    private View.OnClickListener pauseDownload = new View.OnClickListener() {
    	
		@Override
		public void onClick(View v) {

			Log.d(DEV, "pauseDownload occur.");
			
			if (!Config.isMeetingHub)
				v.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888)));
			
			v.setOnClickListener(resumeDownload);
			
			Thread thread = null;
			
			// The thread is found through the view tag that getImageView set on the button.
			if(v.getTag()!=null && v.getTag() instanceof Thread){
				thread = (Thread)v.getTag();
			}else{
				Log.d(DEV, "get thread failed.");
			}
			
			if(thread!=null && thread instanceof MyDownloadThread){
				((MyDownloadThread)thread).pause();
			}else{
				Log.d(DEV, "convert thread to MyDownloadThread failed.");
			}
		}
	};
    
	/**
	 * Resumes a download. It optimistically switches the view to the "cancel" icon and installs
	 * pauseDownload, then restarts the thread only if no other book is downloading.
	 */
	private View.OnClickListener resumeDownload = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Log.d(DEV, "resumeDownload occur.");
			
			if (!Config.isMeetingHub)
				v.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
			
			v.setOnClickListener(pauseDownload);
			
			Thread thread = null;
			
			if(v.getTag()!=null && v.getTag() instanceof Thread){
				thread = (Thread)v.getTag();
			}else{
				Log.d(DEV, "get thread failed.");
			}
			
			if(thread!=null && thread instanceof MyDownloadThread){
				// Only one download may run at a time. When another book is active, the icon and
				// listener are put back to the resume state and a toast explains why.
				boolean haveBookDownloading = DownloadQueue.isHaveBookDownloading();
				if(!haveBookDownloading)
					((MyDownloadThread)thread).restart();
				else{
					if (!Config.isMeetingHub)
						v.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888)));
					
					v.setOnClickListener(resumeDownload);
					Toast.makeText(context, Utility.getString("otherBookDownloading", "尚有其他電子書下載中"), Toast.LENGTH_SHORT).show();
				}
					
			}else{
				Log.d(DEV, "convert thread to MyDownloadThread failed.");
			}			
		}
	};
    
    /**
     * Lets vertical drags that start on a cover scroll FliperBookCase.ScrollByBookImage. For
     * example, DOWN at rawY 500 followed by MOVE at 480 calls scrollBy(0, 20). Returning false
     * leaves the event to the view's other handlers, so a tap still reaches startBook.
     */
    public View.OnTouchListener startBook2 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Remembers the start of the drag so each MOVE can scroll by the difference.
                    Ybefore = (int) event.getRawY();
                    
                    break;

                case MotionEvent.ACTION_MOVE:
                    FliperBookCase.ScrollByBookImage.scrollBy(0, Ybefore - (int) event.getRawY()); // 移动
                   
                    // Resets the reference point so the next MOVE scrolls only by the new
                    // movement.
                    Ybefore = (int) event.getRawY();

                    Log.d("Move", "Y = " + String.valueOf(Ybefore - (int) event.getRawY()));
                    break;
                default:
                    Log.d("BookMoveTouch", "End!!!");
                    break;
            }
            return false; // 此处返回false，则代表让父容器的onTouch继续响应
        }
    };//end of startBook2
    
    /**
     * Immutable pair passed to getImageView in meeting offset-download mode. It decides the
     * control button's label, its visibility and which listener it gets.
     */
    private class MeetingFileStateInfo{
    	private boolean IsInDownloadQueue;
    	private boolean IsDownloading;
    	
		public MeetingFileStateInfo(boolean IsInDownloadQueueValue, boolean IsDownloadingValue){
			this.IsInDownloadQueue = IsInDownloadQueueValue;
			this.IsDownloading = IsDownloadingValue;
		}
		
		public boolean isInDownloadQueue() {
			return IsInDownloadQueue;
		}
		
		public boolean isDownloading() {
			return IsDownloading;
		}
    }
    
    /**
     * Builds one cell as a horizontal row: an optional number, the cover, and the detail panel.
     * Its width is (ScreenWidth - reWidth) / layerBookNum; for example 1280 px in landscape with
     * ratio 1 gives (1280-40)/2 = 620 px, and its height is blockHeight. The cell is tagged with
     * its BookXmlData.
     */
    private LinearLayout getBookLayout(BookXmlData BookData ,boolean longClickableBool, int bookPos, Thread thread, boolean IsInDownloadQueue) {
        int numberWidth = (int) (70 * ratio);
        int bottomHeight = (int) (10 * ratio);
        int reWidth = (int) (40 * ratio);
        LinearLayout RowLayout = new LinearLayout(context);
        RowLayout.setOrientation(LinearLayout.HORIZONTAL);
        RowLayout.setLayoutParams(new RelativeLayout.LayoutParams((this.ScreenWidth - reWidth) / layerBookNum, this.blockHeight));
        RowLayout.setTag(BookData);
        RowLayout.setPadding((int)(15 * ratio), 0, 0, 0);
        //Add Book Number
        if(isNewtonDetail)
        	RowLayout.addView(getBookNumberView(bookPos, numberWidth));
        // A book counts as downloading when it has a thread that is not paused; without a thread
        // it is not downloading. A non-null thread is cast to MyDownloadThread here.
        if(Config.isMeetingHub && Config.isEnableOffsetDownload){
        	boolean isDownloading = true;
        	if(thread == null){
        		isDownloading = false;
        	}else{
        		isDownloading = !((MyDownloadThread)thread).isPause();
        	}
        	
        	Log.d(DEV, "isInDownloadQueue = " + IsInDownloadQueue + ", isDownloading = " + isDownloading + ", FilePath = " + BookData.FilePath);
        	MeetingFileStateInfo msi = new MeetingFileStateInfo(IsInDownloadQueue, isDownloading);
        	// getImageView runs before getDetailArea below; this order is what lets the detail
        	// panel pick up the meeting control button from the field.
        	RowLayout.addView(getImageView(BookData, longClickableBool, thread, msi, IsInDownloadQueue));
        }else{
			RowLayout.addView(getImageView(BookData, longClickableBool,thread, null, IsInDownloadQueue));
    	}
        
        // In numbered mode the detail width also leaves room for the number column.
        if(isNewtonDetail){
        	RowLayout.addView(getDetailArea(BookData, (this.ScreenWidth - reWidth - numberWidth) / layerBookNum, this.blockHeight - bottomHeight, false));
        } else {
        	if(Config.isMeetingHub && Config.isEnableOffsetDownload){
        		boolean existsIndexFiles = false;
        		// The detail panel's open button is enabled only when both index.dat and
        		// index2.dat already exist in the book's folder.
        		if(new File(BookData.FilePath + "/index.dat").exists() && new File(BookData.FilePath + "/index2.dat").exists())
        			existsIndexFiles = true;
        		RowLayout.addView(getDetailArea(BookData, (this.ScreenWidth - reWidth) / layerBookNum, this.blockHeight - bottomHeight, existsIndexFiles));
        	} else {
        		RowLayout.addView(getDetailArea(BookData, (this.ScreenWidth - reWidth) / layerBookNum, this.blockHeight - bottomHeight, false));
        	}
        }
        return RowLayout;
    }

    /**
     * Builds the cover area. It sizes the cover from the cached bitmap, then adds meeting or eBag
     * download controls according to Config flags and thread state. It packs the pieces into an
     * ImgObjPackage, posts that to CommonThread.ChildHandler, and adds a corner flag icon. The
     * returned RelativeLayout is the cover frame.
     */
    private RelativeLayout getImageView(BookXmlData bookData, boolean longClickableBool, Thread thread, MeetingFileStateInfo msi, boolean IsInDownloadQueue) {
    	ImageView imageView ;
    	RelativeLayout imgDetailLayout;
    	RelativeLayout.LayoutParams imgParam;
    	ProgressBar pb_download = null;
		ProgressBar pb_extracting = null;
		ImageView btn_cancel = null;
		Button meetingDownloadControlButton = null;
		ProgressBar meetingOffsetDownloadControlProgressBar = null;
    	// The cached bitmap may be null; the code below treats a null bitmap as a vertical cover.
    	Bitmap imgBitmap = FliperBookCase.bookCache.getImage(bookData);
    	
			// A wide cover in landscape uses the bookWidth2/bookHeight2 pair; otherwise the
			// standard pair is used. With a null bitmap getWidth throws, the exception is caught
			// and logged, and the sizes from the previous book stay in effect.
			if(Config.scaledTitlePageEnable){

				try{
					Log.d(DEV, "imgBitmap.getWidth() = " + imgBitmap.getWidth() + ", imgBitmap.getHeight() = " + imgBitmap.getHeight());
					if(imgBitmap.getWidth() > imgBitmap.getHeight()){
						if(GlobalSetting.orientation==Configuration.ORIENTATION_LANDSCAPE){
							bookWidth = FliperBookCase.bookCache.bookWidth2;
							bookHeight = FliperBookCase.bookCache.bookHeight2;
						}else{
							bookWidth = FliperBookCase.bookCache.bookWidth;
							bookHeight = FliperBookCase.bookCache.bookHeight;
						}
					}else{
						bookWidth = FliperBookCase.bookCache.bookWidth;
						bookHeight = FliperBookCase.bookCache.bookHeight;
					}
				}catch(NullPointerException e){
					Log.e(DEV, e.toString());
				}

			}

		Log.d(DEV, "716 bookWidth = " + bookWidth + ", bookHeight = " + bookHeight);

		RelativeLayout myRlayout;
    	
        // Clicks open the book through startBook, which reads the BookXmlData tag; touches are
        // also passed to startBook2 for drag scrolling. The id is the book's Position.
        imageView =  new ImageView(context);
        imageView.setOnClickListener(startBook);
        imageView.setOnTouchListener(startBook2);
        imageView.setTag(bookData);
        imageView.setId(bookData.Position);

        BookCoverOrientation coverOrientation = BookCoverOrientation.VERTICAL;

        //Get book cover orientation
        if(imgBitmap == null || imgBitmap.getWidth() < imgBitmap.getHeight()){
        	coverOrientation = BookCoverOrientation.VERTICAL;
        }else{
        	coverOrientation = BookCoverOrientation.HORIZONTAL;
        }

        //Choose new layout params according to the cover orientation
        if(coverOrientation == BookCoverOrientation.VERTICAL){
        	imgParam = new RelativeLayout.LayoutParams(bookWidth, bookHeight);
        } else {
        	imgParam = new RelativeLayout.LayoutParams(bookHeight, bookWidth);
        }

        myRlayout = new RelativeLayout(context);
        
        myRlayout.addView(imageView, imgParam);
        imgDetailLayout = myRlayout;
        imgDetailLayout.setBackgroundColor(Color.TRANSPARENT);

        // Meeting hub places the cover in a fixed 182 by 138 frame (scaled) and centres it with
        // margins. At ratio 1 with a 150 by 100 cover, this gives leftMargin 16 and topMargin 19.
        if(Config.isMeetingHub){
			 int parentWidth = (int)(182 * ratio);
			 int parentHeight = (int)(138 * ratio);
			 imgDetailLayout.setLayoutParams(new RelativeLayout.LayoutParams(parentWidth, parentHeight));
	
			 imgParam.leftMargin = (parentWidth - bookWidth)/2;
			 imgParam.topMargin = (parentHeight - bookHeight)/2;

			 // msi must be non-null here. getBookLayout passes it whenever both meeting hub and
			 // offset download are on, and updateDetailArea always passes it.
			 if(Config.isEnableOffsetDownload){
				 Log.d(DEV, "Offset download is enable, add progress bar.");
				 RelativeLayout.LayoutParams meetingDownloadControlBtnLayoutParams = new RelativeLayout.LayoutParams((int)(90 * ratio), (int)(38 * ratio));
				 meetingDownloadControlButton = new Button(context);
				 String buttonText = "下載";
				 // The label reflects the current state: "暫停" while the thread runs, "下載"
				 // otherwise.
				 if(msi.isDownloading())
					 buttonText = "暫停";
				 meetingDownloadControlButton.setText(buttonText);
				 meetingDownloadControlButton.setTextColor(Color.WHITE);
				 meetingDownloadControlButton.setTextSize(textSize);
				 meetingDownloadControlButton.setGravity(Gravity.CENTER);
				 meetingDownloadControlButton.setLayoutParams(meetingDownloadControlBtnLayoutParams);
				 meetingDownloadControlButton.setBackgroundResource(R.drawable.blackbuttonbg);
				 meetingDownloadControlButton.setPadding((int)(1 * ratio), (int)(1 * ratio), (int)(1 * ratio), (int)(1 * ratio));
				 
				 int visible = Button.GONE;
				 // The control button is visible only for books in the download queue. Its initial
				 // listener matches the label, pause while downloading and resume otherwise.
				 if(msi.isInDownloadQueue())
					 visible = Button.VISIBLE;
				 meetingDownloadControlButton.setVisibility(visible);
				 if(msi.isDownloading()){
					 meetingDownloadControlButton.setOnClickListener(pauseDownload);
				 }else{
					 meetingDownloadControlButton.setOnClickListener(resumeDownload);
				 }
				 // The listeners read the download thread back from this tag.
				 meetingDownloadControlButton.setTag(thread);
				 //Picked up by getDetailArea for the button row
				 this.meetingDownloadControlButton = meetingDownloadControlButton;

				 // Thin bar inset 8 px on each side and 20 px above the bottom of the frame (both
				 // scaled). It starts hidden and is handed to the ImgObjPackage below.
				 RelativeLayout.LayoutParams pbParam1 = new RelativeLayout.LayoutParams(parentWidth - (int)(16 * ratio), (int)(10 * ratio));
				 pbParam1.topMargin = parentHeight - (int)(20 * ratio);
				 pbParam1.leftMargin = (int)(8 * ratio);
				 
				 ProgressBar pb_download1 = new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
				 pb_download1.setLayoutParams(pbParam1);
				 pb_download1.setMax(100);
				 pb_download1.setVisibility(ProgressBar.GONE);
				 pb_download1.bringToFront();
				 imgDetailLayout.addView(pb_download1);
				 meetingOffsetDownloadControlProgressBar = pb_download1;
			 }
        }
        
        
        //Detect if this book is being downloaded.
        if(Config.isEBag || Config.eBookHubSynDownload){
        	boolean inDownloading = Config.isCreateTempDirectoryOnDownloading && new File(bookData.FilePath + "/Resource/TEMP").exists();
        	if(inDownloading && !IsInDownloadQueue){
        		//Mark the book as downloading.
        		bookData.isDownloading = true;
				RelativeLayout.LayoutParams pbParam = null;
				ShapeDrawable pgDrawable = null;
				ShapeDrawable bgDrawable = null;
				int cornerRadius = 0;
        		// The bar's height is a tenth of the cover height, and it is inset by half that on
        		// the left and sits 1.5 heights above the bottom. For a 150 by 200 cover: pbHeight
        		// 20, width 130, topMargin 170, leftMargin 10, corner radius 10. Horizontal covers
        		// use the swapped dimensions.
        		if(coverOrientation == BookCoverOrientation.VERTICAL){
					int pbHeight = bookHeight / 10;
					 pbParam = new RelativeLayout.LayoutParams(bookWidth - pbHeight, pbHeight);
					 pbParam.topMargin = bookHeight - (int)(pbHeight * 1.5);
					 pbParam.leftMargin = pbHeight / 2;
					 cornerRadius = pbHeight / 2;
					 
					 // RoundRectShape takes eight values, an x and y radius for each of the four
					 // corners, so all corners are rounded equally.
					 float[] outerR = new float[] {cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius};
					 pgDrawable = new ShapeDrawable(new RoundRectShape(outerR,null,null));
	        		 // Dark grey becomes the track behind the bar, and yellow the fill, which the
	        		 // ClipDrawable reveals from the left in proportion to progress.
	        		 pgDrawable.getPaint().setColor(Color.DKGRAY);
	        		 bgDrawable = new ShapeDrawable(new RoundRectShape(outerR,null,null));
	        		 bgDrawable.getPaint().setColor(Color.YELLOW);
	        	 }else{
	        		 int pbWidth = bookWidth / 10;
	        		 pbParam = new RelativeLayout.LayoutParams(bookHeight - pbWidth, pbWidth);
					 pbParam.topMargin = bookWidth - (int)(pbWidth * 1.5);
					 pbParam.leftMargin = pbWidth / 2;
					 cornerRadius = pbWidth / 2;
					 
					 float[] outerR = new float[] {cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius};
					 pgDrawable = new ShapeDrawable(new RoundRectShape(outerR,null,null));
	        		 pgDrawable.getPaint().setColor(Color.DKGRAY);
	        		 bgDrawable = new ShapeDrawable(new RoundRectShape(outerR,null,null));
	        		 bgDrawable.getPaint().setColor(Color.YELLOW);
	        	 }
        		
        		 pb_download = new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
				 pb_download.setLayoutParams(pbParam);
				 pb_download.setMax(100);
				 pb_download.setBackground(pgDrawable);
				 pb_download.setProgress(0);
				 pb_download.setProgressDrawable(new ClipDrawable(bgDrawable, Gravity.LEFT,ClipDrawable.HORIZONTAL));
				 pb_download.bringToFront();
				 pb_download.setVisibility(ProgressBar.VISIBLE);
				 imgDetailLayout.addView(pb_download);
			 
				 RelativeLayout.LayoutParams pbParam2;
		        
		        if(coverOrientation == BookCoverOrientation.VERTICAL){
					// Square spinner with side bookWidth/1.7, centred on the cover. For a 150 by
					// 200 vertical cover the side is 88, giving leftMargin 75-44 = 31 and
					// topMargin 100-44 = 56.
					int pb_extractingWidth = (int)(bookWidth/1.7);
					pbParam2 = new RelativeLayout.LayoutParams(pb_extractingWidth, pb_extractingWidth);
					int centerY = bookHeight/2;
					int dingY = pb_extractingWidth/2;
					pbParam2.topMargin = centerY - dingY;
					int centerX = bookWidth/2;
					int dingX = pb_extractingWidth/2;
					pbParam2.leftMargin = centerX - dingX;
		        }else{
		        	int pb_extractingWidth = (int)(bookWidth/1.7);
					pbParam2 = new RelativeLayout.LayoutParams(pb_extractingWidth, pb_extractingWidth);

					// For horizontal covers the centre uses the swapped dimensions, because the
					// image is bookHeight wide and bookWidth tall.
					int centerY = bookWidth/2;
					int dingY = pb_extractingWidth/2;
					pbParam2.topMargin = centerY - dingY;

					int centerX = bookHeight/2;
					int dingX = pb_extractingWidth/2;
					pbParam2.leftMargin = centerX - dingX;
		        }
				
				 pb_extracting = new ProgressBar(context,null,android.R.attr.progressBarStyleLargeInverse);
				 pb_extracting.setLayoutParams(pbParam2);
				
				 // Scaled 60-pixel button, 40 px from the top and horizontally centred on
				 // bookWidth.
				 RelativeLayout.LayoutParams btn_cancelParam = new RelativeLayout.LayoutParams((int)(60 * ratio), (int)(60 * ratio));
				 btn_cancelParam.topMargin = (int)(40 * ratio);
				 btn_cancelParam.leftMargin = bookWidth / 2 - (int)(30 * ratio);
				 
				 // Defaults to the "running" state: cancel icon, pauseDownload listener and yellow
				 // fill. This stays in effect when there is no thread.
				 Bitmap image = LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888);
				 View.OnClickListener listener = pauseDownload;
				 boolean btnActive = false;
				 boolean pbActive = false;
				 if(thread!=null && thread instanceof MyDownloadThread){
					 MyDownloadThread dThread = (MyDownloadThread)thread;
					 // Shows the "paused" state when the thread is paused, or when it has not
					 // started (offset 0) while another book holds the single download slot. The
					 // fill turns green and shows the fraction done; for example an offset of 3000
					 // out of 12000 gives 25. A total of 0 is treated as 0% to avoid dividing by
					 // zero.
					 if(dThread.isPause() || (dThread.getDownloadOffset()==0 && DownloadQueue.isHaveBookDownloading())){
						 Log.i(DEV, "816 Is set download image");
						 image = LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888);	
						 listener = resumeDownload;
				       	 bgDrawable.getPaint().setColor(Color.GREEN);
				    	 pb_download.setProgressDrawable(new ClipDrawable(bgDrawable, Gravity.LEFT,ClipDrawable.HORIZONTAL));
				         if(dThread.getTotalSize() == 0)
				        	 pb_download.setProgress(0);
				         else
				        	 pb_download.setProgress(dThread.getDownloadOffset() * 100 / dThread.getTotalSize());
					 }
				
					 // A finished download shows the spinner, which stands for extraction.
					 // Otherwise the cancel button appears only when offset download is on
					 // globally, temp directories are off, and the thread supports offsets; a
					 // thread without offset support gets the spinner instead.
					 if(dThread.isDownloaded()) {
						 pbActive = true;	
					 } else {
						 
						 if(Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading && dThread.isEnableOffsetDownload())
							btnActive = true;
						 
						 if(!dThread.isEnableOffsetDownload())
							 pbActive = true;
					 }
					 
				 }
				 btn_cancel = new ImageView(context);
				 btn_cancel.setLayoutParams(btn_cancelParam);
				 btn_cancel.setBackground(new BitmapDrawable(null, image));
				 btn_cancel.setOnClickListener(listener);
				 btn_cancel.setTag(thread);
				 
				 int visibility = ImageView.GONE;
				 if(btnActive)
					 visibility = ImageView.VISIBLE;
				 
				 btn_cancel.setVisibility(visibility);
				 // Long press pauses the download before asking for confirmation. The dialog
				 // cannot be dismissed, so the user must answer and the thread does not stay
				 // paused by accident.
				 btn_cancel.setOnLongClickListener(new View.OnLongClickListener() {  
			            public boolean onLongClick(View arg0) {  
			            	if(thread!=null && thread instanceof DownLoader.MyDownloadThread){
        						((DownLoader.MyDownloadThread)thread).pause();
        					}
			            	
        					AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        					alertDialog.setMessage("取消下載此電子書?");
            				alertDialog.setCancelable(false);
            				alertDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {  
        	                    public void onClick(DialogInterface dialog, int which) {
        	                    	if(thread!=null && thread instanceof DownLoader.MyDownloadThread){
        	                    		// A download that has already finished is not cancelled;
        	                    		// the user is told to delete the book later.
        	                    		boolean isFinish = ((DownLoader.MyDownloadThread)thread).isFinish();
        	                    		if(isFinish){
        	                    			Toast.makeText(context, Utility.getString("eBookDownloadedDeleteLater", "電子書下載完成, 請稍後再刪除"), Toast.LENGTH_SHORT).show();
        	                    		}else{
        	                    			((DownLoader.MyDownloadThread)thread).pause();
        	                    			
        	                    			int  deleteIndex = -1;
        			        				String urlString;
        		        			        int i=0;
        		        			        urlString = ((MyDownloadThread)thread).getDownloadUrl();
        			       	        		// Finds the queue entry whose URL matches the thread's
        			       	        		// URL, ignoring case; deleteIndex stays -1 when none
        			       	        		// matches.
        			       	        		for(i=0 ; i<DownloadQueue.downloadURLQueue.size(); i++) {
        			       	        			if(DownloadQueue.downloadURLQueue.get(i).getUrlPath().equalsIgnoreCase(urlString)) {
        			       	        				deleteIndex = i;
        			       	        				break;
        			       	        			}
        			       	        		}
        			       	        		
        			       	        		// When an entry matched, the first file in
        			       	        		// ZipRootDirectoryPath whose name starts with the
        			       	        		// entry's book file name is deleted. The entry is then
        			       	        		// removed from the queue and the whole bookcase is
        			       	        		// refreshed, which rebuilds this view.
        			       	        		if(deleteIndex >= 0 && DownloadQueue.downloadURLQueue.size() > deleteIndex && BookCaseDetailView.this.parentFliperBookCase != null) {
        			       	        			File bookFile;
        			       	        			String fileName;
        			       	        			File directory = new File(Config.ZipRootDirectoryPath);
        			       	        		    File[] files = directory.listFiles();
        			       	        		    for (File file : files) {
        			       	        		    	fileName = file.getName();
        			       	        		    	//Find the partial file of this book
        			       	        		    	if(fileName.startsWith(DownloadQueue.downloadURLQueue.get(deleteIndex).getBookFileName())){
        			       	                    		bookFile = file;
        			       	                    		bookFile.delete();
        			       	        		    		break;
        			       	        		    	}
        						       	        		} //end of for (File file : files   

        			       	        			DownloadQueue.downloadURLQueue.remove(deleteIndex);
        	                    				parentFliperBookCase.reFreshAllBook();
        			       	        		} //end of if(deleteIndex >= 0 && ...
        	                    		}
        	                    		
        	                    	}//end of (if(thread!=null ...
        	                    }//end of (public void onClick(DialogInterface dialog ...
        	                });//end of (alert.setPositiveButton("Yes" ...

        	                // Declining the cancel resumes the download that the long press
        	                // paused.
        	                alertDialog.setNegativeButton("否", new DialogInterface.OnClickListener() {  
        	                	
        	                    public void onClick(DialogInterface dialog, int which) {
        	                    	if(thread!=null && thread instanceof DownLoader.MyDownloadThread){
        	                    		((DownLoader.MyDownloadThread)thread).restart();
        	                    	}
        	                    }
        	                });//end of (alert.setNegativeButton("No" ...
        					
        					alertDialog.show();
        					
							return true;
			           }//end of onLongClick
		        });//end of btn_cancel.setOnLongClickListener
				 
				 // The spinner is shown when pbActive is set. Otherwise it is hidden only in
				 // offset-download mode without temp directories and shown in every other mode.
				 if(pbActive)
					 pb_extracting.setVisibility(ProgressBar.VISIBLE);
				 else
					 pb_extracting.setVisibility(Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading ? ProgressBar.GONE : ProgressBar.VISIBLE);
				 imgDetailLayout.addView(pb_extracting);
				 imgDetailLayout.addView(btn_cancel);
        		
    			 // A white background keeps the cover area solid while the progress widgets sit on
    			 // top of it.
    			 imageView.setBackgroundColor(Color.WHITE);
    		 }else if(IsInDownloadQueue){
				// Queued book with no temp folder: it gets the same bar, spinner, cancel button
				// and long-press dialog as the branch above, with the same geometry and state
				// rules, but bookData.isDownloading is left unchanged.
				RelativeLayout.LayoutParams pbParam ;
				ShapeDrawable pgDrawable = null;
				ShapeDrawable bgDrawable  = null;
				int cornerRadius = 0;

				if(coverOrientation == BookCoverOrientation.VERTICAL){
					int pbHeight = bookHeight / 10;
					 pbParam = new RelativeLayout.LayoutParams(bookWidth - pbHeight, pbHeight);
					 pbParam.topMargin = bookHeight - (int)(pbHeight * 1.5);
					 pbParam.leftMargin = pbHeight / 2;
					 cornerRadius = pbHeight / 2;
					 
					 float[] outerR = new float[] {cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius};
					 pgDrawable = new ShapeDrawable(new RoundRectShape(outerR,null,null));
	        		 pgDrawable.getPaint().setColor(Color.DKGRAY);
	        		 bgDrawable = new ShapeDrawable(new RoundRectShape(outerR,null,null));
	        		 bgDrawable.getPaint().setColor(Color.YELLOW);
	        	 }else{
	        		 int pbWidth = bookWidth / 10;
	        		 pbParam = new RelativeLayout.LayoutParams(bookHeight - pbWidth, pbWidth);
					 pbParam.topMargin = bookWidth - (int)(pbWidth * 1.5);
					 pbParam.leftMargin = pbWidth / 2;
					 cornerRadius = pbWidth / 2;
					 
					 float[] outerR = new float[] {cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius};
					 pgDrawable = new ShapeDrawable(new RoundRectShape(outerR,null,null));
					 pgDrawable.getPaint().setColor(Color.DKGRAY);
					 bgDrawable = new ShapeDrawable(new RoundRectShape(outerR,null,null));
					 bgDrawable.getPaint().setColor(Color.YELLOW);
	        	 }

				 pb_download = new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
				 pb_download.setLayoutParams(pbParam);
				 pb_download.setMax(100);
				 pb_download.setBackground(pgDrawable);
				 pb_download.setProgress(0);
				 pb_download.setProgressDrawable(new ClipDrawable(bgDrawable, Gravity.LEFT,ClipDrawable.HORIZONTAL));
				 pb_download.bringToFront();
				 pb_download.setVisibility(ProgressBar.VISIBLE);
				 imgDetailLayout.addView(pb_download);
			 
				 RelativeLayout.LayoutParams pbParam2;
			        
			        if(coverOrientation == BookCoverOrientation.VERTICAL){
						int pb_extractingWidth = (int)(bookWidth/1.7);
						pbParam2 = new RelativeLayout.LayoutParams(pb_extractingWidth, pb_extractingWidth);
						int centerY = bookHeight/2;
						int dingY = pb_extractingWidth/2;
						pbParam2.topMargin = centerY - dingY;
						int centerX = bookWidth/2;
						int dingX = pb_extractingWidth/2;
						pbParam2.leftMargin = centerX - dingX;
			        }else{
			        	int pb_extractingWidth = (int)(bookWidth/1.7);
						pbParam2 = new RelativeLayout.LayoutParams(pb_extractingWidth, pb_extractingWidth);
	
						int centerY = bookWidth/2;
						int dingY = pb_extractingWidth/2;
						pbParam2.topMargin = centerY - dingY;
	
						int centerX = bookHeight/2;
						int dingX = pb_extractingWidth/2;
						pbParam2.leftMargin = centerX - dingX;
			        }
				
					 pb_extracting = new ProgressBar(context,null,android.R.attr.progressBarStyleLargeInverse);
					 pb_extracting.setLayoutParams(pbParam2);
					
					 RelativeLayout.LayoutParams btn_cancelParam = new RelativeLayout.LayoutParams((int)(60 * ratio), (int)(60 * ratio));
					 btn_cancelParam.topMargin = (int)(40 * ratio);
					 btn_cancelParam.leftMargin = bookWidth / 2 - (int)(30 * ratio);

					 Bitmap image = LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888);
					 View.OnClickListener listener = pauseDownload;
					 
					 boolean btnActive = false;
					 boolean pbActive = false;
					 if(thread!=null && thread instanceof MyDownloadThread){
						 MyDownloadThread dThread = (MyDownloadThread)thread;
						 // Same paused-or-waiting test as in the temp-folder branch: download
						 // icon, resumeDownload listener and green fill showing percent done.
						 if(dThread.isPause() || (dThread.getDownloadOffset()==0 && DownloadQueue.isHaveBookDownloading())){
							 Log.i(DEV, "944 Is set download image");
							 image = LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888);	
							 listener = resumeDownload;
				         	bgDrawable.getPaint().setColor(Color.GREEN);
				         	pb_download.setProgressDrawable(new ClipDrawable(bgDrawable, Gravity.LEFT,ClipDrawable.HORIZONTAL));
				         	if(dThread.getTotalSize() == 0)
				         		pb_download.setProgress(0);
				         	else
				         		pb_download.setProgress(dThread.getDownloadOffset() * 100 / dThread.getTotalSize());
						 }
					
						 if(dThread.isDownloaded()) {
							 pbActive = true;	
						 } else {
							 
							 if(Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading && dThread.isEnableOffsetDownload())
								btnActive = true;
							 
							 if(!dThread.isEnableOffsetDownload())
								 pbActive = true;
						 }
						 
					 }
					 
					 btn_cancel = new ImageView(context);
					 btn_cancel.setLayoutParams(btn_cancelParam);
					 btn_cancel.setBackground(new BitmapDrawable(null, image));
					 btn_cancel.setOnClickListener(listener);
					 btn_cancel.setTag(thread);
					 
					 int visibility = ImageView.GONE;
					 if(btnActive)
						 visibility = ImageView.VISIBLE;
					 
					 btn_cancel.setVisibility(visibility);
					 
					 btn_cancel.setOnLongClickListener(new View.OnLongClickListener() {  
				            public boolean onLongClick(View arg0) {  
				            	if(thread!=null && thread instanceof DownLoader.MyDownloadThread){
	        						((DownLoader.MyDownloadThread)thread).pause();
	        					}
				            	
	        					AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
	        					alertDialog.setMessage("取消下載此電子書?");
	            				alertDialog.setCancelable(false);
	            				alertDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {  
	        	                    public void onClick(DialogInterface dialog, int which) {
	        	                    	if(thread!=null && thread instanceof DownLoader.MyDownloadThread){
	        	                    		boolean isFinish = ((DownLoader.MyDownloadThread)thread).isFinish();
	        	                    		if(isFinish){
	        	                    			Toast.makeText(context, Utility.getString("eBookDownloadedDeleteLater", "電子書下載完成, 請稍後再刪除"), Toast.LENGTH_SHORT).show();
	        	                    		}else{
	        	                    			((DownLoader.MyDownloadThread)thread).pause();
	        	                    			
	        	                    			int deleteIndex = -1;
	        			        				String urlString;
	        		        			        int i=0;
	        		        			        urlString = ((MyDownloadThread)thread).getDownloadUrl();
	        			       	        		for(i=0 ; i<DownloadQueue.downloadURLQueue.size(); i++) {
	        			       	        			if(DownloadQueue.downloadURLQueue.get(i).getUrlPath().equalsIgnoreCase(urlString)) {
	        			       	        				deleteIndex = i;
	        			       	        				break;
	        			       	        			}
	        			       	        		}
	        			       	        		
	        			       	        		if(deleteIndex >= 0 && DownloadQueue.downloadURLQueue.size() >  deleteIndex  && BookCaseDetailView.this.parentFliperBookCase != null) {
	        			       	        			File bookFile;
	        			       	        			String fileName;
	        			       	        			File directory = new File(Config.ZipRootDirectoryPath);
	        			       	        		    File[] files = directory.listFiles();
	        			       	        		    for (File file : files) {
	        			       	        		    	fileName = file.getName();
	        			       	        		    	//Find the partial file of this book
	        			       	        		    	if(fileName.startsWith(DownloadQueue.downloadURLQueue.get(deleteIndex).getBookFileName())){
	        			       	                    		bookFile = file;
	        			       	                    		bookFile.delete();
	        			       	        		    		break;
	        			       	        		    	}
	        						       	        		} //end of for (File file : files   

	        			       	        			DownloadQueue.downloadURLQueue.remove(deleteIndex);
	        	                    				parentFliperBookCase.reFreshAllBook();
	        			       	        		} //end of if(deleteIndex >= 0 && ...
	        	                    		}
	        	                    		
	        	                    	}//end of (if(thread!=null ...
	        	                    }//end of (public void onClick(DialogInterface dialog ...
	        	                });//end of (alert.setPositiveButton("Yes" ...
	
	        	                alertDialog.setNegativeButton("否", new DialogInterface.OnClickListener() {  
	        	                	
	        	                    public void onClick(DialogInterface dialog, int which) {
	        	                    	if(thread!=null && thread instanceof DownLoader.MyDownloadThread){
	        	                    		((DownLoader.MyDownloadThread)thread).restart();
	        	                    	}
	        	                    }
	        	                });//end of (alert.setNegativeButton("No" ...
	        					
	        					alertDialog.show();
	        					
								return true;
				           }//end of onLongClick
			        });//end of btn_cancel.setOnLongClickListener
	        	    			
						if(pbActive)
							pb_extracting.setVisibility(ProgressBar.VISIBLE);
						else
							pb_extracting.setVisibility(Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading ? ProgressBar.GONE : ProgressBar.VISIBLE);
						imgDetailLayout.addView(pb_extracting);
						imgDetailLayout.addView(btn_cancel);
		
						imageView.setBackgroundColor(Color.WHITE);
				}else{
					// Books that are neither downloading nor queued get no progress widgets; the
					// nulls are passed to the ImgObjPackage.
					pb_download = null;
				 	btn_cancel = null;
				 	pb_extracting = null;
				}	
	        }//end of if(Config.isEBag || Config.eBookHubSynDownload){
	        else{
	        	 pb_download = null;
				 btn_cancel = null;
				 pb_extracting = null;
			}
        
        // The package form follows the build: a plain cover, a meeting cover with its bar, button
        // and both listeners, or an eBag or synced cover with bar, spinner, the "detail" label,
        // cancel button and both listeners.
        ImgObjPackage iop;
        if(!Config.isEBag && !Config.eBookHubSynDownload){
        	if(Config.isMeetingHub && Config.isEnableOffsetDownload){
        		iop = new ImgObjPackage(imageView, bookData, meetingOffsetDownloadControlProgressBar, meetingDownloadControlButton, pauseDownload, resumeDownload);
        	}else{
        		iop = new ImgObjPackage(imageView, bookData);
        	}
        }else{
        	iop = new ImgObjPackage(imageView, bookData, pb_download, pb_extracting,"detail",btn_cancel, pauseDownload, resumeDownload);
        }
        
        iop.set_imageLayout_detail(imgDetailLayout);
        iop.longClickable = longClickableBool;
        
        //Hand the image package to the loader thread
        Message msg = CommonThread.ChildHandler.obtainMessage(2, iop);
    
        CommonThread.ChildHandler.sendMessage(msg);
        
        // The meeting hub frame gets a book background image behind the centred cover.
        if(Config.isMeetingHub)
			 imgDetailLayout.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("bookbg.png")));	
        
        // Bookmark badge of 43 by 26 raw pixels (not scaled) at the bottom right. The negative
        // right margin lets it overhang the cover. For a 150 by 200 cover the left margin is 117
        // and the top margin is 169.
        if(Config.isEBagCombineEBook && bookData.IsBookMark){
        	ImageView ivbookmark = new ImageView(context);
        	ivbookmark.setImageResource(Config.drawableinbookmark);
        	
        	RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(43,26);//w,h
        	lp2.setMargins(bookWidth-43+10, bookHeight-26-5, -10, 5);//L,T,R,B
        	imgDetailLayout.addView(ivbookmark,lp2);
        }
        
		// The ePub is expected inside the book folder and named after that folder; for example
		// folder /books/ABC maps to /books/ABC/ABC.epub.
		File ePubFile = new File(bookData.FilePath + File.separator + bookData.FilePath.substring(bookData.FilePath.lastIndexOf('/') + 1) + ".epub");
		File html5Book = new File(bookData.FilePath + File.separator + "index.html");
        File isEdit, isDone;
        
        Bitmap flagIcon = null;
        iop.markLayout =  new RelativeLayout(context);
        // Outside the "hamastars.ezbook" package and the EzB bookcase, the flag is chosen by
        // priority: ePub first, then HTML5 index, then an assigned-reading match. Otherwise a book
        // in edit state gets the re-edit flag.
        if ((!Config.PackageName.equals("hamastars.ezbook")) && (!FliperBookCase.IsGoEzB_BookCase)) {
        	if(ePubFile.exists()) {
        		flagIcon = LoadAssetsImage.loadBitmap("ePub_flag.png");
        	}
        	else if(html5Book.exists()) {
        		flagIcon = LoadAssetsImage.loadBitmap("html5_flag.png");
        	} else {
        		// Assigned-reading books come from the local database. A match means the last path
        		// segment of an assigned book contains this book's folder name; because the test
        		// is a substring test, folder "AB" also matches "ABC".
        		ArrayList<SellingBookData> assignReadBooks = SellingDataOperator.Books.lookupDataByCategoryType(GlobalSetting.dataOpenHelper, "AssignRead");
	        	if(assignReadBooks != null) {
	        		for(int i = 0 ; i < assignReadBooks.size() ; i++){
	        			String assignReadFolderPath = assignReadBooks.get(i).getFilePath();
	        			assignReadFolderPath = assignReadFolderPath.substring(assignReadFolderPath.lastIndexOf(File.separator) + 1);
	        			String bookFolderPath = bookData.FilePath.substring(bookData.FilePath.lastIndexOf(File.separator) + 1);
	        			if(assignReadFolderPath.contains(bookFolderPath)) {
	        				flagIcon = LoadAssetsImage.loadBitmap("teachingCloud" + File.separator + "assignReadMark.png");
	        				break;
	        			}
	        		}
        		}
        	}
		}else{
        	isEdit = new File(bookData.FilePath + "/" + Config.isEditBook );       	
        	isDone = new File(bookData.FilePath + "/" + Config.doneEditBook);    	
        	
        	if(isEdit.exists()){
        		flagIcon = LoadAssetsImage.loadBitmap("toolbarbtn" + File.separator + "type" + Integer.toString(GlobalSetting.toolBarButtonVersion) + File.separator + "btnreedit.png");
        		// The tag marks the flag as the edit marker, so code holding the package can tell
        		// it apart.
        		iop.markLayout.setTag(Config.isEditBook);
        	}  	
		}        
        if(flagIcon != null) {
	        iop.markLayout.setBackground(new BitmapDrawable(null, flagIcon));
	        // The flag is a square one third of the cover's shorter side, placed in the
	        // bottom-right corner. For a 150 by 200 cover it is 50 px with margins 100 and 150.
	        int flagSize = Math.min(imgParam.width, imgParam.height)/3;
			RelativeLayout.LayoutParams flagParam = new RelativeLayout.LayoutParams(flagSize, flagSize);
	        flagParam.leftMargin = imgParam.width - flagParam.width;
	        flagParam.topMargin = imgParam.height - flagParam.height;
	        iop.markLayout.setLayoutParams(flagParam);
	        imgDetailLayout.addView(iop.markLayout);
		}
        
        return imgDetailLayout;
    }

    /**
     * Number column for numbered mode, with the number centred in a fixed-width strip. Numbers are
     * zero-padded to four digits, so 7 becomes "0007"; a number with more digits is shown
     * unpadded.
     */
    private RelativeLayout getBookNumberView(int BookPos, int Width) {
	    	TextView TextNumber;
	    	RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(Width, RelativeLayout.LayoutParams.MATCH_PARENT);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        param2.addRule(RelativeLayout.CENTER_IN_PARENT);
	        TextNumber = new TextView(context);
	        TextNumber.setText(String.format("%4s",String.valueOf(BookPos)).replace(' ', '0'));
	        TextNumber.setTextColor(Color.BLACK);
	        TextNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);  
	        TextNumber.setLayoutParams(param2);
	        
	        RelativeLayout numberLayout = new RelativeLayout(context);
	        numberLayout.setLayoutParams(param);
	        numberLayout.addView(TextNumber);
	        return numberLayout;
	}


	/**
    * This function is used to generate the Text Layout.
    * @return ScrollView holding the book's text details.
    */
    private ScrollView getDetailArea(BookXmlData bookData, int W, int H, boolean isBookLoadable)
    {
    	// Builds the text panel inside an InnerScrollView whose content height is fixed at H, so
    	// longer text scrolls inside the cell. The layout depends on the first matching mode: the
    	// Yuan branches, then conference, then the default name, author, outline and introduction
    	// list. Each branch returns its own scroll view.
    	RelativeLayout.LayoutParams LL;
        LinearLayout mainLayer; 
    	InnerScrollView innerScroll = new InnerScrollView(context);
    	// Linking to the outer scroll view lets the inner panel coordinate scrolling with the list
    	// around it.
    	innerScroll.parentScrollView = BookCaseDetailView.this.outterScrollView;
        LinearLayout detailArea = new LinearLayout(context);
        detailArea.setOrientation(LinearLayout.VERTICAL);
        
        LL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        if(isNewtonDetail) {
        	// In numbered mode the row width leaves space for the cover, using the cover height
        	// plus gaps on both sides.
        	LL = new RelativeLayout.LayoutParams(W - (this.bookHeight + this.imageGap * 2), RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        
        // The Yuan layouts subtract the cover width, its gaps and a further 100 px. For W 620,
        // bookWidth 150 and imageGap 10, this gives 620-170-100 = 350.
        if(Config.isExecutiveYuan || Config.isControlYuan) {
        	LL.width = W - (this.bookWidth + this.imageGap * 2) - 100;
        	
        	
        	if(Config.isControlYuan) {
        		// Judicial mode under ControlYuan shows only a labelled category line.
        		if(Config.isJudicial) {
        			TextView titleText, categoryNameText;
   					categoryNameText = new TextView(context); 
   					titleText = new TextView(context);      
    				titleText.setText(" 資料類別 :  ");     
    				    				    				     
    				titleText.setTextColor(textColor);
    				titleText.setTextSize(textSize);      
 	    			     
 	    			categoryNameText.setText(bookData.CategoryName);
	                 
 	    			categoryNameText.setTextColor(textColor);
 	    			categoryNameText.setTextSize(textSize);
	                 
    				mainLayer = new LinearLayout(context);
    				mainLayer.addView(titleText);
    				mainLayer.addView(categoryNameText);
    				mainLayer.setPadding(0, 0, 0, (int)(5 * ratio));
    				
                    detailArea.addView(mainLayer, LL);
        		} else {
       	        	// Other ControlYuan builds show the category and the attachment name on
       	        	// separate lines. The attachment name is unescaped before display.
       	        	TextView categoryNameText = new TextView(context); 
	    			categoryNameText.setText(bookData.CategoryName);
	                 
	    			categoryNameText.setTextColor(textColor);
	    			categoryNameText.setTextSize(textSize);
	    			categoryNameText.setPadding(0, 0, 0, (int)(5 * ratio));
	                detailArea.addView(categoryNameText, LL);
	                
	    			TextView zipFileText = new TextView(context);
	    			zipFileText.setText(StringUtility.unescape(bookData.AttachName));
			        zipFileText.setTextColor(textColor);
			        zipFileText.setTextSize(textSize);
			        zipFileText.setPadding(0, 0, 0, (int)(5 * ratio));
	    			detailArea.addView(zipFileText, LL);	    			
        		}
        	} else {
        		TextView titleText, zipFileText;
				zipFileText = new TextView(context); 
				titleText = new TextView(context);      
				
				// The label is chosen by build: ExecutiveYuan, then Judicial, then a default
				// case-summary label. The raw attachment name follows it.
				if(Config.isExecutiveYuan) {
					titleText.setText(" 文件名稱 :  ");      	    	     			     	
				} else if(Config.isJudicial) {
					titleText.setText(" 資料名稱 :  ");
				} else {
					titleText.setText(" 案件摘要 :  ");      	    	     			     	
				}
				titleText.setTextColor(textColor);
		        titleText.setTextSize(textSize);      
	 	    			     
	 	    	zipFileText.setText(bookData.AttachName);
	                 
	 	    	zipFileText.setTextColor(textColor);
	 	    	zipFileText.setTextSize(textSize);
	                 
				mainLayer = new LinearLayout(context);
				mainLayer.addView(titleText);
				mainLayer.addView(zipFileText);
				mainLayer.setPadding(0, 0, 0, (int)(5 * ratio));
	                
	            detailArea.addView(mainLayer, LL);
        	}
        	// Padding in raw pixels by density: 20 at dpi of at least 320, 15 at least 240,
        	// otherwise 10. The right side is 0 in each case, and the same rule repeats in the
        	// other branches.
        	if(Config.device_screenLayoutDpi >= 320)
				innerScroll.setPadding(20, 20, 0, 20);
	   		else if(Config.device_screenLayoutDpi >= 240)
	   			innerScroll.setPadding(15, 15, 0, 15);
	   		else
	   			innerScroll.setPadding(10, 10, 0, 10);
        	
        	// The early return keeps the conference and default sections from adding more rows in
        	// Yuan builds.
        	innerScroll.addView(detailArea,new LayoutParams(LL.width, H));
        	return innerScroll;
        }
        
        
        // The conference layout shows the category line when isShowAuthor is set, the document
        // name when isShowOutline is set, a speaker line when enabled, and in offset-download mode
        // a button row.
        if(Config.conferenceBookcase) {
        	TextView titleText, zipFileText;
			zipFileText = new TextView(context); 
			titleText = new TextView(context);      
			    	     
			titleText.setText(" " + Utility.getString("doccategory", "文件類別") + " :  ");      	    	     			     	

			titleText.setTextColor(textColor);
	        titleText.setTextSize(textSize);      
 	    			     
 	        zipFileText.setText(bookData.CategoryName);
                 
 	        zipFileText.setTextColor(textColor);
 	        zipFileText.setTextSize(textSize);
                 
            mainLayer = new LinearLayout(context);
			mainLayer.addView(titleText);
			mainLayer.addView(zipFileText);
                
            if(isShowAuthor) {
            	detailArea.addView(mainLayer, LL);
            }
                 
			//Attach file					
			titleText = new TextView(context); 
			zipFileText = new TextView(context); 
			
			titleText.setText(" " + Utility.getString("docname", "文件名稱") + " :  ");      	    	                    			     	
			
			
			titleText.setTextColor(textColor);
			titleText.setTextSize(textSize);                     
 	    			     
 	    	zipFileText.setText(bookData.AttachName);
                 
 	    	zipFileText.setTextColor(textColor);
 	    	zipFileText.setTextSize(textSize);
                 
            mainLayer = new LinearLayout(context);
			mainLayer.addView(titleText);
			mainLayer.addView(zipFileText);
                 
            if(isShowOutline) {
            	detailArea.addView(mainLayer, LL);
            }
   			
 			// Reuses bookData.Author as the speaker's name, and the line is not gated by any show
 			// flag.
 			if(Config.detailBookCaseSpeakerEnable){
	  			titleText = new TextView(context);
	  			zipFileText = new TextView(context);
	  				    	     			     
	  			titleText.setText(" 主 講 人 :  ");      	    	     			     	
	  			              
	  			titleText.setTextColor(textColor);
	  			titleText.setTextSize(textSize);                     
	       	    			     
	   			zipFileText.setText(bookData.Author);
	                        
	   	        zipFileText.setTextColor(textColor);
	   	        zipFileText.setTextSize(textSize);
	                     
	            mainLayer = new LinearLayout(context);
				mainLayer.addView(titleText);
				mainLayer.addView(zipFileText);
	                     
	            detailArea.addView(mainLayer, LL);
 			}      
 			
 			// Button row: the meeting download control left in the field by getImageView, next to
 			// an "open" button that is visible only when isBookLoadable is true.
 			if(Config.isEnableOffsetDownload){
 				RelativeLayout.LayoutParams openBtnLayoutParams = new RelativeLayout.LayoutParams((int)(90 * ratio), (int)(38 * ratio));
				 Button openResultFileBtn = new Button(context);
				 String buttonText = "開啟";
				 openResultFileBtn.setText(buttonText);
				 openResultFileBtn.setTextColor(Color.WHITE);
				 openResultFileBtn.setTextSize(textSize);
				 openResultFileBtn.setGravity(Gravity.CENTER);
				 openResultFileBtn.setLayoutParams(openBtnLayoutParams);
				 openResultFileBtn.setBackgroundResource(R.drawable.blackbuttonbg);
				 openResultFileBtn.setPadding((int)(1 * ratio), (int)(1 * ratio), (int)(1 * ratio), (int)(1 * ratio));
				 int visibility = Button.GONE;
				 if(isBookLoadable)
					visibility = Button.VISIBLE;
				 openResultFileBtn.setVisibility(visibility);
				 
				 // Tagging with the path string instead of BookXmlData makes startBook take its
				 // string branch.
				 openResultFileBtn.setTag(bookData.FilePath);
				 openResultFileBtn.setOnClickListener(startBook);
				 LinearLayout buttonArea = new LinearLayout(context);		
				 buttonArea.addView(meetingDownloadControlButton);
				 buttonArea.addView(openResultFileBtn);
				 buttonArea.setPadding(0, (int)(14 * ratio), 0, 0);
				 // Clearing the field means each meeting button is placed at most once, and the
				 // next cell's panel cannot reuse it.
				 meetingDownloadControlButton = null;
 				detailArea.addView(buttonArea, LL);
 			}
			
  	    	innerScroll.addView(detailArea,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, H));
        	if(Config.device_screenLayoutDpi >= 320)
				innerScroll.setPadding(20, 20, 0, 20);
	   		else if(Config.device_screenLayoutDpi >= 240)
	   			innerScroll.setPadding(15, 15, 0, 15);
	   		else
	   			innerScroll.setPadding(10, 10, 0, 10);
	        return innerScroll;
        }
        
        //Book name.
        mainLayer = new LinearLayout(context);
        
        TextView authorText = new TextView(context);
        nameContent = new TextView(context);
        
        if(Config.aioPublic){
        	authorText.setText(" 課程 :  ");
        }else if(Config.aioSell){
        	authorText.setText(" 商品 :  ");
        }else if(Config.isNewtonkids){
        	authorText.setText(" 書　名 :  ");
        }else{
        	authorText.setText(" " + Config.StringsDic.get("bookname") + " :  ");
        }
        authorText.setTextColor(textColor);
        
        // With a search keyword, each match in the book name is highlighted in blue (#3196FC).
        if(showKeyword) {
        	Spannable nameTextSpan = StringUtility.highlightSpannableString(bookData.BookName, keyword, -1, Color.parseColor("#3196FC"));
        	nameContent.setText(nameTextSpan);
        } else { 
        	nameContent.setText(bookData.BookName);
        }
        // Text sizes are set only in Newtonkids; other builds keep the TextView default size.
        if(Config.isNewtonkids){
        	authorText.setTextSize(textSize);
        	nameContent.setTextSize(textSize);
        }
            
        nameContent.setTextColor(textColor);
        
        mainLayer.addView(authorText);
        mainLayer.addView(nameContent);
        
        if(isShowBookName) {
        	detailArea.addView(mainLayer, LL);
        }
        
        //Author 
        if(!Config.aioSell){
	        mainLayer = new LinearLayout(context);
	        
	        authorText = new TextView(context);
	        authorContent = new TextView(context);
	        if(Config.aioPublic){
	        	authorText.setText(" 教師 :  ");
	        }else{
	        	authorText.setText(" " + Config.StringsDic.get("author") + " :  ");
	        }
	        
	        authorText.setTextColor(textColor);
	        
	        authorContent.setText(bookData.Author);
	        authorContent.setTextColor(textColor);
	        
	        // In Newtonkids the author row stays empty but is still added when isShowAuthor is
	        // set.
	        if(!Config.isNewtonkids){
		        mainLayer.addView(authorText);
		        mainLayer.addView(authorContent);
	        }
	        
	        if(isShowAuthor) {
	        	detailArea.addView(mainLayer, LL);
	        }
	        
	
	         
	        //Outline
	        mainLayer = new LinearLayout(context);
	        
	         authorText = new TextView(context); 
	         outlineContent = new TextView(context); 
	         
	         authorText.setText(" " + Config.StringsDic.get("outlineDetail") + " :  ");      	    	                    			     	
	        
	         //Modified the title for Newtonkids
	         if(Config.isNewtonkids)
	        	  authorText.setText(" 關鍵字 :  ");
	         
	         authorText.setTextColor(textColor);
	        
	         if(showKeyword) {
	        	Spannable nameTextSpan = StringUtility.highlightSpannableString(bookData.Outline, keyword, -1, Color.parseColor("#3196FC"));
	        	outlineContent.setText(nameTextSpan);
	         } else {
	        	outlineContent.setText(bookData.Outline);
	         }
	         if(Config.isNewtonkids){
	        	 authorText.setTextSize(textSize);
	        	 outlineContent.setTextSize(textSize);
	         }
	         outlineContent.setTextColor(textColor);
	         
	         
	         mainLayer.addView(authorText);
	         mainLayer.addView(outlineContent);
	         
	         if(isShowOutline) {
	        	 detailArea.addView(mainLayer, LL); 
	         }     		
		}
        //Introduction
        mainLayer = new LinearLayout(context);
        
        authorText = new TextView(context);
        introContent = new TextView(context);
        authorText.setText(" " + Config.StringsDic.get("introduction") + " :  ");
        
        //Modified the title for Newtonkids
        if(Config.isNewtonkids)
        	authorText.setText(" 簡　介 :  ");
        
        authorText.setTextColor(textColor);
        
        if(showKeyword) {
        	Spannable nameTextSpan = StringUtility.highlightSpannableString(bookData.Introduction, keyword, -1, Color.parseColor("#3196FC"));
        	introContent.setText(nameTextSpan);
        } else {
        	introContent.setText(bookData.Introduction);
        }
        
        if(Config.isNewtonkids){
        	authorText.setTextSize(textSize);
       	 	introContent.setTextSize(textSize);
        }
        
        introContent.setTextColor(textColor);

        mainLayer.addView(authorText);
        mainLayer.addView(introContent);
	         
        if(isShowIntroContent) {
        	detailArea.addView(mainLayer, LL);
        }
        
        // The panel width subtracts the cover and both gaps, using the cover height in numbered
        // mode and the cover width otherwise.
        if(isNewtonDetail) {
			innerScroll.addView(detailArea,new RelativeLayout.LayoutParams(W - (this.bookHeight + this.imageGap * 2), H));
		}
        else {
        	innerScroll.addView(detailArea,new RelativeLayout.LayoutParams(W - (this.bookWidth + this.imageGap * 2), H));
		}
        if(Config.device_screenLayoutDpi >= 320)
			innerScroll.setPadding(20, 20, 0, 20);
   		else if(Config.device_screenLayoutDpi >= 240)
   			innerScroll.setPadding(15, 15, 0, 15);
   		else
   			innerScroll.setPadding(10, 10, 0, 10);
        return innerScroll;
    }

    /**
     * Rebuilds, in place, the cell whose tag equals the given file path, using no thread and the
     * state (isBookLoadable, not downloading). The meeting button therefore reads "下載" and is
     * visible only when the book is loadable, while the detail panel is always rebuilt as
     * loadable. Within a row the scan stops at the first match, but it continues through the other
     * rows.
     */
    public void updateDetailArea(BookXmlData bookXmlData, boolean longClickableBool, boolean isBookLoadable) {
		Log.d(DEV,"updateDetailArea");
        for(int i = 0; i < RowLayout.size(); i++) {
    		LinearLayout rowLayout = RowLayout.get(i);
    		for(int j = 0; j < rowLayout.getChildCount(); j++) {
    			LinearLayout levelLayout = (LinearLayout)rowLayout.getChildAt(j);
    			if(levelLayout.getTag().equals(bookXmlData.FilePath)) {
    				levelLayout.removeAllViews();
    		        levelLayout.setOrientation(LinearLayout.HORIZONTAL);
	    			// The rebuilt cell is tagged with the path string so a later update finds it
	    			// again.
	    			levelLayout.setTag(bookXmlData.FilePath);
	                levelLayout.addView(getImageView(bookXmlData, longClickableBool, null, new MeetingFileStateInfo(isBookLoadable, false),isBookLoadable));
	                // Uses the same width and height formula as the unnumbered branch of
	                // getBookLayout.
	                levelLayout.addView(getDetailArea(bookXmlData, (this.ScreenWidth - (int)(40 * ratio)) / layerBookNum, this.blockHeight - (int)(10 * ratio), true));
	                levelLayout.setPadding((int)(15 * ratio), 0, 0, 0);
	                break;
    			}
    		}
        }
    }

    /**
     * Opens a book from either kind of tag: the cover carries its BookXmlData, and the detail
     * panel's open button carries the path string. Views with no tag, or whose tag prints as an
     * empty string, are ignored.
     */
    public View.OnClickListener startBook = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null && !v.getTag().toString().equals("")){
            	
            	//The open button in the detail area is tagged with the file path instead of the book data
            	Object tag = v.getTag();
            	String filePath = tag instanceof BookXmlData ? ((BookXmlData)tag).FilePath : tag.toString();

            	OpenBookOperation.getSelf().startBook(context, filePath);

            }
        }
    };//end of startBook

}
