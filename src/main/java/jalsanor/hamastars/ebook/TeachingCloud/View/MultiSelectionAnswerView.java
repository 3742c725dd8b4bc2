/*
 * Shows a full-screen overlay of eight answer cells drawn over a background image scaled to the
 * screen, lets the user select any subset of them, and uploads that subset through Qaservice.
 * buildUI lays out the cells, an OK button and a cancel button, and marks any preselected options.
 * Each cell's click listener flips one slot of the shared answerSelected array, which
 * getSelectedAnswer, getSelectedString and send read later. send turns the flags into a
 * comma-separated string, derives an activity id from the target directory, and calls the teacher
 * or the student upload depending on IsTeacher. The upload reports back through one of two
 * Handlers, which hide the overlay, show a toast for the outcome and, on success, clear the flags.
 */
package jalsanor.hamastars.ebook.TeachingCloud.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TeachingCloud.WebService.Qaservice;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;

public class MultiSelectionAnswerView extends RelativeLayout
{

    /**
     * Size of one answer cell in the unscaled background image's pixel units; buildUI multiplies
     * both values by the screen-fit scale before using them.
     */
    private final int ANSWER_BUTTON_WIDTH = 257;
    private final int ANSWER_BUTTON_HEIGHT = 309;

    private Context context = null;
    private boolean IsTeacher = false;

    /**
     * Holds a placeholder button at index 0 followed by the eight cells, so a button's list index
     * equals its slot in answerSelected; the preselection loop in buildUI relies on that
     * alignment.
     */
    private ArrayList<Button> answerButtonCollection = null;
    /**
     * Selection flags for the eight cells at indexes 1 to 8; slot 0 has no cell, and both readers
     * start at 1, so it never appears in their results.
     */
    private boolean[] answerSelected = {false, false, false, false, false, false, false, false, false};

    /**
     * These start as OK (which sends) and cancel (which hides); setLeftButton and setRightButton
     * swap those roles.
     */
    Button leftButton = null;
    Button rightButton = null;

    /**
     * Receives the result of uploadCorrectAnswer, where what 0 means failure and 1 means success;
     * any other value only hides the overlay. The one-argument Handler constructor binds to the
     * Looper of the thread that builds this view, so that thread must have one, and the UI changes
     * in this callback run on it.
     */
    private Handler teacherResultHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            MultiSelectionAnswerView.this.setVisibility(GONE);
            switch (msg.what)
            {
                case 0:
                    new ToastMsg(context, Config.StringsDic.get("announceAnswerFail"));
                    break;
                case 1:
                    new ToastMsg(context, Config.StringsDic.get("announceAnswerSuccess"));
                    // Only the flags are cleared here; the cells keep whatever background they
                    // currently have.
                    cleanAnswers();
                    break;
            }

            // The lesson answer view is hidden here only in teaching-cloud mode, whereas the
            // student handler hides it in every case.
            if (Config.isTeachingCloud)
            {
                if (Main.controller.lesssonAnswerView != null && Main.controller.lesssonAnswerView.getVisibility() == VISIBLE)
                {
                    Main.controller.lesssonAnswerView.setVisibility(GONE);
                }
            }

