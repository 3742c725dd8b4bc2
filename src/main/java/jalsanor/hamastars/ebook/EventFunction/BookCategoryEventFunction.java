package jalsanor.hamastars.ebook.EventFunction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.bookcaseView.BookCategoryMain;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * 分類書櫃 (BookCategoryMain) 的事件: 新增分類 / 完成輸入 / 進入分類 / 長按刪除分類.<br>
 * 分類列的 tag 是「分類名稱-=??=-分類編號」.
 */
public class BookCategoryEventFunction {
	final String DEV = "BookCategoryEventFunction";
	final static String TAG_SEPARATOR = "-=??=-";
	Context context;

	public BookCategoryEventFunction(Context context) {
		this.context = context;
	}

	/**
	 * 新增分類: 進入編輯狀態, 在分類列表最上方放一個輸入框, 「新增分類」換成「完成」
	 */
	public View.OnClickListener AddNewCategoryBook = new View.OnClickListener() {
		public void onClick(View v) {
			if (!(context instanceof BookCategoryMain)) {
				return;
			}
			BookCategoryMain main = (BookCategoryMain) context;
			if (main.currentEditState == BookCategoryMain.editState.on) {
				return;
			}
			main.currentEditState = BookCategoryMain.editState.on;
			// initialBookCategorySectionV2 puts the input row in the first slot while editing
			main.initialBookCategorySectionV2();
			if (main.addCategoryButton != null)
				main.addCategoryButton.setVisibility(View.GONE);
			if (main.addCategoryTextButton != null)
				main.addCategoryTextButton.setVisibility(View.GONE);
			if (main.finishCategoryButton != null)
				main.finishCategoryButton.setVisibility(View.VISIBLE);
			if (main.finishCategoryTextButton != null)
				main.finishCategoryTextButton.setVisibility(View.VISIBLE);
			// 輸入框取得焦點並打開鍵盤
			EditText editText = findEditText(main.baseLayout);
			if (editText != null) {
				editText.setFocusable(true);
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputManager != null)
					inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	};

	/**
	 * 完成: 以輸入的名稱新增分類 (沒有輸入則取消編輯)
	 */
	public View.OnClickListener FinishAddCategory = new View.OnClickListener() {
		public void onClick(View v) {
			if (!(context instanceof BookCategoryMain)) {
				return;
			}
			BookCategoryMain main = (BookCategoryMain) context;
			if (main.currentEditState == BookCategoryMain.editState.on) {
				main.editEnd();
			}
		}
	};

	/**
	 * 進入分類: 記住選擇的分類後回到書櫃, 書櫃會依這個分類的資料夾載入書本
	 */
	public View.OnClickListener EnterCategoryBook = new View.OnClickListener() {
		public void onClick(View v) {
			int categoryID = getCategoryID(v);
			if (categoryID == Integer.MIN_VALUE) {
				return;
			}
			SellingCategoryData categoryData = SellingDataOperator.Category.getCategoryByCategoryID(
					GlobalSetting.dataOpenHelper, categoryID);
			if (categoryData == null) {
				return;
			}
			DebugMessage.informationLog(DEV, "EnterCategoryBook", "category=" + categoryData.getName() + " id=" + categoryID);
			GlobalSetting.latestSelectedBookCaseCategoryID = categoryID;
			GlobalSetting.latestSelectedBookCaseCategoryType = categoryData.getCateType();
			GlobalSetting.bookCaseTitleName = categoryData.getName();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isShowNetworkAlertEnabled", false);
			intent.putExtras(bundle);
			intent.setClass(context, FliperBookCase.class);
			context.startActivity(intent);
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
		}
	};

	/**
	 * 長按分類: 詢問是否刪除分類 (連同分類資料夾內的書本); 預設分類不能刪除
	 */
	public View.OnLongClickListener CategoryLongClickOption = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			final int categoryID = getCategoryID(v);
			if (categoryID == Integer.MIN_VALUE) {
				return false;
			}
			final SellingCategoryData categoryData = SellingDataOperator.Category.getCategoryByCategoryID(
					GlobalSetting.dataOpenHelper, categoryID);
			if (categoryData == null) {
				return false;
			}
			if (categoryID == Config.defaultBookCaseCategoryID) {
				Toast.makeText(context, Utility.getString("deleteFailMsg", "刪除失敗"), Toast.LENGTH_SHORT).show();
				return true;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(categoryData.getName());
			builder.setMessage(Utility.getString("confirmDeleteMsg", "確定刪除"));
			builder.setPositiveButton(Utility.getString("deleteMsg", "刪除"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					deleteCategory(categoryData);
				}
			});
			builder.setNegativeButton(Utility.getString("cancelMsg", "取消"), null);
			builder.show();
			return true;
		}
	};

	/**
	 * 先刪分類資料夾再刪資料庫, 否則重新整理時資料夾會被補回成分類
	 */
	void deleteCategory(SellingCategoryData categoryData) {
		String folderPath = Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath
				+ File.separator + categoryData.getFoldName();
		if (categoryData.getFoldName() != null && !categoryData.getFoldName().equals("")) {
			BookEventFunction.deleteBook(folderPath);
		}
		boolean deleted = SellingDataOperator.Category.deleteCategory(GlobalSetting.dataOpenHelper,
				categoryData.getFoldName(), true);
		DebugMessage.informationLog(DEV, "deleteCategory", categoryData.getName() + " deleted=" + deleted);
		if (GlobalSetting.latestSelectedBookCaseCategoryID == categoryData.getCategoryID()) {
			GlobalSetting.latestSelectedBookCaseCategoryID = Config.defaultBookCaseCategoryID;
			GlobalSetting.latestSelectedBookCaseCategoryType = Config.defaultBookCaseCategoryType;
			GlobalSetting.bookCaseTitleName = Config.defaultBookCategoryName;
		}
		Toast.makeText(context, Utility.getString(deleted ? "deleteSuccessMsg" : "deleteFailMsg", deleted ? "刪除成功" : "刪除失敗"),
				Toast.LENGTH_SHORT).show();
		if (context instanceof BookCategoryMain) {
			((BookCategoryMain) context).initialBookCategorySectionV2();
		}
	}

	private int getCategoryID(View v) {
		if (v.getTag() == null) {
			return Integer.MIN_VALUE;
		}
		String tag = v.getTag().toString();
		int index = tag.lastIndexOf(TAG_SEPARATOR);
		if (index < 0) {
			return Integer.MIN_VALUE;
		}
		try {
			return Integer.parseInt(tag.substring(index + TAG_SEPARATOR.length()));
		} catch (NumberFormatException e) {
			return Integer.MIN_VALUE;
		}
	}

	private EditText findEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				EditText found = findEditText(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
