package jalsanor.hamastars.ebook.Loader.booksetting;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

import jalsanor.hamastars.ebook.Loader.Config;

/**
 * The per-book settings file bookSetting.xml in the open book's folder: the last reading page,
 * the bookmarked pages and the hidden pages.
 *
 * <pre>
 * &lt;BookSetting LastReadingPage="3"&gt;
 *   &lt;BookMark Page="2"/&gt;
 *   &lt;HiddenPage Page="5"/&gt;
 * &lt;/BookSetting&gt;
 * </pre>
 * Pages are slice indexes starting at 0.
 */
public class BookSettingController {
	private final String DEV = "BookSettingController";
	public static final String FILE_NAME = "bookSetting.xml";

	private Context context;
	private int lastReadingPage = 0;
	private List<Integer> bookMarkPages = new ArrayList<Integer>();
	private List<Integer> hiddenPages = new ArrayList<Integer>();

	public BookSettingController(Context context) {
		this.context = context;
	}

	private File getSettingFile() {
		return new File(Config.getTargetDirectoryPath() + File.separator + FILE_NAME);
	}

	/**
	 * Reads the open book's settings. Pages outside 0..pageCount-1 are dropped, so a book that
	 * lost pages keeps no stale marks. A missing or broken file gives empty settings.
	 */
	public void loadXML(final int pageCount) {
		lastReadingPage = 0;
		bookMarkPages = new ArrayList<Integer>();
		hiddenPages = new ArrayList<Integer>();
		File file = getSettingFile();
		if (!file.exists())
			return;
		try {
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			parser.parse(file, new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
					if (qName.equals("BookSetting")) {
						int page = parsePage(attributes.getValue("LastReadingPage"));
						if (page >= 0 && page < pageCount)
							lastReadingPage = page;
					} else if (qName.equals("BookMark")) {
						int page = parsePage(attributes.getValue("Page"));
						if (page >= 0 && page < pageCount && !bookMarkPages.contains(page))
							bookMarkPages.add(page);
					} else if (qName.equals("HiddenPage")) {
						int page = parsePage(attributes.getValue("Page"));
						if (page >= 0 && page < pageCount && !hiddenPages.contains(page))
							hiddenPages.add(page);
					}
				}
			});
		} catch (Exception e) {
			Log.e(DEV, "loadXML " + e.toString());
		}
		Collections.sort(bookMarkPages);
		Collections.sort(hiddenPages);
	}

	private static int parsePage(String value) {
		if (value == null)
			return -1;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public void saveXML() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "BookSetting");
			serializer.attribute("", "LastReadingPage", String.valueOf(lastReadingPage));
			for (Integer page : bookMarkPages) {
				serializer.startTag("", "BookMark");
				serializer.attribute("", "Page", String.valueOf(page));
				serializer.endTag("", "BookMark");
			}
			for (Integer page : hiddenPages) {
				serializer.startTag("", "HiddenPage");
				serializer.attribute("", "Page", String.valueOf(page));
				serializer.endTag("", "HiddenPage");
			}
			serializer.endTag("", "BookSetting");
			serializer.endDocument();
			FileWriter fileWriter = new FileWriter(getSettingFile());
			fileWriter.write(writer.toString());
			fileWriter.close();
		} catch (IOException e) {
			Log.e(DEV, "saveXML " + e.toString());
		}
	}

	public int getLastReadingPage() {
		return lastReadingPage;
	}

	public void setLastReadingPage(int page) {
		lastReadingPage = page;
	}

	public boolean isBookMarkPageExist(int page) {
		return bookMarkPages.contains(page);
	}

	public void addBookMarkPage(int page) {
		if (!bookMarkPages.contains(page)) {
			bookMarkPages.add(page);
			Collections.sort(bookMarkPages);
		}
	}

	public void removeBookMarkPage(int page) {
		bookMarkPages.remove(Integer.valueOf(page));
	}

	public boolean hasBookMark() {
		return !bookMarkPages.isEmpty();
	}

	/** The bookmarked pages in page order. */
	public List<Integer> getBookMarkPages() {
		return bookMarkPages;
	}

	public boolean isHiddenPage(int page) {
		return hiddenPages.contains(page);
	}

	public void addHiddenPage(int page) {
		if (!hiddenPages.contains(page)) {
			hiddenPages.add(page);
			Collections.sort(hiddenPages);
		}
	}

	public void removeHiddenPage(int page) {
		hiddenPages.remove(Integer.valueOf(page));
	}
}
