package jalsanor.hamastars.ebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import androidx.core.content.FileProvider;
import java.io.File;
import java.util.UUID;
import jalsanor.hamastars.ebook.GroupQuestion.CountingDownLayout;
import jalsanor.hamastars.ebook.GroupQuestion.CountingDownMinLayout;
import jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedMinView;
import jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedView;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.MotherBoardContainer.MotherBoardContainer;
import jalsanor.hamastars.ebook.Record.WrongQuestionMinView;
import jalsanor.hamastars.ebook.Record.WrongQuestionView;
import jalsanor.hamastars.ebook.ToolBar.ButtonController;
import jalsanor.hamastars.ebook.ToolBar.ToolBarDisplayButton;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.synchronism.WebCamView;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.view.FullScreenView;
import jalsanor.hamastars.ebook.view.GalleryContainerView;
import jalsanor.hamastars.ebook.view.HelpView;
import jalsanor.hamastars.ebook.view.SearchEngineView;

public class Controller
{
    String DEV="Controller";

    //大面板元件
    public MotherBoardContainer motherBoardContainer;                   //大母板容器
    public MotherBoard TransparentMotherBoard;
    public GalleryContainerView galleryContainer;//                      包含簡報與大鄉簿的畫面
    public RelativeLayout searchEngineContainer;                        //搜尋引擎的容器
    public RelativeLayout wrongQuestionViewContainer;                                   //錯題重作畫面容器
    public RelativeLayout examRevisedViewContainer = null;              //互動測驗回前頁功能元件
    public ExamRevisedView examRevisedView = null;                      //互動測驗回前頁功能元件
    public ExamRevisedMinView examRevisedMinView = null;                //互動測驗回前頁功能元件
    public RelativeLayout countingDownLayoutContainer = null;           //計時器容器
    public CountingDownLayout countingDownLayout = null;                //計時器介面
    public CountingDownMinLayout countingDownMinLayout = null;          //計時器介面
    public ViewFlipper toolBarFlipper = null; //工具列組合
    public RelativeLayout toolBar = null; //工具列
    public RelativeLayout topToolBar = null; //按鈕列
    public RelativeLayout watermarkContainer;

    //小面板元件
    public SearchEngineView                 searchEngine;
    public WrongQuestionView                wrongQuestionView;
    public HelpView helpView;
    public WrongQuestionMinView          wrongQuestionMinView;
    public FullScreenView                   fullScreenView;
    public RelativeLayout                 webCamContainer;
    public ToolBarDisplayButton           toolBarDisplayButton = null;//工具列等控制按鈕顯示與否
    public ButtonController buttonController = null;
    Handler socketHandler;

    public GlobalSetting.PlayMode playMode;//判斷單雙螢幕;

    public void videoSyncController(){
        //若WebCamView不存在,則建立
        if (GlobalSetting.webCamView==null || GlobalSetting.webCamView.thisView==null){
            GlobalSetting.webCamView=new WebCamView(activity);
            webCamContainer.addView(GlobalSetting.webCamView);
            webCamContainer.setBackgroundColor(0);//透明
            webCamContainer.bringToFront();
            buttonController.buttonImageControlWebCam(true);
        }else {
            //若WebCamView存在,就Show或Hide
            //依WebCamView目前的Parent判斷是否在WebCamContainer內
            ViewParent parent=GlobalSetting.webCamView.getParent();
            // Toggle rule: a live view already inside webCamContainer is torn down and cleared
            // from GlobalSetting, so the next call takes the create branch again.
            if (parent==webCamContainer){
                webCamContainer.removeView(GlobalSetting.webCamView);
                GlobalSetting.webCamView.release();
                GlobalSetting.webCamView=null;
                buttonController.buttonImageControlWebCam(false);
            }else{
                //從原本的Parent先移出,再加入WebCamContainer並bringToFront
                ((ViewGroup)GlobalSetting.webCamView.getParent()).removeView(GlobalSetting.webCamView);
                GlobalSetting.webCamView.reset();
                webCamContainer.addView(GlobalSetting.webCamView);
                webCamContainer.bringToFront();
                buttonController.buttonImageControlWebCam(true);
            }
        }
    }

