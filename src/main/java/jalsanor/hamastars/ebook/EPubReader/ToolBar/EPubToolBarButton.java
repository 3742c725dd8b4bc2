/*
 * Creates the reader's toolbar buttons and arranges them inside the panel supplied by EPubToolBar.
 * The constructor rebuilds GlobalSetting.toolBarButtonArrays, a map from group key to a list of
 * button ids, from Config.buttonOrderForEPub. It then creates one TextImageButton for each id it
 * recognizes and registers it in buttonArrayList and in GlobalSetting.toolBarButtonId, which maps
 * each button back to its id. setButtonLocation must run after that: it counts the group -1 ids
 * not excluded, fits text and size to the screen, and spaces those buttons evenly down the panel
 * in landscape or across it in portrait. Clicks go to the listeners held by
 * ePubToolBarButtonClickFunction.
 */
package jalsanor.hamastars.ebook.EPubReader.ToolBar;

import android.content.Context;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.TextImageButton;

/*A class which organizes toolbar buttons*/

public class EPubToolBarButton {
    private static final String TAG = "EPubToolBarButton";

    private Context                     context = null;
    private RelativeLayout              bar     = null;

    /**
     * Holds every click listener handed to the buttons; resetButtonState also works through it.
     */
    public  EPubToolBarButtonClickFunction ePubToolBarButtonClickFunction = null;

    public TextImageButton backButton                   = null;
    public TextImageButton jumpPageButton               = null;
    public TextImageButton bookMarkButton               = null;
    public TextImageButton prevPageButton               = null;
    public TextImageButton nextPageButton               = null;
    public TextImageButton textDecreaseButton           = null;
    public TextImageButton textIncreaseButton           = null;
    public TextImageButton textboxButton                = null;
    public TextImageButton drawButton                   = null;
    public TextImageButton eraseButton                  = null;
    public TextImageButton searchEngineButton           = null;
    public TextImageButton saveButton                   = null;
    public TextImageButton changeNoteSourceButton       = null;

    public List<TextImageButton> buttonArrayList = null;

    /**
     * Base values; setButtonLocation shrinks them for one layout pass and restores them before
     * returning.
     */
    private float       textImageButtonTextSize     = 15;       //Text size for text image button
    /**
     * The constructor replaces this with a dpi-scaled size for phone or tablet.
     */
    private int         buttonSize                  = 40;       //Size of button
    /**
     * Subfolder of toolbarbtn that holds this button style's images.
     */
    private String      typeFolderName              = "";

    public EPubToolBarButton(Context context, RelativeLayout bar) {
        DebugMessage.functionLog(TAG, "EPubToolBarButton");

        this.context = context;
        this.bar = bar;
        ePubToolBarButtonClickFunction = new EPubToolBarButtonClickFunction(context);
        typeFolderName = "type" + Integer.toString(GlobalSetting.toolBarButtonVersion);

        // The shared map is replaced with a new one, so earlier contents are dropped before
        // Utility.setToolBarButtonArrays fills it from the configured order.
        GlobalSetting.toolBarButtonArrays = new HashMap <>();
        Utility.setToolBarButtonArrays(Config.buttonOrderForEPub, GlobalSetting.toolBarButtonArrays);

        // Phone buttons start at 38 and others at 80, times the dpi ratio; for example, a ratio of
        // 1.5 gives 57 or 120 pixels.
        if(Config.platForm == GlobalSetting.PlatForm.Phone) {
            buttonSize = (int) (38 * CheckDeviceLayout.scaledRatioByDpi());
        } else {
            buttonSize = (int) (80 * CheckDeviceLayout.scaledRatioByDpi());
        }

        // Both collections must exist before the loop below, since every created button is added
        // to them.
        buttonArrayList = new ArrayList <>();
        GlobalSetting.toolBarButtonId = new HashMap <>();

        // Buttons are created for the ids of every group, but setButtonLocation places only those
        // of group -1.
        for(Integer key: GlobalSetting.toolBarButtonArrays.keySet()) {
            List <Integer> buttonList = GlobalSetting.toolBarButtonArrays.get(key);
            for(int i = 0; i < buttonList.size(); i++) {
                newToolBarButton(buttonList.get(i), textImageButtonTextSize);
            }
        }
    }

