/*
 * Creates and manages a SQLite database that holds an FTS3 full-text table named by
 * EPubGlobalValue.bookTableName, with a file path column and a line column. onCreate and rebuild
 * create the table only when that name is not empty, and onUpgrade drops and recreates it, losing
 * its rows.
 */
package jalsanor.hamastars.ebook.EPubReader.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;

public class EPubDatabaseOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "EPubDB";
	private static final int DATABASE_VERSION = 1;

	// Table Columns names
	public String columnFilePath = "FilePath";
	public String columnLine = "Line";

	public EPubDatabaseOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		String CREATE_CONTACTS_TABLE = "";

		if (!EPubGlobalValue.bookTableName.equals("")) {
			CREATE_CONTACTS_TABLE = "CREATE VIRTUAL TABLE IF NOT EXISTS "
					+ EPubGlobalValue.bookTableName + " USING fts3("
					+ columnFilePath + " TEXT, " + columnLine + " TEXT)";
			db.execSQL(CREATE_CONTACTS_TABLE);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		if (!EPubGlobalValue.bookTableName.equals("")) {
			// Drop older table if existed
			db.execSQL("DROP TABLE IF EXISTS " + EPubGlobalValue.bookTableName);
			// Create tables again
			onCreate(db);
		}

	}
	
	/**
	 * rebuild calls onCreate directly so the current book's table can be added to an existing
	 * database, which SQLiteOpenHelper otherwise does only when the database is first created.
	 */
	public void rebuild (){
		onCreate(this.getWritableDatabase());
	}

}
