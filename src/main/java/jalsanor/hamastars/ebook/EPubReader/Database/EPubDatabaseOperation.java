package jalsanor.hamastars.ebook.EPubReader.Database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Loads the plain text of every chapter into the search table on a background thread, storing
 * progress so it can resume.
 */
public class EPubDatabaseOperation {

	private Context context = null;
	public static EPubDatabaseOperation ePubDatabaseOperation = null;
	private Thread loadLinesThread = null;
	private LoadLinesRunnable loadLinesRunnable = null;
	public boolean isThreadEnabled = false;
	/**
	 * Together with lastestLoadingLineIndex, this progress is stored as "page,line" under the book
	 * table name plus "lastestLoadedState".
	 */
	public int lastestLoadingPageIndex = 0;
	private int lastestLoadingLineIndex = 0;
	private int currentLoadingLineIndex = 0;
	// Save the loading page index and the line index of that page into
	// Shared Preference.
	private SharedPreferences sharedPreferences = null;
	private SharedPreferences.Editor preEdit = null;

	public static EPubDatabaseOperation getSelf() {

		if (ePubDatabaseOperation == null)
			ePubDatabaseOperation = new EPubDatabaseOperation();

		return ePubDatabaseOperation;
	}

	public void loadFileIntoDB(Context context) {
		this.context = context;
		if (loadLinesRunnable == null)
			loadLinesRunnable = new LoadLinesRunnable();
		if (loadLinesThread != null && loadLinesThread.isAlive())
			return;
		loadLinesThread = new Thread(loadLinesRunnable);
		isThreadEnabled = true;
		// Load file into database
		loadLinesThread.start();
	}

	private void loadLines(EPubDatabaseOpenHelper ePubDB, String filePath)
			throws IOException {

		FileInputStream fis = new FileInputStream(filePath);
		BufferedReader br = new BufferedReader(new InputStreamReader(fis));
		String line;

		// Since the size of different ePub format is uncertain, find the
		// beginning and the end tag will be the best way to simplify the story
		// file.
		boolean isBodyContentStart = false;
		boolean isBodyContentFind = false;
		// The below list is used to perform bad format epub files
		List<String> storyStringList = new ArrayList<String>();

		try {

			currentLoadingLineIndex = 0;

			while ((line = br.readLine()) != null) {

				if (isThreadEnabled == false)
					break;
				
				// Lines before the saved line index were indexed in an earlier run and are
				// skipped.
				if (currentLoadingLineIndex >= lastestLoadingLineIndex) {

					// Entities are matched without the semicolon, and &amp; is decoded last;
					// decoding it earlier would turn an encoded entity into a real one.
					line = line.replace("&quot", "\"").replace("&gt", ">").replace("&lt", "<").replace("&amp;", "&");

					if (isBodyContentFind == false) {
						// Lines before <body are kept so that a file without a body tag can still
						// be indexed from the fallback list.
						storyStringList.add(line);
						if (line.contains("<body")) {
							line = line.substring(line.indexOf("<body"));
							isBodyContentFind = true;
							isBodyContentStart = true;
						}
					} else if (line.contains("</body>")) {
						// Text after the last </body> on the line is dropped, and loading stops at
						// this line.
						line = line.substring(0, line.lastIndexOf("</body>"));
						line = line.replaceAll("<[^>]*>", "");
						// Lines that are blank after tags are removed are never inserted.
						if (line.replaceAll("\\s", "").equals("") == false)
							addLine(ePubDB, filePath, line);
						break;
					}
					if (isBodyContentStart) {
						line = line.replaceAll("<[^>]*>", "");
						if (line.replaceAll("\\s", "").equals("") == false)
							addLine(ePubDB, filePath, line);
					}
				} else {
					storyStringList.add(line);
					if (line.contains("<body")) {
						isBodyContentFind = true;
						isBodyContentStart = true;
					}
				}

				currentLoadingLineIndex++;

			}

			// This section is used to handle the bad format file
			if (isBodyContentFind == false && isThreadEnabled == true) {
				// Fallback for files without <body: every buffered line from the resume index on is
				// indexed without tags.
				currentLoadingLineIndex = lastestLoadingLineIndex;
				while (currentLoadingLineIndex < storyStringList.size()) {
					line = storyStringList.get(currentLoadingLineIndex);
					line = line.replaceAll("<[^>]*>", "");
					if (line.replaceAll("\\s", "").equals("") == false)
						addLine(ePubDB, filePath, line);
					currentLoadingLineIndex++;
				}
			}
			storyStringList.clear();

		} finally {
			// close the file
			br.close();
		}

	}