    private Animation.AnimationListener animationListener;
    private Context activity;

    /**
     * Only the type goes into the bundle; the setting argument is not sent. socketHandler must be
     * assigned before any call.
     */
    private void sendMessage(String type,String setting){
        Message message= new Message();
        Bundle bundle=new Bundle();
        bundle.putString("type", type);
        message.setData(bundle);
        socketHandler.sendMessage(message);
    }

    public void sendApplicationSyncMessage(byte[] data)
    {
        MessagePackage mp=new MessagePackage();
        mp.addMessageDataTypeApplicationSyncMessage(data);
        MessagePackageController.sendMessageToServer(activity,mp);
    }

    /**
     * Unlike the String overload of sendApplicationSyncMessage, this sends regardless of the
     * screen sync state.
     */
    public void sendBookSyncMessage(String data)
    {
        Log.i("SYNC","sendBookSyncMessage "+data);
        MessagePackage mp=new MessagePackage();
        mp.addMessageDataTypeBookSyncMessage(data);
        MessagePackageController.sendMessageToServer(activity,mp);
    }

    public void sendApplicationSyncMessage(String data)
    {
        // Application sync messages go out only while this device is the sync sender or is marked
        // observable; in any other state the call does nothing.
        if (GlobalSetting.screenSynState== GlobalSetting.ScreenSynState.screenSynStateSender||
                GlobalSetting.screenSynObserveState== GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)
        {
            Log.i("SYNC","sendApplicationSyncMessage "+data);
            MessagePackage mp=new MessagePackage();
            mp.addMessageDataTypeApplicationSyncMessage(data);
            MessagePackageController.sendMessageToServer(activity,mp);
        }
    }

    public  void sendBrowserSyncMessage(GlobalSetting.ScreenSyncMessage mess,String msg)
    {
        if (GlobalSetting.screenSynState== GlobalSetting.ScreenSynState.screenSynStateSender||
                GlobalSetting.screenSynObserveState== GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)
        {
            MessagePackage mp=new MessagePackage();
            mp.addMessageDataTypeBrowserSyncMessage(mess,msg);
            MessagePackageController.sendMessageToServer(activity,mp);
    }
    }


    /**
     * Sent without checking the sync state, so callers must decide whether a broadcast is wanted.
     */
    public void sendBroadcast(GlobalSetting.ScreenSyncMessage mess,String msg)
    {
        Log.d(DEV,GlobalSetting.ScreenSyncMessage.fromMessage(mess)+"  "+msg);
        MessagePackage mp=new MessagePackage();
        mp.addMessageDataTypeScreenSyncMessage(mess,msg);
        MessagePackageController.sendMessageToServer(activity,mp);

    }

    public void sendBroadcast(GlobalSetting.ScreenSyncMessage mess,byte[] msg)
    {
        MessagePackage mp=new MessagePackage();
        mp.addMessageDataTypeScreenSyncMessage(mess,msg);
        MessagePackageController.sendMessageToServer(activity,mp);
    }

