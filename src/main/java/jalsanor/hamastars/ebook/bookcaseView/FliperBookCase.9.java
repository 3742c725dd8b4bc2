package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.BookCache.BookXmlData;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.Unzipper;
import jalsanor.hamastars.ebook.bookcaseView.SearchBar.BackgroundType;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;

public class FliperBookCase extends Activity {
	public static int logoBarHeight = 43, layerHeight;
	
	public ArrayList<BookCache.BookXmlData> XmlList;
	public Context activity;
	
	/*****Variables*****/
	public BookCaseDetailView bookcaseDetailLayout;
	private int layerBookNum, prepareLayer, currentCase, totalCase;
	private float scaledRatio;
	private boolean bookMovable, bookLongClickable, isAllsearch, isNewtonCase, isShowAuthor
			, isShowBookName, isShowOutline, isShowIntroContent ;
	private ArrayList<BookCaseLayer> Layrlist;
	private ViewFlipper flipper, flipperDetail;
	private MarqueeLayer marqueeLayout;
	private SearchBar bookcaseSearchBarLayout, detailSearchBarLayout;
	int marqueeParamsHeight, searchBarParamsHeight;
	
	private boolean[] selected;
	private CharSequence[] fileItem;	//按鈕中顯示的檔案名稱
	private String[] pathList;			//對應的檔案路徑
	private Unzipper unipper;
    private HashMap<Integer,String>  df; // 每本書的index對應解開後須刪除的壓縮檔Path
    private ArrayList<String>   allunZipPath ;
    private ArrayList<String>   deleteTargetFilePath ;
	File RootDirectory;
	File[] file;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
	
