package jalsanor.hamastars.ebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;
import java.io.File;
import java.util.List;
import java.util.UUID;
import jalsanor.hamastars.ebook.GoEzB.Controller.IndexCreator;
import jalsanor.hamastars.ebook.GroupQuestion.CountingDownLayout;
import jalsanor.hamastars.ebook.GroupQuestion.CountingDownMinLayout;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.SingleRowMenuAdapter;
import jalsanor.hamastars.ebook.Media.MediaRecorderClass;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.MotherBoardContainer.MotherBoardContainer;
import jalsanor.hamastars.ebook.SocialShare.InputSharedMessageLayout;
import jalsanor.hamastars.ebook.SocialShare.ScreenshotChoiceLayout;
import jalsanor.hamastars.ebook.SocialShare.SubScreenshotConfirmLayout;
import jalsanor.hamastars.ebook.TeachingCloud.TeachingCloudController;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.view.MusicRecordingLayout;

/**
 * 書本狀態控制器<br/>
 * 控制書本狀態與內容<br/>
 * 在此設定書本狀態與參數<br/>
 * control object for book state
 */
public class Controller{

    String DEV = "Controller";

    public List<GeneralProcedureSlice> ProcedureSliceList;
    public int CurrentSlice = 0;

    public MotherBoardContainer motherBoardContainer;


    public String tempPicturePath, externalPicturePath;

    //custom window for counting down
    public CountingDownLayout countingDownLayout = null;
    public CountingDownMinLayout countingDownMinLayout = null;

    public ImageSection imageSection;

    private Context activity;

    public GlobalSetting.MediaRecordState mediaRecordState;
    public GlobalSetting.PlayMode playMode;
    public GlobalSetting.CurrentTouchState currentTouchState;
    public GlobalSetting.ScreenshotChoice screenshotChoice;
    public MusicRecordingLayout musicRecordingLayout;
    public InputSharedMessageLayout inputSharedMessageLayout;
    public ScreenshotChoiceLayout screenshotChoiceLayout;
    public SubScreenshotConfirmLayout subScreenshotConfirmLayout;
    public String sharedMessage;

    public SingleRowMenuAdapter singleRowMenuAdapter = null;

    public TeachingCloudController teachingCloudController = null;

    public ImageSection groupDiscussImageSection;


    ProgressDialog progressDialog;
    public boolean isTakeVideo;
    private Handler progressDialogHandler;


    public MediaRecorderClass mediaRecorderClass;



    /**
     * Starts the system video recorder for request code 198. It sets isTakeVideo so that a later
     * addExternalVideo call also posts message 3. It records two paths that share one random name:
     * a temporary file under getDir(activity) and a file in the book's resource directory.
     */
    public void takenVideoController() {
        isTakeVideo = true;
    	String videoDic = Config.getTargetDirectoryPath() + File.separator +
                Config.ResourceDirectoryPath + File.separator;
        Log.i(DEV, "videoDic:" + videoDic);
        String randomFileName = UUID.randomUUID().toString();
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The file name is the current slice index, an underscore, a random UUID and ".dat", for
        // example "3_<uuid>.dat". The UUID keeps repeated captures on the same slice from
        // overwriting each other.
        File tempImageFile = new File(getDir(activity) +
            				  	      Main.controller.CurrentSlice + "_" +
                                      randomFileName + ".dat");
        File imageFile = new File(videoDic +
                              Main.controller.CurrentSlice + "_" +
                              randomFileName + ".dat");
        Uri electronicFileUrl = Uri.fromFile(tempImageFile);
        tempPicturePath = tempImageFile.getAbsolutePath();
        externalPicturePath = imageFile.getAbsolutePath();
        // In double-page modes the picture is placed at a quarter of the container width, the
        // centre of one page, and half its height. Otherwise it is placed at half the width and
        // half the height. With a 2048x1536 container this gives (512, 768) for double page and
        // (1024, 768) for single page.
        if (playMode == GlobalSetting.PlayMode.doublePage ||
            Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
        	Main.controller.externalPictureX =
            		motherBoardContainer.getContainWidth() / 4;
        	Main.controller.externalPictureY =
            		motherBoardContainer.getContainHeight() / 2;
        } else {
        	Main.controller.externalPictureX =
            		motherBoardContainer.getContainWidth() / 2;
        	Main.controller.externalPictureY =
        			motherBoardContainer.getContainHeight() / 2;
        }
        // Quality 0 asks the camera app for low-quality video.
        intent.putExtra("android.intent.extra.videoQuality", 0);
        intent.putExtra(Intent.EXTRA_STREAM, electronicFileUrl);
        ((Activity) activity).startActivityForResult(intent, 198);
    }