    /**
     * Builds a local broadcast for the receiver named by Config.PackageName plus
     * "SERVICE_RECEIVER". Empty strings and null arrays leave their keys out of the bundle;
     * extraString and extraByte themselves are not put in the bundle, only the HasExtraString
     * flag, which either one sets.
     */
    public void sendWithExtarMessage(GlobalSetting.MessageDataType mdt,GlobalSetting.ScreenSyncMessage mess,
                                     String optionMsg, byte[] optionByte,GlobalSetting.MessageDataType extraMdt,String extraString,byte[]extraByte)
    {
        Intent intent = new Intent(Config.PackageName + "SERVICE_RECEIVER");
        Bundle bundle = new Bundle();
        bundle.putInt("MessageDataType", GlobalSetting.MessageDataType.intfromMessage(mdt));
        bundle.putString("Message", GlobalSetting.ScreenSyncMessage.fromMessage(mess));
        if (optionMsg!=null&&!optionMsg.equals(""))
            bundle.putString("OptionMsg",optionMsg);
        if (optionByte!=null)
            bundle.putByteArray("ByteOptionMsg", optionByte);
        if (extraMdt!=null)
            bundle.putInt("ExtraType", GlobalSetting.MessageDataType.intfromMessage(extraMdt));
        if (extraString!=null&&!extraString.equals(""))
            bundle.putBoolean("HasExtraString",true);
        if (extraByte!=null)
            bundle.putBoolean("HasExtraString",true);

        Log.d(DEV,"sendWithExtarMessage 1");
        intent.putExtras(bundle);
        activity.sendBroadcast(intent);
        Log.d(DEV,"sendWithExtarMessage 2");
    }

    public void requestAllBookInfo()
    {
        Log.d("20140212","電子書發出requestAllBookInfo");

        MessagePackage mp = new MessagePackage();
        mp.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestPageIndex, "");
        MessagePackageController.sendMessageToServer(activity, mp);

