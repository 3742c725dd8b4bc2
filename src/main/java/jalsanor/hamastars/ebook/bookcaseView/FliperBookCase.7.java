package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import javax.xml.parsers.SAXParser;
import org.xml.sax.SAXException;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.EventFunction.FlingBookCaseEventFunction;
import jalsanor.hamastars.ebook.GoEzB.Controller.IndexCreator;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.SaxXmlParser;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class FliperBookCase extends Activity
{
	public static ScrollView ScrollByBookImage;
	public static BookCache  bookCache;
	public static int        logoBarHeight = 43;

	File[] file;
	File   RootDirectory;

	public Context   activity;
	SAXParser        SaxParser;
	SaxXmlParser     saxHandler;

	private ViewFlipper flipper;
	private ArrayList<BookCaseLayer> Layrlist;

	//=========================================BookList=================================================
	public void buildBookCase()
	{
		layerBookNum = Config.ScreenWidth / (bookCache.bookHeight + bookCache.imageGap * 2);
		prepareLayer = XmlList.size() / layerBookNum + 1;
		//一定要看到兩頁
		if(prepareLayer < 7)
			prepareLayer = 7;

		if(fliperEnable == true)
		{
			totalCase = XmlList.size() / (layerBookNum * 7);
			if(XmlList.size() % (layerBookNum * 7) != 0)
				totalCase++;
		}
		else
		{
			totalCase = XmlList.size() / (layerBookNum * prepareLayer);
			if(XmlList.size() % (layerBookNum * prepareLayer) != 0)
				totalCase++;
		}

		if (totalCase < 1)
			totalCase = 1;

		Log.d("FliperBookCase", "totalCase = "+totalCase);
		Layrlist.clear();

		//一般書櫃(可flingEvent翻頁)
		//若是由xml設定成無法使用的話則不畫出來
		if(Config.bookCaseNormalViewEnable == true)
		{
			flipper.removeAllViews();
			ScrollView layer = null;

			for (int index = 0; index < totalCase; index++)
			{
				layer = initialBookcase("");
				flipper.addView(layer);

				layer.setOnTouchListener(new FlingBookCaseEventFunction(activity));
			}
		}

		//置入一次詳細模式
		flipperDetail.removeAllViews();

		ScrollByBookImage = initialBookDetail(false, "");

		//--------------------------------------設定版面高度--------------------------------------
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		//添加上margin
		llp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		llp.topMargin = logoBarHeight;
		llp.bottomMargin = llp.topMargin/2;

		RelativeLayout layout = new RelativeLayout(activity);
		layout.addView(ScrollByBookImage, llp);
		flipperDetail.addView(layout);

		initialBook();
		//設定背景方式
		changeBackgroundType();
	}

	//==============================================================================================
	private void setWebPageUrl()
	{
		if (Config.loginAtBegin == true)
		{
			//若沒有啟用web api就要自動組網頁url
			if (Config.isWebAPIEnabled == false)
			{
				String defaultBookstoreUrl = Config.bookstoreUrl;

				//未設定書店網頁，使用預設
				if (Config.bookstoreUrl.equals(""))
					defaultBookstoreUrl = Config.HOST_URL + "PhoneWeb/BookBox.aspx";

				//設定Title的名稱
				GlobalSetting.bookCaseTitleName = Utility.getString("bookStoreMsg", "書店");
				//組webpage url,將登入資訊帶上去
				Config.webpageUrl = Config.HOST_URL + "singlesignon.aspx?UserID=" + GlobalSetting.Account
						+ "&sPWD=" + CipherUtility.getEncodePassword(GlobalSetting.PassWord) + "&ToURL=" + defaultBookstoreUrl;

				//加上dv參數
				String addMark   = "";
				String compare   = "ToURL";
				int    markIndex = 0;
				markIndex = Config.webpageUrl.indexOf("ToURL");

				String param_dv = Config.platForm == GlobalSetting.PlatForm.Phone ? "aph" : "apa";

				if (markIndex != -1)
				{
					String substr = Config.webpageUrl.substring(Config.webpageUrl.indexOf(compare) + compare.length());

					markIndex = substr.indexOf("?");

					if (markIndex != -1)
						addMark = "&dv=" + param_dv;
					else
						addMark = "?dv=" + param_dv;
				}
				else
				{
					markIndex = Config.webpageUrl.indexOf("?");

					if (markIndex != -1)
						addMark = "&dv=" + param_dv;
					else
						addMark = "?dv=" + param_dv;
				}
				Config.webpageUrl = Config.webpageUrl + addMark;

				if(Config.isSinglesignonEnable == true) {
					if (Config.PackageName.equals("ebook.chiying")){
						if(!Config.webpageUrl.contains("singlesignon"))
							Config.webpageUrl = Config.HOST_URL + "singlesignon.aspx?UserID=" + GlobalSetting.Account + "&sPWD=" + GlobalSetting.PassWord + "&ToURL=" + Config.webpageUrl;
					} else
					if(!Config.webpageUrl.contains("singlesignon"))
						Config.webpageUrl = Config.HOST_URL + "singlesignon.aspx?UserID=" + GlobalSetting.Account + "&sPWD=" + CipherUtility.getEncodePassword(GlobalSetting.PassWord) + "&ToURL=" + Config.webpageUrl;
				}


				//若啟動離線下載的設定則記錄正在下載的書位置
				if (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading
						&& DownloadQueue.downloadURLQueue != null && DownloadQueue.downloadURLQueue.size() > 0)
				{
					int downloadingIndex = -1;

					//找第一個未被暫停的下載
					for(int p = 0; p < DownloadQueue.downloadURLQueue.size(); ++p)
					{
						Thread t = DownloadQueue.downloadURLQueue.get(p).getDownloadThread();

						if(t == null)
							continue;

						if(!(t instanceof DownLoader.MyDownloadThread))
							continue;

						//已暫停的跳過
						if(((DownLoader.MyDownloadThread)t).isPause() == true)
							continue;

						downloadingIndex = p;
						break;
					}

					if(downloadingIndex > -1)
					{
						offsetDownloadingBundle = new Bundle();
						offsetDownloadingBundle.putInt("DownloadingQueuePosition", downloadingIndex);
					}
				}
			}
		}
		else
		if(Config.bookstoreUrl.equals(""))
		{
			Config.webpageUrl = Config.HOST_URL + "PhoneWeb/BookBox.aspx";
		}
		else
		{
			Config.webpageUrl = Config.bookstoreUrl;
		}

		if(Config.isUseGlobalSettingWebURL == true)
			GlobalSetting.webURL = Config.webpageUrl;
	}

	//------------------------------------------------------------------------------------------------

	public void createBook(String s) {
		DebugMessage.functionLog("FliperBookCase", "createBook");
		String keyStamp = String.valueOf("create" +System.nanoTime());

		String fileroot = Config.SDCardRoot + File.separator + Config.RootDirectoryPath + File.separator + keyStamp;
		File   file2 = new File(fileroot + File.separator + Config.ResourceDirectoryPath);

		if (!file2.exists()) {
			file2.mkdirs();
		}

		file2 = new File(fileroot + File.separator + Config.EmptyBook);

		if (!file2.exists()) {
			try {
				file2.createNewFile();
			} catch (IOException e) {
				Log.e("FliperBookCase", e.toString());
			}
		}

		file2 = new File(fileroot + File.separator + Config.isEditBook);

		if (!file2.exists()) {
			try {
				file2.createNewFile();
			} catch (IOException e) {
				Log.e("FliperBookCase", e.toString());
			}
		}

		GlobalSetting.newBookName = "";
		GlobalSetting.newBookAuthor = GlobalSetting.Account;
		GlobalSetting.newBookPurpose = "";
		GlobalSetting.newBookIntroduction = "";

		Config.setTargetDirectoryPath(Config.SDCardRoot + File.separator + Config.RootDirectoryPath + File.separator + keyStamp);
		copyEmptyBook(fileroot, s);

		((FliperBookCase) activity).loadBookList();
		((FliperBookCase) activity).reFreshAllBook();

		SellingBookData book = SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, fileroot);

		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		if (book != null)
		{
			bundle.putInt("bookID", book.getBookID());
		}

		intent.putExtras(bundle);
		intent.setClass(this, Main.class);
		startActivity(intent);
	}

	private void copyEmptyBook(String fileroot,String style) {
		IndexCreator.saveIndexXML(null);

		try {
			String index1 = "emptybook/"+style+"/01.jpg";
			String index2 = "emptybook/"+style+"/02.jpg";
			String index3 = "emptybook/"+style+"/03.jpg";

			copyFile(index1, fileroot + File.separator + Config.ResourceDirectoryPath + File.separator + "TitlePage.dat");
			copyFile(index1, fileroot + File.separator + Config.ResourceDirectoryPath + File.separator + "HomePage.dat");
			copyFile(index2, fileroot + File.separator + Config.ResourceDirectoryPath + File.separator + "InnerPage.dat");
			copyFile(index3, fileroot + File.separator + Config.ResourceDirectoryPath + File.separator + "EndPage.dat");
		} catch (Exception e) {
			Log.e("FliperBookCase", "copyEmptyBook = " + e.getMessage());
		}
	}

	private void copyFile(String fileName, String path) throws IOException {
		InputStream localInputStream = this.getAssets().open(fileName);
		OutputStream localOutputStream = new FileOutputStream(path);
		byte[] arrayOfByte = new byte[1024];
		while (true) {
			int i = localInputStream.read(arrayOfByte);
			if (i == -1)
				break;
			localOutputStream.write(arrayOfByte, 0, i);
		}
		localInputStream.close();
		localOutputStream.flush();
		localOutputStream.close();
	}

	//==============================================================================================
	//確認有沒有已經下載過
	private boolean isDownloadAlready(String targetFileName, String targetDirectoryName)
	{
		File directory = new File(targetDirectoryName);

		if(!(directory.exists() && directory.isDirectory() && directory.listFiles() !=  null))
			return false;

		File[] fileList = directory.listFiles();
		boolean  inThisFileName = false;

		for (File f : fileList)
		{
			if(f.getName().equals(targetFileName))
			{
				inThisFileName = true;
				break;
			}

			inThisFileName = isDownloadAlready(targetFileName, f.getAbsolutePath());

			if(inThisFileName)
				break;
		}

		return inThisFileName;
	}

	//==============================================================================================
	//==============================================================================================
	private ImageView conferenceButton ;
	private ImageView preConferenceButton ;

	public void setConferenceView()
	{
		if (GlobalSetting.conferenceBookCaseState == 0) {
			conferenceButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("now_data_off.png")));
			preConferenceButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("pre_data_on.png")));
		} else {
			conferenceButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("now_data_on.png")));
			preConferenceButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("pre_data_off.png")));
		}
	}

	private void startFliperBookCaseActivity()
	{
		Intent intent = new Intent();
		intent.setClass(activity, FliperBookCase.class);
		activity.startActivity(intent);
		((Activity) activity).finish();
	}

	//////////////////////////////////////////////////////////////////////////////////////
	private ImageView normalButton ;
	private ImageView detailButton ;

	public int categoryState = 0;
	public View.OnClickListener createBook;

	public void setCategoryView()
	{
		Log.d("FliperBookCase","setCategoryView categoryState = "+categoryState);

		if(categoryState == 0)// detail on
		{
			if(Config.bookCaseBarVersion.equals("1"))
			{
				if(normalButton != null&&detailButton != null)
				{
					normalButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("normaloff.png")));
					detailButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("detailon.png")));
				}
			}

			if(Config.bookCaseNormalViewEnable == true)
				flipper.setVisibility(View.INVISIBLE);

			flipperDetail.setVisibility(View.VISIBLE);
		}
		else// normal on
		{
			if(Config.bookCaseBarVersion.equals("1"))
			{
				if(normalButton != null&&detailButton != null)
				{
					normalButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("normalon.png")));
					detailButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("detailoff.png")));
				}
			}

			flipperDetail.setVisibility(View.INVISIBLE);

			if(Config.bookCaseNormalViewEnable == true)
				flipper.setVisibility(View.VISIBLE);

		}
	}

	private Animation inFromRightAnimation()
	{
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				+1.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private Animation outToRightAnimation()
	{
		Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				-1.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	private Animation inFromLeftAnimation()
	{
		Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				-1.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	private Animation outToLeftAnimation()
	{
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				+1.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}


	public ArrayList<BookCache.BookXmlData> XmlList;
	public ArrayList<BookCache.BookXmlData> XmlListBack;

	private void preLoadBookList()
	{
		DebugMessage.informationLog("FliperBookCase", "preLoadBookList", "BookNumber:" + bookList.BookNumber());

		for (int loadBookList_index = 0; loadBookList_index < bookList.BookNumber(); loadBookList_index++)
		{
			if (bookList.getBook(loadBookList_index) != null)
			{
				String localFilePath = bookList.getBook(loadBookList_index).FilePath;

				File dir = new File(localFilePath);

				if (!dir.exists())
				{
					bookList.RemoveBookByFilePath(localFilePath);
					continue;
				}

				boolean checkExist = false;

				for (int existIndex = 0; existIndex < XmlList.size(); existIndex++)
				{
					if (XmlList.get(existIndex) == null || XmlList.get(existIndex).FilePath == null)
						continue;

					if (XmlList.get(existIndex).FilePath.compareTo(localFilePath) == 0)
					{
						checkExist = true;
						break;
					}
				}

				if (checkExist)
					continue;

				appendBookToXmlList(localFilePath, bookList.getBook(loadBookList_index));
			}
		}

	}

	private void reloadAllBook()
	{
		DebugMessage.functionLog("FliperBookCase", "reloadAllBook");

		DebugMessage.informationLog("FliperBookCase", "reloadAllBook", "usesimpleBookListXML is false");
		DebugMessage.informationLog("FliperBookCase", "reloadAllBook", "RootDirectory: " + RootDirectory.getAbsolutePath());

		preLoadBookList();
		int max = 0;
		HashMap<Integer, BookCache.BookXmlData> temp = new HashMap<Integer, BookCache.BookXmlData>();
		if (RootDirectory.exists())
		{
			file = RootDirectory.listFiles();

			if(file == null)
			{
				Log.d("FliperBookCase","RootDirectory.listFiles() = null");
			}

			if (file != null)
			{
				for (int index = 0; index < file.length; index++)
				{
					BookCache.BookXmlData bookXmlData = null;

					String filePath = file[index].getAbsolutePath();

					if (!file[index].isDirectory())
					{
						continue;
					}

					boolean checkExist = false;

					for (int existIndex = 0; existIndex < XmlList.size(); existIndex++)
					{
						if (XmlList.get(existIndex).FilePath.compareTo(filePath) == 0)
						{
							checkExist = true;
							break;
						}
					}

					if (checkExist)
					{
						continue;
					}

					bookXmlData = new BookCache.BookXmlData();
					bookXmlData.FilePath = filePath;
					addAllInformation(filePath + File.separator + "index.dat", bookXmlData);
					addAllInformationConference(filePath + File.separator + "index2.dat", bookXmlData);


					bookList.AppendBook(bookXmlData);

					//putFirst 選項開時 新的下載的書會放在第一順位
					if(Config.downloadPutFirst == true)
						XmlList.add(0 , bookXmlData);
					else
					if(Config.bookCasePositionByIndex == true)
					{
						temp.put(bookXmlData.Position, bookXmlData);

						max = Math.max(bookXmlData.Position, max);

						Log.d("FliperBookCase", "bookXmlData.Position = "+bookXmlData.Position + "   max = "+ max);
					}
					else
					{
						XmlList.add(bookXmlData);
					}
				}

				if(Config.bookCasePositionByIndex == true)
				{

					for(int i=0;i<=max;i++)
					{
						try{
							if(temp.containsKey(i))
							{
								XmlList.add(temp.get(i));
								Log.d("FliperBookCase", "add to XmlList " + i + " " +temp.get(i).AttachName);
							}
							else
								Log.d("FliperBookCase", "no "+ i);
						}catch(Exception e)
						{
							Log.e("FliperBookCase", e.toString());
						}

					}

				}

			}
		}

		XmlListBack.clear();

		XmlListBack = (ArrayList) XmlList.clone();

	}



	private int layerBookNum;
	private int prepareLayer;
	private int totalCase;
	private boolean fliperEnable;

	private ViewFlipper flipperDetail;

	public static BookListXml bookList;


	public static Bundle offsetDownloadingBundle = null;

	private File[] reverseFileList(File[] list) {
		File[] out = new File[list.length];
		for (int i = 0; i < list.length; i++) {
			out[i] = list[list.length - 1 - i];
		}
		return out;
	}

	public String appendBookToXmlList(String localPath, BookCache.BookXmlData xml) {
		// add book to XmlList
		DebugMessage.informationLog("FliperBookCase", "appendBookToXmlList", "book " + xml.FilePath + " add to XmlList");
		XmlList.add(xml);
		return localPath;
	}

	public void addAllInformation(String path, BookCache.BookXmlData info) {
		// load index.dat
		Log.d("BOOKLIST", "book " + info.FilePath + " load info from index.dat");
		if(Config.isTellaraCipher == true)//若為加密狀態
		{

			String pathModify = path.substring(path.indexOf("mycp-data/")+10, path.indexOf(".dat")) + ".xml";

			Log.d("FliperBookCase", "path = " + pathModify);

			try
			{

				InputStream is = Config.lcde.get_path_content_inputstream(pathModify);
				SaxParser.parse(is, saxHandler);
				info.BookName = saxHandler.getBookName();
				info.Author = saxHandler.getBookAuthor();
				info.Outline = saxHandler.getBookPurpose();
				info.Introduction = saxHandler.getBookIntroduction();
				info.IsBookMark = saxHandler.getIsBookMark();

			}catch(Exception e)
			{
				Log.e("FliperBookCase", "addAllInformation error " + e.toString() +"\npath = " +pathModify);
			}

		}
		else
		{
			File file = new File(path);
			if (file.exists()) {


				try {

					SaxParser.parse(file, saxHandler);
				} catch (SAXException e) {
				} catch (IOException e) {
				}

				info.BookName = saxHandler.getBookName();
				info.Author = saxHandler.getBookAuthor();
				info.Outline = saxHandler.getBookPurpose();
				info.Introduction = saxHandler.getBookIntroduction();
				info.IsBookMark = saxHandler.getIsBookMark();
			} else {
				info.BookName = info.FilePath.substring(info.FilePath.lastIndexOf("/") + 1, info.FilePath.length());
				info.Author = "";
				info.Outline = "";
				info.Introduction = "";
				info.IsBookMark = false;
			}
		}
	}


}
