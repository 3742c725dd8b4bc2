/*
 * Static helpers for the EPUB reader. getPropertyFromAString pulls a quoted attribute value out of
 * a text line. getOpfFilePath uses it to read the package file path from META-INF/container.xml,
 * and getCoverPath parses that package file's manifest and metadata to find the cover image. Two
 * matchers look up a URL in the book's page URL lists. The remaining helpers log at error level
 * and save a horizontal slice of a bitmap to external storage.
 */
package jalsanor.hamastars.ebook.EPubReader;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;

//匯入library的特殊化function
public class EPubUtility {


	private static final String TAG = "EPubUtility";

	/**
	 * 以參數取值.
	 *
	 * @param orginURL 帶有參數值的url
	 * @param parameter 參數值(格式固定為html格式(原始碼屬性例:ex.{var1="aa"})).
	 * @return 以固定格式的參數例:<container version="1.0" xmlns=
	"urn:oasis:names:tc:opendocument:xmlns:container">摘錄"fileURL"
	 */
	public static String getPropertyFromAString(String orginURL,String parameter) {
		// If the name is absent the method returns an empty result. Only the first occurrence of
		// the name is used.
		if (orginURL.contains(parameter)) {

			// The skip covers the name plus two characters, expected to be the equals sign and the
			// opening quote. For example, full-path="OEBPS/content.opf" yields OEBPS/content.opf.
			// The value must be followed by a closing quote of either kind.
			final int index = orginURL.indexOf(parameter) + parameter.length() + 2;

			orginURL = orginURL.substring(index);

			final int quoteIndex = orginURL.indexOf("\"");
			final int aposIndex = orginURL.indexOf("'");

			// The value is cut at whichever quote kind comes first; when one kind is missing its
			// index is -1, so the other kind is used.
			if (quoteIndex == -1) {
				orginURL = orginURL.substring(0, orginURL.indexOf("'"));
			} else if(aposIndex == -1) {
				orginURL = orginURL.substring(0, orginURL.indexOf("\""));
			} else if (quoteIndex < aposIndex) {
				orginURL = orginURL.substring(0, orginURL.indexOf("\""));
			} else {
				orginURL = orginURL.substring(0, orginURL.indexOf("'"));
			}

			return orginURL;
		} else {
			return "";
		}
	}


