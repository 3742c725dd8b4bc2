/*
 * A modal note picker for the open book: it lists that book's saved notes and lets the user
 * create, rename, delete or switch to a note. show() rebuilds the rows from the note database,
 * puts the current note first and then sizes everything in two passes. The OK, add and delete
 * handlers all go through changeCurrentNoteID, which writes the chosen ID to a file, updates the
 * shared Main state and reloads or clears the user-created objects through the controller. Row
 * selection lives in selectedNoteID, and the handlers use the noteList snapshot taken by the last
 * rebuild.
 */
package jalsanor.hamastars.ebook.NoteManagement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.UserCreateObjectXmlParser;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.database.NoteData;
import jalsanor.hamastars.ebook.database.NoteDataOperator;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

/**
 * A FrameLayout that hosts a BasicDialogView; it is shown or hidden by toggling its own visibility
 * rather than being added and removed.
 */
public class LocalNoteListView extends FrameLayout {

    private String TAG = "NoteListView";
    private Context context = null;

    private BasicDialogView dialogView = null;
    /**
     * ID of the highlighted row, which the OK button passes to changeCurrentNoteID; it keeps its
     * value across show() calls unless a current note is found, and while empty OK acts like
     * creating a new note.
     */
    private String selectedNoteID = "";
    /**
     * Snapshot of the book's notes from the last setNoteList call; the delete handler reads it
     * after a row's record is already gone, so it can still contain the deleted note.
     */
    private List<NoteData> noteList = null;
    private FrameLayout newNoteArea = null;
    private CustomEditText newNoteNameEditView = null;
    private BlackTextButton newNoteButton = null;
    private ScrollView noteListscrollView = null;
    private BlackTextButton okButton = null;
    private BlackTextButton cancelBtn = null;

    /**
     * Base sizes are unscaled design units; every use multiplies them by a ratio before turning
     * them into pixels.
     */
    private int contentWidth = 400;
    /**
     * Caps how many rows the scroll view is sized to show at once; more rows must be scrolled to.
     */
    private int maxNoteListItemNumberPerPage = 5;
    private float textViewSize = 20;
    private int newNoteNameEditHeight = 38;
    private int blackButtonWidth = 70;

    /**
     * DPI ratio used when the constructor and the rows build their views, before setSize replaces
     * the sizes with ratio-based ones.
     */
    float scaledRatio = 1;
    /**
     * Button images are loaded once and shared by every row; each use wraps them in a new
     * BitmapDrawable.
     */
    private Bitmap editButtonBitmap = null;
    private Bitmap confirmButtonBitmap = null;
    private Bitmap deleteButtonBitmap = null;