    /**
     * toolBarButtonId lists ids, as strings, to leave out of the layout. The map needs a group -1
     * with at least one id left over after exclusion, because buttonNumber is an integer divisor
     * below and 0 throws ArithmeticException.
     */
    public void setButtonLocation(List <String> toolBarButtonId) {
        int buttonNumber = 0;
        // Copies of the base sizes, restored at the end so each call starts from the constructor's
        // values and repeated calls do not keep shrinking.
        int staticButtonSize = buttonSize;
        float staticTextImageButtonTextSize = textImageButtonTextSize;

        // Count the buttons of group -1 that are not in the excluded id list
        for(int i = 0; i < GlobalSetting.toolBarButtonArrays.get(-1).size(); i++) {
            // A button counts only when the inner loop reaches the last excluded id without a
            // match. With an empty exclusion list every button counts.
            if(toolBarButtonId.isEmpty()) {
                buttonNumber++;
            }

            for(int j = 0; j < toolBarButtonId.size(); j++) {
                // The Integer from the list is unboxed, so this compares values. Example: a group
                // -1 of 2, 3, 19, 20, 43 with exclusions 19 and 20 gives buttonNumber 3.
                if(GlobalSetting.toolBarButtonArrays.get(-1).get(i) == Integer.parseInt(toolBarButtonId.get(j))) {
                    break;
                }

                if(j == toolBarButtonId.size() - 1) {
                    buttonNumber++;
                }
            }
        }

        int textButtonHeight = 0;
        int textButtonWidth = 0;

        // With text labels, every button is measured at the base size to find the widest one; if
        // that exceeds 80% of buttonSize, all text shrinks by the same ratio. Example: buttonSize
        // 80 and a widest button of 100 give scale 0.64, so text size 15 becomes 9.6.
        if(Config.ButtonWithText) {
            for(TextImageButton key : GlobalSetting.toolBarButtonId.keySet()) {

                key.setLayout(0, 0, buttonSize, buttonSize, false);

                key.getTextView().setTextSize(textImageButtonTextSize);
                // measure(0, 0) is an unspecified measure spec, so the result is the button's
                // natural size.
                key.measure(0, 0);

                if(textButtonWidth < key.getMeasuredWidth()) {
                    textButtonWidth = key.getMeasuredWidth();
                }
            }

            if(textButtonWidth > buttonSize * (float) 0.8) {
                float scale = buttonSize * (float) 0.8 / (float) textButtonWidth;
                textImageButtonTextSize *= scale;

                for(TextImageButton key : GlobalSetting.toolBarButtonId.keySet()) {
                    key.getTextView().setTextSize(textImageButtonTextSize);
                }
            }
        }

        // Only the first button in the HashMap's iteration order is measured; its height and width
        // stand for every button.
        for(TextImageButton key: GlobalSetting.toolBarButtonId.keySet()) {
            key.measure(0, 0);
            textButtonHeight = key.getMeasuredHeight();
            textButtonWidth = key.getMeasuredWidth();

            break;
        }

        if(Config.ScreenWidth > Config.ScreenHeight) {
            int gap         = 0;
            int buttonGap   = 0;

            // gap is still 0 here, so the slot is the screen height divided by the button count;
            // the button takes the smaller of that slot and its measured height.
            buttonSize = Math.min(textButtonHeight, (Config.ScreenHeight - gap) / buttonNumber);

            // Leftover height is split into buttonNumber + 1 equal gaps, one above each button and
            // one below the last. Example: height 800 and 4 buttons of 120 give gap 64 and tops at
            // 64, 248, 432 and 616.
            gap = (int) ((Config.ScreenHeight - buttonNumber * buttonSize) / (float) (buttonNumber + 1));

            buttonGap = buttonSize + gap;

            // Text and width shrink by the same ratio as the height; textButtonWidth is an int, so
            // the compound assignment truncates.
            float scale = (float) buttonSize / (float) textButtonHeight;
            textImageButtonTextSize *= scale;
            textButtonWidth *= scale;

            int count = 0;

            // Only group -1 is laid out; the other keys are skipped.
            for(Integer key: GlobalSetting.toolBarButtonArrays.keySet()) {
                if(key == -1) {
                    for(int j = 0; j < GlobalSetting.toolBarButtonArrays.get(key).size(); j++) {
                        // Excluded ids are held as strings, so each id is compared by its toString
                        // form.
                        if(!(toolBarButtonId.contains(GlobalSetting.toolBarButtonArrays.get(key).get(j).toString()))) {
                            for(TextImageButton key2 : GlobalSetting.toolBarButtonId.keySet()) {
                                if(GlobalSetting.toolBarButtonId.get(key2).intValue() == GlobalSetting.toolBarButtonArrays.get(key).get(j).intValue()) {
                                    // Landscape buttons sit at x 0, stacked downward, as squares
                                    // whose side is the scaled width rather than buttonSize.
                                    key2.setLayout(0, gap + buttonGap * count, textButtonWidth, textButtonWidth, false);

                                    if(Config.ButtonWithText) {
                                        key2.getTextView().setTextSize(textImageButtonTextSize);
                                    }
                                }
                            }

                            // count advances for every non-excluded id, even one with no matching
                            // button, so positions follow the order of group -1.
                            count++;
                        }
                    }
                }
            }
        } else {
            int gap = 0;
            int buttonGap = 0;

            // Portrait starts from the dpi-based buttonSize, not the measured height, capped by
            // the screen width divided by the count. This branch does not rescale text beyond the
            // label fit above.
            buttonSize = Math.min(buttonSize, (Config.ScreenWidth - gap) / buttonNumber - gap);

            // Same even spacing as landscape, but across the width. Example: width 600 and 3
            // buttons of 120 give gap 60 and left edges at 60, 240 and 420.
            gap = (int) ((Config.ScreenWidth - buttonNumber * buttonSize) / (float) (buttonNumber + 1));

            buttonGap = buttonSize + gap;

            int count = 0;

            for(Integer key: GlobalSetting.toolBarButtonArrays.keySet()) {
                if(key == -1) {
                    for(int j = 0; j < GlobalSetting.toolBarButtonArrays.get(key).size(); j++) {
                        if(!(toolBarButtonId.contains(GlobalSetting.toolBarButtonArrays.get(key).get(j).toString()))) {
                            for(TextImageButton key2 : GlobalSetting.toolBarButtonId.keySet()) {
                                if (GlobalSetting.toolBarButtonId.get(key2).intValue() == GlobalSetting.toolBarButtonArrays.get(key).get(j).intValue()) {
                                    // Portrait buttons sit at y 0, side by side, as buttonSize
                                    // squares.
                                    key2.setLayout(gap + buttonGap * count, 0, buttonSize, buttonSize, false);

                                    if(Config.ButtonWithText) {
                                        key2.getTextView().setTextSize(textImageButtonTextSize);
                                    }
                                }
                            }

                            count++;
                        }
                    }
                }
            }
        }

        // After relayout the panel size may differ, so the shared toolbar is moved off-screen
        // again by the newly measured width or height, matching EPubToolBar.setLayout. This step
        // is skipped while no toolbar is registered in EPubReader.
        if(EPubReader.ePubToolBar != null && bar != null) {
            bar.measure(0, 0);

            if(Config.ScreenWidth > Config.ScreenHeight) {
                EPubReader.ePubToolBar.setX(-bar.getMeasuredWidth());
                EPubReader.ePubToolBar.setY(0);
            } else {
                EPubReader.ePubToolBar.setX(0);
                EPubReader.ePubToolBar.setY(-bar.getMeasuredHeight());
            }
        }

        buttonSize          = staticButtonSize;
        textImageButtonTextSize = staticTextImageButtonTextSize;
    }

