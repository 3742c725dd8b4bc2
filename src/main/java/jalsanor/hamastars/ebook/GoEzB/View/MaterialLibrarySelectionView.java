/*
 * Shows a full-screen overlay for picking a material image: a left column lists six material
 * categories, a right grid shows thumbnails of the asset files in the chosen category, and a
 * bottom button acts on the pick. The constructor builds the layout, creates the category entries
 * and then clicks the first one itself. That click lists the category's asset folder, builds one
 * thumbnail cell per file, sizes the grid, and starts a thread that decodes bitmaps and posts each
 * cell to a Handler. The click listeners share selection state in currentTypeView,
 * currentMaterialType and currentChoiceView. hide calls release, which recycles bitmaps, drops
 * every child and clears this view's reference in the global controller.
 */
package jalsanor.hamastars.ebook.GoEzB.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

/** 素材庫View */
public class MaterialLibrarySelectionView extends RelativeLayout {
	/**
	 * Log tag passed to DebugMessage when listing a category's assets fails.
	 */
	private static final String TAG = "MaterialLibrarySelectionView";

	/**
	 * Used to build child views and for the toast; release sets it to null.
	 */
	private Context context = null;

	private LinearLayout baseLayout = null;

	/** 最上方的Bar */
	private LinearLayout barLayout = null;
	/** 用以關閉素材庫的按鈕 */
	private TextView closeButton = null;

	/** 具顯示素材類型功能的View */
	private ScrollView typeChoiceScrollView = null;
	/**
	 * Vertical list inside typeChoiceScrollView holding one TypeView per category, in
	 * typeImageFilePathList order.
	 */
	private LinearLayout typeViewLayout = null;

	/** 具顯示選中素材圖片功能的View */
	private ScrollView imageChoiceScrollView = null;
	/**
	 * Grid inside imageChoiceScrollView; setChoiceViewSize sets each cell's row and column
	 * explicitly.
	 */
	private GridLayout imageChoiceLayout = null;

	/**
	 * ChoiceView cells of the current category in asset listing order; replaced by a new list on
	 * each category change and typed as Object, so readers cast elements back.
	 */
	private ArrayList<Object> choiceViewList = null;
	/**
	 * TypeView entries in typeImageFilePathList order; the constructor selects index 0.
	 */
	private ArrayList<Object> typeViewList = null;

	/**
	 * Triggers nextStepClickEvent; placed under both scroll areas at the right edge.
	 */
	private TextView nextStepButton = null;

	/** 被選中的物件圖片 */
	private ChoiceView currentChoiceView = null;

	/** 現在的素材類型 */
	private MaterialType currentMaterialType = null;

	/** 被選中的素材類型 */
	private TypeView currentTypeView = null;

	/** 縮放比例 */
	private float scaledRatio = 1.0f;

	/** 背景框四周空白區域 */
	private int baseLayoutMargin = 50;

	/** Bar的高度 */
	private int barHeight = 40;

	/** 素材類型顯示區寬度 */
	private int typeChoiceLayoutWidth = 240;

	/** 素材顯示區高度 */
	private int choiceLayoutHeight = 120;

	/** 素材顯示元件大小 */
	private int[] choiceItemSize = { 240, 180 };

	/** "下一步"按鈕寬度 */
	private int nextStepButtonWidth = 120;

	/** "下一步"按鈕高度 */
	private int nextStepButtonHeight = 40;

	/** 素材類型 */
	private enum MaterialType {InteractiveBox, PromptButton, SmearBox, PromptMessage, IllustrationPattern, Character}

	/** 素材圖片路徑 */
	private String[] typeImageFilePathList = new String[] {"InteractiveBox", "PromptButton", "SmearBox", "PromptMessage", "IllustrationPattern", "Character"};

	/**
	 * One grid cell: a centred spinner, a thumbnail layer whose background becomes the decoded
	 * bitmap, and a tinted cover shown only while this is the selected cell.
	 */
	private class ChoiceView extends FrameLayout {
		/**
		 * Written by the loader thread and read by loadImageBitmapHandler once the cell's message
		 * arrives.
		 */
		private Bitmap thumbnailBitmap = null;
		private RelativeLayout thumbnail = null;
		private RelativeLayout choicedCover = null;
		private ProgressBar progressBar = null;

