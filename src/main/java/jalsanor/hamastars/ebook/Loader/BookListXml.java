/*
 * Keeps a bookcase's book list in step across three copies: the booklist.dat XML file, its DOM
 * tree, and the in-memory BookXmlDataList ordered by Position. A constructor loads the file
 * through the Loader, or builds an empty BookList root with BookNum 0. DecodeBookListXml then
 * picks up the root and its Book nodes, and DecodeAllBook turns those nodes into list entries,
 * dropping and pruning entries whose files are gone. Each mutator edits the list entry and the
 * matching Book element together and updates the BookNum attribute where the count changes. Most
 * then rewrite the whole file through WriteBackXmlFile when Config.isWriteBackBookListXML is set.
 * Lookups are linear scans by Position or FilePath where the first match wins, so those keys are
 * treated as unique.
 */
package jalsanor.hamastars.ebook.Loader;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import jalsanor.hamastars.ebook.BookCache.BookXmlData;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class BookListXml {
	/**
	 * Log tag used by most debug output in this class.
	 */
	String DEV = "BookListXml";
	
	/**
	 * Book elements under the root, taken from getElementsByTagName, which returns a live DOM
	 * list, so appends and removals show up in it at once and shift later indices.
	 */
	private NodeList BookNodeList;
	
	/**
	 * In-memory mirror of the Book nodes, sorted ascending by Position after DecodeAllBook; most
	 * methods edit it alongside the DOM.
	 */
	public ArrayList<BookXmlData> BookXmlDataList = new ArrayList<BookXmlData>();
	/**
	 * Only read by setBookList, which makes it the working list.
	 */
	public ArrayList<BookXmlData> BookMarkList = new ArrayList<BookXmlData>();

	private Document BookListDocument;
	
	private Element XmlRootElement;
	private String Categories;
	/**
	 * Mirrors the root's BookNum attribute; after appends and removals it is set to the list size.
	 */
	private int BookNum;
	/**
	 * Highest Position decoded or assigned so far; default appends take the next value after it.
	 */
	private int BookPositionMax;
	
	/**
	 * Stored FilePath attributes of books whose files were not found during DecodeAllBook, removed
	 * from the file afterwards.
	 */
	private ArrayList<String> deleteTargetFilePath = new ArrayList<String>();

	public String XmlFilePath;
	public File XmlFile;
	public BookListXml()
	{
		// Categories is the last path segment of the root directory, e.g. "books/novels" gives
		// "novels"; with no slash lastIndexOf is -1 and the whole string is kept.
		Categories = Config.RootDirectoryPath.substring(Config.RootDirectoryPath.lastIndexOf("/")+1 , Config.RootDirectoryPath.length());
		// E.g. SDCardRoot "/sdcard" and RootDirectoryPath "books/novels" give
		// "/sdcard/books/novels/booklist.dat".
		XmlFilePath = Config.SDCardRoot + File.separator + Config.RootDirectoryPath + File.separator + "booklist.dat";
		
		Log.d("eBag","XmlFilePath = "+XmlFilePath);
		
		XmlFile = new File(XmlFilePath);
		
		// A null document takes the else branch, which builds and optionally saves an empty list.
		BookListDocument = FliperBookCase.loader.LoadXML(XmlFile);
		if(BookListDocument!=null)
		{
			DecodeBookListXml(BookListDocument);
			DecodeAllBook();
		}
		else
		{
			try
			{
				// If the builder cannot be configured, BookListDocument stays null and
				// createElement below throws a NullPointerException.
				BookListDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation().createDocument(null, null, null);
			}
			catch (ParserConfigurationException e)
			{
				e.printStackTrace();
			}
			

			XmlRootElement = BookListDocument.createElement("BookList");
			XmlRootElement.setAttribute("BookNum", "0");
			
			BookListDocument.appendChild(XmlRootElement);

			// On this fresh root, decoding finds no Book nodes and BookNum 0, so DecodeAllBook is
			// not needed and the list stays empty.
			DecodeBookListXml(BookListDocument);
			if(Config.isWriteBackBookListXML)
				WriteBackXmlFile();
		}

	}
	public BookListXml(String parentDirectoryPath)
	{
		// The argument must contain "/booklist.dat": "/sdcard/shelf/math/booklist.dat" gives
		// "/sdcard/shelf/math" and then Categories "math"; without it indexOf returns -1 and
		// substring throws StringIndexOutOfBoundsException.
		String filePath = parentDirectoryPath.substring(0, parentDirectoryPath.indexOf("/booklist.dat"));
        Categories = filePath.substring(filePath.lastIndexOf("/")+1 , filePath.length() );
        
        Log.d(DEV,"BookListXml初始 XmlFilePath = "+parentDirectoryPath);
        XmlFilePath = parentDirectoryPath;
		
		XmlFile = new File(parentDirectoryPath);
		
		boolean jsonFormat = Config.bookCasePositionByIndex;
		if(FliperBookCase.loader!=null)
		{
			Log.d(DEV,"FliperBookCase.loader not null.");
			BookListDocument = FliperBookCase.loader.LoadXML(XmlFile);
		}
		else
		{
			Log.d(DEV,"FliperBookCase.loader is null.");
			// When no shared loader exists yet, a Loader built with null reads the file instead.
			BookListDocument = new Loader(null).LoadXML(XmlFile);
		}
		if(BookListDocument!=null)
		{
			DecodeBookListXml(BookListDocument);
			DecodeAllBook();
		}
		else
		{
			Log.d(DEV,"產生Booklist.dat檔案");
			try
			{
				BookListDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation().createDocument(null, null, null);
			}
			catch (ParserConfigurationException e)
			{
				e.printStackTrace();
			}
			

			XmlRootElement = BookListDocument.createElement("BookList");
			XmlRootElement.setAttribute("BookNum", "0");
			
			BookListDocument.appendChild(XmlRootElement);

			DecodeBookListXml(BookListDocument);
			if(Config.isWriteBackBookListXML)
				WriteBackXmlFile();
		}

	}
	public int BookNumber()
	{
		return BookNum;
	}
	public void setBookNumber(int num)
	{
		BookNum = num;
	}		
	/**
	 * Index into the Position-sorted list; out of range throws IndexOutOfBoundsException.
	 */
	public BookXmlData getBook(int Index)
	{
		return BookXmlDataList.get(Index);
	}


	public String getCategories()
	{
		return Categories;
	

	}
	/**
	 * Linear scan returning the first entry with this Position, or null when none matches.
	 */
	public BookXmlData getBookByPos(int Position)
	{
		int loop;
		for(loop=0;loop<BookXmlDataList.size();loop++)
		{
			Log.d("eBagBookMark","BookList.get("+loop+").Position="+BookXmlDataList.get(loop).Position);
			if(BookXmlDataList.get(loop).Position == Position)
			{
				return BookXmlDataList.get(loop);
			}
		}
		return null;
	}
	public BookXmlData getBookByPath(String FilePath)
	{
		int loop;
		for(loop=0;loop<BookXmlDataList.size();loop++)
		{
			// The reference check lets a null FilePath match an entry whose FilePath is null;
			// otherwise equals compares the text.
			if(BookXmlDataList.get(loop).FilePath == FilePath || (FilePath != null && FilePath.equals(BookXmlDataList.get(loop).FilePath)))
			{
				return BookXmlDataList.get(loop);
			}
		}
		return null;		
	}

	public boolean isInBookCase(String path)
	{
		int loop;
		for(loop=0;loop<BookXmlDataList.size();loop++)
		{
			// Both path and every entry's FilePath must be non-null, or compareTo throws a
			// NullPointerException.
			if(BookXmlDataList.get(loop).FilePath.compareTo(path)==0)
			{
				return true;
			}
		}
		return false;				
	}

	/**
	 * Orders entries by ascending Position for the sort at the end of DecodeAllBook.
	 */
	public class CompBook implements Comparator<BookXmlData>
	{
		@Override
		public int compare(BookXmlData arg0, BookXmlData arg1)
		{
			return arg0.Position-arg1.Position;
		}		
	}
	/**
	 * Rebuilds BookXmlDataList from BookNodeList, so DecodeBookListXml must have run first.
	 * Missing books are collected, removed from the file, and the result is sorted by Position.
	 */
	public void DecodeAllBook()
	{
		DebugMessage.functionLog(DEV, "DecodeAllBook");
		int i;
		BookPositionMax = 0;
        if(BookXmlDataList!=null)
            BookXmlDataList.clear();
        
		// For a missing attribute, getAttribute returns an empty string, so a Book without a
		// numeric Position makes parseInt throw NumberFormatException in either branch.
		for(i=0;i<BookNodeList.getLength();i++)
		{
            // In this mode the stored FilePath is checked as an absolute file and ParentBookCase
            // is read; the other branch checks the path against the bookcase directory and reads
            // the extra date and conference fields.
            if(Config.isEBagCombineEBook||Config.isEBagInBookMark)
            {
            	DebugMessage.informationLog(DEV, "DecodeAllBook", "isEBagCombineEBook or isEBagInBookMark is true");
            	String filePath = ((Element)BookNodeList.item(i)).getAttribute("FilePath");
            	File file = new File(filePath);
            	if(!file.exists())
    	        {
            		// The raw stored path is recorded so modifyBookListFile can match it against
            		// the FilePath attribute.
            		deleteTargetFilePath.add(((Element)BookNodeList.item(i)).getAttribute("FilePath"));
    	        }
    	        else
    	        {
    	        	BookXmlData data=new BookXmlData();	            	
            		data.FilePath = ((Element)BookNodeList.item(i)).getAttribute("FilePath");
            		data.Position = Integer.parseInt(((Element)BookNodeList.item(i)).getAttribute("Position"));
            		data.ParentBookCase = ((Element)BookNodeList.item(i)).getAttribute("ParentBookCase");
            		data.IsBookMark = Boolean.parseBoolean(((Element)BookNodeList.item(i)).getAttribute("IsBookMark"));
            		if(Config.isBookListAllInfomation)
            		{
            			if(((Element)BookNodeList.item(i)).getAttribute("BookID")!=null)
            			{
            				data.BookID = ((Element)BookNodeList.item(i)).getAttribute("BookID");
            			}
                		data.BookName = ((Element)BookNodeList.item(i)).getAttribute("BookName");
                		data.Author = ((Element)BookNodeList.item(i)).getAttribute("Author");
                		data.Outline = ((Element)BookNodeList.item(i)).getAttribute("Outline");
                		data.Introduction = ((Element)BookNodeList.item(i)).getAttribute("Introduction");
                		data.ImageIconPath = ((Element)BookNodeList.item(i)).getAttribute("ImageIconPath");
            		}                   		

            		BookXmlDataList.add(data);
            		// Tracking the maximum lets the default AppendBook branch give the next book a
            		// Position past every decoded one.
            		BookPositionMax = Math.max(BookPositionMax, data.Position);
    	        } 
            }
            else
            {
            	DebugMessage.informationLog(DEV, "DecodeAllBook", "isEBagCombineEBook=false and isEBagInBookMark=false");
            	if(((Element)BookNodeList.item(i)).getAttribute("FilePath")!=null)
				{
            		String temppath =   ((Element)BookNodeList.item(i)).getAttribute("FilePath");
            		if(Config.isNewtonkids){
            			// The stored path must contain "/wellero/Enewton". Everything from that
            			// point on is re-rooted under mycp_data_dir, so "/old/wellero/Enewton/b1"
            			// becomes mycp_data_dir + "/wellero/Enewton/b1".
            			String subStr = temppath.substring(temppath.indexOf("/wellero/Enewton"));
            			temppath = Config.lcde.mycp_data_dir + subStr;

                    }
					

            		
            		// Newtonkids entries are kept without an existence check, since their paths
            		// were just re-rooted.
            		if(Config.isNewtonkids||FilePathExist(temppath))
	        		{
            			DebugMessage.informationLog(DEV, "DecodeAllBook", "isNewtonkids or FilePathExist.");
	            		BookXmlData data=new BookXmlData();	            		
	            		data.FilePath = temppath;
	            		data.Position = Integer.parseInt(((Element)BookNodeList.item(i)).getAttribute("Position"));
	            		data.IsBookMark = Boolean.parseBoolean(((Element)BookNodeList.item(i)).getAttribute("IsBookMark"));
	            		if(Config.isBookListAllInfomation)
	            		{
	                		data.BookName = ((Element)BookNodeList.item(i)).getAttribute("BookName");
	                		if(((Element)BookNodeList.item(i)).getAttribute("BookID")!=null)
	                			data.BookID = ((Element)BookNodeList.item(i)).getAttribute("BookID");
	                		data.Author = ((Element)BookNodeList.item(i)).getAttribute("Author");
	                		data.Outline = ((Element)BookNodeList.item(i)).getAttribute("Outline");
	                		data.Introduction = ((Element)BookNodeList.item(i)).getAttribute("Introduction");
	                		data.ImageIconPath = ((Element)BookNodeList.item(i)).getAttribute("ImageIconPath");
	                		
	                		
	                		if(((Element)BookNodeList.item(i)).getAttribute("ExpiredDate")!=null)
	                			data.expiredDate = ((Element)BookNodeList.item(i)).getAttribute("ExpiredDate");
	                		
	                		if(Config.conferenceBookcase)
	                		{
	                			data.AttachName = ((Element)BookNodeList.item(i)).getAttribute("AttachName");
	                			data.CategoryName = ((Element)BookNodeList.item(i)).getAttribute("CategoryName");
	                			data.RoomName = ((Element)BookNodeList.item(i)).getAttribute("RoomName");
	                		}
	                		
	            		}
	            		BookXmlDataList.add(data);
	            		BookPositionMax = Math.max(BookPositionMax, data.Position);                		
	        		}
	            	else
	            	{
	            		DebugMessage.informationLog(DEV, "DecodeAllBook", "is not Newtonkids and FilePath not exist, path = "+temppath);
	            		// The original attribute is recorded, not the rewritten temppath, because
	            		// modifyBookListFile compares against the stored FilePath.
	            		deleteTargetFilePath.add(((Element)BookNodeList.item(i)).getAttribute("FilePath"));
	            	}
				}
            }

		}
		// Each missing path costs one reload of the file, one node removal and, if enabled, one
		// full write-back.
		for(i = 0; i < deleteTargetFilePath.size() ; i++){
			modifyBookListFile(XmlFile.toString(),deleteTargetFilePath.get(i));
		}
		// Sorting last puts the list in Position order whatever the node order in the file.
		Collections.sort(BookXmlDataList, new CompBook());
	}
	/**
	 * True only when path equals the full path of a direct child of the bookcase directory;
	 * MeetingHub uses RootDirectoryPath alone as that directory.
	 */
	private boolean FilePathExist(String path)
	{
	    File xmlFile;
		if(Config.isMeetingHub)
			xmlFile = new File(Config.RootDirectoryPath + File.separator);
		else
			xmlFile = new File(Config.SDCardRoot + File.separator + Config.RootDirectoryPath + File.separator);
		if(xmlFile.exists())
	    {
			Log.d(DEV,"path "+xmlFile.getAbsolutePath()+" is found, checkPath = "+path);
			
			File[] list = xmlFile.listFiles();
			
			// Exact string comparison: "/sdcard/books/a.epub" matches a child listed with that
			// path, but a file in a subfolder never matches.
			for(int i =0 ; i<list.length;i++)
				if(list[i].toString().equals(path))
					return true;			
	    }
		return false;
	}
	public void DecodeBookListXml(Document d)
    {
		// Every call resets the root and node list, so later mutators work on this document.
		XmlRootElement = d.getDocumentElement();
		BookNodeList = XmlRootElement.getElementsByTagName("Book");
		
		// A root without a numeric BookNum attribute makes parseInt throw NumberFormatException.
		BookNum = Integer.parseInt(XmlRootElement.getAttribute("BookNum"));
	}

	public boolean isPathExist(String FilePath)
	{
		int loop;
		Log.d(DEV,"filePath="+FilePath);

		for(loop=0;loop<BookXmlDataList.size();loop++)
		{
			if(BookXmlDataList.get(loop).FilePath.compareTo(FilePath)==0)
			{
				Log.d(DEV,"isPathExist "+loop+"  "+BookXmlDataList.get(loop).FilePath);
				return true;
			}
		}
		return false;
	}
	public boolean AppendBook(BookXmlData data)
	{
		int loop;
		// A path already in the list is rejected with false, and neither the list nor the file
		// changes.
		if(isPathExist(data.FilePath))
		{
			return false;
		}
		
		// With downloadPutFirst the new book takes Position 1 at the head of the list, and every
		// listed book moves one position back. With bookCasePositionByIndex the Position from the
		// caller is kept. Otherwise it gets one past the current maximum.
		if(Config.downloadPutFirst)
		{
			for(BookXmlData book : BookXmlDataList)
				book.Position++;
			// The maximum moves up along with every shifted entry, so later default appends stay
			// past all of them.
			BookPositionMax++;
			data.Position = 1;
			// E.g. positions 1, 2, 3 become 2, 3, 4 and the new book takes slot 0 with Position 1,
			// so the list stays sorted.
			BookXmlDataList.add(0, data);}
		else{
			if(Config.bookCasePositionByIndex)
			{
				// The caller must have set data.Position already; BookPositionMax is left as is.
				BookXmlDataList.add(data);
			}
			else
			{
				// E.g. with BookPositionMax 7 the new book gets Position 8 and the maximum becomes
				// 8.
				data.Position = ++BookPositionMax;
				BookXmlDataList.add(data);			 
			}
		}
		
		Log.d(DEV,"data.Position="+data.Position);
		

		Element n = BookListDocument.createElement("Book");
		n.setAttribute("FilePath", data.FilePath);
		// Attributes written here are read back by DecodeAllBook only when the same flag is set
		// there.
		if(Config.isBookListAllInfomation)
		{
			n.setAttribute("BookID", data.BookID);
			n.setAttribute("BookName", data.BookName);
			n.setAttribute("Author", data.Author);
			n.setAttribute("Outline", data.Outline);
			n.setAttribute("Introduction", data.Introduction);
			n.setAttribute("ImageIconPath", data.ImageIconPath);
			n.setAttribute("AttachName", data.AttachName);
			n.setAttribute("CategoryName", data.CategoryName);
			n.setAttribute("RoomName", data.RoomName);
			n.setAttribute("ExpiredDate", data.expiredDate);
		}
		n.setAttribute("Position", "" + data.Position );
		n.setAttribute("ParentBookCase", data.ParentBookCase);
		n.setAttribute("IsBookMark", ""+data.IsBookMark);
		
		Log.d(DEV, "AppendBook()  FilePat="+data.FilePath + "  Position="+data.Position);
		
		// with downloadPutFirst, shift every existing book node one position back
		if(Config.downloadPutFirst)
		for(loop=0;loop<BookNodeList.getLength();loop++)
		{
			// The new node is appended only after this loop, so it keeps its own Position.
			if(((Element)BookNodeList.item(loop)).getAttribute("Position")!=null)
			{
				int Position = Integer.parseInt(((Element)BookNodeList.item(loop)).getAttribute("Position").toString());			
				((Element)BookNodeList.item(loop)).setAttribute("Position", String.valueOf(Position+1));
			}			
		}
		
		// The new node goes last in the file; list order comes from Position, not node order.
		XmlRootElement.appendChild(n);
		// BookNum is written as the list size, not incremented, so it matches the in-memory count.
		XmlRootElement.setAttribute("BookNum", ""+BookXmlDataList.size());

		// The live list already includes the new node; reassigning ties it to the current root.
		BookNodeList = XmlRootElement.getElementsByTagName("Book");
		BookNum = BookXmlDataList.size();
		
		if(Config.isWriteBackBookListXML)
		WriteBackXmlFile();
		return true;
	}
	/**
	 * Unlike AppendBook there is no duplicate-path check; every call adds an entry at the next
	 * Position past the maximum.
	 */
	public void AppendBookMark(BookXmlData data)
	{
		data.Position = ++BookPositionMax;
		BookXmlDataList.add(data);

		Element n = BookListDocument.createElement("Book");
		n.setAttribute("FilePath", data.FilePath);
		if(Config.isBookListAllInfomation)
		{
			n.setAttribute("BookName", data.BookName);
			n.setAttribute("Author", data.Author);
			n.setAttribute("Outline", data.Outline);
			n.setAttribute("Introduction", data.Introduction);
			n.setAttribute("ImageIconPath", data.ImageIconPath);
			
			if(Config.conferenceBookcase)
			{				
				n.setAttribute("AttachName", data.AttachName);
				n.setAttribute("CategoryName", data.CategoryName);
				n.setAttribute("RoomName", data.RoomName);
			}
		}
		n.setAttribute("Position", "" + data.Position );
		// The node's ParentBookCase comes from Config.TargetBookcase, while the list entry keeps
		// whatever data.ParentBookCase holds.
		n.setAttribute("ParentBookCase", Config.TargetBookcase);
		n.setAttribute("IsBookMark", ""+data.IsBookMark);
		
		
		XmlRootElement.appendChild(n);
		XmlRootElement.setAttribute("BookNum", ""+BookXmlDataList.size());
		BookNum = BookXmlDataList.size();
		Log.d("eBagMark","加入電子書籤: FilePath:"+data.FilePath+"  BookNum="+BookNum+"  parentBookCase="+Config.TargetBookcase);
		if(Config.isWriteBackBookListXML)
		WriteBackXmlFile();
	}
	
	/**
	 * Finds the entry and the node by Position rather than by path, replaces the first of each
	 * that matches, and writes back even when nothing matched.
	 */
	public void RefreshBookData(BookXmlData data)
	{
		int loop=0;

		for(loop=0;loop<BookXmlDataList.size();loop++)
		{
			if(BookXmlDataList.get(loop).Position == data.Position)
			{
				// The caller's object takes the entry's place, so later edits to data show up in
				// the list.
				BookXmlDataList.set(loop, data);
				break;
			}			
		}
		
		loop=0;
		// Node positions are parsed on each pass; a non-numeric Position makes parseInt throw.
		for(loop=0;loop<BookNodeList.getLength();loop++)
		{
			if(Integer.parseInt(((Element)BookNodeList.item(loop)).getAttribute("Position"))== data.Position)
			{
				((Element)BookNodeList.item(loop)).setAttribute("FilePath", data.FilePath);
				if(Config.isBookListAllInfomation)
				{
					((Element)BookNodeList.item(loop)).setAttribute("BookName", data.BookName);
					((Element)BookNodeList.item(loop)).setAttribute("Author", data.Author);
					((Element)BookNodeList.item(loop)).setAttribute("Outline", data.Outline);
					((Element)BookNodeList.item(loop)).setAttribute("Introduction", data.Introduction);
					((Element)BookNodeList.item(loop)).setAttribute("ImageIconPath", data.ImageIconPath);
					
					if(Config.conferenceBookcase)
					{				
						((Element)BookNodeList.item(loop)).setAttribute("AttachName", data.AttachName);
						((Element)BookNodeList.item(loop)).setAttribute("CategoryName", data.CategoryName);
						((Element)BookNodeList.item(loop)).setAttribute("RoomName", data.RoomName);
					}
				}
				((Element)BookNodeList.item(loop)).setAttribute("Position", ""+data.Position);
				((Element)BookNodeList.item(loop)).setAttribute("ParentBookCase", data.ParentBookCase);
				((Element)BookNodeList.item(loop)).setAttribute("IsBookMark", ""+data.IsBookMark);
				Log.d("eBagBookMark","寫入IsBookMark="+data.IsBookMark);
				Log.d("BookInfo", "RefreshBookData()  FilePath="+data.FilePath + "  Position="+data.Position);
				break;
			}			
		}
		
		if(Config.isWriteBackBookListXML)
		WriteBackXmlFile();
	}
	
	/**
	 * Index of the first entry with this path in the sorted list, or -1 when absent.
	 */
	public int findIndexByFilePath(String path)
	{
		int loop;
		for(loop=0;loop<BookXmlDataList.size();loop++)
		{
			if(BookXmlDataList.get(loop).FilePath.compareTo(path)==0)
			{
				return loop;
			}
		}
		return -1;		
	}
	/**
	 * Swaps two books' slots and Positions in both copies without writing the file. E.g. slot 0
	 * holds X at 3 and slot 2 holds Y at 5: afterwards slot 0 holds Y at 3 and slot 2 holds X at
	 * 5, so each slot keeps its Position.
	 */
	public void SwapElement(int IndexA, int IndexB)
	{
		BookXmlData data = BookXmlDataList.get(IndexA);
		int SwapPosition = BookXmlDataList.get(IndexB).Position;
		int SwappedPosition = BookXmlDataList.get(IndexA).Position;
		BookXmlDataList.get(IndexA).Position = SwapPosition;
		BookXmlDataList.get(IndexB).Position = SwappedPosition;		
		BookXmlDataList.set(IndexA, BookXmlDataList.get(IndexB));
		BookXmlDataList.set(IndexB, data);
		
		int loop=0;
		// The else-if makes each node move once: Y's node goes from 5 to 3 and X's from 3 to 5 in
		// the same pass.
		for(loop=0;loop<BookNodeList.getLength();loop++)
		{
			if(Integer.parseInt(((Element)BookNodeList.item(loop)).getAttribute("Position")) == SwapPosition)
			{
				((Element)BookNodeList.item(loop)).setAttribute("Position", ""+SwappedPosition);
			}
			else if(Integer.parseInt(((Element)BookNodeList.item(loop)).getAttribute("Position")) == SwappedPosition)
			{
				((Element)BookNodeList.item(loop)).setAttribute("Position", ""+SwapPosition);				
			}
		}
		Log.d("swap",IndexA+": "+BookXmlDataList.get(IndexA).Position);
		Log.d("swap",IndexB+": "+BookXmlDataList.get(IndexB).Position);
	}
	/**
	 * Renames the parent bookcase on every matching entry and node; a null ParentBookCase on an
	 * entry makes compareTo throw.
	 */
	public void UpdateParentName(String originalName, String NewName)
	{
		int loop=0;
		
		for(loop=0;loop<BookXmlDataList.size();loop++)
		{
			if(BookXmlDataList.get(loop).ParentBookCase.compareTo(originalName)==0)
			{
				BookXmlDataList.get(loop).ParentBookCase = NewName;
			}
		}	
		
		for(loop=0;loop<BookNodeList.getLength();loop++)
		{
			if(((Element)BookNodeList.item(loop)).getAttribute("ParentBookCase").toString().compareTo(originalName)==0)
			{
				((Element)BookNodeList.item(loop)).setAttribute("ParentBookCase", NewName);
			}
		}
		

		if(Config.isWriteBackBookListXML)
		WriteBackXmlFile();
	}
	/**
	 * Clears the bookmark flag on every entry and node with this path, without removing anything.
	 */
	public void RemoveBookMark(BookXmlData data)
	{
		int loop=0;
		
		for(loop=0;loop<BookXmlDataList.size();loop++)
		{
			if(BookXmlDataList.get(loop).FilePath.compareTo(data.FilePath)==0)
			{
				BookXmlDataList.get(loop).IsBookMark = false;
			}
		}	
		
		for(loop=0;loop<BookNodeList.getLength();loop++)
		{
			if(((Element)BookNodeList.item(loop)).getAttribute("FilePath").toString().compareTo(data.FilePath)==0)
			{
				((Element)BookNodeList.item(loop)).setAttribute("IsBookMark", "false");
			}
		}

		if(Config.isWriteBackBookListXML)
		WriteBackXmlFile();
	}	
	/**
	 * Removes the first entry and the first node that carry this Position.
	 */
	public void RemoveBook(int Position)
	{
		int loop=0;
		for(loop=0;loop<BookXmlDataList.size();loop++)
		{
			if(BookXmlDataList.get(loop).Position == Position)
			{
				BookXmlDataList.remove(loop);
				break;				
			}
		}
		
		for(loop=0;loop<BookNodeList.getLength();loop++)
		{
			if(Integer.parseInt(((Element)BookNodeList.item(loop)).getAttribute("Position")) == Position)
			{
				// Breaking right after removeChild matters because the live node list shifts as
				// soon as a node is gone.
				XmlRootElement.removeChild((Element)BookNodeList.item(loop));
				break;				
			}
		}
		// The count comes from the list, so BookNum drops only when an entry was found.
		BookNum = BookXmlDataList.size();
		XmlRootElement.setAttribute("BookNum", ""+ BookXmlDataList.size());
		
		if(Config.isWriteBackBookListXML)
		WriteBackXmlFile();
	}	

	/**
	 * Removes matching list entries and the first matching Book node, then resets BookNum to the
	 * list size.
	 */
	public void RemoveBookByFilePath(String FilePath)
	{
		Log.d("delFun",FilePath);
		int loop=0;
		for(loop=0;loop<BookXmlDataList.size();loop++)
		{
			Log.d("delFun","  XmlDataList "+loop+"  "+BookXmlDataList.get(loop).FilePath);
			if(BookXmlDataList.get(loop).FilePath.compareTo(FilePath) == 0)
			{
				BookXmlDataList.remove(loop);
				Log.d("delFun","remove "+loop);
			}
		}
		
		
		loop=0;
		Log.d("delFun","BookNodeList.getLength() = "+BookNodeList.getLength());
		for(loop=0;loop<BookNodeList.getLength();loop++)
		{
			Log.d("delFun","  BookNodeList "+loop+"  "+((Element)BookNodeList.item(loop)).getAttribute("FilePath").toString());
			if(((Element)BookNodeList.item(loop)).getAttribute("FilePath").toString().compareTo(FilePath)==0)
			{
				// As in RemoveBook, the loop stops at once since removal shifts the live list.
				XmlRootElement.removeChild((Element)BookNodeList.item(loop));
				Log.d("delFun","remove "+loop);
				break;				
			}
		}
		
		Log.d("delFun","BookXmlDataList.size() = "+BookXmlDataList.size());
		BookNum = BookXmlDataList.size();
		XmlRootElement.setAttribute("BookNum", ""+ BookXmlDataList.size());
		
		if(Config.isWriteBackBookListXML)
		WriteBackXmlFile();
	}
	
	/**
	 * Sets or clears the bookmark flag on the first entry and the first node with this path.
	 */
	public void updateBookMarkByFilePath(String FilePath, boolean set)
	{
		Log.d("delFun",FilePath);
		int loop=0;
		for(loop=0;loop<BookXmlDataList.size();loop++)
		{			
			if(BookXmlDataList.get(loop).FilePath.compareTo(FilePath) == 0)
			{
				BookXmlDataList.get(loop).IsBookMark = set;
				break;
			}
		}
				
		loop=0;
		for(loop=0;loop<BookNodeList.getLength();loop++)
		{
			if(((Element)BookNodeList.item(loop)).getAttribute("FilePath").toString().compareTo(FilePath)==0)
			{
				((Element)BookNodeList.item(loop)).setAttribute("IsBookMark", ""+set);
				break;				
			}
		}
		
		if(Config.isWriteBackBookListXML)
		WriteBackXmlFile();
	}
	 
	/**
	 * Drops one book from the list, then reloads the file from path and removes that book's node
	 * there. The reloaded document, root and node list replace the current ones, and BookNum is
	 * decremented from the file's value.
	 */
	private void modifyBookListFile(String path, String targetFilePath)
	{
		int loop=0;
		for(loop=0;loop<BookXmlDataList.size();loop++)
		{
			if(BookXmlDataList.get(loop).FilePath.compareTo(targetFilePath) == 0)
			{
				BookXmlDataList.remove(loop);
				break;				
			}
		}
		
		XmlFile = new File(path);
		// Uses the shared loader when there is one, otherwise a Loader built with null; a null
		// document returns with the list entry already removed.
		BookListDocument = (FliperBookCase.loader != null ? FliperBookCase.loader : new Loader(null)).LoadXML(XmlFile);
		if(BookListDocument!=null)
		{
			
			// detach the root while editing, then attach it again
			XmlRootElement = BookListDocument.getDocumentElement();
			BookListDocument.removeChild(XmlRootElement);
			// Taken from the detached root, so it still lists that root's Book elements.
			BookNodeList = XmlRootElement.getElementsByTagName("Book");
			
			for(loop=0;loop<BookNodeList.getLength();loop++)
			{
				String filePath = ((Element)BookNodeList.item(loop)).getAttribute("FilePath");
				if(filePath.equals(targetFilePath))
				{
					XmlRootElement.removeChild((Element)BookNodeList.item(loop));
					break;				
				}
			}
			BookNodeList = XmlRootElement.getElementsByTagName("Book");
			// BookNum is read from the reloaded root and reduced by one, not recounted, so a file
			// whose BookNum was off stays off by the same amount.
			BookNum = Integer.parseInt(XmlRootElement.getAttribute("BookNum"));
			BookNum = BookNum-1;
			XmlRootElement.setAttribute("BookNum", String.valueOf(BookNum));
			BookListDocument.appendChild(XmlRootElement);

			if(Config.isWriteBackBookListXML)
			WriteBackXmlFile();
			
		}
		else
		{
			return;
		}
	}

	/**
	 * Serializes the whole current document to a string, then overwrites the file with it,
	 * creating the file if needed. Errors are only printed, so callers cannot tell a failed save.
	 */
	public void WriteBackXmlFile()
	{
		try
		{
			DOMSource source = new DOMSource(BookListDocument);
    	                
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			// With the Apache indent-amount key set above, output is indented by four spaces per
			// level where the transformer honours that key.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    	                
			StringWriter s = new StringWriter();
			transformer.transform(source, new StreamResult(s));
			String XmlInString = s.toString();
	
			if(!XmlFile.exists())
			{
				XmlFile.createNewFile();
			}
	
			// FileWriter truncates the file, so the string is built in full before anything on
			// disk is touched.
			FileWriter writer = new FileWriter(XmlFile);
			writer.write(XmlInString);
			writer.close();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Makes BookMarkList the working list by reference, so later list edits change BookMarkList
	 * too; the DOM and file are left unchanged.
	 */
	public void setBookList()
	{
		BookXmlDataList = BookMarkList;
		BookNum = BookXmlDataList.size();
	}
}
