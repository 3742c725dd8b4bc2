/*
 * Holds one note row for the Notes table. The constructor and both setters replace every single
 * quote in the text fields with a double quote. toContentValues maps the fields to the Notes
 * column names for inserts and updates, and outValues writes each field to the debug log.
 */
package jalsanor.hamastars.ebook.database;

import android.content.ContentValues;

import jalsanor.hamastars.ebook.utility.DebugMessage;

public class NoteData {

	private String TAG = "NoteData";

	private String noteID;
	private int bookID;
	private String savedTime;
	private String savedName;
	
	public NoteData(String noteID, int bookID, String savedTime, String savedName)
	{
		// Turns "it's" into "it"s". Because replace is called on each String argument, a null
		// noteID, savedTime or savedName throws NullPointerException here.
		this.noteID = noteID.replace("'", "\"");
		this.bookID = bookID;
		this.savedTime = savedTime.replace("'", "\"");
		this.savedName = savedName.replace("'", "\"");
	}
	
	public String getNoteID() {
		return noteID;
	}

	public int getBookID() {
		return bookID;
	}

	public String getSavedTime() {
		return savedTime;
	}
	
	public void setSavedTime(String savedTime) {
		this.savedTime = savedTime.replace("'", "\"");
	}

	public String getSavedName() {
		return savedName;
	}
	
	public void setSavedName(String savedName) {
		this.savedName = savedName.replace("'", "\"");
	}
	
	/**
	 * The keys match the Notes columns that SellingDataOpenHelper creates. _ID is left out, so
	 * SQLite assigns it on insert.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		
		cv.put("NoteID", noteID);
		cv.put("BookID", bookID);
		cv.put("SavedTime", savedTime);
		cv.put("SavedName", savedName);
 
		return cv;
	}
    
    public void outValues()
    {
    	DebugMessage.functionLog(TAG, "outValues");
    	DebugMessage.informationLog(TAG, "outValues", "NoteID: " + noteID);
    	DebugMessage.informationLog(TAG, "outValues", "BookID: " + bookID);
    	DebugMessage.informationLog(TAG, "outValues", "SavedTime: " + savedTime);
    	DebugMessage.informationLog(TAG, "outValues", "SavedName: " + savedName);
    }
}
