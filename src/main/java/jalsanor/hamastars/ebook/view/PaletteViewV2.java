/*
 * Builds and runs a pen-settings dialog inside a FrameLayout. It hosts a BasicDialogViewV2 and
 * fills it with pen-type tabs, a live stroke preview, size and transparency seek bars, a 6-by-4
 * grid of preset colors, a hex color field and four drawing-shape toggles. The constructor copies
 * the pen and highlighter settings from Main.controller.drawPaint into working fields. The size,
 * alpha, color and hex controls read and write the working fields of whichever pen type penType
 * names, while the shape toggles write drawPaint.type at once. build creates the views, setSize
 * re-applies scaled sizes, and setPenType loads a pen into the controls. OK copies working values
 * to drawPaint and SharedPreferences; the close button only hides the palette.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

/**
 * Extends FrameLayout so the dialog view can be added filling it in both directions with
 * MATCH_PARENT.
 */
public class PaletteViewV2 extends FrameLayout{
    /**
     * Log tag passed to DebugMessage by the hex color text watcher.
     */
    final String DEV = "PaletteView";

    private Context context;
    /**
     * Recreated on every build call; setSize and TypeSelectionView.setSize read its dialog width
     * and height to compute their scale factors, so it has to exist before either of them runs.
     */
    private BasicDialogViewV2 dialogView = null;

    /**
     * Vertical column inside the dialog's content area; each section of the palette is appended to
     * it top to bottom in the order build creates them.
     */
    private LinearLayout contentLayout;

    //----- paint view----------------------------
    private ImmediatePaintView immediatePaintView;

    //---常用色按鈕
    private ColorButton commonButton1 = null;
    /**
     * The 24 preset swatches are numbered row by row: buttons 1 to 6 fill grid row 0, 7 to 12 row
     * 1, 13 to 18 row 2 and 19 to 24 row 3, each in column (n - 1) mod 6.
     */
    private ColorButton commonButton2 = null;
    private ColorButton commonButton3 = null;
    private ColorButton commonButton4 = null;
    private ColorButton commonButton5 = null;
    private ColorButton commonButton6 = null;
    private ColorButton commonButton7 = null;
    private ColorButton commonButton8 = null;
    private ColorButton commonButton9 = null;
    private ColorButton commonButton10 = null;
    private ColorButton commonButton11 = null;
    private ColorButton commonButton12 = null;
    private ColorButton commonButton13 = null;
    private ColorButton commonButton14 = null;
    private ColorButton commonButton15 = null;
    private ColorButton commonButton16 = null;
    private ColorButton commonButton17 = null;
    private ColorButton commonButton18 = null;
    private ColorButton commonButton19 = null;
    private ColorButton commonButton20 = null;
    private ColorButton commonButton21 = null;
    private ColorButton commonButton22 = null;
    private ColorButton commonButton23 = null;
    private ColorButton commonButton24 = null;

    // ---確定按鈕----
    private BlackTextButton okBtn = null;

    // ---常用色text
    private TextView commonColorText = null;
    private TextView colorWordText = null; // RGB:
    /**
     * Shows the selected pen's color as uppercase hex and, through colorEditWatcher, parses text
     * written into it back into that pen's color.
     */
    private CustomEditText colorEditText = null;
    private LinearLayout colorWordAndcolorEditLayout = null;
    private LinearLayout buttonLayout = null;
    private LinearLayout commonAndEditObjectLayout = null;
    /**
     * Row holding the shape label and the four shape toggles; colorEditWatcher makes it visible
     * for the pen and INVISIBLE for the highlighter.
     */
    private LinearLayout typeSelectionLayout = null;

    // ---筆型切換
    private String penType = "pen"; // pen,highlighter,laserPenInner,laserPenOuter
    /**
     * Horizontal tab strip of pen types; setPenType paints the chosen tab white with black text
     * and every other tab in the strip's grey with teal text.
     */
    private LinearLayout penTypeLayout = null;
    private TextView penButton = null;
    private TextView highlighterButton = null;
    private TextView laserPenInnerButton = null;
    private TextView laserPenOuterButton = null;
    /**
     * Tab size in unscaled units; build and setSize multiply both values by scale[1] before use.
     */
    private int penTypeButtonHeight = 32;
    private int penTypeButtonWidth = 100;

    private TextView brushTypeTextView = null; // 樣式選擇

    private TypeSelectionView arbitrarilyButton = null; // 任意繪圖按鈕
    private TypeSelectionView lineButton = null; // 直線繪圖按鈕
    private TypeSelectionView rectButton = null; // 矩形繪圖按鈕
    private TypeSelectionView circleButton = null; // 圓形繪圖按鈕

    // ---設定數值----
    private float  textViewSize = 20;
    /**
     * Layout weight of 1 given to the labels, seek bars and hex field so siblings in the same row
     * share leftover width evenly.
     */
    private int weight = 1;
    /**
     * These widths and heights are unscaled base sizes multiplied by scale[1] wherever they are
     * used; buttonWidth is the exception and is handed to okBtn.setButtonWidth unchanged.
     */
    private int colorEditTextWidth = 130;
    private int colorEditTextHeight = 40;
    private int commonButtonWidth = 60;
    private int commonButtonHeight = 26;
    private int buttonWidth = 100;


    /**
     * Preview width before scaling; the preview height stays a fixed 40 px in both build and
     * setSize.
     */
    private int immediateViewParamsWidth = 350;
    private int colorPickerViewWidth = 230;
    private int colorPickerViewHeight = 200;
    /**
     * Both seek bars share this unscaled size.
     */
    private int seekBarHeight = 33;
    private int seekBarWidth = 180;



    // ---畫筆尺寸及透明度---
    private TextView fontSizeText = null;
    private TextView fontAlphaText = null;


    private SeekBar fontSizeBar = null; // 書寫字號及透明數值設定
    /**
     * Transparency bar ranging 0 to 255; its listener raises 0 to 1 before storing the value.
     */
    private SeekBar fontAlphaBar = null;
    private ColorPickerView colorPickerView = null;



    // 參數內容
    private int currentColor = Color.BLACK;
    /**
     * Working copies per pen type, changed by the controls and written to drawPaint only when OK
     * is pressed; the current* fields belong to the pen. Each color is a full ARGB int, and the
     * alpha bar and swatch handlers rebuild it from the matching *Alpha field.
     */
    private int currentAlpha = 255;
    private int currentFontSize = 0;
    private int highlighterColor = Color.BLACK;
    private int highlighterAlpha = 255;
    private int highlighterFontSize = 0;
    /**
     * The laser pen values start from these declared defaults on every construction; the
     * constructor does not read them from drawPaint.
     */
    private int laserPenInnerColor = Color.BLACK;
    private int laserPenOuterColor = Color.BLACK;
    private int laserPenInnerAlpha = 255;
    private int laserPenOuterAlpha = 255;
    private int laserPenInnerFontSize = 0;
    private int laserPenOuterFontSize = 0;

    /**
     * Opened once in the constructor with Config.sharedPreferenceName in private mode and used by
     * okBtnListener to save the chosen values.
     */
    SharedPreferences sharedPreferences = null;

    /**
     * Field initializers, including the listener fields declared further down, run before this
     * body, so build can attach them; the body then overwrites the pen and highlighter defaults
     * with drawPaint's values.
     */
    public PaletteViewV2(Context context) {
        super(context);
        this.context = context;


        // Runs before the reads below, so the values copied into the working fields are those
        // drawPaint holds after setDefaultPalettePen.
        Main.controller.drawPaint.setDefaultPalettePen();

        currentColor = Main.controller.drawPaint.color;
        currentFontSize = Main.controller.drawPaint.fontSize;
        // Alpha is derived from the color's top byte rather than read separately; for example a
        // stored color of 0x80FF0000 gives currentAlpha 128.
        currentAlpha = Color.alpha(currentColor);
        highlighterColor = Main.controller.drawPaint.highlighterColor;
        highlighterFontSize = Main.controller.drawPaint.highlighterSize;
        highlighterAlpha = Color.alpha(highlighterColor);
        sharedPreferences = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);

