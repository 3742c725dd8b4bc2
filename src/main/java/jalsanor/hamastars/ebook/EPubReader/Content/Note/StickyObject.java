/*
 * A sticky note that sits on a fixed-layout page's note layer and can be moved, pinch-resized,
 * minimized to an icon, edited and deleted. All of its state (position, size, the parent size
 * those were measured against, text and status) lives in attributeDictionary, the same map object
 * stored in the page's dictionary list, so every change here also shows up in that list. In
 * "normal" status a button bar and text field are laid out from a 400-unit-wide design; any other
 * status shows a small icon sized from the parent width. onInterceptTouchEvent records where a
 * drag or pinch starts, onTouchEvent moves or resizes the note and writes the new geometry back,
 * and the gesture detector's single tap restores a minimized note. Each text change starts or
 * extends a background countdown that, when Config.TinCanRecode is set, reports the note through
 * WebViewForTincan on the UI thread.
 */
package jalsanor.hamastars.ebook.EPubReader.Content.Note;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubContentLoader;
import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.WebViewForTincan;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class StickyObject extends NoteObject implements GestureDetector.OnGestureListener {

    /**
     * Self reference so the anonymous listeners and touch handlers can reach the note; release
     * clears it.
     */
    private StickyObject stickyObject = null;

    private Context context = null;

    private LinearLayout barButtonLayout = null;
    private FrameLayout closeButton = null, minButton = null;

    private CustomEditText editText = null;
    /**
     * Base text size for a 400-wide note; setSize multiplies it by width / 400, so a 400-wide note
     * gets 10 and an 800-wide one gets 20.
     */
    private float textSize = 10;

    /**
     * Finger distance when the second finger lands; onTouchEvent divides the current distance by
     * it to get the zoom ratio.
     */
    private float originalPointDistance = 0;
    private int originalWidth = 0, originalHeight = 0;
    /**
     * After ACTION_DOWN these hold the gap between the raw touch point and the left/top margin, so
     * a drag keeps the grabbed point under the finger; after a second finger lands they hold the
     * two fingers' midpoint in view coordinates instead.
     */
    private float deltaX, deltaY;
    /**
     * Screen position of the parent's origin, found on ACTION_DOWN as the view's screen left (raw
     * minus local) minus its left margin, e.g. raw 500, local 20, margin 100 gives 380.
     */
    private float outterXOfParent = 0;
    private float outterYOfParent = 0;
    /**
     * True from a second finger landing in normal status until ACTION_UP; it decides whether
     * ACTION_MOVE resizes or drags.
     */
    private boolean isZoom = false;

    private GestureDetector gestureDetector = null;


    /**
     * Seconds left before the text countdown thread ends; every text change sets it back to 10.
     */
    private int editTextFocusCountdown = 0;
    private String inputText = "";
    /**
     * Keeps more than one countdown thread from running at a time; the thread clears it when it
     * finishes.
     */
    private boolean isEditTextCountingDown = false;

    public StickyObject(Context ctx, EPubContentLoader currentContentView) {
        super(ctx, currentContentView);

        context = ctx;
        stickyObject = this;

        // Fed from the end of onTouchEvent, with this class supplying the callbacks.
        gestureDetector = new GestureDetector(this.context, this);
        setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("stickytext.png")));

        barButtonLayout = new LinearLayout(context);
        barButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(barButtonLayout);

        minButton = new FrameLayout(context);
        minButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("stickymin.png")));
        barButtonLayout.addView(minButton);
        minButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Minimizing swaps the note for its icon; a single tap on the icon restores it
                // through onSingleTapUp.
                setStatus("minimized");
            }
        });

        closeButton = new FrameLayout(context);
        closeButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("stickyclose.png")));
        barButtonLayout.addView(closeButton);
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletion only happens after the user confirms in this dialog.
                AlertDialog.Builder alertadd = new AlertDialog.Builder(context);
                alertadd.setTitle(Utility.getString("eraseMsg", "是否刪除選取物件?"));
                alertadd.setCancelable(false);
                // yes button
                alertadd.setPositiveButton(Utility.getString("yesMsg", "是"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                // The entry is looked up in the list for the page of the currently
                                // touched content loader.
                                List<HashMap<String, Object>> dictionaryListOfPage = EPubReader.fixedLayoutNoteController
                                        .getDictionaryListOfPage(EPubGlobalValue.currentTouchedContentLoader.currentPage);

                                String id = attributeDictionary
                                        .get("Identifier").toString();

                                // Matches on Identifier and stops at the first match, so if the
                                // list held two entries with one identifier only the first would
                                // go.
                                for (int idx = 0; idx < dictionaryListOfPage
                                        .size(); idx++) {
                                    if (id.equals(dictionaryListOfPage.get(idx).get("Identifier"))) {
                                        dictionaryListOfPage.remove(idx);
                                        break;
                                    }
                                }

                                // The view is released whether or not a matching entry was found.
                                stickyObject.release();
                            }
                        });

                // no button
                alertadd.setNegativeButton(Utility.getString("noMsg", "否"), null);

                alertadd.show();
            }
        });

        editText = new CustomEditText(context);
        editText.setPadding(0, 0, 0, 0);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        addView(editText);
        editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                inputText = editText.getText().toString();
                // Contents in the shared map is updated on every edit, so the page list always
                // holds the latest text.
                attributeDictionary.put("Contents", inputText);


                // Every change restarts the ten-second window, including the change setText causes
                // when a stored note is loaded.
                editTextFocusCountdown = 10;


                // Records the note once typing has paused for ten seconds or the field lost focus
                if (isEditTextCountingDown == false) {
                    isEditTextCountingDown = true;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Counts down once a second while the field has focus; losing focus or
                            // an exception ends the wait at once, so the note is reported about
                            // ten seconds after the last edit or within about a second of leaving
                            // the field.
                            while (editTextFocusCountdown > 0) {

                                try {
                                    Thread.sleep(1000);
                                    if (editText.hasFocus())
                                        editTextFocusCountdown--;
                                    else
                                        editTextFocusCountdown = 0;
                                } catch (Exception e) {
                                    editTextFocusCountdown = 0;
                                }

                            }
                            isEditTextCountingDown = false;
                            // The report is posted to the UI thread because it drives a WebView;
                            // it sends the first web view's page, the book's page count and the
                            // last text, and any exception is swallowed.
                            if (Config.TinCanRecode) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            WebViewForTincan webview = WebViewForTincan.getSelf(context, EPubGlobalValue.bookData.getBookName(),
                                                    EPubGlobalValue.bookData.getBookNetID());
                                            webview.addNote(
                                                    EPubGlobalValue.firstWebView.currentPage,
                                                    EPubReader.ePubBookProperty.getPageUrlList().size(), inputText);
                                        } catch (java.lang.Exception e) {
                                        }
                                    }
                                });

                            }
                        }
                    }).start();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

    }

    /**
     * The map is added to the page list before it is filled; this works because the list keeps the
     * same map object. The note's layout params must already be FrameLayout.LayoutParams and the
     * loader's noteView must have layout params. Each call appends the map again and gives it a
     * fresh random Identifier.
     */
    public void addIntoNoteDictionary(EPubContentLoader currentContentView) {
        List<HashMap<String, Object>> dictionaryListOfPage = EPubReader.fixedLayoutNoteController
                .getDictionaryListOfPage(currentContentView.currentPage);
        dictionaryListOfPage.add(attributeDictionary);


        attributeDictionary.put("Name", "stickyNote");
        attributeDictionary.put("Identifier", UUID.randomUUID().toString());
        attributeDictionary.put("positionX",
                ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin);
        attributeDictionary.put("positionY",
                ((FrameLayout.LayoutParams) getLayoutParams()).topMargin);

        attributeDictionary.put("Width", getLayoutParams().width);
        attributeDictionary.put("Height", getLayoutParams().height);
        attributeDictionary.put("ParentWidth", currentContentView.noteView
                .getLayoutParams().width);
        attributeDictionary.put("ParentHeight", currentContentView.noteView
                .getLayoutParams().height);
        attributeDictionary.put("Contents", "");
        attributeDictionary.put("Status", "normal");
    }

    /**
     * Any status other than "normal" is treated as minimized. The old background bitmap is
     * recycled before a new one is set, and the note is then re-laid out against the current
     * parent size.
     */
    public void setStatus(String status) {
        attributeDictionary.put("Status", status);

        if (getBackground() != null && ((BitmapDrawable) getBackground()).getBitmap() != null) {
            ((BitmapDrawable) getBackground()).getBitmap().recycle();
        }

        if (status.equals("normal")) {
            setBackground(new BitmapDrawable(null, LoadAssetsImage
                    .loadBitmap("stickytext.png")));
            barButtonLayout.setVisibility(View.VISIBLE);
            editText.setVisibility(View.VISIBLE);
        } else {
            // The icon path depends on GlobalSetting.toolBarButtonVersion, so each toolbar version
            // loads its own sticky icon.
            setBackground(new BitmapDrawable(null, LoadAssetsImage
                    .loadBitmap("objectIcon"
                            + File.separator
                            + "type"
                            + Integer.toString(GlobalSetting.toolBarButtonVersion)
                            + File.separator + "stickyText.png")));
            barButtonLayout.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
        }
        reScale(parentWidth, parentHeight);
    }

    /**
     * Lays out the children against a 400-wide design scaled by the note's width; for a 200-wide
     * note the rate is 0.5, giving 15-pixel buttons, a bar 1 from the top and 7 from the right,
     * and a 186x135 text area 18 from the top and 7 from the left with text size 5. In minimized
     * status it does nothing.
     */
    private void setSize() {
        if (attributeDictionary.get("Status").equals("normal")) {
            float scaledRate = getLayoutParams().width / 400f;
            int buttonSize = (int) (30 * scaledRate);
            LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(buttonSize, buttonSize);
            minButton.setLayoutParams(buttonLayoutParam);
            closeButton.setLayoutParams(buttonLayoutParam);

            FrameLayout.LayoutParams barLayoutParam = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            barLayoutParam.topMargin = (int) (3 * scaledRate);
            barLayoutParam.rightMargin = (int) (14 * scaledRate);
            barLayoutParam.gravity = Gravity.TOP | Gravity.RIGHT;
            barButtonLayout.setLayoutParams(barLayoutParam);


            FrameLayout.LayoutParams editTextLayoutParam = new FrameLayout.LayoutParams(
                    (int) (372 * scaledRate), (int) (270 * scaledRate));
            editTextLayoutParam.topMargin = (int) (36 * scaledRate);
            // Reusing the bar's right margin as the text's left margin centres the text area: 14 +
            // 372 + 14 = 400.
            editTextLayoutParam.leftMargin = barLayoutParam.rightMargin;
            editText.setLayoutParams(editTextLayoutParam);
            editText.setTextSize(textSize * scaledRate);
        }
    }

    /**
     * The map must hold Contents and Status. Setting the text fires the TextWatcher, so loading a
     * note also starts a countdown.
     */
    @Override
    public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
        super.setAttributeDictionary(attributeDictionary);

        editText.setText(attributeDictionary.get("Contents").toString());
        setStatus(attributeDictionary.get("Status").toString());

    }

    /**
     * Normal status only needs its children re-laid out after the base class rescales. Minimized
     * status builds an icon with sides of width * 50 / 1024, e.g. 100 pixels for a 2048-wide
     * parent, placed at the stored position scaled by the current over the stored parent size,
     * e.g. positionX 300 saved at ParentWidth 1000 lands at 600 when the parent is 2000 wide.
     */
    @Override
    public void reScale(int width, int height) {
        super.reScale(width, height);

        if (attributeDictionary.get("Status").equals("normal")) {
            setSize();
        } else {
            widthScaledRatio = (float) width
                    / Float.parseFloat(attributeDictionary.get("ParentWidth")
                    .toString());
            heightScaledRatio = (float) height
                    / Float.parseFloat(attributeDictionary.get("ParentHeight")
                    .toString());

            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            param.width = param.height = (int) (width * 50f / 1024f);
            param.leftMargin = (int) (Float
                    .parseFloat(attributeDictionary.get("positionX").toString()) * widthScaledRatio);
            param.topMargin = (int) (Float
                    .parseFloat(attributeDictionary.get("positionY").toString()) * heightScaledRatio);
            param.bottomMargin = -Integer.MAX_VALUE;
            param.rightMargin = -Integer.MAX_VALUE;
            setLayoutParams(param);
        }
    }

    @Override
    public void release() {
        // Recycles the button bitmaps and drops the child references; the note can't be shown or
        // touched after this.
        super.release();

        stickyObject = null;
        gestureDetector = null;
        barButtonLayout.removeAllViews();
        barButtonLayout = null;
        ((BitmapDrawable) closeButton.getBackground()).getBitmap().recycle();
        closeButton = null;
        ((BitmapDrawable) minButton.getBackground()).getBitmap().recycle();
        minButton = null;
        editText = null;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // In normal status a tap is consumed and changes nothing.
        if (attributeDictionary.get("Status").toString().equals("minimized")) {
            setStatus("normal");
        }
        return true;
    }

    /**
     * Returns true only when a second finger lands on a normal-status note, taking the gesture
     * away from children such as the text field so onTouchEvent can pinch. Every other case
     * returns false, so children still get the events, and only the start positions onTouchEvent
     * needs are recorded.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                // Tells the page's note layer that a note is being touched; ACTION_UP clears it in
                // both handlers.
                EPubGlobalValue.currentTouchedContentLoader.noteView.isNoteTouched = true;
                deltaX = event.getRawX()
                        - ((FrameLayout.LayoutParams) stickyObject
                        .getLayoutParams()).leftMargin;
                deltaY = event.getRawY()
                        - ((FrameLayout.LayoutParams) stickyObject
                        .getLayoutParams()).topMargin;
                outterXOfParent = event.getRawX() - event.getX()
                        - ((FrameLayout.LayoutParams) stickyObject
                        .getLayoutParams()).leftMargin;
                outterYOfParent = event.getRawY() - event.getY()
                        - ((FrameLayout.LayoutParams) stickyObject
                        .getLayoutParams()).topMargin;

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (attributeDictionary.get("Status").toString().equals("normal")) {
                    originalPointDistance = (float) Utility.getDistance(
                            event.getX(0), event.getY(0), event.getX(1),
                            event.getY(1));

                    // This midpoint is scaled by the zoom ratio in onTouchEvent so the same point
                    // of the note stays between the fingers.
                    deltaX = (event.getX(0) + event.getX(1)) / 2;
                    deltaY = (event.getY(0) + event.getY(1)) / 2;
                    originalWidth = stickyObject.getLayoutParams().width;
                    originalHeight = stickyObject.getLayoutParams().height;
                    isZoom = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_UP:
                isZoom = false;
                EPubGlobalValue.currentTouchedContentLoader.noteView.isNoteTouched = false;
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * A move either resizes, when a pinch started and two pointers are still down, or drags. Every
     * event is then passed to the gesture detector, whose result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                break;
            case MotionEvent.ACTION_MOVE:
                if (isZoom) {
                    if (event.getPointerCount() >= 2) {
                        float pointDistance = (float) Utility.getDistance(
                                event.getX(0), event.getY(0), event.getX(1),
                                event.getY(1));
                        // E.g. fingers first 100 apart and now 150 apart give 1.5, turning a
                        // 400x300 note into 600x450.
                        float zoomRatio = pointDistance / originalPointDistance;

                        // getRawX refers to the first pointer, so adding half the gap to the
                        // second gives the fingers' midpoint on screen.
                        float pointX = event.getRawX()
                                + (event.getX(1) - event.getX(0)) / 2;
                        float pointY = event.getRawY()
                                + (event.getY(1) - event.getY(0)) / 2;

                        FrameLayout.LayoutParams stickyParam = new FrameLayout.LayoutParams(
                                (int) (originalWidth * zoomRatio),
                                (int) (originalHeight * zoomRatio));
                        // Screen midpoint, minus the scaled in-note midpoint, minus the parent's
                        // screen origin gives a margin inside the parent that keeps the pinched
                        // point under the fingers.
                        stickyParam.leftMargin = (int) (pointX - (deltaX * zoomRatio) - outterXOfParent);
                        stickyParam.topMargin = (int) (pointY - (deltaY * zoomRatio) - outterYOfParent);

                        stickyObject.setLayoutParams(stickyParam);

                        attributeDictionary.put("positionX",
                                stickyParam.leftMargin);
                        attributeDictionary.put("positionY",
                                stickyParam.topMargin);

                        attributeDictionary.put("Width",
                                stickyParam.width);
                        attributeDictionary.put("Height",
                                stickyParam.height);

                        // Stores the parent size these values were measured against so reScale can
                        // later convert them to another parent size.
                        attributeDictionary.put("ParentWidth",
                                parentWidth);
                        attributeDictionary.put("ParentHeight",
                                parentHeight);

                        setSize();
                    }
                } else {
                    ((FrameLayout.LayoutParams) stickyObject.getLayoutParams()).leftMargin = (int) (event
                            .getRawX() - deltaX);
                    ((FrameLayout.LayoutParams) stickyObject.getLayoutParams()).topMargin = (int) (event
                            .getRawY() - deltaY);
                    // The margins were changed in place above, and requestLayout at the end of
                    // this branch applies them.
                    attributeDictionary.put("positionX",
                            (int) (event.getRawX() - deltaX));
                    attributeDictionary.put("positionY",
                            (int) (event.getRawY() - deltaY));

                    // Converts the stored size from the old parent size to the current one and
                    // records the current one, e.g. Width 400 stored at ParentWidth 1000 becomes
                    // 200 when the parent is 500 wide.
                    widthScaledRatio = (float) parentWidth
                            / Float.parseFloat(attributeDictionary.get(
                            "ParentWidth").toString());
                    heightScaledRatio = (float) parentHeight
                            / Float.parseFloat(attributeDictionary.get(
                            "ParentHeight").toString());

                    attributeDictionary.put("Width",
                            (int) (Float.parseFloat(attributeDictionary.get(
                                    "Width").toString()) * widthScaledRatio));
                    attributeDictionary.put("Height",
                            (int) (Float.parseFloat(attributeDictionary.get(
                                    "Height").toString()) *
                                    heightScaledRatio));

                    attributeDictionary.put("ParentWidth", parentWidth);
                    attributeDictionary.put("ParentHeight", parentHeight);

                    stickyObject.requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                isZoom = false;
                EPubGlobalValue.currentTouchedContentLoader.noteView.isNoteTouched = false;
                break;
            default:
                break;
        }

        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true here makes onTouchEvent claim ACTION_DOWN, so the view keeps getting the
        // rest of the gesture.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;


    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // Dragging is handled in onTouchEvent; returning true only marks the scroll as consumed.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {


    }

}
