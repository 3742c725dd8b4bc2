package jalsanor.hamastars.ebook.WhiteBoardObject.websearch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.UUID;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * 網路搜尋物件 ("WebSearchObjectFormatter"): a small tag on the page with the search key
 * (SearchKey) that opens the saved page (SearchUrl) in the in-app browser, where the reader may
 * save another page for it. A long press renames the key through webSearchChangeKeyDialogView.
 */
public class WebSearchObject extends RelativeLayout implements ScaleAbleObject, WhiteboardObject, UserCreateObject {
	final String DEV = "WebSearchObject";
	private static final int DEFAULT_WIDTH = 160, DEFAULT_HEIGHT = 48;
	public HashMap<String, Object> attributeDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	public int parentWidth = 0;
	public int parentHeight = 0;
	private final ImageSection imageSection;
	private double scaleX, scaleY, scaleW, scaleH;
	private TextView nameView;
	private boolean shouldDelete = false;

	public WebSearchObject(Context context, ImageSection imageSection) {
		super(context);
		this.imageSection = imageSection;
		nameView = new TextView(context);
		nameView.setTextColor(Color.WHITE);
		nameView.setBackgroundColor(0xCC1565C0);
		nameView.setGravity(Gravity.CENTER_VERTICAL);
		nameView.setSingleLine(true);
		nameView.setPadding(8, 0, 8, 0);
		Bitmap icon = LoadAssetsImage.loadBitmap("searchicon.png");
		if (icon != null) {
			BitmapDrawable drawable = new BitmapDrawable(context.getResources(), icon);
			drawable.setBounds(0, 0, 32, 32);
			nameView.setCompoundDrawables(drawable, null, null, null);
		}
		addView(nameView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSearchPage();
			}
		});
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (Main.controller.webSearchChangeKeyDialogView != null) {
					Main.controller.webSearchChangeKeyDialogView.setWebSearchObject(WebSearchObject.this);
					Main.controller.webSearchChangeKeyDialogView.show();
				}
				return true;
			}
		});
	}

	public void setAttributeDictionary(HashMap<String, Object> dict) {
		attributeDictionary = dict;
	}

	@Override
	public HashMap<String, Object> getAttribute() {
		return attributeDictionary;
	}

	/** A saved search object (attributes already set). */
	public void initial(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		parseXml();
	}

	/** A new search object at page point x, y with the key and the page url. */
	public void initial(int parentWidth, int parentHeight, int x, int y, String searchKey, String searchUrl) {
		attributeDictionary = new HashMap<String, Object>();
		attributeDictionary.put("FormatterType", "Wellero.AddIns.Whiteboard.WebSearchObjectFormatter");
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X", x);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", y);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", DEFAULT_WIDTH);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", DEFAULT_HEIGHT);
		attributeDictionary.put("InitialTargetSize.Width", parentWidth);
		attributeDictionary.put("InitialTargetSize.Height", parentHeight);
		attributeDictionary.put("Identifier", UUID.randomUUID().toString());
		attributeDictionary.put("SearchKey", searchKey == null ? "" : searchKey);
		attributeDictionary.put("SearchUrl", searchUrl == null ? "" : searchUrl);
		attributeDictionary.put("LayerIndex", 0);
		initial(parentWidth, parentHeight);
	}

	private void parseXml() {
		double targetWidth = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		double targetHeight = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / targetWidth;
		scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / targetHeight;
		scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / targetWidth;
		scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / targetHeight;
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		reScaling(parentWidth, parentHeight);
		nameView.setText(getName());
	}

	public String getName() {
		Object key = attributeDictionary.get("SearchKey");
		return key == null ? "" : key.toString();
	}

	/** Renames the search key and saves the page note. */
	public void setName(String name) {
		attributeDictionary.put("SearchKey", name);
		nameView.setText(name);
		saveNote();
	}

	public void setSearchUrl(String url) {
		attributeDictionary.put("SearchUrl", url);
		saveNote();
	}

	private void saveNote() {
		if (imageSection != null && imageSection.userCreateObjectList != null && imageSection.userCreateObjectList.contains(this)) {
			imageSection.sendSinglePageNote();
		}
	}

	/** Opens the saved page in the in-app browser, where saving updates this object. */
	public void openSearchPage() {
		if (Main.controller.webSearchDialogView != null) {
			Main.controller.webSearchDialogView.setWebSearchObject(this);
		}
		Object url = attributeDictionary.get("SearchUrl");
		Intent intent = new Intent(getContext(), SyncWebviewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("NAVIGATETO", url == null ? "" : url.toString());
		bundle.putString("object", "WebSearchObject");
		bundle.putString("action", "edit");
		intent.putExtras(bundle);
		getContext().startActivity(intent);
	}

	@Override
	public void reScaling(int width, int height) {
		if (layoutParams == null) {
			return;
		}
		layoutParams.leftMargin = (int) (width * scaleX);
		layoutParams.topMargin = (int) (height * scaleY);
		layoutParams.width = (int) (width * scaleW);
		layoutParams.height = (int) (height * scaleH);
		parentWidth = width;
		parentHeight = height;
		setLayoutParams(layoutParams);
	}

	@Override
	public String getIdentifier() {
		return attributeDictionary != null && attributeDictionary.get("Identifier") != null
				? attributeDictionary.get("Identifier").toString() : null;
	}

	@Override
	public int getLayerIndex() {
		if (attributeDictionary != null && attributeDictionary.containsKey("LayerIndex")) {
			return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
		}
		return 0;
	}

	@Override
	public String getXFileName() {
		return attributeDictionary.get("XFileName") != null ? attributeDictionary.get("XFileName").toString() : "";
	}

	@Override
	public void setXFileName(String xFileName) {
		attributeDictionary.put("XFileName", xFileName);
	}

	@Override
	public void erase() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	@Override
	public void hitTest(Rect rect) {
		if (layoutParams != null && Rect.intersects(rect, new Rect(layoutParams.leftMargin, layoutParams.topMargin,
				layoutParams.leftMargin + layoutParams.width, layoutParams.topMargin + layoutParams.height))) {
			shouldDelete = true;
		}
	}

	@Override
	public boolean deleteAsk() {
		return shouldDelete;
	}

	@Override
	public void cancleDelete() {
		shouldDelete = false;
	}

	@Override
	public boolean shouldDelete() {
		return shouldDelete;
	}

	@Override
	public void setShouldDelete(boolean del) {
		shouldDelete = del;
	}
}
