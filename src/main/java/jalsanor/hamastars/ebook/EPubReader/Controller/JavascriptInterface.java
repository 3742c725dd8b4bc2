/*
 * Bridges script calls from the reader's WebViews to native code: each annotated method takes
 * strings from page JavaScript and writes them into shared static reader state, the clipboard, the
 * page file or a global handler. Android runs these methods on a bridge thread rather than the UI
 * thread, so the two that touch views post their work through the Activity context. Highlight
 * updates find the note by identifier in the current page's note list and, when
 * Config.TinCanRecode is on, report it with a chapter title. The search scroll fix snaps the found
 * page to a boundary and, in landscape, loads the paired WebView with the neighbouring page.
 */
package jalsanor.hamastars.ebook.EPubReader.Controller;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Message;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubContentLoader;
import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.EPubReader.EPubUtility;
import jalsanor.hamastars.ebook.EPubReader.View.HighlightNoteView;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.WebViewForTincan;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class JavascriptInterface{
	private static final String TAG = "JavascriptInterface";
	/**
	 * Must be an Activity: highlightClick and fixSearchScrollX cast it to post work to the UI
	 * thread.
	 */
	private Context context = null;
	
	public JavascriptInterface(Context context) {
		this.context = context;
	}
	
	@android.webkit.JavascriptInterface
	public void logMsg(String text) {
		EPubUtility.logMsg(TAG, "debugLog", "text: "+text);
		
	}
	
	@android.webkit.JavascriptInterface
	public void writeToFile(String str) {
		String filePath = EPubGlobalValue.currentTouchedContentLoader.currentContent.getUrl().replace("file://", "");
		FileOperation.writeStringToFile(filePath, str);
	}
	@android.webkit.JavascriptInterface
	public void getText(String text) {
		// Puts the selected text on the system clipboard as plain text under a fixed label.
		ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
	}
	
	@android.webkit.JavascriptInterface
	public void setHighlightRange(String identifier, String range, String segment, String note) {
    	// Notes are looked up by the href of the touched loader's page, so the script must call
    	// this while that loader is still the touched one.
    	List<HashMap<String,Object>> noteList = EPubReader.reFlowableNoteController.getDictionaryListOfFilePage(EPubGlobalValue.currentTouchedContentLoader.getHrefPath());
    	for(int i=0; i<noteList.size(); i++) {
    		// Only an entry whose Identifier matches and whose IsAdd flag is "1" is updated; other
    		// entries with the same identifier are skipped.
    		if(noteList.get(i).get("Identifier").toString().equals(identifier) && noteList.get(i).get("IsAdd").toString().equals("1")) {
    			noteList.get(i).put("Range", range);
    			noteList.get(i).put("Segment", segment);
    			
    			if(Config.TinCanRecode){
    				boolean isFindChapterTitle = false;
    				for(int j=0; j<EPubReader.ePubBookProperty.tocResult.size(); j++){
    					HashMap<String,Object> tocEntry = EPubReader.ePubBookProperty.tocResult.get(j);
    					if(tocEntry.containsKey("href") && tocEntry.containsKey("title")){
    						// currentPage is 1-based, hence the minus one into the page URL list;
    						// a TOC href such as "ch3.xhtml#s2" matches because it contains the
    						// page URL "ch3.xhtml".
    						if(tocEntry.get("href").toString().contains((CharSequence) EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.currentTouchedContentLoader.currentPage - 1))){
    							String chapterTitle = tocEntry.get("title").toString();
    							isFindChapterTitle = true;
    							WebViewForTincan.getSelf(context, EPubGlobalValue.bookData.getBookName(), EPubGlobalValue.bookData.getBookNetID()).addNoteReflowable(chapterTitle, note);
    							// The first TOC entry that matches supplies the title, and the
    							// note is sent once.
    							break;
    						}
    					}
    				}
    				// No matching TOC entry: fall back to the page path relative to the OPF folder
    				if(!isFindChapterTitle){
    					// Removing the OPF folder prefix turns a full page path like
    					// ".../OEBPS/text/ch3.xhtml" into "text/ch3.xhtml".
    					String pagePath = EPubReader.ePubBookProperty.getPageUrlList().get(EPubGlobalValue.currentTouchedContentLoader.currentPage - 1).replace(EPubReader.ePubBookProperty.opfFileFolderPath, "");
    					WebViewForTincan.getSelf(context, EPubGlobalValue.bookData.getBookName(), EPubGlobalValue.bookData.getBookNetID()).addNoteReflowable(pagePath, note);
    				}
    			}
    			
    			// Stops after the first updated note, so duplicates further down the list stay
    			// unchanged.
    			break;
    		}
    	}
	}
	
	@android.webkit.JavascriptInterface
    public void highlightClick(String id, final String noteSegmentNumber) {
    	// The note id is everything before the last hyphen, so "note12-3" gives "note12"; an id
    	// with no hyphen makes substring throw.
    	String identifier = id.substring(0, id.lastIndexOf("-"));
    	final String noteID = identifier;
    	((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The overlay is created and added full-size to baseLayout once, then reused by
				// later clicks.
				if(EPubReader.ePubBookContent.highlightNoteView == null){
					EPubReader.ePubBookContent.highlightNoteView = new HighlightNoteView(context);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					EPubReader.baseLayout.addView(EPubReader.ePubBookContent.highlightNoteView, params);
				}
				EPubReader.ePubBookContent.highlightNoteView.show(noteID, noteSegmentNumber);
			}
    	});
    	
	}
	@android.webkit.JavascriptInterface
	public void getHtmlTitle(String title) {
		// The message carries only the title in obj, with what left at its default of zero.
		Message msg = new Message();
		msg.obj = title;
		GlobalSetting.outterHandler.sendMessage(msg);
	}
	
	@android.webkit.JavascriptInterface
	public void setAutoPlayAudioID(String id) {
		EPubGlobalValue.autoPlayAudioID = id;
	}
	
	@android.webkit.JavascriptInterface
	public void getContentHeight(String height, String content) {
		// A non-numeric height throws NumberFormatException; the content string names one of six
		// loader slots, and any other name is ignored.
		int heightInt = Integer.parseInt(height);
		if(content.equals("firstWebView.backwardContent")) {
			EPubGlobalValue.firstWebView.backwardContent.currentContentHeight = heightInt;
		} else if(content.equals("firstWebView.currentContent")) {
			EPubGlobalValue.firstWebView.currentContent.currentContentHeight = heightInt;
		} else if(content.equals("firstWebView.forwardContent")) {
			EPubGlobalValue.firstWebView.forwardContent.currentContentHeight = heightInt;
		} else if(content.equals("secondWebView.backwardContent")) {
			EPubGlobalValue.secondWebView.backwardContent.currentContentHeight = heightInt;
		} else if(content.equals("secondWebView.currentContent")) {
			EPubGlobalValue.secondWebView.currentContent.currentContentHeight = heightInt;
		} else if(content.equals("secondWebView.forwardContent")) {
			EPubGlobalValue.secondWebView.forwardContent.currentContentHeight = heightInt;
		}
	}
	
	@android.webkit.JavascriptInterface
	public void fixSearchScrollX(final String webViewString) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Waiting runs on a new thread, so the bridge thread is not blocked; an
					// interrupt only cuts the wait short.
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int scrollX;
						EPubContentLoader targetLoader, anotherLoader;
						// Any string other than "firstWebView.currentContent" targets the second
						// loader.
						if(webViewString.equals("firstWebView.currentContent")) {
							targetLoader = EPubGlobalValue.firstWebView;
							anotherLoader = EPubGlobalValue.secondWebView;
						} else {
							targetLoader = EPubGlobalValue.secondWebView;
							anotherLoader = EPubGlobalValue.firstWebView;
						}
						// Snap to the nearest page boundary
						scrollX = ((targetLoader.currentContent.getScrollX() + EPubGlobalValue.webViewWidth/2 + 3)/EPubGlobalValue.webViewWidth) * EPubGlobalValue.webViewWidth + EPubGlobalValue.scrollXOffset;
						// Only in landscape are both loaders positioned as a pair; portrait uses
						// the first loader alone.
						if(Config.ScreenWidth > Config.ScreenHeight) {
							int pageIndex = -1;
							boolean isNeedAdjustment = false;
							// A page index of -1 skips the check, so no adjustment is made.
							pageIndex = EPubReader.contentController.getBookPage(targetLoader);
							if(pageIndex != -1) { 
								// On the first loader an odd index is lowered to the even page
								// that starts the pair.
								if(pageIndex % 2 != 0 && targetLoader.equals(EPubGlobalValue.firstWebView)) pageIndex--;
								int accumulatePages = 0;
								int localIndex = 0;
								// Turns the book-wide index into a page within its file: with
								// totalPageArray {4, 6} and pageIndex 7, the loop ends on the
								// second file with localIndex 7 - 4 = 3.
								for(int i = 0; i < EPubReader.ePubPageList.totalPageArray.length; i++) {
									localIndex = pageIndex - accumulatePages;
									accumulatePages += EPubReader.ePubPageList.totalPageArray[i];
									if(pageIndex <= accumulatePages) break;
								}
								// The expected scroll for a local page is offset plus (localIndex
								// - 1) widths, never below the offset; more than 10 pixels away
								// means the first loader sits where the second's page belongs.
								if(targetLoader.equals(EPubGlobalValue.firstWebView) && (Math.abs(scrollX - (EPubGlobalValue.scrollXOffset + Math.max(0, (localIndex - 1) * EPubGlobalValue.webViewWidth))) > 10)){
									EPubUtility.logMsg("JavascriptInterface", "fixSearchScrollX", "firstWebView目前的scrollX是secondWebView該待的");
									isNeedAdjustment = true;
								}
							}
							if(isNeedAdjustment){
                                // The second loader reloads the first loader's URL at the snapped
                                // scrollX as a search jump, while the first takes no jump of its
                                // own.
                                EPubGlobalValue.firstWebView.jumpPageType = EPubReader.JumpPageType.none;
                                EPubGlobalValue.secondWebView.jumpPageType = EPubReader.JumpPageType.search;
                                EPubReader.loadingPageController.startJumpPage(EPubGlobalValue.secondWebView, EPubGlobalValue.firstWebView.currentContent.getUrl(), scrollX);
                            } else {
								// Otherwise the other loader is filled with the neighbouring page
								// as a continuous page.
								anotherLoader.jumpPageType = EPubReader.JumpPageType.normal;
								anotherLoader.isContinuousPage = true;
								int fileIndex = EPubUtility.urlToFilePageIndex(targetLoader.currentContent.getUrl());
								EPubGlobalValue.firstWebView.isScrollXFixingEnabled = true;
								EPubGlobalValue.secondWebView.isScrollXFixingEnabled = true;
								if(targetLoader.equals(EPubGlobalValue.firstWebView)) {
									EPubGlobalValue.loadingSearchKeywordContentLoader = EPubGlobalValue.firstWebView;
									// If the page after the first loader's view runs past its
									// content width and another file exists, the second loader
									// opens the next file at 0; otherwise it opens the same file
									// one width further on.
									if((EPubGlobalValue.firstWebView.scrollPosition + EPubGlobalValue.webViewWidth) > EPubGlobalValue.firstWebView.currentContent.getContentWidth() && fileIndex + 1 < EPubReader.ePubBookProperty.getPageUrlList().size()) {
										EPubReader.loadingPageController.startJumpPage(EPubGlobalValue.secondWebView, "file://" + EPubReader.ePubBookProperty.getPageUrlList().get(fileIndex + 1), 0);
									} else {
										EPubReader.loadingPageController.startJumpPage(EPubGlobalValue.secondWebView, EPubGlobalValue.firstWebView.currentContent.getUrl(), (EPubGlobalValue.firstWebView.scrollPosition + EPubGlobalValue.webViewWidth));
									}
								} else {
									EPubGlobalValue.loadingSearchKeywordContentLoader = EPubGlobalValue.secondWebView;
									// When the second loader is within 10 pixels of the offset it
									// shows its file's first page, so the first loader opens the
									// previous file with Integer.MAX_VALUE as its scroll target.
									if((EPubGlobalValue.secondWebView.scrollPosition - EPubGlobalValue.scrollXOffset) <= 10) {
										EPubReader.loadingPageController.startJumpPage(EPubGlobalValue.firstWebView, "file://" + EPubReader.ePubBookProperty.getPageUrlList().get(fileIndex - 1), Integer.MAX_VALUE);
									} else {
										EPubReader.loadingPageController.startJumpPage(EPubGlobalValue.firstWebView, EPubGlobalValue.secondWebView.currentContent.getUrl(), (EPubGlobalValue.secondWebView.scrollPosition - EPubGlobalValue.webViewWidth));
									}
								}
							}
						} else {
							// In portrait the first loader always takes the search result, and the
							// page change is finished at once.
							EPubGlobalValue.loadingSearchKeywordContentLoader = EPubGlobalValue.firstWebView;
							EPubGlobalValue.firstWebView.isScrollXFixingEnabled = true;
							EPubReader.loadedPageController.onPageChangingFinished();
						}
					}
				});
			}
		}).start();

	}
}
