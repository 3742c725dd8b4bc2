/*
 * Shows a dialog overlay where the user names a new note and saves it. The constructor builds a
 * BasicDialogView holding a one-line name field above Save and Cancel buttons. It sizes them once,
 * after the dialog has worked out its unscaled size. show() fills in a default name, runs setSize
 * again and raises the overlay. Save derives a timestamp ID and stores it in Main.currentNoteID,
 * in a marker file and in a database row, creates a folder named after it, then hands off to
 * Main.controller and hides.
 */
package jalsanor.hamastars.ebook.NoteManagement;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.database.NoteData;
import jalsanor.hamastars.ebook.database.NoteDataOperator;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class SaveNewNoteView extends FrameLayout {
    private String TAG = "SaveNewNoteView";
    private Context context = null;
    private BasicDialogView dialogView = null;
    private BlackTextButton saveButton = null;
    private BlackTextButton cancelBtn = null;
    public CustomEditText noteNameEditView = null;

    private float textViewSize = 20.0f;
    private int noteNameEditWidth = 280;
    private int noteNameEditHeight = 40;

    public SaveNewNoteView(Context context) {
        super(context);
        this.context = context;
        removeAllViews();
        // dialog layout setup
        dialogView = new BasicDialogView(context);
        dialogView.setTitle(Utility.getString("saveNewNote", "另存新檔"));
        addView(dialogView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout parentPane = new LinearLayout(context);
        parentPane.setOrientation(LinearLayout.VERTICAL);
        parentPane.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams paneParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dialogView.getContent().addView(parentPane, paneParam);

        noteNameEditView = new CustomEditText(context);
        noteNameEditView.setLines(1);
        // The starting size uses only the DPI ratio; setSize replaces it with a size scaled to the
        // dialog.
        LinearLayout.LayoutParams NoteEditParam = new LinearLayout.LayoutParams(
                (int) ((float) noteNameEditWidth * CheckDeviceLayout.scaledRatioByDpi()),
                (int) ((float) noteNameEditHeight * CheckDeviceLayout.scaledRatioByDpi()));
        parentPane.addView(noteNameEditView, NoteEditParam);

        //button layout setup
        LinearLayout buttonPane = new LinearLayout(context);
        parentPane.addView(buttonPane, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        saveButton = new BlackTextButton(context, Utility.getString("save", "儲存"));
        // The parent size is 1x1 here because the dialog size is not known yet; it is set again
        // once calculateNonScaledSize has run.
        saveButton.setParentSize(1, 1);
        saveButton.setParentBoundedSize(-1, -1);
        saveButton.setButtonWidth(70);
        buttonPane.addView(saveButton);

        cancelBtn= new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
        cancelBtn.setParentSize(1, 1);
        cancelBtn.setParentBoundedSize(-1, -1);
        cancelBtn.setButtonWidth(70);
        buttonPane.addView(cancelBtn);

        // This must run before getDialogWidth and getDialogHeight are read for the button parent
        // sizes and for setSize.
        dialogView.calculateNonScaledSize();

        saveButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
        cancelBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
        setSize();

        saveButton.setOnClickListener(saveButtonClick);
        cancelBtn.setOnClickListener(cancelButtonClick);
    }

    public void setSize() {
        // ratio[0] scales the font and ratio[1] scales sizes and margins. For example, with
        // ratio[1] = 1.5 the field becomes 420x60 and each button's top margin becomes 15.
        float[] ratio = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), dialogView.getDialogHeight(), -1.0f, -1.0f);
        //set noteEditView size
        noteNameEditView.setTextSize((int) (textViewSize * ratio[0]));
        LinearLayout.LayoutParams noteNameEditViewParam = new LinearLayout.LayoutParams((int) ((float) noteNameEditWidth * ratio[1]), (int) ((float) noteNameEditHeight * ratio[1]));
        noteNameEditView.setLayoutParams(noteNameEditViewParam);

        //set button position
        LinearLayout.LayoutParams saveButtonParam = (LinearLayout.LayoutParams) saveButton.getLayoutParams();
        saveButtonParam.topMargin = (int) (10.0f * ratio[1]);
        saveButton.setLayoutParams(saveButtonParam);
        saveButton.setSize();

        LinearLayout.LayoutParams cancelButtonParam = (LinearLayout.LayoutParams) cancelBtn.getLayoutParams();
        cancelButtonParam.topMargin = (int) (10.0f * ratio[1]);
        cancelBtn.setLayoutParams(cancelButtonParam);
        cancelBtn.setSize();
        
        // The dialog is sized last, after its content has new sizes.
        dialogView.setSize();
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void show() {
        // The locale is fixed, so the default name has the same form on every device: the
        // "yyyy/MM/dd HH:mm" time, a space, then the localized word for note.
        SimpleDateFormat defaultInfo = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        noteNameEditView.setText((defaultInfo.format(new Date()) + " " + Utility.getString("note", "筆記")));
        // Sizes are recomputed on each show, so they follow the dialog's current size.
        setSize();
        setVisibility(View.VISIBLE);
        bringToFront();
    }

    private OnClickListener cancelButtonClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel only hides the overlay; the typed name is replaced on the next show.
            hide();
        }
    };

    private OnClickListener saveButtonClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The result of mkdirs is not checked; a failure shows up later when the file is
            // created or written.
            File noteDirectoryFile = new File(Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDirectoryName);
            if (!noteDirectoryFile.exists()) {
                noteDirectoryFile.mkdirs();
            }
            File currentNoteFile = new File(Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDirectoryName + File.separator + Config.currentNoteFileName);
            if (!currentNoteFile.exists()) {
                // If creation fails the error is only logged, and the write below still runs.
                try {
                    currentNoteFile.createNewFile();
                } catch (IOException e) {
                    DebugMessage.errorLog(TAG, "saveButtonClick", e.toString());
                }
            }
            // One Date is formatted three times, so the note ID, the file contents and the
            // NoteData time field are identical. The 14-digit ID has one-second precision, so two
            // saves in the same second give the same ID.
            Date now = new Date();
            SimpleDateFormat saveInfo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
            Main.currentNoteID = saveInfo.format(now);
            // The marker file is overwritten with the ID of the note that was just saved.
            FileOperation.writeStringToFile(currentNoteFile.getAbsolutePath(), saveInfo.format(now));
            // The typed name is stored as entered, including an empty string.
            NoteDataOperator.Notes.insertNote(GlobalSetting.dataOpenHelper, new NoteData(Main.currentNoteID, Main.bookData.getBookID(), saveInfo.format(now), noteNameEditView.getText().toString()));
            // Each note gets its own folder named by its ID, next to the marker file.
            File noteIDDirectoryFile = new File(Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDirectoryName + File.separator + Main.currentNoteID);
            if (!noteIDDirectoryFile.exists()) {
                noteIDDirectoryFile.mkdirs();
            }
            // These controller calls run only after the ID, the database row and the note folder
            // are in place.
            Main.controller.copyExternalUserCreateObject();
            Main.controller.saveUserCreateObject(true);
            Main.controller.noteSource = GlobalSetting.NoteSource.download;
            Main.controller.changeNoteSource();
            // The dialog hides only after every save step has finished.
            hide();
        }
    };
}
