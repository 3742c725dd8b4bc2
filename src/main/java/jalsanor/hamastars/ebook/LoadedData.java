/*
 * Holds the state of the loaded book as public fields that other classes read and write directly:
 * record and toolbar modes, slice indices and the slice list, question dictionaries and lists,
 * bookmark, thumbnail and serial-number maps, background music settings, dialog references and
 * board size. Its only method, release, drops some of these references.
 */
package jalsanor.hamastars.ebook;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.MessageDialog.ErrorMessage;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.Record.RecordOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * This class records temporary came a title book check's variable Value;
 * 
 */
public class LoadedData
{
    public GlobalSetting.RecordState recordState;
    public GlobalSetting.ToolBarDisplayMode toolBarDisplayMode;

	public int currentSlice;
    public int InteractSlice;
	public List<GeneralProcedureSlice> ProcedureSliceList;
	public HashMap<String, Object> AffectGroupDictionary;
	public HashMap<String, Object> QuestionBaseDictionary;

	public List<Object> orderedQuestionList;
	public ArrayList<Object> questionList;
	public ArrayList<Object> pdfbookMarkList;
	public String Identifier;
	public RecordOperation recordOperation;
	/**
	 * Page turning starts as "left". AutoPlayAtStar, autoplaybgmusic and the two done/read-down
	 * flags start false, and totalOperationCount starts at 0.
	 */
	public String pageTurnMode = "left";
	public boolean AutoPlayAtStar = false;
	public Float BackgroundMusicVolume;
	public String BackgroundMusicFileName;
	public int totalOperationCount = 0;
	public boolean autoplaybgmusic = false;
	public AlertMessage alertMessage;
	public ErrorMessage errorMessageDialog;
	public boolean textlocationAlreadyReadDown = false;
	public boolean autoDownloadNoteDone = false;
	public int motherBoardHeight;
	public int motherBoardWidth;
	public HashMap<String , Integer> serialNumList;
	public HashMap<String , String> thumbnail;
	public HashMap<String , View> thumbnailView;
	public int ErrorCount;
	public String LayoutDirection = null;
	public boolean hasTextPositionDictionary;
	
	/**
	 * Clears only the references listed here. pdfbookMarkList, Identifier, the music fields,
	 * LayoutDirection and every primitive keep their values, so code that runs after release must
	 * expect only these collections and dialogs to be null.
	 */
	public void release(){
		ProcedureSliceList = null;
		AffectGroupDictionary = null;
		QuestionBaseDictionary = null;
		orderedQuestionList = null;
		serialNumList = null;
		recordOperation = null;
		alertMessage = null;
		errorMessageDialog = null;
		thumbnail = null;
		thumbnailView = null;
		questionList = null;
	}

}