        MessagePackage mp1 = new MessagePackage();
        mp1.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookNote, "");
        MessagePackageController.sendMessageToServer(activity, mp1);

        // From sync version 1.6 scale and scroll are asked for in one request; older peers need
        // two separate requests, scale first, then scroll.
        if (Config.screenSyncVersion >= 1.6) {

            MessagePackage mp2 = new MessagePackage();
            mp2.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScaleAndScrollMotherBoard, "");
            MessagePackageController.sendMessageToServer(activity, mp2);
        } else {
            MessagePackage mp2 = new MessagePackage();
            mp2.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScaleMothBoard, "");
            MessagePackageController.sendMessageToServer(activity, mp2);

            MessagePackage mp3 = new MessagePackage();
            mp3.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScrollMotherBoard, "");
            MessagePackageController.sendMessageToServer(activity, mp3);
        }

        // Page index and notes are requested first and the screenshot last, so the requests reach
        // the server in that order.
        MessagePackage mp2 = new MessagePackage();
        mp2.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestPlayedAnimations, "");
        MessagePackageController.sendMessageToServer(activity, mp2);

        MessagePackage mp3 = new MessagePackage();
        mp3.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScreenshot,"");
        MessagePackageController.sendMessageToServer(activity, mp3);
    }


    /**
     * A sender cannot stop sync from here and only gets a toast. A receiver is asked to confirm;
     * in any other state nothing happens.
     */
    public void setSynMessageState()
    {
        if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender)
        {
            new ToastMsg(activity,Config.StringsDic.get("sendcannotstop"),30);


        }
        else if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateReceiver)
        {
            AlertDialog.Builder dialog=new AlertDialog.Builder(activity);
            dialog.setMessage(jalsanor.hamastars.ebook.utility.Utility.getString("stopSyncMsg", "是否停止同步"));
            dialog.setPositiveButton(Config.StringsDic.get("okMsg"),new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    MessagePackage mp=new MessagePackage();
                    // From version 1.6 the close request is a connection message; older peers
                    // expect it as a screen sync message.
                    if (Config.screenSyncVersion>=1.6)
                    {
                        mp.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageCloseConnection, "");
                    }
                    else
                    {

                        mp.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageCloseConnection, "");
                    }
                    MessagePackageController.sendMessageToServer(activity, mp);


                    // State is reset and UID cleared only after the close message has been handed
                    // off, so the message is still sent under the old session.
                    GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateNone;
                    GlobalSetting.UID=null;
                    Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                    Bundle bundle = new Bundle();
                    bundle.putString("StopService", "");
                    intent.putExtras(bundle);
                    activity.sendBroadcast(intent);

                    // Refreshes the sync button image to match the new state; skipped when the
                    // toolbar is not built.
                    if(buttonController!=null && buttonController.synButton!=null)buttonController.buttonImageControl(buttonController.synButton);
                }
            });
            dialog.setNegativeButton(Config.StringsDic.get("cancelMsg"),null);
            dialog.show();



        }
    }

    public void sendScreenShot()
    {
        Log.d(DEV, "sendScreenShot");
        // Goes through the shared Main.controller, which may be a different instance from this
        // one.
        byte[] byteArray =  Main.controller.screenShot();
        MessagePackage mp=new MessagePackage();
        mp.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncScreenShot,byteArray);
        MessagePackageController.sendMessageToServer(activity, mp);
    }

    /**
     * Copies length bytes from org starting at start. Returns null when length is 0. Indexes past
     * the end of org are logged and leave zeros, e.g. org of 4 bytes, start 2, length 4 gives
     * {org[2], org[3], 0, 0}. A negative length throws.
     */
    private byte[] subByte(byte[] org, int start, int length) {
        if (length == 0) {
            return null;
        }
        // 從org的start位置起,逐一複製length個byte到destByte
        byte[] destByte = new byte[length];
        int i2;
        for (int i=start;i<start+length;i++)
        {
            i2=i-start;
            try {
                destByte[i2]=org[i];
            }
            catch (Exception ex)
            {
                Log.e(DEV,"subByte "+ex.toString());
            }

        }
        return destByte;
    }

    /**
     * Empties every container and panel that exists; fields left null are skipped. Views with a
     * release method are released before their children are removed.
     */
    public void removeAllViews()
    {
        if (motherBoardContainer!=null) motherBoardContainer.removeAllViews();
        if (galleryContainer!=null) galleryContainer.removeAllViews();
        if (searchEngineContainer!=null) searchEngineContainer.removeAllViews();
        if (wrongQuestionViewContainer !=null) wrongQuestionViewContainer.removeAllViews();
        if (examRevisedViewContainer !=null) examRevisedViewContainer.removeAllViews();
        if (countingDownLayoutContainer !=null) countingDownLayoutContainer.removeAllViews();
        if (webCamContainer !=null) webCamContainer.removeAllViews();
        if (searchEngine!=null) searchEngine.removeAllViews();
        if (wrongQuestionView !=null)
        {
            wrongQuestionView.release();
            wrongQuestionView.removeAllViews();
        }
        if (examRevisedView !=null)
        {
            examRevisedView.release();
            examRevisedView.removeAllViews();
        }
        if (examRevisedMinView!=null) {examRevisedMinView.removeAllViews();}
        if (countingDownLayout!=null) countingDownLayout.removeAllViews();
        if (countingDownMinLayout!=null) countingDownMinLayout.removeAllViews();
        if (wrongQuestionMinView!=null) wrongQuestionMinView.removeAllViews();
        if (helpView!=null) helpView.removeAllViews();
        if (watermarkContainer!=null) watermarkContainer.removeAllViews();
        if (toolBarFlipper != null) toolBarFlipper.removeAllViews();
        if (toolBar != null) toolBar.removeAllViews();
        if (topToolBar != null) topToolBar.removeAllViews();
        if(fullScreenView!=null)fullScreenView.removeAllViews();
        if (toolBarDisplayButton!=null)
        {
            toolBarDisplayButton.release();
            toolBarDisplayButton.removeAllViews();
        }
        if (TransparentMotherBoard!=null) TransparentMotherBoard.removeAllViews();

    }

    //動畫元件
    public Animation inFromLeftAnimation(int time) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(time);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(animationListener);
        return animation;
    }
    /**
     * Slides from its own position to one full width on the right.
     */
    public Animation outToRightAnimation(int time) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                +1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(time);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(animationListener);
        return animation;
    }
    /**
     * Slides in from one full width to the right.
     */
    public Animation inFromRightAnimation(int time) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(time);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(animationListener);
        return animation;
    }
    /**
     * Slides out to one full width on the left.
     */
    public Animation outToLeftAnimation(int time) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(time);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(animationListener);
        return animation;
    }
    /**
     * The time argument is not used; the fade always lasts 300 ms.
     */
    public Animation AlphaShowAnimation(int time) {
        Animation animation = new AlphaAnimation(0f,1f);
        animation.setDuration(300);
        animation.setAnimationListener(animationListener);
        return animation;
    }
    /**
     * The time argument is not used; the fade always lasts 300 ms.
     */
    public Animation AlphaHideAnimation(int time) {

        Animation animation = new AlphaAnimation(1f,0f);
        animation.setDuration(300);
        animation.setAnimationListener(animationListener);
        return animation;
    }


    /**
     * Does nothing when Config.checkNetworkEnable is off, so hasNetwork keeps its previous value
     * in that case. A network that is present but not available counts as none.
     */
    public void checkNetwork()
    {
        if (!Config.checkNetworkEnable)
        {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isAvailable())
        {
            GlobalSetting.hasNetwork = true;
        }
        else
        {
            GlobalSetting.hasNetwork = false;
            new AlertDialog.Builder(activity)
                    .setTitle("錯誤")
                    .setMessage("請檢查當前是否已連上網路！")
                    .setPositiveButton("是", null)
                    .show();
        }
    }

    /**
     * From Android Q, shared external storage is not written directly, so the app-specific Media
     * folder is used; older versions use DCIM/Camera. The directory is created if missing. The
     * result always ends with a separator, so callers can add a file name directly.
     */
    public static String getDir(Context context)
    {
        String dir = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dir = context.getExternalFilesDir("") + File.separator + "Media" + File.separator;
        } else {
            dir = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Camera" + File.separator;
        }

        File direct = new File(dir);
        if(!direct.exists())
        {
            direct.mkdirs();
        }

        return dir;
    }

    public String tempPicturePath;
    public String externalPicturePath;

    public void takenPictureController()
    {
        // The photo first goes to tempPicturePath; externalPicturePath, under the book resource
        // directory, is where it is kept later. Both names share the slice and UUID, so each
        // capture is unique.
        String destPhotoPath= Config.getTargetDirectoryPath()+ File.separator + Config.ResourceDirectoryPath + File.separator;
        String uniqueId = UUID.randomUUID().toString();
        // The result handler must match this request code.
        int requestCode = 199;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File tempFile = new File(getDir(activity) + Main.controller.CurrentSlice + "_" + uniqueId + ".dat");
        File externalFile = new File(destPhotoPath + Main.controller.CurrentSlice + "_" + uniqueId + ".dat");
        Uri outputFileUri;
        // The authority must equal the package name plus ".provider" declared for the
        // FileProvider; otherwise getUriForFile throws. tempFile must lie under a path that
        // provider exposes.
        outputFileUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", tempFile);
        tempPicturePath = tempFile.getAbsolutePath();
        externalPicturePath = externalFile.getAbsolutePath();

        // In double page modes the photo goes to the centre of the left page, a quarter of the
        // width across; otherwise to the centre of the container. For example, a 2048 by 1536
        // container gives (512, 768) in double page and (1024, 768) in single page.
        if (playMode==GlobalSetting.PlayMode.doublePage||Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)
        {
            Main.controller.externalPictureX = motherBoardContainer.getContainWidth() / 4;
            Main.controller.externalPictureY = motherBoardContainer.getContainHeight() / 2;
        }
        else
        {
            Main.controller.externalPictureX = motherBoardContainer.getContainWidth() / 2;
            Main.controller.externalPictureY = motherBoardContainer.getContainHeight() / 2;
        }

        Log.d(DEV, "takenPictureController " + "outputFileUri=" + outputFileUri + " requestCode=" + requestCode);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        // Lets the camera app use the content URI from FileProvider. The context must be an
        // Activity, or this cast fails.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ((Activity) activity).startActivityForResult(intent, requestCode);
    }

}
