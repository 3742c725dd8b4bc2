package jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * 隨機題的文字物件 ("TextViewObjectFormatter" / "TextViewObjectFormatter2"): the question or
 * choice text of a generated random-question page, in FontSize (design pixels) with Gravity,
 * Color and a left offset OffsetX, and an optional picture XFileName before it. Text is the
 * Traditional Chinese text, Text2 the text of the other language (switchLanguage).
 */
public class TextViewObject extends RelativeLayout implements ScaleAbleObject, ReleaseAbleObject {
	final String DEV = "TextViewObject";
	protected HashMap<String, Object> attributeDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	public int parentWidth = 0;
	public int parentHeight = 0;
	private double scaleX, scaleY, scaleW, scaleH;
	private double targetWidth = 1;
	private float fontSize = 20;
	private int offsetX = 0;
	private TextView textView;
	private Bitmap picture;

	public TextViewObject(Context context) {
		super(context);
		textView = new TextView(context);
		addView(textView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAttributeDictionary(HashMap<String, Object> dict) {
		attributeDictionary = dict;
	}

	public void intital(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		parseXml();
	}

	public void parseXml() {
		targetWidth = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		double targetHeight = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / targetWidth;
		scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / targetHeight;
		scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / targetWidth;
		scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / targetHeight;
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		if (attributeDictionary.get("FontSize") != null) {
			fontSize = Float.parseFloat(attributeDictionary.get("FontSize").toString());
		}
		if (attributeDictionary.get("OffsetX") != null) {
			offsetX = (int) Double.parseDouble(attributeDictionary.get("OffsetX").toString());
		}
		textView.setGravity(attributeDictionary.get("Gravity") != null
				? Integer.parseInt(attributeDictionary.get("Gravity").toString()) : Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView.setTextColor(attributeDictionary.get("Color") != null
				? Integer.parseInt(attributeDictionary.get("Color").toString()) : Color.BLACK);
		if (attributeDictionary.get("XFileName") != null && !attributeDictionary.get("XFileName").toString().equals("")) {
			try {
				picture = Main.loader.LoadImage(attributeDictionary.get("XFileName").toString());
			} catch (Exception e) {
				DebugMessage.errorLog(DEV, "parseXml", "LoadImage " + e.toString());
			}
		}
		switchLanguage();
		reScaling(parentWidth, parentHeight);
	}

	/** Shows Text (Traditional Chinese) or Text2 (the other language, else Text). */
	public void switchLanguage() {
		Object text = attributeDictionary.get("Text");
		if (Main.controller != null && Main.controller.languageState != GlobalSetting.LanguageState.tw
				&& attributeDictionary.get("Text2") != null) {
			text = attributeDictionary.get("Text2");
		}
		textView.setText(text == null ? "" : text.toString());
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
		float ratio = (float) (width / targetWidth);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * ratio);
		textView.setPadding((int) (offsetX * ratio), 0, 0, 0);
		if (picture != null) {
			BitmapDrawable drawable = new BitmapDrawable(getResources(), picture);
			int h = Math.max(1, layoutParams.height);
			drawable.setBounds(0, 0, Math.max(1, h * picture.getWidth() / Math.max(1, picture.getHeight())), h);
			textView.setCompoundDrawables(drawable, null, null, null);
		}
		// in the quiz's scroll view the row sits in a LinearLayout, which keeps its own params
		if (!(getParent() instanceof LinearLayout)) setLayoutParams(layoutParams);
	}

	@Override
	public void release() {
		textView.setCompoundDrawables(null, null, null, null);
		if (picture != null && !picture.isRecycled()) {
			picture.recycle();
		}
		picture = null;
	}
}
