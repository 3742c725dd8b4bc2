/*
 * Creates and versions the SQLite database that holds the eBookCate, Books and Notes tables; the
 * name argument is the database file name. onCreate builds the three tables. When the stored
 * version is older than DBVersion, onUpgrade drops all three and rebuilds them, which discards
 * every row, and reBuildTable does the same on request. Column order in these statements is what
 * the cursor readers in the other classes index by position.
 */
package jalsanor.hamastars.ebook.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SellingDataOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the next open run onUpgrade and wipe all three tables. onDowngrade
     * is not overridden, so opening a database with a higher stored version fails under
     * SQLiteOpenHelper's default handling.
     */
    private static final int DBVersion = 15;
    
	private String eBookTableName = "Books";
	private String eBookCategoryTableName = "eBookCate";
	private String noteTableName = "Notes";

    public SellingDataOpenHelper(final Context context, final String name) {
        super(context, name, null, DBVersion);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
    	String categoryCreate = "CREATE TABLE IF NOT EXISTS ";
        categoryCreate += eBookCategoryTableName;
        // CategoryID and ParentID are declared TEXT, although SellingCategoryData holds them as
        // ints.
        categoryCreate += " (_ID INTEGER PRIMARY KEY AUTOINCREMENT, CategoryID TEXT, Name TEXT, Cover TEXT, ModifyDate TEXT, CateType TEXT," +
                "Sequence INTEGER, NeedLogin TEXT, Url TEXT, DepCode TEXT, CateMode TEXT, ParentID TEXT, RootCateID INTEGER, foldName TEXT, " +
                "showName TEXT, visible TEXT, Account TEXT);";
        db.execSQL(categoryCreate);

        String createSQL = "CREATE TABLE IF NOT EXISTS ";
        createSQL += eBookTableName;
        // The order fixes the positions SellingBookData(Cursor) reads: _ID at 0 through Version at
        // 22, 23 columns in all.
        createSQL += " (_ID INTEGER PRIMARY KEY AUTOINCREMENT, BookID INTEGER, BookNetID TEXT, CategoryID TEXT, " +
                "CategoryType TEXT, BookName TEXT, Cover TEXT, ModifyDate TEXT, Sort INTEGER, Author TEXT, Outline TEXT, " +
                "Intro TEXT, FilePath TEXT, FileSize TEXT, Owners TEXT, RoomName TEXT, AttachName TEXT, IsBookMark TEXT, " +
                "isDownloaded TEXT, IsDeletedOnServer TEXT, ReadPage TEXT, ExpiredDate TEXT, Version TEXT);";
        db.execSQL(createSQL);

        String noteCreate = "CREATE TABLE IF NOT EXISTS ";
        noteCreate += noteTableName;
        // NoteID, BookID, SavedTime and SavedName sit at positions 1 to 4, which NoteDataOperator
        // reads by index.
        noteCreate += " (_ID INTEGER PRIMARY KEY AUTOINCREMENT, NoteID TEXT, BookID INTEGER, SavedTime TEXT, " +
                "SavedName TEXT);";
        db.execSQL(noteCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + eBookCategoryTableName);
        db.execSQL("DROP TABLE IF EXISTS " + eBookTableName);
        db.execSQL("DROP TABLE IF EXISTS " + noteTableName);
        
        onCreate(db);
    }
    
    /**
     * Uses the handle the caller passes in and neither opens nor closes it. The tables are
     * recreated empty.
     */
    public void reBuildTable(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS " + eBookCategoryTableName);
        db.execSQL("DROP TABLE IF EXISTS " + eBookTableName);
        db.execSQL("DROP TABLE IF EXISTS " + noteTableName);

        onCreate(db);
    }
}
