/*
 * Builds a full-screen reader panel with a title bar of category labels (contents, bookmarks, text
 * search), a close button, a search view and a scrolling list of rows. show picks a category
 * through selectCategory, which empties tableContainer and refills it from the book's TOC data or
 * from the note controllers' bookmarks, or reveals the search view. showSearchResult later fills
 * the same container with keyword snippets in batches, and CustomScrollView adds the next batch
 * when the list reaches its bottom. Each clickable row starts a page jump, after which hide closes
 * the panel, and release recycles the two asset bitmaps and nulls the fields.
 */
package jalsanor.hamastars.ebook.EPubReader.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jalsanor.hamastars.ebook.EPubReader.Database.EPubBookSearchData;
import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.EPubReader.EPubUtility;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;

public class EPubTableOfContent extends FrameLayout{
	private static final String TAG = "EPubTableOfContent";
	private Context context	=	null;
	private LinearLayout baseLayout	=	null;
	private FrameLayout titleBar	=	null;
	private LinearLayout menuCategoryLayout	=	null;
	private List<TextView> menuCategoryList	=	null;
	/**
	 * Category id from the last selectCategory call (0 contents, 1 bookmarks, 2 search);
	 * CustomScrollView loads more results only while it is 2.
	 */
	private int currentCategoryIndex	=	0;
	private TextSearchView textSearchView	=	null;
	private List<EPubBookSearchData> searchResult	=	null;
	/**
	 * Batch threshold for loadSearchResult: no new result entry is started once this many rows
	 * were added in the call, but the entry in progress is always finished, so a batch can exceed
	 * it.
	 */
	private int perLoadedSearchResultIndexNumber	=	100;
	/**
	 * Position in searchResult of the next entry to scan; it carries over between batches so each
	 * scroll-triggered load continues where the last one stopped.
	 */
	private int currentCheckedSearchResultIndex	=	0;
	/**
	 * Rows created since the last showSearchResult, used only to keep the row striping alternating
	 * across batches.
	 */
	private int currentLoadedSearchResult	=	0;
	/**
	 * filePath of the entry scanned last, compared with the next entry's path so
	 * searchIndexOfThePage restarts at 0 when the file changes.
	 */
	private String currentLoadedSearchPage	=	"";	
	private String searchKeyword	=	"";
	/**
	 * Set while a batch is being added and cleared 300 ms later by a background thread, so scroll
	 * events in between do not start another batch.
	 */
	private boolean isLoadingSearchResult	=	false;
	/**
	 * Running count of keyword hits within the current file across its consecutive entries; each
	 * row stores it as keywordIndex for the jump.
	 */
	private int	searchIndexOfThePage	=	0;
	private CustomScrollView scrollView	=	null;
	private LinearLayout tableContainer	=	null;
	private FrameLayout closeButton	=	null;
	/**
	 * Device scale factor applied to every pixel size, margin and padding set in this class.
	 */
	private float scaledRatio	=	1.0f;

