/*
 * A full-screen student panel for answering a short-text question: a question image inside a
 * container with fixed proportions, a text field limited to 200 characters, and a send button.
 * build() creates the views once. show() sizes the container to the screen with an 871:768 aspect
 * and clears the field. setQuestionBitmap sets the image and records a UTC start time. send()
 * uploads the answer through Qaservice, and its result handler hides the panel and shows a toast.
 * On success, that handler notifies the teacher and, when TinCan recording is on, requests the
 * exam id. A second handler then uploads a TinCan record built from startTime and sentAnswer.
 */
package jalsanor.hamastars.ebook.TeachingCloud.View;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TeachingCloud.WebService.Qaservice;
import jalsanor.hamastars.ebook.TinCan.QuizzeJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.Web.WebViewForAlertInform;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class ShortTextAnswerView extends RelativeLayout {
    private static final String TAG = "ShortTextAnswerView";
    private Context context = null;
    private ProgressDialog progressDialog = null;

    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Starts as the dpi ratio. setSize() replaces it with container height / background bitmap
     * height, so every child offset below is in background-image pixels times this ratio.
     */
    private float scaledRatio = 1.0f;

    private RelativeLayout container = null;
    private RelativeLayout questionImage = null;
    private CustomEditText answerArea = null;
    private RelativeLayout sendButton = null;

    /**
     * Written by setQuestionBitmap and later placed in the TinCan record.
     */
    private String startTime = "";
    /**
     * Holds the uploaded text across the two callbacks until the exam id arrives.
     */
    private String sentAnswer = "";
    /**
     * 建構子
     *
     * @param context      context
     * @param screenWidth  螢幕寬
     * @param screenHeight 螢幕高
     */
    public ShortTextAnswerView(Context context, int screenWidth, int screenHeight) {
        super(context);
        this.context = context;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(Utility.getString("onProcessing", "處理中"));
        progressDialog.setCancelable(false);
        build();
    }
    /**
     * Only stored; applied by the next setSize(), which show() calls.
     */
    public void setScreenSize(int width, int height){
        screenWidth = width;
        screenHeight = height;

    }

    /*****************************build******************************************/
    private void build() {
        this.removeAllViews();
        Bitmap bitmap = LoadAssetsImage.loadBitmap("shortTextAnswer" + File.separator +
                "shortTextAnswerBg.png", Bitmap.Config.ARGB_8888);
        this.setBackgroundDrawable(new BitmapDrawable(bitmap));

        //吃掉全屏touch event
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Overwritten in setSize() by a ratio based on the background image.
        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

        //baseConatiner
        Bitmap containerBgBitmap = LoadAssetsImage.loadBitmap("shortTextAnswer" +
                File.separator + "shortTextAnswerContainerBg.png", Bitmap.Config.ARGB_8888);
        container = new RelativeLayout(context);
        container.setBackgroundDrawable(new BitmapDrawable(containerBgBitmap));
        // setSize() later writes explicit width and height into this same params object.
        RelativeLayout.LayoutParams containerParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(container, containerParam);


        //問題圖片
        questionImage = new RelativeLayout(context);

        RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(questionImage, imageParam);


        //回答區
        answerArea = new CustomEditText(context);
        answerArea.setGravity(2);
        answerArea.setBackgroundDrawable(null);
        answerArea.setHint(Utility.getString("pleaseEnterAnswer", "請輸入答案"));
        // LengthFilter caps both typed and pasted input at 200 characters.
        answerArea.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
        // Added without params, so the child gets RelativeLayout's default params. setSize()
        // relies on these being RelativeLayout.LayoutParams when it casts them.
        container.addView(answerArea);

        //send button
        sendButton = new RelativeLayout(context);
        Bitmap sendButtonBitmap = LoadAssetsImage.loadBitmap("shortTextAnswer" +
                File.separator + "sendShortTextAnswerButton.png", Bitmap.Config.ARGB_8888);
        sendButton.setBackgroundDrawable(new BitmapDrawable(sendButtonBitmap));
        container.addView(sendButton);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });


    }

    //-------------------Set size ---------------------//
    public void setSize(){
        // The bitmap is loaded only to read its height for the scale ratio.
        Bitmap containerBgBitmap = LoadAssetsImage.loadBitmap("shortTextAnswer" +
                File.separator + "shortTextAnswerContainerBg.png", Bitmap.Config.RGB_565);
        // In landscape the container fills the screen height; for example, 1280x800 gives height
        // 800 and width 871 × 800 / 768 = 907. In portrait the width is 871/1024 of the screen;
        // for example, width 800 gives 680, and the height is 768 × 680 / 871 = 599.
        if( screenWidth >  screenHeight) {
            container.getLayoutParams().height = screenHeight;
            container.getLayoutParams().width = 871 * container.getLayoutParams().height /768;
            scaledRatio = container.getLayoutParams().height / (float) containerBgBitmap.getHeight();
        }else{
            container.getLayoutParams().width = 871 * screenWidth /1024;
            container.getLayoutParams().height = 768 * container.getLayoutParams().width /871;
            scaledRatio = container.getLayoutParams().height / (float) containerBgBitmap.getHeight();
        }
        //置中
        int leftMargin = (screenWidth - container.getLayoutParams().width)/2;
        int topMargin = (screenHeight - container.getLayoutParams().height)/2;
        int [] margin = new int[] { leftMargin,topMargin};



        Bitmap sendButtonBitmap = LoadAssetsImage.loadBitmap("shortTextAnswer" +
                File.separator + "sendShortTextAnswerButton.png", Bitmap.Config.RGB_565);
        RelativeLayout.LayoutParams sendButtonParam = (RelativeLayout.LayoutParams) sendButton.getLayoutParams();
        sendButtonParam.width =(int) (sendButtonBitmap.getWidth() * scaledRatio);
        sendButtonParam.height =(int) (sendButtonBitmap.getHeight() * scaledRatio);
        // The send button sits at (750, 36) in background units, to the right of the answer area,
        // which ends at 152 + 590 = 742.
        sendButtonParam.leftMargin = (int) (750 * scaledRatio);
        sendButtonParam.topMargin = (int) ( 36 * scaledRatio);


        //問題
        RelativeLayout.LayoutParams imageParam =  (RelativeLayout.LayoutParams) questionImage.getLayoutParams();
        imageParam.width = (int) (789 * scaledRatio);
        // The question image is 789 units wide and keeps a 1024:768 ratio, so its height is three
        // quarters of its width. It is centered horizontally by the rule set in build().
        imageParam.height = imageParam.width * 768 / 1024;
        imageParam.topMargin = (int) ( 133 * scaledRatio );


        //回答區
        RelativeLayout.LayoutParams answerAreaLayoutParam = (RelativeLayout.LayoutParams) answerArea.getLayoutParams();

        answerAreaLayoutParam.width = (int) (590 * scaledRatio);
        answerAreaLayoutParam.height =(int) (85 * scaledRatio);
        answerAreaLayoutParam.leftMargin = (int) (152 * scaledRatio);
        answerAreaLayoutParam.topMargin =  (int) (36 * scaledRatio);


    }

    public void setQuestionBitmap(Bitmap bitmap){
        // The pattern writes a literal Z, and setting the zone to GMT makes the formatted time
        // actually UTC.
        questionImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
        //取得開始時間
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'");
        //轉換為零時區
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        //set timestamp
        startTime = dateFormat.format(new Date(System
                .currentTimeMillis()));
    }
    /**************************Show/Hide**************************************/
    public void show(){
        // Sizing runs before the view is shown, and the field is cleared so a previous answer does
        // not carry over.
        this.setSize();
        answerArea.setText("");
        setVisibility(VISIBLE);
        this.bringToFront();
    }
    public void hide(){
        setVisibility(GONE);
    }
    private void send(){
        String source = answerArea.getText().toString();
        DebugMessage.informationLog(TAG,"send","答案字串: "+ source);
        // Only a zero-length answer is rejected; whitespace-only text is still uploaded.
        if(source.length() == 0){
            new ToastMsg(context, Utility.getString("noAnswer", "未作答"));
        }else{
            String bookName ="";
            String targetDirectoryPath = Config.getTargetDirectoryPath();
            // Trailing slashes are stripped so the last path segment becomes the book name; for
            // example, "a/b/math//" gives "math.apa". A path with no slash uses the whole string,
            // because lastIndexOf returns -1 and adding 1 gives 0.
            while (targetDirectoryPath.endsWith("/")) {
                targetDirectoryPath = targetDirectoryPath.substring(0, targetDirectoryPath.length() - 1);
            }
            bookName = targetDirectoryPath.substring(targetDirectoryPath.lastIndexOf("/")+1, targetDirectoryPath.length())+".apa";
            Qaservice _qaservice =new Qaservice(context);
            // Stored before the upload starts so the later exam-id callback can report the same
            // text.
            sentAnswer = source;
            _qaservice.uploadStudentAnswer(GlobalSetting.Account,GlobalSetting.PassWord,bookName,source,studentUploadAnswerResultHandler);
        }

    }
    /**
     *  短文回答題 作答結果
     */
    private  Handler studentUploadAnswerResultHandler =  new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The panel, and the lesson answer view if visible, are hidden whatever the result; a
            // what value other than 0 or 1 only hides them.
            setVisibility(GONE);
            if(Main.controller.lesssonAnswerView != null && Main.controller.lesssonAnswerView.getVisibility() == VISIBLE){
                Main.controller.lesssonAnswerView.setVisibility(GONE);
            }
            if (msg.what == 0) {
                new ToastMsg(context, Utility.getString("uploadAnswerFail", "作答失敗"));
            }else if(msg.what == 1){
                new ToastMsg(context, Utility.getString("uploadAnswerSuccess", "作答成功"));
                //這裡回傳訊息通知老師端，作答成功
                HashMap<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("MsgType", "Ans");
                dataMap.put("ClassID", String.valueOf(GlobalSetting.teachingCloudClassID));
                dataMap.put("Account", GlobalSetting.Account);
                // The teacher is notified with "Ans:" followed by the student's account.
                WebViewForAlertInform.getSelf(context).sendInform("Ans:" + GlobalSetting.Account);

                //答題後取得examid
                if (Config.TinCanRecode == true) {
                    // Derives the book name the same way send() does.
                    Qaservice _qaservice = new Qaservice(context);
                    String targetDirectoryPath = Config.getTargetDirectoryPath();
                    while (targetDirectoryPath.endsWith("/")) {
                        targetDirectoryPath = targetDirectoryPath.substring(0, targetDirectoryPath.length() - 1);
                    }
                    String bookName = targetDirectoryPath.substring(targetDirectoryPath.lastIndexOf("/") + 1, targetDirectoryPath.length()) + ".apa";
                    _qaservice.GetCurrentExamID(GlobalSetting.Account, GlobalSetting.PassWord, bookName, GlobalSetting.teachingCloudClassID, studentGetExamID);
                }
            }
            return true;
        }
    });
    /**
     * 取得examid結果
     */
    private Handler studentGetExamID = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                // msg.obj carries the exam id and is converted with toString().
                case 1: {
                    // The exam id is used as the limit identifier and the sent answer as the response.
                    upLoadTinCanRecode("QuizAnswer", msg.obj.toString(), sentAnswer);
                }
                break;
                case 0:{
                    DebugMessage.errorLog("TeachingCloudController", "getQuestionID", "Get examid fail !!");
                }
                    break;
            }
        }
    };
    private void upLoadTinCanRecode(String reportName,String limitIdentifier,String response) {
        //上傳作答答案狀態
        if(Config.TinCanRecode == true) {
            // The shared uploader on Main.controller is created lazily on first use and reused
            // afterwards.
            if (Main.controller.tinCanUpLoader == null) {
                Main.controller.tinCanUpLoader = new TinCanUpLoader(context);
            }
            QuizzeJsonObject objectToTxt = new QuizzeJsonObject("shortTextAnswer", 4, limitIdentifier, response,startTime);
            Main.controller.tinCanUpLoader.upLoadRecode(reportName, objectToTxt);
        }
    }
}
