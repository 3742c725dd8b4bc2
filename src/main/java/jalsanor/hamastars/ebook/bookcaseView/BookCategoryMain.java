/*
 * Shows the category bookcase as a full-screen activity: a top bar with a back control, add and
 * finish controls and a title or logo, sits over a scroll view with one row per category. Each
 * rebuild of the list first reconciles the category table with the book folders under the storage
 * root, adds rows to the table for folders it lacks, then places rows by absolute top margin and
 * marks the last selected category. While currentEditState is on, the rebuild puts a name edit box
 * first. editEnd and newCreateCate switch it off and rebuild the list. The back key and the back
 * control both reopen FliperBookCase and finish this activity.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jalsanor.hamastars.ebook.EventFunction.BookCategoryEventFunction;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

/**
 * 這裡整個分類書櫃的畫面裡面的操作...,包括如何新增與刪除分類等功能
 */
public class BookCategoryMain extends Activity {
	/**
	 * Log tag for the Log and DebugMessage calls in this class.
	 */
	String DEV = "BookCategoryMain";
	private TextView categoryName;
	private ImageView whichCategory;
	private RelativeLayout bookCategorySection;// 分類書櫃...
	private ScrollView scrollView;
	private File[] booklistfile;
	private CustomEditText editText;
	private BookCategoryEventFunction categoryEventFunction;

	int SceenWidth;
	int SceenHeight;
	public BlackTextButton addCategoryButton;
	public BlackTextButton finishCategoryButton;
	public TextView addCategoryTextButton;
	public TextView finishCategoryTextButton;
	private RelativeLayout.LayoutParams scrollViewParams;
	private ImageView Logobar;
	private ImageView logo;
	private RelativeLayout.LayoutParams logoParams;
	TextView logoText;
	private String TextbackGroundColor = "#FFCC99";
	private String backGroundColor = "#FFCC66";
	private String EditbackGroundColor = "#FFCC40";
	private String CurrentCategorybackGroundColor = "#FFCC40";
	public RelativeLayout baseLayout;
	public Context context;
	RelativeLayout.LayoutParams logoBarParams;
	RelativeLayout.LayoutParams textParams;
	RelativeLayout.LayoutParams categoryParams;
	private RelativeLayout topBarLayout = null;
	private LinearLayout leftTopBarLayout = null;
	private LinearLayout rightTopBarLayout = null;
	private float fontSize = new Float(25 / Config.scaledTextValue)
			.floatValue();
	/**
	 * Row height in pixels. The 50 applies only below the 240 dpi tier, because onCreate raises it
	 * to 70, 90 or 130. This value plus gap is the distance from one row's top to the next.
	 */
	private int categoryViewHeight = 50;
	private int gap = 2;
	boolean isFuban = false;
	BlackTextButton popButton;
	int categoryNum = 0;
	/**
	 * Top margin of the last row placed by initialBookCategorySectionV2.
	 */
	int finalTopMargin = 0;
	/**
	 * Timestamp of the last category created. newCreateCate uses it to force each later timestamp
	 * to be at least one millisecond greater.
	 */
	private long lastCateTime = 0;

	/**
	 * Edit mode for the category list: on means the name edit box occupies the first row.
	 */
	public enum editState {
		on, off
	};

