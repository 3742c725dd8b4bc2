/*
 * Builds one shelf row of the bookcase and places book covers in evenly spaced slots along it. A
 * caller sets the size, slot count and background through initial, then calls createLink once for
 * each book. createLink wraps each cover in its own container, adding a progress bar, spinner and
 * pause/resume button when download display is on, and it marks the book's format. It sends each
 * container's parts to CommonThread's child handler and adds the container to this row.
 * dispatchDraw paints the three background strips beneath the covers, and the pause and resume
 * listeners swap each other on the download button, which carries its download thread as its tag.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.EventFunction.BookImageDragEventFuntion;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * Every layout method reads layoutParams, which only initial creates, so initial must run before
 * reSize, getLayoutParam, setPosition, getTopMargin or createLink.
 */
public class BookCaseLayer extends RelativeLayout {

	/**
	 * Size passed to initial. changeBackgroundType uses these for the strip bounds, and reSize
	 * does not update them.
	 */
	private int width,height;
	/**
	 * Scale factor applied to the side-strip width and to the fixed pixel sizes of the download
	 * button.
	 */
	private double ratio;
	String DEV="BookCaseLayer";
	private RelativeLayout.LayoutParams layoutParams;
	private Context context;
	/**
	 * Number of equal slots the inner width is split into. getLayoutParam divides by it, so it
	 * must be positive.
	 */
	private int max;
	/**
	 * Unscaled side-strip width. Starts at 35 and is replaced by the width of whichever edge
	 * bitmap is loaded, so slot positions follow the artwork.
	 */
	private int layerSideWidth=35;
	private Drawable LayerLeft;
	private Drawable LayerRight;
	private Drawable LayerCenter;
	/**
	 * Used only by the cancel-download confirmation, which deletes the zip and refreshes all books
	 * only when this is set.
	 */
	private FliperBookCase parentFliperBookCase;
	
	/**
	 * Only stores the context. linkWidth and linkHeight are read from FliperBookCase.bookCache
	 * during construction, so that cache must exist before any layer is created.
	 */
	public BookCaseLayer(Context context){
		super(context);
		this.context=context;
		
	}
	/**
	 * A HORIZONTAL cover gets a slot box with linkWidth and linkHeight swapped.
	 */
	private enum BookCoverOrientation {HORIZONTAL,VERTICAL};

	public void setParentFliperBookCase(FliperBookCase parentFliperBookCase){
		this.parentFliperBookCase = parentFliperBookCase;
	}
	
	/**
	 * Fixes the row size, then picks the background. Strip bounds follow the same pattern as in
	 * reSize: left [0, side], center [side, width-side], right [width-side, width], where side =
	 * layerSideWidth*ratio.
	 */
	public void initial(int width,int height,int max,double ratio) {
		this.ratio=ratio;
		this.max=max;
		this.width=width;
		this.height=height;
		layoutParams=new RelativeLayout.LayoutParams(width, height);
		setLayoutParams(layoutParams);
	
		// The type-based background from the asset folder wins when it exists. Only without it is
		// the fixed template used, and that template applies only in combined mode, so the three
		// layers can stay null. dispatchDraw and reSize skip null layers.
		if (!changeBackgroundType()) {
			// This bitmap is loaded only to read its width for the side strip and is recycled
			// right after.
			Bitmap bookcaseEdge = LoadAssetsImage.loadBitmap("myebag_04.png",
					Bitmap.Config.RGB_565);
			layerSideWidth = bookcaseEdge.getWidth();
			bookcaseEdge.recycle();

			if (Config.isEBagCombineEBook) {
				LayerLeft = getResources()
						.getDrawable(Config.BookCaseTemplateList[3]);
				LayerLeft.setBounds(0, 0, (int) (layerSideWidth * ratio),
						height);
				LayerCenter = getResources()
						.getDrawable(Config.BookCaseTemplateList[4]);
				LayerCenter.setBounds((int) (layerSideWidth * ratio), 0, width
						- (int) (layerSideWidth * ratio), height);

				LayerRight = getResources()
						.getDrawable(Config.BookCaseTemplateList[5]);
				LayerRight.setBounds(width - (int) (layerSideWidth * ratio), 0,
						width, height);
			}
		}

	}
	
	/**
	 * Returns false, leaving every layer untouched, when the probe image is missing. Otherwise it
	 * loads three images from the style folder chosen in shared preferences, sets their bounds
	 * from the stored width and height, and redraws. With style 2 the images come from
	 * bookcaseBg/type2/leftEdge.jpg, body.jpg and rightEdge.jpg.
	 */
	public boolean changeBackgroundType() {

		try {
			// The probe checks only the type1 folder, whatever style the preference names, and the
			// stream result is used only as a yes/no test.
			Config.assetManager.open("drawable" + File.separator + "bookcaseBg"
					+ File.separator + "type1" + File.separator + "leftEdge.jpg");
		} catch (IOException e1) {
			// 資料夾沒有這幾張圖
			return false;
		}

		// The style number defaults to 1 when the preference was never written.
		SharedPreferences sharePreference = context.getSharedPreferences(
				Config.sharedPreferenceName, 0);
		int bookCaseTemplateType = sharePreference.getInt(
				"bookCaseBackgroundStyle", 1);

		String path = "bookcaseBg" + File.separator + "type"
				+ Integer.toString(bookCaseTemplateType) + File.separator;

		Bitmap BitmapLayerLeft = LoadAssetsImage.loadBitmap(path + "leftEdge.jpg");

		LayerLeft = new BitmapDrawable(null, BitmapLayerLeft);
		// The left edge's pixel width sets layerSideWidth, which the center and right bounds below
		// and every later slot position depend on.
		layerSideWidth = BitmapLayerLeft.getWidth();
		LayerLeft.setBounds(0, 0, (int) (layerSideWidth * ratio), height);

		Bitmap BitmapLayerCenter = LoadAssetsImage.loadBitmap(path + "body.jpg");

		LayerCenter = new BitmapDrawable(null, BitmapLayerCenter);
		LayerCenter.setBounds((int) (layerSideWidth * ratio), 0, width - (int) (layerSideWidth * ratio), height);

		Bitmap BitmapLayerRight = LoadAssetsImage.loadBitmap(path + "rightEdge.jpg");

		LayerRight = new BitmapDrawable(null, BitmapLayerRight);
		LayerRight.setBounds(width - (int) (layerSideWidth * ratio), 0, width,
				height);
		invalidate();
		return true;
	}
	
