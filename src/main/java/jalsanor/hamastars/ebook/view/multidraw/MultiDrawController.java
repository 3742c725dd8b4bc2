/*
 * Keeps one drawing snapshot per page and moves notes between those snapshots and a single
 * MultiDrawingBoard. openDrawingBoard chooses the current page from the play mode, loads that
 * page's stored notes onto the board and shows it. closeDrawingBoard saves the board's notes under
 * its page number, clears and hides the board, and resets the drawing button. Both methods read
 * shared state through Main.controller, so that state must exist before either is called.
 */
package jalsanor.hamastars.ebook.view.multidraw;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class MultiDrawController
{
	private final String DEV = MultiDrawController.class.getSimpleName();
	private MultiDrawingBoard multiDrawingBoard;
	/**
	 * Keyed by page index; addDrawingData keeps at most one entry per page.
	 */
	private SparseArray<FrameDrawingData> drawingPageDic;
	
	public MultiDrawController(MultiDrawingBoard multiDrawingBoard)
	{
		super();
		this.multiDrawingBoard = multiDrawingBoard;
		this.drawingPageDic = new SparseArray<FrameDrawingData>();
	}
	
	/**
	 * SparseArray.get returns null for a missing key, so a page is counted as present only when a
	 * non-null snapshot is stored for it.
	 */
	public boolean isContains(int pageIndex)
	{
		if (this.drawingPageDic == null)
		{
			return false;
		}
		else if (this.drawingPageDic.get(pageIndex) == null)
		{
			return false;
		}
		else
		{
			return true;
		}

	}
	
	public MultiDrawingBoard getMultiDrawingBoard()
	{
		return this.multiDrawingBoard;
	}

	public FrameDrawingData getDrawingData(int page)
	{
		FrameDrawingData resultData = null;
		if (!this.isContains(page))
		{
			DebugMessage.informationLog(DEV, "getDrawingData", DEV + ".getDrawingData -> page " + page + " not exist, return null.");
		}
		else
		{
			DebugMessage.informationLog(DEV, "getDrawingData", DEV + ".getDrawingData -> page " + page + " is exist.");
			resultData = this.drawingPageDic.get(page);
		}
		
		return resultData;
	}

	/**
	 * Any earlier snapshot for the page is replaced, so the latest close of a page wins.
	 */
	public void addDrawingData(int page, FrameDrawingData frameDrawingData)
	{
		if (this.isContains(page))
		{
			DebugMessage.informationLog(DEV, "addDrawingData", DEV + ".addDrawingData -> page " + page + " is exist, remove it.");
			this.drawingPageDic.remove(page);
		}
		DebugMessage.informationLog(DEV, "addDrawingData", DEV + ".addDrawingData -> page " + page + " is added.");
		this.drawingPageDic.put(page, frameDrawingData);
	}

	public void removeDrawingData(int page)
	{
		if (this.isContains(page))
		{
			DebugMessage.informationLog(DEV, "removeDrawingData", DEV + ".removeDrawingData -> page " + page + " is exist, remove it.");
			this.drawingPageDic.remove(page);
		}
	}
	
	public void setBoardAlpha(float value)
	{
		this.multiDrawingBoard.setSeekBar(value);
	}
	
	/**
	 * In the two double-page modes the left page index is used, falling back to the right index
	 * when the left one is -1; in every other mode CurrentSlice is used.
	 */
	public void openDrawingBoard(Context context)
	{
		DebugMessage.functionLog(DEV, "openDrawingBoard");
		int currentPage;
		if (Config.initialPlayMode == GlobalSetting.PlayMode.doublePage || Config.initialPlayMode == GlobalSetting.PlayMode.doublePageExam)
		{
			if (Main.controller.SheetLeftPageIndex == -1)
			{
				currentPage = Main.controller.SheetRightPageIndex;
			}
			else
			{
				currentPage = Main.controller.SheetLeftPageIndex;
			}
		}
		else
		{
			currentPage = Main.controller.CurrentSlice;
		}
		FrameDrawingData targetData = this.getDrawingData(currentPage);
		this.multiDrawingBoard.setPageNumber(currentPage);
		// With no stored data the board keeps its current collection, which closeDrawingBoard left
		// cleared.
		if (targetData != null)
		{
			this.multiDrawingBoard.setNoteCollection(targetData.getUserCreateObjectCollection(context));
		}
		this.multiDrawingBoard.setVisibility(View.VISIBLE);
		Main.controller.buttonController.multiDrawImageControl();
	}
	
	public void closeDrawingBoard()
	{
		// Returning early while the board is hidden stops a second close from saving the already
		// cleared board over the page's snapshot.
		if (this.multiDrawingBoard.getVisibility() != View.VISIBLE)
		{
			return;
		}
		DebugMessage.functionLog(DEV, "closeDrawingBoard");
		// The snapshot is taken before clearNoteCollection, and it stores the board's layout size
		// so the notes can be rescaled when they are rebuilt.
		this.addDrawingData(this.multiDrawingBoard.getPageNumber(), new FrameDrawingData(
				this.multiDrawingBoard.getNoteCollection(),
				this.multiDrawingBoard.getLayoutParams().width,
				this.multiDrawingBoard.getLayoutParams().height));
		this.multiDrawingBoard.clearNoteCollection();
		this.multiDrawingBoard.setVisibility(View.GONE);
		Utility.clearBookTouchState();
		Main.controller.buttonController.multiDrawingButton.changeToUnPressedImage();
		Main.controller.buttonController.multiDrawImageControl();
	}
}
