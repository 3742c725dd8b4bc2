/*
 * Creates and versions the SQLite database that holds queued TinCan records. onCreate builds one
 * TinCan table with an autoincrement _ID and text Action and Content columns, and onUpgrade drops
 * that table when the version passed to the super constructor is raised.
 */
package jalsanor.hamastars.ebook.TinCan.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TinCanDataOpenHelper extends SQLiteOpenHelper {
	
	private final String
		TinCanTableName = "TinCan";
	
	private static final int DATABASEVERSION = 1;
	
	public TinCanDataOpenHelper(Context context, String dataBaseName) {
		super(context, dataBaseName, null, DATABASEVERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String createtb = "CREATE TABLE IF NOT EXISTS " +
						  TinCanTableName + 
						  " (_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
						  "Action" + " TEXT, " +
						  "Content" + " TEXT);";
		
		db.execSQL(createtb);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String
			dropTable = "DROP TABLE IF EXISTS " + TinCanTableName;
		
		db.execSQL(dropTable);
	}
}
