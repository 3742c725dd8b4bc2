/*
 * Coordinates the two-page spread: firstWebView is the left page and secondWebView the right, each
 * showing one file page from the book's page URL list at some horizontal scroll offset. Loading
 * alternates between the two views. A StartLoad method positions one view relative to the other
 * and hands it to loadingPageController. When that view reports its load through the matching
 * DidLoadNewPage callback, the callback either starts filling the other view or calls
 * onPageChangingFinished. isContinuousPage marks the view whose load ends the chain, and
 * currentPage is 1-based, so a view on page n fetches URL entry n-1.
 */
package jalsanor.hamastars.ebook.EPubReader.Controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.EPubReader.EPubUtility;

public class LoadDoublePage {

	private static final String TAG = "LoadDoublePage";
	/**
	 * Must be an Activity, because the load callbacks cast it to post their work to the UI thread.
	 */
	private Context context = null;
	/**
	 * Captured once from EPubReader.ePubController when this object is built.
	 */
	private EPubController controller = null;
	
	public LoadDoublePage(Context c){
		context = c;
		controller = EPubReader.ePubController;
	}
	
	/**
	 * Runs on the UI thread after the left view has loaded, and decides what the right view gets.
	 * It gets either the next file page (when the left view has shown its file page to the end and
	 * more pages remain), or the next screen of the same file page, or nothing (on the last file
	 * page the right view is hidden).
	 */
	public void firstWebViewDidLoadNewPage(){
		((Activity)context).runOnUiThread(new Runnable() {
		    public void run() {
		    	EPubUtility.logMsg(TAG, "firstWebViewDidLoadNewPage", "左頁已載入新的檔案頁, scrollX: "+EPubGlobalValue.firstWebView.scrollPosition);
				EPubGlobalValue.firstWebView.setVisibility(View.VISIBLE);
				EPubGlobalValue.firstWebView.setScrollXPosition(EPubGlobalValue.firstWebView.scrollPosition, true);
				// A scroll at or below scrollXOffset is the start of the file page, so on page 1
				// nothing can precede it: the left view is hidden and file page 1 is loaded into
				// the right view from its start instead.
				if(EPubGlobalValue.firstWebView.currentPage == 1 && EPubGlobalValue.firstWebView.scrollPosition <= EPubGlobalValue.scrollXOffset){//Do not load previous page if current page is the first file page
					EPubGlobalValue.firstWebView.setVisibility(View.INVISIBLE);//Hide it
					EPubGlobalValue.secondWebView.setScrollXPosition(EPubGlobalValue.scrollXOffset, false);
					EPubReader.loadingPageController.loadFilePage(EPubGlobalValue.secondWebView, EPubGlobalValue.secondWebView.currentContent, "file://"+EPubReader.ePubBookProperty.getPageUrlList().get(0));
				}
				else{
					EPubGlobalValue.firstWebView.setVisibility(View.VISIBLE);
					// Once the left view drives the spread, the right view is flagged so that its
					// own load callback finishes the spread instead of loading again.
					if(!EPubGlobalValue.firstWebView.isContinuousPage)EPubGlobalValue.secondWebView.isContinuousPage = true;//Mark the other view as continuous when this one is not
					
					// A continuous left view was filled as the second half of a spread, so the
					// spread is complete.
					if(EPubGlobalValue.firstWebView.isContinuousPage){
						EPubReader.loadedPageController.onPageChangingFinished();
					}
					else if(EPubGlobalValue.firstWebView.isContextFinished()){
						EPubUtility.logMsg(TAG, "firstWebViewDidLoadNewPage", "左頁檔案頁已顯示到底");
						// With 10 URLs, a left page of 9 still has page 10 to put on the right,
						// while a left page of 10 does not.
						if(EPubGlobalValue.firstWebView.currentPage < EPubReader.ePubBookProperty.getPageUrlList().size()){
							EPubUtility.logMsg(TAG, "firstWebViewDidLoadNewPage", "還有可載入的下一個檔案頁");
							EPubReader.loadDoublePage.secondWebViewStartLoadNewNextPage();
						}
						else{
							EPubUtility.logMsg(TAG, "firstWebViewDidLoadNewPage", "已到最後一頁");
							EPubGlobalValue.secondWebView.setVisibility(View.INVISIBLE);
							EPubReader.loadedPageController.onPageChangingFinished();
						}
					}
					else{
						EPubUtility.logMsg(TAG, "firstWebViewDidLoadNewPage", "左頁檔案頁還有可顯示的內容");
						// The right view takes the same file page one screen further on.
						EPubReader.loadDoublePage.secondWebViewStartLoadContinuousNextPage();
					}
				}
		    }
		});
	}
	
