package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 分頁的圖片捲軸 (Paging "true"): a finger lift always settles on a whole picture (one page = the
 * object's width, or height when vertical). StartFromEnd opens it on the last page when
 * "StartFromEnd" is set.
 */
public class PictureScrollPagingObject extends PictureScrollObjectBase {
	/** index of the page shown, counted from the first real picture */
	public int currentPage = 0;

	public PictureScrollPagingObject(Context context) {
		super(context);
	}

	@Override
	public void parseXml() {
		super.parseXml();
		View.OnTouchListener pagingTouch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					detectScroll();
					return true;
				}
				return false;
			}
		};
		if (horizontalScrollView != null) {
			horizontalScrollView.setOnTouchListener(pagingTouch);
		}
		if (scrollView != null) {
			scrollView.setOnTouchListener(pagingTouch);
		}
	}

	/** One page is one view length, so every picture fills the whole box. */
	@Override
	protected void computePictureSize(int width, int height) {
		pictureSize[0] = Math.max(1, width);
		pictureSize[1] = Math.max(1, height);
	}

	private int pageLength() {
		return Math.max(1, isVertical ? pictureSize[1] : pictureSize[0]);
	}

	/** Snaps to the nearest page and remembers it. */
	public void detectScroll() {
		if (imageList.isEmpty()) {
			return;
		}
		int offset = isWrapping() ? 1 : 0;
		int index = Math.round((float) getScrollPosition() / pageLength());
		if (isWrapping()) {
			if (index < offset) {
				index = imageList.size();
			} else if (index > imageList.size()) {
				index = offset;
			}
		} else {
			index = Math.max(0, Math.min(imageList.size() - 1, index));
		}
		currentPage = index - offset;
		smoothScrollToIndex(index);
	}

	private void smoothScrollToIndex(int index) {
		if (isVertical && scrollView != null) {
			scrollView.smoothScrollTo(0, index * pageLength());
		} else if (horizontalScrollView != null) {
			horizontalScrollView.smoothScrollTo(index * pageLength(), 0);
		}
	}

	/** After a resize to params, shows the remembered page again. */
	public void scrollviewGoToCurrentPage(ViewGroup.LayoutParams params) {
		final int length = Math.max(1, isVertical ? params.height : params.width);
		final int index = currentPage + (isWrapping() ? 1 : 0);
		post(new Runnable() {
			@Override
			public void run() {
				if (isVertical && scrollView != null) {
					scrollView.scrollTo(0, index * length);
				} else if (horizontalScrollView != null) {
					horizontalScrollView.scrollTo(index * length, 0);
				}
			}
		});
	}

	/** Opens on the last page when the object asks for it ("StartFromEnd" true / 1). */
	public void StartFromEnd() {
		Object start = attributeDictionary.get("StartFromEnd");
		if (start != null && (start.toString().equals("1") || start.toString().equalsIgnoreCase("true")) && !imageList.isEmpty()) {
			currentPage = imageList.size() - 1;
			scrollToPicture(currentPage + (isWrapping() ? 1 : 0));
		}
	}
}
