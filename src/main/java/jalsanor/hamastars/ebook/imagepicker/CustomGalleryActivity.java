/*
 * Shows the device's external-storage images in a grid and returns the chosen file paths to the
 * caller through setResult. The intent action picks the mode. Single pick finishes on the first
 * tap with a "single_path" extra. Multiple pick keeps a one-row GridLayout strip of
 * SelectedPictureView thumbnails that tracks the adapter's ordered selection list, and the OK
 * button returns that order as "all_path". Grid taps, delete buttons and arrow buttons each edit
 * the strip layout and selectedPictureViewList in step and call into the adapter, so that the
 * positions in the list, the grid columns and the adapter order match.
 */
package jalsanor.hamastars.ebook.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class CustomGalleryActivity extends Activity {
	String action;
	GridView gridGallery;
	Handler handler;
	GalleryAdapter adapter;

	ImageView imgNoMedia;
	ImageLoader imageLoader;

	private CustomGalleryActivity customGalleryActivity = null;
	private LinearLayout mainLayout = null;
	private FrameLayout imageListLayout = null;
	private GridLayout selectedPictureChoiceLayout = null;
	private List<SelectedPictureView> selectedPictureViewList = null;
	private Button btnGalleryOk = null;
	private Button btnGalleryCancel = null;
	/**
	 * Device scale from CheckDeviceLayout; every pixel size below is multiplied by it in onCreate
	 * or in the SelectedPictureView constructor.
	 */
	private float scaledRatio = 1.0f;
	/**
	 * Unscaled strip height; at ratio 1.5 it becomes (int)(120 * 1.5) = 180.
	 */
	private int selectedPictureChoiceLayoutHeight = 120;
	/**
	 * Set in onCreate as the strip height minus twice a scaled 5 margin; at ratio 1.5 that is 180
	 * - 7 * 2 = 166, because (int)7.5 is 7.
	 */
	private int selectedPictureChoiceItemHeight = 0;
	/**
	 * Derived from the full strip height, not the item height, at a 1024:768 ratio; 180 * 1024 /
	 * 768 = 240 at ratio 1.5.
	 */
	private int selectedPictureChoiceItemWidth = 0;
	/**
	 * Horizontal gap between strip items, scaled in onCreate; 10 becomes 15 at ratio 1.5.
	 */
	private int selectedPictureChoiceItemGap = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When GlobalSetting reports a reset, the app is restarted and none of the picker is
		// built; onResume repeats the same check.
		if (GlobalSetting.valueHasBeenReseted)
		{
			Utility.restartApp(this);
		}
		else
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.gallery);
			scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
			// These sizes must be computed before init runs, because strip items created there and
			// in the constructor of SelectedPictureView read them.
			selectedPictureChoiceLayoutHeight = (int)(selectedPictureChoiceLayoutHeight * scaledRatio);
			selectedPictureChoiceItemHeight = selectedPictureChoiceLayoutHeight - (int)(5 * scaledRatio) * 2;
			selectedPictureChoiceItemWidth = selectedPictureChoiceLayoutHeight * 1024 / 768;
			selectedPictureChoiceItemGap = (int)(selectedPictureChoiceItemGap * scaledRatio);
			customGalleryActivity = this;
			Bitmap pickerBg = LoadAssetsImage.loadBitmap("pickerbg.png");
			mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
			mainLayout.setBackgroundColor(Color.GRAY);
			
			imageListLayout = (FrameLayout)findViewById(R.id.frameLayout);
			imageListLayout.setBackground(new BitmapDrawable(null, pickerBg));
			
			selectedPictureChoiceLayout = (GridLayout)findViewById(R.id.selectedPictureChoiceLayout);
			selectedPictureViewList = new ArrayList<SelectedPictureView>();
			
			action = getIntent().getAction();
			// Without an action no mode can be chosen, so the activity closes without calling
			// setResult.
			if (action == null) {
				finish();
				return;
			}
			// The loader is configured first because init passes it to the GalleryAdapter
			// constructor.
			initImageLoader();
			init();
		}
	}

	/**
	 * Configures the shared ImageLoader singleton with disc caching, exact stretched scaling, the
	 * bitmap config from Config, and a weak-reference memory cache.
	 */
	private void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc()
				.imageScaleType(
						ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Config.BitmapPreferredConfig).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache()).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	/**
	 * Chooses the mode from the action, wires the grid and buttons, then queues the gallery load
	 * that fills the adapter.
	 */
	private void init() {
		handler = new Handler();
		gridGallery = (GridView) findViewById(R.id.gridGallery);
		gridGallery.setFastScrollEnabled(true);
		adapter = new GalleryAdapter(getApplicationContext(), imageLoader);
		
		// Actions are matched case-insensitively, against either a fixed prefix or one built from
		// Config.PackageName. Multiple mode shows the bottom container and the strip.
		if (action.equalsIgnoreCase("hamastarimagepicker.ACTION_MULTIPLE_PICK") || action.equalsIgnoreCase(Config.PackageName + ".ACTION_MULTIPLE_PICK")) {
			findViewById(R.id.llBottomContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.selectedPictureScrollView).setVisibility(View.VISIBLE);
			gridGallery.setOnItemClickListener(mItemMulClickListener);
			adapter.setMultiplePick(true);
			// Extras are optional: maxSelectionNumber caps the selection inside the adapter, and
			// filePathList preselects paths in the given order.
			if (getIntent().getExtras() != null)
			{
				if (getIntent().getExtras().containsKey("maxSelectionNumber"))
				{
					adapter.setMaxSelectionNumber(getIntent().getExtras().getInt("maxSelectionNumber"));
				}
				if (getIntent().getExtras().containsKey("filePathList"))
				{
					String[] filePathList = getIntent().getExtras().getStringArray("filePathList");
					// Each preselected path becomes both a selected CustomGallery in the adapter's
					// sort list and a strip item at column i, so both start in the same order.
					// These items keep indexInGallery at -1 because they are not tied to a grid
					// cell.
					for (int i = 0 ; i < filePathList.length ; i++)
					{
						CustomGallery g = new CustomGallery();
						g.sdcardPath = filePathList[i];
						g.isSeleted = true;
						adapter.getSortSelected().add(g);
						SelectedPictureView selectedPictureView = new SelectedPictureView(customGalleryActivity);
						selectedPictureView.filePath = filePathList[i];
						selectedPictureView.loadImage(filePathList[i]);
						GridLayout.LayoutParams param = new GridLayout.LayoutParams();
						param.rowSpec = GridLayout.spec(0);
						param.columnSpec = GridLayout.spec(i);
						param.width = selectedPictureChoiceItemWidth;
						param.height = selectedPictureChoiceItemHeight;
						param.topMargin = (int)(5 * scaledRatio);
						// Column 0 has no left margin, so the strip starts flush; each later item
						// is spaced by the scaled gap.
						if (i > 0)
						{
							param.leftMargin = selectedPictureChoiceItemGap;
						}
						selectedPictureView.setLayoutParams(param);
						selectedPictureChoiceLayout.addView(selectedPictureView);
						selectedPictureViewList.add(selectedPictureView);
						// Arrow visibility depends on the position in the list, so it is refreshed
						// after the add. The previous last item is refreshed too, so it now shows
						// a right arrow.
						selectedPictureView.setOrderButtonVisible();
						if (selectedPictureViewList.size() > 1)
						{
							selectedPictureViewList.get(selectedPictureViewList.size() - 2).setOrderButtonVisible();
						}
					}
				}
			}
		} else if (action.equalsIgnoreCase("hamastarimagepicker.ACTION_PICK") || action.equalsIgnoreCase(Config.PackageName + ".ACTION_PICK")) {
			// Single mode hides the strip and the OK/Cancel container, since a single tap finishes
			// the activity.
			findViewById(R.id.llBottomContainer).setVisibility(View.GONE);
			findViewById(R.id.selectedPictureScrollView).setVisibility(View.GONE);
			gridGallery.setOnItemClickListener(mItemSingleClickListener);
			adapter.setMultiplePick(false);
		}
		gridGallery.setAdapter(adapter);
		imgNoMedia = (ImageView) findViewById(R.id.imgNoMedia);
		
		btnGalleryOk = (Button) findViewById(R.id.btnGalleryOk);
		btnGalleryOk.setOnClickListener(btnGalleryOkClickListener);
		
		btnGalleryCancel = (Button) findViewById(R.id.btnGalleryCancel);
		btnGalleryCancel.setOnClickListener(btnGalleryCancelClickListener);
		
		// The handler was created on the main thread in init, so the posted runnable, including
		// the MediaStore query and the adapter update, runs on the main thread.
		Thread thread = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				handler.post(new Runnable() {
					@Override
					public void run() {
						adapter.addAll(getGalleryPhotos());
						// Called after addAll so that the placeholder reflects the loaded list.
						checkImageStatus();
					}
				});
				Looper.myLooper().quit();
				Looper.loop();
			};
		};
		thread.start();
	}

	/**
	 * Shows the no-media image only when the adapter holds no items.
	 */
	private void checkImageStatus() {
		if (adapter.isEmpty()) {
			imgNoMedia.setVisibility(View.VISIBLE);
		} else {
			imgNoMedia.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies the sdcardPath of each entry in the adapter's sort list, in that order, into
	 * "all_path"; an empty selection returns an empty array.
	 */
	View.OnClickListener btnGalleryOkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String filePathList[] = null;
			ArrayList<CustomGallery> selected = adapter.getSortSelected();
			filePathList = new String[selected.size()];
			for (int i = 0; i < filePathList.length; i++) {
				filePathList[i] = selected.get(i).sdcardPath;
			}
			Intent data = new Intent().putExtra("all_path", filePathList);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	};
	
	/**
	 * Finishes without setResult, so the caller receives the default cancelled result.
	 */
	View.OnClickListener btnGalleryCancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Queries external images for the DATA and _ID columns, ordered by _ID ascending, and keeps
	 * only the DATA path of each row. Any exception is printed, and the items gathered up to that
	 * point are returned.
	 */
	private ArrayList<CustomGallery> getGalleryPhotos() {
		ArrayList<CustomGallery> galleryList = new ArrayList<CustomGallery>();

		try {
			final String[] columns = { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID };
			final String orderBy = MediaStore.Images.Media._ID;

			// managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
			@SuppressWarnings("deprecation")
			Cursor imagecursor = managedQuery(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
					null, orderBy);

			// A null or empty cursor leaves the list empty.
			if (imagecursor != null && imagecursor.getCount() > 0) {
				while (imagecursor.moveToNext()) {
					CustomGallery item = new CustomGallery();
					
					int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
					item.sdcardPath = imagecursor.getString(dataColumnIndex);

					galleryList.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return galleryList;
	}

	/**
	 * Acts only when adapter.changeSelection returns true. The item's isSeleted flag after the
	 * toggle then decides whether a strip item is removed or added.
	 */
	AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(
				@SuppressWarnings("rawtypes") AdapterView parent, View v,
				int position, long id) {
			if (adapter.changeSelection(position)) {
				// The strip item is found by matching indexInGallery against the tapped grid
				// position, since the order of the strip can differ from the order of the grid.
				if (!adapter.getItem(position).isSeleted) {
					//keep removedIndex
					int removedIndex = 0;
					SelectedPictureView selectedPictureView = null;
					for (int i = 0 ; i < selectedPictureViewList.size() ; i++)
					{
						if (selectedPictureViewList.get(i).indexInGallery == position)
						{
							selectedPictureView = selectedPictureViewList.get(i);
							removedIndex = i;
							break;
						}
					}
					selectedPictureChoiceLayout.removeView(selectedPictureView);
					selectedPictureViewList.remove(selectedPictureView);
					selectedPictureView.release();
					// Items after the removed one shift left a column. For example, removing B
					// from [A,B,C,D] moves C to column 1 and D to column 2, and only column 0
					// loses its left margin.
					for (int i = removedIndex ; i < selectedPictureViewList.size() ; i++)
					{
						GridLayout.LayoutParams param = (GridLayout.LayoutParams)selectedPictureViewList.get(i).getLayoutParams();
						param.columnSpec = GridLayout.spec(i);
						if (i == 0)
						{
							param.leftMargin = 0;
						}
						else
						{
							param.leftMargin = selectedPictureChoiceItemGap;
						}
						selectedPictureViewList.get(i).requestLayout();
					}
					
					// Arrows are refreshed on the item now at removedIndex and on the one before
					// it. Removing the last item makes the previous one last, which hides its
					// right arrow.
					if (selectedPictureViewList.size() > 0)
					{
						if (removedIndex <= selectedPictureViewList.size() - 1)
						{
							selectedPictureViewList.get(removedIndex).setOrderButtonVisible();
						}
					}
					if (removedIndex > 0)
					{
						selectedPictureViewList.get(removedIndex - 1).setOrderButtonVisible();
					}
				} else {
					BitmapOperation.zoomBitmap(BitmapOperation.getBitMap(adapter.getItem(position).sdcardPath), selectedPictureChoiceItemWidth, selectedPictureChoiceItemHeight);
					SelectedPictureView selectedPictureView = new SelectedPictureView(customGalleryActivity);
					selectedPictureView.loadImage(adapter.getItem(position).sdcardPath);
					selectedPictureView.indexInGallery = position;
					GridLayout.LayoutParams param = new GridLayout.LayoutParams();
					param.rowSpec = GridLayout.spec(0);
					// The column is read from the child count before addView; with two items
					// already present, the new one takes column 2.
					param.columnSpec = GridLayout.spec(selectedPictureChoiceLayout.getChildCount());
					param.width = selectedPictureChoiceItemWidth;
					param.height = selectedPictureChoiceItemHeight;
					param.topMargin = (int)(5 * scaledRatio);
					if (selectedPictureChoiceLayout.getChildCount() > 0)
					{
						param.leftMargin = selectedPictureChoiceItemGap;
					}
					selectedPictureView.setLayoutParams(param);
					selectedPictureChoiceLayout.addView(selectedPictureView);
					selectedPictureViewList.add(selectedPictureView);
					selectedPictureView.setOrderButtonVisible();
					if (selectedPictureViewList.size() > 1)
					{
						selectedPictureViewList.get(selectedPictureViewList.size() - 2).setOrderButtonVisible();
					}
				}
			}
		}
	};

	/**
	 * Returns the tapped item's path as "single_path" and closes at once.
	 */
	AdapterView.OnItemClickListener mItemSingleClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(
				@SuppressWarnings("rawtypes") AdapterView parent, View view,
				int position, long id) {
			CustomGallery item = adapter.getItem(position);
			Intent data = new Intent().putExtra("single_path", item.sdcardPath);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	};
	
	/**
	 * One strip cell: a thumbnail, a delete button at top right, left and right arrow buttons
	 * along the bottom, and a progress spinner shown while the image loads.
	 */
	private class SelectedPictureView extends FrameLayout
	{
		private SelectedPictureView selectedPictureView = null;
		private RelativeLayout thumbnail = null;
		private TextView deleteButton = null;
		private TextView sortIncreasedButton = null;
		private TextView sortDecreasedButton = null;
		private int buttonSize = 40;
		/**
		 * Grid position of the selected item; it stays -1 for items preselected from the intent.
		 */
		private int indexInGallery = -1;
		/**
		 * Only assigned for preselected items, where the delete button uses it to find the
		 * matching entry in the adapter's sort list.
		 */
		private String filePath = null;
		private ProgressBar watingCircle = null;
		
		public SelectedPictureView(Context c)
		{
			super(c);
			// Scaled once per cell; 40 becomes 60 at ratio 1.5.
			buttonSize = (int)(buttonSize * scaledRatio);
			selectedPictureView = this;
			thumbnail = new RelativeLayout(c);
			this.addView(thumbnail);
			deleteButton = new TextView(c);
			deleteButton.setTextSize(30);
			deleteButton.setText("\u2500");
			deleteButton.setTextColor(Color.WHITE);
			deleteButton.setBackgroundColor(Color.BLACK);
			deleteButton.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					buttonSize,
					buttonSize);
			params.gravity = Gravity.RIGHT;
			this.addView(deleteButton, params);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Read before the removal so that renumbering and arrow refresh can start from
					// the vacated slot.
					int removedIndex = selectedPictureViewList.indexOf(selectedPictureView);
					// Preselected items have no grid position, so the first sort-list entry with
					// the same path is removed directly. Grid-backed items are toggled through
					// changeSelection instead.
					if (indexInGallery == -1)
					{
						for (int i = 0 ; i < adapter.getSortSelected().size() ; i++)
						{
							if (adapter.getSortSelected().get(i).sdcardPath.equals(filePath))
							{
								adapter.getSortSelected().remove(i);
								break;
							}
						}
					}
					else
					{
						adapter.changeSelection(indexInGallery);
					}
					selectedPictureChoiceLayout.removeView(selectedPictureView);
					selectedPictureViewList.remove(selectedPictureView);
					selectedPictureView.release();
					// Same left shift of later columns and margins as in the grid deselect path.
					for (int i = removedIndex ; i < selectedPictureViewList.size() ; i++)
					{
						GridLayout.LayoutParams param = (GridLayout.LayoutParams)selectedPictureViewList.get(i).getLayoutParams();
						param.columnSpec = GridLayout.spec(i);
						if (i == 0)
						{
							param.leftMargin = 0;
						}
						else
						{
							param.leftMargin = selectedPictureChoiceItemGap;
						}
						selectedPictureViewList.get(i).requestLayout();
					}
					
					if (selectedPictureViewList.size() > 0)
					{
						if (removedIndex <= selectedPictureViewList.size() - 1)
						{
							selectedPictureViewList.get(removedIndex).setOrderButtonVisible();
						}
					}
					if (removedIndex > 0)
					{
						selectedPictureViewList.get(removedIndex - 1).setOrderButtonVisible();
					}
				}
			});
			
			sortDecreasedButton = new TextView(c);
			sortDecreasedButton.setTextSize(30);
			sortDecreasedButton.setText("\u2190");
			sortDecreasedButton.setTextColor(Color.WHITE);
			sortDecreasedButton.setBackgroundColor(Color.BLACK);
			sortDecreasedButton.setGravity(Gravity.CENTER);
			sortDecreasedButton.setVisibility(View.GONE);
			params = new FrameLayout.LayoutParams(
					buttonSize,
					buttonSize);
			params.gravity = Gravity.BOTTOM;
			// Puts the left arrow's right edge a scaled 10 left of the cell's centre; with width
			// 240, ratio 1.5 and button 60, the margin is 120 - 15 - 60 = 45.
			params.leftMargin = selectedPictureChoiceItemWidth / 2 - (int)(10 * scaledRatio) - buttonSize;
			this.addView(sortDecreasedButton, params);
			sortDecreasedButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The left arrow is visible only when index > 0, so index - 1 exists. For
					// example, an item at index 2 swaps with its neighbour: the neighbour takes
					// column 2 and this item takes column 1.
					int index = selectedPictureViewList.indexOf(selectedPictureView);
					GridLayout.LayoutParams param = (GridLayout.LayoutParams)selectedPictureViewList.get(index - 1).getLayoutParams();
					param.columnSpec = GridLayout.spec(index);
					// Margins change only when column 0 is involved, because only column 0 has no
					// gap.
					if (index == 1)
					{
						param.leftMargin = selectedPictureChoiceItemGap;
					}
					param = (GridLayout.LayoutParams)selectedPictureView.getLayoutParams();
					param.columnSpec = GridLayout.spec(index - 1);
					if (index == 1)
					{
						param.leftMargin = 0;
					}
					// The list is reordered in the same way as the columns. Both cells' arrows are
					// then refreshed, and changeSort keeps the adapter's order in step so that OK
					// returns this order.
					selectedPictureViewList.remove(selectedPictureView);
					selectedPictureViewList.add(index - 1, selectedPictureView);
					selectedPictureView.setOrderButtonVisible();
					selectedPictureViewList.get(index).setOrderButtonVisible();
					selectedPictureView.requestLayout();
					selectedPictureViewList.get(index).requestLayout();
					adapter.changeSort(index, index - 1);
				}
			});
			
			sortIncreasedButton = new TextView(c);
			sortIncreasedButton.setTextSize(30);
			sortIncreasedButton.setText("\u2192");
			sortIncreasedButton.setTextColor(Color.WHITE);
			sortIncreasedButton.setBackgroundColor(Color.BLACK);
			sortIncreasedButton.setGravity(Gravity.CENTER);
			sortIncreasedButton.setVisibility(View.GONE);
			params = new FrameLayout.LayoutParams(
					buttonSize,
					buttonSize);
			params.gravity = Gravity.BOTTOM;
			// Places the right arrow a scaled 10 right of the cell's centre; 15 + 120 = 135 with
			// the values above.
			params.leftMargin = (int)(10 * scaledRatio) + selectedPictureChoiceItemWidth / 2;
			this.addView(sortIncreasedButton, params);
			sortIncreasedButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The right arrow is visible only when index < size - 1, so index + 1 exists;
					// the swap mirrors the left-arrow handler.
					int index = selectedPictureViewList.indexOf(selectedPictureView);
					GridLayout.LayoutParams param = (GridLayout.LayoutParams)selectedPictureViewList.get(index + 1).getLayoutParams();
					param.columnSpec = GridLayout.spec(index);
					if (index == 0)
					{
						param.leftMargin = 0;
					}
					param = (GridLayout.LayoutParams)selectedPictureView.getLayoutParams();
					param.columnSpec = GridLayout.spec(index + 1);
					if (index == 0)
					{
						param.leftMargin = selectedPictureChoiceItemGap;
					}
					selectedPictureViewList.remove(selectedPictureView);
					selectedPictureViewList.add(index + 1, selectedPictureView);
					selectedPictureView.setOrderButtonVisible();
					selectedPictureViewList.get(index).setOrderButtonVisible();
					selectedPictureView.requestLayout();
					selectedPictureViewList.get(index).requestLayout();
					adapter.changeSort(index, index + 1);
				}
			});
			
			watingCircle = new ProgressBar(c);
			watingCircle = new ProgressBar(c, null, android.R.attr.progressBarStyleInverse);
			watingCircle.setVisibility(View.GONE);
			this.addView(watingCircle);
		}
		
		/**
		 * Shows the spinner, decodes and scales the file on a background thread, then on the UI
		 * thread sets the result as the thumbnail background, sized to the bitmap and centred.
		 */
		private void loadImage(final String filePath)
		{
			watingCircle.setVisibility(View.VISIBLE);
			Thread loadImageThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					final Bitmap bitmap = BitmapOperation.zoomBitmap(BitmapOperation.getBitMap(filePath), selectedPictureChoiceItemWidth, selectedPictureChoiceItemHeight);
					customGalleryActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// If release ran before the decode finished, thumbnail is null, so the
							// new bitmap is recycled instead of shown.
							if (thumbnail == null)
							{
								bitmap.recycle();
								return;
							}
							thumbnail.setBackground(new BitmapDrawable(null, bitmap));
							
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									bitmap.getWidth(),
									bitmap.getHeight());
							params.gravity = Gravity.CENTER;
							thumbnail.setLayoutParams(params);
							watingCircle.setVisibility(View.GONE);
						}
					});
				}
			});
			loadImageThread.start();
		}
		
		/**
		 * Shows the right arrow unless this is the last item and the left arrow unless it is the
		 * first. It must be called after every change to the list, since it reads its position
		 * from the list.
		 */
		public void setOrderButtonVisible()
		{
			int index = selectedPictureViewList.indexOf(this);
			if (index < selectedPictureViewList.size() - 1)
			{
				sortIncreasedButton.setVisibility(View.VISIBLE);
			}
			else
			{
				sortIncreasedButton.setVisibility(View.GONE);
			}
			
			if (index > 0)
			{
				sortDecreasedButton.setVisibility(View.VISIBLE);
			}
			else
			{
				sortDecreasedButton.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Drops the button references, recycles the thumbnail's bitmap if one was set and removes
		 * all children. Nulling thumbnail also makes a pending loadImage callback discard its
		 * bitmap.
		 */
		private void release()
		{
			deleteButton = null;
			sortIncreasedButton = null;
			sortDecreasedButton = null;
			selectedPictureView = null;
			if (thumbnail.getBackground() != null)
			{
				((BitmapDrawable)thumbnail.getBackground()).getBitmap().recycle();
			}
			thumbnail = null;
			this.removeAllViews();
		}
	}

	/**
	 * Repeats the reset check from onCreate, so a reset that happens while the activity is in the
	 * background also restarts the app.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (GlobalSetting.valueHasBeenReseted)
		{
			Utility.restartApp(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
