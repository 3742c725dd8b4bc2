package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 封面流 (cover flow) list: a Gallery whose side items are turned and pushed back by their distance
 * from the centre. type 0: CoverFlow (items turn by up to tilt degrees round the vertical axis),
 * 1: TimeMachine (side items shrink and rise), 2: InvertedTimeMachine (they shrink and sink).
 */
public class CoverFlow extends Gallery {
	/** maximum turn of the side items, in degrees */
	public float tilt = 45;
	/** 0: CoverFlow, 1: TimeMachine, 2: InvertedTimeMachine */
	public int type = 0;
	/** width of one item, -1 until measured (reset after a resize) */
	public int childWidth = -1;
	private final Camera camera = new Camera();
	private float customSpacing = 0;

	public CoverFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
		setChildrenDrawingOrderEnabled(true);
		setUnselectedAlpha(1.0f);
	}

	/**
	 * Space between the items as a fraction of an item's width (negative values let them
	 * overlap); values above 1 are taken as pixels.
	 */
	public void setCustomSpacing(float spacing) {
		customSpacing = spacing;
		applySpacing();
	}

	private void applySpacing() {
		if (Math.abs(customSpacing) > 1 || childWidth <= 0) {
			setSpacing(Math.abs(customSpacing) > 1 ? (int) customSpacing : 0);
		} else {
			setSpacing((int) (customSpacing * childWidth));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (childWidth < 0 && getChildCount() > 0 && getChildAt(0).getWidth() > 0) {
			childWidth = getChildAt(0).getWidth();
			applySpacing();
		}
	}

	/** The selected item is drawn last so it stays on top of its neighbours. */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int selected = getSelectedItemPosition() - getFirstVisiblePosition();
		if (selected < 0 || selected >= childCount) {
			return i;
		}
		if (i == childCount - 1) {
			return selected;
		}
		return i >= selected ? i + 1 : i;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		int center = getWidth() / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int width = Math.max(1, child.getWidth());
		// -1 .. 1 for the items next to the centre, more further out
		float offset = Math.max(-2f, Math.min(2f, (float) (childCenter - center) / width));
		Matrix matrix = t.getMatrix();
		camera.save();
		if (type == 0) {
			camera.translate(0, 0, Math.abs(offset) * width / 2f);
			camera.rotateY(-Math.max(-1f, Math.min(1f, offset)) * tilt);
		} else {
			float depth = Math.abs(offset) * width / 2f;
			float lift = (type == 1 ? -1 : 1) * Math.abs(offset) * child.getHeight() / 4f;
			camera.translate(0, -lift, depth);
		}
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
