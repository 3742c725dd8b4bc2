/*
 * Serializable holder pairing a read count with a total read time.
 */
package jalsanor.hamastars.ebook.BookReadCount;

import java.io.Serializable;

public class BookCountData implements Serializable{
	public int count;
	public int totalReadTime;	
}
