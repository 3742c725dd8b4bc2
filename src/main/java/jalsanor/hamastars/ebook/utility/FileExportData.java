/*
 * Groups an image section, a mother board and an image path, with no behavior.
 */
package jalsanor.hamastars.ebook.utility;

import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;

public class FileExportData {

	public ImageSection imageSection;
	public MotherBoard motherBoard;
	public String imagePath;

}
