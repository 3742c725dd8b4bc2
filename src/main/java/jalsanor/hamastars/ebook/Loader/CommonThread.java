/*
 * Runs one background looper thread whose handler, ChildHandler, takes work messages and passes UI
 * updates to MainHandler, so cache work stays off the thread that owns the views. MainHandler is
 * built with the no-argument Handler constructor, so it binds to the looper of whichever thread
 * first runs a constructor; that thread must be the main thread for the view changes to be legal.
 * A typical path is that LOAD_IMG on the worker calls the book cache, then posts
 * LOAD_IMG_UI_UPDATE, which reads the cached bitmap into the ImageViews. All state is static and
 * shared: handlers, worker, bookcase references and the next-page timer. A constructor must run
 * before any static method posts messages.
 */
package jalsanor.hamastars.ebook.Loader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import jalsanor.hamastars.ebook.BookCache.BookXmlData;
import jalsanor.hamastars.ebook.EventFunction.BookEventFunction;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase.ImgObjPackage;
import jalsanor.hamastars.ebook.bookcaseView.OpenBookOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class CommonThread {
	
	/**
	 * Assigned inside MyThread.run after Looper.prepare. It stays null for a short time after the
	 * thread starts, so a message posted right after construction can hit a null handler.
	 */
	public static Handler ChildHandler;
	private static MyThread ChildThread = null;

	/**
	 * Created in the constructing thread, so every handleMessage case in MainHandler runs there.
	 */
	public static MainHandler UIhandler = null;
	/**
	 * Read by the OPEN_BOOK, UPDATE_DETAIL and UPDATE_DETAIL_WITH_DOWNLOADING handling, and set
	 * only by the two-argument constructor or cleared by release.
	 */
	public static FliperBookCase filperBC;
	public static RelativeLayout filperbookcase;
	/**
	 * Holds only the latest timer. Each SetNextPageTimer call replaces it, so CancelNextPageTimer
	 * reaches only the most recently scheduled task.
	 */
	public static Timer timer;

	/**
	 * The same `what` codes are used on both handlers. The worker forwards UPDATE_IMG,
	 * UPDATE_DETAIL, UPDATE_MARK and UPDATE_DETAIL_WITH_DOWNLOADING unchanged to MainHandler, and
	 * turns LOAD_IMG into LOAD_IMG_UI_UPDATE.
	 */
	public static final int LOAD_IMG_UI_UPDATE = 1;
	public static final int LOAD_IMG = 2;
	public static final int NEXT_PAGE = 3;
	public static final int INITIAL_BOOK = 4;
	public static final int INITIAL_BOOK_UPDATE = 5;
	public static final int UPDATE_IMG = 6;

	public static final int LOAD_IMG_DOWNLOAD_UPDATE = 7;
	public static final int UPDATE_PROGRESSBAR = 8;
	public static final int UPDATE_PROGRESSBAR_MAX = 9;

	public static final int UPDATE_DETAIL = 16;
	public static final int UPDATE_MARK = 17;
	public static final int UPDATE_DETAIL_WITH_DOWNLOADING = 18;

	public static final int OPEN_BOOK = 19;
	public static final int NEXT_PAGE_Exam = 20;

	
	/**
	 * Creates each piece only when it is null, so later constructions reuse the running worker and
	 * UI handler.
	 */
	public CommonThread() {
		if (UIhandler == null) {
			UIhandler = new MainHandler();
		}
		if (ChildThread == null) {
			ChildThread = new MyThread();
			ChildThread.start();
		}
	}

	/**
	 * Rebuilds both the UI handler and the worker when either is null. The new thread's run then
	 * reassigns ChildHandler.
	 */
	public CommonThread(RelativeLayout tmpview) {
		filperbookcase = tmpview;
		if (UIhandler == null || ChildThread == null) {
			UIhandler = new MainHandler();
			ChildThread = new MyThread();
			ChildThread.start();
		}
	}

	public CommonThread(RelativeLayout tmpview, FliperBookCase tmpBookcase) {
		filperbookcase = tmpview;
		filperBC = tmpBookcase;
		if (UIhandler == null || ChildThread == null) {
			UIhandler = new MainHandler();
			ChildThread = new MyThread();
			ChildThread.start();
		}
	}

	public static void setFilperbookCase(RelativeLayout tmpview) {
		filperbookcase = tmpview;
	}

	/**
	 * Drops queued image loads and queued UI image updates only; a load already running on the
	 * worker still posts its update. Needs ChildHandler and UIhandler to be non-null.
	 */
	public static void ClearThreadImageLoading() {
		ChildHandler.removeMessages(CommonThread.LOAD_IMG);
		UIhandler.removeMessages(CommonThread.LOAD_IMG_UI_UPDATE);
	}

	/**
	 * Clears only the bookcase reference; the worker thread and both handlers keep running.
	 */
	public void release() {
		filperBC = null;
	}

	/**
	 * Runs only for the "hamastars.ezbook" package or when IsGoEzB_BookCase is set. It checks two
	 * marker files in the book folder. It switches a mark tagged "doneEditBook" to the reedit
	 * icon, then shows or hides the detail-area buttons by tag.
	 */
	public static void updateMark(ImgObjPackage obj) {
		
		Log.d("CommonThread", "updateMark");

		RelativeLayout imgBtnLayout = null;
		RelativeLayout imgBtnLayout2 = null;

		imgBtnLayout = obj.imageLayout;
		imgBtnLayout2 = obj.imageLayout_detail;

		if (Config.PackageName.equals("hamastars.ezbook")|| FliperBookCase.IsGoEzB_BookCase) {

			// For example, FilePath "/books/b1" gives "/books/b1/" followed by Config.isEditBook.
			File previewButton = new File(obj.data.FilePath + "/"+Config.isEditBook);
			File previewButton2 = new File(obj.data.FilePath+ "/"+Config.doneEditBook);

			if(previewButton.exists()){
				Log.d("CommonThread", "isEditBook");
			}

			if(previewButton2.exists()){
				Log.d("CommonThread", "doneEditBook");
			}

			if (imgBtnLayout != null) {
				
				Log.d("CommonThread", "imageLayout!=null");

				// getTag must be non-null here. A NullPointerException is caught and logged by the
				// UPDATE_MARK case that calls this method.
				if (obj.markLayout.getTag().toString().equals("doneEditBook")) {
					obj.markLayout.setTag(Config.isEditBook);
					// With toolBarButtonVersion 2, the asset path is
					// "toolbarbtn/type2/btnreedit.png".
					obj.markLayout
							.setBackground(new BitmapDrawable(
									null,
									LoadAssetsImage
											.loadBitmap("toolbarbtn"
													+ File.separator
													+ "type"
													+ Integer
															.toString(GlobalSetting.toolBarButtonVersion)
													+ File.separator
													+ "btnreedit.png")));
					obj.markLayout.invalidate();
				}
			}

			if (imgBtnLayout2 != null) {

				Log.d("CommonThread", "imageLayout2!=null");

				// A child tagged doneEditBook is hidden when the isEditBook file exists, and a
				// child tagged isEditBook is hidden when the doneEditBook file exists. If neither
				// file exists, both stay visible.
				for (int i = 0; i < imgBtnLayout2.getChildCount(); i++) {
					View v = imgBtnLayout2.getChildAt(i);
					if (v.getTag() != null
							&& v.getTag().toString()
									.equals(Config.doneEditBook)) {
						if (previewButton.exists()) {
							v.setVisibility(View.GONE);
						} else {
							v.setVisibility(View.VISIBLE);
						}
					}

					if (v.getTag() != null
							&& v.getTag().toString().equals(Config.isEditBook)) {
						if (previewButton2.exists()) {
							v.setVisibility(View.GONE);
						} else {
							v.setVisibility(View.VISIBLE);
						}
					}
				}

			}

		}

	}

	static class MainHandler extends Handler {
		ProgressBar p;

		String text, t;

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case CommonThread.LOAD_IMG_UI_UPDATE:

				ImgObjPackage obj = (ImgObjPackage) message.obj;
				ImageView tmpimg = obj.img;
				BookXmlData data = obj.data;
				Bitmap imgBitmap = FliperBookCase.bookCache.getImage(data);
				Log.d("CommonThread", "Config.eBookHubSynDownload = "
						+ Config.eBookHubSynDownload);

				// With synchronous download on and no cached bitmap, the current image is kept.
				// Otherwise setImageBitmap runs even with a null bitmap, which clears the view.
				if (imgBitmap == null && Config.eBookHubSynDownload) {
					Log.d("CommonThread", "imgBitmap==null");
				} else {

					if (tmpimg != null) {
						tmpimg.setImageBitmap(imgBitmap);
					}
				}

				// set long-click listeners
				if (obj.img != null) {
					obj.img.invalidate();
					obj.img.setLongClickable(true);
					if (obj.longClickable) {
						obj.img.setOnLongClickListener(BookEventFunction.BookLongClickOption);
					}
					if (obj.progressBarInverse != null) {
						obj.progressBarInverse.setTag(obj.img.getTag());
						if (obj.longClickable) {
							obj.progressBarInverse
									.setOnLongClickListener(BookEventFunction.ProgressBookLongClickOption);
						}
					}
				}

				Log.d("CommonThread", "Config.isEBag = " + Config.isEBag
						+ ", Config.eBookHubSynDownload = "
						+ Config.eBookHubSynDownload);

				// The detail image is updated only for eBag or synchronous-download builds.
				if (Config.isEBag || Config.eBookHubSynDownload) {

					if (obj.img_detail != null) {

						if (imgBitmap != null) {
							obj.img_detail.setImageBitmap(imgBitmap);
						}

						// Rebuilds the detail bitmap from its current drawable, which must be a
						// BitmapDrawable, using the old height as width and the old width as
						// height; a 300×400 bitmap becomes 400×300.
						if (Config.isNewtonkids) {
							Bitmap bp = ((BitmapDrawable) (obj.img_detail
									.getDrawable())).getBitmap();
							obj.img_detail.setImageBitmap(Bitmap
									.createScaledBitmap(bp, bp.getHeight(),
											bp.getWidth(), false));
						}
						obj.img_detail.invalidate();

						if (obj.longClickable) {
							obj.img_detail.setLongClickable(true);
							obj.img_detail
									.setOnLongClickListener(BookEventFunction.ProgressBookLongClickOption);
						}

					}
				}

				break;

			// Any exception is swallowed, so a missing controller or slice leaves the page
			// unchanged without logging.
			case CommonThread.NEXT_PAGE:
				try {
					Main.controller.currentProcedureSlice()
							.goNextProcdureslice();

				} catch (Exception ex) {

				}
				break;

			case CommonThread.NEXT_PAGE_Exam:

				try {
					// message.obj is the Integer slice index boxed by SetNextPageTimer.
					int sliceIdx = (Integer) message.obj;
					Main.controller.currentProcedureSlice()
							.goNextProcdureslice(sliceIdx);

				} catch (Exception ex) {

				}
				break;
			case CommonThread.INITIAL_BOOK:
				break;
			case CommonThread.INITIAL_BOOK_UPDATE:
				Log.d("INITIAL_BOOK", "INITIAL_BOOK_UPDATE");
				break;
			// Sizes each image container to the bitmap's pixel size; a 200×300 bitmap makes a
			// 200×300 layout with the image stretched to fill it. The bitmap must be non-null. The
			// detail view is always updated, but the main view only when normal view is enabled.
			case CommonThread.UPDATE_IMG:
				ImgObjPackage obj_UI = (ImgObjPackage) message.obj;
				if (obj_UI != null) {

					Bitmap bmp = FliperBookCase.bookCache.getImage(obj_UI.data);
					if (Config.bookCaseNormalViewEnable) {
						obj_UI.img.setImageBitmap(bmp);
						obj_UI.img.setScaleType(ImageView.ScaleType.FIT_XY);
						obj_UI.img.getLayoutParams().width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
						obj_UI.img.getLayoutParams().height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
						obj_UI.imageLayout.getLayoutParams().width = bmp
								.getWidth();
						obj_UI.imageLayout.getLayoutParams().height = bmp
								.getHeight();
						obj_UI.img.requestLayout();
						obj_UI.imageLayout.requestLayout();
						obj_UI.img.invalidate();
					}

					obj_UI.img_detail.setImageBitmap(bmp);
					obj_UI.img_detail.setScaleType(ImageView.ScaleType.FIT_XY);
					obj_UI.img_detail.getLayoutParams().width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
					obj_UI.img_detail.getLayoutParams().height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
					obj_UI.imageLayout_detail.getLayoutParams().width = bmp
							.getWidth();
					obj_UI.imageLayout_detail.getLayoutParams().height = bmp
							.getHeight();
					obj_UI.img_detail.requestLayout();
					obj_UI.imageLayout_detail.requestLayout();
					obj_UI.img_detail.invalidate();
				}
				break;
				
			case CommonThread.UPDATE_DETAIL:
				try {

					BookXmlData bxd = (BookXmlData) message.obj;
					// Errors from a null bookcase or null fields are caught below only when they
					// are NullPointerException.
					filperBC.updateDetailArea(bxd, true, false);

					// Book moving is re-enabled and all books are refreshed only when no download
					// URLs remain queued.
					if ((DownloadQueue.downloadURLQueue == null || DownloadQueue.downloadURLQueue
							.size() == 0)) {
						filperBC.setBookMovable(true);
						filperBC.reFreshAllBook();
					}
				} catch (NullPointerException e) {
					Log.e("CommonThread", e.toString());
				}
				break;

			case CommonThread.UPDATE_MARK:

			try {
				updateMark((ImgObjPackage) message.obj);

			} catch (Exception e) {
				Log.e("CommonThread", e.toString());
			}

			break;

			// Runs the same steps as UPDATE_DETAIL.
			case CommonThread.UPDATE_DETAIL_WITH_DOWNLOADING:

				try {
					
					BookXmlData bxd = (BookXmlData) message.obj;
					filperBC.updateDetailArea(bxd, true, false);

					if ((DownloadQueue.downloadURLQueue == null || DownloadQueue.downloadURLQueue
							.size() == 0)) {
						filperBC.setBookMovable(true);
						filperBC.reFreshAllBook();
					}
				} catch (NullPointerException e) {
					Log.e("CommonThread", e.toString());
				}
				
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Prepares a looper, installs ChildHandler and loops until the looper quits. Each message's
	 * exceptions are caught inside handleMessage, so one failing message does not stop the loop.
	 */
	static class MyThread extends Thread {
		public void run() {
			try {
				Looper.prepare();
				ChildHandler = new Handler() {
					public void handleMessage(Message message) {
						try {
							switch (message.what) {
							case CommonThread.LOAD_IMG: {
								Log.d("CommonThread", "CommonThread.LOAD_IMG");
								// Runs the cache call on this worker thread, then posts the same
								// package so MainHandler can read the result with getImage.
								FliperBookCase.bookCache
										.throwImage(((ImgObjPackage) message.obj).data);
								UIhandler.sendMessage(UIhandler.obtainMessage(CommonThread.LOAD_IMG_UI_UPDATE,message.obj));
								
							}
							break;
							case CommonThread.UPDATE_IMG:
							{
								Log.d("CommonThread", "CommonThread.UPDATE_IMG");
								UIhandler.sendMessage(UIhandler.obtainMessage(CommonThread.UPDATE_IMG,message.obj));
							}
							break;
							case CommonThread.OPEN_BOOK: {
								Log.d("CommonThread", "CommonThread.OPEN_BOOK");
								String filePath = (String) message.obj;
								// Opening the book runs on the worker thread, with the message's
								// Bundle passed through; nothing is forwarded to the UI handler
								// here.
								OpenBookOperation.getSelf().startBook(filperBC, filePath, message.getData());
							}
							break;
							case CommonThread.UPDATE_DETAIL: {
								Log.d("CommonThread","CommonThread.UPDATE_DETAIL");
								UIhandler.sendMessage(UIhandler.obtainMessage(CommonThread.UPDATE_DETAIL, message.obj));							    
							}
							break;
							case CommonThread.UPDATE_MARK: {
								Log.d("CommonThread", "CommonThread.UPDATE_MARK");
								UIhandler.sendMessage(UIhandler.obtainMessage(CommonThread.UPDATE_MARK, message.obj));
							}
							break;
							case CommonThread.UPDATE_DETAIL_WITH_DOWNLOADING: {
								Log.d("CommonThread", "CommonThread.UPDATE_DETAIL_WITH_DOWNLOADING");
								UIhandler.sendMessage(UIhandler.obtainMessage(CommonThread.UPDATE_DETAIL_WITH_DOWNLOADING,message.obj));	
							}
							break;
							}// end of switch
						}// end of try
						catch (Exception e) {
							Log.e("CommonThread", "CommonThread error in Looper "	+ e.toString());
						}
					}
				};
				Looper.loop();
			} catch (Exception e) {
				Log.e("CommonThread", "CommonThread error " + e.toString());
				try {
					this.start();
				} catch (IllegalThreadStateException e1) {
				}
			}

		}
	}

	/**
	 * The delay is fixed at 1000 ms. Config.doubleCanExam is read when the task fires, not when it
	 * is scheduled.
	 */
	public static void SetNextPageTimer(final int slicePage) {
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				if (Config.doubleCanExam)
					message.what = CommonThread.NEXT_PAGE_Exam;
				else
					message.what = CommonThread.NEXT_PAGE;
				// slicePage is boxed as an Integer; only the NEXT_PAGE_Exam case reads it.
				message.obj = slicePage;
				UIhandler.sendMessage(message);
			}
		};
		timer.schedule(task, 1000);
	}

	/**
	 * delayTime is in seconds; 1.5 becomes 1500 ms, and the fraction below a millisecond is
	 * truncated, so 0.0004 becomes 0.
	 */
	public static void SetNextPageTimer(float delayTime, final int slicePage) {
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				if (Config.doubleCanExam)
					message.what = CommonThread.NEXT_PAGE_Exam;
				else
					message.what = CommonThread.NEXT_PAGE;
				message.obj = slicePage;
				UIhandler.sendMessage(message);
			}
		};
		timer.schedule(task, (long) (delayTime * 1000));
	}

	/**
	 * Cancels the pending task and clears the field, so repeat calls do nothing.
	 */
	public static void CancelNextPageTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}
}
