/*
 * Shows a sticky note on a page as a movable, pinch-resizable RelativeLayout that wraps a
 * StickyView with close and minimize buttons and an optional title field, and can collapse into a
 * small StickyLittleButton. Its geometry is held as fractions of the parent size (scaleX, scaleY,
 * scaleW, scaleH), so reScaling can rebuild margins and size whenever the parent changes, and
 * getAttribute writes the live pixel values back into attributeDictionary for syncing. A new note
 * goes through initial(w,h,x,y), which builds the dictionary and then calls initial(w,h);
 * initial(w,h) on its own expects the dictionary to already hold location, size and initial target
 * size. Touches pass from onInterceptTouchEvent, which claims only two-finger gestures, to
 * onTouchEvent, which drags, pinch-scales, minimizes on a quick pinch-in and clamps to the parent
 * on release before broadcasting the state. Expanded sizes survive minimizing through a
 * "width,height" fraction string kept per Identifier in a controller-wide map.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Sticky;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.TinCan.NoteJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.CustomEditText;

/**
 * Implements the whiteboard interfaces so the page can treat the note like other user-made
 * objects: eraser hit-testing and delete confirmation, layer ordering, releasing resources and
 * attribute export.
 */
@SuppressLint("ViewConstructor")
public class StickyObject extends RelativeLayout implements
        ScaleAbleObject, GestureDetector.OnGestureListener,
        UserCreateObject, ReleaseAbleObject, LayerAbleChangedObject,
        WhiteboardObject {
    /**
     * Set to "Sticky" plus System.nanoTime() by initial(w,h,x,y) and copied into
     * attributeDictionary; getIdentifier reads the dictionary copy, not this field.
     */
    public String Identifier;
    /**
     * When non-null, closing sends message 0 to this handler instead of removing the note from the
     * image section, and the minimized little button stays hidden.
     */
    public Handler textInputHandler;
    final String DEV = "StickyObject";
    private RelativeLayout.LayoutParams layoutParams;
    RelativeLayout.LayoutParams closeParams,minParams,titleParams;
    /**
     * Set by hitTest when the eraser rectangle overlaps the note; cleared by cancleDelete or
     * setShouldDelete.
     */
    private boolean shouldDelete;
    public HashMap<String, Object> attributeDictionary;
    /**
     * NormalMode shows the full StickyView; MinimunMode shows only the StickyLittleButton. The
     * mode mirrors the "StickyViewVisibility" attribute.
     */
    enum StickyMode {
        NormalMode,
        MinimunMode
    }
    StickyMode stickyMode;
    private StickyView stickyView;
    private StickyObject stickyObject;
    private StickyLittleButton stickyLittleButton;
    ImageView closeBtn,minBtn;
    CustomEditText titleText;
    ImageSection imageSection;
    GestureDetector GestureDetector;
    /**
     * Position and size as fractions of the parent's width and height; reScaling multiplies them
     * by the current parent size, so they decide where the note lands after any parent resize.
     */
    private double scaleX, scaleY, scaleW, scaleH;
    /**
     * Button size as a fraction of the note's width and height, fixed in initial(w,h), so the
     * buttons grow and shrink with the note.
     */
    private double closeBtnscaleW,closeBtnscaleH;
    private int parentWidth, parentHeight;
    private int width = 400, height = 300;
    /**
     * Margins the note takes when minimized; set at the first move of a pinch and by the minimize
     * button.
     */
    private int iniX,iniY;
    /**
     * Screen position of the parent's origin, taken on ACTION_DOWN, used by scale() to turn raw
     * finger coordinates back into margins.
     */
    private double modifypositionX=0, modifypositionY=0;
    /**
     * Time of the second finger going down and of the final lift; a gap under 500 ms lets a
     * pinch-in count as a minimize gesture.
     */
    private long firstTime, secondTime;
    private Context context;
    private boolean twoFinger = false;
    /**
     * True while scale() drives the layout, so reScaling keeps the margins scale() just set
     * instead of re-deriving them from scaleX and scaleY.
     */
    private boolean isScale = false;
    private int buttonSize = 50,closeBtnSize=36;
    /**
     * True while minimized; reScaling then leaves the size as WRAP_CONTENT, and normalStickyView
     * only acts while it is set.
     */
    private boolean isInLittleButton = false;
    /**
     * Expanded pixel size; while minimized, getAttribute exports these instead of the WRAP_CONTENT
     * layout size.
     */
    private int finalwidth,finalheight;
    /**
     * Gap between the note's right edge and its rightmost button, as a fraction of the note width.
     */
    double scaleGap;
    /**
     * scaleW and scaleH captured when the second finger goes down, so each pinch step scales from
     * the size at the start of the gesture instead of compounding.
     */
    private double currentScaleW;
    private double currentScaleH;
    int count = 1;
    /**
     * Pinch ratio at the first ZOOM move; a release with scale below it means the fingers moved
     * closer together.
     */
    private float firstScale;
    /**
     * Expanded-size fractions read from or written to the controller map as a "width,height"
     * string.
     */
    private double scaleFW=0,scaleFH=0;

    /**
     * Picks the note's pixel size by tier: a tablet at 320 dpi or more gets 800x600 with 100 and
     * 72 px buttons, a tablet at 240 to 319 dpi gets 600x450 with 75 and 54, anything else keeps
     * 400x300 with 50 and 36.
     */
    public StickyObject(Context context) {
        super(context);
        this.context = context;
        if (Config.platForm == GlobalSetting.PlatForm.Tablet && Config.device_screenLayoutDpi >= 320) {
            width = 800;
            height = 600;
            buttonSize = 100;
            closeBtnSize=72;
        } else if (Config.platForm == GlobalSetting.PlatForm.Tablet && Config.device_screenLayoutDpi >= 240) {
            width = 600;
            height = 450;
            buttonSize = 75;
            closeBtnSize=54;
        }
        // The compound assignment truncates back to int, e.g. 400 at a ratio of 1.5 becomes 600.
        width *= Main.controller.motherBoardContainer.getScaleRatio();
        height *= Main.controller.motherBoardContainer.getScaleRatio();
        stickyView = new StickyView(context, width, height);
        stickyView.setStickyObject(this);
        closeBtn = new ImageView(context);
        minBtn = new ImageView(context);
        titleText = new CustomEditText(context);
        titleText.setBackgroundColor(Color.TRANSPARENT);
        titleText.setHint("可輸入標題");
        titleText.setSingleLine();
        titleText.setTextColor(Color.WHITE);
        // Each title edit is stored under "Title" only for text stickies, then the page's notes
        // are pushed through sendSinglePageNote; an exception while storing is logged and the push
        // still happens.
        titleText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String title = titleText.getText().toString();
                try {
                    if (getViewType().equals("stickyText")) {
                        attributeDictionary.put("Title", title);
                    }
                } catch (Exception e) {
                    DebugMessage.errorLog(DEV, "addTextChangedListener.afterTextChanged", "set title error:" + e.toString());
                }
                DebugMessage.informationLog(DEV, "addTextChangedListener.afterTextChanged", "afterTextChanged=" + title);
                if (imageSection != null) {
                    imageSection.sendSinglePageNote();
                }
            }
        });
        closeBtn.setImageDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("stickyclose.png")));
        minBtn.setImageDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("stickymin.png")));
        stickyObject = this;
        // Only single taps are acted on through this detector (onSingleTapUp expands the note);
        // onTouchEvent forwards every event to it.
        GestureDetector = new GestureDetector(this);
        shouldDelete = false;
    }

    /**
     * Replaces the attribute map by reference; the layout fields are only derived from it in
     * initial(w,h).
     */
    @Override
    public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
        this.attributeDictionary = attributeDictionary;
    }

    /**
     * Installs the handler that the close button signals in place of removing the note.
     */
    public void setEndHandler(Handler endHandler) {
        textInputHandler = endHandler;
    }

    /**
     * The image section is used for removal, note syncing and gallery updates; it is also handed
     * to the StickyView.
     */
    public void setImageSection(ImageSection imageSection) {
        this.imageSection = imageSection;
        stickyView.setImageSection(imageSection);
    }

    /**
     * Creates a new note centred on the touch point (x, y) in a parent of currentWidth by
     * currentHeight, then finishes with initial(w,h).
     */
    public void initial(int currentWidth, int currentHeight, int x, int y) {
        attributeDictionary = new HashMap<String, Object>();
        attributeDictionary.put("FormatterType", "Wellero.AddIns.Whiteboard.StickyObjectFormatter");

        // With the border limit on, the note is clamped inside the parent. For a 400x300 note in a
        // 1000-wide parent: x=100 gives X=0, x=900 gives X=600, x=500 gives X=300.
        if (Config.stickyBorderLimitEnable) {
            if (x - this.width / 2 < 0)
                attributeDictionary.put("BoundaryPoint.Bounds.Location.X", 0);
            else if (x + this.width / 2 > currentWidth)
                attributeDictionary.put("BoundaryPoint.Bounds.Location.X", currentWidth - this.width);
            else
                attributeDictionary.put("BoundaryPoint.Bounds.Location.X", x - this.width / 2);

            if (y - this.height / 2 < 0)
                attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", 0);
            else if (y + this.height / 2 > currentHeight)
                attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", currentHeight - this.height);
            else
                attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", y - this.height / 2);
        } else {
            // Without the limit the note may start partly outside the parent.
            attributeDictionary.put("BoundaryPoint.Bounds.Location.X", x - this.width / 2);
            attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", y - this.height / 2);
        }
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", this.width);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", this.height);
        attributeDictionary.put("InitialTargetSize.Width", currentWidth);
        attributeDictionary.put("InitialTargetSize.Height", currentHeight);
        attributeDictionary.put("StickyViewVisibility", true);
        // Dividing all six values by the same ratio leaves the position and size fractions
        // unchanged; at ratio 2 an 800-wide note in a 1000-wide parent is stored as 400 of 500,
        // still 0.8.
        if (Main.controller.motherBoardContainer.getScaleRatio() > 1) {
            attributeDictionary.put("BoundaryPoint.Bounds.Location.X", Float.parseFloat(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / Main.controller.motherBoardContainer.getScaleRatio());
            attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", Float.parseFloat(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / Main.controller.motherBoardContainer.getScaleRatio());
            attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", Float.parseFloat(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Main.controller.motherBoardContainer.getScaleRatio());
            attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", Float.parseFloat(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Main.controller.motherBoardContainer.getScaleRatio());
            attributeDictionary.put("InitialTargetSize.Width", Float.parseFloat(attributeDictionary.get("InitialTargetSize.Width").toString()) / Main.controller.motherBoardContainer.getScaleRatio());
            attributeDictionary.put("InitialTargetSize.Height", Float.parseFloat(attributeDictionary.get("InitialTargetSize.Height").toString()) / Main.controller.motherBoardContainer.getScaleRatio());
        }

        // The identifier keys the controller's saved-size map and is sent with dual-sync erase
        // actions.
        Identifier = "Sticky" + System.nanoTime();
        attributeDictionary.put("Identifier", Identifier);
        initial(currentWidth, currentHeight);
    }

    /**
     * Builds the view tree from attributeDictionary, which must hold the location, size and
     * InitialTargetSize keys. Fractions are location and size divided by the initial target size,
     * so a note saved on one parent size is placed proportionally on another.
     */
    public void initial(int currentWidth, int currentHeight) {
        parentWidth = currentWidth;
        parentHeight = currentHeight;
        closeParams = new RelativeLayout.LayoutParams(closeBtnSize, closeBtnSize);
        minParams = new RelativeLayout.LayoutParams(closeBtnSize, closeBtnSize);
        titleParams= new RelativeLayout.LayoutParams(closeBtnSize*5, closeBtnSize);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
        scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
        scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
        scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
        // A missing key leaves stickyMode null, which the mode check below treats as minimized.
        if (attributeDictionary.containsKey("StickyViewVisibility")) {
            if (attributeDictionary.get("StickyViewVisibility") != null
                    && (boolean) attributeDictionary.get("StickyViewVisibility")) {
                stickyMode = StickyMode.NormalMode;
            } else {
                stickyMode = StickyMode.MinimunMode;
            }
        }

        // Expanded pixel size from the fractions; the StickyView is initialised at this size.
        finalwidth = (int) (parentWidth * scaleW);
        finalheight = (int) (parentHeight * scaleH);
        stickyView.setAttributeDictionary(attributeDictionary);
        if (attributeDictionary.containsKey("Title")) {
            if (attributeDictionary.get("Title") != null) {
                titleText.setText((String) attributeDictionary.get("Title"));
            }
        }
        stickyView.initial(finalwidth, finalheight);
        stickyView.setImageSection(imageSection);
        addView(stickyView);
        addView(closeBtn, closeParams);
        addView(minBtn, minParams);
        // The title field is added only for text stickies when titles are enabled; otherwise
        // titleText stays detached, though the mode switches still change its visibility.
        if(Config.showTextBoxTitle&&getViewType().equals("stickyText"))
            addView(titleText, titleParams);
        closeBtn.setOnClickListener(closeBtnListener);
        minBtn.setOnClickListener(minBtnListener);

        // The unscaled pixel size serves here as the base for the button fractions below.
        layoutParams.width = width;
        layoutParams.height = height;

        //Scaling
        closeBtnscaleW = (double) closeBtnSize * Main.controller.motherBoardContainer.getScaleRatio() / (double) layoutParams.width;
        // For a phone at ratio 1 the buttons are 36/400 = 0.09 of the width and 36/300 = 0.12 of
        // the height, with a gap of 20/400 = 0.05; at ratio 1.5 a 600-wide note gives 54/600, the
        // same 0.09.
        closeBtnscaleH = (double) closeBtnSize *  Main.controller.motherBoardContainer.getScaleRatio()/ (double) layoutParams.height;
        scaleGap = Main.controller.motherBoardContainer.getScaleRatio() * 20.0 / (double) layoutParams.width;
        stickyView.reScaling(layoutParams.width, layoutParams.height, true);

        // minimumStickyView places the note at iniX and iniY, but the dictionary location written
        // just after overrides those margins.
        if (stickyMode == StickyMode.NormalMode)
            normalStickyView();
        else
            minimumStickyView();
        DebugMessage.informationLog(DEV, "initial", "StickyPage has Little Button");
        layoutParams.leftMargin = (int) (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()));
        layoutParams.topMargin = (int) (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()));
        // While minimized, the size stays WRAP_CONTENT as set by minimumStickyView.
        if (!isInLittleButton) {
            layoutParams.width = (int) (parentWidth * scaleW);
            layoutParams.height = (int) (parentHeight * scaleH);
        }

        //移動時X,Y座標
        iniLeftMargin = layoutParams.leftMargin;
        iniTopMargin = layoutParams.topMargin;
        setLayoutParams(layoutParams);
        // reScaling recomputes the margins from scaleX and scaleY and sizes the buttons, so it
        // runs after the params are attached.
        reScaling(currentWidth, currentHeight);
    }

    public void setHtmlText(String html) {
        stickyView.setHtmlText(html);
    }

    /**
     * Records a note event only when Config.TinCanRecode is on, creating the shared uploader on
     * first use; the event name is "Notes" plus the action.
     */
    private void upLoadTinCanRecode(String action, String note, int currentPage, int level) {
        if (Config.TinCanRecode) {
            if (Main.controller.tinCanUpLoader == null) {
                Main.controller.tinCanUpLoader = new TinCanUpLoader(context);
            }
            NoteJsonObject jo = new NoteJsonObject( action,  note,  currentPage,  level);
            Main.controller.tinCanUpLoader.upLoadRecode("Notes" + action, jo);
        }
    }

    /**
     * Compares the eraser rectangle with the note's bounds in parent coordinates. When minimized
     * the layout size is WRAP_CONTENT (negative), so the measured size is used instead. A hit dims
     * the note to 0.7 alpha until cleared.
     */
    @Override
    public void hitTest(Rect r) {
        int hitWidth = layoutParams.width < 0 ? getWidth() : layoutParams.width;
        int hitHeight = layoutParams.height < 0 ? getHeight() : layoutParams.height;
        Rect viewRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin,
                layoutParams.leftMargin + hitWidth, layoutParams.topMargin + hitHeight);

        shouldDelete = Rect.intersects(r, viewRect);
        if (shouldDelete) {
            AlphaAnimation alpha = new AlphaAnimation(0.7f, 0.7f);
            alpha.setDuration(0); // Make animation instant
            alpha.setFillAfter(true); // Tell it to persist after the animation ends
            startAnimation(alpha);
        } else
            clearAnimation();
    }

    /**
     * Whether erasing needs confirmation is decided by the StickyView.
     */
    @Override
    public boolean deleteAsk() {
        return stickyView.getNeedAsk();
    }

    @Override
    public boolean shouldDelete() {
        return shouldDelete;
    }

    @Override
    public void setShouldDelete(boolean shouldDelete) {
        this.shouldDelete = shouldDelete;
    }

    /**
     * Clears the delete mark and the dimming set by hitTest.
     */
    @Override
    public void cancleDelete() {
        shouldDelete = false;
        clearAnimation();
    }

    /**
     * release and erase do the same thing: drop the StickyView background and release the
     * StickyView.
     */
    @Override
    public void release() {
        stickyView.setBackgroundResource(0);
        stickyView.release();
    }

    @Override
    public void erase() {
        stickyView.setBackgroundResource(0);
        stickyView.release();
    }

    /**
     * Deletes at once when no confirmation is needed or a text-input handler is set; otherwise
     * shows a yes/no dialog whose yes branch repeats the delete steps. Each path records the event
     * (level 1 for text stickies, 2 otherwise), sends the erase to dual sync or re-sends the
     * page's notes, and refreshes the gallery image. Exceptions are logged and swallowed.
     */
    OnClickListener closeBtnListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (!stickyView.getNeedAsk() || textInputHandler != null) {
                    if (stickyView.getViewType().equals("stickyText"))
                        upLoadTinCanRecode("Delete", "TextSticky", Main.controller.CurrentSlice, 1);
                    else
                        upLoadTinCanRecode("Delete", "Sticky", Main.controller.CurrentSlice, 2);
                    if (textInputHandler != null) {
                        textInputHandler.sendEmptyMessage(0);
                    } else {
                        imageSection.removeView(stickyObject);
                        imageSection.userCreateObjectList.remove(stickyObject);
                    }
                    if (GlobalSetting.isDualSyncEnabled) {
                        Main.controller.dualSyncController.sendCurrentActionWithString(GlobalSetting.SyncAction.erase, getIdentifier());
                    } else {
                        imageSection.sendSinglePageNote();
                    }
                    imageSection.updateGalleryImageByNotes();
                    return;
                }
                // Reuses the controller's shared AlertMessage when present; the dialog cannot be
                // cancelled, so the user must answer yes or no.
                AlertMessage mAlertMessage = Main.controller.alertMessage;
                if (mAlertMessage == null)
                    mAlertMessage = new AlertMessage(context);
                mAlertMessage.setTitle(Config.StringsDic.get("eraseMsg").toString());
                mAlertMessage.createAlertDialog();
                mAlertMessage.getAlertDialog().setCancelable(false);
                mAlertMessage.getAlertDialog().setPositiveButton(Utility.getString("yesMsg", "是"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (stickyView.getViewType().equals("stickyText"))
                                    upLoadTinCanRecode("Delete", "TextSticky", Main.controller.CurrentSlice, 1);
                                else
                                    upLoadTinCanRecode("Delete", "Sticky", Main.controller.CurrentSlice, 2);
                                imageSection.removeView(stickyObject);
                                imageSection.userCreateObjectList.remove(stickyObject);

                                if (GlobalSetting.isDualSyncEnabled) {
                                    Main.controller.dualSyncController.sendCurrentActionWithString(GlobalSetting.SyncAction.erase, getIdentifier());
                                } else {
                                    imageSection.sendSinglePageNote();
                                }

                                imageSection.updateGalleryImageByNotes();
                            }
                        });

                mAlertMessage.getAlertDialog().setNegativeButton(Utility.getString("noMsg", "否"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                mAlertMessage.getAlertDialog().show();
            } catch (Exception e) {
                DebugMessage.errorLog(DEV, "closeBtnListener", "" + e.toString());
            }
        }
    };
    /**
     * Minimizes by hand: the current margins become the little button's position and the current
     * size fraction is saved under the note's Identifier, so a later tap restores exactly this
     * size. State is broadcast only when an image section is set.
     */
    OnClickListener minBtnListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            iniX = layoutParams.leftMargin;
            iniY = layoutParams.topMargin;
            // Example: a 500x400 note in a 1000x800 parent saves "0.5,0.5".
            scaleFW = (float) layoutParams.width / (float) parentWidth;//剩餘比例
            scaleFH = (float) layoutParams.height / (float) parentHeight;

            if (Main.controller.allStickyObjectSizeBeforeChangeOrient == null)
                Main.controller.allStickyObjectSizeBeforeChangeOrient = new HashMap<String, Object>();
            Main.controller.allStickyObjectSizeBeforeChangeOrient.put((String) attributeDictionary.get("Identifier"), scaleFW + "," + scaleFH);
            minimumStickyView();
            if (imageSection != null) {
                if (GlobalSetting.isDualSyncEnabled) {
                    Main.controller.dualSyncController.sendCurrentActionWithDictionary(GlobalSetting.SyncAction.stickyDraw, getAttribute());
                } else {
                    imageSection.sendSinglePageNote();
                }
            }
        }
    };

    /**
     * Refreshes the dictionary in place from the current layout and returns the live map, not a
     * copy. Location and parent size are current pixels; unlike initial(w,h,x,y), no scale-ratio
     * division is applied.
     */
    @Override
    public HashMap<String, Object> getAttribute() {
        attributeDictionary.put("BoundaryPoint.Bounds.Location.X", layoutParams.leftMargin);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", layoutParams.topMargin);
        // The value is cast to boolean, so when the key is present it must map to a Boolean;
        // minimized notes export finalwidth and finalheight because their layout size is then
        // WRAP_CONTENT.
        if(attributeDictionary.containsKey("StickyViewVisibility")){
            if((boolean)attributeDictionary.get("StickyViewVisibility")){
                attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width);
                attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", layoutParams.height);
            }else {
                attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", finalwidth);
                attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", finalheight);
            }
        }else{
            attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width);
            attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", layoutParams.height);
        }
        attributeDictionary.put("InitialTargetSize.Width", parentWidth);
        attributeDictionary.put("InitialTargetSize.Height", parentHeight);
        if (attributeDictionary.containsKey("Contents")) {

            // Newlines in Contents are replaced by Config.CHANGE_LINE_TXT on every call.
            attributeDictionary.put("Contents", attributeDictionary.get("Contents").toString().replace("\n", Config.CHANGE_LINE_TXT));
        }

        return attributeDictionary;
    }

    /**
     * Lays the note out again for a parent of the given size. Unless a pinch is driving it,
     * margins come from scaleX and scaleY; size comes from scaleW and scaleH only while expanded.
     * The button sizes follow the note size, and any little button is rescaled too.
     */
    @Override
    public void reScaling(int currentWidth, int currentHeight) {
        parentHeight = currentHeight;
        parentWidth = currentWidth;
        //非縮小狀態
        if (!isInLittleButton) {
            //非自行調整狀態
            if (!isScale) {
                layoutParams.leftMargin = (int) (scaleX * parentWidth);
                layoutParams.topMargin = (int) (scaleY * parentHeight);
                DebugMessage.informationLog(DEV, "reScaling", "參數: " + scaleX + " * " + parentWidth + " = " + layoutParams.leftMargin);
                DebugMessage.informationLog(DEV, "reScaling", "參數: " + scaleY + " * " + parentHeight + " = " + layoutParams.topMargin);
            }
            //移動時X,Y座標
            iniLeftMargin = layoutParams.leftMargin;
            // Tracking the margins here lets the next ACTION_DOWN compute modifyposition from
            // where the note really is.
            iniTopMargin = layoutParams.topMargin;
            layoutParams.width = (int) (scaleW * parentWidth);
            layoutParams.height = (int) (scaleH * parentHeight);
            DebugMessage.informationLog(DEV, "reScaling", "更改寬度: " + scaleW + " * " + parentWidth + " = " + layoutParams.width);
            DebugMessage.informationLog(DEV, "reScaling", "更改高度: " + scaleH + " * " + parentHeight + " = " + layoutParams.height);
        } else {
            if (!isScale) {
                layoutParams.leftMargin = (int) (scaleX * parentWidth);
                layoutParams.topMargin = (int) (scaleY * parentHeight);
                DebugMessage.informationLog(DEV, "reScaling", "參數: " + scaleX + " * " + parentWidth + " = " + layoutParams.leftMargin);
                DebugMessage.informationLog(DEV, "reScaling", "參數: " + scaleY + " * " + parentHeight + " = " + layoutParams.topMargin);
            }
            //移動時X,Y座標
            iniLeftMargin = layoutParams.leftMargin;
            iniTopMargin = layoutParams.topMargin;
        }

        // With 0.09 and 0.12, a 400x300 note gets 36x36 buttons; at 800x600 they become 72x72.
        closeParams.width = (int) (closeBtnscaleW * layoutParams.width );
        closeParams.height = (int) (closeBtnscaleH * layoutParams.height);

        minParams.width = (int) (closeBtnscaleW * layoutParams.width);
        minParams.height = (int) (closeBtnscaleH * layoutParams.height);

        titleParams.width = (int) (closeBtnscaleW * layoutParams.width * 5);
        titleParams.height = (int) (closeBtnscaleH * layoutParams.height);
        DebugMessage.informationLog(DEV, "reScaling", "scaleGap=" + scaleGap);
        //判別是否為網路會議(Hub)
        if (Config.isMeetingHub) {
            // Meeting-hub builds put close at the far right with minimize to its left; other
            // builds swap them. Non-hub example at width 400: minimize at 400 - 36 - 20 = 344,
            // close at 308.
            closeParams.leftMargin = (layoutParams.width - closeParams.width - (int)(scaleGap*layoutParams.width) );
            minParams.leftMargin =  closeParams.leftMargin - minParams.width;
        }else {
            minParams.leftMargin = (layoutParams.width -minParams.width - (int)(scaleGap*layoutParams.width));
            closeParams.leftMargin =  minParams.leftMargin - closeParams.width;
        }
        // The title sits left of minimize with a gap of three button widths: for the 400-wide
        // example the title is 5 x 36 = 180 wide and starts at 344 - 108 - 180 = 56.
        titleParams.leftMargin= minParams.leftMargin - minParams.width*3 - titleParams.width;

        closeBtn.requestLayout();
        minBtn.requestLayout();
        titleText.invalidate();


        layoutParams.rightMargin = -2147483647;
        layoutParams.bottomMargin = -2147483647;

        if (isScale)
            stickyView.reScaling(layoutParams.width, layoutParams.height, false);
        else if (!isInLittleButton)
            stickyView.reScaling(layoutParams.width, layoutParams.height, true);
        if (stickyLittleButton != null)
            stickyLittleButton.reScaling(currentWidth, currentHeight);
        requestLayout();
    }//reScaling

    /**
     * Touch modes: DRAG is set by the first finger, ZOOM by a second finger more than 10 px from
     * the first, and NONE when an extra finger lifts, until the next ACTION_DOWN.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Margins at the last settle point, combined with raw and local touch coordinates to recover
     * the parent's screen origin.
     */
    private int iniLeftMargin, iniTopMargin;
    private float scale, lastX, lastY;
    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * Finger midpoint in the note's own coordinates at the second finger down; scale() keeps this
     * content point under the fingers.
     */
    PointF oldmid = new PointF();
    PointF midPoint = new PointF();
    /**
     * Finger distance at the second finger down; the pinch ratio is the new distance divided by
     * this.
     */
    float oldDist = 1f;
    PointF oldDistPoint = new PointF();
    private int mode = NONE;
    /**
     * True until the first ZOOM move of a pinch, which snapshots the pre-pinch position and size.
     */
    private boolean firMove = true;
    //放大縮小功能
    public void scale(double value, PointF midpoint) {
        //區分指尖縮放事件
        //value=現在的距離/初次按下時的距離
        //value==1: 兩指頭尖距離相同(代表無變化)
        //value<1: 縮小作用
        //value>1: 放大作用
        layoutParams.leftMargin = (int) (midpoint.x - oldmid.x * value - modifypositionX);
        // Keeps the content point oldmid under the screen midpoint: margin = screen midpoint -
        // parent origin - local midpoint x value. Example: parent at screen 0, note at margin 100,
        // fingers at local 50 (screen 150); at value 2 the margin becomes 150 - 0 - 100 = 50, and
        // local 50 scaled to 100 sits at screen 150 again.
        layoutParams.topMargin = (int) (midpoint.y - oldmid.y * value - modifypositionY);
        isScale = true;
        // Scales from the snapshot taken at the second finger down; scaleX and scaleY are
        // re-derived so later parent resizes keep the new position.
        scaleW = currentScaleW * value;
        scaleH = currentScaleH * value;
        scaleX = (double) layoutParams.leftMargin / (double) parentWidth;
        scaleY = (double) layoutParams.topMargin / (double) parentHeight;
        DebugMessage.informationLog(DEV, "scale", "scale " + layoutParams.leftMargin + "  " + layoutParams.topMargin + "  " + layoutParams.width + "  " + layoutParams.height);
        reScaling(parentWidth, parentHeight);

    }

    /**
     * Lets single-finger events reach the children first and claims the stream only once a second
     * finger is down, after which this view's onTouchEvent sees the pinch. ACTION_DOWN always
     * passes through here, so drag state is set up even when a child handles the tap.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                twoFinger = false;
                start.set(ev.getRawX(), ev.getRawY());
                lastX = start.x;
                lastY = start.y;
                mode = DRAG;
                DebugMessage.informationLog(DEV, "onInterceptTouchEvent", count + ": 首次觸控螢幕layout大小: " + layoutParams.width + ", " + layoutParams.height);
                count++;
                // Raw minus local gives the note's screen left; minus its margin gives the
                // parent's screen left, which scale() subtracts.
                modifypositionX = ev.getRawX() - ev.getX() - iniLeftMargin;
                modifypositionY = ev.getRawY() - ev.getY() - iniTopMargin;
                DebugMessage.informationLog(DEV, "onInterceptTouchEvent", "StickyPage : " + modifypositionX + "," + modifypositionY);
                break;
            case MotionEvent.ACTION_UP:
                twoFinger = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:  //按下第二个点
                twoFinger = true;
                firMove = true;
                oldDist = spacing(ev);
                oldDistPoint = spacingPoint(ev);
                DebugMessage.informationLog(DEV, "onInterceptTouchEvent", layoutParams.leftMargin + "  " + layoutParams.topMargin + "  " + layoutParams.width + "  " + layoutParams.height);

                // Fingers 10 px apart or closer leave the mode as DRAG, which also keeps a tiny
                // divisor out of the pinch ratio.
                if (oldDist > 10f) {
                    mode = ZOOM;
                    currentScaleW = scaleW;
                    currentScaleH = scaleH;
                    DebugMessage.informationLog(DEV, "onInterceptTouchEvent", "curr=" + currentScaleW + ", " + currentScaleH);
                    // oldmid is taken in local coordinates, which is what scale() expects.
                    midPoint(oldmid, ev);
                    PointF oldMidPoint = new PointF();
                    OuttermidPoint(oldMidPoint, ev);
                    // firstTime marks the pinch start for the 500 ms quick-pinch check on release.
                    firstTime = System.currentTimeMillis();
                }
                break;
        }
        if (twoFinger)
            return true;
        else
            return false;
    }

    /**
     * Handles drag and pinch once events reach this view, disables the page scroll view while a
     * finger is down, and on release either minimizes, enforces a minimum size or clamps to the
     * parent before broadcasting.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        DebugMessage.informationLog(DEV, "onTouchEvent", "StickyObject onTouchEvent catch the event on onTouchEvent");
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Main.ScrollView.setScrollEnable(false);
                break;
            case MotionEvent.ACTION_POINTER_DOWN: //再有一个点按下：
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Raw deltas are truncated to whole pixels, e.g. a move from 300 to 312.7
                    // shifts the note by 12 while lastX takes the full 312.7.
                    int dx = (int) (ev.getRawX() - lastX);
                    int dy = (int) (ev.getRawY() - lastY);
                    lastX = ev.getRawX();
                    lastY = ev.getRawY();
                    layoutParams.topMargin += dy;
                    layoutParams.leftMargin += dx;
                    iniLeftMargin = layoutParams.leftMargin;
                    iniTopMargin = layoutParams.topMargin;
                    // Keeps the fractions in step with the drag so a parent resize places the note
                    // where it was dropped.
                    scaleX = (double) layoutParams.leftMargin / (double) parentWidth;
                    scaleY = (double) layoutParams.topMargin / (double) parentHeight;
                    isScale = false;
                    requestLayout();
                } else if (mode == ZOOM) {
                    float newDist = spacing(ev);
                    // Example: fingers 100 px apart at the second finger down and now 150 apart
                    // give 1.5.
                    scale = newDist / oldDist;
                    DebugMessage.informationLog(DEV, "onTouchEvent", "scale=" + scale);
                    oldDistPoint = spacingPoint(ev);
                    OuttermidPoint(midPoint, ev);
                    // On the first move the pre-pinch margins and size are kept so minimizing can
                    // return to them.
                    if (firMove) {
                        firMove = false;
                        firstScale = scale;
                        iniX = layoutParams.leftMargin;
                        iniY = layoutParams.topMargin;
                        finalwidth = layoutParams.width;
                        finalheight = layoutParams.height;
                        scaleFW = (float) finalwidth / (float) parentWidth;
                        scaleFH = (float) finalheight / (float) parentHeight;
                    }
                    // The pre-pinch size is saved under the note's Identifier, so normalStickyView
                    // later restores that size rather than the pinched one.
                    if (Main.controller.allStickyObjectSizeBeforeChangeOrient == null)
                        Main.controller.allStickyObjectSizeBeforeChangeOrient = new HashMap<String, Object>();
                    Main.controller.allStickyObjectSizeBeforeChangeOrient.put((String) attributeDictionary.get("Identifier"), scaleFW + "," + scaleFH);
                    scale(scale, midPoint);
                    // Reset after scale() so a later reScaling from a parent resize re-derives the
                    // margins from the fractions.
                    isScale = false;
                }
                break;
            // Lifting one of two fingers ends both drag and zoom until the next ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
                Main.ScrollView.setScrollEnable(true);
                secondTime = System.currentTimeMillis();
                // When the lift comes less than 500 ms after firstTime and the fingers closed in,
                // the note minimizes to its pre-pinch spot and the method returns without
                // clamping; a slower release goes through the minimum-size check instead.
                if (secondTime - firstTime < 500) {
                    if (firstScale > scale) {
                        minimumStickyView();
                        firMove = true;

                        if (imageSection != null) {
                            if (GlobalSetting.isDualSyncEnabled) {
                                Main.controller.dualSyncController.sendCurrentActionWithDictionary(GlobalSetting.SyncAction.stickyDraw, getAttribute());
                            } else {
                                imageSection.sendSinglePageNote();
                            }
                        }
                        return GestureDetector.onTouchEvent(ev);
                    }
                    firMove = true;
                } else {//處理再縮小時自動還原的問題
                    // An expanded note pinched below 200x150 is set to 200x150 and then minimized;
                    // a later tap restores the pre-pinch size saved in the controller map.
                    if(stickyMode==StickyMode.NormalMode&&(layoutParams.width<200||layoutParams.height<150)){
                        layoutParams.width=200;
                        layoutParams.height=150;
                        scaleW = (double) layoutParams.width / (double) parentWidth;
                        scaleH = (double) layoutParams.height / (double) parentHeight;
                        stickyView.reScaling(layoutParams.width, layoutParams.height, false);
                        minimumStickyView();
                    }
                    requestLayout();

                }
                // Pulls the note back inside the parent, shrinking it first if it is larger.
                autoFitToBound();

                // The settled margins become the base for the next modifyposition calculation.
                iniLeftMargin = layoutParams.leftMargin;
                iniTopMargin = layoutParams.topMargin;
                if (imageSection != null) {
                    if (GlobalSetting.isDualSyncEnabled) {
                        Main.controller.dualSyncController.sendCurrentActionWithDictionary(GlobalSetting.SyncAction.stickyDraw, getAttribute());
                    } else {
                        imageSection.sendSinglePageNote();
                    }
                }
                break;
        }
        return GestureDetector.onTouchEvent(ev);
    }

    /**
     * Acts only when the note is partly outside the parent. An oversized note is shrunk by the
     * smaller of the two fit ratios, keeping its aspect: 1200x600 in 1000x800 gives min(0.833,
     * 1.333) and becomes 1000x500. The position is then clamped inside, the fractions updated and
     * the layout redone.
     */
    protected void autoFitToBound() {

        double dparentWidth;
        double dparentHeight;
        double dwidth;
        double dheight;

        int left = layoutParams.leftMargin;
        int top = layoutParams.topMargin;
        int width = layoutParams.width;
        int height = layoutParams.height;
        if(!(left >= 0 && left + width <= parentWidth && top >= 0 && top + height <= parentHeight)) {

            if (width >parentWidth || height >parentHeight ) {
                dparentWidth = parentWidth;
                dparentHeight = parentHeight;
                dwidth = width;
                dheight = height;
                double scaling;
                scaling=Math.min(dparentWidth / dwidth, dparentHeight / dheight);
                width = (int) (dwidth *scaling );
                height = (int) (dheight *scaling);


                layoutParams.width = width;
                layoutParams.height = height;
                scaleW = (double) layoutParams.width / (double) parentWidth;
                scaleH = (double) layoutParams.height / (double) parentHeight;

            }

            if (left < 0) left = 0;
            if (top < 0) top = 0;
            // After the shrink the size is no larger than the parent's, so this clamp does not
            // push the note below zero again.
            left = (left + width > parentWidth) ? parentWidth - width : left;
            top = (top + height > parentHeight) ? parentHeight - height : top;

            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            scaleX = (double) layoutParams.leftMargin / (double) parentWidth;
            scaleY = (double) layoutParams.topMargin / (double) parentHeight;

            reScaling(parentWidth, parentHeight);
        }
    }

    /**
     * Returning true from onDown lets the detector go on to report the single tap.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * A single tap expands a minimized note (no change when already expanded) and broadcasts its
     * state in either case.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        normalStickyView();
        if (imageSection != null) {
            if (GlobalSetting.isDualSyncEnabled) {
                Main.controller.dualSyncController.sendCurrentActionWithDictionary(GlobalSetting.SyncAction.stickyDraw, getAttribute());
            } else {
                imageSection.sendSinglePageNote();
            }
        }
        return true;
    }

    /**
     * Scrolls are consumed but do nothing; dragging is handled in onTouchEvent.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    /**
     * Distance between the first two pointers in local coordinates; the event must carry at least
     * two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private PointF spacingPoint(MotionEvent event) {
        PointF newPoint = new PointF();
        newPoint.x = event.getX(0) - event.getX(1);
        newPoint.y = event.getY(0) - event.getY(1);
        return newPoint;
    }

    /**
     * Midpoint of the first two pointers in local coordinates, written into point.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Screen-space midpoint: pointer 0's raw position plus half the offset to pointer 1. With
     * pointer 0 at raw 200 and the pointers at local 10 and 50, the result is 220.
     */
    private void OuttermidPoint(PointF midPoint, MotionEvent event) {
        PointF midPointDis = new PointF();
        midPointDis.x = (event.getX(1) - event.getX(0)) / 2;
        midPointDis.y = (event.getY(1) - event.getY(0)) / 2;
        midPoint.set(event.getRawX() + midPointDis.x, event.getRawY() + midPointDis.y);
    }

    /**
     * Collapses to the little button at (iniX, iniY). The expanded size is kept in finalwidth and
     * finalheight, from the saved fractions for this Identifier or from scaleW and scaleH when
     * none are saved, so getAttribute can still export it. The little button is created when
     * absent; with a text-input handler it stays hidden.
     */
    public void minimumStickyView() {
        DebugMessage.informationLog(DEV, "minimumStickyView", "iniXY=" + iniX + ", " + iniY);
        if (Main.controller.allStickyObjectSizeBeforeChangeOrient != null
                && Main.controller.allStickyObjectSizeBeforeChangeOrient.containsKey(attributeDictionary.get("Identifier"))) {
            String[] s = Main.controller.allStickyObjectSizeBeforeChangeOrient.get(attributeDictionary.get("Identifier")).toString().split(",");
            scaleFW = Double.parseDouble(s[0]);
            scaleFH = Double.parseDouble(s[1]);
        } else {
            scaleFW = scaleW;
            scaleFH = scaleH;
        }
        finalwidth = (int) ((double) parentWidth * scaleFW);
        finalheight = (int) ((double) parentHeight * scaleFH);
        layoutParams.leftMargin = iniX;
        layoutParams.topMargin = iniY;
        // WRAP_CONTENT lets the layout shrink to the little button.
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        if (stickyLittleButton == null) {
            DebugMessage.informationLog(DEV, "minimumStickyView", "add sticky LittleButton");
            stickyLittleButton = new StickyLittleButton(context, getViewType());
            stickyLittleButton.setAttributeDictionary(attributeDictionary);
            addView(stickyLittleButton);
        }
        isInLittleButton = true;
        stickyMode = StickyMode.MinimunMode;
        stickyView.setVisibility(View.GONE);
        closeBtn.setVisibility(View.GONE);
        minBtn.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        stickyLittleButton.setVisibility(View.VISIBLE);
        if (textInputHandler != null)
            stickyLittleButton.setVisibility(View.GONE);
        // Marks the note as minimized in the exported attributes.
        attributeDictionary.put("StickyViewVisibility", false);
        requestLayout();
    }

    /**
     * Restores a minimized note and does nothing when already expanded. The little button is
     * removed and dropped, and the size comes from the saved fractions when present, else from
     * scaleW and scaleH.
     */
    public void normalStickyView() {
        if (isInLittleButton) {
            // Resetting scale to firstScale means a later release does not read the old pinch as
            // firstScale > scale.
            scale = firstScale;
            if (stickyLittleButton != null) {
                stickyLittleButton.setVisibility(View.INVISIBLE);
                stickyLittleButton.removeAllViews();
                stickyLittleButton = null;
                DebugMessage.informationLog(DEV, "normalStickyView", "remove sticky LittleButton");
            }
            if (Main.controller.allStickyObjectSizeBeforeChangeOrient != null) {
                if (Main.controller.allStickyObjectSizeBeforeChangeOrient.containsKey(attributeDictionary.get("Identifier"))) {
                    String[] s = Main.controller.allStickyObjectSizeBeforeChangeOrient.get(attributeDictionary.get("Identifier")).toString().split(",");
                    scaleFW = Double.parseDouble(s[0]);
                    scaleFH = Double.parseDouble(s[1]);
                } else {
                    scaleFW = scaleW;
                    scaleFH = scaleH;
                }
            } else {
                scaleFW = scaleW;
                scaleFH = scaleH;
            }

            // Example: saved "0.5,0.5" in a 1000x800 parent gives 500x400.
            finalwidth = (int) ((double) parentWidth * scaleFW);
            finalheight = (int) ((double) parentHeight * scaleFH);
            layoutParams.width = finalwidth;
            layoutParams.height = finalheight;
            //設定stickyImage 比例
            closeParams.width = (int) (closeBtnscaleW * layoutParams.width );
            closeParams.height = (int) (closeBtnscaleH * layoutParams.height);

            minParams.width = (int) (closeBtnscaleW * layoutParams.width );
            minParams.height = (int) (closeBtnscaleH * layoutParams.height);

            titleParams.width= (int) (closeBtnscaleW * layoutParams.width * 5);
            titleParams.height= (int) (closeBtnscaleH * layoutParams.height);

            // Button placement follows the same rule as in reScaling.
            if (Config.isMeetingHub) {
                closeParams.leftMargin = (layoutParams.width - closeParams.width - (int)(scaleGap*layoutParams.width) );
                minParams.leftMargin =  closeParams.leftMargin - minParams.width;
            }else {
                minParams.leftMargin = (layoutParams.width -minParams.width - (int)(scaleGap*layoutParams.width));
                closeParams.leftMargin =  minParams.leftMargin - closeParams.width;
            }
            titleParams.leftMargin= minParams.leftMargin - minParams.width*3 - titleParams.width;
            closeBtn.requestLayout();
            minBtn.requestLayout();
            titleText.invalidate();
            // With the border limit on, the restored note is pushed back inside the parent and the
            // position fractions follow; without it the note may hang over an edge.
            if (Config.stickyBorderLimitEnable) {
                //處理邊界問題
                if (layoutParams.leftMargin < 0) {
                    layoutParams.leftMargin = 0;
                    scaleX = (double) layoutParams.leftMargin / (double) parentWidth;
                } else if (layoutParams.leftMargin + layoutParams.width > parentWidth) {
                    layoutParams.leftMargin = parentWidth - layoutParams.width;
                    scaleX = (double) layoutParams.leftMargin / (double) parentWidth;
                }

                if (layoutParams.topMargin < 0) {
                    layoutParams.topMargin = 0;
                    scaleY = (double) layoutParams.topMargin / (double) parentHeight;
                } else if (layoutParams.topMargin + layoutParams.height > parentHeight) {
                    layoutParams.topMargin = parentHeight - layoutParams.height;
                    scaleY = (double) layoutParams.topMargin / (double) parentHeight;
                }
                iniLeftMargin = layoutParams.leftMargin;
                iniTopMargin = layoutParams.topMargin;
            }
            // Fractions are recomputed from the restored pixel size so later resizes scale from
            // it.
            scaleW = (double) layoutParams.width / (double) parentWidth;
            scaleH = (double) layoutParams.height / (double) parentHeight;
            stickyView.reScaling(layoutParams.width, layoutParams.height, false);
            stickyView.setVisibility(View.VISIBLE);
            closeBtn.setVisibility(View.VISIBLE);
            minBtn.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            stickyMode = StickyMode.NormalMode;
            attributeDictionary.put("StickyViewVisibility", true);
            stickyObject.requestLayout();
            stickyView.requestLayout();
            isInLittleButton = false;
        }
    }

    /**
     * The StickyView's type; "stickyText" marks a text sticky, which gets the title field, title
     * storage and the text event names.
     */
    private String getViewType() {
        return stickyView.getViewType();
    }

    @Override
    public String getIdentifier() {
        return attributeDictionary.get("Identifier").toString();
    }

    /**
     * Requires a "LayerIndex" entry in the dictionary; a non-integer value makes Integer.valueOf
     * throw.
     */
    @Override
    public int getLayerIndex() {
        return Integer.valueOf(attributeDictionary.get("LayerIndex").toString());
    }

    @Override
    public void setLayerIndex(int index) {
        attributeDictionary.put("LayerIndex", index);
    }

    /**
     * Sticky notes carry no file name: the getter returns null and the setter ignores its
     * argument.
     */
    @Override
    public String getXFileName() {
        return null;
    }

    @Override
    public void setXFileName(String fileName) {
    }
}
