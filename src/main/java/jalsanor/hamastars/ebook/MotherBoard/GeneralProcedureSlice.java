package jalsanor.hamastars.ebook.MotherBoard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import lombok.SneakyThrows;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamData;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveInputRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.LimitedRangeObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Interface.ProcedureSlice;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MessageDialog.CorrectMessage;
import jalsanor.hamastars.ebook.MessageDialog.ErrorMessage;
import jalsanor.hamastars.ebook.MotherBoard.ExamProcedureSlice.ExamProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.Text.RichTextFormatDecoder;
import jalsanor.hamastars.ebook.TinCan.QuizzeJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.Utility;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationGroup;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileExportData;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * The pass-through methods below dereference motherboard without a null check. They need a prior
 * initial call, because motherboard is null until then and again after release or releaseAllList.
 */
public class GeneralProcedureSlice implements ProcedureSlice {
    String DEV = "GeneralProcedureSlice";
    private Context activity;
    /**
     * Position of this slice in the book. Where recording state is split into left and right, its
     * parity decides which half of a double-page spread it belongs to.
     */
    public int sliceIndex;

    /**
     * Raw per-slice dictionaries stored by the setters and handed unchanged to
     * MotherBoard.initial, which builds its objects from them on every load.
     */
    public List<HashMap<String, Object>> whiteboardObjectDictionaryArray;
    public List<HashMap<String, Object>> interactionObjectDictionaryArray;
    public List<HashMap<String, Object>> userCreateObjectDictionaryArray;
    /**
     * Live interaction objects returned by motherboard.initialInteractionObject. It is null before
     * the first load, and every scoring, hint and restore method walks this list.
     */
    public List<InteractionObject> interactionObjectList;
    /**
     * Saved answers keyed by interaction-object identifier. recordOperation fills it;
     * setInteractionObjectInteraction and resetInteraction read it back to restore object state.
     * It is recreated empty whenever setProcedureSliceDictionary runs.
     */
    public HashMap<String, RecordData> recordDictionary;
    public MotherBoard motherboard;
    public HashMap<String, Object> procedureSliceDictionary;
    public HashMap<String, Object> motherboardDictionary;
    public HashMap<String, Object> sectionDictionary;
    public List<HashMap<String, Object>> textPositionDictionaryArray;
    public HashMap<String, Object> textPositionDictionaryArrayAttribute;

    /**
     * Slice formatter type; recordOperation stamps it onto every RecordData it creates.
     */
    public String FormatterType;
    public String Description;
    public int intervalSecond;
    /**
     * correctCount and errorCount start at 1 on each load or reset and grow by one per judged tap.
     * errorCount drives the hint cadence in error and is uploaded as the attempt's error total.
     */
    public int correctCount;
    public int errorCount;
    /**
     * Order index the next ordered object must have to count as correct. It starts at 1, so an
     * ordered object with index 1 is the first expected tap.
     */
    public int orderCorrectCount;
    /**
     * Next-slice rule: -1 advances to the following page, 0 or more is a page to jump to, and -2
     * marks an unparsable value so navigation does nothing. When the dictionary lacks the key it
     * stays at the int default 0.
     */
    public int NextProcdureslice;
    /**
     * A slice identifier, not an index. It is handed to jumpPageBySliceIdentifier and to the error
     * dialog when a wrong answer branches elsewhere.
     */
    public String errorNextProcedureSliceIndex;
    public String IsChapter = "0";
    public String procdureSliceType;
    public String sliceIdentifier;
    public int PlayBackgroundMusic;
    public int BackgroundMusicVolume;
    /**
     * True between a successful initial call and release; it decides whether initial builds a
     * fresh board or reuses the existing one.
     */
    public boolean isLoaded = false;
    /**
     * 1 makes correct feedback wait until every object is correct. Any other value lets feedback
     * follow each correct tap, as chosen in correct.
     */
    public int IsCorrectAllToFeedback = 1;
    public CorrectMessage correctMessageDialog;
    public ErrorMessage errorMessageDialog;
    /**
     * Given to each new MotherBoard, and used here to report an already loaded board: message.what
     * carries sliceIndex and message.obj carries a FileExportData.
     */
    public Handler loadBackgroundFinishHandler;

    /**
     * Message texts for the built-in dialogs. They stay null when the mode is Default and the
     * global default string is empty.
     */
    public String correctMessage = null;
    public String errorMessage = null;
    public String correctMode;
    public String errorMode;
    /**
     * String flags compared as "1" by other code; the defaults allow both line kinds.
     */
    public String CanDrawCrossLine = "1";
    public String CanDrawTenLine = "1";
    /**
     * Swipe permissions. Once the key is present in the dictionary, only a value of "1" keeps a
     * swipe on.
     */
    public boolean SwipeToPrevSliceEnable = true;
    public boolean SwipeToNextSliceEnable = true;
    /**
     * Group definitions. Each element is cast to a HashMap whose "groupList" holds maps with an
     * "Identifier"; the group helpers also read the "Name", "Identifier", "GroupType" and "Record"
     * entries.
     */
    public ArrayList<Object> interactionObjectGroupList;
    public AnimationGroup animationGroup = null;
    public HashMap<String, String> draggedObjectInformation = null;
    public HashMap<String, String> draggedObjectLocation = null;
    /**
     * Identifiers that get a wrong icon when a non-picture drag-drop slice is restored in revise
     * mode. That path reads it without a null check, so it must be set first.
     */
    public ArrayList<String> objectIDListWithWrongAnswer = null;
    /**
     * Connector table restored from saved exam state and passed to the board by
     * restoreInteractionGroupState.
     */
    public HashMap<String, String> drawLineRelativeHashMap = null;

    /**
     * File links for error and correct feedback. Each entry needs "IsImmediatelyOpen" and "Path"
     * keys, and the last entry flagged "1" decides which file opens.
     */
    private ArrayList<HashMap<String, Object>> fileLinksList;
    private ArrayList<HashMap<String, Object>> correctFileLinksList;
    /**
     * Input answer written into every record; the verify methods set it to "Selected" before a
     * result is recorded.
     */
    public String answer = "";
    /**
     * Name of the most recently tapped object, stored as the key name of each record.
     */
    String KeyName = "";
    /**
     * Feedback dialog shared by the picture and GIF paths. A later open reuses the same window,
     * and the CLOSE_* sync handling cancels it.
     */
    Dialog dialog;
    ImageView dialogimgView;


    /**
     * Stores only the context and the index. The slice is unusable until
     * setProcedureSliceDictionary, the other setters and one of the initial methods have run.
     */
    public GeneralProcedureSlice(Context con, int index) {
        activity = con;
        sliceIndex = index;

    }

    /**
     * Parses the slice settings into fields. FormatterType, IntervalSeconds, PlayBackgroundMusic,
     * BackgroundMusicVolume, SliceIdentifier, CorrectMode and ErrorMode are read without a
     * presence check and must exist. The other keys are optional and leave the field defaults when
     * missing.
     */
    public void setProcedureSliceDictionary(HashMap<String, Object> prodedureSliceDic) {
        procedureSliceDictionary = prodedureSliceDic;
        FormatterType = procedureSliceDictionary.get("FormatterType").toString();
        // These three values must parse as ints, or NumberFormatException is thrown before any
        // later field is set.
        intervalSecond = Integer.parseInt(procedureSliceDictionary.get("IntervalSeconds").toString());
        PlayBackgroundMusic = Integer.parseInt(procedureSliceDictionary.get("PlayBackgroundMusic").toString());
        BackgroundMusicVolume = Integer.parseInt(procedureSliceDictionary.get("BackgroundMusicVolume").toString());
        procdureSliceType = procedureSliceDictionary.get("FormatterType").toString();

        // A present but non-numeric value falls back to -2, so goNextProcdureslice neither
        // advances nor jumps.
        if (procedureSliceDictionary.containsKey("CustomNextProcedureSliceIndex")) {
            try {
                NextProcdureslice = Integer.parseInt(procedureSliceDictionary.get("CustomNextProcedureSliceIndex").toString());
            } catch (Exception e) {
                NextProcdureslice = -2;
            }
        }
        if (procedureSliceDictionary.containsKey("OnErrorNextProcedureSliceindex")) {
            errorNextProcedureSliceIndex = procedureSliceDictionary.get("OnErrorNextProcedureSliceindex").toString();
        }
        // startSync compares incoming sync messages against this identifier.
        sliceIdentifier = procedureSliceDictionary.get("SliceIdentifier").toString();
        if (procedureSliceDictionary.containsKey("Description")) {
            Description = procedureSliceDictionary.get("Description").toString();

            // Keeps only the text between the first <Run> and </Run>. For "<Run>Hello</Run>" the
            // start is indexOf + 5 = 5 and the result is "Hello".
            if (!Description.equals("") && !Description.equals(" ") && Description.contains("<Run>")) {
                Description = Description.substring(Description.indexOf("<Run>") + 5, Description.indexOf("</Run>"));
            }
        }
        // IsChapter stays "0" when the key is absent.
        if (procedureSliceDictionary.containsKey("IsChapter")) {
            IsChapter = procedureSliceDictionary.get("IsChapter").toString();
        }
        if (procedureSliceDictionary.containsKey("IsCorrectAllToFeedback")) {
            IsCorrectAllToFeedback = Integer.parseInt(procedureSliceDictionary.get("IsCorrectAllToFeedback").toString());
        }

        // BySelf takes the slice's own text, and Default takes the global string only when it is
        // non-empty. Any other mode, such as FileLink or NoMsg, leaves correctMessage null.
        correctMode = procedureSliceDictionary.get("CorrectMode").toString();
        if (correctMode.equals("BySelf")) {
            correctMessage = procedureSliceDictionary.get("CorrectMessageBySelf").toString();
        } else if (correctMode.equals("Default")) {
            if (!GlobalSetting.DefaultCorrectMessageStr.equals("")) {
                correctMessage = GlobalSetting.DefaultCorrectMessageStr;
            }
        }
        // The slice-level default is read first, so an ErrorMessageBySelf mode or a non-empty
        // global default below overrides it. The order of these two blocks decides which text
        // wins.
        if (procedureSliceDictionary.containsKey("DefaultErrorMessageStr")) {
            errorMessage = procedureSliceDictionary.get("DefaultErrorMessageStr").toString();
            Log.d("errorMessage", "errorMessage=" + errorMessage);
        }
        errorMode = procedureSliceDictionary.get("ErrorMode").toString();
        if (errorMode.equals("ErrorMessageBySelf")) {
            errorMessage = procedureSliceDictionary.get("ErrorMessageBySelf").toString();
            Log.d("errorMessage", "errorMessage=" + errorMessage);
        } else if (errorMode.equals("Default")) {
            if (!GlobalSetting.DefaultErrorMessageStr.equals("")) {
                errorMessage = GlobalSetting.DefaultErrorMessageStr;
            }
        }
        if (procedureSliceDictionary.containsKey("CanDrawCrossLine")) {
            CanDrawCrossLine = procedureSliceDictionary.get("CanDrawCrossLine").toString();
        }
        if (procedureSliceDictionary.containsKey("CanDrawTenLine")) {
            CanDrawTenLine = procedureSliceDictionary.get("CanDrawTenLine").toString();
        }
        // A new map discards any answers recorded earlier, so calling this setter again on a
        // loaded slice forgets its records.
        recordDictionary = new HashMap<String, RecordData>();

        // With the key present, any value other than "1" turns the swipe off; with the key absent
        // the field keeps true.
        if (procedureSliceDictionary.containsKey("SwipeToPrevSliceEnable")) {
            SwipeToPrevSliceEnable = procedureSliceDictionary.get("SwipeToPrevSliceEnable").toString().equals("1");
        }
        if (procedureSliceDictionary.containsKey("SwipeToNextSliceEnable")) {
            SwipeToNextSliceEnable = procedureSliceDictionary.get("SwipeToNextSliceEnable").toString().equals("1");
        }
    }

    /**
     * These setters store references, not copies. initialMotherBoard passes the same objects to
     * the board, and save later replaces userCreateObjectDictionaryArray.
     */
    public void setMotherboardDictionary(HashMap<String, Object> mDic) {
        motherboardDictionary = mDic;
    }

    public void setSectionDictionary(HashMap<String, Object> mDic) {
        sectionDictionary = mDic;
    }

    public void setTextPositionDictionaryArrayAttribute(HashMap<String, Object> attributeDic) {
        textPositionDictionaryArrayAttribute = attributeDic;
    }

    public void setWhiteboardObjectDictionaryArray(List<HashMap<String, Object>> mDic) {
        whiteboardObjectDictionaryArray = mDic;
    }

    public void setInteractionObjectDictionaryArray(List<HashMap<String, Object>> mDic) {
        interactionObjectDictionaryArray = mDic;
    }

    public void setTextPositionDictionaryArray(List<HashMap<String, Object>> mDic) {
        textPositionDictionaryArray = mDic;
    }

    public void setUserCreateObjectDictionaryArray(List<HashMap<String, Object>> mDic) {
        userCreateObjectDictionaryArray = mDic;
    }

    public String getDescription() {
        return Description;
    }

    /**
     * Returns the section's audio file name only for the image-section formatter type; other
     * section types, or a missing AudioFileName, give null. sectionDictionary and its
     * FormatterType entry must be present.
     */
    public String getAudioPath() {
        if (sectionDictionary.get("FormatterType").equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
            if (sectionDictionary.containsKey("AudioFileName"))
                return sectionDictionary.get("AudioFileName").toString();
            else
                return null;
        } else {
            return null;
        }
    }

    /**
     * Strips the first five characters of the stored value, so "abcdeimg.png" becomes "img.png". A
     * value of five characters or fewer is returned as stored, and a missing key or dictionary
     * gives null.
     */
    public String getSliceThumbnail() {
        String result = null;
        if (procedureSliceDictionary != null) {
            if (procedureSliceDictionary.containsKey("SliceThumbnail")) {
                result = procedureSliceDictionary.get("SliceThumbnail").toString();
                if (result.length() > 5)
                    result = result.substring(5);
            }
        }
        return result;
    }

    public List<HashMap<String, Object>> getUserCreateObjectDictionaryArray() {
        return userCreateObjectDictionaryArray;
    }

    /**
     * Reports 0 before the board has built its objects.
     */
    public int getInteractionObjectCount() {
        if (interactionObjectList != null) {
            return interactionObjectList.size();
        } else {
            return 0;
        }
    }

    /**
     * Loads the board on the first call. Once loaded it does not rebuild; it posts the board and
     * its image path to loadBackgroundFinishHandler so a listener can use the existing image. On
     * that path the section is cast to ImageSection without a check.
     */
    public void initialWithOriginalImage(int page) {
        if (!isLoaded) {
            Log.d("FileExport", sliceIndex + " isLoaded false");
            // The counters start at 1 before the board is built, and resetInteraction sets them to
            // 1 again once isLoaded is true.
            orderCorrectCount = correctCount = errorCount = 1;
            initialMotherBoard(page);
            // isLoaded must be true before resetInteraction, which returns at once otherwise.
            isLoaded = true;
            resetInteraction();
        } else {
            if (loadBackgroundFinishHandler != null) {
                Log.d("FileExport", sliceIndex + " isLoaded true");
                Message msg = new Message();
                msg.what = sliceIndex;
                FileExportData obj = new FileExportData();
                obj.motherBoard = motherboard;
                obj.imagePath = ((ImageSection) motherboard.section).imagePath;
                msg.obj = obj;
                loadBackgroundFinishHandler.sendMessage(msg);
            }
        }
    }

