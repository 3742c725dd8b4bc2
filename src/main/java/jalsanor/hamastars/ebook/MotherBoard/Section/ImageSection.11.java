package jalsanor.hamastars.ebook.MotherBoard.Section;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.RQSendObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.TextViewObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.affect.AffectObject;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class ImageSection extends Section {
    String DEV = "ImageSection";
    private Context context;
    public List<TextViewObject> TextViewObjectList;
    public List<UserCreateObject> userCreateObjectList;
    public List<InteractionObject> interactionObjectList;
    public List<VideoObjectInterface> VideoObjectListV2;
    public ArrayList<Object> whiteBoardObjectList;
    public List<HashMap<String, Object>> whiteboardObjectDictionaryArray;
    public List<String> affectMessageStr = new ArrayList<String>();
    public String affectMsgStr;
    private List<AffectObject> affectObjectList;
    public List<ConnectorObject> plusInteractionObjectList;
    public int page;
    public LinearImageSection linearLayout;
    public RelativeLayout.LayoutParams layoutParams;

    public void erase() {
        // The confirmation is shown only if at least one object, in either list, is marked for
        // deletion. Otherwise the erase mode just ends.
        boolean canDelete = false;
        if (userCreateObjectList != null && userCreateObjectList.size() > 0) {
            for (UserCreateObject obj : userCreateObjectList) {
                if (obj.shouldDelete()) {
                    canDelete = true;
                    break;
                }
            }
        }
        int n = 0;
        if (canDelete) {
            n = 1;
        }
        // The whiteboard list is scanned only when the user-created list had no marked object. A
        // single hit is enough in either case.
        if (n == 0 && whiteBoardObjectList != null && whiteBoardObjectList.size() > 0) {
            for (Object obj2 : whiteBoardObjectList) {
                if ((obj2 instanceof UserCreateObject) && ((UserCreateObject) obj2).shouldDelete()) {
                    n++;
                    break;
                }
            }
        }
        if (n > 0) {
            AlertMessage alertMessage = Main.controller.alertMessage;
            // One AlertMessage is shared through the controller and created on first use. Both
            // buttons release it afterwards.
            if (alertMessage == null) {
                alertMessage = new AlertMessage(this.context);
                Main.controller.alertMessage = alertMessage;
            }
            alertMessage.setTitle(Config.StringsDic.get("eraseMsg"));
            alertMessage.createAlertDialog();
            alertMessage.getAlertDialog().setCancelable(false);
            alertMessage.getAlertDialog().setPositiveButton(Config.StringsDic.get("yesMsg"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int i;
                    String eraseObject;
                    // In dual sync mode, the comma-joined identifiers of every marked object are
                    // sent to the peer before the local delete. deleteAll clears the marks, so the
                    // ids must be collected first.
                    if (GlobalSetting.isDualSyncEnabled) {
                        i = 0;
                        eraseObject = "";
                        for (i = 0; i < ImageSection.this.userCreateObjectList.size(); i++) {
                            UserCreateObject obj = ImageSection.this.userCreateObjectList.get(i);
                            if (ImageSection.this.userCreateObjectList.get(i).shouldDelete()) {
                                if (!eraseObject.equals("")) {
                                    eraseObject = eraseObject + "," + ImageSection.this.userCreateObjectList.get(i).getIdentifier();
                                } else {
                                    eraseObject = ImageSection.this.userCreateObjectList.get(i).getIdentifier();
                                }
                            }
                        }
                        if (ImageSection.this.whiteBoardObjectList != null) {
                            for (i = 0; i < ImageSection.this.whiteBoardObjectList.size(); i++) {
                                if (ImageSection.this.whiteBoardObjectList.get(i) instanceof UserCreateObject) {
                                    UserCreateObject obj2 = (UserCreateObject) ImageSection.this.whiteBoardObjectList.get(i);
                                    if (obj2.shouldDelete()) {
                                        if (!eraseObject.equals("")) {
                                            eraseObject = eraseObject + "," + obj2.getIdentifier();
                                        } else {
                                            eraseObject = obj2.getIdentifier();
                                        }
                                    }
                                }
                            }
                        }
                        Main.controller.dualSyncController.sendCurrentActionWithString(GlobalSetting.SyncAction.erase, eraseObject);
                        ImageSection.this.deleteAll();
                    } else {
                        ImageSection.this.deleteAll();
                        ImageSection.this.sendSinglePageNote();
                        ImageSection.this.updateGalleryImageByNotes();
                    }
                    try {
                        Main.controller.alertMessage.release();
                    } catch (Exception e) {
                        DebugMessage.informationLog(ImageSection.this.DEV, "erase", "Exception: " + e.toString());
                    }
                }
            });
            alertMessage.getAlertDialog().setNegativeButton(Config.StringsDic.get("noMsg"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining clears the deletion marks so the objects return to normal.
                    ImageSection.this.cancleDeleteAll();
                    Main.controller.alertMessage.release();
                }
            });
            alertMessage.getAlertDialog().show();
        }
        // This always runs, whether or not a dialog was shown, so the erase button and touch state
        // are reset immediately.
        Utility.clearBookTouchState();
        Main.controller.buttonController.eraseButton.changeToUnPressedImage();
    }

    /**
     * Removes one object from its view and from the user-created list. It also drops the matching
     * entry from the dictionary array, then calls the object's own erase. The object is queued on
     * the controller's delete list only once.
     */
    public void delete(UserCreateObject obj) {
        Log.d(this.DEV, "刪除被橡皮擦清除的物件");
        removeView((View) obj);
        // Tin Can records are sent only for sticky and brush formatters. Other formatter types are
        // deleted without a record.
        if (Config.TinCanRecode && !FliperBookCase.IsGoEzB_BookCase && obj.getAttribute().containsKey("FormatterType")) {
            if (obj.getAttribute().get("FormatterType").equals("Wellero.AddIns.Whiteboard.StickyObjectFormatter")) {
                // The StickyViewType attribute must exist for sticky objects, since equals is
                // called on its value.
                if (obj.getAttribute().get("StickyViewType").equals("stickyText")) {
                    upLoadTinCanRecode("Delete", "TextSticky", Main.controller.CurrentSlice, 1);
                } else {
                    upLoadTinCanRecode("Delete", "Sticky", Main.controller.CurrentSlice, 2);
                }
            } else if (obj.getAttribute().get("FormatterType").equals("Wellero.AddIns.Whiteboard.BrushObjectFormatter")) {
                upLoadTinCanRecode("Delete", "Brush", Main.controller.CurrentSlice, 3);
            }
        }
        if (!Main.controller.shouldBeDeletedUserCreateObjectList.contains(obj)) {
            Main.controller.shouldBeDeletedUserCreateObjectList.add(obj);
        }
        if (this.userCreateObjectList.contains(obj)) {
            this.userCreateObjectList.remove(obj);
        }
        if (this.whiteboardObjectDictionaryArray != null) {
            for (int i = 0; i < this.whiteboardObjectDictionaryArray.size(); i++) {
                String identifier = null;
                if (this.whiteboardObjectDictionaryArray.get(i).containsKey("Identifier")) {
                    identifier = this.whiteboardObjectDictionaryArray.get(i).get("Identifier").toString();
                }
                // Only the first dictionary entry with a matching identifier is removed.
                if (identifier != null && identifier.equals(obj.getIdentifier())) {
                    this.whiteboardObjectDictionaryArray.remove(i);
                    break;
                }
            }
        }
        // Failures from the object's own erase are ignored so that the removal above still stands.
        try {
            obj.erase();
        } catch (Exception e) {
        }
    }

    public void canaleDelete(UserCreateObject obj) {
        obj.cancleDelete();
    }

    /**
     * The user-created list is shrinking while it is scanned, so the index steps back after each
     * delete.
     */
    public void deleteAll() {
        Log.d(this.DEV, "刪除所有的物件");
        for (int i = 0; i < this.userCreateObjectList.size(); i++) {
            if (this.userCreateObjectList.get(i).shouldDelete()) {
                delete(this.userCreateObjectList.get(i));
                // delete() removed the entry, so stay on the same index
                i--;
            }
        }
        if (this.whiteBoardObjectList != null) {
            for (int i = 0; i < this.whiteBoardObjectList.size(); i++) {
                if (this.whiteBoardObjectList.get(i) instanceof UserCreateObject) {
                    UserCreateObject obj = (UserCreateObject) this.whiteBoardObjectList.get(i);
                    if (obj.shouldDelete()) {
                        removeView((View) obj);
                        delete(obj);
                        if (this.whiteboardObjectDictionaryArray != null) {
                            for (int j = 0; j < this.whiteboardObjectDictionaryArray.size(); j++) {
                                String identifier = null;
                                if (this.whiteboardObjectDictionaryArray.get(j).containsKey("Identifier")) {
                                    identifier = this.whiteboardObjectDictionaryArray.get(j).get("Identifier").toString();
                                }
                                if (identifier != null && identifier.equals(obj.getIdentifier())) {
                                    this.whiteboardObjectDictionaryArray.remove(j);
                                    break;
                                }
                            }
                        }
                        // The entry is removed by index and the counter is decremented, so the
                        // next element, now at i, is still checked.
                        this.whiteBoardObjectList.remove(i);
                        i--;
                        try {
                            obj.erase();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Only marks are cleared here. No view or list is changed.
     */
    public void cancleDeleteAll() {
        for (UserCreateObject obj : this.userCreateObjectList) {
            if (obj.shouldDelete()) {
                obj.cancleDelete();
            }
        }
        if (this.whiteBoardObjectList != null) {
            for (int i = 0; i < this.whiteBoardObjectList.size(); i++) {
                if (this.whiteBoardObjectList.get(i) instanceof UserCreateObject) {
                    UserCreateObject obj2 = (UserCreateObject) this.whiteBoardObjectList.get(i);
                    if (obj2.shouldDelete()) {
                        obj2.cancleDelete();
                    }
                }
            }
        }
    }

    public void switchLanguage() {
        int i;
        // Language switching applies only in the image-plus-scroll-view layout. Otherwise nothing
        // is updated.
        if (Config.imageViewPlusScrollView) {
            this.linearLayout.switchLanguage();
            for (i = 0; i < this.TextViewObjectList.size(); i++) {
                this.TextViewObjectList.get(i).switchLanguage();
            }
            for (i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof RQSendObject) {
                    ((RQSendObject) getChildAt(i)).updateLanguageText();
                }
            }
        }
    }

    @Override
    public void syncWhiteBoradObject(String objectUUID, String syncVal) {
        Log.d(this.DEV, "syncWhiteBoradObject " + syncVal);
        // Every whiteboard and interaction object whose identifier matches receives the sync
        // value. An exception on one object is logged and the loop continues with the rest.
        for (int wi = 0; wi < this.whiteBoardObjectList.size(); wi++) {
            try {
                if ((this.whiteBoardObjectList.get(wi) instanceof SyncAbleObject) && ((SyncAbleObject) this.whiteBoardObjectList.get(wi)).getIdentifier().equals(objectUUID)) {
                    ((SyncAbleObject) this.whiteBoardObjectList.get(wi)).startSync(syncVal);
                }
            } catch (Exception e) {
                Log.e(this.DEV, e.toString());
            }
        }
        for (int i = 0; i < this.interactionObjectList.size(); i++) {
            try {
                if ((this.interactionObjectList.get(i) instanceof SyncAbleObject) && ((SyncAbleObject) this.interactionObjectList.get(i)).getIdentifier().equals(objectUUID)) {
                    ((SyncAbleObject) this.interactionObjectList.get(i)).startSync(syncVal);
                }
            } catch (Exception e2) {
                Log.e(this.DEV, e2.toString());
            }
        }
    }

    /**
     * Only videos flagged as PowerCam are synced. Other videos are left untouched.
     */
    public void syncPowerCamVideo(String val) {
        for (int i = 0; i < this.VideoObjectListV2.size(); i++) {
            VideoObjectInterface videoObj = this.VideoObjectListV2.get(i);
            if (videoObj.isPowerCam()) {
                videoObj.startSync(val);
            }
        }
    }

    public int getPageAffectCount() {
        return Main.controller.affectTable.getThisPageAffectCount(String.valueOf(this.page));
    }

    /**
     * Counts the currently selected affect objects. The affect list must be non-null.
     */
    public int getCurrentSelectedAffectObjectCount() {
        int count = 0;
        for (AffectObject affectObj : this.affectObjectList) {
            if (affectObj.isSelected) {
                count++;
            }
        }
        return count;
    }

    public void affectAction(AffectObject obj) {
        // Every call appends the value, so the history grows until clearAffectedObjectState
        // empties it.
        this.affectMessageStr.add(obj.AffectValue);
        String affectObjectID = "";
        for (AffectObject affectObj : this.affectObjectList) {
            if (affectObj.isSelected) {
                affectObjectID = affectObjectID + affectObj.identifier + ";";
            }
        }
        // The trailing separator is dropped so the string holds ids joined by single semicolons.
        if (affectObjectID.endsWith(";")) {
            affectObjectID = affectObjectID.substring(0, affectObjectID.lastIndexOf(";"));
        }
        // The count of selected objects is derived from the joined id string. An empty selection
        // still splits into one empty element, so it counts as 1, not 0.
        int pageAffectCount = getPageAffectCount();
        int currentSelectedAffectCount = affectObjectID.split(";").length;
        Log.d("Affect", currentSelectedAffectCount + " " + pageAffectCount);
        // The result is only evaluated once the selection size equals the page's affect count. A
        // page with zero affect objects never triggers a message.
        if (currentSelectedAffectCount == pageAffectCount && pageAffectCount != 0) {
            this.affectMsgStr = "";
            // Only the most recent pageAffectCount values are joined. For example, with 5 stored
            // values and a page count of 3, indices 2 to 4 are concatenated.
            if (this.affectMessageStr.size() >= pageAffectCount) {
                for (int i = this.affectMessageStr.size() - pageAffectCount; i < this.affectMessageStr.size(); i++) {
                    this.affectMsgStr += this.affectMessageStr.get(i);
                }
            }
            // The leading dot is prefixed even when no values were joined.
            this.affectMsgStr = "." + this.affectMsgStr;
            Main.controller.affectTable.checkCorrect(String.valueOf(this.page), affectObjectID);
            // Objects outside any affected group are always treated as correct. Only grouped
            // objects can show the error image, and that is shown without text.
            if (Main.controller.affectTable._isInAffectedGroup) {
                if (Main.controller.affectTable._isCorrect) {
                    showAffectMessage(Main.controller.affectTable.correctImageXFileName, this.affectMsgStr);
                } else {
                    showAffectMessage(Main.controller.affectTable.errorImageXFileName, "");
                }
            } else {
                showAffectMessage(Main.controller.affectTable.correctImageXFileName, this.affectMsgStr);
            }
        }
    }

    /**
     * Resets both the message history and the selection. Only objects that were selected get their
     * image redrawn.
     */
    public void clearAffectedObjectState() {
        this.affectMsgStr = "";
        this.affectMessageStr.clear();
        for (AffectObject affectObj : this.affectObjectList) {
            if (affectObj.isSelected) {
                affectObj.isSelected = false;
                affectObj.UpdateImageHand();
            }
        }
    }

    /**
     * The icon type is chosen by file extension. Any name that is not jpg, png or mp4 shows
     * nothing.
     */
    public void showAffectMessage(String messageIconName, String msg) {
        if (messageIconName.endsWith(".jpg") || messageIconName.endsWith(".png")) {
            callFileLinkPicture(messageIconName, msg);
        } else if (messageIconName.endsWith(".mp4")) {
            callFileLinkVideo(messageIconName);
        }
    }

    public void callFileLinkPicture(String ImageName, String message) {
        final Dialog _dialog = new Dialog(this.context);
        // A transparent window background, with the title removed by the next call.
        _dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        _dialog.requestWindowFeature(1);
        // Not cancelable with the back key, so tapping the image is the only way to dismiss it.
        _dialog.setCancelable(false);
        RelativeLayout myLayout = new RelativeLayout(this.context);
        TextView textView = new TextView(this.context);
        textView.setText(message);
        textView.setTextColor(-1);
        textView.setTextSize(30.0f);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        textLayoutParams.leftMargin = 400;
        textLayoutParams.topMargin = 150;
        ImageView imageView = new ImageView(this.context);
        // The dialog is stored in the tag so the click listener can close it without capturing a
        // reference.
        imageView.setTag(_dialog);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dialog) v.getTag()).cancel();
            }
        });
        Bitmap bitmap = Main.loader.LoadImage(ImageName);
        imageView.setBackgroundColor(0);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        myLayout.addView(imageView);
        myLayout.addView(textView, textLayoutParams);
        // When the image fails to load, no dialog is shown at all, and the message text is dropped
        // with it.
        if (bitmap != null) {
            // The bitmap is shrunk only when it exceeds 70% of the container in either dimension.
            // Otherwise it is shown at its own size.
            if (bitmap.getWidth() > ((double) Main.controller.motherBoardContainer.getContainWidth()) * 0.7d || bitmap.getHeight() > ((double) Main.controller.motherBoardContainer.getContainHeight()) * 0.7d) {
                // The scale is the smaller of the two width and height ratios times 0.7. For
                // example, a 2000x1000 bitmap in a 1000x1000 container gives min(1.4, 0.7) = 0.7,
                // so the image is drawn at 1400x700.
                float enlargeScale = Math.min((((float) bitmap.getWidth()) / ((float) Main.controller.motherBoardContainer.getContainWidth())) * 0.7f, (((float) bitmap.getHeight()) / ((float) Main.controller.motherBoardContainer.getContainHeight())) * 0.7f);
                imageView.setImageBitmap(BitmapOperation.createScaledBitmap(bitmap, (int) (((float) bitmap.getWidth()) * enlargeScale), (int) (((float) bitmap.getHeight()) * enlargeScale), true));
            } else {
                imageView.setImageBitmap(bitmap);
            }
            _dialog.setContentView(myLayout);
            _dialog.show();
        }
    }

    private void callFileLinkVideo(String videoFileName) {
        try {
            Main.controller.fullScreenView.setVisibility(0);
            Main.controller.fullScreenView.setBackgroundColor(0);
            Main.controller.fullScreenView.getBackground().setAlpha(150);
            // An empty listener so that taps on the dimmed overlay are consumed rather than passed
            // to the page underneath.
            Main.controller.fullScreenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            // Centres the video in the overlay.
            layoutParams.addRule(13);
            // The first frame is only used to learn the video's pixel size for the attribute
            // dictionary. The retriever is released right after that.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(Main.loader.LoadMedia(videoFileName));
            Bitmap oBitmap = retriever.getFrameAtTime();
            retriever.release();
            int videoHeight = oBitmap.getHeight();
            int videoWidth = oBitmap.getWidth();
            Log.d(this.DEV, "videoWidth=" + videoWidth + "  videoHeight=" + videoHeight);
            HashMap<String, Object> attrDictionary = new HashMap<>();
            attrDictionary.put("BoundaryPoint.Bounds.Size.Width", videoWidth);
            attrDictionary.put("BoundaryPoint.Bounds.Size.Height", videoHeight);
            attrDictionary.put("InitialTargetSize.Width", Config.ScreenWidth);
            attrDictionary.put("InitialTargetSize.Height", Config.ScreenHeight);
            attrDictionary.put("Identifier", "Identifier");
            attrDictionary.put("AutoPlay", "1");
            attrDictionary.put("VideoFileName", videoFileName);
            attrDictionary.put("Fadeout", "true");
            // When playback finishes, the full-screen overlay is hidden again (GONE).
            final Handler finishHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Main.controller.fullScreenView.setVisibility(8);
                }
            };
            VideoObjectV2 obj = new VideoObjectV2(this.context);
            obj.finishCloseHandler = finishHandler;
            obj.showCloseBtn = true;
            obj.setPage(this.page);
            obj.setAttributeDictionary(attrDictionary);
            obj.setParent(Config.ScreenWidth, Config.ScreenHeight);
            // The attributes must be set before parseXml, and the parent view must be assigned
            // before the object is added and played.
            obj.parseXml();
            obj.initialParentView = Main.controller.fullScreenView;
            Main.controller.fullScreenView.addView(obj, layoutParams);
            obj.AutoPlay();
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    public ConnectorObject addConnectorObject(InteractionObject cObj, InteractionObject cObj2) {
        double x;
        double width;
        double y;
        double height;
        Log.i(this.DEV, "addConnectorObject");
        InteractiveTouchRectangleObject from = (InteractiveTouchRectangleObject) cObj;
        HashMap fromAttributeDictionary = from.getAttributeDictionary();
        InteractiveTouchRectangleObject to = (InteractiveTouchRectangleObject) cObj2;
        HashMap toAttributeDictionary = to.getAttributeDictionary();
        // Each endpoint is the rectangle centre. For example, location (10,20) with size 40x60
        // gives the centre (30,50).
        double fromX = Double.parseDouble(fromAttributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) + Double.parseDouble(fromAttributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / 2.0;
        double fromY = Double.parseDouble(fromAttributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) + Double.parseDouble(fromAttributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / 2.0;
        double toX = Double.parseDouble(toAttributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) + Double.parseDouble(toAttributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / 2.0;
        double toY = Double.parseDouble(toAttributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) + Double.parseDouble(toAttributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / 2.0;
        // The bounds are kept non-negative whichever way the objects lie. For example, centres
        // (30,50) and (100,10) give x=30, width=70, y=10, height=40.
        if (fromX <= toX) {
            x = fromX;
            width = toX - fromX;
        } else {
            x = toX;
            width = fromX - toX;
        }
        if (fromY <= toY) {
            y = fromY;
            height = toY - fromY;
        } else {
            y = toY;
            height = fromY - toY;
        }
        HashMap<String, Object> attrDictionary = new HashMap<>();
        attrDictionary.put("FormatterType", "Wellero.AddIns.Whiteboard.ConnectorObjectFormatter");
        // A fresh random UUID each call, so connecting the same pair twice yields two distinct
        // connectors.
        attrDictionary.put("Identifier", UUID.randomUUID().toString());
        attrDictionary.put("BackColor", "-16776961");
        attrDictionary.put("BoundaryPoint.Bounds.Location.X", Double.valueOf(x));
        attrDictionary.put("BoundaryPoint.Bounds.Location.Y", Double.valueOf(y));
        attrDictionary.put("BoundaryPoint.Bounds.Size.Width", Double.valueOf(width));
        attrDictionary.put("BoundaryPoint.Bounds.Size.Height", Double.valueOf(height));
        attrDictionary.put("ForeColor", "-256");
        attrDictionary.put("InitialTargetSize.Width", "1020");
        attrDictionary.put("InitialTargetSize.Height", "764");
        attrDictionary.put("Name", "新產生的連接器");
        attrDictionary.put("PixelSize", "3.0");
        attrDictionary.put("IsSelected", "0");
        attrDictionary.put("Visible", "1");
        attrDictionary.put("From", cObj.getIdentifier());
        attrDictionary.put("To", cObj2.getIdentifier());
        attrDictionary.put("ConnectOrderIndex", "0");
        attrDictionary.put("Interactivedirec", "Unidirectional");
        ConnectorObject obj = new ConnectorObject(this.context);
        obj.setAttributeDictionary(attrDictionary);
        obj.FormatterType = "Wellero.AddIns.Whiteboard.ConnectorObjectFormatter";
        // The layoutParams field must already be set before this call, because its size is read
        // here.
        obj.intital(this.layoutParams.width, this.layoutParams.height);
        obj.fromObject = from;
        obj.toObject = to;
        obj.initialInteraction();
        // The view must be initialised and linked to both endpoints before it is added to the
        // layer.
        addViewByLayer(obj, attrDictionary);
        // The list is created lazily, so it stays null until the first connector.
        // getPlusInteractionObjectList can therefore return null.
        if (this.plusInteractionObjectList == null) {
            this.plusInteractionObjectList = new ArrayList<>();
        }
        this.plusInteractionObjectList.add(obj);
        Log.i(this.DEV, "addConnectorObject success");
        return obj;
    }

    /**
     * Detaches every connector from whatever parent holds it, then empties the list. The list
     * stays non-null once it exists.
     */
    public void resetPlusInteraction() {
        if (this.plusInteractionObjectList != null) {
            for (int i = 0; i < this.plusInteractionObjectList.size(); i++) {
                ConnectorObject obj = this.plusInteractionObjectList.get(i);
                if (obj.getParent() != null) {
                    ((ViewGroup) obj.getParent()).removeView(obj);
                }
            }
            this.plusInteractionObjectList.clear();
        }
    }

    public List<ConnectorObject> getPlusInteractionObjectList() {
        return this.plusInteractionObjectList;
    }
}
