/*
 * Static helpers in the nested Notes class read and write the Notes table through a
 * SellingDataOpenHelper. Each method opens a writable database, does its work and closes it before
 * returning, so no open handle is shared between calls. Reads go through lookupData for lists or
 * getNote for a single row, and both build NoteData from cursor columns 1 to 4, skipping _ID at 0.
 * insertNote checks existence first, so a second note with the same NoteID is ignored. Every write
 * runs inside a transaction.
 */
package jalsanor.hamastars.ebook.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import jalsanor.hamastars.ebook.utility.DebugMessage;

public class NoteDataOperator {

	private final static String OPERATOR_TAG = "NoteDataOperator";

	public static class Notes {

		private final static String NOTE_TABLE_NAME = "Notes";

		/**
		 * The condition is a complete SQL statement run with no bound arguments. Positions 1 to 4
		 * assume SELECT * on Notes with _ID at position 0. With no rows, moveToFirst leaves
		 * isAfterLast true, so an empty list is returned.
		 */
		public static ArrayList<NoteData> lookupData(
				SellingDataOpenHelper datahelper, String condition) {
			ArrayList<NoteData> collection = new ArrayList<NoteData>();

			SQLiteDatabase database = datahelper.getWritableDatabase();
			Cursor cursor = database.rawQuery(condition, null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				
				NoteData collectData = new NoteData(cursor.getString(1),cursor.getInt(2),cursor.getString(3),cursor.getString(4));

				collection.add(collectData);
				cursor.moveToNext();
			}

			Log.i("DataOperator", "Collection size:" + collection.size());

			cursor.close();

			// Closing here means the caller never receives an open database from this method.
			database.close();

			return collection;
		}

		/**
		 * Removes every row. It returns false only when delete throws; the finally block still
		 * ends the transaction without the success mark, so it rolls back, and then closes the
		 * database.
		 */
		public static boolean truncate(SellingDataOpenHelper datahelper) {
			SQLiteDatabase db = datahelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.delete(NOTE_TABLE_NAME, null, null);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				return false;
			} finally {
				db.endTransaction();
				db.close();
			}

			return true;
		}

		/**
		 * Removes all rows with this NoteID. It returns true even when no row matched.
		 */
		public static boolean deleteNote(SellingDataOpenHelper datahelper,
				String NoteID) {
			SQLiteDatabase db = datahelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.delete(NOTE_TABLE_NAME, "NoteID = ?",
						new String[] { NoteID });

				db.setTransactionSuccessful();
			} catch (Exception e) {
				return false;
			} finally {
				db.endTransaction();
				db.close();
			}

			return true;
		}

		/**
		 * Returns silently when the NoteID already exists. An SQLException from insertOrThrow is
		 * caught and dropped, so the transaction rolls back and the caller gets no signal.
		 */
		public static void insertNote(SellingDataOpenHelper datahelper,
				NoteData data) {
			// The existence check opens and closes its own database before this method opens
			// another one.
			if (isExistNote(datahelper, data.getNoteID()))
				return; // 資料已存在則不予處理

			SQLiteDatabase db = datahelper.getWritableDatabase();
			db.beginTransaction();
			try {
				
				db.insertOrThrow(NOTE_TABLE_NAME, null, data.toContentValues());
				
				db.setTransactionSuccessful();
			} catch (SQLException e) {
			} finally {
				db.endTransaction();
				db.close();
			}
		}

		public static boolean isExistNote(SellingDataOpenHelper datahelper,
				String NoteID) {
			if (getNoteByNoteID(datahelper, NoteID) == null)
				return false;
			else
				return true;
		}

		public static NoteData getNoteByNoteID(
				SellingDataOpenHelper datahelper, String NoteID) {
			String condition = "SELECT * FROM "
					+ NOTE_TABLE_NAME + " WHERE NoteID = ?";
			return getNote(datahelper, condition, new String[] { NoteID });
		}

		/**
		 * Any single quote in the SQL text becomes a double quote. The NoteID is passed as a bound
		 * argument, so it is not changed. Only the first row is used, and null is returned when
		 * there is none.
		 */
		private static NoteData getNote(SellingDataOpenHelper datahelper,
				String condition, String[] selectionArgs) {
			condition = condition.replace("'", "\"");

			SQLiteDatabase db = datahelper.getWritableDatabase();

			Cursor cursor = db.rawQuery(condition, selectionArgs);
			cursor.moveToFirst();
			DebugMessage.informationLog(OPERATOR_TAG, "getNote", "query: "
					+ condition + "  資料數: " + cursor.getCount());

			NoteData collectData = null;

			if (!cursor.isAfterLast()) {
				collectData = new NoteData(cursor.getString(1),cursor.getInt(2),cursor.getString(3),cursor.getString(4));
			}

			cursor.close();
			db.close();

			return collectData;
		}

		public static ArrayList<NoteData> getAllNotes(
				SellingDataOpenHelper datahelper) {
			String condition = "SELECT * FROM " + NOTE_TABLE_NAME;
			return lookupData(datahelper, condition);
		}

		public static ArrayList<NoteData> getNotesByBookID(
				SellingDataOpenHelper datahelper, int BookID) {
			// BookID is placed in the SQL as a quoted literal, so 7 gives where BookID = '7'.
			// NoteID is a TEXT column, so the DESC order is by string: "9" comes before "10".
			String condition = "SELECT * FROM " + NOTE_TABLE_NAME
					+ " where BookID = '" + BookID + "' ORDER BY NoteID DESC";

			return lookupData(datahelper, condition);
		}

		public static void updateNote(SellingDataOpenHelper datahelper,
				NoteData data) {
			SQLiteDatabase db = datahelper.getWritableDatabase();
			db.beginTransaction();
			try {
				// NoteData has already replaced quotes in its noteID, so this replace leaves the
				// value as it is.
				String noteID = data.getNoteID().replace("'", "\"");

				// toContentValues also rewrites NoteID and BookID. When no row matches, the table
				// stays unchanged, and any exception is caught and dropped.
				db.update(NOTE_TABLE_NAME, data.toContentValues(),
						"NoteID = ?", new String[] { noteID });

				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}
}
