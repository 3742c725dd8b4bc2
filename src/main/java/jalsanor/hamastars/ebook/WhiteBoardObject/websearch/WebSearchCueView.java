package jalsanor.hamastars.ebook.WhiteBoardObject.websearch;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * Shows a web search's SearchKey as a button and repositions it when the screen is rescaled. After
 * setAttributeDictionary, initial adds the button. setParams must supply the params object before
 * reScaling, because reScaling only writes margins into that object. reSetText reads SearchKey
 * again so the button follows changes to the dictionary.
 */
public class WebSearchCueView extends RelativeLayout implements ScaleAbleObject
{
	final String DEV = "WebSearchCueView";
	private Context context = null;
	
	// 位置比例
	private double scaleX, scaleY;
	
	// 物件屬性(Dictionary)集合
	protected HashMap<String, Object> attributeDictionary;
	
	/**
	 * The params object is shared with whoever called setParams; reScaling changes its margins in
	 * place and does not call setLayoutParams.
	 */
	private LinearLayout.LayoutParams thisParams;
	
	private BlackTextButton nameButton = null;
	
	public WebSearchCueView(Context context)
	{
		super(context);
		this.context = context;
	}
	
	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary)
	{
		this.attributeDictionary = attributeDictionary;
	}
	
	/**
	 * Uses neither width nor height. Each call adds another button, and reSetText updates only the
	 * last one.
	 */
	public void initial(int width, int height)
	{
		nameButton = new BlackTextButton(context, this.attributeDictionary.get("SearchKey").toString());
		addView(nameButton);
	}
	
	public void setParams(LinearLayout.LayoutParams thisParams)
	{
		this.thisParams = thisParams;
	}
	
	@Override
	public void reScaling(int screenWidth, int screenHeight)
	{
		this.thisParams.leftMargin = (int) (screenWidth * this.scaleX);
		// Only the position is scaled; the button's size is left unchanged.
		this.thisParams.topMargin = (int) (screenHeight * this.scaleY);
	}
	
	public void reSetText()
	{
		this.nameButton.setText(this.attributeDictionary.get("SearchKey").toString());
	}
}
