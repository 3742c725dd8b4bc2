/*
 * Loads a question bank XML from the app assets or the target directory into a static dictionary.
 * It keeps a per-question record file (favorite order and wrong count) and a quiz history file,
 * and writes both back with XmlSerializer. initial() has to run first: it parses the bank, creates
 * the record file from the bank's single-choice list if the file is absent, then parses that file
 * into the static questionList. The favorite methods change that list only in memory, and saveXML
 * persists it. initailSecondaryLanguage swaps in a second-language dictionary and pushes the
 * titles to the RandomQuestionMain given by setMain.
 */
package jalsanor.hamastars.ebook.RandomQuestion;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.LocalRQHistoryPaser;
import jalsanor.hamastars.ebook.Loader.LocalRQRecordPaser;
import jalsanor.hamastars.ebook.Loader.QuestionBaseXmlPaser;

/*
 * 目的：
 * 離線測驗與我的最愛紀錄產生
 * 測驗結果儲存
 * 語系轉換
 * */

public class LocalRecordOperation {
	String DEV = "LocalRecordOperation"; 
     /**
      * Record file path, fixed when the object is built; a later change of Config's target
      * directory does not move it.
      */
     public String filePath = Config.getTargetDirectoryPath() + "/LocalRQRecord.xml";
	String recordHistoryPath = Config.getTargetDirectoryPath() + "/History.xml";
	
	private HashMap<String,Object> singleChoiceDictionary;
	/**
	 * Static, so every instance shares the last parsed bank. It stays null until initial() parses
	 * one, and most methods here dereference it without a null check.
	 */
	public static HashMap<String,Object>  QuestionBaseDictionary;
	/**
	 * Null while the default language is in use; initailSecondaryLanguage with an empty name
	 * clears it.
	 */
	public static HashMap<String,Object>  secondLanguageQuestionBaseDictionary;	
	
	List<Object> singleChoiceList;
	public HashMap<String, Object> getQuestionDic;
	public List<HashMap<String, Object>> allQuestionList;
	/**
	 * Static list filled by parseLocalRQXML. saveXML expects each entry to be a map with
	 * Identifier, Favorite and WrongCount keys.
	 */
	public static ArrayList<Object> questionList;
	public List<Object> historyList;
	LocalRQRecordPaser localqRecordParser;
	LocalRQHistoryPaser localRQHistoryPaser;
	QuestionBaseXmlPaser qParser;
	/**
	 * Scratch field reused by every loop below, so it holds whatever entry the last loop touched.
	 */
	HashMap<String,Object>  singleCQ;
	File recordXMLFile;
	File recordHistoryFile;
	/**
	 * Set only after a successful parse, so a failed parse is retried on the next call.
	 */
	public boolean islocalFileLoaded = false;
	public boolean isHistoryFileLoaded = false;
	public String Title="";
	public String Introduction="";
	/**
	 * Kept as "80" when the bank has no SimExamNumber key.
	 */
	public String SimExamNumber="80";
    /**
     * Highest favorite order number given out so far, kept as a decimal string and mirrored in
     * QuestionBaseDictionary under "FavoriteMax".
     */
    public String FavoriteMax;
	File  questionBaseXMLFIle;
    Context context;
    RandomQuestionMain randomQuestionMain;
	
