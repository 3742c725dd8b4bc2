/*
 * A WebView that shows a centred spinner while pages load and hands mailto links to an email
 * chooser. It also uses JavaScript alert() calls as a message channel from the page. Alerts that
 * start with the URL scheme call an API on a worker thread, map the returned file name to a file
 * ID and pass the result to checkDownload. "token:" alerts store a login token and fetch the
 * current user to update MainActivity's buttons, while "loginData:" alerts store the password,
 * role and class ID. Any other alert appears as a native dialog, and all shared login and download
 * state lives in GlobalSetting.
 */
package wellero.app.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import wellero.app.activity.MainActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.Web.DownloadingBook;
import jalsanor.hamastars.ebook.Web.HttpClient;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class WebPageView extends WebView {
	private final String TAG = "WebPageView";

	private Context context = null;
	/**
	 * Written by each download alert and read later inside the worker's UI runnable rather than
	 * captured, so it holds whatever the most recent alert set at that moment.
	 */
	private String coverUrl = ""; // 海報連接
	private String fileID = ""; // 檔案ID
	private ProgressBar progressCircle = null;

	@SuppressLint("SetJavaScriptEnabled")
	public WebPageView(Context context) {
		super(context);
		this.context = context;
		// WebView is a ViewGroup, so this full-size RelativeLayout child lets the spinner be
		// centred over the page.
		RelativeLayout viewLayout = new RelativeLayout(context);
		viewLayout.setLayoutParams(new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		addView(viewLayout);

		// The spinner is 50 units scaled by the device DPI ratio and stays hidden until
		// webViewClient.onPageStarted shows it.
		progressCircle = new ProgressBar(context, null,
				android.R.attr.progressBarStyleInverse);
		RelativeLayout.LayoutParams circleParam = new RelativeLayout.LayoutParams(
				(int) (50 * CheckDeviceLayout.scaledRatioByDpi()),
				(int) (50 * CheckDeviceLayout.scaledRatioByDpi()));
		circleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressCircle.setVisibility(View.GONE);
		viewLayout.addView(progressCircle, circleParam);

		getSettings().setBuiltInZoomControls(true);
		// A wide viewport together with overview mode loads pages zoomed out to fit the screen
		// width; pinch zoom stays enabled while the on-screen zoom buttons are hidden.
		getSettings().setUseWideViewPort(true);
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setDisplayZoomControls(false);
		setVerticalScrollbarOverlay(true);
		setScrollbarFadingEnabled(true);
		// 必須執行的項目
		{
			// 啟用JavaScript
			getSettings().setJavaScriptEnabled(true);

			// 啟用 HTML5 的 local storage API
			getSettings().setDomStorageEnabled(true);

			// media can play without a user touch
			getSettings().setMediaPlaybackRequiresUserGesture(false);

			// 不儲存 form 資料
			getSettings().setSaveFormData(false);
		}

		setWebViewClient(new webViewClient());

		/**
		 * 重新定義WebChromeClient的onJsAlert函數，
		 * 當網頁有呼叫javascript來執行alert時你可以在此取得訊息 透過判斷訊息的內容來"判斷"你想執行的動作
		 */
		this.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {

				// The download and token branches both require the alert's page URL to start with
				// Config.HOST_URL; a null url fails the check.
				boolean trustedPage = (url != null) && url.startsWith(Config.HOST_URL);
				if (trustedPage && message
						.startsWith(jalsanor.hamastars.ebook.Loader.Config.urlSchemes)) { // 如果開頭是網址標頭

					// The expected form is scheme, API URL, then optional cover URL and file ID
					// separated by semicolons. For example "<scheme>api/book;cover.jpg;42" gives
					// apiUrl "api/book", coverUrl "cover.jpg" and fileID "42".
					String[] strData = message.split(";");
					final String apiUrl = strData[0]
							.substring(
									jalsanor.hamastars.ebook.Loader.Config.urlSchemes
											.length(), strData[0].length());

					// coverUrl is reset for every alert, but fileID keeps its previous value when
					// the message has no third part.
					coverUrl = "";
					if (strData.length > 1) {
						coverUrl = strData[1];
					}

					if (strData.length > 2) {
						fileID = strData[2];
					}

					// The HTTP call blocks, so it runs off the UI thread, wrapped in a waiting
					// message shown with 1 and hidden with 0.
					new Thread(new Runnable() {

						public void run() {
							Utility.showWaitingMessage(context, 1, "", false);
							HttpClient client = new HttpClient(apiUrl);
							final String apiResult = client.getResult();
							Utility.showWaitingMessage(context, 0, "", false);

							// A null or empty API result ends the request silently, with no
							// download and no message.
							if ((apiResult != null) && (!apiResult.equals(""))) {
								((Activity) context).runOnUiThread(new Runnable() {
									public void run() {
										// The map is created lazily on first use; this code runs
										// on the UI thread.
										if (GlobalSetting.bookDataID2FileID == null) {
											GlobalSetting.bookDataID2FileID = new HashMap<String, String>();
										}

										// 找出檔案的ID
										String tmpFileName = apiResult
												.substring(apiResult.lastIndexOf(File.separator) + 1);
										String bookDataID = tmpFileName.lastIndexOf(".") < 0 ? tmpFileName
												: tmpFileName.substring(0,
														tmpFileName.lastIndexOf("."));
										GlobalSetting.bookDataID2FileID.put(bookDataID,
												fileID);

										checkDownload(context, apiResult, coverUrl,
												fileID);
									}
								});

							}
						}
					}).start();
				}

				// 登入token
				else if (trustedPage && message.startsWith("token:")) {
					// The token is everything after the first colon, which for the "token:" prefix
					// is the rest of the message.
					GlobalSetting.loginToken = message.substring(message
							.indexOf(":") + 1); // 取得token
					// Once logged in, later token alerts only replace the token and skip the user
					// fetch.
					if (!GlobalSetting.isLogIn) {
						new Thread(new Runnable() {

							public void run() {

								// 登入
								HashMap<String, String> tmpHeader = new HashMap<String, String>();
								tmpHeader.put("Authorization",
										GlobalSetting.loginToken);

								HttpClient client = new HttpClient(
										Config.HOST_URL + "api/User/current",
										tmpHeader);
								final String apiResult = client.getResult();

								try {
									JSONObject jsonObj = new JSONObject(apiResult);
									// getString throws JSONException for a missing key, which is
									// logged. Account may already be set when only "name" is
									// missing.
									GlobalSetting.Account = jsonObj
											.getString("id");
									GlobalSetting.UserName = jsonObj
											.getString("name");;
									// A "guest" account leaves isLogIn false, so the next token
									// alert fetches the user again.
									if (!GlobalSetting.Account.equals("guest")) {
										GlobalSetting.isLogIn = true;

										((MainActivity) context)
												.runOnUiThread(new Runnable() {
													// View changes must run on the UI thread. The cast
													// requires the context to be a MainActivity, or it
													// throws ClassCastException.
													public void run() {
														((MainActivity) context).logoutButton
																.setText(Utility
																		.getString(
																				"logout",
																				"登出"));
														((MainActivity) context).logoutButton
																.getIconView()
																.setBackground(
																		new BitmapDrawable(
																				null,
																				LoadAssetsImage
																						.loadBitmap("App"
																								+ File.separator
																								+ "mainButton"
																								+ File.separator
																								+ "logout.png")));
														// 設定註冊隱藏
														((MainActivity) context).registerButton
																.setVisibility(View.GONE);

														// 設定使用者名稱
														((MainActivity) context)
																.showName();
													}
												});
									}

								} catch (JSONException err) {
									DebugMessage.errorLog(TAG, "onJsAlert",
											"JSONException: " + err.toString());
								}
							}
						}).start();
					}
				} else if (message.startsWith("loginData:")) { // 登入資料: 密碼、教學雲的身分與班級
					try {
						// The JSON is everything after the first colon, and a malformed body
						// throws JSONException, which is logged.
						JSONObject loginData = new JSONObject(message.substring(message.indexOf(":") + 1));
						GlobalSetting.PassWord = loginData.optString("password");
						// The role is matched case-insensitively against the enum names. A missing
						// or unknown role leaves the previous login type in place.
						for (GlobalSetting.TeachingCloudLoginType type : GlobalSetting.TeachingCloudLoginType.values()) {
							if (type.name().equalsIgnoreCase(loginData.optString("role"))) {
								GlobalSetting.teachingCloudLoginType = type;
							}
						}
						// A missing classId is passed on as -1.
						GlobalSetting.setTeachingCloudClassID(loginData.optInt("classId", -1));
					} catch (JSONException err) {
						DebugMessage.errorLog(TAG, "onJsAlert", "JSONException: " + err.toString());
					}
				} else { // 如果內容不是網址標頭、token或loginData，就顯示對話窗
					// The dialog cannot be cancelled, so pressing OK is the only way to dismiss
					// it.
					AlertDialog.Builder b = new AlertDialog.Builder(context).setMessage(message)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											result.confirm();
										}
									}).setCancelable(false);
					b.create().show();
				}
				// Returning true marks the alert as handled, so WebView shows no dialog of its
				// own.
				result.cancel();
				return true;
			}
		});

	}

	/**
	 * Shows the spinner on page start, hides it on page finish, and intercepts mailto links.
	 */
	private class webViewClient extends WebViewClient {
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
			Log.e("url", " " + url);

			// This matches "mailto:" anywhere in the URL, and the text after it becomes the single
			// recipient.
			if (url.indexOf("mailto:") != -1) {
				String mailto = url.substring(
						url.indexOf("mailto:") + "mailto:".length(),
						url.length());

				final Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { mailto });

				// If no app can handle the intent, the exception is swallowed, and the link still
				// counts as handled.
				try {
					((Activity) context).startActivity(Intent.createChooser(
							emailIntent, "Send mail..."));
				} catch (android.content.ActivityNotFoundException ex) {

				}
				return true;
			}

			// Returning false lets the WebView load every non-mailto URL itself.
			return false;
		}
	}

	/**
	 * 若連結是可下載的電子書，則開始下載並傳回true，否則傳回false
	 * 
	 * @param context
	 * @param urlString
	 * @param coverUrl
	 * @param fileID
	 * @return
	 */
	public boolean checkDownload(Context context, String urlString,
			String coverUrl, String fileID) {
		// Code 2 means a downloadable e-book and 1 an option file; only 2 leads to a download.
		int downloadPosition = 0;
		String extension = ImportingBookOperation.getExtension(urlString);
		// With this flag set, only Config.FileExtension qualifies, and the other extensions are
		// not checked.
		if (Config.ignoreDownloadingBookExtensionName) {
			if (extension.equals(Config.FileExtension)) {
				downloadPosition = 2;
			}
		} else {
			// 處理電子書下載
			if (extension.equals(Config.FinalFileExtension)
					|| extension.equals(Config.FileExtension)
					|| extension.equals("aca")) {// 一般或wm電子書
				downloadPosition = 2;
			} else if (extension.equals(Config.OptionFileExtension)) {
				downloadPosition = 1;
			}
		}

		// Option files and unknown extensions both return false here.
		if ((urlString == null) || (downloadPosition != 2)) {
			return false;
		}

		final DownLoader downLoader = new DownLoader(context, urlString);
		// In synchronous mode, a URL already in the download queue, matched case-insensitively, is
		// not downloaded again.
		if (Config.eBookHubSynDownload) {
			boolean isDownloading = true;
			if ((DownloadQueue.downloadURLQueue != null)
					&& (DownloadQueue.downloadURLQueue.size() > 0)) {
				for (DownloadingBook downloadingBook : DownloadQueue.downloadURLQueue) {
					if (downloadingBook.getUrlPath().equalsIgnoreCase(urlString)) {
						isDownloading = false;
						break;
					}
				}
			}
			// For a URL already queued, only a toast is shown, and true is still returned.
			if (!isDownloading) {
				Toast.makeText(this.context, Utility.getString("fileDownloading","檔案下載中"),
						Toast.LENGTH_SHORT).show();
				return true;
			} else {
				// The book is queued under the most recently selected bookcase category before the
				// download starts. Offset download is used only when it is enabled and no temp
				// directory is created.
				ImportingBookOperation.insertIntoDownloadingQueue(urlString,
						GlobalSetting.latestSelectedBookCaseCategoryID,
						this.context, "", coverUrl);
				downLoader
						.downloadToSDCard(
								true,
								Config.isEnableOffsetDownload
										&& !Config.isCreateTempDirectoryOnDownloading,
								extension);
			}

		} else {
			// Without synchronous mode, the download starts with no queue check or queue entry.
			downLoader
					.downloadToSDCard(
							true,
							Config.isEnableOffsetDownload
									&& !Config.isCreateTempDirectoryOnDownloading,
							extension);
		}

		return true;
	}

}
