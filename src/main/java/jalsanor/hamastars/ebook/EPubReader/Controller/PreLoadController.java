/*
 * Keeps two spare web views per page view loaded with nearby file pages, so page turns can show
 * them without waiting. The forward slot holds an earlier page and the backward slot a later one.
 * startPreLoad picks a lowest (forward) and highest (backward) target page for each view,
 * depending on layout mode and screen orientation. checkSwitchingBackAndForward first swaps the
 * two slots when a target is already loaded in the other one. Only slots still holding the wrong
 * page are reloaded through preLoadForwardNewPage and preLoadBackwardNewPage. Page numbers are
 * 1-based positions in the book's page URL list, and all state lives in static fields of
 * EPubGlobalValue and EPubReader.
 */
package jalsanor.hamastars.ebook.EPubReader.Controller;

import android.content.Context;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubContentLoader;
import jalsanor.hamastars.ebook.EPubReader.Content.EPubWebView;
import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.EPubReader.EPubUtility;
import jalsanor.hamastars.ebook.Loader.Config;

public class PreLoadController {

	private String TAG = "PreLoadController";
	private Context context = null;
	public PreLoadController(Context context){
		this.context = context;
	}

	/**
	 * 將上一頁放到forward頁中preload
	 */
	public void preLoadForwardNewPage(EPubContentLoader currentWebView, int newForwardPage){
		// Converts the 1-based page to a list index, so page 1 reads get(0); a page of 0 or beyond
		// the list size throws.
		String targetUrl = "file://" + EPubReader.ePubBookProperty.getPageUrlList().get(newForwardPage - 1);
		if(currentWebView.equals(EPubGlobalValue.firstWebView)){
			EPubUtility.logMsg(TAG, "preLoadForwardNewPage", "firstWebView: " + targetUrl);
		}else{
			EPubUtility.logMsg(TAG, "preLoadForwardNewPage", "secondWebView: " + targetUrl);
		}			
		EPubReader.loadingPageController.loadFilePage(currentWebView, currentWebView.forwardContent, targetUrl);
	}
	
	/**
	 * 將下一頁放到backward頁中preload
	 */
	public void preLoadBackwardNewPage(EPubContentLoader currentWebView, int newBackwardPage){
		// Same 1-based to index conversion as the forward case, but loads into the backward slot.
		String targetUrl = "file://" + EPubReader.ePubBookProperty.getPageUrlList().get(newBackwardPage - 1);
		if(currentWebView.equals(EPubGlobalValue.firstWebView)){
			EPubUtility.logMsg(TAG, "preLoadBackwardNewPage", "firstWebView.backwardContent: " + targetUrl);
		}else{
			EPubUtility.logMsg(TAG, "preLoadBackwardNewPage", "secondWebView.backwardContent: " + targetUrl);
		}			
		EPubReader.loadingPageController.loadFilePage(currentWebView, currentWebView.backwardContent, targetUrl);
	}
	