    public LocalNoteListView(Context context) {
        super(context);
        this.context = context;

        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

        this.removeAllViews();

        // All three images come from the same assets subfolder, and the path is built with the
        // platform separator.
        String directory = "noteManagement"+File.separator;
        editButtonBitmap = LoadAssetsImage.loadBitmap(directory+"editButton.png");
        confirmButtonBitmap = LoadAssetsImage.loadBitmap(directory+"confirmButton.png");
        deleteButtonBitmap = LoadAssetsImage.loadBitmap(directory+"deleteButton.png");

        dialogView = new BasicDialogView(context);
        dialogView.setTitle(Utility.getString("noteList","筆記列表"));
        addView(dialogView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Vertical stack of the add-note bar, the note list and the OK/cancel row, centred inside
        // the dialog content.
        LinearLayout noteListContentLayout = new LinearLayout(context);
        noteListContentLayout.setOrientation(LinearLayout.VERTICAL);
        noteListContentLayout.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams noteListContentLayout_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        dialogView.getContent().addView(noteListContentLayout, noteListContentLayout_lp);

        //newNoteArea
        {
            newNoteArea = new FrameLayout(context);
            newNoteArea.setLayoutParams(new LinearLayout.LayoutParams((int) (contentWidth*scaledRatio), FrameLayout.LayoutParams.WRAP_CONTENT));
            noteListContentLayout.addView(newNoteArea);

            newNoteNameEditView = new CustomEditText(context);
            newNoteNameEditView.setLines(1);
            // The edit field is narrowed by the add-button width plus a 5-unit gap so the
            // right-aligned button does not overlap it, e.g. (400-70-5)=325 units at ratio 1.
            newNoteArea.addView(newNoteNameEditView, new FrameLayout.LayoutParams((int) ((contentWidth-blackButtonWidth-5)*scaledRatio), (int) (newNoteNameEditHeight*scaledRatio)));

            newNoteButton = new BlackTextButton(context, Utility.getString("add","新增"));
            // Parent sizes of 1 and bounded sizes of -1 are placeholders; show() sets the real
            // dialog size before the second sizing pass.
            newNoteButton.setParentSize(1, 1);
            newNoteButton.setParentBoundedSize(-1, -1);
            newNoteButton.setButtonWidth(blackButtonWidth);
            FrameLayout.LayoutParams newBLayout_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            newBLayout_lp.gravity = Gravity.RIGHT;
            newNoteArea.addView(newNoteButton, newBLayout_lp);
        }

        noteListscrollView = new ScrollView(context);
        noteListscrollView.setBackgroundColor(Color.LTGRAY);
        noteListContentLayout.addView(noteListscrollView, new LinearLayout.LayoutParams((int) (contentWidth*scaledRatio), FrameLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout okCancelButtonLayout = new LinearLayout(context);
        noteListContentLayout.addView(okCancelButtonLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        okButton = new BlackTextButton(context,Utility.getString("okMsg","確定"));
        okButton.setParentSize(1, 1);
        okButton.setParentBoundedSize(-1, -1);
        okButton.setButtonWidth(blackButtonWidth);
        okCancelButtonLayout.addView(okButton);

        cancelBtn = new BlackTextButton(context,Utility.getString("cancelMsg","取消"));
        cancelBtn.setParentSize(1, 1);
        cancelBtn.setParentBoundedSize(-1, -1);
        cancelBtn.setButtonWidth(blackButtonWidth);
        okCancelButtonLayout.addView(cancelBtn);

        // The listener fields are initialised before this constructor body runs, so they are
        // already non-null here.
        newNoteButton.setOnClickListener(newNoteButtonClick);
        okButton.setOnClickListener(okButtonClick);
        cancelBtn.setOnClickListener(cancelButtonClick);
    }

    /**
     * Sizes every child from a two-element ratio, where index 0 scales text size and index 1
     * scales dimensions and margins. With isOriginalSize the text ratio is 1 and dimensions use
     * the DPI ratio; otherwise both come from the dialog's current width and height.
     */
    public void setSize(boolean isOriginalSize) {
        float[] sizeRatio;
        if(isOriginalSize) sizeRatio = new float[]{1, scaledRatio};
        else sizeRatio = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), dialogView.getDialogHeight(), -1, -1);

        LinearLayout.LayoutParams newNoteArea_lp = new LinearLayout.LayoutParams((int) (contentWidth*sizeRatio[1]), FrameLayout.LayoutParams.WRAP_CONTENT);
        newNoteArea_lp.bottomMargin = (int)(5*sizeRatio[1]);
        newNoteArea.setLayoutParams(newNoteArea_lp);

        FrameLayout.LayoutParams newNoteButton_lp = (FrameLayout.LayoutParams) newNoteButton.getLayoutParams();
        newNoteButton_lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        newNoteButton.setLayoutParams(newNoteButton_lp);
        newNoteButton.setSize();
        newNoteButton.measure(0, 0);

        // The text ratio is truncated to an int size, so for example 20 * 1.3 = 26 but 20 * 1.27
        // gives 25.
        newNoteNameEditView.setTextSize((int) (textViewSize * sizeRatio[0]));
        // Width is recomputed from the add button's freshly measured width, so the field fills
        // whatever space the resized button leaves.
        FrameLayout.LayoutParams newNoteNameEdit_lp = new FrameLayout.LayoutParams((int) ((contentWidth-5)*sizeRatio[1])-newNoteButton.getMeasuredWidth(), (int) (newNoteNameEditHeight*sizeRatio[1]));
        newNoteNameEdit_lp.gravity = Gravity.CENTER_VERTICAL;
        newNoteNameEditView.setLayoutParams(newNoteNameEdit_lp);

        // The scroll view's only child is the list built by setNoteList; before the first show()
        // there is none, and all list sizing is skipped.
        LinearLayout listLayout = (LinearLayout) noteListscrollView.getChildAt(0);
        if(listLayout != null) {
            // With no rows the scroll view is left at wrap-content height, so an empty list takes
            // no space.
            if (listLayout.getChildCount() == 0) {
                LinearLayout.LayoutParams noteListScrollView_lp1 = new LinearLayout.LayoutParams((int) (contentWidth*sizeRatio[1]), FrameLayout.LayoutParams.WRAP_CONTENT);
                noteListscrollView.setLayoutParams(noteListScrollView_lp1);
            }
            for (int i = 0; i < listLayout.getChildCount(); i++) {
                NoteView tmpNoteView = (NoteView) listLayout.getChildAt(i);
                tmpNoteView.setSize(sizeRatio);

                LinearLayout.LayoutParams listLayoutItem_lp = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                listLayoutItem_lp.topMargin = (int) (1 * sizeRatio[1]);
                if (i == listLayout.getChildCount() - 1) {
                    listLayoutItem_lp.bottomMargin = (int) (1 * sizeRatio[1]);
                }
                tmpNoteView.setLayoutParams(listLayoutItem_lp);

                // The list height is derived from the first row only, assuming all rows are
                // equally tall. For example, a 60px row, 8 notes and a ratio of 1 give min(8,5)=5
                // rows: 60*5 + 6*1 = 306px, counting one 1px top margin per row plus the last
                // row's bottom margin.
                if (i == 0) {
                    int shownNoteNumber = Math.min(listLayout.getChildCount(), maxNoteListItemNumberPerPage);
                    tmpNoteView.measure(0, 0);
                    LinearLayout.LayoutParams noteListScrollView_lp = new LinearLayout.LayoutParams((int) (contentWidth*sizeRatio[1]), tmpNoteView.getMeasuredHeight() * shownNoteNumber + ((shownNoteNumber + 1) * (int) (1 * sizeRatio[1])));
                    noteListscrollView.setLayoutParams(noteListScrollView_lp);
                }
            }
        }

        LinearLayout.LayoutParams okButton_lp = (LinearLayout.LayoutParams) okButton.getLayoutParams();
        okButton_lp.topMargin = (int) (10 * sizeRatio[1]);
        okButton.setLayoutParams(okButton_lp);
        okButton.setSize();

        LinearLayout.LayoutParams cancelButton_lp = (LinearLayout.LayoutParams) cancelBtn.getLayoutParams();
        cancelButton_lp.topMargin = (int)(10 * sizeRatio[1]);
        cancelBtn.setLayoutParams(cancelButton_lp);
        cancelBtn.setSize();

        // The dialog is sized last so it wraps the already resized content.
        dialogView.setSize();
    }

    /**
     * Rebuilds the rows from scratch so deleted or renamed notes are reflected. Rows are shown
     * only when Main.currentNoteID resolves to a note; otherwise the list is left empty.
     */
    private void setNoteList() {
        noteListscrollView.removeAllViews();

        LinearLayout listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        noteListscrollView.addView(listLayout);

        noteList = NoteDataOperator.Notes.getNotesByBookID(GlobalSetting.dataOpenHelper, Main.bookData.getBookID());

        // The current note always goes first with the highlight colour and becomes the default
        // selection.
        NoteData currentNote = NoteDataOperator.Notes.getNoteByNoteID(GlobalSetting.dataOpenHelper, Main.currentNoteID);
        if(currentNote != null){
            NoteView currentNoteView = new NoteView(context);
            currentNoteView.setBackgroundColor(Color.rgb(219,241,179));
            currentNoteView.noteID = currentNote.getNoteID();
            currentNoteView.noteName.setText(currentNote.getSavedName());
            LinearLayout.LayoutParams currentNoteView_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            currentNoteView_lp.topMargin = (int)(1*scaledRatio);
            if(noteList.size() == 1) currentNoteView_lp.bottomMargin = (int)(1*scaledRatio);
            listLayout.addView(currentNoteView, currentNoteView_lp);
            selectedNoteID = currentNote.getNoteID();

            for(int i=0 ; i<noteList.size() ; i++) {
                // The loop skips the current note, which has already been added at the top.
                if (!noteList.get(i).getNoteID().equals(Main.currentNoteID)) {
                    NoteView tmpNoteView = new NoteView(context);
                    tmpNoteView.noteID = noteList.get(i).getNoteID();
                    tmpNoteView.noteName.setText(noteList.get(i).getSavedName());
                    LinearLayout.LayoutParams tmpNoteView_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tmpNoteView_lp.topMargin = (int) (1 * scaledRatio);
                    // Only the note that is last in noteList order gets a bottom margin, matching
                    // the extra margin counted in setSize's height formula.
                    if (i == noteList.size() - 1) tmpNoteView_lp.bottomMargin = (int) (1 * scaledRatio);
                    listLayout.addView(tmpNoteView, tmpNoteView_lp);
                }
            }
        }
    }

    /**
     * Besides hiding the view, the toolbar's note-list button is returned to its unpressed image.
     */
    public void hide() {
        this.setVisibility(GONE);

        Main.controller.buttonController.noteListButton.changeToUnPressedImage();
    }

    /**
     * Refreshes the list and layout each time the picker opens. Sizing runs twice: once at DPI
     * size so the dialog can take its natural size, then again with ratios derived from that size.
     * The two passes must stay in this order because the second depends on dimensions read after
     * the first.
     */
    public void show() {

        // Each opening starts at the top of the list, where the current note is.
        noteListscrollView.scrollTo(0, 0);

        SimpleDateFormat bookFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        // The suggested new-note name is the minute-resolution local time followed by the
        // localized word for note.
        newNoteNameEditView.setText(bookFormat.format(new Date())+" "+Utility.getString("note","筆記"));
        setNoteList();

        setSize(true);

        //獲得置中的button size
        dialogView.calculateNonScaledSize();
        //將父層view size為目前dialogView大小
        newNoteButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
        okButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
        cancelBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());

        setSize(false);

        // bringToFront keeps the picker above sibling views that were added after it.
        this.setVisibility(VISIBLE);
        this.bringToFront();
    }

    /**
     * Switches the active note. An empty ID creates a new note, and any other ID loads that
     * existing note. Either way the new ID is written to the current-note file so it can be read
     * back later.
     */
    private void changeCurrentNoteID(String newNoteID) {

        File directory = new File(Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDirectoryName);
        // The folder and the file are created first so writeStringToFile always has a target; a
        // failure to create the file is only logged.
        if (!directory.exists()) directory.mkdirs();

        File currentNoteIDFile = new File(Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDirectoryName + File.separator + Config.currentNoteFileName);
        if (!currentNoteIDFile.exists()) {
            try {
                currentNoteIDFile.createNewFile();
            } catch (IOException e) {
                DebugMessage.errorLog(TAG, "changeCurrentNoteID", e.toString());
            }
        }

        // An empty ID means create a new note, used by the add button, by OK when nothing is
        // selected and after deleting the only note.
        if(newNoteID.equals("")) {

            if(Main.controller.unsavedExternalUserCreateObjectList != null) {
                // Stepping i back after a successful delete keeps the loop from skipping an
                // element if that delete shortens the list; the clear afterwards drops anything
                // left.
                for (int i = 0; i < Main.controller.unsavedExternalUserCreateObjectList.size(); i++) {
                    if (Main.controller.deleteUnsavedUserCreateObject(Main.controller.unsavedExternalUserCreateObjectList.get(i))) {
                        i--;
                    }
                }
                Main.controller.unsavedExternalUserCreateObjectList.clear();
            }
            Main.controller.shouldBeDeletedUserCreateObjectList.clear();

            Date now = new Date();
            SimpleDateFormat noteFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
            // The new note ID is the current time to the second as 14 digits, so notes created
            // within the same second would share an ID.
            Main.currentNoteID = noteFormat.format(now);

            FileOperation.writeStringToFile(currentNoteIDFile.getAbsolutePath(), Main.currentNoteID);

            // The timestamp ID is stored both as the note ID and in the third field, and the name
            // comes from the add bar's edit field.
            NoteDataOperator.Notes.insertNote(GlobalSetting.dataOpenHelper, new NoteData(Main.currentNoteID, Main.bookData.getBookID(), Main.currentNoteID, newNoteNameEditView.getText().toString()));

            File noteDirectory = new File(Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDirectoryName + File.separator + Main.currentNoteID);
            if (!noteDirectory.exists()) noteDirectory.mkdirs();

            // The note starts with its own empty folder, and the controller's existing user
            // objects are cleared so the page begins blank.
            Main.controller.cleanUserCreateObject();
        }else{
            // Pending deletions and unsaved objects of the previous note are dropped rather than
            // saved before switching.
            Main.controller.shouldBeDeletedUserCreateObjectList.clear();
            Main.controller.unsavedExternalUserCreateObjectList.clear();
            Main.currentNoteID = newNoteID;
            FileOperation.writeStringToFile(currentNoteIDFile.getAbsolutePath(), Main.currentNoteID);

            // The note is loaded with the source set to local; the source is then switched to
            // download before changeNoteSource runs, so the order of these four lines matters.
            Main.controller.noteSource = GlobalSetting.NoteSource.local;
            Main.controller.loadUserCreateObject();

            Main.controller.noteSource = GlobalSetting.NoteSource.download;
            Main.controller.changeNoteSource();
        }
    }

    private View.OnClickListener cancelButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hide();
        }
    };

    /**
     * Applies the highlighted note, which may reload the current note again, and then closes the
     * picker.
     */
    private View.OnClickListener okButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changeCurrentNoteID(selectedNoteID);
            hide();
        }
    };

    /**
     * Highlights the tapped row and resets every row to display mode, cancelling any rename in
     * progress without saving. Tapping the row that is already selected changes nothing, so an
     * open rename stays open.
     */
    private View.OnClickListener noteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!selectedNoteID.equals(((NoteView)v).noteID)){
                selectedNoteID = ((NoteView)v).noteID;
                for(int i=0 ; i<((LinearLayout)noteListscrollView.getChildAt(0)).getChildCount() ; i++){
                    NoteView tmpNoteView = (NoteView) ((LinearLayout)noteListscrollView.getChildAt(0)).getChildAt(i);
                    tmpNoteView.nameEditText.setVisibility(GONE);
                    tmpNoteView.noteName.setVisibility(VISIBLE);
                    tmpNoteView.editButton.setBackground(new BitmapDrawable(null, editButtonBitmap));

                    if(tmpNoteView.noteID.equals(selectedNoteID)) tmpNoteView.setBackgroundColor(Color.rgb(219,241,179));
                    else tmpNoteView.setBackgroundColor(Color.WHITE);
                }
            }
        }
    };

    /**
     * Asks for confirmation because creating a note discards the current note's unsaved objects;
     * Cancel is a neutral button with no action.
     */
    private View.OnClickListener newNoteButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(Utility.getString("confirm","確認"));
            dialog.setMessage(Utility.getString("addNewNoteAlertMessage","新增筆記後會清除當前未儲存的筆記，是否新增?"));
            dialog.setNeutralButton(Utility.getString("cancelMsg","取消"), null);
            dialog.setPositiveButton(Utility.getString("oklMsg","確定"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    changeCurrentNoteID("");
                    hide();
                }
            });
            dialog.show();
        }
    };

    /**
     * One list row with a name label on the left and edit and delete buttons aligned right. A
     * hidden edit field of the same width sits over the label and is swapped in while renaming.
     */
    private class NoteView extends RelativeLayout {

        /**
         * Identifies the database note this row stands for, and it is compared against
         * selectedNoteID and Main.currentNoteID.
         */
        private String noteID = "";
        private LinearLayout buttonLayout = null;
        private TextView noteName = null;
        private RelativeLayout editButton = null;
        private RelativeLayout deleteButton = null;
        private CustomEditText nameEditText = null;

        /**
         * Unscaled edge length of each square row button.
         */
        private int buttonSize = 50;

        public NoteView(Context context) {
            super(context);
            this.setBackgroundColor(Color.WHITE);

            buttonLayout = new LinearLayout(context);
            RelativeLayout.LayoutParams buttonLayout_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            buttonLayout_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.addView(buttonLayout, buttonLayout_lp);

            editButton = new RelativeLayout(context);
            editButton.setBackground(new BitmapDrawable(null, editButtonBitmap));
            editButton.setLayoutParams(new LinearLayout.LayoutParams((int)(buttonSize * scaledRatio), (int)(buttonSize * scaledRatio)));
            buttonLayout.addView(editButton);

            editButton.setOnClickListener(editButtonClick);

            deleteButton = new RelativeLayout(context);
            deleteButton.setBackground(new BitmapDrawable(null, deleteButtonBitmap));
            deleteButton.setLayoutParams(new LinearLayout.LayoutParams((int)(buttonSize * scaledRatio), (int)(buttonSize * scaledRatio)));
            buttonLayout.addView(deleteButton);

            deleteButton.setOnClickListener(deleteButtonClick);

            noteName = new TextView(context);
            noteName.setTextSize(textViewSize);
            noteName.setMaxLines(1);
            noteName.setEllipsize(TextUtils.TruncateAt.END);
            // The buttons are measured first so the label width is what remains, e.g. at ratio 1:
            // 400 - (50+50) = 300px.
            buttonLayout.measure(0, 0);
            RelativeLayout.LayoutParams noteName_lp = new RelativeLayout.LayoutParams((int) (contentWidth * scaledRatio - buttonLayout.getMeasuredWidth()), LayoutParams.WRAP_CONTENT);
            noteName_lp.addRule(RelativeLayout.CENTER_VERTICAL);
            this.addView(noteName, noteName_lp);

            nameEditText = new CustomEditText(context);
            nameEditText.setSingleLine(true);
            RelativeLayout.LayoutParams nameEditText_lp = new RelativeLayout.LayoutParams((int) (contentWidth * scaledRatio - buttonLayout.getMeasuredWidth()), LayoutParams.WRAP_CONTENT);
            nameEditText_lp.addRule(RelativeLayout.CENTER_VERTICAL);
            this.addView(nameEditText, nameEditText_lp);
            nameEditText.setVisibility(GONE);

            // Clicking anywhere on the row outside the buttons selects it.
            this.setOnClickListener(noteClick);
        }

        /**
         * Toggles between display and rename mode, and the button image shows which action the
         * next tap performs. Confirming saves the new name and a yyyyMMddHHmmss save time straight
         * to the database, without waiting for OK.
         */
        private View.OnClickListener editButtonClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(nameEditText.getVisibility() == GONE){
                    nameEditText.setVisibility(VISIBLE);
                    nameEditText.setText(noteName.getText());
                    noteName.setVisibility(GONE);
                    editButton.setBackground(new BitmapDrawable(null,confirmButtonBitmap));
                }else {
                    nameEditText.setVisibility(GONE);
                    noteName.setText(nameEditText.getText().toString());
                    noteName.setVisibility(VISIBLE);
                    editButton.setBackground(new BitmapDrawable(null, editButtonBitmap));

                    Date now = new Date();
                    SimpleDateFormat noteFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);

                    NoteData noteData = NoteDataOperator.Notes.getNoteByNoteID(GlobalSetting.dataOpenHelper, noteID);
                    noteData.setSavedName(nameEditText.getText().toString());
                    noteData.setSavedTime(noteFormat.format(now));
                    NoteDataOperator.Notes.updateNote(GlobalSetting.dataOpenHelper, noteData);
                }
            }
        };

        /**
         * After confirmation, deletes the note's resource files, its database record and its
         * folder. If the deleted note was active, it moves to another note and then reopens the
         * list.
         */
        private View.OnClickListener deleteButtonClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(Utility.getString("confirm","確認"));
                dialog.setMessage(Utility.getString("confirmDeleteMsg","確定刪除"));
                dialog.setNeutralButton(Utility.getString("cancelMsg","取消"), null);
                dialog.setPositiveButton(Utility.getString("oklMsg","確定"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File noteZipFolder = new File(Config.getTargetDirectoryPath()+ File.separator+Config.userCreateObjectDirectoryName+File.separator+noteID);
                        File noteDictionaryFile = new File(noteZipFolder.getAbsolutePath()+File.separator+Config.userCreateObjectDictionaryFileName+".xml");
                        // The dictionary may be stored as .xml or .dat; the .xml name is tried
                        // first.
                        if(!noteDictionaryFile.exists()) noteDictionaryFile = new File(noteZipFolder.getAbsolutePath()+File.separator+Config.userCreateObjectDictionaryFileName+".dat");
                        if(noteDictionaryFile.exists()){

                            // Parsing the dictionary tells which resource files belong to this
                            // note. A parse failure is only logged, and the record and folder are
                            // still removed below.
                            try {
                                UserCreateObjectXmlParser handler = new UserCreateObjectXmlParser(context);
                                SAXParserFactory factory = SAXParserFactory.newInstance();
                                SAXParser parser = factory.newSAXParser();
                                parser.parse(noteDictionaryFile , handler);

                                // The parser's hasPatch flag is copied to the controller as a side
                                // effect of deleting.
                                Main.controller.hasPatch = handler.hasPatch;

                                HashMap<String, List<HashMap<String, Object>>> containerTable = handler.getHashTable();
                                Iterator iter = containerTable.keySet().iterator();
                                while (iter.hasNext()) {
                                    String pageKey = (String) iter.next();
                                    List<HashMap<String, Object>> content = containerTable.get(pageKey);
                                    for(int i=0 ; i<content.size() ; i++){
                                        HashMap<String, Object> objectDictionary = content.get(i);
                                        Set<String> keyset = objectDictionary.keySet();
                                        for(String key : keyset){
                                            // Only entries keyed XFileName name a resource file,
                                            // and those files live in the shared resource
                                            // directory rather than in the note folder.
                                            if(key.equals("XFileName")){
                                                String userObjectPath = Config.getTargetDirectoryPath()+File.separator+Config.ResourceDirectoryPath+File.separator;
                                                String TmpFileName = objectDictionary.get(key).toString();

                                                //若檔案不存在則改用.dat副檔名
                                                File tmpFile = new File(userObjectPath+TmpFileName);
                                                if(!tmpFile.exists()) {
                                                    // When the listed file is missing, the same name
                                                    // with a .dat extension is deleted instead, e.g.
                                                    // page1.png becomes page1.dat.
                                                    TmpFileName = TmpFileName.substring(0, TmpFileName.lastIndexOf("."))+".dat";
                                                }
                                                FileOperation.delFile(userObjectPath+TmpFileName);
                                            }
                                        }
                                    }
                                }
                            } catch (ParserConfigurationException e1) {
                                DebugMessage.errorLog(TAG, "deleteButtonClick", "ParserConfigurationException: " + e1.toString());
                            } catch (SAXException e2) {
                                DebugMessage.errorLog(TAG, "deleteButtonClick", "SAXException: " + e2.toString());
                            } catch (IOException e3) {
                                DebugMessage.errorLog(TAG, "deleteButtonClick", "IOException: " + e3.toString());
                            }
                        }
                        NoteDataOperator.Notes.deleteNote(GlobalSetting.dataOpenHelper, noteID);
                        if(noteZipFolder.exists()) FileOperation.delFolder(noteZipFolder.getAbsolutePath());
                        // noteList still holds the deleted note, so the ID check skips it and the
                        // first remaining note becomes active.
                        if(Main.currentNoteID.equals(noteID)) {
                            for(int i=0 ; i<noteList.size() ; i++){
                                if(!noteList.get(i).getNoteID().equals(noteID)){
                                    changeCurrentNoteID(noteList.get(i).getNoteID());
                                    break;
                                }
                            }
                        }
                        // A one-item noteList means this was the book's only note, so a fresh
                        // empty note is created to keep an active note.
                        if(noteList.size() == 1) changeCurrentNoteID("");
                        // show() rebuilds the rows from the database so the deleted row disappears
                        // and sizes are recomputed.
                        show();
                    }
                });
                dialog.show();
            }
        };

        /**
         * Applies the parent's ratios to one row: button edges and widths use index 1 and text
         * uses index 0. The buttons are measured again before the label and edit widths are
         * derived from what they leave.
         */
        private void setSize(float[] sizeRatio){
            LinearLayout.LayoutParams buttons_lp = new LinearLayout.LayoutParams((int)(buttonSize*sizeRatio[1]), (int)(buttonSize*sizeRatio[1]));
            editButton.setLayoutParams(buttons_lp);
            // Both buttons can share one LayoutParams object because they are always the same
            // size.
            deleteButton.setLayoutParams(buttons_lp);

            noteName.setTextSize(textViewSize * sizeRatio[0]);
            buttonLayout.measure(0, 0);
            RelativeLayout.LayoutParams noteName_lp = new RelativeLayout.LayoutParams((int) (contentWidth*sizeRatio[1]- buttonLayout.getMeasuredWidth()), LayoutParams.WRAP_CONTENT);
            noteName_lp.addRule(RelativeLayout.CENTER_VERTICAL);
            noteName.setLayoutParams(noteName_lp);

            nameEditText.setTextSize(textViewSize * sizeRatio[0]);
            RelativeLayout.LayoutParams nameEditText_lp = new RelativeLayout.LayoutParams((int) (contentWidth*sizeRatio[1] - buttonLayout.getMeasuredWidth()), LayoutParams.WRAP_CONTENT);
            nameEditText_lp.addRule(RelativeLayout.CENTER_VERTICAL);
            nameEditText.setLayoutParams(nameEditText_lp);
        }
    }

}
