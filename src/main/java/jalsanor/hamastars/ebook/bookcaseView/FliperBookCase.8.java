package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import javax.xml.parsers.SAXParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.BookCache.BookXmlData;
import jalsanor.hamastars.ebook.EventFunction.BookEventFunction;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.Loader;
import jalsanor.hamastars.ebook.Loader.SaxXmlParserConference;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.Web.HttpClient;
import jalsanor.hamastars.ebook.Web.JSONOperation;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class FliperBookCase extends Activity
{
	private enum loadingThreadAction
	{
		DO_NOTHING,
		BUILD_BOOK_CASE,
		SHOW_PROGRESS_DIALOG,
		HIDE_PROGRESS_DIALOG,	
		REBUILD_BOOK_CASE_WITH_KEYWORD,
		SET_PROGRESS_DIALOG_MESSAGE,
		SET_PROGRESS_DIALOG_TITLE,
		START_INITIAL_DETAIL_THREAD,
		INITIAL_BOOK,
		CLEAN_ALL_BOOK,
		REQUEST_FLIPPER_DETAIL_LAYOUT,
		REBUILD_BOOK_CASE_WITHOUT_KEYWORD;
	}
	 
	private ViewFlipper flipperDetail;
	private ArrayList <BookCaseLayer> Layrlist;
	private int layerBookNum;
	private boolean bookMovable,bookLongClickable;
	private boolean isNewtonCase;
	public Context activity  = null;
	public int categoryState;
	public ArrayList <BookXmlData> XmlList;
	public static Loader loader = null;
	public static BookCache bookCache = null;
	public static HashMap <String,ImageView> bookState = null;
	SAXParser SaxParser;
	SaxXmlParserConference saxConferenceHandler;
	ProgressDialog pd;
	public Handler loadingThread = null; 

	String currentCategoryFolderName;

	   public void addAllInformationConference(String path,BookXmlData bookXmlData)
		{
			Log.d("BOOKLIST","book "+bookXmlData.FilePath+" load info from index2.dat");
			Log.d("BOOKLIST","path = "+path);
			File f = new File(path);
			if (f.exists())
			{
				
				try {
					SaxParser.parse(f, saxConferenceHandler);
				} catch (Exception e) {
					Log.d("BOOKLIST","e = "+e.getMessage());
				}
				bookXmlData.RoomName = saxConferenceHandler.getRoomName();
				bookXmlData.CategoryName = saxConferenceHandler.getCategoryName();
				bookXmlData.AttachName = saxConferenceHandler.getAttachName();
				bookXmlData.Position =saxConferenceHandler.getPosition();
				Log.d("BOOKLIST","bookXmlData.RoomName = "+bookXmlData.RoomName+"  bookXmlData.AttachName = "+bookXmlData.AttachName);
			}
			else
				Log.d("BOOKLIST","path = "+path+"   not exist");
		}

	//Places every book on the book case layers and in the detail view,
	//then checks the server for books that have newer content.
	public void initialBook()
	{
		DebugMessage.functionLog("FliperBookCase", "initialBook");
		this.cleanAllBook();

		
		// bookState maps book net IDs to their state icons. It is static, so it is cleared rather
		// than replaced when one already exists.
		if(bookState == null)
		{
			bookState = new HashMap<String,ImageView>();
		}
		else
		{
			bookState.clear();
		}
		
		// Books per layer is how many book widths (bookHeight plus a gap on each side) fit across
		// the screen, e.g. width 800, bookHeight 140, imageGap 10 gives 5. A zero result would
		// make the later division and modulo fail.
		this.layerBookNum = ((int)(Config.ScreenWidth/(bookCache.bookHeight+(bookCache.imageGap*2))));

		// The case has been cleaned and sized above, so returning here leaves an empty case.
		if(XmlList == null)
		{
			return;
		}
		
		// Pending downloads are only shown as books when they are not written to a temporary
		// directory first. While any download is queued, books cannot be moved.
		if(!Config.isCreateTempDirectoryOnDownloading)
		{
			if(DownloadQueue.downloadURLQueue != null)
			{
				Log.d("FliperBookCase","download queue size = "+DownloadQueue.downloadURLQueue.size());
				if(DownloadQueue.downloadURLQueue.size()>0)
					this.bookMovable=false;
				for(int i=0;i<DownloadQueue.downloadURLQueue.size();i++)
				{
					BookXmlData tBookXmlData = new BookXmlData();
					SellingCategoryData currentDetailViewCategory = SellingDataOperator.Category.getCategoryByCategoryFolderName(GlobalSetting.dataOpenHelper, DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName());
					// This local name hides the field of the same name; the field is what the slot
					// pairing below compares against.
					String currentCategoryFolderName = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID).getFoldName();
					if(Config.isMeetingHub)
					{
						tBookXmlData.FilePath = Config.BaseTargetDirectoryPath+File.separator+GlobalSetting.meetingRoomID+File.separator+currentCategoryFolderName+File.separator+DownloadQueue.downloadURLQueue.get(i).getBookFileName();
					}
					else
						tBookXmlData.FilePath = Config.SDCardRoot+File.separator+Config.RootDirectoryPath.substring(0, Config.RootDirectoryPath.lastIndexOf(File.separator)+1)+DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName()+File.separator+DownloadQueue.downloadURLQueue.get(i).getBookFileName();
					try 
					{
						// Queue file names may be URL-encoded; decoding makes the path match the
						// stored paths in the duplicate check.
						tBookXmlData.FilePath = URLDecoder.decode(tBookXmlData.FilePath, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					DebugMessage.informationLog("FliperBookCase", "initialBook", "downloading queue current url path = "+ DownloadQueue.downloadURLQueue.get(i).getUrlPath());
					DebugMessage.informationLog("FliperBookCase", "initialBook", "downloading book path = "+ tBookXmlData.FilePath);
					DebugMessage.informationLog("FliperBookCase", "initialBook", "downloading book category folder = "+ DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName());
					DebugMessage.informationLog("FliperBookCase", "initialBook", "current category folder = "+ currentDetailViewCategory.getFoldName());
					// Only downloads that belong to the selected book case category are added to
					// this list.
					if(currentDetailViewCategory.getFoldName().equalsIgnoreCase(currentCategoryFolderName))
					{
						boolean duplicate = false;
						// A queued book already in the list, by path with case ignored, is not
						// added twice.
						for (BookXmlData bookXmlData:XmlList)
						{
							if (bookXmlData.FilePath.equalsIgnoreCase(tBookXmlData.FilePath))
							{
								duplicate = true;
								break;
							}
						}
						
						if (!duplicate)
						{
							Log.d("FliperBookCase","downloadPutFirst = "+Config.downloadPutFirst);
							if(Config.downloadPutFirst)
								XmlList.add(0, tBookXmlData);
							else
								XmlList.add(tBookXmlData);
						}
					}
				}
			}
		}
		
		if (!Config.isNewtonkids)
		{
			this.writeBookIntoDataBase();
		}
		
		int nowShowBook = 0;
		for (int i = 0;i < XmlList.size();i++)
		{
			BookXmlData bookXmlData = XmlList.get(i);
			SellingBookData sbd = SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, bookXmlData.FilePath);
			boolean isAllowToShowBook = true;
			// With account filtering on, nowShowBook counts only the books this account may see,
			// so hidden books leave no gaps on the shelves. Because it is raised before use, the
			// first shown book lands at index 1, not 0.
			if (Config.isOpenBookWithAccountEnabled && !Config.isNewtonkids)	
			{
				// a book without a database record is shown
				if (sbd != null)
				{
					isAllowToShowBook = false;
					String temp = sbd.getOwners();
					String[] owners = temp.split(";");
					for (int k=0;k<owners.length;k++)
					{
						// A book is shown when the current account is one of its owners or the
						// owner list holds an empty entry, such as an empty owners string or a
						// stray ";".
						if((owners[k].equals(GlobalSetting.Account)) || (owners[k].equals("")))
						{
							isAllowToShowBook = true;
							break;
						}
					}
				}
				
				// counts the shown books, the current one included
				if (isAllowToShowBook)
					nowShowBook++;
			}
			else
			{
				// Without account filtering the slot index is simply the list index, so every book
				// keeps its position.
				nowShowBook = i;
			}
			
			if (!isAllowToShowBook)
			{
				continue;
			}
			
			// Row and slot of the book on the case, e.g. with 5 books per layer, nowShowBook 7
			// gives layer 1, slot 2.
			int a = (nowShowBook)/this.layerBookNum;
			int b = (nowShowBook)%this.layerBookNum;
			
			boolean isLoadingNormalView = true;
			// A Newton case shows the normal view only when categoryState is 1 and the detail view
			// only when it is 0.
			if ((this.isNewtonCase) && (categoryState != 1))
				isLoadingNormalView = false;
			
			//Create normal view book.
			if (Config.bookCaseNormalViewEnable && isLoadingNormalView)
			{
				if(Config.isCreateTempDirectoryOnDownloading)
				{
					Layrlist.get(a).createLink(bookXmlData, b,this.bookMovable, this.bookLongClickable,null,false,sbd);
				}
				else
				{
					if(DownloadQueue.downloadURLQueue != null)
					{
						if(Config.downloadPutFirst)
						{
							// With downloadPutFirst, queued books were inserted at the front one
							// at a time, so the last queue entry ends up first in the list; this
							// is why the queue is read from the end to pair a slot with its
							// download.
							if (nowShowBook < DownloadQueue.downloadURLQueue.size() 
									&& (DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1-nowShowBook).getCategoryFolderName()).equalsIgnoreCase(this.currentCategoryFolderName))
							{
								Layrlist.get(a).createLink(bookXmlData, b,this.bookMovable, this.bookLongClickable,DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1-nowShowBook).getDownloadThread(),true,sbd);
							}
							else
								Layrlist.get(a).createLink(bookXmlData, b,this.bookMovable, this.bookLongClickable,null,false,sbd);
						}
						else
						{
							// Without downloadPutFirst, queued books were appended, so only the
							// last queue-size slots can belong to a download.
							if(nowShowBook >= XmlList.size()-DownloadQueue.downloadURLQueue.size() 
									&& (DownloadQueue.downloadURLQueue.get(nowShowBook).getCategoryFolderName()).equalsIgnoreCase(this.currentCategoryFolderName))
							{
								Layrlist.get(a).createLink(bookXmlData, b,this.bookMovable, this.bookLongClickable,DownloadQueue.downloadURLQueue.get(nowShowBook).getDownloadThread(),true,sbd);
							}
							else
								Layrlist.get(a).createLink(bookXmlData, b,this.bookMovable, this.bookLongClickable,null,false,sbd);
						}
					}
					else
						Layrlist.get(a).createLink(bookXmlData, b,this.bookMovable, this.bookLongClickable,null,false,sbd);
				}
			}
			
			boolean loadDetailViewFlag = true;
			if ((this.isNewtonCase) && (categoryState != 0))
				loadDetailViewFlag = false;
			
			if (loadDetailViewFlag)
			{
				// The detail flipper's first child is expected to hold a RelativeLayout, then a
				// ScrollView, then a LinearLayout. Each BookCaseDetailView inside that
				// LinearLayout gets the book.
				RelativeLayout relLayout = (RelativeLayout)this.flipperDetail.getChildAt(0);
				ScrollView scrollView = (ScrollView)relLayout.getChildAt(0);
				LinearLayout desLinear = (LinearLayout)(scrollView.getChildAt(0));
				for (int k = 0;k< desLinear.getChildCount();k++)
				{
					if (desLinear.getChildAt(k) instanceof BookCaseDetailView)
					{
						if(Config.isCreateTempDirectoryOnDownloading)
						{
							((BookCaseDetailView)desLinear.getChildAt(k)).appendBook(bookXmlData,this.bookLongClickable,null,false);
						}
						else
						{
							if(DownloadQueue.downloadURLQueue != null)
							{
								if(Config.downloadPutFirst)
								{
									// The same queue-to-slot pairing as the normal view, so the
									// detail view row and the shelf book share one download
									// thread.
									if (nowShowBook < DownloadQueue.downloadURLQueue.size() 
											&& (DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1-nowShowBook).getCategoryFolderName()).equalsIgnoreCase(this.currentCategoryFolderName))
									{
										((BookCaseDetailView)desLinear.getChildAt(k)).appendBook(bookXmlData,this.bookLongClickable,DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1-nowShowBook).getDownloadThread(),true);
									}
									else
										((BookCaseDetailView)desLinear.getChildAt(k)).appendBook(bookXmlData,this.bookLongClickable,null,false);
								}
								else
								{
									if(nowShowBook >= XmlList.size()-DownloadQueue.downloadURLQueue.size() 
											&& (DownloadQueue.downloadURLQueue.get(nowShowBook).getCategoryFolderName()).equalsIgnoreCase(this.currentCategoryFolderName))
									{
										((BookCaseDetailView)desLinear.getChildAt(k)).appendBook(bookXmlData,this.bookLongClickable,DownloadQueue.downloadURLQueue.get(nowShowBook).getDownloadThread(),true);
									}
									else
										((BookCaseDetailView)desLinear.getChildAt(k)).appendBook(bookXmlData,this.bookLongClickable,null,false);
								}
							}
							else
								((BookCaseDetailView)desLinear.getChildAt(k)).appendBook(bookXmlData,this.bookLongClickable,null,false);
						}
					}
				}
			}
			else
			{
				Log.d("FliperBookCase","isLoadingDetail = false.");
			}
		}
		
		if (Config.isCheckBookVersionInBookcaseEnabled)
		{
			// Builds one id and modifiedTime entry for each book that has a database record. The
			// server compares these and lists the books whose content has changed.
			List params = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> param;
			for (int i = 0; i < XmlList.size(); i++)
			{
				BookXmlData bookXmlData = XmlList.get(i);
				SellingBookData sbd = SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, bookXmlData.FilePath);
				if (sbd != null)
				{
					try {
						// Read modifyDate from database by converting date format
						SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
						// Converts the stored date to the ISO-like form sent to the server. A date
						// that cannot be parsed drops only that book from the check.
						String modifiedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSZ", Locale.TAIWAN)
								.format(dbDateFormat.parse(sbd.getModifyDate()));
						
						// Prepare parameters
						param = new HashMap<String, String>();
						param.put("id", sbd.getBookNetID());
						param.put("modifiedTime", modifiedDate);
						params.add(param);
					} catch (ParseException e) {
						DebugMessage.errorLog("FliperBookCase", "initialBook", "ParseException: " + e.toString());
					}
				}
			}
			// The network request runs off the UI thread. Views are touched only through
			// runOnUiThread.
			new Thread(new Runnable()
			{
				public void run()
				{
					String responseStr = JSONOperation.postArray(Config.HOST_URL + "api/File/listEbookChange", params);
					if (!responseStr.equals(""))
					{						
						try 
						{							
							JSONObject rtnJO = new JSONObject(responseStr);
							
							JSONArray updateJA = rtnJO.getJSONArray("update");
							if (updateJA.length() > 0)
							{
								for (int i = 0; i < updateJA.length(); i++)
								{
									JSONObject updateJO = updateJA.getJSONObject(i);
									
									final SellingBookData sbd = SellingDataOperator.Books.getBookByBookNetID(GlobalSetting.dataOpenHelper, 
											updateJO.getString("id"));
									if (sbd != null)
									{
										final String path = updateJO.getString("unsafeUrl");
										final String coverUrl = updateJO.getString("coverUrl");
										((Activity) activity).runOnUiThread(new Runnable() 
										{
											@Override
											public void run() 
											{
												// This assumes every book the server reports is in
												// bookState; a book not found there leaves ivState
												// null.
												ImageView ivState = bookState.get(sbd.getBookNetID());
												
												ivState.setVisibility(View.VISIBLE);
												ivState.setBackground(new BitmapDrawable(null, 
														LoadAssetsImage.loadBitmap("book_redownload.png", Bitmap.Config.ARGB_8888)));
												ivState.setOnClickListener(new View.OnClickListener()
												{
													@Override
													public void onClick(View v) 
													{
														AlertDialog.Builder ad = new AlertDialog.Builder(activity);
														ad.setTitle("書本有新內容");
														ad.setMessage("確認更新後儲存本機的註記將會移除");
														// Choosing not to update opens the current local
														// copy of the book.
														ad.setNeutralButton("暫不更新", new DialogInterface.OnClickListener() 
														{
															public void onClick(DialogInterface dialog, int id)
															{
																OpenBookOperation.getSelf().startBook(activity, sbd.getFilePath());
															}
														});
														ad.setPositiveButton("確認更新", new DialogInterface.OnClickListener() 
														{
															public void onClick(DialogInterface dialog, int id)
															{
																// Delete original book
																String filePath = sbd.getFilePath();
																String bookNetID = sbd.getBookNetID();
																// The download path is fetched before the old book
																// is deleted, on the thread that handles the dialog
																// click.
																String bookPath = new HttpClient(path).getResult();
																// The database cleanup and the re-download happen
																// only when the old book file was deleted.
																if (BookEventFunction.deleteBook(filePath))
																{
																	BookEventFunction.deleteAPA(filePath);
																	
																	//刪除資料庫中的此筆資料
																	ArrayList<SellingBookData> categoryData = SellingDataOperator.Books.lookupData(GlobalSetting.dataOpenHelper);
																	String justFileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
																	if(categoryData != null)
																	{												
																		for(int i = 0; i < categoryData.size(); i++)
																		{
																			SellingBookData scd = categoryData.get(i);
																			
																			// Stops at the first record with the same full path,
																			// or at the first record whose file name contains
																			// this one. AssignRead records are kept with
																			// isDownloaded set to "N" rather than deleted.
																			if(scd.getFilePath().equals(filePath))
																			{
																				SellingDataOperator.Books.delete(GlobalSetting.dataOpenHelper, scd.getBookID());
																				categoryData.remove(i);
																				break;
																			}
																			else if(scd.getFilePath().substring(scd.getFilePath().lastIndexOf(File.separator) + 1).contains(justFileName))
																			{
																				if(scd.getCategoryType().equals("AssignRead"))
																				{
																					scd.setIsDownloaded("N");
																					SellingDataOperator.Books.update(GlobalSetting.dataOpenHelper, scd);
																					break;
																				}
																				else
																				{
																					SellingDataOperator.Books.delete(GlobalSetting.dataOpenHelper, scd.getBookID());
																					categoryData.remove(i);
																					break;
																				}
																			}
																		}																						
																	}
																	
																	((Activity) activity).runOnUiThread(new Runnable() 
																	{
																		@Override
																		public void run() 
																		{
																			//Download book
																			DownLoader loader = new DownLoader(activity, path);
																			ImportingBookOperation.insertIntoDownloadingQueue(
																					bookPath, GlobalSetting.latestSelectedBookCaseCategoryID, 
																					activity, "", coverUrl);
																			
																			loader.downloadToSDCard(true, Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading, 
																					ImportingBookOperation.getExtension(bookPath));
																		}
																	});
																	
																}
															}
														});
														ad.show();		
													}															
												});
											}
										});
									}
								}
							}
						} 
						catch (JSONException e)
						{
							DebugMessage.errorLog("FliperBookCase", "initialBook", "JSONException: " + e.toString());
						}
					}
				}
			}).start();
		}
		
		// A Newton case hides the progress dialog through the loading handler once the books are
		// placed.
		if ((this.isNewtonCase) && (pd.isShowing()))
		{
			loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
		}
	}
}
