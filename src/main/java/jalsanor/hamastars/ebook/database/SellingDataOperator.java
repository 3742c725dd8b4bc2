/*
 * Reads and writes rows of two SQLite tables, Books and eBookCate, through static methods grouped
 * in the nested Books and Category classes. Each method that touches the database opens it from
 * the SellingDataOpenHelper passed in, runs one query or one transaction, and closes the cursor
 * and database before returning. Lookups build SellingBookData or SellingCategoryData from fixed
 * cursor column positions, and single-row lookups return the first match or null. Write methods
 * wrap their statement in a transaction that is marked successful only when the statement does not
 * throw; exceptions are logged rather than rethrown. The insert methods first look the key up and
 * return without writing when a row already exists.
 */
package jalsanor.hamastars.ebook.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * Holds no per-instance state; every method is static and takes the helper as an argument, so each
 * call works on whatever database that helper opens.
 */
public class SellingDataOperator {
	/**
	 * Log tag used for the DebugMessage lines in getBook, insert and getCategory; most other
	 * methods log with Log.d under BOOKS_TAG or CATEGORY_TAG.
	 */
	private static final String OPERATOR_TAG = "SellingDataOperator";
	
	/**
	 * Static access to the Books table: comparisons against the stored row, lookups by ID, path,
	 * category or room, and insert, update, delete and truncate.
	 */
	public static class Books{
		private static final String BOOKS_TABLE_NAME = "Books";
		private static final String BOOKS_TAG = "Books";
		
		/**
		 * Loads the stored row with the same BookID and compares it field by field, returning
		 * false at the first difference and logging which field differed. Text fields are compared
		 * with equalsIgnoreCase, so "Title" and "TITLE" count as equal; CategoryID, Sort and
		 * IsBookMark are compared with !=. BookNetID, CategoryType, fileSize, Owners,
		 * isDownloaded, IsDeletedOnServer, ReadPage, ExpiredDate and Version are not checked, so a
		 * change only in those still returns true. A missing row returns false.
		 */
		public static boolean isEqualsExist(SellingDataOpenHelper helper, SellingBookData itemData){
			SellingBookData existData = getBookByBookID(helper, itemData.getBookID());
			
			if(existData == null){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsExist false -> existData is null");
				return false;
			}
			if(existData.getCategoryID() != itemData.getCategoryID()){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsExist false -> CategoryID not equal");
			    return false;
			}
			if(!existData.getBookName().equalsIgnoreCase(itemData.getBookName())){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsExist false -> BookName not equal");
				return false;
			}
			if(!existData.getCover().equalsIgnoreCase(itemData.getCover())){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsExist false -> Cover not equal");
				return false;
			}
			if(existData.getSort() != itemData.getSort()){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsExist false -> Sort not equal");
				return false;
			}
			if(!existData.getModifyDate().equalsIgnoreCase(itemData.getModifyDate())){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsExist false -> ModifyDate not equal");
				return false;
			}
			if(!existData.getAuthor().equalsIgnoreCase(itemData.getAuthor())){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsExist false -> Author not equal");
				return false;
			}
			if(!existData.getOutline().equalsIgnoreCase(itemData.getOutline())){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsExist false -> Outline not equal");
				return false;
			}
			if(!existData.getIntro().equalsIgnoreCase(itemData.getIntro())){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsExist false -> Intro not equal");
				return false;
			}
			if(!existData.getFilePath().equalsIgnoreCase(itemData.getFilePath())){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsExist false -> FilePath not equal");
				return false;
			}
			if(!existData.getRoomName().equalsIgnoreCase(itemData.getRoomName())){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsExist false -> RoomName not equal");
				return false;
			}
			if(!existData.getAttachName().equalsIgnoreCase(itemData.getAttachName())){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsExist false -> AttachName not equal");
				return false;
			}
			if(existData.getIsBookMark() != itemData.getIsBookMark()){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsExist false -> IsBookMark not equal");
				return false;
			}
			
			
			return true;
			
		}
		/**
		 * Same row lookup and early-return pattern as isEqualsExist, but it checks CategoryType
		 * instead of CategoryID and stops after Intro, so FilePath, RoomName, AttachName and
		 * IsBookMark differences do not make it return false. Its log lines reuse the
		 * isEqualsExist label, so the log alone does not show which of the two methods ran.
		 */
		public static boolean isEqualsExistForTeachingCloud(SellingDataOpenHelper helper, SellingBookData itemData){
			SellingBookData existData = getBookByBookID(helper, itemData.getBookID());
			
			if(existData == null){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsExist false -> existData is null");
				return false;
			}
			if(existData.getCategoryType() != itemData.getCategoryType()){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsExist false -> CategoryType not equal");
			    return false;
			}
			if(!existData.getBookName().equalsIgnoreCase(itemData.getBookName())){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsExist false -> BookName not equal");
				return false;
			}
			if(!existData.getCover().equalsIgnoreCase(itemData.getCover())){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsExist false -> Cover not equal");
				return false;
			}
			if(existData.getSort() != itemData.getSort()){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsExist false -> Sort not equal");
				return false;
			}
			if(!existData.getModifyDate().equalsIgnoreCase(itemData.getModifyDate())){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsExist false -> ModifyDate not equal");
				return false;
			}
			if(!existData.getAuthor().equalsIgnoreCase(itemData.getAuthor())){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsExist false -> Author not equal");
				return false;
			}
			if(!existData.getOutline().equalsIgnoreCase(itemData.getOutline())){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsExist false -> Outline not equal");
				return false;
			}
			if(!existData.getIntro().equalsIgnoreCase(itemData.getIntro())){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsExist false -> Intro not equal");
				return false;
			}
			
			return true;
			
		}
		/**
		 * Compares only Sort against the stored row with the same BookID, so a change in any other
		 * field still returns true; a missing row returns false.
		 */
		public static boolean isEqualsOnSort(SellingDataOpenHelper helper, SellingBookData itemData){
			SellingBookData existData = getBookByBookID(helper, itemData.getBookID());
			
			if(existData == null){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsOnSort false -> existData is null");
				return false;
			}
			if(existData.getSort() != itemData.getSort()){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.isEqualsOnSort false -> Sort not equal");
				return false;
			}
			
			return true;
			
		}
		
