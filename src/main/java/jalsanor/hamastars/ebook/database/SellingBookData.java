/*
 * Holds one row of the Books table as a plain object. One constructor takes explicit values and
 * fills defaults for nulls; the other reads a Cursor row whose 23 columns follow the Books schema
 * in SellingDataOpenHelper. toContentValues maps the fields back to column names, storing
 * IsBookMark as the text "true" or "false", which the Cursor constructor parses back.
 * IsUpdatedOnServer lives only in memory: both constructors set it to false and it is never
 * written out.
 */
package jalsanor.hamastars.ebook.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jalsanor.hamastars.ebook.utility.DebugMessage;

public class SellingBookData {

    private static final String TAG = "SellingBookData";

    /**
     * Null text arguments become "", except fileSize, which becomes "0", and modifyDate, which
     * becomes the current time. bookNetID, isDownloaded, IsDeletedOnServer, releasePage,
     * expiredDate and version are stored exactly as passed, null included.
     */
    public SellingBookData(int bookID, String bookNetID, int categoryID, String categoryType, String bookName,
                              String cover, String modifyDate, int sort, String author, String outline,
                              String intro, String filePath, String fileSize, String owners, String roomName,
                              String attachName, boolean isBookMark, String isDownloaded, String IsDeletedOnServer,
                              String releasePage , String expiredDate, String version)
    {
    	BookID = bookID;
    	BookNetID = bookNetID;
    	CategoryID = categoryID;
    	CategoryType = categoryType == null ? "" : categoryType;
    	BookName = bookName == null ? "" : bookName;
    	Cover = cover == null ? "" : cover;

        // The pattern gives a four-digit year, slash-separated month and day, then 24-hour time
        // with seconds. The current time is formatted even when modifyDate is supplied.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
        Date dateNow = new Date();
        String nowDate = dateFormat.format(dateNow);

    	ModifyDate = modifyDate != null ? modifyDate : nowDate;
    	Sort = sort;
    	Author = author == null ? "" : author;
    	Outline = outline == null ? "" : outline;
    	Intro = intro == null ? "" : intro;
    	FilePath = filePath == null ? "" : filePath;
    	// The default here is "0" rather than "", the same default the Cursor constructor uses.
    	this.fileSize = fileSize == null ? "0" : fileSize;
    	Owners = owners == null ? "" : owners;
    	RoomName = roomName == null ? "" : roomName;
    	AttachName = attachName != null ? attachName : "";
    	IsBookMark = isBookMark;
    	this.isDownloaded = isDownloaded;
    	this.IsDeletedOnServer = IsDeletedOnServer;
        // The releasePage argument is stored in ReadPage and written to the ReadPage column.
        ReadPage = releasePage;
        this.expiredDate = expiredDate;
        this.version = version;
        IsUpdatedOnServer = false;
    }

    /**
     * Reads the row the cursor is currently on, so the caller must have moved it onto a row.
     * Columns are read by position, so the query must return the Books columns in schema order, as
     * SELECT * does.
     */
    public SellingBookData(Cursor order) {
    	// _ID plus 22 data columns
    	if (order.getColumnCount() == 23)
    	{
	    	BookID =  order.getInt(1);
	    	BookNetID = order.getString(2);
	    	// The schema declares CategoryID as TEXT, and it is read back here with getInt.
	    	CategoryID = order.getInt(3);
	    	CategoryType = order.getString(4);
            BookName = order.getString(5);
            Cover = order.getString(6);
            ModifyDate = order.getString(7);
            Sort = order.getInt(8);
            Author = order.getString(9);
            Outline= order.getString(10);
            Intro= order.getString(11);
            FilePath= order.getString(12);
            fileSize= order.getString(13);
            Owners= order.getString(14);
            RoomName= order.getString(15);
            AttachName= order.getString(16);
            // parseBoolean gives true only for "true", ignoring case. Any other text, null
            // included, gives false, which round-trips with Boolean.toString in toContentValues.
            IsBookMark= Boolean.parseBoolean(order.getString(17));
            isDownloaded= order.getString(18);
            IsDeletedOnServer= order.getString(19);
            ReadPage= order.getString(20);
            expiredDate= order.getString(21);
            version= order.getString(22);
    	}
    	else
    	{
    		// With any other column count, every field falls back to a default: zero for ints, ""
    		// for most strings, "0" for fileSize, "Y" for isDownloaded and "N" for
    		// IsDeletedOnServer.
    		BookID = Sort = CategoryID = 0;
    		version = expiredDate = ReadPage = AttachName = RoomName = Owners = FilePath = Intro
    				= Outline = Author = ModifyDate = Cover = BookName = CategoryType = BookNetID = "";
    		fileSize = "0";
    		IsBookMark = false;
    		isDownloaded = "Y";
    		IsDeletedOnServer = "N";
    	}
    	// Both branches reach this line, so every object read from the database starts as not
    	// updated.
    	IsUpdatedOnServer = false;
    }

