/*
 * Hosts a page's user annotations: a transparent drawing overlay for live strokes, one child view
 * per saved brush note, and a seek bar that sets the opacity of the board's white background.
 * Finished strokes arrive through addBrushNote, which wraps the points in a BrushObject and keeps
 * that object both in noteCollection and as a child view. Erasing has two phases: preparingErase
 * or clearNoteCollection runs hitTest on every note, then erase, erasingAll or cancelErasing acts
 * on each note whose shouldDelete reports true. noteCollection and the child views must stay in
 * step, so each removal takes the view out, drops the list entry and calls the note's own erase.
 */
package jalsanor.hamastars.ebook.view.multidraw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.util.LinkedList;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.BrushObject;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class MultiDrawingBoard extends RelativeLayout {
    private final String DEV = MultiDrawingBoard.class.getSimpleName();

    private Context context;
    /**
     * Density factor from getScaleRatio, used for the seek bar's bottom margin and handed to the
     * drawing overlay for stroke widths.
     */
    private float scaleRatio;

    /**
     * Notes shown on this board; each BrushObject in it is also a child view of this layout.
     */
    private LinkedList<UserCreateObject> noteCollection;
    private SeekBar alphaSeekBar;
    private int pageNumber;
    private UserDrawingView userDrawingView;

    public MultiDrawingBoard(Context context) {
        super(context);
        this.context = context;

        // For example, a 320 dpi screen yields 2.0 on a tablet and 1.0 otherwise.
        scaleRatio = getScaleRatio(context.getResources().getDisplayMetrics().densityDpi, Config.isTablet(context));
        noteCollection = new LinkedList<UserCreateObject>();

        // The overlay is added before the seek bar and before any note, and later children draw
        // over earlier ones, so notes and the seek bar appear above it.
        userDrawingView = new UserDrawingView(context, scaleRatio);
        userDrawingView.bringToFront();
        this.addView(userDrawingView);

        initSeekBar();
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public UserDrawingView getUserDrawingView() {
        return userDrawingView;
    }

    public void addBrushNote(List<PointF> pathList) {
        BrushObject brushObject = new BrushObject(context);

        // Both calls read this board's layout params, so the board must already have layout params
        // before a stroke is added. The note takes the pen color that is current at the moment it
        // is created.
        brushObject.initialFromUserCreate(this.getLayoutParams().width, this.getLayoutParams().height, pathList, Main.controller.drawColor);
        brushObject.reScaling(this.getLayoutParams().width, this.getLayoutParams().height);

        // Kept in the list and added as a child so that later hit tests and erases find the same
        // object in both places.
        this.noteCollection.add(brushObject);
        this.addView(brushObject);
        DebugMessage.informationLog(DEV, "addBrushNote", "Note collection size is " + this.noteCollection.size());
    }

    public void setNoteCollection(LinkedList<UserCreateObject> noteCollection) {
        DebugMessage.functionLog(DEV, "setNoteCollection");

        // The caller's list is kept by reference, so later adds and erases on this board also
        // change that list.
        this.noteCollection = noteCollection;

        // Only BrushObject entries become child views; other note types stay in the list without
        // being shown here.
        for (int index = 0; index < this.noteCollection.size(); index++) {
            if (this.noteCollection.get(index) instanceof BrushObject) {
                this.addView((BrushObject) this.noteCollection.get(index));
            }
        }
    }

    public void clearNoteCollection() {
        DebugMessage.functionLog(DEV, "clearNoteCollection");

        // The rectangle spans the whole screen in pixels, for example 0,0 to 1079,1919 on a 1080
        // by 1920 display. Every note is hit tested against it before erasingAll removes the ones
        // that then report shouldDelete.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Rect eraseRectangle = new Rect(0, 0, dm.widthPixels - 1, dm.heightPixels - 1);

        for (int index = 0; index < noteCollection.size(); index++) {
            noteCollection.get(index).hitTest(eraseRectangle);
        }

        // Goes straight to erasingAll with no confirmation dialog, unlike erase.
        erasingAll();
    }

    public LinkedList<UserCreateObject> getNoteCollection() {
        return noteCollection;
    }

    /**
     * First phase of an erase gesture: each note tests itself against the user's rectangle, and
     * nothing is removed until erase runs.
     */
    public void preparingErase(Rect eraseRectangle) {
        DebugMessage.informationLog(DEV, "preparingErase", DEV + ".preparingErase" +
                ", top = " + eraseRectangle.top +
                ", right = " + eraseRectangle.right +
                ", bottom = " + eraseRectangle.bottom +
                ", left = " + eraseRectangle.left);

        for (UserCreateObject note : noteCollection) {
            note.hitTest(eraseRectangle);
        }
    }

    /**
     * Second phase: counts the notes whose shouldDelete is true. With none it does nothing, with
     * one it removes that note at once, and with two or more it asks the user first.
     */
    public void erase() {
        DebugMessage.functionLog(DEV, "erase");

        int count = 0;
        UserCreateObject selectedNote = null;

        for (UserCreateObject note : noteCollection) {
            if (note.shouldDelete()) {
                count++;
                selectedNote = note;
            }
        }

        if (count > 1) {   //若選取兩個物件以上，則跳出提示訊息視窗
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(Config.StringsDic.get("eraseMsg"));
            // The dialog is not cancelable, so it can only close through yes, which calls
            // erasingAll, or no, which calls cancelErasing and clears the marks.
            dialog.setCancelable(false);
            dialog.setPositiveButton(Config.StringsDic.get("yesMsg"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    erasingAll();
                }
            });
            dialog.setNegativeButton(Config.StringsDic.get("noMsg"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelErasing();
                }
            });
            dialog.show();
        } else if (count == 1) {
            // selectedNote is the last marked note found, and because count is 1 it is the only
            // one.
            erasing(selectedNote);
        }
    }

    /**
     * Removes a single note from the view tree and from the list, then lets the note release
     * itself through its own erase. A note that is not a View is left untouched.
     */
    private void erasing(UserCreateObject erasingNote) {
        DebugMessage.functionLog(DEV, "erasing");

        if (erasingNote == null) return;

        if (erasingNote instanceof View) {
            this.removeView((View) erasingNote);

            if (noteCollection.contains(erasingNote)) {
                this.noteCollection.remove(erasingNote);
            }

            erasingNote.erase();
        }
    }

    /**
     * Removes each marked note that is also a View; marked notes that are not Views stay in the
     * list.
     */
    private void erasingAll() {
        DebugMessage.functionLog(DEV, "erasingAll");

        if (noteCollection == null) return;

        for (int index = 0; index < noteCollection.size(); index++) {
            if (noteCollection.get(index).shouldDelete()) {
                if (noteCollection.get(index) instanceof View) {
                    this.removeView((View) noteCollection.get(index));
                    noteCollection.get(index).erase();
                    noteCollection.remove(index);
                    // Stepping the index back keeps the element that slid into the freed slot from
                    // being skipped. For example, with marked notes at 0 and 1, removing index 0
                    // moves the next note to 0, and the index goes to -1 and then back to 0.
                    index--;
                }
            }
        }
    }

    /**
     * Clears the delete mark on each marked note so that a later erase finds none of them.
     */
    private void cancelErasing() {
        DebugMessage.functionLog(DEV, "cancelErasing");

        for (UserCreateObject note : noteCollection) {
            if (note.shouldDelete()) {
                note.cancleDelete();
            }
        }
    }

    private void initSeekBar() {
        // The width is 65% of the shorter screen side, so the bar fits in either orientation; for
        // example, 1080 by 1920 gives 702 pixels.
        int length = context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels ?
                context.getResources().getDisplayMetrics().heightPixels : context.getResources().getDisplayMetrics().widthPixels;
        LayoutParams params = new RelativeLayout.LayoutParams((int) ((float) length * 0.65f), LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // 20 pixels scaled by scaleRatio, for example 40 at a ratio of 2.0.
        params.bottomMargin = (int) (scaleRatio * 20f);
        alphaSeekBar = new SeekBar(context);
        alphaSeekBar.setLayoutParams(params);
        // Progress runs from 0 to 100 and maps directly to percent opacity.
        alphaSeekBar.setMax(100);
        // Starts at 100, fully opaque; the listener, attached first, turns the background opaque
        // white.
        alphaSeekBar.setOnSeekBarChangeListener(alphaChangeListener);
        alphaSeekBar.setProgress(alphaSeekBar.getMax());

        this.addView(alphaSeekBar);
    }

    /**
     * Takes alpha as a fraction from 0 to 1; for example, 0.5 sets progress to 50. When the value
     * changes, the listener sets a half-transparent white background.
     */
    public void setSeekBar(float alpha) {
        if (alphaSeekBar == null) return;
        alphaSeekBar.setProgress((int) (alpha * 100.0f));
        alphaSeekBar.invalidate();
    }

    /**
     * Turns progress into an ARGB white background: progress times 255, divided by 100 and
     * truncated, gives two hex digits of alpha placed before FFFFFF.
     */
    private SeekBar.OnSeekBarChangeListener alphaChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // For example, progress 50 gives 127.5, which truncates to 127 and becomes "7f";
            // progress 100 gives "ff".
            String alpha = Integer.toHexString((int) ((float) progress * 0.01f * 255.0f));

            // Single hex digits get a leading zero so that parseColor receives eight digits; for
            // example, progress 5 gives 12, which becomes "c" and then "#0cFFFFFF".
            setBackgroundColor(Color.parseColor("#" + String.format("%2s", alpha).replace(' ', '0') + "FFFFFF"));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Tablets divide by 160 and other devices by 320, so a phone needs twice the density of a
     * tablet to reach the same ratio.
     */
    private float getScaleRatio(int screenDPI, boolean isTablet) {
        DebugMessage.informationLog(DEV, "getScaleRatio", "Current screen DPI is " + screenDPI);
        return isTablet ? screenDPI / 160f : screenDPI / 320f;
    }

    /**
     * Transparent full-size overlay that paints either the user's dashed erase rectangle or the
     * stroke in progress. Callers set one of the two and the view redraws.
     */
    public class UserDrawingView extends RelativeLayout {
        private final String DEV = UserDrawingView.class.getSimpleName();

        private float scaleRatio;
        private Paint paint;
        private Path brushPath;
        /**
         * While this is non-null, dispatchDraw paints only the rectangle and skips the brush path,
         * so it must be set back to null before strokes show again.
         */
        private Rect eraseRectangle;

        public UserDrawingView(Context context, float scaleRatio) {
            super(context);
            this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            this.setBackgroundColor(Color.TRANSPARENT);

            this.scaleRatio = scaleRatio;

            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public void dispatchDraw(Canvas canvas) {
            DebugMessage.functionLog(DEV, "UserDrawingView.dispatchDraw");

            if (eraseRectangle != null) {
                // Dashed black outline with a stroke of 4 scaled pixels; the dash array gives 2
                // units on, 0.5 off, 0.5 on and 0.5 off.
                paint.setStrokeWidth(4 * scaleRatio);
                paint.setPathEffect(new DashPathEffect(new float[]{2f, 0.5f, 0.5f, 0.5f}, 0f));
                paint.setColor(Color.BLACK);
                canvas.drawRect(eraseRectangle, paint);
            } else {
                if (brushPath != null && !brushPath.isEmpty()) {
                    paint.setStrokeWidth(2 * scaleRatio);
                    paint.setPathEffect(null);

                    // Black, blue and red use a fixed stroke of 2 scaled pixels. Any other draw
                    // color takes both its color and its width from Main.controller.drawPaint,
                    // with fontSize used as the stroke width.
                    if (Main.controller.drawColor == GlobalSetting.DrawColor.black) {
                        paint.setColor(Color.BLACK);
                    } else if (Main.controller.drawColor == GlobalSetting.DrawColor.blue) {
                        paint.setColor(Color.BLUE);
                    } else if (Main.controller.drawColor == GlobalSetting.DrawColor.red) {
                        paint.setColor(Color.RED);
                    } else {
                        paint.setColor(Main.controller.drawPaint.color);
                        paint.setStrokeWidth(Main.controller.drawPaint.fontSize);
                    }

                    canvas.drawPath(brushPath, paint);
                }
            }
        }

        /**
         * The caller's Path is held by reference, so the caller can keep extending it and call
         * this again to redraw.
         */
        public void drawBrushPath(Path brushPath) {
            DebugMessage.functionLog(DEV, "UserDrawingView.drawBrushPath");

            this.brushPath = brushPath;
            invalidate();
        }

        public void drawEraseRectangle(Rect eraseRectangle) {
            DebugMessage.functionLog(DEV, "UserDrawingView.drawEraseRectangle");

            this.eraseRectangle = eraseRectangle;
            invalidate();
        }

        /**
         * Resets the held path in place, which also empties the caller's Path, since both refer to
         * the same instance.
         */
        public void clearBrushPath() {
            if (brushPath != null) brushPath.reset();
            invalidate();
        }
    }
}
