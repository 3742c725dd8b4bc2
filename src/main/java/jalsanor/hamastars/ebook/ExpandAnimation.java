package jalsanor.hamastars.ebook;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 展開/收合動畫 (PDF書籤選單的子項目)
 * Opens a hidden row or closes a shown one by moving its bottom margin between minus its height
 * and 0, so the rows below slide along with it. The view's parent must use margin layout params
 * (the PDF menu rows sit in a LinearLayout). A closed view ends GONE.
 */
public class ExpandAnimation extends Animation {

	private final View animatedView;
	private final ViewGroup.MarginLayoutParams viewLayoutParams;
	private final int marginStart;
	private final int marginEnd;
	private final boolean isVisibleAfter;
	private boolean wasEndedAlready = false;

	public ExpandAnimation(View view, int duration) {
		setDuration(duration);
		animatedView = view;
		viewLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// A hidden view opens, a shown one closes.
		isVisibleAfter = view.getVisibility() != View.VISIBLE;
		if (isVisibleAfter) {
			// A GONE view has no height yet, so it is measured at its parent's width.
			View parent = (View) view.getParent();
			int widthSpec = parent != null && parent.getWidth() > 0
					? View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.AT_MOST)
					: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			marginStart = -view.getMeasuredHeight();
			marginEnd = 0;
		} else {
			marginStart = viewLayoutParams.bottomMargin;
			marginEnd = -view.getHeight();
		}
		viewLayoutParams.bottomMargin = marginStart;
		view.setVisibility(View.VISIBLE);
		view.requestLayout();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			viewLayoutParams.bottomMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
			animatedView.requestLayout();
		} else if (!wasEndedAlready) {
			viewLayoutParams.bottomMargin = marginEnd;
			animatedView.requestLayout();
			if (!isVisibleAfter)
				animatedView.setVisibility(View.GONE);
			wasEndedAlready = true;
		}
	}
}
