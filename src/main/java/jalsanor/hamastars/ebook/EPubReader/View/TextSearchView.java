/*
 * Provides a search bar: a text box with a button at its right. A click with non-empty text hides
 * the keyboard. If the database indexing thread is still running, it shows a horizontal progress
 * dialog with an estimated wait. A background thread polls every 500 ms until that thread's flag
 * clears. Then, on the UI thread, it dismisses the dialog, queries word matches and hands them to
 * the table of contents, and, when Config.TinCanRecode is set, reports the term through
 * WebViewForTincan.
 */
package jalsanor.hamastars.ebook.EPubReader.View;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.util.List;

import jalsanor.hamastars.ebook.EPubReader.Database.EPubBookSearchData;
import jalsanor.hamastars.ebook.EPubReader.Database.EPubDatabaseOperation;
import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.WebViewForTincan;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class TextSearchView extends FrameLayout {
	private CustomEditText searchInputText = null;
	private BlackTextButton searchButton = null;
	
	private float scaledRatio = 1;
	
	private Context context = null;
	
	public TextSearchView(Context context) {
		super(context);
		this.context = context;
		// The DPI ratio scales the button margin and the text box size in setSize().
		this.scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		
		this.searchInputText = new CustomEditText(this.context);
		this.searchInputText.setTextSize(20);
		this.addView(this.searchInputText);
		
		this.searchButton = new BlackTextButton(this.context, Utility.getString("textSearch", "搜全文"));
		this.searchButton.setTextSize(20);
		this.searchButton.setParentSize(1, 1);
		this.searchButton.setParentBoundedSize(Config.ScreenWidth, Config.ScreenHeight);
		this.searchButton.setButtonWidth(84);
		this.searchButton.setButtonHeight(30);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		// The right margin scales with DPI; a ratio of 2 gives 10.
		layoutParams.rightMargin = (int) (5 * scaledRatio);
		this.addView(this.searchButton, layoutParams);
		this.searchButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only an exactly empty string is refused, so text made only of spaces is still
				// searched.
				if(searchInputText.getText().toString().equals("")) {
					new ToastMsg(context, Utility.getString("pleaseEnterContent", "請輸入內容"));
				} else {
					// 關閉鍵盤視窗
					Utility.hideKeyboard(context);
					
					// Dismisses any dialog left from an earlier search before a new one may be
					// created.
					if(EPubReader.ePubController.progressDialog != null) {
						EPubReader.ePubController.progressDialog.dismiss();
					}
					
					// 是否還有要處理的Thread，如果有則顯示進度條
					if(EPubDatabaseOperation.getSelf().isThreadEnabled) {
						// Sums the byte sizes of the pages not yet indexed, from
						// lastestLoadingPageIndex to the end of the page list.
						int planCountLength = 0;
						int factLoadedPlanCountIndex = EPubDatabaseOperation.getSelf().lastestLoadingPageIndex;
						for(int i=factLoadedPlanCountIndex;i<EPubReader.ePubBookProperty.getPageUrlList().size();i++) {
							// 累加檔案大小(Byte)
					    	planCountLength = (int) (planCountLength + new File(EPubReader.ePubBookProperty.getPageUrlList().get(i)).length());
						}
						EPubReader.ePubController.progressDialog = new ProgressDialog(context);
						// The estimate uses integer math at about 0.11 s per 1000 bytes: 2,500,000
						// bytes gives ((2500) x 110) / 1000 = 275 seconds, and anything under 1000
						// bytes shows 0.
						EPubReader.ePubController.progressDialog.setMessage(Utility.getString("epubTextSearchWaitingMessage", "搜尋中 (書本第一次進行搜尋需等待較長時間，請耐心等候)") + ", " +  Utility.getString("require", "需要") + " " + ((planCountLength/1000)*110)/1000 + " " + Utility.getString("seconds", "秒"));
						EPubReader.ePubController.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						EPubReader.ePubController.progressDialog.setIndeterminate(false);
						EPubReader.ePubController.progressDialog.show();
						// 總共需要Loading的檔案數量
						EPubReader.ePubController.progressDialog.setMax(EPubReader.ePubBookProperty.getPageUrlList().size());
					}
					new Thread(new Runnable(){
						public void run() {
							// If indexing has already finished, the loop is skipped and results
							// are shown at once.
							while(EPubDatabaseOperation.getSelf().isThreadEnabled) {
								EPubReader.ePubController.progressDialog.setProgress(EPubDatabaseOperation.getSelf().lastestLoadingPageIndex);
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
								}
							}
							((Activity)context).runOnUiThread(new Runnable() {
								public void run() {
									if(EPubReader.ePubController.progressDialog != null && EPubReader.ePubController.progressDialog.isShowing()) {
										EPubReader.ePubController.progressDialog.dismiss();
									}
									// searchInputText is null after release(), so no results are
									// shown if the view was released while waiting.
									if(searchInputText != null){
										//將搜尋結果輸出
										List<EPubBookSearchData> matchList = EPubDatabaseOperation.getSelf().getWordMatches(GlobalSetting.ePubDatabaseOpenHelper, searchInputText.getText().toString());
										EPubReader.ePubTableOfContent.showSearchResult(matchList, searchInputText.getText().toString());
										
										if(Config.TinCanRecode){
											WebViewForTincan webView= WebViewForTincan.getSelf(context,EPubGlobalValue.bookData.getBookName(), EPubGlobalValue.bookData.getBookNetID());
											webView.searched(searchInputText.getText().toString());
										}
									}
								}
							});
						}
					}).start();
				}
			}
		});
	}
	
	public void setSize() {
		// The width leaves room at the right for the button. For example, a 1080-wide screen with
		// ratio 2 gives 1080 - 220 = 860 wide, 80 tall, and a left margin of 10.
		FrameLayout.LayoutParams searchInputTextParams = new FrameLayout.LayoutParams(Config.ScreenWidth - (int) (110 * this.scaledRatio), (int) (40 * this.scaledRatio));
		searchInputTextParams.leftMargin = (int) (5 * this.scaledRatio);
		this.searchInputText.setLayoutParams(searchInputTextParams);
	}
	
	public void release() {
		this.removeAllViews();
		this.searchInputText = null;
		// The button's own release() runs before the field is cleared, so release() must not be
		// called twice.
		this.searchButton.release();
		this.searchButton = null;
	}
}