	public void addLine(EPubDatabaseOpenHelper ePubDB, String absolutedFilePath,
			String line) {

		if (isThreadEnabled == true) {
			ContentValues values = new ContentValues();

			values.put(ePubDB.columnFilePath, absolutedFilePath
					.replace(EPubReader.ePubBookProperty.opfFileFolderPath, ""));
			values.put(ePubDB.columnLine, line);

			// Inserting Row
			ePubDB.getWritableDatabase().insert(EPubGlobalValue.bookTableName,
					null, values);
			
			// The stored line index points past the last line inserted, so a resumed run does not
			// insert it twice.
			lastestLoadingLineIndex = currentLoadingLineIndex + 1;

			preEdit.putString(EPubGlobalValue.bookTableName
					+ "lastestLoadedState", lastestLoadingPageIndex + ","
					+ lastestLoadingLineIndex);
			// Progress is committed after every inserted line, so an interrupted load resumes
			// close to where it stopped.
			preEdit.commit();

		}

	}

	public boolean isTableExist(EPubDatabaseOpenHelper ePubDB, String table) {

		try {
			List<EPubBookSearchData> matchList = query(
					ePubDB,
					"SELECT * FROM " + EPubGlobalValue.bookTableName + " limit 1");
			// Treats an empty table the same as a missing one; any query error also returns false.
			return (matchList.size() > 0);
		} catch (Exception e) {
			return false;
		}
	}

	public List<EPubBookSearchData> getWordMatches(
			EPubDatabaseOpenHelper ePubDB, String table) {
		return query(ePubDB, "SELECT * FROM " + EPubGlobalValue.bookTableName);
	}

	private List<EPubBookSearchData> query(EPubDatabaseOpenHelper ePubDB,
			String selection) {
		List<EPubBookSearchData> keywordIndexList = new ArrayList<EPubBookSearchData>();
		// Closes the shared helper's database after reading; later getWritableDatabase calls open
		// it again.
		SQLiteDatabase db = ePubDB.getWritableDatabase();
		Cursor cursor = db.rawQuery(selection, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			// Columns: file path, line
			keywordIndexList.add(new EPubBookSearchData(cursor.getString(0),cursor.getString(1)));						
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return keywordIndexList;
	}

	private void stopLoadLines() {
		isThreadEnabled = false;
		loadLinesRunnable = null;
		if (loadLinesThread != null) {
			loadLinesThread.interrupt();
			loadLinesThread = null;
		}
	}
	
	public void release(){
		stopLoadLines();
		ePubDatabaseOperation = null;
		context = null;
	}
	
	public void deleteTable(EPubDatabaseOpenHelper ePubDB, String table) {
		if (ePubDB != null) {
			SQLiteDatabase db = ePubDB.getWritableDatabase();
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
	}

	private class LoadLinesRunnable implements Runnable {

		@Override
		public void run() {

			try {

				sharedPreferences = context.getSharedPreferences(
						Config.sharedPreferenceName, Context.MODE_PRIVATE);
				preEdit = sharedPreferences.edit();

				// The below string is used to save the last loading state of
				// the book (the page index and the line index).
				String lastestLoadedState = sharedPreferences.getString(
						EPubGlobalValue.bookTableName + "lastestLoadedState",
						"");

				// A saved state must be "page,line"; any other format throws NumberFormatException
				// inside run().
				lastestLoadingPageIndex = 0;
				lastestLoadingLineIndex = 0;
				if (lastestLoadedState.equals("") == false) {
					lastestLoadingPageIndex = Integer.parseInt(lastestLoadedState
							.split(",")[0]);
					lastestLoadingLineIndex = Integer.parseInt(lastestLoadedState
							.split(",")[1]);
				}

				while (isThreadEnabled
						&& lastestLoadingPageIndex < EPubReader.ePubBookProperty
								.getPageUrlList().size()) {

					try {
						loadLines(
								GlobalSetting.ePubDatabaseOpenHelper,
								EPubReader.ePubBookProperty
										.getPageUrlList()
										.get(lastestLoadingPageIndex));
					} catch (IOException e) {
						// An unreadable chapter is skipped so the remaining chapters are still indexed.
					}
					lastestLoadingPageIndex++;
					// A new page starts from line 0 and its progress is saved before it is read.
					lastestLoadingLineIndex = 0;

					preEdit.putString(EPubGlobalValue.bookTableName
							+ "lastestLoadedState", lastestLoadingPageIndex
							+ "," + lastestLoadingLineIndex);
					preEdit.commit();

				}

				// Clears the thread and runnable references, so the next loadFileIntoDB creates a
				// fresh thread.
				stopLoadLines();

			} finally {
				GlobalSetting.ePubDatabaseOpenHelper.getWritableDatabase()
						.close();
			}

		}

	}
	
}
