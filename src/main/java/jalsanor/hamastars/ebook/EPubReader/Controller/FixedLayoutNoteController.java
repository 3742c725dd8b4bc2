/*
 * Holds fixed-layout notes as a map from page number to a list of attribute maps, each with a
 * "Name" of brush, bookmark or stickyNote. loadNoteDictionary parses fixedLayoutUserNote.xml into
 * that map, loadNoteOfPage turns one page's list into note views on a reader's noteView, and
 * saveNote writes the map back as XML nested ProcedureSliceList, ProcedureSlice (with a page
 * attribute), NoteList and Note. changeNoteSource swaps in another map and redraws the visible
 * page or pages. release drops the context and the map.
 */
package jalsanor.hamastars.ebook.EPubReader.Controller;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubContentLoader;
import jalsanor.hamastars.ebook.EPubReader.Content.Note.BookmarkObject;
import jalsanor.hamastars.ebook.EPubReader.Content.Note.BrushObject;
import jalsanor.hamastars.ebook.EPubReader.Content.Note.StickyObject;
import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubUtility;
import jalsanor.hamastars.ebook.EPubReader.Loader.FixedLayoutNoteXmlParser;
import jalsanor.hamastars.ebook.Loader.Config;

public class FixedLayoutNoteController
{
	private String TAG = "FixedLayoutNoteController";
	// Note Data's path
	public String notePath = ""; 
	/**
	 * Null until loaded or first looked up; EPubController passes this same map back through
	 * changeNoteSource.
	 */
	public HashMap<Integer, List<HashMap<String,Object>>> noteDictionary = null;
	private Context context = null;
	public FixedLayoutNoteController (Context context)
	{
		this.context  = context;
		this.notePath = Config.getTargetDirectoryPath() + File.separator + "fixedLayoutUserNote.xml";
	}
	
	/**
	 * After release the context is null, so note views built later get a null context.
	 */
	public void release ( )
	{
		context = null;
		if ( this.noteDictionary != null )
		{
			this.noteDictionary.clear();
			this.noteDictionary = null;
		}
	}
	/**
	 * Creates the map and an empty list on first use and stores the list, so callers that add
	 * notes to the returned list change the dictionary directly; merely looking up a page adds an
	 * empty entry, which saveNote skips.
	 */
	public List<HashMap<String,Object>> getDictionaryListOfPage ( int page )
	{
		if (this.noteDictionary == null)
		{
			this.noteDictionary = new HashMap<Integer, List<HashMap<String,Object>>>();
		}
		if ( this.noteDictionary.containsKey(page) == true)
		{
			return this.noteDictionary.get(page);
		}
		else
		{
			List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
			this.noteDictionary.put(page, list);
			return list;
		}
	}

	/**
	 * Load Note
	 */
	public void loadNoteDictionary()
	{
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		try
		{
			SAXParser saxParser = saxParserFactory.newSAXParser();
			FixedLayoutNoteXmlParser xmlParser= new FixedLayoutNoteXmlParser(this.context);
			File file = new File(this.notePath);
			// No file yet: the dictionary is left as it was, possibly null.
			if ( file.exists() == false)
			{
				return;
			}
			saxParser.parse(file,xmlParser);
			// Replaces the whole dictionary with the parsed one.
			this.noteDictionary = xmlParser.getNoteDictionary();
		}
		catch (ParserConfigurationException localParserConfigurationException)
		{
			
			EPubUtility.logMsg (this.TAG, "loadNoteDictionary", "ParserConfigurationException: " + localParserConfigurationException.toString());
		}
		catch (SAXException localSAXException)
		{
			EPubUtility.logMsg (this.TAG, "loadNoteDictionary", "SAXException: " + localSAXException.toString());
			// A malformed or unreadable file is moved aside to ".bak", so later loads find no file
			// and the next save starts a new one.
			new File(this.notePath).renameTo(new File(this.notePath + ".bak"));
		}
		catch (IOException localIOException)
		{
			EPubUtility.logMsg (this.TAG, "loadNoteDictionary", "IOException: " + localIOException.toString());
			new File(this.notePath).renameTo(new File(this.notePath + ".bak"));
		}
	}
	
	public void changeNoteSource ( HashMap<Integer, List<HashMap<String,Object>>> dictionary )
	{
		this.noteDictionary = dictionary;
		// Old views are cleared first so the redraw does not stack duplicates.
		EPubGlobalValue.firstWebView.noteView.cleanNote();
		loadNoteOfPage ( EPubGlobalValue.firstWebView );
		// Mode 2 shows a second page, which gets the same treatment.
		if ( EPubGlobalValue.fullScreenType == 2 )
		{
			EPubGlobalValue.secondWebView.noteView.cleanNote();
			loadNoteOfPage( EPubGlobalValue.secondWebView );
		}
	}
	