    /**
     * Sets the click handler's touch state to none and sends it a common click event with a null
     * button.
     */
    public void resetButtonState() {
        ePubToolBarButtonClickFunction.changeTouchState(EPubReader.TouchState.none);
        ePubToolBarButtonClickFunction.commonButtonClickedEvent(null);
    }

    /**
     * Each factory below builds one button with its click listener and a label from
     * Utility.getString, given a key and a literal. It sets the button's image names under
     * toolbarbtn and the style folder, then registers it through
     * commonToolBarButtonCreationFunction.
     */
    public void backButton(int id, float textSize) {
        backButton = new TextImageButton(
                         context,
                         textSize,
                         ePubToolBarButtonClickFunction.backButtonClick,
                         Utility.getString("back", "\u8fd4\u56de"));
        backButton.setUnPressedImageFileName("toolbarbtn" + File.separator + typeFolderName + File.separator + "backButton");
        commonToolBarButtonCreationFunction(backButton, id);
    }

    public void jumpPageButton(int id, float textSize) {
        jumpPageButton = new TextImageButton(
                             context,
                             textSize,
                             ePubToolBarButtonClickFunction.jumpPageButtonClick,
                             Utility.getString("toc", "\u76ee\u9304"));
        jumpPageButton.setUnPressedImageFileName("toolbarbtn" + File.separator + typeFolderName + File.separator + "jumpPageButton1");
        // This button and the text box, pen and erase buttons also get a pressed image; the others
        // have only an unpressed one.
        jumpPageButton.setPressedImageFileName("toolbarbtn" + File.separator + typeFolderName + File.separator + "jumpPageButton2");
        commonToolBarButtonCreationFunction(jumpPageButton, id);
    }

