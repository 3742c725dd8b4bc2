package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Text.RechTextView;

/**
 * 文字物件 ("TextObjectFormatter"): the rich text of the object ("Rtf", a XAML Section with
 * Paragraph/Span/Run) shown with its fonts, sizes and colours in the object's bounds; a plain
 * "Text" attribute is shown as it is.
 */
public class TextObject extends RelativeLayout implements ScaleAbleObject, WhiteboardObject {
	final String DEV = "TextObject";
	protected HashMap<String, Object> attributeDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	public int parentWidth = 0;
	public int parentHeight = 0;
	private double scaleX, scaleY, scaleW, scaleH;
	private final RechTextView textView;

	public TextObject(Context context) {
		super(context);
		textView = new RechTextView(context);
		textView.setTextColor(Color.BLACK);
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
		String rtf;
		if (Config.useSAXPaser) {
			double targetWidth = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			double targetHeight = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / targetWidth;
			scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / targetHeight;
			scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / targetWidth;
			scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / targetHeight;
			rtf = attributeDictionary.get("Rtf") == null ? null : attributeDictionary.get("Rtf").toString();
		} else {
			scaleX = Main.bookXmlDecoder.getWhiteboardObjectX() / (double) Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
			scaleY = Main.bookXmlDecoder.getWhiteboardObjectY() / (double) Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
			scaleW = Main.bookXmlDecoder.getWhiteboardObjectWidth() / (double) Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
			scaleH = Main.bookXmlDecoder.getWhiteboardObjectHeight() / (double) Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
			rtf = Main.bookXmlDecoder.getWhiteboardObjectRtf();
		}
		if (rtf != null && !rtf.equals("")) {
			textView.setXml(rtf);
		} else if (attributeDictionary.get("Text") != null) {
			textView.setText(attributeDictionary.get("Text").toString());
		}
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		reScaling(parentWidth, parentHeight);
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
}
