/*
 * Builds a vertically scrolling list in which a ScrollView attached to this layout holds a
 * vertical LinearLayout. The one-argument addView and addView with the decorator flag place views
 * in that list, not in this layout. initial must run before the other methods because it creates
 * the list. reScaling, switchLanguage and release then walk the list's children.
 */
package jalsanor.hamastars.ebook.MotherBoard.Section;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.LimitedRangeObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/*
本物件是由一個container 裝入 scrollview
scrollview 容器內裝入linearLayout
linearLayout可以裝入物件，是線性方式排列，所以換行不會覆蓋
*/

public class LinearImageSection extends RelativeLayout implements ScaleAbleObject{
	final String DEV = "LinearImageSection";
	Context context;
	int parentWidth;
	int parentHeight;
	
	
	public ScrollView scrollview;
	public LinearLayout linearLayout;
	
	public LayoutParams layoutParams;
	public LayoutParams layoutParams2;
	int gapx;
	
	

	public LinearImageSection(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Changes only the width used for separators added later; views already added are not resized.
	 */
	public void setParent(int width, int height) {
		parentWidth = width;
		parentHeight = height;		
	}

	public void initial(int width, int height) {
		parentWidth = width;
		parentHeight = height;		
		
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);

		layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams2.leftMargin = parentWidth*0;
		layoutParams2.topMargin = parentHeight*0;

		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		scrollview = new ScrollView(context);
		scrollview.addView(linearLayout);

		// The two-argument addView is not overridden, so the ScrollView attaches to this layout
		// itself; both margins work out to zero.
		addView(scrollview, layoutParams2);
		// gapx is the separator inset on each side: 10 px on phones, 20 px on other platforms.
		if (Config.platForm == GlobalSetting.PlatForm.Phone) {
			gapx =10;
		}else {
			gapx =20;
		}
		
	}

	public void reScaling(int width, int height) {
		linearLayout.bringToFront();
		
		
		
		layoutParams.leftMargin =0;
		layoutParams.topMargin = 0;
		for (int i=0 ; i < linearLayout.getChildCount() ; i++) {
			try {
				// Children that are not ScaleAbleObject, such as separator lines, fail the cast
				// and are skipped by the empty catch, which also swallows errors thrown inside a
				// child's reScaling.
				ScaleAbleObject v = (ScaleAbleObject) linearLayout.getChildAt(i);			
				v.reScaling(width, height);
			}
			catch(Exception E) {
				
			}
		}
		
		
		invalidate();
		requestLayout();
		
	}

	public void addView(View v) {
		linearLayout.addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
	}
	public void addView(View v, boolean addDecorator) {
		linearLayout.addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		if (addDecorator) {
			// The separator is 3 px high and inset by gapx on both sides. For example, parentWidth
			// 800 with gapx 20 gives width 760 at left margin 20.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(parentWidth-gapx*2,3);
			layoutParams.leftMargin =parentWidth*0+gapx;
			linearLayout.addView(getSeperateLine(), layoutParams);
		}
		
	}
	
	private RelativeLayout getSeperateLine() {
		RelativeLayout returnView = new RelativeLayout(context);
		returnView.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("tableSeperateLine.png")));
		
		
		return returnView;
		
		
	}
	
	
	
	public void switchLanguage() {
		for(int i=0 ; i < linearLayout.getChildCount() ; i++) {
			// Only these two child types get the language switch; the loop passes over every other
			// child.
			if (linearLayout.getChildAt(i) instanceof InteractiveTouchRectangleObject) {
				((InteractiveTouchRectangleObject) linearLayout.getChildAt(i)).switchLanguage();
			}else if (linearLayout.getChildAt(i) instanceof LimitedRangeObject) {
				((LimitedRangeObject) linearLayout.getChildAt(i)).switchLanguage();
			}
		}
		
	}
	
	
	
	public void release() {
		// Keeps the ScrollView and LinearLayout in place, so views can be added again without
		// calling initial.
		linearLayout.removeAllViews();

	}

}