		/**
		 * The ID is spliced into the text in single quotes, and getBook then swaps those for
		 * double quotes; for bookID 42 the statement run is SELECT * FROM Books WHERE BookID =
		 * "42".
		 */
		public static SellingBookData getBookByBookID(SellingDataOpenHelper helper, int bookID) {
        	String sql = "SELECT * FROM " + BOOKS_TABLE_NAME + " WHERE BookID = '" + bookID + "'";
			
			return getBook(helper, sql, null);
		}
		/**
		 * Uses a bound parameter instead of splicing the value. String.valueOf on a null String
		 * returns the text "null", so a null ID searches for that literal text rather than passing
		 * a null argument.
		 */
		public static SellingBookData getBookByBookNetID(SellingDataOpenHelper helper, String bookNetID) {
        	String sql = "SELECT * FROM " + BOOKS_TABLE_NAME + " WHERE BookNetID = ?";
			
			return getBook(helper, sql, new String[]{String.valueOf(bookNetID)});
		}
		/**
		 * Exact match on FilePath through a bound parameter; the SQL text contains no quotes, so
		 * getBook's quote swap leaves it unchanged.
		 */
		public static SellingBookData getBookByBookFilePath(SellingDataOpenHelper helper, String filePath) {
        	String sql = "SELECT * FROM " + BOOKS_TABLE_NAME + " WHERE FilePath = ?";
			
			return getBook(helper, sql, new String[]{String.valueOf(filePath)});
		}
		/**
		 * Substring match: the name is wrapped in % on both sides, so "ch1.pdf" matches any
		 * FilePath containing it, such as ".../books/ch1.pdf". Any % or _ inside fileName also
		 * acts as a LIKE wildcard. Only the first matching row is returned when several paths
		 * contain the name.
		 */
		public static SellingBookData getBookByBookFileName(SellingDataOpenHelper helper, String fileName) {
        	String sql = "SELECT * FROM " + BOOKS_TABLE_NAME + " WHERE FilePath like ?";
			
			return getBook(helper, sql, new String[]{"%" + fileName + "%"});
		}
		/**
		 * Returns every book ordered by Sort ascending; an empty table gives an empty list,
		 * because moveToFirst on an empty cursor leaves isAfterLast true and the loop never runs.
		 */
		public static ArrayList<SellingBookData> lookupData(SellingDataOpenHelper helper){
        	ArrayList<SellingBookData> books = new ArrayList<SellingBookData>();
        	
        	SQLiteDatabase db = helper.getWritableDatabase();
    		final String SELECT_SQL = "SELECT * FROM " + BOOKS_TABLE_NAME + " ORDER BY Sort ASC";
    		Cursor cur = db.rawQuery(SELECT_SQL, null);
    		cur.moveToFirst();
    		while (!cur.isAfterLast()) {
    			books.add(newBookData(cur));
    			cur.moveToNext();
    		}
    		cur.close();
    		db.close();
    		
    		return books;
		}
		
