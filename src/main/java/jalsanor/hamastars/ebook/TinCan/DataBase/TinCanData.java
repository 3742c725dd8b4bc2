package jalsanor.hamastars.ebook.TinCan.DataBase;

import android.content.ContentValues;

/**
 * One row of the "TinCan" queue table: an xAPI statement that could not be sent, as its action
 * name and JSON content. _ID is the row id (0 for a row not yet stored).
 */
public class TinCanData {
	private int _ID;
	private String Action;
	private String Content;

	public TinCanData(int _ID, String action, String content) {
		this._ID = _ID;
		this.Action = action;
		this.Content = content;
	}

	public TinCanData(String action, String content) {
		this(0, action, content);
	}

	public String getAction() {
		return Action;
	}

	/** The stored columns; _ID is left to the table's autoincrement. */
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("Action", Action);
		contentValues.put("Content", Content);
		return contentValues;
	}
}
