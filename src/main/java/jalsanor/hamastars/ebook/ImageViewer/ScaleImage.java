/*
 * Shows one bitmap fitted and centred on the screen inside a gallery pager, and lets the user pan
 * it with one finger and pinch-zoom it with two. buildImage computes the fit scale and centring
 * offset and writes them into mMatrix. On each move, onTouchEvent rebuilds mMatrix from
 * mChangeMatrix, the snapshot taken when the gesture began. Scale then clamps the zoom and
 * setImageMatrix applies the result. Pager paging is turned off while pinching and back on at fit
 * scale, so SetViewPager must be called before setInit or any touch.
 */
package jalsanor.hamastars.ebook.ImageViewer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ScaleImage extends ImageView
{
	private DisplayMetrics mDisplayMetrics;
	private GalleryViewPager mViewpager;
	private Bitmap mBitmap;
	/**
	 * The transform the view draws. mChangeMatrix copies it at the start of each drag or pinch, so
	 * every move is applied to a fixed base instead of accumulating.
	 */
	private Matrix mMatrix = new Matrix();
	private Matrix mChangeMatrix = new Matrix();
	/**
	 * Fit-to-screen scale, recomputed by buildImage; zooming below it snaps back to the fitted,
	 * centred layout.
	 */
	private float mMinScale = 1F;
	private float mMaxScale = 20F;
	private float mCenterX;
	private float mCenterY;
	private static final int STATE_NONE = 0;						//手指離開
	private static final int STATE_DRAG = 1;						//單指拖動
	private static final int STATE_ZOOM = 2;						//多指縮放
	private int mState = STATE_NONE;
	private PointF mFirstPointF = new PointF();						//單指按下的位置
	private PointF mSecondPointF = new PointF();					//多指縮放的中心點
	/**
	 * Finger spacing at pinch start; each move divides the new spacing by it to get the zoom
	 * factor.
	 */
	private float mDistance = 1F;
	private float mGestureTouchSpace = 10F;							//開始縮放所需的最小雙指距離

	private boolean isScaledEnabled = true; // True if pinch zooming is enabled

	public ScaleImage(Context context) {
		super(context);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Rebuilds with the new display metrics, for example after rotation, which also resets any
		// zoom or pan.
		buildImage(mBitmap);
	}

	public void setInit(Bitmap bitmap)
	{
		mBitmap = bitmap;
		buildImage(mBitmap);
		mViewpager.setPagingEnabled(true);
	}

	public void buildImage(Bitmap bitmap)
	{
		if(bitmap == null)
			return;

		setImageBitmap(bitmap);

		//Config Display Metric
		mDisplayMetrics = getContext().getResources().getDisplayMetrics();

		//Configure mMatrix
		mMinScale = Math.min(((float)mDisplayMetrics.widthPixels / (float)bitmap.getWidth()), ((float)mDisplayMetrics.heightPixels / (float)bitmap.getHeight()));
		// The smaller ratio keeps the whole bitmap visible: a 2160x1920 bitmap on a 1080x1920
		// screen gives min(0.5, 1.0) = 0.5, so mCenterX = (1080 - 1080)/2 = 0 and mCenterY = (1920
		// - 960)/2 = 480.
		mCenterX = ((float) mDisplayMetrics.widthPixels - bitmap.getWidth() * mMinScale) / 2;
		mCenterY = ((float) mDisplayMetrics.heightPixels - bitmap.getHeight() * mMinScale) / 2;

		mMatrix.setScale(mMinScale, mMinScale);
		mMatrix.postTranslate(mCenterX, mCenterY);
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(mMatrix);
	}

	public void SetViewPager(GalleryViewPager viewPager)
	{
		mViewpager = viewPager;
	}

	private void Scale()
	{
		float m[] = new float[9];
		mMatrix.getValues(m);
		// Limits are enforced only during a pinch, and both checks read the values from before any
		// correction.
		if(mState == STATE_ZOOM)
		{
			if (m[Matrix.MSCALE_X] < mMinScale)
			{
				mMatrix.setScale(mMinScale, mMinScale);
				mMatrix.postTranslate(mCenterX, mCenterY);
				mViewpager.setPagingEnabled(true);
			}
			if (m[Matrix.MSCALE_X] > mMaxScale)
			{
				// Past the maximum the move is undone by returning to the pinch-start matrix
				// rather than clamping to exactly mMaxScale.
				mMatrix.set(mChangeMatrix);
			}
		}
	}

	private float Spacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(x * x + y * y);
	}

	private void MidPoint(PointF point, MotionEvent event)
	{
		point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction() & MotionEvent.ACTION_MASK) 
		{
			case MotionEvent.ACTION_DOWN:
	                mChangeMatrix.set(mMatrix);
	                mFirstPointF.set(event.getX(), event.getY());
	                // level keeps this down event's values (x scale at 0, x translation at 2, y
	                // scale at 4, y translation at 5); drag moves bound their travel against them.
	                mMatrix.getValues(level);

	                //改變圖片的滑動事件
	                if (level[0] == mMinScale)
	                {
	                	//如果圖片還沒放大就還原監視器SCROLL的行為
	                	mViewpager.setPagingEnabled(true);
	                	// At fit scale a single finger is left to the pager for page swipes
	                	// instead of panning.
	                	mState = STATE_NONE;
	                }
	                else
	                {
	                	mState = STATE_DRAG;
	                }
	                break;
	            case MotionEvent.ACTION_POINTER_DOWN:
	                if (isScaledEnabled)
	                {
	                	// The spacing is recorded even when too small; fingers within 10 px do not
	                	// start a pinch.
	                	mDistance = Spacing(event);

	                    if (Spacing(event) > mGestureTouchSpace)
	                    {
	                        mChangeMatrix.set(mMatrix);
	                        MidPoint(mSecondPointF, event);
	                        mState = STATE_ZOOM;

	                        //改變監視器上下左右相關PagingViewer的滑動事件
	                        mViewpager.setPagingEnabled(false);
	                    }
	                }
	                break;
	            case MotionEvent.ACTION_POINTER_UP:
	            	mState = STATE_NONE;
	            	break;
	            case MotionEvent.ACTION_UP:
	            	mState = STATE_NONE;
	            	break;
            case MotionEvent.ACTION_MOVE:

                if (mState == STATE_DRAG)
                {
                	// Each move reapplies the total finger travel to the gesture-start matrix,
                	// trimmed so the image edges never come inside the view.
                	mMatrix.set(mChangeMatrix);
                    mMatrix.postTranslate(
                    		checkDxBound(level, event.getX() - mFirstPointF.x), 
                    		checkDyBound(level, event.getY() - mFirstPointF.y)
                    		);
                }
                else if (mState == STATE_ZOOM)
                {
                	float newDist = Spacing(event);
                    if (newDist > mGestureTouchSpace)
                    {
                        mMatrix.set(mChangeMatrix);
                        // E.g. fingers starting 200 px apart and now 300 px apart give 1.5,
                        // applied about the midpoint captured at pinch start.
                        float scale = newDist / mDistance;
                        mMatrix.postScale(scale, scale, mSecondPointF.x, mSecondPointF.y);
                    }
                }
                break;
        }
		
		Scale();
		setImageMatrix(mMatrix);

		return true;
	}

	/**
	 * Returns 0 when the scaled image is shorter than the view, otherwise dy trimmed so the top
	 * stays at or above 0 and the bottom at or below the view height.
	 */
	private float checkDyBound(float[] level, float dy){
		float height = getHeight();
		float ih = getDrawable().getBounds().bottom;
		if (level[4] * ih < height)
			return 0;
		if (level[5] + dy > 0)
			dy = -level[5];
		else if (level[5] + dy < -(level[4] * ih - height))
			dy = -(ih * level[4] - height) - level[5];
		return dy;
	}

	/**
	 * With view width 1080, drawable width 1000 and scale 2 the x translation stays in [-920, 0]:
	 * from -100 a dx of +300 becomes +100, from -800 a dx of -300 becomes -120.
	 */
	private float checkDxBound(float[] level, float dx){
		float width = getWidth();
		float iw = getDrawable().getBounds().right;
		if (level[0] * iw < width)
			return 0;

		if (level[2] + dx > 0)
			dx = -level[2];
		else if (level[2] + dx < -(level[0] * iw - width))
			dx = -(iw * level[0] - width) - level[2];
		return dx;
	}

	float level[] = new float[9];

	/**
	 * When false a second finger never starts a pinch, leaving only one-finger panning.
	 */
	public void setIsScaledEnabled(boolean isScaledEnabled)
	{
		this.isScaledEnabled = isScaledEnabled;
	}

}
