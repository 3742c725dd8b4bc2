/*
 * Appends per-book read records to an XML file on external storage and uploads them to a web
 * service. saveBookToXML picks the credentials, either the current login or the serialized user
 * data that loadPreUserData reads. It then re-reads the file with readXML, appends one record and
 * rewrites everything through writeXML. An upload thread builds the payload from a fresh read,
 * counts the records sent and posts them; on success removeUploaded drops that many leading
 * records. The static FILE_LOCK guards each read-modify-write of the file, while the network call
 * runs outside it.
 */
package jalsanor.hamastars.ebook.BookReadCount;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.BookReadCountParser;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.UserData;
import jalsanor.hamastars.ebook.utility.WebService;

/**
 * Keeps per-book read records in bookReadCount.xml together with login data, and uploads them to
 * the web service, removing the uploaded records once the server replies "true" or "True".
 */
public class CountController {
	
	String DEV="CountController";
	/**
	 * Static, so all CountController instances share one lock and cannot interleave their
	 * read-modify-write cycles on the same file.
	 */
	private static final Object FILE_LOCK = new Object();
	
	File bookReadCountFile;
	/**
	 * One file holds both the credentials and the pending records, and it is rewritten whole on
	 * every change.
	 */
	String targetFilePath=Config.SDCardRoot+"/"+Config.ModifyRootDirectoryPath+"/bookReadCount.xml";
	/**
	 * Replaced wholesale by each successful readXML, so it matches the file only right after a
	 * read; each map holds ID, ReadCount and ReadTime as strings.
	 */
	public List<HashMap<String, String>> books;
	/**
	 * Reassigned before each use in saveBookToXML and in the writeXML loop.
	 */
	private HashMap<String, String> book;
	Context context;
	/**
	 * Written as element text by writeXML; set by saveBookToXML or loadPreUserData, and otherwise
	 * kept from earlier calls.
	 */
	String LoginID,PassWord;
	/**
	 * Java-serialized UserData, written by saveUserData and read back by loadPreUserData.
	 */
	String userDataPath=Config.RootDirectoryPath+"/uD.dat";
	WebService webservice;
	public CountController(Context context)
	{
		this.context=context;
		// Built from Config once per controller and used only by uploadRecords.
		webservice = new WebService(Config.bookReadCountURL, Config.bookReadCountMethod);
	}
	

	
	/**
	 * Re-reads the file first so the payload matches the current records, but takes the
	 * credentials from GlobalSetting rather than from the file. Each record becomes a self-closing
	 * Book element with one attribute per map entry in the map's iteration order, e.g. <Book
	 * ID="7" ReadCount="2" ReadTime="30"  />.
	 */
	public String getUploadXMLString()
	{
		readXML();
		StringBuffer xmlString=new StringBuffer();
		xmlString.append("<Record><UserData><LoginID>").append(GlobalSetting.Account).append("</LoginID><PassWord>").append(CipherUtility.getEncodePassword(GlobalSetting.PassWord)).append("</PassWord></UserData>");
		xmlString.append("<Books>");
		// books is still null if no readXML call has succeeded yet.
		if(books!=null)
		{
			for(int i=0;i<books.size();i++)
			{
				xmlString.append("<Book ");
				for(String key : books.get(i).keySet())
				{
					xmlString.append(key).append("=\"").append(books.get(i).get(key)).append("\" ");
				}
				xmlString.append(" />");
			}
		}
		xmlString.append("</Books></Record>");
		return xmlString.toString();
	}
	
	/**
	 * Holds FILE_LOCK across the whole read-append-write, so a concurrent removeUploaded can
	 * neither drop nor overwrite the new record.
	 */
	public void saveBookToXML(String bookID,String count,String time)
	{
		synchronized(FILE_LOCK)
		{
		bookReadCountFile=new File(targetFilePath);
		// writeXML stores these as element text, so they are fixed before writing; when not logged
		// in, the saved user data supplies them, and missing values become empty strings.
		if(GlobalSetting.isLogIn)
		{
			LoginID=GlobalSetting.Account;
			PassWord=CipherUtility.getEncodePassword(GlobalSetting.PassWord);
		}
		else
		{
			loadPreUserData();	
			if(LoginID==null)
				LoginID="";
			if(PassWord==null)
				PassWord="";
		}
		// Loads the existing records so the rewrite keeps them; the new record goes at the end.
		readXML();
		
		if(books==null)
			books=new ArrayList();
		book=new HashMap();
		book.put("ID", bookID);
		book.put("ReadCount", count);
		book.put("ReadTime", time);
		books.add(book);
		writeXML();
		}
	}
	