	/**
	 * Puts the file page after the right view's page into the left view, from its start. For
	 * example, a right page of 4 gives a left page of 5 and URL entry 4. The index is not checked
	 * here, so that page must exist.
	 */
	public void firstWebViewStartLoadNewNextPage(){
		EPubUtility.logMsg(TAG, "firstWebViewStartLoadNewNextPage", "左頁準備載入下一新的檔案頁");
		EPubGlobalValue.firstWebView.setScrollXPosition(EPubGlobalValue.scrollXOffset, false);
		EPubGlobalValue.firstWebView.currentPage = EPubGlobalValue.secondWebView.currentPage + 1;
		EPubReader.loadingPageController.onPageExiting(EPubGlobalValue.firstWebView);
		EPubReader.loadingPageController.checkPreLoadingIsDoneOrNot(EPubGlobalValue.firstWebView, "file://"+EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.firstWebView.currentPage-1));
	}
	
	/**
	 * Puts the file page before the right view's page into the left view. The scroll target
	 * Integer.MAX_VALUE aims at the end of that file page, and the continuous flag makes its load
	 * callback finish the spread. The right page must be above 1.
	 */
	public void firstWebViewStartLoadNewPreviousPage(){
		EPubUtility.logMsg(TAG, "firstWebViewStartLoadNewPreviousPage", "左頁準備載入上一新的檔案頁");
		EPubGlobalValue.firstWebView.setScrollXPosition(Integer.MAX_VALUE, false);
		EPubGlobalValue.firstWebView.currentPage = EPubGlobalValue.secondWebView.currentPage - 1;
		EPubReader.loadingPageController.onPageExiting(EPubGlobalValue.firstWebView);
		EPubGlobalValue.firstWebView.isContinuousPage = true;
		EPubReader.loadingPageController.checkPreLoadingIsDoneOrNot(EPubGlobalValue.firstWebView, "file://"+EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.firstWebView.currentPage-1));
	}
	
	/**
	 * Same file page as the right view, one view width further on: a right view at 2400 with width
	 * 800 puts the left view at 3200.
	 */
	public void firstWebViewStartLoadContinuousNextPage(){
		EPubUtility.logMsg(TAG, "firstWebViewStartLoadContinuousNextPage", "左頁準備載入右頁連續的下一頁面");
		EPubReader.loadingPageController.onPageExiting(EPubGlobalValue.firstWebView);
		EPubGlobalValue.firstWebView.currentPage = EPubGlobalValue.secondWebView.currentPage;
		EPubGlobalValue.firstWebView.setScrollXPosition(EPubGlobalValue.secondWebView.scrollPosition + EPubGlobalValue.webViewWidth, false);
		EPubReader.loadingPageController.checkPreLoadingIsDoneOrNot(EPubGlobalValue.firstWebView, "file://"+EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.firstWebView.currentPage-1));
	}
	
	/**
	 * Same file page as the right view, one width earlier, flagged continuous so that its load
	 * ends the spread.
	 */
	public void firstWebViewStartLoadContinuousPreviousPage(){
		EPubUtility.logMsg(TAG, "firstWebViewStartLoadContinuousPreviousPage", "左頁準備載入右頁連續的上一頁面");
		EPubReader.loadingPageController.onPageExiting(EPubGlobalValue.firstWebView);
		EPubGlobalValue.firstWebView.currentPage = EPubGlobalValue.secondWebView.currentPage;
		EPubGlobalValue.firstWebView.setScrollXPosition(EPubGlobalValue.secondWebView.scrollPosition - EPubGlobalValue.webViewWidth, false);
		EPubGlobalValue.firstWebView.isContinuousPage = true;
		EPubReader.loadingPageController.checkPreLoadingIsDoneOrNot(EPubGlobalValue.firstWebView, "file://"+EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.firstWebView.currentPage-1));
	}
	
	
	
	/**
	 * Mirror of firstWebViewDidLoadNewPage for the right view, used when paging backward: it fills
	 * the left view with what precedes the right view. Exceptions are only logged, so one thrown
	 * before onPageChangingFinished means that call never happens.
	 */
	public void secondWebViewDidLoadNewPage(){
		((Activity)context).runOnUiThread(new Runnable() {
		    public void run() {
		    	try{
			    	EPubUtility.logMsg(TAG, "secondWebViewDidLoadNewPage", "右頁已載入新的檔案頁, scrollX: "+EPubGlobalValue.secondWebView.scrollPosition);
			    	EPubGlobalValue.secondWebView.setScrollXPosition(EPubGlobalValue.secondWebView.scrollPosition, true);
			    	EPubGlobalValue.secondWebView.setVisibility(View.VISIBLE);
			    	
					// When neither view is flagged, the left view is flagged so that its coming
					// load callback finishes the spread rather than loading again.
					if(!EPubGlobalValue.firstWebView.isContinuousPage && !EPubGlobalValue.secondWebView.isContinuousPage)EPubGlobalValue.firstWebView.isContinuousPage = true;//Mark one view as continuous when neither is
					
					if(EPubGlobalValue.secondWebView.isContinuousPage){
						EPubReader.loadedPageController.onPageChangingFinished();
					}
					else if(EPubGlobalValue.secondWebView.scrollPosition <= EPubGlobalValue.scrollXOffset){
						EPubUtility.logMsg(TAG, "secondWebViewDidLoadNewPage", "右頁檔案頁已顯示到頂");
						if(EPubGlobalValue.secondWebView.currentPage > 1){
							EPubUtility.logMsg(TAG, "secondWebViewDidLoadNewPage", "還有可載入的上一個檔案頁");
							EPubReader.loadDoublePage.firstWebViewStartLoadNewPreviousPage();
						}
						else{
							EPubUtility.logMsg(TAG, "secondWebViewDidLoadNewPage", "已到第一頁");
							EPubGlobalValue.firstWebView.setVisibility(View.INVISIBLE);
							EPubReader.loadedPageController.onPageChangingFinished();
						}
					}
					else{
						EPubUtility.logMsg(TAG, "secondWebViewDidLoadNewPage", "右頁檔案頁還有可顯示的前面內容");
						EPubReader.loadDoublePage.firstWebViewStartLoadContinuousPreviousPage();
					}
			    }
				catch(Exception e){
					EPubUtility.logMsg(TAG, "secondWebViewDidLoadNewPage", "Exception e: "+e.toString());
				}
		    }
		});
	}
	
	/**
	 * Loads the file page before the left view's page into the right view, aimed at its end.
	 */
	public void secondWebViewStartLoadNewPreviousPage(){
		EPubUtility.logMsg(TAG, "secondWebViewStartLoadNewPreviousPage", "右頁準備載入新的上一檔案頁");
		EPubReader.loadingPageController.onPageExiting(EPubGlobalValue.secondWebView);
		EPubGlobalValue.secondWebView.setScrollXPosition(Integer.MAX_VALUE, false);
		EPubGlobalValue.secondWebView.currentPage = EPubGlobalValue.firstWebView.currentPage - 1;
		EPubReader.loadingPageController.checkPreLoadingIsDoneOrNot(EPubGlobalValue.secondWebView, "file://"+EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.secondWebView.currentPage-1));
	}
	
	/**
	 * Loads the file page after the left view's page into the right view from its start, flagged
	 * continuous so that its load ends the spread. For example, a left page of 3 gives a right
	 * page of 4 and URL entry 3.
	 */
	public void secondWebViewStartLoadNewNextPage(){
		EPubUtility.logMsg(TAG, "secondWebViewStartLoadNewNextPage", "右頁準備載入下一頁新的檔案頁");
		EPubReader.loadingPageController.onPageExiting(EPubGlobalValue.secondWebView);
		EPubGlobalValue.secondWebView.setScrollXPosition(EPubGlobalValue.scrollXOffset, false);
		EPubGlobalValue.secondWebView.currentPage = EPubGlobalValue.firstWebView.currentPage + 1;
		EPubGlobalValue.secondWebView.isContinuousPage = true;
		EPubReader.loadingPageController.checkPreLoadingIsDoneOrNot(EPubGlobalValue.secondWebView, "file://"+EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.secondWebView.currentPage-1));
	}
	
	/**
	 * The right view shows the left view's file page one view width earlier.
	 */
	public void secondWebViewStartLoadContinuousPreviousPage(){
		EPubUtility.logMsg(TAG, "secondWebViewStartLoadContinuousPreviousPage", "右頁準備載入左頁連續的上一頁面");
		EPubReader.loadingPageController.onPageExiting(EPubGlobalValue.secondWebView);
		EPubGlobalValue.secondWebView.currentPage = EPubGlobalValue.firstWebView.currentPage;
		EPubGlobalValue.secondWebView.setScrollXPosition(EPubGlobalValue.firstWebView.scrollPosition - EPubGlobalValue.webViewWidth, false);
		EPubReader.loadingPageController.checkPreLoadingIsDoneOrNot(EPubGlobalValue.secondWebView, "file://"+EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.secondWebView.currentPage-1));
	}
	
	/**
	 * The right view shows the left view's file page one width further on, flagged continuous to
	 * end the spread.
	 */
	public void secondWebViewStartLoadContinuousNextPage(){
		EPubUtility.logMsg(TAG, "secondWebViewStartLoadContinuousNextPage", "右頁準備載入左頁連續的下一頁面");
		EPubReader.loadingPageController.onPageExiting(EPubGlobalValue.secondWebView);
		EPubGlobalValue.secondWebView.currentPage = EPubGlobalValue.firstWebView.currentPage;
		EPubGlobalValue.secondWebView.setScrollXPosition(EPubGlobalValue.firstWebView.scrollPosition + EPubGlobalValue.webViewWidth, false);
		EPubGlobalValue.secondWebView.isContinuousPage = true;
		EPubReader.loadingPageController.checkPreLoadingIsDoneOrNot(EPubGlobalValue.secondWebView, "file://"+EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.secondWebView.currentPage-1));
	}
	
	
	/**
	 * Loads pageNumber into the left view and pageNumber+1 into the right, each clamped to 1..size
	 * before taking entry n-1. With 10 URLs and pageNumber 10, the right page also clamps to 10,
	 * so both views load the last file page. A pageNumber of 0 makes both views load entry 0.
	 * Unlike the StartLoad methods, this calls loadFilePage directly.
	 */
	public void loadFullScreenPage(int pageNumber){
		EPubUtility.logMsg(TAG, "loadFullScreenPage", "載入全畫面雙頁模式");

		EPubGlobalValue.isCheckFirstPageEnabled = false;
		
		//Load LeftPage Content
			EPubReader.loadingPageController.onPageExiting(EPubGlobalValue.firstWebView);
			EPubReader.loadingPageController.loadFilePage(EPubGlobalValue.firstWebView, EPubGlobalValue.firstWebView.currentContent, "file://"+EPubReader.ePubBookProperty.getPageUrlList().get(Math.max(1, Math.min(pageNumber, EPubReader.ePubBookProperty.getPageUrlList().size()))-1));
		
		//Load RightPage Content for second page
			EPubReader.loadingPageController.onPageExiting(EPubGlobalValue.secondWebView);
			int rightPageNumber = pageNumber + 1;
			EPubReader.loadingPageController.loadFilePage(EPubGlobalValue.secondWebView, EPubGlobalValue.secondWebView.currentContent, "file://"+EPubReader.ePubBookProperty.getPageUrlList().get(Math.max(1, Math.min(rightPageNumber, EPubReader.ePubBookProperty.getPageUrlList().size()))-1));
	}
}
