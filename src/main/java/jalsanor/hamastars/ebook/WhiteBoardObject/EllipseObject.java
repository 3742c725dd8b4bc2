/*
 * Draws an ellipse outline, with an optional fill, sized from the ratios of its stored bounds to
 * the initial target size. intital records the parent size and then calls parseXml, which takes
 * the bounds, border color and border style either from the attribute dictionary or from
 * Main.bookXmlDecoder, depending on Config.useSAXPaser. The fill style and PixelSize always come
 * from the dictionary. reScaling maps the same ratios onto a new size, and dispatchDraw rebuilds
 * the dash effect from the style name on each draw.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;

/**
 * 橢圓圖案物件
 * */
public class EllipseObject extends RelativeLayout implements ScaleAbleObject, WhiteboardObject {
	/**屬性資料字典檔*/
	protected HashMap<String, Object> attributeDictionary;
	public int parentWidth = 0;// imagesection 的宽度
	public int parentHeight = 0;// imagesection 的高度
	public int color;
	private float PixelSize;
	/**
	 * True only when ShapeStyle is "FillEllipse"; fillColor is then read from the "Brush" entry.
	 */
	private boolean isFill = false;
	private int fillColor;
	private double scaleH;
	private double scaleW;
	private double scaleX;
	private double scaleY;
	public RelativeLayout.LayoutParams layoutParams;
	public PathEffect mEffect;
	public String patheffectname;

	/**
	 * 功能:	創建橢圓圖案
	 * @param context
	 */
	public EllipseObject(Context context) {
		super(context);
	}

	public void setAttributeDictionary(HashMap<String, Object> attributedictionary) {
		attributeDictionary = attributedictionary;
	}
	public void intital(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		// parentWidth and parentHeight must be set before parseXml, because it multiplies them by
		// the ratios.
		parseXml();
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		pathEffect(patheffectname);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(PixelSize);
		paint.setPathEffect(mEffect);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		
		// The oval is inset by PixelSize on each side so the stroke stays inside the view's layout
		// size.
		canvas.drawOval(new RectF(PixelSize,PixelSize,layoutParams.width-PixelSize, layoutParams.height-PixelSize), paint);
		
		if(isFill){
			Paint paintfill=new Paint();
			paintfill.setAntiAlias(true);
			paintfill.setStyle(Paint.Style.FILL);
			paintfill.setColor(fillColor);
			// The fill uses the same rectangle and is drawn after the outline, so it covers the
			// inner half of the stroke.
			canvas.drawOval(new RectF(PixelSize,PixelSize,layoutParams.width-PixelSize, layoutParams.height-PixelSize), paintfill);
		}
	}
	//透過BorderStyle值，設計物件外觀
	public void pathEffect(String value) {
		// Intervals alternate on and off lengths in pixels, e.g. Dash draws 2 on, 0.5 off. A name
		// not listed here leaves mEffect unchanged, which is null before the first match.
		if (value.equals("Solid")) {
			mEffect = new DashPathEffect(new float[] {1, 0 }, 0);
		} else if (value.equals("DashDotDot")) {
			mEffect = new DashPathEffect(new float[] {2, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f }, 0);
		}else if (value.equals("Dot")) {
			mEffect = new DashPathEffect(new float[] {0.5f, 0.5f }, 0);
		}else if (value.equals("Dash")) {
			mEffect = new DashPathEffect(new float[] {2, 0.5f }, 0);
		}else if (value.equals("DashDot")) {
			mEffect = new DashPathEffect(new float[] {2, 0.5f, 0.5f, 0.5f }, 0);
		}
	}

	/**
	 * 功能:	透過XML屬性 設定繪圖介面/外觀
	 */
	public void parseXml() {
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		// Both branches compute location and size as fractions of the initial target size, e.g. a
		// width of 250 over a target of 1000 gives scaleW 0.25.
		if (Config.useSAXPaser) {
			scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) 
					/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		
			scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())
					/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

			scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())
					/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())
					/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

			color = Integer.parseInt(attributeDictionary.get("BorderColor").toString());
			patheffectname = attributeDictionary.get("BorderStyle").toString();
		}else {
			scaleX = Main.bookXmlDecoder.getWhiteboardObjectX() / (double)Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
			scaleY = Main.bookXmlDecoder.getWhiteboardObjectY() / (double)Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
			scaleW = Main.bookXmlDecoder.getWhiteboardObjectWidth() / (double)Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
			scaleH = Main.bookXmlDecoder.getWhiteboardObjectHeight() / (double)Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();

			color = Main.bookXmlDecoder.getWhiteboardObjectBorderColor();
			patheffectname = Main.bookXmlDecoder.getWhiteboardObjectBorderStyle();
		}

		String fill = attributeDictionary.get("ShapeStyle").toString();
		if (fill.equals("FillEllipse")) {
			isFill = true;
			fillColor = Integer.parseInt(attributeDictionary.get("Brush").toString());
		}
		
		PixelSize =( Float.parseFloat(attributeDictionary.get("PixelSize").toString()));

		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		setLayoutParams(layoutParams);
	}

	@Override
	public void reScaling(int width, int height) {
		// This applies the same ratios to the new size, e.g. scaleW 0.25 at a width of 1200 gives
		// 300. Only the layout values change here.
		layoutParams.leftMargin = (int) (width * scaleX);
		layoutParams.topMargin = (int) (height * scaleY);
		layoutParams.width = (int) (width * scaleW);
		layoutParams.height = (int) (height * scaleH);
	}
	
	@Override
	public int getLayerIndex() {
		// An object without a LayerIndex entry sorts at layer 0.
		if (attributeDictionary.containsKey("LayerIndex")) {
			return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
		}
		return 0;
	}
	@Override
	public String getIdentifier() {
		return null;
	}

}