    /**
     * First-load path is the same as initialWithOriginalImage. On a repeat call,
     * loadCurrentWhiteboardObjectEnable chooses between rebuilding the objects on the kept board
     * and only reporting the board through the handler; here the report also carries the
     * ImageSection itself.
     */
    public void initial(int page) {
        if (Config.loadCurrentWhiteboardObjectEnable) {

            if (!isLoaded) {
                orderCorrectCount = correctCount = errorCount = 1;
                initialMotherBoard(page);

                isLoaded = true;
                resetInteraction();
            } else {
                // Reached after releaseWhiteboardObject, which keeps the board but releases its
                // objects, so they are created again here.
                initialWhiteboardObject();
            }
        } else {
            if (!isLoaded) {
                Log.d("FileExport", sliceIndex + " isLoaded false");
                orderCorrectCount = correctCount = errorCount = 1;
                initialMotherBoard(page);
                isLoaded = true;
                resetInteraction();
            } else {
                if (loadBackgroundFinishHandler != null) {
                    Log.d("FileExport", sliceIndex + " isLoaded true");
                    Message msg = new Message();
                    msg.what = sliceIndex;
                    FileExportData obj = new FileExportData();
                    obj.imageSection = (ImageSection) motherboard.section;
                    obj.motherBoard = motherboard;
                    obj.imagePath = ((ImageSection) motherboard.section).imagePath;
                    msg.obj = obj;
                    loadBackgroundFinishHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Builds only the board and its section, with no objects and no scaling, and does nothing once
     * loaded.
     */
    public void initialWithoutWBObj(int page){
        if (!isLoaded) {
            orderCorrectCount = correctCount = errorCount = 1;
            initialMotherBoardWithoutWBObj(page);
            isLoaded = true;
            resetInteraction();
        }
    }
    /**
     * Creates a new MotherBoard sized to the container and fills it in a fixed order. The section
     * comes first, then interaction, whiteboard and user objects, then interaction setup, layering
     * and scaling, and loadAllFinish last.
     */
    public void initialMotherBoard(int page) {
        Log.d(DEV, "initialMotherBoard page " + page);
        motherboard = new MotherBoard(activity);
        motherboard.procdureSliceType = procdureSliceType;
        // The handler must be set before initial, since the board receives it before the section
        // loads.
        motherboard.loadBackgroundFinishHandler = loadBackgroundFinishHandler;

        // With keep-scale on, the board is created at the container size times the current scale
        // ratio; a 1000 px width with ratio 1.5 gives 1500 px.
        if (Config.turnPageKeepScaleEnable) {
            motherboard.initial((int) (Main.controller.motherBoardContainer.getContainWidth() * Main.controller.motherBoardContainer.getScaleRatio()),
                    (int) (Main.controller.motherBoardContainer.getContainHeight() * Main.controller.motherBoardContainer.getScaleRatio()),
                    motherboardDictionary, sectionDictionary, interactionObjectDictionaryArray, whiteboardObjectDictionaryArray, userCreateObjectDictionaryArray, textPositionDictionaryArrayAttribute, recordDictionary, page);
        } else {
            motherboard.initial(Main.controller.motherBoardContainer.getContainWidth(), Main.controller.motherBoardContainer.getContainHeight(),
                    motherboardDictionary, sectionDictionary, interactionObjectDictionaryArray, whiteboardObjectDictionaryArray, userCreateObjectDictionaryArray, textPositionDictionaryArrayAttribute, recordDictionary, page);
        }
        if (Config.imageViewPlusScrollView) {
            motherboard.initialWhiteBoardObjectTextView();
        }
        // interactionObjectList has to be assigned before setInteractionObjectInteraction below,
        // which walks it.
        interactionObjectList = motherboard.initialInteractionObject();

        motherboard.initialWhiteBoardObject();

        motherboard.initailUserCreateObject();

        // Runs after all three object kinds exist, so recorded states are applied to the objects
        // just created.
        setInteractionObjectInteraction();

        motherboard.setLinearBringToFront();

        motherboard.adjustLayer();


        // The section gets this slice's animation group, which stays null unless the caller set
        // animationGroup beforehand.
        if (motherboard.section instanceof ImageSection) {
            ((ImageSection) motherboard.section).animationGroup = animationGroup;
        }
        // Double-page modes give each slice half the container width. With keep-scale, width 1000
        // and ratio 1.5, each page is rescaled to 750 px wide.
        if (Config.turnPageKeepScaleEnable) {
            if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
                motherboard.reScaling((int) (Main.controller.motherBoardContainer.getContainWidth() * Main.controller.motherBoardContainer.getScaleRatio() / 2.0), (int) (Main.controller.motherBoardContainer.getContainHeight() * Main.controller.motherBoardContainer.getScaleRatio()));
            } else {
                motherboard.reScaling((int) (Main.controller.motherBoardContainer.getContainWidth() * Main.controller.motherBoardContainer.getScaleRatio()), (int) (Main.controller.motherBoardContainer.getContainHeight() * Main.controller.motherBoardContainer.getScaleRatio()));
            }
        } else {
            if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
                motherboard.reScaling((Main.controller.motherBoardContainer.getContainWidth() / 2), Main.controller.motherBoardContainer.getContainHeight());
            } else {
                motherboard.reScaling(Main.controller.motherBoardContainer.getContainWidth(), Main.controller.motherBoardContainer.getContainHeight());
            }
        }
        motherboard.loadAllFinish();
    }
    /**
     * Reduced load for callers that need only the section. No interaction or whiteboard objects
     * are built, so interactionObjectList keeps whatever value it had, and no rescaling is
     * applied.
     */
    public void initialMotherBoardWithoutWBObj(int page){
        motherboard = new MotherBoard(activity);
        motherboard.procdureSliceType = procdureSliceType;
        motherboard.loadBackgroundFinishHandler = loadBackgroundFinishHandler;
        motherboard.initial(Main.controller.motherBoardContainer.getContainWidth(), Main.controller.motherBoardContainer.getContainHeight(),
                motherboardDictionary, sectionDictionary, interactionObjectDictionaryArray, whiteboardObjectDictionaryArray, userCreateObjectDictionaryArray, textPositionDictionaryArrayAttribute, recordDictionary, page);
        if (motherboard.section instanceof ImageSection) {
            ((ImageSection) motherboard.section).animationGroup = animationGroup;
        }

    }

    /**
     * Rebuilds the objects on the existing board in the same order as initialMotherBoard, so
     * motherboard must be non-null. Rescaling here ignores turnPageKeepScaleEnable and uses the
     * unscaled container size.
     */
    public void initialWhiteboardObject() {
        interactionObjectList = motherboard.initialInteractionObject();
        motherboard.initialWhiteBoardObject();
        motherboard.initailUserCreateObject();
        setInteractionObjectInteraction();
        motherboard.setLinearBringToFront();
        motherboard.adjustLayer();
        if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
            motherboard.reScaling((Main.controller.motherBoardContainer.getContainWidth() / 2), Main.controller.motherBoardContainer.getContainHeight());
        } else {
            motherboard.reScaling(Main.controller.motherBoardContainer.getContainWidth(), Main.controller.motherBoardContainer.getContainHeight());
        }
        // Layout and redraw are requested because the board's children changed after it was
        // already on screen.
        motherboard.requestLayout();
        motherboard.invalidate();
    }

    /**
     * Reapplies userCreateObjectDictionaryArray to the loaded board; before a load it does
     * nothing.
     */
    public void resetMotherboardUserCreateObjectDictionaryArray() {
        if (motherboard != null) {
            motherboard.initialUserCreateObjectDicArr(userCreateObjectDictionaryArray);
            motherboard.adjustLayer();
            motherboard.invalidate();
            motherboard.requestLayout();
        }
    }

    /**
     * Runs each object's initialInteraction. If operation recording is enabled and the record
     * state for this slice's side is on, each object that has a saved record is then marked
     * correct and given its saved state.
     */
    public void setInteractionObjectInteraction() {
        Log.d(DEV, "set InteractionObject Interaction");
        if (interactionObjectList != null) {
            Log.d(DEV, "interactionObjectList not null  size=" + interactionObjectList.size());
            for (int i = 0; i < interactionObjectList.size(); i++) {


                interactionObjectList.get(i).initialInteraction();
                // When doubleCanExam is set in double-page layouts, recording is tracked per side.
                // An odd sliceIndex reads the left state and an even one the right state, so slice
                // 3 reads recordStateLeft.
                if (Config.doubleCanExam && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) {
                    boolean isLeftView = false;

                    isLeftView = (sliceIndex % 2 == 1);


                    if (isLeftView) {
                        if (Config.isOperationRecordBtnEnabled) {
                            if (Main.controller.recordStateLeft == GlobalSetting.RecordState.on) {
                                Log.d(DEV, i + ": " + interactionObjectList.get(i).getIdentifier());
                                // Objects without a record keep the state initialInteraction gave
                                // them.
                                if (recordDictionary.containsKey(interactionObjectList.get(i).getIdentifier())) {
                                    interactionObjectList.get(i).setCorrect(true);
                                    interactionObjectList.get(i).setState(recordDictionary.get(interactionObjectList.get(i).getIdentifier()));
                                    Log.d(DEV, "Y GPS resetInteraction identifier=" + interactionObjectList.get(i).getIdentifier() + "  text=" + recordDictionary.get(interactionObjectList.get(i).getIdentifier()).InputAns);
                                }
                            }
                        }
                    } else {
                        if (Config.isOperationRecordBtnEnabled) {
                            if (Main.controller.recordStateRight == GlobalSetting.RecordState.on) {
                                Log.d(DEV, i + ": " + interactionObjectList.get(i).getIdentifier());
                                if (recordDictionary.containsKey(interactionObjectList.get(i).getIdentifier())) {
                                    interactionObjectList.get(i).setCorrect(true);
                                    interactionObjectList.get(i).setState(recordDictionary.get(interactionObjectList.get(i).getIdentifier()));
                                    Log.d(DEV, "Y GPS resetInteraction identifier=" + interactionObjectList.get(i).getIdentifier() + "  text=" + recordDictionary.get(interactionObjectList.get(i).getIdentifier()).InputAns);
                                }
                            }
                        }
                    }

                } else {
                    if (Config.isOperationRecordBtnEnabled) {
                        if (Main.controller.recordState == GlobalSetting.RecordState.on) {
                            Log.d(DEV, i + ": " + interactionObjectList.get(i).getIdentifier());
                            if (recordDictionary.containsKey(interactionObjectList.get(i).getIdentifier())) {
                                interactionObjectList.get(i).setCorrect(true);
                                interactionObjectList.get(i).setState(recordDictionary.get(interactionObjectList.get(i).getIdentifier()));
                                Log.d(DEV, "Y GPS resetInteraction identifier=" + interactionObjectList.get(i).getIdentifier() + "  text=" + recordDictionary.get(interactionObjectList.get(i).getIdentifier()).InputAns);
                            }
                        }
                    }

                }
            }
            // Only logs the recorded keys; no state changes.
            if (Config.isOperationRecordBtnEnabled) {
                for (String allKey : recordDictionary.keySet()) {
                    Log.d(DEV, "record allKey: " + allKey);
                }
            }
        } else {
            Log.d(DEV, "interactionObjectList is null");
        }
    }

    /**
     * This and the following pass-through methods use motherboard directly, so they need a loaded
     * slice.
     */
    public void stopMedia() {
        motherboard.stopMedia();
    }

    public void releaseVideo() {
        motherboard.releaseVideo();
    }

    public void releaseMedia() {
        motherboard.releaseMedia();


    }

    public void releaseAdditionalObject() {
        motherboard.releaseAdditionalObject();
        Log.d(DEV, "Release AdditionalObject at Page " + sliceIndex);
    }

    public void restoreObject() {
        motherboard.restoreObject();
    }

    public void releaseSearchObject() {
        motherboard.releaseSearchObject();
    }

    public void releaseIntroductionView() {
        motherboard.releaseIntroductionView();
    }

    public void releaseAdditionalFileObject(String linkType) {
        motherboard.releaseAdditionalFileObject(linkType);
    }

    public void releasePictureObject() {
        motherboard.releasePictureObject();
    }

    /**
     * Auto-play requests are forwarded to the board, which decides what starts.
     */
    public void autoPlayMedia() {
        motherboard.autoPlayMedia();
    }

    public void autoPlayMovie() {
        motherboard.autoPlayMovie();
    }

    public void addExternalPicture(String path) {
        motherboard.addExternalPicture(path);
    }

    public void addErasingPicture(String path) {
        motherboard.addErasingPicture(path);
    }

    public void addStampPicture(String path) {
        motherboard.addStampPicture(path);
    }

    public void addExternalVideo(String path) {
        motherboard.addExternalVideo(path);
    }

    public void addAudioMemoObject(String path) {
        motherboard.addAudioMemoObject(path);
    }

    /**
     * Starts the shared background player only when the global setting allows it;
     * PlayBackgroundMusic and BackgroundMusicVolume are not read here.
     */
    public void startBackgroundMusic() {
        if (GlobalSetting.backgroundMusicEnable) {
            Main.controller.backgroundMusicController.SoundPlayer.start();
        }
    }

    public void playAnimation() {
        motherboard.playAnimation();
    }

    public void playAnimation(String identifier) {
        motherboard.playAnimation(identifier);
    }

    public void playSkipAnimation(String animationIdentifier) {
        motherboard.playSkipAnimation(animationIdentifier);
    }

    public void playAdditionalFileObject(ArrayList<String> linkType) {
        motherboard.playAdditionalFileObject(linkType);
    }

    public boolean isAnimationPlaying(String identifier) {
        return motherboard.isAnimationPlaying(identifier);
    }

    public void startAction() {
        motherboard.startAction();
    }

    public void stopAction() {
        motherboard.stopAction();
    }

    public void autoPlayAnimation() {
        motherboard.autoPlayAnimation();
    }

    public void autoStartMicrophone() {
        motherboard.autoStartMicrophone();
    }

    public void autoStartSensor() {
        motherboard.autoStartSensor();
    }

    public void playShakeAnimation() {
        motherboard.playShakeAnimation();
    }

    public void playBlowAnimation() {
        motherboard.playBlowAnimation();
    }

    /**
     * A NullPointerException, such as one from motherboard being null after release, is swallowed
     * so callers can stop animation at any time.
     */
    public void stopAnimation() {
        try {
            motherboard.stopAnimation();
        } catch (NullPointerException e) {

        }
    }

    /**
     * Enables each object and then the board. With a null or empty list neither happens, including
     * the board call.
     */
    public void enableInteraction() {
        Log.d(DEV, "enableInteraction sliceIndex=" + sliceIndex);
        if (interactionObjectList != null && interactionObjectList.size() > 0) {
            for (int i = 0; i < interactionObjectList.size(); i++) {
                interactionObjectList.get(i).enableInteraction();
            }
            motherboard.enableInteraction();
        }
    }

    /**
     * Mirror of enableInteraction, with the same empty-list rule.
     */
    public void disableInteraction() {
        if (interactionObjectList != null && interactionObjectList.size() > 0) {
            for (int i = 0; i < interactionObjectList.size(); i++) {
                interactionObjectList.get(i).disableInteraction();
            }
            motherboard.disableInteraction();
        }
    }

    /**
     * Tears down a loaded slice: it saves, releases media and animation, closes the correct
     * dialog, detaches and releases the board, then clears isLoaded so the next initial builds a
     * new board. Does nothing if the slice is not loaded.
     */
    public void release() {
        if (isLoaded) {
            if (GlobalSetting.isEditBook) {
                // Edit mode also saves whiteboard data, besides the user objects saved next.
                saveWB();
            }
            // save copies the board's user objects into userCreateObjectDictionaryArray, which the
            // next initialMotherBoard passes to the new board.
            save();
            releaseMedia();
            stopAnimation();
            if (correctMessageDialog != null) {
                correctMessageDialog.release();
                correctMessageDialog = null;
            }
            // The parent is cast to RelativeLayout, so an attached board must sit in one.
            if (motherboard.getParent() != null) {
                ((RelativeLayout) motherboard.getParent()).removeView(motherboard);
            }
            if (motherboard != null) {
                motherboard.release();
                motherboard = null;
            }
            isLoaded = false;
        }
    }

    /**
     * Partial teardown. It saves and releases media like release, but keeps the board, its parent
     * and isLoaded. A later initial with loadCurrentWhiteboardObjectEnable then rebuilds only the
     * objects through initialWhiteboardObject.
     */
    public void releaseWhiteboardObject() {
        if (isLoaded) {
            if (GlobalSetting.isEditBook) {
                saveWB();
            }
            save();
            releaseMedia();
            if (correctMessageDialog != null) {
                correctMessageDialog.release();
                correctMessageDialog = null;
            }
            if (motherboard != null) {
                motherboard.releaseWhiteboardObject();
            }
        }
    }

    /**
     * Drops references without clearing the collections, so other holders of the same objects keep
     * their contents. isLoaded is left unchanged.
     */
    public void releaseAllList() {
        procedureSliceDictionary = null;
        motherboardDictionary = null;
        sectionDictionary = null;
        whiteboardObjectDictionaryArray = null;
        interactionObjectDictionaryArray = null;
        textPositionDictionaryArray = null;
        textPositionDictionaryArrayAttribute = null;
        userCreateObjectDictionaryArray = null;
        interactionObjectList = null;
        recordDictionary = null;
        interactionObjectGroupList = null;
        motherboard = null;
    }

    /**
     * Empties the collections in place, so any other holder of the same objects sees them empty
     * too, then releases the board without nulling the field. The first three dictionaries are
     * cleared without null checks and must be set.
     */
    public void clearAllList() {

        procedureSliceDictionary.clear();
        motherboardDictionary.clear();
        sectionDictionary.clear();

        if (whiteboardObjectDictionaryArray != null)
            whiteboardObjectDictionaryArray.clear();
        if (interactionObjectDictionaryArray != null)
            interactionObjectDictionaryArray.clear();
        if (textPositionDictionaryArray != null)
            textPositionDictionaryArray.clear();
        if (textPositionDictionaryArrayAttribute != null)
            textPositionDictionaryArrayAttribute.clear();
        if (userCreateObjectDictionaryArray != null)
            userCreateObjectDictionaryArray.clear();
        if (interactionObjectList != null)
            interactionObjectList.clear();
        if (recordDictionary != null)
            recordDictionary.clear();
        if (interactionObjectGroupList != null)
            interactionObjectGroupList.clear();
        if (motherboard != null) {
            motherboard.release();
        }
    }

    /**
     * Pulls the board's user-created objects back into this slice so they outlive the board; needs
     * a non-null board.
     */
    public void save() {
        DebugMessage.functionLog(DEV, "save");
        userCreateObjectDictionaryArray = motherboard.save();
    }

    public void saveWB() {
        DebugMessage.functionLog(DEV, "saveWB");
        motherboard.saveWB();
    }

    /**
     * Navigation after a finished slice. NextProcdureslice -1 advances one page, 0 or more jumps
     * to that page, and any other value does nothing.
     */
    public void goNextProcdureslice() {
        if (NextProcdureslice == -1) {
            // When doubleCanExam is set in double-page layouts, an odd CurrentSlice only increases
            // CurrentSlice by one and resumes play if playing, without calling nextPage. An even
            // one turns the page as in the single-page case.
            if (Config.doubleCanExam && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) {
                boolean isRightView = false;
                if (Main.controller.CurrentSlice % 2 == 1) {
                    isRightView = true;
                }
                if (isRightView) {
                    Main.controller.CurrentSlice += 1;
                    if (Main.controller.playState == GlobalSetting.PlayState.play) {
                        Main.controller.play();
                    }
                } else {
                    // On the last slice, for example CurrentSlice 9 with SliceCount 10, no page
                    // turns and the pending media callbacks are removed instead.
                    if ((Main.controller.CurrentSlice + 1) < Main.controller.SliceCount) {
                        Main.controller.nextPage();
                    } else {
                        Main.controller.mediaEventFunction.removeCallbacks();
                    }
                }
            } else {
                if ((Main.controller.CurrentSlice + 1) < Main.controller.SliceCount) {
                    Main.controller.nextPage();
                } else {
                    Main.controller.mediaEventFunction.removeCallbacks();
                }
            }
        } else {
            if (NextProcdureslice >= 0) {
                Main.controller.jumpPage(NextProcdureslice);
            }
        }
    }

    /**
     * Same as the no-argument form, except that the odd/even test uses index instead of
     * CurrentSlice; the end-of-book check still uses CurrentSlice.
     */
    public void goNextProcdureslice(int index) {
        Log.d("0430", "goNextProcdureslice: slice=" + index);
        if (NextProcdureslice == -1) {
            if (Config.doubleCanExam && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) {
                boolean isRightView = false;
                if (index % 2 == 1) {
                    isRightView = true;
                }
                if (isRightView) {
                    Main.controller.CurrentSlice += 1;
                    if (Main.controller.playState == GlobalSetting.PlayState.play) {
                        Main.controller.play();
                    }
                } else {
                    if ((Main.controller.CurrentSlice + 1) < Main.controller.SliceCount) {
                        Main.controller.nextPage();
                    } else {
                        Main.controller.mediaEventFunction.removeCallbacks();
                    }
                }
            } else {
                if ((Main.controller.CurrentSlice + 1) < Main.controller.SliceCount) {
                    Main.controller.nextPage();
                } else {
                    Main.controller.mediaEventFunction.removeCallbacks();
                }
            }
        } else {
            if (NextProcdureslice >= 0) {
                Main.controller.jumpPage(NextProcdureslice);
            }
        }
    }

    /**
     * Returns the first object whose order index equals order, or null if none does;
     * interactionObjectList must be non-null. getObjectAtOrder performs the same search.
     */
    public InteractionObject getOrder(int order) {
        for (int j = 0; j < interactionObjectList.size(); j++) {
            if (interactionObjectList.get(j).getOrderIndex() == order) {
                return interactionObjectList.get(j);
            }
        }
        return null;
    }

    /**
     * Restore the old InteractionGroup Scoring
     */
    public void restoreInteractionGroupState(int procduresliceIndex, boolean isReviseMode) {
        // Rebuilds a page's answered state from saved group-exam data. In normal mode it restores
        // correctness flags and moved positions; in revise mode it locks interaction and shows
        // correct, wrong and hint marks. When the page has no saved data, only revise mode does
        // anything.
        DebugMessage.informationLog(DEV, "restoreInteractionGroupState", "page: " + procduresliceIndex + ", isReviseMode: " + isReviseMode);
        // Needs a built board and returns before touching it otherwise.
        if (!isLoaded) {
            return;
        }
        // Plus connectors are reset and picture moving is turned off first, so only the saved
        // state applies. Revise mode may turn moving back on below.
        motherboard.resetPlusInteraction();
        motherboard.setPicMoveEnable(false);
        if (interactionObjectList == null) {
            return;
        }
        // Saved state is keyed by the page number as a string, for example "4". Connectors hold
        // Booleans, touch objects hold "correctAnswer" or "wrongAnswer", and input objects hold
        // prefixed strings.
        HashMap<String, Object> map = GroupExamHandle.getAllProcduresliceInteractionObjectList().get(procduresliceIndex + "");
        if (null != map) {
            HashMap<String, String> mDraggedObjectLocation = null;
            // Drag-drop slices restore connector lines and moved pictures; other slice types
            // restore per-object answers in the else branch.
            if (this instanceof MouseDragDropProcedureSlice) {
                if (map.containsKey("connectorList")) {
                    drawLineRelativeHashMap = (HashMap<String, String>) map.get("connectorList");
                    motherboard.setDrawLineRelativeTable(drawLineRelativeHashMap);
                }
                // Moved pictures map an identifier to four space-separated numbers, for example
                // "10 20 30 40", passed in order to setObjectLocationToLastestUserMovement. split
                // uses a single space, so the numbers must be separated by exactly one.
                if (map.containsKey("movingPictureLocationList")) {
                    mDraggedObjectLocation = (HashMap<String, String>) map.get("movingPictureLocationList");
                }
                for (int j = 0; j < interactionObjectList.size(); j++) {
                    // The picture check is repeated for each object, but its result does not
                    // depend on j, so the whole loop follows one of the two branches.
                    if (hasInteractiveTouchRectangleObjectWithPicture()) {
                        if (mDraggedObjectLocation != null) {
                            if (mDraggedObjectLocation.containsKey(interactionObjectList.get(j).getIdentifier())) {
                                // Only objects whose identifier appears in the location map are
                                // cast, so those entries must belong to
                                // InteractiveTouchRectangleObject instances.
                                InteractiveTouchRectangleObject mObject = (InteractiveTouchRectangleObject) interactionObjectList.get(j);
                                if (!isReviseMode) {
                                    String location = mDraggedObjectLocation.get(interactionObjectList.get(j).getIdentifier());
                                    String[] mLocation = location.split(" ");
                                    mObject.setObjectLocationToLastestUserMovement(Double.parseDouble(mLocation[0].trim()), Double.parseDouble(mLocation[1].trim()), Double.parseDouble(mLocation[2].trim()), Double.parseDouble(mLocation[3].trim()));
                                } else {
                                    // Revise mode keeps pictures movable and still restores their
                                    // positions.
                                    motherboard.setPicMoveEnable(true);
                                    String location = mDraggedObjectLocation.get(interactionObjectList.get(j).getIdentifier());
                                    String[] mLocation = location.split(" ");
                                    mObject.setObjectLocationToLastestUserMovement(Double.parseDouble(mLocation[0].trim()), Double.parseDouble(mLocation[1].trim()), Double.parseDouble(mLocation[2].trim()), Double.parseDouble(mLocation[3].trim()));
                                    if (!mObject.getCorrect()) {
                                        // Wrong objects are listed on the controller by
                                        // identifier, and the contains check keeps that list free
                                        // of duplicates.
                                        if (!Main.controller.interactiveTouchRectangleAlphaObjectList.contains(mObject.getIdentifier() + "")) {
                                            Main.controller.interactiveTouchRectangleAlphaObjectList.add(mObject.getIdentifier() + "");
                                        }
                                    }
                                }
                            }
                        }
                        // A connector's correctness comes from the Boolean saved under its
                        // identifier. In revise mode it is locked, and only a wrong one shows a
                        // hint.
                        if (interactionObjectList.get(j) instanceof ConnectorObject) {
                            if (!isReviseMode) {
                                if (map.containsKey(interactionObjectList.get(j).getIdentifier())) {
                                    if ((Boolean) map.get(interactionObjectList.get(j).getIdentifier())) {
                                        interactionObjectList.get(j).setCorrect(true);
                                    } else {
                                        interactionObjectList.get(j).setCorrect(false);
                                    }
                                }
                                ((ConnectorObject) interactionObjectList.get(j)).isPic = true;
                                interactionObjectList.get(j).hideHint();
                            } else {
                                interactionObjectList.get(j).disableInteraction();
                                // Connector drawing is switched off on the controller, so no new
                                // line can be drawn while reviewing.
                                Main.controller.isDrawConnectorDisabled = true;
                                if (interactionObjectList.get(j).getCorrect()) {
                                    interactionObjectList.get(j).hideHint();
                                } else {
                                    interactionObjectList.get(j).showHint();
                                }
                            }
                        } else if (interactionObjectList.get(j) instanceof InteractiveTouchRectangleObject) {
                            // A saved value other than "correctAnswer" marks the object wrong, and
                            // an object with no saved value keeps its current flag.
                            if (!isReviseMode) {
                                if (map.containsKey(interactionObjectList.get(j).getIdentifier())) {
                                    if (map.get(interactionObjectList.get(j).getIdentifier()).equals("correctAnswer")) {
                                        interactionObjectList.get(j).setCorrect(true);
                                    } else {
                                        interactionObjectList.get(j).setCorrect(false);
                                    }
                                }
                            } else {
                                // Removing the touch listener is what stops the rectangle from
                                // reacting during review.
                                Main.controller.isDrawConnectorDisabled = true;
                                ((View) interactionObjectList.get(j)).setOnTouchListener(null);
                            }
                        }
                        // Each object's correct icon is hidden after restoring, whatever its
                        // state.
                        interactionObjectList.get(j).hideCorrectIcon();
                    } else {
                        // Non-picture drag-drop slices follow the same rules. Here connectors hide
                        // the hint before setting isPic, and revise mode also marks rectangles
                        // listed in objectIDListWithWrongAnswer with a wrong icon.
                        if (interactionObjectList.get(j) instanceof ConnectorObject) {
                            if (!isReviseMode) {
                                if (map.containsKey(interactionObjectList.get(j).getIdentifier())) {
                                    if ((Boolean) map.get(interactionObjectList.get(j).getIdentifier())) {
                                        interactionObjectList.get(j).setCorrect(true);
                                    } else {
                                        interactionObjectList.get(j).setCorrect(false);
                                    }
                                }
                                interactionObjectList.get(j).hideHint();
                                ((ConnectorObject) interactionObjectList.get(j)).isPic = true;
                            } else {
                                interactionObjectList.get(j).disableInteraction();
                                Main.controller.isDrawConnectorDisabled = true;
                                if (interactionObjectList.get(j).getCorrect()) {
                                    interactionObjectList.get(j).hideHint();
                                } else {
                                    interactionObjectList.get(j).showHint();
                                }
                            }
                        } else if (interactionObjectList.get(j) instanceof InteractiveTouchRectangleObject) {
                            if (!isReviseMode) {
                                if (map.containsKey(interactionObjectList.get(j).getIdentifier())) {
                                    if (map.get(interactionObjectList.get(j).getIdentifier()).equals("correctAnswer")) {
                                        interactionObjectList.get(j).setCorrect(true);
                                    } else {
                                        interactionObjectList.get(j).setCorrect(false);
                                    }
                                }
                            } else {
                                Main.controller.isDrawConnectorDisabled = true;
                                ((View) interactionObjectList.get(j)).setOnTouchListener(null);
                                if (objectIDListWithWrongAnswer.contains(interactionObjectList.get(j).getIdentifier())) {
                                    interactionObjectList.get(j).showWrongIcon();
                                }
                            }
                        }
                        interactionObjectList.get(j).hideCorrectIcon();
                    }
                }
            } else {
                // Touch and limited-range rectangles are brought to the front first, so their
                // icons draw above the other children.
                for (int j = 0; j < interactionObjectList.size(); j++) {
                    if (interactionObjectList.get(j) instanceof InteractiveTouchRectangleObject) {
                        ((InteractiveTouchRectangleObject) interactionObjectList.get(j)).getParent().bringChildToFront((InteractiveTouchRectangleObject) interactionObjectList.get(j));
                    } else if (interactionObjectList.get(j) instanceof LimitedRangeObject) {
                        ((LimitedRangeObject) interactionObjectList.get(j)).getParent().bringChildToFront((LimitedRangeObject) interactionObjectList.get(j));
                    }
                    // Objects without a saved entry are left as they are.
                    if (map.containsKey(interactionObjectList.get(j).getIdentifier())) {
                        if (interactionObjectList.get(j) instanceof InteractiveInputRectangleObject) {
                            InteractiveInputRectangleObject interactiveInputRectangleObject = (InteractiveInputRectangleObject) interactionObjectList.get(j);
                            String content = map.get(interactiveInputRectangleObject.getIdentifier()).toString();
                            // Input answers may carry a "correct:" or "wrong:" prefix, which is
                            // stripped from the text shown. "correct:42" restores "42", "wrong:7"
                            // restores "7", and in normal mode only the "correct:" prefix marks
                            // the object correct.
                            if (content.startsWith("correct:") || content.startsWith("wrong:")) {
                                interactiveInputRectangleObject.answer = content.substring(content.indexOf(":") + 1);
                            } else {
                                interactiveInputRectangleObject.answer = content;
                            }
                            if (!isReviseMode) {
                                if (content.startsWith("correct:")) {
                                    interactionObjectList.get(j).setCorrect(true);
                                } else {
                                    interactionObjectList.get(j).setCorrect(false);
                                }
                                interactiveInputRectangleObject.restoreAnswer(interactiveInputRectangleObject.answer);
                            } else {
                                // In revise mode the object's existing correct flag, not the
                                // prefix, decides what is shown. A wrong object with an answer
                                // gets the wrong and answer icons plus its text; a wrong object
                                // without one gets a hint.
                                interactionObjectList.get(j).disableInteraction();
                                if (interactionObjectList.get(j).getCorrect()) {
                                    if (interactiveInputRectangleObject.answer != null) {
                                        interactiveInputRectangleObject.restoreAnswer(interactiveInputRectangleObject.answer);
                                    }
                                } else {
                                    if (interactiveInputRectangleObject.answer != null) {
                                        interactionObjectList.get(j).showWrongIcon();
                                        interactiveInputRectangleObject.showAnswerIcon();
                                        interactiveInputRectangleObject.restoreAnswer(interactiveInputRectangleObject.answer);
                                    } else {
                                        interactionObjectList.get(j).showHint();
                                        interactionObjectList.get(j).showWrongIcon();
                                    }
                                }
                            }
                        } else {
                            // Either saved value means the object was answered, and answered
                            // objects show their icon.
                            if (map.get(interactionObjectList.get(j).getIdentifier()).equals("correctAnswer") || map.get(interactionObjectList.get(j).getIdentifier()).equals("wrongAnswer")) {
                                interactionObjectList.get(j).setAnswered(true);
                            }
                            if (interactionObjectList.get(j).getAnswered()) {
                                interactionObjectList.get(j).showCorrectIcon();
                            }
                            if (map.get(interactionObjectList.get(j).getIdentifier()).equals("correctAnswer")) {
                                if (!isReviseMode) {
                                    interactionObjectList.get(j).setCorrect(true);
                                    if (interactionObjectList.get(j).getAnswered()) {
                                        interactionObjectList.get(j).showCorrectIcon();
                                    }
                                } else {
                                    Main.controller.isDrawConnectorDisabled = true;
                                    interactionObjectList.get(j).disableInteraction();
                                    if (interactionObjectList.get(j) instanceof InteractiveTouchRectangleObject) {
                                        // During review a correctly answered ordered rectangle
                                        // shows its correct icon. A correctAnswer entry on a
                                        // limited-range area shows the wrong icon, because tapping
                                        // such an area is scored as a wrong pick elsewhere in this
                                        // class.
                                        if (interactionObjectList.get(j).getOrderIndex() > 0) {
                                            interactionObjectList.get(j).showCorrectIcon();
                                        }
                                    } else if (interactionObjectList.get(j) instanceof LimitedRangeObject) {
                                        interactionObjectList.get(j).showWrongIcon();
                                    }
                                }
                            } else {
                                if (!isReviseMode) {
                                    interactionObjectList.get(j).setCorrect(false);
                                } else {
                                    Main.controller.isDrawConnectorDisabled = true;
                                    interactionObjectList.get(j).disableInteraction();
                                    if (interactionObjectList.get(j) instanceof InteractiveTouchRectangleObject) {
                                        if (interactionObjectList.get(j).getOrderIndex() > 0) {
                                            // A wrong ordered rectangle gets a hint plus its
                                            // expected order drawn in yellow; a wrong unordered
                                            // one gets only the hint.
                                            interactionObjectList.get(j).showHint();
                                            ((InteractiveTouchRectangleObject) interactionObjectList.get(j)).showCorrectAnswerOrderOfObject(Color.YELLOW);
                                        } else {
                                            interactionObjectList.get(j).showHint();
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }

        } else {
            // No saved data for the page. In revise mode every object is locked and board touch
            // events are switched off; then wrong rectangles get hints, connectors show hints, and
            // input objects show a hint and a wrong icon.
            if (isReviseMode) {
                for (int j = 0; j < interactionObjectList.size(); j++) {
                    interactionObjectList.get(j).disableInteraction();
                    Main.controller.motherBoardTouchRectEventEnable = false;
                    Main.controller.isDrawConnectorDisabled = true;
                    ((View) interactionObjectList.get(j)).setOnTouchListener(null);
                    if (interactionObjectList.get(j) instanceof InteractiveTouchRectangleObject) {
                        ((InteractiveTouchRectangleObject) interactionObjectList.get(j)).getParent().bringChildToFront((InteractiveTouchRectangleObject) interactionObjectList.get(j));
                    } else if (interactionObjectList.get(j) instanceof LimitedRangeObject) {
                        ((LimitedRangeObject) interactionObjectList.get(j)).getParent().bringChildToFront((LimitedRangeObject) interactionObjectList.get(j));
                    }
                    if (interactionObjectList.get(j) instanceof InteractiveTouchRectangleObject) {
                        if (!interactionObjectList.get(j).getCorrect()) {
                            if (this instanceof MouseDragDropProcedureSlice) {
                                hasInteractiveTouchRectangleObjectWithPicture();
                            } else {
                                if (interactionObjectList.get(j).getOrderIndex() > 0) {
                                    interactionObjectList.get(j).showHint();
                                    ((InteractiveTouchRectangleObject) interactionObjectList.get(j)).showCorrectAnswerOrderOfObject(Color.YELLOW);
                                } else {
                                    interactionObjectList.get(j).showHint();
                                }
                            }
                        }
                    }
                    // Here connectors get isPic false, unlike the normal-mode restore above, which
                    // sets it true.
                    if (interactionObjectList.get(j) instanceof ConnectorObject) {
                        ((ConnectorObject) interactionObjectList.get(j)).isPic = false;
                        interactionObjectList.get(j).showHint();
                    }
                    if (interactionObjectList.get(j) instanceof InteractiveInputRectangleObject) {
                        interactionObjectList.get(j).showHint();
                        interactionObjectList.get(j).showWrongIcon();
                    }
                }
            }
        }
        // A final redraw makes the restored icons and hints visible.
        motherboard.invalidate();
    }

    /**
     * True as soon as one InteractiveTouchRectangleObject carries a picture; false for a null or
     * empty list.
     */
    public boolean hasInteractiveTouchRectangleObjectWithPicture() {
        if (interactionObjectList != null) {
            for (int j = 0; j < interactionObjectList.size(); j++) {
                InteractionObject mObject = interactionObjectList.get(j);
                if (mObject instanceof InteractiveTouchRectangleObject) {
                    if (((InteractiveTouchRectangleObject) mObject).hasPicture) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Returns the slice to an unanswered state: counters back to 1, plus connectors reset, and
     * every object unhinted and marked not correct. The record settings then decide what is shown.
     * With recording on, recorded objects get their saved state back and the rest are cleared;
     * with answer display on, recorded answers and correct icons are revealed.
     */
    public void resetInteraction() {
        if (!isLoaded) {
            return;
        }
        correctCount = 1;
        errorCount = 1;
        orderCorrectCount = 1;
        motherboard.resetPlusInteraction();

        // The counters are reset even for a slice without interaction objects.
        if (interactionObjectList == null) {
            return;
        }
        for (int i = 0; i < interactionObjectList.size(); i++) {
            interactionObjectList.get(i).hideHint();
            // Every object starts as not correct; setState below may restore a recorded one
            // differently.
            interactionObjectList.get(i).setCorrect(false);
            if (Config.isOperationRecordBtnEnabled) {
                // opRecordShowWrongQuestion adds the answer-display branch; without it, only the
                // plain record-on and record-off cases remain.
                if (Config.opRecordShowWrongQuestion) {
                    if (Main.controller.recordState == GlobalSetting.RecordState.on) {
                        Log.d(DEV, "RecordState.on");

                        if (recordDictionary.containsKey(interactionObjectList.get(i).getIdentifier())) {
                            interactionObjectList.get(i).setState(recordDictionary.get(interactionObjectList.get(i).getIdentifier()));
                        } else {
                            interactionObjectList.get(i).hideCorrectIcon();
                            interactionObjectList.get(i).hideCorrectAnswerIcon();
                            interactionObjectList.get(i).replyPicture();
                        }
                    } else {
                        Log.d(DEV, "RecordState.off");
                        // With recording off and answers shown, a recorded object other than a
                        // limited-range area shows the correct-answer icon. A "Y" record also
                        // shows the correct icon; any other record restores its state first. An
                        // unrecorded object shows the correct icon, or only the answer icon in a
                        // random leader exam.
                        if (Main.controller.recordStateAnswer == GlobalSetting.RecordStateAnswer.show) {
                            Log.d(DEV, "Main.controller.recordStateAnswer show");
                            if (recordDictionary.containsKey(interactionObjectList.get(i).getIdentifier())) {
                                RecordData recordData = recordDictionary.get(interactionObjectList.get(i).getIdentifier());
                                // Limited-range areas only show their answer icon when recorded,
                                // and nothing when unrecorded.
                                if (!interactionObjectList.get(i).getFormatterType().equals("Wellero.AddIns.Whiteboard.LimitedRangeObjectFormatter")) {
                                    if (recordData.Answer.equals("Y")) {
                                        interactionObjectList.get(i).showCorrectAnswerIcon();
                                        interactionObjectList.get(i).showCorrectIcon();
                                    } else {
                                        interactionObjectList.get(i).setState(recordDictionary.get(interactionObjectList.get(i).getIdentifier()));
                                        interactionObjectList.get(i).showCorrectAnswerIcon();
                                    }
                                } else {
                                    interactionObjectList.get(i).showCorrectAnswerIcon();
                                }
                            } else {
                                if (!interactionObjectList.get(i).getFormatterType().equals("Wellero.AddIns.Whiteboard.LimitedRangeObjectFormatter")) {
                                    if (Config.isLeaderExam && GlobalSetting.isRandomQuestion) {
                                        interactionObjectList.get(i).showCorrectAnswerIcon();
                                    } else {
                                        interactionObjectList.get(i).showCorrectIcon();
                                    }
                                }
                            }
                        } else {
                            // Any other answer mode behaves like recording on.
                            Log.d(DEV, "Main.controller.recordStateAnswer =" + Main.controller.recordStateAnswer);
                            if (recordDictionary.containsKey(interactionObjectList.get(i).getIdentifier())) {
                                interactionObjectList.get(i).setState(recordDictionary.get(interactionObjectList.get(i).getIdentifier()));
                            } else {
                                interactionObjectList.get(i).hideCorrectIcon();
                                interactionObjectList.get(i).hideCorrectAnswerIcon();
                                interactionObjectList.get(i).replyPicture();
                            }
                        }
                    }
                } else {
                    // Without the show-wrong option, recorded objects regain their state only
                    // while recording is on; otherwise every object is cleared and its picture
                    // restored.
                    if (Main.controller.recordState == GlobalSetting.RecordState.on) {
                        if (recordDictionary.containsKey(interactionObjectList.get(i).getIdentifier())) {
                            interactionObjectList.get(i).setState(recordDictionary.get(interactionObjectList.get(i).getIdentifier()));
                        } else {
                            interactionObjectList.get(i).hideCorrectIcon();
                            interactionObjectList.get(i).replyPicture();
                        }
                    } else {
                        interactionObjectList.get(i).hideCorrectIcon();
                        interactionObjectList.get(i).replyPicture();
                    }
                }
            } else {
                // With operation recording disabled nothing is restored: each object loses its
                // correct icon and gets its original picture back.
                interactionObjectList.get(i).hideCorrectIcon();
                interactionObjectList.get(i).replyPicture();
            }

        }
    }

    /**
     * Drops a single saved answer; an unknown identifier is ignored.
     */
    public void removeRecodByID(String identifier) {
        if (recordDictionary.containsKey(identifier)) {
            Log.d("LimitedRangeObject", "removeRecodByID identifier=" + identifier);
            recordDictionary.remove(identifier);
        }
    }


    /**
     * Linear search by identifier that returns null when nothing matches; needs a non-null list.
     */
    public InteractionObject getInteractionObject(String identifier) {
        for (int i = 0; i < interactionObjectList.size(); i++) {
            if (interactionObjectList.get(i).getIdentifier().equals(identifier)) {
                return interactionObjectList.get(i);
            }
        }
        return null;
    }

    public InteractionObject getObjectAtOrder(int order) {
        for (int j = 0; j < interactionObjectList.size(); j++) {
            if (interactionObjectList.get(j).getOrderIndex() == order) {
                return interactionObjectList.get(j);
            }
        }
        return null;
    }

    /**
     * Counts objects of either touch-rectangle formatter type; limited-range and other objects are
     * excluded.
     */
    public int getCorrectInteractionObjectCount() {

        int count = 0;
        for (int j = 0; j < interactionObjectList.size(); j++) {
            String FormatterType = interactionObjectList.get(j).getFormatterType();
            if (FormatterType.equals("Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter") || FormatterType.equals("Wellero.AddIns.Whiteboard.TouchRectangleObjectFormatter")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Judges one tap for the non-group flow; identifier names the tapped object, or is null for a
     * tap outside every object. The tap is sorted into counted or not and correct or not, then
     * scored. Counted correct taps raise correctCount, advance orderCorrectCount for ordered
     * objects and call correct; wrong taps call error. Returns false only when the identifier
     * matches no object.
     */
    public boolean verifyOperation(String identifier) {
        DebugMessage.informationLog(DEV, "verifyOperation", "identifier: " + identifier);
        // In group exams every tap goes to verifyGroupOperation instead.
        if (GroupExamHandle.getIsExam()) {
            return verifyGroupOperation(identifier);
        }
        // Hints left by the previous wrong tap are cleared before judging.
        hideHint();
        InteractionObject targetObject = null;
        boolean isCountedOperation = false;
        boolean isCorrect = false;
        Log.d("LimitedRangeObject", "identifier=" + identifier);
        // Whether the board has limited-range areas decides below how a tap outside every object
        // is treated.
        boolean hasLimitedObject = motherboard.gethasLimitedObject();
        if (hasLimitedObject) {
            Log.d("LimitedRangeObject", "有LimitedObject");
        } else {
            Log.d("LimitedRangeObject", "沒LimitedObject");
        }
        if (identifier != null) {
            if (Config.isLeaderExam && GlobalSetting.isRandomQuestion) {
                Main.controller.updateThumbnailViewByClick();
            }
            targetObject = getInteractionObject(identifier);
            if (targetObject == null) {
                return false;
            }
            // Tapping an object already answered correctly changes nothing and is not counted.
            if (targetObject.getCorrect()) {
                return true;
            }
            // Classification follows. With validCorrectAndErrorRectangle on, a limited-range area
            // is a counted wrong tap. An ordered object is correct only if it is the one expected
            // next, and an unordered object is correct while still unanswered.
            setKeyName(targetObject.getName());
            /***************點選區域位於LimitedRangeObject********************************/
            if (Config.validCorrectAndErrorRectangle && targetObject.getFormatterType().equals("Wellero.AddIns.Whiteboard.LimitedRangeObjectFormatter")) {
                Log.d("LimitedRangeObject", "點選區域位於LimitedRangeObject");
                isCountedOperation = true;
                isCorrect = false;
            }
            /***************點選區域是具有順序的InteractiveTouchRangeObject********************************/
            else if (targetObject.getOrderIndex() > 0) {
                Log.d("LimitedRangeObject", "targetObject.getOrderIndex() > 0   orderCorrectCount=" + orderCorrectCount);

                // With objects ordered 1, 2, 3 and orderCorrectCount 1, tapping order 2 is a
                // counted wrong tap. Tapping order 1 is correct, and the scoring step then moves
                // orderCorrectCount to 2.
                if ((getObjectAtOrder(orderCorrectCount) != null) && getObjectAtOrder(orderCorrectCount).equals(targetObject)) {
                    /***************正確答案********************************/
                    if (Config.validCorrectAndErrorRectangle) {
                        // With the rectangle check on, only the two touch-rectangle formatters
                        // score. The expected ordered object of any other formatter is neither
                        // correct nor counted.
                        String FormatterType = targetObject.getFormatterType();
                        if (FormatterType.equals("Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter") || FormatterType.equals("Wellero.AddIns.Whiteboard.TouchRectangleObjectFormatter")) {
                            isCountedOperation = true;
                            Log.d("LimitedRangeObject", "點選區域位於InteractiveTouchRangeObject");
                            isCorrect = true;
                        }
                        /***************點錯位置********************************/
                        else {
                            Log.d("LimitedRangeObject", "點選區域位於外部");
                            isCorrect = false;
                            isCountedOperation = false;
                        }
                    } else {
                        // Without the rectangle check, a correct tap is marked correct but not
                        // counted; scoring in that mode ignores counting.
                        isCountedOperation = false;
                        isCorrect = true;
                    }
                } else {
                    Log.d("LimitedRangeObject", "targetObject.getOrderIndex() =" + targetObject.getOrderIndex() + "   orderCorrectCount=" + orderCorrectCount);
                    isCorrect = false;
                    isCountedOperation = true;
                }

            }
            /***************點選區域是不含順序的InteractiveTouchRangeObject********************************/
            else {
                Log.d("LimitedRangeObject", "targetObject.getOrderIndex() <= 0");
                /***************正確答案********************************/
                if (interactionObjectList != null) {
                    for (InteractionObject mObject : interactionObjectList) {
                        // targetObject is already known to be not correct, so the loop confirms it
                        // is in this slice's list and has no order index.
                        if (mObject.equals(targetObject) && mObject.getOrderIndex() < 1 && !mObject.getCorrect()) {
                            if (Config.validCorrectAndErrorRectangle) {
                                String FormatterType = targetObject.getFormatterType();
                                if (FormatterType.equals("Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter") || FormatterType.equals("Wellero.AddIns.Whiteboard.TouchRectangleObjectFormatter")) {
                                    isCountedOperation = true;
                                    Log.d("LimitedRangeObject", "點選區域位於InteractiveTouchRangeObject");
                                    isCorrect = true;
                                }
                                /***************點錯位置********************************/
                                else {
                                    Log.d("LimitedRangeObject", "點選區域位於外部");
                                    isCorrect = false;
                                    isCountedOperation = false;
                                }
                            } else {
                                isCountedOperation = false;
                                isCorrect = true;
                            }
                            break;
                        }
                    }

                }

            }
            // Records made for this tap carry "Selected" as the input answer.
            setInputAns("Selected");
            //單選題
            if (isSingleChoiceGroupByObjID(identifier)) {
                // Single-choice groups allow one answer, so the other members lose their icons and
                // saved records. isSameGroup does not match the tapped object against its own
                // identifier, so that object keeps its state.
                for (InteractionObject mObject : interactionObjectList) {
                    if (isSameGroup(identifier, mObject)) {
                        Log.d("opop", "點選ID=" + identifier + "  物件ID=" + mObject.getIdentifier());

                        mObject.hideCorrectIcon();
                        mObject.hideCorrectAnswerIcon();
                        if (recordDictionary != null) {
                            recordDictionary.remove(mObject.getIdentifier());
                        }
                    }
                }
            }
        } else {
            // With the rectangle check on, a tap outside every object is a counted wrong tap only
            // when the board has no limited-range areas; otherwise it is ignored. Without the
            // check, scoring below calls error either way.
            if (!hasLimitedObject) {
                Log.d("LimitedRangeObject", "點選區域位於外部");
                isCountedOperation = true;
                isCorrect = false;
            } else {
                Log.d("LimitedRangeObject", "點選");
                isCountedOperation = false;
                isCorrect = false;
            }
        }

        // Scoring with the rectangle check on: counted taps score correct or wrong, and an
        // uncounted tap raises an error only when the board has no limited-range areas.
        if (Config.validCorrectAndErrorRectangle) {
            if (isCountedOperation) {
                if (isCorrect) {
                    correctCount++;
                    if (targetObject.getOrderIndex() > 0) {
                        orderCorrectCount++;
                    }
                    // Random leader exams show the correct-answer icon in place of the correct
                    // icon and leave the object unmarked, so it can be tapped again. A target that
                    // is not a touch rectangle is logged and skipped.
                    if (GlobalSetting.isRandomQuestion && Config.isLeaderExam) {
                        try {
                            InteractiveTouchRectangleObject interactiveTouchRectangleObject = (InteractiveTouchRectangleObject) targetObject;
                            interactiveTouchRectangleObject.answerCorrectIcon.setVisibility(View.VISIBLE);
                            interactiveTouchRectangleObject.answerCorrectIcon.bringToFront();
                            interactiveTouchRectangleObject.answerIcon.setVisibility(View.INVISIBLE);
                        } catch (ClassCastException e) {
                            Log.e(DEV, "verifyOperation ClassCastException " + e.toString());
                        }
                    } else {
                        targetObject.showCorrectIcon();
                    }
                    if (!GlobalSetting.isRandomQuestion || !Config.isLeaderExam) {
                        targetObject.setCorrect(true);
                    }
                    // Type 1 labels this slice as General in the uploaded record.
                    correct(identifier, 1);
                } else {
                    error(identifier);
                }
            } else {
                // Uncounted taps reach error here only when there are no limited-range areas, for
                // example the expected ordered object of a non-touch formatter.
                if (!hasLimitedObject) {
                    error(identifier);
                }
            }
        } else {
            // Without the rectangle check counting is not used: a correct tap scores, and any
            // other tap, including one outside every object, calls error.
            if (isCorrect) {
                if (targetObject.getCorrect()) {
                    return true;
                }
                correctCount++;
                if (targetObject.getOrderIndex() > 0) {
                    orderCorrectCount++;
                }
                targetObject.showCorrectIcon();
                targetObject.setCorrect(true);
                correct(identifier, 1);
            } else {

                error(identifier);
            }
        }

        return true;
    }

    /**
     * Group-exam variant: each tap toggles the object's answered flag and answer icon instead of
     * scoring it at once. Group membership, choice type and order decide how the score is kept.
     * Returns false only when the identifier is unknown, and a null identifier does nothing.
     */
    public boolean verifyGroupOperation(String identifier) {
        DebugMessage.informationLog(DEV, "verifyGroupOperation", "identifier: " + identifier);
        hideHint();
        if (identifier != null) {
            InteractionObject targetObject = getInteractionObject(identifier);
            if (targetObject == null) {
                return false;
            }
            setKeyName(targetObject.getName());
            // Tapping the same object twice returns it to unanswered.
            targetObject.setAnswered(!targetObject.getAnswered());
            // Group data that GroupExamHandle binds for the current slice and this identifier;
            // null is treated as no group.
            GroupExamData groupData = GroupExamHandle.bindGroupList(Main.controller.CurrentSlice, interactionObjectGroupList, identifier);
            if (groupData != null) {
                DebugMessage.informationLog(DEV, "verifyGroupOperation", "有Group");
                if (Config.validCorrectAndErrorRectangle) {
                    String FormatterType = targetObject.getFormatterType();
                    // Limited-range areas toggle as wrong picks. Showing the icon sets the area's
                    // correct flag and adds it to wrongObjectList; hiding the icon reverses both.
                    if (FormatterType.equals("Wellero.AddIns.Whiteboard.LimitedRangeObjectFormatter")) {
                        DebugMessage.informationLog(DEV, "verifyGroupOperation", "點擊到錯誤區域");
                        /***************點錯位置********************************/
                        ((LimitedRangeObject) targetObject).getParent().bringChildToFront((LimitedRangeObject) targetObject);
                        if ((((LimitedRangeObject) targetObject).answerIcon.getVisibility() == View.VISIBLE)) {
                            ((LimitedRangeObject) targetObject).answerIcon.setVisibility(View.INVISIBLE);
                            ((LimitedRangeObject) targetObject).setCorrect(false);
                            groupData.wrongObjectList.remove(identifier);
                        } else {
                            ((LimitedRangeObject) targetObject).answerIcon.setVisibility(View.VISIBLE);
                            ((LimitedRangeObject) targetObject).setCorrect(true);
                            groupData.wrongObjectList.add(identifier);
                        }
                    } else {
                        DebugMessage.informationLog(DEV, "verifyGroupOperation", "點擊到正確區域");
                        /***************正確答案********************************/
                        ((InteractiveTouchRectangleObject) targetObject).getParent().bringChildToFront((InteractiveTouchRectangleObject) targetObject);
                        // Any other target is cast to InteractiveTouchRectangleObject and toggled
                        // into or out of correctObjectList the same way.
                        if ((((InteractiveTouchRectangleObject) targetObject).answerIcon.getVisibility() == View.VISIBLE)) {
                            ((InteractiveTouchRectangleObject) targetObject).answerIcon.setVisibility(View.INVISIBLE);
                            ((InteractiveTouchRectangleObject) targetObject).setCorrect(false);
                            groupData.correctObjectList.remove(identifier);
                        } else {
                            ((InteractiveTouchRectangleObject) targetObject).answerIcon.setVisibility(View.VISIBLE);
                            ((InteractiveTouchRectangleObject) targetObject).setCorrect(true);
                            groupData.correctObjectList.add(identifier);
                        }
                    }
                    // Single choice clears every other member of the same group before
                    // GroupExamHandle scores the pick. Multiple choice collects the group's
                    // rectangle identifiers into correctRectIDList on first use, then scores
                    // against all objects.
                    if (isSingleChoiceGroupByObjID(identifier)) {
                        DebugMessage.informationLog(DEV, "verifyGroupOperation", "是單選題");
                        for (InteractionObject mObject : interactionObjectList) {
                            if (isSameGroup(identifier, mObject)) {
                                DebugMessage.informationLog(DEV, "verifyGroupOperation", "點選ID=" + identifier + "  物件ID=" + mObject.getIdentifier());
                                mObject.setAnswered(false);
                                mObject.hideCorrectIcon();
                                mObject.hideCorrectAnswerIcon();
                                mObject.setCorrect(false);
                            }
                        }
                        // The single-choice score is computed from the group data and the new
                        // pick.
                        GroupExamHandle.calculateSingleChoiceExamScore(groupData, targetObject);
                    } else {
                        DebugMessage.informationLog(DEV, "verifyGroupOperation", "是複選題");
                        if (groupData.correctRectIDList == null) {
                            groupData.correctRectIDList = new ArrayList<>();
                            ArrayList<String> idList = GroupExamHandle.findGroupArrayList(interactionObjectGroupList, identifier);
                            for (int i = 0; i < idList.size(); i++) {
                                InteractionObject mObject = getInteractionObject(idList.get(i));
                                if (mObject instanceof InteractiveTouchRectangleObject) {
                                    groupData.correctRectIDList.add(mObject.getIdentifier());
                                }
                            }
                        }
                        // The group is treated as ordered when the tapped object has an order
                        // index.
                        if (targetObject.getOrderIndex() > 0) {
                            groupData.isOrderEnabled = true;
                        } else {
                            groupData.isOrderEnabled = false;
                        }
                        GroupExamHandle.calculateMultiScore(interactionObjectList, groupData, targetObject);
                    }
                }

            } else {
                // Without a group the toggle still happens, and orderCorrectCount tracks progress
                // through ordered rectangles.
                DebugMessage.informationLog(DEV, "verifyGroupOperation", "無Group");
                if (Config.validCorrectAndErrorRectangle) {
                    String FormatterType = targetObject.getFormatterType();
                    if (FormatterType.equals("Wellero.AddIns.Whiteboard.LimitedRangeObjectFormatter")) {
                        DebugMessage.informationLog(DEV, "verifyGroupOperation", "點擊到錯誤區域");
                        /***************點錯位置********************************/
                        ((LimitedRangeObject) targetObject).getParent().bringChildToFront((LimitedRangeObject) targetObject);
                        if ((((LimitedRangeObject) targetObject).answerIcon.getVisibility() == View.VISIBLE)) {
                            ((LimitedRangeObject) targetObject).answerIcon.setVisibility(View.INVISIBLE);
                            ((LimitedRangeObject) targetObject).setCorrect(false);
                        } else {
                            ((LimitedRangeObject) targetObject).answerIcon.setVisibility(View.VISIBLE);
                            ((LimitedRangeObject) targetObject).setCorrect(true);
                        }
                    } else {
                        DebugMessage.informationLog(DEV, "verifyGroupOperation", "點擊到正確區域");
                        /***************正確答案********************************/
                        ((InteractiveTouchRectangleObject) targetObject).getParent().bringChildToFront((InteractiveTouchRectangleObject) targetObject);
                        if ((((InteractiveTouchRectangleObject) targetObject).answerIcon.getVisibility() == View.VISIBLE)) {
                            ((InteractiveTouchRectangleObject) targetObject).answerIcon.setVisibility(View.INVISIBLE);
                            ((InteractiveTouchRectangleObject) targetObject).setCorrect(false);
                            // Untoggling an ordered rectangle rolls the expected order back to it:
                            // with orderCorrectCount 3, removing the order-2 pick sets it to 2.
                            if (targetObject.getOrderIndex() > 0) {
                                if (orderCorrectCount > targetObject.getOrderIndex()) {
                                    orderCorrectCount = targetObject.getOrderIndex();
                                }
                            }
                        } else {
                            ((InteractiveTouchRectangleObject) targetObject).answerIcon.setVisibility(View.VISIBLE);
                            ((InteractiveTouchRectangleObject) targetObject).setCorrect(true);
                        }
                    }
                }
                // Ordered progress advances only if the tap is the expected object and now shows
                // its icon. A local count of ordered objects, which hides the field of the same
                // name, tells when all have been picked. With three ordered objects, taps 1, 2, 3
                // raise orderCorrectCount to 3 and then mark all three correct.
                if (targetObject.getOrderIndex() > 0) {
                    //物件有順序屬性
                    DebugMessage.informationLog(DEV, "verifyGroupOperation", "物件有順序屬性");
                    if ((getObjectAtOrder(orderCorrectCount) != null) && getObjectAtOrder(orderCorrectCount).equals(targetObject) && (((InteractiveTouchRectangleObject) targetObject).answerIcon.getVisibility() == View.VISIBLE)) {
                        //該物件是第幾個，且為正確區域
                        int correctCount = 0;
                        for (int i = 0; i < interactionObjectList.size(); i++) {
                            if (interactionObjectList.get(i).getOrderIndex() > 0) {
                                interactionObjectList.get(i).setCorrect(false);
                                correctCount++;
                            }
                        }
                        if (correctCount == orderCorrectCount) {
                            //有順序屬性的物件都點完
                            for (int i = 0; i < interactionObjectList.size(); i++) {
                                if (interactionObjectList.get(i).getOrderIndex() > 0) {
                                    interactionObjectList.get(i).setCorrect(true);
                                }
                            }
                        } else {
                            orderCorrectCount++;
                        }
                    } else {
                        // An out-of-order tap or an untoggle marks every ordered object not
                        // correct, and orderCorrectCount keeps its value.
                        for (int i = 0; i < interactionObjectList.size(); i++) {
                            if (interactionObjectList.get(i).getOrderIndex() > 0) {
                                interactionObjectList.get(i).setCorrect(false);
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Broadcasts a window event for screen sync as "sliceIndex,sliceIdentifier,key", for example
     * "3,s1,CLOSE_ERROR_MESSAGE_WINDOW". It is sent only when sync is enabled and this device
     * sends or is observable.
     */
    public void sendBookSyncMessage(String key) {
        if (Config.screenSynchronousEnable) {
            if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || (GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)) {
                Main.controller.sendBookSyncMessage(sliceIndex + "," + sliceIdentifier + "," + key);
            }
        }
    }


    /**
     * Applies a sync event received for a slice, ignoring events for any other slice identifier.
     * An error event replays error(null) on general and frame slices. A CLOSE_* event closes the
     * matching feedback window, and the correct one also starts the next-page timer when
     * everything is correct.
     */
    public void startSync(String sliceIdentifier, String params) {
        Log.d(DEV, "params=" + params);
        if (sliceIdentifier.equals(this.sliceIdentifier)) {
            // Matched as a substring, unlike the two CLOSE commands, which must equal params
            // exactly.
            if (params.indexOf("INTERACTIVE_PROCEDURESLICE_ERROR") != -1) {
                if (procdureSliceType.equals("Wellero.Project.GeneralProcedureSliceFormatter") || procdureSliceType.equals("Wellero.Project.FrameProcedureSliceFormatter")) {
                    // A null identifier reaches recordOperation and showHint with no target
                    // object.
                    error(null);
                }
            } else if (params.equals("CLOSE_ERROR_MESSAGE_WINDOW")) {
                if (errorMode.equals("FileLink")) {
                    String path = "";
                    // The last link flagged for immediate opening decides the path, as in
                    // errorMessage.
                    for (int i = 0; i < fileLinksList.size(); i++) {
                        if (fileLinksList.get(i).get("IsImmediatelyOpen").toString().equals("1")) {
                            path = fileLinksList.get(i).get("Path").toString();
                        }
                    }

                    Log.d(DEV, "errorMessage path=" + path);
                    // A picture link cancels the shared dialog. A video link hides the full-screen
                    // view, starting the next-page timer first when everything is correct. Other
                    // extensions, GIF included, get no extra step.
                    if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".png")) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                    } else if (path.toLowerCase().endsWith(".mp4")) {
                        if (isAllCorrect()) {
                            if (NextProcdureslice == -1) {
                                CommonThread.SetNextPageTimer(sliceIndex);
                            } else if (NextProcdureslice >= 0) {
                                CommonThread.SetNextPageTimer(sliceIndex);
                            }
                        }
                        Main.controller.fullScreenView.setVisibility(View.GONE);
                    }
                }
                // The controller's error dialog, if present, is hidden in every error mode.
                if (Main.controller.errorMessageDialog != null) {
                    Main.controller.errorMessageDialog.hide();
                }
            } else if (params.equals("CLOSE_CORRECT_MESSAGE_WINDOW")) {
                // For correct feedback the timer rule also runs for non-video links and for the
                // built-in dialog, which is released first.
                if (correctMode.equals("FileLink")) {
                    String path = "";
                    for (int i = 0; i < correctFileLinksList.size(); i++) {
                        if (correctFileLinksList.get(i).get("IsImmediatelyOpen").toString().equals("1")) {
                            path = correctFileLinksList.get(i).get("Path").toString();
                        }
                    }
                    Log.d(DEV, "correctMessage path=" + path);
                    if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".png")) {
                        if (dialog != null) {
                            dialog.cancel();
                        }

                    } else if (path.toLowerCase().endsWith(".mp4")) {
                        Main.controller.fullScreenView.setVisibility(View.GONE);
                    }
                    if (isAllCorrect()) {
                        if (NextProcdureslice == -1) {
                            CommonThread.SetNextPageTimer(sliceIndex);
                        } else if (NextProcdureslice >= 0) {
                            CommonThread.SetNextPageTimer(sliceIndex);
                        }
                    }
                } else {
                    if (correctMessageDialog != null) {
                        correctMessageDialog.release();
                    }
                    if (isAllCorrect()) {
                        if (NextProcdureslice == -1) {
                            CommonThread.SetNextPageTimer(sliceIndex);
                        } else if (NextProcdureslice >= 0) {
                            CommonThread.SetNextPageTimer(sliceIndex);
                        }
                    }
                }

            }
        }
    }

    /**
     * Toggle-style judging. A first tap on a rectangle or limited-range area shows its icon and
     * records it; a second tap hides the icon, drops the record and returns. Correct taps are
     * recorded with "Y" and limited-range taps with "N", while out-of-turn taps and
     * non-interactive formatters are not recorded. Nothing here calls correct or error, and
     * orderCorrectCount is not advanced.
     */
    public void verifyOperation2(String identifier) {
        DebugMessage.informationLog(DEV, "verifyOperation2", "identifier: " + identifier);
        Log.d(DEV, "verifyOperation2 identifier=" + identifier);
        boolean isCountedOperation = false;
        boolean isCorrect = false;
        InteractionObject targetObject = null;
        if (identifier != null) {
            if (Config.isLeaderExam && GlobalSetting.isRandomQuestion) {
                Main.controller.updateThumbnailViewByClick();
            }
            targetObject = getInteractionObject(identifier);
            if (targetObject == null) {
                Log.d(DEV, "targetObject==null");
                return;
            }
            /***************點選區域位於LimitedRangeObject********************************/
            if (targetObject.getFormatterType().equals("Wellero.AddIns.Whiteboard.LimitedRangeObjectFormatter")) {
                // A first tap on a limited-range area is counted wrong: its correct field is
                // forced false and its icon toggled.
                isCountedOperation = true;
                isCorrect = false;
                ((LimitedRangeObject) targetObject).correct = false;
                // An icon already showing means this is the second tap, so the icon and the record
                // are removed and nothing else happens.
                if (((LimitedRangeObject) targetObject).answerIcon.getVisibility() != View.INVISIBLE) {
                    targetObject.hideCorrectIcon();
                    Log.d("record", "remove LimitedRangeObject id =" + ((LimitedRangeObject) targetObject).identifier);
                    recordDictionary.remove(targetObject.getIdentifier());
                    return;
                } else {
                    targetObject.showCorrectIcon();
                }
                setKeyName(((LimitedRangeObject) targetObject).Name);
            }
            /***************點選區域是具有順序的InteractiveTouchRangeObject********************************/
            else if (targetObject.getOrderIndex() > 0) {
                Log.d(DEV, "有順序的 " + targetObject.getOrderIndex());
                // getObjectAtOrder must find an object for orderCorrectCount here, since its
                // result is used without a null check.
                if (getObjectAtOrder(orderCorrectCount).equals(targetObject)) {
                    String FormatterType = targetObject.getFormatterType();
                    // Only the interactive touch formatter scores in this method; the plain touch
                    // formatter is neither correct nor counted.
                    if (FormatterType.equals("Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")) {
                        isCountedOperation = true;
                        isCorrect = true;
                        Log.d("LimitedRangeObject", "點選區域位於InteractiveTouchRangeObject");
                        setKeyName(targetObject.getName());
                    }
                    /***************點錯位置********************************/
                    else {
                        Log.d("LimitedRangeObject", "點選區域不是InteractiveTouch & LimitedRangeObj");
                        isCorrect = false;
                        isCountedOperation = false;
                    }
                } else {
                    isCorrect = false;
                    isCountedOperation = false;
                }
                // Ordered and unordered targets are cast to InteractiveTouchRectangleObject to
                // read their name, so these branches expect that type.
                setKeyName(((InteractiveTouchRectangleObject) targetObject).Name);
            }
            /***************點選區域是不含順序的InteractiveTouchRangeObject********************************/
            else {
                Log.d("LimitedRangeObject", "targetObject.getOrderIndex() <= 0");
                /***************正確答案********************************/
                if (interactionObjectList != null) {
                    for (InteractionObject mObject : interactionObjectList) {
                        if (mObject.equals(targetObject) && mObject.getOrderIndex() < 1) {
                            String FormatterType = targetObject.getFormatterType();
                            if (FormatterType.equals("Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")) {
                                Log.d("LimitedRangeObject", "點選區域位於InteractiveTouchRangeObject");
                                setKeyName(targetObject.getName());
                                isCountedOperation = true;
                                isCorrect = true;
                            }
                            /***************點錯位置********************************/
                            else {
                                Log.d("LimitedRangeObject", "點選區域不是InteractiveTouch & LimitedRangeObj");
                                isCorrect = false;
                                isCountedOperation = false;
                            }
                            break;
                        }
                    }
                }
                setKeyName(((InteractiveTouchRectangleObject) targetObject).Name);
            }
            setInputAns("Selected");
            //單選題
            if (isSingleChoiceGroupByObjID(identifier)) {
                // Single-choice groups clear the other members' icons and records, as in
                // verifyOperation; recordDictionary must be non-null here.
                for (InteractionObject mObject : interactionObjectList) {
                    if (isSameGroup(identifier, mObject)) {
                        Log.d("opop", "點選ID=" + identifier + "  物件ID=" + mObject.getIdentifier());
                        mObject.hideCorrectIcon();
                        mObject.hideCorrectAnswerIcon();
                        recordDictionary.remove(mObject.getIdentifier());

                    }
                }
            }
        } else {
            if (!motherboard.gethasLimitedObject()) {
                Log.d("LimitedRangeObject", "點選區域位於外部");
            }
        }

        // Only counted taps are recorded. A correct one toggles like the limited-range case, so a
        // second tap undoes it.
        if (isCountedOperation) {
            if (isCorrect) {
                Log.d("LimitedRangeObject", "correct");
                if ((((InteractiveTouchRectangleObject) targetObject).answerIcon.getVisibility() != View.INVISIBLE)) {
                    targetObject.hideCorrectIcon();
                    targetObject.setCorrect(false);
                    recordDictionary.remove(targetObject.getIdentifier());
                    Log.d("record", "remove InteractiveTouchRectangleObject id =" + ((InteractiveTouchRectangleObject) targetObject).identifier);
                    return;
                } else {
                    targetObject.showCorrectIcon();
                    targetObject.setCorrect(true);
                    recordOperation(answer, "Y", identifier, "", "", "", "");
                }
            } else {
                Log.d("LimitedRangeObject", "false");
                recordOperation(answer, "N", identifier, "", "", "", "");
            }
            // In random leader exams each recorded tap starts the next-page timer with a 0.5
            // delay.
            if (GlobalSetting.isRandomQuestion && Config.isLeaderExam) {
                CommonThread.SetNextPageTimer(0.5f, sliceIndex);
            }
        }


    }


    /**
     * Cancels connector lines near a tap. The tap is moved into board coordinates by removing the
     * page-turn view's margins. Each connector whose start object has no picture is then tested by
     * the tap's distance to the line through both objects' centres, and any within 20 px has its
     * click listener fired. Board-owned plus connectors are tested only if no slice connector was
     * hit.
     */
    public void verifyToCancelConnector(float x, float y) {
        if (Main.controller.pageTurnEffrect != null) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) Main.controller.pageTurnEffrect.getLayoutParams();
            int moveLeft = param.leftMargin;
            int moveTop = param.topMargin;
            // With a left margin of 100 and a top margin of 50, a tap at (300, 200) is tested at
            // (200, 150).
            x -= moveLeft;
            y -= moveTop;
        }
        Log.d("verifyToCancel", x + "," + y);
        boolean hasClosed = false;
        for (int i = 0; i < interactionObjectList.size(); i++) {
            InteractionObject mInteractionObject = interactionObjectList.get(i);
            if (mInteractionObject instanceof ConnectorObject) {
                ConnectorObject mConnectorObject = (ConnectorObject) mInteractionObject;

                InteractionObject fromObject = mConnectorObject.fromObject;
                InteractionObject toObject = mConnectorObject.toObject;
                Log.d("verifyToCancel", fromObject.getIdentifier() + "," + toObject.getIdentifier());
                // Connectors whose start object carries a picture are skipped; both ends are cast
                // to InteractiveTouchRectangleObject.
                if (!((InteractiveTouchRectangleObject) fromObject).hasPicture) {
                    Point fromPoint = new Point();
                    RelativeLayout.LayoutParams param_fromObject = (RelativeLayout.LayoutParams) ((InteractiveTouchRectangleObject) fromObject).getLayoutParams();
                    // Centres come from the layout margins plus half the size, so a rectangle at
                    // left 40 with width 80 has centre x 80.
                    fromPoint.x = param_fromObject.leftMargin + param_fromObject.width / 2;
                    fromPoint.y = param_fromObject.topMargin + param_fromObject.height / 2;
                    Point toPoint = new Point();
                    RelativeLayout.LayoutParams param_toObject = (RelativeLayout.LayoutParams) ((InteractiveTouchRectangleObject) toObject).getLayoutParams();
                    toPoint.x = param_toObject.leftMargin + param_toObject.width / 2;
                    toPoint.y = param_toObject.topMargin + param_toObject.height / 2;

                    Point targetPoint = new Point((int) x, (int) y);
                    float distanceOfPoint = distanceOfPoint(targetPoint, fromPoint, toPoint);
                    Log.d("verifyToCancel", "distanceOfPoint = " + distanceOfPoint);
                    // One tap may hit several connectors, and each one within range is clicked.
                    if (distanceOfPoint < 20) {
                        mConnectorObject.onClickListener.onClick(mConnectorObject);
                        hasClosed = true;
                    }
                }
            }
        }
        // Returning here keeps one tap from also cancelling a plus connector.
        if (hasClosed) {
            return;
        }
        List<ConnectorObject> plusInteractionObjectList = motherboard.getPlusInteractionObjectList();
        if (plusInteractionObjectList != null && (!hasClosed)) {
            for (int i = 0; i < plusInteractionObjectList.size(); i++) {
                ConnectorObject mInteractionObject = plusInteractionObjectList.get(i);
                InteractiveTouchRectangleObject from = mInteractionObject.fromObject;
                InteractiveTouchRectangleObject to = mInteractionObject.toObject;
                if (!from.hasPicture) {

                    Point fromPoint = new Point();
                    RelativeLayout.LayoutParams param_fromObject = (RelativeLayout.LayoutParams) from.getLayoutParams();
                    fromPoint.x = param_fromObject.leftMargin + param_fromObject.width / 2;
                    fromPoint.y = param_fromObject.topMargin + param_fromObject.height / 2;
                    Point toPoint = new Point();
                    RelativeLayout.LayoutParams param_toObject = (RelativeLayout.LayoutParams) to.getLayoutParams();
                    toPoint.x = param_toObject.leftMargin + param_toObject.width / 2;
                    toPoint.y = param_toObject.topMargin + param_toObject.height / 2;

                    Point targetPoint = new Point((int) x, (int) y);
                    float distanceOfPoint = distanceOfPoint(targetPoint, fromPoint, toPoint);
                    Log.d("verifyToCancel", "plusInteractionObjectList distanceOfPoint = " + distanceOfPoint);
                    if (distanceOfPoint < 20) {
                        mInteractionObject.onClickListener.onClick(mInteractionObject);
                    }
                }
            }
        }
    }

    /**
     * Perpendicular distance from point to the infinite line through pointA and pointB, using Ax +
     * By + C = 0 with A = yA - yB and B = xB - xA, truncated to a whole number. For pointA (0,0),
     * pointB (100,0) and point (50,15): A = 0, B = 100, C = 0, so the distance is 1500 / 100 = 15.
     */
    public float distanceOfPoint(Point point, Point pointA, Point pointB) {

        int A = 0, B = 0, C = 0;
        A = pointA.y - pointB.y;
        B = pointB.x - pointA.x;
        // C is chosen so that pointA satisfies the equation, A*xA + B*yA + C = 0. Because the line
        // is unbounded, a point beyond either end but close to its extension also gets a small
        // distance.
        C = pointA.y * (pointA.x - pointB.x) - pointA.x * (pointA.y - pointB.y);
        float distance = 0;
        // When both points coincide, A, B and C are all 0, so 0 / 0.0 gives NaN, which casts to 0;
        // such a connector counts as hit by any tap.
        distance = (float) ((int) (Math.abs(A * point.x + B * point.y + C) / Math.sqrt(A * A + B * B)));
        return distance;

    }

    /**
     * Handles a correct answer. It records "Y" when recording applies, then uses isAllCorrect,
     * IsCorrectAllToFeedback and correctMode to decide whether to upload, show correct feedback or
     * start the next-page timer. type names the slice kind in the upload.
     */
    public void correct(String identifier, int type) {

        // When doubleCanExam is set in double-page layouts, the record state of this slice's side
        // applies, an odd sliceIndex using the left one. No record is made while examinesRecord is
        // on.
        if (Config.doubleCanExam && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) {
            boolean isLeftView = false;
            if (sliceIndex % 2 == 1) {
                isLeftView = true;
            }


            if (isLeftView) {
                if (!Config.examinesRecord && Config.isOperationRecordBtnEnabled && Main.controller.recordStateLeft == GlobalSetting.RecordState.on) {
                    recordOperation(answer, "Y", identifier, "", "", "", "");
                }
            } else {
                if (!Config.examinesRecord && Config.isOperationRecordBtnEnabled && Main.controller.recordStateRight == GlobalSetting.RecordState.on) {
                    recordOperation(answer, "Y", identifier, "", "", "", "");
                }
            }

        } else {
            if (!Config.examinesRecord && Config.isOperationRecordBtnEnabled && Main.controller.recordState == GlobalSetting.RecordState.on) {
                recordOperation(answer, "Y", identifier, "", "", "", "");
            }
        }

        // Random leader exams stop after recording, with no feedback, upload or page timer.
        if (GlobalSetting.isRandomQuestion && Config.isLeaderExam) {
            return;
        }


        // With the key set to 1, or absent, everything waits for isAllCorrect. With any other
        // value and a message mode, each correct tap uploads and shows feedback; with NoMsg it
        // still waits for all correct.
        boolean isAllCorrect = isAllCorrect();
        if (procedureSliceDictionary.containsKey("IsCorrectAllToFeedback")) {
            if (IsCorrectAllToFeedback == 1) {
                if (isAllCorrect) {
                    upLoadTinCanRecode(type);
                    if (correctMode.equals("NoMsg")) {
                        // Both navigation values start the same timer, so a value below -1, such
                        // as -2 from a bad setting, leaves the slice in place.
                        if (NextProcdureslice == -1) {
                            CommonThread.SetNextPageTimer(sliceIndex);
                        } else if (NextProcdureslice >= 0) {
                            CommonThread.SetNextPageTimer(sliceIndex);
                        }
                    } else {
                        correctMessage();
                    }
                }
            } else {
                if (correctMode.equals("NoMsg")) {
                    if (isAllCorrect) {
                        upLoadTinCanRecode(type);
                        if (NextProcdureslice == -1) {
                            CommonThread.SetNextPageTimer(sliceIndex);
                        } else if (NextProcdureslice >= 0) {
                            CommonThread.SetNextPageTimer(sliceIndex);
                        }
                    }
                } else {
                    upLoadTinCanRecode(type);
                    correctMessage();
                }
            }
        } else {
            if (isAllCorrect) {
                upLoadTinCanRecode(type);
                if (correctMode.equals("NoMsg")) {
                    if (NextProcdureslice == -1) {
                        CommonThread.SetNextPageTimer(sliceIndex);
                    } else if (NextProcdureslice >= 0) {
                        CommonThread.SetNextPageTimer(sliceIndex);
                    }
                } else {
                    correctMessage();
                }
            }
        }
    }

    /**
     * When enabled, sends a quiz-attempt record, creating the shared uploader on first use. type 1
     * is sent as General, 2 as MouseDrag and any other value as Interactive, together with
     * errorCount, which starts at 1, so a first-try success reports 1.
     */
    private void upLoadTinCanRecode(int type) {
        if (Config.TinCanRecode) {
            if (Main.controller.tinCanUpLoader == null) {
                Main.controller.tinCanUpLoader = new TinCanUpLoader(activity);
            }
            String SliceType;
            if (type == 1) {
                SliceType = "General";
            } else if (type == 2) {
                SliceType = "MouseDrag";
            } else {
                SliceType = "Interactive";
            }
            QuizzeJsonObject quizzeJsonObject = new QuizzeJsonObject(SliceType, errorCount);
            Main.controller.tinCanUpLoader.upLoadRecode("QuizAttempt", quizzeJsonObject);
        }
    }

    public void setInputAns(String result) {
        answer = result;
    }

    public void setKeyName(String name) {
        KeyName = name;
    }

    public void setDescription(String description) {
        Description = description;
    }

    /**
     * Updates the line scale of the existing record for a connector identifier; with no such
     * record nothing happens.
     */
    public void setRecordScale(String ConnectorIdentifier, double FromObjectRelativeX, double FromObjectRelativeY, double ToObjectRelativeX, double ToObjectRelativeY) {
        RecordData mRecordData = recordDictionary.get(ConnectorIdentifier);
        if (mRecordData != null) {
            mRecordData.setRecordScale(FromObjectRelativeX, FromObjectRelativeY, ToObjectRelativeX, ToObjectRelativeY);
        }
    }

    /**
     * Removes every record linked to ConnectorID through its ConnectorIdentifier, which may be
     * several records.
     */
    public void removeConnectorRocordByID(String ConnectorID) {

        // Keys are collected first and removed afterwards, because removing from a HashMap while
        // iterating its keySet throws ConcurrentModificationException.
        ArrayList<String> keysToRemove = new ArrayList<>();
        for (String key : recordDictionary.keySet()) {
            RecordData recordData = recordDictionary.get(key);
            String mConnectorID = recordData.ConnectorIdentifier;
            if (mConnectorID != null) {
                if (mConnectorID.equals(ConnectorID)) {
                    keysToRemove.add(key);
                }
            }
        }
        for (int i = 0; i < keysToRemove.size(); i++) {
            recordDictionary.remove(keysToRemove.get(i));
        }
    }

    /**
     * Builds one RecordData for an operation, stores it under Identifier and passes the same
     * fields to the controller's record writer. The summary is taken from the controller's current
     * slice, and the location is the controller's CurrentSlice, not necessarily this slice.
     */
    public void recordOperation(String InputAns, String Answer, String Identifier, String FromIdentifier, String ToIdentifier, String ConnectorIdentifier, String Direction) {

        // The summary is the decoded sentence of the current slice's description, falling back to
        // the raw description and then to an empty string.
        RichTextFormatDecoder decoder = new RichTextFormatDecoder(Main.controller.currentProcedureSlice().getDescription());
        String Location = String.valueOf(Main.controller.CurrentSlice);
        String Summary = decoder.getSentence();

        if (Summary == null) {
            if (Main.controller.currentProcedureSlice().getDescription() != null) {
                Summary = Main.controller.currentProcedureSlice().getDescription();
            } else {
                Summary = "";
            }
        }
        // Step time is whole seconds since recordStartTime, truncated, so 2,700,000,000 ns gives
        // "2".
        long nanoseconds = System.nanoTime() - Main.controller.recordStartTime;
        long seconds = nanoseconds / 1000000000;
        String StepTime = String.valueOf(seconds);
        Log.d(DEV, "recordOperation StepTime=" + StepTime);
        String CreateTime = "";

        Calendar Ca = Calendar.getInstance();
        // The pattern gives a 12-hour clock with an AM/PM marker in the default locale.
        String date2 = "yyyy/MM/dd a hh:mm:ss";
        SimpleDateFormat sdfDay2 = new SimpleDateFormat(date2);
        CreateTime = sdfDay2.format(Ca.getTime());
        // Ampersands are escaped first, so the entities added by the later replacements are not
        // escaped again: "a<b & c" becomes "a&lt;b &amp; c".
        Summary = Summary.replaceAll("&", "&amp;");
        Summary = Summary.replaceAll("<", "&lt;");
        Summary = Summary.replaceAll(">", "&gt;");
        Summary = Summary.replaceAll("\'", "&apos;");
        Summary = Summary.replaceAll("\"", "&quot;");

        RecordData mRecordData = new RecordData(Location, Summary, KeyName, InputAns, Answer, StepTime, "", CreateTime, Main.controller.totalOperationCount);
        mRecordData.FormatterType = FormatterType;
        mRecordData.FromIdentifier = FromIdentifier;
        mRecordData.ToIdentifier = ToIdentifier;
        mRecordData.ConnectorIdentifier = ConnectorIdentifier;
        mRecordData.Identifier = Identifier;
        mRecordData.Direction = Direction;
        // A null identifier, as from a tap outside every object, is still sent to the controller
        // but not kept in recordDictionary.
        if (Identifier != null) {
            recordDictionary.put(Identifier, mRecordData);
        }
        // Type B entries are written only outside examinesRecord mode; type C entries are written
        // every time.
        if (!Config.examinesRecord) {
            Main.controller.recordOperation.setJalsaNorDic(Identifier, Location, Summary, KeyName, InputAns, Answer, StepTime, "", CreateTime, "B", Main.controller.totalOperationCount, FromIdentifier, ToIdentifier, ConnectorIdentifier, Direction);
        }
        Main.controller.recordOperation.setJalsaNorDic(Identifier, Location, Summary, KeyName, InputAns, Answer, StepTime, "", CreateTime, "C", Main.controller.totalOperationCount, FromIdentifier, ToIdentifier, ConnectorIdentifier, Direction);
        // Both entries share one operation number, which is increased only afterwards.
        Main.controller.totalOperationCount += 1;
    }

    /**
     * Handles a wrong answer: records "N" while recording is on, counts the error, then either
     * branches or shows error feedback, and finally shows or hides hints according to the error
     * count.
     */
    public void error(String identifier) {

        if (Config.doubleCanExam && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) {
            boolean isLeftView = false;
            if (sliceIndex % 2 == 1) {
                isLeftView = true;
            }


            if (isLeftView) {
                // Unlike correct, error records without checking examinesRecord or
                // isOperationRecordBtnEnabled.
                if (Main.controller.recordStateLeft == GlobalSetting.RecordState.on) {
                    recordOperation(answer, "N", identifier, "", "", "", "");
                }
            } else {
                if (Main.controller.recordStateRight == GlobalSetting.RecordState.on) {
                    recordOperation(answer, "N", identifier, "", "", "", "");
                }
            }

        } else {
            if (Main.controller.recordState == GlobalSetting.RecordState.on) {
                recordOperation(answer, "N", identifier, "", "", "", "");
            }
        }

        errorCount++;
        // The NoMsg and NoErrorMsg modes jump to the slice named by errorNextProcedureSliceIndex
        // instead of showing a message.
        if (errorMode.equals("NoMsg") || errorMode.equals("NoErrorMsg")) {
            Main.controller.jumpPageBySliceIdentifier(errorNextProcedureSliceIndex);
        } else {
            // errorMessage registers its built-in dialog on the controller, so later errors open
            // nothing new while that reference is set.
            if (Main.controller.errorMessageDialog == null) {
                if (!GlobalSetting.isRandomQuestion || !Config.isLeaderExam) {
                    errorMessage();
                }
            }
        }

        Log.d("Hint", "errorCount=" + errorCount);
        // Hints appear once every ErrorCount errors. errorCount starts at 1 and is already
        // increased, so with ErrorCount 3 the first two errors (counts 2 and 3) hide hints and the
        // third (count 4, 4 % 3 = 1) shows them. With ErrorCount 1 every error shows them.
        if (Main.controller.ErrorCount == 1) {
            showHint(identifier);
        } else if (errorCount % Main.controller.ErrorCount == 1) {
            Log.d("Hint", "error count%" + Main.controller.ErrorCount + "=1 show hint");
            showHint(identifier);
        } else {
            Log.d("Hint", "error count%" + Main.controller.ErrorCount + "!=1 hide hint");
            hideHint();
        }
    }

    /**
     * Shows correct feedback. In FileLink mode the flagged file opens as a picture, video or GIF
     * by extension; otherwise a CorrectMessage view is created once, added full-screen to the main
     * layout and shown. An optional correct sound then plays.
     */
    public void correctMessage() {
        Log.d("correct", "correctMessage");
        if (correctMode.equals("FileLink")) {
            // Without a correct link list, FileLink mode returns before the sound.
            if (correctFileLinksList == null)
                return;

            String path = "";
            for (int i = 0; i < correctFileLinksList.size(); i++) {
                if (correctFileLinksList.get(i).get("IsImmediatelyOpen").toString().equals("1")) {
                    path = correctFileLinksList.get(i).get("Path").toString();
                }
            }
            Log.d(DEV, "correctMessage path=" + path);
            // Extensions are compared in lower case; an unmatched extension or an empty path opens
            // nothing.
            if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".png")) {
                callFileLinkPicture(path, true);
            } else if (path.toLowerCase().endsWith(".mp4")) {
                callFileLinkVideo(path, true);
            } else if (path.toLowerCase().endsWith(".gif")) {
                callFileLinkGIF(path, true);
            }
        } else {
            // The dialog's message and all-correct flag are fixed when it is first created and are
            // not refreshed on later calls.
            if (correctMessageDialog == null) {
                correctMessageDialog = new CorrectMessage(activity);
                correctMessageDialog.currentSliceIndex = sliceIndex;
                correctMessageDialog.currentIndetifier = sliceIdentifier;
                correctMessageDialog.setMessage(correctMessage);
                correctMessageDialog.setIsAllCorrect(isAllCorrect());
                Main.mainLayout.addView(correctMessageDialog, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }
            correctMessageDialog.show();

        }
        if (procedureSliceDictionary.containsKey("CorrectMusicFileName")) {
            String AudioFileName = procedureSliceDictionary.get("CorrectMusicFileName").toString();
            if (!AudioFileName.equals("")) {
                try {
                    // Only the file name is kept and looked up in the book's resource directory.
                    // If that file is missing, its extension is swapped for .dat, so
                    // "sfx/right.mp3" is tried as "right.mp3" and then as "right.dat".
                    if (AudioFileName.contains(File.separator)) {
                        int index = AudioFileName.lastIndexOf(File.separator);
                        AudioFileName = AudioFileName.substring(index + 1);
                    }
                    File AudioFile = new File(Config.getTargetDirectoryPath() + File.separator
                            + Config.ResourceDirectoryPath + File.separator + AudioFileName);

                    if (!AudioFile.exists()) {
                        int index = AudioFileName.lastIndexOf(".");
                        AudioFileName = AudioFileName.substring(0, index) + ".dat";
                        AudioFile = new File(Config.getTargetDirectoryPath() + File.separator
                                + Config.ResourceDirectoryPath + File.separator + AudioFileName);
                    }

                    // The player is stored on the controller so the feedback windows can stop it.
                    // A failure anywhere in this block is caught and logged.
                    Main.controller.mediaPlayerForAnswerMessage = MediaPlayer.create(activity, Uri.fromFile(AudioFile));
                    // Volume is a percentage, 80 by default; 80 becomes 0.8 on both channels.
                    float Volume = 80.0f;
                    if (procedureSliceDictionary.containsKey("CorrectVolume")) {
                        Volume = Integer.parseInt(procedureSliceDictionary.get("CorrectVolume").toString());
                    }
                    Main.controller.mediaPlayerForAnswerMessage.setVolume(Volume / 100, Volume / 100);
                    Main.controller.mediaPlayerForAnswerMessage.start();
                    // The player releases itself once playback ends.
                    Main.controller.mediaPlayerForAnswerMessage.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                } catch (Exception e1) {
                    DebugMessage.errorLog(DEV, "correct", "Exception e: " + e1.toString());
                }

            }
        }
    }

    /**
     * Shows a picture link in a borderless, non-cancelable dialog that closes when the picture is
     * tapped. The dialog and the image view are created once and reused.
     */
    private void callFileLinkPicture(String path, final boolean isCorrect) {
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
        }
        if (dialogimgView == null) {
            dialogimgView = new ImageView(activity);
            dialogimgView.setTag(dialog);
            dialogimgView.setBackgroundColor(Color.TRANSPARENT);
            dialogimgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        if (dialogimgView != null) {
            dialog.setContentView(dialogimgView);
            // A null bitmap leaves the previous image in the reused view, and the dialog is still
            // shown.
            Bitmap bmp = Main.loader.LoadImage(path);
            if (bmp != null) {
                // Images are scaled by screen density: 3 from 480 dpi, 2 from 320 and 1.5 from
                // 240. Each side is then capped at the screen size separately, so a 400x300 image
                // at 480 dpi on a 1080x1920 screen becomes 1080x900 and its aspect ratio changes.
                float scale = 1;
                if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XXHIGH) {//480
                    scale = 3;
                } else if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {//320
                    scale = 2;
                } else if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_HIGH) {//240
                    scale = 1.5f;
                }
                int newWidth = (int) Math.min((bmp.getWidth() * scale), Config.ScreenWidth);
                int newHeight = (int) Math.min((bmp.getHeight() * scale), Config.ScreenHeight);
                Bitmap zoomedBitmap = BitmapOperation.zoomBitmap(bmp, newWidth, newHeight);
                dialogimgView.setImageBitmap(zoomedBitmap);
            }
            dialog.show();
            // Closing notifies synced devices, starts the next-page timer for correct feedback
            // when everything is correct, stops the answer sound and cancels the dialog stored in
            // the view's tag.
            dialogimgView.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCorrect) {
                        sendBookSyncMessage("CLOSE_CORRECT_MESSAGE_WINDOW");
                        if (isAllCorrect()) {
                            if (NextProcdureslice == -1) {
                                CommonThread.SetNextPageTimer(sliceIndex);
                            } else if (NextProcdureslice >= 0) {
                                CommonThread.SetNextPageTimer(sliceIndex);
                            }
                        }
                    } else {
                        sendBookSyncMessage("CLOSE_ERROR_MESSAGE_WINDOW");
                    }
                    try {
                        if (Main.controller.mediaPlayerForAnswerMessage != null) {
                            if (Main.controller.mediaPlayerForAnswerMessage.isPlaying()) {
                                Main.controller.mediaPlayerForAnswerMessage.stop();
                            }
                        }
                    } catch (Exception e) {
                    }
                    ((Dialog) v.getTag()).cancel();
                }
            });

        }
    }

    /**
     * Shows a GIF link in the shared dialog. A new GifView is made on each call, square with a
     * side of two thirds of the shorter screen edge, 720 px on a 1080x1920 screen.
     */
    private void callFileLinkGIF(String path, final boolean isCorrect) {
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
        }
        GifView gv1 = new GifView(activity);
        gv1.setTag(dialog);
        int wh = Math.min(Config.ScreenWidth, Config.ScreenHeight) * 2 / 3;
        gv1.setLayoutParams(new FrameLayout.LayoutParams(wh, wh));

        // Unlike the sound lookup, the GIF path always has its extension replaced by .dat before
        // being placed under the resource directory, so "anim.gif" is read from "anim.dat".
        if (path != null && path.contains(".")) {
            int index = path.lastIndexOf(".");
            path = path.substring(0, index) + ".dat";
        }
        path = Config.getTargetDirectoryPath() + File.separator
                + Config.ResourceDirectoryPath + File.separator + path;

        File pathDir = new File(path);
        // The whole file is read into memory and decoded synchronously.
        gv1.setGifImage(new Utility().getBytesFromFile(pathDir));
        gv1.setGifImageType(GifView.GifImageType.SYNC_DECODER);
        dialog.setContentView(gv1);
        dialog.show();
        gv1.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCorrect) {
                    sendBookSyncMessage("CLOSE_CORRECT_MESSAGE_WINDOW");
                    if (isAllCorrect()) {
                        if (NextProcdureslice == -1) {
                            CommonThread.SetNextPageTimer(sliceIndex);
                        } else if (NextProcdureslice >= 0) {
                            CommonThread.SetNextPageTimer(sliceIndex);
                        }
                    }
                } else {
                    sendBookSyncMessage("CLOSE_ERROR_MESSAGE_WINDOW");
                }
                try {
                    if (Main.controller.mediaPlayerForAnswerMessage != null) {
                        if (Main.controller.mediaPlayerForAnswerMessage.isPlaying()) {
                            Main.controller.mediaPlayerForAnswerMessage.stop();
                        }
                    }
                } catch (Exception e) {
                }
                ((Dialog) v.getTag()).cancel();
            }
        });

    }

    /**
     * Lombok's SneakyThrows lets checked exceptions from the media calls escape without a throws
     * clause. Shows a video link on the full-screen view, sized from its first frame, and closes
     * through the player's finish handler.
     */
    @SneakyThrows
    private void callFileLinkVideo(String path, final boolean isCorrect) {
        Main.controller.fullScreenView.setVisibility(View.VISIBLE);
        Main.controller.fullScreenView.setBackgroundColor(Color.TRANSPARENT);
        Main.controller.fullScreenView.getBackground().setAlpha(150); //0~255透明度值
        // An empty click listener consumes taps on the overlay so they do not reach the views
        // beneath.
        Main.controller.fullScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        vp.addRule(RelativeLayout.CENTER_IN_PARENT);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(Main.loader.LoadMedia(path));
        // The first frame only supplies the video's width and height for the player's bounds; the
        // retriever is released right after.
        Bitmap bitmap = retriever.getFrameAtTime();
        retriever.release();
        int videoHeight = bitmap.getHeight();
        int videoWidth = bitmap.getWidth();
        Log.d(DEV, "videoWidth=" + videoWidth + "  videoHeight=" + videoHeight);
        // The player is configured through the same attribute keys as book video objects, with the
        // screen as its target size and auto play on.
        HashMap<String, Object> mSourceDic = new HashMap<String, Object>();
        mSourceDic.put("BoundaryPoint.Bounds.Size.Width", videoWidth);
        mSourceDic.put("BoundaryPoint.Bounds.Size.Height", videoHeight);
        mSourceDic.put("InitialTargetSize.Width", Config.ScreenWidth);
        mSourceDic.put("InitialTargetSize.Height", Config.ScreenHeight);

        mSourceDic.put("Identifier", "Identifier");
        mSourceDic.put("AutoPlay", "1");
        mSourceDic.put("VideoFileName", path);
        // Correct feedback fades out; error feedback does not.
        if (isCorrect) {
            mSourceDic.put("Fadeout", "true");
        } else {
            mSourceDic.put("Fadeout", "false");
        }
        // Created with the no-argument constructor, the handler binds to the calling thread's
        // Looper, so this method must run on a thread that has one, such as the UI thread.
        Handler finishCloseHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // When playback closes, correct feedback may start the next-page timer, hides the
                // overlay and sends the sync message. Error feedback only sends its sync message
                // here.
                if (isCorrect) {
                    if (isAllCorrect()) {
                        if (NextProcdureslice == -1) {
                            CommonThread.SetNextPageTimer(sliceIndex);
                        } else if (NextProcdureslice >= 0) {
                            CommonThread.SetNextPageTimer(sliceIndex);
                        }
                    }
                    Main.controller.fullScreenView.setVisibility(View.GONE);
                    sendBookSyncMessage("CLOSE_CORRECT_MESSAGE_WINDOW");
                } else {
                    sendBookSyncMessage("CLOSE_ERROR_MESSAGE_WINDOW");
                }
                try {
                    if (Main.controller.mediaPlayerForAnswerMessage != null) {
                        if (Main.controller.mediaPlayerForAnswerMessage.isPlaying()) {
                            Main.controller.mediaPlayerForAnswerMessage.stop();
                        }
                    }
                } catch (IllegalStateException e) {
                }
            }
        };
        VideoObjectV2 videoplayerShow = new VideoObjectV2(activity);
        videoplayerShow.finishCloseHandler = finishCloseHandler;
        videoplayerShow.showCloseBtn = true;
        videoplayerShow.setAttributeDictionary(mSourceDic);
        // Attributes are set and parsed before the view is added to the overlay and started.
        videoplayerShow.setParent(Config.ScreenWidth, Config.ScreenHeight);

        videoplayerShow.parseXml();
        videoplayerShow.initialParentView = Main.controller.fullScreenView;
        videoplayerShow.setPage(sliceIndex);
        Main.controller.fullScreenView.addView(videoplayerShow, vp);
        videoplayerShow.AutoPlay();
    }