    public LocalRecordOperation(Context context)
    {
    	this.context = context; 
    	allQuestionList = new ArrayList<HashMap<String,Object>>();
    }
	/**
	 * Parses the bank, makes sure the record file exists, then loads it. The order matters: the
	 * record file is generated from the parsed bank, and parseLocalRQXML reads the bank's Title
	 * and FavoriteMax.
	 */
	public void initial()
    {	    	
		Log.d(DEV, "filePath="+filePath);   
		Log.d(DEV, "recordHistoryPath="+recordHistoryPath); 
		recordXMLFile = new File(filePath);
		recordHistoryFile = new File(recordHistoryPath);
        try {
			Log.d(DEV, "Config.TargetDirectoryPath="+Config.getTargetDirectoryPath());
            // The directory must exist before createNewFile below, or that call fails with an
            // IOException.
            File f = new File(Config.getTargetDirectoryPath());
            if(!f.exists())
            {
                f.mkdirs();
            }
			Log.d(DEV, "SAXParserFactory start"); 
			SAXParserFactory factory = SAXParserFactory.newInstance();
	        SAXParser saxParser = factory.newSAXParser();	
	        qParser = new QuestionBaseXmlPaser(context);

	        // Reads from assets only for a single-book build with no expansion files and no skill
	        // test; every other mode reads QuestionBase.xml from the target directory.
	        if(Config.resourceIsSingleBook&&!Config.apkExpansionFilesEnable&&!Config.isSkillTest)
	        {
	        	if(Config.assetManager == null)
	        		Config.assetManager = context.getAssets();
	        	Log.d(DEV, "saxParser parse start");
	            saxParser.parse(Config.assetManager.open("QuestionBase.xml"), qParser);
	            Log.d(DEV, "read data from assets");
	        }
	        else
	        {
				saxParser.parse(new File(Config.getTargetDirectoryPath() + File.separator + "QuestionBase.xml"), qParser);
	        }
	        QuestionBaseDictionary = qParser.getQuestionBaseDictionary();
	        if(QuestionBaseDictionary.containsKey("Title"))
	        	Title = QuestionBaseDictionary.get("Title").toString();
	        if(QuestionBaseDictionary.containsKey("Introduction"))
	        	Introduction = QuestionBaseDictionary.get("Introduction").toString();

	    	Log.d(DEV, "SAXParserFactory end"); 
		} 
        catch (ParserConfigurationException e) 
		{
            Log.e(DEV,"ParserConfigurationException " +e.toString());
		} 
        catch (SAXException e) 
		{
            Log.e(DEV,"SAXException " +e.toString());
        } 
        catch (Exception e) 
		{
            Log.e(DEV,"Exception " +e.toString());
        }
		// Any parse failure above leaves the dictionary null, so no record file is created or
		// read.
		if(QuestionBaseDictionary == null)
			return;
		if(!recordXMLFile.exists())
		{								
			try {
				recordXMLFile.createNewFile();
				createLocalRQRecordXML(QuestionBaseDictionary);
				// When no single-choice list was found, nothing is written; the empty file is
				// removed so the next start tries to generate it again.
				if(recordXMLFile.length() == 0)
					recordXMLFile.delete();
			} catch (IOException e) {
                Log.e(DEV,"IOException " +e.toString());
			}
			Log.d(DEV, recordXMLFile + " file not exist");
		}
		parseLocalRQXML();
		// Clearing the flag makes the next parseHistoryXML reread History.xml from disk.
		isHistoryFileLoaded = false;
    }