	/**
	 * 進行檔案頁預載動作
	 */
	public void startPreLoad(){		
		EPubUtility.logMsg(TAG, "startPreLoad", "進行檔案頁預載");
		
		// fullScreenType 2 gives each of the two views a window of two pages on each side. For
		// example, currentPage 5 of 10 gives forward 3 and backward 7. On page 1 the forward
		// target clamps to 1 and the load is skipped by the currentPage > 1 check.
		if(EPubGlobalValue.fullScreenType == 2){
			int hForMinForwardPage = Math.max(1, EPubGlobalValue.firstWebView.currentPage - 2);
			int hForMaxBackwardPage = Math.min(EPubReader.ePubBookProperty.getPageUrlList().size(), 
					EPubGlobalValue.firstWebView.currentPage + 2);
			checkSwitchingBackAndForward(EPubGlobalValue.firstWebView, hForMinForwardPage, hForMaxBackwardPage);
			if((EPubGlobalValue.firstWebView.currentPage > 1)&&(EPubGlobalValue.firstWebView.forwardContentPage != hForMinForwardPage)){
				preLoadForwardNewPage(EPubGlobalValue.firstWebView, hForMinForwardPage);
			}
			if((EPubGlobalValue.firstWebView.currentPage < EPubReader.ePubBookProperty.getPageUrlList().size()) &&
					(EPubGlobalValue.firstWebView.backwardContentPage != hForMaxBackwardPage)){
				preLoadBackwardNewPage(EPubGlobalValue.firstWebView, hForMaxBackwardPage);
			}
			
			hForMinForwardPage = Math.max(1, EPubGlobalValue.secondWebView.currentPage - 2);
			hForMaxBackwardPage = Math.min(EPubReader.ePubBookProperty.getPageUrlList().size(), 
					EPubGlobalValue.secondWebView.currentPage + 2);
			checkSwitchingBackAndForward(EPubGlobalValue.secondWebView, hForMinForwardPage, hForMaxBackwardPage);
			if((EPubGlobalValue.secondWebView.currentPage > 1)&&(EPubGlobalValue.secondWebView.forwardContentPage != hForMinForwardPage)){
				preLoadForwardNewPage(EPubGlobalValue.secondWebView, hForMinForwardPage);
			}
			if((EPubGlobalValue.secondWebView.currentPage < EPubReader.ePubBookProperty.getPageUrlList().size()) &&
					(EPubGlobalValue.secondWebView.backwardContentPage != hForMaxBackwardPage)){
				preLoadBackwardNewPage(EPubGlobalValue.secondWebView, hForMaxBackwardPage);
			}
			return;
		}else if((EPubGlobalValue.fullScreenType == 0) && (Config.ScreenWidth > Config.ScreenHeight)){
			int hForMinForwardPage = 0;
			int hForMaxBackwardPage = 0;

			//第一頁頁面狀況
			if( (EPubGlobalValue.firstWebView.scrollPosition <= EPubGlobalValue.scrollXOffset) && 
					(EPubGlobalValue.firstWebView.currentPage - 2 >= 0) &&
					 (EPubReader.ePubPageList.totalPageArray[EPubGlobalValue.firstWebView.currentPage - 2] == 1)){
				hForMinForwardPage = Math.max(1, EPubGlobalValue.firstWebView.currentPage - 2);
			}else{
				hForMinForwardPage = Math.max(1, EPubGlobalValue.firstWebView.currentPage - 1);
			}
			// When the second view's file spans several screens and the two views show different
			// files, the backward target stays on that file. Otherwise it is the next file,
			// clamped to the list size.
			if( (EPubReader.ePubPageList.totalPageArray[EPubGlobalValue.secondWebView.currentPage - 1] > 1) &&
					(EPubGlobalValue.firstWebView.currentPage != EPubGlobalValue.secondWebView.currentPage)){//現在為兩頁式
				hForMaxBackwardPage = EPubGlobalValue.secondWebView.currentPage;
			}else{
				hForMaxBackwardPage = Math.min(EPubReader.ePubBookProperty.getPageUrlList().size(), 
						EPubGlobalValue.secondWebView.currentPage + 1);					
			}
			
			checkSwitchingBackAndForward(EPubGlobalValue.firstWebView, hForMinForwardPage, hForMaxBackwardPage);
			
			// When the slot already holds the target, it is not reloaded; only the reflowable CSS
			// is reapplied.
			if(EPubGlobalValue.firstWebView.forwardContentPage != hForMinForwardPage){
				preLoadForwardNewPage(EPubGlobalValue.firstWebView, hForMinForwardPage);
			}else{
				//流排版設定
				EPubReader.javascriptController.setReflowableCSS(EPubGlobalValue.firstWebView.forwardContent);
			}

			if(EPubGlobalValue.firstWebView.backwardContentPage != hForMaxBackwardPage){
				preLoadBackwardNewPage(EPubGlobalValue.firstWebView, hForMaxBackwardPage);
			}else{
				//流排版設定
				EPubReader.javascriptController.setReflowableCSS(EPubGlobalValue.firstWebView.backwardContent);
			}	

			//第二頁頁面狀況
			if(EPubGlobalValue.firstWebView.scrollPosition <= 1){//第一頁第一頁
				hForMinForwardPage = Math.max(1, EPubGlobalValue.firstWebView.currentPage - 1);			
			}else if( (EPubReader.ePubPageList.totalPageArray[EPubGlobalValue.firstWebView.currentPage - 1] > 1) 
					&& (EPubGlobalValue.firstWebView.currentPage != EPubGlobalValue.secondWebView.currentPage)){//第一頁多頁(書衣以外)
				hForMinForwardPage = EPubGlobalValue.firstWebView.currentPage; 
			}else{
				hForMinForwardPage = Math.max(1, EPubGlobalValue.firstWebView.currentPage - 1);
			}
			
			//第二頁最後一頁
			if((EPubGlobalValue.secondWebView.currentPage < EPubReader.ePubBookProperty.getPageUrlList().size())&&
					(EPubGlobalValue.secondWebView.scrollPosition + EPubGlobalValue.webViewWidth >= EPubGlobalValue.secondWebView.currentContent.getContentWidth())){
				if(EPubReader.ePubPageList.totalPageArray[EPubGlobalValue.secondWebView.currentPage] == 1){//最後一頁不是多頁
					hForMaxBackwardPage = Math.min(EPubReader.ePubBookProperty.getPageUrlList().size(), 
							EPubGlobalValue.secondWebView.currentPage + 2);
				}else{									
					hForMaxBackwardPage = Math.min(EPubReader.ePubBookProperty.getPageUrlList().size(), 
							EPubGlobalValue.secondWebView.currentPage + 1);
				}
			}else{									
				hForMaxBackwardPage = Math.min(EPubReader.ePubBookProperty.getPageUrlList().size(), 
						EPubGlobalValue.secondWebView.currentPage + 1);
			}
			
			// The second view swaps and reloads with its own targets, independently of the first
			// view's slots.
			checkSwitchingBackAndForward(EPubGlobalValue.secondWebView, hForMinForwardPage, hForMaxBackwardPage);
			
			if(EPubGlobalValue.secondWebView.forwardContentPage != hForMinForwardPage){
				preLoadForwardNewPage(EPubGlobalValue.secondWebView, hForMinForwardPage);
			}else{
				//流排版設定
				EPubReader.javascriptController.setReflowableCSS(EPubGlobalValue.secondWebView.forwardContent);
			}
			
			if(EPubGlobalValue.secondWebView.backwardContentPage != hForMaxBackwardPage){
				preLoadBackwardNewPage(EPubGlobalValue.secondWebView, hForMaxBackwardPage);
			}else{
				//流排版設定
				EPubReader.javascriptController.setReflowableCSS(EPubGlobalValue.secondWebView.backwardContent);
			}		
			// Returning here skips the single-view default below.
			return;
		}
		
		// In every other case only the first view is handled, one file on each side. The forward
		// load is skipped on page 1 and the backward load on the last page.
		int hForMinForwardPage = Math.max(1, EPubGlobalValue.firstWebView.currentPage - 1);
		int hForMaxBackwardPage = Math.min(EPubReader.ePubBookProperty.getPageUrlList().size(), 
				EPubGlobalValue.firstWebView.currentPage + 1);
		
		checkSwitchingBackAndForward(EPubGlobalValue.firstWebView, hForMinForwardPage, hForMaxBackwardPage);
		if((EPubGlobalValue.firstWebView.currentPage > 1)&&(EPubGlobalValue.firstWebView.forwardContentPage != hForMinForwardPage)){
			preLoadForwardNewPage(EPubGlobalValue.firstWebView, hForMinForwardPage);
		}
		if((EPubGlobalValue.firstWebView.currentPage < EPubReader.ePubBookProperty.getPageUrlList().size()) &&
				(EPubGlobalValue.firstWebView.backwardContentPage != hForMaxBackwardPage)){
			preLoadBackwardNewPage(EPubGlobalValue.firstWebView, hForMaxBackwardPage);
		}
	}
	