	// 判斷是否是我們的頁面
	public static int isFilePageUrl(String url) {
		// The result is the zero-based position of the first entry in the full page URL list that
		// occurs inside url, or -1 if none does.
		int index = -1;

		for (int i = 0; i < EPubReader.ePubBookProperty.getAllPageUrlList().size(); i++) {
			if (url.contains(EPubReader.ePubBookProperty.getAllPageUrlList().get(i))) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Unlike isFilePageUrl, this searches the page URL list and matches in both directions, either
	 * the entry inside url or url inside the entry. The first hit gives a zero-based index, and no
	 * hit gives -1.
	 */
	public static int urlToFilePageIndex(String url) {
		int index = -1;

		for (int i = 0; i < EPubReader.ePubBookProperty.getPageUrlList().size(); i++) {
			if (url.contains(EPubReader.ePubBookProperty.getPageUrlList().get(i))) {
				index = i;
				break;
			} else if (EPubReader.ePubBookProperty.getPageUrlList().get(i).contains(url)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Returns tmpDocLoc plus the first full-path value found, so tmpDocLoc must end with a
	 * separator. The result is null if the file cannot be read. If no line contains full-path,
	 * string concatenation appends the text "null".
	 */
	public static String getOpfFilePath(String tmpDocLoc) {
		DebugMessage.functionLog(TAG, "getOpfFile");
		BufferedReader streamReader = null;
		String opfFileUrl = null;
		try {

			File fXmlFile = new File(tmpDocLoc + "META-INF" + File.separator + "container.xml");
			streamReader = new BufferedReader(new InputStreamReader(
					new FileInputStream(fXmlFile), "UTF-8"));

			String inputStr;
			while ((inputStr = streamReader.readLine()) != null) {
				if (!inputStr.contains("full-path")) {
					continue;
				}
				opfFileUrl = EPubUtility.getPropertyFromAString(inputStr,"full-path");

				break;
			}
		} catch (Exception e) {
			DebugMessage.informationLog(TAG, "getOpfFile", e.getMessage());
			return null;
		} finally {
			// Closing in finally releases the reader on both the early return and normal exit; a
			// failure to close is ignored.
			try { if (streamReader != null) streamReader.close(); } catch (IOException e) {}
		}

		return tmpDocLoc + opfFileUrl;
	}

	// 得到封面圖片路徑
	public static String getCoverPath(String tmpDocLoc) {
		DebugMessage.functionLog(TAG, "getCoverPath");
		String coverPath = ""; // 預設為空

		try {

			String opfFile = getOpfFilePath(tmpDocLoc);

			File fXmlFile = new File(opfFile);

			// 建立三個variable，一個是list為了存meta標籤值，一個是list2為了存manifest標籤值，一個是parser準備為了等下取標籤值是否相同
			List<HashMap<String, String>> list = new ArrayList();
			List<HashMap<String, String>> list2 = new ArrayList();

			FileInputStream fis = new FileInputStream(fXmlFile);
			DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			// Every external entity, such as a DTD, resolves to empty input instead of being
			// loaded.
			dBuilder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document doc = dBuilder.parse(fis);
			Element element = doc.getDocumentElement();
			// Each manifest item becomes one map of its attribute names to values.
			NodeList nl = element.getElementsByTagName("manifest");

			for (int i = 0; i < nl.getLength(); i++) {
				Element el = (Element) nl.item(i);
				NodeList node = el.getChildNodes();
				for (int j = 0; j < node.getLength(); j++) {
					if (node.item(j).getNodeName().equals("item") == true) {
						HashMap<String, String> values = new HashMap<String, String>();
						for (int k = 0; k < node.item(j).getAttributes()
								.getLength(); k++) {
							values.put(node.item(j).getAttributes().item(k)
											.getNodeName(),
									node.item(j).getAttributes().item(k)
											.getNodeValue());
						}
						list2.add(values);
					}
				}
			}

			String parser = "";

			nl = element.getElementsByTagName("metadata");

			for (int i = 0; i < nl.getLength(); i++) {
				Element el = (Element) nl.item(i);
				NodeList node = el.getChildNodes();
				for (int j = 0; j < node.getLength(); j++) {
					if (node.item(j).getNodeName().equals("meta") == true) {
						HashMap<String, String> values = new HashMap<String, String>();
						for (int k = 0; k < node.item(j).getAttributes()
								.getLength(); k++) {
							values.put(node.item(j).getAttributes().item(k)
											.getNodeName(),
									node.item(j).getAttributes().item(k)
											.getNodeValue());
						}
						list.add(values);
					}
				}
			}

			// 找parser值，這個值會拿來跟list2的 id比對
			for (int i = 0; i < list.size(); i++) {
				// The content of the first meta named cover gives a manifest id to match below; if
				// there is no such meta, parser keeps its initial value.
				if (list.get(i).containsKey("name") && list.get(i).get("name").equals("cover")) {
					parser = list.get(i).get("content");
					break;
				}
			}

			// The first manifest item whose id is cover, cover-image or the meta-named id, or
			// whose properties is cover-image, wins if its media type contains image/. Its href is
			// resolved against the folder of the package file, so /book/OEBPS/content.opf with
			// images/c.jpg gives /book/OEBPS/images/c.jpg.
			for (int i = 0; i < list2.size(); i++)
				if (((list2.get(i).containsKey("id")) && (list2.get(i).get("id").equals("cover")))
						|| (((list2.get(i).containsKey("id")) && (list2.get(i).get("id").equals("cover-image"))))
						|| (((list2.get(i).containsKey("id")) && (list2.get(i).get("id").equals(parser)))) || (
				(list2.get(i).containsKey("properties")) && (list2.get(i).get("properties").equals("cover-image")))) {
					if (((list2.get(i).containsKey("media-type"))) && (list2.get(i).get("media-type").toString().contains("image/")))
						return coverPath = opfFile.substring(0, opfFile.lastIndexOf(File.separator) + 1) + list2.get(i).get("href").toString();
				}
		} catch (Exception e) {
			// Any IO or parse failure is logged, and the empty default is returned.
			DebugMessage.informationLog(TAG, "getCoverPath", e.toString());
		}

		return coverPath;
	}


	/**
	 * print error msg.
	 *
	 * @param className  class name
	 * @param methodName method name
	 * @param eMsg       error msg
	 */
	public static void logMsg(String className, String methodName, String eMsg) {
		// Every message goes to the error log level, whatever its content.
		DebugMessage.errorLog(className, methodName, eMsg);
	}


	public static void saveBitmap(Bitmap src, int top, int height, String name) {
		// The crop spans the full width and height rows starting at top, so top + height must not
		// exceed the source height. After saving under the external storage root, only the crop is
		// recycled and src stays with the caller.
		Bitmap bitmap = Bitmap.createBitmap(src, 0, top, src.getWidth(), height);
		BitmapOperation.saveBitmapToFile(bitmap, Environment.getExternalStorageDirectory().toString(), name);
		bitmap.recycle();
	}
}