	/**
	 * When on, initialBookCategorySectionV2 puts the edit box at row 0 and shifts every category
	 * row down by one step. editEnd and newCreateCate set it back to off.
	 */
	public editState currentEditState = editState.off;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// A reset of global values sends the app through a restart and skips the whole build, so
		// no field below is set on that path.
		if (GlobalSetting.valueHasBeenReseted) {
			Utility.restartApp(BookCategoryMain.this);
			return;
		}
		context = this;
		categoryEventFunction = new BookCategoryEventFunction(context);
		// 若要全螢幕
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The full-screen flag hides the status bar. The no-title request above has to come before
		// setContentView, as Android requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();
		SceenWidth = width;
		SceenHeight = height;
		baseLayout = new RelativeLayout(context);
		setContentView(baseLayout);
		// * Top Bar Layout
		// * 1. Left container (back)
		// * 2. Right container (add / finish category)
		topBarLayout = new RelativeLayout(context);
		// The bar spans the full width at FliperBookCase.logoBarHeight. Its left container holds
		// the back control and its right container holds add and finish, and buildBookCase fills
		// both.
		baseLayout.addView(topBarLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				FliperBookCase.logoBarHeight));

		leftTopBarLayout = new LinearLayout(context);
		leftTopBarLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams leftTopParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		leftTopParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftTopBarLayout.setLayoutParams(leftTopParams);
		topBarLayout.addView(leftTopBarLayout);

		rightTopBarLayout = new LinearLayout(context);
		rightTopBarLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams rightTopParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightTopParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightTopBarLayout.setLayoutParams(rightTopParams);
		topBarLayout.addView(rightTopBarLayout);

		// -- 取得當前的螢幕解析度類型, 尋找尺寸所使用倍率, 轉換大小
		if (Config.device_screenLayoutDpiType >= 480)
			categoryViewHeight = 130;
		else if (Config.device_screenLayoutDpiType >= 320)
			categoryViewHeight = 90;
		else if (Config.device_screenLayoutDpiType >= 240)
			categoryViewHeight = 70;
		Log.d(DEV, "Config.systemBarHeight" + Config.systemBarHeight);
		// Rows are children of this RelativeLayout, positioned by top margin rather than stacked.
		// The scroll view around it lets the list grow past the screen height.
		bookCategorySection = new RelativeLayout(context);
		bookCategorySection.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		scrollView = new ScrollView(context);
		scrollView.addView(bookCategorySection);
		scrollViewParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		scrollView.setLayoutParams(scrollViewParams);
		scrollView.setHorizontalFadingEdgeEnabled(false);
		// With isFuban false the scroll area uses the light text color. Otherwise it is white and
		// each row gets an image background instead.
		if (isFuban == false)
			scrollView.setBackgroundColor(Color.parseColor(TextbackGroundColor));
		else
			scrollView.setBackgroundColor(Color.WHITE);
		// The list is filled before the scroll view joins the layout. buildBookCase runs
		// afterwards and creates the bar controls that editEnd and showCategoryMsg toggle.
		initialBookCategorySectionV2();
		baseLayout.addView(scrollView);
		buildBookCase();
		// The margin is changed on the same params object passed to setLayoutParams above, so the
		// list starts below the bar when layout runs.
		scrollViewParams.topMargin = FliperBookCase.logoBarHeight;
	}

	protected void onPause() {
		// Records when the app was left and from which screen, in the AppInfoData preferences, on
		// every pause.
		SharedPreferences preferSettingExistData = context
				.getSharedPreferences("AppInfoData",
						Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferSettingExistData.edit();
		SimpleDateFormat date = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:dd");
		Date timeDate = new Date();
		editor.putString("LeaveTime", date.format(timeDate));
		// Names this screen as the one last left, next to the leave time.
		editor.putString("LeaveActivity", "BookCategoryMain");
		editor.apply();
		editor.commit();
		super.onPause();
	}
	
	/**
	 * 本方法經由取得分類列表,再與提供的資料夾對比,看看是否有分類,如果沒有產生因為還無分類產生的電子書資料夾
	 * 來進行分類設定的新增..
	 */
	public void initialBookCategorySectionV2(){
		DebugMessage.functionLog(DEV, "initialBookCategorySectionV2");
		// Size of the selected-category marker: 70 at 480 dpi and above, 60 from 320, otherwise
		// 50.
		int iconSize = 50;
		// -- 取得當前的螢幕解析度類型, 尋找尺寸所使用倍率, 轉換大小
		if (Config.device_screenLayoutDpiType >= 480)
				iconSize = 70;
		else if (Config.device_screenLayoutDpiType >= 320)
				iconSize = 60;
		ArrayList<SellingCategoryData> cateListData = null;
		bookCategorySection.removeAllViews();
		//本段要驗證是否有一個以上的預設分類
		int haveDefault = 0;
		String rootPath = Config.SDCardRoot + File.separator
		+ Config.ModifyRootDirectoryPath + File.separator;
		cateListData = SellingDataOperator.Category
				.cateListData(GlobalSetting.dataOpenHelper);
		// First pass over the table. The first row named Config.defaultBookCategoryName is kept.
		// At a second such row, the category found by that name is deleted by its folder name and
		// inserted again, and the scan stops, so one call handles at most one duplicate.
		for(int position=0; position<cateListData.size(); position++) {
			if (cateListData.get(position).getName().equals(Config.defaultBookCategoryName)) {
				if (haveDefault == 0) {
					haveDefault = 1;
				}else{
					// The lookup is by display name, so the data deleted and re-inserted is
					// whichever row that lookup returns.
					SellingCategoryData data = SellingDataOperator.Category.getCategoryByCategoryName(GlobalSetting.dataOpenHelper, cateListData.get(position).getName());
					SellingDataOperator.Category.deleteCategory(GlobalSetting.dataOpenHelper,data.getFoldName(), true);
					SellingDataOperator.Category.insertEBookCate(GlobalSetting.dataOpenHelper, data);
					break;
				}
			}
		}
		// The list is read again so that the folder scan sees the table as it stands after the
		// pass above.
		cateListData = SellingDataOperator.Category.cateListData(GlobalSetting.dataOpenHelper);
		// listFiles returns null when the root is missing or unreadable, and then no folder is
		// checked.
		File[] listFiles = new File(rootPath).listFiles();
		if (listFiles != null) {
			for (int fileIndx = 0; fileIndx < listFiles.length; fileIndx++) {
				File file = listFiles[fileIndx];
				// 若找到download資料夾
				if (Utility.isBookFolder(file)) {
					// For each book folder, a matching folder name ends the search. Reaching the
					// last entry without a match creates a category whose name and folder are both
					// the folder name. Example: folders A and B, table holds A only: A breaks on
					// its match, B reaches the last index and is added. With an empty table this
					// loop body never runs and no folder is added.
					for (int cateIndx = 0; cateIndx < cateListData.size(); cateIndx++) {
						if (!cateListData.get(cateIndx).getFoldName()
								.equals(file.getName()) && (cateIndx == (cateListData.size()-1))) {
							//只有download資料夾但分類資料庫沒有,將分類資料庫補成完整
							newCreateCate(file.getName(),file.getName());
						} else if (cateListData.get(cateIndx).getFoldName()
								.equals(file.getName())) {
							break;
						}
					}
				}
			}
		}
		// A third read picks up the categories the scan just inserted. newCreateCate, called with
		// a folder name, returns before rebuilding, so the scan does not recurse into this method.
		cateListData = SellingDataOperator.Category.cateListData(GlobalSetting.dataOpenHelper);
		categoryNum = 0;
		String fullPath = Config.SDCardRoot + File.separator
				+ Config.ModifyRootDirectoryPath + File.separator;
		// In edit mode the edit box takes row 0 at top margin 0, and counting starts at 1.
		if (currentEditState == editState.on) {
			addNewCategory(categoryNum);
			bookCategorySection.addView(editText);
			categoryNum += 1;
		}
		DebugMessage.informationLog(DEV, "initialBookCategorySectionV2", "分類清單(categoryDataList) = " + cateListData.size());
		for (int dataIndx = 0; dataIndx < cateListData.size(); dataIndx++) {
			// The path is built from the category's folder name, not its display name.
			File file = new File(fullPath
					+ cateListData.get(dataIndx).getFoldName());
			String displayName = cateListData.get(dataIndx).getName();
			DebugMessage.informationLog(DEV, "initialBookCategorySectionV2", "顯示分類--"
					+ "分類名稱:" + displayName + ", " + "資料夾名稱:"
					+ cateListData.get(dataIndx).getFoldName()
					+ " Category id:"
					+ cateListData.get(dataIndx).getCategoryID()
					+ " Category type:"
					+ cateListData.get(dataIndx).getCateType());
			// Hidden categories are skipped without advancing categoryNum, so the shown rows stay
			// contiguous.
			if (!Utility.isCategoryCanBeShown(fullPath, cateListData.get(dataIndx)))
				continue;
			RelativeLayout.LayoutParams categoryParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, categoryViewHeight);
			categoryParams.leftMargin = 0;
			// Example: with height 90 and gap 2, the fourth shown row (categoryNum 3) sits at 3 *
			// 92 = 276 pixels.
			categoryParams.topMargin = categoryNum
					* (categoryViewHeight + gap);
			finalTopMargin = categoryParams.topMargin;
			TextView categoryName = new TextView(context);
			File folder = new File(file.getAbsolutePath());
			// The bracketed count is the number of subdirectories in the category folder, each
			// counted as one book. Plain files are not counted, and a missing folder gives 0.
			File[] list = folder.listFiles();
			int categoryBookNum = 0;
			if (list != null)
				for (int i = 0; i < list.length; i++) {
					if (list[i].isDirectory())
						categoryBookNum++;
				}
			// Example: a category named Novels whose folder has three subdirectories shows as
			// "Novels (3)".
			categoryName.setText(displayName + " (" + categoryBookNum + ")");

			categoryName.setLayoutParams(categoryParams);
			if (isFuban == false) {
				categoryName.setBackgroundColor(Color.parseColor(TextbackGroundColor));
			} else {
				categoryName.setBackgroundDrawable(new BitmapDrawable(
						LoadAssetsImage.loadBitmap("bookcasedetailbg.png")));
			}
			// Name and ID are joined into the tag with a fixed separator between them.
			categoryName.setTag(cateListData.get(dataIndx).getName()
					+ "-=??=-"
					+ cateListData.get(dataIndx).getCategoryID());
			categoryName.setTextColor(Color.BLACK);
			categoryName.setTextSize(fontSize);
			categoryName.setGravity(Gravity.CENTER);
			categoryName.setOnClickListener(categoryEventFunction.EnterCategoryBook);
			// The long press is attached only when adding and deleting categories is enabled.
			if (Config.addDeleteCategoryEnable) {
				categoryName.setOnLongClickListener(categoryEventFunction.CategoryLongClickOption);
			}
			bookCategorySection.addView(categoryName);
			// 表示所選的分類
			if (GlobalSetting.latestSelectedBookCaseCategoryID == cateListData
					.get(dataIndx).getCategoryID()) {
				DebugMessage.informationLog(DEV, "initialBookCategorySectionV2", "所選的分類");
				// 將所選的分類背景
				if (currentEditState != editState.on) {
					categoryName.setBackgroundColor(Color.parseColor(CurrentCategorybackGroundColor));
				}
				categoryName.setTypeface(null, Typeface.BOLD);
				RelativeLayout.LayoutParams whichCateParams = new RelativeLayout.LayoutParams(
						iconSize, iconSize);
				whichCateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				whichCategory = new ImageView(context);
				whichCategory.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				whichCategory.setScaleType(ImageView.ScaleType.CENTER);
				final Bitmap bitmap = LoadAssetsImage.loadBitmap("category.png");
				if (bitmap != null) {
					// The marker is scaled to an iconSize square. If the asset fails to load, the
					// marker view is still added, just empty.
					Bitmap mScaleBitmap = BitmapOperation.createScaledBitmap(bitmap, iconSize, iconSize, true);
					whichCategory.setImageBitmap(mScaleBitmap);
					mScaleBitmap = null;
				}
				// Centers the marker on its row. Example: height 90, gap 2, icon 60, row 2 gives 2
				// * 92 + 45 - 30 = 199.
				whichCateParams.topMargin = ((categoryNum)
						* (categoryViewHeight + gap) + categoryViewHeight / 2 - iconSize / 2);
				whichCategory.setLayoutParams(whichCateParams);
				bookCategorySection.addView(whichCategory);
			}
			categoryNum += 1;
		}
	}
	
	/**
	 * Keeps booklistfile in step with edit mode when the old category source is used. Turning edit
	 * on shifts every entry right and puts a placeholder at index 0; turning it off drops index 0.
	 * Example: [a, b] becomes [NEWDIRECTORY, a, b], then [a, b] again. The off branch needs at
	 * least one entry, since a length of 0 asks for an array of size -1.
	 */
	public void modifyBooklistfile() {
		if (Config.isNewCategorySource == false && booklistfile != null) {
			if (currentEditState == editState.on) {
				File[] temp = new File[booklistfile.length + 1];
				for (int k = booklistfile.length - 1; k > -1; k--) {
					temp[k + 1] = booklistfile[k];
				}
				temp[0] = new File("NEWDIRECTORY");
				booklistfile = temp;
			} else {
				File[] temp = new File[booklistfile.length - 1];
				for (int k = booklistfile.length - 1; k > 0; k--) {
					temp[k - 1] = booklistfile[k];
				}
				booklistfile = temp;
			}
		}
	}

	/**
	 * Builds the name edit box for the top row; the position argument is only logged. It also
	 * replaces categoryName with a hidden row whose text color matches its background, and this
	 * method does not add that row to the layout.
	 */
	private void addNewCategory(int postion) {
		String fileName = "NEWDIRECTORY";
		Log.d("category", fileName);
		categoryName = new TextView(context);
		RelativeLayout.LayoutParams categoryParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, categoryViewHeight);
		Log.i("afsfsdfs", "logoBarHeight=" + FliperBookCase.logoBarHeight
				+ " categoryNum=" + postion + " categoryViewHeight="
				+ categoryViewHeight + " gap=" + gap);
		editText = new CustomEditText(context);
		editText.setLayoutParams(categoryParams);
		editText.setBackgroundColor(Color.parseColor(EditbackGroundColor));
		editText.setPadding(1, 1, 1, 1);
		editText.setGravity(Gravity.CENTER);
		editText.setTextSize(fontSize);
		editText.setHint(
				Config.StringsDic.get("keyInCategoryNameMsg"));
		// A hardware key ends editing only on its down action, so one press ends it once. With no
		// key event, only action ID 6, the IME Done action, ends it.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null) {
					Log.i("editText",
							"getAction = " + event.getAction() + "  actionId=" + actionId);
					if (event.getAction() != KeyEvent.ACTION_DOWN) {
						return false;
					} else {
						editEnd();
						return true;
					}
				} else {
					Log.i("editText", "  actionId=" + actionId);
					if (actionId == 6) {
						editEnd();
						return true;
					} else
						return false;
				}
			}
		});
		categoryName.setLayoutParams(categoryParams);
		categoryName.setBackgroundColor(Color.parseColor(TextbackGroundColor));
		categoryName.setTextColor(Color.parseColor(TextbackGroundColor));
		categoryName.setTextSize(fontSize);
		categoryName.setGravity(Gravity.CENTER);
		categoryName.setVisibility(View.INVISIBLE);
	}

	/**
	 * 結束分類名稱輸入: 有輸入名稱則新增分類, 否則取消編輯並重新整理分類列表
	 */
	public void editEnd() {
		String string = editText.getText().toString();
		String rootPath = Config.SDCardRoot
		+ File.separator + Config.ModifyRootDirectoryPath
		+ File.separator;
		File newFolder = new File(rootPath + string
				+ "/");
		// The bar switches back to add mode before the outcome is known. showCategoryMsg switches
		// it back again when the name already exists.
		if (finishCategoryButton != null)
			finishCategoryButton.setVisibility(View.GONE);
		if (finishCategoryTextButton != null)
			finishCategoryTextButton.setVisibility(View.GONE);
		if (addCategoryButton != null)
			addCategoryButton.setVisibility(View.VISIBLE);
		if (addCategoryTextButton != null)
			addCategoryTextButton.setVisibility(View.VISIBLE);
		// A non-empty name goes to newCreateCate, which resets edit mode and rebuilds the list
		// itself on success.
		if (!string.equals("") && string != null) {
			newCreateCate(string,"");
			return;
		}
		// With an empty name, editing ends with no new category: booklistfile drops its
		// placeholder, the keyboard is hidden, and the list is rebuilt without the edit box.
		currentEditState = editState.off;
		modifyBooklistfile();
		editText.setFocusable(false);
		editText.clearFocus();
		InputMethodManager inputManager = (InputMethodManager) 
				context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		initialBookCategorySectionV2();
	}
	
	/**
	 * 依分類名稱新增分類; 未指定資料夾名稱時以時間產生分類資料夾並重新整理分類列表,
	 * 分類名稱已存在時顯示提示訊息
	 * @param bookCaseTitleName
	 * @param folderName
	 */
	private void newCreateCate(String bookCaseTitleName, String folderName){
		DebugMessage.functionLog(DEV, "newCreateCate");
		Date date = new Date();
		long dateLong = date.getTime();
		// Makes timestamps strictly increasing within this activity, so two calls in the same
		// millisecond get t and t + 1.
		if (dateLong <= lastCateTime)
			dateLong = lastCateTime + 1;
		lastCateTime = dateLong;
		// The category ID and default folder name come from the last five digits of the epoch
		// milliseconds, e.g. 1700000123456 % 100000 = 23456, so IDs run 0..99999; a later call in
		// the same millisecond takes the next one, and categories made 100 seconds apart at the
		// same millisecond offset can still collide.
		int dateInt = (int)(dateLong % 100000);
		// The name must be new. The check is by display name, not folder name.
		if (SellingDataOperator.Category
				.getCategoryByCategoryName(GlobalSetting.dataOpenHelper,
						bookCaseTitleName) == null) {
			// With a folder name, as the folder scan passes, the row is inserted for that existing
			// folder. The method then returns without touching the edit box or rebuilding, which
			// keeps initialBookCategorySectionV2 from recursing.
			if (folderName != null && !folderName.equals("")) {
				DebugMessage.informationLog(DEV, "newCreateCate", "有設定folderName: " + folderName);
				SellingCategoryData saveData = new SellingCategoryData(dateInt,
						bookCaseTitleName, "", "", Config.defaultBookCaseCategoryType, 0,
						"N", "", Config.depCode, "", -1, -1, folderName, "Y", "Y",GlobalSetting.Account);
				SellingDataOperator.Category.insertEBookCate(
						GlobalSetting.dataOpenHelper, saveData);
				return;
			} else {
				DebugMessage.informationLog(DEV, "newCreateCate", "沒有設定folderName");
				// With no folder name, as user input passes, the folder is named after the ID and
				// created on storage if absent. Example: ID 23456 gives a folder named 23456 under
				// the root.
				SellingCategoryData saveData = new SellingCategoryData(dateInt,
						bookCaseTitleName, "", "",Config.defaultBookCaseCategoryType, 0,
						"N", "", Config.depCode, "", -1, -1, String.valueOf(dateInt), "Y", "Y",GlobalSetting.Account);
				SellingDataOperator.Category.insertEBookCate(
						GlobalSetting.dataOpenHelper, saveData);
				String categoryPath = Config.SDCardRoot
						+ File.separator + Config.ModifyRootDirectoryPath
						+ File.separator + String.valueOf(dateInt);
				File newCategoryFolder = new File(categoryPath);
				if (!newCategoryFolder.exists()) {
					newCategoryFolder.mkdirs();
				}
			}
		} else {
			// An existing name shows the dialog only for user input; the folder scan skips it
			// without a message.
			if (folderName == null || folderName.equals(""))
				showCategoryMsg(bookCaseTitleName);
			return;
		}
		// The new category becomes the selected one, so the rebuild below highlights it.
		GlobalSetting.bookCaseTitleName = bookCaseTitleName;
		GlobalSetting.latestSelectedBookCaseCategoryID = dateInt;
		
		editText.setFocusable(false);
		editText.clearFocus();
		InputMethodManager inputManager = (InputMethodManager) 
				context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		// The edit box is taken out and the state set to off before the rebuild, so the rebuild
		// lays out no edit row.
		bookCategorySection.removeView(editText);
		((BookCategoryMain) context).currentEditState = editState.off;
		initialBookCategorySectionV2();
	}

	/**
	 * 這method用來顯示一個對話類說明已經有相同的分類名稱存在
	 * @param nickName
	 */
	public void showCategoryMsg(String nickName) {
		// Clears the typed name and reverses the bar swap editEnd made, leaving finish visible so
		// another name can be entered.
		editText.setText("");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Config.StringsDic.get("categoryMsg") +
				" " + nickName +
				" " + Config.StringsDic.get("existMsg"));
		builder.setNegativeButton(Config.StringsDic.get("cancelMsg"), null);
		builder.show();
		if (finishCategoryButton != null)
			finishCategoryButton.setVisibility(View.VISIBLE);
		if (addCategoryButton != null)
			addCategoryButton.setVisibility(View.GONE);
	}

	/**
	 * 上方返回按鈕的監聽器, 回到書櫃
	 */
	private View.OnClickListener backToCaseListener = new View.OnClickListener() {
		// Shared by the bar back button and the text back controls of versions 6 and 28.
		@Override
		public void onClick(View v) {
			backToBookcase();
		}
	};

	private void initialBackButton() {
		// Created once. Later buildBookCase calls find the left bar already filled and never reach
		// this.
		if (popButton == null) {
			popButton = Utility.createBarButton(context, topBarLayout,
					Utility.getString("back", "返回"), backToCaseListener,
					leftTopBarLayout);
		}
	}

	/**
	 * 初始化上方的新增分類與完成按鈕
	 */
	private void initialCategoryButton() {
		// Each button is created once. Finish starts hidden and trades visibility with add in
		// editEnd and showCategoryMsg.
		if (addCategoryButton == null) {
			addCategoryButton = Utility.createBarButton(context, topBarLayout,
					Utility.getString("addCategoryMsg", "新增分類"),
					categoryEventFunction.AddNewCategoryBook,
					rightTopBarLayout);
		}
		if (finishCategoryButton == null) {
			finishCategoryButton = Utility.createBarButton(
					context,
					topBarLayout,
					Utility.getString("finishCategoryMsg", "完成"),
					categoryEventFunction.FinishAddCategory,
					rightTopBarLayout);
			finishCategoryButton.setVisibility(View.GONE);
		}
	}

	public void buildBookCase() {
		// These bar versions show a text title. All others get the library logo, scaled to the bar
		// size and centered.
		if (Config.bookCaseBarVersion.equals("5")
				|| Config.bookCaseBarVersion.equals("6")
				|| Config.bookCaseBarVersion.equals("10")
				|| Config.bookCaseBarVersion.equals("17")
				|| Config.bookCaseBarVersion.equals("28")
				|| Config.bookCaseBarVersion.equals("29")) {
			if (logoText == null) {
				logoText = new TextView(context);
				logoText.setText(Utility.getString("categoryBookcase","分類書櫃"));
				logoText.setTextSize(23);
				logoText.setTextColor(Config.bookcaseTitleTextColor);
				logoText.setGravity(Gravity.CENTER);
				topBarLayout.addView(logoText,new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, FliperBookCase.logoBarHeight));
			}
		} else {
			if (logo == null) {
				logo = new ImageView(context);
				BitmapDrawable mdraw = new BitmapDrawable(null, BitmapOperation
						.createScaledBitmap(LoadAssetsImage.loadBitmap("library_logo.png"),
								FliperBookCase.logoWidth, FliperBookCase.logoBarHeight,
								true));
				logo.setBackground(mdraw);
				logoParams = new RelativeLayout.LayoutParams(
						FliperBookCase.logoWidth, FliperBookCase.logoBarHeight);
				logo.setLayoutParams(logoParams);
				topBarLayout.addView(logo);
			}
			// The center rule is set on every call, on the params object the logo was given.
			logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		// Versions 6 and 28 use plain text back, add and finish buttons; they differ only in back
		// text color. Like the bar buttons, they are added once.
		if (leftTopBarLayout.getChildCount() > 0) {
			// the back control is in the bar already
		} else if (Config.bookCaseBarVersion.equals("6")) {
			TextView backTextView = new TextView(context);
			backTextView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams backTextParams = new LinearLayout.LayoutParams(
					-2, FliperBookCase.logoBarHeight);
			// Left margin of 5, scaled by the dpi ratio.
			backTextParams.leftMargin = (int) (5 * CheckDeviceLayout
					.scaledRatioByDpi());
			backTextView.setTextSize(23);
			backTextView.setTextColor(Color.parseColor("#4886c8"));
			backTextView.setText("＜"	+ Utility.getString("back", "返回"));
			backTextView.setOnClickListener(backToCaseListener);
			leftTopBarLayout.addView(backTextView, backTextParams);
		} else if (Config.bookCaseBarVersion.equals("28")) {
			TextView backTextView = new TextView(context);
			backTextView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams backTextParams = new LinearLayout.LayoutParams(
					-2, FliperBookCase.logoBarHeight);
			backTextParams.leftMargin = (int) (5 * CheckDeviceLayout
					.scaledRatioByDpi());
			backTextView.setTextSize(23);
			backTextView.setTextColor(Color.BLACK);
			backTextView.setText("＜" + Utility.getString("back", "返回"));
			backTextView.setOnClickListener(backToCaseListener);
			leftTopBarLayout.addView(backTextView, backTextParams);
		} else {
			initialBackButton();
		}
		// Versions 28 and 6 get text add and finish controls. For any other version
		// addCategoryTextButton stays null, so this branch runs on every call, and
		// initialCategoryButton's own null checks stop duplicates.
		if (Config.addDeleteCategoryEnable && addCategoryTextButton == null){
			if (Config.bookCaseBarVersion.equals("28")
					|| Config.bookCaseBarVersion.equals("6")) {
				addCategoryTextButton = new TextView(context);
				addCategoryTextButton.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams addCategoryTextParams = new LinearLayout.LayoutParams(
						-2, FliperBookCase.logoBarHeight);
				addCategoryTextParams.rightMargin =
						(int) (5 * CheckDeviceLayout.scaledRatioByDpi());
				addCategoryTextButton.setTextSize(23);
				addCategoryTextButton.setTextColor(Color.BLACK);
				addCategoryTextButton.setText(
						Utility.getString("addCategoryMsg", "新增分類"));
				addCategoryTextButton.setOnClickListener(
						categoryEventFunction.AddNewCategoryBook);
				rightTopBarLayout.addView(addCategoryTextButton,
						addCategoryTextParams);
				finishCategoryTextButton = new TextView(context);
				finishCategoryTextButton.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams finishCategoryTextParams = new LinearLayout.LayoutParams(
						-2, FliperBookCase.logoBarHeight);
				finishCategoryTextParams.rightMargin = 
						(int) (5 * CheckDeviceLayout.scaledRatioByDpi());
				finishCategoryTextButton.setTextSize(23);
				finishCategoryTextButton.setTextColor(Color.BLACK);
				finishCategoryTextButton.setText(
						Utility.getString("finishCategoryMsg", "完成"));
				finishCategoryTextButton.setOnClickListener(
						categoryEventFunction.FinishAddCategory);
				rightTopBarLayout.addView(finishCategoryTextButton,
						finishCategoryTextParams);
				// Finish starts hidden, as the bar button version does.
				finishCategoryTextButton.setVisibility(View.GONE);
			} else {
				initialCategoryButton();
			}
		}
		// The themed background is applied last, once the bar and its controls exist.
		changeBackgroundType();
	}

	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// The layout is built again on configuration change; buildBookCase adds no bar button, text
		// button or title twice.
		buildBookCase();
	}

	/**
	 * Hands booklistfile to the next instance across a configuration restart.
	 */
	public Object onRetainNonConfigurationInstance() {
		return booklistfile;
	}

	/**
	 * Refreshes the recorded screen size, empties the list, and leaves the scroll view as the only
	 * child of baseLayout, so the top bar is detached afterwards.
	 */
	private void setBookCategorySection() {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();
		SceenWidth = width;
		SceenHeight = height;

		bookCategorySection.removeAllViews();
		baseLayout.removeAllViews();
		baseLayout.addView(scrollView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handled like the back control. Other keys get the default handling.
		if ((event != null) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			backToBookcase();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void backToBookcase() {
		// Opens the bookcase with its network alert turned off.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isShowNetworkAlertEnabled", false);
		intent.putExtras(bundle);
		intent.setClass(context, FliperBookCase.class);
		// Starts the bookcase, then finishes this activity so it does not stay beneath it.
		context.startActivity(intent);
		((Activity) context).finish();
	}

	public void changeBackgroundType() {
		String typePath = 
				"drawable" + File.separator + "bookcaseBg" + File.separator + "type1";
		try {
			// Probes for the type1 bar image. If opening it fails, the method returns and the bar
			// keeps its current background.
			Config.assetManager.open(typePath + File.separator + "bar.jpg");
		} catch (IOException e1) {
			return;
		}
		SharedPreferences prefer = this.getSharedPreferences(
				Config.sharedPreferenceName, Activity.MODE_PRIVATE);
		// The stored style number picks the folder and defaults to 1. Example: style 3 loads
		// bookcaseBg/type3/bar.jpg.
		int type = prefer.getInt("bookCaseBackgroundStyle", 1);
		topBarLayout.setBackground(new BitmapDrawable(null, LoadAssetsImage
				.loadBitmap("bookcaseBg"
						+ File.separator
						+ "type" + Integer.toString(type) + File.separator
						+ "bar.jpg")));
	}

	public void onResume() {
		super.onResume();
		// Repeats the reset check from onCreate each time the screen returns to the foreground.
		if (GlobalSetting.valueHasBeenReseted) {
			Utility.restartApp(this);
		}
	}
}
