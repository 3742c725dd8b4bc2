/*
 * A two-by-two grid that shows the group leader and group name labels beside their values, read
 * from the classinfo map. Both "GroupLeaderName" and "GroupName" must be present, because a
 * missing key gives null and toString then throws.
 */
package jalsanor.hamastars.ebook.TeachingCloud.View;

import android.content.Context;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.HashMap;

import jalsanor.hamastars.ebook.view.CustomEditText;

public class GroupDiscussDialogView extends GridLayout{
	private int textSize = 18;
	public CustomEditText leader;
	public String GroupName = "1";
	public GroupDiscussDialogView(Context context,HashMap<String, Object> classinfo) {
		super(context);
		
		TextView leaderHintText = new TextView(context);
		leaderHintText.setText("小組長: ");
		leaderHintText.setTextSize(textSize);
		// GridLayout.spec takes the row first and then the column, so the labels fill column 0 and
		// the values fill column 1, on rows 0 and 1.
		GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(0));
		super.addView(leaderHintText,lp);
		
		TextView leaderName = new TextView(context);
		leaderName.setText(classinfo.get("GroupLeaderName").toString());
		leaderName.setTextSize(textSize);
		
		lp = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(1));
		super.addView(leaderName,lp);
		
		TextView groupHintText = new TextView(context);
		groupHintText.setText("組別: ");
		groupHintText.setTextSize(textSize);
		lp = new GridLayout.LayoutParams(GridLayout.spec(1), GridLayout.spec(0));
		super.addView(groupHintText,lp);
		
		TextView  groupName = new TextView(context);
		groupName.setText(classinfo.get("GroupName").toString());
		groupName.setTextSize(textSize);
		
		
		lp = new GridLayout.LayoutParams(GridLayout.spec(1), GridLayout.spec(1));
		super.addView(groupName,lp);
	}

}