    /**
     * Shows error feedback unless the mode is NoMsg or NoErrorMsg. FileLink opens the flagged
     * file; other modes show one reused ErrorMessage view. The optional error sound plays in every
     * mode, NoMsg included.
     */
    public void errorMessage() {
        Log.e("errorMode", " " + errorMode);
        if (!errorMode.equals("NoMsg") && !errorMode.equals("NoErrorMsg")) {
            Log.d("eMessage", "new errorMessageDialog");
            if (errorMode.equals("FileLink")) {
                // A missing link list returns before the sound, as in correctMessage.
                if (fileLinksList == null)
                    return;

                String path = "";
                for (int i = 0; i < fileLinksList.size(); i++) {
                    if (fileLinksList.get(i).get("IsImmediatelyOpen").toString().equals("1")) {
                        path = fileLinksList.get(i).get("Path").toString();
                    }
                }

                Log.d(DEV, "errorMessage path=" + path);
                if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".png")) {
                    callFileLinkPicture(path, false);
                } else if (path.toLowerCase().endsWith(".mp4")) {
                    callFileLinkVideo(path, false);
                } else if (path.toLowerCase().endsWith(".gif")) {
                    callFileLinkGIF(path, false);
                }
            } else {
                // The view is created once per slice, with the error branch target, so its message
                // is not updated later.
                if (errorMessageDialog == null) {
                    errorMessageDialog = new ErrorMessage(activity);
                    errorMessageDialog.currentSliceIndex = sliceIndex;
                    errorMessageDialog.currentIndetifier = sliceIdentifier;
                    errorMessageDialog.setErrorNextProcedureSliceIndex(errorNextProcedureSliceIndex);
                    errorMessageDialog.setMessage(errorMessage);
                    Main.mainLayout.addView(errorMessageDialog, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                }
                // Registering the view on the controller is what makes error skip new feedback
                // while it is set.
                Main.controller.errorMessageDialog = errorMessageDialog;
                errorMessageDialog.show();
            }
        }
        // Sound lookup, .dat fallback and volume follow the same rules as the correct sound, using
        // ErrorMusicFileName and ErrorVolume.
        if (procedureSliceDictionary.containsKey("ErrorMusicFileName")) {
            String AudioFileName = procedureSliceDictionary.get("ErrorMusicFileName").toString();
            if (!AudioFileName.equals("")) {
                try {
                    if (AudioFileName.contains(File.separator)) {
                        int index = AudioFileName.lastIndexOf(File.separator);
                        AudioFileName = AudioFileName.substring(index + 1);
                    }
                    File AudioFile = new File(Config.getTargetDirectoryPath() + File.separator
                            + Config.ResourceDirectoryPath + File.separator + AudioFileName);

                    if (!AudioFile.exists()) {
                        int index = AudioFileName.lastIndexOf(".");
                        AudioFileName = AudioFileName.substring(0, index) + ".dat";
                        AudioFile = new File(Config.getTargetDirectoryPath() + File.separator
                                + Config.ResourceDirectoryPath + File.separator + AudioFileName);
                    }
                    Main.controller.mediaPlayerForAnswerMessage = MediaPlayer.create(activity, Uri.fromFile(AudioFile));
                    float Volume = 80.0f;
                    if (procedureSliceDictionary.containsKey("ErrorVolume")) {
                        Volume = Integer.parseInt(procedureSliceDictionary.get("ErrorVolume").toString());
                    }
                    Main.controller.mediaPlayerForAnswerMessage.setVolume(Volume / 100, Volume / 100);
                    Main.controller.mediaPlayerForAnswerMessage.start();
                    Main.controller.mediaPlayerForAnswerMessage.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                } catch (Exception e1) {
                    DebugMessage.errorLog(DEV, "correct", "Exception e: " + e1.toString());
                }

            }
        }
    }

    /**
     * True when every counted object is correct. Limited-range areas are never counted, and in
     * exam slices connectors flagged isErrorLine are skipped as well. A null or empty list counts
     * as all correct.
     */
    public boolean isAllCorrect() {
        boolean isAllCorrect = true;
        if (this instanceof ExamProcedureSlice) {
            if (interactionObjectList != null) {
                for (int i = 0; i < interactionObjectList.size(); i++) {
                    if (interactionObjectList.get(i) instanceof ConnectorObject) {
                        // A connector flagged isErrorLine is not required to be correct.
                        if (!((ConnectorObject) interactionObjectList.get(i)).isErrorLine) {
                            if (!((ConnectorObject) interactionObjectList.get(i)).getCorrect()) {
                                isAllCorrect = false;
                                break;
                            }
                        }
                    } else if (interactionObjectList.get(i) instanceof LimitedRangeObject) {
                        continue;
                    } else if (!interactionObjectList.get(i).getCorrect()) {
                        isAllCorrect = false;
                        break;
                    }
                }
            }
        } else {
            if (interactionObjectList != null) {
                for (int i = 0; i < interactionObjectList.size(); i++) {
                    if (interactionObjectList.get(i) instanceof LimitedRangeObject) {
                        continue;
                    } else if (!interactionObjectList.get(i).getCorrect()) {
                        isAllCorrect = false;
                        break;
                    }
                }
            }
        }

        return isAllCorrect;
    }

    /**
     * Compares the board's section type with the image-section formatter string and needs a loaded
     * board. isVideoSection and isFlashSection do the same for their types.
     */
    public boolean isImageSection() {
        if (motherboard.sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isVideoSection() {
        if (motherboard.sectionSliceType.equals("Wellero.AddIns.Motherboard.VideoSectionObjectFormatter")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isFlashSection() {
        if (motherboard.sectionSliceType.equals("Wellero.AddIns.Motherboard.FlashSectionObjectFormatter")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when both identifiers appear in one group, or when no groups are defined; matches are
     * counted per group and reset between groups. With a group [a, b, c], ("a", b) counts 2 and
     * returns true. ("a", a) matches only the first test, counts 1 and returns false unless a is
     * listed twice.
     */
    private boolean isSameGroup(String rectangleID, InteractionObject targetObject) {
        Log.d(DEV, "目前obj id=" + targetObject.getIdentifier() + "  觸控的obj id=" + rectangleID);
        int count = 0;
        // Without groups, every object is treated as sharing one group.
        if (interactionObjectGroupList == null) {
            return true;
        }
        for (int i = 0; i < interactionObjectGroupList.size(); i++) {
            HashMap<String, Object> map = (HashMap<String, Object>) interactionObjectGroupList.get(i);
            List<HashMap<String, String>> list = (List<HashMap<String, String>>) map.get("groupList");
            for (int j = 0; j < list.size(); j++) {
                Log.d(DEV, "迴圈group obj id=" + list.get(j).get("Identifier").toString());
                if (list.get(j).get("Identifier").toString().equals(rectangleID)) {
                    count++;
                } else if (list.get(j).get("Identifier").toString().equals(targetObject.getIdentifier())) {
                    count++;
                }
            }
            if (count == 2) {
                Log.d(DEV, "同一group name=" + map.get("Name").toString() + "  ID=" + map.get("Identifier").toString());
                return true;
            } else {
                count = 0;
                Log.d(DEV, "不同group name=" + map.get("Name").toString() + "  ID=" + map.get("Identifier").toString());
            }
        }

        return false;
    }

    /**
     * The first group listing rectangleID decides, returning true only if its GroupType is
     * "SingleChoice"; false when no group lists it.
     */
    private boolean isSingleChoiceGroupByObjID(String rectangleID) {

        if (interactionObjectGroupList != null) {
            for (int i = 0; i < interactionObjectGroupList.size(); i++) {
                HashMap<String, Object> map = (HashMap<String, Object>) interactionObjectGroupList.get(i);
                List<HashMap<String, String>> list = (List<HashMap<String, String>>) map.get("groupList");
                for (int j = 0; j < list.size(); j++) {
                    Log.d(DEV, "迴圈group obj id=" + list.get(j).get("Identifier").toString());
                    if (list.get(j).get("Identifier").toString().equals(rectangleID)) {
                        if (map.containsKey("GroupType") && map.get("GroupType").equals("SingleChoice")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Shows hints after a wrong tap. In random-question mode, object type and group decide.
     * Otherwise the tapped object's kind, taken from its class or its InteractiveType attribute,
     * picks which objects get hints. An unordered object is hinted only while not correct, and an
     * ordered one only when its order equals orderCorrectCount.
     */
    public void showHint(String identifier) {
        if (GlobalSetting.isRandomQuestion) {
            if (interactionObjectList != null) {
                for (InteractionObject mObject : interactionObjectList) {
                    // In leader exams, only the tapped limited-range area shows its correct-answer
                    // icon.
                    if (mObject instanceof LimitedRangeObject) {
                        if (Config.isLeaderExam) {
                            if (mObject.getIdentifier().equals(identifier)) {
                                mObject.showCorrectAnswerIcon();
                            }
                            Log.d(DEV, "object.getIdentifier()=" + mObject.getIdentifier() + " identifier=" + identifier);
                        }
                    } else if (mObject instanceof InteractiveTouchRectangleObject && Config.isLeaderExam && GlobalSetting.isRandomQuestion) {
                        // In random leader exams every touch rectangle shows its correct-answer
                        // icon in place of the plain answer icon.
                        InteractiveTouchRectangleObject interactiveTouchRectangleObject = (InteractiveTouchRectangleObject) mObject;
                        interactiveTouchRectangleObject.answerCorrectIcon.setVisibility(View.VISIBLE);
                        interactiveTouchRectangleObject.answerIcon.setVisibility(View.INVISIBLE);

                        Log.d(DEV, "object.getIdentifier()=" + mObject.getIdentifier() + " identifier=" + identifier);
                    } else {
                        // Any remaining object in the tapped object's group is hinted if unordered
                        // and not correct, or if it is next in order. With orderCorrectCount 2,
                        // only the order-2 object among the ordered ones is hinted.
                        if (isSameGroup(identifier, mObject)) {
                            if (mObject.getOrderIndex() < 1 && !mObject.getCorrect()) {
                                Log.d(DEV, "show Hint: object.getOrderIndex()=" + mObject.getOrderIndex());
                                mObject.showHint();
                            } else if (mObject.getOrderIndex() == orderCorrectCount) {
                                Log.d(DEV, "show Hint: orderCorrectCount=" + orderCorrectCount);
                                mObject.showHint();
                            } else {
                                Log.d(DEV, "show Hint: object.getOrderIndex()=" + mObject.getOrderIndex() + " orderCorrectCount=" + orderCorrectCount);
                            }
                        }
                    }
                }
            }

        } else {
            // The first object whose identifier equals the argument becomes the target; a null or
            // unknown identifier leaves it null.
            if (interactionObjectList != null) {
                InteractionObject targetObject = null;
                for (InteractionObject mObject : interactionObjectList) {
                    if (mObject.getIdentifier().equals(identifier)) {
                        targetObject = mObject;
                        break;
                    }
                }
                // Limited-range targets map to InteractiveCorrectRect and input rectangles to
                // InteractiveInput; touch rectangles use their own InteractiveType attribute.
                // Anything else leaves the type empty.
                String interactiveType = "";
                if (targetObject != null) {
                    if (targetObject instanceof LimitedRangeObject) {
                        interactiveType = "InteractiveCorrectRect";
                    } else if (targetObject instanceof InteractiveTouchRectangleObject) {
                        InteractiveTouchRectangleObject mObject = (InteractiveTouchRectangleObject) targetObject;
                        if (mObject.getAttributeDictionary().containsKey("InteractiveType")) {
                            interactiveType = mObject.getAttributeDictionary().get("InteractiveType").toString();
                        }
                    } else if (targetObject instanceof InteractiveInputRectangleObject) {
                        interactiveType = "InteractiveInput";
                    }
                }

                // Empty type: if the slice has any connector, connector hints are shown along with
                // their end objects; otherwise every object except limited-range areas may be
                // hinted.
                if (interactiveType.equals("")) {
                    boolean hasConnectorFlag = false;
                    for (InteractionObject mObject : interactionObjectList) {
                        if (mObject instanceof ConnectorObject) {
                            hasConnectorFlag = true;
                            break;
                        }
                    }
                    // End identifiers are gathered in a set, so each end object is hinted once in
                    // the second pass even when several connectors share it.
                    HashSet<String> needToShowHintConnector = new HashSet<>();
                    if (hasConnectorFlag) {
                        for (InteractionObject mObject : interactionObjectList) {
                            if (mObject instanceof ConnectorObject) {
                                if (mObject.getOrderIndex() < 1 && !mObject.getCorrect()) {
                                    mObject.showHint();
                                    ConnectorObject mConnector = (ConnectorObject) mObject;
                                    needToShowHintConnector.add(mConnector.getFrom());
                                    needToShowHintConnector.add(mConnector.getTo());
                                } else if (mObject.getOrderIndex() == orderCorrectCount) {
                                    mObject.showHint();
                                    ConnectorObject mConnector = (ConnectorObject) mObject;
                                    needToShowHintConnector.add(mConnector.getFrom());
                                    needToShowHintConnector.add(mConnector.getTo());
                                }
                            }
                        }
                        for (InteractionObject mObject : interactionObjectList) {
                            if (mObject instanceof ConnectorObject) {
                                continue;
                            } else {
                                if (needToShowHintConnector.contains(mObject.getIdentifier())) {
                                    mObject.showHint();
                                }
                            }
                        }
                    } else {
                        for (InteractionObject mObject : interactionObjectList) {
                            if (mObject instanceof LimitedRangeObject) {
                                Log.d(DEV, "show Hint: LimitedRangeObject");
                            } else {
                                // While recording is on for this slice's side, only objects in the
                                // tapped object's group are hinted.
                                if (Config.doubleCanExam && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) {
                                    boolean isLeftView = false;
                                    isLeftView = (sliceIndex % 2 == 1);
                                    if (isLeftView) {
                                        if (Main.controller.recordStateLeft == GlobalSetting.RecordState.on && !isSameGroup(identifier, mObject)) {
                                            continue;
                                        }
                                    } else {
                                        if (Main.controller.recordStateRight == GlobalSetting.RecordState.on && !isSameGroup(identifier, mObject)) {
                                            continue;
                                        }
                                    }
                                } else {
                                    if (Main.controller.recordState == GlobalSetting.RecordState.on && !isSameGroup(identifier, mObject)) {
                                        continue;
                                    }
                                }
                                if (mObject.getOrderIndex() < 1 && !mObject.getCorrect()) {
                                    Log.d(DEV, "1 show Hint: object.getOrderIndex()=" + mObject.getOrderIndex());
                                    mObject.showHint();
                                } else if (mObject.getOrderIndex() == orderCorrectCount) {
                                    Log.d(DEV, "2 show Hint: orderCorrectCount=" + orderCorrectCount);
                                    // An input rectangle that is next in order is hinted only if
                                    // it is the one tapped.
                                    if (mObject instanceof InteractiveInputRectangleObject) {
                                        if ((mObject.getIdentifier()).equals(identifier)) {
                                            mObject.showHint();
                                        }
                                    } else {
                                        mObject.showHint();
                                    }
                                } else {
                                    Log.d(DEV, "3 show Hint: object.getOrderIndex()=" + mObject.getOrderIndex() + " orderCorrectCount=" + orderCorrectCount);
                                }
                            }
                        }
                    }
                } else {
                    if (targetObject != null) {
                        // For a tapped limited-range area, hints go to touch rectangles whose
                        // InteractiveType is InteractiveCorrectRect, under the same recording and
                        // order rules.
                        if (interactiveType.equals("InteractiveCorrectRect")) {
                            for (InteractionObject mObject : interactionObjectList) {
                                if (mObject instanceof InteractiveTouchRectangleObject) {
                                    InteractiveTouchRectangleObject mRectObject = (InteractiveTouchRectangleObject) mObject;
                                    if (mRectObject.getAttributeDictionary().containsKey("InteractiveType")) {
                                        if (mRectObject.getAttributeDictionary().get("InteractiveType").equals(interactiveType)) {
                                            if (Config.doubleCanExam && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) {
                                                boolean isLeftView = false;
                                                isLeftView = ((sliceIndex % 2) == 1);
                                                if (isLeftView) {
                                                    if (Main.controller.recordStateLeft == GlobalSetting.RecordState.on && !isSameGroup(identifier, mObject)) {
                                                        continue;
                                                    }
                                                } else {
                                                    if (Main.controller.recordStateRight == GlobalSetting.RecordState.on && !isSameGroup(identifier, mObject)) {
                                                        continue;
                                                    }
                                                }
                                            } else {
                                                if (Main.controller.recordState == GlobalSetting.RecordState.on && !isSameGroup(identifier, mObject)) {
                                                    continue;
                                                }
                                            }
                                            if (mObject.getOrderIndex() < 1 && !mObject.getCorrect()) {
                                                mObject.showHint();
                                            } else if (mObject.getOrderIndex() == orderCorrectCount) {
                                                mObject.showHint();
                                            } else {
                                                Log.d(DEV, "3 show Hint: object.getOrderIndex()=" + mObject.getOrderIndex() + " orderCorrectCount=" + orderCorrectCount);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (interactiveType.equals("InteractiveConnector")) {
                            // Connector type runs the same connector-and-ends pass as above, but
                            // its second pass checks every object, connectors included, against
                            // the gathered end identifiers.
                            HashSet<String> needToShowHintConnector = new HashSet<>();
                            for (InteractionObject mObject : interactionObjectList) {
                                if (mObject instanceof ConnectorObject) {
                                    if (mObject.getOrderIndex() < 1 && !mObject.getCorrect()) {
                                        mObject.showHint();
                                        ConnectorObject mConnector = (ConnectorObject) mObject;
                                        needToShowHintConnector.add(mConnector.getFrom());
                                        needToShowHintConnector.add(mConnector.getTo());
                                    } else if (mObject.getOrderIndex() == orderCorrectCount) {
                                        mObject.showHint();
                                        ConnectorObject mConnector = (ConnectorObject) mObject;
                                        needToShowHintConnector.add(mConnector.getFrom());
                                        needToShowHintConnector.add(mConnector.getTo());
                                    }
                                }
                            }
                            for (InteractionObject mObject : interactionObjectList) {
                                if (needToShowHintConnector.contains(mObject.getIdentifier())) {
                                    mObject.showHint();
                                }
                            }
                        } else if (interactiveType.equals("InteractiveInput")) {
                            // Input type hints only the tapped object.
                            targetObject.showHint();
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the hint on every object and redraws; whenever the list is set, a board is needed.
     */
    public void hideHint() {
        if (interactionObjectList != null) {
            for (int i = 0; i < interactionObjectList.size(); i++) {
                interactionObjectList.get(i).hideHint();
            }
            motherboard.invalidate();
        }
    }

    /**
     * showColor and hideColor switch every object's colour and then redraw the board, so both need
     * a board whenever the list is set.
     */
    public void showColor() {
        if (interactionObjectList != null) {
            for (int i = 0; i < interactionObjectList.size(); i++) {
                interactionObjectList.get(i).showColor();
            }
            motherboard.invalidate();
        }
    }

    public void hideColor() {
        if (interactionObjectList != null) {
            for (int i = 0; i < interactionObjectList.size(); i++) {
                interactionObjectList.get(i).hideColor();
            }
            motherboard.invalidate();
        }
    }

    /**
     * Hand markers change without a board redraw, unlike colours and hints.
     */
    public void showHand() {
        if (interactionObjectList != null) {
            for (int i = 0; i < interactionObjectList.size(); i++) {
                interactionObjectList.get(i).showHand();
            }
        }
    }

    public void hideHand() {
        if (interactionObjectList != null) {
            for (int i = 0; i < interactionObjectList.size(); i++) {
                interactionObjectList.get(i).hideHand();
            }
        }
    }

    /**
     * Normal layout shows object colours and hand markers; both exam layouts hide them.
     */
    @Override
    public void normalLayout() {
        Log.d(DEV, "normalLayout");
        showColor();
        showHand();
    }

    @Override
    public void examLayout() {
        Log.d(DEV, "examLayout");
        hideColor();
        hideHand();
    }

    @Override
    public void examAndPlayLayout() {
        Log.d(DEV, "examAndPlayLayout");
        hideColor();
        hideHand();
    }

    /**
     * Drawing is toggled only on a built board.
     */
    public void enableDraw() {
        if (motherboard != null) {
            motherboard.enableDraw();
        }
    }

    public void disableDraw() {
        if (motherboard != null) {
            motherboard.disableDraw();
        }
    }

    /**
     * Stored by reference, and the group helpers read it on every call, so later changes to the
     * list take effect.
     */
    public void setInteractionObjectGroupList(ArrayList<Object> interactionObjectGroupList) {
        this.interactionObjectGroupList = interactionObjectGroupList;
    }

    public ArrayList<Object> getInteractionObjectGroupList() {
        return interactionObjectGroupList;
    }

    /**
     * recordDictionary must be non-null, which it is not after releaseAllList.
     */
    public void cleanRecordDictionary() {
        recordDictionary.clear();
    }

    /**
     * Returns -1 without groups, 0 as soon as a group has Record 0, otherwise the last group's
     * Record value, and 1 for an empty group list. Records [1, 0, 1] give 0; [1, 2] give 2.
     */
    public int getRecord() {
        int record = 1;
        if (interactionObjectGroupList == null) {
            Log.d(DEV, "GPS " + sliceIndex + " has no interactionObjectGroupList");
            return -1;
        }
        for (int i = 0; i < interactionObjectGroupList.size(); i++) {
            HashMap<String, Object> map = (HashMap<String, Object>) interactionObjectGroupList.get(i);
            record = Integer.parseInt(map.get("Record").toString());
            if (record == 0) {
                Log.d(DEV, "Record set to " + map.get("Record").toString() +
                        " Identifier=" + map.get("Identifier").toString());
                break;
            }
        }
        Log.d(DEV, "GPS " + sliceIndex + " Record=" + record);
        return record;
    }

    /**
     * Passes the text position attributes to the board, only while the slice is loaded.
     */
    public void updateTextLocationList() {
        if (isLoaded) {
            motherboard.updateTextLocationList(textPositionDictionaryArrayAttribute);
        }
    }

    public void setFileLinksList(ArrayList<HashMap<String, Object>> fileLinksList) {
        this.fileLinksList = fileLinksList;
    }

    public ArrayList<HashMap<String, Object>> getFileLinksList() {
        return fileLinksList;
    }

    public void setCorrectFileLinksList(ArrayList<HashMap<String, Object>> list) {
        this.correctFileLinksList = list;
    }

    public ArrayList<HashMap<String, Object>> getCorrectFileLinksList() {
        return correctFileLinksList;
    }

    /**
     * A language switch can change the board's layout, so both a redraw and a layout pass are
     * requested.
     */
    public void switchLanguage() {
        if (motherboard != null) {
            motherboard.switchLanguage();
            motherboard.invalidate();
            motherboard.requestLayout();
        }
    }

    /**
     * The sync event is applied to this slice before the board receives it.
     */
    public void syncWhiteBoradObject(String pBookSliceIdentifier, String params) {
        startSync(pBookSliceIdentifier, params);
        if (motherboard != null)
            motherboard.syncWhiteBoradObject(pBookSliceIdentifier, params);
    }
}