	/*
	* 第二語言 語系初始化
	* */
	public void initailSecondaryLanguage(String secondFileName)
	{
		// An empty name means going back to the default language: the second dictionary is
		// released and the primary Title and Introduction are shown again.
		if(secondFileName.equals("")) //set default, need to release the second language files
		{
			if( secondLanguageQuestionBaseDictionary != null)
			{
				secondLanguageQuestionBaseDictionary.clear();
				secondLanguageQuestionBaseDictionary = null;
			}
			Title = QuestionBaseDictionary.get("Title").toString();
			Introduction = QuestionBaseDictionary.get("Introduction").toString();
			randomQuestionMain.updateTitleText(Title,Introduction);
			randomQuestionMain.updateLanguageText(); //set default title string
		}
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			qParser = new QuestionBaseXmlPaser(context);

			if(Config.resourceIsSingleBook&&!Config.apkExpansionFilesEnable&&!Config.isSkillTest)
			{
				Config.assetManager = context.getAssets();
				saxParser.parse(context.getAssets().open(secondFileName), qParser);
				Log.d(DEV, "read data from assets");
			}
			else
			{
				saxParser.parse(new File(Config.getTargetDirectoryPath() + File.separator + secondFileName), qParser);
			}
			// The old map is cleared before the new parse result replaces it.
			if(secondLanguageQuestionBaseDictionary != null)
			{
				secondLanguageQuestionBaseDictionary.clear();
			}
			secondLanguageQuestionBaseDictionary = qParser.getQuestionBaseDictionary();
			// A key missing from the second-language file leaves the current Title or Introduction
			// in place.
			if(secondLanguageQuestionBaseDictionary.containsKey("Title"))
				Title = secondLanguageQuestionBaseDictionary.get("Title").toString();
			if(secondLanguageQuestionBaseDictionary.containsKey("Introduction"))
				Introduction = secondLanguageQuestionBaseDictionary.get("Introduction").toString();

			randomQuestionMain.updateTitleText(Title,Introduction);
			randomQuestionMain.updateLanguageText();
			Log.d(DEV, "initailSecondaryLanguage " + secondFileName + " success!");
		}
		catch (ParserConfigurationException e)
		{
			Log.e(DEV,"ParserConfigurationException " +e.toString());
		}
		catch (SAXException e)
		{
			Log.e(DEV,"SAXException " +e.toString());
		}
		catch (IOException e)
		{
			Log.e(DEV,"IOException " +e.toString());
		}
	}

	/**
	 * Builds the first record file from the bank. It sets FavoriteMax to "0" in both the field and
	 * the dictionary, then writes one Question element per single-choice entry with Favorite and
	 * WrongCount at "0". For example, a bank whose list holds identifiers A, B and C gives a
	 * Questions root with three zeroed Question children.
	 */
	public void createLocalRQRecordXML(HashMap<String,Object> BaseDictionary)
	{
		Log.d(DEV,"createLocalRQRecordXML");

		if(BaseDictionary.containsKey("Title"))
			Title = BaseDictionary.get("Title").toString();
		if(BaseDictionary.containsKey("Introduction"))
			Introduction = BaseDictionary.get("Introduction").toString();
		if(BaseDictionary.containsKey("SimExamNumber"))
			SimExamNumber = BaseDictionary.get("SimExamNumber").toString();
		Log.i(DEV, Title + " " +Introduction);
        FavoriteMax = "0";
        BaseDictionary.put("FavoriteMax", FavoriteMax);
		// The question list is nested two levels deep: BaseDictionary, then
		// "singleChoiceDictionary", then "singleChoiceList".
		if(BaseDictionary.containsKey("singleChoiceDictionary"))
			singleChoiceDictionary = (HashMap<String, Object>) BaseDictionary.get("singleChoiceDictionary");//單選
		if(singleChoiceDictionary != null)
		{
			singleChoiceList = (List<Object>) singleChoiceDictionary.get("singleChoiceList");
			if(singleChoiceList != null)
			{
				XmlSerializer serializer = Xml.newSerializer();
				StringWriter writer = new StringWriter();
				try {
					serializer.setOutput(writer);
					//<Questions>
					serializer.startTag("", "Questions");
					serializer.attribute("", "FavoriteMax", FavoriteMax);
					for(int i=0;i<singleChoiceList.size();i++) {
						singleCQ = (HashMap<String, Object>) singleChoiceList.get(i);
						//<Question>
						serializer.startTag("", "Question");
						serializer.attribute("", "Identifier", singleCQ.get("Identifier").toString());//Identifier
						serializer.attribute("", "Favorite", "0");//Favorite = 0
						serializer.attribute("", "WrongCount", "0");//WrongCount = 0
						//</Question>
						serializer.endTag("", "Question");
					}
					serializer.endTag("", "Questions");
					serializer.endDocument();

					// FileWriter truncates, so the file holds only this freshly built document.
					FileWriter fw = new FileWriter(filePath);
					fw.write(writer.toString());
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(DEV, "IOException " + e.toString());
				}
			}
		}
	}
	/**
	 * Rewrites History.xml as a whole from the given list, one Quiz element per entry. Each entry
	 * must carry Date, Type, Time and Score.
	 */
	public void saveToHistoryXMLbyList(List<Object> HistoryList)
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			//<QuizHistory>
			serializer.startTag("", "QuizHistory");
			for(int i=0;i<HistoryList.size();i++) {
				singleCQ = (HashMap<String, Object>) HistoryList.get(i);
				//<Quiz>
				serializer.startTag("", "Quiz");				
				serializer.attribute("", "Date", singleCQ.get("Date").toString());
				serializer.attribute("", "Type", singleCQ.get("Type").toString());
				serializer.attribute("", "Time", singleCQ.get("Time").toString());
				serializer.attribute("", "Score", singleCQ.get("Score").toString());
				serializer.endTag("","Quiz");
				//</Quiz>
			}
			serializer.endTag("", "QuizHistory");
			serializer.endDocument();	

			FileWriter fw = new FileWriter(recordHistoryPath);
			fw.write(writer.toString());
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
            Log.e(DEV,"IOException " +e.toString());
		}		
	}

    /*
     * 儲存到我的最愛
     * */
    public void saveMyFavoriteQuestionByID(String Identifier)
    {
        // Gives each matching question the next number from the shared counter, so Favorite values
        // record the order in which favorites were added. For example, with FavoriteMax "2",
        // favoriting X sets X's Favorite and the counter to "3". The change stays in memory until
        // saveXML is called.
        for(int i=0;i<questionList.size();i++)
		{	
			singleCQ = (HashMap<String, Object>) questionList.get(i);
			if(singleCQ.get("Identifier").equals(Identifier)) //確認是否為需要修改的題目
			{
                String currentFavoriteMax = QuestionBaseDictionary.get("FavoriteMax").toString();
                Log.d(DEV,"FavoMax = "+ currentFavoriteMax);
                FavoriteMax = String.valueOf(Integer.valueOf(currentFavoriteMax)+1);
                QuestionBaseDictionary.put("FavoriteMax", FavoriteMax);
                singleCQ.put("Favorite", FavoriteMax );
		    }
    	}
    }
	/**
	 * Resets Favorite to "0" without lowering FavoriteMax, so numbers given out later keep
	 * increasing and never reuse a freed value.
	 */
	public void removeMyFavoriteQuestionByID(String Identifier)
	{
		for(int i=0;i<questionList.size();i++)
		{
			singleCQ = (HashMap<String, Object>) questionList.get(i);
			if(singleCQ.get("Identifier").equals(Identifier)) //確認是否為需要修改的題目
			{
				Log.d(DEV, "removeMyFavoriteQuestionByID :" + Identifier);
				singleCQ.put("Favorite", "0" );
			}
		}
	}
    /**
     * Serializes the list in the same layout createLocalRQRecordXML uses, carrying the current
     * FavoriteMax counter. A null list yields a Questions root with no children.
     */
    public void saveXML(List<Object> saveList,String savePath)
    {
        /*
        * 儲存xml設定檔案
        * */
        Log.d(DEV,"saveXML");

		try {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			//<Questions>
			serializer.startTag("", "Questions");
            // The attribute is written only when the key exists; parseLocalRQXML uses it to
            // restore the counter on the next load.
            if(QuestionBaseDictionary.containsKey("FavoriteMax"))
                serializer.attribute("", "FavoriteMax", QuestionBaseDictionary.get("FavoriteMax").toString());
			if(saveList != null)
			{
				for (int i = 0; i < saveList.size(); i++)
				{
					singleCQ = (HashMap<String, Object>) saveList.get(i);
					//<Question>
					serializer.startTag("", "Question");
					serializer.attribute("", "Identifier", singleCQ.get("Identifier").toString());//Identifier
					serializer.attribute("", "Favorite", singleCQ.get("Favorite").toString());//Favorite
					serializer.attribute("", "WrongCount", singleCQ.get("WrongCount").toString());//WrongCount
					//</Question>
					serializer.endTag("", "Question");
				}
			}
			serializer.endTag("", "Questions");
			serializer.endDocument();

			FileWriter fw = new FileWriter(savePath);
			fw.write(writer.toString());
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(DEV, "IOException " + e.toString());
		}
    }

	/**
	 * Loads the record file into questionList and getQuestionDic unless that has already been
	 * done. Titles are refreshed from the bank first.
	 */
	public void parseLocalRQXML()
	{
		if(islocalFileLoaded)
		{
			Log.d(DEV, "parseLocalRQXML islocalFileLoaded is true");
		}
		else {
			try {
				Log.d(DEV, "parseLocalRQXML islocalFileLoaded is false");
				if (QuestionBaseDictionary.containsKey("Title"))
					Title = QuestionBaseDictionary.get("Title").toString();
				if (QuestionBaseDictionary.containsKey("Introduction"))
					Introduction = QuestionBaseDictionary.get("Introduction").toString();
				if (QuestionBaseDictionary.containsKey("SimExamNumber"))
					SimExamNumber = QuestionBaseDictionary.get("SimExamNumber").toString();

				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				localqRecordParser = new LocalRQRecordPaser(context);
				parser.parse(new File(filePath), localqRecordParser);
				questionList = localqRecordParser.getQuestionList();
				getQuestionDic = localqRecordParser.getQuestionDic();
				islocalFileLoaded = true;
                if(getQuestionDic != null) {
                    // Copies the saved counter back into the bank dictionary, so
                    // saveMyFavoriteQuestionByID continues from the stored value instead of the
                    // "0" set at file creation.
                    if (getQuestionDic.containsKey("FavoriteMax")) {
                        FavoriteMax = getQuestionDic.get("FavoriteMax").toString();
                        QuestionBaseDictionary.put("FavoriteMax", getQuestionDic.get("FavoriteMax").toString());
                    }
                }
                Log.i(DEV, Title + " " + Introduction);

			} catch (ParserConfigurationException e) {
				Log.e(DEV, "ParserConfigurationException " + e.toString());
			} catch (SAXException e) {
				Log.e(DEV, "SAXException " + e.toString());
			} catch (IOException e) {
				Log.e(DEV, "IOException " + e.toString());
			}
		}
	}
	
	/**
	 * Loads History.xml into historyList unless that has already been done. A missing or
	 * unreadable file is logged, and historyList keeps its previous value.
	 */
	public void parseHistoryXML()
	{
		if(isHistoryFileLoaded)
		{
			Log.d(DEV, "parseHistoryXML isHistoryFileLoaded is true");
		}
		else
		{
			try {
				Log.d(DEV, "parseHistoryXML isHistoryFileLoaded is false");
	            SAXParserFactory factory = SAXParserFactory.newInstance();
	            SAXParser parser = factory.newSAXParser();
	            localRQHistoryPaser = new LocalRQHistoryPaser(context);
                parser.parse(new File(recordHistoryPath), localRQHistoryPaser);
	            historyList = localRQHistoryPaser.getHistoryList();
	            isHistoryFileLoaded = true;
	        } catch (ParserConfigurationException e) {
                Log.e(DEV,"ParserConfigurationException " +e.toString());
	        } catch (SAXException e) {
                Log.e(DEV,"SAXException " +e.toString());
	        } catch (IOException e) {
                Log.e(DEV,"IOException " +e.toString());
	        } 
		}

	}
	
	public List<Object> getQuestionList()
	{
		return questionList;
	}
	
	public List<Object> getHistoryList()
	{
		return historyList;
	}
	/**
	 * Overwrites the record file with the bytes of questionBaseXMLFIle, copying one byte per read
	 * call until read returns -1. The false flag makes the output stream truncate the file rather
	 * than append.
	 */
	public void copyFile()
	{
		FileInputStream inputStream;
		FileOutputStream outputStream;
		try {
			inputStream = new FileInputStream(questionBaseXMLFIle);
			outputStream = new FileOutputStream(recordXMLFile, false);
			while(true) {
		        int i = inputStream.read();
		        if(i != -1) {
		            outputStream.write(i);
		        } else 
		        {
		        	break;
		        }
		    }
		    inputStream.close();
		    outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Has to be called before initailSecondaryLanguage, which calls back into this object to
	 * update the title and language text.
	 */
	public void setMain (RandomQuestionMain randomQuestionMain)
	{
		this.randomQuestionMain = randomQuestionMain;
	}
}
