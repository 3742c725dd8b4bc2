/*
 * Manages where the reader's notes come from and how they are saved and uploaded. A handler
 * receives a remote note list as XML text, parses it through a temporary file and shows a choice
 * dialog whose first entry is the device's own notes; picking a remote entry starts a download,
 * picking the first reloads local notes. Saving goes to the fixed-layout or reflowable note
 * controller, chosen by EPubGlobalValue.fullScreenType, and the cloud variant then uploads when
 * logged in and online. The two title and path arrays and the chosen title are shared between the
 * dialog builder and its click listener. The context must be an Activity, since several paths cast
 * it to one.
 */
package jalsanor.hamastars.ebook.EPubReader.Controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.StringXMLParser;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.UpLoader;
import jalsanor.hamastars.ebook.Web.WebViewForTincan;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * Control E-Book
 */
public class EPubController
{
	private static final String TAG = "EPubController";
	// Note title List
	private String[] 			noteTitleList = null;
	// Path List
	private String[] 			pathList = null;
	/**
	 * Title of the note source last picked, or "local" for the device's notes; noteTitleToIndex
	 * matches it to preselect that row when the dialog is shown again.
	 */
	private String 				currentNoteTitle = "";
	/**
	 * Cast to Activity in exitBook and uploadNoteFinishHandler, so callers must pass an Activity.
	 */
	private Context context = null;
	public ProgressDialog progressDialog = null;

    /**
     * Constructor
     * @param context
     */
	public EPubController(Context context)
	{
		this.context = context;
	}

    /**
     * Note List
     */
    public Handler noteListHandler = new Handler()
    {
        // Message protocol: what 1 carries the note list XML as a String in obj, what 0 reports a
        // failed fetch; any other value is ignored.
        @Override
        public void handleMessage(Message paramAnonymousMessage)
        {
            switch (paramAnonymousMessage.what)
            {
                // A received list is taken as proof of login, which later enables saveNoteAtCloud
                // and the upload step of exitBook.
                case 1:
                    //Show NetNoteList
                    GlobalSetting.isLogIn = true;
                    final String newXmlPath = Config.getTargetDirectoryPath() + "/received.xml";
                    // The XML is written to a file first because the SAX parser below reads from a
                    // File; getBytes uses the platform default charset.
                    byte[] arrayOfByte = ((String) paramAnonymousMessage.obj).getBytes();
                    try
                    {
                        FileOutputStream localFileOutputStream = new FileOutputStream(newXmlPath);
                        localFileOutputStream.write(arrayOfByte);
                        localFileOutputStream.close();
                    }
                    catch (FileNotFoundException localFileNotFoundException)
                    {
                        DebugMessage.errorLog (TAG, "noteListHandler", "FileNotFoundException: " + localFileNotFoundException.toString());
                    }
                    catch (IOException localIOException1)
                    {
                        DebugMessage.errorLog (TAG, "noteListHandler", "IOException: " + localIOException1.toString());
                    }
                    // The note list is read after the try blocks even if writing or parsing
                    // failed, so the dialog still opens, at least with the local entry when the
                    // list comes back null or empty.
                    SAXParserFactory localSAXParserFactory = SAXParserFactory.newInstance();
                    StringXMLParser localStringXMLParser = new StringXMLParser(context);

                    try
                    {
                        SAXParser localSAXParser = localSAXParserFactory.newSAXParser();
                        localSAXParser.parse(new File(newXmlPath), localStringXMLParser);
                    }
                    catch (ParserConfigurationException localParserConfigurationException)
                    {
                        DebugMessage.errorLog (TAG, "noteListHandler", "ParserConfigurationException: " + localParserConfigurationException.toString());
                    }
                    catch (SAXException localSAXException)
                    {
                        DebugMessage.errorLog (TAG, "noteListHandler", "SAXException: " + localSAXException.toString());
                    }
                    catch (IOException localIOException2)
                    {
                        DebugMessage.errorLog (TAG, "noteListHandler", "IOException: " + localIOException2.toString());
                    }
                    List<Object> localList = localStringXMLParser.getNoteList();
                    showNetNoteList(localList);
                    // The temporary file is deleted once parsed, so each response starts from a
                    // fresh file.
                    File localFile = new File(newXmlPath);
                    if (localFile.exists())
                        localFile.delete();
                    break;
                // Fetch failed: a non-cancelable alert with a single OK button that only dismisses
                // it.
                case 0:
                    AlertMessage noteutilityDialog = new AlertMessage(context);
                    noteutilityDialog.setTitle( Utility.getString("downloadFailed", "取得失敗") );
                    noteutilityDialog.createAlertDialog();
                    noteutilityDialog.getAlertDialog().setPositiveButton( Utility.getString("okMsg", "確定"), null);
                    noteutilityDialog.getAlertDialog().setCancelable(false);
                    noteutilityDialog.getAlertDialog().show();
                    break;
            }
        }
    };

