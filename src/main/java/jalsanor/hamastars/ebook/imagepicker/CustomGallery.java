/*
 * Holds one gallery entry: an image's file path and whether it is picked.
 */
package jalsanor.hamastars.ebook.imagepicker;

public class CustomGallery 
{
	public boolean isSeleted = false;
	public String  sdcardPath;
}
