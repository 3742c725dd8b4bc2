package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;

/**
 * Adapter for the bookmark grid of the page gallery: one thumbnail cell per bookmarked page, in
 * page order, sized like the single-row gallery's large cells. A tap on a cell jumps to its page
 * (the cell's tag). Built cells are kept in thumbnailView under "bookmark" + page; clearing the
 * map forces them to be rebuilt.
 */
public class BookmarkMenuAdapter extends SingleRowMenuAdapter {

    final String DEV = "BookmarkMenuAdapter";
    private static final String KEY_PREFIX = "bookmark";

    private Context activity;

    public BookmarkMenuAdapter(Context context, HashMap<String, String> thumbnail, HashMap<String, View> thumbnailView) {
        super(context, thumbnail, thumbnailView);
        this.activity = context;
        // The book may come without a cell map (no note hints); the cells still need one.
        if (this.thumbnailView == null)
            this.thumbnailView = new HashMap<String, View>();
    }

    /** The bookmarked pages that exist in the open book. */
    private List<Integer> getBookMarkPages() {
        List<Integer> pages = new ArrayList<Integer>();
        if (Main.bookSettingController == null)
            return pages;
        int count;
        try {
            count = Main.controller.SliceCount;
        } catch (Exception e) {
            return pages;
        }
        for (Integer page : Main.bookSettingController.getBookMarkPages()) {
            if (page < count)
                pages.add(page);
        }
        return pages;
    }

    @Override
    public int getCount() {
        return getBookMarkPages().size();
    }

    @Override
    public Object getItem(int position) {
        List<Integer> pages = getBookMarkPages();
        return position < pages.size() ? pages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        Object page = getItem(position);
        return page == null ? -1 : (Integer) page;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int page = (Integer) getItem(position);
        String key = KEY_PREFIX + page;
        if (thumbnailView != null && thumbnailView.containsKey(key)) {
            View cached = thumbnailView.get(key);
            if (cached.getParent() == null || cached.getParent() == parent)
                return cached;
        }

        ImageView image = new ImageView(activity);
        image.setImageBitmap(getBitMap(page, width, height()));
        image.setId(View.generateViewId());
        RelativeLayout.LayoutParams lv = new RelativeLayout.LayoutParams(width, height());
        lv.addRule(RelativeLayout.CENTER_IN_PARENT);
        image.setLayoutParams(lv);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);

        RelativeLayout rLayout = new RelativeLayout(activity);
        rLayout.addView(image);
        rLayout.setPadding(gap, 0, gap, 0);

        TextView text = new TextView(activity);
        text.setText(String.valueOf(page + 1));
        text.setTextSize(CheckDeviceLayout.scaledRatioOfText(activity, 20));
        text.setTextColor(Color.BLACK);
        text.setPadding(gap, 0, gap, 0);
        text.setGravity(Gravity.CENTER);
        text.setTypeface(null, Typeface.BOLD);
        RelativeLayout.LayoutParams v3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                (int) (45 * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout.getDeviceSize(activity)));
        v3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        v3.topMargin = height() - (int) (50 * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout.getDeviceSize(activity));
        text.setLayoutParams(v3);
        rLayout.addView(text);

        rLayout.setTag(Integer.valueOf(page));
        rLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Main.controller != null)
                    Main.controller.jumpPage((Integer) v.getTag());
            }
        });
        if (thumbnailView != null)
            thumbnailView.put(key, rLayout);
        return rLayout;
    }

    /** The cell height, kept in the same page proportion as width. */
    private int height() {
        try {
            if (Config.thumbnailProportional && Main.motherBoardWidth > 0)
                return (int) ((double) width * Main.motherBoardHeight / Main.motherBoardWidth);
        } catch (Exception e) {
        }
        return width * 210 / 280;
    }
}