	/** 
	 * Load note of reader
	 */
	public void loadNoteOfPage (EPubContentLoader reader)
	{
		 // Each entry's "Name" chooses the view type; unknown names are skipped, and every entry
		 // must have a "Name" since equals is called on it. Each view is added to noteView, given
		 // its attributes and scaled to noteView's layout size.
		 List<HashMap<String,Object>> tempList = this.getDictionaryListOfPage(reader.currentPage);
		 for ( int pageIndex = 0 ; pageIndex < tempList.size() ; pageIndex ++)
		 {
			if ( tempList.get(pageIndex).get("Name").equals("brush"))
			{
				BrushObject brushNote = new BrushObject ( context , reader );
				reader.noteView.addView(brushNote);
				brushNote.setAttributeDictionary(tempList.get(pageIndex));
				brushNote.reScale(reader.noteView.getLayoutParams().width,reader.noteView.getLayoutParams().height);
			}			
			else		
			if ( tempList.get(pageIndex).get("Name").equals("bookmark"))
			{
				BookmarkObject bookmarkNote = new BookmarkObject ( context , reader );
				reader.noteView.addView(bookmarkNote);
				bookmarkNote.setAttributeDictionary(tempList.get(pageIndex));
				bookmarkNote.reScale (reader.noteView.getLayoutParams().width,reader.noteView.getLayoutParams().height);
			}			
			else		
			if ( tempList.get(pageIndex).get("Name").equals("stickyNote"))
			{
				StickyObject stickyNote = new StickyObject ( context , reader  );
				reader.noteView.addView(stickyNote);
				stickyNote.setAttributeDictionary(tempList.get(pageIndex));
				stickyNote.reScale (reader.noteView.getLayoutParams().width,reader.noteView.getLayoutParams().height);
			}						
		 }
	}
	
	/** 
	 * Save Note
	 */
	public void saveNote ( )
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try
		{
			serializer.setOutput(writer);
			// <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "ProcedureSliceList");
			// A null dictionary still yields a valid document with an empty root.
			if ( noteDictionary != null )
			{
				Iterator<Integer>  iter = noteDictionary.keySet().iterator();
				while (iter.hasNext())
				{
					int index = iter.next();
					List<HashMap<String,Object>> tempList = noteDictionary.get(index);
					// Pages with empty lists are not written, which drops the entries created by
					// page lookups.
					if ( tempList.size() > 0 )
					{
						serializer.startTag("", "ProcedureSlice");
						serializer.attribute("", "page", String.valueOf(index));
						serializer.startTag("", "NoteList");

						for (int pageIndex = 0; pageIndex < tempList.size(); pageIndex++)
						{
							HashMap<String,Object> hashMap = tempList.get(pageIndex);
							serializer.startTag("", "Note");
							Iterator<String> set = hashMap.keySet().iterator();
							while (set.hasNext())
							{
								String key = set.next ();
								// Every key becomes an attribute holding its value's toString,
								// e.g. {Name=bookmark, x=10} gives Note with Name="bookmark"
								// x="10"; values must not be null, and attribute order follows
								// HashMap iteration.
								serializer.attribute("", key, hashMap.get(key).toString());
							}
							serializer.endTag("", "Note");
						}
						
						serializer.endTag("", "NoteList");
						serializer.endTag("", "ProcedureSlice");
					}
				}
			}
			serializer.endTag("", "ProcedureSliceList");
			serializer.endDocument();
			// write xml data into the FileWriter
			FileWriter fileWriter = new FileWriter(Config.getTargetDirectoryPath() + File.separator + "fixedLayoutUserNote.xml");
			// The whole document is built in memory first, so a serializer error is thrown before
			// the file is opened and leaves the existing file untouched.
			fileWriter.write(writer.toString());
			// close the FileWriter
			fileWriter.close();
		}
		catch (IllegalArgumentException localIllegalArgumentException)
		{
			EPubUtility.logMsg (this.TAG, "saveNote", "IllegalArgumentException: " + localIllegalArgumentException.toString());
		}
		catch (IllegalStateException localIllegalStateException)
		{
			EPubUtility.logMsg (this.TAG, "saveNote", "IllegalStateException: " + localIllegalStateException.toString());
		}
		catch (IOException localIOException)
		{
			EPubUtility.logMsg (this.TAG, "saveNote", "IOException: " + localIOException.toString());
		}
	}
}
