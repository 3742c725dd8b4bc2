/*
 * Shows a dialog that asks for an e-mail address, exports every page that has handwritten notes as
 * an image, zips them and uploads the zip. Submit saves all slices and counts the noted pages on a
 * worker thread. It then asks the controller to load each noted page, and each load completes
 * through finishHandler, which takes a screenshot. When finishHandler has counted every noted
 * page, a second thread copies index.dat as index.xml, zips the temp folder and passes an UpLoader
 * to handler. The counters pageCount and totalNotePageCount, and the flags convertingFinish and
 * isInterrupting, are shared across these threads and the two handlers.
 */
package jalsanor.hamastars.ebook.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.Web.UpLoader;
import jalsanor.hamastars.ebook.Window.CustomWindow;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileExportData;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlatForm;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;

public class FileExportView extends RelativeLayout {

	/**
	 * Only setScreenWH assigns this; nothing else in this class reads it.
	 */
	private enum ScreenType {landscope, portrait}

	final String	DEV	= "FileExportView";
	String tempFolder = "ImageNotes";
	/**
	 * Placeholder until submit replaces it with the last segment of the target directory path; it
	 * names the per-book subfolder under tempFolder.
	 */
	String	folderName	= "aaa";

	private Context		context;
	private Dialog 		parentDialog;
	private CustomWindow setupWindow;

	// 0:Landscape, 1:Portrait
	private ScreenType	screenType;
	public  int			windowWidth;
	public  int windowHeight;

	private int			ScreenWidth;
	private int			ScreenHeight;

	// size of each part
	private int			paddingLeft, paddingTop, paddingRight, paddingBottom;
	private float		textSize;
	private int			textHeight;
	private int			buttonWidth;
	private int			startTop;

	private RelativeLayout			parentLayout;
	RelativeLayout.LayoutParams		contentParams;
	RelativeLayout					contentLayout;

	/**
	 * Kept as fields so the progress dialog's cancel button can interrupt whichever of the two
	 * threads exists.
	 */
	Thread	convertSliceToImageThread;
	Thread	zipAndUploadThread;

	/**
	 * Number of noted pages finished so far, including failed ones; finishHandler compares it with
	 * totalNotePageCount to detect the end.
	 */
	int			pageCount;
	/**
	 * Set by GetAllSliceDrawable before any page load starts, so finishHandler can compute
	 * progress against it.
	 */
	int			totalNotePageCount;
	/**
	 * Submit sets it to true, and finishHandler clears it once zipping starts, so the zip thread
	 * is created at most once per submit.
	 */
	boolean		convertingFinish	= false;

	CustomEditText	edvEmail;

	/**
	 * Set by the progress dialog's cancel button and checked before zipping and before uploading.
	 */
	boolean	isInterrupting	= false;

	public FileExportView(Context context) {
		super(context);
		this.context = context;
		build();
		initialProgressDialge();
	}

	public FileExportView(Context context, Dialog parentDialog) {
		super(context);
		this.context = context;
		this.parentDialog = parentDialog;
		build();
		initialProgressDialge();
	}

