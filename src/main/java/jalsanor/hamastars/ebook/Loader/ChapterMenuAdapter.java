package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;

/**
 * Adapter for the chapter list of the page gallery: one row per slice marked IsChapter, showing
 * the slice's description (or its page number when it has none). Each row's tag is the slice
 * index that Main jumps to. The chapter that holds the current page is highlighted, so the list
 * is refreshed whenever the page changes.
 */
public class ChapterMenuAdapter extends BaseAdapter {

    final String DEV = "ChapterMenuAdapter";

    private Context activity;
    private int rowHeight;

    public ChapterMenuAdapter(Context context) {
        this.activity = context;
        rowHeight = (int) (CheckDeviceLayout.scaledRatioByDpi() * 60 / 10 * CheckDeviceLayout.getDeviceSize(context));
    }

    /** The slices that start a chapter, in page order. */
    private List<GeneralProcedureSlice> getChapters() {
        List<GeneralProcedureSlice> chapters = new ArrayList<GeneralProcedureSlice>();
        try {
            for (GeneralProcedureSlice slice : Main.controller.ProcedureSliceList) {
                if (slice.IsChapter != null && !slice.IsChapter.equals("0") && !slice.IsChapter.equalsIgnoreCase("false"))
                    chapters.add(slice);
            }
        } catch (Exception e) {
            // no book open yet: no chapters
        }
        return chapters;
    }

    public int getCount() {
        return getChapters().size();
    }

    public Object getItem(int position) {
        return getChapters().get(position);
    }

    public long getItemId(int position) {
        return getChapters().get(position).sliceIndex;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        List<GeneralProcedureSlice> chapters = getChapters();
        GeneralProcedureSlice slice = chapters.get(position);

        TextView row = (convertView instanceof TextView) ? (TextView) convertView : new TextView(activity);
        String title = slice.Description;
        if (title == null || title.trim().equals(""))
            title = String.valueOf(slice.sliceIndex + 1);
        row.setText(title);
        row.setTextSize(CheckDeviceLayout.scaledRatioOfText(activity, 18));
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        row.setPadding(rowHeight / 4, 0, rowHeight / 4, 0);
        row.setMinHeight(rowHeight);
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        // The current chapter is the last chapter start at or before the current page.
        int current = -1;
        try {
            for (GeneralProcedureSlice s : chapters) {
                if (s.sliceIndex <= Main.controller.CurrentSlice)
                    current = s.sliceIndex;
            }
        } catch (Exception e) {
        }
        if (slice.sliceIndex == current) {
            row.setBackgroundColor(Color.parseColor("#3A6EA5"));
            row.setTextColor(Color.WHITE);
        } else {
            row.setBackgroundColor(Color.TRANSPARENT);
            row.setTextColor(Color.WHITE);
        }
        row.setTag(Integer.valueOf(slice.sliceIndex));
        return row;
    }
}