	/**
	 * Affects only later getLayoutParam calls; books already added keep their positions.
	 */
	public void setMax(int max){
		this.max=max;
	}
	/**
	 * Layer bounds are recomputed from the new size, and null layers are skipped. The width and
	 * height fields keep their initial values, but getLayoutParam reads layoutParams.width, so new
	 * books follow the new size.
	 */
	public void reSize(int width,int height) {
		layoutParams.width=width;
		layoutParams.height=height;
		setLayoutParams(layoutParams);
		if(LayerLeft!=null){
		LayerLeft.setBounds(0, 0, (int) (layerSideWidth * ratio), height);
		}
		if(LayerCenter!=null){
		LayerCenter.setBounds((int) (layerSideWidth * ratio), 0, width - (int) (layerSideWidth * ratio), height);
		}
		if(LayerRight!=null){
		LayerRight.setBounds(width - (int) (layerSideWidth * ratio), 0, width, height);
		}
	}


	/**
	 * Get the layout parameter of the given book within this book case
	 * @param index: the given position of the book within this book case
	 * @param orientation: the orientation of the given book
	 * @return the layout parameter of the book
	 */
	public RelativeLayout.LayoutParams getLayoutParam(int index, BookCoverOrientation orientation) {
		// Inner width without both side strips, split into max slots. Example: width 800,
		// layerSideWidth 35, ratio 1, max 5 gives (800-70)/5 = 146.
		int unitWidth = (layoutParams.width - (int) (2 * layerSideWidth * ratio)) / max;
		RelativeLayout.LayoutParams layoutParam;
		if (orientation == BookCoverOrientation.VERTICAL) {
			// for vertical books
			layoutParam = new RelativeLayout.LayoutParams(linkWidth, linkHeight);
			// Centers the box in its slot. With unitWidth 146, linkWidth 100 and side 35, index 0
			// gives 73-50+35 = 58 and index 1 gives 204.
			layoutParam.leftMargin = (unitWidth/2) - (linkWidth/2) + (int)(layerSideWidth * ratio) + (unitWidth * index);
			// Every book sits 12.5% of the row height above the row's bottom edge; 200 gives 25.
			layoutParam.bottomMargin = (int)(layoutParams.height * 0.125);
			layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else {
			// for horizontal books
			layoutParam = new RelativeLayout.LayoutParams(linkHeight, linkWidth);
			// Horizontal covers are linkHeight wide, so half of linkHeight is used for centering.
			layoutParam.leftMargin = (unitWidth / 2) - linkHeight / 2 + (int) (layerSideWidth * ratio) + (unitWidth * index);
			layoutParam.bottomMargin = (int) (layoutParams.height * 0.125);
			layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		return layoutParam;
	}
	

	/**
	 * Moves this row inside its parent through the margins kept in layoutParams.
	 */
	public void setPosition(int x, int y){
		layoutParams.topMargin=y;
		layoutParams.leftMargin=x;
		this.requestLayout();
	}
	
	public int getTopMargin(){
		return layoutParams.topMargin;
	}

	/**
	 * Builds one book container in slot index and adds it to this row. downLoad is used only when
	 * it is a DownLoader.MyDownloadThread. isDownloading picks the in-progress branch. pData, when
	 * given, keys the button in FliperBookCase.bookState.
	 */
	public void createLink(BookCache.BookXmlData bookInfo, int index, boolean isDraggableLink, boolean longClickable, Thread downLoad, boolean isDownloading, SellingBookData pData) {
		final RelativeLayout spin_layout;
		ImageView cancelDownload = null;
		ProgressBar progressBar = null;
		ProgressBar spin = null;
		ImageView item = new ImageView(context);
		spin_layout = new RelativeLayout(context);
		boolean hasAssignBook = false;
		// Flags the book as assigned when any AssignRead record's last path segment contains this
		// book's last segment. For example "abc" matches ".../abc.zip". Containment also matches
		// longer names that merely include the segment.
		if (!Config.isNewtonkids) {
			ArrayList<SellingBookData> distribute = SellingDataOperator.Books.lookupDataByCategoryType(GlobalSetting.dataOpenHelper, "AssignRead");
			
			if (distribute != null) {
				String distributeFileName = bookInfo.FilePath.substring(bookInfo.FilePath.lastIndexOf(File.separator) + 1);
				for (int i = 0; i < distribute.size(); i++) {
					SellingBookData pDataAssign = distribute.get(i);
					String assignFileName = pDataAssign.getFilePath().substring(pDataAssign.getFilePath().lastIndexOf(File.separator) + 1);
					if (assignFileName.contains(distributeFileName)) {
						hasAssignBook = true;
						break;
					}
				}
			}
		}

		// The cover's aspect decides the orientation: width >= height, squares included, is
		// horizontal, and a missing cover falls back to vertical.
		Bitmap bitmap = FliperBookCase.bookCache.getImage(bookInfo);
		BookCoverOrientation orientation = BookCoverOrientation.VERTICAL;
		if (bitmap != null) {
			orientation = (bitmap.getWidth() >= bitmap.getHeight()) ? BookCoverOrientation.HORIZONTAL : BookCoverOrientation.VERTICAL;
		}

		LayoutParams layoutParam_bookLayout = getLayoutParam(index, orientation);
		spin_layout.setLayoutParams(layoutParam_bookLayout);
		item.setTag(bookInfo);
		// The tag feeds StarBook when the cover is tapped; the id comes from the book's position.
		item.setId(bookInfo.Position);
		item.setOnClickListener(StarBook);
		item.setScaleType(ScaleType.FIT_XY);
		item.setBackgroundColor(Color.WHITE);
		spin_layout.setTag(bookInfo);
		if (isDraggableLink) {
			// Dragging moves the whole container, not only the cover image.
			item.setOnTouchListener(new BookImageDragEventFuntion(spin_layout, context));
		}

		spin_layout.addView(item);
		cancelDownload = new ImageView(context);

		// Default button for books with no download display; it gets no image or listener here and
		// is still added below.
		LayoutParams layoutParam_cancelBtn = new LayoutParams((int) (60 * ratio), (int) (60 * ratio));
		layoutParam_cancelBtn.topMargin = (int) (40 * ratio);
		layoutParam_cancelBtn.leftMargin = linkWidth / 2 - (int) (20 * ratio);
		cancelDownload.setLayoutParams(layoutParam_cancelBtn);
		// Lets other code look up this book's button by its network id.
		if(pData!=null)
		{
			FliperBookCase.bookState.put(pData.getBookNetID(), cancelDownload);
		}
		
		// Download display happens only when one of these flags is on, and then only in one of the
		// two branches below; otherwise the book is shown plain.
		if (Config.isEBag || Config.eBookHubSynDownload)
		{
			Log.d(DEV, "download thread null is " + (downLoad == null));
			ShapeDrawable myPbar1 = null;
			// First branch: temp-directory mode, the book's Resource/TEMP folder still exists, and
			// the caller did not already say it is downloading.
			if (Config.isCreateTempDirectoryOnDownloading && new File(bookInfo.FilePath + "/Resource/TEMP").exists() && !isDownloading) {
				// Marks the shared book data as downloading. The isDownloading branch below does
				// not set this.
				bookInfo.isDownloading = true;

				int marginTop;

				// Bar height is a tenth of the cover height, and the bar sits 1.5 bar-heights
				// above the box bottom. With linkHeight 150 and box height 150 that gives height
				// 15, top 128, left 7 and width box-15.
				int proHeight = linkHeight / 10;
				marginTop = layoutParam_bookLayout.height - (int) (proHeight * 1.5);

				LayoutParams layoutParam_progressbar = new LayoutParams(layoutParam_bookLayout.width - proHeight, proHeight);
				layoutParam_progressbar.topMargin = marginTop;
				layoutParam_progressbar.leftMargin = proHeight / 2;

				Log.i(DEV, "554 linkHeight:" + linkHeight + " proLayout.topMargin:" + layoutParam_progressbar.topMargin);

				// All eight radii, an x/y pair for each corner, are half the bar height, so the
				// ends are fully rounded.
				RoundRectShape rect = new RoundRectShape(new float[] { proHeight / 2,proHeight / 2,proHeight / 2,proHeight / 2,proHeight / 2, proHeight / 2,proHeight / 2,proHeight / 2 }, null, null);

				myPbar1 = new ShapeDrawable(rect);
				myPbar1.getPaint().setColor(Color.DKGRAY);

				ShapeDrawable myPbar2 = new ShapeDrawable(rect);
				myPbar2.getPaint().setColor(Color.YELLOW);

				progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
				progressBar.setLayoutParams(layoutParam_progressbar);

				progressBar.setMax(100);
				progressBar.setBackgroundDrawable(myPbar1);
				progressBar.setProgress(0);
				// The clip shows the yellow shape from the left in proportion to the progress out
				// of max 100.
				ClipDrawable d = new ClipDrawable(myPbar2, Gravity.LEFT, ClipDrawable.HORIZONTAL);
				progressBar.setProgressDrawable(d);

				progressBar.bringToFront();

				progressBar.setVisibility(View.VISIBLE);

				spin_layout.addView(progressBar);

				LayoutParams pSpinParams;
				if (orientation == BookCoverOrientation.VERTICAL) {
					// The spinner is a square of linkWidth/1.7 (100 gives 58), centered in the
					// vertical box.
					pSpinParams = new LayoutParams((int) (linkWidth / 1.7), (int) (linkWidth / 1.7));
					pSpinParams.topMargin = linkHeight / 2 - pSpinParams.height / 2;
					pSpinParams.leftMargin = (linkWidth / 2) - pSpinParams.width / 2;
				} else {
					// For a horizontal box the width is linkHeight and the height is linkWidth, so
					// the centering terms swap.
					pSpinParams = new LayoutParams ((int)(linkWidth / 1.7), (int)(linkWidth/1.7));
					pSpinParams.topMargin = linkWidth/2 - pSpinParams.height/2;
					pSpinParams.leftMargin = linkHeight/2 - pSpinParams.width/2;
				}
				spin = new ProgressBar(context, null, android.R.attr.progressBarStyleLargeInverse);
				spin.setLayoutParams (pSpinParams);
				// The spinner starts hidden only when offset download is on and temp-directory
				// mode is off. The thread checks below can make it visible again.
				spin.setVisibility ((Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading)? View.GONE:View.VISIBLE);

				LayoutParams layoutParam_cancelBtn2 = new LayoutParams((int) (60 * ratio), (int) (60 * ratio));
				layoutParam_cancelBtn2.topMargin = (int) (40 * ratio);
				layoutParam_cancelBtn2.leftMargin = linkWidth / 2 - (int) (30 * ratio);
				Bitmap bmp = LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888);
				OnClickListener onClick = pauseDownload;

				boolean isOffsetDownload = false;
				// Without a MyDownloadThread the button keeps the cancel icon and pause listener,
				// and stays hidden since isOffsetDownload stays false.
				if (downLoad != null && downLoad instanceof DownLoader.MyDownloadThread) {
					DownLoader.MyDownloadThread myDownload = (DownLoader.MyDownloadThread) downLoad;
					//檢查是否可以繼續下載
					if (myDownload.isPause() || (myDownload.getDownloadOffset() == 0 && DownloadQueue.isHaveBookDownloading())) {
						bmp = LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888);
						onClick = this.resumeDownload;
						myPbar2.getPaint().setColor(Color.GREEN);
						d = new ClipDrawable(myPbar2, Gravity.LEFT, ClipDrawable.HORIZONTAL);
						progressBar.setProgressDrawable(d);
						
						if (myDownload.getTotalSize() == 0) // 第一次連線取得
						{
							progressBar.setProgress(0);
						} else {
							// Percent done: offset 300 of total 1200 gives 25. A total of 0,
							// before the first connection, is kept at 0 to avoid dividing by zero.
							progressBar.setProgress(myDownload.getDownloadOffset()* 100 / myDownload.getTotalSize());
						}
					}

					// A finished download shows the spinner and hides the button.
					if (myDownload.isDownloaded())// 下載完畢
					{
						isOffsetDownload = false;
						spin.setVisibility(View.VISIBLE);	
						
					} else // 還沒下載完
					{
						// 判斷是否開放下載
						isOffsetDownload = (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading && myDownload.isEnableOffsetDownload());

						// 判斷是否可先行閱讀
						if (!myDownload.isEnableOffsetDownload()) {
							// If this thread does not allow reading before the download ends, the
							// spinner is forced visible.
							spin.setVisibility(View.VISIBLE);
						}
						
					}
				}
				// Replaces the local default button, so this configured one is what gets added to
				// the container and packaged below.
				cancelDownload = new ImageView(context);
				cancelDownload.setLayoutParams(layoutParam_cancelBtn2);
				cancelDownload.setBackgroundDrawable(new BitmapDrawable(bmp));
				cancelDownload.setOnClickListener(onClick);
				// pauseDownload and resumeDownload read the thread back from this tag.
				cancelDownload.setTag(downLoad);
				cancelDownload.setVisibility(isOffsetDownload?View.VISIBLE:View.GONE);

				// 長按取消下載
				cancelDownload.setOnLongClickListener(new OnLongClickListener() {
					// Long press pauses first, then asks whether to cancel. The dialog cannot be
					// dismissed, so either Yes or No decides.
					public boolean onLongClick(View v) {

						if (downLoad != null && downLoad instanceof DownLoader.MyDownloadThread) {
							DownLoader.MyDownloadThread myDownload = (DownLoader.MyDownloadThread) downLoad;
							myDownload.pause();
						}

						
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage("取消下載此電子書?");
						builder.setCancelable(false);

						builder.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										if (downLoad != null
												&& downLoad instanceof DownLoader.MyDownloadThread) {
											DownLoader.MyDownloadThread myDownload = (DownLoader.MyDownloadThread) downLoad;
											// A finished download is not deleted; a short message
											// is shown instead, and the thread stays paused from
											// the long press.
											if (myDownload.isFinish()) {
												Toast.makeText (
														context,
														Utility.getString ("eBookDownloadedDeleteLater","電子書下載完成, 請稍後再刪除"),Toast.LENGTH_SHORT).show();
												return;
												
											}
											
											myDownload.pause();
											int deletePos = -1;
											// Finds the queue entry whose URL equals the thread's
											// URL, ignoring case. With no match nothing is deleted
											// or removed.
											for ( int i = 0; i < DownloadQueue.downloadURLQueue.size(); i ++ )
												if ( DownloadQueue.downloadURLQueue.get(i).getUrlPath().equalsIgnoreCase(myDownload.getDownloadUrl()) ) {
													deletePos = i;
													break;
												}
											if ( deletePos >= 0 && DownloadQueue.downloadURLQueue.size() > deletePos) {
												// 把zip檔刪除
													if (parentFliperBookCase != null) {
														// Deletes only the first zip whose name starts with
														// the queued book's file name, then removes the
														// queue entry and rebuilds all shelves.
														for(File del:new File(Config.ZipRootDirectoryPath).listFiles())
														{
															if(del.getName().startsWith( DownloadQueue.downloadURLQueue.get(deletePos).getBookFileName()))
															{
																del.delete();
																break;
															}
														}
														
														DownloadQueue.downloadURLQueue.remove(deletePos);
														parentFliperBookCase.reFreshAllBook();
													}
											}											
										}
									}
								});

						// No resumes the thread that the long press paused.
						builder.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) 
									{
										if(downLoad != null&& downLoad instanceof DownLoader.MyDownloadThread)
										{
											DownLoader.MyDownloadThread myDownload = (DownLoader.MyDownloadThread) downLoad;	
											myDownload.restart();
										}
									}
								});