        build();
    }

    /**
     * Builds the whole widget tree from scratch; removeAllViews first drops any previous dialog,
     * so calling build again replaces rather than duplicates it. Sizes set here use a scale for a
     * 1-by-1 parent and are all replaced by setSize near the end, which scales against the real
     * dialog size. It finishes with setPenType("pen"), so the pen tab is the one shown after every
     * build.
     */
    public void build(){
        // Provisional scale for a 1-by-1 parent with no bounds; used only until setSize recomputes
        // every dimension from the dialog's size.
        float[] scale = CheckDeviceLayout.scaledRatioOfView(1, 1, -1, -1);

        this.removeAllViews();
        // A fresh dialog for each build; its closeButton is wired to cancelBtnListener near the
        // end of this method.
        dialogView = new BasicDialogViewV2(context);
        dialogView.setTitle(Utility.getString("chooceBrushColor", "選擇畫筆顏色"));
        FrameLayout.LayoutParams dialogViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(dialogView, dialogViewParams);

        //實際置放內容ViewGroup
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // All palette content lives in the dialog's content container, under the title set above.
        dialogView.getContent().addView(contentLayout, contentLayoutParams);




        //----筆型選擇------------------------------------------------------------------------------

        penTypeLayout = new LinearLayout(context);
        penTypeLayout.setOrientation(LinearLayout.HORIZONTAL);
        penTypeLayout.setBackgroundColor(Color.parseColor("#e8e7e1"));
        LinearLayout.LayoutParams penTypeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Scaled gap between the tab strip and the preview below it; setSize sets the same margin
        // again.
        penTypeLayoutParams.bottomMargin =(int) (5*scale[1]);
        contentLayout.addView(penTypeLayout, penTypeLayoutParams);

        penButton = new TextView(context);
        penButton.setText("畫筆");
        penButton.setGravity(Gravity.CENTER);
        penButton.setTextColor(Color.BLACK);
        penButton.setTextSize(textViewSize);
        // Each tab routes through setPenType, which switches the controls over to that pen's
        // stored values.
        penButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setPenType("pen");
            }
        });
        LinearLayout.LayoutParams penButtonParams = new LinearLayout.LayoutParams((int) (penTypeButtonWidth*scale[1]), (int) (penTypeButtonHeight*scale[1]));
        penTypeLayout.addView(penButton, penButtonParams);

        highlighterButton = new TextView(context);
        highlighterButton.setText("螢光筆");
        highlighterButton.setGravity(Gravity.CENTER);
        highlighterButton.setTextColor(Color.BLACK);
        highlighterButton.setTextSize(textViewSize);
        highlighterButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setPenType("highlighter");
            }
        });
        LinearLayout.LayoutParams highlighterButtonParams = new LinearLayout.LayoutParams((int) (penTypeButtonWidth*scale[1]), (int) (penTypeButtonHeight*scale[1]));
        // The highlighter tab is attached only when the main button controller has a highlighter
        // button; the view is still created because setPenType and setSize restyle it either way.
        if(Main.controller.buttonController.highlighterButton!=null) {
            penTypeLayout.addView(highlighterButton, highlighterButtonParams);
        }

        // Both laser tabs are created and given click handlers because setPenType restyles all
        // four tab views on every call, so none of these fields can be null when it runs.
        laserPenInnerButton = new TextView(context);
        laserPenInnerButton.setText("雷射筆內色");
        laserPenInnerButton.setGravity(Gravity.CENTER);
        laserPenInnerButton.setTextColor(Color.BLACK);
        laserPenInnerButton.setTextSize(textViewSize);
        laserPenInnerButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setPenType("laserPenInner");
            }
        });
        LinearLayout.LayoutParams laserPenInnerButtonParams = new LinearLayout.LayoutParams((int) (penTypeButtonWidth*scale[1]), (int) (penTypeButtonHeight*scale[1]));

        laserPenOuterButton = new TextView(context);
        laserPenOuterButton.setText("雷射筆外色");
        laserPenOuterButton.setGravity(Gravity.CENTER);
        laserPenOuterButton.setTextColor(Color.BLACK);
        laserPenOuterButton.setTextSize(textViewSize);
        laserPenOuterButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setPenType("laserPenOuter");
            }
        });
        LinearLayout.LayoutParams laserPenOuterButtonParams = new LinearLayout.LayoutParams((int) (penTypeButtonWidth*scale[1]), (int) (penTypeButtonHeight*scale[1]));

        // ---預覽畫筆
        immediatePaintView = new ImmediatePaintView(context);
        // The preview is a fixed 40 px tall, so centerY becomes 20; setSize uses the same 40,
        // keeping the centre line valid.
        LinearLayout.LayoutParams immediateViewParams = new LinearLayout.LayoutParams((int) (immediateViewParamsWidth*scale[1]), 40);
        immediatePaintView.centerY = immediateViewParams.height / 2;
        immediatePaintView.setBackgroundColor(Color.WHITE);
        contentLayout.addView(immediatePaintView, immediateViewParams);
        // Formats the pen color as eight uppercase hex digits AARRGGBB, keeping leading zeros; for
        // example 0x0AFF0000 gives 0AFF0000. The string seeds both the alpha bar and the hex
        // field's first text.
        String str = String.format("%08X", Main.controller.drawPaint.color & 0xFFFFFFFF);
        // The preview starts from drawPaint directly; setPenType later reloads it from the working
        // fields.
        immediatePaintView.setStrokeWidth(Main.controller.drawPaint.fontSize);
        immediatePaintView.setPaintColor(Main.controller.drawPaint.color);

        // ---設定亮度
        LinearLayout fontAlphaLayout = new LinearLayout(context);
        // Label row: the size label on the left and the transparency label on the right, sitting
        // above the two bars in the row below.
        LinearLayout.LayoutParams fontAlphaLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(fontAlphaLayout, fontAlphaLayoutParams);

        fontSizeText = new TextView(context);
        fontSizeText.setText(Utility.getString("brushSize", "畫筆尺寸"));
        fontSizeText.setTextColor(Color.BLACK);
        fontSizeText.setTextSize(textViewSize);
        LinearLayout.LayoutParams fontSizeTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        fontAlphaLayout.addView(fontSizeText, fontSizeTextParams);

        fontAlphaText = new TextView(context);
        fontAlphaText.setText("透明度");
        fontAlphaText.setTextColor(Color.BLACK);
        fontAlphaText.setTextSize(textViewSize);
        LinearLayout.LayoutParams fontAlphaTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        fontAlphaLayout.addView(fontAlphaText, fontAlphaTextParams);

        // ---設定亮度
        LinearLayout fontAlphaBarLayout = new LinearLayout(context);
        // Bar row holding the size bar and the alpha bar side by side, in the same order as the
        // labels above.
        LinearLayout.LayoutParams fontAlphaBarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(fontAlphaBarLayout, fontAlphaBarLayoutParams);

        fontSizeBar = new SeekBar(context);
        // Size runs from 0 to 80; the listener is attached only after setProgress, so setting the
        // starting value here fires no callback.
        fontSizeBar.setMax(80);
        fontSizeBar.setProgress(Main.controller.drawPaint.fontSize);
        fontSizeBar.setOnSeekBarChangeListener(fontSizeBarListener);
        LinearLayout.LayoutParams fontSizeBarParams = new LinearLayout.LayoutParams((int) (seekBarWidth*scale[1]), (int)(seekBarHeight*scale[1]));
        fontAlphaBarLayout.addView(fontSizeBar, fontSizeBarParams);


        fontAlphaBar = new SeekBar(context);
        fontAlphaBar.setMax(255);
        // Takes the first two hex digits of str as alpha: for 80FF0000 the length 8 minus 6 leaves
        // substring(0, 2) = "80", which parses in base 16 to 128.
        fontAlphaBar.setProgress(Integer.parseInt(str.substring(0,str.length() - 6), 16)); // 將十六進制的字符串轉換為十進制的整型數字
        // Re-reads the alpha from the bar; it equals the top byte the constructor already took
        // with Color.alpha.
        currentAlpha = fontAlphaBar.getProgress();
        fontAlphaBar.setOnSeekBarChangeListener(fontAlphaBarListener);
        LinearLayout.LayoutParams fontAlphaBarParams = new LinearLayout.LayoutParams((int) (seekBarWidth*scale[1]), (int)(seekBarHeight*scale[1]));
        fontAlphaBarLayout.addView(fontAlphaBar, fontAlphaBarParams);


        // ---常用色---
        LinearLayout commonButtonLayout = new LinearLayout(context);
        LinearLayout.LayoutParams commonButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Heading row for the swatch grid; the grid itself goes into commonAndEditObjectLayout
        // below.
        contentLayout.addView(commonButtonLayout, commonButtonLayoutParams);

        commonColorText = new TextView(context);
        commonColorText.setText(Utility.getString("commonColor", "常用色彩"));
        commonColorText.setTextColor(Color.BLACK);
        commonColorText.setTextSize(textViewSize);
        LinearLayout.LayoutParams commonColorTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        commonButtonLayout.addView(commonColorText, commonColorTextParams);

        // Vertical block grouping the swatch grid and the hex row so both share one fixed width.
        commonAndEditObjectLayout = new LinearLayout(context);
        commonAndEditObjectLayout.setOrientation(LinearLayout.VERTICAL);

        // Fixed width of 410 unscaled units for the swatch grid and hex row; setSize applies the
        // same width again with its own scale.
        LinearLayout.LayoutParams commonAndEditObjectLayoutParams = new LinearLayout.LayoutParams((int) (410*scale[1]),LayoutParams.WRAP_CONTENT);
        contentLayout.addView(commonAndEditObjectLayout, commonAndEditObjectLayoutParams);

        // Six columns by four rows; each swatch is placed explicitly with GridLayout.spec(row) and
        // GridLayout.spec(column).
        GridLayout colorButtonsLayout = new GridLayout(context);
        colorButtonsLayout.setColumnCount(6);
        colorButtonsLayout.setRowCount(4);
        commonAndEditObjectLayout.addView(colorButtonsLayout);

        // ---黑、藍色系---
        commonButton1 = createButton(Color.parseColor("#171616"));
        commonButton2 = createButton(Color.parseColor("#1e497c"));
        commonButton3 = createButton(Color.parseColor("#bf0100"));
        commonButton4 = createButton(Color.parseColor("#7e6100"));
        commonButton5 = createButton(Color.parseColor("#4c6125"));
        commonButton6 = createButton(Color.parseColor("#70319f"));

        // Column 0 gets no margins. Every other cell gets a scaled left margin of 10 as the gap
        // between swatches and a bottom margin of 10 as the row gap. The other five cells in each
        // row therefore set the spacing for the column-0 swatch as well.
        GridLayout.LayoutParams commonButton1Params = new GridLayout.LayoutParams(GridLayout.spec(0),
                GridLayout.spec(0));
        commonButton1Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton1Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton1, commonButton1Params);

        GridLayout.LayoutParams commonButton2Params = new GridLayout.LayoutParams(GridLayout.spec(0),
                GridLayout.spec(1));
        commonButton2Params.leftMargin = (int) (10*scale[1]);
        commonButton2Params.bottomMargin = (int) (10*scale[1]);
        commonButton2Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton2Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton2, commonButton2Params);

        GridLayout.LayoutParams commonButton3Params = new GridLayout.LayoutParams(GridLayout.spec(0),
                GridLayout.spec(2));
        commonButton3Params.leftMargin = (int) (10*scale[1]);
        commonButton3Params.bottomMargin = (int) (10*scale[1]);
        commonButton3Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton3Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton3, commonButton3Params);

        GridLayout.LayoutParams commonButton4Params = new GridLayout.LayoutParams(GridLayout.spec(0),
                GridLayout.spec(3));
        commonButton4Params.leftMargin = (int) (10*scale[1]);
        commonButton4Params.bottomMargin = (int) (10*scale[1]);
        commonButton4Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton4Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton4, commonButton4Params);

        GridLayout.LayoutParams commonButton5Params = new GridLayout.LayoutParams(GridLayout.spec(0),
                GridLayout.spec(4));
        commonButton5Params.leftMargin = (int) (10*scale[1]);
        commonButton5Params.bottomMargin = (int) (10*scale[1]);
        commonButton5Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton5Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton5, commonButton5Params);

        GridLayout.LayoutParams commonButton6Params = new GridLayout.LayoutParams(GridLayout.spec(0),
                GridLayout.spec(5));
        commonButton6Params.leftMargin = (int) (10*scale[1]);
        commonButton6Params.bottomMargin = (int) (10*scale[1]);
        commonButton6Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton6Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton6, commonButton6Params);

        // ---灰，橙，綠，紫等色系---
        commonButton7 = createButton(Color.parseColor("#7f7f7f"));
        commonButton8 = createButton(Color.parseColor("#0071c0"));
        commonButton9 = createButton(Color.parseColor("#fe0100"));
        commonButton10 = createButton(Color.parseColor("#bf9200"));
        commonButton11 = createButton(Color.parseColor("#00b150"));
        commonButton12 = createButton(Color.parseColor("#80377c"));

        GridLayout.LayoutParams commonButton7Params = new GridLayout.LayoutParams(GridLayout.spec(1),
                GridLayout.spec(0));
        commonButton7Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton7Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton7, commonButton7Params);

        GridLayout.LayoutParams commonButton8Params = new GridLayout.LayoutParams(GridLayout.spec(1),
                GridLayout.spec(1));
        commonButton8Params.leftMargin = (int) (10*scale[1]);
        commonButton8Params.bottomMargin = (int) (10*scale[1]);
        commonButton8Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton8Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton8, commonButton8Params);

        GridLayout.LayoutParams commonButton9Params = new GridLayout.LayoutParams(GridLayout.spec(1),
                GridLayout.spec(2));
        commonButton9Params.leftMargin = (int) (10*scale[1]);
        commonButton9Params.bottomMargin = (int) (10*scale[1]);
        commonButton9Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton9Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton9, commonButton9Params);

        GridLayout.LayoutParams commonButton10Params = new GridLayout.LayoutParams(GridLayout.spec(1),
                GridLayout.spec(3));
        commonButton10Params.leftMargin = (int) (10*scale[1]);
        commonButton10Params.bottomMargin = (int) (10*scale[1]);
        commonButton10Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton10Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton10, commonButton10Params);

        GridLayout.LayoutParams commonButton11Params = new GridLayout.LayoutParams(GridLayout.spec(1),
                GridLayout.spec(4));
        commonButton11Params.leftMargin = (int) (10*scale[1]);
        commonButton11Params.bottomMargin = (int) (10*scale[1]);
        commonButton11Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton11Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton11, commonButton11Params);

        GridLayout.LayoutParams commonButton12Params = new GridLayout.LayoutParams(GridLayout.spec(1),
                GridLayout.spec(5));
        commonButton12Params.leftMargin = (int) (10*scale[1]);
        commonButton12Params.bottomMargin = (int) (10*scale[1]);
        commonButton12Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton12Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton12, commonButton12Params);

        // ---各色系的淺色---
        commonButton13 = createButton(Color.parseColor("#d8d8d8"));
        commonButton14= createButton(Color.parseColor("#528ed3"));
        commonButton15 = createButton(Color.parseColor("#e16e07"));
        commonButton16 = createButton(Color.parseColor("#fedb65"));
        commonButton17= createButton(Color.parseColor("#91d151"));
        commonButton18 = createButton(Color.parseColor("#d08ec9"));

        GridLayout.LayoutParams commonButton13Params = new GridLayout.LayoutParams(GridLayout.spec(2),
                GridLayout.spec(0));
        commonButton13Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton13Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton13, commonButton13Params);

        GridLayout.LayoutParams commonButton14Params = new GridLayout.LayoutParams(GridLayout.spec(2),
                GridLayout.spec(1));
        commonButton14Params.leftMargin = (int) (10*scale[1]);
        commonButton14Params.bottomMargin = (int) (10*scale[1]);
        commonButton14Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton14Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton14, commonButton14Params);

        GridLayout.LayoutParams commonButton15Params = new GridLayout.LayoutParams(GridLayout.spec(2),
                GridLayout.spec(2));
        commonButton15Params.leftMargin = (int) (10*scale[1]);
        commonButton15Params.bottomMargin = (int) (10*scale[1]);
        commonButton15Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton15Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton15, commonButton15Params);

        GridLayout.LayoutParams commonButton16Params = new GridLayout.LayoutParams(GridLayout.spec(2),
                GridLayout.spec(3));
        commonButton16Params.leftMargin = (int) (10*scale[1]);
        commonButton16Params.bottomMargin = (int) (10*scale[1]);
        commonButton16Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton16Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton16, commonButton16Params);

        GridLayout.LayoutParams commonButton17Params = new GridLayout.LayoutParams(GridLayout.spec(2),
                GridLayout.spec(4));
        commonButton17Params.leftMargin = (int) (10*scale[1]);
        commonButton17Params.bottomMargin = (int) (10*scale[1]);
        commonButton17Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton17Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton17, commonButton17Params);

        GridLayout.LayoutParams commonButton18Params = new GridLayout.LayoutParams(GridLayout.spec(2),
                GridLayout.spec(5));
        commonButton18Params.leftMargin = (int) (10*scale[1]);
        commonButton18Params.bottomMargin = (int) (10*scale[1]);
        commonButton18Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton18Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton18, commonButton18Params);

        // ---各色系的亮色---
        commonButton19 = createButton(Color.parseColor("#ffffff"));
        commonButton20= createButton(Color.parseColor("#bcd8ee"));
        commonButton21 = createButton(Color.parseColor("#f79746"));
        commonButton22 = createButton(Color.parseColor("#ffff00"));
        commonButton23= createButton(Color.parseColor("#c2d79b"));
        commonButton24 = createButton(Color.parseColor("#dfb4da"));

        GridLayout.LayoutParams commonButton19Params = new GridLayout.LayoutParams(GridLayout.spec(3),
                GridLayout.spec(0));
        commonButton19Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton19Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton19, commonButton19Params);

        GridLayout.LayoutParams commonButton20Params = new GridLayout.LayoutParams(GridLayout.spec(3),
                GridLayout.spec(1));
        commonButton20Params.leftMargin = (int) (10*scale[1]);
        commonButton20Params.bottomMargin = (int) (10*scale[1]);
        commonButton20Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton20Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton20, commonButton20Params);

        GridLayout.LayoutParams commonButton21Params = new GridLayout.LayoutParams(GridLayout.spec(3),
                GridLayout.spec(2));
        commonButton21Params.leftMargin = (int) (10*scale[1]);
        commonButton21Params.bottomMargin = (int) (10*scale[1]);
        commonButton21Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton21Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton21, commonButton21Params);

        GridLayout.LayoutParams commonButton22Params = new GridLayout.LayoutParams(GridLayout.spec(3),
                GridLayout.spec(3));
        commonButton22Params.leftMargin = (int) (10*scale[1]);
        commonButton22Params.bottomMargin = (int) (10*scale[1]);
        commonButton22Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton22Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton22, commonButton22Params);

        GridLayout.LayoutParams commonButton23Params = new GridLayout.LayoutParams(GridLayout.spec(3),
                GridLayout.spec(4));
        commonButton23Params.leftMargin = (int) (10*scale[1]);
        commonButton23Params.bottomMargin = (int) (10*scale[1]);
        commonButton23Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton23Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton23, commonButton23Params);

        GridLayout.LayoutParams commonButton24Params = new GridLayout.LayoutParams(GridLayout.spec(3),
                GridLayout.spec(5));
        commonButton24Params.leftMargin = (int) (10*scale[1]);
        commonButton24Params.bottomMargin = (int) (10*scale[1]);
        commonButton24Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton24Params.height = (int) (commonButtonHeight*scale[1]);
        colorButtonsLayout.addView(commonButton24, commonButton24Params);


        // 顯示目前所選色筆16進位色碼
        colorWordAndcolorEditLayout = new LinearLayout(context);
        // Row with the RGB label and the hex field, placed under the swatch grid in the same
        // fixed-width block.
        LinearLayout.LayoutParams colorWordAndEditTextLayoutParams = new LinearLayout.LayoutParams((LinearLayout.LayoutParams.MATCH_PARENT), (LinearLayout.LayoutParams.WRAP_CONTENT));
        colorWordAndcolorEditLayout.setGravity(Gravity.CENTER_VERTICAL);
        commonAndEditObjectLayout.addView(colorWordAndcolorEditLayout, colorWordAndEditTextLayoutParams);

        colorWordText = new TextView(context);
        colorWordText.setTextColor(Color.BLACK);
        colorWordText.setTextSize(textViewSize);
        colorWordText.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        colorWordText.setText(Utility.getString("rgbColorCode", "RGB"));
        LinearLayout.LayoutParams colorWordTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        colorWordAndcolorEditLayout.addView(colorWordText, colorWordTextParams);

        colorEditText = new CustomEditText(context);
        colorEditText.setTextColor(Color.BLACK);
        colorEditText.setTextSize(textViewSize);
        colorEditText.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        // The first text is the eight-digit str; the watcher is added only after this, so this
        // setText does not parse back into currentColor.
        colorEditText.setText(str);
        colorEditText.addTextChangedListener(colorEditWatcher);
        // Any editor action, such as the keyboard's done key, closes the keyboard through
        // onEditorActionListener.
        colorEditText.setOnEditorActionListener(onEditorActionListener);
        LinearLayout.LayoutParams colorEditTextParams = new LinearLayout.LayoutParams((int) (colorEditTextWidth*scale[1]), (int) (colorEditTextHeight*scale[1]));
        colorEditTextParams.weight = weight;
        colorWordAndcolorEditLayout.addView(colorEditText, colorEditTextParams);

        brushTypeTextView = new TextView(context); // 樣式選擇
        brushTypeTextView.setText(Utility.getString("brushType", "形狀"));
        brushTypeTextView.setTextSize(textViewSize);
        brushTypeTextView.setTextColor(Color.BLACK);

        // Each shape toggle loads its icon from an assets path built with File.separator, here
        // App/paletteType/arbitrarily.png on Android.
        arbitrarilyButton = new TypeSelectionView(context, "App" + File.separator + "paletteType" + File.separator + "arbitrarily.png"); // 任意繪圖按鍵
        arbitrarilyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four click handlers keep exactly one toggle highlighted and write the shape
                // name straight into drawPaint.type. Unlike color and size, this takes effect
                // without OK and stays when the close button is used.
                arbitrarilyButton.setIsSelected(true);
                lineButton.setIsSelected(false);
                circleButton.setIsSelected(false);
                rectButton.setIsSelected(false);
                Main.controller.drawPaint.type="arbitrarily";
            }
        });
        lineButton = new TypeSelectionView(context, "App" + File.separator + "paletteType" + File.separator + "line.png"); // 直線繪圖按鈕
        lineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arbitrarilyButton.setIsSelected(false);
                lineButton.setIsSelected(true);
                circleButton.setIsSelected(false);
                rectButton.setIsSelected(false);
                Main.controller.drawPaint.type="line";
            }
        });
        circleButton = new TypeSelectionView(context, "App" + File.separator + "paletteType" + File.separator + "circle.png");  // 圓形繪圖按鈕
        circleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arbitrarilyButton.setIsSelected(false);
                lineButton.setIsSelected(false);
                circleButton.setIsSelected(true);
                rectButton.setIsSelected(false);
                Main.controller.drawPaint.type="circle";
            }
        });
        rectButton = new TypeSelectionView(context, "App" + File.separator + "paletteType" + File.separator + "rect.png"); // 矩形繪圖按鈕
        rectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arbitrarilyButton.setIsSelected(false);
                lineButton.setIsSelected(false);
                circleButton.setIsSelected(false);
                rectButton.setIsSelected(true);
                Main.controller.drawPaint.type="rect";
            }
        });


        // Shape row: the label first, then the toggles in the order arbitrary, line, circle, rect.
        typeSelectionLayout = new LinearLayout(context);
        typeSelectionLayout.setOrientation(LinearLayout.HORIZONTAL);
        typeSelectionLayout.addView(brushTypeTextView);
        typeSelectionLayout.addView(arbitrarilyButton);
        typeSelectionLayout.addView(lineButton);
        typeSelectionLayout.addView(circleButton);
        typeSelectionLayout.addView(rectButton);
        // Highlights the toggle matching the current drawPaint.type; a value other than the four
        // names leaves all four unhighlighted.
        if(Main.controller.drawPaint.type.equals("arbitrarily")){
            arbitrarilyButton.setIsSelected(true);
        }else if(Main.controller.drawPaint.type.equals("line")){
            lineButton.setIsSelected(true);
        }else if(Main.controller.drawPaint.type.equals("circle")){
            circleButton.setIsSelected(true);
        }else if(Main.controller.drawPaint.type.equals("rect")){
            rectButton.setIsSelected(true);
        }
        // Added after the hex row, so the shape row sits between the color controls and the OK
        // button.
        contentLayout.addView(typeSelectionLayout);

        // ---确定按钮---
        buttonLayout = new LinearLayout(context);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(buttonLayout, buttonLayoutParams);

        // The label comes from Utility.getString with key okMsg, falling back to the built-in
        // text.
        okBtn = new BlackTextButton(context, Utility.getString("okMsg", "確定"));
        // Parent size starts at 1 by 1 with no bounds, and is reset to the real dialog size
        // further down.
        okBtn.setParentSize(1, 1);
        okBtn.setParentBoundedSize(-1,-1);
        okBtn.setButtonWidth(buttonWidth);
        okBtn.setOnClickListener(okBtnListener);
        buttonLayout.addView(okBtn);

        //設置取消畫面按鈕動作
        dialogView.closeButton.setOnClickListener(cancelBtnListener);

        // ---確認按鈕(end)---
        dialogView.calculateNonScaledSize();
        // The dialog's width and height are read only after calculateNonScaledSize has run; okBtn
        // here and setSize below both scale against them.
        okBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
        setSize();
        // Loads the pen's working values into the preview, bars and hex field; the bar listeners
        // and the hex watcher are all attached by now, so this is the first point at which they
        // fire.
        setPenType("pen");
    }

    /**
     * Re-applies every child's layout params and text size using a scale from the dialog's width
     * and its height plus 30. Dimensions use scale[1] and text sizes use scale[0]. It dereferences
     * every view field, so it can only run after build has created them, and it ends by sizing
     * okBtn and the dialog itself.
     */
    public void setSize() {
        float[] scale = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(),
                dialogView.getDialogHeight() +30 , -1, -1);
        // Computed with the same arguments as scale, so the two arrays hold the same values; text
        // sizes read index 0 from this one.
        float[] scaleWithtextScale = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(),
                dialogView.getDialogHeight() +30 , -1, -1);

        // Same margin as in build, now computed with the dialog-based scale.
        LinearLayout.LayoutParams penTypeLayoutParams = new LinearLayout.LayoutParams((LinearLayout.LayoutParams.MATCH_PARENT), (LinearLayout.LayoutParams.MATCH_PARENT));
        penTypeLayoutParams.bottomMargin =(int) (5*scale[1]);
        penTypeLayout.setLayoutParams(penTypeLayoutParams);

        LinearLayout.LayoutParams penButtonParams = new LinearLayout.LayoutParams((int) (penTypeButtonWidth*scale[1]), (int) (penTypeButtonHeight*scale[1]));
        // penButton and highlighterButton share one LayoutParams object, so both tabs always get
        // the same size.
        penButton.setLayoutParams(penButtonParams);
        highlighterButton.setLayoutParams(penButtonParams);

        // Height stays a fixed 40 px so it matches the centerY of 20 set in build.
        LinearLayout.LayoutParams immediateViewParams = new LinearLayout.LayoutParams((int) (immediateViewParamsWidth*scale[1]), 40);
        immediatePaintView.setLayoutParams(immediateViewParams);

        LinearLayout.LayoutParams fontSizeTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each label's text size is the base 20 times scale[0]; for example scale[0] of 1.2 gives
        // 24.
        fontSizeText.setTextSize(textViewSize * scaleWithtextScale[0]);
        fontSizeTextParams.weight = weight;
        fontSizeTextParams.rightMargin = (int) (10*scale[1]);
        fontSizeText.setLayoutParams(fontSizeTextParams);

        LinearLayout.LayoutParams fontAlphaTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        fontAlphaText.setTextSize(textViewSize * scaleWithtextScale[0]);
        fontAlphaTextParams.weight = weight;
        fontAlphaTextParams.leftMargin = (int) (10*scale[1]);
        fontAlphaText.setLayoutParams(fontAlphaTextParams);

        LinearLayout.LayoutParams fontSizeBarParams = new LinearLayout.LayoutParams((int) (seekBarWidth*scale[1]), (int)(seekBarHeight*scale[1]));
        fontSizeBarParams.weight = weight;
        fontSizeBarParams.rightMargin = (int) (10*scale[1]);
        fontSizeBar.setLayoutParams(fontSizeBarParams);

        LinearLayout.LayoutParams fontAlphaBarParams = new LinearLayout.LayoutParams((int) (seekBarWidth*scale[1]), (int)(seekBarHeight*scale[1]));
        fontAlphaBarParams.weight = weight;
        fontAlphaBarParams.leftMargin = (int) (10*scale[1]);
        fontAlphaBar.setLayoutParams(fontAlphaBarParams);

        brushTypeTextView.setTextSize(textViewSize * scaleWithtextScale[0]);
        // Shape label box of 50 by 40 scaled units with a top margin of 15, beside toggles of 40
        // by 40 with a top margin of 10.
        LinearLayout.LayoutParams brushTypeParams = new LinearLayout.LayoutParams((int) (50 * scale[1]), (int) (40*scale[1]));
        brushTypeParams.topMargin = (int) (15 * scale[1]);
        brushTypeTextView.setLayoutParams(brushTypeParams);

        // One params object serves all four toggles. Each toggle's setSize must follow its
        // setLayoutParams call, because it reads this width and height to size its inner layers.
        LinearLayout.LayoutParams typeSelectoinParams = new LinearLayout.LayoutParams((int) (40*scale[1]), (int) (40*scale[1]));
        typeSelectoinParams.leftMargin = (int) (10 * scale[1]);
        typeSelectoinParams.topMargin = (int) (10 * scale[1]);
        arbitrarilyButton.setLayoutParams(typeSelectoinParams);
        arbitrarilyButton.setSize();
        lineButton.setLayoutParams(typeSelectoinParams);
        lineButton.setSize();
        rectButton.setLayoutParams(typeSelectoinParams);
        rectButton.setSize();
        circleButton.setLayoutParams(typeSelectoinParams);
        circleButton.setSize();

        LinearLayout.LayoutParams commonColorTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        commonColorText.setTextSize(textViewSize * scaleWithtextScale[0]);
        commonColorTextParams.weight = weight;
        commonColorTextParams.rightMargin = (int) (10*scale[1]);
        commonColorText.setLayoutParams(commonColorTextParams);

        // Re-applies the fixed 410-unit width of the swatch and hex block with the dialog-based
        // scale.
        LinearLayout.LayoutParams commonAndEditObjectLayoutParams = new LinearLayout.LayoutParams((int) (410*scale[1]),LayoutParams.WRAP_CONTENT);
        commonAndEditObjectLayout.setLayoutParams(commonAndEditObjectLayoutParams);


        // Same grid cells and margin rule as in build, with column 0 again getting no margins; the
        // row and column specs here must match the ones used when the swatches were added.
        GridLayout.LayoutParams commonButton1Params = new GridLayout.LayoutParams(GridLayout.spec(0),
                GridLayout.spec(0));
        commonButton1Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton1Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton1.setLayoutParams(commonButton1Params);

        GridLayout.LayoutParams commonButton2Params = new GridLayout.LayoutParams(GridLayout.spec(0),
                GridLayout.spec(1));
        commonButton2Params.leftMargin = (int) (10*scale[1]);
        commonButton2Params.bottomMargin = (int) (10*scale[1]);
        commonButton2Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton2Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton2.setLayoutParams(commonButton2Params);

        GridLayout.LayoutParams commonButton3Params = new GridLayout.LayoutParams(GridLayout.spec(0),
                GridLayout.spec(2));
        commonButton3Params.leftMargin = (int) (10*scale[1]);
        commonButton3Params.bottomMargin = (int) (10*scale[1]);
        commonButton3Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton3Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton3.setLayoutParams(commonButton3Params);

        GridLayout.LayoutParams commonButton4Params = new GridLayout.LayoutParams(GridLayout.spec(0),
                GridLayout.spec(3));
        commonButton4Params.leftMargin = (int) (10*scale[1]);
        commonButton4Params.bottomMargin = (int) (10*scale[1]);
        commonButton4Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton4Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton4.setLayoutParams(commonButton4Params);

        GridLayout.LayoutParams commonButton5Params = new GridLayout.LayoutParams(GridLayout.spec(0),
                GridLayout.spec(4));
        commonButton5Params.leftMargin = (int) (10*scale[1]);
        commonButton5Params.bottomMargin = (int) (10*scale[1]);
        commonButton5Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton5Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton5.setLayoutParams(commonButton5Params);

        GridLayout.LayoutParams commonButton6Params = new GridLayout.LayoutParams(GridLayout.spec(0),
                GridLayout.spec(5));
        commonButton6Params.leftMargin = (int) (10*scale[1]);
        commonButton6Params.bottomMargin = (int) (10*scale[1]);
        commonButton6Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton6Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton6.setLayoutParams(commonButton6Params);

        GridLayout.LayoutParams commonButton7Params = new GridLayout.LayoutParams(GridLayout.spec(1),
                GridLayout.spec(0));
        commonButton7Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton7Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton7.setLayoutParams(commonButton7Params);

        GridLayout.LayoutParams commonButton8Params = new GridLayout.LayoutParams(GridLayout.spec(1),
                GridLayout.spec(1));
        commonButton8Params.leftMargin = (int) (10*scale[1]);
        commonButton8Params.bottomMargin = (int) (10*scale[1]);
        commonButton8Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton8Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton8.setLayoutParams(commonButton8Params);

        GridLayout.LayoutParams commonButton9Params = new GridLayout.LayoutParams(GridLayout.spec(1),
                GridLayout.spec(2));
        commonButton9Params.leftMargin = (int) (10*scale[1]);
        commonButton9Params.bottomMargin = (int) (10*scale[1]);
        commonButton9Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton9Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton9.setLayoutParams(commonButton9Params);

        GridLayout.LayoutParams commonButton10Params = new GridLayout.LayoutParams(GridLayout.spec(1),
                GridLayout.spec(3));
        commonButton10Params.leftMargin = (int) (10*scale[1]);
        commonButton10Params.bottomMargin = (int) (10*scale[1]);
        commonButton10Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton10Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton10.setLayoutParams(commonButton10Params);

        GridLayout.LayoutParams commonButton11Params = new GridLayout.LayoutParams(GridLayout.spec(1),
                GridLayout.spec(4));
        commonButton11Params.leftMargin = (int) (10*scale[1]);
        commonButton11Params.bottomMargin = (int) (10*scale[1]);
        commonButton11Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton11Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton11.setLayoutParams(commonButton11Params);

        GridLayout.LayoutParams commonButton12Params = new GridLayout.LayoutParams(GridLayout.spec(1),
                GridLayout.spec(5));
        commonButton12Params.leftMargin = (int) (10*scale[1]);
        commonButton12Params.bottomMargin = (int) (10*scale[1]);
        commonButton12Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton12Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton12.setLayoutParams(commonButton12Params);

        GridLayout.LayoutParams commonButton13Params = new GridLayout.LayoutParams(GridLayout.spec(2),
                GridLayout.spec(0));
        commonButton13Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton13Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton13.setLayoutParams(commonButton13Params);

        GridLayout.LayoutParams commonButton14Params = new GridLayout.LayoutParams(GridLayout.spec(2),
                GridLayout.spec(1));
        commonButton14Params.leftMargin = (int) (10*scale[1]);
        commonButton14Params.bottomMargin = (int) (10*scale[1]);
        commonButton14Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton14Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton14.setLayoutParams(commonButton14Params);

        GridLayout.LayoutParams commonButton15Params = new GridLayout.LayoutParams(GridLayout.spec(2),
                GridLayout.spec(2));
        commonButton15Params.leftMargin = (int) (10*scale[1]);
        commonButton15Params.bottomMargin = (int) (10*scale[1]);
        commonButton15Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton15Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton15.setLayoutParams(commonButton15Params);

        GridLayout.LayoutParams commonButton16Params = new GridLayout.LayoutParams(GridLayout.spec(2),
                GridLayout.spec(3));
        commonButton16Params.leftMargin = (int) (10*scale[1]);
        commonButton16Params.bottomMargin = (int) (10*scale[1]);
        commonButton16Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton16Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton16.setLayoutParams(commonButton16Params);

        GridLayout.LayoutParams commonButton17Params = new GridLayout.LayoutParams(GridLayout.spec(2),
                GridLayout.spec(4));
        commonButton17Params.leftMargin = (int) (10*scale[1]);
        commonButton17Params.bottomMargin = (int) (10*scale[1]);
        commonButton17Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton17Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton17.setLayoutParams(commonButton17Params);

        GridLayout.LayoutParams commonButton18Params = new GridLayout.LayoutParams(GridLayout.spec(2),
                GridLayout.spec(5));
        commonButton18Params.leftMargin = (int) (10*scale[1]);
        commonButton18Params.bottomMargin = (int) (10*scale[1]);
        commonButton18Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton18Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton18.setLayoutParams(commonButton18Params);

        GridLayout.LayoutParams commonButton19Params = new GridLayout.LayoutParams(GridLayout.spec(3),
                GridLayout.spec(0));
        commonButton19Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton19Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton19.setLayoutParams(commonButton19Params);

        GridLayout.LayoutParams commonButton20Params = new GridLayout.LayoutParams(GridLayout.spec(3),
                GridLayout.spec(1));
        commonButton20Params.leftMargin = (int) (10*scale[1]);
        commonButton20Params.bottomMargin = (int) (10*scale[1]);
        commonButton20Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton20Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton20.setLayoutParams(commonButton20Params);

        GridLayout.LayoutParams commonButton21Params = new GridLayout.LayoutParams(GridLayout.spec(3),
                GridLayout.spec(2));
        commonButton21Params.leftMargin = (int) (10*scale[1]);
        commonButton21Params.bottomMargin = (int) (10*scale[1]);
        commonButton21Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton21Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton21.setLayoutParams(commonButton21Params);

        GridLayout.LayoutParams commonButton22Params = new GridLayout.LayoutParams(GridLayout.spec(3),
                GridLayout.spec(3));
        commonButton22Params.leftMargin = (int) (10*scale[1]);
        commonButton22Params.bottomMargin = (int) (10*scale[1]);
        commonButton22Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton22Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton22.setLayoutParams(commonButton22Params);

        GridLayout.LayoutParams commonButton23Params = new GridLayout.LayoutParams(GridLayout.spec(3),
                GridLayout.spec(4));
        commonButton23Params.leftMargin = (int) (10*scale[1]);
        commonButton23Params.bottomMargin = (int) (10*scale[1]);
        commonButton23Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton23Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton23.setLayoutParams(commonButton23Params);

        GridLayout.LayoutParams commonButton24Params = new GridLayout.LayoutParams(GridLayout.spec(3),
                GridLayout.spec(5));
        commonButton24Params.leftMargin = (int) (10*scale[1]);
        commonButton24Params.bottomMargin = (int) (10*scale[1]);
        commonButton24Params.width = (int) (commonButtonWidth*scale[1]);
        commonButton24Params.height = (int) (commonButtonHeight*scale[1]);
        commonButton24.setLayoutParams(commonButton24Params);

        // Each call re-measures its swatch, resizes both rounded-rectangle drawables and gives the
        // swatch a background so its onDraw runs.
        commonButton1.draw();
        commonButton2.draw();
        commonButton3.draw();
        commonButton4.draw();
        commonButton5.draw();
        commonButton6.draw();
        commonButton7.draw();
        commonButton8.draw();
        commonButton9.draw();
        commonButton10.draw();
        commonButton11.draw();
        commonButton12.draw();
        commonButton13.draw();
        commonButton14.draw();
        commonButton15.draw();
        commonButton16.draw();
        commonButton17.draw();
        commonButton18.draw();
        commonButton19.draw();
        commonButton20.draw();
        commonButton21.draw();
        commonButton22.draw();
        commonButton23.draw();
        commonButton24.draw();

        LinearLayout.LayoutParams colorWordAndEditTextLayoutParams = new LinearLayout.LayoutParams((LinearLayout.LayoutParams.MATCH_PARENT), (LinearLayout.LayoutParams.WRAP_CONTENT));
        // Scaled gap of 20 units between the swatch grid and the hex row.
        colorWordAndEditTextLayoutParams.topMargin = (int) (20*scale[1]);
        colorWordAndcolorEditLayout.setLayoutParams(colorWordAndEditTextLayoutParams );


        LinearLayout.LayoutParams colorWordTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Label and hex field text sizes are rescaled with scale[0], like the other labels.
        colorWordText.setTextSize(textViewSize * scaleWithtextScale[0]);
        colorWordText.setLayoutParams(colorWordTextParams);

        LinearLayout.LayoutParams colorEditTextParams = new LinearLayout.LayoutParams((int) (colorEditTextWidth*scale[1]), (int) (colorEditTextHeight*scale[1]));
        colorEditText.setTextSize(textViewSize * scaleWithtextScale[0]);
        colorEditText.setLayoutParams(colorEditTextParams);

        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.topMargin = (int) (10*scale[1]);
        buttonLayout.setLayoutParams(buttonLayoutParams);

        // okBtn and the dialog size themselves last, after all the content params are set.
        okBtn.setSize();
        dialogView.setSize();
    }

    // ---改變筆型
    private void setPenType(String type){
        // penType is assigned before any control changes because setProgress and setText below
        // fire the bar listeners and the hex watcher. Those store into the fields of whatever pen
        // penType names, so setting it later would copy the new pen's values into the old pen's
        // fields. A type outside the four cases only changes penType.
        penType = type;

        // Every case follows one pattern: selected tab white with black text, the others grey
        // (#e8e7e1) with teal (#66b5b4) text, then the stroke, size bar, alpha bar, hex text and
        // preview from that pen's working fields.
        switch (type) {
            case "pen":
                penButton.setBackgroundColor(Color.WHITE);
                penButton.setTextColor(Color.BLACK);
                highlighterButton.setBackgroundColor(Color.parseColor("#e8e7e1"));
                highlighterButton.setTextColor(Color.parseColor("#66b5b4"));
                laserPenInnerButton.setBackgroundColor(Color.parseColor("#e8e7e1"));
                laserPenInnerButton.setTextColor(Color.parseColor("#66b5b4"));
                laserPenOuterButton.setBackgroundColor(Color.parseColor("#e8e7e1"));
                laserPenOuterButton.setTextColor(Color.parseColor("#66b5b4"));
                immediatePaintView.setStrokeWidth(currentFontSize);
                // setProgress fires fontSizeBarListener only when the value changes, and then it
                // writes the same value back into currentFontSize.
                fontSizeBar.setProgress(currentFontSize);
                fontAlphaBar.setProgress(currentAlpha);
                // Integer.toHexString prints without leading zeros, so for example 0x801E497C
                // gives 801E497C. setText also triggers colorEditWatcher, which is what makes the
                // shape row visible for the pen.
                colorEditText.setText(Integer.toHexString(currentColor).toUpperCase());
                updatePaintView(currentColor);
                break;
            case "highlighter":
                highlighterButton.setBackgroundColor(Color.WHITE);
                highlighterButton.setTextColor(Color.BLACK);
                penButton.setBackgroundColor(Color.parseColor("#e8e7e1"));
                penButton.setTextColor(Color.parseColor("#66b5b4"));
                laserPenInnerButton.setBackgroundColor(Color.parseColor("#e8e7e1"));
                laserPenInnerButton.setTextColor(Color.parseColor("#66b5b4"));
                laserPenOuterButton.setBackgroundColor(Color.parseColor("#e8e7e1"));
                laserPenOuterButton.setTextColor(Color.parseColor("#66b5b4"));
                immediatePaintView.setStrokeWidth(highlighterFontSize);
                fontSizeBar.setProgress(highlighterFontSize);
                fontAlphaBar.setProgress(highlighterAlpha);
                // For the highlighter the same watcher call hides the shape row.
                colorEditText.setText(Integer.toHexString(highlighterColor).toUpperCase());
                updatePaintView(highlighterColor);
                break;
            case "laserPenInner":
                laserPenInnerButton.setBackgroundColor(Color.WHITE);
                laserPenInnerButton.setTextColor(Color.BLACK);
                highlighterButton.setBackgroundColor(Color.parseColor("#e8e7e1"));
                highlighterButton.setTextColor(Color.parseColor("#66b5b4"));
                penButton.setBackgroundColor(Color.parseColor("#e8e7e1"));
                penButton.setTextColor(Color.parseColor("#66b5b4"));
                laserPenOuterButton.setBackgroundColor(Color.parseColor("#e8e7e1"));
                laserPenOuterButton.setTextColor(Color.parseColor("#66b5b4"));
                // The laser cases load values held only in these working fields, starting from the
                // defaults declared above.
                immediatePaintView.setStrokeWidth(laserPenInnerFontSize);
                fontSizeBar.setProgress(laserPenInnerFontSize);
                fontAlphaBar.setProgress(laserPenInnerAlpha);
                colorEditText.setText(Integer.toHexString(laserPenInnerColor).toUpperCase());
                updatePaintView(laserPenInnerColor);
                break;
            case "laserPenOuter":
                laserPenOuterButton.setBackgroundColor(Color.WHITE);
                laserPenOuterButton.setTextColor(Color.BLACK);
                highlighterButton.setBackgroundColor(Color.parseColor("#e8e7e1"));
                highlighterButton.setTextColor(Color.parseColor("#66b5b4"));
                penButton.setBackgroundColor(Color.parseColor("#e8e7e1"));
                penButton.setTextColor(Color.parseColor("#66b5b4"));
                laserPenInnerButton.setBackgroundColor(Color.parseColor("#e8e7e1"));
                laserPenInnerButton.setTextColor(Color.parseColor("#66b5b4"));
                immediatePaintView.setStrokeWidth(laserPenOuterFontSize);
                fontSizeBar.setProgress(laserPenOuterFontSize);
                fontAlphaBar.setProgress(laserPenOuterAlpha);
                colorEditText.setText(Integer.toHexString(laserPenOuterColor).toUpperCase());
                updatePaintView(laserPenOuterColor);
                break;
        }
    }

    // -----設定筆刷大小-----
    SeekBar.OnSeekBarChangeListener fontSizeBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Fires for user drags and for setProgress calls alike, since fromUser is ignored. It sets
        // the preview stroke to the raw progress and stores it as the current pen's size; a
        // penType outside the four names changes nothing.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(penType.equals("pen")) {
                immediatePaintView.setStrokeWidth(progress);
                currentFontSize = progress;
            } else if (penType.equals("highlighter")){
                immediatePaintView.setStrokeWidth(progress);
                highlighterFontSize = progress;
            } else if(penType.equals("laserPenInner")){
                immediatePaintView.setStrokeWidth(progress);
                laserPenInnerFontSize = progress;
                // Only the laser modes write the number into the size label, e.g. progress 12
                // shows the brushSize string followed by 12.
                fontSizeText.setText(Utility.getString("brushSize", "畫筆尺寸 : ") + laserPenInnerFontSize);
            } else if(penType.equals("laserPenOuter")){
                immediatePaintView.setStrokeWidth(progress);
                laserPenOuterFontSize = progress;
                fontSizeText.setText(Utility.getString("brushSize", "畫筆尺寸 : ") + laserPenOuterFontSize);
            } // change paint view stroke

        }

        // Touch start and stop need no handling, because the value is stored on every progress
        // change.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    // ---亮度控制---
    SeekBar.OnSeekBarChangeListener fontAlphaBarListener = new SeekBar.OnSeekBarChangeListener() {
        // For the current pen, stores the progress as alpha and rebuilds the color from that alpha
        // and the old RGB. Example: progress 128 on pen color 0xFF1E497C gives 0x801E497C, shown
        // as 801E497C. Writing the hex text also runs colorEditWatcher.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(penType.equals("pen")) {
                currentAlpha = progress;
                // A bar at 0 still stores alpha 1, so the stored alpha stays between 1 and 255.
                if(currentAlpha<=0){
                    currentAlpha = 1;
                }
                currentColor = getColorInteger(currentAlpha, currentColor);
                updatePaintView(currentColor);
                colorEditText.setText(Integer.toHexString(currentColor).toUpperCase());
            } else if (penType.equals("highlighter")){
                highlighterAlpha = progress;
                if(highlighterAlpha<=0){
                    highlighterAlpha = 1;
                }
                highlighterColor = getColorInteger(highlighterAlpha, highlighterColor);
                updatePaintView(highlighterColor);
                colorEditText.setText(Integer.toHexString(highlighterColor).toUpperCase());
            } else if(penType.equals("laserPenInner")){
                laserPenInnerAlpha = progress;
                if(laserPenInnerAlpha<=0){
                    laserPenInnerAlpha = 1;
                }
                laserPenInnerColor = getColorInteger(laserPenInnerAlpha, laserPenInnerColor);
                updatePaintView(laserPenInnerColor);
                colorEditText.setText(Integer.toHexString(laserPenInnerColor).toUpperCase());
            } else if(penType.equals("laserPenOuter")){
                laserPenOuterAlpha = progress;
                if(laserPenOuterAlpha<=0){
                    laserPenOuterAlpha = 1;
                }
                laserPenOuterColor = getColorInteger(laserPenOuterAlpha, laserPenOuterColor);
                updatePaintView(laserPenOuterColor);
                colorEditText.setText(Integer.toHexString(laserPenOuterColor).toUpperCase());
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Parses the hex field after every edit into the current pen's color, and for the pen or
     * highlighter also shows or hides the shape row. It runs for typing and for every setText made
     * in this class.
     */
    TextWatcher colorEditWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Reads the field rather than s; both hold the same text once the change is
                // applied.
                String colorString = colorEditText.getText().toString();
                // Adds a leading # when the text does not already start with one, so FF0000
                // becomes #FF0000 for Color.parseColor.
                if (colorString.indexOf("#") != 0)
                    colorString = "#" + colorString;
                // Color.parseColor takes #RRGGBB or #AARRGGBB; six digits give an opaque color,
                // e.g. #1E497C becomes 0xFF1E497C. Text it rejects, such as a half-typed code,
                // throws into the catch below and leaves the stored color and the shape row as
                // they were.
                int color = Color.parseColor(colorString);
                DebugMessage.informationLog(DEV, "afterTextChanged", "RGB color=" + color);
                if(penType.equals("pen")) {
                    // For the pen the shape row is made visible.
                    typeSelectionLayout.setVisibility(LinearLayout.VISIBLE);
                    currentColor = color;
                    updatePaintView(currentColor);
                } else if (penType.equals("highlighter")){
                    // INVISIBLE rather than GONE keeps the row's space, so the dialog layout does
                    // not shift when switching between pen and highlighter.
                    typeSelectionLayout.setVisibility(LinearLayout.INVISIBLE);
                    highlighterColor = color;
                    updatePaintView(highlighterColor);
                } else if(penType.equals("laserPenInner")){
                    // The laser cases leave the shape row in whatever state it already had.
                    laserPenInnerColor = color;
                    updatePaintView(laserPenInnerColor);
                } else if(penType.equals("laserPenOuter")){
                    laserPenOuterColor = color;
                    updatePaintView(laserPenOuterColor);
                }
            }catch (Exception e){
                // Parse failures are only logged; the field keeps the text as written and the
                // preview keeps its last color.
                DebugMessage.errorLog(DEV, "afterTextChanged", "Exception = " + e.toString());
            }
        }
    };

    /**
     * Handles any editor action on the hex field: it drops focus, hides the soft keyboard and
     * returns true so the action counts as consumed.
     */
    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            colorEditText.clearFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the field's window token so the keyboard opened for this field is the one
            // closed.
            imm.hideSoftInputFromWindow(colorEditText.getWindowToken(), 0);
            return true;
        }
    };

    /**
     * For the pen and highlighter tabs, writes pen size, pen color, shape and highlighter size and
     * color to drawPaint and SharedPreferences; the laser tabs write nothing. Every case then
     * commits the editor, marks the draw color as userDefined and hides the palette.
     */
    View.OnClickListener okBtnListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if(penType.equals("pen")) {

                // Only in the pen branch and only when Config.isNSPOProject is set: clears the
                // book's touch state, shows the red draw button pressed and switches the
                // controller into draw mode before storing the values.
                if(Config.isNSPOProject){
                    Utility.clearBookTouchState();
                    Main.controller.buttonController.drawButton_red.changeToPressedImage();
                    Main.controller.currentTouchState = GlobalSetting.CurrentTouchState.draw;
                    Main.controller.adjustTouchState();
                }

                Main.controller.drawPaint.color = currentColor;
                Main.controller.drawPaint.fontSize = currentFontSize;
                // Saved keys are paint.size, paint.color as a full ARGB value with alpha, and
                // paint.type, followed by highlighter.size and highlighter.color.
                editor.putInt("paint.size", currentFontSize);
                editor.putInt("paint.color", currentColor);
                editor.putString("paint.type", Main.controller.drawPaint.type);

                // The pen branch also saves the highlighter's working values, so edits made on
                // either tab are kept whichever tab is active when OK is pressed.
                Main.controller.drawPaint.highlighterColor = highlighterColor;
                Main.controller.drawPaint.highlighterSize = highlighterFontSize;
                editor.putInt("highlighter.size", highlighterFontSize);
                editor.putInt("highlighter.color", highlighterColor);

            } else if (penType.equals("highlighter")){
                // Same writes as the pen branch, without the draw-mode switch.
                Main.controller.drawPaint.color = currentColor;
                Main.controller.drawPaint.fontSize = currentFontSize;
                editor.putInt("paint.size", currentFontSize);
                editor.putInt("paint.color", currentColor);
                editor.putString("paint.type", Main.controller.drawPaint.type);

                Main.controller.drawPaint.highlighterColor = highlighterColor;
                Main.controller.drawPaint.highlighterSize = highlighterFontSize;
                editor.putInt("highlighter.size", highlighterFontSize);
                editor.putInt("highlighter.color", highlighterColor);

            } else if(penType.equals("laserPenInner")){

            } else if(penType.equals("laserPenOuter")){

            }
            // commit writes synchronously and runs even when no branch put a value.
            editor.commit();
            Main.controller.drawColor = GlobalSetting.DrawColor.userDefined;
            // Hides the palette through the controller's paletteView reference; the view is only
            // made GONE, not removed.
            Main.controller.paletteView.setVisibility(View.GONE);
        }
    };

    /**
     * Hides the palette without touching drawPaint or SharedPreferences, so size, alpha and color
     * edits are dropped, while a shape already written to drawPaint.type stays.
     */
    View.OnClickListener cancelBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Main.controller.paletteView.setVisibility(View.GONE);
        }
    };

    /**
     * Makes one preset swatch. On click, its color is recombined with the current pen's alpha, so
     * a preset changes the hue but keeps the chosen transparency. Example: with currentAlpha 128,
     * tapping #bf0100 gives 0x80BF0100, shown as 80BF0100.
     */
    private ColorButton createButton(int color){

        ColorButton button = new ColorButton(context, color);
        // The color travels in the view's tag as a boxed Integer and is cast back with (int) in
        // the handler.
        button.setTag(color);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the tag of the clicked view lets one handler body serve every swatch.
                int color = (int)v.getTag();
                if(penType.equals("pen")) {
                    currentColor = getColorInteger(currentAlpha, color);
                    updatePaintView(currentColor);
                    colorEditText.setText(Integer.toHexString(currentColor).toUpperCase());
                } else if (penType.equals("highlighter")){
                    highlighterColor = getColorInteger(highlighterAlpha, color);
                    updatePaintView(highlighterColor);
                    colorEditText.setText(Integer.toHexString(highlighterColor).toUpperCase());
                } else if(penType.equals("laserPenInner")){
                    laserPenInnerColor = getColorInteger(laserPenInnerAlpha, color);
                    updatePaintView(laserPenInnerColor);
                    colorEditText.setText(Integer.toHexString(laserPenInnerColor).toUpperCase());
                } else if(penType.equals("laserPenOuter")){
                    laserPenOuterColor = getColorInteger(laserPenOuterAlpha, color);
                    updatePaintView(laserPenOuterColor);
                    colorEditText.setText(Integer.toHexString(laserPenOuterColor).toUpperCase());
                }
            }
        });
        button.setPadding(1, 1, 1, 1);
        return button;
    }

    /**
     * Replaces the alpha byte of colorInt while keeping its red, green and blue; e.g. alpha 128
     * with 0xFF00B150 gives 0x8000B150. The alpha is expected in 0 to 255, the range the alpha bar
     * provides.
     */
    private int getColorInteger(int alpha, int colorInt){
        int red = Color.red(colorInt);
        int green = Color.green(colorInt);
        int blue = Color.blue(colorInt);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Single path by which every handler recolors the preview.
     */
    private void updatePaintView(int color){
        immediatePaintView.setPaintColor(color); // change paint view color
    }

    /**
     * A hand-drawn swatch: a filled rounded rectangle in its color with a 5 px black outline on
     * top, both with 10 px corner radii.
     */
    private class ColorButton extends RelativeLayout {


        /**
         * The fill takes the swatch color and the frame is fixed black; both get their bounds in
         * draw().
         */
        private ShapeDrawable shapeDrawable = null;
        private ShapeDrawable shapeFrameDrawable = null;
        private float shapeRadius = 10;

        public ColorButton(Context context, int color) {
            super(context);

            // Eight radii, an x and y pair for each corner; null inset and inner radii give a
            // plain filled shape.
            shapeDrawable = new ShapeDrawable(new RoundRectShape(new float[]{shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius}, null, null));
            shapeDrawable.getPaint().setColor(color);

            shapeFrameDrawable = new ShapeDrawable(new RoundRectShape(new float[]{shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius}, null, null));
            // STROKE style paints only the outline, so the fill beneath stays visible inside the
            // frame.
            shapeFrameDrawable.getPaint().setStyle(Paint.Style.STROKE);
            shapeFrameDrawable.getPaint().setStrokeWidth(5);
            shapeFrameDrawable.getPaint().setColor(Color.BLACK);
        }

        /**
         * Called from setSize for every swatch; onDraw paints whatever bounds these drawables
         * hold, so it must run before the swatch is shown. measure(0, 0) passes unspecified specs,
         * and both drawables take the resulting measured width and height.
         */
        private void draw() {
            measure(0,0);
            shapeDrawable.setBounds(0,0,this.getMeasuredWidth(),this.getMeasuredHeight());
            shapeFrameDrawable.setBounds(0,0,this.getMeasuredWidth(),this.getMeasuredHeight());
            // Giving the layout a background, even a transparent one, makes the ViewGroup run
            // onDraw, which it otherwise skips.
            setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Fill first, then the outline, so the frame stays on top.
            shapeDrawable.draw(canvas);
            shapeFrameDrawable.draw(canvas);
        }
    }

    /**
     * A shape toggle: a black box with a white layer and the icon stacked on top. setIsSelected
     * swaps the white layer to yellow, and the black shows only as a border once setSize insets
     * the two layers.
     */
    private class TypeSelectionView extends RelativeLayout {

        private View colorBg = null;
        private View iconView = null;

        public TypeSelectionView(Context context, String iconPath) {
            super(context);
            setBackgroundColor(Color.BLACK);
            colorBg = new View(context);
            colorBg.setBackgroundColor(Color.WHITE);
            addView(colorBg);
            iconView = new View(context);
            // The icon bitmap is loaded from the given assets path and set as the icon view's
            // background, so it stretches to that view's size.
            iconView.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap(iconPath)));
            addView(iconView);
        }

        /**
         * Requires LinearLayout.LayoutParams already set on this view; it casts them and shrinks
         * both layers by 2 * scale[1] px, centred, leaving a black border of about scale[1] px per
         * side. Example: scale[1] 1.5 gives a 60 px toggle with 57 px layers. Its scale uses the
         * dialog height without the +30 the outer setSize adds.
         */
        private void setSize(){
            float[] scale = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(),
                    dialogView.getDialogHeight(), -1, -1);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.getLayoutParams();
            RelativeLayout.LayoutParams params = new LayoutParams(
                    layoutParams.width - (int)(scale[1] * 2), layoutParams.height - (int)(scale[1] * 2));
            // Centring both layers makes the leftover black margin equal on all four sides.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            colorBg.setLayoutParams(params);
            iconView.setLayoutParams(params);
        }

        /**
         * Only recolors the layer; no selection state is stored, so callers clear the other
         * toggles themselves, as build's click handlers do.
         */
        private void setIsSelected(boolean isSelected){
            if(isSelected)
                colorBg.setBackgroundColor(Color.YELLOW);
            else
                colorBg.setBackgroundColor(Color.WHITE);
        }
    }

}
