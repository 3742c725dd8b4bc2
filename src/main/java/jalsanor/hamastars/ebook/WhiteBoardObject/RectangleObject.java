package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * 矩形圖案物件 ("RectangleObjectFormatter"), and the base of the rectangular page and exercise
 * objects: it holds the attribute dictionary, places itself on the page from the bounds in the
 * index XML (as fractions of InitialTargetSize), and draws its rectangle with {@link #paint}.
 * Subclasses change the colour through {@link #setColor()} and the drawing through
 * {@link #selfDraw(Canvas)} / {@link #showPosition(Canvas)}.
 */
public class RectangleObject extends RelativeLayout implements ScaleAbleObject, WhiteboardObject {
	/**屬性資料字典檔*/
	public HashMap<String, Object> attributeDictionary;
	/**作答記錄 (key: Identifier)*/
	public HashMap<String, RecordData> recordDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	/**位置 used when Config.imageViewPlusScrollView is set*/
	public RelativeLayout.LayoutParams layoutParams2;
	public int parentWidth = 0;// imagesection 的宽度
	public int parentHeight = 0;// imagesection 的高度
	public double scaleX;
	public double scaleY;
	public double scaleW;
	public double scaleH;
	public Paint paint;
	public int color;
	public boolean isFill = false;
	public int fillColor = Color.TRANSPARENT;
	public float PixelSize = 0;
	public String patheffectname;
	public String Name = "";
	/**點擊時播放的動畫組 (TriggerID)*/
	public String animationName = "";
	/**巢狀在介紹面板內時, 面板在頁面上的位移 (design units, added to the location)*/
	protected double outX = 0;
	protected double outY = 0;

	/**
	 * 功能:	創建矩形圖案
	 * @param context
	 */
	public RectangleObject(Context context) {
		super(context);
		paint = new Paint();
		paint.setAntiAlias(true);
		setBackgroundColor(Color.TRANSPARENT);
	}

	public void setAttributeDictionary(HashMap<String, Object> attributedictionary) {
		attributeDictionary = attributedictionary;
	}

	public HashMap<String, Object> getAttributeDictionary() {
		return attributeDictionary;
	}

	public void setRecordDictionary(HashMap<String, RecordData> recordDictionary) {
		this.recordDictionary = recordDictionary;
	}

	public void setParent(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
	}

	/**
	 * The page size must be set before parseXml, because the layout is computed from it.
	 */
	public void initial(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		parseXml();
	}

	/**
	 * 功能:	透過XML屬性 設定位置/外觀
	 */
	public void parseXml() {
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		if (!attributeDictionary.containsKey("InitialTargetSize.Width")) {
			// a quiz row of the scroll view (RandomQuestionBook) has no bounds; its subclass lays it out
		} else if (Config.useSAXPaser) {
			double targetWidth = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			double targetHeight = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			scaleX = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) + outX) / targetWidth;
			scaleY = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) + outY) / targetHeight;
			if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Size.Width")) {
				// a link just tapped onto the page (ImageSection.addHyperLinkObject) has no size yet; it takes one when its input is confirmed
				scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / targetWidth;
				scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / targetHeight;
			}

			if (attributeDictionary.containsKey("BorderColor")) {
				color = Integer.parseInt(attributeDictionary.get("BorderColor").toString());
			}
			if (attributeDictionary.containsKey("BorderStyle")) {
				patheffectname = attributeDictionary.get("BorderStyle").toString();
			}
		} else {
			scaleX = Main.bookXmlDecoder.getWhiteboardObjectX() / (double) Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
			scaleY = Main.bookXmlDecoder.getWhiteboardObjectY() / (double) Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
			scaleW = Main.bookXmlDecoder.getWhiteboardObjectWidth() / (double) Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
			scaleH = Main.bookXmlDecoder.getWhiteboardObjectHeight() / (double) Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();

			color = Main.bookXmlDecoder.getWhiteboardObjectBorderColor();
			patheffectname = Main.bookXmlDecoder.getWhiteboardObjectBorderStyle();
		}

		if (attributeDictionary.containsKey("ShapeStyle")
				&& attributeDictionary.get("ShapeStyle").toString().equals("FillRectangle")
				&& attributeDictionary.containsKey("Brush")) {
			isFill = true;
			fillColor = Integer.parseInt(attributeDictionary.get("Brush").toString());
		}
		if (attributeDictionary.containsKey("PixelSize")) {
			PixelSize = Float.parseFloat(attributeDictionary.get("PixelSize").toString());
		}
		if (attributeDictionary.containsKey("Name")) {
			Name = attributeDictionary.get("Name").toString();
		}
		if (attributeDictionary.containsKey("TriggerID") && attributeDictionary.get("TriggerID") != null) {
			animationName = attributeDictionary.get("TriggerID").toString();
		}

		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		setLayoutParams(layoutParams);

		layoutParams2 = new LayoutParams(layoutParams.width, layoutParams.height);
		layoutParams2.leftMargin = layoutParams.leftMargin;
		layoutParams2.topMargin = layoutParams.topMargin;
	}

	@Override
	public void reScaling(int width, int height) {
		// parentWidth and parentHeight are left as they are; subclasses update them after this.
		layoutParams.leftMargin = (int) (width * scaleX);
		layoutParams.topMargin = (int) (height * scaleY);
		layoutParams.width = (int) (width * scaleW);
		layoutParams.height = (int) (height * scaleH);
		if (layoutParams2 != null) {
			layoutParams2.leftMargin = layoutParams.leftMargin;
			layoutParams2.topMargin = layoutParams.topMargin;
			layoutParams2.width = layoutParams.width;
			layoutParams2.height = layoutParams.height;
		}
		requestLayout();
	}

	/**
	 * 設定畫筆顏色: the border colour of the rectangle.
	 */
	public void setColor() {
		paint.setColor(color);
	}

	/**
	 * 對應 BorderStyle 的虛線樣式
	 */
	protected void pathEffect(String value) {
		if (value == null || value.equals("Solid")) {
			paint.setPathEffect(null);
		} else if (value.equals("DashDotDot")) {
			paint.setPathEffect(new DashPathEffect(new float[] {6, 2, 2, 2, 2, 2 }, 0));
		} else if (value.equals("Dot")) {
			paint.setPathEffect(new DashPathEffect(new float[] {2, 2 }, 0));
		} else if (value.equals("Dash")) {
			paint.setPathEffect(new DashPathEffect(new float[] {6, 2 }, 0));
		} else if (value.equals("DashDot")) {
			paint.setPathEffect(new DashPathEffect(new float[] {6, 2, 2, 2 }, 0));
		}
	}

	/**
	 * 畫出矩形: the fill (Brush) when ShapeStyle is FillRectangle, then the border. Objects without
	 * a PixelSize (the exercise areas) are filled with the colour setColor() chose.
	 */
	protected void selfDraw(Canvas canvas) {
		if (layoutParams == null) {
			return;
		}
		float w = layoutParams.width;
		float h = layoutParams.height;
		if (isFill) {
			Paint fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(fillColor);
			canvas.drawRect(new RectF(0, 0, w, h), fillPaint);
		}
		setColor();
		if (PixelSize > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(PixelSize);
			pathEffect(patheffectname);
			float half = PixelSize / 2;
			canvas.drawRect(new RectF(half, half, w - half, h - half), paint);
		} else {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(new RectF(0, 0, w, h), paint);
		}
	}

	/**
	 * 編輯模式下畫出物件的位置框
	 */
	public void showPosition(Canvas canvas) {
		if (GlobalSetting.isEditBook && layoutParams != null) {
			Paint positionPaint = new Paint();
			positionPaint.setColor(Color.DKGRAY);
			positionPaint.setStyle(Paint.Style.STROKE);
			positionPaint.setStrokeWidth(1.5f);
			canvas.drawRect(new RectF(0, 0, layoutParams.width, layoutParams.height), positionPaint);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		selfDraw(canvas);
		showPosition(canvas);
		super.dispatchDraw(canvas);
	}

	/**
	 * 巢狀在介紹面板內的物件的位移: the panel's location on the page in design units; it is added
	 * to the object's own location by parseXml, so it must be set before initial().
	 */
	public void setOutXY(double x, double y) {
		outX = x;
		outY = y;
	}

	@Override
	public int getLayerIndex() {
		if (attributeDictionary != null && attributeDictionary.containsKey("LayerIndex")) {
			return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
		}
		return 0;
	}

	@Override
	public String getIdentifier() {
		if (attributeDictionary != null && attributeDictionary.containsKey("Identifier")) {
			return attributeDictionary.get("Identifier").toString();
		}
		return null;
	}
}
