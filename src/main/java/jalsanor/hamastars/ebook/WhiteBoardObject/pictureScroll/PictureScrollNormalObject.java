package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll;

import android.content.Context;

/**
 * 圖片捲軸 that the reader scrolls freely (neither Paging nor Looping).
 */
public class PictureScrollNormalObject extends PictureScrollObjectBase {

	public PictureScrollNormalObject(Context context) {
		super(context);
	}
}