		/**
		 * sortOrder picks the Sort direction and isAsc picks the ModifyDate direction used to
		 * order rows with equal Sort. For example, sortOrder false and isAsc true gives " ORDER BY
		 * Sort DESC, ModifyDate ASC".
		 */
		public static ArrayList<SellingBookData> lookupData(SellingDataOpenHelper helper, int categoryID, boolean sortOrder, boolean isAsc){
        	ArrayList<SellingBookData> books = new ArrayList<SellingBookData>();
        	
        	String orderByClause = "";
        	if(sortOrder){
        		orderByClause = " ORDER BY Sort ASC";
        	}else{
        		orderByClause = " ORDER BY Sort DESC";
        	}
        	if(isAsc){
        		orderByClause += ", ModifyDate ASC";
        	}else{
        		orderByClause += ", ModifyDate DESC";
        	}
        	
        	SQLiteDatabase db = helper.getWritableDatabase();
        	// The category ID is spliced in single quotes; unlike getBook, this path does not swap
        	// them for double quotes.
        	String tempStr = "SELECT * FROM " + BOOKS_TABLE_NAME + " WHERE CategoryID = " + "'" + categoryID + "'";
    		final String SELECT_SQL = tempStr + orderByClause;
    		Cursor cur = db.rawQuery(SELECT_SQL, null);
    		cur.moveToFirst();
    		while (!cur.isAfterLast()) {
    			books.add(newBookData(cur));
    			cur.moveToNext();
    		}
    		cur.close();
    		db.close();
    		
    		return books;
		}
		
		/**
		 * Same filter as the three-argument overload but with a fixed Sort ASC order and no
		 * ModifyDate order; the shared lookUpData loop reads the rows.
		 */
		public static ArrayList<SellingBookData> lookupData(SellingDataOpenHelper helper, int categoryID){
        	String sql = "SELECT * FROM " + BOOKS_TABLE_NAME + " WHERE CategoryID = " + "'" + categoryID + "' ORDER BY Sort ASC";
        	
    		return lookUpData(helper, sql, null);
        }
		
		/**
		 * Filters on CategoryType through a bound parameter; as in getBookByBookNetID, a null
		 * argument becomes the text "null".
		 */
		public static ArrayList<SellingBookData> lookupDataByCategoryType(SellingDataOpenHelper helper, String categoryType){
        	String sql = "SELECT * FROM " + BOOKS_TABLE_NAME + " WHERE CategoryType = ? ORDER BY Sort ASC";
        	
    		return lookUpData(helper, sql, new String[]{String.valueOf(categoryType)});
        }
		
		/**
		 * Filters on RoomName through a bound parameter and orders by Sort ascending.
		 */
		public static ArrayList<SellingBookData> lookupDataByRoomName(SellingDataOpenHelper helper, String roomName){
        	String sql = "SELECT * FROM " + BOOKS_TABLE_NAME + " WHERE RoomName = ? ORDER BY Sort ASC";
        	
    		return lookUpData(helper, sql, new String[]{String.valueOf(roomName)});
        }
		
		/**
		 * Shared read loop for the filtered lookups: it runs the statement with its bound args,
		 * maps every row through newBookData, then closes the cursor and the database. It does not
		 * rewrite quotes, so callers' SQL runs exactly as built.
		 */
		private static ArrayList<SellingBookData> lookUpData(SellingDataOpenHelper helper, String sql, String[] args){
			ArrayList<SellingBookData> books = new ArrayList<SellingBookData>();
			
			SQLiteDatabase db = helper.getWritableDatabase();
    		Cursor cur = db.rawQuery(sql, args);
    		cur.moveToFirst();
    		while (!cur.isAfterLast()) {
    			books.add(newBookData(cur));
    			cur.moveToNext();
    		}
    		cur.close();
    		db.close();
    		
    		return books;
		}
		
		/**
		 * Single-row query shared by the getBookBy methods. It returns null when nothing matches
		 * and only the first row when several match; the row count is logged either way.
		 */
		private static SellingBookData getBook(SellingDataOpenHelper helper, String sql, String[] args){
			
			SellingBookData bookData = null;
    		// Replaces every single quote in the SQL text, including the quotes around spliced
    		// IDs, with a double quote; bound args in args are not touched.
    		sql = sql.replace("'", "\"");
    		SQLiteDatabase db = helper.getWritableDatabase();
    		Cursor cur = db.rawQuery(sql, args);
    		// The cursor and database are closed only inside this branch, and when the cursor is
    		// null the method returns null.
    		if(cur != null){
    			cur.moveToFirst();
    			DebugMessage.informationLog(OPERATOR_TAG, "getBook", "資料數: " + cur.getCount() );
    			
    			if (!cur.isAfterLast()) {
    				bookData = newBookData(cur);
        		}
    			cur.close();
    			db.close();
    		}
    		
    		return bookData;
			
		}
		
		/**
		 * Maps a row by column position, not name: index 0 is never read, positions 1, 3 and 8 are
		 * read as ints, and all others as strings. Index 17 goes through Boolean.parseBoolean, so
		 * only "true" in any letter case gives true, and null or any other text gives false. The
		 * cursor must already be positioned on a row, and reordering the table's columns would
		 * shift every field.
		 */
		private static SellingBookData newBookData(Cursor cur){
			SellingBookData bookData = new SellingBookData(cur.getInt(1), 
					cur.getString(2), 
					cur.getInt(3), 
					cur.getString(4), 
					cur.getString(5), 
					cur.getString(6), 
					cur.getString(7), 
					cur.getInt(8), 
					cur.getString(9), 
					cur.getString(10), 
					cur.getString(11), 
					cur.getString(12), 
					cur.getString(13), 
					cur.getString(14), 
					cur.getString(15),
					cur.getString(16),
					Boolean.parseBoolean(cur.getString(17)),
					cur.getString(18),
					cur.getString(19),
					cur.getString(20),
					cur.getString(21),
					cur.getString(22));
			
	        return bookData;
		}
		
