/*
 * Callback contract that receives the new and old scroll offsets from horizontal and vertical
 * scroll views.
 */
package jalsanor.hamastars.ebook.Interface;

import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

/**
 * 水平与垂直滚动方向监听
 */

public interface ScrollViewListener {
	/**
	 * The arguments follow the order of View.onScrollChanged: new left and top first, then old
	 * left and top.
	 */
	public void onHorizontalScrollChanged(
			HorizontalScrollView horizontalScrollView, int l, int t,
			int oldl, int oldt);
	public void onScrollChanged(
			ScrollView verticalScrollView, int l, int t,
			int oldl, int oldt);
}
