/*
 * Computes a point along one segment of an animation path for an Android animator. The formula is
 * chosen by the end point's operation: a straight blend for LINE, a cubic Bézier for CURVE, a
 * general Bézier with binomial weights from cnk for CURVE_N, and a jump for MOVE. Each call
 * returns a new MOVE point.
 */
package jalsanor.hamastars.ebook.utility.pathanimation;

import android.animation.TypeEvaluator;

public class PathEvaluator implements TypeEvaluator {
	final String DEV="PathEvaluator";
	@Override
	public Object evaluate(float fraction, Object startValue, Object endValue) {

		/***
		 * 依照純量比率設定x/y
		 */
		float x = 0, y = 0;
		PathPoint end = (PathPoint) endValue;
		if (end.mOperation == PathPoint.CURVE) {

			/*** 貝茲曲線 ***/
			float oneMinusT = 1 - fraction;
			x = oneMinusT * oneMinusT * oneMinusT * ((PathPoint) startValue).mX + 3 * oneMinusT * oneMinusT * fraction * end.mControl0X + 3 * oneMinusT * fraction
					* fraction * end.mControl1X + fraction * fraction * fraction * end.mX;
			y = oneMinusT * oneMinusT * oneMinusT * ((PathPoint) startValue).mY + 3 * oneMinusT * oneMinusT * fraction * end.mControl0Y + 3 * oneMinusT * fraction
					* fraction * end.mControl1Y + fraction * fraction * fraction * end.mY;
		} else if ( end.mOperation == PathPoint.CURVE_N ) {

			/*** 貝茲曲線公式 [control0 ,control1 , ... , controln , end] ***/
			double oneMinusT = 1 - fraction;
			// dimention counts the x/y pairs after the start, so it is the curve's degree; e.g.
			// controls {cx,cy,ex,ey} give degree 2, and at t = 0.5 the start, control and end
			// weigh 0.25, 0.5 and 0.25.
			int length = end.dimention;
			float[] c = end.mControlArray;
			double sumX = 0 , sumY = 0 ;

			/*** 計算 ***/
			for ( int i = length ; i >= 0 ; i-- )
				/*** 算xy座標 ***/
				if ( i == length ){
					/*** 起點 ***/
					sumX += ( ( PathPoint ) startValue ).mX * Math.pow ( oneMinusT , i ) ;
					sumY += ( ( PathPoint ) startValue ).mY * Math.pow ( oneMinusT , i ) ;
				}else{
					/*** 中間的貝茲曲線點 ***/
					int index = length - i ;
					// index runs from 1 to length and pair index-1 sits at c[2*index-2], so the
					// last step reads the end point from the final pair.
					sumX += cnk( length , index ) * c[ index * 2 - 2 ] * Math.pow ( oneMinusT , i ) *Math.pow( fraction , index ) ;
					sumY += cnk( length , index ) * c[ index * 2 - 1 ] * Math.pow ( oneMinusT , i ) *Math.pow( fraction , index ) ;
				}

			x = ( float ) sumX ;
			y = ( float ) sumY ;

		}else{

			/*** 線性比率計算 ***/
			if ( end.mOperation == PathPoint.LINE ) {
				x = ((PathPoint) startValue).mX + (end.mX - ((PathPoint) startValue).mX) * fraction;
				y = ((PathPoint) startValue).mY + (end.mY - ((PathPoint) startValue).mY) * fraction;
			} else {
				// A MOVE end point is reached at once, whatever the fraction.
				x = end.mX;
				y = end.mY;
			}
		}
		return PathPoint.moveTo(x, y);
	}


	/*** 計算組合數 C(n,m) ***/
	public static int cnk ( int n , int m ){
		/*** n! / (n-m)! ***/
		int n_ = 1 ;
		// Int arithmetic: cnk(3,2) multiplies 2*3 = 6 and divides by 2! = 2, giving 3; the result
		// is exact only while n!/(n-m)! fits in an int.
		for ( int i = n - m + 1; i <= n ; i++ )
			n_ *= i ;
		/*** m! ***/
		int m_ = 1 ;
		for ( int i = 1; i <= m ; i++ )
			m_ *= i ;
		/*** n! / ( (n-m)! * m! ) ***/
		return n_ / m_ ;
	}

}