		/**
		 * Writes the book only when no row with its BookID exists; otherwise it returns silently
		 * and the stored row stays unchanged. The existence check and the insert run on separate
		 * database opens. No result is returned, so callers cannot tell a skip, a success or a
		 * logged failure apart.
		 */
		public static void insert(SellingDataOpenHelper helper, SellingBookData  itemData){
			
			// 書本資料已存在則不寫入
        	SellingBookData existData = getBookByBookID(helper, itemData.getBookID());
        	if (existData != null){
        		return;
        	}
			
    		// 寫入系統
        	SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try{
				// insertOrThrow raises SQLException on failure; the catch below logs it, and
				// because setTransactionSuccessful is then skipped, endTransaction rolls the
				// insert back.
				db.insertOrThrow(BOOKS_TABLE_NAME, null, itemData.toContentValues());
				db.setTransactionSuccessful();
			}catch(SQLException e){
				DebugMessage.errorLog(OPERATOR_TAG, "insert", "SQLException: " + e.toString());
			}finally{
				db.endTransaction();
				db.close();
			}
		}
		
		/**
		 * Overwrites all 22 listed columns of the row whose BookID matches, including BookID
		 * itself. IsBookMark is stored as the text from Boolean.toString, which newBookData parses
		 * back with Boolean.parseBoolean. When no row matches, nothing is written and no row is
		 * created; exceptions are logged and not rethrown.
		 */
		public static void update(SellingDataOpenHelper helper, SellingBookData  itemData){
			Log.d(BOOKS_TAG, "SellingDataOperator.Books.update starting -> BookID is " + itemData.getBookID());
        	SQLiteDatabase db = helper.getWritableDatabase();
        	
        	ContentValues values = new ContentValues();
			values.put("BookID", itemData.getBookID());
			values.put("BookNetID", itemData.getBookNetID());
			values.put("CategoryID", itemData.getCategoryID());
			values.put("CategoryType", itemData.getCategoryType());
			values.put("BookName", itemData.getBookName());
			values.put("Cover", itemData.getCover());
			values.put("ModifyDate", itemData.getModifyDate());
			values.put("Sort", itemData.getSort());
			values.put("Author", itemData.getAuthor());
			values.put("Outline", itemData.getOutline());
			values.put("Intro", itemData.getIntro());
			values.put("FilePath", itemData.getFilePath());
			values.put("fileSize", itemData.getFileSize());
			values.put("Owners", itemData.getOwners());
			values.put("RoomName", itemData.getRoomName());
			values.put("AttachName", itemData.getAttachName());
			values.put("IsBookMark", Boolean.toString(itemData.getIsBookMark()));
			values.put("isDownloaded", itemData.getIsDownloaded());
			values.put("IsDeletedOnServer", itemData.isDeletedOnServer());
			values.put("ReadPage", itemData.getReadPage());
			values.put("ExpiredDate", itemData.getExpiredDate());
			values.put("Version", itemData.getVersion());
			
			db.beginTransaction();
			try{
				// The where clause splices the numeric ID without quotes and passes no where args;
				// db.update returns the affected row count, which is not used here.
				db.update(BOOKS_TABLE_NAME, values, "BookID = " + itemData.getBookID(), null);
				db.setTransactionSuccessful();
			}catch(Exception e){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.update Exception occur -> " + e.getMessage());
			}finally{
				db.endTransaction();
				db.close();
			}
		}
		
		/**
		 * Changes only Sort, plus BookID with its own value, for the row with the item's BookID,
		 * leaving every other column as stored.
		 */
		public static void updateSort(SellingDataOpenHelper helper, SellingBookData  itemData){
			Log.d(BOOKS_TAG, "SellingDataOperator.Books.updateSort starting -> BookID is " + itemData.getBookID());
        	SQLiteDatabase db = helper.getWritableDatabase();
        	
        	ContentValues values = new ContentValues();
			values.put("BookID", itemData.getBookID());
			values.put("Sort", itemData.getSort());
			
			db.beginTransaction();
			try{
				db.update(BOOKS_TABLE_NAME, values, "BookID = " + itemData.getBookID(), null);
				db.setTransactionSuccessful();
			}catch(Exception e){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.updateSort Exception occur -> " + e.getMessage());
			}finally{
				db.endTransaction();
				db.close();
			}
		}
		
