/*
 * Draws a horizontally stretchable button from three asset images, with the two end caps at their
 * scaled natural size, a stretched middle slice, and a label centred on top. build loads the "off"
 * images and must run before any other method, because it creates the child views. setButtonWidth
 * only resizes the middle slice. setOnImage stores the names of the "on" images, and setOn and
 * setOff swap all three backgrounds by loading the assets again on each call.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class AnswerButton extends RelativeLayout {
	private Context context = null;
	/**
	 * Density factor applied to bitmap pixel sizes; a 20 by 40 cap at 1.5 becomes 30 by 60.
	 */
	private float scaledRatio = 1f;
	private RelativeLayout leftSideImage = null;
	private RelativeLayout middleImage = null;
	private RelativeLayout rightSideImage = null;
	private TextView buttonText = null;
	private String offLeftSideImageName = "";
	private String offMiddleImageName = "";
	private String offRightSideImageName = "";
	private String onLeftSideImageName = "";
	private String onMiddleImageName = "";
	private String onRightSideImageName = "";

	public AnswerButton(Context context) {
		super(context);
		this.context = context;
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
	}

	public void build(String leftImageName, String middleImageName, String rightImageName) {
		LinearLayout layout;
		Bitmap bitmap;

		this.offLeftSideImageName = leftImageName;
		this.offMiddleImageName = middleImageName;
		this.offRightSideImageName = rightImageName;

		layout = new LinearLayout(context);
		{ // layout
			layout.setOrientation(LinearLayout.HORIZONTAL);
			addView(layout);
			bitmap = LoadAssetsImage.loadBitmap(this.offLeftSideImageName, Bitmap.Config.ARGB_8888);
			leftSideImage = new RelativeLayout(context);
			{ // leftSideImage
				leftSideImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
				layout.addView(leftSideImage, new LinearLayout.LayoutParams((int) (bitmap.getWidth() * scaledRatio), (int) (bitmap.getHeight() * scaledRatio)));
			}
			bitmap = LoadAssetsImage.loadBitmap(this.offMiddleImageName, Bitmap.Config.ARGB_8888);
			middleImage = new RelativeLayout(context);
			{ // middleImage
				middleImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
				// The middle slice starts 1 px wide and takes its real width only from
				// setButtonWidth.
				layout.addView(middleImage, new LinearLayout.LayoutParams(1, (int) (bitmap.getHeight() * scaledRatio)));
			}
			bitmap = LoadAssetsImage.loadBitmap(this.offRightSideImageName, Bitmap.Config.ARGB_8888);
			rightSideImage = new RelativeLayout(context);
			{ // rightSideImage
				rightSideImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
				layout.addView(rightSideImage, new LinearLayout.LayoutParams((int) (bitmap.getWidth() * scaledRatio), (int) (bitmap.getHeight() * scaledRatio)));
			}
		}
		buttonText = new TextView(context);
		{ // buttonText
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(buttonText, params);
		}
	}

	public void setButtonWidth(int width) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) middleImage.getLayoutParams();
		// The middle gets what remains after both caps, with at least 1: a width of 200 with 30 px
		// caps gives 140, and a width of 50 gives 1 instead of -10. The existing params object is
		// changed in place.
		params.width = Math.max(1, width - leftSideImage.getLayoutParams().width - rightSideImage.getLayoutParams().width);
	}

	public TextView getButtonText() {
		return buttonText;
	}

	/**
	 * Only stores the names, which are empty until set; nothing changes on screen until setOn.
	 */
	public void setOnImage(String leftImageName, String middleImageName, String rightImageName) {
		this.onLeftSideImageName = leftImageName;
		this.onMiddleImageName = middleImageName;
		this.onRightSideImageName = rightImageName;
	}

	public void setOn() {
		// The view sizes stay those of the "off" bitmaps, so each "on" image is drawn into that
		// area; the bitmaps are decoded again on every call.
		leftSideImage.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap(onLeftSideImageName, Bitmap.Config.ARGB_8888)));
		middleImage.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap(onMiddleImageName, Bitmap.Config.ARGB_8888)));
		rightSideImage.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap(onRightSideImageName, Bitmap.Config.ARGB_8888)));
	}

	public void setOff() {
		leftSideImage.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap(offLeftSideImageName, Bitmap.Config.ARGB_8888)));
		middleImage.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap(offMiddleImageName, Bitmap.Config.ARGB_8888)));
		rightSideImage.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap(offRightSideImageName, Bitmap.Config.ARGB_8888)));
	}
}
