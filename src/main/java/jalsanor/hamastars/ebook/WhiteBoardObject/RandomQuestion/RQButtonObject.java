package jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * The buttons at the foot of a random-question page (RQSendObject, RQResetObject): a rounded
 * label in the object's bounds whose text follows the reading language.
 */
abstract class RQButtonObject extends RelativeLayout implements ScaleAbleObject {
	protected HashMap<String, Object> attributeDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	public int parentWidth = 0;
	public int parentHeight = 0;
	private double scaleX, scaleY, scaleW, scaleH;
	private final TextView label;
	private final String textKey, textTw, textForeign;

	RQButtonObject(Context context, String textKey, String textTw, String textForeign) {
		super(context);
		this.textKey = textKey;
		this.textTw = textTw;
		this.textForeign = textForeign;
		label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(Color.WHITE);
		label.setBackgroundColor(0xFF264A6A);
		addView(label, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAttributeDictionary(HashMap<String, Object> dict) {
		attributeDictionary = dict;
	}

	public void intital(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
	}

	public void parseXml() {
		double targetWidth = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		double targetHeight = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / targetWidth;
		scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / targetHeight;
		scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / targetWidth;
		scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / targetHeight;
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		reScaling(parentWidth, parentHeight);
		updateLanguageText();
	}

	/** Text in the reading language. */
	public void updateLanguageText() {
		if (Main.controller != null && Main.controller.languageState != GlobalSetting.LanguageState.tw) {
			label.setText(textForeign);
		} else {
			label.setText(Utility.getString(textKey, textTw));
		}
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
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutParams.height * 0.45f);
		setLayoutParams(layoutParams);
	}
}