    /**
     * Builds three arrays of size n+1 where index 0 is the device's notes and index i+1 is list
     * item i; pathList[0] stays null because the local entry needs no download path.
     */
    public void showNetNoteList (List<Object> paramList)
    {
        CharSequence [] arrayOfCharSequence = null;
        if ((paramList != null) && (paramList.size() > 0))
        {
            arrayOfCharSequence = new CharSequence[paramList.size() + 1];
            this.pathList = new String[paramList.size() + 1];
            this.noteTitleList = new String[paramList.size() + 1];
            arrayOfCharSequence[0] = Utility.getString("local", "本地端");;
            this.noteTitleList[0] = "local";
            for (int i = 0; i < paramList.size(); i++)
            {
                // A missing title becomes an empty label, but "path" is read with toString, so
                // every entry must carry one.
                Object title = ((HashMap<String, Object>) paramList.get(i)).get("title");
                String str = (title != null) ? title.toString() : "";
                // Keeps the text between the first and second underscore: "ab_Note1_x" gives
                // "Note1"; with no underscore indexOf returns -1, so "abc" stays "abc".
                str = str.substring(1 + str.indexOf("_"), str.length());
                if (str.indexOf("_") >= 0)
                    str = str.substring(0, str.indexOf("_"));
                // Optional fields wrap the label: date D, author A and device V give "D - Note1 -
                // A (V)".
                if (((HashMap<String, Object>) paramList.get(i)).containsKey("date"))
                    str = ((HashMap<String, Object>) paramList.get(i)).get("date").toString() + " - " + str;
                if (((HashMap<String, Object>) paramList.get(i)).containsKey("author"))
                    str = str + " - " + ((HashMap<String, Object>) paramList.get(i)).get("author").toString();
                if (((HashMap<String, Object>) paramList.get(i)).containsKey("device"))
                    str = str + " (" + ((HashMap<String, Object>) paramList.get(i)).get("device").toString() + ")";
                arrayOfCharSequence[(i + 1)] = str;
                this.pathList[(i + 1)] = ((HashMap<String, Object>) paramList.get(i)).get("path").toString();
                // The full raw title is stored, not the shortened label, so it can be matched
                // against currentNoteTitle later.
                if (((HashMap<String, Object>) paramList.get(i)).containsKey("title"))
                    this.noteTitleList[(i + 1)] = ((HashMap<String, Object>) paramList.get(i)).get("title").toString();
                else
                    this.noteTitleList[(i + 1)] = "";
            }
        }else
        {
            // Null or empty list: the dialog offers only the local entry.
            arrayOfCharSequence = new CharSequence[1];
            this.pathList = new String[1];
            this.noteTitleList = new String[1];
            this.noteTitleList[0] = "local";
            arrayOfCharSequence[0] = Utility.getString("local", "本地端");;
        }
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.context);
        localBuilder.setTitle( Utility.getString("choiceNoteSource", "選擇註記") );
        localBuilder.setSingleChoiceItems(arrayOfCharSequence, noteTitleToIndex(this.noteTitleList),
                new DialogInterface.OnClickListener()
                {
                    // Choosing a row acts at once; the dialog stays open until the close button is
                    // pressed.
                    public void onClick (DialogInterface dialogInterface, int paramAnonymousInt)
                    {
                        if ( paramAnonymousInt != 0)
                        {
                            // Recorded before downloading so the next dialog preselects this row.
                            currentNoteTitle = EPubController.this.noteTitleList[paramAnonymousInt];
                            DownLoader downLoader= new DownLoader(context, pathList[paramAnonymousInt]);
                            downLoader.downloadSaveFileToSDCardByBook();
                        }
                        else
                        {
                            // back to the notes saved on this device, shown as a downloaded note is
                            currentNoteTitle = "local";
                            EPubReader.contentController.loadLocalNote();
                            // In fixed layout the controller re-applies its current dictionary,
                            // clearing and redrawing notes on the visible page or pages.
                            if (EPubGlobalValue.fullScreenType != 0)
                                EPubReader.fixedLayoutNoteController.changeNoteSource(EPubReader.fixedLayoutNoteController.noteDictionary);
                            EPubReader.loadingPageController.startLoadBookContent();
                        }
                    }
                });

