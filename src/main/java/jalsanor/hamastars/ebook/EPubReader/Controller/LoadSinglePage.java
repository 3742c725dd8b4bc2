/*
 * Drives single-page mode, where only firstWebView is shown. Moving within a file page just shifts
 * the scroll by one view width and finishes the page change at once. Moving to another file page
 * changes currentPage, places the scroll at the start or end, and hands the view to
 * loadingPageController. didLoadNewPage is the completion step that reveals the view.
 */
package jalsanor.hamastars.ebook.EPubReader.Controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.EPubReader.EPubUtility;

public class LoadSinglePage {

	private static final String TAG = "LoadSinglePage";
	private Context context = null;
	private EPubController controller = null;
	
	public LoadSinglePage(Context c){
		context = c;
		controller = EPubReader.ePubController;
	}
	
	/**
	 * Moves to the next file page from its start. Going from page 3 to 4 loads URL entry 3, and
	 * because nothing checks the bound, a next page must exist.
	 */
	public void startLoadNewNextPage(){
		EPubUtility.logMsg(TAG, "startLoadNewNextPage", "準備載入新的下一網頁");
		EPubGlobalValue.firstWebView.currentPage += 1;
		EPubReader.loadingPageController.onPageExiting(EPubGlobalValue.firstWebView);
		EPubGlobalValue.firstWebView.setScrollXPosition(EPubGlobalValue.scrollXOffset, false);
		EPubReader.loadingPageController.checkPreLoadingIsDoneOrNot(EPubGlobalValue.firstWebView, "file://"+EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.firstWebView.currentPage-1));
	}
	
	/**
	 * Moves back one file page and aims at its end with Integer.MAX_VALUE. currentPage must be
	 * above 1.
	 */
	public void startLoadNewPreviousPage(){
		EPubUtility.logMsg(TAG, "startLoadNewPreviousPage", "準備載入新的上一網頁");
		EPubGlobalValue.firstWebView.currentPage -= 1;
		EPubReader.loadingPageController.onPageExiting(EPubGlobalValue.firstWebView);
		EPubGlobalValue.firstWebView.setScrollXPosition(Integer.MAX_VALUE, false);
		EPubReader.loadingPageController.checkPreLoadingIsDoneOrNot(EPubGlobalValue.firstWebView, "file://"+EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.firstWebView.currentPage-1));
	}
	
	/**
	 * No load is needed: a scroll of 1600 with width 800 becomes 2400, so the change finishes
	 * immediately.
	 */
	public void startLoadContinuousNextPage(){
		EPubUtility.logMsg(TAG, "startLoadContinuousNextPage", "準備載入下一書頁內容");
		
		EPubGlobalValue.firstWebView.setScrollXPosition(EPubGlobalValue.firstWebView.scrollPosition + EPubGlobalValue.webViewWidth, true);
		EPubReader.loadedPageController.onPageChangingFinished();
	}
	
	public void startLoadContinuousPreviousPage(){
		EPubUtility.logMsg(TAG, "startLoadContinuousPreviousPage", "準備載入上一書頁內容");
		
		EPubGlobalValue.firstWebView.setScrollXPosition(EPubGlobalValue.firstWebView.scrollPosition - EPubGlobalValue.webViewWidth, true);
		EPubReader.loadedPageController.onPageChangingFinished();
	}
	
	/**
	 * The view changes are posted to the UI thread, but onPageChangingFinished runs on the calling
	 * thread. From a background thread it can therefore run before the view is shown.
	 */
	public void didLoadNewPage(){
		EPubUtility.logMsg(TAG, "didLoadNewPage", "單頁載入新頁完畢");
		
		((Activity)context).runOnUiThread(new Runnable() {
		    public void run() {
		    	try{
		    		EPubGlobalValue.firstWebView.setVisibility(View.VISIBLE);
		    		EPubGlobalValue.secondWebView.setVisibility(View.INVISIBLE);
					EPubGlobalValue.firstWebView.setScrollXPosition(EPubGlobalValue.firstWebView.scrollPosition, true);
					
		    	}catch(Exception e){
		    		EPubUtility.logMsg(TAG, "didLoadNewPage", "Exception e:" + e.toString());
		    	}
		    }
		});
		EPubReader.loadedPageController.onPageChangingFinished();
	}
}