						builder.show();

						return true;
					}
				});

				spin_layout.addView(spin);
				
				spin_layout.setBackgroundColor(Color.WHITE);
								
			}
			else if (isDownloading)
			{
				// Same layout, colors, button rules and cancel dialog as the first branch, for a
				// book the caller reports as downloading. Here bookInfo.isDownloading is not
				// touched.
				int proHeight = linkHeight / 10;
				int marginTop = layoutParam_bookLayout.height - (int) (proHeight * 1.5);
				LayoutParams layoutParam_progressbar = new LayoutParams(layoutParam_bookLayout.width - proHeight, proHeight);
				layoutParam_progressbar.topMargin = marginTop;
				layoutParam_progressbar.leftMargin = proHeight / 2;

				Log.i(DEV, "680 linkHeight:" + linkHeight + " proLayout.topMargin:" + layoutParam_progressbar.topMargin);

				RoundRectShape rect = new RoundRectShape(new float[] { proHeight / 2,proHeight / 2,proHeight / 2,proHeight / 2,proHeight / 2, proHeight / 2,proHeight / 2,proHeight / 2 }, null, null);

				myPbar1 = new ShapeDrawable(rect);
				myPbar1.getPaint().setColor(Color.DKGRAY);

				final ShapeDrawable myPbar2 = new ShapeDrawable(rect);
				myPbar2.getPaint().setColor(Color.YELLOW);
				progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
				progressBar.setLayoutParams(layoutParam_progressbar);

				progressBar.setMax(100);
				progressBar.setBackgroundDrawable(myPbar1);
				progressBar.setProgress(0);
				ClipDrawable d = new ClipDrawable(myPbar2, Gravity.LEFT, ClipDrawable.HORIZONTAL);
				progressBar.setProgressDrawable(d);
				progressBar.bringToFront();

				progressBar.setVisibility(View.VISIBLE);

				spin_layout.addView(progressBar);
				


					LayoutParams pSpinParams;
					if (orientation == BookCoverOrientation.VERTICAL) {
						pSpinParams = new LayoutParams((int) (linkWidth / 1.7), (int) (linkWidth / 1.7));
						pSpinParams.topMargin = linkHeight / 2 - pSpinParams.height / 2;
						pSpinParams.leftMargin = (linkWidth / 2) - pSpinParams.width / 2;
					} else {
						pSpinParams = new LayoutParams ((int)(linkWidth / 1.7), (int)(linkWidth/1.7));
						pSpinParams.topMargin = linkWidth/2 - pSpinParams.height/2;
						pSpinParams.leftMargin = linkHeight/2 - pSpinParams.width/2;
					}
					spin = new ProgressBar(context, null, android.R.attr.progressBarStyleLargeInverse);
					spin.setLayoutParams (pSpinParams);
					spin.setVisibility ((Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading)? View.GONE:View.VISIBLE);
					
					LayoutParams layoutParam_cancelBtn2 = new LayoutParams((int) (60 * ratio), (int) (60 * ratio));
					layoutParam_cancelBtn2.topMargin = (int) (40 * ratio);
					layoutParam_cancelBtn2.leftMargin = linkWidth / 2 - (int) (30 * ratio);
					Bitmap bmp = LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888);
					OnClickListener onClick = pauseDownload;
					boolean isOffsetDownload = false;
					if (downLoad != null && downLoad instanceof DownLoader.MyDownloadThread) {
						DownLoader.MyDownloadThread myDownload = (DownLoader.MyDownloadThread) downLoad;
						// Same resumable test as the first branch: paused, or not started while
						// another book downloads.
						if (myDownload.isPause() || (myDownload.getDownloadOffset() == 0 && DownloadQueue.isHaveBookDownloading())) {
							bmp = LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888);
							onClick = this.resumeDownload;
							myPbar2.getPaint().setColor (Color.GREEN);
							d = new ClipDrawable(myPbar2, Gravity.LEFT, ClipDrawable.HORIZONTAL);
							progressBar.setProgressDrawable(d);
							
							if (myDownload.getTotalSize() == 0) {// 第一次連線取得
								progressBar.setProgress(0);
							} else {
								// Percent from offset and total, kept at 0 while the total is
								// unknown.
								progressBar.setProgress(myDownload.getDownloadOffset()* 100 / myDownload.getTotalSize());
							}
						}

						// Finished: spinner shown, button hidden.
						if (myDownload.isDownloaded())// 下載完畢
						{
							spin.setVisibility(View.VISIBLE);
							isOffsetDownload = false;
						} else // 還沒下載完
						{
							// 判斷是否開放下載
							isOffsetDownload = (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading && myDownload.isEnableOffsetDownload());

							// 判斷是否可先行閱讀
							if (!myDownload.isEnableOffsetDownload()) {
								spin.setVisibility(View.VISIBLE);
							}
						}
					}
					cancelDownload = new ImageView(context);
					cancelDownload.setLayoutParams(layoutParam_cancelBtn2);
					cancelDownload.setBackgroundDrawable(new BitmapDrawable(bmp));
					cancelDownload.setOnClickListener(onClick);
					cancelDownload.setTag(downLoad);
					cancelDownload.setVisibility(isOffsetDownload?View.VISIBLE:View.GONE);			
					cancelDownload.setOnLongClickListener(new OnLongClickListener() {
						public boolean onLongClick(View v) {

							// Pauses before asking, as in the first branch; No restarts it.
							if (downLoad != null && downLoad instanceof DownLoader.MyDownloadThread) {
								DownLoader.MyDownloadThread myDownload = (DownLoader.MyDownloadThread) downLoad;
								myDownload.pause();
							}
							
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setMessage("取消下載此電子書?");
							builder.setCancelable(false);

							builder.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											if (downLoad != null
													&& downLoad instanceof DownLoader.MyDownloadThread) {
												DownLoader.MyDownloadThread myDownload = (DownLoader.MyDownloadThread) downLoad;
												// A finished download only shows the delete-later
												// message.
												if (myDownload.isFinish()) {
													Toast.makeText (
															context,
															Utility.getString ("eBookDownloadedDeleteLater","電子書下載完成, 請稍後再刪除"),Toast.LENGTH_SHORT).show();
													return;
													
												}
												
												myDownload.pause();

												// Matches the queue entry by URL, ignoring case,
												// before deleting its zip.
												int deletePos = -1;
												for ( int i = 0; i < DownloadQueue.downloadURLQueue.size(); i ++ )
													if ( DownloadQueue.downloadURLQueue.get(i).getUrlPath().equalsIgnoreCase(myDownload.getDownloadUrl()) ) {
														deletePos = i;
														break;
													}
												if ( deletePos >= 0 && DownloadQueue.downloadURLQueue.size() > deletePos){
													
														// 把zip檔刪除
														if (parentFliperBookCase != null) {
															// Removes the first matching zip and the queue
															// entry, then refreshes the shelves. This happens
															// only when the parent bookcase is set.
															for(File del:new File(Config.ZipRootDirectoryPath).listFiles())
															{
																if(del.getName().startsWith( DownloadQueue.downloadURLQueue.get(deletePos).getBookFileName()))
																{
																	del.delete();
																	break;
																}
															}
															DownloadQueue.downloadURLQueue.remove(deletePos);
															parentFliperBookCase.reFreshAllBook();
														}
												}

												
											}
										}
									});

							builder.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											if (downLoad != null
													&& downLoad instanceof DownLoader.MyDownloadThread) {
												DownLoader.MyDownloadThread myDownload = (DownLoader.MyDownloadThread) downLoad;									
												// Declining the cancel resumes the download.
												myDownload.restart();
											}
										}
									});

							builder.show();

							return true;
						}
					});

					
					spin_layout.addView(spin);
					spin_layout.setBackgroundColor(Color.WHITE);
				
			}
		}
		
		// Added in every mode. In plain mode it is the empty default view.
		spin_layout.addView(cancelDownload);
		FliperBookCase.ImgObjPackage temp;
		if(Config.isEBag || Config.eBookHubSynDownload)
		{
			// The download package also carries both listeners, so whatever receives it can rewire
			// the button.
			temp = new FliperBookCase.ImgObjPackage(item, bookInfo, progressBar, spin, "normal", cancelDownload, pauseDownload, resumeDownload);
		}
		else
		{
			temp = new FliperBookCase.ImgObjPackage(item, bookInfo);
		}
		temp.longClickable = longClickable;
		temp.imageLayout = spin_layout;
		// Sent to CommonThread's child handler as message 2. markLayout and bookName are assigned
		// to the same object after sending.
		Message msg = CommonThread.ChildHandler.obtainMessage(2, temp);
		CommonThread.ChildHandler.sendMessage(msg);

		if (Config.isEBagCombineEBook) {
			// Bookmark badges appear only in combined mode.
			if (bookInfo.IsBookMark) {
				Log.d("eBagBookMark", "BookCaseLayer: " + bookInfo.FilePath
						+ " is mark");
				ImageView bookMarkView = new ImageView(context);
				bookMarkView.setImageResource(Config.drawableinbookmark);

				LayoutParams layoutPara = new LayoutParams(43, 26);

				// Fixed 43x26 badge with its left edge at linkWidth-33 and its top at
				// linkHeight-31, so it overhangs the box's right edge by 10. With 100x150 that
				// gives left 67 and top 119.
				layoutPara.setMargins(linkWidth - 43 + 10,
						linkHeight - 26 - 5, -10, 5);
				spin_layout.addView(bookMarkView, layoutPara);
			} else {
				Log.d("eBagBookMark", "BookCaseLayer: " + bookInfo.FilePath
						+ " is not mark");
			}
		}

		// The epub is expected inside the book folder under the folder's own name. For example
		// "/books/abc" gives "/books/abc/abc.epub".
		File epubPath = new File(bookInfo.FilePath
				+ File.separator
				+ bookInfo.FilePath.substring(bookInfo.FilePath
						.lastIndexOf('/') + 1) + ".epub");
		File htmlPath = new File(bookInfo.FilePath + File.separator + "index.html");
		File htmlPath2 = new File(bookInfo.FilePath + File.separator + "index.dat");
		
		RelativeLayout pLayout = new RelativeLayout(context);
		temp.markLayout = pLayout;
		bitmap = null;
		// In this mode only the edit marker file is checked, and its name becomes the mark's tag.
		// The format and assign marks below are not used.
		if(Config.PackageName.equals("hamastars.ezbook")||FliperBookCase.IsGoEzB_BookCase)
		{
			 File editmark = new File(bookInfo.FilePath+"/"+Config.isEditBook);
			 File donemark = new File(bookInfo.FilePath+"/"+Config.doneEditBook);
			 
			 if(editmark.exists())
			 {
				 bitmap = LoadAssetsImage.loadBitmap("toolbarbtn" + File.separator + "type" + Integer.toString(GlobalSetting.toolBarButtonVersion) + File.separator + "btnreedit.png");
				 pLayout.setTag(Config.isEditBook);
			 }
		}
		else
		{
			// One mark at most, by priority: epub first, then HTML when index.html exists without
			// index.dat, then the assign mark.
			if (epubPath.exists()) {
				bitmap = LoadAssetsImage.loadBitmap( "ePub_flag.png");

			} else if (htmlPath.exists() && !htmlPath2.exists()) {
				bitmap = LoadAssetsImage.loadBitmap( "html5_flag.png");
			} else if (hasAssignBook) {
				bitmap = LoadAssetsImage.loadBitmap("teachingCloud"+File.separator+"assignReadMark.png");
			}
		}
		
		if(bitmap != null)
		{
			spin_layout.addView(pLayout);
			pLayout.setBackgroundDrawable (new BitmapDrawable (bitmap));
			// The mark is a square a third of the smaller side of the box (100x150 gives 33),
			// pinned to the bottom-right.
			LayoutParams pLPara =  new LayoutParams((Math.min(spin_layout.getLayoutParams().width, spin_layout.getLayoutParams().height) / 3),(Math.min(spin_layout.getLayoutParams().width, spin_layout.getLayoutParams().height) / 3));

			pLayout.setLayoutParams(pLPara);
			pLPara.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			pLPara.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			

			
		}
		{
			// The title label is skipped when the bookcase flag or the Newtonkids flag is set.
			if(!Config.IsGoEzB_BookCase)
			{
				
				if(!Config.isNewtonkids)
				{
					
					File bookPath = new File(bookInfo.FilePath);
	
					// A null list, for a missing or non-folder path, skips the label.
					File[] booksFile = bookPath.listFiles();
	
					if (booksFile != null) {
						boolean hasEpubFile = false;
						boolean hasOtherBookFile = false;
	
						// Directories are skipped. Any file whose extension is in
						// otherFileExtension sets hasOtherBookFile, and the scan stops at the
						// first file whose extension is in otherEBookExtension.
						for (int i = 0; i < booksFile.length; i++) {
							String ext = ImportingBookOperation.getExtension(booksFile[i].getAbsolutePath());
							if(booksFile[i].isDirectory())
								continue;
							if (Config.otherFileExtension.contains(ext)) {
								hasOtherBookFile = true;
							}
	
							if (Config.otherEBookExtension.contains(ext)) {
								hasEpubFile = true;
								break;
							}
						}
	
						// 內容包含epub時，不顯示書名
						if (!hasEpubFile && hasOtherBookFile) {
	
							// The label is white, up to two lines, pinned to the top of the
							// container.
							temp.bookName = new TextView(context);
							temp.bookName.setMaxLines(2);
							temp.bookName.setText(bookInfo.BookName);
							temp.bookName.setTextColor(Color.WHITE);
							LayoutParams layout3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							layout3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							layout3.addRule(RelativeLayout.CENTER_VERTICAL);
							temp.bookName.setLayoutParams(layout3);
							spin_layout.addView(temp.bookName);							
						}
	
					}
				}
			}
		}
		
		

		

		// Added to the row last, after all its parts are attached.
		addView(spin_layout);
	}
	
	/**
	 * Children here are normally the containers from createLink. A child that is not an ImageView
	 * fails the cast and is skipped, so only ImageView children get their bitmap cleared before
	 * every child is removed.
	 */
	public void CleanBook(){
		ImageView iv;
		for(int i=0;i<this.getChildCount();i++){
			try{
				iv=(ImageView) this.getChildAt(i);
				iv.setImageBitmap(null);
			}
			catch(Exception  e)
			{
				;
			}
		}
		
		this.removeAllViews();
	}
	
		/**
		 * For example, 2 and 4 remove children 4, 3 and 2 in that order.
		 */
		public void CleanBook(int startingPoint,int endingPoint)
		{
			
			Log.d("bookPositionChange","remove "+startingPoint+" to "+endingPoint);
			ImageView iv;
			// The range is inclusive at both ends and is walked from the end so removals do not
			// shift later indexes. Indexes that are out of range are skipped silently by the catch.
			for(int i=endingPoint;i>=startingPoint;i--){
				try{
					// Only ImageView children have their bitmap cleared; every child in range is
					// removed.
					View child=this.getChildAt(i);
					if(child instanceof ImageView){
						iv=(ImageView) child;
						iv.setImageBitmap(null);
					}
					this.removeViewAt(i);
				}
				catch(Exception  e)
				{
					; 
				}
			}
		}
	
	/**
	 * Switches the button to the resume icon and listener before pausing. The switch happens even
	 * when the tag holds no MyDownloadThread and nothing is paused.
	 */
	private OnClickListener pauseDownload = new OnClickListener() {
		public void onClick(View v) {
			v.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap ("book_download.png", Bitmap.Config.ARGB_8888)));
			//改成"重新下載"
			v.setOnClickListener(resumeDownload);
			Thread downThread = null;
			Log.d(DEV, "pauseDownload occur.");
			// The thread comes from the tag set in createLink.
			if (v.getTag() != null && v.getTag() instanceof Thread) {
				downThread = (Thread) v.getTag();
			} else {
				Log.d(DEV, "get thread failed.");
			}

			if (downThread != null && downThread instanceof DownLoader.MyDownloadThread) {
				DownLoader.MyDownloadThread target_download = (DownLoader.MyDownloadThread) downThread;
				target_download.pause();

			} else {
				Log.d(DEV, "convert thread to MyDownloadThread failed.");
			}
		}
	};

	/**
	 * Switches to the pause icon, then restarts only if no other book is downloading. Otherwise it
	 * reverts to the resume icon and listener and shows a message, so only one download runs at a
	 * time.
	 */
	private OnClickListener resumeDownload = new OnClickListener() {
		public void onClick(View v) {
			v.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap ("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
			v.setOnClickListener(pauseDownload);
			Thread downThread = null;
			Log.d(DEV, "resumeDownload occur.");
			if (v.getTag() != null && v.getTag() instanceof Thread) {
				downThread = (Thread) v.getTag();
			} else {
				Log.d(DEV, "get thread failed.");
			}

			if (downThread != null && downThread instanceof DownLoader.MyDownloadThread) {
				DownLoader.MyDownloadThread target_download = (DownLoader.MyDownloadThread) downThread;
				// Another active download blocks the restart.
				if(DownloadQueue.isHaveBookDownloading()){
					v.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap ("book_download.png", Bitmap.Config.ARGB_8888)));
					v.setOnClickListener(resumeDownload);
					Toast.makeText (context, Utility.getString ("otherBookDownloading","尚有其他電子書下載中"), Toast.LENGTH_SHORT).show();
				}
				else
					target_download.restart();

			} else {
				Log.d(DEV, "convert thread to MyDownloadThread failed.");
			}
		}
	};

	/**
	 * Opens the tapped book. The view's tag must be a BookCache.BookXmlData, as createLink sets. A
	 * null tag is only logged, and an empty FilePath is ignored.
	 */
	public OnClickListener StarBook = new OnClickListener() {
		public void onClick(View v) {
			if (v.getTag() == null) {
				Log.e ("StarBook", "v.getTag()==null");
			}

			if (v.getTag() != null) {
				if (((BookCache.BookXmlData)v.getTag()).FilePath.equals ("")) {
					// do nothing
					return;
				}

				OpenBookOperation.getSelf().startBook(BookCaseLayer.this.context, (BookCache.BookXmlData) (v.getTag()));
			}
		}
	};
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		// The strips are drawn before super.dispatchDraw, so the covers appear on top of them.
		// Null strips are skipped.
		if(LayerLeft!=null){
		LayerLeft.draw(canvas);
		}
		
		if(LayerCenter!=null){
		LayerCenter.draw(canvas);
		}
		
		if(LayerRight!=null){
		LayerRight.draw(canvas);
		}
		
		super.dispatchDraw(canvas);
	}
	
	// Light effect after pressed the image
	public OnTouchListener TouchLight = new OnTouchListener (){

		// In the fifth column, 50 is added to red, green and blue, so the pressed background looks
		// brighter.
		public final float BT_SELECTED[] = new float[] {
				1,0,0,0,50,
				0,1,0,0,50,
				0,0,1,0,50,
				0,0,0,1,0};
		// Identity matrix, restoring the original colors on release.
		public final float BT_NOT_SELECTED[] = new float[] {
				1,0,0,0,0,
				0,1,0,0,0,
				0,0,1,0,0,
				0,0,0,1,0
				};

		// The view must have a background. Returning false lets the view's click handling still
		// receive the event.
		@SuppressWarnings("deprecation")
		public boolean onTouch(View v, MotionEvent event) {
			
			// Only down and up are handled; other actions leave the filter as it is.
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				 v.getBackground().setColorFilter(new ColorMatrixColorFilter (BT_SELECTED));
				 v.setBackgroundDrawable(v.getBackground());
			}
			else if(event.getAction()==MotionEvent.ACTION_UP){
				v.getBackground().setColorFilter(new ColorMatrixColorFilter (BT_NOT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			}
			
			return false;
		}
	};
	/**
	 * Cover box size, read from the shared book cache when the layer is constructed. Slot,
	 * progress, spinner and mark sizes all derive from it.
	 */
	private int linkWidth=FliperBookCase.bookCache.bookWidth;
	private int linkHeight=FliperBookCase.bookCache.bookHeight;
}
