/*
 * Drives page loading for an EPUB reader that uses two content loaders, first and second, each
 * holding a current, a forward and a backward web view. startLoadBookContent sizes the views and
 * may load the book into the database. It then starts the page list thread and, after a 300 ms
 * pause, loads the first page. Jumps, rotation and text-size changes call onPageChangingStarted,
 * which shows the progress circle and clears zoom and note state. They then do their timing on
 * background threads and return to the UI thread with runOnUiThread. All state is shared through
 * static fields of EPubGlobalValue and EPubReader, and page numbers there are 1-based.
 */
package jalsanor.hamastars.ebook.EPubReader.Controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubContentLoader;
import jalsanor.hamastars.ebook.EPubReader.Content.EPubWebView;
import jalsanor.hamastars.ebook.EPubReader.Database.EPubDatabaseOperation;
import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.EPubReader.EPubUtility;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class LoadingPageController {

	private static final String TAG = "LoadingPageController";
	/**
	 * Every method casts this to Activity to reach runOnUiThread, so the constructor must be given
	 * an Activity or those calls throw ClassCastException.
	 */
	private Context context = null;
	
	/**
	 * Despite its name, this holds the current content width that changeTextSize polls on the UI
	 * thread and compares in its worker loop.
	 */
	private int contentHeight = 0;
	
	public LoadingPageController(Context _context){
		this.context = _context;
	}
	
	/**
	 * Does nothing when the book has no page URLs; otherwise all work is posted to the UI thread.
	 */
	public void startLoadBookContent(){
		if(EPubReader.ePubBookProperty.getPageUrlList().size() > 0){
			((Activity)this.context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Type 0 sizes the views normally and resets all six web views; any other type
					// only applies the full-screen size.
					if(EPubGlobalValue.fullScreenType == 0){
						EPubReader.ePubBookContent.setSize();
						
						// Turning off wide viewport and overview mode and fixing the initial scale
						// at 100 makes each view render at 100% instead of fitting the page to its
						// width.
						EPubGlobalValue.firstWebView.forwardContent.getSettings().setUseWideViewPort(false);
						EPubGlobalValue.firstWebView.forwardContent.getSettings().setLoadWithOverviewMode(false);
						EPubGlobalValue.firstWebView.forwardContent.setInitialScale(100);
						
						EPubGlobalValue.firstWebView.currentContent.getSettings().setUseWideViewPort(false);
						EPubGlobalValue.firstWebView.currentContent.getSettings().setLoadWithOverviewMode(false);
						EPubGlobalValue.firstWebView.currentContent.setInitialScale(100);
						
						EPubGlobalValue.firstWebView.backwardContent.getSettings().setUseWideViewPort(false);
						EPubGlobalValue.firstWebView.backwardContent.getSettings().setLoadWithOverviewMode(false);						
						EPubGlobalValue.firstWebView.backwardContent.setInitialScale(100);
						
						EPubGlobalValue.secondWebView.forwardContent.getSettings().setUseWideViewPort(false);
						EPubGlobalValue.secondWebView.forwardContent.getSettings().setLoadWithOverviewMode(false);
						EPubGlobalValue.secondWebView.forwardContent.setInitialScale(100);
						
						EPubGlobalValue.secondWebView.currentContent.getSettings().setUseWideViewPort(false);
						EPubGlobalValue.secondWebView.currentContent.getSettings().setLoadWithOverviewMode(false);
						EPubGlobalValue.secondWebView.currentContent.setInitialScale(100);
						
						EPubGlobalValue.secondWebView.backwardContent.getSettings().setUseWideViewPort(false);
						EPubGlobalValue.secondWebView.backwardContent.getSettings().setLoadWithOverviewMode(false);						
						EPubGlobalValue.secondWebView.backwardContent.setInitialScale(100);
						
						// 載入書籍到資料庫
						if (EPubReader.ePubToolBar.toolBarButton.searchEngineButton != null) {
							// Rebuilds the database when the book table is missing, so that
							// loadFileIntoDB has a table to fill; this only runs when a search
							// engine button exists.
							if (!EPubDatabaseOperation.getSelf().isTableExist(GlobalSetting.ePubDatabaseOpenHelper, EPubGlobalValue.bookTableName)) {
								GlobalSetting.ePubDatabaseOpenHelper.rebuild();
							}
							EPubDatabaseOperation.getSelf().loadFileIntoDB(context);
						}
						
					} else {
						EPubReader.ePubBookContent.setFullScreenSize();
					}

					EPubGlobalValue.webViewModifiedHeight = EPubGlobalValue.webViewHeight;
					
					EPubReader.ePubPageList.threadStart();

					// Waits 300 ms after the page list thread starts before loading the first
					// page, then hops back to the UI thread because the web views may only be used
					// there.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
							}
							((Activity)LoadingPageController.this.context).runOnUiThread(new Runnable() { 
								public void run() { 
									onPageChangingStarted();
									try {
										EPubGlobalValue.firstWebView.setScrollXPosition(EPubGlobalValue.scrollXOffset, false);
										
										// The first URL in the list goes into the first loader's
										// current view, and loadFilePage sets its currentPage to
										// index 0 + 1 = 1.
										loadFilePage(EPubGlobalValue.firstWebView, EPubGlobalValue.firstWebView.currentContent, "file://"+EPubReader.ePubBookProperty.getPageUrlList().get(0));
									} catch (Exception e) {
										EPubUtility.logMsg(TAG, "onCreate", "Exception e:"+e.toString());
									}
								}
							});
						}
					}).start();
				}
			});
		}
	}
	
	/**
	 * Acts only when the current view has a URL; for the first loader it clears the auto-play
	 * audio id and stops page music, while the second loader is only logged.
	 */
	public void onPageExiting(EPubContentLoader contentLoader){
		if(contentLoader.currentContent.getUrl() != null){
			if(contentLoader.equals(EPubGlobalValue.firstWebView)){
				EPubGlobalValue.autoPlayAudioID = "";
				EPubReader.javascriptController.stopPageMusic(EPubGlobalValue.firstWebView.currentContent);
				EPubUtility.logMsg(TAG, "onPageExiting", "firstWebView 正在離開網頁: " + contentLoader.currentContent.getUrl());
			} else {
				EPubUtility.logMsg(TAG, "onPageExiting", "secondWebView 正在離開網頁: " + contentLoader.currentContent.getUrl());
			}
		}
	}
	
	/**
	 * Polls on a background thread until both the forward and backward views report isPageLoaded,
	 * then sends a message whose bundle holds "url" to the loader's handler, even if the wait
	 * timed out.
	 */
	public void checkPreLoadingIsDoneOrNot(final EPubContentLoader contentLoader, final String url){
		if(contentLoader.equals(EPubGlobalValue.firstWebView)){
			EPubUtility.logMsg(TAG, "checkPreLoadingIsDoneOrNot", "firstWebView等待預載的檔案頁完畢");
		} else {
			EPubUtility.logMsg(TAG, "checkPreLoadingIsDoneOrNot", "secondWebView等待預載的檔案頁完畢");
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				int count = 0;
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				while(!contentLoader.forwardContent.isPageLoaded || !contentLoader.backwardContent.isPageLoaded){
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
					count += 1;
					// Caps the wait: the initial 50 ms sleep plus up to 201 loop sleeps of 50 ms
					// gives at most about 10,100 ms. Interruptions are swallowed, so they do not
					// end the wait early.
					if(count > 200){
						break;
					}
				}
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				message.obj = bundle;
				contentLoader.checkPreLoadingIsDoneHandler.sendMessage(message);
			}
		}).start();
	}
	
	public void startJumpPage(final EPubContentLoader contentLoader, final String url, int xOffset){		
		if(contentLoader.equals(EPubGlobalValue.firstWebView)){
			EPubUtility.logMsg(TAG, "startJumpPage", "firstWebView 準備跳頁: " + url + ", x平移" + xOffset);
		} else {
			EPubUtility.logMsg(TAG, "startJumpPage", "secondWebView 準備跳頁: " + url + ", x平移" + xOffset);
		}
		
		// hasZoomed must be read before onPageChangingStarted, which sets it to false; read
		// afterwards it would always be false and the resize branch would never run.
		final boolean zoomed = EPubReader.ePubBookContent.hasZoomed;
		onPageChangingStarted();
		EPubReader.loadingPageController.onPageExiting(contentLoader);
		// The scroll offset is set before the page number changes and before the preload check
		// sends the URL to the handler.
		contentLoader.setScrollXPosition(xOffset, false);
		// 清除此頁的搜尋關鍵字標記, 將SearchKeywordContentLoader清空
		if (EPubGlobalValue.loadingSearchKeywordContentLoader != null
				&& EPubGlobalValue.loadingSearchKeywordContentLoader.equals(contentLoader)) {
			EPubReader.javascriptController.removeSearchKeywordMark(EPubGlobalValue.loadingSearchKeywordContentLoader.currentContent);
			EPubGlobalValue.loadingSearchKeywordContentLoader = null;
		}
		
		// After a zoom, the view is resized and given 300 ms to settle before the page number is
		// set; without a zoom the page number is set at once.
		if(zoomed){
			if(EPubGlobalValue.fullScreenType == 0){
				EPubReader.ePubBookContent.setSize();
			} else {
				EPubReader.ePubBookContent.setFullScreenSize();
			}					
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
					}
					((Activity)context).runOnUiThread(new Runnable() { 
						public void run() { 
							// Page numbers are the list index plus one, so a URL at index 4 gives
							// page 5; an index of -1 gives page 0.
							contentLoader.currentPage = EPubUtility.urlToFilePageIndex(url) + 1;
							EPubReader.loadingPageController.checkPreLoadingIsDoneOrNot(contentLoader, url);
						}
					});
				}
			}).start();
		} else {
			contentLoader.currentPage = EPubUtility.urlToFilePageIndex(url) + 1;
			EPubReader.loadingPageController.checkPreLoadingIsDoneOrNot(contentLoader, url);
		}
	}
	
	/**
	 * Re-lays out pages after the screen turns, keeping the reading position as close as the new
	 * column width allows.
	 */
	public void startRotation(){
		EPubUtility.logMsg(TAG, "startRotation", "準備旋轉跳頁");
		onPageChangingStarted();
		if(EPubGlobalValue.loadingSearchKeywordContentLoader != null){
			EPubReader.javascriptController.removeSearchKeywordMark(EPubGlobalValue.loadingSearchKeywordContentLoader.currentContent);
			EPubGlobalValue.loadingSearchKeywordContentLoader = null;
		}
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				((Activity)context).runOnUiThread(new Runnable() { 
					public void run() { 
						// In portrait, when the second loader shows page 1 behind the first loader
						// and no text-size change is pending, the first loader goes back to page 1
						// at the base scroll offset.
						if(Config.ScreenWidth < Config.ScreenHeight && EPubGlobalValue.secondWebView.currentPage == 1 && EPubGlobalValue.secondWebView.currentPage < EPubGlobalValue.firstWebView.currentPage && EPubReader.ePubBookContent.textSizeChangedMode.equals(EPubReader.TextSizeChangedMode.none)){
							//直向下旋轉成雙頁面, 左頁為封面頁
							EPubGlobalValue.firstWebView.currentPage = 1;
							EPubGlobalValue.firstWebView.setScrollXPosition(EPubGlobalValue.scrollXOffset, false);
						} else {
							// 此段程式碼寬和高的非常數都是取現在畫面的高和寬
							float screenWidth = Config.ScreenWidth - (EPubGlobalValue.topAndBottomMargin * 2);
							float screenHeight;
							if(Config.ScreenWidth > Config.ScreenHeight){
								screenHeight = Config.ScreenHeight - (EPubGlobalValue.webViewColumnGap * 2);
							} else {
								screenHeight = (Config.ScreenHeight - (EPubGlobalValue.webViewColumnGap * 3)) / 2;
							}
							float currentScrollPosition = EPubGlobalValue.firstWebView.scrollPosition - EPubGlobalValue.scrollXOffset;
							float percent = screenWidth * (currentScrollPosition / screenHeight);
							// Snaps to a whole column: with webViewHeight 560, webViewWidth 600
							// and offset 0, floor(1120/560) = 2 gives 1200.
							int ScrollPosition = (int) ((Math.floor(percent / EPubGlobalValue.webViewHeight)) * EPubGlobalValue.webViewWidth + EPubGlobalValue.scrollXOffset);
							EPubGlobalValue.firstWebView.setScrollXPosition(ScrollPosition, false);
						}
						// Type 0: in landscape the second loader's three views are blanked and its
						// neighbor page numbers set to -1. The first loader is marked as having
						// its scroll decided and reloads its current page while its neighbors are
						// blanked.
						if(EPubGlobalValue.fullScreenType == 0){
							if(Config.ScreenWidth > Config.ScreenHeight){
								EPubGlobalValue.secondWebView.currentContent.reloadPage("");
								EPubGlobalValue.secondWebView.forwardContent.reloadPage("");
								EPubGlobalValue.secondWebView.backwardContent.reloadPage("");
								EPubGlobalValue.secondWebView.forwardContentPage = -1;
								EPubGlobalValue.secondWebView.backwardContentPage = -1;
							}
							EPubGlobalValue.firstWebView.isScrollXDecided = true;
							String url = "file://"+EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.firstWebView.currentPage - 1);
							EPubGlobalValue.firstWebView.currentContent.reloadPage(url);					
							EPubGlobalValue.firstWebView.forwardContent.reloadPage("");
							EPubGlobalValue.firstWebView.backwardContent.reloadPage("");
							EPubGlobalValue.firstWebView.forwardContentPage = -1;
							EPubGlobalValue.firstWebView.backwardContentPage = -1;
						} else if(EPubGlobalValue.fullScreenType == 1){
							// Type 1: Math.max keeps the index at 0 or more when currentPage is 0.
							// If currentPage is past the list (size 10, page 12), the view reloads
							// its existing URL instead.
							if(EPubReader.ePubBookProperty.getPageUrlList().size() < Math.max(0, EPubGlobalValue.firstWebView.currentPage - 1) + 1){
								EPubGlobalValue.firstWebView.currentContent.reloadPage(EPubGlobalValue.firstWebView.currentContent.getUrl());
							} else {
								EPubGlobalValue.firstWebView.currentContent.reloadPage("file://"+EPubReader.ePubBookProperty.getPageUrlList().get(Math.max(0, EPubGlobalValue.firstWebView.currentPage - 1)));
							}
							EPubGlobalValue.firstWebView.forwardContent.reloadPage(EPubGlobalValue.firstWebView.forwardContent.getUrl());
							EPubGlobalValue.firstWebView.backwardContent.reloadPage(EPubGlobalValue.firstWebView.backwardContent.getUrl());
						} else if(EPubGlobalValue.fullScreenType == 2){
							// Type 2 pairs pages so the first loader shows an even page and the
							// second shows the next one: page 5 becomes 4 and 5, page 6 becomes 6
							// and 7. Page 1 puts both loaders on page 1.
							if(EPubGlobalValue.firstWebView.currentPage % 2 == 1){
								if(EPubGlobalValue.firstWebView.currentPage == 1){
									EPubGlobalValue.secondWebView.currentPage = 1;
								} else {
									EPubGlobalValue.firstWebView.currentPage -= 1;
									EPubGlobalValue.secondWebView.currentPage = EPubGlobalValue.firstWebView.currentPage + 1;
								}
							} else {
								EPubGlobalValue.secondWebView.currentPage = EPubGlobalValue.firstWebView.currentPage + 1;
							}
							EPubGlobalValue.firstWebView.currentContent.reloadPage("file://"+EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.firstWebView.currentPage - 1));
							EPubGlobalValue.firstWebView.forwardContent.reloadPage(EPubGlobalValue.firstWebView.forwardContent.getUrl());
							EPubGlobalValue.firstWebView.backwardContent.reloadPage(EPubGlobalValue.firstWebView.backwardContent.getUrl());						
							// When the pair runs past the end, as with page 10 of 10 giving a
							// second page of 11, the second view reloads its existing URL.
							if(EPubReader.ePubBookProperty.getPageUrlList().size() < EPubGlobalValue.secondWebView.currentPage){
								EPubGlobalValue.secondWebView.currentContent.reloadPage(EPubGlobalValue.secondWebView.currentContent.getUrl());
							} else {
								EPubGlobalValue.secondWebView.currentContent.reloadPage("file://"+EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.secondWebView.currentPage - 1));
							}
							EPubGlobalValue.secondWebView.forwardContent.reloadPage(EPubGlobalValue.secondWebView.forwardContent.getUrl());
							EPubGlobalValue.secondWebView.backwardContent.reloadPage(EPubGlobalValue.secondWebView.backwardContent.getUrl());						
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Any scale not smaller than the current one, including an equal one, counts as zooming in.
	 */
	public void changeTextSize(int textSizeScale){
		EPubUtility.logMsg(TAG, "changeTextSize", "變更字型大小");
		
		// 開始換頁
		onPageChangingStarted();
		if(textSizeScale < EPubGlobalValue.textSizeScale){
			EPubReader.ePubBookContent.textSizeChangedMode = EPubReader.TextSizeChangedMode.zoomOut;
		} else {
			EPubReader.ePubBookContent.textSizeChangedMode = EPubReader.TextSizeChangedMode.zoomIn;
		}
		EPubGlobalValue.textSizeScale = textSizeScale;
		EPubGlobalValue.firstWebView.currentContent.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
		EPubGlobalValue.firstWebView.backwardContent.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
		EPubGlobalValue.firstWebView.forwardContent.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
		
		// The second loader's views only take the new zoom in landscape.
		if(Config.ScreenWidth > Config.ScreenHeight){
			EPubGlobalValue.secondWebView.currentContent.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
			EPubGlobalValue.secondWebView.backwardContent.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
			EPubGlobalValue.secondWebView.forwardContent.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Polls the content width on the UI thread every 100 ms until it differs from the
				// width before the zoom. The timeout is min(1500, ceil(width/webViewWidth)*200 +
				// 200) ms. For example, width 3000 with column 600 gives 1200 ms, so the loop
				// stops at count 13.
				final int preContentWidth = EPubGlobalValue.firstWebView.currentContent.currentContentWidth;
				contentHeight = preContentWidth;
				int count = 0;
				while(preContentWidth == contentHeight){
					((Activity)context).runOnUiThread(new Runnable() { 
						public void run() { 
							contentHeight = EPubGlobalValue.firstWebView.currentContent.getContentWidth();
						}
					});					
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
					count = count + 1;
					if(count * 100 > Math.min(1500, (Math.ceil((float)preContentWidth / EPubGlobalValue.webViewWidth) * 200) + 200)){
						break;
					}
				}
				((Activity)context).runOnUiThread(new Runnable() { 
					public void run() { 
						// Keeps the same fraction of the book: scroll 1200 of width 3000 on a new
						// width of 4500 gives 1800. That is column floor(1800/600) = 3, so the
						// position is 1800 plus the offset.
						float percent = (float)EPubGlobalValue.firstWebView.scrollPosition / preContentWidth * EPubGlobalValue.firstWebView.currentContent.getContentWidth();
						int location = (((int) Math.floor(percent / EPubGlobalValue.webViewWidth)) * EPubGlobalValue.webViewWidth) + EPubGlobalValue.scrollXOffset;
						EPubGlobalValue.firstWebView.setScrollXPosition(location, true);
						// The page-load completion step runs in landscape for double pages and in
						// portrait for single pages.
						if(Config.ScreenWidth > Config.ScreenHeight){
							EPubReader.loadDoublePage.firstWebViewDidLoadNewPage();
						} else {
							EPubReader.loadSinglePage.didLoadNewPage();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Records the page number (index plus one) on whichever slot of the loader matches the view:
	 * forward, backward or, by default, current. When the URL maps to index -1, no number changes,
	 * but the URL is still loaded.
	 */
	public void loadFilePage(EPubContentLoader loader, EPubWebView contentView, String url){
		int pageIndex = EPubUtility.urlToFilePageIndex(url);
		if(pageIndex != -1){
			if(contentView.equals(loader.forwardContent)){
				loader.forwardContentPage = pageIndex + 1;
			}  else if(contentView.equals(loader.backwardContent)){
				loader.backwardContentPage = pageIndex + 1;
			} else {
				loader.currentPage = pageIndex + 1;
			}
			if(loader.equals(EPubGlobalValue.firstWebView)){
				if(contentView.equals(loader.forwardContent)){
					EPubUtility.logMsg(TAG, "loadFilePage", "firstWebView.forwardContent("+pageIndex+"): " + url);
				} else if(contentView.equals(loader.backwardContent)){
					EPubUtility.logMsg(TAG, "loadFilePage", "firstWebView.backwardContent("+pageIndex+"): " + url);
				} else {
					EPubUtility.logMsg(TAG, "loadFilePage", "firstWebView.currentContent("+pageIndex+"): " + url + ", scrollX: "+EPubGlobalValue.firstWebView.scrollPosition);
				}
			} else {
				if(contentView.equals(loader.forwardContent)){
					EPubUtility.logMsg(TAG, "loadFilePage", "secondWebView.forwardContent("+pageIndex+"): " + url);
				} else if(contentView.equals(loader.backwardContent)){
					EPubUtility.logMsg(TAG, "loadFilePage", "secondWebView.backwardContent("+pageIndex+"): " + url);
				} else {
					EPubUtility.logMsg(TAG, "loadFilePage", "secondWebView.currentContent("+pageIndex+"): " + url + ", scrollX: "+EPubGlobalValue.secondWebView.scrollPosition);
				}
			}
		}
		contentView.loadUrl(url);
	}
	
	/**
	 * Shows the progress circle, clears zoom flags and hides the double-page screenshot. Each
	 * loader's note view is hidden when present, but the second loader's notes are cleared only
	 * while that loader is visible.
	 */
	public void onPageChangingStarted(){
		EPubUtility.logMsg(TAG, "onPageChangingStarted", "開始換頁");
		EPubReader.showProgressCircle();
		EPubReader.ePubBookContent.isZoom = false;
		EPubReader.ePubBookContent.hasZoomed = false;
		EPubReader.ePubBookContent.doublePageScreenShot.setVisibility(View.GONE);
		
		if(EPubGlobalValue.firstWebView != null && EPubGlobalValue.firstWebView.noteView != null){
			EPubGlobalValue.firstWebView.noteView.cleanNote();
			EPubGlobalValue.firstWebView.noteView.setVisibility(View.GONE);
		}
		if(EPubGlobalValue.secondWebView != null && EPubGlobalValue.secondWebView.noteView != null){
			if(EPubGlobalValue.secondWebView.getVisibility() == View.VISIBLE){
				EPubGlobalValue.secondWebView.noteView.cleanNote();
			}
			EPubGlobalValue.secondWebView.noteView.setVisibility(View.GONE);
		}
	}
}
