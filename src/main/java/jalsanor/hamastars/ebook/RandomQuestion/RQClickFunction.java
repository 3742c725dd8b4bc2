/*
 * Holds the click and touch listeners for the random-question screens. They all share one host
 * Context, one LocalRecordOperation and the ViewFlipper taken from RandomQuestionMain when the
 * object is built. Some listeners launch Main with the current activity's intent extras plus a
 * question count, a type and a record flag; after the practice and mock-exam launches, the shared
 * record object's loaded flags are cleared. Others only switch the flipper's child, refresh a page
 * stored in a view tag, or tint views while they are pressed. The language listeners update
 * GlobalSetting, load the matching secondary question file, return to child 0 and change the
 * resource locale.
 */
package jalsanor.hamastars.ebook.RandomQuestion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Locale;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class RQClickFunction {
	String DEV = RQClickFunction.class.getSimpleName();
	Context activity;
	/**
	 * Last grid tag chosen by button1, also settable through setGridChoice.
	 */
	private int gridChoice;
	LocalRecordOperation localRecordOperation;
	ViewFlipper viewFlipper;
	private ProgressDialog dialog;
	/**
	 * Text color restored when a row is released after clickTextChangeColor turned it red.
	 */
	private final String rowTextColor = "#264A6A";
	
	//////////////// Touch Event Listener ///////////////////
	public OnClickListener button1 = new OnClickListener() {
		@Override
		public void onClick( View view )
		{
			//取得按下選單的值
			Intent intent = new Intent();
			intent.setClass( activity, Main.class );
			intent.putExtras( ((Activity) activity).getIntent() ); // the book startBook opened (bookID, hasSubtitle)
			
			// The tag must be an integer string or parseInt throws NumberFormatException. Tags 0
			// to 3 pick 10, 25, 50 or 80 questions, so tag "2" sends "50". Any other value, 4
			// included, adds no count extra.
			gridChoice = Integer.parseInt( view.getTag().toString() );
			switch( gridChoice )
			{
			case 0:
				intent.putExtra( "RandomQuestionNumber", "10" );
			    break;
			    
			case 1:
				intent.putExtra( "RandomQuestionNumber", "25" );
			    break;
			   
			case 2:
				intent.putExtra( "RandomQuestionNumber", "50" );
			   	break;
			   
			case 3:
				intent.putExtra( "RandomQuestionNumber", "80" );
				   
			case 4:
			}
			
			// Practice launches use the "練習" type with examinesRecord false, unlike the "模擬"
			// launch in button2, which passes true.
			intent.putExtra( "Type", "練習" );
			intent.putExtra( "RecordState", "on" );
			intent.putExtra( "examinesRecord", false );
			activity.startActivity( intent );
			
			// Clears both loaded flags on the shared record object after Main is started; button2
			// does the same.
			localRecordOperation.islocalFileLoaded = false;
			localRecordOperation.isHistoryFileLoaded = false;
		}
	};
	
	public OnClickListener button2 = new OnClickListener() {
		@Override
		public void onClick( View v )
		{
			//啟動 Main.class
			Intent intent = new Intent();
			intent.setClass( activity, Main.class );
			intent.putExtras( ((Activity) activity).getIntent() ); // the book startBook opened (bookID, hasSubtitle)
			
			intent.putExtra( "Type", "模擬" );
			// The count comes from the static RandomQuestionMain.SimExamNumber as it stands at
			// click time.
			intent.putExtra( "RandomQuestionNumber", RandomQuestionMain.SimExamNumber );
			intent.putExtra( "RecordState", "on" );
			intent.putExtra( "examinesRecord", true );
			activity.startActivity( intent );
			
			localRecordOperation.islocalFileLoaded = false;
			localRecordOperation.isHistoryFileLoaded = false;
		}
	};
	
	public OnClickListener oftenError = new OnClickListener() {
		@Override
		public void onClick( View v )
		{
			// The tag must hold a MostOftenErrorPage, which is refreshed before the flipper shows
			// child 4.
			MostOftenErrorPage maxErrPage = ( MostOftenErrorPage )v.getTag();
			maxErrPage.updateMostErrorPage();
			viewFlipper.setDisplayedChild( 4 );
		}
	};
	
	public OnClickListener resetLanguage = new OnClickListener() {
		@Override
		public void onClick( View v )
		{
			// Shows the same flipper child 6 as the instruction listener.
			viewFlipper.setDisplayedChild( 6 );
		}
	};
	
	/////Instruction
	public OnClickListener instruction = new OnClickListener() {
		@Override
		public void onClick( View v )
		{
			viewFlipper.setDisplayedChild( 6 );
		}
	};
	
	/////Back to main Page
	public OnClickListener backToMainPage = new OnClickListener() {
		@Override
		public void onClick( View v )
		{
			Intent intent = new Intent();
			// Starts a fresh RandomQuestionMain without forwarding the current extras and then
			// finishes this activity, so the context must be an Activity.
			intent.setClass( activity, RandomQuestionMain.class );
			activity.startActivity( intent );
			((Activity)activity).finish();
		}
	};
	
	/////Click button to my favorite page
	public OnClickListener clickMyFavorite = new OnClickListener() {
		@Override
		public void onClick( View v )
		{
			Intent intent = new Intent();
			intent.setClass( activity, Main.class );
			intent.putExtras( ((Activity) activity).getIntent() ); // the book startBook opened (bookID, hasSubtitle)
			// Sends count "-2" with the favorite page parsed from the tag as an int, and turns
			// recording off.
			intent.putExtra( "RandomQuestionNumber", "-2" );
			intent.putExtra( "MyFavoritePage", Integer.parseInt( v.getTag().toString() ) );
			intent.putExtra( "RecordState" , "off");
			activity.startActivity( intent );			
		}
	};
	
	/////Click button to most error question page
	public OnClickListener clickMostError = new OnClickListener() {
		@Override
		public void onClick( View v )
		{
			// The tag must hold three semicolon-separated parts: page, count and rank. For
			// example, "12;5;1" sends page 12 as an int and "5" and "1" as strings. Fewer parts
			// throw ArrayIndexOutOfBoundsException.
			String[] tagSplit = v.getTag().toString().split( ";" );
			Intent intent = new Intent();
			intent.setClass( activity, Main.class );
			intent.putExtras( ((Activity) activity).getIntent() ); // the book startBook opened (bookID, hasSubtitle)
			// Sends count "-3" with recording off, like the favorite launch but with the error
			// page, count and rank.
			intent.putExtra( "RandomQuestionNumber", "-3" );
			intent.putExtra( "MostErrorPage", Integer.parseInt( tagSplit[0] ) );
			intent.putExtra( "MostErrorCount", tagSplit[1] );
			intent.putExtra( "Rank", tagSplit[2] );
			intent.putExtra( "RecordState", "off" );
			activity.startActivity( intent );			
		}
	};
	
	/////Back to child 0 Page
	public OnClickListener backToChild0Page = new OnClickListener() {
		@Override
		public void onClick( View v )
		{
			viewFlipper.setDisplayedChild( 0 );
		}
	};
	
	/////Back to the previous page
	public OnClickListener backToPreviousPage = new OnClickListener() {
		@Override
		public void onClick( View v )
		{
			// The tag holds the flipper child index to return to, as an integer string.
			int setChild = Integer.parseInt( v.getTag().toString() );
			viewFlipper.setDisplayedChild( setChild );
		}
	};	
	
	public OnTouchListener clickTextChangeColor = new OnTouchListener() {
		@Override
		public boolean onTouch( View v, MotionEvent event )
		{
			//更換文字顏色
			TextView text = ( TextView ) v;
			// Red on press and rowTextColor on release; other actions such as ACTION_MOVE leave
			// the color as it is.
			if( event.getAction() == MotionEvent.ACTION_DOWN )
			{
				text.setTextColor( Color.RED );
			}
			else if( event.getAction() == MotionEvent.ACTION_UP )
			{
				text.setTextColor( Color.parseColor( rowTextColor ) );
			}
			// Returning false leaves the event unconsumed, so the view's own touch handling and
			// click listener still run.
			return false;
		}
	};
	
	/////highlight button on touch
	public OnTouchListener TouchLight = new OnTouchListener() {
		// Color matrix that adds 50 to the red, green and blue channels and leaves alpha
		// unchanged; BT_NOT_SELECTED is the identity matrix that undoes it. For example, a pixel
		// with red 100 shows as 150 while pressed.
		final float[] BT_SELECTED = new float[] {
		    1, 0, 0, 0, 50f,
		    0, 1, 0, 0, 50f,
		    0, 0, 1, 0, 50f,
		    0, 0, 0, 1, 0};
		final float[] BT_NOT_SELECTED = new float[] {
		    1, 0, 0, 0, 0f,
		    0, 1, 0, 0, 0f,
		    0, 0, 1, 0, 0f,
		    0, 0, 0, 1, 0};
		
		@Override
		public boolean onTouch( View v, MotionEvent event )
		{
			//亮度調整
			if( event.getAction() == MotionEvent.ACTION_DOWN )
			{
				//設定button已選取的亮度狀態 
				v.getBackground().setColorFilter( new ColorMatrixColorFilter( BT_SELECTED ) );
				v.setBackgroundDrawable( v.getBackground() );
			}
			else if( event.getAction() == MotionEvent.ACTION_UP )
			{
				//設定button為非選取的亮度狀態 
				v.getBackground().setColorFilter( new ColorMatrixColorFilter( BT_NOT_SELECTED ) );
				v.setBackgroundDrawable( v.getBackground() );
			}
			// Returns false so the press still reaches the button's click listener.
			return false;
		}
	};
	
	/////Switch default language to vi
	public OnClickListener switchLanguageVi = new OnClickListener() {
		public void onClick( View v )
		{
			GlobalSetting.defaultLanguage = GlobalSetting.DefaultLanguage.vi;
			GlobalSetting.showSwitchLangButton = true;
			// Loads the Vietnamese question file as the secondary language before returning to
			// child 0; the locale change below then updates the app resources.
			localRecordOperation.initailSecondaryLanguage( "QuestionBase_vi.xml" );
			viewFlipper.setDisplayedChild( 0 );

			///////set locale to vi///////////////
			Resources resources = activity.getResources();
			Configuration config = resources.getConfiguration();
			// Only the resource configuration changes here; unlike switchLanguageTW, the JVM
			// default Locale is left as it was.
			config.locale = new Locale( "vi", "VN" );	
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			resources.updateConfiguration( config, dm );	
		}
	};
	
	/////Switch default language to th
	public OnClickListener switchLanguageTh = new OnClickListener() {
		public void onClick ( View v )
		{
			GlobalSetting.defaultLanguage = GlobalSetting.DefaultLanguage.th;
			GlobalSetting.showSwitchLangButton = true;
			localRecordOperation.initailSecondaryLanguage( "QuestionBase_th.xml" );
			viewFlipper.setDisplayedChild( 0 );	

			///////set locale to th///////////////
			Resources resources = activity.getResources();
			Configuration config = resources.getConfiguration();
			config.locale = new Locale( "th", "TH" );	
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			resources.updateConfiguration( config, dm );				
		}
	};
	
	/////Switch default language to id
	public OnClickListener switchLanguageId = new OnClickListener() {
		public void onClick ( View v )
		{
			GlobalSetting.defaultLanguage = GlobalSetting.DefaultLanguage.id;
			GlobalSetting.showSwitchLangButton = true;
			localRecordOperation.initailSecondaryLanguage( "QuestionBase_id.xml" );
			viewFlipper.setDisplayedChild( 0 );	
			
			///////set locale to id///////////////
			Resources resources = activity.getResources();
			Configuration config = resources.getConfiguration();
			// Java's Locale uses the legacy code "in" for Indonesian, so "in" rather than "id" is
			// set here.
			config.locale = new Locale( "in", "ID" );	
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			resources.updateConfiguration( config, dm );		
		}
	};
	
	/////Switch default language to en
	public OnClickListener switchLanguageEn = new OnClickListener() {
		public void onClick ( View v )
		{
			GlobalSetting.defaultLanguage = GlobalSetting.DefaultLanguage.en;
			GlobalSetting.showSwitchLangButton = true;
			localRecordOperation.initailSecondaryLanguage( "QuestionBase_en.xml" );
			viewFlipper.setDisplayedChild( 0 );	

			///////set locale to en///////////////
			Resources resources = activity.getResources();
			Configuration config = resources.getConfiguration();
			// English is set by language alone, with no country.
			config.locale = new Locale( "en" );	
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			resources.updateConfiguration( config, dm );			
		}
	};
	
	/////Switch default language back to chinese
	public OnClickListener switchLanguageTW = new OnClickListener() {
		public void onClick ( View v )
		{
			///////set locale to tw///////////////
			Resources resources = activity.getResources();
			Configuration config = resources.getConfiguration();
			Locale locale = new Locale( "zh", "TW" );
			// Only this switch also sets the JVM default Locale, and it changes the locale before
			// the settings and flipper are updated.
			Locale.setDefault( locale );
			config.locale = locale;	
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			resources.updateConfiguration( config, dm );				
			
			GlobalSetting.defaultLanguage = GlobalSetting.DefaultLanguage.tw;
			// Hides the language-switch button, which the other switches show, and passes an empty
			// name instead of a question file.
			GlobalSetting.showSwitchLangButton = false;
			localRecordOperation.initailSecondaryLanguage( "" );
			viewFlipper.setDisplayedChild( 0 );
		}
	};
	
	/**
	 * Reads the static RandomQuestionMain.viewFlipper once here, so that flipper must already
	 * exist; the listeners keep using this reference. Several listeners cast the context to
	 * Activity.
	 */
	public RQClickFunction( Context activity, LocalRecordOperation localRecordOperation )
	{
		this.activity = activity;
		this.localRecordOperation = localRecordOperation;
		
		//取得 viewFlipper
		viewFlipper = RandomQuestionMain.viewFlipper;
	}
	
	public void setGridChoice( int gridChoice )
	{
		// button1 overwrites this value on each click.
		this.gridChoice = gridChoice;
	}
	
	public int getGridChoice()
	{
		return this.gridChoice;
	}
}
