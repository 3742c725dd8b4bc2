package jalsanor.hamastars.ebook.Web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * Shows a web page full screen: GlobalSetting.webURL when it is set (an HTML5 book's
 * file://.../index.html, or the bookstore when Config.isUseGlobalSettingWebURL), otherwise
 * Config.webpageUrl (the bookstore, assigned reading or a single sign-on address).
 *
 * Book links on the page are handed to DownLoader: a link or download whose extension is a book
 * extension, and a JavaScript alert "&lt;Config.urlSchemes&gt;&lt;apiUrl&gt;;&lt;cover&gt;;&lt;fileID&gt;" whose
 * apiUrl answers the book's file address (the protocol of wellero.app.view.WebPageView), from a
 * page of Config.HOST_URL or of the bookstore's host (Config.bookstoreUrl). mailto: links open a
 * mail chooser. The back key goes back in the page history; at its start it closes
 * the page, and a web page (whose caller closed the bookcase) returns to the bookcase.
 */
public class WebPage extends Activity {
	private static final String DEV = "WebPage";

	private WebView webView;
	private ProgressBar progressCircle;
	private String url;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		GlobalSetting.currentActivity = this;

		if (GlobalSetting.webURL != null && !GlobalSetting.webURL.equals(""))
			url = GlobalSetting.webURL;
		else
			url = Config.webpageUrl;
		DebugMessage.informationLog(DEV, "onCreate", "url = " + url);

		RelativeLayout layout = new RelativeLayout(this);
		webView = new WebView(this);
		layout.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		progressCircle = new ProgressBar(this, null, android.R.attr.progressBarStyleInverse);
		RelativeLayout.LayoutParams circleParam = new RelativeLayout.LayoutParams(
				(int) (50 * CheckDeviceLayout.scaledRatioByDpi()), (int) (50 * CheckDeviceLayout.scaledRatioByDpi()));
		circleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressCircle.setVisibility(View.GONE);
		layout.addView(progressCircle, circleParam);
		setContentView(layout);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		if (isLocalPage()) {
			// An HTML5 book loads its own scripts and pages beside index.html.
			webView.getSettings().setAllowFileAccessFromFileURLs(true);
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressCircle.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressCircle.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("mailto:")) {
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("message/rfc822");
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{url.substring("mailto:".length())});
					try {
						startActivity(Intent.createChooser(emailIntent, "Send mail..."));
					} catch (android.content.ActivityNotFoundException ex) {
					}
					return true;
				}
				return startDownload(url, "");
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				startDownload(url, "");
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// only the app's server and the bookstore's host (Config.bookstoreUrl may name another) start downloads
				Uri store = Uri.parse(Config.bookstoreUrl);
				boolean trustedPage = url != null && (url.startsWith(Config.HOST_URL)
						|| store.getHost() != null && url.startsWith(store.getScheme() + "://" + store.getEncodedAuthority() + "/"));
				if (trustedPage && Config.urlSchemes != null && !Config.urlSchemes.equals("") && message.startsWith(Config.urlSchemes)) {
					String[] strData = message.split(";");
					final String apiUrl = strData[0].substring(Config.urlSchemes.length());
					final String coverUrl = strData.length > 1 ? strData[1] : "";
					new Thread(new Runnable() {
						public void run() {
							final String fileUrl = new HttpClient(apiUrl).getResult();
							if (fileUrl != null && !fileUrl.equals("")) {
								runOnUiThread(new Runnable() {
									public void run() {
										startDownload(fileUrl.trim(), coverUrl);
									}
								});
							}
						}
					}).start();
					result.cancel();
				} else {
					new AlertDialog.Builder(WebPage.this).setMessage(message)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							}).setCancelable(false).show();
				}
				return true;
			}
		});
		if (url != null)
			webView.loadUrl(url);
	}

	private boolean isLocalPage() {
		return url != null && url.startsWith("file:");
	}

	/**
	 * Hands a book link to DownLoader and returns true; any other link returns false and stays in
	 * the page.
	 */
	private boolean startDownload(String urlString, String coverUrl) {
		String extension = ImportingBookOperation.getExtension(urlString);
		boolean isBook;
		if (Config.ignoreDownloadingBookExtensionName)
			isBook = extension.equals(Config.FileExtension);
		else
			isBook = extension.equals(Config.FinalFileExtension) || extension.equals(Config.FileExtension)
					|| extension.equals("aca");
		if (!isBook)
			return false;

		if (Config.eBookHubSynDownload) {
			if (DownloadQueue.downloadURLQueue != null) {
				for (DownloadingBook downloadingBook : DownloadQueue.downloadURLQueue) {
					if (downloadingBook.getUrlPath().equalsIgnoreCase(urlString)) {
						Toast.makeText(this, Utility.getString("fileDownloading", "檔案下載中"), Toast.LENGTH_SHORT).show();
						return true;
					}
				}
			}
			ImportingBookOperation.insertIntoDownloadingQueue(urlString, GlobalSetting.latestSelectedBookCaseCategoryID,
					this, "", coverUrl);
		}
		new DownLoader(this, urlString).downloadToSDCard(true,
				Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading, extension);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			if (!isLocalPage()) {
				Intent intent = new Intent();
				intent.setClass(this, FliperBookCase.class);
				startActivity(intent);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The address is used once; the next page sets its own.
		if (url != null && url.equals(GlobalSetting.webURL))
			GlobalSetting.webURL = null;
		if (webView != null)
			webView.destroy();
		super.onDestroy();
	}
}