	/**
	 * Drops the first sent records, which were counted when the payload was built; records
	 * appended during the upload sit after them and survive. Example: with 3 sent and 5 now on
	 * file, records 4 and 5 are rewritten; with 3 sent and 3 on file, the file is deleted.
	 */
	private void removeUploaded(int sent)
	{
		synchronized(FILE_LOCK)
		{
			readXML();
			if(books==null||books.size()<=sent)
			{
				File file=new File(targetFilePath);
				file.delete();
			}
			else
			{
				// Copied into its own list so books no longer depends on the previous list.
				books=new ArrayList<HashMap<String, String>>(books.subList(sent, books.size()));
				// writeXML writes these as text; here they keep what an earlier call set, or
				// become empty.
				if(LoginID==null)
					LoginID="";
				if(PassWord==null)
					PassWord="";
				writeXML();
			}
		}
	}
	
	/**
	 * Parses the file with BookReadCountParser and replaces books with its result. A missing file
	 * yields an empty list; a parse or I/O error is only logged and leaves books unchanged.
	 */
	public void readXML()
	{
		try {
			bookReadCountFile=new File(targetFilePath);
			if(!bookReadCountFile.exists())
			{
				books=new ArrayList();
				return;
			}

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser=factory.newSAXParser();	
			BookReadCountParser handler = new BookReadCountParser();
			parser.parse(bookReadCountFile, handler);
			books=handler.getBooks();
		}
		catch (ParserConfigurationException e)
		{
				e.printStackTrace();
				Log.e(DEV, "ParserConfigurationException "+e.toString());
		} 
		catch (SAXException e)
		{
			e.printStackTrace();
			Log.e(DEV, "SAXException "+e.toString());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Log.e(DEV, "IOException "+e.toString());
		}
	}
	
	
	public void readXMLToString()
	{
		
	}
	
	
	/**
	 * Builds the whole document in memory and then writes it to the path after the old file is
	 * deleted. It holds Record, then UserData (LoginID, PassWord), then Books with one Book per
	 * record. I/O errors are only printed, and the calls within this class hold FILE_LOCK.
	 */
	public void writeXML()
	{
		new File(targetFilePath).delete();
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			xmlSerializer.setOutput(writer);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "Record");


			
			xmlSerializer.startTag("","UserData");
			xmlSerializer.startTag("","LoginID");
			xmlSerializer.text(LoginID);
			xmlSerializer.endTag("","LoginID");
			xmlSerializer.startTag("","PassWord");
			xmlSerializer.text(PassWord);
			xmlSerializer.endTag("","PassWord");
			xmlSerializer.endTag("", "UserData");
			
			
			xmlSerializer.startTag("","Books");
			// Both callers in this class leave books non-null before writing.
			for (int j = 0; j <books.size(); j++)
			{
				xmlSerializer.startTag("","Book");
				book=books.get(j);
				for (String key : book.keySet()) 
				{
					xmlSerializer.attribute("", key, book.get(key));
				}
				xmlSerializer.endTag("","Book");
				
			}
			xmlSerializer.endTag("","Books");
			xmlSerializer.endTag("","Record");
			xmlSerializer.endDocument();
			FileWriter file = new FileWriter(targetFilePath);
			file.write(writer.toString());
			file.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restores LoginID and PassWord from the serialized UserData, passing the stored password
	 * through getEncodePassword as the logged-in path does; on any caught failure the fields keep
	 * their previous values.
	 */
	public void loadPreUserData()
	{
		try
		{	
			Log.d(DEV,"read path="+userDataPath);
			FileInputStream  fis = new FileInputStream(userDataPath); 
			ObjectInputStream ois = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Runs for each class descriptor in the stream, so a class outside the
					// accepted set stops the read with InvalidClassException, which the
					// IOException handler logs.
					if (!isUserDataClass(desc.getName()))
						throw new InvalidClassException(desc.getName(), "Unexpected class in user data");
					return super.resolveClass(desc);
				}
			};
			UserData ud = (UserData)ois.readObject();
			LoginID=ud.LoginID;
			PassWord=CipherUtility.getEncodePassword(ud.PassWord);
			if(LoginID==null)
				LoginID="";
			if(PassWord==null)
				PassWord="";
		}
		catch(FileNotFoundException  e){
			e.printStackTrace();
			Log.e(DEV, "FileNotFoundException e="+e.toString());
		}
		catch(IOException e){
			e.printStackTrace();
			Log.e(DEV, "IOException e="+e.toString());
		}
		catch(ClassNotFoundException e){
			e.printStackTrace();
			Log.e(DEV, "ClassNotFoundException e="+e.toString());
			
		}
		catch(ClassCastException  e){
			e.printStackTrace();
			Log.e(DEV, "ClassCastException e="+e.toString());
			
		}
	}
	
	/**
	 * Accepts UserData, its serializable superclasses, and the declared type of any of their
	 * serializable fields, including an array field's element type. Example: a String[] field
	 * admits both "[Ljava.lang.String;" and "java.lang.String".
	 */
	private static boolean isUserDataClass(String name)
	{
		for (Class<?> c = UserData.class; c != null && Serializable.class.isAssignableFrom(c); c = c.getSuperclass())
		{
			if (c.getName().equals(name))
				return true;
			ObjectStreamClass osc = ObjectStreamClass.lookup(c);
			if (osc == null)
				continue;
			for (ObjectStreamField field : osc.getFields())
			{
				Class<?> type = field.getType();
				if (type.getName().equals(name))
					return true;
				// Strips every array level, so int[][] reduces to int, which the primitive check
				// then skips.
				while (type.isArray())
					type = type.getComponentType();
				if (!type.isPrimitive() && type.getName().equals(name))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Uses standard Java serialization to the path that loadPreUserData reads; failures are only
	 * printed.
	 */
	public void saveUserData(UserData userData)
	{
        try
        {	
	        Log.d(DEV,"save path="+userDataPath);
	        FileOutputStream fos = new FileOutputStream(userDataPath);
	        ObjectOutputStream oos = new ObjectOutputStream(fos);
	        oos.writeObject(userData);
	        oos.close();
	        fos.close();
        }
        catch (FileNotFoundException e) 
        {
                e.printStackTrace();                
        }
        catch (IOException e) 
        {
                e.printStackTrace();                
        }           
	} 
	
	/**
	 * Uploads the records and removes the uploaded ones only on a "true"/"True" reply.
	 */
	private void uploadRecords()
	{
		String payload;
		int sent;
		// Taking the payload and its count together under the lock makes sent match exactly what
		// the payload contains.
		synchronized(FILE_LOCK)
		{
			payload=getUploadXMLString();
			sent=books==null?0:books.size();
		}
		// Runs outside FILE_LOCK so saveBookToXML is not blocked while the reply is awaited.
		String result = webservice.getWebServiceReportString("doc", payload);
		if(result.equals("true")||result.equals("True"))
		{
			removeUploaded(sent);
		}
	}
	
	 /**
	  * Uploads as uploadRecords does, and always clears the login state afterwards.
	  */
	 public Thread clientServerWithResetLogin = new Thread() {
	    	// A Thread instance can be started only once, so each controller can run this upload a
	    	// single time.
	    	public void run() {
				uploadRecords();
				GlobalSetting.isLogIn=false;
				GlobalSetting.Account = "";
				GlobalSetting.PassWord = "";
		    	
	    	  }
	 };
	 
	 /**
	  * Same upload and removal as above, but the login state is left untouched.
	  */
	 public Thread clientServerWithoutResetLogin = new Thread() {
	    	// As with the other thread, start can succeed only once per controller.
	    	public void run() {
				uploadRecords();
	    	}
	 };
}
