/*
 * Builds a dialog that shows an instruction image from the assets and a start button. Clicking the
 * button hides this view and asks the shared controller to show the lesson answer view. The
 * constructor reads the dpi-based scale and calls build, which creates the children and ends by
 * calling setSize to resize the image against the dialog's size. show makes the view visible and
 * raises it above its siblings.
 */
package jalsanor.hamastars.ebook.TeachingCloud.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class StartAnswerConfirmView extends RelativeLayout{
	
	private Context context = null;
	
	/**
	 * Dpi-based ratio used only for the image's first size in build; setSize later replaces that
	 * size.
	 */
	float scaledRatio = 1;
	
	/**
	 * Pixel size of the loaded bitmap, kept so setSize can rescale from the unscaled size each
	 * time instead of compounding earlier scaling.
	 */
	private int originalConfirmImageWidth = 0;
	private int originalConfirmImageHeight = 0;
	
	
	private BasicDialogView dialogView =  null;
	
	private BlackTextButton confirmButton = null;
	private RelativeLayout confirmImage = null;
	
	
	public StartAnswerConfirmView(Context con) {
		super(con);
		context = con;
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		
		build();
    }
	
	public void build() {	
		// Clears earlier children so build can be called again without stacking a second dialog.
		removeAllViews();
		
		dialogView = new BasicDialogView(context);
		dialogView.setTitle(Utility.getString("instantExam", "即時測驗"));
		addView(dialogView , new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		
		LinearLayout confirmLinearLayout  = new LinearLayout(context);
		confirmLinearLayout.setOrientation(LinearLayout.VERTICAL);
		confirmLinearLayout.setGravity(Gravity.CENTER);
		dialogView.getContent().addView(confirmLinearLayout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		
		confirmImage = new RelativeLayout(context);
		Bitmap bitmapTemp = LoadAssetsImage.loadBitmap("teachingCloud" + File.separator + "startAnswerConfirmImage.png");
		
		originalConfirmImageWidth = bitmapTemp.getWidth();
		originalConfirmImageHeight = bitmapTemp.getHeight();
		
		confirmImage.setBackgroundDrawable(new BitmapDrawable(bitmapTemp));
		confirmLinearLayout.addView(
				confirmImage , 
				new LinearLayout.LayoutParams( (int)(originalConfirmImageWidth * scaledRatio) , (int)(originalConfirmImageHeight * scaledRatio)));	
		
		//start answer button
		confirmButton = new BlackTextButton(context , Utility.getString("startExam", "開始作答"));
		// Placeholder parent size, replaced further down once the dialog has computed its own
		// size.
		confirmButton.setParentSize(1, 1);
		confirmButton.setParentBoundedSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		confirmButton.setButtonWidth(LayoutParams.MATCH_PARENT);
		
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		confirmLinearLayout.addView(confirmButton, ll);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
				Main.controller.teachingCloudController.showLessonAnswerView();
			}
		});
		
		
		
	    // Must run before the dialog's width and height are read for the button's parent size and
	    // by setSize.
	    dialogView.calculateNonScaledSize();
	    
	    confirmButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());

		setSize();
	}
	
	public void setSize() {
		// Only the second element of the returned ratio array is used, for both image dimensions,
		// so the aspect ratio is kept; a 200 x 100 bitmap with a ratio of 1.5 becomes 300 x 150.
		float[] r = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), dialogView.getDialogHeight() , -1 , -1);
		
		// getLayoutParams is non-null here only because build already added the image to its
		// parent, so setSize must follow build.
		confirmImage.getLayoutParams().width = (int)(originalConfirmImageWidth * r[1]);
		confirmImage.getLayoutParams().height = (int)(originalConfirmImageHeight * r[1]);
			
		confirmButton.setSize();
		
		dialogView.setSize();
		
	}

	public void show() {
		setVisibility(View.VISIBLE);
		// Raises this view above its siblings in the parent so the dialog is not drawn behind
		// them.
		bringToFront();
	}
}
