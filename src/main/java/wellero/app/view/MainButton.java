/*
 * Builds a button-like view that lays out a row, centred vertically, holding an icon loaded from
 * an asset path and then a text label. Sizes come from MainActivity.scaledRatio, and the text size
 * and colour come from MainActivity's settings. Afterwards, callers can change the label with
 * setText or restyle the icon through getIconView.
 */
package wellero.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wellero.app.activity.MainActivity;

import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class MainButton extends RelativeLayout {
	private LinearLayout mainLayout = null;
	
	private RelativeLayout iconView = null;
	private TextView buttonTextView = null;
	
	public MainButton(Context context,final String iconPath,final String buttonText){
		super(context);
		mainLayout = new LinearLayout(context);
		mainLayout.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams mainLayoutParam = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mainLayout.setLayoutParams(mainLayoutParam);
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mainLayout);
		
		iconView = new RelativeLayout(context);
		iconView.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap(iconPath))); // 主要的icon
		// The icon box is 34×29 units times MainActivity.scaledRatio, truncated by the int cast.
		// With a ratio of 1.5 it becomes 51×43 pixels.
		mainLayout.addView(iconView,new LinearLayout.LayoutParams((int) (Integer.valueOf("34")*MainActivity.scaledRatio),(int) (Integer.valueOf("29")*MainActivity.scaledRatio)));
		
		// text
		buttonTextView = new TextView(context);
		buttonTextView.setTextSize(MainActivity.textSize);
		buttonTextView.setText(buttonText);
		buttonTextView.setTextColor(Color.parseColor(MainActivity.topbarTextColor));
		LinearLayout.LayoutParams buttonTextParam = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);	
		// The gap between icon and text is 2 units times the ratio, truncated. Any ratio below 0.5
		// gives a zero margin.
		buttonTextParam.leftMargin = (int) (2*MainActivity.scaledRatio);		
		mainLayout.addView(buttonTextView,buttonTextParam);		
	}	
	
	/**
	 * Exposes the icon container so callers can swap its background, as WebPageView does when it
	 * shows the logout icon.
	 */
	public RelativeLayout getIconView(){
		return iconView;
	}
	
	public void setText(String text){
		buttonTextView.setText(text);
	}
}
