/*
 * Builds and caches bookshelf cover thumbnails, keyed by each book's FilePath in fastMap. The
 * constructor fixes the portrait thumbnail size from screen density and screen size, and swaps it
 * to get the landscape size. On a cache miss, getImage and throwImage load the book's icon through
 * LoadGraph or its title page through LoadTitlePage, then store the result; getImage first prefers
 * a downloaded cover for books in the AssignRead category. LoadTitlePage runs checkCoverFile
 * first, so a placeholder TitlePage.dat exists before it decodes in two passes: bounds first, then
 * pixels, with optional cipher decryption and down-sampling.
 */
package jalsanor.hamastars.ebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.CipherInputStream;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherInit;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.Web.DownloadingBook;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class BookCache {
	/**
	 * Metadata for one book. FilePath is both the fastMap key and the book folder whose title page
	 * is read. A non-empty ImageIconPath makes the loaders use that image instead of the title
	 * page. String fields start empty rather than null, and Date starts at "0".
	 */
	public static class BookXmlData {
		public boolean IsBookMark;
		public String BookID = "";
		public String FilePath = "";
		public String BookName = "";
		public String Author = "";
		public String Outline = "";
		public String RoomName = "";
		public String CategoryName = "";
		public String AttachName = "";
		public String Introduction = "";
		public String ImageIconPath = "";
		public String Date = "0";
		public String Cover = "";
		public String expiredDate = "";
		public int Position = 0;
		public String ParentBookCase = "";
		public boolean isDownloading = false;

		void BookCache() {
			IsBookMark = true;
		}

		/**
		 * @brief 將書本資訊顯示在Log中
		 */
		public void showBookDetailsByLog()
		{
			// Each line is tagged with DEV plus ".BookXmlData". IsBookMark, Position,
			// ParentBookCase and isDownloading are not logged.
			final String methodName = "showBookDetailsByLog";

			DebugMessage.functionLog(DEV + ".BookXmlData", methodName);

			DebugMessage.informationLog(DEV + ".BookXmlData", methodName, "BookID: "         + this.BookID);
			DebugMessage.informationLog(DEV + ".BookXmlData", methodName, "FilePath: "       + this.FilePath);
			DebugMessage.informationLog(DEV + ".BookXmlData", methodName, "BookName: "       + this.BookName);
			DebugMessage.informationLog(DEV + ".BookXmlData", methodName, "Author: "         + this.Author);
			DebugMessage.informationLog(DEV + ".BookXmlData", methodName, "Outline: "        + this.Outline);
			DebugMessage.informationLog(DEV + ".BookXmlData", methodName, "RoomName: "       + this.RoomName);
			DebugMessage.informationLog(DEV + ".BookXmlData", methodName, "CategoryName: "   + this.CategoryName);
			DebugMessage.informationLog(DEV + ".BookXmlData", methodName, "AttachName: "     + this.AttachName);
			DebugMessage.informationLog(DEV + ".BookXmlData", methodName, "Introduction: "   + this.Introduction);
			DebugMessage.informationLog(DEV + ".BookXmlData", methodName, "ImageIconPath: "  + this.ImageIconPath);
			DebugMessage.informationLog(DEV + ".BookXmlData", methodName, "Date: "           + this.Date);
			DebugMessage.informationLog(DEV + ".BookXmlData", methodName, "Cover: "          + this.Cover);
			DebugMessage.informationLog(DEV + ".BookXmlData", methodName, "expiredDate: "    + this.expiredDate);
		}
	}

	/**
	 * Static log tag, so the static LoadGraph can use it too.
	 */
	static String DEV = "BookCache";
	/**
	 * Placeholder values; the constructor always overwrites this and bookHeight with the portrait
	 * thumbnail size in pixels.
	 */
	public int bookWidth = 1;

	public int bookHeight = 1;

	/***===== 書櫃內須預留15px顯示均勻 =====***/
	public int imageGap = 15;

	/**
	 * Holds the cached thumbnail per book FilePath. A null value may be stored when loading
	 * failed; get still returns null for it, so the next call retries the load.
	 */
	public Map<String, Bitmap> fastMap = new HashMap<String, Bitmap>();

	/**
	 * Landscape thumbnail size: portrait height and width swapped. Used when the source image is
	 * wider than tall.
	 */
	public int bookWidth2,bookHeight2;//橫式時的大小
	public BookCache()
	{

		// Base sizes are in density-independent units, multiplied by the density scale and
		// truncated to int.
		float scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

		if (Config.isNewtonkids) {
			imageGap = (int)(10 * scaledRatio);
			bookWidth = (int) (74.4f * scaledRatio);
			bookHeight = (int)(99.600006f * scaledRatio);
		} else {
			imageGap = (int) (15 * scaledRatio);
			bookWidth = (int) (99.200005f * scaledRatio);
			bookHeight = (int)(132.8f * scaledRatio);
		}

		//書本高度不超過螢幕短邊扣除兩側間距
		int maxHeight = Math.min(bookHeight + (imageGap*2),Math.min(Config.ScreenWidth, Config.ScreenHeight));
		// The height is capped so that height plus a gap on each side fits the screen's short
		// side. Example without Newtonkids at ratio 2.0: gap 30, width 198, height 265. On a
		// 720x1280 screen, min(325, 720) - 60 = 265, so nothing changes. With a 300px short side,
		// min(325, 300) - 60 = 240.
		maxHeight -= imageGap*2;

		// Keeps the original aspect ratio with integer division, e.g. 240 * 198 / 265 = 179.
		int maxWidth = maxHeight * bookWidth / bookHeight;

		bookHeight = maxHeight;
		bookWidth = maxWidth;

		// Continuing the example, the landscape size becomes 240 wide by 179 high.
		bookWidth2 = bookHeight;
		bookHeight2 = bookWidth;
	}

	/**
	 * Returns the book's thumbnail at bookWidth x bookHeight, or at the landscape size for wide
	 * covers. It may return null if every source fails.
	 */
	public Bitmap getImage(BookXmlData pBook) {
		Bitmap image = null;
		try
		{
			SellingCategoryData category = null;
			ArrayList<SellingBookData> bookDatas = null;
			// The AssignRead lookup is skipped while editing books or in Newtonkids mode.
			// bookDatas then stays null, isContain stays false, and only fastMap and the loaders
			// are used.
			if(!GlobalSetting.isEditBook && !Config.isNewtonkids) {
				category = SellingDataOperator.Category.getCategoryByCategoryType(
						GlobalSetting.dataOpenHelper,
						"AssignRead");

				if (category != null) {
					bookDatas = SellingDataOperator.Books.lookupData(GlobalSetting.dataOpenHelper, category.getCategoryID());
				}
			}
			SellingBookData data = null;
			boolean isContain = false;
			if(bookDatas != null) {
				// Matching compares last path segments. A book matches when the stored entry's
				// file name contains this book's file name, and the first match in list order
				// wins.
				String bookName = pBook.FilePath.substring(pBook.FilePath.lastIndexOf(File.separator)+1);
				for (int i = 0; i < bookDatas.size(); i++) {
					data = bookDatas.get(i);

					if(data.getFilePath().substring(data.getFilePath().lastIndexOf(File.separator)+1).contains(bookName)){
						isContain = true;
						break;
					}
				}
			}

			if(isContain) {
				String fileName = data.getCover().replace("http://", "");
				fileName = fileName.substring(fileName.indexOf('/')+1).replace('/', '-');

				String imageCachePath = Config.SDCardRoot
						+ File.separator + Config.ModifyRootDirectoryPath
						+ File.separator + "imagecache"
						+ File.separator + fileName;
				// For matched books the file is read and scaled on every call, and a successful
				// result is not put into fastMap.
				image = BitmapOperation.getBitMap(imageCachePath);

				if(image != null)
				{
					//取得的資源為橫式狀況
					if(image.getWidth() > image.getHeight()){
						// Wider-than-tall covers use the swapped landscape size; others use the
						// portrait size.
						image = BitmapOperation.createScaledBitmap(image, bookWidth2, bookHeight2, true);
					}else{
						image = BitmapOperation.createScaledBitmap(image, bookWidth, bookHeight, true);
					}
				}			
			}else{
				image = fastMap.get(pBook.FilePath);
			}
		}
		catch(Exception ex)
		{
			// Any failure in the lookup or cache read is only logged. Execution falls through to
			// the fallback below with whatever image was reached, possibly null.
			DebugMessage.errorLog(DEV, "getImage", "Exception: " + ex.toString());
		}

		// Fallback: an icon path takes priority over the title page. The result, even null, is
		// stored under FilePath.
		if (image == null) {
			if (pBook.ImageIconPath != null && pBook.ImageIconPath.length() != 0) {
				image = LoadGraph(pBook.ImageIconPath, bookWidth, bookHeight);
			}
			else
			{
				image = LoadTitlePage(pBook.FilePath, bookWidth, bookHeight);
			}
			fastMap.put(pBook.FilePath, image);
		}

		return image;
	}

	/**
	 * Same miss-and-load path as getImage's fallback, but it returns nothing. It only fills
	 * fastMap ahead of use and skips the AssignRead check.
	 */
	public void throwImage(BookXmlData pBook) {
		Log.d(DEV, DEV + ".throwImage path = " + pBook.FilePath);
		Bitmap image = null;
		image = fastMap.get(pBook.FilePath);

		if (image == null) {
			if (pBook.ImageIconPath != null && pBook.ImageIconPath.length() != 0) {
				image = LoadGraph(pBook.ImageIconPath, bookWidth, bookHeight);
			}
			else
			{
				image = LoadTitlePage(pBook.FilePath, bookWidth, bookHeight);
			}
			fastMap.put(pBook.FilePath, image);
		}
	}

	/**
	 * Drops all cached thumbnails; later getImage calls reload them from disk.
	 */
	public void Clear() {
		
		fastMap.clear();
	}

	public void updateTitleImage(BookXmlData pBook) {

		// Refreshes only books already cached. It always reloads the title page, even for books
		// whose entry came from ImageIconPath.
		if(fastMap != null && fastMap.containsKey(pBook.FilePath))
		{
			Log.e(DEV, "update Title Image :"+pBook.FilePath);
			Bitmap image = LoadTitlePage(pBook.FilePath, bookWidth, bookHeight);
			fastMap.put(pBook.FilePath, image);
		}
	}

	/**
	 * Ensures the book folder has a cover file. If neither TitlePage.dat nor TitlePage.jpg exists
	 * under the resource directory, it writes a placeholder image into TitlePage.dat.
	 */
	private void checkCoverFile(String filePath){
			File resource = new File(filePath + File.separator + Config.ResourceDirectoryPath);
			File file = new File(filePath + File.separator + Config.ResourceDirectoryPath + File.separator + "TitlePage.dat");
			File titlepage = new File(filePath + File.separator + Config.ResourceDirectoryPath + File.separator + "TitlePage.jpg");
			Log.d(DEV, DEV + ".checkCoverFile start, path = " + filePath);
			Log.d(DEV, DEV + ".checkCoverFile start, Resource path = " + resource.getAbsolutePath());
			boolean downloading = false;
			// A book still in the download queue is left untouched, so no placeholder is written
			// while its files arrive. Matching compares the last path segment case-insensitively.
			if(DownloadQueue.downloadURLQueue != null) {
				String bookfilename = filePath.substring(filePath.lastIndexOf('/') + 1);
				for (DownloadingBook downloadingBook : DownloadQueue.downloadURLQueue) {
					if (downloadingBook.getBookFileName().equalsIgnoreCase(bookfilename)) {
						downloading = true;
						break;
					}
				}
			}

			if(downloading){
				Log.d(DEV, DEV + ".checkCoverFile " + filePath + " downloading");
				return ;
			}

			// An existing TitlePage.jpg alone is enough to skip writing a placeholder.
			if(!file.exists() && !titlepage.exists()) {

				if(!resource.exists()){
					resource.mkdirs();
				}
				File folder = new File(filePath);
				Bitmap cover = null;
				// Subdirectories are skipped. The first plain file, in listFiles order, whose
				// extension is pdf, doc/docx, xls/xlsx, ppt/pptx or mp4/mpg/wmv picks the matching
				// asset icon, and the scan stops there.
				for (File f : folder.listFiles()) {
					if (!f.isDirectory()) {
						Log.d(DEV, DEV + ".checkCoverFile AbsolutePath = " + f.getAbsolutePath());
						// if EBook not has TitlePage,set image of file
						if (f.getAbsolutePath().endsWith(".pdf")) {
							cover = LoadAssetsImage.loadBitmap("titlepage_pdf.png");
							break;
						}
						if (f.getAbsolutePath().endsWith(".doc") || f.getAbsolutePath().endsWith(".docx")) {
							cover = LoadAssetsImage.loadBitmap("titlepage_word.png");
							break;
						}
						if (f.getAbsolutePath().endsWith(".xls") || f.getAbsolutePath().endsWith(".xlsx")) {
							cover = LoadAssetsImage.loadBitmap("titlepage_xls.png");
							break;
						}
						if (f.getAbsolutePath().endsWith(".ppt") || f.getAbsolutePath().endsWith(".pptx")) {
							cover = LoadAssetsImage.loadBitmap("titlepage_ppt.png");
							break;
						}
						if (f.getAbsolutePath().endsWith(".mp4") || f.getAbsolutePath().endsWith(".mpg") || f.getAbsolutePath().endsWith(".wmv")) {
							cover = LoadAssetsImage.loadBitmap("titlepage_video.png");
							break;
						}
					}
				}
				// When no extension matched, the generic waiting image is used instead.
				if (!file.exists() && cover == null) {
					cover = LoadAssetsImage.loadBitmap("titlepage_waiting.png");
				}

				if (cover != null) {
					FileOutputStream fos = null;

					try {
						// The placeholder is JPEG data at quality 100, despite the .dat name;
						// LoadTitlePage reads it back from this file.
						fos = new FileOutputStream(file);
						cover.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
						Log.d(DEV, DEV + ".checkCoverFile save cover error " + e.getMessage());
					} finally {
						try {
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}


				} else {
					Log.d(DEV, DEV + ".checkCoverFile cover = null");
				}
			}
	}

	/** Opens the title page: through Config.lcde when the Tellara cipher is on, else from the file. */
	private InputStream openTitlePage(String desfileName, File file) throws IOException {
		if (Config.isTellaraCipher) {
			return Config.lcde.get_path_content_inputstream(desfileName);
		}
		return new BufferedInputStream(new FileInputStream(file));
	}

	/**
	 * Returns the title page scaled to pWidth x pHeight, or to bookWidth2 x bookHeight2 when the
	 * decoded image is wider than tall. Returns null when decoding fails or an IOException occurs.
	 */
	public Bitmap LoadTitlePage(String pPath, int pWidth, int pHeight) {
		Bitmap bitmap = null;
		try {
			// Must run before the file is opened, so that a missing title page is replaced by a
			// placeholder first.
			checkCoverFile(pPath);

			File file = new File(pPath
					+ File.separator + Config.ResourceDirectoryPath
					+ File.separator + "TitlePage.dat");
			InputStream is;
			BitmapFactory.Options opt = new BitmapFactory.Options();
			String desfileName = null;
			if (Config.isTellaraCipher) {
				desfileName = file.getAbsolutePath();
				// With the Tellara cipher the content path is the part after "mycp-data/" (10
				// characters) up to ".dat", plus ".jpg". For example, mycp-data/a/b/TitlePage.dat
				// becomes a/b/TitlePage.jpg.
				desfileName = desfileName.substring(desfileName.indexOf("mycp-data/")+10, desfileName.indexOf(".dat"))+".jpg";
				is = Config.lcde.get_path_content_inputstream(desfileName);
			} else {
				is = new BufferedInputStream(new FileInputStream(file));
			}
			// First pass reads only outWidth and outHeight. That pass consumes the stream, so it
			// is closed and reopened before the pixel decode.
			opt.inJustDecodeBounds = true;
			// RGB_565 remains set in opt, so it also applies to the later decodes that pass opt.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			BitmapFactory.decodeStream(is, null, opt);
			is.close();
			is = openTitlePage(desfileName, file);
			
			Log.d(DEV, "outHeight " + opt.outWidth + ", " + opt.outHeight + " send value:" + pWidth + " , " + pHeight + " dif book2:" + bookWidth2+ " , " + bookHeight2);

			// In this mode a landscape source is sampled against the landscape size and a portrait
			// source against pWidth x pHeight.
			if(Config.scaledTitlePageEnable){
				Log.i(DEV, "圖片縮放橫式直式 ");
				//取得的資源為橫式狀況
				if(opt.outWidth > opt.outHeight){
					if (opt.outHeight > bookHeight2 && opt.outWidth > bookWidth2) {
						// Calculate inSampleSize
						final int height = opt.outHeight;
						final int width = opt.outWidth;
						int inSampleSize = 1;

						// Caculate ratio of height and width to decide to compress how much times
						final int heightRatio = (int) ((double) height / (double) bookHeight2);
						final int widthRatio = (int) ((double) width / (double) bookWidth2);

						// Choose the smallest different
						inSampleSize = Math.min(heightRatio, widthRatio);
						opt.inJustDecodeBounds = false;
						opt.inSampleSize = inSampleSize;
						// With ciphering enabled the data is decrypted while decoding; otherwise
						// bitmap stays null and the plain decode below runs.
						if (Config.cipherEnable) {
							CipherInputStream cis = new CipherInputStream(is, CipherInit.getDeCipher());
							bitmap = BitmapFactory.decodeStream(cis, null, opt);
						}
						// If the cipher decode yields nothing, the stream is reopened and decoded
						// again as plain data.
						if (bitmap == null) {
							// The cipher attempt consumed the stream, so it is reopened before the
							// plain decode.
							if (Config.cipherEnable) {
								is.close();
								is = openTitlePage(desfileName, file);
							}
							bitmap = BitmapFactory.decodeStream(is, null, opt);
						}
					}
					else
					{
						//這邊convert an encrypted image

						if (Config.cipherEnable) {
							// When the source is not larger than the target in both dimensions, it
							// is decoded at full size without opt.
							CipherInputStream cis = new CipherInputStream(is, CipherInit.getDeCipher());
							bitmap = BitmapFactory.decodeStream(cis);
						}
						if (bitmap == null) {
							if (Config.cipherEnable) {
								is.close();
								is = openTitlePage(desfileName, file);
							}
							bitmap = BitmapFactory.decodeStream(is);
						}
					}
				}else{//直式狀況
					// Same sampling as the landscape case, but measured against the caller's
					// pWidth x pHeight.
					if (opt.outHeight > pHeight && opt.outWidth > pWidth) {
						// Calculate inSampleSize
						final int height = opt.outHeight;
						final int width = opt.outWidth;
						int inSampleSize = 1;

						// Caculate ratio of height and width to decide to compress how much times
						final int heightRatio = (int) ((double) height / (double) pHeight);
						final int widthRatio = (int) ((double) width / (double) pWidth);

						// Choose the smallest different
						inSampleSize = Math.min(heightRatio, widthRatio);
						opt.inJustDecodeBounds = false;
						opt.inSampleSize = inSampleSize;
						if (Config.cipherEnable) {
							CipherInputStream cis = new CipherInputStream(is, CipherInit.getDeCipher());
							bitmap = BitmapFactory.decodeStream(cis, null, opt);
						}
						if (bitmap == null) {
							if (Config.cipherEnable) {
								is.close();
								is = openTitlePage(desfileName, file);
							}
							bitmap = BitmapFactory.decodeStream(is, null, opt);
						}
					}
					else
					{
						//這邊convert an encrypted image

						if (Config.cipherEnable) {
							CipherInputStream cis = new CipherInputStream(is, CipherInit.getDeCipher());
							bitmap = BitmapFactory.decodeStream(cis);
						}
						if (bitmap == null) {
							if (Config.cipherEnable) {
								is.close();
								is = openTitlePage(desfileName, file);
							}
							bitmap = BitmapFactory.decodeStream(is);
						}
					}
				}
			}else {

				// Without title-page scaling the caller's size is the only sampling target,
				// whatever the source orientation.
				if (opt.outHeight > pHeight && opt.outWidth > pWidth) {
					// Calculate inSampleSize
					final int height = opt.outHeight;
					final int width = opt.outWidth;
					int inSampleSize = 1;

					// Caculate ratio of height and width to decide to compress how much times
					final int heightRatio = (int) ((double) height / (double) pHeight);
					final int widthRatio = (int) ((double) width / (double) pWidth);

					// Choose the smallest different
					inSampleSize = Math.min(heightRatio, widthRatio);
					opt.inJustDecodeBounds = false;
					opt.inSampleSize = inSampleSize;
					if (Config.cipherEnable) {
						CipherInputStream cis = new CipherInputStream(is, CipherInit.getDeCipher());
						// This cipher decode does not pass opt, so it decodes at full size; only
						// the plain fallback below applies inSampleSize.
						bitmap = BitmapFactory.decodeStream(cis);
						is.close();
					}else{
						// Without ciphering the stream is decoded as plain data below.
						bitmap = null;
					}
					if (bitmap == null) {
						is = openTitlePage(desfileName, file);
						bitmap = BitmapFactory.decodeStream(is, null, opt);

					}
				} else {
					//這邊convert an encrypted image

					if (Config.cipherEnable) {
						CipherInputStream cis = new CipherInputStream(is, CipherInit.getDeCipher());
						bitmap = BitmapFactory.decodeStream(cis);
						is.close();
					}else{
						bitmap = null;
					}
					if (bitmap == null) {
						is = openTitlePage(desfileName, file);
						bitmap = BitmapFactory.decodeStream(is);
					}
				}
			}
			// Closes whichever stream was opened last.
			is.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A null bitmap is returned as is; getImage and throwImage then store it in fastMap, where
		// it reads as a miss.
		if(bitmap == null){
			Log.d(DEV, "bitmap is null");
			return null;
		}
		Log.d(DEV, "圖片原始size " + bitmap.getWidth() + ", " + bitmap.getHeight());
		Log.d(DEV, "翻轉目標size " + pWidth + ", " + pHeight);
		//縮圖功能，如果不是正確的寬或是高，會進入翻轉判斷
		
		Bitmap scaledbmp;

		//需要顯示為橫式
		if(bitmap.getWidth() > bitmap.getHeight()){
			// The orientation of the decoded bitmap, not the requested size, decides the final
			// size. Scaling here is unfiltered.
			scaledbmp = Bitmap.createScaledBitmap(bitmap, bookWidth2, bookHeight2, false);//這邊需要做圖片轉換
		}else{//顯示為直式的狀況
			scaledbmp = Bitmap.createScaledBitmap(bitmap, pWidth, pHeight, false);
		}
		Log.d(DEV, "轉換後size " + scaledbmp.getWidth() + ", " + scaledbmp.getHeight());
		return scaledbmp;
	}

	/**
	 * Loads an arbitrary image file, such as a book icon, and scales it to exactly pWidth x
	 * pHeight. It uses the same bounds-then-decode passes as LoadTitlePage but no cipher
	 * decryption, and returns null on failure.
	 */
	public static Bitmap LoadGraph(String pPath, int pWidth, int pHeight) {
		Bitmap bitmap = null;
		File file = new File(pPath);
		try {
			// Making stream here
			InputStream is;
			BitmapFactory.Options opt = new BitmapFactory.Options();

			String desfileName ="";
			if (Config.isTellaraCipher) {
				desfileName = file.getAbsolutePath();
				// Same path derivation as in LoadTitlePage: text after "mycp-data/" up to ".dat",
				// with ".jpg" appended.
				desfileName = desfileName.substring(desfileName.indexOf("mycp-data/")+10, desfileName.indexOf(".dat"))+".jpg";
				is = (BufferedInputStream)Config.lcde.get_path_content_inputstream(desfileName);
			} else {
				is = new BufferedInputStream(new FileInputStream(file));
			}
			
			// The bounds pass consumes the stream, so the stream is closed and opened again before
			// the real decode.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, opt);
			is.close();
			if (Config.isTellaraCipher) {
				is = (BufferedInputStream)Config.lcde.get_path_content_inputstream(desfileName);
			}else{
				is = new BufferedInputStream(new FileInputStream(file));
			}

			// Down-sampling only applies when the source exceeds the target in both dimensions.
			// Example: 800x1000 against 100x132 gives min(800/100, 1000/132) = min(8, 7) = 7.
			if (opt.outHeight > pHeight && opt.outWidth > pWidth) {
				// Calculate inSampleSize
				// Caculate ratio of height and width to decide to compress how much times
				final int heightRatio = (int) ((double) opt.outHeight / (double) pHeight);
				final int widthRatio = (int) ((double) opt.outWidth / (double) pWidth);

				// Choose the smallest different
				final int inSampleSize = Math.min(heightRatio, widthRatio);
				opt.inJustDecodeBounds = false;
				opt.inSampleSize = inSampleSize;

				bitmap = BitmapFactory.decodeStream(is, null, opt);
			} else {
				bitmap = BitmapFactory.decodeStream(is);
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(bitmap != null){

			Log.d(DEV, "LoadGraph 圖片原始size " + bitmap.getWidth() + ", " + bitmap.getHeight());
			// Always stretched to the exact requested size with filtering, whatever the aspect
			// ratio of the source.
			bitmap = Bitmap.createScaledBitmap(bitmap, pWidth, pHeight, true);
			Log.d(DEV, "LoadGraph 轉換後size " + bitmap.getWidth() + ", " + bitmap.getHeight());
		}

		return bitmap;
	}	
}