		public ChoiceView(Context context, String thumbnailFileName, int choiceItemIndex) {
			super(context);

			// The tag carries the asset path; loadImageBitmap reads it back to decode the bitmap.
			this.setTag(thumbnailFileName);
			this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
			FrameLayout.LayoutParams pBparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pBparams.gravity = Gravity.CENTER;
			// Added first so the thumbnail and cover draw above it; the spinner stays visible
			// through the thumbnail until a background is set.
			this.addView(this.progressBar, pBparams);

			this.thumbnail = new RelativeLayout(context);
			this.addView(this.thumbnail);

			this.choicedCover = new RelativeLayout(context);
			// Hidden until the cell is selected; the colour string is ARGB, so the tint is
			// translucent.
			this.choicedCover.setVisibility(View.GONE);
			this.choicedCover.setBackgroundColor(Color.parseColor("#9975D1FF"));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			this.addView(this.choicedCover, params);

			// Keeps a single selection: clicking the selected cell does nothing, otherwise the
			// previous cell's cover is hidden and this cell becomes currentChoiceView with its
			// cover shown.
			this.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (currentChoiceView != null) {
						if (currentChoiceView.equals(view)) {
							return;
						} else {
							currentChoiceView.choicedCover.setVisibility(View.GONE);
						}
					}

					currentChoiceView = (ChoiceView) view;
					currentChoiceView.choicedCover.setVisibility(View.VISIBLE);
				}
			});
		}

		/**
		 * Insets the thumbnail by margin on every side, reading this cell's own layout params, so
		 * those must be set first; a 120x90 cell with margin 6 gives a 108x78 thumbnail.
		 */
		private void setSize(int margin) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.getLayoutParams().width - (margin * 2),
				this.getLayoutParams().height - (margin * 2));
			params.gravity = Gravity.CENTER;
			this.thumbnail.setLayoutParams(params);
		}

		/**
		 * Recycles the bitmap and nulls thumbnail, which the handler checks, so a decode that
		 * finishes later is ignored for this cell.
		 */
		private void release() {
			if (this.thumbnailBitmap != null) {
				this.thumbnailBitmap.recycle();
				this.thumbnailBitmap = null;
			}

			this.thumbnail = null;
			this.choicedCover = null;
			this.progressBar = null;
			this.removeAllViews();
		}
	}

	/**
	 * One category entry showing its name; the tag holds that name, which is also the asset
	 * subfolder and the key for getCurrentMaterialType.
	 */
	private class TypeView extends FrameLayout {
		private TextView typeTextView = null;
		private Bitmap typeBitmap = null;
		private float textSize = 26.0f;

		public TypeView(Context context, String typeName) {
			super(context);

			this.setTag(typeName);
			this.typeTextView = new TextView(context);
			this.typeTextView.setText(typeName);
			this.typeTextView.setTextSize(this.textSize);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			this.addView(this.typeTextView, params);

			// Every entry shares the same listener, which reads the category back from the tag.
			this.setOnClickListener(typeViewClickEvent);
		}

		public void release() {
			this.typeTextView = null;

			if (this.typeBitmap != null) {
				this.typeBitmap.recycle();
				this.typeBitmap = null;
			}

			this.removeAllViews();
		}
	}

	/** 下一步按鈕點擊事件 */
	private View.OnClickListener nextStepClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Does nothing without a category; with a category but no selected cell it shows a
			// short toast, otherwise it branches on currentMaterialType.
			if (currentMaterialType != null) {
				if (currentChoiceView != null) {
					if (currentMaterialType == MaterialType.InteractiveBox) {
					} else if (currentMaterialType == MaterialType.PromptButton) {
					} else if (currentMaterialType == MaterialType.SmearBox) {
					} else if (currentMaterialType == MaterialType.PromptMessage) {
					} else if (currentMaterialType == MaterialType.IllustrationPattern) {
					} else if (currentMaterialType == MaterialType.Character) {
					}
				} else {
					Toast.makeText(context, Utility.getString("materialUnChoice", "未選擇素材"), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/** 素材類型點擊事件 */
	private View.OnClickListener typeViewClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Re-clicking the current category returns early so its grid is not rebuilt; otherwise
			// the previous entry loses its highlight.
			if (currentTypeView != null) {
				if (currentTypeView.equals(view)) {
					return;
				} else {
					currentTypeView.setBackgroundColor(Color.TRANSPARENT);
				}
			}

			// The selected cell belongs to the grid that createChoiceView is about to discard, so
			// the selection is cleared first.
			currentChoiceView = null;

			String materialTypeName = view.getTag().toString();

			currentTypeView = (TypeView) view;
			// Tag names match the enum constants one to one, so every built entry maps to a type.
			currentMaterialType = getCurrentMaterialType(materialTypeName);
			currentTypeView.setBackgroundColor(Color.BLUE);
			// Rebuilds the grid and starts loading for the new category.
			createChoiceView(materialTypeName);
		}
	};

	/** 用來加載選項圖片 */
	private Handler loadImageBitmapHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Runs on the looper of the thread that created this view; cells whose thumbnail was
			// nulled by release are skipped, and the spinner is hidden only once the bitmap is
			// applied.
			if (message.obj instanceof ChoiceView) {
				ChoiceView choiceView = (ChoiceView) message.obj;
				if (choiceView.thumbnail == null) {
					return;
				}
				choiceView.thumbnail.setBackground(new BitmapDrawable(null, choiceView.thumbnailBitmap));
				choiceView.progressBar.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Bar height and button size are scaled by the DPI ratio here once; with ratio 1.5 the bar
	 * becomes 60 and the button 180x60, while the margin and column width are multiplied where
	 * they are used.
	 */
	public MaterialLibrarySelectionView(Context context) {
		super(context);
		this.context = context;
		this.scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		this.barHeight = (int) (this.barHeight * this.scaledRatio);
		this.nextStepButtonWidth = (int) (this.nextStepButtonWidth * this.scaledRatio);
		this.nextStepButtonHeight = (int) (this.nextStepButtonHeight * this.scaledRatio);

		// Translucent black backdrop behind the dialog box.
		this.setBackgroundColor(0xA0000000);
		this.setGravity(Gravity.CENTER);

		// Consuming every touch stops taps on the backdrop from reaching views under the overlay.
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});

		this.baseLayout = new LinearLayout(context);
		this.baseLayout.setBackgroundColor(Color.BLACK);
		this.baseLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams baseLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		baseLayoutParams.leftMargin = (int) (this.baseLayoutMargin * this.scaledRatio);
		baseLayoutParams.rightMargin = (int) (this.baseLayoutMargin * this.scaledRatio);
		baseLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(this.baseLayout, baseLayoutParams);

		this.barLayout = new LinearLayout(context);
		this.barLayout.setOrientation(LinearLayout.HORIZONTAL);
		this.barLayout.setBackgroundColor(Color.BLACK);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.barHeight);
		this.baseLayout.addView(this.barLayout, params);

		this.closeButton = new TextView(context);
		this.closeButton.setText("X");
		this.closeButton.setTextSize(25);
		this.closeButton.setGravity(Gravity.CENTER);
		this.closeButton.setTextColor(Color.WHITE);
		this.closeButton.setBackgroundColor(Color.BLACK);
		this.barLayout.addView(this.closeButton, new LinearLayout.LayoutParams(this.barHeight, this.barHeight));
		this.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hide();
			}
		});

		// Horizontal row holding the category column on the left and the image grid on the right.
		LinearLayout choiceLayout = new LinearLayout(context);
		this.baseLayout.addView(choiceLayout);
		this.typeChoiceScrollView = new ScrollView(context);
		this.typeChoiceScrollView.setBackgroundColor(Color.LTGRAY);
		choiceLayout.addView(this.typeChoiceScrollView);
		this.typeViewLayout = new LinearLayout(context);
		this.typeViewLayout.setOrientation(LinearLayout.VERTICAL);
		this.typeChoiceScrollView.addView(this.typeViewLayout);
		// Needs typeViewLayout and typeChoiceScrollView to exist, because it adds entries to the
		// first and sizes the second.
		this.createTypeView();

		this.imageChoiceScrollView = new ScrollView(context);
		this.imageChoiceScrollView.setBackgroundColor(Color.LTGRAY);
		choiceLayout.addView(imageChoiceScrollView);
		this.imageChoiceLayout = new GridLayout(context);
		FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params3.gravity = Gravity.CENTER_HORIZONTAL;
		// The grid fills the scroll view's width and grows in height with its rows.
		this.imageChoiceScrollView.addView(this.imageChoiceLayout, params3);

		this.nextStepButton = new TextView(context);
		this.nextStepButton.setBackgroundColor(Color.rgb(27, 141, 61));
		this.nextStepButton.setGravity(Gravity.CENTER);
		this.nextStepButton.setTextColor(Color.WHITE);
		this.nextStepButton.setTextSize(22.0f);
		this.nextStepButton.setText(" " + Utility.getString("nextStep", "下一步") + "〉");
		LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(this.nextStepButtonWidth, this.nextStepButtonHeight);
		// Right gravity inside the vertical base layout puts the button at the right edge.
		layoutParams5.gravity = Gravity.RIGHT;
		this.nextStepButton.setLayoutParams(layoutParams5);
		this.baseLayout.addView(this.nextStepButton);
		this.nextStepButton.setOnClickListener(nextStepClickEvent);

		// Runs last because the click sizes imageChoiceScrollView and fills imageChoiceLayout; it
		// highlights the first category so the overlay opens with content.
		this.typeViewClickEvent.onClick((TypeView) this.typeViewList.get(0));
	}

	/** 製作素材類型View */
	private void createTypeView() {
		// Entries are created in array order and added both to the list and to the visible column.
		this.typeViewList = new ArrayList<Object>();

		for (int c = 0; c < this.typeImageFilePathList.length; c++) {
			TypeView typeView = new TypeView(this.context, this.typeImageFilePathList[c]);
			this.typeViewList.add(typeView);
			this.typeViewLayout.addView(typeView);
		}

		this.setTypeViewSize();
	}

	/** 利用所選的素材類型搜尋目錄所有素材圖片以製作View */
	private void createChoiceView(String materialTypeName) {
		String[] materialFileList = null;

		try {
			// The listing yields bare file names, so each cell's tag rebuilds the path from the
			// same folders but without the leading drawable segment.
			materialFileList = Config.assetManager.list("drawable" + File.separator + "GoEzB" + File.separator + "materialLibrary" + File.separator + materialTypeName);
		} catch (IOException exception) {
			DebugMessage.errorLog(TAG, "onCreate", "IOException: " + exception.toString());
		}

		// Old cells leave the grid and a new list replaces choiceViewList, which a loader thread
		// compares against before it starts decoding.
		this.imageChoiceLayout.removeAllViews();
		this.choiceViewList = new ArrayList<Object>();

		for (int c = 0; c < materialFileList.length; c++) {
			ChoiceView choiceView = new ChoiceView(this.context, "GoEzB" + File.separator + "materialLibrary" + File.separator + materialTypeName + File.separator + materialFileList[c], c);
			this.choiceViewList.add(choiceView);
			this.imageChoiceLayout.addView(choiceView);
		}

		// Sizing comes before loading so each cell has its layout params and thumbnail inset in
		// place.
		this.setChoiceViewSize();
		this.loadImageBitmap(this.choiceViewList);
	}

	/** 設定View的大小 */
	public void setSize() {
		this.setTypeViewSize();
		this.setChoiceViewSize();
	}

	/** 設定TypeView大小 */
	private void setTypeViewSize() {
		// Height is screen height minus bar, button and choiceLayoutHeight; at ratio 1 on an
		// 800-pixel screen that is 800-40-40-120 = 600.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (this.typeChoiceLayoutWidth * this.scaledRatio), Config.ScreenHeight - this.barHeight - this.nextStepButtonHeight - this.choiceLayoutHeight);
		this.typeChoiceScrollView.setLayoutParams(params);

		for (int c = 0; c < this.typeViewList.size(); c++) {
			// Entries are 20 pixels narrower than the column, e.g. 220 at ratio 1, with 15 pixels
			// below each.
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int) (this.typeChoiceLayoutWidth * this.scaledRatio - 20), LayoutParams.WRAP_CONTENT);
			params2.bottomMargin = 15;
			params2.gravity = Gravity.CENTER_HORIZONTAL;
			((TypeView) this.typeViewList.get(c)).setLayoutParams(params2);
		}
	}

	/** 設定ChoiceView大小 */
	private void setChoiceViewSize() {
		// Cell width is 240 scaled by ratio, divided by 10 and multiplied by the device size; with
		// ratio 1 and a device size of 5 that gives 120 wide, 90 high and a margin of 6.
		int spacing = (int) ((float) this.choiceItemSize[0] * this.scaledRatio / 10 * CheckDeviceLayout.getDeviceSize(this.context));
		int choiceItemHeight = (int) ((float) this.choiceItemSize[1] * this.scaledRatio / 10 * CheckDeviceLayout.getDeviceSize(this.context));
		int choiceItemMargin = spacing / 20;
		// Columns fit into the width left beside the category column; on a 1280-pixel screen with
		// the numbers above, (1280 - 12 - 240) / 120 truncates to 8.
		int columnCount = (int) ((Config.ScreenWidth - (choiceItemMargin * 2) - this.typeChoiceLayoutWidth * this.scaledRatio) / spacing);

		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Config.ScreenHeight - this.barHeight - this.nextStepButtonHeight - this.choiceLayoutHeight);
		this.imageChoiceScrollView.setLayoutParams(params3);

		for (int c = 0; c < this.choiceViewList.size(); c++) {
			GridLayout.LayoutParams choiceItemParams = new GridLayout.LayoutParams();
			choiceItemParams.width = spacing;
			choiceItemParams.height = choiceItemHeight;
			// Cells fill rows left to right, so with 8 columns cell 10 lands at row 1, column 2;
			// columnCount must be at least 1 here.
			choiceItemParams.rowSpec = GridLayout.spec(c / columnCount);
			choiceItemParams.columnSpec = GridLayout.spec(c % columnCount);
			((ChoiceView) this.choiceViewList.get(c)).setLayoutParams(choiceItemParams);
			((ChoiceView) this.choiceViewList.get(c)).setSize(choiceItemMargin);
		}

		// Keeps the overlay above its siblings after the layout changes.
		this.bringToFront();
	}

	/** 打開素材庫 */
	public void show() {
		this.setVisibility(View.VISIBLE);
		this.bringToFront();
	}

	/** 關閉素材庫 */
	public void hide() {
		// Hiding also releases everything, so this instance has no children left afterwards.
		this.setVisibility(View.GONE);
		this.release();
	}

	/** 釋放元件資源 */
	public void release() {
		// The raw casts let the Object lists be iterated as their real element types.
		for (ChoiceView choiceView : (ArrayList<ChoiceView>) (ArrayList) this.choiceViewList) {
			choiceView.release();
		}

		this.choiceViewList.clear();
		this.choiceViewList = null;

		for (TypeView typeView : (ArrayList<TypeView>) (ArrayList) this.typeViewList) {
			typeView.release();
		}

		this.typeViewList.clear();
		this.typeViewList = null;

		this.context = null;
		this.barLayout.removeAllViews();
		this.barLayout = null;
		this.closeButton = null;
		this.typeChoiceScrollView.removeAllViews();
		this.typeChoiceScrollView = null;
		this.typeViewLayout.removeAllViews();
		this.typeViewLayout = null;
		this.imageChoiceScrollView.removeAllViews();
		this.imageChoiceScrollView = null;
		this.imageChoiceLayout.removeAllViews();
		this.imageChoiceLayout = null;
		this.nextStepButton = null;
		this.currentChoiceView = null;
		this.baseLayout.removeAllViews();
		this.baseLayout = null;
		this.removeAllViews();

		// Clears the controller's reference to this view, resets the library button image and
		// clears the book's touch state.
		Main.controller.goezbController.materialLibrarySelectionView = null;
		Main.controller.buttonController.materialLibraryButton.changeToUnPressedImage();
		Utility.clearBookTouchState();
	}

	/** 利用多執行緒加入素材圖片圖像 */
	private void loadImageBitmap(final ArrayList<Object> viewList) {
		// Copied on the calling thread before the worker starts.
		final ArrayList<Object> viewListCopy = new ArrayList<Object>(viewList);
		new Thread(
			new Runnable() {
				@Override
				public void run() {
					// Decoding runs only if the passed list is still current when the thread
					// starts; a category change or release before then skips the whole batch.
					if (viewList == choiceViewList) {
						// Iterates a copy taken on the main thread, so clearing or replacing the
						// list during the loop does not affect it.
						for (Object choiceView : viewListCopy) {
							((ChoiceView) choiceView).thumbnailBitmap = LoadAssetsImage.loadBitmap((((ChoiceView) choiceView).getTag().toString()), Bitmap.Config.RGB_565);
							// Each cell is posted as soon as its bitmap is decoded, so thumbnails
							// appear one by one.
							Message message = new Message();
							message.obj = choiceView;
							loadImageBitmapHandler.sendMessage(message);
						}
					}
				}
			}
		).start();
	}

	/** 回傳目前素材類型 */
	private MaterialType getCurrentMaterialType(String materialTypeName) {
		// Returns null for a name outside the six categories, which nextStepClickEvent treats as
		// nothing to do.
		if (materialTypeName.equals("InteractiveBox")) {
			return MaterialType.InteractiveBox;
		} else if (materialTypeName.equals("PromptButton")) {
			return MaterialType.PromptButton;
		} else if (materialTypeName.equals("SmearBox")) {
			return MaterialType.SmearBox;
		} else if (materialTypeName.equals("PromptMessage")) {
			return MaterialType.PromptMessage;
		} else if (materialTypeName.equals("IllustrationPattern")) {
			return MaterialType.IllustrationPattern;
		} else if (materialTypeName.equals("Character")) {
			return MaterialType.Character;
		} else {
			return null;
		}
	}
}
