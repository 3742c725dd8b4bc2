/*
 * Builds a full-screen dimmed overlay holding a centred pop-up form for a new book's name, author,
 * outline and introduction, with buttons to confirm, cancel and refill. The form's values live in
 * static fields of GlobalSetting. show() loads them into the four edit fields before making the
 * overlay visible, callEditDone() writes the fields back, and reset() blanks both sides. Cancel
 * only hides the overlay, so text typed before a cancel is replaced from GlobalSetting on the next
 * show(). The confirm button gets its click handler only through setOKListener.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Window.CustomWindow;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class NewBookV2 extends RelativeLayout {
	//---------------------------------------------
	//Debug
	//---------------------------------------------
	final String DEV = "NewBookV2";
	/**
	 * Kept for building the child views and for the input-method service lookup in
	 * onEditorActionListener.
	 */
	Context context;
	public NewBookV2(Context context){
		super(context);
		this.context = context;
		//--------------------------------------
		//fore ground
		//--------------------------------------
		setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		setBackgroundColor(Color.BLACK);
		// Alpha 100 of 255 makes the black background about 40 percent opaque; it changes only the
		// background drawable, so the window drawn on top stays fully opaque.
		getBackground().setAlpha(100);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// Wrap-content size plus centring places the 600 by 540 window in the middle of the
		// overlay on any screen size.
		setupWindowParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setupWindowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    	setupWindow = new CustomWindow(context);
    	setupWindow.setPand(27, 70, 27, 32);
    	setupWindow.setWindowSize(600, 540);
    	setupWindow.setLeftTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop01.png"));
    	setupWindow.setTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop02.png"));
    	setupWindow.setRightTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop03.png"));
    	setupWindow.setLeftBackGround(LoadAssetsImage.loadBitmap("popWindow/pop04.png"));
    	setupWindow.setCenterBackGround(LoadAssetsImage.loadBitmap("popWindow/pop05.png"));
    	setupWindow.setRightBackGround(LoadAssetsImage.loadBitmap("popWindow/pop06.png"));
    	setupWindow.setLeftBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop07.png"));
    	setupWindow.setBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop08.png"));
    	setupWindow.setRightBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop09.png"));
    	setupWindow.setTitle("書籍基本資料", 24.0f);
    	
    	// 546 by 400 is the window's inner area: 600 minus the 27-pixel left and right padding
    	// given to setPand, offset by the same 27 left and 70 top margins.
    	RelativeLayout.LayoutParams contentLayoutParams = 
    			new RelativeLayout.LayoutParams(546, 400);
    	contentLayoutParams.leftMargin = 27;
    	contentLayoutParams.topMargin = 70;
    	linearLayout = new LinearLayout(context);
    	linearLayout.setOrientation(LinearLayout.VERTICAL);
    	linearLayout.setBackgroundColor(Color.WHITE);
    	// The ScrollView lets the four rows, two of them three lines tall, scroll inside the fixed
    	// 400-pixel height.
    	scrollview = new ScrollView(context);
    	scrollview.addView(linearLayout);
    	setupWindow.addView(scrollview, contentLayoutParams);
    	this.addView(setupWindow, setupWindowParams);
    	setupWindow.setFocusable(true); 
        setupWindow.setFocusableInTouchMode(true);
        
    	// Order here is order on screen; each builder also assigns one of e1 to e4, which show(),
    	// reset() and callEditDone() depend on.
    	linearLayout.addView(bookName());
    	linearLayout.addView(authorName());
    	linearLayout.addView(purpose());
    	linearLayout.addView(introduction());
    	
    	LinearLayout buttonLayout = new LinearLayout(context);
    	buttonLayout.setPadding(0, 5, 0, 10);
    	buttonLayout.setBackgroundColor(Color.WHITE);
    	buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
    	// The bar spans the same 546 width; top 438 plus height 70 ends at 508, which is 540 minus
    	// the bottom padding of 32.
    	RelativeLayout.LayoutParams buttonLayoutParams = 
    			new RelativeLayout.LayoutParams(contentLayoutParams.width, 70);
    	buttonLayoutParams.leftMargin = 27;
    	buttonLayoutParams.topMargin = 438;
    	
    	// Four spacers alternate with three buttons, all MATCH_PARENT wide, so LinearLayout takes
    	// the overflow away in proportion to weight; the spacers, weighted 1.5, shrink much more
    	// than the buttons, weighted 1.0.
    	buttonLayout.addView(emptyLayout());
    	// No click listener is set on this button here; setOKListener supplies it.
    	okBtn = new Button(context);
    	okBtn.setText("確定");
    	okBtn.setTextSize(textSize);
    	okBtn.setPadding(1, 1, 1, 1);
    	okBtnParams = new LinearLayout.LayoutParams(
    			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	okBtnParams.weight = 1.0f;
    	buttonLayout.addView(okBtn, okBtnParams);
    	buttonLayout.addView(emptyLayout());
    	
    	cancelBtn = new Button(context);
    	cancelBtn.setText("取消");
    	cancelBtn.setTextSize(textSize);
    	cancelBtn.setPadding(1, 1, 1, 1);
    	// cancelBtnListener is already assigned because field initializers run before this
    	// constructor body.
    	cancelBtn.setOnClickListener(cancelBtnListener);
    	cancelBtnParams = new LinearLayout.LayoutParams(
    			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	cancelBtnParams.weight = 1.0f;
    	buttonLayout.addView(cancelBtn, cancelBtnParams);
    	buttonLayout.addView(emptyLayout());
    	
    	resetBtn = new Button(context);
    	resetBtn.setText("重填");
    	resetBtn.setTextSize(textSize);
    	resetBtn.setPadding(1, 1, 1, 1);
    	resetBtn.setOnClickListener(resetBtnListener);
    	resetBtnParams = new LinearLayout.LayoutParams(
    			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	resetBtnParams.weight = 1.0f;
    	buttonLayout.addView(resetBtn, resetBtnParams);
    	buttonLayout.addView(emptyLayout());
    	
    	setupWindow.addView(buttonLayout, buttonLayoutParams);
	}
	
	/**
	 * Until this is called the confirm button does nothing; a later call replaces the earlier
	 * listener.
	 */
	public void setOKListener(OnClickListener listener){
		okBtn.setOnClickListener(listener);
	}
	
	public void show(){
		// Loading the saved values first means the fields show the last confirmed or reset state,
		// not text left over from a cancel.
		e1.setText(GlobalSetting.newBookName);
		e2.setText(GlobalSetting.newBookAuthor);
		e3.setText(GlobalSetting.newBookPurpose);
		e4.setText(GlobalSetting.newBookIntroduction);
		Log.d(DEV, "newBookName="+GlobalSetting.newBookName);
		Log.d(DEV, "newBookAuthor="+GlobalSetting.newBookAuthor);
		Log.d(DEV, "newBookPurpose="+GlobalSetting.newBookPurpose);
		Log.d(DEV, "newBookIntroduction="+GlobalSetting.newBookIntroduction);
		this.setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		// GONE rather than INVISIBLE takes the overlay out of layout, and a gone view also stops
		// consuming touches.
		this.setVisibility(View.GONE);
	}
	
	/**
	 * Shared by labels, edit fields and buttons; setTextSize(float) reads it as scaled pixels.
	 */
	final float textSize = 22;
	/**
	 * Returns a new one-pixel-tall spacer on each call, because a view can have only one parent.
	 */
	private RelativeLayout emptyLayout(){
		RelativeLayout layout = new RelativeLayout(context);
		LinearLayout.LayoutParams layoutParams = 
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		layoutParams.weight = 1.5f;
		layout.setLayoutParams(layoutParams);
		return layout;
	}
	
	/**
	 * Builds one label-plus-field row. With both children MATCH_PARENT, the smaller weight gives
	 * the wider child: in a row of 526 usable pixels (546 minus 20 padding), the label loses 526 ×
	 * 1/1.3 ≈ 405 and keeps about 121, while the field loses about 121 and keeps about 405.
	 */
	private LinearLayout bookName(){
		LinearLayout background = new LinearLayout(context);
		background.setOrientation(LinearLayout.HORIZONTAL);
		background.setPadding(10, 10, 10, 10);
		
		TextView text = new TextView(context);
    	text.setText("書名：");
    	text.setTextColor(Color.BLACK);
    	text.setTextSize(textSize);
    	text.setGravity(Gravity.CENTER);
    	LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
    			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	textParams.weight = 1.0f;
    	background.addView(text, textParams);
    	
    	e1 = new CustomEditText(context);
    	e1.setTextColor(Color.BLACK);
    	e1.setTextSize(textSize);
    	e1.setOnEditorActionListener(onEditorActionListener);
		LinearLayout.LayoutParams e1Params = new LinearLayout.LayoutParams(
    			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		e1Params.weight = 0.3f;
		background.addView(e1, e1Params);
		
		return background;
	}
	
	/**
	 * Same row layout as bookName(), for the author field e2.
	 */
	private LinearLayout authorName(){
		LinearLayout background = new LinearLayout(context);
		background.setOrientation(LinearLayout.HORIZONTAL);
		background.setPadding(10, 10, 10, 10);
		
		TextView text = new TextView(context);
    	text.setText("作者：");
    	text.setTextColor(Color.BLACK);
    	text.setTextSize(textSize);
    	text.setGravity(Gravity.CENTER);
    	LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
    			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	textParams.weight = 1.0f;
    	background.addView(text, textParams);
    	
    	e2 = new CustomEditText(context);
    	e2.setTextColor(Color.BLACK);
    	e2.setTextSize(textSize);
    	e2.setOnEditorActionListener(onEditorActionListener);
		LinearLayout.LayoutParams e1Params = new LinearLayout.LayoutParams(
    			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		e1Params.weight = 0.3f;
		background.addView(e2, e1Params);
		
		return background;
	}
	
	/**
	 * Same row layout as bookName(); the outline field e3 is three lines tall.
	 */
	private LinearLayout purpose(){
		LinearLayout background = new LinearLayout(context);
		background.setOrientation(LinearLayout.HORIZONTAL);
		background.setPadding(10, 10, 10, 10);
		
		TextView text = new TextView(context);
    	text.setText("大綱：");
    	text.setTextColor(Color.BLACK);
    	text.setTextSize(textSize);
    	text.setGravity(Gravity.CENTER);
    	LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
    			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	textParams.weight = 1.0f;
    	background.addView(text, textParams);
    	
    	e3 = new CustomEditText(context);
    	e3.setTextColor(Color.BLACK);
    	e3.setTextSize(textSize);
    	e3.setOnEditorActionListener(onEditorActionListener);
    	e3.setLines(3);
		LinearLayout.LayoutParams e1Params = new LinearLayout.LayoutParams(
    			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		e1Params.weight = 0.3f;
		background.addView(e3, e1Params);
		
		return background;
	}

	/**
	 * Same row layout as bookName(); the introduction field e4 is three lines tall.
	 */
	private LinearLayout introduction(){
		LinearLayout background = new LinearLayout(context);
		background.setOrientation(LinearLayout.HORIZONTAL);
		background.setPadding(10, 10, 10, 10);
		
		TextView text = new TextView(context);
    	text.setText("簡介：");
    	text.setTextColor(Color.BLACK);
    	text.setTextSize(textSize);
    	text.setGravity(Gravity.CENTER);
    	LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
    			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	textParams.weight = 1.0f;
    	background.addView(text, textParams);
    	
    	e4 = new CustomEditText(context);
    	e4.setTextColor(Color.BLACK);
    	e4.setTextSize(textSize);
    	e4.setOnEditorActionListener(onEditorActionListener);
    	e4.setLines(3);
		LinearLayout.LayoutParams e1Params = new LinearLayout.LayoutParams(
    			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		e1Params.weight = 0.3f;
		background.addView(e4, e1Params);
		
		return background;
	}
	
	/**
	 * Clears the saved values as well as the fields, so the blank form survives a cancel and the
	 * next show().
	 */
	public void reset(){
		GlobalSetting.newBookName = "";
		GlobalSetting.newBookAuthor = "";
		GlobalSetting.newBookPurpose = "";
		GlobalSetting.newBookIntroduction = "";
		e1.setText("");
		e2.setText("");
		e3.setText("");
		e4.setText("");
		e1.clearFocus();
		e2.clearFocus();
		e3.clearFocus();
		e4.clearFocus();
	}
	
	/**
	 * Copies the four fields into GlobalSetting, where show() reloads them; nothing here hides the
	 * overlay or checks input, so empty fields are stored as empty strings.
	 */
	public void callEditDone(){
		GlobalSetting.newBookName = e1.getText().toString();
		GlobalSetting.newBookAuthor =   e2.getText().toString();
		GlobalSetting.newBookPurpose =  e3.getText().toString();
		GlobalSetting.newBookIntroduction =  e4.getText().toString();
	}
	
	public String bookName;
	public String author;
	public String purpose;
	public String introudction;
	
	//--------------------------------------------------
	//Components
	//--------------------------------------------------
	private CustomWindow setupWindow;
	RelativeLayout.LayoutParams setupWindowParams;
	CustomEditText e1;
	CustomEditText e2;
	CustomEditText e3;
	CustomEditText e4;
	LinearLayout linearLayout;
	ScrollView scrollview;
	Button okBtn;
	LinearLayout.LayoutParams okBtnParams;
	Button cancelBtn;
	LinearLayout.LayoutParams cancelBtnParams;
	Button resetBtn;
	LinearLayout.LayoutParams resetBtnParams;
	
	/**
	 * Only hides the overlay; it is attached to a button only if a caller passes it to
	 * setOKListener.
	 */
	public OnClickListener okBtnListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			NewBookV2.this.hide();
		}
	};

	OnClickListener cancelBtnListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			NewBookV2.this.hide();
		}
	};
	
	OnClickListener resetBtnListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			NewBookV2.this.reset();
		}
	};
	
	/*
	 * 點擊鍵盤「完成」，隱藏輸入法、清除輸入焦點
	 */
	public TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        // Runs for any editor action, whatever actionId is. Focus is cleared only from e1, but
	        // hiding the keyboard uses e1's window token, which all four fields share, so the
	        // keyboard closes whichever field fired.
	        e1.clearFocus();
	        InputMethodManager in = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	        in.hideSoftInputFromWindow(e1.getWindowToken(),0);
	        // Returning true consumes the action, so the default handling, such as moving to the
	        // next field, does not run.
	        return true;
	    }
	};
}