    /**
     * Adds the stamp to the slice held in GlobalSetting.currentProcedureSlice if that slice has a
     * motherboard. Otherwise it falls back to currentProcedureSlice().
     */
    public void addStampPicture(String path) {
    	if (GlobalSetting.currentProcedureSlice != null &&
                GlobalSetting.currentProcedureSlice.motherboard != null) {
    		GlobalSetting.currentProcedureSlice.addStampPicture(path);
    	} else {
    		currentProcedureSlice().addStampPicture(path);
    	}
    }

    /**
     * Sends the picture to the first visible target, checked in this order: group discussion image
     * section, teaching cloud screenshot answer section, teaching cloud whiteboard, then the
     * current slice. Changing the order changes which target receives the picture when several are
     * visible at once.
     */
    public void addExternalPicture(String path) {
        if (groupDiscussImageSection != null &&
                groupDiscussImageSection.getVisibility() == View.VISIBLE) {
            groupDiscussImageSection.addExternalPicture(path);
        } else if (teachingCloudController != null &&
                teachingCloudController.screenShotAnswerImageSection != null &&
                teachingCloudController.screenShotAnswerImageSection.
                        getVisibility() == View.VISIBLE) {
            teachingCloudController.screenShotAnswerImageSection.
                    addExternalPicture(path);
        } else if (teachingCloudController != null &&
                teachingCloudController.whiteBoardView != null &&
                teachingCloudController.whiteBoardView.
                        getVisibility() == View.VISIBLE) {
            teachingCloudController.whiteBoardView.
                    addExternalPicture(path);
        } else {
            if (GlobalSetting.currentProcedureSlice != null &&
                    GlobalSetting.currentProcedureSlice.motherboard != null) {
                GlobalSetting.currentProcedureSlice.addExternalPicture(path);
            } else {
                currentProcedureSlice().addExternalPicture(path);
            }
        }
    }
    