            return true;
        }
    });

    /**
     * Receives the result of uploadStudentAnswer, with the same 0 and 1 codes as the teacher
     * handler.
     */
    private Handler studentResultHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            MultiSelectionAnswerView.this.setVisibility(GONE);
            if (Main.controller.lesssonAnswerView != null && Main.controller.lesssonAnswerView.getVisibility() == VISIBLE)
            {
                Main.controller.lesssonAnswerView.setVisibility(GONE);
            }
            switch (msg.what)
            {
                case 0:
                    new ToastMsg(context, Config.StringsDic.get("uploadAnswerFail"));
                    break;
                case 1:
                    new ToastMsg(context, Config.StringsDic.get("uploadAnswerSuccess"));
                    cleanAnswers();
                    break;
            }
            return true;
        }
    });

    /**
     * Builds a student view with no options preselected.
     */
    public MultiSelectionAnswerView(Context context)
    {
        super(context);
        this.context = context;
        IsTeacher = false;
        answerButtonCollection = new ArrayList<Button>();
        // Placeholder at index 0; see answerButtonCollection.
        answerButtonCollection.add(new Button(context));
        this.buildUI(new ArrayList<>());
    }

    public MultiSelectionAnswerView(Context context, boolean IsTeacher)
    {
        super(context);
        this.context = context;
        this.IsTeacher = IsTeacher;
        answerButtonCollection = new ArrayList<Button>();
        answerButtonCollection.add(new Button(context));
        this.buildUI(new ArrayList<>());
    }

    /**
     * selectedOptionList holds cell numbers from 1 to 8 to show as already chosen; an empty list
     * marks nothing.
     */
    public MultiSelectionAnswerView(Context context, boolean IsTeacher, ArrayList<Integer> selectedOptionList)
    {
        super(context);
        this.context = context;
        this.IsTeacher = IsTeacher;
        answerButtonCollection = new ArrayList<Button>();
        answerButtonCollection.add(new Button(context));
        this.buildUI(selectedOptionList);
    }

    /**
     * Runs once from each constructor and creates every child view, so leftButton and rightButton
     * are non-null afterwards.
     */
    private void buildUI(ArrayList<Integer> selectedOptionList)
    {
        LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(rootParams);

        Bitmap optionsBackground = LoadAssetsImage.loadBitmap("answerOptionsBG.png", Bitmap.Config.ARGB_8888);
        this.setBackgroundDrawable(new BitmapDrawable(optionsBackground));

        Bitmap background = LoadAssetsImage.loadBitmap("answerOptions.png", Bitmap.Config.ARGB_8888);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // 計算原圖與目標螢幕相差倍數
        float widthScale = (float) display.getWidth() / (float) background.getWidth();
        float heightScale = (float) display.getHeight() / (float) background.getHeight();
        // Taking the smaller ratio fits the whole image on screen and keeps its aspect ratio. For
        // a 1280x800 display and a 1024x768 image, widthScale is 1.25 and heightScale is about
        // 1.042, so scale is about 1.042 and the image becomes 1066x800.
        float scale = widthScale > heightScale ? heightScale : widthScale;

        // 縮放到填滿螢幕
        background = Bitmap.createScaledBitmap(background, (int) (background.getWidth() * scale), (int) (background.getHeight() * scale), true);
        int imageWidth = background.getWidth();
        int imageHeight = background.getHeight();

        // The inner layout is exactly the size of the scaled image and is centred, so cell margins
        // measured on the unscaled image line up once they are multiplied by scale.
        LayoutParams bgParam = new LayoutParams(imageWidth, imageHeight);
        bgParam.addRule(CENTER_IN_PARENT);

        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(bgParam);
        layout.setBackgroundDrawable(new BitmapDrawable(background));

        // 建立選擇後的圖
        Bitmap answerSelect = LoadAssetsImage.loadBitmap("examSelectedState.png", Bitmap.Config.ARGB_8888);
        // Declared final so that all eight click listeners and the preselection loop share this
        // one scaled bitmap.
        final Bitmap scaleAnswerSelect = Bitmap.createScaledBitmap(answerSelect, (int) (answerSelect.getWidth() * scale), (int) (answerSelect.getHeight() * scale), true);
        // Only the scaled copy is used from here on, so the unscaled source can be recycled when
        // it is a separate bitmap.
        if (scaleAnswerSelect != answerSelect)
        {
            answerSelect.recycle();
        }

        // 建立一個答案Button
        LayoutParams optionParam1 = new LayoutParams((int) (ANSWER_BUTTON_WIDTH * scale), (int) (ANSWER_BUTTON_HEIGHT * scale));
        optionParam1.leftMargin = (int) (27 * scale);
        optionParam1.topMargin = (int) (76 * scale);
        final Button answer01 = new Button(context);
        answer01.setBackgroundColor(Color.TRANSPARENT);
        answer01.setLayoutParams(optionParam1);
        answer01.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping toggles the cell. On a selected cell, setBackgroundColor replaces the
                // highlight drawable with plain transparency; an unselected cell gets the shared
                // highlight bitmap. Cells 2 to 8 repeat this logic with their own slots.
                if (answerSelected[1] == true)
                {
                    answer01.setBackgroundColor(Color.TRANSPARENT);
                    answerSelected[1] = false;
                }
                else
                {
                    answer01.setBackgroundColor(Color.TRANSPARENT);
                    answer01.setBackgroundDrawable(new BitmapDrawable(scaleAnswerSelect));
                    answerSelected[1] = true;
                }
            }
        });

        // 建立另一個答案Button
        LayoutParams optionParam2 = new LayoutParams((int) (ANSWER_BUTTON_WIDTH * scale), (int) (ANSWER_BUTTON_HEIGHT * scale));
        optionParam2.leftMargin = (int) (268 * scale);
        optionParam2.topMargin = (int) (76 * scale);
        final Button answer02 = new Button(context);
        answer02.setBackgroundColor(Color.TRANSPARENT);
        answer02.setLayoutParams(optionParam2);
        answer02.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (answerSelected[2] == true)
                {
                    answer02.setBackgroundColor(Color.TRANSPARENT);
                    answerSelected[2] = false;
                }
                else
                {
                    answer02.setBackgroundColor(Color.TRANSPARENT);
                    answer02.setBackgroundDrawable(new BitmapDrawable(scaleAnswerSelect));
                    answerSelected[2] = true;
                }
            }
        });

        // 建立另一個答案Button
        LayoutParams optionParam3 = new LayoutParams((int) (ANSWER_BUTTON_WIDTH * scale), (int) (ANSWER_BUTTON_HEIGHT * scale));
        optionParam3.leftMargin = (int) (508 * scale);
        optionParam3.topMargin = (int) (76 * scale);
        final Button answer03 = new Button(context);
        answer03.setBackgroundColor(Color.TRANSPARENT);
        answer03.setLayoutParams(optionParam3);
        answer03.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (answerSelected[3] == true)
                {
                    answer03.setBackgroundColor(Color.TRANSPARENT);
                    answerSelected[3] = false;
                }
                else
                {
                    answer03.setBackgroundColor(Color.TRANSPARENT);
                    answer03.setBackgroundDrawable(new BitmapDrawable(scaleAnswerSelect));
                    answerSelected[3] = true;
                }
            }
        });

        // 建立另一個答案Button
        LayoutParams optionParam4 = new LayoutParams((int) (ANSWER_BUTTON_WIDTH * scale), (int) (ANSWER_BUTTON_HEIGHT * scale));
        optionParam4.leftMargin = (int) (749 * scale);
        optionParam4.topMargin = (int) (76 * scale);
        final Button answer04 = new Button(context);
        answer04.setBackgroundColor(Color.TRANSPARENT);
        answer04.setLayoutParams(optionParam4);
        answer04.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (answerSelected[4] == true)
                {
                    answer04.setBackgroundColor(Color.TRANSPARENT);
                    answerSelected[4] = false;
                }
                else
                {
                    answer04.setBackgroundColor(Color.TRANSPARENT);
                    answer04.setBackgroundDrawable(new BitmapDrawable(scaleAnswerSelect));
                    answerSelected[4] = true;
                }
            }
        });

        // 建立一個答案Button
        LayoutParams optionParam5 = new LayoutParams((int) (ANSWER_BUTTON_WIDTH * scale), (int) (ANSWER_BUTTON_HEIGHT * scale));
        // The bottom row starts here, 285 unscaled pixels below the top row, with the same four
        // column offsets.
        optionParam5.leftMargin = (int) (27 * scale);
        optionParam5.topMargin = (int) (361 * scale);
        final Button answer05 = new Button(context);
        answer05.setBackgroundColor(Color.TRANSPARENT);
        answer05.setLayoutParams(optionParam5);
        answer05.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (answerSelected[5] == true)
                {
                    answer05.setBackgroundColor(Color.TRANSPARENT);
                    answerSelected[5] = false;
                }
                else
                {
                    answer05.setBackgroundColor(Color.TRANSPARENT);
                    answer05.setBackgroundDrawable(new BitmapDrawable(scaleAnswerSelect));
                    answerSelected[5] = true;
                }
            }
        });

        // 建立另一個答案Button
        LayoutParams optionParam6 = new LayoutParams((int) (ANSWER_BUTTON_WIDTH * scale), (int) (ANSWER_BUTTON_HEIGHT * scale));
        optionParam6.leftMargin = (int) (268 * scale);
        optionParam6.topMargin = (int) (361 * scale);
        final Button answer06 = new Button(context);
        answer06.setBackgroundColor(Color.TRANSPARENT);
        answer06.setLayoutParams(optionParam6);
        answer06.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (answerSelected[6] == true)
                {
                    answer06.setBackgroundColor(Color.TRANSPARENT);
                    answerSelected[6] = false;
                }
                else
                {
                    answer06.setBackgroundColor(Color.TRANSPARENT);
                    answer06.setBackgroundDrawable(new BitmapDrawable(scaleAnswerSelect));
                    answerSelected[6] = true;
                }
            }
        });

        // 建立另一個答案Button
        LayoutParams optionParam7 = new LayoutParams((int) (ANSWER_BUTTON_WIDTH * scale), (int) (ANSWER_BUTTON_HEIGHT * scale));
        optionParam7.leftMargin = (int) (508 * scale);
        optionParam7.topMargin = (int) (361 * scale);
        final Button answer07 = new Button(context);
        answer07.setBackgroundColor(Color.TRANSPARENT);
        answer07.setLayoutParams(optionParam7);
        answer07.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (answerSelected[7] == true)
                {
                    answer07.setBackgroundColor(Color.TRANSPARENT);
                    answerSelected[7] = false;
                }
                else
                {
                    answer07.setBackgroundColor(Color.TRANSPARENT);
                    answer07.setBackgroundDrawable(new BitmapDrawable(scaleAnswerSelect));
                    answerSelected[7] = true;
                }
            }
        });

        // 建立另一個答案Button
        LayoutParams optionParam8 = new LayoutParams((int) (ANSWER_BUTTON_WIDTH * scale), (int) (ANSWER_BUTTON_HEIGHT * scale));
        optionParam8.leftMargin = (int) (749 * scale);
        optionParam8.topMargin = (int) (361 * scale);
        final Button answer08 = new Button(context);
        answer08.setBackgroundColor(Color.TRANSPARENT);
        answer08.setLayoutParams(optionParam8);
        answer08.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (answerSelected[8] == true)
                {
                    answer08.setBackgroundColor(Color.TRANSPARENT);
                    answerSelected[8] = false;
                }
                else
                {
                    answer08.setBackgroundColor(Color.TRANSPARENT);
                    answer08.setBackgroundDrawable(new BitmapDrawable(scaleAnswerSelect));
                    answerSelected[8] = true;
                }
            }
        });

        // 加入View
        layout.addView(answer01);
        layout.addView(answer02);
        layout.addView(answer03);
        layout.addView(answer04);
        layout.addView(answer05);
        layout.addView(answer06);
        layout.addView(answer07);
        layout.addView(answer08);

        //加入控制項集合
        answerButtonCollection.add(answer01);
        answerButtonCollection.add(answer02);
        answerButtonCollection.add(answer03);
        answerButtonCollection.add(answer04);
        answerButtonCollection.add(answer05);
        answerButtonCollection.add(answer06);
        answerButtonCollection.add(answer07);
        answerButtonCollection.add(answer08);

        // 之前已選取的答案 標註
        if (selectedOptionList.size() > 0)
        {
            for (int option : selectedOptionList)
            {
                answerSelected[option] = true;
                answerButtonCollection.get(option).setBackgroundDrawable(new BitmapDrawable(scaleAnswerSelect));
            }
        }

        // 建立左側按鈕
        LayoutParams leftButtonParam = new LayoutParams((int) (90 * scale), (int) (36 * scale));
        leftButtonParam.addRule(ALIGN_PARENT_BOTTOM);
        leftButtonParam.addRule(ALIGN_PARENT_LEFT);
        leftButtonParam.bottomMargin = (int) (34 * scale);
        leftButtonParam.leftMargin = (int) (400 * scale);
        leftButton = new Button(context);
        leftButton.setLayoutParams(leftButtonParam);
        leftButton.setText(Config.StringsDic.get("okMsg"));
        leftButton.setGravity(Gravity.CENTER);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * scale);
        leftButton.setTextColor(Color.WHITE);
        leftButton.setBackgroundResource(R.drawable.blackbuttonbg);
        leftButton.setPadding((int) (1 * scale), (int) (1 * scale), (int) (1 * scale), (int) (1 * scale));
        // In the initial layout the left button submits the selection.
        leftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                send();
            }
        });

        // 建立右側按鈕
        LayoutParams rightButtonParam = new LayoutParams((int) (90 * scale), (int) (36 * scale));
        rightButtonParam.addRule(ALIGN_PARENT_BOTTOM);
        rightButtonParam.addRule(ALIGN_PARENT_RIGHT);
        rightButtonParam.bottomMargin = (int) (34 * scale);
        rightButtonParam.rightMargin = (int) (400 * scale);
        rightButton = new Button(context);
        rightButton.setLayoutParams(rightButtonParam);
        rightButton.setText(Config.StringsDic.get("cancelMsg"));
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * scale);
        rightButton.setTextColor(Color.WHITE);
        rightButton.setBackgroundResource(R.drawable.blackbuttonbg);
        rightButton.setPadding((int) (1 * scale), (int) (1 * scale), (int) (1 * scale), (int) (1 * scale));
        rightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel only hides the view; the selection stays in answerSelected and is shown
                // again if the view is made visible.
                setVisibility(GONE);
            }
        });

        // 將按鈕加入Layout
        layout.addView(leftButton);
        layout.addView(rightButton);

        // 將Layout加入至View
        this.addView(layout);

        // Consuming every touch on the overlay stops taps from reaching views beneath it while it
        // is shown.
        this.setOnTouchListener(new OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
    }

    /**
     * Returns the selected cell numbers in ascending order; for example, with cells 2 and 5
     * selected it gives [2, 5]. The list is empty when nothing is selected.
     */
    public ArrayList<Integer> getSelectedAnswer()
    {
        ArrayList<Integer> result = new ArrayList<>();
        for (int i = 1; i < answerSelected.length; i++)
        {
            if (answerSelected[i] == true)
            {
                result.add(i);
            }
        }
        return result;
    }

    /**
     * Builds the same numbers as a comma-separated string: cells 1, 3 and 7 give "1,3,7". With
     * nothing selected it returns an empty string, which send treats as no answer.
     */
    public String getSelectedString()
    {
        String result = "";
        for (int i = 1; i < answerSelected.length; i++)
        {
            if (answerSelected[i] == true)
            {
                result += (i + ",");
            }
        }

        // Drops the trailing comma left by the loop; with a single pick such as "4,", the length
        // is 2, so the check passes and "4" remains.
        if (result.length() > 1 && result.endsWith(","))
        {
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    public boolean isTeacher()
    {
        return this.IsTeacher;
    }

    /**
     * 送出答案資料
     */
    private void send()
    {
        // Reads the shared flags at the moment of the click, so the string reflects every toggle
        // made up to then.
        String answerString = this.getSelectedString();
        Log.d("MultiSelectionAnswerView", "answerString = " + answerString);
        if (answerString.length() == 0)
        {
            new ToastMsg(context, Utility.getString("unSelectAnswer", "未選擇答案"));
            return;
        }

        // The activity id is the last path segment of the target directory plus ".apa":
        // "/books/unit3/" has its trailing slashes stripped to "/books/unit3" and yields
        // "unit3.apa". Stripping the slashes first avoids an empty segment; a path with no slash
        // is used whole, because lastIndexOf returns -1.
        String path = Config.getTargetDirectoryPath();
        while (path.endsWith("/"))
        {
            path = path.substring(0, path.length() - 1);
        }

        String actID = path.substring(path.lastIndexOf("/") + 1, path.length()) + ".apa";
        Qaservice service = new Qaservice(context);
        // Teachers upload the correct answer and students upload their own; each branch passes its
        // own handler, so the result toast matches the role.
        if (IsTeacher)
        {
            // 老師邏輯
            if (GlobalSetting.teachingCloudLoginType != GlobalSetting.TeachingCloudLoginType.None)
            {
                // 登入提問者
                if (GlobalSetting.teachingCloudClassID == -1)
                {
                    new ToastMsg(context, Utility.getString("ClassCodeErrorMsg", "班級代碼錯誤, 請先至APP首頁點選設定按鈕指定班級"));
                }
                else
                {
                    service.uploadCorrectAnswer(GlobalSetting.Account, GlobalSetting.PassWord, actID, answerString, GlobalSetting.teachingCloudClassID, teacherResultHandler);
                }
            }
            else
            {
                // 登入個人
                service.uploadCorrectAnswer(GlobalSetting.Account, GlobalSetting.PassWord, actID, answerString, -1, teacherResultHandler);
            }
        }
        else
        {
            // 學生邏輯
            service.uploadStudentAnswer(GlobalSetting.Account, GlobalSetting.PassWord, actID, answerString, studentResultHandler);
        }
    }

    /**
     * Relabels the left button and rewires it so it only hides the view; together with
     * setRightButton, this moves sending to the right button. The blue background marks the
     * highlighted choice.
     */
    public void setLeftButton(String title, boolean isHighlight)
    {
        leftButton.setText(title);

        if(isHighlight)
        {
            leftButton.setBackgroundResource(R.drawable.bluebuttonbg);
        }
        else
        {
            leftButton.setBackgroundResource(R.drawable.blackbuttonbg);
        }

        leftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MultiSelectionAnswerView.this.setVisibility(GONE);
            }
        });

        leftButton.invalidate();
    }

    /**
     * Relabels the right button and rewires it to call send, the reverse of its initial cancel
     * role.
     */
    public void setRightButton(String title, boolean isHighlight)
    {
        rightButton.setText(title);
        if(isHighlight)
        {
            rightButton.setBackgroundResource(R.drawable.bluebuttonbg);
        }
        else
        {
            rightButton.setBackgroundResource(R.drawable.blackbuttonbg);
        }

        rightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                send();
            }
        });

        rightButton.invalidate();
    }

    /**
     * Resets all nine flags, slot 0 included, without changing any cell background; only the two
     * result handlers call it, after a successful upload.
     */
    private void cleanAnswers()
    {
        for (int i = 0; i < answerSelected.length; i++)
        {
            answerSelected[i] = false;
        }
    }
}
