package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.crypto.CipherInputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherInit;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Reads an XML file into a DOM Document for Loader. A name is looked up like the book's other
 * resources: in the assets for a single-book build without expansion files, otherwise in the
 * book's resource folder, through the cipher when it is on. A File is read as plain XML. Any
 * failure gives null.
 */
public class XmlReader {

	final String DEV = "XmlReader";

	public XmlReader(Context context) {
	}

	public Document parseXMLDom(String filename) {
		InputStream in = null;
		try {
			if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
				in = Config.assetManager.open(Config.singleBookRootPath + "Resource/" + filename);
			} else {
				String filePath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath
						+ File.separator + filename;
				if (Config.isTellaraCipher) {
					in = Config.lcde.get_path_content_inputstream(filePath);
				} else if (Config.cipherEnable && GlobalSetting.isCipherEnable) {
					in = new CipherInputStream(new FileInputStream(filePath), CipherInit.getDeCipher());
				} else {
					in = new FileInputStream(filePath);
				}
			}
			return parse(in);
		} catch (Exception e) {
			Log.e(DEV, "parseXMLDom(" + filename + ") " + e.toString());
			return null;
		} finally {
			close(in);
		}
	}

	public Document parseXMLDom(File file) {
		if (file == null || !file.isFile()) return null;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return parse(in);
		} catch (Exception e) {
			Log.e(DEV, "parseXMLDom(" + file + ") " + e.toString());
			return null;
		} finally {
			close(in);
		}
	}

	private Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(in);
	}

	private void close(InputStream in) {
		if (in == null) return;
		try {
			in.close();
		} catch (Exception e) {
			// nothing to do
		}
	}
}
