/*
 * Records book events on the server by posting them to the BookStatistics endpoint under
 * Config.HOST_URL. Each post carries the account, the book's file and category IDs, the public IP,
 * and a type code: "1" for a download, "2" for an open. A null book sends nothing.
 */
package jalsanor.hamastars.ebook.utility;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.JSONOperation;
import jalsanor.hamastars.ebook.database.SellingBookData;

public class BookOperationRecord {
	
	public static String postUrl = Config.HOST_URL + "api/app/BookStatistics.ashx";
	
	public static void downloadRecord(SellingBookData book)
	{
		BookOperationRecord.sendRecord("1", book);
	}
	
	public static void openRecord(SellingBookData book)
	{
		BookOperationRecord.sendRecord("2", book);
	}
	
	private static void sendRecord(String type, SellingBookData book)
	{
		if(null == book) {return;}
		
		HashMap<String, Object> initPost = new HashMap<String, Object>();
		initPost.put("UserId", GlobalSetting.Account);
		initPost.put("FileId", book.getBookID());
		initPost.put("CategoryId", book.getCategoryID());
		initPost.put("IP", NetUtility.getPublicIP(true));
		initPost.put("Type", type);
		JSONOperation.post(BookOperationRecord.postUrl, initPost);
	}
}
