/*
 * Builds a dialog for editing the shared drawing pen: a live stroke preview, sliders for stroke
 * size (0–80) and alpha (0–255), eight preset color swatches, a color picker, a hex color field
 * and, unless Config.isMeetingHub is set, four shape buttons. The constructor copies
 * Main.controller.drawPaint into currentColor and currentFontSize. It then calls build(), which
 * creates the child views and ends with setSize(), which rescales them against the dialog's
 * measured size. Swatches, picker, alpha slider and hex field all feed currentColor and refresh
 * the preview. Only the OK button writes color and size back to drawPaint, while the shape buttons
 * write drawPaint.type at once.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class PaletteView extends FrameLayout {
    /**
     * Tag passed as the first argument to every DebugMessage log call in this class.
     */
    final String DEV = "PaletteView";

    private Context context = null;
    private BasicDialogView dialogView = null;
    private LinearLayout contentLayout;
    private RelativeLayout editObjectLayout;
    private Button commonButton1 = null, commonButton2 = null, commonButton3 = null, commonButton4 = null,
                   commonButton5 = null, commonButton6 = null, commonButton7 = null, commonButton8 = null;
    private BlackTextButton okBtn = null, cancelBtn = null;
    private ColorPickerView colorPickerView = null;
    private ImmediatePaintView immediatePaintView;
    private TextView fontSizeText = null, fontAlphaText = null;
    private SeekBar fontSizeBar = null, fontAlphaBar = null;
    private TextView commonColorText = null, editColorText = null, colorWordText = null;
    private CustomEditText colorEditText = null;
    private LinearLayout colorWordAndcolorEditLayout = null, buttonLayout = null;
    private TextView brushTypeTextView = null;
    private TypeSelectionView arbitrarilyButton = null, lineButton = null,
                              rectButton = null,        circleButton = null;

    /**
     * Base text size; setSize multiplies it by the text scale factor (index 0 of
     * CheckDeviceLayout.scaledRatioOfView).
     */
    private float textViewSize = 20;
    private int weight = 1;
    /**
     * Base pixel dimensions; every use multiplies them by the layout scale factor (index 1 of
     * scaledRatioOfView) before building LayoutParams.
     */
    private int colorEditTextWidth = 130;
    private int colorEditTextHeight = 40;
    private int commonButtonWidth = 60;
    private int commonButtonHeight = 26;
    private int buttonWidth = 100;
    private int immediateViewParamsWidth = 350;
    private int colorPickerViewWidth = 280;
    private int colorPickerViewHeight = 200;

    /**
     * Working pen state changed by the controls; drawPaint only sees it when OK is pressed.
     * currentAlpha is held apart because swatches and the picker supply only RGB, and their color
     * must keep the slider's alpha.
     */
    private int currentColor = Color.BLACK;
    private int currentAlpha = 255;
    private int currentFontSize = 0;

    private int seekBarHeight = 33;
    private int seekBarWidth = 180;

    /**
     * A drawPaint.fontSize of -1 makes the constructor call setDefaultPalettePen first, so the
     * values copied below and the slider positions set in build start from a configured pen.
     */
    public PaletteView(Context context) {
        super(context);
        this.context = context;
        if(Main.controller.drawPaint.fontSize == -1) {
            Main.controller.drawPaint.setDefaultPalettePen();
        }
        currentColor = Main.controller.drawPaint.color;
        currentFontSize = Main.controller.drawPaint.fontSize;

        this.build();
    }

    /**
     * Can be run again on an existing instance: removeAllViews discards the previous tree. Sizes
     * here use scaledRatioOfView(1, 1, -1, -1); setSize, called at the end, replaces them with
     * values based on the dialog's real width and height. build resets currentAlpha from the
     * slider but leaves currentColor and currentFontSize as they are.
     */
    public void build() {
        float[] scale = CheckDeviceLayout.scaledRatioOfView(1, 1, -1, -1);
        this.removeAllViews();
        // set dialog
        dialogView = new BasicDialogView(context);
        dialogView.setTitle(Utility.getString("chooceBrushColor", "選擇畫筆顏色"));

        LayoutParams dialogParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(dialogView, dialogParams);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialogView.getContent().addView(contentLayout, contentLayoutParams);

        immediatePaintView = new ImmediatePaintView(context);
        // Preview width is scaled but its height is a fixed 40 px, so centerY is 20; setSize keeps
        // the same 40 px height.
        LinearLayout.LayoutParams paintViewParams = new LinearLayout.LayoutParams((int)(immediateViewParamsWidth*scale[1]), 40);
        immediatePaintView.centerY = paintViewParams.height/2;
        immediatePaintView.setBackgroundColor(Color.WHITE);
        contentLayout.addView(immediatePaintView, paintViewParams);

        // ARGB as 8 hex digits; the first two are the alpha
        String colorStr = String.format("%08X", Main.controller.drawPaint.color);
        // The preview starts from drawPaint, not from the working fields, so its stroke and color
        // match the committed pen.
        immediatePaintView.setStrokeWidth(Main.controller.drawPaint.fontSize);
        immediatePaintView.setPaintColor(Main.controller.drawPaint.color);

        LinearLayout layout_1 = new LinearLayout(context);
        LinearLayout.LayoutParams layout_1Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayout.addView(layout_1, layout_1Params);

        fontSizeText = new TextView(context);
        fontSizeText.setText(Utility.getString("brushSize", "畫筆尺寸"));
        fontSizeText.setTextColor(Color.BLACK);
        fontSizeText.setTextSize(textViewSize);
        LinearLayout.LayoutParams fontSizeTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_1.addView(fontSizeText, fontSizeTextParams);

        fontAlphaText = new TextView(context);
        fontAlphaText.setText(Utility.getString("transparency", "透明度"));
        fontAlphaText.setTextColor(Color.BLACK);
        fontAlphaText.setTextSize(textViewSize);
        LinearLayout.LayoutParams fontAlphaTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_1.addView(fontAlphaText, fontAlphaTextParams);

        LinearLayout layout_2 = new LinearLayout(context);
        LinearLayout.LayoutParams layout_2Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout.addView(layout_2, layout_2Params);

        fontSizeBar = new SeekBar(context);
        // Range 0–80 for stroke size. setProgress runs before the listener is attached, so
        // positioning the slider does not fire fontSizeBarListener.
        fontSizeBar.setMax(80);
        fontSizeBar.setProgress(Main.controller.drawPaint.fontSize);
        fontSizeBar.setOnSeekBarChangeListener(fontSizeBarListener);
        LinearLayout.LayoutParams fontSizeBarParams = new LinearLayout.LayoutParams((int)(seekBarWidth*scale[1]), (int)(seekBarHeight*scale[1]));
        layout_2.addView(fontSizeBar, fontSizeBarParams);

        fontAlphaBar = new SeekBar(context);
        fontAlphaBar.setMax(255);
        // Taking all but the last six hex digits keeps the alpha byte. For example, color
        // 0x80FF0000 formats as "80FF0000", giving "80" and 128. The listener is attached
        // afterwards, so currentAlpha is copied from the slider by hand on the next line.
        fontAlphaBar.setProgress(Integer.parseInt(colorStr.substring(0, (colorStr.length()-6)), 16));
        currentAlpha = fontAlphaBar.getProgress();
        fontAlphaBar.setOnSeekBarChangeListener(fontAlphaBarListener);
        LinearLayout.LayoutParams fontAlphaBarParams = new LinearLayout.LayoutParams((int)(seekBarWidth*scale[1]), (int)(seekBarHeight*scale[1]));
        layout_2.addView(fontAlphaBar, fontAlphaBarParams);


        LinearLayout layout_3 = new LinearLayout(context);
        LinearLayout.LayoutParams layout_3Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayout.addView(layout_3, layout_3Params);

        commonColorText = new TextView(context);
        commonColorText.setText(Utility.getString("commonColor", "常用色彩"));
        commonColorText.setTextColor(Color.BLACK);
        commonColorText.setTextSize(textViewSize);
        LinearLayout.LayoutParams commonColorTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_3.addView(commonColorText, commonColorTextParams);

        editColorText = new TextView(context);
        editColorText.setText(Utility.getString("editColor", "編輯色彩"));
        editColorText.setTextColor(Color.BLACK);
        editColorText.setTextSize(textViewSize);
        LinearLayout.LayoutParams editColorTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_3.addView(editColorText, editColorTextParams);

        LinearLayout layout_4 = new LinearLayout(context);
        LinearLayout.LayoutParams layout_4Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayout.addView(layout_4, layout_4Params);
          // common color button layout
          LinearLayout commonButtonsLayout = new LinearLayout(context);
          commonButtonsLayout.setOrientation(LinearLayout.VERTICAL);
          layout_4.addView(commonButtonsLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

          GridLayout commonButtonsGridLayout = new GridLayout(context);
          // Swatches sit in a 4-row by 2-column grid, each placed by a (row, column) spec:
          // black/blue, cyan/gray, red/magenta, green/yellow. The right-hand column gets 10 scaled
          // px of left and bottom margin for spacing. setSize later gives all eight fresh params
          // with the same specs.
          commonButtonsGridLayout.setColumnCount(2);
          commonButtonsGridLayout.setRowCount(4);
          commonButtonsLayout.addView(commonButtonsGridLayout);
          commonButton1 = createButton(Color.BLACK);
          commonButton2 = createButton(Color.BLUE);
          GridLayout.LayoutParams commonButton1Params = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(0));
          commonButton1Params.width = (int)(commonButtonWidth*scale[1]);
          commonButton1Params.height = (int)(commonButtonHeight*scale[1]);
          commonButtonsGridLayout.addView(commonButton1, commonButton1Params);
          GridLayout.LayoutParams commonButton2Params = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(1));
          commonButton2Params.leftMargin = (int)(10*scale[1]);
          commonButton2Params.bottomMargin = (int)(10*scale[1]);
          commonButton2Params.width = (int)(commonButtonWidth*scale[1]);
          commonButton2Params.height = (int)(commonButtonHeight*scale[1]);
          commonButtonsGridLayout.addView(commonButton2, commonButton2Params);
          commonButton3 = createButton(Color.CYAN);
          commonButton4 = createButton(Color.GRAY);
          GridLayout.LayoutParams commonButton3Params = new GridLayout.LayoutParams(GridLayout.spec(1), GridLayout.spec(0));
          commonButton3Params.width = (int)(commonButtonWidth*scale[1]);
          commonButton3Params.height = (int)(commonButtonHeight*scale[1]);
          commonButtonsGridLayout.addView(commonButton3, commonButton3Params);
          GridLayout.LayoutParams commonButton4Params = new GridLayout.LayoutParams(GridLayout.spec(1), GridLayout.spec(1));
          commonButton4Params.leftMargin = (int)(10*scale[1]);
          commonButton4Params.bottomMargin = (int)(10*scale[1]);
          commonButton4Params.width = (int)(commonButtonWidth*scale[1]);
          commonButton4Params.height = (int)(commonButtonHeight*scale[1]);
          commonButtonsGridLayout.addView(commonButton4, commonButton4Params);
          commonButton5 = createButton(Color.RED);
          commonButton6 = createButton(Color.MAGENTA);
          GridLayout.LayoutParams commonButton5Params = new GridLayout.LayoutParams(GridLayout.spec(2), GridLayout.spec(0));
          commonButton5Params.width = (int)(commonButtonWidth*scale[1]);
          commonButton5Params.height = (int)(commonButtonHeight*scale[1]);
          commonButtonsGridLayout.addView(commonButton5, commonButton5Params);
          GridLayout.LayoutParams commonButton6Params = new GridLayout.LayoutParams(GridLayout.spec(2), GridLayout.spec(1));
          commonButton6Params.leftMargin = (int)(10*scale[1]);
          commonButton6Params.bottomMargin = (int)(10*scale[1]);
          commonButton6Params.width = (int)(commonButtonWidth*scale[1]);
          commonButton6Params.height = (int)(commonButtonHeight*scale[1]);
          commonButtonsGridLayout.addView(commonButton6, commonButton6Params);
          commonButton7 = createButton(Color.GREEN);
          commonButton8 = createButton(Color.YELLOW);
          GridLayout.LayoutParams commonButton7Params = new GridLayout.LayoutParams(GridLayout.spec(3), GridLayout.spec(0));
          commonButtonsGridLayout.addView(commonButton7, commonButton7Params);
          commonButton7Params.width = (int)(commonButtonWidth*scale[1]);
          commonButton7Params.height = (int)(commonButtonHeight*scale[1]);
          GridLayout.LayoutParams commonButton8Params = new GridLayout.LayoutParams(GridLayout.spec(3), GridLayout.spec(1));
          commonButton8Params.leftMargin = (int)(10*scale[1]);
          commonButton8Params.bottomMargin = (int)(10*scale[1]);
          commonButton8Params.width = (int)(commonButtonWidth*scale[1]);
          commonButton8Params.height = (int)(commonButtonHeight*scale[1]);
          commonButtonsGridLayout.addView(commonButton8, commonButton8Params);

        editObjectLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams editObjectLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_4.addView(editObjectLayout, editObjectLayoutParams);

          // Unscaled 350×350 container params. setSize removes this picker and adds a new one with
          // scaled params.
          RelativeLayout.LayoutParams paintViewLayoutParams = new RelativeLayout.LayoutParams(350, 350);

          // The picker reports choices through mListener into currentColor. setSize replaces this
          // instance with a new one, so any setup done on colorPickerView must also be done there.
          colorPickerView = new ColorPickerView(context, (int)(colorPickerViewWidth*scale[1]), (int)(colorPickerViewHeight*scale[1]), true);
          colorPickerView.mListener = mListener;
          editObjectLayout.addView(colorPickerView, paintViewLayoutParams);


        colorWordAndcolorEditLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layout_7Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        colorWordAndcolorEditLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The RGB label and hex field go under the swatch grid inside commonButtonsLayout, not
        // directly in contentLayout.
        commonButtonsLayout.addView(colorWordAndcolorEditLayout, layout_7Params);

          colorWordText = new TextView(context);
          colorWordText.setTextColor(Color.BLACK);
          colorWordText.setTextSize(textViewSize);
          colorWordText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
          colorWordText.setText(Utility.getString("rgbColorCode", "RGB"));
          LinearLayout.LayoutParams colorWordTextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
          colorWordAndcolorEditLayout.addView(colorWordText, colorWordTextParams);

          colorEditText =  new CustomEditText(context);
          colorEditText.setTextColor(Color.BLACK);
          colorEditText.setTextSize(textViewSize);
          colorEditText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
          // The text is set before the TextWatcher is attached, so filling in the starting value
          // does not run colorEditWatcher's parse.
          colorEditText.setText(colorStr);
          colorEditText.addTextChangedListener(colorEditWatcher);
          colorEditText.setOnEditorActionListener(onEditorActionListener);
          LinearLayout.LayoutParams colorEditTextParams = new LinearLayout.LayoutParams((int)(colorEditTextWidth*scale[1]), (int)(colorEditTextHeight*scale[1]));
          colorEditTextParams.weight = weight;
          colorWordAndcolorEditLayout.addView(colorEditText, colorEditTextParams);

            brushTypeTextView = new TextView(context);
            brushTypeTextView.setText(Utility.getString("brushType", "形狀"));
            brushTypeTextView.setTextSize(textViewSize);
            brushTypeTextView.setTextColor(Color.BLACK);


            // Each shape button loads its icon from App/paletteType/<name>.png in the assets. A
            // click highlights that button, clears the other three, and writes the shape name
            // straight into drawPaint.type. Color and size, by contrast, wait for OK.
            arbitrarilyButton = new TypeSelectionView(context, "App" + File.separator + "paletteType" + File.separator + "arbitrarily.png");
            arbitrarilyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    arbitrarilyButton.setIsSelected(true);
                    lineButton.setIsSelected(false);
                    circleButton.setIsSelected(false);
                    rectButton.setIsSelected(false);
                    Main.controller.drawPaint.type = "arbitrarily";
                }
            });

            lineButton = new TypeSelectionView(context, "App" + File.separator + "paletteType" + File.separator + "line.png");
            lineButton.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    arbitrarilyButton.setIsSelected(false);
                    lineButton.setIsSelected(true);
                    circleButton.setIsSelected(false);
                    rectButton.setIsSelected(false);
                    Main.controller.drawPaint.type = "line";
                }
            });

            circleButton = new TypeSelectionView(context, "App" + File.separator + "paletteType" + File.separator + "circle.png");
            circleButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    arbitrarilyButton.setIsSelected(false);
                    lineButton.setIsSelected(false);
                    circleButton.setIsSelected(true);
                    rectButton.setIsSelected(false);
                    Main.controller.drawPaint.type = "circle";
                }
            });

            rectButton = new TypeSelectionView(context, "App" + File.separator + "paletteType" + File.separator + "rect.png");
            rectButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    arbitrarilyButton.setIsSelected(false);
                    lineButton.setIsSelected(false);
                    circleButton.setIsSelected(false);
                    rectButton.setIsSelected(true);
                    Main.controller.drawPaint.type = "rect";
                }
            });

            LinearLayout layout_9_ = new LinearLayout(context);
            layout_9_.setOrientation(LinearLayout.HORIZONTAL);
            layout_9_.addView(brushTypeTextView);
            layout_9_.addView(arbitrarilyButton);
            layout_9_.addView(lineButton);
            layout_9_.addView(circleButton);
            layout_9_.addView(rectButton);

            // The first highlight follows the current drawPaint.type. A value other than the four
            // names leaves no button highlighted. equals is called on type, so type must not be
            // null here.
            if(Main.controller.drawPaint.type.equals("arbitrarily")) {
                arbitrarilyButton.setIsSelected(true);
            } else if(Main.controller.drawPaint.type.equals("line")) {
                lineButton.setIsSelected(true);
            } else if(Main.controller.drawPaint.type.equals("circle")) {
                circleButton.setIsSelected(true);
            } else if(Main.controller.drawPaint.type.equals("rect")) {
                rectButton.setIsSelected(true);
            }

            // The shape row is attached only outside meeting-hub mode. The buttons are still
            // created and still sized by setSize either way.
            if(!Config.isMeetingHub) {
                contentLayout.addView(layout_9_);
            }

        buttonLayout = new LinearLayout(context);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentLayout.addView(buttonLayout, buttonLayoutParams);

        // The buttons start with a parent size of 1×1. They get the dialog's real dimensions
        // below, once calculateNonScaledSize has run.
        okBtn = new BlackTextButton(context, Utility.getString("okMsg", "確定"));
        okBtn.setParentSize(1, 1);
        okBtn.setParentBoundedSize(-1, -1);
        okBtn.setButtonWidth(buttonWidth);
        okBtn.setOnClickListener(okBtnListener);
        buttonLayout.addView(okBtn);
        cancelBtn = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
        cancelBtn.setParentSize(1, 1);
        cancelBtn.setParentBoundedSize(-1, -1);
        cancelBtn.setButtonWidth(buttonWidth);
        cancelBtn.setOnClickListener(cancelBtnListener);
        buttonLayout.addView(cancelBtn);

        // Must run before getDialogWidth and getDialogHeight are read, both here for the buttons
        // and in setSize for its scale factors.
        dialogView.calculateNonScaledSize();
        okBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
        cancelBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());

        setSize();
    }

    /**
     * Recomputes every child's size from the dialog's dimensions. Index 0 of scaledRatioOfView
     * scales text and index 1 scales widths, heights and margins. It replaces each view's
     * LayoutParams rather than editing them, and it needs every field created by build, so it
     * cannot run before build.
     */
    public void setSize() {
        float textSizeScale = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), dialogView.getDialogHeight(), -1, -1)[0];
        float parentScale = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), dialogView.getDialogHeight(), -1, -1)[1];

        LinearLayout.LayoutParams paintViewParams = new LinearLayout.LayoutParams((int)(immediateViewParamsWidth*parentScale), 40);
        immediatePaintView.setLayoutParams(paintViewParams);

        LinearLayout.LayoutParams fontSizeTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fontSizeText.setTextSize(textViewSize*textSizeScale);
        fontSizeTextParams.weight = weight;
        fontSizeTextParams.rightMargin = (int)(10*parentScale);
        fontSizeText.setLayoutParams(fontSizeTextParams);

        LinearLayout.LayoutParams fontAlphaTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fontAlphaText.setTextSize(textViewSize*textSizeScale);
        fontAlphaTextParams.weight = weight;
        fontAlphaTextParams.leftMargin = (int)(10*parentScale);
        fontAlphaText.setLayoutParams(fontAlphaTextParams);

        LinearLayout.LayoutParams fontSizeBarParams = new LinearLayout.LayoutParams((int)(seekBarWidth*parentScale), (int)(seekBarHeight*parentScale));
        fontSizeBarParams.weight = weight;
        fontSizeBarParams.rightMargin = (int)(10*parentScale);
        fontSizeBar.setLayoutParams(fontSizeBarParams);

        LinearLayout.LayoutParams fontAlphaBarParams = new LinearLayout.LayoutParams((int)(seekBarWidth*parentScale), (int)(seekBarHeight*parentScale));
        fontAlphaBarParams.weight = weight;
        fontAlphaBarParams.leftMargin = (int)(10*parentScale);
        fontAlphaBar.setLayoutParams(fontAlphaBarParams);

        brushTypeTextView.setTextSize(textViewSize*textSizeScale);
        // One shared 40×40 scaled params object with a 10 px left margin serves all four shape
        // buttons. Each button's setSize reads its own params, so setLayoutParams must come before
        // it.
        LinearLayout.LayoutParams circleParams = new LinearLayout.LayoutParams((int)(40*parentScale), (int)(40*parentScale));
        circleParams.leftMargin = (int)(10*parentScale);
        arbitrarilyButton.setLayoutParams(circleParams);
        arbitrarilyButton.setSize();
        lineButton.setLayoutParams(circleParams);
        lineButton.setSize();
        rectButton.setLayoutParams(circleParams);
        rectButton.setSize();
        circleButton.setLayoutParams(circleParams);
        circleButton.setSize();

        LinearLayout.LayoutParams commonColorTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        commonColorText.setTextSize(textViewSize*textSizeScale);
        commonColorTextParams.weight = weight;
        commonColorTextParams.rightMargin = (int)(10*parentScale);
        commonColorText.setLayoutParams(commonColorTextParams);

        LinearLayout.LayoutParams editColorTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        editColorText.setTextSize(textViewSize*textSizeScale);
        editColorTextParams.weight = weight;
        editColorTextParams.leftMargin = (int)(10*parentScale);
        editColorText.setLayoutParams(editColorTextParams);

        // The grid specs must match those used in build, or swatches would move on resize; sizes
        // and margins follow the same scheme as in build.
        GridLayout.LayoutParams commonWordTextWeightParams1 = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(0));
        commonWordTextWeightParams1.width = (int)(commonButtonWidth*parentScale);
        commonWordTextWeightParams1.height = (int)(commonButtonHeight*parentScale);
        commonButton1.setLayoutParams(commonWordTextWeightParams1);

        GridLayout.LayoutParams commonWordTextWeightParams2 = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(1));
        commonWordTextWeightParams2.width = (int)(commonButtonWidth*parentScale);
        commonWordTextWeightParams2.height = (int)(commonButtonHeight*parentScale);
        commonWordTextWeightParams2.leftMargin = (int)(10*parentScale);
        commonWordTextWeightParams2.bottomMargin = (int)(10*parentScale);
        commonButton2.setLayoutParams(commonWordTextWeightParams2);

        GridLayout.LayoutParams commonWordTextWeightParams3 = new GridLayout.LayoutParams(GridLayout.spec(1), GridLayout.spec(0));
        commonWordTextWeightParams3.width = (int)(commonButtonWidth*parentScale);
        commonWordTextWeightParams3.height = (int)(commonButtonHeight*parentScale);
        commonButton3.setLayoutParams(commonWordTextWeightParams3);

        GridLayout.LayoutParams commonWordTextWeightParams4 = new GridLayout.LayoutParams(GridLayout.spec(1), GridLayout.spec(1));
        commonWordTextWeightParams4.width = (int)(commonButtonWidth*parentScale);
        commonWordTextWeightParams4.height = (int)(commonButtonHeight*parentScale);
        commonWordTextWeightParams4.leftMargin = (int)(10*parentScale);
        commonWordTextWeightParams4.bottomMargin = (int)(10*parentScale);
        commonButton4.setLayoutParams(commonWordTextWeightParams4);

        GridLayout.LayoutParams commonWordTextWeightParams5 = new GridLayout.LayoutParams(GridLayout.spec(2), GridLayout.spec(0));
        commonWordTextWeightParams5.width = (int)(commonButtonWidth*parentScale);
        commonWordTextWeightParams5.height = (int)(commonButtonHeight*parentScale);
        commonButton5.setLayoutParams(commonWordTextWeightParams5);

        GridLayout.LayoutParams commonWordTextWeightParams6 = new GridLayout.LayoutParams(GridLayout.spec(2), GridLayout.spec(1));
        commonWordTextWeightParams6.width = (int)(commonButtonWidth*parentScale);
        commonWordTextWeightParams6.height = (int)(commonButtonHeight*parentScale);
        commonWordTextWeightParams6.leftMargin = (int)(10*parentScale);
        commonWordTextWeightParams6.bottomMargin = (int)(10*parentScale);
        commonButton6.setLayoutParams(commonWordTextWeightParams6);

        GridLayout.LayoutParams commonWordTextWeightParams7 = new GridLayout.LayoutParams(GridLayout.spec(3), GridLayout.spec(0));
        commonWordTextWeightParams7.width = (int)(commonButtonWidth*parentScale);
        commonWordTextWeightParams7.height = (int)(commonButtonHeight*parentScale);
        commonButton7.setLayoutParams(commonWordTextWeightParams7);

        GridLayout.LayoutParams commonWordTextWeightParams8 = new GridLayout.LayoutParams(GridLayout.spec(3), GridLayout.spec(1));
        commonWordTextWeightParams8.width = (int)(commonButtonWidth*parentScale);
        commonWordTextWeightParams8.height = (int)(commonButtonHeight*parentScale);
        commonWordTextWeightParams8.leftMargin = (int)(10*parentScale);
        commonWordTextWeightParams8.bottomMargin = (int)(10*parentScale);
        commonButton8.setLayoutParams(commonWordTextWeightParams8);

        // The old picker is removed and a new one is built at the current scale inside a 550×350
        // scaled container with a 5 px top margin. mListener must be attached again because this
        // is a new instance.
        editObjectLayout.removeAllViews();
        RelativeLayout.LayoutParams paintViewLayoutParams = new RelativeLayout.LayoutParams((int)(550*parentScale), (int)(350*parentScale));
        paintViewLayoutParams.topMargin = (int)(5*parentScale);
        colorPickerView = new ColorPickerView(context, (int)(colorPickerViewWidth*parentScale), (int)(colorPickerViewHeight*parentScale), true);
        colorPickerView.mListener = mListener;
        editObjectLayout.addView(colorPickerView, paintViewLayoutParams);

        LinearLayout.LayoutParams colorWordAndcolorEditLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        colorWordAndcolorEditLayoutParams.topMargin = (int)(20*parentScale);
        colorWordAndcolorEditLayout.setLayoutParams(colorWordAndcolorEditLayoutParams);

        // The label shrinks to wrap its text here, whereas build gave it MATCH_PARENT width.
        LinearLayout.LayoutParams colorWordTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        colorWordText.setTextSize(textViewSize*textSizeScale);
        colorWordText.setLayoutParams(colorWordTextParams);

        LinearLayout.LayoutParams colorEditTextParams = new LinearLayout.LayoutParams((int)(colorEditTextWidth*parentScale), (int)(colorEditTextHeight*parentScale));
        colorEditText.setTextSize(textViewSize*textSizeScale);
        colorEditText.setLayoutParams(colorEditTextParams);

        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.topMargin = (int)(10*parentScale);
        buttonLayout.setLayoutParams(buttonLayoutParams);

        // The buttons and then the dialog itself resize last, after their children's params are in
        // place.
        okBtn.setSize();
        cancelBtn.setSize();

        dialogView.setSize();
    }

    /**
     * Creates a rounded color swatch. The eight radii are the x and y radius for each of the four
     * corners, all 10 px. The tag stores the swatch color for the click handler. A click combines
     * currentAlpha with the tag's RGB. For example, alpha 128 with Color.RED gives 0x80FF0000,
     * shown as "80FF0000". setText then fires colorEditWatcher, which parses that same value back
     * into currentColor.
     */
    private Button createButton(int color) {
       Button button = new Button(context);
       float[] f = new float[] {10, 10, 10, 10, 10, 10, 10, 10};
       RoundRectShape r = new RoundRectShape(f, null, null);
       ShapeDrawable drawable = new ShapeDrawable(r);
       drawable.getPaint().setColor(color);
       button.setBackgroundDrawable(drawable);
       button.setTag(color);
       button.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
              int color = (Integer)v.getTag();
              currentColor = getColorInteger(currentAlpha, color);
              updatePaintView();
              colorEditText.setText(Integer.toHexString(currentColor).toUpperCase());
          }
       });
       button.setPadding(1, 1, 1, 1);
       return button;
    }

    /**
     * Keeps the red, green and blue of rgb and replaces its alpha with a. For example, a=64 and
     * rgb=0xFF00FF00 give 0x4000FF00. a is expected in 0–255.
     */
    private int getColorInteger(int a, int rgb) {
       return Color.argb(a, Color.red(rgb), Color.green(rgb), Color.blue(rgb));
    }

    /**
     * Pushes only the color; stroke width reaches the preview through fontSizeBarListener.
     */
    private void updatePaintView() {
        immediatePaintView.setPaintColor(this.currentColor);
    }

    /**
     * Commits the working color and size to drawPaint, hides the palette, and marks the draw color
     * as user-defined. If the controller is not already in draw mode, it calls the toolbar's Draw
     * click handler with drawButton_red as the clicked view, which switches into drawing with the
     * new pen.
     */
    OnClickListener okBtnListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.drawPaint.color = currentColor;
            Main.controller.drawPaint.fontSize = currentFontSize;
            Main.controller.paletteView.setVisibility(GONE);
            Main.controller.drawColor = GlobalSetting.DrawColor.userDefined;
            if(Main.controller.currentTouchState != GlobalSetting.CurrentTouchState.draw) {
                Main.controller.toolBarButtonClickFunction.Draw.onClick(Main.controller.buttonController.drawButton_red);
            }
        }
    };

    /**
     * Hides the palette without copying currentColor or currentFontSize to drawPaint. A
     * drawPaint.type already set by a shape button stays as it is.
     */
    OnClickListener cancelBtnListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Main.controller.paletteView.setVisibility(GONE);
        }
    };

    /**
     * Progress 0–80 goes straight to the preview stroke width and to currentFontSize. fromUser is
     * ignored, so changes made by code are applied too.
     */
    SeekBar.OnSeekBarChangeListener fontSizeBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            immediatePaintView.setStrokeWidth(progress);
            currentFontSize = progress;
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Runs after every change to the hex field, including setText calls from swatches, the picker
     * and the alpha slider. A leading "#" is added when missing, then Color.parseColor accepts
     * #RRGGBB as opaque or #AARRGGBB. For example, "FF0000" becomes 0xFFFF0000. Text that does not
     * parse, such as a partly typed "FF00", throws. The exception is logged and currentColor keeps
     * its last value. The watcher never updates currentAlpha or the alpha slider.
     */
    TextWatcher colorEditWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            try {
                String colorStr = colorEditText.getText().toString();
                if(colorStr.indexOf("#") != 0) colorStr = "#" + colorStr;
                currentColor = Color.parseColor(colorStr);
                DebugMessage.informationLog(DEV, "afterTextChanged", "RGB color=" + currentColor);
                updatePaintView();
            } catch (Exception ex) {
                DebugMessage.errorLog(DEV, "afterTextChanged", "Exception = " + ex.toString());
            }
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Any editor action from the hex field, such as Done or Enter, clears its focus and hides the
     * soft keyboard.
     */
    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            colorEditText.clearFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(colorEditText.getWindowToken(), 0);

            return true; // 已消耗
        }
    };

    /**
     * Slider progress becomes the alpha of currentColor while its RGB is kept. Progress 0 is
     * raised to 1, so alpha never drops below 1. For example, progress 128 on 0xFF0000FF gives
     * 0x800000FF, and the field shows "800000FF", which the watcher parses again.
     */
    SeekBar.OnSeekBarChangeListener fontAlphaBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            currentAlpha = progress;
            if(currentAlpha <= 0) {
                currentAlpha = 1;
            }
            currentColor = getColorInteger(currentAlpha, currentColor);
            updatePaintView();
            colorEditText.setText(Integer.toHexString(currentColor).toUpperCase());
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Handles colors chosen in the picker the same way as a swatch click: the picker gives the
     * RGB, currentAlpha gives the alpha, and the preview and hex field are refreshed.
     */
    ColorPickerDialog.OnColorChangedListener mListener = new ColorPickerDialog.OnColorChangedListener() {
          @Override
          public void colorChanged(int color) {
              currentColor = getColorInteger(currentAlpha, color);
              updatePaintView();
              colorEditText.setText(Integer.toHexString(currentColor).toUpperCase());
          }
    };

    /**
     * A shape button: a black base view, a white or yellow backdrop, and the icon drawn over the
     * backdrop. The backdrop is inset by setSize, so the black base shows as a thin border.
     * Selection is shown only by the backdrop color.
     */
    private class TypeSelectionView extends RelativeLayout {
        private View colorBg = null;
        private View iconView = null;

        public TypeSelectionView(Context context, String bitmapPath) {
            super(context);
            this.setBackgroundColor(Color.BLACK);

            colorBg = new View(context);
            colorBg.setBackgroundColor(Color.WHITE);
            this.addView(colorBg);

            iconView = new View(context);
            BitmapDrawable bd = new BitmapDrawable(null, LoadAssetsImage.loadBitmap(bitmapPath));
            iconView.setBackground(bd);
            this.addView(iconView);
        }

        /**
         * Reads this view's LinearLayout params, so setLayoutParams must be called with
         * LinearLayout.LayoutParams first. The backdrop and icon are made 2 scaled px smaller and
         * centered, leaving about 1 px of black on each side. For example, at scale 1 a 40×40
         * button gets a 38×38 backdrop. It reads dialogView, so it must run after build has
         * created the dialog.
         */
        private void setSize() {
            float scale = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), dialogView.getDialogHeight(), -1, -1)[1];
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.getLayoutParams();
            RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(params.width-(int)(2*scale), params.height-(int)(2*scale));
            viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            colorBg.setLayoutParams(viewParams);
            iconView.setLayoutParams(viewParams);
        }

        /**
         * Yellow backdrop marks the selected shape, white the others. The caller must clear the
         * other buttons itself, as each click handler does.
         */
        private void setIsSelected(boolean isSelected) {
            if(isSelected) {
                colorBg.setBackgroundColor(Color.YELLOW);
            } else {
                colorBg.setBackgroundColor(Color.WHITE);
            }
        }
    }
}
