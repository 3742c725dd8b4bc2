/*
 * Represents one stroke, rectangle or oval on the whiteboard, stored as an attribute dictionary
 * that is either loaded or built from the user's touch points by initialFromUserCreate. parseXml
 * reads that dictionary into size ratios, a stroke path and an unscaled bounding box. reScaling
 * maps these onto the current page size and must run before a rectangle or oval is drawn or
 * hit-tested, because that is the only place the scaled bound is created. hitTest and
 * setShouldDelete mark the object for deletion, and dispatchDraw then draws it semi-transparent.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.CurrentTouchState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.DrawColor;

/**
 * 笔刷(画线)物件
 * */
public class BrushObject extends RelativeLayout implements ScaleAbleObject, UserCreateObject, LayerAbleChangedObject, WhiteboardObject {
	/**屬性資料字典檔*/
	public HashMap<String, Object> attributeDictionary;
	final String DEV="BrushObject";

	public String Identifier;
	public int JumpTargetPage;
	public int parentWidth = 0;// imagesection 的宽度，可通过解析attributeDictionary的InitialTargetSize.Width获得
	public int parentHeight = 0;// imagesection 的高度，可通过解析attributeDictionary的InitialTargetSize.Height获得
	/**
	 * Set by hitTest or setShouldDelete and cleared by cancleDelete; when true, dispatchDraw draws
	 * the stroke at alpha 120.
	 */
	private boolean shouldDelete;
	public double strokewidth;// 笔刷的宽度
	public int color = 0;
	/**
	 * "rect" and "circle" draw the scaled bound; any other value, including this default, draws
	 * the path.
	 */
	private String brushType = "arbitrarily";

	/**
	 * Ratios of the dictionary's location and size to InitialTargetSize, computed once in parseXml
	 * and reused by every reScaling call.
	 */
	private double scaleH;
	private double scaleW;
	private double scaleX;
	private double scaleY;
	/**
	 * originalBound multiplied by boundScaleX/boundScaleY; it is null until reScaling runs.
	 */
	private Rect bound;
	/**
	 * Bounding box in InitialTargetSize coordinates, built in parseXml from the corner points or
	 * from the path points.
	 */
	private Rect originalBound;

	private float boundScaleX = 1;
	private float boundScaleY = 1;
	/**
	 * path is the scaled working copy that gets drawn; originPath keeps the unscaled points so
	 * each rescale starts from the same data.
	 */
	public Path path;
	public Path originPath;
	public Path pathTemp = new Path();

	private Matrix matrix = new Matrix();

	/**界面布局对象*/
	public RelativeLayout.LayoutParams layoutParams;
	int width;
	int height;
	
	/**
	 * 功能:	创建图案(画线)
	 */
	public BrushObject(Context context) {
		super(context);

		matrix.setScale(1, 1, 0, 0);
	}

