package jalsanor.hamastars.ebook.EventFunction;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import jalsanor.hamastars.ebook.BookCache.BookXmlData;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.Web.DownloadingBook;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * 書櫃上書本的事件: 刪除書本 / 下載壓縮檔, 以及書本封面的長按選項.
 * FliperBookCase 建立時以 new BookEventFunction(this) 設定目前的書櫃.
 */
public class BookEventFunction {
	final static String DEV = "BookEventFunction";
	static FliperBookCase activity;

	public BookEventFunction(FliperBookCase fliperBookCase) {
		activity = fliperBookCase;
	}

	/**
	 * 刪除書本 (資料夾連同內容, 或單一檔案)
	 * @param filePath 書本路徑
	 * @return 刪除成功 (路徑已不存在) 回傳 true, 路徑原本就不存在回傳 false
	 */
	public static boolean deleteBook(String filePath) {
		DebugMessage.informationLog(DEV, "deleteBook", "filePath=" + filePath);
		if (filePath == null || filePath.equals("")) {
			return false;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			return false;
		}
		deleteRecursively(file);
		return !file.exists();
	}

	/**
	 * 刪除書本下載時留在壓縮檔資料夾 (Config.ZipRootDirectoryPath) 的壓縮檔, 檔名為書本資料夾名稱
	 * 加上 FileExtension / OptionFileExtension / FinalFileExtension
	 * @return 有刪除任何一個檔案時回傳 true
	 */
	public static boolean deleteAPA(String filePath) {
		if (filePath == null || Config.ZipRootDirectoryPath == null) {
			return false;
		}
		String name = new File(filePath).getName();
		if (name.lastIndexOf('.') > 0) {
			name = name.substring(0, name.lastIndexOf('.'));
		}
		boolean deleted = false;
		String[] extensions = { Config.FileExtension, Config.OptionFileExtension, Config.FinalFileExtension };
		for (String ext : extensions) {
			if (ext == null || ext.equals("")) {
				continue;
			}
			File zipFile = new File(Config.ZipRootDirectoryPath, name + "." + ext);
			if (zipFile.exists() && zipFile.delete()) {
				DebugMessage.informationLog(DEV, "deleteAPA", "deleted " + zipFile.getAbsolutePath());
				deleted = true;
			}
		}
		return deleted;
	}

	private static void deleteRecursively(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursively(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * 書本封面長按: 選擇刪除這本書
	 */
	public static View.OnLongClickListener BookLongClickOption = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (activity == null || !(v.getTag() instanceof BookXmlData)) {
				return false;
			}
			showDeleteBookDialog((BookXmlData) v.getTag());
			return true;
		}
	};

	/**
	 * 下載中的書本長按: 詢問是否取消下載; 已下載完成的書本同一般書本, 可以刪除
	 */
	public static View.OnLongClickListener ProgressBookLongClickOption = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (activity == null || !(v.getTag() instanceof BookXmlData)) {
				return false;
			}
			final BookXmlData data = (BookXmlData) v.getTag();
			if (!data.isDownloading) {
				showDeleteBookDialog(data);
				return true;
			}
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
			alertDialog.setMessage(Utility.getString("cancelDownloadMsg", "取消下載此電子書?"));
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton(Utility.getString("yesMsg", "是"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					cancelDownload(data);
				}
			});
			alertDialog.setNegativeButton(Utility.getString("noMsg", "否"), null);
			alertDialog.show();
			return true;
		}
	};

	private static void showDeleteBookDialog(final BookXmlData data) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(data.BookName);
		builder.setMessage(Utility.getString("confirmDeleteMsg", "確定刪除"));
		builder.setPositiveButton(Utility.getString("deleteMsg", "刪除"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				removeBookFromBookcase(data);
			}
		});
		builder.setNegativeButton(Utility.getString("cancelMsg", "取消"), null);
		builder.show();
	}

	/**
	 * 刪除書本檔案與壓縮檔, 從書單 (booklist) 與資料庫移除後重新整理書櫃
	 */
	static void removeBookFromBookcase(BookXmlData data) {
		String filePath = data.FilePath;
		if (deleteBook(filePath)) {
			deleteAPA(filePath);
			if (FliperBookCase.bookList != null) {
				FliperBookCase.bookList.RemoveBookByFilePath(filePath);
			}
			if (FliperBookCase.bookCache != null) {
				FliperBookCase.bookCache.throwImage(data);
			}
			removeBookFromDataBase(filePath);
			Toast.makeText(activity, Utility.getString("deleteSuccessMsg", "刪除成功"), Toast.LENGTH_SHORT).show();
			activity.reFreshAllBook();
		} else {
			Toast.makeText(activity, Utility.getString("deleteFailMsg", "刪除失敗"), Toast.LENGTH_SHORT).show();
		}
	}

	private static void removeBookFromDataBase(String filePath) {
		if (GlobalSetting.dataOpenHelper == null) {
			return;
		}
		ArrayList<SellingBookData> books = SellingDataOperator.Books.lookupData(GlobalSetting.dataOpenHelper);
		if (books == null) {
			return;
		}
		for (SellingBookData book : books) {
			if (book.getFilePath() != null && book.getFilePath().equals(filePath)) {
				SellingDataOperator.Books.delete(GlobalSetting.dataOpenHelper, book.getBookID());
			}
		}
	}

	/**
	 * 取消下載: 停止下載, 移出下載佇列, 刪除下載到一半的檔案後重新整理書櫃
	 */
	static void cancelDownload(BookXmlData data) {
		String bookName = new File(data.FilePath).getName();
		if (DownloadQueue.downloadURLQueue != null) {
			synchronized (DownloadQueue.downloadURLQueue) {
				for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++) {
					DownloadingBook downloadingBook = DownloadQueue.downloadURLQueue.get(i);
					if (!downloadingBook.getBookFileName().equals(bookName)) {
						continue;
					}
					Thread thread = downloadingBook.getDownloadThread();
					if (thread instanceof DownLoader.MyDownloadThread) {
						if (((DownLoader.MyDownloadThread) thread).isFinish()) {
							Toast.makeText(activity, Utility.getString("eBookDownloadedDeleteLater", "電子書下載完成, 請稍後再刪除"),
									Toast.LENGTH_SHORT).show();
							return;
						}
						((DownLoader.MyDownloadThread) thread).pause();
					}
					DownloadQueue.downloadURLQueue.remove(i);
					break;
				}
			}
		}
		if (Config.ZipRootDirectoryPath != null) {
			File[] files = new File(Config.ZipRootDirectoryPath).listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.getName().startsWith(bookName)) {
						file.delete();
					}
				}
			}
		}
		deleteBook(data.FilePath);
		if (FliperBookCase.bookList != null) {
			FliperBookCase.bookList.RemoveBookByFilePath(data.FilePath);
		}
		activity.reFreshAllBook();
	}
}