    /**
     * Copies the video file on a background thread and reports progress
     * and the destination path through the progress dialog handler.
     */
public void addExternalVideo(final String sourceV, final String destV) {
		// When sourceV is null no copy runs and no message is sent. The Message built in the else
		// branch is never posted.
		if (sourceV != null) {
			progressDialog.setMessage("Loading...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Handler messages in order: 1 before the copy, 0 after it, 2 carrying destV
					// as obj, and 3 only for a recorded video. The handler is sent 0 right after
					// the copy returns; nothing here checks whether the copy succeeded.
					progressDialogHandler.sendEmptyMessage(1);
					FileOperation.copyFile(sourceV, destV);
					progressDialogHandler.sendEmptyMessage(0);
				     Message message = new Message();
                     message.what = 2;
                     message.obj = destV;
                     // send message to handler waiting on UI Thread
                     progressDialogHandler.sendMessage(message);
                     // isTakeVideo is read and cleared on the worker thread, so one capture yields
                     // at most one message 3.
                     if (isTakeVideo) {
                    	 progressDialogHandler.sendEmptyMessage(3);
                    	 isTakeVideo = false;
                     }
				}
			}).start();
		} else {
			Message message = new Message();
            message.what = 2;
            message.obj = destV;
		}
	}
	
    /**
     * 匯入照片
     */
    public void importPictureController() {
    	// Opens an image chooser for request code 2. The destination path is fixed now, in the
    	// same slice-plus-UUID form, so the result handler knows where to store the picked image.
    	String videoDic = Config.getTargetDirectoryPath() + File.separator +
                Config.ResourceDirectoryPath + File.separator;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(intent, "選擇圖片");
        String randomFileName = UUID.randomUUID().toString();
        File imageFile = new File(videoDic +
                Main.controller.CurrentSlice + "_" +
                randomFileName + ".dat");
        externalPicturePath = imageFile.getAbsolutePath();
        ((Activity) activity).startActivityForResult(wrapperIntent, 2);
    }
    
    public void showCountingDownLayout() {
        // Shows the countdown only when time is set. Unlike hideCountingDownLayout, this method
        // has no null check, so countingDownLayout must already exist.
        if (countingDownLayout.allTimeSeconds > 0) {
            countingDownLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideCountingDownLayout() {
        if (countingDownMinLayout != null) {
            countingDownMinLayout.setVisibility(View.GONE);
        }
        if (countingDownLayout != null) {
            countingDownLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Works as a toggle. If recording mode is already on, the call hides the layout and switches
     * the state off.
     */
    public void showMusicRecordingLayout() {
        if (Main.controller.mediaRecordState == GlobalSetting.MediaRecordState.on) {
            hideMusicRecordingLayout();
        } else {
            mediaRecordState = GlobalSetting.MediaRecordState.on;
            musicRecordingLayout.setVisibility(View.VISIBLE);
            InitialLayoutView.getSelf().replaceMusicRecordingLayout();
        }
    }

    public void hideMusicRecordingLayout() {
        mediaRecordState = GlobalSetting.MediaRecordState.off;
        musicRecordingLayout.setVisibility(View.GONE);
    }

    /**
     * Toggles voice recording. mediaRecorderClass being null means no recording is in progress.
     */
    public void recordingVoiceController() {
        if (mediaRecorderClass == null) {
            // A localized text from Config.StringsDic is used when present; otherwise
            // Utility.getString supplies the text with a built-in default.
            if (Config.StringsDic.containsKey("startrecording")) {
                new ToastMsg(activity,
                        Config.StringsDic.get("startrecording").toString());
            } else {
                new ToastMsg(activity,
                        jalsanor.hamastars.ebook.utility.Utility.
                                getString("startrecording", "開始錄音"));
            }

            String voiceDic = Config.getTargetDirectoryPath() + File.separator +
                    Config.ResourceDirectoryPath + File.separator;
            String randomFileName = UUID.randomUUID().toString();
            // Audio files are named "Audio" plus the slice index, an underscore, a UUID and
            // ".dat", for example "Audio3_<uuid>.dat".
            String path = voiceDic + "Audio"+Main.controller.CurrentSlice + "_"+ randomFileName + ".dat";
            mediaRecorderClass = new MediaRecorderClass(activity, path);
            mediaRecorderClass.startRecord();
            if(Config.touchHintEnable) {
                Main.controller.touchStateHint.setText("錄音中...");
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
                alphaAnimation.setDuration(700);
                // The hint fades between alpha 0.1 and 1.0 every 700 ms and reverses each time. It
                // repeats until clearAnimation is called when recording stops.
                alphaAnimation.setRepeatCount(Animation.INFINITE);
                alphaAnimation.setRepeatMode(Animation.REVERSE);
                Main.controller.touchStateHint.setAnimation(alphaAnimation);
                alphaAnimation.start();
                Main.controller.touchStateHint.setVisibility(View.VISIBLE);
            }
        } else {
            if(Config.touchHintEnable) {
                Main.controller.touchStateHint.clearAnimation();
                Main.controller.touchStateHint.setVisibility(View.GONE);
            }
            if (Config.StringsDic.containsKey("stoprecording")) {
                new ToastMsg(activity,
                        Config.StringsDic.get("stoprecording").toString());
            } else {
                new ToastMsg(activity,
                        jalsanor.hamastars.ebook.utility.Utility.
                                getString("stoprecording", "結束錄音"));
            }
            // The target path is read after endRecord and before the recorder reference is
            // cleared. Clearing the reference makes the next call start a new recording.
            mediaRecorderClass.endRecord();
            String path = mediaRecorderClass.targetFilePath;
            mediaRecorderClass = null;
            if (GlobalSetting.currentProcedureSlice != null &&
                    GlobalSetting.currentProcedureSlice.motherboard != null) {
            	GlobalSetting.currentProcedureSlice.addAudioMemoObject(path);
            } else {
            	currentProcedureSlice().addAudioMemoObject(path);
            }
        }
    }

    public void shareScreenshotToSocialNetwork() {
        currentTouchState = GlobalSetting.CurrentTouchState.shareScreenshotToSocialNetwork;
        adjustTouchState();
    }

    /**
     * With no touch state active, this hides every screenshot-sharing panel and clears the erase
     * rectangle. Otherwise it resets the panels to the first choice step and clears any sub-screen
     * selection.
     */
    public void showScreenshotChoiceLayout() {
        DebugMessage.functionLog(DEV, "showScreenshotChoiceLayout");
        if (currentTouchState == GlobalSetting.CurrentTouchState.none) {
            DebugMessage.informationLog(DEV,
                    "showScreenshotChoiceLayout", "清除螢幕擷圖選項");
            screenshotChoiceLayout.setVisibility(View.GONE);
            subScreenshotConfirmLayout.setVisibility(View.GONE);
            inputSharedMessageLayout.setVisibility(View.GONE);
            imageSection.drawEraseSection(null);
            imageSection.layoutForRectAdjustmentPoint.setVisibility(View.GONE);
        } else {
            DebugMessage.informationLog(DEV,
                    "showScreenshotChoiceLayout", "還原成最初的擷圖選項");
            screenshotChoiceLayout.setVisibility(View.VISIBLE);
            subScreenshotConfirmLayout.setVisibility(View.GONE);
            inputSharedMessageLayout.setVisibility(View.GONE);
            screenshotChoice = GlobalSetting.ScreenshotChoice.none;
            Main.controller.screenshotChoiceLayout.
                    turnOffshareSubScreenButton();
            Main.controller.screenshotChoiceLayout.bringToFront();
        }
    }

    /**
     * Keeps the current choice, clears the touch state, and shows the panels twice: first to hide
     * them, then again after re-entering sharing mode so they come back in the initial layout. The
     * saved choice is then restored so the sub-screen button matches it.
     */
    public void returnToInitialStateOfShareScreenshot() {
        GlobalSetting.ScreenshotChoice tempScreenshotChoice = screenshotChoice;
        jalsanor.hamastars.ebook.utility.Utility.clearBookTouchState();
        showScreenshotChoiceLayout();
        shareScreenshotToSocialNetwork();
        showScreenshotChoiceLayout();
        screenshotChoice = tempScreenshotChoice;
        if (screenshotChoice == GlobalSetting.ScreenshotChoice.subScreen) {
            readyForSelectingSubScreenAndSharingToSocialNetwork();
        } else {
            cancelSelectingSubScreenAndSharingToSocialNetwork();
        }
    }

    public void readyForSelectingSubScreenAndSharingToSocialNetwork() {
        screenshotChoice = GlobalSetting.ScreenshotChoice.subScreen;
        screenshotChoiceLayout.turnOnshareSubScreenButton();
    }

    public void cancelSelectingSubScreenAndSharingToSocialNetwork() {
        screenshotChoice = GlobalSetting.ScreenshotChoice.none;
        screenshotChoiceLayout.turnOffshareSubScreenButton();
    }

    /**
     * Scans all installed applications for the LINE package name. The result is true only if an
     * exact match is found.
     */
    private boolean checkLineInstalled() {
        PackageManager pm = ((Activity) activity).getPackageManager();
        boolean line = false;
        List<ApplicationInfo> packages =
                pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("jp.naver.line.android")) {
                line = true;
                break;
            }
        }
        return line;
    }

    /**
     * A full-screen choice clears screenshotRect so that the whole imageSection is captured. For
     * other choices the stored rectangle is kept.
     */
    public void shareScreenshotToLine(Activity activity) {
        if (checkLineInstalled()) {
            //根據狀態去擷取截圖Rect
            if (screenshotChoice.equals(GlobalSetting.ScreenshotChoice.fullScreen)) {
                imageSection.screenshotRect = null;
            }
            Bitmap screenshotBitmap =
                    jalsanor.hamastars.ebook.utility.Utility.getScreenshot(imageSection,
                            imageSection.screenshotRect, Bitmap.Config.ARGB_8888);
            // Each share writes to the same Screenshot.png under the SD card root, replacing the
            // previous one.
            File file =
                    BitmapOperation.saveBitmapToFile(screenshotBitmap,
                            Config.SDCardRoot.getAbsolutePath(), "Screenshot.png");
            Uri uri = Uri.fromFile(file);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setClassName("jp.naver.line.android",
                    "jp.naver.line.android.activity.selectchat.SelectChatActivity");
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            activity.startActivity(intent);

        } else {
            Toast.makeText(activity,
                    jalsanor.hamastars.ebook.utility.Utility.
                            getString("LINEAPPInstallMsg", "請先安裝Line"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void shareScreenshotViaEmail() {
        //根據狀態去擷取截圖Rect
        if (screenshotChoice.equals(GlobalSetting.ScreenshotChoice.fullScreen)) {
            imageSection.screenshotRect = null;
        }
        Bitmap screenshotBitmap =
                jalsanor.hamastars.ebook.utility.Utility.getScreenshot(imageSection,
                        imageSection.screenshotRect, Bitmap.Config.ARGB_8888);
        File file =
                BitmapOperation.saveBitmapToFile(screenshotBitmap,
                        Config.SDCardRoot.getAbsolutePath(), "Screenshot.png");
        Uri uri = Uri.fromFile(file);
        // The "message/rfc822" type steers the chooser toward email apps. The body is the user's
        // message, followed by a localized signature and a link. The string dictionary is used
        // when it has entries; built-in defaults are used otherwise.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        emailIntent.putExtra(
                android.content.Intent.EXTRA_TEXT, sharedMessage + "\n\n" +
                        (Config.StringsDic.containsKey("sharedFromWellero") ?
                                Config.StringsDic.get("sharedFromWellero").toString() : "分享自範例出版") +
                        "\n" + (Config.StringsDic.containsKey("sharedFromWelleroHttp") ?
                                Config.StringsDic.get("sharedFromWelleroHttp").toString() :
                                "http://www.ebook-publisher.example/"));
        // If no app can handle the intent, the ActivityNotFoundException is caught and ignored, so
        // nothing is shown to the user.
        try {
            ((Activity) activity).startActivity(Intent.createChooser(
                    emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {

        }
    }

    /**
     * Inserts a new blank slice right after the current one. The toast shows a one-based page
     * number: from slice 2 the new index is 3 and the message reads page 4.
     */
    public void plusPage(boolean showToast, boolean jump) {
        int newSliceIndex = CurrentSlice + 1;
        if(showToast) {
            new ToastMsg(activity, "新增第" + (newSliceIndex + 1) + "頁");
        }
        GeneralProcedureSlice slice = IndexCreator.createProcedureSlice(activity,
                                                                        newSliceIndex,
                                                                        Main.motherBoardWidth,
                                                                        Main.motherBoardHeight,
                                                                        1);
        ProcedureSliceList.add(newSliceIndex, slice);
        setProcedureSliceList(ProcedureSliceList);
        // Insertion shifts every later slice, so all sliceIndex values are renumbered. The index
        // tag is also refreshed on each loaded slice's touchPlayMediaLayout.
        for(int index = 0; index < ProcedureSliceList.size(); index++) {
            GeneralProcedureSlice generalProcedureSlice = ProcedureSliceList.get(index);
            generalProcedureSlice.sliceIndex = index;
            if(generalProcedureSlice.isLoaded &&
                    generalProcedureSlice.motherboard != null &&
                    generalProcedureSlice.motherboard.touchPlayMediaLayout != null) {
                generalProcedureSlice.motherboard.touchPlayMediaLayout.
                        setTag(Integer.valueOf(index));
            }
        }
        if(jump) jumpPage(newSliceIndex);
        // Clearing the cached thumbnails makes the menu redraw them, since positions have moved
        // after the insert.
        singleRowMenuAdapter.thumbnailView.clear();
        singleRowMenuAdapter.notifyDataSetChanged();
    }

}
