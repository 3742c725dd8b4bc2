package jalsanor.hamastars.ebook.WhiteBoardObject.websearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

/**
 * 網路搜尋關鍵字視窗: the reader types a search key; "search" opens the in-app browser on the
 * search page (Config.defaultSyncWebUrl with the key as parameter q). Saving a page there calls
 * addWebSearchObject, which puts a WebSearchObject at the point the reader tapped
 * (Main.controller.externalPictureX / Y on Main.controller.imageSection); later saves update that
 * object (getWebSearchObject).
 */
public class WebSearchDialogView extends FrameLayout {
	private static final String DEV = "WebSearchDialogView";
	private Context context = null;
	private BasicDialogView dialogView = null;
	public CustomEditText editText = null;
	private BlackTextButton searchBtn = null;
	private BlackTextButton cancelBtn = null;
	private WebSearchObject webSearchObject = null;
	private int editTextWidth = 200;

	public WebSearchDialogView(Context context) {
		super(context);
		this.context = context;
		build();
	}

	private void build() {
		DebugMessage.functionLog(DEV, "build");
		removeAllViews();
		dialogView = new BasicDialogView(context);
		dialogView.setTitle(Utility.getString("webSearch", "網路搜尋"));
		dialogView.setDialogGravity(Gravity.TOP | Gravity.CENTER);
		addView(dialogView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		dialogView.getContent().addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		editText = new CustomEditText(context);
		editText.setSingleLine(true);
		editText.setMaxLines(1);
		content.addView(editText, new LinearLayout.LayoutParams((int) (editTextWidth * CheckDeviceLayout.scaledRatioOfView(1f, 1f, -1f, -1f)[1]),
				LayoutParams.WRAP_CONTENT));
		LinearLayout buttonSet = new LinearLayout(context);
		content.addView(buttonSet, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		searchBtn = new BlackTextButton(context, Utility.getString("search", "搜尋"));
		searchBtn.setParentSize(1, 1);
		searchBtn.setParentBoundedSize(-1, -1);
		searchBtn.setButtonWidth(70);
		buttonSet.addView(searchBtn);
		cancelBtn = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
		cancelBtn.setParentSize(1, 1);
		cancelBtn.setParentBoundedSize(-1, -1);
		cancelBtn.setButtonWidth(70);
		buttonSet.addView(cancelBtn);
		dialogView.calculateNonScaledSize();
		searchBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		cancelBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		setSize();
		searchBtn.setOnClickListener(searchBtnListener);
		cancelBtn.setOnClickListener(cancelBtnListener);
	}

	public void setSize() {
		editText.setLayoutParams(new LinearLayout.LayoutParams((int) (editTextWidth * CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(),
				dialogView.getDialogHeight(), -1f, -1f)[1]), LayoutParams.WRAP_CONTENT));
		searchBtn.setSize();
		cancelBtn.setSize();
		dialogView.setSize();
	}

	public void close() {
		setVisibility(View.GONE);
	}

	/** The search object the browser saves into: the one just added, or the one opened. */
	public WebSearchObject getWebSearchObject() {
		return webSearchObject;
	}

	void setWebSearchObject(WebSearchObject webSearchObject) {
		this.webSearchObject = webSearchObject;
	}

	/** Puts a new search object with this key and page at the point the reader tapped. */
	public void addWebSearchObject(String searchKey, String url) {
		if (Main.controller.imageSection == null) {
			return;
		}
		Main.controller.imageSection.addWebSearch(Main.controller.externalPictureX, Main.controller.externalPictureY, searchKey, url);
		webSearchObject = null;
		for (int i = Main.controller.imageSection.getChildCount() - 1; i >= 0; i--) {
			if (Main.controller.imageSection.getChildAt(i) instanceof WebSearchObject) {
				WebSearchObject object = (WebSearchObject) Main.controller.imageSection.getChildAt(i);
				if (searchKey.equals(object.getName())) {
					webSearchObject = object;
					break;
				}
			}
		}
	}

	/** The search page for the key. */
	private String searchUrl(String key) {
		String url = Config.defaultSyncWebUrl == null ? "" : Config.defaultSyncWebUrl;
		if (key.equals("")) {
			return url;
		}
		try {
			return url + (url.contains("?") ? "&" : "?") + "q=" + URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return url;
		}
	}

	public OnClickListener searchBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String key = editText.getText().toString();
			Utility.hideKeyboard(context);
			close();
			webSearchObject = null;
			Intent intent = new Intent(context, SyncWebviewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("NAVIGATETO", searchUrl(key));
			bundle.putString("object", "WebSearchObject");
			bundle.putString("action", "new");
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	};

	public OnClickListener cancelBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Utility.hideKeyboard(context);
			close();
		}
	};
}
