/*
 * Holds one search hit: the page file path, the text line, and the keyword position, which stays
 * -1 when the two-argument constructor is used.
 */
package jalsanor.hamastars.ebook.EPubReader.Database;

public class EPubBookSearchData {

	public String filePath = "";
	public String line = "";
	public int keywordIndex = -1;

	public EPubBookSearchData(String filePath, String line) {
		this.filePath = filePath;
		this.line = line;
	}
	
	public EPubBookSearchData(String filePath, String line, int keywordIndex) {
		this.filePath = filePath;
		this.line = line;
		this.keywordIndex = keywordIndex;
	}

}
