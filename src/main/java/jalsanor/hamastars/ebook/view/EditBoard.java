/*
 * Shows a panel for editing the font style, size and color of an EditTextObject's EditText. Each
 * control applies its change to the EditText at once and stores the choice in styleStr,
 * setTextSize or setColor. OK copies those choices into the object's fields, and Cancel writes
 * back the pre* snapshot taken by setEditText and restores the EditText from it. The calls must
 * run in this order: setScreenSize, because build passes the screen size to the buttons, then
 * build, which creates the controls, then setEditText before the user touches the color swatch or
 * the OK and Cancel buttons, because those listeners use editText and editTextObject without a
 * null check.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;

import jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.Utility;

public class EditBoard extends RelativeLayout {
    final private String TAG = "EditBoard";
    private Context context;
    private int screenWidth, screenHeight;
    private float[] scaleRatio;

    private BasicDialogView dialogView = null;
    private LinearLayout    contentLayout = null;
    private TextView        styleTextView = null,
                            sizeTextView = null,
                            colorTextView = null;
    private Spinner fontStyleSpinner = null;
    private SeekBar fontSizeBar = null;
    private RelativeLayout fontColorLayout = null;
    private BlackTextButton okButton = null,
                            cancelButton = null;
    private EditTextObject editTextObject;
    private ColorPickerDialog dialog = null;
    private EditText editText = null;
    /**
     * sizeMax is the seek bar's maximum, and the +1 in onProgressChanged turns progress 0..200
     * into sizes 1..201. buttonWidth is passed to both dialog buttons.
     */
    private int sizeMax = 200, buttonWidth = 70;
    private int objectWidth =200, objectHeight = 100;
    /**
     * The size picked in this session, which OK commits. It is kept apart from preTextSize, which
     * Cancel restores.
     */
    private float setTextSize = 12;
    private int preColor = Color.BLACK;
    private int setColor = Color.BLACK;
    /**
     * textSize is the label text size before it is multiplied by scaleRatio[0].
     */
    private float textSize = 20, preTextSize = 24;
    private String styleStr = "DEFAULT";
    private String preStyle;
    private int margin = 10;
    /**
     * Raw map from a style name to the Typeface created when that style was picked in the spinner.
     * Cancel reads it so it can reuse a typeface that is already loaded.
     */
    private HashMap editTypeface;


    public EditBoard(Context context) {
        super(context);
        this.context = context;
        editTypeface = new HashMap();
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        // setSize, which runs at the end of build, recomputes scaleRatio from the dialog and
        // screen sizes, so this value holds only until build runs.
        scaleRatio = CheckDeviceLayout.scaledRatioOfView(1, 1, 2000, 2000);
    }

    public void build() {
        dialogView = new BasicDialogView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogView.setDialogGravity(Gravity.TOP | Gravity.RIGHT);
        addView(dialogView, layoutParams);
        {
            contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialogView.getContent().addView(contentLayout, params);
            {
                LinearLayout horLayout = new LinearLayout(context);
                LinearLayout.LayoutParams horParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                contentLayout.addView(horLayout, horParams);
                {
                    styleTextView = new TextView(context);
                    styleTextView.setText(Utility.getString("fontStyle", "字型"));
                    styleTextView.setTextColor(Color.BLACK);
                    horLayout.addView(styleTextView);

                    fontStyleSpinner = new Spinner(context);
                    ArrayAdapter<String> fontAdapter = createArrayAdapter();
                    fontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    fontStyleSpinner.setAdapter(fontAdapter);
                    fontStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            Typeface tf = Typeface.DEFAULT;
                            // The spinner position selects a bundled asset font. The style name
                            // goes into styleStr for OK to commit, and the typeface is cached
                            // under that name. The object keeps its old style until OK.
                            switch(position) {
                                case 0:
                                    tf = Typeface.DEFAULT;
                                    styleStr = "DEFAULT";
                                    editTypeface.put(styleStr, tf);
                                    break;
                                case 1:
                                    tf = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
                                    styleStr = "arial";
                                    editTypeface.put(styleStr, tf);

                                    break;
                                case 2:
                                    tf = Typeface.createFromAsset(context.getAssets(), "fonts/kaiu.ttf");
                                    styleStr = "kaiu";
                                    editTypeface.put(styleStr, tf);

                                    break;
                                case 3:
                                    tf = Typeface.createFromAsset(context.getAssets(), "fonts/msjh.ttf");
                                    styleStr = "msjh";
                                    editTypeface.put(styleStr, tf);

                                    break;
                            }

                            // Before setEditText runs there is no EditText, and a selection only
                            // records the style.
                            if(editText != null) {
                                editText.setTypeface(tf);
                                editText.invalidate();
                            }
                        }

                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });

                    horLayout.addView(fontStyleSpinner);
                }
                LinearLayout horLayout2 = new LinearLayout(context);
                LinearLayout.LayoutParams horParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                contentLayout.addView(horLayout2, horParams2);
                {
                    sizeTextView = new TextView(context);
                    sizeTextView.setText(Utility.getString("size", "大小"));
                    sizeTextView.setTextColor(Color.BLACK);
                    horLayout2.addView(sizeTextView);

                    fontSizeBar = new SeekBar(context);

                    fontSizeBar.setMax(sizeMax);
                    // The progress is set before the listener is attached, so this initial value
                    // triggers no size change.
                    fontSizeBar.setProgress(24);
                    fontSizeBar.setOnSeekBarChangeListener(fontSizeBarListener);
                    horLayout2.addView(fontSizeBar);
                }
                LinearLayout horLayout3 = new LinearLayout(context);
                LinearLayout.LayoutParams horParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                contentLayout.addView(horLayout3, horParams3);
                {
                    colorTextView = new TextView(context);
                    colorTextView.setText(Utility.getString("color", "顏色"));
                    colorTextView.setTextColor(Color.BLACK);
                    horLayout3.addView(colorTextView);

                    fontColorLayout = new RelativeLayout(context);
                    fontColorLayout.setOnClickListener(colorClickListener);
                    // The swatch shows the current text color, and clicking it opens the color
                    // picker.
                    fontColorLayout.setBackgroundColor(Color.BLACK);
                    horLayout3.addView(fontColorLayout);
                }
                FrameLayout okLayout = new FrameLayout(context);
                LinearLayout.LayoutParams okLpLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                contentLayout.addView(okLayout, okLpLayout);
                {
                    LinearLayout bLayout = new LinearLayout(context);
                    FrameLayout.LayoutParams okLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    okLayoutParam.gravity = (Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    okLayout.addView(bLayout, okLayoutParam);
                    {
                        okButton = new BlackTextButton(context, Utility.getString("okMsg", "確定"));
                        okButton.setButtonWidth(buttonWidth);
                        okButton.setParentBoundedSize(screenWidth, screenHeight);
                        okButton.setOnClickListener(okButtonListener);
                        bLayout.addView(okButton);


                        cancelButton = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
                        cancelButton.setButtonWidth(buttonWidth);
                        cancelButton.setParentBoundedSize(screenWidth, screenHeight);
                        cancelButton.setOnClickListener(cancelButtonListener);
                        bLayout.addView(cancelButton);
                    }
                }
            }
        }

        // setSize reads the dialog's width and height, and the buttons get them as their parent
        // size. Both happen only after calculateNonScaledSize.
        okButton.setSize();
        cancelButton.setSize();

        dialogView.calculateNonScaledSize();
        okButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
        cancelButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
        setSize();
    }

    public void setSize() {
        // Index 0 scales text sizes and index 1 scales widths and margins. For example, with
        // scaleRatio[1] at 0.5 the spinner is 200*0.5 = 100 px wide with a 5 px bottom margin.
        scaleRatio = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), dialogView.getDialogHeight(), screenWidth, screenHeight);
        styleTextView.setTextSize(textSize * scaleRatio[0]);
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams((int) ((float) objectWidth * scaleRatio[1]), ViewGroup.LayoutParams.WRAP_CONTENT);
        spinnerParams.bottomMargin = (int) ((float) margin * scaleRatio[1]);
        fontStyleSpinner.setLayoutParams(spinnerParams);
        sizeTextView.setTextSize(textSize * scaleRatio[0]);
        LinearLayout.LayoutParams fontSizeParams = new LinearLayout.LayoutParams((int) ((float) objectWidth * scaleRatio[1]), ViewGroup.LayoutParams.WRAP_CONTENT);
        fontSizeParams.bottomMargin = (int) ((float) margin * scaleRatio[1]);
        fontSizeBar.setLayoutParams(fontSizeParams);
        LinearLayout.LayoutParams colorTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        colorTextParams.bottomMargin = (int) ((float) margin * scaleRatio[1]);
        colorTextView.setLayoutParams(colorTextParams);
        colorTextView.setTextSize(textSize * scaleRatio[0]);
        // MATCH_PARENT height lets the swatch fill its row beside the color label.
        LinearLayout.LayoutParams fontColorParams = new LinearLayout.LayoutParams((int) ((float) objectWidth * scaleRatio[1]), ViewGroup.LayoutParams.MATCH_PARENT);
        fontColorParams.bottomMargin = (int) ((float) margin * scaleRatio[1]);
        fontColorLayout.setLayoutParams(fontColorParams);

        okButton.setSize();
        cancelButton.setSize();

        dialogView.setSize();
    }

    OnClickListener colorClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The picker opens at preColor. A picked color updates the swatch, the EditText and
            // setColor, but the object's currentColor changes only on OK.
            dialog = new ColorPickerDialog(context, preColor, "顏色選擇器",
                    new ColorPickerDialog.OnColorChangedListener() {

                        public void colorChanged(int color) {
                            fontColorLayout.setBackgroundColor(color);
                            editText.setTextColor(color);
                            setColor = color;
                            editTextObject.resetEditState();
                        }
                    });
            dialog.show();
        }

    };

    private ArrayAdapter<String> createArrayAdapter() {
        String[] spinnerList = {"預設", "Arial", "標楷體"};
        return new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, spinnerList);
    }

    OnClickListener okButtonListener = new OnClickListener() {
        public void onClick(View v) {
            // The EditText already shows these values from the live updates, so OK only commits
            // them to the object before it hides the panel.
            editTextObject.currentSize = setTextSize;
            editTextObject.currentColor = setColor;
            editTextObject.currentSytle = styleStr;
            hide();
        }
    };
    OnClickListener cancelButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Restore the values the object had before editing
            editTextObject.currentSize = preTextSize;
            editTextObject.currentColor = preColor;
            editTextObject.currentSytle = preStyle;

            // Uses the same formula as onProgressChanged, so the EditText gets back the exact size
            // it had. For example, preTextSize 24 with a board size of 30 gives 24/10*30 = 72.
            editText.setTextSize(preTextSize / 10 * (float) CheckDeviceLayout.getMotherBoardSize(context, editTextObject.parentWidth, editTextObject.parentHeight));
            editText.setTextColor(preColor);
            // If preStyle was never picked in the spinner this session, the map has no entry for
            // it and the typeface is created from its style name.
            Typeface preTypeface = (Typeface) editTypeface.get(preStyle);
            if (preTypeface == null) preTypeface = editTextObject.getTypefaceByString(preStyle);
            editText.setTypeface(preTypeface);
            editText.invalidate();
            hide();
        }
    };

    SeekBar.OnSeekBarChangeListener fontSizeBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {


        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {

        }


        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (editText != null) {
                // The +1 keeps the smallest size at 1 rather than 0. For example, progress 23
                // gives size 24, which is then scaled by size/10 times the board size.
                setTextSize = progress + 1;
                editText.setTextSize(setTextSize / 10 * (float) CheckDeviceLayout.getMotherBoardSize(context, editTextObject.parentWidth, editTextObject.parentHeight));
                editText.invalidate();
                // Each move of the bar resizes the EditText at once. The object's currentSize
                // changes only when OK is pressed.
                editTextObject.resetEditState();
            }
        }
    };

    public void setEditText(EditTextObject object) {
        // Snapshots the object's current size, color and style into the pre* fields for Cancel.
        // The set* fields and styleStr start from the same values, so pressing OK with no changes
        // keeps them as they are.
        editTextObject = object;
        editText = object.editText;
        setTextSize = object.currentSize;
        preTextSize = object.currentSize;
        preColor = object.currentColor;
        setColor = preColor;
        preStyle = object.currentSytle;
        styleStr = preStyle;
        // This fires onProgressChanged, which adds 1 back, so setTextSize is the size and that is
        // applied to the EditText.
        fontSizeBar.setProgress((int) preTextSize - 1);
        // The swatch shows the object's color, but the spinner's selection is not changed here.
        fontColorLayout.setBackgroundColor(preColor);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // Raises the panel above its siblings in the parent so it is drawn on top.
        bringToFront();
    }

    public void hide() {
        setVisibility(View.GONE);
    }

}
