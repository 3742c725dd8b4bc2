/*
 * Builds a three-slice button from a left cap image, a centre TextView that carries the label and
 * a right cap image, placed side by side inside a RelativeLayout by their left margins. The
 * constructor picks a pixel size from Config's platform and screen density, then lays out the
 * slices. setWidth and setHeight rewrite the shared layout params and add the children again so
 * the new sizes take effect. setEnable and setDisable switch the three slice images between the
 * normal set and the gray set.
 */
package jalsanor.hamastars.ebook.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;

public class CustomButton extends RelativeLayout {

	final String DEV = "CustomButton";

	Bitmap backBitmap;
	/**
	 * Default pixel size, kept when the screen density is below high; the constructor may replace
	 * it.
	 */
	public int width = 86;
	public int height = 40;
	public TextView text;
	ImageView leftView;
	ImageView rightView;
	private RelativeLayout.LayoutParams params1;
	private RelativeLayout.LayoutParams params2;
	private RelativeLayout.LayoutParams params3;

	/**
	 * Label size in sp, 20 divided by Config.scaledTextValue. It is set when the field
	 * initialises, before the constructor body runs.
	 */
	public float textSize = 20f / Config.scaledTextValue;

	public CustomButton(Context context) {
		super(context);
		
		// Tablets reach the largest size at extra-high density but phones only at
		// extra-extra-high, so a tablet gets a bigger button than a phone of the same density.
		if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
			if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH) {
				width = 172;
				height = 80;
			} else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
				width = 129;
				height = 60;
			}
		} else {
			if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XXHIGH) {
				width = 172;
				height = 80;
			} else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH) {
				width = 129;
				height = 60;
			} else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
				width = 107;
				height = 50;
			}
		}

		// Each cap is 3 px wide and the centre takes the rest. For a phone at extra-high density,
		// 129 x 60 gives margins of 0, 3 and 126 with a 123 px centre.
		params1 = new RelativeLayout.LayoutParams(3, height);
		params2 = new RelativeLayout.LayoutParams(width - 6, height);
		params3 = new RelativeLayout.LayoutParams(3, height);

		params1.leftMargin = 0;
		params2.leftMargin = params1.width;
		params3.leftMargin = params2.leftMargin + params2.width;

		DebugMessage.informationLog(DEV, "CustomButton Constructor", String.valueOf(params1.leftMargin) + ", " + String.valueOf(params2.leftMargin) + ", " + String.valueOf(params3.leftMargin));

		leftView = new ImageView(context);

		// backBitmap has no initializer, so it is still null here and the normal cap images are
		// always set during construction.
		if (backBitmap == null)
			leftView.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("normalbtn_l.png")));

		leftView.setLayoutParams(params1);

		text = new TextView(context);
		text.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("normalbtn_c.png")));
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		text.setLayoutParams(params2);
		text.setTextSize(textSize);

		rightView = new ImageView(context);

		if (backBitmap == null)
			rightView.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("normalbtn_r.png")));
		rightView.setLayoutParams(params3);

		addView(leftView, params1);
		addView(text, params2);
		addView(rightView, params3);

		setLayoutParams(new RelativeLayout.LayoutParams(width, height));

		if (backBitmap != null)
			setBackgroundDrawable(new BitmapDrawable(backBitmap));

	}

	public void setWidth(int width) {

		this.width = width;

		params1.leftMargin = 0;
		params2.leftMargin = params1.width;
		params2.width = width - 6;
		params3.leftMargin = params2.leftMargin + params2.width;

		// The params objects are edited in place, so the children are removed and added again to
		// apply the new margins and widths; the container's own layout size is not changed here.
		removeAllViews();
		addView(leftView, params1);
		addView(text, params2);
		addView(rightView, params3);

	}

	public void setDisable() {

		leftView.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("graybtn_l.png")));
		text.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("graybtn_c.png")));
		rightView.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("graybtn_r.png")));

	}

	public void setEnable() {

		leftView.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("normalbtn_l.png")));
		text.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("normalbtn_c.png")));
		rightView.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("normalbtn_r.png")));

	}

	public void setHeight(int height) {

		this.height = height;

		params1.height = height;
		params2.height = height;
		params3.height = height;

		removeAllViews();
		addView(leftView, params1);
		addView(text, params2);
		addView(rightView, params3);

	}

	public void setText(String s) {

		text.setText(s);

	}

	public void setTextSize(float sp) {

		text.setTextSize(sp);

	}

	public void setTextColor(int color) {

		text.setTextColor(color);

	}

}
