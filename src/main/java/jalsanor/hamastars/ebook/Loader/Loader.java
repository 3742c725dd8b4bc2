/*
 * Routes resource loading to an ImageLoader and an XmlReader and decides the name each request
 * uses. With Config.isTellaraCipher set, or for a single-book resource without expansion files,
 * the name passes through unchanged. Otherwise the extension is replaced by .dat, so page1.jpg
 * becomes page1.dat. LoadMedia and getFilePath also build absolute paths under the target and
 * resource directories.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;

import org.w3c.dom.Document;

public class Loader {

	private ImageLoader imageLoader;
	private XmlReader xmlReader;
	String DEV = "Loader";
	
	public Loader(Context context) {
		imageLoader = new ImageLoader(context);
		xmlReader = new XmlReader(context);
	}

	public Bitmap LoadTitlePage(String filename) {
		return imageLoader.LoadTitlePage(filename);
	}

	/**
	 * In the .dat branch, a null name or a name without a dot is passed on unchanged.
	 */
	public Bitmap LoadImage(String filename) {
		if(Config.isTellaraCipher)
		{
			return imageLoader.loadImageWithoutScaled(filename);
		}
		else
		{
			if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable)
			{
				return imageLoader.loadImageWithoutScaled(filename);
			}
			else
			{
				String mediaName = filename;
				if(filename!=null && filename.contains("."))
				{
					mediaName = filename.substring(0, filename.lastIndexOf("."))+ ".dat";
				}
				return imageLoader.loadImageWithoutScaled(mediaName);
			}		
		}
		
	}

	/**
	 * Uses the same name rule as LoadImage, but in the .dat case the name must contain a dot:
	 * lastIndexOf gives -1 and substring then throws.
	 */
	public int[] getImageSize(String filename) {

		String media = filename;

		if (Config.isTellaraCipher)
			media = filename;
		else {
			if (!Config.resourceIsSingleBook || Config.apkExpansionFilesEnable) {

				media = filename.substring(0, filename.lastIndexOf('.'))
						+ ".dat";
			} else
				media = filename;
		}

		return imageLoader.getBitmapSize(media);

	}

	/**
	 * Every branch passes the name unchanged, so no .dat substitution happens here.
	 */
	public Bitmap LoadImageExtendsionNameNoEncode(String filename) {
		if(Config.isTellaraCipher)
		{
			return imageLoader.LoadImage(filename);
		}
		else
		{
			if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable)
			{
				return imageLoader.LoadImage(filename);
			}
			else
			{
				String mediaName = filename;
				return imageLoader.LoadImage(mediaName);
			}		
		}
	}
	
	/**
	 * In the .dat case the name must contain a dot. The scale-by-height, scale-by-width and
	 * LoadXML(String) methods have the same requirement.
	 */
	public Bitmap LoadImage(String filename, int width, int height) {
		if(Config.isTellaraCipher)
		{
			return imageLoader.LoadImage(filename, width, height);
		}
		else
		{
			if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable)
			{
				return imageLoader.LoadImage(filename, width, height);
			}
			else
			{
				String mediaName = filename.substring(0, filename.lastIndexOf('.'))+ ".dat";
				return imageLoader.LoadImage(mediaName, width, height);
			}		
		}
		
		
	}

	public Bitmap loadImageScaleByHeight(String filename, int height) {
		if(Config.isTellaraCipher)
		{
			return imageLoader.LoadImageScaleByHeight(filename,height);
		}
		else
		{
			if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable)
			{
				return imageLoader.LoadImageScaleByHeight(filename,height);
			}
			else
			{
				String mediaName = filename.substring(0, filename.lastIndexOf('.'))+ ".dat";
				return imageLoader.LoadImageScaleByHeight(mediaName,height);
			}		
		}
		
		
	}

	public Bitmap loadImageScaleByWidth(String filename, int width) {
		if(Config.isTellaraCipher)
		{
			return imageLoader.LoadImageScaleByWidth(filename,width);
		}
		else
		{
			if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable)
			{
				return imageLoader.LoadImageScaleByWidth(filename,width);
			}
			else
			{
				String mediaName = filename.substring(0, filename.lastIndexOf('.')) + ".dat";
				return imageLoader.LoadImageScaleByWidth(mediaName,width);
			}		
		}
	}

	public Document LoadXML(String filename) {
		if(Config.isTellaraCipher)
		{
			return xmlReader.parseXMLDom(filename);
		}
		else
		{
			// Like the image methods, this honours the expansion-files setting.
			if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable)
			{
				return xmlReader.parseXMLDom(filename);
			}
			else
			{
				String mediaName = filename.substring(0, filename.lastIndexOf('.')) + ".dat";
				return xmlReader.parseXMLDom(mediaName);
			}		
		}
		
		
	}

	/**
	 * The File is parsed directly, with no name mapping.
	 */
	public Document LoadXML(File f) {
		return xmlReader.parseXMLDom(f);
	}


	/**
	 * Ignores isTellaraCipher. For a single book it returns the name under the resource directory.
	 * Otherwise it checks for the .dat file there and, if that file is absent, falls back to the
	 * original extension: clip.mp4 yields .../clip.dat when that file exists and .../clip.mp4
	 * otherwise. The name must contain a dot in that branch.
	 */
	public String LoadMedia(String filename) {
		String mediaPath = null;
		if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable)
		{
			mediaPath = Config.getTargetDirectoryPath()+File.separator+Config.ResourceDirectoryPath
						+File.separator+filename;
		}
		else
		{
			String ext = filename.substring(filename.lastIndexOf(".")+1, filename.length() );
			String mediaName = filename.substring(0, filename.lastIndexOf('.'))+ ".dat";
			Log.d(DEV,"LoadMedia check file "
					+Config.getTargetDirectoryPath()+File.separator+Config.ResourceDirectoryPath
					+File.separator+mediaName);
			File mediaFile = new File(Config.getTargetDirectoryPath()+File.separator+Config.ResourceDirectoryPath
					+File.separator+mediaName);
			if(mediaFile.exists())
			{
				mediaPath = Config.getTargetDirectoryPath()+File.separator+Config.ResourceDirectoryPath
						+File.separator+mediaName;
				Log.d(DEV,"LoadMedia return 1 "
						+Config.getTargetDirectoryPath()+File.separator+Config.ResourceDirectoryPath
						+File.separator+mediaName);
			}
			else
			{
				String checkName = mediaName.substring(0, mediaName.lastIndexOf('.'))+"."+ext;
				Log.d(DEV,"LoadMedia return 2 "
						+Config.getTargetDirectoryPath()+File.separator+Config.ResourceDirectoryPath
						+File.separator+checkName);
				mediaPath = Config.getTargetDirectoryPath()+File.separator+Config.ResourceDirectoryPath
						+File.separator+checkName;
			}
						
		}	
		
		return mediaPath;
	}
	
	/**
	 * The single-book check comes first, so a single book without expansion files gets the bare
	 * name back even when isTellaraCipher is set. Otherwise the result is an absolute path, with
	 * .dat substituted unless isTellaraCipher is set.
	 */
	public String getFilePath(String fileName)
	{
		String fullname = fileName;
		if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable)
		{
			return fullname;
		}
		else
		{
			if(Config.isTellaraCipher)
			{
				fullname = Config.getTargetDirectoryPath()+File.separator+Config.ResourceDirectoryPath+File.separator+fileName;
			}
			else
			{
				String mediaName = fileName.substring(0, fileName.lastIndexOf('.')) + ".dat";	
				fullname = Config.getTargetDirectoryPath()+File.separator+Config.ResourceDirectoryPath+File.separator+mediaName;
			}		
		}
		return fullname;

	}
	

	
}
