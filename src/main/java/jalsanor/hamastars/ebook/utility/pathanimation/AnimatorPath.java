package jalsanor.hamastars.ebook.utility.pathanimation;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 動畫路徑
 */
public class AnimatorPath {
	ArrayList<PathPoint> mPoints = new ArrayList<PathPoint>();

	/**
	 * 設定初始位置
	 *
	 * @param x
	 * @param y
	 */
	public void moveTo(float x, float y) {
		// The first point should be a MOVE, because the evaluator treats MOVE as a jump straight
		// to the target.
		mPoints.add(PathPoint.moveTo(x, y));
	}

	/**
	 * 設定下一個位置
	 *
	 * @param x
	 * @param y
	 */
	public void lineTo(float x, float y) {
		mPoints.add(PathPoint.lineTo(x, y));
	}

	/**
	 * 貝茲曲線
	 *
	 * @param c0X
	 * @param c0Y
	 * @param c1X
	 * @param c1Y
	 * @param x
	 * @param y
	 */
	public void curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
		mPoints.add(PathPoint.curveTo(c0X, c0Y, c1X, c1Y, x, y));
	}

	/**
	 * 貝茲曲線公式 [control0 ,control1 , ... , controln , end]<br>
	 * ex. input lineTo => curveTo( ex取末端點起點,起點 , 末端點起點 , 末端點 ) <br>
	 * ex. input curveTo => curveTo( ex取末端點起點 , control , 末端點起點 , 末端點 ) <br>
	 */
	public void curveTo(float... value) {
		// The varargs form expects interleaved x,y pairs ending with the end point. For example
		// (10,20, 30,40, 50,60) gives two control points and an end point at 50,60.
		mPoints.add(PathPoint.curveTo(value));
	}

	/**
	 * 取得所有位置
	 *
	 * @return
	 */
	public Collection<PathPoint> getPoints() {
		// This returns the live list, not a copy, so callers that add to it change the path.
		return mPoints;
	}
}
