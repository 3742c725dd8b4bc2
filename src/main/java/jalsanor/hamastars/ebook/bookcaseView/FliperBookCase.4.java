package jalsanor.hamastars.ebook.bookcaseView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.SAXException;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.BookReadCount.CountController;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.BookListSAXParser;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.Loader;
import jalsanor.hamastars.ebook.Loader.Unzipper;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.Web.DownloadingBook;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class FliperBookCase extends Activity {
	private String returnUrl;
	ProgressDialog pd;
	/** 根目錄位置 */
	File RootDirectory;
	public static MovingBook movingBook;
	/** 所有書籍的資訊清單 */
	public static BookListXml bookList, MarkbookList;
	public Context activity;
	public RelativeLayout filperbookcase;
	MaterialView materialView;
	private boolean isAllsearch;
	public static Loader loader;
	private Unzipper unipper;
	public ArrayList<BookCache.BookXmlData> XmlList, XmlListBack;
	public Handler loadingThread;

	/** 存放BookCase容器物件的容器 */
	private ArrayList<BookCaseLayer> Layrlist;

	/** 存放每個分類的資訊物件的容器。 */
	private ArrayList<CategoryXmlData> categoryXmlDataList;

	/** 書架最上面存放marqueeLayout的 layout。 */
	private RelativeLayout topBarLayout;
	private MarqueeLayer marqueeLayout;
	public static Bundle offsetDownloadingBundle;

	public static Hashtable<String, ImgObjPackage> ImgObjDic = new Hashtable<String, ImgObjPackage>();
	public static boolean IsGoEzB_BookCase = false;

	private void setDecryptAESKey() {
		SharedPreferences sharedPreferences = activity.getSharedPreferences(Config.sharedPreferenceName,
				Context.MODE_PRIVATE);
		// An empty stored key is treated as missing and is fetched again through CipherUtility,
		// which reports back through loadingThread.
		if (!sharedPreferences.contains("cipherKey") || sharedPreferences.getString("cipherKey", "").length() == 0) {
			Log.d("FliperBookCase", "cipherKey not exist.");
			new CipherUtility().setAESKeyRunnable(loadingThread, sharedPreferences);
		} else {
			Log.d("FliperBookCase", "cipherKey is exist.");
			Config.AESKey = sharedPreferences.getString("cipherKey", "");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		DebugMessage.functionLog("FliperBookCase", "onNewIntent");
		Intent i = new Intent();
		Uri uri = null;
		String strUri = null;

		// The "importedFilePath" extra takes priority over EXTRA_STREAM, and EXTRA_STREAM takes
		// priority over the intent data.
		if (intent.getExtras() != null && intent.getExtras().containsKey("importedFilePath")) {
			strUri = intent.getExtras().getString("importedFilePath");
		} else {
			if (intent.getExtras() != null) {
				uri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
			}

			if (uri == null) {
				uri = intent.getData();
			}
			if (uri != null) {
				strUri = FileOperation.getRealPathFromURI(activity, uri);
			}
		}

		// Only paths longer than 11 characters are passed on as "uri"; shorter or missing paths
		// restart the bookcase without one.
		if (strUri != null && strUri.length() > 11) {
			Log.d("FliperBookCase", "onNewIntent uri = " + strUri);
			i.putExtra("uri", strUri);
		}

		i.setClass(this, FliperBookCase.class);

		// Instead of updating in place, the activity finishes and starts a fresh copy of itself
		// that carries the new extras.
		this.finish();

		startActivity(i);

	}

	/**
	 * 重建下載清單。
	 */
	private void reBuildDownloadQueue() {
		DebugMessage.functionLog("FliperBookCase", "reBuildDownloadQueue");
		SharedPreferences sharedPreferences = activity.getSharedPreferences(Config.sharedPreferenceName,
				Context.MODE_PRIVATE);
		if (!sharedPreferences.contains("DownloadQueue")) {
			Log.d("FliperBookCase", "FliperBookCase.reBuildDownloadQueue -> SharedPreferences not contains DownloadQueue.");
			return;
		}

		Set<String> downloadQueueSet = sharedPreferences.getStringSet("DownloadQueue", new HashSet<String>());
		Log.d("FliperBookCase", "SharedPreferences.downloadQueueSet.size = " + downloadQueueSet.size());
		if (downloadQueueSet.size() == 0) {
			Log.d("FliperBookCase", "FliperBookCase.reBuildDownloadQueue -> downloadQueueSet.size = 0.");
			return;
		}

		// The saved queue is restored only if no live queue exists yet. Either way, the stored key
		// is removed afterwards, so the saved entries are used at most once.
		if (DownloadQueue.downloadURLQueue == null || DownloadQueue.downloadURLQueue.size() == 0) {
			DownloadQueue.downloadURLQueue = new ArrayList<DownloadingBook>();
			DownLoader downloader = new DownLoader(activity);
			Iterator<String> iterator = downloadQueueSet.iterator();
			ArrayList<String> queueList = new ArrayList<String>();
			while (iterator.hasNext()) {
				queueList.add(iterator.next());
			}

			// The queue is rebuilt from the last set entry backwards. A HashSet has no defined
			// order, so the leading index written by onDestroy is not used to restore the original
			// queue order.
			for (int i = queueList.size() - 1; i >= 0; i--) {
				String queueData = queueList.get(i);
				String strData[] = queueData.split(";");
				Log.d("FliperBookCase", "queueData = " + queueData);
				// Entries follow the onDestroy format
				// "index;urlPath;categoryFolderName;downloadOffset;totalSize". Entries with fewer
				// than five fields are skipped without notice.
				if (strData.length >= 5) {
					try {
						// An entry is resumed only when its offset differs from its total size, or
						// when the offset is zero or negative. For example, offset 4096 with total
						// 4096 is treated as finished and dropped, while 0;0 is kept so the
						// download starts over.
						if (Integer.parseInt(strData[3]) != Integer.parseInt(strData[4])
								|| (Integer.parseInt(strData[3]) <= 0)) {
							DownloadingBook downBook = new DownloadingBook(strData[1], strData[2], "");
							downBook.setDownloadThread(downloader.new MyDownloadThread(Integer.parseInt(strData[3]),
									Integer.parseInt(strData[4]), downBook.getUrlPath()));
							DownloadQueue.downloadURLQueue.add(downBook);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The key is cleared even when nothing was restored, so a stale queue is not replayed on a
		// later start.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("DownloadQueue");
		editor.commit();
	}

	private void initialLCdecrypt() {
		InputStream input = Config.lcde.get_path_content_inputstream("play-list.txt");
		if (input == null) {
			Log.i("FliperBookCase", "play-list.txt not found");
		} else {
			try {
				DataInputStream dataInputStream = new DataInputStream(input);
				BufferedReader reader = new BufferedReader(new InputStreamReader(dataInputStream));
				String str1;
				while ((str1 = reader.readLine()) != null) {
					// Each play-list line must hold at least three tab-separated fields. A shorter
					// line throws, and the outer catch then stops reading the remaining lines.
					StringTokenizer str = new StringTokenizer(str1, "\t");
					Log.i("FliperBookCase", "title:" + str.nextToken() + " cover_jpg:" + str.nextToken() + " singer:"
							+ str.nextToken());
				}
				dataInputStream.close();
			} catch (Exception e) {
				Log.e("FliperBookCase", "Error: " + e.getMessage());
			}
		}
	}

	/**
	 * 刪除所有書籍。
	 */
	public void deleteAllBooks() {
		DebugMessage.functionLog("FliperBookCase", "deleteAllBooks");
		SharedPreferences sharedPreferences = activity.getSharedPreferences(Config.sharedPreferenceName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("DownloadQueue");
		editor.commit();
		// Deleting all books clears the saved queue, both database tables, the in-memory queue and
		// the whole root folder. The in-memory queue is cleared only if it exists.
		SellingDataOperator.Books.truncate(GlobalSetting.dataOpenHelper);
		SellingDataOperator.Category.truncate(GlobalSetting.dataOpenHelper);
		if (DownloadQueue.downloadURLQueue != null) {
			DownloadQueue.downloadURLQueue.clear();
		}
		FileOperation.delFolder(Config.SDCardRoot + "/" + Config.ModifyRootDirectoryPath);
	}

	@Override
	public void onResume() {
		super.onResume();
		GlobalSetting.isAppGoBackground = false;
		GlobalSetting.currentActivity = this;
	}

	@Override
	public void onPause() {
		Log.d("FliperBookCase", "onPause");
		GlobalSetting.currentActivity = null;
		GlobalSetting.isAppGoBackground = true;
		if (unipper != null && unipper.progressDialog != null)
			unipper.progressDialog.dismiss();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.d("FliperBookCase", "onDestroy");
		IsGoEzB_BookCase = false;
		SharedPreferences sharedPreferences = activity.getSharedPreferences(Config.sharedPreferenceName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Progress is saved only when offset download is enabled and no temporary directory is
		// used. In every other configuration, any stored queue is removed instead.
		if (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading) {
			Log.d("FliperBookCase", "Offset download is enable.");
			if (DownloadQueue.downloadURLQueue != null) {
				if (DownloadQueue.downloadURLQueue.size() > 0) {
					// curIndex marks the download the bundle reports as currently running. That
					// entry is neither paused nor saved; -1 means every entry is paused and saved.
					int curIndex = -1;
					if (offsetDownloadingBundle != null && offsetDownloadingBundle.containsKey("DownloadingQueuePosition")) {
						curIndex = offsetDownloadingBundle.getInt("DownloadingQueuePosition");
						// The bundle is consumed here so a later destroy does not skip the same
						// position again.
						offsetDownloadingBundle = null;
					}
					Set<String> downloadQueueSet = new HashSet<String>();
					// All threads are paused in a first pass, before any offsets are read in the
					// second pass. This ordering lets each saved offset reflect a stopped thread.
					for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++) {
						Thread downloadingThread = DownloadQueue.downloadURLQueue.get(i).getDownloadThread();
						if (downloadingThread != null && downloadingThread instanceof DownLoader.MyDownloadThread
								&& i != curIndex)
							((DownLoader.MyDownloadThread) downloadingThread).pause();
					}
					for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++) {
						if (i != curIndex) {
							String categoryFolderName = DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName();
							String urlPath = DownloadQueue.downloadURLQueue.get(i).getUrlPath();
							// If an entry has no MyDownloadThread, it is saved as "0;0".
							// reBuildDownloadQueue then treats it as a fresh download because the
							// offset is not positive.
							int downloadOffset = 0, totalSize = 0;
							Thread downloadingThread = DownloadQueue.downloadURLQueue.get(i).getDownloadThread();
							if (downloadingThread != null && downloadingThread instanceof DownLoader.MyDownloadThread) {
								DownLoader.MyDownloadThread downLoaderThread = (DownLoader.MyDownloadThread) downloadingThread;
								downloadOffset = downLoaderThread.getDownloadOffset();
								totalSize = downLoaderThread.getTotalSize();
							}
							String downloadingData = i + ";" + urlPath + ";" + categoryFolderName + ";" + downloadOffset
									+ ";" + totalSize;
							Log.d("FliperBookCase", "paused queue data = " + downloadingData);
							downloadQueueSet.add(downloadingData);
						}
					}
					editor.putStringSet("DownloadQueue", downloadQueueSet);
					editor.commit();
				} else {
					Log.d("FliperBookCase", "DownloadQueue is empty.");
					// An empty set is stored rather than removing the key. reBuildDownloadQueue
					// then returns early on size 0 and leaves the key in place.
					editor.putStringSet("DownloadQueue", new HashSet<String>());
					editor.commit();
				}
			} else {
				Log.d("FliperBookCase", "DownloadQueue is null.");
			}
		} else {
			Log.d("FliperBookCase", "Offset download is disable.");
			if (sharedPreferences.contains("DownloadQueue")) {
				editor.remove("DownloadQueue");
				editor.commit();
			}
		}

		if (pd != null)
			pd.dismiss();

		super.onDestroy();
		GlobalSetting.preStateTime = System.nanoTime();
	}

	/* 按下後退鍵的觸發事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event != null && keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key first closes an open materialView or newBookV2 overlay and stops there.
			// Only when neither is visible does it leave the bookcase.
			if (materialView != null && materialView.getVisibility() == View.VISIBLE) {
				materialView.setVisibility(View.GONE);
				return true;
			} else if (GlobalSetting.newBookV2 != null && GlobalSetting.newBookV2.getVisibility() == View.VISIBLE) {
				GlobalSetting.newBookV2.setVisibility(View.GONE);
				return true;
			} else if (!Config.isEBag && !this.getPackageName().equals("TWTalent.eBook") && GlobalSetting.isLogIn
					&& Config.bookCountEnable) {
				CountController controller = new CountController((Context) activity);
				controller.clientServerWithoutResetLogin.start();
			}
			// The image cache is static, so it is cleared explicitly before finishing. Otherwise
			// it would outlive this activity.
			ImgObjDic.clear();
			((Activity) activity).setResult(RESULT_OK);
			finish(); // 結束目前的Activity
			System.gc();

			// After finishing, the app opens returnUrl if one is set. Any failure to open it is
			// ignored.
			if (returnUrl != null) {
				Log.d("FliperBookCase", "onKeyDown in FliperBookCase returnUrl = " + returnUrl);
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(returnUrl));
					startActivity(intent);
				} catch (Exception e) {

				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Initialization runs after any permission result, whatever the grant outcome.
		ini();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("FliperBookCase", "onConfigurationChanged");
		// The screen size is read again after rotation because the moving book and the bookcase
		// are rebuilt from these values.
		Config.ScreenWidth = Utility.getScreenSize(activity)[0];
		Config.ScreenHeight = Utility.getScreenSize(activity)[1];
		if (Config.bookCaseNormalViewEnable) {
			if (movingBook != null) {
				movingBook.removeAllViews();
				filperbookcase.removeView(movingBook);
				movingBook = null;
			}
			// The old MovingBook is removed from the layout before a new one is created, so only
			// one is ever attached.
			movingBook = new MovingBook(this.activity);
			filperbookcase.addView(movingBook);
		}
		if (materialView != null) {
			materialView.onConfigurationChanged(newConfig, Config.ScreenWidth, Config.ScreenHeight);
		}
		reBuildBookCase(false, "");
	}

	public void reFreshAllBook() {
		// The lists are cleared before reloading so that books are not listed twice.
		XmlList.clear();
		categoryXmlDataList.clear();
		reloadAllBook();
		initialBook();
	}

	public void loadBookList() {
		if (Config.isEBagCombineEBook && Config.isEBagInBookMark) {
			bookList = new BookListXml(RootDirectory.toString() + "/" + "booklist.dat");
			Log.d("eBagBookList", "isEBagInBookMark =>  BookList = new BookListXml(" + RootDirectory.toString() + "/"
					+ "booklist.dat)");
		} else {
			if (Config.isEBagCombineEBook && !Config.isEBagInBookMark) {
				String eBagXmlPath = Config.SDCardRoot.toString() + "/" + Config.ModifyRootDirectoryPath.toString() + "/"
						+ Config.ElectronicBookmarks + "/" + "booklist.dat";
				MarkbookList = new BookListXml(eBagXmlPath);
				Log.d("eBagBookList", "BookList = new BookListXml(" + eBagXmlPath + ")");
			}
			if (Config.isBookCategory) { // 是否分類
				// In all-search mode the root booklist.xml is parsed into XmlListBack, and
				// bookList is not reassigned. A parse or IO failure only logs, leaving XmlListBack
				// partly filled.
				if (isAllsearch) {
					Log.d("FliperBookCase", "FliperBookCase.loadBookList isAllsearch = " + isAllsearch
							+ ", load root xml(booklist.xml)");
					try {
						InputStream is = new FileInputStream(
								Config.SDCardRoot.getAbsoluteFile() + "/" + Config.ModifyRootDirectoryPath + "/booklist.xml");
						BookListSAXParser parser1 = new BookListSAXParser();
						SAXParserFactory.newInstance().newSAXParser().parse(is, parser1);
						ArrayList<HashMap<String, String>> list1 = parser1.bookList;

						for (int i = 0; i < list1.size(); i++) {
							HashMap<String, String> book = list1.get(i);
							// Every entry must have FilePath, BookName, Author, Outline and
							// Introduction. A missing field throws a NullPointerException, which
							// none of these catch clauses handles.
							String path1 = book.get("FilePath").toString();
							BookCache.BookXmlData data = new BookCache.BookXmlData();
							data.FilePath = path1;
							data.BookName = book.get("BookName").toString();
							data.Author = book.get("Author").toString();
							data.Outline = book.get("Outline").toString();
							data.Introduction = book.get("Introduction").toString();
							XmlListBack.add(data);
							Log.d("FliperBookCase", "FliperBookCase.loadBookList backup path = " + path1);
						}
						list1.clear();
					} catch (ParserConfigurationException e) {
						Log.e("FliperBookCase",
								"load isAllsearch booklist.xml failed. ParserConfigurationException\n" + e.toString());
					} catch (SAXException e) {
						Log.e("FliperBookCase", "load isAllsearch booklist.xml failed. SAXException\n" + e.toString());
					} catch (IOException e) {
						Log.e("FliperBookCase", "load isAllsearch booklist.xml failed. IOException\n" + e.toString());
					}
				} else {
					// 讀取booklist顯示書籍
					bookList = new BookListXml(RootDirectory.toString() + "/" + "booklist.dat");
				}
				Log.d("isBookCategory", "BookList:" + RootDirectory.toString() + "/" + "booklist.dat");
			} else {
				// 讀取booklist顯示書籍
				bookList = new BookListXml(RootDirectory.toString() + "/" + "booklist.dat");
				Log.d("0221", "loadBookList() BookList:" + RootDirectory.toString() + "/" + "booklist.dat");
				Log.d("isBookCategory", "BookList:" + RootDirectory.toString() + "/" + "booklist.dat");
			}
		}
	}

	/**
	 * 上方及下方的背景底色。
	 */
	public void changeBackgroundType() {
		try {
			// The type1 bar image serves as a probe. If it is absent from the assets, backgrounds
			// are not changed at all.
			Config.assetManager.open(
					"drawable" + File.separator + "bookcaseBg" + File.separator + "type" + 1 + File.separator + "bar.jpg");
		} catch (IOException e) {
			return;
		}
		SharedPreferences sharedPreferences = getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
		// The style defaults to 1 when nothing is saved, matching the probed type1 folder.
		int backgroundStyle = sharedPreferences.getInt("bookCaseBackgroundStyle", 1);
		String pathTopBg = "bookcaseBg" + File.separator + "type" + Integer.toString(backgroundStyle) + File.separator
				+ "bar.jpg";

		topBarLayout.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap(pathTopBg)));

		for (int i = 0; i < Layrlist.size(); i++) {
			Layrlist.get(i).changeBackgroundType();
		}
		if (Config.isMarqueeEnable) {
			marqueeLayout.changeBackgroundType();
		}
	}
}