    //*********************************************************************

    /**
     * 書攤編號
     */
    private int BookID;

    /**
     * 網路磁盤編號
     */
    private String BookNetID;

    /**
     * 書類別
     */
    private int CategoryID;

    /**
     * 目錄類別
     */
    private String CategoryType;

    /**
     * 書名
     */
    private String BookName;

    /**
     * 封面
     */
    private String Cover;

    /**
     * 修改日期
     */
    private String ModifyDate;

	/**
	 * 書的排序
	 */
    private int Sort;

    /**
     * 作者
     */
    private String Author;

    /**
     * 簡略描述
     */
    private String Outline;

    /**
     * 詳細簡介
     */
    private String Intro;

    /**
     * 檔案路徑
     */
    private String FilePath;

    /**
     * 檔案大小
     */
    private String fileSize;

    /**
     * 擁有者的(科系名稱)
     */
    private String Owners;

    /**
     * 擁有者的(帳號)
     */
    private String RoomName;

    /**
     * 附件名字
     */
    private String AttachName;

    /**
     * 是否為我的最愛
     */
    private boolean IsBookMark;

    /**
     * 是否已下載完成
     */
    private String isDownloaded;

    /**
     * 是否已從伺服器上刪除
     */
    private String IsDeletedOnServer;

    /**
     * 是否已從伺服器上更新
     */
    private boolean IsUpdatedOnServer;

    /**
     * 開放頁面
     */
    private String ReadPage;

    /**
     * 到期日
     */
    private String expiredDate;

    /**
     * 書本版本
     */
    private String version;

    //-----------------------------------------------------------------------------------------------
    // Getter and Setter Function

    public int getBookID(){
		// BookID, Sort, Owners, RoomName, AttachName and IsBookMark have no setters. They are
		// fixed once a constructor has run.
		return BookID;
	}

    public String getBookNetID(){
		return BookNetID;
	}
	public void setBookNetID(String BookNetID){
		this.BookNetID = BookNetID;
	}

    public int getCategoryID(){
		return CategoryID;
	}
	public void setCategoryID(int CategoryID){
		this.CategoryID = CategoryID;
	}

    public String getCategoryType(){
		return CategoryType;
	}
	public void setCategoryType(String CategoryType){
		this.CategoryType = CategoryType;
	}

    public String getBookName(){
		return BookName;
	}
	public void setBookName(String BookName){
		this.BookName = BookName;
	}

    public String getCover(){
		return Cover;
	}
	public void setCover(String Cover){
		this.Cover = Cover;
	}

    public String getModifyDate(){
		return ModifyDate;
	}
	public void setModifyDate(String ModifyDate){
		this.ModifyDate = ModifyDate;
	}

    public int getSort(){
		return Sort;
	}

    public String getAuthor(){
		return Author;
	}
	public void setAuthor(String Author){
		this.Author = Author;
	}

    public String getOutline(){
		return Outline;
	}
	public void setOutline(String Outline){
		this.Outline = Outline;
	}

    public String getIntro(){
		return Intro;
	}
	public void setIntro(String Intro){
		this.Intro = Intro;
	}

    public String getFilePath(){
		return FilePath;
	}
	public void setFilePath(String FilePath){
		this.FilePath = FilePath;
	}

    public String getFileSize(){
		return fileSize;
	}
	public void setFileSize(String fileSize){
		this.fileSize = fileSize;
	}

    public String getOwners(){
		return Owners;
	}

    public String getRoomName(){
		return RoomName;
	}

    public String getAttachName(){
		return AttachName;
	}

    public boolean getIsBookMark(){
		return IsBookMark;
	}

    public String getIsDownloaded(){
		return isDownloaded;
	}
	public void setIsDownloaded(String isDownloaded){
		this.isDownloaded = isDownloaded;
	}

    /**
     * Returns the stored flag text, such as "N" from the Cursor fallback, not a boolean.
     */
    public String isDeletedOnServer() {
        return IsDeletedOnServer;
    }
    public void setDeletedOnServer(String IsDeletedOnServer){
    	this.IsDeletedOnServer = IsDeletedOnServer;
    }

    /**
     * This flag is not in the table, so it does not survive a save and reload.
     */
    public boolean isUpdatedOnServer() {
        return IsUpdatedOnServer;
    }
    public void setUpdatedOnServer(boolean IsUpdatedOnServer){
    	this.IsUpdatedOnServer = IsUpdatedOnServer;
    }

