/*
 * Shows a dialog-style panel that lets the user pick the note source for the current book, either
 * a fixed local entry or a note listed by a web service. startToGetNoteXmlList fetches the list on
 * a worker thread and posts the XML to noteXmlListParserHandler. That handler parses the XML into
 * noteDataList and then either calls build() to lay out the list and buttons, or, when
 * isAutoLoadNoteFromNet is set, downloads the first server note directly. The worker threads only
 * send messages, and the progress dialog is driven through progressDialogHandler on the thread
 * that built the view. The selection fields are shared by the row click listener, the adapter and
 * the OK button; the OK button switches the source through Main.controller and hides the panel.
 */
package jalsanor.hamastars.ebook.NoteManagement;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.StringXMLParser;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TinCan.NoteJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class NoteSelectListView extends RelativeLayout {
	// constant tag for debug message
	private final String DEV = "NoteListView";
	/**
	 * Endpoint used only by deleteNote, together with DELETENOTEMETHOD.
	 */
	private final String DELETENOTESERVICE = Config.HOST_URL + "webservice/NoteUploadService.asmx";
	private final String DELETENOTEMETHOD = "DeleteNote_MobileByString";
	// object
	private Context context = null;
	private BasicDialogView dialogView = null;
	private LinearLayout contentLayout = null;
	private BlackTextButton closeBtn = null;
	private BlackTextButton okButton = null;
	private ListView noteListView = null;
	private LinearLayout buttonLayout = null;
	/**
	 * Path of the source last confirmed with OK: "local" for the local entry, null before any
	 * confirmation. The adapter uses it to preselect a row when nothing has been clicked since
	 * build().
	 */
	private String currentNotePath = null;
	/**
	 * Path of the row highlighted now. build() resets it to null, so highlighting falls back to
	 * currentNotePath.
	 */
	private String selectedNotePath = null;
	/**
	 * The highlighted row view, kept so its background can be cleared when another row is clicked.
	 */
	private ListViewItem selectNote = null;
	private HashMap<String, String> selectNoteData = null;
	private String selectNoteTitle = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Holds HashMap<String, String> entries, each cast back on use. After the parser handler runs,
	 * index 0 is always the local entry.
	 */
	private ArrayList<Object> noteDataList = null;
	// variable
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Unscaled base sizes; each use multiplies them by a ratio from CheckDeviceLayout.
	 */
	private int layoutHeight = 60;
	private int listViewWidth = 350;
	private int buttonWidth = 100;
	private float scaledRatio = 1f;
	/**
	 * When true, loading the list downloads the first server note instead of showing the panel.
	 */
	public boolean isAutoLoadNoteFromNet = false;
	/**
	 * The ordinals serve as Message.what codes for progressDialogHandler.
	 */
	private enum ProgressDialogEvent {
		setMessage, show, hide;
	}
	// method

	public NoteSelectListView(Context context) {
		super(context);
		this.context = context;
		// A single dialog is created and reused for every load. It is not cancelable, so the user
		// cannot dismiss it while a request runs.
		this.progressDialog = new ProgressDialog(this.context);
		progressDialog.setCancelable(false);
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
	}
	/**
	 * The parser handler replaces this list, so a value set here only lasts until the next load.
	 */
	public void setNoteData(ArrayList<Object> noteDataList) {
		this.noteDataList = noteDataList;
	}
	public void setScreenSize(int w, int h) {
		screenWidth = w;
		screenHeight = h;
	}
	/**
	 * Shows the progress dialog, then queries the note list service off the UI thread and always
	 * posts the reply, possibly empty, to noteXmlListParserHandler.
	 */
	public void startToGetNoteXmlList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = ProgressDialogEvent.setMessage.ordinal();
				msg.obj = Utility.getString("onProcessing", "處理中") + "...";
				progressDialogHandler.sendMessage(msg);
				progressDialogHandler.sendEmptyMessage(ProgressDialogEvent.show
						.ordinal());
				// Stays empty when the user is not logged in. Parsing an empty string fails, the
				// SAX exception is logged, and the list keeps only the local entry.
				String resultXml = "";
				if(GlobalSetting.isLogIn){
					// The book's file name is the last segment of the target directory plus
					// ".apa"; for example, a path ending "/Physics" gives "Physics.apa".
					String fileName = Config.getTargetDirectoryPath()
						.substring(Config.getTargetDirectoryPath().lastIndexOf("/") + 1, Config.getTargetDirectoryPath().length())
						+ ".apa";

					String sendStr = "<Book>" + "<Account>" + GlobalSetting.Account + "</Account>" + "<PassWord>"
						+ CipherUtility.getEncodePassword(GlobalSetting.PassWord) + "</PassWord>" 
						+ "<Device>apa</Device>" 
						+ "<FileName>" + fileName + "</FileName>" 
						+ "</Book>";
					Log.e("sendStr", " "+fileName);
					resultXml = new WebService(Config.noteListURL, Config.noteListMethod).getWebServiceReportString("doc", sendStr);
					Log.e("webServiceResult", " "+resultXml);
					DebugMessage.informationLog(DEV, "startToGetNoteXmlList", "Get Note List From WebService : " + resultXml);
				}
				// Posted even when no request was made, so the handler always runs and the panel
				// always appears.
				Message resultMsg = new Message();
				resultMsg.obj = resultXml;
				noteXmlListParserHandler.sendMessage(resultMsg);
			}
		}).start();
	}
	private Handler noteXmlListParserHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DebugMessage.informationLog(DEV, "noteXmlListParserHandler",
					"Start to parser note xml");
			// Rebuilt on every load. The local entry has only an "author" key and no "path", which
			// is how the click listener and OK button tell it apart.
			noteDataList = new ArrayList<Object>();
			HashMap<String, String> noteDataMap = new HashMap<String, String>();
			noteDataMap.put("author", Utility.getString("local","本機端"));
			noteDataList.add(noteDataMap);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// keep the parser from resolving external entities where supported
			try {
				// Each feature is set separately in its own try, and a parser that rejects one is
				// logged rather than failing the load.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				DebugMessage.errorLog(DEV, "noteXmlListParserHandler",
						e.toString());
			}
			StringXMLParser parser = new StringXMLParser(context);
			try {
				SAXParser saxParser = factory.newSAXParser();
				// Converts the reply with the platform default charset before parsing.
				saxParser.parse(new ByteArrayInputStream(msg.obj.toString().getBytes()), parser);
				List<Object> noteList = parser.getNoteList();
				for (int i = 0; i < noteList.size(); i++) {
					noteDataList.add(noteList.get(i));
				}
			} catch (ParserConfigurationException e) {
				DebugMessage.errorLog(DEV, "noteXmlListParserHandler",
						e.toString());
			} catch (SAXException e) {
				DebugMessage.errorLog(DEV, "noteXmlListParserHandler",
						e.toString());
			} catch (IOException e) {
				DebugMessage.errorLog(DEV, "noteXmlListParserHandler",
						e.toString());
			}
			// Manual mode shows the picker; auto mode hides the progress dialog itself because
			// build(), which normally hides it, is skipped.
			if (isAutoLoadNoteFromNet == false) {
				build();
			} else {
				// auto load the first note from net
				Message progressDialogMsg = new Message();
				progressDialogMsg.what = ProgressDialogEvent.hide.ordinal();
				progressDialogHandler.sendMessage(progressDialogMsg);
				// A size above 1 means at least one server note exists; index 1 is the first entry
				// after the local one.
				if (noteDataList.size() > 1) {
					DownLoader downloader = new DownLoader(context,
							((HashMap<String, String>) noteDataList.get(1))
									.get("path").toString());
					downloader.downloadSaveFileToSDCardByBook();
				}
			}
		}
	};
	private Handler progressDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Independent checks, so each message performs exactly the action its what code names.
			if (msg.what == ProgressDialogEvent.setMessage.ordinal()) {
				progressDialog.setMessage(msg.obj.toString());
			}
			if (msg.what == ProgressDialogEvent.show.ordinal()) {
				progressDialog.show();
			}
			if (msg.what == ProgressDialogEvent.hide.ordinal()) {
				progressDialog.dismiss();
			}
		}
	};
	/**
	 * Recreates every child view from scratch on each call, so old rows and listeners are
	 * discarded.
	 */
	public void build() {
		this.removeAllViews();
		// Cleared so that the adapter re-highlights the row matching currentNotePath, the last
		// confirmed source.
		selectedNotePath = null;
		dialogView = new BasicDialogView(this.context);
		dialogView.setTitle(Utility.getString("choiceNoteSource", "選擇註記"));
		LayoutParams dialogLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.addView(dialogView, dialogLayoutParams);
		// setup content layout
		contentLayout = new LinearLayout(this.context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		this.dialogView.getContent().addView(contentLayout,
				contentLayoutParams);
		// setup listview
		this.noteListView = new ListView(context);
		this.noteListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.noteListView.setSelector(android.R.color.transparent);
		this.noteListView.setDivider(new ColorDrawable(Color.GRAY));
		this.noteListView.setDividerHeight((int) (scaledRatio * 1));
		// remove memo list item click listener
		this.noteListView.setOnItemLongClickListener(null);
		this.noteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only one row is highlighted at a time; the previous one is reset before the new
				// row takes the highlight colour.
				if (selectNote != null) {
					selectNote.setBackgroundColor(Color.TRANSPARENT);
				}
				selectNote = (ListViewItem) view;
				selectNoteData = (HashMap<String, String>) selectNote.getTag();
				selectNoteTitle = selectNote.getContent();
				// Rows with no "path" value (the local entry) record "local", the same marker the
				// OK button uses.
				if (((HashMap<String, String>) selectNote.getTag())
						.get("path") != null) {
					selectedNotePath = ((HashMap<String, String>) selectNote
							.getTag()).get("path");
				} else {
					selectedNotePath = "local";
				}
				selectNote.setBackgroundColor(Color.rgb(219, 241, 179));
			}
		});
		contentLayout.addView(this.noteListView);
		// define button layout
		this.buttonLayout = new LinearLayout(this.context);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.addView(buttonLayout, buttonLayoutParams);
		// add ok button
		okButton = new BlackTextButton(this.context, Utility.getString("okMsg", "確定"));
		// Placeholder parent size; the real dialog size is applied below once
		// calculateNonScaledSize has run.
		okButton.setParentSize(1, 1);
		okButton.setParentBoundedSize(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		okButton.setButtonWidth(buttonWidth);
		okButton.setOnClickListener(okButtonClickListener);
		buttonLayout.addView(okButton);
		// add close button
		closeBtn = new BlackTextButton(this.context, Utility.getString("closeMsg", "關閉"));
		closeBtn.setParentSize(1, 1);
		closeBtn.setParentBoundedSize(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		closeBtn.setButtonWidth(buttonWidth);
		closeBtn.setOnClickListener(closeButtonClickListener);
		buttonLayout.addView(closeBtn);
		// calculate dimension
		this.dialogView.calculateNonScaledSize();
		this.okButton.setParentSize(this.dialogView.getDialogWidth(),
				this.dialogView.getDialogHeight());
		this.closeBtn.setParentSize(this.dialogView.getDialogWidth(),
				this.dialogView.getDialogHeight());
		this.setSize();
	}
	/**
	 * Scales the rows, list, buttons and dialog, attaches a new adapter, shows the panel and hides
	 * the progress dialog.
	 */
	public void setSize() {
		float[] scaledRatio = CheckDeviceLayout.scaledRatioOfView(
				this.dialogView.getDialogWidth(),
				this.dialogView.getDialogHeight(), -1, -1);
		// defined ListView item size
		for (int i = 0; i < noteListView.getCount(); i++) {
			((ListViewItem) getViewByPosition(i, noteListView)).setSize();
		}
		// resize list view
		int ltHeight = (int) (this.layoutHeight * scaledRatio[1]);
		LinearLayout.LayoutParams listViewLayoutParams = null;
		// The list height is the row height times the entry count, capped at 65% of the screen.
		// Example: base 60 at ratio 1.5 gives 90 per row; 5 entries give 450, under the 520 cap of
		// an 800-pixel screen, while 7 entries give 630 and are clamped to 520.
		if (noteDataList.size() * ltHeight > screenHeight * 0.65) {
			listViewLayoutParams = new LinearLayout.LayoutParams(
					(int) (listViewWidth * scaledRatio[1]),
					(int) (screenHeight * 0.65));
		} else {
			listViewLayoutParams = new LinearLayout.LayoutParams(
					(int) (listViewWidth * scaledRatio[1]), ltHeight
							* noteDataList.size());
		}
		// Weight 1 lets the list take the spare vertical space left by the button row.
		listViewLayoutParams.weight = 1;
		this.noteListView.setLayoutParams(listViewLayoutParams);
		// set list view adapter
		this.noteListView.setAdapter(new NoteListAdapter());
		// resize ok button
		this.okButton.setSize();
		// resize close button
		this.closeBtn.setSize();
		// set dialog size
		this.dialogView.setSize();
		// show dialog view
		Main.controller.noteSelectListView.setVisibility(View.VISIBLE);
		// hide progress dialog
		this.progressDialogHandler.sendEmptyMessage(ProgressDialogEvent.hide
				.ordinal());
	}
	/**
	 * Reads noteDataList on each call, so it reflects the list as it stands when the ListView
	 * asks.
	 */
	private class NoteListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return noteDataList.size();
		}
		@Override
		public Object getItem(int index) {
			return noteDataList.get(index);
		}
		@Override
		public long getItemId(int index) {
			return index;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycles the scrolled-out row when one is given; the cast relies on every row being
			// a ListViewItem.
			ListViewItem listViewItem = (ListViewItem) convertView;
			if (listViewItem == null) {
				listViewItem = new ListViewItem(context);
			}
			HashMap<String, String> noteDataObject = (HashMap<String, String>) getItem(
					position);
			listViewItem.setTag(noteDataObject);
			// A recycled row may still carry the highlight from its old position, so it is reset
			// before selection is re-evaluated.
			listViewItem.setBackgroundColor(Color.TRANSPARENT);
			listViewItem
					.setContent((noteDataObject.containsKey("date") ? noteDataObject
							.get("date") + "　" : "")
							+ (noteDataObject.containsKey("author") ? noteDataObject
									.get("author") : "")
							+ (noteDataObject.containsKey("device") ? "-("
									+ noteDataObject.get("device") + ")" : "")
					);
			//set delete button status
			if(noteDataObject.containsKey("deleteChoice")){
				// Only the exact value "1" shows the delete button; any other value, or a missing
				// key, hides it.
				if(noteDataObject.get("deleteChoice").equals("1"))
					listViewItem.setDeleteButtonStatus(true);
				else
					listViewItem.setDeleteButtonStatus(false);
			}else
				listViewItem.setDeleteButtonStatus(false);
			
			//set delete note id
			if(noteDataObject.containsKey("bookNotesID"))
				listViewItem.setDeleteNoteID(noteDataObject.get("bookNotesID"));
			else
				listViewItem.setDeleteNoteID("");
				
			
			// Rows are rebuilt as they scroll, so the highlight is restored here. A clicked path
			// takes precedence; otherwise a row matching the confirmed path becomes the selection.
			if (selectedNotePath != null) {
				if (((HashMap<String, String>) listViewItem.getTag()).get("path") != null) {
					if (selectedNotePath.equals(((HashMap<String, String>) listViewItem
							.getTag()).get("path"))) {
						selectNote = listViewItem;
						selectNoteData = noteDataObject;
						selectNoteTitle = listViewItem.getContent();
						listViewItem.setBackgroundColor(Color.rgb(219, 241,
								179));
					}
				}
			} else {
				if (currentNotePath != null) {
					if (((HashMap<String, String>) listViewItem.getTag())
							.get("path") != null) {
						if (currentNotePath.equals(((HashMap<String, String>) listViewItem
								.getTag()).get("path"))) {
							selectedNotePath = currentNotePath;
							selectNote = listViewItem;
							selectNoteData = noteDataObject;
							selectNoteTitle = listViewItem.getContent();
							listViewItem.setBackgroundColor(Color.rgb(219, 241,
									179));
						}
					}
				}
			}
			return listViewItem;
		}
	}
	/**
	 * One list row: a single-line, ellipsized text and an optional delete button that carries the
	 * note id in its tag.
	 */
	private class ListViewItem extends LinearLayout {
		private int deleteButtonWidth = 50;
		private int deleteButtonHeight = 50;
		private int textSize = 18;
		private TextView contentTextView = null;
		private Button deleteButton = null;
		public ListViewItem(Context context) {
			super(context);
			this.setOrientation(LinearLayout.HORIZONTAL);
			// Unscaled starting size; setSize at the end of the constructor replaces it.
			this.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, layoutHeight));
			this.contentTextView = new TextView(context);
			this.contentTextView.setTextSize(this.textSize);
			// The text is not focusable or clickable, so row taps reach the list's item click
			// listener.
			this.contentTextView.setFocusable(false);
			this.contentTextView.setClickable(false);
			this.contentTextView.setSingleLine(true);
			this.contentTextView.setEllipsize(TextUtils.TruncateAt.END);
			this.contentTextView.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams contentTextViewLayoutParams = new LinearLayout.LayoutParams(
					listViewWidth - deleteButtonWidth,
					LinearLayout.LayoutParams.MATCH_PARENT);
			contentTextViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			this.addView(contentTextView, contentTextViewLayoutParams);

			this.deleteButton = new Button(context);
			// Attaching the click listener below makes the button clickable again, so taps on it
			// open the delete confirmation instead of selecting the row.
			this.deleteButton.setFocusable(false);
			this.deleteButton.setClickable(false);
			// Loads the button image from assets for each row that is created.
			BitmapDrawable buttonBitmap = new BitmapDrawable(null,LoadAssetsImage.loadBitmap("noteManagement"+ File.separator + "deleteButton.png"));
			deleteButton.setBackground(buttonBitmap);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							context);
					dialog.setMessage(Utility.getString("confirmDeleteMsg", "確定刪除")+"?");
					// The confirming text sits on the negative button and the cancel text on the
					// positive one; only the negative button deletes.
					dialog.setNegativeButton(Utility.getString("okMsg", "確定"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// The tag holds the bookNotesID set through setDeleteNoteID,
									// or "" when the entry had none.
									deleteNote(deleteButton.getTag()
											.toString());
								}
							});
					dialog.setPositiveButton(Utility.getString("cancelMsg", "取消"), null);
					dialog.show();
				}
			});
			this.addView(
					deleteButton,
					new LinearLayout.LayoutParams(deleteButtonWidth,
							deleteButtonHeight));
			// set defined listView item size
			this.setSize();
		}
		/**
		 * Needs dialogView to exist, because it reads the dialog's size; rows can therefore only
		 * be created after build(). Index 0 of the ratio scales text and index 1 scales
		 * dimensions.
		 */
		public void setSize() {
			float scaledRatio[] = CheckDeviceLayout.scaledRatioOfView(
					dialogView.getDialogWidth(),
					dialogView.getDialogHeight(), -1, -1);
			//set self size
			this.setLayoutParams(new AbsListView.LayoutParams(
					(int) (NoteSelectListView.this.listViewWidth * scaledRatio[1]),
					(int) (NoteSelectListView.this.layoutHeight * scaledRatio[1])));
			//set content textview size
			this.contentTextView.setTextSize(this.textSize * scaledRatio[0]);
			LinearLayout.LayoutParams contentTextViewLayoutParams = new LinearLayout.LayoutParams(
					(int) ((NoteSelectListView.this.listViewWidth - deleteButtonWidth) * scaledRatio[1]),
					LinearLayout.LayoutParams.MATCH_PARENT);
			this.contentTextView.setLayoutParams(contentTextViewLayoutParams);
			//set delete button size
			LinearLayout.LayoutParams deleteButtonLayoutParams = new LinearLayout.LayoutParams(
					(int)(deleteButtonWidth *scaledRatio[1]),(int)(deleteButtonHeight * scaledRatio[1]));
			this.deleteButton.setLayoutParams(deleteButtonLayoutParams);
		}
		public void setContent(String content) {
			this.contentTextView.setText(content);
		}
		public String getContent() {
			return this.contentTextView.getText().toString();
		}

		/**
		 * The comparison unboxes the argument, so a null Boolean would throw; callers pass literal
		 * values.
		 */
		public void setDeleteButtonStatus(Boolean s) {
			if (s == true) {
				deleteButton.setVisibility(View.VISIBLE);
			} else
				deleteButton.setVisibility(View.GONE);

		}

		public void setDeleteNoteID(String s) {
			deleteButton.setTag(s);
		}

		/**
		 * Calls the delete service on a worker thread and hands the raw reply to deleteNoteHandler
		 * on the thread that created this row.
		 */
		private void deleteNote(final String id) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					WebService ws = new WebService(DELETENOTESERVICE,DELETENOTEMETHOD);
					HashMap<String,String> msgHash = new HashMap<String,String>();
					// Same credential format as the list request, but with an empty Device
					// element.
					String docstr = "<UserData>" +
							"<LoginID>" +GlobalSetting.Account+"</LoginID>"+
							"<PassWord>"+ CipherUtility.getEncodePassword(GlobalSetting.PassWord)+"</PassWord>"+
							"<Device></Device>"+
							"</UserData>";
					msgHash.put("doc",docstr);
					msgHash.put("bookNotesID",id);
					String recieve=ws.getWebServiceReportString(msgHash);
					Message msg =new Message();
					msg.obj = recieve;
					deleteNoteHandler.sendMessage(msg);
				}
			}).start();
		}

		/**
		 * Each row has its own handler, bound to the thread that created the row.
		 */
		private Handler deleteNoteHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only a reply equal to "true", ignoring case, counts as success; any other text
				// shows the failure toast.
				boolean recieve = Boolean.parseBoolean(msg.obj.toString());
				if (recieve) {
					Toast.makeText(context,Utility.getString("deleteSuccessMsg", "刪除成功") ,Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(context, Utility.getString("deleteFailMsg", "刪除失敗"),Toast.LENGTH_SHORT).show();
				}

				// Reloads the list whatever the outcome, so a deleted note disappears once the new
				// list is parsed.
				startToGetNoteXmlList();
				
			}
		};

	}
	/**
	 * Commits the highlighted entry: it records the choice, downloads a server note or switches to
	 * the local source, then hides the panel.
	 */
	private View.OnClickListener okButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// download selected note source
			currentNotePath = null;
			// currentNotePath stays null when no row has been clicked or restored, which triggers
			// the "not selected" toast and an early return.
			if (selectNoteData != null) {
				if (selectNoteData
						.containsKey("path")) {
					currentNotePath = selectNoteData.get("path");
				} else {
					currentNotePath = "local";
				}
			}
			if (currentNotePath == null) {
				Toast.makeText(context, Utility.getString("noteUnSelected","未選擇註記"),
						Toast.LENGTH_LONG).show();
				return;
			}
			// recode note switch to tincan server
			upLoadTinCanRecode("Import", Main.controller.CurrentSlice,
					selectNoteTitle);
			// start to change note source
			if (!currentNotePath.equals("local")) {
				// The title is stored before the download starts, since the download is given only
				// the path.
				Main.controller.currentNoteTitle = selectNoteTitle;
				DownLoader downloader = new DownLoader(context, currentNotePath);
				downloader.downloadSaveFileToSDCardByBook();
			} else {
				// Choosing the local entry sets noteSource to the download value before calling
				// changeNoteSource.
				Main.controller.noteSource = GlobalSetting.NoteSource.download;
				Main.controller.changeNoteSource();
			}
			// hide dialog view
			Main.controller.noteSelectListView.setVisibility(View.GONE);
		}
	};
	/**
	 * Only hides the panel; the current selection fields are left as they are.
	 */
	private View.OnClickListener closeButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Main.controller.noteSelectListView.setVisibility(View.GONE);
		}
	};
	// get listview item base on current position
	public View getViewByPosition(int pos, ListView listView) {
		// Visible rows come from the ListView's children; for positions outside the visible range
		// a row is built through the adapter.
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition
				+ listView.getChildCount() - 1;
		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, listView.getChildAt(pos),
					listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}
	// tracking note use
	private void upLoadTinCanRecode(String verb, int page, String title) {
		// Recording happens only when Config.TinCanRecode is on. The uploader is created lazily
		// and kept on Main.controller so later records reuse it.
		if (Config.TinCanRecode) {
			if (Main.controller.tinCanUpLoader == null) {
				Main.controller.tinCanUpLoader = new TinCanUpLoader(context);
			}
			// The record name prefixes the verb with "Note", so "Import" is sent as "NoteImport".
			NoteJsonObject temp = new NoteJsonObject(verb, "Note", page, title);
			Main.controller.tinCanUpLoader.upLoadRecode("Note" + verb, temp);
		}
	}
}
