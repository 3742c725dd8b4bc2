/*
 * Shows subtitles in a semi-transparent panel anchored to the bottom centre of its parent, with
 * white text inside a ScrollView. loadSubtitleFile parses an XML file from Config's target
 * directory with SubtitleXmlPaser into a page-to-text map. It then shows the entry for the
 * controller's current slice and records the language the file declares. Tapping the text loads
 * the other language's file, choosing by that recorded language. setSize measures the current
 * text, so it must run after every text change, and it reads the screen size the constructor
 * stored first.
 */
package jalsanor.hamastars.ebook.SubTitle;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class SubtitleView extends RelativeLayout
{
	private static final String TAG = "SubTitleView";
	
	private Context						context				= null;
	private ScrollView					textScrollView		= null;
	
	private float						textSize			= 20f;
	private int							screenWidth			= 0;
	private int							screenHeight		= 0;
	/**
	 * The text may use this share of the screen width before wrapping; for example, 1080 × 0.8
	 * gives a maximum width of 864 pixels.
	 */
	private float						maxWidthRatioOfScreen	= 0.8f;
	
	private TextView					subtitleTextView	= null;
	private HashMap<Integer, String>	subtitleDictionary	= null;
	private String 						language           = "tw";
	
	public SubtitleView(Context context, int screenWidth, int screenHeight)  
	{
		super(context);
		this.context = context;
		setScreenSize(screenWidth, screenHeight);
		build();
	}
	
	public void setScreenSize(int screenWidth, int screenHeight)
	{
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}
	
	public void build()
	{
		setBackgroundColor(0xA0000000); // ARGB format
		
		textScrollView = new ScrollView(context);
		addView(textScrollView);
		
		subtitleTextView = new TextView(context);
		subtitleTextView.setTextSize(textSize);
		subtitleTextView.setTextColor(Color.WHITE);
		textScrollView.addView(subtitleTextView);
		
		// tapping the subtitle toggles between the two languages
		subtitleTextView.setOnClickListener(new OnClickListener() 
		{
		   @Override
		   public void onClick(View v) 
		   {
			   // The comparison is lowercased, so a declared "TW" also switches to English, and
			   // any language other than tw switches back to the tw file.
			   if(language.toLowerCase().equals("tw"))
			   {
				   loadSubtitleFile("Subtitle.en.xml");
			   }
			   else
			   {
				   loadSubtitleFile("Subtitle.tw.xml");
			   }
			   
		   }    
		});       
	}
	
	public void setSubtitle(String subtitle)
	{
		subtitleTextView.setText(subtitle);		
		setSize();
	}
	
	public void setSize()
	{
		int maxWidth = (int) (screenWidth * maxWidthRatioOfScreen);
		// Wider-than-tall screens allow 3 visible lines, and portrait or square screens allow 4.
		int maxLine = (screenWidth > screenHeight) ? 3 : 4;
		
		subtitleTextView.setMaxWidth(maxWidth);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
		(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
		);	
		// Measuring with 0 specs (UNSPECIFIED) gives the text its natural height, wrapped at the
		// maximum width set above.
		subtitleTextView.measure(0, 0);
		// The height is capped at whole lines, so longer text scrolls inside the ScrollView; for
		// example, a 30 px line height in landscape caps the panel at 90 px.
		layoutParams.height = Math.min(subtitleTextView.getMeasuredHeight(), subtitleTextView.getLineHeight() * maxLine);
                
		// These rules only take effect when the parent of this view is a RelativeLayout.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.bottomMargin = (int) (20.0f * CheckDeviceLayout.scaledRatioByDpi());
		
		setLayoutParams(layoutParams);
		// New text would otherwise keep the previous scroll offset.
		textScrollView.setScrollY(0); // initial scroll the text to top		
	}
	
	public void loadSubtitleFile(String filename) 
	{
		SubtitleXmlPaser activitySubtitleXmlPaser = null;
		
		try 
		{
			SAXParserFactory factory = SAXParserFactory.newInstance(); 
			SAXParser parser = factory.newSAXParser();
			activitySubtitleXmlPaser = new SubtitleXmlPaser(this.context);
			
			String subtitlePath = Config.getTargetDirectoryPath() + File.separator + filename;
			File file = new File(subtitlePath);
			FileInputStream fin = new FileInputStream(file);				
			try 
			{
				parser.parse(fin, activitySubtitleXmlPaser);			
			} 
			catch (Exception e)
			{
				DebugMessage.errorLog(TAG, "loadSubtitleFile", "subtitle parse error: " + e.toString());
			}
		} 
		catch (Exception e) 
		{
			DebugMessage.errorLog(TAG, "loadSubtitleFile", e.toString());
		}
		
		// The handler fills its map while parsing, so entries read before a parse error still
		// count as a result here.
		HashMap<Integer, String> loadedDictionary = activitySubtitleXmlPaser.getSubtitleDictionary();
		
		// With an empty result the dictionary, the displayed text and the language are all kept as they were.
		if(loadedDictionary.size() > 0)
		{
			if(this.subtitleDictionary != null) this.subtitleDictionary.clear();
			this.subtitleDictionary = loadedDictionary;
			// The text shown is whatever the map holds for the controller's CurrentSlice, looked
			// up by that Integer key.
			this.setSubtitle(this.subtitleDictionary.get(Main.controller.CurrentSlice));
			// The language comes from the file's lang attribute, not from the file name, so the
			// tap toggle depends on that attribute.
			this.setLanguage(activitySubtitleXmlPaser.getLanguage());
		}		
	}
	
	public void setLanguage(String language)
	{
		 this.language = language;
	}
	
	public HashMap<Integer, String> getSubtitleDictionary()
	{
		return this.subtitleDictionary;
	}
}