        localBuilder.setPositiveButton( Utility.getString("closeMsg", "關閉"), null);
        localBuilder.show();
    }
    /**
     * Linear search returning the first index whose title equals currentNoteTitle, or 0 (the local
     * entry) when none matches or the array is null or empty; with {"local","a_b"} and "a_b" it
     * returns 1.
     */
    private int noteTitleToIndex(String[] paramArrayOfString)
    {
        int i = 0;
        if ((paramArrayOfString != null) && (paramArrayOfString.length != 0))
        for (int j = 0; j < paramArrayOfString.length; j++)
            if (paramArrayOfString[j].equals(this.currentNoteTitle))
            {
                i = j;
                break;
            }
        return i;
    }

    /**
     * Save Note to device
     * @param showAlertMessage
     */
    public void saveNoteAtLocal ( boolean showAlertMessage )
	{
		// Non-zero fullScreenType means fixed layout, so the fixed-layout controller writes its
		// XML; otherwise the reflowable controller saves.
		if (EPubGlobalValue.fullScreenType != 0)
		{
			EPubReader.fixedLayoutNoteController.saveNote();
		}
		else
		{
			EPubReader.reFlowableNoteController.saveNote();
		}
		// exitBook passes false so that it can exit without waiting on this dialog.
		if (showAlertMessage)
		{
            AlertMessage ntuilityDialog = new AlertMessage(context);
            ntuilityDialog.setTitle(Utility.getString("saveMsg", "註記已存檔!"));
            ntuilityDialog.createAlertDialog();
            ntuilityDialog.getAlertDialog().setPositiveButton( Utility.getString("okMsg", "確定"), null);
            ntuilityDialog.getAlertDialog().setCancelable(false);
            ntuilityDialog.getAlertDialog().show();
		}
	}

    /**
     * Save Note to Cloud
     * @param paramBoolean
     */
    public void saveNoteAtCloud(boolean paramBoolean)
	{

		// Notes are saved locally first so the upload sends the current state.
		if (EPubGlobalValue.fullScreenType != 0)
		{
			EPubReader.fixedLayoutNoteController.saveNote();
		}
		else
		{
			EPubReader.reFlowableNoteController.saveNote();
		}
		// Upload needs both a prior successful list fetch (isLogIn) and a live network connection.
		if ((GlobalSetting.isLogIn == true) && (Utility.isConnectingToNetwork(context)))
		{
			UpLoader upLoader = new UpLoader(context);
			// Identifier is the last path segment of the book directory, e.g. "/x/books/1234"
			// gives "1234".
			upLoader.setIdentifier(Config.getTargetDirectoryPath().substring(1 + Config.getTargetDirectoryPath().lastIndexOf(File.separator)));
			upLoader.setUserEnterName(GlobalSetting.Account);
			// The flag is passed to the uploader, and completion is reported to
			// uploadNoteFinishHandler.
			upLoader.successWithMessage = paramBoolean;
			upLoader.finishHandler = uploadNoteFinishHandler;
			upLoader.uploadEPubNoteFile();
		}
		else
		{
			// The not-logged-in toast appears only when the flag is true; exitBook's calls pass
			// false and stay silent.
			if ( paramBoolean == true )
			{
				new ToastMsg(context, Utility.getString("noLogin", "尚未登入"));
			}
		}
	}

    /**
     * uploadNoteFinishHandler
     */
    private Handler uploadNoteFinishHandler = new Handler()
	{

		// On what 1, and only for one package name, the Activity is closed; this is how an upload
		// started from exitBook ends the reader. Other results leave it open.
		@Override
		public void handleMessage(Message msg)
		{
			if ((msg.what == 1) && (Config.PackageName.equals("com.wiadvance.coocreading")))
			{
				((Activity) context).finish();
			}
		}
	};

    /**
     * Exit book
     */
    public void exitBook()
	{
        // When TinCan recording is on, the book-closing record is sent before any saving or
        // exiting.
        if (Config.TinCanRecode)
        {
            WebViewForTincan webViewForTincan = WebViewForTincan.getSelf(context, EPubGlobalValue.bookData.getBookName(), EPubGlobalValue.bookData.getBookNetID());
            webViewForTincan.closeBook();
        }
		// Only one package name gets the save-and-upload exit; every other package finishes the
		// Activity at once.
		if (Config.PackageName.equals("com.wiadvance.coocreading"))
		{
			// Local save without an alert so exit is not blocked.
			saveNoteAtLocal(false);
			if ((Utility.isConnectingToNetwork(context)) && (GlobalSetting.isLogIn == true))
			{
				// Remote note info is fetched on a background thread; every UI step is posted back
				// with runOnUiThread.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						HashMap<String, Object> localHashMap = EPubReader.netNoteController.getNetNoteInformation();
						
						// No remote info, or info without a date, means upload without asking;
						// otherwise the user confirms first.
						if ((localHashMap == null) || (localHashMap.containsKey("date") == false))
						{
							((Activity) context).runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// The Activity is not finished here; uploadNoteFinishHandler
									// closes it when the upload reports what 1.
									saveNoteAtCloud ( false );
								}
							});
						}
						else
						{
							((Activity) context).runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
									localBuilder.setTitle( Utility.getString("confirm", "確認"));
									localBuilder.setMessage( Utility.getString("uploadNoteAlert", "上傳註記?"));
									localBuilder.setPositiveButton( Utility.getString("okMsg", "確定"),
											new DialogInterface.OnClickListener()
											{

												@Override
												public void onClick(DialogInterface dialog, int which)
												{
                                                    saveNoteAtCloud ( false );
												}
											});
									// Not cancelable, so the user must pick upload or cancel.
									localBuilder.setCancelable(false);
									// Cancel skips the upload and closes the reader; the local
									// save above has already run.
									localBuilder.setNegativeButton( Utility.getString("cancelMsg", "取消"),new DialogInterface.OnClickListener()
									{
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            ((Activity) context).finish();
                                        }
                                    });
									localBuilder.show();
								}
							});
						}
					}
				}).start();

			}
			else
			{
				((Activity) context).finish();
			}
		}
		else
		{
			((Activity) context).finish();
		}
	}
}
