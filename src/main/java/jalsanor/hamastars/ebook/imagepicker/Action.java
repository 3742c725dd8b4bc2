package jalsanor.hamastars.ebook.imagepicker;

/**
 * Intent action strings that choose single or multiple image picking.
 */
public class Action 
{

	/**
	 * Use with Intent to get single image.
	 */
	public static final String ACTION_PICK = "hamastarimagepicker.ACTION_PICK";

	/**
	 * Use with Intent to get multiple image.
	 */
	public static final String ACTION_MULTIPLE_PICK = "hamastarimagepicker.ACTION_MULTIPLE_PICK";
	
}