	/**
	 * Opens SyncWebviewActivity with syncing enabled on the PDF index page under Config.HOST_URL,
	 * then closes the parent dialog.
	 */
	private View.OnClickListener openWeb = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, SyncWebviewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("syncEnable", true);
			bundle.putString("NAVIGATETO", Config.HOST_URL + "PDF/index.aspx");
			intent.putExtras(bundle);
			context.startActivity(intent);
			// 關閉提示視窗
			if ( parentDialog != null )
				parentDialog.cancel();
		}
	};

	private View.OnClickListener	submitActionListener	= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// An empty field stops the export with a toast; any other text is accepted as the
			// address.
			if ( edvEmail.getText().toString().equals("") ) {
				new ToastMsg(context, Utility.getString("insertEmail", "請輸入Email"));
				return;
			}

			if ( parentDialog != null )
				parentDialog.cancel();

			// Takes the text after the last '/', e.g. a target path ending in "/books/abc" gives
			// "abc".
			folderName = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/") + 1,
					Config.getTargetDirectoryPath().length());
			// 先清空上次同步的殘留資料
			File f = new File(Config.getTargetDirectoryPath() + "/" + tempFolder + "/" + folderName );
			// Both branches delete the folder and recreate it, so the conversion always starts
			// from an empty per-book folder.
			if ( !f.exists() ) {
				FileOperation.delFile(f.getAbsolutePath());
				if ( f.mkdirs() ) {
					DebugMessage.informationLog(DEV, "submitActionListener", "1建立 tempFolder 成功");
				} else {
					DebugMessage.informationLog(DEV, "submitActionListener", "1建立 tempFolder 失敗");
				}
			} else { 
				//      建立tempFolder

				FileOperation.delFile(f.getAbsolutePath());
				if ( f.mkdirs() ) {
					DebugMessage.informationLog(DEV, "submitActionListener", "2建立 tempFolder 成功");
				} else {
					DebugMessage.informationLog(DEV, "submitActionListener", "2建立 tempFolder 失敗");
				}
			}
			//      刪除zip file
			File zipFile = new File(Config.getTargetDirectoryPath() + "/" + folderName + ".zip");
			if ( zipFile.exists() ) {
				zipFile.delete();
			}
			
			// Both flags are reset before the thread starts, so a cancel from an earlier export
			// does not stop this one.
			isInterrupting = false;
			convertingFinish = true;
			startGetAllSliceDrawable();
		}	
	};

	private View.OnClickListener	cancelActionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 關閉提示視窗
			if ( parentDialog != null )
				parentDialog.cancel();
		}	
	};

	/**
	 * Runs once per page that the controller loads for the export; msg.obj carries a
	 * FileExportData with the page's board and the relative image path.
	 */
	private Handler	finishHandler	= new Handler() {

		String	functionName	= "finishHandler";

		public void handleMessage(Message msg) {

			// Used only in the log messages as the page number.
			int i = msg.what;
			
			FileExportData data = (FileExportData) msg.obj;
			MotherBoard board = data.motherBoard;
			ImageSection section = data.imageSection;
			
			// A null board is still counted in pageCount, so the export can finish even when one
			// page fails to convert.
			if ( board != null ) {
				DebugMessage.informationLog(DEV, functionName, "FileExportView finishHandler get Message ");
				//	將本頁的原圖載入
				board.loadOriginImage();
				
				// All three branches write the same screenshot to tempFolder/folderName/imagePath;
				// the scale ratio and play mode change only the log output.
				if ( Main.controller.motherBoardContainer.getScaleRatio() == 1 ){
					if ( Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam ) {
						byte[] array = screenShot(board);
						FileOperation.writeByteArrayToFile(Config.getTargetDirectoryPath() + "/" + tempFolder + "/" + folderName + "/" + data.imagePath, array);
					} else {
						byte[] array = screenShot(board);
						FileOperation.writeByteArrayToFile(Config.getTargetDirectoryPath() + "/" + tempFolder + "/" + folderName + "/" + data.imagePath, array);
					}
				} else {
					DebugMessage.informationLog(DEV, functionName, "第"+i+"頁  原本就是放大狀態="+Main.controller.motherBoardContainer.getScaleRatio());
					byte[] array = screenShot(board);
					FileOperation.writeByteArrayToFile(Config.getTargetDirectoryPath() + "/" + tempFolder + "/" + folderName + "/" + data.imagePath, array);
				}
				
				DebugMessage.informationLog(DEV, functionName, "第"+i+"頁  轉圖完成");
				
			} else {
				DebugMessage.informationLog(DEV, functionName, "第"+i+"頁  轉圖失敗");
			}
			// pageCount is incremented only here, on the handler's thread.
			pageCount++;

			//	更新轉圖進度
			Message msg2 = new Message();
			msg2.what = progressPercentage;
			// The float division keeps the fraction before truncation: 3 of 4 pages gives 75, and
			// 1 of 3 gives 33.
			msg2.obj = (int)(((float)pageCount/(float)totalNotePageCount)* 100f);
			handler.sendMessage(msg2);
			DebugMessage.informationLog(DEV, functionName, "轉圖進度" + msg2.obj + "%");
			
			// Both checks must pass, so a late extra message after the zip has started does
			// nothing.
			if ( pageCount == totalNotePageCount ){
				if ( convertingFinish ){
					//  設定所有轉圖完成
					GlobalSetting.setFileExporting(false);
					// Cleared before the thread is created so that no second completion can start
					// another zip.
					convertingFinish = false;
					DebugMessage.informationLog(DEV, functionName, "全部轉圖完成, 開始壓縮檔案"); 
					zipAndUploadThread = new Thread(new Runnable() {

						@Override
						public void run() {
							//      copy index.dat 成 index.xml
							FileOperation.copyFile(Config.getTargetDirectoryPath() + "/index.dat", Config.getTargetDirectoryPath() + "/" + tempFolder + "/"
									+ folderName + "/index.xml");
							// Progress is forced to 100 before zipping, because the page count may
							// not reach 100 exactly after truncation.
							Message msg = new Message();
							msg.what = progressPercentage;
							msg.obj = 100;
							handler.sendMessage(msg);
							// 壓縮檔案
							String sourceDir = Config.getTargetDirectoryPath();

							// The trailing '/' is stripped first so that the last segment is the
							// book folder, e.g. ".../abc/" gives "abc" and the zip becomes
							// ".../abc/abc.zip".
							if ( sourceDir.endsWith("/") ) {
								sourceDir = sourceDir.substring(0, sourceDir.length() - 1);
							}
							sourceDir = sourceDir.substring(sourceDir.lastIndexOf("/") + 1, sourceDir.length());

							String targetZip = Config.getTargetDirectoryPath() + File.separator + sourceDir + ".zip";
							try {
								ZipFile zipFile = new ZipFile(targetZip);
								ZipParameters parameters = new ZipParameters();
								// set compression method
								parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
								// set compression level
								parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
								// Zips everything under the temp folder (addFiles would pack each
								// book's subfolder as an empty entry), not only this book's
								// subfolder, so leftovers from other books would be packed too.
								parameters.setIncludeRootFolder(false);
								zipFile.addFolder(Config.getTargetDirectoryPath() + "/" + tempFolder + "/", parameters);
							} catch ( ZipException e ) {
								// A failed zip is only logged, and the upload is still queued with
								// whatever file exists at that path.
								DebugMessage.errorLog(DEV, functionName, "Exception = " + e.toString());
							}
							DebugMessage.informationLog(DEV, functionName, "Target ZIP " + Config.getTargetDirectoryPath() + "/" + sourceDir + ".zip");
							Message msg1 = new Message();
							msg1.what = progressPercentage;
							msg1.obj = 100;
							handler.sendMessage(msg1);
							handler.sendEmptyMessage(progressHIDE);
							// The query carries the account as "a" and the e-mail text as "e"; the
							// text is appended as typed.
							UpLoader uploader = new UpLoader(context);
							//	上傳的網址 為 HOST_URL 的 app/FileUpload.aspx 以帳號(GlobalSetting.Account)、Email 做為參數
							uploader.addUploadData(Config.getTargetDirectoryPath() + "/" + sourceDir + ".zip",
									Config.HOST_URL + "app/FileUpload.aspx" + "?" + "a" + "=" + GlobalSetting.Account + "&" + "e" + "=" + edvEmail.getText(), "");
							
							// A cancel during zipping removes the temp files and skips the upload;
							// otherwise the UpLoader goes to handler, so uploadFile runs on
							// handler's thread.
							if ( isInterrupting ){
								deleteTempFile();
							} else {
								Message msg2 = new Message();
								msg2.what = upload;
								msg2.obj = uploader;
								handler.sendMessage(msg2);
							}
						}
					});

					// A cancel that arrives before the last page finishes deletes the temp folder,
					// and the zip thread is never started.
					if ( isInterrupting ) {
						FileOperation.delFile(Config.getTargetDirectoryPath() + "/" + tempFolder + "/");
					} else {
						zipAndUploadThread.start();
					}
				}
			}
		}
	};

	ProgressDialog	pd;
	/**
	 * Message codes for handler; msg.obj carries the title text, the percentage or the UpLoader,
	 * depending on the code.
	 */
	final int	progressSHOW		= 1;
	final int	progressHIDE		= 2;
	final int	progressTITLE		= 3;
	final int	progressPercentage	= 4;
	final int	start				= 10;
	final int	finish				= 11;
	final int	upload				= 15;

	/**
	 * Created with the no-argument constructor, so it runs on the Looper of the thread that
	 * constructs this view; the worker threads post to it to update the progress dialog.
	 */
	private Handler	handler	= new Handler() {

		public void handleMessage(Message msg) {
			switch ( msg.what ) {
				case progressSHOW:
					pd.show();
					break;
				case progressHIDE:
					pd.hide();
					break;
				case progressTITLE:
					pd.setTitle(msg.obj.toString());
					break;
				case progressPercentage:
					// msg.obj may be an Integer or a String, because it is parsed through
					// toString.
					pd.setProgress(Integer.valueOf(msg.obj.toString()));
					break;
				case start:
					break;
				case finish:
					break;
				// The start and finish codes above are accepted but do nothing.
				case upload: {
					((UpLoader)msg.obj).uploadFile("上傳檔案中", "進度", true, true, false);
				}
					break;
			}
		}
	};

	/**
	 * Max is 100, matching the percentages sent with progressPercentage.
	 */
	private void initialProgressDialge() {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("匯出中，請稍候！");
		pd.setCancelable(false);
		pd.setMax(100);

		// Cancel interrupts both threads and raises isInterrupting; the threads act on the flag
		// only at their own checks, so page loads already requested still arrive at finishHandler.
		pd.setButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if ( convertSliceToImageThread != null )
					convertSliceToImageThread.interrupt();
				if ( zipAndUploadThread != null )
					zipAndUploadThread.interrupt();
				isInterrupting = true;

				dialog.cancel();
			}
		});
	}

	public void setParentLayout(RelativeLayout parentLayout) {
		this.parentLayout = parentLayout;
	}

	public void setScreenWH(int W, int H) {
		ScreenWidth = W;
		ScreenHeight = H;
		// Equal width and height count as portrait.
		if ( W > H )
			screenType = ScreenType.landscope;
		else
			screenType = ScreenType.portrait;
	}

	/**
	 * Does nothing before the first build has created setupWindow; otherwise it empties the old
	 * window and builds and adds a new one.
	 */
	public void reBuild() {
		if ( setupWindow != null ) {
			setupWindow.removeAllViews();
			setupWindow = null;
			this.build();
		}
	}

	private void build() {
		// Only non-phone platforms set these sizes; on a phone they keep their current values,
		// which are zero on the first build.
		if ( Config.platForm != PlatForm.Phone ) {
			paddingLeft = (int)(32 * GlobalSetting.scaleWidth);
			paddingTop = (int)(62 * GlobalSetting.scaleHeight);
			paddingRight = (int)(32 * GlobalSetting.scaleWidth);
			paddingBottom = (int)(30 * GlobalSetting.scaleHeight);
			startTop = 20;
			textSize = 22;
			windowWidth = (int)(600 * GlobalSetting.scaleWidth);
			windowHeight = (int)(300 * GlobalSetting.scaleHeight);
			textHeight = (int)(50 * GlobalSetting.scaleHeight);
			buttonWidth = (int)(90 * GlobalSetting.scaleWidth);
		}
		// A framed window drawn from eight corner and edge bitmaps around a white center.
		setupWindow = new CustomWindow(context);
		setupWindow.setFocusable(true);
		setupWindow.setFocusableInTouchMode(true);
		setupWindow.setPand(paddingLeft, paddingTop, paddingRight, paddingBottom);
		setupWindow.setWindowSize(windowWidth, windowHeight);
		setupWindow.setLeftTopBackGround(LoadAssetsImage.loadBitmap("meetingsetting01.png"));
		setupWindow.setTopBackGround(LoadAssetsImage.loadBitmap("meetingsetting02.png"));
		setupWindow.setRightTopBackGround(LoadAssetsImage.loadBitmap("meetingsetting03.png"));
		setupWindow.setLeftBackGround(LoadAssetsImage.loadBitmap("meetingsetting04.png"));
		setupWindow.setCenterBackGroundColor(Color.WHITE);
		setupWindow.setRightBackGround(LoadAssetsImage.loadBitmap("meetingsetting06.png"));
		setupWindow.setLeftBottomBackGround(LoadAssetsImage.loadBitmap("meetingsetting07.png"));
		setupWindow.setBottomBackGround(LoadAssetsImage.loadBitmap("meetingsetting08.png"));
		setupWindow.setRightBottomBackGround(LoadAssetsImage.loadBitmap("meetingsetting09.png"));

		setupWindow.setTitle("匯出列印「含註記」", textSize, Gravity.CENTER, Color.WHITE);
		this.addView(setupWindow);
		TextView tvEmail = new TextView(context);
		tvEmail.setText("Email: ");
		tvEmail.setTextColor(Color.BLACK);
		tvEmail.setTextSize(textSize);
		LayoutParams paramsTv = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsTv.leftMargin = 30;
		paramsTv.topMargin = 20;
		// Tablets at 320 dpi or more double each margin and width below, e.g. 30 becomes 60 and
		// 400 becomes 800.
		if ( Config.platForm == PlatForm.Tablet && Config.device_screenLayoutDpi >= 320 ) {
			paramsTv.leftMargin = 60;
			paramsTv.topMargin = 40;
		}
		edvEmail = new CustomEditText(context);
		edvEmail.setHint("請輸入您收取檔案之Email");
		edvEmail.setWidth(400);
		edvEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		LayoutParams paramsEt = new LayoutParams(400, LayoutParams.WRAP_CONTENT);
		paramsEt.leftMargin = 140;
		paramsEt.topMargin = 17;
		if ( Config.platForm == PlatForm.Tablet && Config.device_screenLayoutDpi >= 320 ) {
			paramsEt.width = 800;
			edvEmail.setWidth(800);
			paramsEt.leftMargin = 280;
			paramsEt.topMargin = 34;
		}
		paramsEt.addRule(RelativeLayout.RIGHT_OF, tvEmail.getId());

		LinearLayout btnLayout = new LinearLayout(context);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams paramsBtn = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsBtn.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsBtn.topMargin = 120;
		if ( Config.platForm == PlatForm.Tablet && Config.device_screenLayoutDpi >= 320 )
			paramsBtn.topMargin = 240;
		Button btnSubmit = new Button(context);
		btnSubmit.setText("送出");
		btnSubmit.setTextColor(Color.WHITE);
		btnSubmit.setTextSize(textSize);
		btnSubmit.setBackgroundColor(Color.WHITE);
		// Submit asks for the e-mail, then zips the noted pages and uploads them (submitActionListener).
		btnSubmit.setOnClickListener(submitActionListener);
		btnSubmit.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("settingbutton.png")));

		// spacer between the two buttons
		RelativeLayout spacer = new RelativeLayout(context);
		spacer.setLayoutParams(new LayoutParams(50, 1));
		if ( Config.platForm == PlatForm.Tablet && Config.device_screenLayoutDpi >= 320 ) {
			spacer.setLayoutParams(new LayoutParams(100, 1));
		}

		Button btnCancel = new Button(context);
		btnCancel.setText("取消");
		btnCancel.setTextColor(Color.WHITE);
		btnCancel.setTextSize(textSize);
		btnCancel.setBackgroundColor(Color.WHITE);
		btnCancel.setOnClickListener(cancelActionListener);
		btnCancel.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("settingbutton.png")));

		btnLayout.addView(btnSubmit);
		btnLayout.addView(spacer);
		btnLayout.addView(btnCancel);

		contentLayout = new RelativeLayout(context);
		// The content area is the window minus its padding, e.g. 600 minus 32 minus 32 at a scale
		// of 1.
		contentParams = new RelativeLayout.LayoutParams(windowWidth - paddingLeft - paddingRight, windowHeight - paddingTop - paddingBottom);
		contentParams.leftMargin = paddingLeft;
		contentParams.topMargin = paddingTop;

		contentLayout.addView(tvEmail, paramsTv);
		contentLayout.addView(edvEmail, paramsEt);
		contentLayout.addView(btnLayout, paramsBtn);

		setupWindow.addView(contentLayout, contentParams);

	}

	/**
	 * The worker thread sets the dialog title and shows it through handler, then runs the whole
	 * save, count and load sequence.
	 */
	private void startGetAllSliceDrawable() {
		convertSliceToImageThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Gives this thread a Looper; the Looper.loop() call at the end then keeps the
				// thread alive, processing its own queue.
				Looper.prepare();

				Message msg = new Message();
				msg.what = progressTITLE;
				msg.obj = "匯出列印「含註記」";
				handler.sendMessage(msg);
				handler.sendEmptyMessage(progressSHOW);
				GetAllSliceDrawable();
				// Only an interrupt that arrives while GetAllSliceDrawable is running is seen
				// here; the temp folder is then removed.
				if ( convertSliceToImageThread.isInterrupted() ) {
					FileOperation.delFile(Config.getTargetDirectoryPath() + "/" + tempFolder + "/");
				}
				Looper.loop();
			}
		});
		convertSliceToImageThread.start();
	}
	/**
	 * 轉圖的流程
	 * 1. 手動存檔
	 * 2. 每頁開始轉圖
	 * 3. 全數轉圖完畢後, 複製 index.dat 為 index.xml
	 * 4. 開始壓縮
	 * 5. 上傳
	 * **/
	private void GetAllSliceDrawable() {
		DebugMessage.functionLog(DEV, "GetAllSliceDrawable");
		//	設定正在轉圖
		GlobalSetting.setFileExporting(true);
		
		//	每一頁是否有手寫記錄
		boolean[] pageHasNote = new boolean[Main.controller.ProcedureSliceList.size()];
		
		//	呼叫主控器的保存功能,把所有的手寫都保存到 localSaveHashtable
		
		try {
			// Rebuilt from scratch and then swapped in, so localSaveHashtable holds only slices
			// that currently return note data.
			HashMap<String, List<HashMap<String, Object>>> tempTable = new HashMap();
			for ( GeneralProcedureSlice slc : Main.controller.ProcedureSliceList ) {
				// Only loaded slices are saved first; unloaded ones contribute whatever data they
				// already hold.
				if ( slc.isLoaded )
					slc.save();
				if ( slc.getUserCreateObjectDictionaryArray() != null )
					tempTable.put("" + slc.sliceIndex, slc.getUserCreateObjectDictionaryArray());
			}
			Main.controller.localSaveHashtable = tempTable;
			totalNotePageCount = 0;
			//	根據存在 Main.controller.localSaveHashtable 上面保存的每頁的手寫記錄, 計算共有幾頁有手寫記錄
			for ( int i = 0 ; i < Main.controller.ProcedureSliceList.size() ; i++ ){
				// Looks up each key by list position, so a page is found only when its sliceIndex
				// equals its position in ProcedureSliceList.
				if ( Main.controller.localSaveHashtable.containsKey(String.valueOf(i)) ){
					List<HashMap<String, Object>> list = Main.controller.localSaveHashtable.get(String.valueOf(i));
					if ( list != null && list.size() > 0 ) {
						pageHasNote[i] = true;
						totalNotePageCount++;
					} else {
						pageHasNote[i] = false;
					}
				} else {
					pageHasNote[i] = false;
				}
			}
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "GetAllSliceDrawable", "Exception = " + e.toString());
		}
		
		// Reset only after totalNotePageCount is final, because the finishHandler messages compare
		// the two counts.
		pageCount = 0;
		//	開始轉圖, 根據 pageHasNote 的每頁是否有手寫記錄, 只由有的頁產生
		for ( int i = 0 ; i < Main.controller.ProcedureSliceList.size() ; i++ ){
			// Pages left false, including those after an exception in counting, are never loaded,
			// so the counts can still match.
			if ( pageHasNote[i] ){
				DebugMessage.informationLog(DEV, "GetAllSliceDrawable", "第"+i+"頁有註記, 轉換成圖中..");
				//	loadPage 完成之後 呼叫者會收到 finishHandler 事件	
				Main.controller.loadPage(i, finishHandler);
			} else {
				DebugMessage.informationLog(DEV, "GetAllSliceDrawable", "第"+i+"頁無註記");
			}
		}	
		// With no noted page no finishHandler message comes, so the export ends here.
		if ( totalNotePageCount == 0 ) {
			GlobalSetting.setFileExporting(false);
			handler.sendEmptyMessage(progressHIDE);
		}
		try {
			Thread.sleep(2L);
		} catch (Exception e) {
		}
	}

	/**
	 * Used when a cancel is seen during zipping: it removes the whole temp folder and a zip named
	 * after tempFolder in the target directory, and logs the result.
	 */
	private void deleteTempFile() {
		//  刪除暫存的資料夾
		FileOperation.delFile(Config.getTargetDirectoryPath() + "/" + tempFolder + "/");
		File f = new File(Config.getTargetDirectoryPath() + "/" + tempFolder + "/");
		if ( !f.exists() ) {
			DebugMessage.informationLog(DEV, "deleteTempFile", "移除暫存資料夾" + Config.getTargetDirectoryPath() + "/" + tempFolder + ", 成功");
		} else {
			DebugMessage.informationLog(DEV, "deleteTempFile", "移除暫存資料夾" + Config.getTargetDirectoryPath() + "/" + tempFolder + ", 失敗");
		}
		//  刪除zip file
		File zipFile = new File(Config.getTargetDirectoryPath() + "/" + tempFolder + ".zip");
		if ( zipFile.exists() ) {
			if ( zipFile.delete() )
				DebugMessage.informationLog(DEV, "deleteTempFile", "移除檔案" + tempFolder + ".zip" + "  刪除成功");
		}
	}
	
	/**
	 * Draws the view into a bitmap, and FileOperation encodes that bitmap as bytes for writing to
	 * the image file.
	 */
	public byte[] screenShot(View view) { 
		Bitmap bitmap = FileOperation.loadBitmapFromView(view);
		return FileOperation.Bitmap2Bytes(bitmap, null);
	}
}