	/**
	 * 判斷上一頁及下一頁預載頁面是否需要互換
	 * @param currentWebView_
	 * @param hForMinForwardPage
	 * @param hForMaxBackwardPage
	 */
	private void checkSwitchingBackAndForward(EPubContentLoader currentWebView_, int hForMinForwardPage, int hForMaxBackwardPage){
		
		//若目前的上一頁不是新的目標頁，但下一頁是，則與之swap
		if((currentWebView_.forwardContentPage != hForMinForwardPage)&&
				(currentWebView_.backwardContentPage == hForMinForwardPage)){
			// Swapping web views and page numbers reuses an already loaded page. For example,
			// forward 3 and backward 5 with new targets 5 and 7 become forward 5 and backward 3,
			// and the caller then reloads the backward slot with 7.
			EPubWebView tempUIWebView = currentWebView_.forwardContent;
			int tempPageValue = currentWebView_.forwardContentPage;
			currentWebView_.forwardContent = currentWebView_.backwardContent;
			currentWebView_.forwardContentPage = hForMinForwardPage;
			currentWebView_.backwardContent = tempUIWebView;
			currentWebView_.backwardContentPage = tempPageValue;
			if(currentWebView_.equals(EPubGlobalValue.firstWebView)){
				EPubUtility.logMsg(TAG, "checkSwitchingBackAndForward", "firstWebView的backward轉換成forward");
			}else{
				EPubUtility.logMsg(TAG, "checkSwitchingBackAndForward", "secondWebView的backward轉換成forward");
			}
		}
		//若目前的下一頁不是新的目標頁，但上一頁是，則與之swap
		if((currentWebView_.currentPage < EPubReader.ePubBookProperty.getPageUrlList().size())&&
				(currentWebView_.backwardContentPage != hForMaxBackwardPage)&&
				(currentWebView_.forwardContentPage == hForMaxBackwardPage)){
			// Mirror of the first swap, skipped on the last page. For example, forward 4 and
			// backward 6 with targets 2 and 4 become backward 4 and forward 6, and the caller then
			// reloads the forward slot with 2.
			EPubWebView tempUIWebView = currentWebView_.backwardContent;
			int tempPageValue = currentWebView_.backwardContentPage;
			currentWebView_.backwardContent = currentWebView_.forwardContent;
			currentWebView_.backwardContentPage = hForMaxBackwardPage;
			currentWebView_.forwardContent = tempUIWebView;
			currentWebView_.forwardContentPage = tempPageValue;
			if(currentWebView_.equals(EPubGlobalValue.firstWebView)){
				EPubUtility.logMsg(TAG, "checkSwitchingBackAndForward", "firstWebView的forward轉換成backward");
			}else{
				EPubUtility.logMsg(TAG, "checkSwitchingBackAndForward", "secondWebView的forward轉換成backward");
			}
		}
	}
	
}
