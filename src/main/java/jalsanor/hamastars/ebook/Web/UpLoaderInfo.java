/*
 * Bundles an upload URL, a local file path and a type string in public fields.
 */
package jalsanor.hamastars.ebook.Web;

public class UpLoaderInfo
{
	public String uploadURL;
	public String filePath;
	public String type;
	
	UpLoaderInfo(String uploadURL, String filePath, String type)
	{
		this.uploadURL = uploadURL;
		this.filePath = filePath;
		this.type = type;
	}
}