		/**
		 * Returns true whenever the delete statement does not throw, including when no row had
		 * that BookID. On an exception it returns false, and the finally block still ends the
		 * transaction without commit and closes the database before the method exits.
		 */
		public static boolean delete(SellingDataOpenHelper helper, int bookID){
			Log.d(BOOKS_TAG, "SellingDataOperator.Books.delete starting -> BookID is " + bookID);
        	SQLiteDatabase db = helper.getWritableDatabase();
        	
        	db.beginTransaction();
			try{
				db.delete(BOOKS_TABLE_NAME, "BookID = " + bookID, null);
				db.setTransactionSuccessful();
			}catch(Exception e){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.delete Exception occur -> " + e.getMessage());
				return false;
			}finally{
				db.endTransaction();
				db.close();
			}
			
			return true;
		}
		
		/**
		 * Passing a null where clause to delete removes every row in the Books table; the table
		 * itself remains. It returns false only when an exception is thrown.
		 */
		public static boolean truncate(SellingDataOpenHelper helper){
			Log.d(BOOKS_TAG, "SellingDataOperator.Books.truncate starting");
			SQLiteDatabase db = helper.getWritableDatabase();
			
			db.beginTransaction();
			try{
				db.delete(BOOKS_TABLE_NAME, null, null);
				db.setTransactionSuccessful();
			}catch(Exception e){
				Log.d(BOOKS_TAG, "SellingDataOperator.Books.truncate Exception occur -> " + e.getMessage());
				return false;
			}finally{
				db.endTransaction();
				db.close();
			}
			
			return true;
		}
	}
	
	/*書籍類別*/
	public static class Category{
		/**
		 * Table holding categories; the getCategoryBy methods, deleteCategory, truncate and the
		 * hub listings all read or write it.
		 */
		private static final String EBOOKCATEGORY_TABLE_NAME = "eBookCate";
		private static final String CATEGORY_TAG = "Category";
		
		/**
		 * Runs caller-built SQL as given, without bound args and without the quote swap that
		 * getCategory applies, then maps every row into a category and logs the statement and the
		 * resulting list size.
		 */
		public static ArrayList<SellingCategoryData> lookupData(SellingDataOpenHelper helper, String sql){
			ArrayList<SellingCategoryData> books = new ArrayList<SellingCategoryData>();
			
			Log.i("DataOperator", sql);
			SQLiteDatabase db = helper.getWritableDatabase();
    		Cursor cur = db.rawQuery(sql, null);
    		cur.moveToFirst();
    		while (!cur.isAfterLast()) {
    			// Maps columns 1 to 16 by position, skipping index 0; positions 1, 6, 11 and 12
    			// are read as ints and the rest as strings, in the same order that getCategory
    			// uses.
    			SellingCategoryData category = new SellingCategoryData(cur.getInt(1),
  					cur.getString(2), cur.getString(3), cur.getString(4), cur.getString(5),
  					cur.getInt(6), cur.getString(7), cur.getString(8), cur.getString(9), cur.getString(10), 
  					cur.getInt(11), cur.getInt(12), cur.getString(13), cur.getString(14), 
  					cur.getString(15), cur.getString(16));
    			
    			books.add(category);
    			cur.moveToNext();
    		}
    		Log.i("DataOperator", "Collection size:" + books.size());
    		cur.close();
    		db.close();
    		return books;
		}
	
		/**
		 * Deletes every row of eBookCate with a null where clause; returns false only when an
		 * exception is thrown.
		 */
		public static boolean truncate(SellingDataOpenHelper helper){
			Log.d(CATEGORY_TAG, "SellingDataOperator.Category.truncate starting");
			SQLiteDatabase db = helper.getWritableDatabase();
			
			db.beginTransaction();
			try{
				db.delete(EBOOKCATEGORY_TABLE_NAME, null, null);
				db.setTransactionSuccessful();
			}catch(Exception e){
				Log.d(CATEGORY_TAG, "SellingDataOperator.Category.truncate Exception occur -> " + e.getMessage());
				return false;
			}finally{
				db.endTransaction();
				db.close();
			}
			
			return true;
		}
		
		/**
		 * With onlySelfDelete true, deletes every row whose foldName matches. With it false, rows
		 * where CategoryID equals RootCateID are kept, so only the non-root rows for that folder
		 * are removed. Returns true unless an exception is thrown, even when nothing matched.
		 */
		public static boolean deleteCategory(SellingDataOpenHelper helper, String folderName, boolean onlySelfDelete){
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try{
				if(onlySelfDelete)
					db.delete(EBOOKCATEGORY_TABLE_NAME, "foldName = ?", new String[]{String.valueOf(folderName)});
				else
					db.delete(EBOOKCATEGORY_TABLE_NAME, "CategoryID != RootCateID and foldName = ?", new String[]{String.valueOf(folderName)});
				db.setTransactionSuccessful();
			}catch(Exception e){
				Log.d(CATEGORY_TAG, "SellingDataOperator.Category.delete Exception occur -> " + e.getMessage());
				return false;
			}finally{
				db.endTransaction();
				db.close();
			}
			
			return true;
		}
		