	/**
	 * 功能:	设置属性值到变量
	 * @param attributeDictionary
	 *            :属性值列表
	 */
	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
		this.attributeDictionary = attributeDictionary;
	}

	/**
	 * 功能:	建立画线来源(若使用者有操作画布)
	 * @param width
	 *            :笔刷图案实际宽度
	 * @param height
	 *            :笔刷图案实际高度
	 * @param points
	 *            :画线经过的点
	 * @param myDrawColor
	 *            :笔刷颜色
	 */
	public void initialFromUserCreate(int width, int height, List<PointF> points, DrawColor myDrawColor) {
		// 产生笔刷的 属性字典档
		attributeDictionary = new HashMap<String, Object>();
		
		attributeDictionary.put("FormatterType", "Wellero.AddIns.Whiteboard.BrushObjectFormatter");
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X", 0);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", 0);
		// Sizes are stored in unscaled page units, e.g. a width of 1600 at scale ratio 2 is stored
		// as 800.
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", (int)(width / Main.controller.motherBoardContainer.getScaleRatio()));
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", (int)(height / Main.controller.motherBoardContainer.getScaleRatio()));
		attributeDictionary.put("InitialTargetSize.Width", (int)(width / Main.controller.motherBoardContainer.getScaleRatio()));
		attributeDictionary.put("InitialTargetSize.Height", (int)(height / Main.controller.motherBoardContainer.getScaleRatio()));
		attributeDictionary.put("PixelSize", CheckDeviceLayout.getPenSizeByDeviceDpi());//笔刷的宽度
		attributeDictionary.put("BrushType", Main.controller.drawPaint.type);
		// The identifier comes from System.nanoTime, so two brushes created in the same process
		// get different values.
		Identifier = "Brush" + System.nanoTime();
		attributeDictionary.put("Identifier", Identifier);
		if (myDrawColor.equals(DrawColor.black)) {
			attributeDictionary.put("ForeColor", Color.BLACK);
		} else if (myDrawColor.equals(DrawColor.blue)) {
			attributeDictionary.put("ForeColor", Color.BLUE);
		} else if (myDrawColor.equals(DrawColor.red)) {
			attributeDictionary.put("ForeColor", Color.RED);
		} else if (myDrawColor == DrawColor.userDefined) {
			// In highlighter mode the highlighter color and size replace the PixelSize stored
			// above; otherwise the paint's color and fontSize are used.
			if (Main.controller.currentTouchState == CurrentTouchState.highlighter) {
				attributeDictionary.put("ForeColor",Main.controller.drawPaint.highlighterColor);
				attributeDictionary.put("PixelSize", Main.controller.drawPaint.highlighterSize);
			} else {
				attributeDictionary.put("ForeColor", Main.controller.drawPaint.color);
				attributeDictionary.put("PixelSize", Main.controller.drawPaint.fontSize);
			}
		}
		
		if (GlobalSetting.isEditBook) {
			attributeDictionary.put("isAddedFromEditMode", "1");
		}else {
			attributeDictionary.put("isAddedFromEditMode", "0");
		}
		// Points are flattened as x0, y0, x1, y1, …, so three points give six ints.
		int[] flatPoints = new int[points.size()*2];
		// The new format keeps raw touch coordinates; the old one divides by the scale ratio, e.g.
		// x = 300 at ratio 2 is stored as 150.
		if (Config.brushNewVer) {
			for (int i = 0; i < points.size(); i++) {
				flatPoints[i*2] = (int) points.get(i).x;
				flatPoints[i*2+1] = (int) points.get(i).y;
			}
		} else {
			for (int i = 0; i < points.size(); i++) {
				flatPoints[i*2] = (int)(points.get(i).x/Main.controller.motherBoardContainer.getScaleRatio());
				flatPoints[i*2+1] = (int)(points.get(i).y/Main.controller.motherBoardContainer.getScaleRatio());
			}
		}
		attributeDictionary.put("Points", flatPoints);
		this.width = width;
		this.height = height;
		initital(width, height);
	}

	/**
	 * 功能:	初始化並透過XML屬性設計繪圖介面/外觀
	 * @param width
	 *            :繪圖介面/外觀寬
	 * @param height
	 *            :繪圖介面/外觀高
	 */
	public void initital(int width, int height) {
		// The parameters are not used; every value comes from attributeDictionary.
		parseXml();
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth((float)strokewidth);
		paint.setColor(color);
		if (shouldDelete) {
			paint.setAlpha(120);
		} 
		
		// Rectangle and oval use bound, which only reScaling assigns.
		if (brushType.equals("rect")) {
			canvas.drawRect(bound, paint);
		} else if (brushType.equals("circle")) {
			canvas.drawOval(new RectF(bound), paint);
		} else {
			if (path != null) {
				canvas.drawPath(path, paint);
			}
		}
		
	}

	/**
	 * 功能:	透過XML屬性 設定繪圖介面/外觀
	 */
	public void parseXml() {
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		double TmpI;// ，临时实数变量
		double TmpInitialTargetWidth;// ，临时实数变量
		double TmpInitialTargetHeight;// ，临时实数变量
		double TmpBoundaryPointY;// ，临时实数变量
		double TmpBoundaryPointWidth;// ，临时实数变量
		double TmpBoundaryPointHeight;// ，临时实数变量

		// 取得原始的XY坐标以及画面大小，利用原始大小去算出Scale像素
		TmpI = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString());
		TmpInitialTargetWidth = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		// Location over target size, e.g. X = 100 with a width of 1000 gives 0.1; at a page width
		// of 2000 that becomes a 200 px left margin.
		scaleX = TmpI / TmpInitialTargetWidth;
		
		TmpBoundaryPointY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString());
		TmpInitialTargetHeight = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		scaleY = TmpBoundaryPointY / TmpInitialTargetHeight;

		// 取得图形框Width以及高度，利用原始画面大小去除，算出Scale，再与新图形框大小相乘，即可获得新像素大小
		TmpBoundaryPointWidth = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString());
		scaleW = TmpBoundaryPointWidth / TmpInitialTargetWidth;

		TmpBoundaryPointHeight = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString());
		scaleH = TmpBoundaryPointHeight / TmpInitialTargetHeight;
		
		// 取得画面大小
		parentWidth = Integer.parseInt(attributeDictionary.get("InitialTargetSize.Width").toString());
		parentHeight = Integer.parseInt(attributeDictionary.get("InitialTargetSize.Height").toString());
		
		strokewidth = Double.parseDouble(attributeDictionary.get("PixelSize").toString());
		color = Integer.parseInt(attributeDictionary.get("ForeColor").toString());
		if (attributeDictionary.containsKey("BrushType")) {
			brushType = attributeDictionary.get("BrushType").toString();
		}
		// For this one package name, any stored PixelSize is replaced by a fixed width of 4.
		if (Config.PackageName.equals("jalsanor.sfreeway")) {
			strokewidth = 4;
		}
		
		// Points must be an int[]. For rect and circle it must hold exactly four ints (two
		// opposite corners); otherwise originalBound stays empty.
		int[] points = (int[])attributeDictionary.get("Points");
		DebugMessage.informationLog(DEV, "parseXml", "LocationX=" + TmpI + "  LocationY=" + TmpBoundaryPointY);

		originalBound = new Rect();
		
		if (brushType.equals("rect")) {
			if (points.length==4) {
				originalBound.left = Math.min(points[0], points[2]);
				originalBound.right = Math.max(points[0], points[2]);
				originalBound.top = Math.min(points[1], points[3]);
				originalBound.bottom = Math.max(points[1], points[3]);
			}
		} else if (brushType.equals("circle")){
			if (points.length==4) {
				originalBound.left = Math.min(points[0], points[2]);
				originalBound.right = Math.max(points[0], points[2]);
				originalBound.top = Math.min(points[1], points[3]);
				originalBound.bottom = Math.max(points[1], points[3]);
			}
		} else {
			originPath = new Path();
			originPath.moveTo(points[0], points[1]);

			// The bound starts at the first point shifted by the object's location, then widens as
			// each later point is visited.
			originalBound.left = originalBound.right = (int)(points[0]+TmpI);
			originalBound.top = originalBound.bottom = (int)(points[1]+TmpBoundaryPointY);
			//路徑方式
			for (int i=1;i<points.length/2;i++) {
				originPath.lineTo(points[i*2], points[i*2+1]);

				if (originalBound.left>points[i*2]+TmpI) {
					originalBound.left = (int)(points[i*2]+TmpI);
				} else if (originalBound.right<points[i*2]+TmpI) {
					originalBound.right = (int)(points[i*2]+TmpI);
				}
				
				if (originalBound.top>points[i*2+1]+TmpBoundaryPointY) {
					originalBound.top = (int)(points[i*2+1]+TmpBoundaryPointY);
				} else if (originalBound.bottom<points[i*2+1]+TmpBoundaryPointY) {
					originalBound.bottom = (int)(points[i*2+1]+TmpBoundaryPointY);
				}
				
			}
			path = new Path();
			path.set(originPath);
		}

		// This initial layout uses the stored target size; reScaling later replaces it with the
		// real page size.
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		setLayoutParams(layoutParams);
	}

	@Override
	public void reScaling(int width, int height) {
		this.width = width;
		this.height = height;
		
		layoutParams.leftMargin = (int) (width * scaleX);
		layoutParams.topMargin = (int) (height * scaleY);
		layoutParams.width = (int) (width * scaleW);
		layoutParams.height = (int) (height * scaleH);
		
		// A fresh matrix is built per call from the ratio of the new size to the stored size.
		Matrix matrix = new Matrix();
		
		boundScaleX = (float)width / parentWidth;
		boundScaleY = (float)height / parentHeight;
		matrix.setScale(boundScaleX, boundScaleY, 0, 0);
		
		DebugMessage.informationLog(DEV, "reScaling", "layoutParams.width="+layoutParams.width+"　　layoutParams.height="+layoutParams.height+"  boundScaleX="+boundScaleX+"  boundScaleY="+boundScaleY);
		
		// For example, with parentWidth 800 and width 1600, boundScaleX is 2, so an original left
		// of 10 becomes 20.
		bound = new Rect((int)(originalBound.left*boundScaleX), (int)(originalBound.top*boundScaleY), (int)(originalBound.right*boundScaleX), (int)(originalBound.bottom*boundScaleY));
		
		// Copying originPath first keeps repeated rescales from compounding: each transform
		// applies to the unscaled points.
		if (path != null) {
			path.set(originPath);
			path.transform(matrix);
		}
		
		requestLayout();
	}

	@Override
	public void hitTest(Rect touchRect) {
		// While reading, strokes that were added in edit mode are never marked, so they cannot be
		// erased there.
		if (attributeDictionary.containsKey("isAddedFromEditMode")) {
			if (!GlobalSetting.isEditBook) {
					if (attributeDictionary.get("isAddedFromEditMode").equals("1")) {
					return;
				}
			}
		}
		// A touch that misses the bound clears an earlier mark, because the flag is overwritten
		// rather than only set.
		shouldDelete = Rect.intersects(touchRect, bound);
		invalidate();
	}

	@Override
	public HashMap<String, Object> getAttribute() {
		return attributeDictionary;
	}

	@Override
	public String getXFileName() {
		return null;
	}

	@Override
	public void setXFileName(String value) {

	}

	@Override
	public boolean shouldDelete() {
		return shouldDelete;
	}
	
	@Override
	public void setShouldDelete(boolean b) {
		shouldDelete = b;
	}

	/**
	 * Once path is null, dispatchDraw skips drawing it and reScaling skips transforming it.
	 */
	public void release() {
		// 矩形与圆形笔刷没有路径
		if (path != null) {
			path.reset();
		}
		path = null;
	}

	public void cancleDelete() {
		shouldDelete = false;
		invalidate();
	}

	@Override
	public void erase() {
		release();
	}

	@Override
	public boolean deleteAsk() {
		return false;
	}

	@Override
	public int getLayerIndex() {
		// Reads the value that setLayerIndex or the loaded data put under "LayerIndex".
		return Integer.valueOf(attributeDictionary.get("LayerIndex").toString());
	}
	
	@Override
	public void setLayerIndex(int layerIndex) {
		attributeDictionary.put("LayerIndex", layerIndex);
	}

	@Override
	public String getIdentifier() {
		// Read from the dictionary, so it also works for loaded strokes, where the Identifier
		// field is never assigned.
		return attributeDictionary.get("Identifier").toString();
	}
}
