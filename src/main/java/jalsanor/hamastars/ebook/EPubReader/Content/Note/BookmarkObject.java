/*
 * A bookmark note that shows a bookmark image filling the view and records itself in the reader's
 * note store. addIntoNoteDictionary uses fullScreenType to choose between the reflowable per-file
 * list and the fixed-layout per-page list, appends the shared attribute map to it, and then fills
 * in the entries. reScale turns the view into a small square aligned to the right. release
 * recycles the image's bitmap after the base class has detached the view.
 */
package jalsanor.hamastars.ebook.EPubReader.Content.Note;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubContentLoader;
import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class BookmarkObject extends NoteObject {
	private ImageView bookmarkImage = null;
	
	public BookmarkObject(Context context, EPubContentLoader noteLoader){
		super(context,noteLoader);
		bookmarkImage = new ImageView(context);
		// This asset bitmap is the one release later recycles.
		bookmarkImage.setImageBitmap(LoadAssetsImage.loadBitmap("bookmarkbig.png"));
		bookmarkImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The image fills the view, so the square size set in reScale controls how large the
		// bookmark appears.
		addView(bookmarkImage,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	}
	
	public void addIntoNoteDictionary(EPubContentLoader contentLoader, String pageTitle) {
		
		List<HashMap<String, Object>> pageNoteDictionaryList = null;
		
		// 0: reflowable content, stored per file; otherwise per fixed-layout page
		if (EPubGlobalValue.fullScreenType == 0)
		{
			pageNoteDictionaryList = EPubReader.reFlowableNoteController.getDictionaryListOfFilePage(contentLoader.getHrefPath());
		}
		else
		{
			pageNoteDictionaryList = EPubReader.fixedLayoutNoteController.getDictionaryListOfPage(contentLoader.currentPage);
		}
		
		pageNoteDictionaryList.add(attributeDictionary);
		
		// The Name value tells bookmark entries apart from other note kinds, such as brush, in the
		// same list.
		attributeDictionary.put("Name", "bookmark"); 
		attributeDictionary.put("Title", pageTitle);	
		
		if (EPubGlobalValue.fullScreenType == 0)
		{
			// An identifier and a location are written only for reflowable content; fixed-layout
			// bookmarks get only Name and Title.
			attributeDictionary.put("Identifier", UUID.randomUUID().toString());
			// Location is the scroll offset as a fraction of content width, e.g. 1500 / 6000 =
			// 0.25. The float cast keeps the division from truncating when both values are
			// integers.
			attributeDictionary.put("Location", ((float)contentLoader.scrollPosition) / contentLoader.currentContent.getContentWidth());
		}

	}
	

	@Override
	public void reScale(int parentWidth, int parentHeight) {
		super.reScale(parentWidth, parentHeight);	
		
		// The side is one ninth of the smaller parent dimension, e.g. a 1080x1920 parent gives a
		// 120-pixel square. This replaces any width and height that super.reScale derived from
		// stored geometry.
		int widthHeightSize = Math.min(parentWidth, parentHeight) / 9;
		// The cast requires the view to already have FrameLayout params.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)getLayoutParams();
		params.width = widthHeightSize;
		params.height = widthHeightSize;
		params.gravity = Gravity.RIGHT;
		
		setLayoutParams(params);		
	}

	@Override
	public void release() {
		super.release();

		// super.release has already run, but the ImageView still holds its drawable.
		// setImageBitmap wraps the bitmap in a BitmapDrawable, which is why this cast works.
		Bitmap bitmap = ((BitmapDrawable)bookmarkImage.getDrawable()).getBitmap();
		bitmap.recycle();
		
		bookmarkImage = null;
	}

}
