/*
 * Builds a settings dialog that changes the size and colour of the text in one EditTextObjectV2.
 * Inside a BasicDialogViewV2 it stacks a size row with a five-step SeekBar, a colour row with a
 * preview swatch, a divider and a palette of five swatches. setEditTextObject attaches the target
 * and moves the bar and preview to its current values. After that, bar moves go through
 * changeTextSize and swatch clicks go through ColorClick, and both write straight into the
 * attached object. setEditTextObject must therefore be called before the dialog is used; show and
 * hide only toggle visibility.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObjectV2;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;

public class TextEditView extends RelativeLayout {
	private final String TAG = "ClassProgressView";
	private TextEditView textEditView = null;
	private EditTextObjectV2 editTextObject = null;
	private float scaledRatio = 1.0f;
	private Context context;
	/**
	 * The text size for bar position p is (BASE_TEXT_SIZE + TEXT_SIZE_INCREASE_RATIO * p) *
	 * getDeviceSize * 0.1. With a device size of 10, the five positions give 13, 19, 25, 31 and
	 * 37.
	 */
	public static float BASE_TEXT_SIZE = 13.0f;
	public static float TEXT_SIZE_INCREASE_RATIO = 6.0f;
	
	private BasicDialogViewV2 dialogView = null;
	private LinearLayout contentLayout = null;
	private TextView textSizeTextView = null;
	private SeekBar textSizeBar = null;
	private TextView textColorTextView = null;
	private RelativeLayout textColorView = null;
	/**
	 * The last colour picked from the palette; it is also written to the edited object.
	 */
	private int textColor = Color.BLACK;
	private RelativeLayout color1 = null;
	private RelativeLayout color2 = null;
	private RelativeLayout color3 = null;
	private RelativeLayout color4 = null;
	private RelativeLayout color5 = null;

	public TextEditView(Context context) {
		super(context);
		this.textEditView = this;
		this.context = context;
		
		// A DPI-based factor that scales the margins, the swatch sizes and the bar width.
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		dialogView = new BasicDialogViewV2(context);		
		dialogView.setTitle("文字設定");
		//add to main layout
		RelativeLayout.LayoutParams textEditLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialogView.setDialogGravity(Gravity.CENTER);
		this.addView(dialogView, textEditLayoutParams);
		
		//set drawing content of the dialog
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialogView.getContent().addView(contentLayout, contentLayoutParams);
		
		LinearLayout textSizeLayout = new LinearLayout(context);
		LinearLayout.LayoutParams textSizeLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textSizeLayoutParams.bottomMargin = (int) (CheckDeviceLayout.scaledRatioByDpi() * 5.0f);
		textSizeLayoutParams.topMargin = (int) (CheckDeviceLayout.scaledRatioByDpi() * 5.0f);
		textSizeLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.addView(textSizeLayout, textSizeLayoutParams);
		
		textSizeTextView = new TextView(context);
		textSizeTextView.setText("文字大小: ");
		textSizeTextView.setTextSize(23.0f);
		textSizeLayout.addView(textSizeTextView);
		textSizeBar = new SeekBar(context);
		// The initial progress is set before the listener is attached, so building the dialog does
		// not call changeTextSize while no object is attached. Setting the progress before setMax
		// works because SeekBar's default maximum of 100 already allows 2.
		textSizeBar.setProgress(2);
		// Positions 0 to 4 give the five size steps.
		textSizeBar.setMax(4);
		LinearLayout.LayoutParams textSizeBarParams = new LinearLayout.LayoutParams((int)(180 * scaledRatio), LayoutParams.WRAP_CONTENT);
		textSizeLayout.addView(textSizeBar, textSizeBarParams);
		
		textSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The progress is used whether or not the change came from the user, so
				// programmatic setProgress calls also resize the text.
				float editTextSize = (BASE_TEXT_SIZE + (TEXT_SIZE_INCREASE_RATIO * progress)) * (float) CheckDeviceLayout.getDeviceSize(context) * 0.1f;
				changeTextSize(editTextSize);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		});
		
		LinearLayout textColorLayout = new LinearLayout(context);
		textColorLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.addView(textColorLayout);
		
		textColorTextView = new TextView(context);
		textColorTextView.setText("文字顏色: ");
		textColorTextView.setTextSize(23.0f);
		textColorLayout.addView(textColorTextView);
		
		textColorView = new RelativeLayout(context);
		textColorView.setBackgroundColor(Color.BLACK);
		// A preview swatch showing the current text colour; it starts black to match textColor.
		textColorView.setLayoutParams(new LinearLayout.LayoutParams((int) (CheckDeviceLayout.scaledRatioByDpi() * 40), (int) (CheckDeviceLayout.scaledRatioByDpi() * 40)));
		textColorLayout.addView(textColorView);
		
		View distantLine = new View(context);
		distantLine.setBackgroundColor(Color.GRAY);
		LinearLayout.LayoutParams distantLineParams = new LinearLayout.LayoutParams( (int) (CheckDeviceLayout.scaledRatioByDpi() * 280), (int) (CheckDeviceLayout.scaledRatioByDpi() * 2));
		distantLineParams.topMargin = (int) (CheckDeviceLayout.scaledRatioByDpi() * 5.0f);
		distantLineParams.bottomMargin = (int) (CheckDeviceLayout.scaledRatioByDpi() * 5.0f);
		contentLayout.addView(distantLine, distantLineParams);
		
		LinearLayout paletteLayout = new LinearLayout(context);
		LinearLayout.LayoutParams paletteLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paletteLayoutParams.leftMargin = (int) (CheckDeviceLayout.scaledRatioByDpi() * 5.0f);
		paletteLayoutParams.bottomMargin = (int) (CheckDeviceLayout.scaledRatioByDpi() * 5.0f);
		paletteLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.addView(paletteLayout, paletteLayoutParams);
		
		int colorGap = (int) (CheckDeviceLayout.scaledRatioByDpi() * 5.0f);
		int colorSize = (int) (CheckDeviceLayout.scaledRatioByDpi() * 50.0f);
		
		color1 = new RelativeLayout(context);
		color1.setBackgroundColor(Color.parseColor("#000000"));
		// Each swatch gets its own params object because only the first has no left margin, while
		// the rest are spaced by colorGap.
		LinearLayout.LayoutParams colorParams = new LinearLayout.LayoutParams(new RelativeLayout.LayoutParams(colorSize, colorSize));
		// The tag holds the hex string that ColorClick parses back into a colour, so it must be in
		// a format Color.parseColor accepts.
		color1.setTag("#000000");
		paletteLayout.addView(color1, colorParams);
		color1.setOnClickListener(ColorClick);
		
		color2 = new RelativeLayout(context);
		color2.setBackgroundColor(Color.parseColor("#0d3487"));
		colorParams = new LinearLayout.LayoutParams(new RelativeLayout.LayoutParams(colorSize, colorSize));
		colorParams.leftMargin = colorGap;
		color2.setTag("#0d3487");
		paletteLayout.addView(color2, colorParams);
		color2.setOnClickListener(ColorClick);
		
		color3 = new RelativeLayout(context);
		color3.setBackgroundColor(Color.parseColor("#c61f19"));
		colorParams = new LinearLayout.LayoutParams(new RelativeLayout.LayoutParams(colorSize, colorSize));
		colorParams.leftMargin = colorGap;
		color3.setTag("#c61f19");
		paletteLayout.addView(color3, colorParams);
		color3.setOnClickListener(ColorClick);
		
		color4 = new RelativeLayout(context);
		color4.setBackgroundColor(Color.parseColor("#edd710"));
		colorParams = new LinearLayout.LayoutParams(new RelativeLayout.LayoutParams(colorSize, colorSize));
		colorParams.leftMargin = colorGap;
		color4.setTag("#edd710");
		paletteLayout.addView(color4, colorParams);
		color4.setOnClickListener(ColorClick);
		
		color5 = new RelativeLayout(context);
		color5.setBackgroundColor(Color.parseColor("#21c653"));
		colorParams = new LinearLayout.LayoutParams(new RelativeLayout.LayoutParams(colorSize, colorSize));
		colorParams.leftMargin = colorGap;
		color5.setTag("#21c653");
		paletteLayout.addView(color5, colorParams);
		color5.setOnClickListener(ColorClick);
		
		// The dialog is sized once, after every row and swatch has been added.
		dialogView.calculateNonScaledSize();
		dialogView.setSize();
		// The close button only hides this view; the attached object keeps whatever size and
		// colour were last applied.
		dialogView.closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}
	
	public void setEditTextObject(EditTextObjectV2 editTextObject) {
		this.editTextObject = editTextObject;
		
		// These are the sizes of bar positions 0 to 3 under the same formula as the listener. They
		// serve as upper bounds to map the object's current size back to a bar position.
		float min = (BASE_TEXT_SIZE + (TEXT_SIZE_INCREASE_RATIO * 0)) * (float) CheckDeviceLayout.getDeviceSize(context) * 0.1f;
		float normal = (BASE_TEXT_SIZE + (TEXT_SIZE_INCREASE_RATIO * 1)) * (float) CheckDeviceLayout.getDeviceSize(context) * 0.1f;
		float big = (BASE_TEXT_SIZE + (TEXT_SIZE_INCREASE_RATIO * 2)) * (float) CheckDeviceLayout.getDeviceSize(context) * 0.1f;
		float extreme = (BASE_TEXT_SIZE + (TEXT_SIZE_INCREASE_RATIO * 3)) * (float) CheckDeviceLayout.getDeviceSize(context) * 0.1f;
		// Each bound allows 1.0 of slack. With a device size of 10, a size of 20 gives position 1,
		// 20.5 gives position 2, and anything above 32 gives 4. setProgress fires
		// onProgressChanged when the value changes, so the object's size is then snapped to that
		// step's exact size.
		if(editTextObject.currentSize <= min + 1.0f)
			textSizeBar.setProgress(0);
		else if(editTextObject.currentSize <= normal + 1.0f)
			textSizeBar.setProgress(1);
		else if(editTextObject.currentSize <= big + 1.0f)
			textSizeBar.setProgress(2);
		else if(editTextObject.currentSize <= extreme + 1.0f)
			textSizeBar.setProgress(3);
		else
			textSizeBar.setProgress(4);
		
		textColorView.setBackgroundColor(editTextObject.currentColor);
	}
	
	public void show() {
		this.setVisibility(View.VISIBLE);
		// bringToFront draws the dialog above its sibling views in the parent.
		this.bringToFront();
	}
	
	public void hide() {
		this.setVisibility(View.GONE);
	}
	
	private void changeTextSize(float size) {
		editTextObject.editText.setTextSize(size);
		// currentSize is kept in step with the EditText so that setEditTextObject can later map it
		// back to a bar position.
		editTextObject.currentSize = size;
		editTextObject.editText.invalidate();
	}
	
	private android.view.View.OnClickListener ColorClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String colorCode = v.getTag().toString();
			textColor = Color.parseColor(colorCode);
			textColorView.setBackgroundColor(textColor);
			// The colour goes to the preview, to the object's currentColor and to its EditText, so
			// all three stay in step.
			editTextObject.currentColor = textColor;
			editTextObject.editText.setTextColor(textColor);
		}
	};
	
}
