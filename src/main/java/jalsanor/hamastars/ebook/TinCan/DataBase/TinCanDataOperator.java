/*
 * Static helpers that read and write the TinCan table through a caller-supplied open helper:
 * insert adds one row, getAllData returns every row in a list, and delete removes a row by _ID.
 * Each call opens the database itself and closes it before returning, so callers pass the helper
 * rather than an open database.
 */
package jalsanor.hamastars.ebook.TinCan.DataBase;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import jalsanor.hamastars.ebook.utility.DebugMessage;

public class TinCanDataOperator {
	private final static String
		TinCan_TABLE_NAME = "TinCan";

	public static void insert(SQLiteOpenHelper o, TinCanData TinCanData)
	{
		DebugMessage.informationLog("DataOperator", "insert", "TinCan.insert starting -> result is " + TinCanData.getAction());

		SQLiteDatabase db = o.getWritableDatabase();
		db.beginTransaction();

		try
		{
			// insertOrThrow throws on failure, so the transaction is left unmarked, endTransaction
			// below rolls the row back, and the exception is only logged.
			db.insertOrThrow(TinCan_TABLE_NAME, null, TinCanData.toContentValues());
			db.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			DebugMessage.informationLog("DataOperator", "insert", "TinCan.insert SQLException occur -> " + e.getMessage());
		}
		finally
		{
			if(db.isOpen())
			{
				db.endTransaction();
				db.close();
			}
		}
	}

	public static ArrayList<TinCanData> 
	getAllData(TinCanDataOpenHelper tinCanDataOpenHelper) 
	{
		ArrayList<TinCanData> 
			collection = new ArrayList<TinCanData>();
		
		DebugMessage.informationLog("DataOperator", "getAllData", "----------------------------------------");
		
		SQLiteDatabase 
			db = tinCanDataOpenHelper.getWritableDatabase();
		
		String sql = "SELECT * FROM " + TinCan_TABLE_NAME;
		
		// Column indexes 0, 1 and 2 below follow the CREATE TABLE order _ID, Action, Content. On
		// an empty table isAfterLast is already true after moveToFirst, so the list comes back
		// empty.
		Cursor c = db.rawQuery(sql, null);
		
		//定位在第一筆資料
		c.moveToFirst();
        
		//當資料最後一筆游標定位後離開迴圈
        for (; !c.isAfterLast(); c.moveToNext())
        {
        	TinCanData TinCanData = new TinCanData(
        		c.getInt(0), c.getString(1), c.getString(2)
        	);
        	
        	collection.add(TinCanData);
        }
		
        DebugMessage.informationLog("DataOperator", "getAllData", "Collection size: " + collection.size());
        
        c.close();
        
        db.close();
        
		return collection;
	}
	
	public static boolean 
	delete(TinCanDataOpenHelper o, int _ID) 
	{
		DebugMessage.informationLog("DataOperator", "delete", "TinCan.delete starting -> _ID is " + _ID);
		
		SQLiteDatabase db = o.getWritableDatabase();
		boolean deleteResult = false; 
		db.beginTransaction();
		try
		{
			// The result is true whenever no exception is thrown, including when no row had that
			// _ID, since the count returned by delete is not checked.
			db.delete(TinCan_TABLE_NAME,
					      "_ID = " + _ID, null);
			db.setTransactionSuccessful();
			
			deleteResult = true;
		}
		catch (Exception e)
		{
			deleteResult = false;
			DebugMessage.informationLog("DataOperator", "delete", "TinCan.delete Exception occur -> " + e.getMessage());
		}
		finally
		{
			db.endTransaction();
			db.close();
		}
		return deleteResult;
	}
}