    public void bookMarkButton(int id, float textSize) {
        bookMarkButton = new TextImageButton(
                             context,
                             textSize,
                             ePubToolBarButtonClickFunction.bookMarkButtonButtonClick,
                             Utility.getString("bookmark", "\u66f8\u7c64"));
        bookMarkButton.setUnPressedImageFileName("toolbarbtn" + File.separator + typeFolderName + File.separator + "bookMarkButton");
        commonToolBarButtonCreationFunction(bookMarkButton, id);
    }

    public void nextPageButton(int id, float textSize) {
        nextPageButton = new TextImageButton(
                             context,
                             textSize,
                             ePubToolBarButtonClickFunction.nextPageButtonClick,
                             Utility.getString("nextPage", "\u4e0b\u9801"));
        nextPageButton.setUnPressedImageFileName("toolbarbtn" + File.separator + typeFolderName + File.separator + "nextPageButton");
        commonToolBarButtonCreationFunction(nextPageButton, id);
    }

    public void prevPageButton(int id, float textSize) {
        prevPageButton = new TextImageButton(
                             context,
                             textSize,
                             ePubToolBarButtonClickFunction.prevPageButtonClick,
                             Utility.getString("prevPage", "\u4e0a\u9801"));
        prevPageButton.setUnPressedImageFileName("toolbarbtn" + File.separator + typeFolderName + File.separator + "previousPageButton");
        commonToolBarButtonCreationFunction(prevPageButton, id);
    }

    public void textboxButton(int id, float textSize) {
        textboxButton = new TextImageButton(
                            context,
                            textSize,
                            ePubToolBarButtonClickFunction.textboxButtonClick,
                            Utility.getString("textSticky", "\u6587\u5b57"));
        textboxButton.setUnPressedImageFileName("toolbarbtn" + File.separator + typeFolderName + File.separator + "textBoxButton1");
        textboxButton.setPressedImageFileName("toolbarbtn" + File.separator + typeFolderName + File.separator + "textBoxButton2");
        commonToolBarButtonCreationFunction(textboxButton, id);
    }

    public void drawButton(int id, float textSize) {
        drawButton = new TextImageButton(
                         context,
                         textSize,
                         ePubToolBarButtonClickFunction.drawButtonClick,
                         Utility.getString("pen", "\u756b\u7b46"));
        drawButton.setUnPressedImageFileName("toolbarbtn" + File.separator + typeFolderName + File.separator + "redPenButton1");
        drawButton.setPressedImageFileName("toolbarbtn" + File.separator + typeFolderName + File.separator + "redPenButton2");
        commonToolBarButtonCreationFunction(drawButton, id);
    }

    public void eraseButton(int id, float textSize) {
        eraseButton = new TextImageButton(
                          context,
                          textSize,
                          ePubToolBarButtonClickFunction.eraseButtonClick,
                          Utility.getString("erase", "\u6e05\u9664"));
        eraseButton.setUnPressedImageFileName("toolbarbtn" + File.separator + typeFolderName + File.separator + "eraseButton1");
        eraseButton.setPressedImageFileName("toolbarbtn" + File.separator + typeFolderName + File.separator + "eraseButton2");
        commonToolBarButtonCreationFunction(eraseButton, id);
    }