	public EPubTableOfContent(Context context) {
		super(context);
		this.context	=	context;
		this.setBackgroundColor(0xFFFFF4B5);
		// Returning true consumes every touch on the panel, so taps on empty areas do not reach
		// the reader views underneath.
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		
		this.scaledRatio	=	CheckDeviceLayout.scaledRatioByDpi();
		
		this.baseLayout	=	new LinearLayout(context);
		this.baseLayout.setOrientation(LinearLayout.VERTICAL);
		this.addView(this.baseLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		this.titleBar	=	new FrameLayout(context);
		this.titleBar.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("library_02.jpg")));
		this.baseLayout.addView(this.titleBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(43.0f * scaledRatio)));
		
		this.menuCategoryList	=	new ArrayList<TextView>();
		//目錄、書籤、 搜尋字
		this.menuCategoryLayout	=	new LinearLayout(context);
		this.menuCategoryLayout.setOrientation(LinearLayout.HORIZONTAL);
		this.titleBar.addView(this.menuCategoryLayout);
		
		TextView tableOfContentLabel	=	new TextView(context);	
		tableOfContentLabel.setText(Utility.getString("toc", "目錄"));
		this.menuCategoryList.add(tableOfContentLabel);
		
		TextView bookMarkLabel	=	new TextView(context);
		// The bookmark tab exists only when the toolbar has a bookmark button, and the search tab
		// only when it has a search button and fullScreenType is 0.
		if(EPubReader.ePubToolBar.toolBarButton.bookMarkButton != null){			
			bookMarkLabel.setText(Utility.getString("bookmark", "書籤"));
			this.menuCategoryList.add(bookMarkLabel);
		}
		
		TextView searchLabel	=	new TextView(context);
		if((EPubReader.ePubToolBar.toolBarButton.searchEngineButton != null) && (EPubGlobalValue.fullScreenType == 0)){
			searchLabel.setText(Utility.getString("textSearch", "搜全文"));
			this.menuCategoryList.add(searchLabel);
		}
		
		// The tag is the category id that selectCategory expects: 0 for contents, 1 for bookmarks
		// and 2 for search, so search keeps 2 even if the bookmark label is left out.
		for(int i=0; i < this.menuCategoryList.size(); i++){
			LinearLayout.LayoutParams layoutParams	=	new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)(43.0f * scaledRatio));
			layoutParams.leftMargin	=	(int)(8.0f * this.scaledRatio);
			this.menuCategoryLayout.addView(this.menuCategoryList.get(i), layoutParams);
			this.menuCategoryList.get(i).setTag(this.menuCategoryList.get(i) == searchLabel ? 2 : i);
			this.menuCategoryList.get(i).setGravity(Gravity.CENTER);
			this.menuCategoryList.get(i).setTextColor(Config.bookcaseTitleTextColor);
			this.menuCategoryList.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					selectCategory(Integer.parseInt(view.getTag().toString()));
				}
			});
		}
		
		this.closeButton	=	new FrameLayout(context);
		Bitmap closeBitmap	=	LoadAssetsImage.loadBitmap("icon_close.png");
		
		this.closeButton.setBackground(new BitmapDrawable(null,closeBitmap));
		// The close button takes the bitmap's own pixel size times scaledRatio and is pinned to
		// the right edge of the title bar, on top of the label row.
		LayoutParams layoutParams	=	new LayoutParams((int)(closeBitmap.getWidth() * this.scaledRatio), (int)(closeBitmap.getHeight() * this.scaledRatio));
		layoutParams.gravity	=	Gravity.RIGHT;
		this.titleBar.addView(this.closeButton, layoutParams);

		this.closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				hide();
			}
		});
		
		// The search view sits between the title bar and the list; selectCategory shows it only
		// for category 2.
		this.textSearchView	=	new TextSearchView(context);
		LinearLayout.LayoutParams searchViewParams	=	new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		searchViewParams.topMargin	=	(int)(5.0f * this.scaledRatio);
		searchViewParams.bottomMargin	=	(int)(5.0f * this.scaledRatio);
		this.baseLayout.addView(this.textSearchView, searchViewParams);
		
		// A ScrollView subclass is used so that reaching the bottom of the list can load the next
		// search batch.
		this.scrollView	=	new CustomScrollView(context);
		this.baseLayout.addView(this.scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		this.tableContainer	=	new LinearLayout(context);
		this.tableContainer.setOrientation(LinearLayout.VERTICAL);
		this.scrollView.addView(this.tableContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		this.setSize();
	}	
	
	public void setSize(){
		this.textSearchView.setSize();
	}
	
	/**
	 * Styles the labels so the one whose tag matches index is highlighted, then rebuilds
	 * tableContainer for that category; index is the tag id, not the label's position.
	 */
	private void selectCategory(int index){
		this.currentCategoryIndex	=	index;
		
		for(int i=0; i < this.menuCategoryList.size(); i++){
			if(Integer.parseInt(this.menuCategoryList.get(i).getTag().toString()) == index){
				this.menuCategoryList.get(i).setTextSize(23.0f);
				this.menuCategoryList.get(i).setAlpha(1.0f);
			}else{
				this.menuCategoryList.get(i).setAlpha(0.3f);
				this.menuCategoryList.get(i).setTextSize(21.0f);
			}				
		}
		
		// The list is rebuilt from scratch on every call, so choosing the search tab shows an
		// empty list until showSearchResult runs again.
		this.tableContainer.removeAllViews();
		this.textSearchView.setVisibility(View.GONE);
		
		if(index == 0){
			//目錄
			if(EPubReader.ePubBookProperty.isTocNcx){
				//by NCX
				this.showNcxToc();	
			}else{
				//by Nav
				this.showNavToc(EPubReader.ePubBookProperty.tocResult, 0);
			}			
		}else if(index == 1){
			//書籤
			if(EPubGlobalValue.fullScreenType == 0){
				// Reflowable bookmarks: each file's bookmarks are sorted by Location, and the
				// per-file lists are ordered by the file's page index.
				if(EPubReader.reFlowableNoteController.noteDictionary != null){
					List<List<HashMap<String,Object>>> sortNotesArray	=	new ArrayList<List<HashMap<String,Object>>>();
					List<Integer> sortNotesPageIndexArray	=	new ArrayList<Integer>();
					int pageIndex	=	0;
					
					List<HashMap<String,Object>> bookmarkList	=	null;
					for(String filePath: EPubReader.reFlowableNoteController.noteDictionary.keySet()){					
						//將相同頁面編號的存在List<HashMap<String,Object>>，另外存同樣的頁面編號
						List<HashMap<String,Object>> noteArray	=	EPubReader.reFlowableNoteController.noteDictionary.get(filePath);
						
						bookmarkList	=	null;
						for(int i=0; i < noteArray.size(); i++){
							// The outer loop only finds the file's first bookmark; the inner loop
							// then gathers all of that file's bookmarks and the break below ends
							// the outer loop, so each file is handled once.
							if(noteArray.get(i).get("Name").toString().equals("bookmark")){
								bookmarkList	=	null;
	
								for(int j=0; j < noteArray.size(); j++){
									if(noteArray.get(j).get("Name").toString().equals("bookmark")){
										if(bookmarkList == null){
											bookmarkList	=	new ArrayList<HashMap<String,Object>>();
										}
	
										// Insertion sort by Location: with 0.2 and 0.5 in the
										// list, 0.3 goes in at k=1 and 0.9 is appended when k
										// reaches the last slot; equal values go after.
										if(bookmarkList.size() != 0){													
											//該書籤列表不為空，依位置大小排列書籤
											for(int k=0; k < bookmarkList.size(); k++){
												if(Float.parseFloat(noteArray.get(j).get("Location").toString()) < Float.parseFloat(bookmarkList.get(k).get("Location").toString())){
													bookmarkList.add(k, noteArray.get(j));
													break;
												}else if(k == bookmarkList.size()-1){
													bookmarkList.add(noteArray.get(j));
													break;
												}
											}
										}else{
											bookmarkList.add(noteArray.get(j));
										}
									}
								}
	
								// Files whose path does not map to a page index (-1) are left out
								// of the list entirely.
								pageIndex	=	EPubUtility.urlToFilePageIndex(filePath);
								
								if(pageIndex != -1){													
									// Same insertion sort on page index, kept in step with
									// sortNotesArray so both lists share positions.
									if(sortNotesPageIndexArray.size() != 0){
										//非空，依大小位置排列頁數	
										for(int j=0; j < sortNotesPageIndexArray.size(); j++){
											if(pageIndex < sortNotesPageIndexArray.get(j)){
												sortNotesArray.add(j, bookmarkList);
												sortNotesPageIndexArray.add(j, pageIndex);
												break;
											}else if(j == sortNotesPageIndexArray.size()-1){
												sortNotesArray.add(bookmarkList);
												sortNotesPageIndexArray.add(pageIndex);
												break;
											}
										}
									}else{
										sortNotesArray.add(bookmarkList);
										sortNotesPageIndexArray.add(pageIndex);
									}
								}
	
								break;
							}
						}
					}
					
					//顯示於畫面上
					int rowCount	=	0;
					for(int i=0; i < sortNotesArray.size(); i++){
						for(int j=0; j < sortNotesArray.get(i).size(); j++){	
							// The stored note map is shallow-copied so adding PageIndex does not
							// change the note controller's data.
							HashMap<String, Object> dict	=	(HashMap<String, Object>)sortNotesArray.get(i).get(j).clone();
							dict.put("PageIndex", sortNotesPageIndexArray.get(i));
	
							final TextView rowTextView	=	new TextView(context);
							// Odd rows get the light stripe colour; rowCount spans all files so
							// striping continues across them.
							if((rowCount % 2) == 1){
								rowTextView.setBackgroundColor(0xffffed86);
							}		
							
							rowTextView.setText(dict.get("Title").toString());
							rowTextView.setTextSize(20.0f);
							rowTextView.setTextColor(Color.BLACK);
							rowTextView.setTag(dict);
							
							rowTextView.setPadding((int)(10 * scaledRatio), (int)(10 * scaledRatio), 0, (int)(10 * scaledRatio));
							this.tableContainer.addView(rowTextView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							rowTextView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									View view	=	v;
									@SuppressWarnings("unchecked")
									HashMap<String, Object> dict	=	(HashMap<String, Object>)view.getTag();
	
									//讀取該網頁檔
									int pageIndex	=	Integer.parseInt(dict.get("PageIndex").toString());
									String filePath	=	EPubReader.ePubBookProperty.getPageUrlList().get(pageIndex);

									//取得百分比的位置
									float	xOffset	=	EPubReader.ePubPageList.totalPageArray[pageIndex] * EPubGlobalValue.webViewWidth;
	
									// Snaps the bookmark to the start of a page column, e.g. 10
									// pages, width 500, Location 0.34, scrollXOffset 20:
									// 5000*0.34=1700, (1700-20)/500=3.36 rounds to 3, so
									// 1500+20=1520.
									int	offset	=	(Math.round(((xOffset * Float.parseFloat(dict.get("Location").toString()) - EPubGlobalValue.scrollXOffset)) / EPubGlobalValue.webViewWidth) * EPubGlobalValue.webViewWidth) + EPubGlobalValue.scrollXOffset;
									//取得百分點的位置，最後在加上左邊的(EPubGlobalValue.scrollXOffset)
									jumpPageFromTOC(filePath,offset);
								}
							});
							rowCount++;
						}		
					}
					
	
					// Rows hold their own cloned maps as tags, so clearing the working lists does
					// not affect the clicks.
					sortNotesArray.clear();
					sortNotesPageIndexArray.clear();
					if(bookmarkList != null){
						bookmarkList.clear();
					}
				}
			}else{
				//fixed	
				if(EPubReader.fixedLayoutNoteController.noteDictionary != null){
					List<HashMap<String,Object>> sortNotesArray	=	new ArrayList<HashMap<String,Object>>();

					// Fixed-layout bookmarks are keyed by page number, and only the first bookmark
					// of each page becomes a row.
					for(Integer page: EPubReader.fixedLayoutNoteController.noteDictionary.keySet()){					
						//將相同頁面編號的存在List<HashMap<String,Object>>，另外存同樣的頁面編號
						List<HashMap<String,Object>> noteArray	=	EPubReader.fixedLayoutNoteController.noteDictionary.get(page);
						
						for(int i=0; i < noteArray.size(); i++){
							if(noteArray.get(i).get("Name").toString().equals("bookmark")){
								HashMap<String,Object> data	=	new HashMap<String,Object>();
								data.put("page", page);
								data.put("title", noteArray.get(i).get("Title"));
								
								// Rows are ordered by ascending page number with the same
								// insertion sort as above.
								if(sortNotesArray.size() == 0){
									sortNotesArray.add(data);
								}else{
									for(int j=0; j < sortNotesArray.size(); j++){
										if(page < Integer.parseInt(sortNotesArray.get(j).get("page").toString())){
											sortNotesArray.add(j, data);
											break;
										}else if(j == sortNotesArray.size()-1){
											sortNotesArray.add(data);
											break;
										}
									}
								}
								
								break;
							}
						}
					}
					
					for(int i=0; i < sortNotesArray.size(); i++){
						final TextView rowTextView	=	new TextView(context);
						if((i % 2) == 1){
							rowTextView.setBackgroundColor(0xffffed86);
						}						
						
						rowTextView.setText(sortNotesArray.get(i).get("title").toString());
						rowTextView.setTextSize(20.0f);
						rowTextView.setTextColor(Color.BLACK);
						// Page numbers here are 1-based, so page 1 maps to entry 0 of the page URL
						// list.
						rowTextView.setTag(EPubReader.ePubBookProperty.getPageUrlList().get(Integer.parseInt(sortNotesArray.get(i).get("page").toString()) - 1));
						
						rowTextView.setPadding((int)(10 * scaledRatio), (int)(10 * scaledRatio), 0, (int)(10 * scaledRatio));
						this.tableContainer.addView(rowTextView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						rowTextView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								// Fixed-layout jumps always open at offset 0.
								jumpPageFromTOC(view.getTag().toString(),0);
							}
						});
					}
					
					sortNotesArray.clear();

				}
			}
			
		}else if(index == 2){
			//搜尋
			this.textSearchView.setVisibility(View.VISIBLE);
		}	
	}
	
	/**
	 * NCX tables of contents are flat: one row per tocResult entry, tagged with its href and
	 * jumping at offset 0.
	 */
	private void showNcxToc(){
		for(int i=0; i < EPubReader.ePubBookProperty.tocResult.size(); i++){
			HashMap<String, Object> originDict	=	EPubReader.ePubBookProperty.tocResult.get(i);

			final TextView rowTextView	=	new TextView(context);
			if((i % 2) == 1){
				rowTextView.setBackgroundColor(0xffffed86);
			}						
			
			rowTextView.setText(originDict.get("title").toString());
			rowTextView.setTextSize(20.0f);
			rowTextView.setTextColor(Color.BLACK);
			rowTextView.setTag(originDict.get("href").toString());
			
			rowTextView.setPadding((int)(10 * scaledRatio), (int)(10 * scaledRatio), 0, (int)(10 * scaledRatio));
			this.tableContainer.addView(rowTextView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			rowTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					View currentposition = view;
					String targetUrl	=	currentposition.getTag().toString();
					
					jumpPageFromTOC(targetUrl, 0);			
				}
			});	
		}
	}
	
	/**
	 * Renders Nav entries depth-first, each entry followed by its nextLayer children one level
	 * deeper; at level 2 the text is 20-4=16 and the left padding is (10+80)*scaledRatio.
	 */
	@SuppressWarnings("unchecked")
	private void showNavToc(ArrayList<HashMap<String, Object>> tocData, int levels){
		// Local counter, so the striping restarts inside each nested call.
		int dirRowCount	=	0;

		for(int i=0; i < tocData.size(); i++){
			HashMap<String, Object> originDict	=	tocData.get(i);
			
			final TextView rowTextView	=	new TextView(context);
			if((dirRowCount % 2) == 1){
				rowTextView.setBackgroundColor(0xffffed86);
			}						
			
			rowTextView.setText(originDict.get("title").toString());
			rowTextView.setTextSize(20 - (levels * 2));
			rowTextView.setTextColor(Color.BLACK);
			
			// Entries without an href are shown as headings with no click action.
			if(originDict.containsKey("href")){
				rowTextView.setTag(originDict.get("href"));

				rowTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						View currentposition = view;
						String targetUrl	=	currentposition.getTag().toString();
						
						jumpPageFromTOC(targetUrl, 0);		
					}
				});
			}				
			
			rowTextView.setPadding((int)((10 + (40 * levels)) * scaledRatio), (int)(10 * scaledRatio), (int)(10 * scaledRatio), (int)(10 * scaledRatio));
			this.tableContainer.addView(rowTextView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			dirRowCount++;	
			
			if(originDict.containsKey("nextLayer")){
				this.showNavToc((ArrayList<HashMap<String, Object>>) originDict.get("nextLayer"), levels+1);
			}
		}		
	}	
	
	public void jumpPageFromTOC(String jumpPage,int offset){
		EPubUtility.logMsg(TAG, "jumpPageFromTOC", jumpPage);
		// With fullScreenType 2, even page indexes load in secondWebView and odd ones in
		// firstWebView; an index of -1 gives -1 % 2 = -1 and goes to firstWebView.
		if(EPubGlobalValue.fullScreenType == 2){
			if(EPubUtility.urlToFilePageIndex(jumpPage) % 2 == 0){
				EPubGlobalValue.secondWebView.isContinuousPage	=	false;
				EPubReader.loadingPageController.startJumpPage(EPubGlobalValue.secondWebView, "file://" + jumpPage, offset);
			}else{
				EPubGlobalValue.firstWebView.isContinuousPage	=	false;
				EPubReader.loadingPageController.startJumpPage(EPubGlobalValue.firstWebView, "file://" + jumpPage, offset);
			}
		}else{
			EPubReader.loadingPageController.startJumpPage(EPubGlobalValue.firstWebView, "file://" + jumpPage, offset);
		}
		
		this.hide();	
	}
	
	/**
	 * Takes over searchData as the new result list, resets all paging state, shows the first batch
	 * and scrolls back to the top.
	 */
	public void showSearchResult(List<EPubBookSearchData> searchData, String keyword){		
		this.tableContainer.removeAllViews();
		
		if(this.searchResult != null){
			this.searchResult.clear();
		}else{
			this.searchResult	=	new ArrayList<EPubBookSearchData>();
		}
		this.searchResult	=	searchData;
		this.searchKeyword = keyword;
				
		this.currentLoadedSearchResult	=	0;
		this.currentCheckedSearchResultIndex	=	0;
		this.searchIndexOfThePage	=	0;
		this.currentLoadedSearchPage	=	"";
		
		this.loadSearchResult();
		scrollView.setScrollY(0);
	}
	
	private void loadSearchResult(){		
		// Matching is case-insensitive: both the keyword and each line are lowercased with the
		// same locale before comparing.
		String keyword	=	this.searchKeyword.toLowerCase(Locale.TAIWAN);
		
		this.isLoadingSearchResult	=	true;
		
		int searchCount	=	0;
		// Each result entry is one line of one file, and every keyword hit in that line becomes
		// its own row.
		while((searchCount < this.perLoadedSearchResultIndexNumber) && (this.currentCheckedSearchResultIndex < this.searchResult.size())){
			//搜尋整個頁面
			String searchLineToLowerCase	=	this.searchResult.get(this.currentCheckedSearchResultIndex).line;

			if(!this.currentLoadedSearchPage.equals(this.searchResult.get(this.currentCheckedSearchResultIndex).filePath)){
				this.searchIndexOfThePage	=	0;
				this.currentLoadedSearchPage	=	this.searchResult.get(this.currentCheckedSearchResultIndex).filePath;
			}

			while(searchLineToLowerCase.toLowerCase(Locale.TAIWAN).contains(keyword)){	
				int index = searchLineToLowerCase.toLowerCase(Locale.TAIWAN).indexOf(keyword);				
				
				int start	=	0;
				// Snippet keeps up to 30 characters on each side: keyword "ab" found at index 1 in
				// a 6-character line gives start max(0,-29)=0 and end min(33,6)=6.
				start = Math.max(0, index - 30);
					
				int end	=	0;
				end = Math.min(index + this.searchKeyword.length() + 30, searchLineToLowerCase.length());

				String line	=	searchLineToLowerCase.substring(start, end);
				SpannableString spannableString	=	new SpannableString(line);
					
				BackgroundColorSpan backgroundColorSpan	=	new BackgroundColorSpan(Color.parseColor("#22b14c"));
					
				// Earlier hits were already cut from the line, so the first match inside the
				// snippet is always the current hit.
				spannableString.setSpan(backgroundColorSpan, line.toLowerCase(Locale.TAIWAN).indexOf(keyword), line.toLowerCase(Locale.TAIWAN).indexOf(keyword) + this.searchKeyword.length(), 0);
									
				TextView tv	=	new TextView(context);
				tv.setText(spannableString);
				tv.setTextSize(20.0f);
				if((this.currentLoadedSearchResult % 2) == 1){
					tv.setBackgroundColor(0xffffed86);
				}	
				tv.setPadding((int)(10 * scaledRatio), (int)(10 * scaledRatio), 0, (int)(10 * scaledRatio));
				// The tag carries the file path, the full line and the hit's number within the
				// file, which the click passes on as the search index.
				tv.setTag(new EPubBookSearchData(this.searchResult.get(this.currentCheckedSearchResultIndex).filePath, this.searchResult.get(this.currentCheckedSearchResultIndex).line, this.searchIndexOfThePage));

				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						EPubBookSearchData data	=	(EPubBookSearchData)view.getTag();
						EPubGlobalValue.searchKeywordIndex	=	data.keywordIndex;
						EPubGlobalValue.searchKeyword	=	searchKeyword;
						
						EPubGlobalValue.firstWebView.jumpPageType	=	EPubReader.JumpPageType.search;
						EPubGlobalValue.firstWebView.setVisibility(View.VISIBLE);
						// Search paths are appended to the OPF folder path, unlike TOC hrefs,
						// which are used as they are.
						EPubReader.loadingPageController.startJumpPage(EPubGlobalValue.firstWebView, "file://" + EPubReader.ePubBookProperty.opfFileFolderPath + data.filePath, 0);
						hide();
					}
				});
				this.tableContainer.addView(tv);		
				
				searchCount++;
				this.currentLoadedSearchResult++;
				this.searchIndexOfThePage++;

				// Keeps only the text after this hit, so the next pass finds the following
				// occurrence.
				searchLineToLowerCase	=	searchLineToLowerCase.substring(index + this.searchKeyword.length());
			}
				
			this.currentCheckedSearchResultIndex++;
		}	
		
		// Any batch that adds no rows shows the not-found message, including a scroll-triggered
		// batch after every result has been shown.
		if(searchCount <= 0){
			new ToastMsg(this.context, Utility.getString("searchNotFound", "查無資料"));
		}
		
		// The flag is cleared off the UI thread after a 300 ms pause, which spaces out batch loads
		// from repeated scroll callbacks.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try { Thread.sleep(300); } catch (InterruptedException e) { }

				isLoadingSearchResult	=	false;
			}
		}).start();
	}	
	
	/**
	 * Builds the chosen category's content first, then makes the panel visible on top of its
	 * siblings and resizes the search view.
	 */
	public void show(int index){
		this.selectCategory(index);
		this.setVisibility(View.VISIBLE);
		this.bringToFront();
		this.setSize();
	}
	
	/**
	 * Also resets the toolbar's jump-page button to its unpressed image, so every way of closing
	 * the panel keeps the button in step.
	 */
	public void hide(){	
		EPubReader.ePubToolBar.toolBarButton.jumpPageButton.changeToUnPressedImage();
		this.setVisibility(View.GONE);
	}
	
	/**
	 * Tears down the view tree and recycles the title bar and close button bitmaps; the fields are
	 * null afterwards, so no other method can be used after it.
	 */
	public void release(){
		this.context	=	null;
		
		this.baseLayout.removeAllViews();
		this.baseLayout	=	null;
		
		// The title bar object is still reachable here even though baseLayout was emptied, so its
		// background bitmap can be recycled before the field is nulled.
		Bitmap backgroundBitmap	=	((BitmapDrawable)this.titleBar.getBackground()).getBitmap();
		backgroundBitmap.recycle();
		backgroundBitmap	=	null;
		this.titleBar	=	null;
		
		this.menuCategoryLayout.removeAllViews();
		this.menuCategoryLayout	=	null;
		
		if(this.menuCategoryList != null){
			this.menuCategoryList.clear();
			this.menuCategoryList	=	null;
		}
		
		this.textSearchView.release();
		this.textSearchView	=	null;
				
		if(this.searchResult != null){
			this.searchResult.clear();
			this.searchResult	=	null;
		}
		
		this.scrollView.removeAllViews();
		this.scrollView	=	null;
		
		this.tableContainer.removeAllViews();
		this.tableContainer	=	null;
		
		Bitmap bitmap	=	((BitmapDrawable)this.closeButton.getBackground()).getBitmap();
		bitmap.recycle();
		bitmap	=	null;
		this.closeButton	=	null;
		
	}

	private class CustomScrollView extends ScrollView{

		public CustomScrollView(Context context) {
			super(context);			
		}
		
		@Override
		protected void onScrollChanged(int x, int y, int oldx, int oldy) {
			super.onScrollChanged(x, y, oldx, oldy);
			
			// The last child is tableContainer; when its bottom equals the visible height plus
			// scrollY the list is scrolled fully down, and a new batch loads only in the search
			// tab when no batch is in progress.
			View view	=	this.getChildAt(this.getChildCount()-1);
			
			// load the next batch of search results when scrolled to the bottom
			if((view.getBottom() - (this.getHeight() + this.getScrollY())) == 0){
				if((searchResult != null) && (currentCategoryIndex == 2) && (!isLoadingSearchResult)){
					loadSearchResult();
				}
			}
		}
	}
}