		/**
		 * Skips the write when a category with the same CategoryID is already stored, so an
		 * existing row is never replaced by this method; updateCategory changes existing rows.
		 * Insert failures are logged and rolled back without being reported to the caller.
		 */
		public static void insertEBookCate(SellingDataOpenHelper helper, SellingCategoryData  itemData){
			//先判斷目錄資料是否已存在
			if(isExistCategory(helper, itemData.getCategoryID()) == true){
				Log.d(CATEGORY_TAG, "SellingDataOperator.eBookCate.insert -> Category data already exist.");
				return;
			}
			
			Log.d(CATEGORY_TAG, "SellingDataOperator.eBookCate.insert starting -> CategoryID is " + itemData.getCategoryID() + " Name:" + itemData.getName());
        	SQLiteDatabase db = helper.getWritableDatabase();
        	
			db.beginTransaction();
			try{
				db.insertOrThrow(EBOOKCATEGORY_TABLE_NAME, null, itemData.toContentValues());
				db.setTransactionSuccessful();
			}catch(SQLException e){
				Log.d(CATEGORY_TAG, "SellingDataOperator.eBookCate.insert SQLException occur -> " + e.getMessage());
			}finally{
				db.endTransaction();
				db.close();
			}
		}
	
		/**
		 * True when getCategoryByCategoryID finds a row; this opens and closes its own database
		 * connection before the caller's write opens another.
		 */
		public static boolean isExistCategory(SellingDataOpenHelper helper, int categoryID){
			
			SellingCategoryData existData = getCategoryByCategoryID(helper, categoryID);
			if (existData == null){			
				return false;
			}else{
				return true;
			}
			
		}
		/**
		 * Returns true when no stored row has the item's CategoryID, unlike the Books comparisons,
		 * which return false for a missing row. Otherwise it compares fields in order and returns
		 * false at the first difference, logging both values.
		 */
		public static boolean isCategoryEqual(SellingDataOpenHelper helper, SellingCategoryData itemData){
			SellingCategoryData existData = getCategoryByCategoryID(helper, itemData.getCategoryID());
			
			if(existData == null){
				Log.d(CATEGORY_TAG, "SellingDataOperator.Category.isEqualsExist false -> existData is null");
				return true;
			}
			// Each optional text field is compared, ignoring case, only when both sides are
			// non-null; a null on either side skips that field, so null versus "abc" counts as
			// equal.
			if(existData.getShowName() != null && itemData.getShowName() != null){
				if(!existData.getShowName().equalsIgnoreCase(itemData.getShowName())){
					Log.i("DataOperator", "existData:"+existData.getShowName() + " categoryData:"+itemData.getShowName());
					Log.d(CATEGORY_TAG, "SellingDataOperator.Category.isEqualsExist false -> showName not equal");
				    return false;
				}
			}
			if(existData.getCover() != null && itemData.getCover() != null){
				if(!existData.getCover().equalsIgnoreCase(itemData.getCover())){
					Log.i("DataOperator", "existData:"+existData.getCover() + " categoryData:"+itemData.getCover());
					Log.d(CATEGORY_TAG, "SellingDataOperator.Category.isEqualsExist false -> Cover not equal");
					return false;
				}
			}
			if(existData.getModifyDate() != null && itemData.getModifyDate() != null){
				if(!existData.getModifyDate().equalsIgnoreCase(itemData.getModifyDate())){
					Log.i("DataOperator", "existData:"+existData.getModifyDate() + " categoryData:"+itemData.getModifyDate());
					Log.d(CATEGORY_TAG, "SellingDataOperator.Category.isEqualsExist false -> ModifyDate not equal");
					return false;
				}
			}
			if(existData.getCateType()!= null && itemData.getCateType() != null){
				if(!existData.getCateType().equalsIgnoreCase(itemData.getCateType())){
					Log.i("DataOperator", "existData:"+existData.getCateType() + " categoryData:"+itemData.getCateType());
					Log.d(CATEGORY_TAG, "SellingDataOperator.Category.isEqualsExist false -> CateType not equal");
					return false;
				}
			}
			// Sequence, ParentID and RootCateID are compared with != and have no null handling.
			if(existData.getSequence() != itemData.getSequence()){
				Log.d(CATEGORY_TAG, "SellingDataOperator.Category.isEqualsExist false -> Sequence not equal");
				return false;
			}
			if(existData.getNeedLogin()!= null && itemData.getNeedLogin()!= null){
				if(!existData.getNeedLogin().equalsIgnoreCase(itemData.getNeedLogin())){
					Log.i("DataOperator", "existData:"+existData.getNeedLogin() + " categoryData:"+itemData.getNeedLogin());
					Log.d(CATEGORY_TAG, "SellingDataOperator.Category.isEqualsExist false -> NeedLogin not equal");
					return false;
				}
			}
			if(existData.getUrl() != null && itemData.getUrl()!= null){
				if(!existData.getUrl().equalsIgnoreCase(itemData.getUrl())){
					Log.i("DataOperator", "existData:"+existData.getUrl() + " categoryData:"+itemData.getUrl());
					Log.d(CATEGORY_TAG, "SellingDataOperator.Category.isEqualsExist false -> Url not equal");
					return false;
				}
			}
			if((existData.getDepCode() != null) && itemData.getDepCode()!= null){
				if(!existData.getDepCode().equalsIgnoreCase(itemData.getDepCode())){
					Log.i("DataOperator", "existData:"+existData.getDepCode() + " categoryData:"+itemData.getDepCode());
					Log.d(CATEGORY_TAG, "SellingDataOperator.Category.isEqualsExist false -> DepCode not equal");
					return false;
				}
			}
			if(existData.getCateMode() != null && itemData.getCateMode()!= null){
				if(!existData.getCateMode().equalsIgnoreCase(itemData.getCateMode())){
					Log.i("DataOperator", "existData:"+existData.getCateMode() + " categoryData:"+itemData.getCateMode());
					Log.d(CATEGORY_TAG, "SellingDataOperator.Category.isEqualsExist false -> CateMode not equal");
					return false;
				}
			}
			if(existData.getParentID() != itemData.getParentID()){
				Log.i("DataOperator", "existData:"+existData.getParentID() + " categoryData:"+itemData.getParentID());
				Log.d(CATEGORY_TAG, "SellingDataOperator.Category.isEqualsExist false -> ParentID not equal");
				return false;
			}
			if(existData.getRootCateID() != itemData.getRootCateID()){
				Log.i("DataOperator", "existData:"+existData.getRootCateID() + " categoryData:"+itemData.getRootCateID());
				Log.d(CATEGORY_TAG, "SellingDataOperator.Category.isEqualsExist false -> RootCateID not equal");
				return false;
			}
			// Visible and Account use case-sensitive equals with no null guard, unlike the text
			// fields above, so "y" and "Y" differ here.
			if(!existData.getVisible().equals(itemData.getVisible())){
				Log.i("DataOperator", "existData:"+existData.getVisible() + " categoryData:"+itemData.getVisible());
				Log.d(CATEGORY_TAG, "SellingDataOperator.Category.isEqualsExist false -> visible not equal");
				return false;
			}
			
			if(!existData.getAccount().equals(itemData.getAccount())){
				Log.i("DataOperator", "existData:"+existData.getAccount() + " categoryData:"+itemData.getAccount());
				Log.d(CATEGORY_TAG, "SellingDataOperator.Category.isEqualsExist false -> Account not equal");
				return false;
			}
			
			return true;
			
		}
		
