package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * 直線物件 ("LineObjectFormatter"), and the base of the exercise connector line. The line runs
 * through the "Points" of the index XML (design pixels), drawn relative to this view's own
 * top-left corner with the "PixelSize" stroke in "ForeColor".
 */
public class LineObject extends RelativeLayout implements ScaleAbleObject, WhiteboardObject {
	final String DEV = "LineObject";
	protected HashMap<String, Object> attributeDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	public double scaleX, scaleY, scaleW, scaleH;
	public Path path, originPath;
	public Paint paint;
	public double strokewidth;
	public int color;
	public int parentWidth = 0;
	public int parentHeight = 0;
	public String patheffectname;

	public LineObject(Context context) {
		super(context);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		setBackgroundColor(Color.TRANSPARENT);
	}

	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
		this.attributeDictionary = attributeDictionary;
	}

	/**
	 * The page size must be set before parseXml, because the layout is computed from it.
	 */
	public void intital(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		parseXml();
	}

	public void parseXml() {
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		double targetWidth;
		double targetHeight;
		double startX;
		double startY;
		if (Config.useSAXPaser) {
			targetWidth = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			targetHeight = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			startX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString());
			startY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString());
			scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / targetWidth;
			scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / targetHeight;
			strokewidth = Double.parseDouble(attributeDictionary.get("PixelSize").toString());
			color = Integer.parseInt(attributeDictionary.get("ForeColor").toString());
			if (attributeDictionary.containsKey("DashSytle")) {
				patheffectname = attributeDictionary.get("DashSytle").toString();
			}
		} else {
			targetWidth = Main.bookXmlDecoder.getWhiteboardObjectInitialTargetWidth();
			targetHeight = Main.bookXmlDecoder.getWhiteboardObjectInitialTargetHeight();
			startX = Main.bookXmlDecoder.getWhiteboardObjectX();
			startY = Main.bookXmlDecoder.getWhiteboardObjectY();
			scaleW = Main.bookXmlDecoder.getWhiteboardObjectWidth() / targetWidth;
			scaleH = Main.bookXmlDecoder.getWhiteboardObjectHeight() / targetHeight;
			strokewidth = Main.bookXmlDecoder.getWhiteboardObjectStrokeWidth();
			color = Main.bookXmlDecoder.getWhiteboardObjectForeColor();
			patheffectname = Main.bookXmlDecoder.getWhiteboardObjectDashStyle();
		}
		scaleX = startX / targetWidth;
		scaleY = startY / targetHeight;

		// The view box holds the whole stroke: the bounds grow by the stroke width on each side.
		originPath = new Path();
		Object pointsObject = attributeDictionary != null ? attributeDictionary.get("Points") : null;
		if (pointsObject instanceof int[]) {
			int[] points = (int[]) pointsObject;
			double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
			for (int i = 0; i + 1 < points.length; i += 2) {
				minX = Math.min(minX, points[i]);
				maxX = Math.max(maxX, points[i]);
				minY = Math.min(minY, points[i + 1]);
				maxY = Math.max(maxY, points[i + 1]);
			}
			if (points.length >= 2) {
				startX = minX - strokewidth;
				startY = minY - strokewidth;
				scaleX = startX / targetWidth;
				scaleY = startY / targetHeight;
				scaleW = (maxX - minX + strokewidth * 2) / targetWidth;
				scaleH = (maxY - minY + strokewidth * 2) / targetHeight;
				for (int i = 0; i + 1 < points.length; i += 2) {
					float x = (float) ((points[i] - startX) * parentWidth / targetWidth);
					float y = (float) ((points[i + 1] - startY) * parentHeight / targetHeight);
					if (i == 0) {
						originPath.moveTo(x, y);
					} else {
						originPath.lineTo(x, y);
					}
				}
			}
		}
		path = new Path();
		path.set(originPath);

		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		setLayoutParams(layoutParams);
	}

	public void setColor() {
		paint.setColor(color);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		try {
			setColor();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth((float) strokewidth);
			if (patheffectname == null || patheffectname.equals("Solid")) {
				paint.setPathEffect(null);
			} else if (patheffectname.equals("Dot")) {
				paint.setPathEffect(new DashPathEffect(new float[] {(float) strokewidth, (float) strokewidth }, 0));
			} else {
				paint.setPathEffect(new DashPathEffect(new float[] {(float) strokewidth * 3, (float) strokewidth }, 0));
			}
			if (path != null) {
				canvas.drawPath(path, paint);
			}
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "dispatchDraw", "Exception = " + e.toString());
		}
	}

	@Override
	public void reScaling(int width, int height) {
		layoutParams.leftMargin = (int) (width * scaleX);
		layoutParams.topMargin = (int) (height * scaleY);
		layoutParams.width = (int) (width * scaleW);
		layoutParams.height = (int) (height * scaleH);
		// originPath was built at parentWidth x parentHeight.
		if (originPath != null && path != null && parentWidth > 0 && parentHeight > 0) {
			Matrix matrix = new Matrix();
			matrix.setScale((float) width / parentWidth, (float) height / parentHeight);
			path.set(originPath);
			path.transform(matrix);
		}
		setLayoutParams(layoutParams);
		invalidate();
	}

	@Override
	public String getIdentifier() {
		if (attributeDictionary != null && attributeDictionary.containsKey("Identifier")) {
			return attributeDictionary.get("Identifier").toString();
		}
		return null;
	}

	@Override
	public int getLayerIndex() {
		if (attributeDictionary != null && attributeDictionary.containsKey("LayerIndex")) {
			return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
		}
		return 0;
	}
}
