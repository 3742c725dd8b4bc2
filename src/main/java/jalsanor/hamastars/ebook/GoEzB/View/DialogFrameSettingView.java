/*
 * Edits the text style of one DialogFrameObject through a panel with a font spinner, a size seek
 * bar and a colour swatch that opens a colour picker. build() must run once before show(), and
 * setFocuseDialogFrameObject picks the target whose current style, size and colour show() loads
 * into the controls. Each change is pushed straight into the target's contentEditText as a live
 * preview, while the panel keeps its own copies in fontTypeString, fontTextSize and fontColor. OK
 * copies those three values into the target's current fields, Cancel calls the target's
 * resetFontStyle instead, and both only hide the panel so it can be shown again.
 */
package jalsanor.hamastars.ebook.GoEzB.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedHashMap;

import jalsanor.hamastars.ebook.WhiteBoardObject.DialogFrameObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.ColorPickerDialog;

public class DialogFrameSettingView extends FrameLayout {

	private Context context = null;
	private BasicDialogView dialogView = null;
	private TextView fontTextView = null;
	private Spinner fontTypeSpinner = null;
	private TextView sizeTextView = null;
	private SeekBar sizeSeekBar = null;
	private FrameLayout colorLayout = null;
	private TextView choiceColorTextView = null;
	private LinearLayout buttonLayout = null;
	private BlackTextButton okButton = null;
	private BlackTextButton cancelButton = null;
	
	/**
	 * Every listener and show() check this for null, so with no target the controls only change
	 * the panel's own fields.
	 */
	private DialogFrameObject dialogFrameObject = null;
	
	/**
	 * Base sizes for each row and button, multiplied in setSize by the ratio the dialog size
	 * yields.
	 */
	private int textViewWidth = 240;
	private int textViewHeight = 40;
	private int buttonWidth = 70;
	
	private float textSize = 22.0f;
	
	/**
	 * Seek bar progress runs 0 to 200, which maps to fontTextSize 1 to 201.
	 */
	private final int FONTSIZE_MAX = 200;
	
	
	/**
	 * Key into editTypeface for the chosen font, copied into the target's currentSytle on OK.
	 */
	private String fontTypeString = "DEFAULT";
	/**
	 * Font size in tenths of the board-size unit used by the seek bar listener, so 24 gives 2.4
	 * times that unit.
	 */
	private int fontTextSize = 24;
	private int fontColor = Color.BLACK;
	private ColorPickerDialog colorPickerDialog = null;
	/**
	 * Insertion order matters: the position of a key here must match the spinner item at the same
	 * position, because selection is mapped by counting keys.
	 */
	private LinkedHashMap<String, Typeface> editTypeface;
	
	public DialogFrameSettingView(Context context){
		super(context);
		this.context = context;
	}
	
