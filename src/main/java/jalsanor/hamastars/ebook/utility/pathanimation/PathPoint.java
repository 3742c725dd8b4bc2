/*
 * One point of an animation path, tagged with how it is reached: MOVE and LINE keep only x and y,
 * CURVE adds two control points, and CURVE_N keeps a flat array of x/y pairs ending with the end
 * point. All constructors are private, so points come only from the static factories.
 */
package jalsanor.hamastars.ebook.utility.pathanimation;

/** 動畫路徑上的點 */
public class PathPoint {

	/*** 移動點 ***/
	public static final int MOVE = 0;

	/*** 直線 ***/
	public static final int LINE = 1;

	/*** 貝茲曲線 ***/
	public static final int CURVE = 2;

	/*** 貝茲曲線 , 公式為 匯集資料[control0 ,control1 , ... ,controln , end] ***/
	public static final int CURVE_N = 3 ;

	/*** 定義這個點要作那種移動 ***/
	int mOperation;

	/*** 點座標 ***/
	public float mX, mY;

	/*** 貝茲曲線用的控制點 ***/
	float mControl0X, mControl0Y, mControl1X, mControl1Y;

	/*** 儲存所有控制點 ***/
	float[] mControlArray ;

	/*** 貝茲曲線公式的點記錄 ***/
	int dimention ;

	/***
	 * 這個點要作那種移動
	 *
	 * @param op
	 * @param x
	 * @param y
	 */
	private PathPoint(int op, float x, float y) {
		mOperation = op;
		mX = x;
		mY = y;
	}


	private PathPoint(float c0x, float c0y, float c1x, float c1y, float x, float y) {
		mControl0X = c0x;
		mControl0Y = c0y;
		mControl1X = c1x;
		mControl1Y = c1y;
		mX = x;
		mY = y;
		mOperation = CURVE;
	}

	/**
	 * 貝茲曲線公式 [control0 ,control1 , ... , controln , end]
	 * @param controls
	 */
	private PathPoint(float... controls ){

		// Each pair is one point, so 6 values give dimention 3, a cubic; an odd trailing value is
		// dropped by the division, and fewer than two values throw ArrayIndexOutOfBoundsException
		// on the end-point read.
		int dimention = controls.length ;
		// Kept by reference, so later writes to the caller's array change the curve.
		mControlArray = controls ;
		mX = controls[ controls.length - 2 ] ;
		mY = controls[ controls.length - 1 ] ;
		this.dimention = dimention / 2 ;

		mOperation = CURVE_N ;

	}


	public static PathPoint lineTo(float x, float y) { return new PathPoint(LINE, x, y); }

	public static PathPoint curveTo(float c0x, float c0y, float c1x, float c1y, float x, float y) {
		return new PathPoint(c0x, c0y, c1x, c1y, x, y);
	}

	public static PathPoint curveTo( float... controls ){ return new PathPoint( controls ) ; }

	public static PathPoint moveTo(float x, float y) { return new PathPoint(MOVE, x, y); }
}