		/**
		 * Looks up by Name with a bound parameter; when several categories share a name, only the
		 * first row returned by SQLite is used.
		 */
		public static SellingCategoryData getCategoryByCategoryName(SellingDataOpenHelper helper, String categoryName) {
        	String sql = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME + " WHERE Name = ?";

			return getCategory(helper, sql, new String[]{String.valueOf(categoryName)});
		}
		
		/**
		 * Looks up by CateType and returns only the first match, so it gives one category even
		 * when many share the type.
		 */
		public static SellingCategoryData getCategoryByCategoryType(SellingDataOpenHelper helper, String categoryType) {
        	String sql = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME + " WHERE CateType = ?";

			return getCategory(helper, sql, new String[]{String.valueOf(categoryType)});
		}
		
		/**
		 * Same quoting scheme as getBookByBookID: the ID is spliced in single quotes, and
		 * getCategory turns them into double quotes, giving CategoryID = "7" for ID 7.
		 */
		public static SellingCategoryData getCategoryByCategoryID(SellingDataOpenHelper helper, int categoryID) {
        	String sql = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME + " WHERE CategoryID = '" + categoryID + "'";
			
			return getCategory(helper, sql, null);
		}
		
		/**
		 * Looks up by the foldName column, the same column that deleteCategory filters on.
		 */
		public static SellingCategoryData getCategoryByCategoryFolderName(SellingDataOpenHelper helper, String folderName) {
        	String sql = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME + " WHERE foldName = ?";
			
			return getCategory(helper, sql, new String[]{String.valueOf(folderName)});
		}
		
		/**
		 * Both conditions use bound parameters, so only rows matching both Name and CateType
		 * qualify.
		 */
		public static SellingCategoryData getCategoryByCategoryNameAndCategoryType(SellingDataOpenHelper helper, String categoryName, String categoryType) {
        	String sql = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME + " WHERE Name = ? and " + "CateType = ?";

			return getCategory(helper, sql, new String[]{String.valueOf(categoryName), String.valueOf(categoryType)});
		}
		
		/**
		 * Mixes both styles: CateType is bound as a parameter while the ID is spliced in quotes,
		 * and getCategory's quote swap affects only the spliced ID.
		 */
		public static SellingCategoryData getCategoryByCategoryTypeAndCategoryID(SellingDataOpenHelper helper, String categoryType, int categoryID) {
        	String sql = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME + " WHERE CateType = ? and " + "CategoryID = '" + categoryID + "'";

			return getCategory(helper, sql, new String[]{String.valueOf(categoryType)});
		}
		