		switch (id) {
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(Config.StringsDic.get("choiceImportBookMsg"));

				OnMultiChoiceClickListener multichoiceListener = new OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// selected is the same array given to setMultiChoiceItems below, so it
						// holds the checked state when OK is pressed; it and fileItem must have
						// the same length.
						selected[which] = isChecked;
					}
				};
				builder.setMultiChoiceItems(fileItem, selected, multichoiceListener);

				OnClickListener okListener = new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Paths are appended to allunZipPath and deleteTargetFilePath, which are
						// not cleared here, so entries from an earlier OK press stay unless reset
						// elsewhere.
						for (int i = 0; i < selected.length; i++) {
							if (selected[i]) {
								allunZipPath.add(pathList[i]);
								// df is keyed by the item index in the dialog, so its keys must
								// line up with pathList and fileItem.
								if(df.get(i) != null && !df.get(i).isEmpty())
									deleteTargetFilePath.add(df.get(i));
							}
						}
						
						for(int j = 0 ; j < allunZipPath.size() ;j++){
							Log.d("FliperBookCase", "要解壓縮的path:" + allunZipPath.get(j));
			           		
							//將path傳遞給解壓縮元件
							unipper.setPath(allunZipPath.get(j));	//將檔案路徑傳遞給解壓縮工具
			           	}
						
						// With nothing selected the dialog just closes and the unzipper is never
						// started.
						if(allunZipPath.size() == 0)
						{
							// removeDialog is used rather than dismiss so the dialog is rebuilt on
							// the next showDialog(1), picking up new fileItem and selected arrays.
							removeDialog(1);	//將現在dialog關閉
							return ;
						}
						
						unipper.setDeleteTargetFilePath(deleteTargetFilePath);	//檔案解開後需要刪除的壓縮檔
						unipper.unZipFile();			//開始解壓縮

						removeDialog(1);	//將現在dialog關閉
					}

				};

				OnClickListener negativeListener = new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(1);
					}

				};

				builder.setPositiveButton(Config.StringsDic.get("okMsg"), okListener);
				builder.setNeutralButton(Config.StringsDic.get("cancelMsg"), negativeListener);
				dialog = builder.create();
				break;
		}
	
		return dialog;
	}

	/*
	 * 將尚未在資料庫中的書本寫入資料庫
	 */
	private void writeBookIntoDataBase() {
		DebugMessage.functionLog("FliperBookCase", "writeBookIntoDataBase");
		// 找出目前新增的書本有哪些未在DB 還有他們的XML File位置。
		for(int index = 0 ; index < XmlList.size() ; index ++)
		{
			BookXmlData xmlData = XmlList.get(index);
			// Only the part after the last separator is used as the lookup key, so two books with
			// the same file name in different folders count as the same book here.
			String bookFileName = xmlData.FilePath.substring(xmlData.FilePath.lastIndexOf(File.separator) + 1);
			// Books already found by file name are skipped, so calling this repeatedly inserts
			// each file name at most once.
			if(SellingDataOperator.Books.getBookByBookFileName(GlobalSetting.dataOpenHelper, bookFileName) == null)
			{
				DebugMessage.informationLog("FliperBookCase", "writeBookIntoDataBase", "新增書本(" + xmlData.BookName + ")到資料庫");
				// 加入資料庫
				SellingCategoryData categoryData = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID);
				// For SellingBookData
				Date objDate = new Date();
				// Only the last five digits of the epoch millisecond count are kept, so the ID
				// falls in 0..99999 and repeats every 100 seconds; for example 1700000123456 %
				// 100000 gives 23456.
				int bookPostionID = (int) (objDate.getTime() % 100000);	// 由系統時間的MS計算
				String dateString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN).format(objDate);
				
				String logicalbookID = "" ;
				// A file name found in the mapping is consumed: its logical ID is taken and the
				// entry removed, so a later pass over the same file name falls back to the file
				// name itself.
				if (GlobalSetting.bookDataID2FileID != null){
					if (GlobalSetting.bookDataID2FileID.containsKey(bookFileName)) {
						logicalbookID = GlobalSetting.bookDataID2FileID.get(bookFileName);
						GlobalSetting.bookDataID2FileID.remove(bookFileName);
					}else{
						logicalbookID = bookFileName ;
					}
				}else{
					logicalbookID = bookFileName ;
				}
				
				// The XmlList index is stored as the book's order, so the database order follows
				// the order of XmlList at insert time.
				SellingBookData bookdata = new SellingBookData( bookPostionID, logicalbookID, categoryData.getCategoryID(), categoryData.getCateType(), 
						 xmlData.BookName, xmlData.Cover, dateString, index, xmlData.Author, xmlData.Outline,  	//用Book的Index來紀錄書籍出現的順序
						  xmlData.Introduction, xmlData.FilePath, "0", GlobalSetting.Account, xmlData.RoomName, xmlData.AttachName, xmlData.IsBookMark, "Y" , "N", "1", xmlData.expiredDate, "");
				SellingDataOperator.Books.insert(GlobalSetting.dataOpenHelper, bookdata);
			}
		}
	}
	
	/*
	 * 清除兩個位置之間的書籍後，重新建立這些位置所在層的書籍Cover，
	 * 並將所有書籍重新加入Detail頁。
	 */
	public void initialBook(int startPosition , int stopPosition)
	{
		// The two positions may come in either order; they are swapped so the rest of the method
		// can assume start <= stop.
		if(startPosition > stopPosition)
		{
			int temp = stopPosition;
			stopPosition = startPosition;
			startPosition = temp;
		}
		Log.d("bookPositionChange", startPosition+" to " + stopPosition);
		cleanBookBetweenTwoPosition(startPosition , stopPosition);
		
		int startLayer = (int)(startPosition / layerBookNum);
		// The end is rounded up to the end of the layer holding stopPosition and capped at the
		// list size; with 5 books per layer, stopPosition 7 and 20 books gives min(10, 20) = 10.
		int stopCondition = Math.min(((int)(stopPosition / layerBookNum) + 1) * layerBookNum, XmlList.size());	//由於stopPosition從0開始計，所以為了計算+1
		//從起始層的第一本開始建立Cover
		for(int cntBook = startLayer * layerBookNum ; cntBook < stopCondition ; cntBook++)
		{
			BookXmlData data = XmlList.get(cntBook);
			int layerBookNum = FliperBookCase.this.layerBookNum;	//每層的書本數
			int layerSite = (int)(cntBook / layerBookNum);			//計算目前要建的layer是第幾層
			int storageSite = (int)(cntBook % layerBookNum);		//計算所擺放的位置是第幾個
			Layrlist.get(layerSite).createLink(data, storageSite, bookMovable, bookLongClickable , null, false, null);
		}
		// This path assumes the first child of flipperDetail is a RelativeLayout holding a
		// ScrollView holding a LinearLayout, as built by initialBookDetail; a different structure
		// throws a ClassCastException.
		LinearLayout detailContentLayout = (LinearLayout) ((ScrollView)((RelativeLayout)flipperDetail.getChildAt(0)).getChildAt(0)).getChildAt(0);
		// 將每本書加入Detail頁
		for(int seq = 0 ; seq < XmlList.size() ; seq++ )
		{
			BookXmlData data = XmlList.get(seq);
			for(int seq2 = 0 ; seq2 <  detailContentLayout.getChildCount() ; seq2++)
			{
				if(detailContentLayout.getChildAt(seq2) instanceof BookCaseDetailView)
					((BookCaseDetailView)detailContentLayout.getChildAt(seq2)).appendBook(data, bookLongClickable , null, false);
			}
		}
	}
	
	//清除兩個位置之間各層的書籍，並清除Detail頁的內容
	private void cleanBookBetweenTwoPosition(int startPosition , int stopPosition)
	{
		int startLayer = startPosition / layerBookNum;
		int stopLayer = stopPosition / layerBookNum;
		
		int startStoragePosition = startPosition % layerBookNum;
		int stopStoragePosition = stopPosition % layerBookNum;
		
		// When both positions are in the same layer only that slot range is cleared; otherwise the
		// first layer is cleared to its end, the last from its start, and layers between fully.
		if(startLayer == stopLayer) Layrlist.get(startLayer).CleanBook(startStoragePosition , stopStoragePosition);
		else
		{
			for(int currentLayer = startLayer ; currentLayer <= stopLayer ; currentLayer++ )
			{
				if(currentLayer == startLayer)	//clean startlayer, startstoragePosition to layersize
					Layrlist.get(currentLayer).CleanBook(startStoragePosition,Layrlist.get(currentLayer).getChildCount() - 1);
				else if(currentLayer == stopLayer)
					Layrlist.get(currentLayer).CleanBook(0 , stopStoragePosition);
				else
					Layrlist.get(currentLayer).CleanBook(0 , Layrlist.get(currentLayer).getChildCount() -1);
			}
		}
		
		LinearLayout detailContentLayout = (LinearLayout) ((ScrollView)((RelativeLayout)flipperDetail.getChildAt(0)).getChildAt(0)).getChildAt(0);
		for(int seqDetail = 0; seqDetail < detailContentLayout.getChildCount() ; seqDetail++)
		{
			if(detailContentLayout.getChildAt(seqDetail) instanceof BookCaseDetailView)
				((BookCaseDetailView)detailContentLayout.getChildAt(seqDetail)).clearAll();
		}
	}
	
	public boolean isBookExist(String filePath)
	{
		File file = new File(filePath);
		return file.exists();
	}
	
	/*
	 * 清除顯示用的書籍畫面
	 * -->清除各層的書籍
	 * -->清除Detail List的內容
	 */
	public void cleanAllBook()
	{
		Log.d("FliperBookCase", "cleanAllBook");
		int index;
		for(int i = 0 ; i < Layrlist.size() ; i++)
		{
			Layrlist.get(i).CleanBook();
		}
		RelativeLayout detailLayout = (RelativeLayout)flipperDetail.getChildAt(0);
		if(detailLayout != null )
		{
			ScrollView scrollView = (ScrollView) detailLayout.getChildAt(0);
			if(scrollView != null )
			{
				LinearLayout detailContentLayout = (LinearLayout) scrollView.getChildAt(0);
				if(detailContentLayout != null)
				{
					for(index = 0 ; index < detailContentLayout.getChildCount() ; index++)
					{
						if(detailContentLayout.getChildAt(index) instanceof BookCaseDetailView)
							((BookCaseDetailView)detailContentLayout.getChildAt(index)).clearAll();
					}
				}
			}
		}
	}

	/****** Utility function ******/
	public ScrollView initialBookcase(String searchText) {
		ScrollView sv = new ScrollView(activity);
		sv.setHorizontalFadingEdgeEnabled(false);
		FrameLayout.LayoutParams svParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Only half the logo bar height is kept as bottom margin.
		svParams.bottomMargin = logoBarHeight / 2;
		sv.setLayoutParams(svParams);

		RelativeLayout bagBaseLayout = new RelativeLayout(activity);
		marqueeParamsHeight = 0;
		searchBarParamsHeight = 0;
		if (Config.isMarqueeEnable) {
			// With the marquee enabled, each layer is 210 pixels high and the marquee takes 91;
			// otherwise layerHeight keeps its earlier value.
			layerHeight = 210;
			marqueeParamsHeight = 91;
			marqueeLayout = new MarqueeLayer(activity);
			marqueeLayout.initial(Config.ScreenWidth, marqueeParamsHeight, scaledRatio);
			marqueeLayout.setPosition(0, logoBarHeight);
			bagBaseLayout.addView(marqueeLayout);
		}
		if (Config.isSearchEnable) {
			bookcaseSearchBarLayout = new SearchBar(activity, FliperBookCase.this, logoBarHeight + marqueeParamsHeight,
					BackgroundType.BOOK_CASE, isAllsearch);
			bookcaseSearchBarLayout.setParentBookCase(this);
			bookcaseSearchBarLayout.setKeyword(searchText);
			bookcaseSearchBarLayout.detectingClearButtonVisibility();
			searchBarParamsHeight = bookcaseSearchBarLayout.getContainerLayoutHeight();
			Log.d("FilperBookCase", "searchBarParamsHeight = " + searchBarParamsHeight);
			bagBaseLayout.addView(bookcaseSearchBarLayout);
		}
		for (int i = 0; i < prepareLayer; i++) {
			BookCaseLayer layer = new BookCaseLayer(activity);
			Layrlist.add(layer);
			layer.initial(Config.ScreenWidth, layerHeight, layerBookNum, scaledRatio);
			layer.setParentFliperBookCase(this);
			bagBaseLayout.addView(layer);
			// Layers are stacked below the logo bar, the marquee and the search bar; a height left
			// at 0 means that bar is off.
			layer.setPosition(0, i * layerHeight + logoBarHeight + marqueeParamsHeight + searchBarParamsHeight);
		}
		sv.addView(bagBaseLayout);

		return sv;
	}

	//初始化書架各層的排序編號
	private void initialBookCaseLayerNumber(ArrayList<BookCaseLayer> layerList) {
		Log.d("FliperBookCase","initialBookCaseLayerNumber start.");
		Bitmap layer = LoadAssetsImage.loadBitmap("bookCaseLayerNumber.png", Bitmap.Config.RGB_565);
		RelativeLayout.LayoutParams rrparams = new RelativeLayout.LayoutParams((int) (layer.getWidth() * scaledRatio), (int) (layer.getHeight() * scaledRatio));
		int marginLeft = (int) (5 * scaledRatio);
		rrparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rrparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rrparams.leftMargin = marginLeft;
		
		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rparams.addRule(RelativeLayout.CENTER_IN_PARENT);

		int index = 1;
		for (BookCaseLayer layout : layerList) {
			RelativeLayout rlayout = new RelativeLayout(activity);
			rlayout.setLayoutParams(rrparams);
			rlayout.setBackground(new BitmapDrawable(null, layer));

			TextView tv = new TextView(activity);
			// The layer number is left-padded with zeros to four characters, for example 7 becomes
			// "0007".
			tv.setText(String.format("%4s", String.valueOf(index)).replace(' ', '0'));
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setLayoutParams(rparams);
			rlayout.addView(tv);
			layout.addView(rlayout);
			index++;
		}
		Log.d("FliperBookCase","initialBookCaseLayerNumber end.");
	}
	/******建立Detail View*****/
	public ScrollView initialBookDetail(boolean isEditable ,String searchText) {
		ScrollView sv = new ScrollView(activity);
		RelativeLayout.LayoutParams svParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout detailContentLayout = new LinearLayout(activity);
		detailContentLayout.setOrientation(LinearLayout.VERTICAL);
		detailContentLayout.setLayoutParams(svParams);
		
		if (Config.isSearchEnable) {
			detailSearchBarLayout = new SearchBar(activity, FliperBookCase.this, 0, BackgroundType.DETAIL_VIEW,
					isAllsearch);
			detailSearchBarLayout.setParentBookCase(this);
			detailSearchBarLayout.setKeyword(searchText);
			detailSearchBarLayout.detectingClearButtonVisibility();
			// This overwrites the height set by initialBookcase, so that value belongs to
			// whichever view was built last.
			searchBarParamsHeight = detailSearchBarLayout.getContainerLayoutHeight();
			Log.d("FliperBookCase", "logoBarHeight is " + logoBarHeight);
			detailContentLayout.addView(detailSearchBarLayout);
		}
		
		bookcaseDetailLayout = new BookCaseDetailView(activity, sv, Config.ScreenWidth,
				Config.ScreenHeight, 0, isEditable, searchText , isNewtonCase ,isShowAuthor , 
				isShowBookName , isShowOutline , isShowIntroContent);
		bookcaseDetailLayout.setParentFliperBookCase(this);
		detailContentLayout.addView(bookcaseDetailLayout);

		sv.addView(detailContentLayout);
		if (Config.isEBag) {
			sv.setBackgroundResource(Config.BookCaseTemplateList[6]);
		} else {
			if (Config.isExecutiveYuan || Config.isControlYuan){
				sv.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("bookcasedetailbg.png")));
			}else{
				
				sv.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("detailbg.png")));
			}
		}
		sv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		return sv;
	}

	public void FlingNext() {
		if (totalCase == 1)
			return;
		// Both checks stop the flip at the last case; with one case there is nowhere to go.
		if (currentCase + 1 == totalCase)
			return;
		// 下一個書架捲動到與目前書架相同的位置
		flipper.getChildAt(currentCase).scrollTo(0, flipper.getChildAt(currentCase).getScrollY());
		// The target case takes the current scroll position so the view does not jump during the
		// flip.
		flipper.getChildAt(currentCase + 1).scrollTo(0, flipper.getChildAt(currentCase).getScrollY());
		flipper.setInAnimation(inFromRightAnimation());
		flipper.setOutAnimation(outToRightAnimation());
		flipper.showNext();
		currentCase = currentCase + 1;
	}

	public void FlingPrev() {
		if (totalCase == 1)
			return;
		// Stops at the first case, index 0.
		if (currentCase - 1 < 0)
			return;
		// 上一個書架捲動到與目前書架相同的位置
		flipper.getChildAt(currentCase).scrollTo(0, flipper.getChildAt(currentCase).getScrollY());
		flipper.getChildAt(currentCase - 1).scrollTo(0, flipper.getChildAt(currentCase).getScrollY());
		flipper.setInAnimation(inFromLeftAnimation());
		flipper.setOutAnimation(outToLeftAnimation());
		flipper.showPrevious();
		currentCase = currentCase - 1;
	}

	/**
	 * Returns an empty string rather than null when no book has that exact path.
	 */
	public String findBookNameByFilePath(String bookPath) {
		for (int i = 0; i < XmlList.size(); i++) {
			if (XmlList.get(i).FilePath.compareTo(bookPath) == 0)
				return XmlList.get(i).BookName;
		}

		return "";
	}
	
	public String findAttachNameByFilePath(String bookPath) {
		for (int i = 0; i < XmlList.size(); i++) {
			if (XmlList.get(i).FilePath.compareTo(bookPath) == 0)
				return XmlList.get(i).AttachName;
		}

		return "";
	}
	public void CheckSuitableVersion() {
		// The warning only shows when currentAPIversion is 8 and the OS version is 11 or above.
		if (Config.currentAPIversion == 8 && Config.osVersion >= 11) {
			TextView title = new TextView(activity);
			title.setText(Config.StringsDic.get("newVersionMsg"));
			title.setGravity(Gravity.CENTER);
			title.setTextSize(title.getTextSize() * 2);
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setCustomTitle(title);
			dialog.setNegativeButton(Config.StringsDic.get("closeMsg"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					FliperBookCase.this.onDestroy();
					FliperBookCase.this.finish();
				}
			});
			dialog.show();
		}
		
	}
	private void modifyDirectory(){
		if(!RootDirectory.exists()){
			File file = new File(RootDirectory.toString());
			file.mkdirs();
			Log.d("modifyDirectory","Create RootDirectory : "+RootDirectory.toString());
		}	

    	File dirToModify = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator);		
    	if(!dirToModify.exists()){
    		Log.d("modifyDirectory","RootDirectory not exist");
    	}
      else{
    		file = dirToModify.listFiles();
    		for(int i = 0 ; i < file.length ; i++){    			
    			String fileName = file[i].getAbsolutePath();
    			// The new root folder and the zip root are skipped so they are not moved into
    			// themselves.
    			if(!fileName.equals(Config.SDCardRoot + File.separator + Config.NewRootDirectoryPath + File.separator ) && !fileName.equals( Config.ZipRootDirectoryPath + File.separator  )){

    				Log.d("modifyDirectory","被移動的("+i+"): "+fileName.substring(fileName.lastIndexOf('/')+1, fileName.length()));
    				String newPath = Config.SDCardRoot + File.separator + Config.NewRootDirectoryPath + File.separator+fileName.substring(fileName.lastIndexOf('/')+1, fileName.length());
    				
    				// renameTo only works within one file system and returns false if the move
    				// fails; a failure is just logged and the loop goes on.
    				if(move(fileName.toString(),newPath))
    				Log.d("modifyDirectory","Move Folder Success!");
    				else
    				Log.d("modifyDirectory","Move Folder Failed!");
    			}
    			else{
    				Log.d("modifyDirectory","不可移動的資料夾("+i+"): "+fileName.substring(fileName.lastIndexOf('/')+1, fileName.length()));
    			}
    			
    		}
    	}
    	
        // The "modifyOK" marker file is created after the moves, whether each move succeeded or
        // not.
        File ModifyZipRootDirectory =  new File( Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + "/modifyOK");
        if(!ModifyZipRootDirectory.exists())
        {
         try {
        	 ModifyZipRootDirectory.createNewFile();
 		} catch (IOException e) {
 			e.printStackTrace();
 		}
	
        }	
	}
	
	public static boolean move(String fromFile, String toFile){
	    File fromfile = new File(fromFile);
	    Log.d("modifyDirectory","來源:"+fromFile + "  目的地:"+toFile);
	    File tofile = new File(toFile);

	    return fromfile.renameTo(tofile) ? true : false;
	}
	
	public void logout(){
    	GlobalSetting.isLogIn = false;
		// Account and password are cleared to empty strings rather than null, so later readers see
		// "" after logout.
		GlobalSetting.Account = "";
		GlobalSetting.PassWord = "";
		new ToastMsg(activity,Config.StringsDic.get("alreadylogout"));
    }
}
