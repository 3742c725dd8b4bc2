package jalsanor.hamastars.ebook.ImageViewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

/**
 * Pager of the image viewer. Paging stops while a page is zoomed (its ScaleImage calls
 * setPagingEnabled(false)) so the finger pans the picture instead. The adapter registers each
 * page's view with setObjectForPosition; when another page is selected, the page left behind
 * goes back to its fitted size and paging is on again. Pages are ContainerLayouts when
 * isInstantDownload, plain ScaleImages otherwise.
 */
public class GalleryViewPager extends ViewPager {

	public boolean isInstantDownload = false;
	private boolean isPagingEnabled = true;
	private HashMap<Integer, Object> objects = new HashMap<Integer, Object>();
	private int selectedPosition = -1;

	public GalleryViewPager(Context context) {
		super(context);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (selectedPosition != position)
					resetZoom(selectedPosition);
				selectedPosition = position;
				isPagingEnabled = true;
			}
		});
	}

	public void setObjectForPosition(Object object, int position) {
		objects.put(Integer.valueOf(position), object);
	}

	public void setPagingEnabled(boolean enabled) {
		isPagingEnabled = enabled;
	}

	private ScaleImage findScaleImage(int position) {
		Object object = objects.get(Integer.valueOf(position));
		if (isInstantDownload && object instanceof ContainerLayout)
			return ((ContainerLayout) object).imageView;
		if (object instanceof ScaleImage)
			return (ScaleImage) object;
		return null;
	}

	/** Rebuilds the page's picture at the fitted size, dropping any zoom or pan. */
	private void resetZoom(int position) {
		ScaleImage image = findScaleImage(position);
		if (image == null)
			return;
		Drawable drawable = image.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled())
				image.buildImage(bitmap);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPagingEnabled)
			return false;
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isPagingEnabled)
			return false;
		return super.onTouchEvent(event);
	}
}
