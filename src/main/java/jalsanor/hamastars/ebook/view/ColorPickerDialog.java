package jalsanor.hamastars.ebook.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * Colour picker dialog: the colour field of ColorPickerView, the starting colour beside the
 * picked one, and OK / cancel. OK hands the picked colour to the listener; cancel hands nothing.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private OnColorChangedListener onColorChangedListener = null;
	private int initialColor = Color.BLACK;
	private int selectedColor = Color.BLACK;
	private String title = "";

	private ColorPickerView colorPickerView = null;
	private View newColorView = null;
	private Button okButton = null;
	private Button cancelButton = null;

	public ColorPickerDialog(Context context, int initialColor, String title, OnColorChangedListener listener) {
		super(context);
		this.initialColor = initialColor;
		this.selectedColor = initialColor;
		this.title = title;
		this.onColorChangedListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(title);
		float scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		int padding = (int) (10 * scaledRatio);

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(padding, padding, padding, padding);

		colorPickerView = new ColorPickerView(getContext(), (int) (280 * scaledRatio), (int) (200 * scaledRatio), true);
		colorPickerView.mListener = new OnColorChangedListener() {
			public void colorChanged(int color) {
				// The alpha of the starting colour is kept.
				selectedColor = (initialColor & 0xff000000) | (color & 0x00ffffff);
				newColorView.setBackgroundColor(selectedColor);
			}
		};
		layout.addView(colorPickerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// starting colour | picked colour
		LinearLayout previewLayout = new LinearLayout(getContext());
		previewLayout.setOrientation(LinearLayout.HORIZONTAL);
		previewLayout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams previewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * scaledRatio));
		previewLayoutParams.topMargin = padding;
		layout.addView(previewLayout, previewLayoutParams);

		View oldColorView = new View(getContext());
		oldColorView.setBackgroundColor(initialColor);
		previewLayout.addView(oldColorView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		TextView arrowText = new TextView(getContext());
		arrowText.setText(" → ");
		arrowText.setGravity(Gravity.CENTER);
		previewLayout.addView(arrowText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		newColorView = new View(getContext());
		newColorView.setBackgroundColor(selectedColor);
		previewLayout.addView(newColorView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

		LinearLayout buttonLayout = new LinearLayout(getContext());
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.topMargin = padding;
		layout.addView(buttonLayout, buttonLayoutParams);

		okButton = new Button(getContext());
		okButton.setText(Utility.getString("okMsg", "確定"));
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onColorChangedListener != null)
					onColorChangedListener.colorChanged(selectedColor);
				dismiss();
			}
		});
		buttonLayout.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		cancelButton = new Button(getContext());
		cancelButton.setText(Utility.getString("cancelMsg", "取消"));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		buttonLayout.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		setContentView(layout);
	}
}