    public String getReadPage(){
		return ReadPage;
	}
	public void setReadPage(String ReadPage){
		this.ReadPage = ReadPage;
	}

    public String getExpiredDate(){
		return expiredDate;
	}
	public void setExpiredDate(String expiredDate){
		this.expiredDate = expiredDate;
	}

    public String getVersion(){
		return version;
	}
	public void setVersion(String version){
		this.version = version;
	}

    /**
     * Neither _ID nor IsUpdatedOnServer is written. The key "fileSize" still matches the FileSize
     * column, because SQLite column names are case-insensitive.
     */
    public ContentValues toContentValues()
    {
    	ContentValues contentValues = new ContentValues();

    	// 書攤編號
    	contentValues.put("BookID", BookID);
		// 網路磁盤編號
		contentValues.put("BookNetID" ,BookNetID);
		// 書類別
		contentValues.put("CategoryID" ,CategoryID);
		// 目錄類別
		contentValues.put("CategoryType" ,CategoryType );
		// 書名
		contentValues.put("BookName" ,BookName);
		// 封面
		contentValues.put("Cover" ,Cover);
		// 修改日期
		contentValues.put("ModifyDate" ,ModifyDate);
		// 書的排序
		contentValues.put("Sort" ,Sort);
		// 作者
		contentValues.put("Author" ,Author);
		// 簡略描述
		contentValues.put("Outline" ,Outline);
		// 詳細簡介
		contentValues.put("Intro" ,Intro);
		// 檔案路徑
		contentValues.put("FilePath" ,FilePath);
		// 檔案大小
		contentValues.put("fileSize" ,fileSize );
		// 擁有者的(科系名稱)
		contentValues.put("Owners" ,Owners);
		// 擁有者的(帳號)
		contentValues.put("RoomName" ,RoomName);
		// 附件名字
		contentValues.put("AttachName" ,AttachName);
		// 是否為我的最愛
		contentValues.put("IsBookMark" ,Boolean.toString(IsBookMark));
		// 是否已下載完成
		contentValues.put("isDownloaded" ,isDownloaded);
		//是否已從伺服器上刪除
		contentValues.put("IsDeletedOnServer" ,IsDeletedOnServer);
		// 開放頁面
		contentValues.put("ReadPage" ,ReadPage);
		// 到期日
		contentValues.put("ExpiredDate" ,expiredDate);
		// 書本版本
		contentValues.put("Version" ,version);

    	// The key order is the schema column order, but ContentValues matches columns by name, so
    	// the order has no effect.
    	return contentValues;
    }
    
    /**
     * Logs each persisted field on its own line through DebugMessage. IsUpdatedOnServer is not
     * logged.
     */
    public void outValues()
    {
    	DebugMessage.functionLog(TAG, "outValues");
    	DebugMessage.informationLog(TAG, "outValues", "BookID: " + BookID);
		DebugMessage.informationLog(TAG, "outValues", "BookNetID: " + BookNetID);
		DebugMessage.informationLog(TAG, "outValues", "CategoryID: " + CategoryID);
		DebugMessage.informationLog(TAG, "outValues", "CategoryType: " + CategoryType);
		DebugMessage.informationLog(TAG, "outValues", "BookName: " + BookName);
		DebugMessage.informationLog(TAG, "outValues", "Cover: " + Cover);
		DebugMessage.informationLog(TAG, "outValues", "ModifyDate: " + ModifyDate);
		DebugMessage.informationLog(TAG, "outValues", "Sort: " + Sort);
		DebugMessage.informationLog(TAG, "outValues", "Author: " + Author);
		DebugMessage.informationLog(TAG, "outValues", "Outline: " + Outline);
		DebugMessage.informationLog(TAG, "outValues", "Intro: " + Intro);
		DebugMessage.informationLog(TAG, "outValues", "FilePath: " + FilePath);
		DebugMessage.informationLog(TAG, "outValues", "fileSize: " + fileSize);
		DebugMessage.informationLog(TAG, "outValues", "Owners: " + Owners);
		DebugMessage.informationLog(TAG, "outValues", "RoomName: " + RoomName);
		DebugMessage.informationLog(TAG, "outValues", "AttachName: " + AttachName);
		DebugMessage.informationLog(TAG, "outValues", "IsBookMark: " + IsBookMark);
		DebugMessage.informationLog(TAG, "outValues", "isDownloaded: " + isDownloaded);
		DebugMessage.informationLog(TAG, "outValues", "IsDeletedOnServer: " + IsDeletedOnServer);
		DebugMessage.informationLog(TAG, "outValues", "ReadPage: " + ReadPage);
		DebugMessage.informationLog(TAG, "outValues", "expiredDate: " + expiredDate);
		DebugMessage.informationLog(TAG, "outValues", "version: " + version);
    }
}
