package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a CoverFlow: subclasses supply the items through getCoverFlowItem, which the base
 * hands out as the Gallery's views.
 */
public abstract class CoverFlowAdapter extends BaseAdapter {

	@Override
	public abstract int getCount();

	@Override
	public abstract Object getItem(int i);

	@Override
	public abstract long getItemId(int i);

	/** The view of item i; reuseableView is a view given back for reuse, or null. */
	public abstract View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup);

	@Override
	public final View getView(int i, View convertView, ViewGroup parent) {
		return getCoverFlowItem(i, convertView, parent);
	}
}