		/**
		 * Single-row category query: it swaps single quotes for double quotes in the SQL text,
		 * logs the statement and row count, and returns the first row or null. Unlike getBook,
		 * there is no null check on the cursor before use.
		 */
		private static SellingCategoryData getCategory(SellingDataOpenHelper helper, String sql, String[] args){
			
			sql = sql.replace("'", "\"");				
    		SQLiteDatabase db = helper.getWritableDatabase();
    		Cursor cur = db.rawQuery(sql, args);
    		cur.moveToFirst();
    		DebugMessage.informationLog(OPERATOR_TAG, "getCategory", "query: " + sql + "  資料數: " + cur.getCount());
    		
    		SellingCategoryData itemData = null;
    		if(!cur.isAfterLast()){
    			itemData = new SellingCategoryData(cur.getInt(1), cur.getString(2), cur.getString(3), cur.getString(4),
						cur.getString(5), cur.getInt(6), cur.getString(7), cur.getString(8), cur.getString(9),
						cur.getString(10), cur.getInt(11), cur.getInt(12), cur.getString(13), cur.getString(14),
						cur.getString(15), cur.getString(16));
    			
    		}
    		cur.close();
    		db.close();
    		
    		return itemData;
    		
		}

		
		/**
		 * Lists the top-level categories, those whose CategoryID equals rootCateID. When
		 * Config.depCode is non-empty, only that department's rows are included. For depCode "D1"
		 * the text becomes "... where DepCode = 'D1' and CategoryID == rootCateID and visible =
		 * 'Y' and Sequence >= 0 ORDER BY Sequence".
		 */
		public static ArrayList<SellingCategoryData> getSellingHubMainCategoryData(SellingDataOpenHelper helper) {

			String sql = "";

			if (Config.depCode != null && !Config.depCode.equals(""))
	    		sql = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME + " where DepCode = '" + Config.depCode + "'" + " and CategoryID == rootCateID";
	    	else
	    		sql = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME + " where CategoryID == rootCateID";
			
	    	// These filters hide rows that are not visible and rows with a negative Sequence; they
	    	// are appended after either base query, so they apply with or without a department
	    	// filter.
	    	sql += " and visible = 'Y'" ;
	    	sql += " and Sequence >= 0";
	    	sql += " ORDER BY Sequence";
	    
	    	return lookupData(helper, sql);
		}
		
		/**
		 * Lists visible children of one parent, with the same department, visibility, Sequence >=
		 * 0 and ordering rules as the main-category query. The parent ID is spliced in single
		 * quotes, and lookupData runs the text without changing them.
		 */
		public static ArrayList<SellingCategoryData> getSellingHubSubCategoryData(SellingDataOpenHelper helper, int parentCategoryID) {

			String sql = "";

			if (Config.depCode != null && !Config.depCode.equals(""))
	    		sql = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME + " where DepCode = '" + Config.depCode + "'" + " and parentID = '" + parentCategoryID + "'";
	    	else
	    		sql = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME + " where parentID = '" + parentCategoryID + "'";
			
	    	sql += " and visible = 'Y'" ;
	    	sql += " and Sequence >= 0";
	    	sql += " ORDER BY Sequence";
	    
	    	return lookupData(helper, sql);
		}
		
		/**
		 * Lists all categories, root and child alike, filtered only by department when
		 * Config.depCode is set and ordered by Sequence. No visibility or Sequence >= 0 filter is
		 * applied here.
		 */
		public static ArrayList<SellingCategoryData> cateListData(SellingDataOpenHelper helper) {
	    	
	    	String sql = "";
	    	if (Config.depCode != null && !Config.depCode.equals(""))
	    		sql = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME + " where DepCode = '" + Config.depCode + "'";
	    	else
	    		sql = "SELECT * FROM " + EBOOKCATEGORY_TABLE_NAME;
	    	sql += " ORDER BY Sequence";
	    	Log.i("DataOperator", "cateListData Sql:" + sql);
	    	return lookupData(helper, sql);
		}
		
		/**
		 * Writes the values from toContentValuesForUpdate to the row with the item's CategoryID.
		 * If no row matches, nothing is written; exceptions are logged and rolled back, and no
		 * result is returned.
		 */
		public static void updateCategory(SellingDataOpenHelper helper, SellingCategoryData  itemData){
			Log.d(CATEGORY_TAG, "SellingDataOperator.eBookCate.update starting -> CategoryID is " + itemData.getCategoryID());
        	SQLiteDatabase db = helper.getWritableDatabase();
			
			db.beginTransaction();
			try{
				db.update(EBOOKCATEGORY_TABLE_NAME, itemData.toContentValuesForUpdate(), "CategoryID = " + itemData.getCategoryID(), null);
				db.setTransactionSuccessful();
			}catch(Exception e){
				Log.d(CATEGORY_TAG, "SellingDataOperator.Category.update Exception occur -> " + e.getMessage());
			}finally{
				db.endTransaction();
				db.close();
			}
		}
	}
}
