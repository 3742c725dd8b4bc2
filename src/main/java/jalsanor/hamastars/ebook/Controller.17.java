package jalsanor.hamastars.ebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.TeachingCloud.View.MultiSelectionAnswerView;
import jalsanor.hamastars.ebook.TeachingCloud.WebService.GroupDiscussionService;
import jalsanor.hamastars.ebook.TinCan.BooksJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.view.GalleryContainerView;

public class Controller {
    String DEV = "Controller";
    public MultiSelectionAnswerView multiSelectionAnswerView = null;
    private boolean isInGroupDiscussAnswer;


    public RelativeLayout mainLayout;

    public MediaPlayController backgroundMusicController , mediaPlayController;

    private Handler timeoutHandler;
    public int CurrentSlice = 0;
    private Context activity;

    public GalleryContainerView galleryContainer;

    public Timer autoSaveTimer = null;
    public TinCanUpLoader tinCanUpLoader;
    public ImageSection groupDiscussImageSection;
    Handler uploadGroupDiscussPicHandler,groupDiscussResultHandler,groupHandler;
    Bitmap groupbackgroundImage;

    public void showMultiSelectionAnswerView(boolean isPeriodicAnswer){

        if(Config.isTeachingCloud){
            //在雲端版下
            //考前準備支援多元選擇
            if(isPeriodicAnswer){
                //在週期考下
                if(multiSelectionAnswerView==null){
                    multiSelectionAnswerView= new MultiSelectionAnswerView(activity, isPeriodicAnswer);
                    multiSelectionAnswerView.setVisibility(View.VISIBLE);
                    multiSelectionAnswerView.setLeftButton(jalsanor.hamastars.ebook.utility.Utility.getString("cancelMsg", "取消"),false);
                    multiSelectionAnswerView.setRightButton("答案送出",false);
                    mainLayout.addView(multiSelectionAnswerView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
                }else{
                    // Each branch works as a toggle: a visible view is hidden, and a hidden one is
                    // replaced by a new view that carries over the previous selection.
                    if(multiSelectionAnswerView.getVisibility()==View.VISIBLE){
                        multiSelectionAnswerView.setVisibility(View.GONE);
                    }
                    else{
                        // The new view is built from the old one's selected answer, so answers
                        // made before hiding survive. The old view is not removed from mainLayout
                        // here.
                        multiSelectionAnswerView= new MultiSelectionAnswerView(activity, isPeriodicAnswer,multiSelectionAnswerView.getSelectedAnswer());
                        multiSelectionAnswerView.setVisibility(View.VISIBLE);
                        multiSelectionAnswerView.setLeftButton(jalsanor.hamastars.ebook.utility.Utility.getString("cancelMsg", "取消"),false);
                        multiSelectionAnswerView.setRightButton("答案送出",false);
                        mainLayout.addView(multiSelectionAnswerView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
                    }
                }

            }else {
                //在隨堂測驗
                if(multiSelectionAnswerView==null){

                    multiSelectionAnswerView= new MultiSelectionAnswerView(activity, isPeriodicAnswer);
                    multiSelectionAnswerView.setVisibility(View.VISIBLE);
                    // In class quizzes the left button lets the user go back to the question,
                    // while the periodic exam uses it to cancel.
                    multiSelectionAnswerView.setLeftButton("瀏覽題目",false);
                    multiSelectionAnswerView.setRightButton("答案送出",false);
                    mainLayout.addView(multiSelectionAnswerView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
                }else{

                    if(multiSelectionAnswerView.getVisibility()==View.VISIBLE)
                        multiSelectionAnswerView.setVisibility(View.GONE);
                    else{
                        multiSelectionAnswerView= new MultiSelectionAnswerView(activity, isPeriodicAnswer,multiSelectionAnswerView.getSelectedAnswer());
                        multiSelectionAnswerView.setVisibility(View.VISIBLE);
                        multiSelectionAnswerView.setLeftButton("瀏覽題目",false);
                        multiSelectionAnswerView.setRightButton("答案送出",false);
                        mainLayout.addView(multiSelectionAnswerView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
                    }
                }
            }
        }else{
            // Outside the cloud edition no button labels are set, so the view keeps its own
            // defaults.
            if(multiSelectionAnswerView==null){
                multiSelectionAnswerView= new MultiSelectionAnswerView(activity, isPeriodicAnswer);
                multiSelectionAnswerView.setVisibility(View.VISIBLE);
                mainLayout.addView(multiSelectionAnswerView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            }else{
                if(multiSelectionAnswerView.getVisibility()==View.VISIBLE)
                    multiSelectionAnswerView.setVisibility(View.GONE);
                else{
                    multiSelectionAnswerView= new MultiSelectionAnswerView(activity, isPeriodicAnswer,multiSelectionAnswerView.getSelectedAnswer());
                    multiSelectionAnswerView.setVisibility(View.VISIBLE);
                    mainLayout.addView(multiSelectionAnswerView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
                }
            }
        }
    }

    public void hideMultiSelectionAnswerView(){
        if(multiSelectionAnswerView!=null){
            // Only hides the view; its selection stays and is carried over the next time it is
            // shown.
            multiSelectionAnswerView.setVisibility(View.GONE);
        }
    }

    public void startAutoSave() {
        if (GlobalSetting.isEditBook) {
            // Cancelling the old timer before creating a new one keeps repeated calls from
            // stacking several autosave tasks.
            if (autoSaveTimer != null) {
                autoSaveTimer.cancel();
                autoSaveTimer = null;
            }
            autoSaveTimer = new Timer(true);
            // The first save runs two minutes after the call, then every two minutes (2*60*1000 =
            // 120000 ms).
            autoSaveTimer.schedule(new AutoSavetimerTask(), 2*60*1000, 2*60*1000);
        }
    }

    public class AutoSavetimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                ((Activity)activity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveIndexXML();
                        saveUserCreateObject(false);
                    }
                });
            } catch (Exception ex) {
                DebugMessage.errorLog(DEV, "AutoSavetimerTask", "Exception :" + ex.toString());
            }
        }
    }

    public void initialTimeoutTimer() {
        // Any earlier timer is cancelled first so that only one task decrements the shared
        // counter; two timers would count down twice as fast.
        if (GlobalSetting.timeoutTimer != null){
            GlobalSetting.timeoutTimer.cancel();
            GlobalSetting.timeoutTimer = null;
        }
        GlobalSetting.timeoutTimer = new Timer(true);
        // The first tick comes one second after scheduling, and one tick follows every second
        // after that; a daemon timer does not keep the process alive.
        GlobalSetting.timeoutTimer.schedule(new timerTask(), 1000, 1000);
    }

    public class timerTask extends TimerTask {
        @Override
        public void run() {
            // While another app is in front the tick returns before decrementing, so time spent
            // outside does not count toward the timeout.
            if(GlobalSetting.isInOutterAPP==true){
                return;
            }
            // The counter is shared through GlobalSetting and only counts down here, so whatever
            // resets it decides how long the idle period lasts; this task never raises it.
            GlobalSetting.timerCount--;

            // Message 0 is sent once, on the exact tick the count reaches 30; every later tick
            // below 30 sends message 1, so a handler sees one 0 followed by repeated 1s.
            if(GlobalSetting.timerCount==30){
                timeoutHandler.sendEmptyMessage(0);
            }else if(GlobalSetting.timerCount<30){
                timeoutHandler.sendEmptyMessage(1);
            }

            // This check is separate from the one above, so once the count is negative each tick
            // sends both message 1 and message 2.
            if (GlobalSetting.timerCount < 0) {
                timeoutHandler.sendEmptyMessage(2);
            }
            Log.i("Timeout", "timerCount = " + GlobalSetting.timerCount);
        }
    }

    //完全停止所有背景音樂
    public void keepAllMusicAndStop(){
        backgroundMusicController.turnOffSound();
        mediaPlayController.turnOffSound();
    }

    public void resumeAllMusic(int soundResID){
        setBackgroundMusic();
        playSound(soundResID, true);
    }

    public void resumeAllMusic(){
        setBackgroundMusic();
        playSound();
    }

    public void sendScreenSyncMessageShowScreenshot() {
        // When no screenshot is needed, a hide message is sent instead, so the receiver never
        // keeps showing a stale image.
        if( checkNeedScreenShot() == false) {
            sendScreenSyncMessageHideScreenshot();
        } else {
            // The image is only captured and sent in the Send state; other states send nothing at
            // all.
            if( getScreenShotState() == GlobalSetting.ScreenShotState.Send ) {
                byte[] imageByte = FileOperation.Bitmap2Bytes( Main.controller.getMotherboardContainerBitmap(), Bitmap.CompressFormat.PNG );
                Log.d( DEV, "截圖送出 imageByte length " + imageByte.length );
                // The last sent PNG bytes are kept globally as well as being sent.
                GlobalSetting.ScreenshotImageByte = imageByte;
                sendWithExtarMessage( GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage, GlobalSetting.ScreenSyncMessage.screenSyncMessageShowScreenshot, null, null,
                        GlobalSetting.MessageDataType.messageDataTypeScreenshotImage, null, imageByte );
            }
        }
    }

    public void sendScreenSyncMessageHideScreenshot() {
        Log.d( DEV, "關閉截圖" );
        MessagePackage messagePackage = new MessagePackage();
        messagePackage.addMessageDataTypeScreenSyncMessage( GlobalSetting.ScreenSyncMessage.screenSyncMessageHideScreenshot, "" );
        // A null image is attached with the hide message so that the receiver's screenshot slot is
        // cleared.
        messagePackage.addMessageDataTypeScreenshotImage( null );
        MessagePackageController.sendMessageToServer( activity, messagePackage );
    }

    /**
     * 雲端版功能
     */
    public void openGroupDiscuss(){

        // Any signed-in role other than student, such as teacher or manager, goes through the
        // handler with message 3; students and users without a login fetch the discussion image
        // from the service instead.
        if( GlobalSetting.teachingCloudLoginType != GlobalSetting.TeachingCloudLoginType.Student &&
                GlobalSetting.teachingCloudLoginType != GlobalSetting.TeachingCloudLoginType.None ) {
            Message message = new Message();
            message.what = 3;
            groupHandler.sendMessage(message);
        }
        else {
            //學生
            getGroupQImage(activity);
        }
    }

    public void buidGroupDiscuss() {

        if(groupDiscussImageSection==null){
            Log.d(DEV,"new groupDiscussImageSection");
            // The section settings are cloned so that removing the image file name does not change
            // the current slice's own dictionary.
            HashMap<String, String> clone = (HashMap<String, String>) currentProcedureSlice().sectionDictionary.clone();
            if(clone.containsKey("ImageFileName"))
                clone.remove("ImageFileName");
            // Lists every remaining key and value in the log.
            for(Iterator i = clone.keySet().iterator();i.hasNext();){
                String key = (String) i.next();
                Log.d("0620", key+" "+clone.get(key));
            }
            groupDiscussImageSection = new ImageSection(activity
                    ,clone
                    ,new ArrayList<>()
                    ,new ArrayList<>()
                    ,new ArrayList<>()
                    ,new HashMap<String, String>()
                    ,null
                    ,null,0,null);


        }
        // The background is reapplied on every call, so a newly loaded bitmap replaces the old one
        // even when the section is reused.
        groupDiscussImageSection.setBackground(new BitmapDrawable(null, groupbackgroundImage));
        // A view can have only one parent, so it is detached first before being added to the
        // current slice's section.
        if(groupDiscussImageSection.getParent()!=null)
            ((ViewGroup)groupDiscussImageSection.getParent()).removeView(groupDiscussImageSection);
        currentProcedureSlice().motherboard.section.addView(groupDiscussImageSection,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        // Scaling uses the section's current size, which is zero until that section has been laid
        // out.
        groupDiscussImageSection.reScaling(currentProcedureSlice().motherboard.section.getWidth(), currentProcedureSlice().motherboard.section.getHeight());
        groupDiscussImageSection.setVisibility(View.VISIBLE);
        groupDiscussImageSection.bringToFront();

        // Only teacher and manager roles get the text tag. Because each call adds another tag,
        // repeated calls stack tags on a reused section.
        if( GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher ||
                GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SchoolManager ||
                GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SystemManager ) {
            groupDiscussAddTag();
        }
    }

    private void getGroupQImage(Context context) {

        String book = Config.getTargetDirectoryPath();
        // Trailing slashes are stripped so that the last path segment is the book folder name, for
        // example "/a/b/Book1/" becomes "Book1.apa".
        while (book.endsWith("/")) {
            book = book.substring(0 , book.length() - 1);
        }
        book = book.substring(book.lastIndexOf("/") +1, book.length());
        book += ".apa";

        GroupDiscussionService mGroupDiscussService = new GroupDiscussionService(context);
        mGroupDiscussService.GetCurrentDiscussDataByString(
                GlobalSetting.Account,
                GlobalSetting.PassWord,
                book,
                GlobalSetting.teachingCloudClassID,
                groupHandler);
    }

    public void startGroupDiscuss(){
        // Each call switches modes: leaving answer mode fetches the question image again, and
        // entering it loads the local background and shows the section.
        if(isInGroupDiscussAnswer ){
            isInGroupDiscussAnswer = false;
            getGroupQImage(activity);
        }else{
            isInGroupDiscussAnswer = true;
            groupbackgroundImage = LoadAssetsImage.loadBitmap(("groupDiscussBG.jpg"),Bitmap.Config.RGB_565);
            // Children hidden earlier are made visible again before the section is rebuilt.
            if(groupDiscussImageSection!=null)
                for(int i=0;i<groupDiscussImageSection.getChildCount();i++){
                    groupDiscussImageSection.getChildAt(i).setVisibility(View.VISIBLE);
                }
            buidGroupDiscuss();
        }
    }

    public void groupDiscussAddTag(){
        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        TextView tag = new TextView(activity);
        tag.setText("分組討論");
        tag.setTextColor(Color.BLACK);
        tag.setPadding(0, 0, 0, 0);
        tag.setGravity(Gravity.TOP | Gravity.LEFT);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        tag.setLayoutParams(tParams);
        tag.setEllipsize(TextUtils.TruncateAt.END);
        tag.setSingleLine(true);
        groupDiscussImageSection.addView(tag);
    }

    public void teachingCloudUploadPic(String Leader, String GroupName){

        Log.d(DEV, "teachingCloudUploadPic Leader="+Leader + "  GroupName="+GroupName);
        if(groupDiscussImageSection!=null){
            // A teacher upload needs a class ID; -1 means none has been chosen, so the user is
            // told to choose one and nothing is sent.
            if( GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher &&
                GlobalSetting.teachingCloudClassID == -1 ) {
                ToastMsg toastMsg = new ToastMsg( activity, "班級代碼錯誤, 請先至APP首頁點選設定按鈕指定班級" );
                return;
            }
            // The capture uses the laid-out size of the section, so a section that has not been
            // measured yet gives a 0x0 size.
            int width = groupDiscussImageSection.getWidth();
            int height = groupDiscussImageSection.getHeight();

            Log.d("0624", "W="+width+" H="+height);
            Bitmap h = FileOperation.loadBitmapFromView(groupDiscussImageSection, width, height);
            byte[] Bytepick = FileOperation.Bitmap2Bytes(h,Bitmap.CompressFormat.JPEG);

            GroupDiscussionService mGroupDiscussService = new GroupDiscussionService(activity);

            String book = Config.getTargetDirectoryPath();
            while (book.endsWith("/")) {
                book = book.substring(0 , book.length() - 1);
            }
            book = book.substring(book.lastIndexOf("/") +1, book.length());
            book += ".apa";

            // Teachers upload against the class ID, while other users upload under a group leader
            // and group name.
            if( GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher ) {
                mGroupDiscussService.TeacherUploadDiscussionPic(
                        GlobalSetting.Account,
                        GlobalSetting.PassWord,
                        book,
                        Bytepick,
                        GlobalSetting.teachingCloudClassID,
                        uploadGroupDiscussPicHandler);
            }
            else
                mGroupDiscussService.UploadGroupDiscussionPic(
                        GlobalSetting.Account,
                        GlobalSetting.PassWord,
                        book,
                        Leader,
                        GroupName,
                        Bytepick,
                        uploadGroupDiscussPicHandler);
        }

    }

    public void closeGroupDiscuss(){
        if(groupDiscussImageSection!=null){
            groupDiscussImageSection.setVisibility(View.GONE);
            if(groupDiscussImageSection.getParent()!=null)
                ((ViewGroup)groupDiscussImageSection.getParent()).removeView(groupDiscussImageSection);
            // The background bitmap is recycled after the view is detached, so it has to be loaded
            // again before it is used; startGroupDiscuss does this when it enters answer mode.
            if(groupbackgroundImage!=null)
                groupbackgroundImage.recycle();
        }
    }

    public void groupDiscussResultForTeacher(){
        // Without a class ID the result query is not sent.
        if(GlobalSetting.teachingCloudClassID==-1){
            ToastMsg toastMsg = new ToastMsg( activity, "班級代碼錯誤, 請先至APP首頁點選設定按鈕指定班級" );
            return;

        }

        String book = Config.getTargetDirectoryPath();
        while (book.endsWith("/")) {
            book = book.substring(0 , book.length() - 1);
        }
        book = book.substring(book.lastIndexOf("/") +1, book.length());
        book += ".apa";

        GroupDiscussionService mGroupDiscussService = new GroupDiscussionService(activity);
        mGroupDiscussService.GetCurrentDiscussID(
                GlobalSetting.Account,
                GlobalSetting.PassWord,
                book,
                GlobalSetting.teachingCloudClassID,
                groupDiscussResultHandler);
    }

    private class GroupDiscussXmlParser extends DefaultHandler {
        private HashMap<String, String> groupDiscussData;



        public HashMap<String, String> getGroupDiscussData() {
            return groupDiscussData;
        }

        public GroupDiscussXmlParser() {
            groupDiscussData = new HashMap<String, String>();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Only the attributes of the Group_DiscussData element are kept; if that element
            // appears more than once, the last one replaces the earlier ones.
            if(qName.equals("Group_DiscussData")) {
                groupDiscussData = attributeToHashMap(attributes);
            }
        }

        private HashMap<String, String> attributeToHashMap(Attributes attributes) {
            HashMap<String, String> attributeMap = new HashMap<String, String>();
            for (int i = 0; i < attributes.getLength(); i++) {
                // Attributes are keyed by qualified name, and a repeated name keeps the last
                // value.
                attributeMap.put(attributes.getQName(i), attributes.getValue(i));
            }
            return attributeMap;
        }
    }

    /**
     * 回傳值： 1：open， 2：跳出選單後背景滑鼠灰色, 3: 跳出選單後背景滑鼠一般
     */
    public int openJumpPageMenu(boolean Animated){
        DebugMessage.functionLog(DEV, "openJumpPageMenu");
        if(galleryContainer.getVisibility()!=View.VISIBLE){
            // The first-open setup runs only once, before the gallery is shown for the first time.
            if(!galleryContainer.isEverOpened){
                galleryContainer.setFirstOpen();
            }
            galleryContainer.show();

            return 1;
        }else{

            // When the gallery is already visible it is hidden; the result of hide selects 3 or 2,
            // as described above.
            if(galleryContainer.hide(Animated))
                return 3;
            else
                return 2;

        }
    }

    /**
     * 進行此次故事的TinCan uploader
     */
    private void upLoadBooksReadTinCan(int pageCount, int bookindex) {
        // Records are only sent when recording is enabled and the EzB bookcase is not in use; the
        // uploader is created the first time it is needed.
        if( Config.TinCanRecode && FliperBookCase.IsGoEzB_BookCase == false ) {
            if (tinCanUpLoader == null)
                tinCanUpLoader = new TinCanUpLoader(activity);

            BooksJsonObject object = new BooksJsonObject(bookindex, pageCount );
            tinCanUpLoader.upLoadRecode("BooksRead", object);
        }
    }

    private void upLoadBooksLeaveTinCan() {
        if( Config.TinCanRecode && FliperBookCase.IsGoEzB_BookCase == false ) {
            if (tinCanUpLoader == null)
                tinCanUpLoader = new TinCanUpLoader(activity);

            // The leave record stores the slice index current at the time of the call.
            BooksJsonObject object = new BooksJsonObject(CurrentSlice);
            tinCanUpLoader.upLoadRecode("BooksLeave", object);
        }
    }

    public class DrawPaint {
        public String type = "arbitrarily";
        public int color = Color.RED;
        public int fontSize = -1;

        public int highlighterColor = Color.RED;
        public int highlighterSize = -1;

        public void setDefaultPalettePen(){

            if(Config.isHighLightPenEnabled) {
                // With the highlighter enabled, the pen is five times the device-based size and
                // uses a translucent red, where alpha 0x5D is about 36% opaque.
                fontSize = CheckDeviceLayout.getPenSizeByDeviceDpi()*5;
                color = Color.parseColor("#5DFF0000");
            } else {
                fontSize = CheckDeviceLayout.getPenSizeByDeviceDpi();
                color = Color.RED;
            }
            // -1 marks a highlighter that has not been set yet, so the defaults of 27 (9*3) and
            // half-transparent red (alpha 0x80) apply only once and do not overwrite a user's
            // choice.
            if(highlighterSize==-1){
                highlighterSize = 9*3;
                highlighterColor = Color.parseColor("#80FF0000");
            }
        }
    }

}
