package jalsanor.hamastars.ebook.bookcaseView;

import java.io.File;
import java.util.Comparator;

/**
 * the comparator to sort files by their path
 * 
 */
class CompratorByAlphabet implements Comparator<Object>
{
	/**
	 * the method to sort
	 */
	@Override
	public int compare(Object o1, Object o2)
	{
        // Compares full path strings, case-sensitively, in String order; throws ClassCastException
        // for anything that is not a File.
        return (((File) o1).toString()).compareTo(((File) o2).toString() );
	}
}
