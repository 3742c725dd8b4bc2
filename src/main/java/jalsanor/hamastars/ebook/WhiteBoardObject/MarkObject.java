package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * 標籤物件 ("MarkObjectFormatter"): a label area on the page where the reader writes a short mark.
 * Tapping it opens a text box; the mark is kept in the page notes as a "MarkObjectFormatter" note
 * with the label's Identifier and MarkContent, and setText puts a saved mark back.
 */
public class MarkObject extends RectangleObject implements UserCreateObject {
	final String DEV = "MarkObject";
	public ImageSection imageSection;
	private final TextView markView;
	/** the note saved for this label */
	private final HashMap<String, Object> markNote = new HashMap<String, Object>();
	private boolean shouldDelete = false;

	public MarkObject(Context context) {
		super(context);
		markView = new TextView(context);
		markView.setGravity(Gravity.CENTER);
		markView.setTextColor(Color.BLACK);
		addView(markView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editMark();
			}
		});
	}

	public void intital(int parentWidth, int parentHeight) {
		initial(parentWidth, parentHeight);
	}

	@Override
	public void parseXml() {
		super.parseXml();
		markNote.put("FormatterType", "Wellero.AddIns.Whiteboard.MarkObjectFormatter");
		markNote.put("Identifier", getIdentifier() == null ? "" : getIdentifier());
		markNote.put("MarkContent", "");
		if (attributeDictionary.get("Text") != null) {
			markView.setText(attributeDictionary.get("Text").toString());
		}
		markView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(1, layoutParams.height) * 0.5f);
	}

	@Override
	public void reScaling(int width, int height) {
		super.reScaling(width, height);
		markView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(1, layoutParams.height) * 0.5f);
	}

	/** Shows the mark (a saved one, or one just written) and keeps it in the page notes. */
	public void setText(String text) {
		markView.setText(text);
		markNote.put("MarkContent", text);
		if (imageSection != null && imageSection.userCreateObjectList != null && !imageSection.userCreateObjectList.contains(this)) {
			imageSection.userCreateObjectList.add(this);
		}
	}

	private void editMark() {
		final EditText input = new EditText(getContext());
		input.setSingleLine(true);
		Object current = markNote.get("MarkContent");
		input.setText(current == null ? "" : current.toString());
		new AlertDialog.Builder(getContext())
				.setTitle(Utility.getString("mark", "標籤"))
				.setView(input)
				.setPositiveButton(Utility.getString("okMsg", "確定"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setText(input.getText().toString());
						if (imageSection != null) {
							imageSection.sendSinglePageNote();
						}
					}
				})
				.setNegativeButton(Utility.getString("cancelMsg", "取消"), null)
				.show();
	}

	@Override
	public HashMap<String, Object> getAttribute() {
		return markNote;
	}

	@Override
	public String getXFileName() {
		return "";
	}

	@Override
	public void setXFileName(String xFileName) {
	}

	/** Erasing a mark clears its text; the label itself belongs to the page. */
	@Override
	public void erase() {
		markView.setText(attributeDictionary.get("Text") == null ? "" : attributeDictionary.get("Text").toString());
		markNote.put("MarkContent", "");
		if (imageSection != null && imageSection.userCreateObjectList != null) {
			imageSection.userCreateObjectList.remove(this);
		}
	}

	@Override
	public void hitTest(Rect rect) {
		if (layoutParams != null && Rect.intersects(rect, new Rect(layoutParams.leftMargin, layoutParams.topMargin,
				layoutParams.leftMargin + layoutParams.width, layoutParams.topMargin + layoutParams.height))) {
			shouldDelete = true;
		}
	}

	@Override
	public boolean deleteAsk() {
		return shouldDelete;
	}

	@Override
	public void cancleDelete() {
		shouldDelete = false;
	}

	@Override
	public boolean shouldDelete() {
		return shouldDelete;
	}

	@Override
	public void setShouldDelete(boolean del) {
		shouldDelete = del;
	}
}
