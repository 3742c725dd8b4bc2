/*
 * Full-screen activity that pages through a list of cover images in a GalleryViewPager. Intent
 * extras choose the mode and supply a list of cover paths, a file list with the same indexing, the
 * start page, and optionally a single image from a file path, asset path or Base64 string. In
 * cyclic mode the pages are local bitmaps padded with a copy of the last cover before the first
 * and of the first after the last. onPageSelected then jumps from those copies to the matching
 * real page. In instant-download mode each page is a ContainerLayout whose cover is fetched in the
 * background. imageDownloadHandler receives progress and the finished bytes by page index and
 * keeps the decoded bitmap in bitmapList for reuse.
 */
package jalsanor.hamastars.ebook.ImageViewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.kobjects.base64.Base64;

import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class ImageViewer extends Activity implements ViewPager.OnPageChangeListener {
	private String TAG = "ImageViewer";
	private FrameLayout mainLayout = null;
	// 要滾動的View汇总
	private List<ScaleImage> listViews;
	/**
	 * Used only in instant-download mode: one container per cover, with bitmapList holding each
	 * page's decoded bitmap, or null until it has been downloaded.
	 */
	private List<ContainerLayout> containerList;
	private List<Bitmap> bitmapList;
	private GalleryViewPager galleryViewPager;
	/**
	 * Holds the image from the extras, then each bitmap loaded by instantiateItem overwrites it;
	 * onDestroy recycles whichever one was assigned last.
	 */
	private Bitmap imageBitmap = null;
	private ArrayList<String> coverList = null;
	private ArrayList<String> fileList = null;
	/**
	 * Index into coverList of the cover to open; cyclic mode adds one to skip the leading padding
	 * page.
	 */
	private int page = 0;
	private boolean isCyclePage = true;
	private boolean isInstantDownload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mainLayout = new FrameLayout(this);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mainLayout.setBackgroundColor(Color.BLACK);
		setContentView(mainLayout);

		galleryViewPager = new GalleryViewPager(this);
		FrameLayout.LayoutParams galleryParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		galleryParams.gravity = Gravity.CENTER;
		mainLayout.addView(galleryViewPager, galleryParams);

		Intent intent = getIntent();
		if (intent != null && getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey("isCyclePage"))
				isCyclePage = getIntent().getExtras().getBoolean("isCyclePage");
			if (getIntent().getExtras().containsKey("isInstantDownload")) {
				isInstantDownload = getIntent().getExtras().getBoolean("isInstantDownload");
				galleryViewPager.isInstantDownload = isInstantDownload;
			}
			if (getIntent().getExtras().containsKey("currentPage"))
				page = (Integer) getIntent().getExtras().get("currentPage");
			if (getIntent().getExtras().containsKey("fileList"))
				fileList = getIntent().getExtras().getStringArrayList("fileList");
			if (getIntent().getExtras().containsKey("coverList"))
				coverList = getIntent().getExtras().getStringArrayList("coverList");
			// Only one image source is read: the file path if present, otherwise the asset path,
			// otherwise the Base64 string.
			if (getIntent().getExtras().containsKey("imageFilePath") || getIntent().getExtras().containsKey("imageAssetsPath") || getIntent().getExtras().containsKey("imageBase64String")) {
				if (getIntent().getExtras().containsKey("imageFilePath"))
					imageBitmap = BitmapOperation.getBitMap(getIntent().getExtras().get("imageFilePath").toString());
				else if (getIntent().getExtras().containsKey("imageAssetsPath"))
					imageBitmap = LoadAssetsImage.loadBitmap(getIntent().getExtras().get("imageAssetsPath").toString());
				else if (getIntent().getExtras().containsKey("imageBase64String")) {
					byte[] data = Base64.decode(getIntent().getExtras().getString("imageBase64String"));
					imageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			}
		}

		if (isCyclePage) {
			listViews = new ArrayList<ScaleImage>();
			// Cyclic mode adds a padding page at each end, so 4 covers give 6 pages; a single
			// cover gets just one page and no padding.
			int count = coverList.size() == 1 ? 1 : coverList.size() + 2;
			for (int i = 0; i < count; i++) {
				ScaleImage img = new ScaleImage(this);
				img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				// 設定viewpager
				img.SetViewPager(galleryViewPager);
				listViews.add(img);
			}
			galleryViewPager.setCurrentItem(page + 1);
		}
		else {
			if(isInstantDownload) {
				containerList = new ArrayList<ContainerLayout>();
				bitmapList = new ArrayList<Bitmap>();
				for (int i = 0; i < coverList.size(); i++) {
					ContainerLayout container = new ContainerLayout(this, galleryViewPager);
					containerList.add(container);
					// A video entry keeps its cover as the still image and shows the play button
					// over it.
					if(FileOperation.isVideo(fileList.get(i))) {
						container.playButton.setVisibility(View.VISIBLE);
						container.setVideoUrl(fileList.get(i));
					}
					// A null slot tells instantiateItem that this page's cover still has to be
					// downloaded.
					bitmapList.add(null);
				}
			}
			else {
				listViews = new ArrayList<ScaleImage>();
				for (int i = 0; i < coverList.size(); i++) {
					ScaleImage img = new ScaleImage(this);
					img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					img.setScaleType(ImageView.ScaleType.FIT_XY);
					// 設定viewpager
					img.SetViewPager(galleryViewPager);
					listViews.add(img);
				}
			}
			galleryViewPager.setCurrentItem(page);
		}

		galleryViewPager.setAdapter(new MainAdapter());
		galleryViewPager.setOnPageChangeListener(this);
		galleryViewPager.setPageMargin(5);

		// The adapter is attached by now, so this sets the start page; in cyclic mode page 0 opens
		// pager index 1, the first real cover.
		if (isCyclePage)
			galleryViewPager.setCurrentItem(page + 1);
		else
			galleryViewPager.setCurrentItem(page);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (imageBitmap != null)
			imageBitmap.recycle();
	}

	private class MainAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			if(isInstantDownload)
				return containerList.size();
			else
				return listViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if(isInstantDownload) {
	            // A container that already has a parent is returned as is, so it is not added
	            // twice and no second download starts.
	            if (containerList.get(position).getParent() == null) {
	            	if(bitmapList.get(position) == null) {
	                    // The handler gets the page index back as msg.arg1 and uses it to update
	                    // the right container.
	                    BitmapOperation.BitmapDownloader downloader = new BitmapOperation.BitmapDownloader(coverList.get(position), position, imageDownloadHandler);
	                    downloader.execute();
	            	}
            		else {
            			// The bitmap was cached by an earlier download, so it is shown at once and
            			// the progress bar is hidden.
            			containerList.get(position).imageView.setInit(bitmapList.get(position));
            			containerList.get(position).progressBar.setVisibility(View.GONE);
            		}
	                container.addView(containerList.get(position));
					galleryViewPager.setObjectForPosition(containerList.get(position), position);
	            }
				return containerList.get(position);
			}
			else {
				// Index mapping for non-download pages: 0 is the last cover, the final index is
				// the first cover, and the rest are shifted by one. In non-cyclic mode there is
				// no padding, so each index shows the cover at the same index.
				if (isCyclePage && position == 0) {
					// With covers A, B, C the pager has 5 pages, and indices 0 to 4 show C, A, B,
					// C, A.
					imageBitmap = BitmapOperation.getBitMap(coverList.get(coverList.size() - 1).toString());
					listViews.get(position).setInit(imageBitmap);
				}
				else if (isCyclePage && position == listViews.size() - 1) {
					imageBitmap = BitmapOperation.getBitMap(coverList.get(0).toString());
					listViews.get(position).setInit(imageBitmap);
				}
				else {
					imageBitmap = BitmapOperation.getBitMap(coverList.get(isCyclePage ? position - 1 : position).toString());
					listViews.get(position).setInit(imageBitmap);
				}
				container.addView(listViews.get(position));
				galleryViewPager.setObjectForPosition(listViews.get(position), position);
				return listViews.get(position);
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if(isInstantDownload) {
				// Only the view's bitmap is cleared; bitmapList keeps it, so coming back to this
				// page reuses it without downloading again.
				containerList.get(position).imageView.setImageBitmap(null);
				container.removeView(containerList.get(position));
			}
			else {
				ScaleImage obj = listViews.get(position);
				container.removeView(obj);
				obj.setImageBitmap(null);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		if (isCyclePage) {
			// 頭尾的循環頁跳回對應的真實頁
			int step_page = 0;
			// With 3 covers, landing on padding page 0 jumps to 3 (the last cover) and landing on
			// page 4 jumps to 1 (the first cover).
			if (position == 0)
				step_page = coverList.size();
			else if (position == coverList.size() + 1)
				step_page = 1;
			else
				step_page = position;

			// Real pages map to themselves, so only the two padding pages cause a jump.
			if (position != step_page)
				galleryViewPager.setCurrentItem(step_page);
		}
	}
	private Handler imageDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.arg1 is the page index, which picks the container whose bar and bitmap slot this
			// message updates.
			ProgressBar progressBar = containerList.get(msg.arg1).progressBar;
            // Message kinds are matched by the ordinal of BitmapOperation.ThreadMessageType.
            if(msg.what == BitmapOperation.ThreadMessageType.DOWNLOAD_STARTING.ordinal()) {
            	progressBar.setProgress(0);
	        	progressBar.setVisibility(View.VISIBLE);
	        	progressBar.bringToFront();
            }
            else if(msg.what == BitmapOperation.ThreadMessageType.SET_DOWNLOAD_PROGRESS.ordinal()) {
            	// arg2 carries the progress value, read against the bar's maximum of 100;
            	// bringToFront keeps the bar above the image.
            	progressBar.setProgress(msg.arg2);
            	progressBar.bringToFront();
            }
            else if(msg.what == BitmapOperation.ThreadMessageType.DOWNLOAD_COMPLETE.ordinal()) {
        		progressBar.setVisibility(View.GONE);
        		byte[] bytes = (byte[])msg.obj;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPurgeable = true;
                opts.inInputShareable = true;
                // decodeByteArray fills opts.outWidth and opts.outHeight with the image size, and
                // the scaling below reads them.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);

                // 超過1500像素時依比例縮小
                if(opts.outWidth > 1500 || opts.outHeight > 1500) {
                	float ratio;

                	if(opts.outWidth > opts.outHeight) {
	            		ratio = 1500.0F / opts.outWidth;
	            		opts.inSampleSize = (int) (opts.outWidth / 1500.0F);
	            		opts.outHeight = (int) (ratio * opts.outHeight);
	            		opts.outWidth = 1500;
                	}
                	else {
	            		ratio = 1500.0F / opts.outHeight;
	            		opts.inSampleSize = (int) (opts.outHeight / 1500.0F);
	            		opts.outWidth = (int) (ratio * opts.outWidth);
	            		opts.outHeight = 1500;
                	}
	            	opts.inJustDecodeBounds = false;
	                // createScaledBitmap with filtering builds the smaller bitmap from the fully
	                // decoded one, using the sizes computed above.
	                bitmap = Bitmap.createScaledBitmap(bitmap, opts.outWidth, opts.outHeight, true);
                }
                // The bitmap is cached even if the page has left the pager. It is shown now only
                // if the container is still attached; otherwise instantiateItem uses the cached
                // copy later.
                bitmapList.set(msg.arg1, bitmap);
                if(containerList.get(msg.arg1).getParent() != null)
                	containerList.get(msg.arg1).imageView.setInit(bitmap);
            }
		}
	};
}