	/**
	 * Order is needed here: the spinner must exist before its adapter is set,
	 * calculateNonScaledSize must run before the buttons read the dialog's width and height, and
	 * setSize comes last once every child has been added.
	 */
	public void build(){
		
		dialogView = new BasicDialogView(context);
		dialogView.setTitle(Utility.getString("setting", "設定"));
		dialogView.setDialogGravity(Gravity.TOP | Gravity.RIGHT);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, 
				FrameLayout.LayoutParams.FILL_PARENT);
		this.addView(dialogView, layoutParams);
		
		
		LinearLayout tmpLayout = new LinearLayout(context);
		tmpLayout.setOrientation(LinearLayout.VERTICAL);
		tmpLayout.setGravity(Gravity.CENTER);
		LayoutParams tmpLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, 
				LayoutParams.FILL_PARENT);
		dialogView.getContent().addView(tmpLayout, tmpLayoutParams);
		
		//字體
		fontTextView = new TextView(context);
		fontTextView.setText(Utility.getString("fontStyle", "字型"));
		tmpLayout.addView(fontTextView);
		fontTypeSpinner = new Spinner(context);
		tmpLayout.addView(fontTypeSpinner);
		createFontTypeSpinnerAdapter();
		
		//大小
		sizeTextView = new TextView(context);
		sizeTextView.setText(Utility.getString("size", "大小"));
		tmpLayout.addView(sizeTextView);
		sizeSeekBar = new SeekBar(context);
		sizeSeekBar.setMax(FONTSIZE_MAX);
		tmpLayout.addView(sizeSeekBar);
		
		sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(dialogFrameObject != null){
					// Adding 1 keeps the size at least 1 when the bar is at 0; show() subtracts
					// the same 1 to place the bar.
					fontTextSize = progress+1;
					// For example, progress 23 gives fontTextSize 24, and the text size becomes
					// 2.4 times the value getMotherBoardSize returns for the target's parent size.
					dialogFrameObject.contentEditText.setTextSize(fontTextSize/10.0f*(float)CheckDeviceLayout.getMotherBoardSize(
							context, dialogFrameObject.parentWidth, dialogFrameObject.parentHeight));
					dialogFrameObject.contentEditText.invalidate();
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
		});
		
		//顏色
		choiceColorTextView = new TextView(context);
		choiceColorTextView.setText(Utility.getString("color", "顏色") );
		tmpLayout.addView(choiceColorTextView);
		colorLayout = new FrameLayout(context);
		colorLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// A new picker is made on each click, starting from the last chosen fontColor.
				colorPickerDialog = new ColorPickerDialog(context, fontColor, 
						"顏色選擇器", new ColorPickerDialog.OnColorChangedListener(){

							@Override
							public void colorChanged(int color) {
								// The picked colour updates the swatch, the preview and fontColor,
								// but reaches the target's currentColor only when OK is pressed.
								colorLayout.setBackgroundColor(color);
								if(dialogFrameObject != null){
									dialogFrameObject.contentEditText.setTextColor(color);
								}
								fontColor = color;
							}
					
				});
				colorPickerDialog.show();
			}
		});
		tmpLayout.addView(colorLayout);
		
		//按鈕
		buttonLayout = new LinearLayout(context);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tmpLayout.addView(buttonLayout, buttonLayoutParams);
		
		okButton = new BlackTextButton(context, Utility.getString("okMsg", "確定"));
		okButton.setParentSize(1, 1);
		okButton.setParentBoundedSize(
				RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.FILL_PARENT); 
		okButton.setButtonWidth(buttonWidth);
		okButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				if(dialogFrameObject != null){
					// The preview has already been applied, so OK only records the panel's values
					// as the target's current style.
					dialogFrameObject.currentSytle = fontTypeString;
					dialogFrameObject.currentSize = fontTextSize;
					dialogFrameObject.currentColor = fontColor;
				}
				hide();
				
			}});
		buttonLayout.addView(okButton);
		
		
		cancelButton = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
		cancelButton.setParentSize(1, 1);
		cancelButton.setParentBoundedSize(
				RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.FILL_PARENT); 
		cancelButton.setButtonWidth(buttonWidth);
		
		cancelButton.setOnClickListener(null);
		cancelButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// Cancel leaves the target's current fields untouched and hands the preview back
				// to resetFontStyle.
				if(dialogFrameObject != null)
					dialogFrameObject.resetFontStyle();
				hide();
			}
		});
		buttonLayout.addView(cancelButton);
		
		// The buttons were built with a parent size of 1 by 1 and get the dialog's measured size
		// here, before setSize asks them to size themselves.
		dialogView.calculateNonScaledSize();
		okButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		cancelButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		
		setSize();
	}
	
	/**
	 * scaledRatioOfView returns a text scale at index 0 and a layout scale at index 1; each row
	 * becomes textViewWidth by textViewHeight times the layout scale, so a ratio of 1.5 gives 360
	 * by 60, and label text is 22 times the text scale.
	 */
	private void setSize(){
		
		float[] dialogScaledRatio = CheckDeviceLayout.scaledRatioOfView(
				dialogView.getDialogWidth(), dialogView.getDialogHeight(), -1, -1);
		float scaledRatio = dialogScaledRatio[0];
		float sizeRatio = dialogScaledRatio[1];
		
		LinearLayout.LayoutParams fontTextViewLayoutParams = new LinearLayout.LayoutParams(
				(int)(textViewWidth*sizeRatio), (int)(textViewHeight*sizeRatio));
		fontTextView.setLayoutParams(fontTextViewLayoutParams);
		fontTextView.setTextSize(textSize*scaledRatio);
		
		LinearLayout.LayoutParams fontTypeSpinnerLayoutParams = new LinearLayout.LayoutParams(
				(int)(textViewWidth*sizeRatio), (int)(textViewHeight*sizeRatio));
		fontTypeSpinner.setLayoutParams(fontTypeSpinnerLayoutParams);
		
		LinearLayout.LayoutParams sizeTextViewLayoutParams = new LinearLayout.LayoutParams(
				(int)(textViewWidth*sizeRatio), (int)(textViewHeight*sizeRatio));
		sizeTextView.setLayoutParams(sizeTextViewLayoutParams);
		sizeTextView.setTextSize(textSize*scaledRatio);
		
		LinearLayout.LayoutParams sizeSeekBarLayoutParams = new LinearLayout.LayoutParams(
				(int)(textViewWidth*sizeRatio), (int)(textViewHeight*sizeRatio));
		sizeSeekBar.setLayoutParams(sizeSeekBarLayoutParams);
		
		LinearLayout.LayoutParams colorLayoutParams = new LinearLayout.LayoutParams(
				(int)(textViewWidth*sizeRatio), (int)(textViewHeight*sizeRatio));
		colorLayout.setLayoutParams(colorLayoutParams);
		
		LinearLayout.LayoutParams choiceColorTextViewLayoutParams = new LinearLayout.LayoutParams(
				(int)(textViewWidth*sizeRatio), (int)(textViewHeight*sizeRatio));
		choiceColorTextView.setLayoutParams(choiceColorTextViewLayoutParams);
		choiceColorTextView.setTextSize(textSize*scaledRatio);
		
		// This cast holds because buttonLayout was added with LinearLayout.LayoutParams in
		// build(); the margin is changed in place on that object.
		LinearLayout.LayoutParams buttonLayoutLayoutParams = (LinearLayout.LayoutParams)buttonLayout.getLayoutParams();
		buttonLayoutLayoutParams.topMargin = (int)(5*sizeRatio);
		
		
		//更新按鈕的大小
		okButton.setSize();
		cancelButton.setSize();
		
		//配合原來對話框的大小及位置
		dialogView.setSize();
	}
	
	/**
	 * The three display labels and the three map keys are paired only by position, so both lists
	 * must keep the same count and order.
	 */
	private void createFontTypeSpinnerAdapter(){
		
		ArrayAdapter<String> adapter = 
			new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_item,
				new String[]{"預設", "Arial", "標楷體"}
		);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		editTypeface = new LinkedHashMap<String, Typeface>();
		
		editTypeface.put("DEFAULT", Typeface.DEFAULT);
		
		//Arial
		Typeface myfont = Typeface.createFromAsset(this.context.getAssets(), "fonts/arial.ttf");
		editTypeface.put("arial", myfont);		
	
		//標楷
		myfont = Typeface.createFromAsset(this.context.getAssets(), "fonts/kaiu.ttf");
		editTypeface.put("kaiu", myfont);		
		
		fontTypeSpinner.setAdapter(adapter);
		
		fontTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> spinner, View view,
					int index, long id) {
				// Walks the keys to the one at the selected index; if the index were past the end,
				// fontTypeString would keep its old value.
				int typeCount = 0;
				Iterator<String> it = editTypeface.keySet().iterator();
				while(it.hasNext()){
					String key = it.next();
					if(typeCount == index){
						fontTypeString = key;
						break;
					}
					else typeCount++;
				}
				
				// Applies the chosen typeface to the target at once as a preview, not yet saved to
				// currentSytle.
				if(dialogFrameObject != null){
					dialogFrameObject.contentEditText.setTypeface(editTypeface.get(fontTypeString));
					dialogFrameObject.contentEditText.invalidate();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> spinner) {
				
			}});
	}
	
	/**
	 * Loads the target's values into the panel fields; the cast drops any fraction of currentSize.
	 */
	public void show(){
		if(dialogFrameObject != null){
			fontTextSize = (int)dialogFrameObject.currentSize;
			fontColor = dialogFrameObject.currentColor;
			colorLayout.setBackgroundColor(fontColor);
			int typeCount = 0;
			Iterator<String> it = editTypeface.keySet().iterator();
			while(it.hasNext()){
				String key = it.next();
				// If currentSytle matches no key, neither the spinner nor fontTypeString changes.
				if(key.equals(dialogFrameObject.currentSytle)){
					fontTypeString = key;
					fontTypeSpinner.setSelection(typeCount);
					break;
				}
				else typeCount++;
			}
		}
		// Undoes the +1 from the seek bar listener; when the progress actually changes, that
		// listener fires and pushes the size to the target's edit text.
		sizeSeekBar.setProgress(fontTextSize-1);
		this.setVisibility(View.VISIBLE);
		this.bringToFront();
	}
	
	public void hide(){
		// Only hides the panel and keeps its views, so the same instance can be shown again.
		this.setVisibility(View.GONE);
	}
	
	/**
	 * Only stores the target; the controls pick up its values on the next show().
	 */
	public void setFocuseDialogFrameObject(DialogFrameObject dialogFrameObject){
		this.dialogFrameObject = dialogFrameObject;
	}
	
}