    public void saveButton(int id, float textSize) {
        saveButton = new TextImageButton(
                         context,
                         textSize,
                         ePubToolBarButtonClickFunction.saveButtonClick,
                         Utility.getString("save", "\u5132\u5b58"));
        saveButton.setUnPressedImageFileName("toolbarbtn" + File.separator + typeFolderName + File.separator + "saveButton");
        commonToolBarButtonCreationFunction(saveButton, id);
    }

    public void changeNoteSourceButton(int id, float textSize) {
        changeNoteSourceButton = new TextImageButton(
                                     context,
                                     textSize,
                                     ePubToolBarButtonClickFunction.changeNoteSourceClick,
                                     Utility.getString("macroSwitch", "\u8a3b\u8a18\u5207\u63db"));
        // On Android File.separator is "/", so this literal path has the same form as the others.
        changeNoteSourceButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnchange");
        commonToolBarButtonCreationFunction(changeNoteSourceButton, id);
    }

    public void searchEngineButton(int id, float textSize) {
        searchEngineButton = new TextImageButton(
                                 context,
                                 textSize,
                                 ePubToolBarButtonClickFunction.searchEngineClick,
                                 Utility.getString("textSearch", "\u641c\u5168\u6587"));
        searchEngineButton.setUnPressedImageFileName("toolbarbtn/" + typeFolderName + "/btnsearchtextbutton1");
        commonToolBarButtonCreationFunction(searchEngineButton, id);
    }

    public void textDecreaseButton(int id, float textSize) {
        textDecreaseButton = new TextImageButton(
                                 context,
                                 textSize,
                                 ePubToolBarButtonClickFunction.textDecreaseButtonClick,
                                 Utility.getString("textDecrease", "\u7e2e\u5c0f"));
        textDecreaseButton.setUnPressedImageFileName("toolbarbtn" + File.separator + typeFolderName + File.separator + "btnTextDecrease");
        commonToolBarButtonCreationFunction(textDecreaseButton, id);
    }

    public void textIncreasseButton(int id, float textSize) {
        textIncreaseButton = new TextImageButton(
                                 context,
                                 textSize,
                                 ePubToolBarButtonClickFunction.textIncreaseButtonClick,
                                 Utility.getString("textIncrease", "\u653e\u5927"));
        textIncreaseButton.setUnPressedImageFileName("toolbarbtn" + File.separator + typeFolderName + File.separator + "btnTextIncrease");
        commonToolBarButtonCreationFunction(textIncreaseButton, id);
    }

    /**
     * Adds the button to the panel at 0,0 as a buttonSize square, loads and shows its unpressed
     * image, and records it in the list and the id map; a later setButtonLocation moves it into
     * place.
     */
    private void commonToolBarButtonCreationFunction(TextImageButton textImageButton, int id) {
        bar.addView(textImageButton);
        textImageButton.setLayout(0, 0, buttonSize, buttonSize, false);
        textImageButton.setButtonImage();
        textImageButton.changeToUnPressedImage();
        buttonArrayList.add(textImageButton);
        GlobalSetting.toolBarButtonId.put(textImageButton, id);
    }

    /**
     * Maps configured ids to factories; an id with no case creates no button and gets no entry in
     * toolBarButtonId.
     */
    private void newToolBarButton(int id, float textSize) {
        switch (id) {
            case 2:
                backButton(id, textSize);
                break;
            case 3:
                jumpPageButton(id, textSize);
                break;
            case 5:
                nextPageButton(id, textSize);
                break;
            case 6:
                prevPageButton(id, textSize);
                break;
            case 19:
                textboxButton(id, textSize);
                break;
            case 20:
                drawButton(id, textSize);
                break;
            case 21:
                eraseButton(id, textSize);
                break;
            case 22:
                saveButton(id, textSize);
                break;
            case 26:
                changeNoteSourceButton(id, textSize);
                break;
            case 27:
                searchEngineButton(id, textSize);
                break;
            case 43:
                bookMarkButton(id, textSize);
                break;
            case 52:
                textDecreaseButton(id, textSize);
                break;
            case 53:
                textIncreasseButton(id, textSize);
                break;
        }
    }
}
