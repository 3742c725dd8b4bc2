/*
 * Shows students' answers to one question as a black full-screen overlay with a 2x2 grid of cells.
 * show() joins the student IDs from studentList and builds a target file name from the current
 * directory, then asks Qaservice for the answers, which arrive at getAnswerChoiceListHandler. That
 * handler writes the returned XML to a temp file and parses it into answerList on a worker thread,
 * then posts back to fill each cell with text or a downloaded image, reset the cells, lay them out
 * and bring the overlay to front. Tapping a cell enlarges it alone, and the return button restores
 * the grid or hides the overlay. setStudentList must be called before show(), which reads
 * studentList.
 */
package jalsanor.hamastars.ebook.TeachingCloud.View;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.TeachingCloud.Loader.AnswerListParser;
import jalsanor.hamastars.ebook.TeachingCloud.WebService.Qaservice;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.QuestionType;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;

public class ObserveStudentAnswerView extends RelativeLayout  {
	private static final String TAG = "ObserveStudentAnswerView";
	private Context context= null;
	private ProgressDialog progressDialog= null;
	private int screenWidth= 0;
	private int screenHeight= 0;
	/**
	 * Factor from CheckDeviceLayout.scaledRatioByDpi that multiplies the pixel size of every asset
	 * bitmap used for buttons.
	 */
	private float scaledRatio= 1;
	/**
	 * Taken from the first answer's QATypeID; every cell's initial() and setSize() call equals on
	 * it, so it must be set before they run.
	 */
	private QuestionType questionType= null;
	/**
	 * build() creates rowNumber * columnNumber cells, and answer row i is always shown in cell i.
	 */
	private int columnNumber= 2;
	private int rowNumber= 2;
	/**
	 * Rows are read here by the keys "QATypeID", "Answer", "UserID" and "UserName"; the list is
	 * assigned on the worker thread and read on the handler.
	 */
	private  List<HashMap<String,Object>> answerList= null;
	/**
	 * Only the keys are used: show() joins them into the ID string sent to the service.
	 */
	private HashMap<String, String> studentList= null;
	
	private List<SingleObserveView> studentAnswerViews= null;
	private RelativeLayout returnButton= null;
	/**
	 * Shared by the overlay and its cells: true while one cell is enlarged, which changes what the
	 * return button does and blocks further enlarging taps.
	 */
	private boolean isFullScreen= false;
	
	/**
	 * Message codes: 0 reports failure, 1 carries the XML answer string, 2 and 3 fill cells by
	 * question type, 999 resets and shows the cells.
	 */
	private Handler getAnswerChoiceListHandler= new Handler(){		
		@Override	
		public void handleMessage(Message msg) 
		{	
			switch (msg.what) {
			case 0: //error
				new ToastMsg(context, Utility.getString("viewResultsFail", "觀看結果失敗") );

				break;
			case 1: //return answer list			
				final String resultString= (String)msg.obj;
				// A null or empty result ends here silently, before any progress dialog is shown.
				if (resultString== null || resultString.equals(""))
					return ;

				// Writing and parsing run off the handler's thread; all view changes are sent back
				// through handlers.
				new Thread (new Runnable(){	
					@Override
					public void run() 
					{	
						// The dialog is shown through progressBarHandler so it is touched on the
						// thread that owns it.
						progressBarHandler.sendEmptyMessage(1);
						// A fixed temp path; any old file is deleted first so stale content is not
						// parsed, and it is deleted again after parsing.
						String tmpXMLPath= Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + "tmp.xml";
						File tmpFile= new File(tmpXMLPath);
						if (tmpFile.exists())
							tmpFile.delete();
						
						byte[] stringByte  = resultString.getBytes();					
						try {
							FileOutputStream fos= new FileOutputStream(tmpXMLPath);
							fos.write(stringByte);
							fos.close();
						} catch (Exception e) {							
							DebugMessage.errorLog(TAG, "getAnswerChoiceListHandler", e.toString());
						}
						

						//parser XML
						AnswerListParser parser = new AnswerListParser();
						try
						{
							// A parse exception is only logged, and the code goes on with
							// answerList as it stands.
							SAXParserFactory.newInstance().newSAXParser().parse(tmpFile, parser);
							answerList= parser.getAnswerList();							
						} catch (Exception e) {
							DebugMessage.errorLog(TAG, "getStudentListHandler", "parser: " + e.toString());
						}	
						

						tmpFile.delete();
						// The spinner is hidden before the empty check so it closes on every
						// outcome.
						progressBarHandler.sendEmptyMessage(0);
						
						if (answerList== null || answerList.size()<= 0)
							return ;
						// The type of the first row decides the layout for all rows; types other
						// than the two handled send no message, so the overlay stays hidden.
						questionType= Utility.intToQuestionType(Integer.parseInt(answerList.get(0).get("QATypeID").toString()));
						if (questionType.equals(QuestionType.shortTextAnswer))
							getAnswerChoiceListHandler.sendEmptyMessage(2);
						else if (questionType.equals(QuestionType.screenshot))
							getAnswerChoiceListHandler.sendEmptyMessage(3);						
					}
				}).start();

				break;
			case 2://shortTextAnswer
				// Cell i gets the answer of row i.
				for (int i= 0; i< answerList.size(); i++)
					studentAnswerViews.get(i).setShortAnswerText(answerList.get(i).get("Answer").toString());
				getAnswerChoiceListHandler.sendEmptyMessage(999);
				break;
				
			case 3://screenshot				
				// Each cell starts its own download, so images usually arrive later, through that
				// cell's own handler, after message 999 has shown the grid.
				for (int i= 0; i< answerList.size(); i++)
					studentAnswerViews.get(i).downloadAnswerImage(answerList.get(i).get("Answer").toString());				
				getAnswerChoiceListHandler.sendEmptyMessage(999);
				break;	
				
			case 999://setVisible
				// initial() hides every cell and clears isFullScreen; only cells that have an
				// answer are made visible again, so with 3 answers cell 3 stays gone.
				for (int i= 0; i< studentAnswerViews.size(); i++)
					studentAnswerViews.get(i).initial();
				
				for (int i= 0; i< answerList.size(); i++)
				{
					studentAnswerViews.get(i).setVisibility(View.VISIBLE);
					studentAnswerViews.get(i).setStudent(answerList.get(i).get("UserID").toString(), answerList.get(i).get("UserName").toString() );
				}			
				// Lays out every cell, hidden ones included.
				setSize();				
				setVisibility(View.VISIBLE);				
				bringToFront();
				
				break;
			}
		}
	};
	
	/**
	 * Code 0 hides the shared dialog, 1 shows it; returning true marks the message as handled.
	 */
	private Handler progressBarHandler= new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg) 
		{						
			switch (msg.what) {
			case 0:		
				progressDialog.hide();
				break;
			case 1:	
				progressDialog.show();
				break;
			}
			return true;
		}		
	});
	
	/**
	 * Builds the dialog and the cell grid once; cells get content only after show() returns data.
	 */
	public ObserveStudentAnswerView(Context context, int screenWidth, int screenHeight)
	{
		super (context);
		this.context= context;
		this.scaledRatio= CheckDeviceLayout.scaledRatioByDpi();

		progressDialog= new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);            
		progressDialog.setMessage(Utility.getString("onProcessing", "處理中") );
		// Not cancelable, so the user cannot dismiss it while the answers are being parsed.
		progressDialog.setCancelable(false);
		setScreenSize(screenWidth, screenHeight);
		build();
	}
	
	/**
	 * Only stores the size; cells read it on their next setSize, so call setSize() afterwards to
	 * apply a change.
	 */
	public void setScreenSize(int screenWidth, int screenHeight)
	{
		this.screenWidth= screenWidth;
		this.screenHeight= screenHeight;
	}
	
	public void setStudentList(HashMap<String, String> studentList)
	{
		this.studentList= studentList;
	}
	
	private void build()
	{	
		// Clears existing children so a repeated build does not add a second grid.
		this.removeAllViews();
		setBackgroundColor(Color.BLACK);
		// Consumes every touch so taps do not pass through the overlay to views beneath it.
		this.setOnTouchListener(new OnTouchListener(){ public boolean onTouch(View v, MotionEvent event){ return true; }});
		
		studentAnswerViews= new ArrayList<SingleObserveView>();
		for (int i= 0; i< rowNumber; i++)
		{
			for (int j= 0; j< columnNumber; j++)
			{
				SingleObserveView singleObserveView= new SingleObserveView(context);
				// Row-major index: row 1, column 0 gives 1 * 2 + 0 = 2.
				singleObserveView.build(i* columnNumber+ j);
				addView(singleObserveView);
				studentAnswerViews.add(singleObserveView);
			}
		}
		
		// The return button keeps the asset's aspect ratio scaled by scaledRatio, is pinned
		// top-right and is added after the cells so it draws above them.
		Bitmap returnButtonBitmap= LoadAssetsImage.loadBitmap("teachingCloud" + File.separator + "returnButton.png");
		returnButton= new RelativeLayout(context);
		returnButton.setBackgroundDrawable(new BitmapDrawable(returnButtonBitmap));		
		RelativeLayout.LayoutParams returnButtonLayoutParams= 
				new RelativeLayout.LayoutParams((int)(returnButtonBitmap.getWidth()* scaledRatio), (int)(returnButtonBitmap.getHeight()* scaledRatio));
		returnButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		returnButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(returnButton, returnButtonLayoutParams);	
		returnButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{				
				// In full screen the first tap re-shows the answered cells and lays each out as a
				// grid cell; otherwise the tap hides the overlay.
				if (isFullScreen)
				{
					isFullScreen= false;
					for (int i= 0; i< answerList.size(); i++)
					{
						studentAnswerViews.get(i).setVisibility(View.VISIBLE);
						studentAnswerViews.get(i).setSize();
					}
				}
				else
					hide();
			}
		});
	}
	
	/**
	 * Three-part name label laid out horizontally: fixed-size left and right caps around a middle
	 * piece that wraps the centred name text.
	 */
	private class StudentNameButton extends LinearLayout
	{
		private TextView nameTextView= null;
		public StudentNameButton (Context context)
		{
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			Bitmap buttonLeft= LoadAssetsImage.loadBitmap("teachingCloud" + File.separator + "nameButtonLeft.png");
			RelativeLayout buttonLeftLayout= new RelativeLayout(context);
			buttonLeftLayout.setBackgroundDrawable(new BitmapDrawable(buttonLeft));			
			addView(buttonLeftLayout, new RelativeLayout.LayoutParams((int)(buttonLeft.getWidth()* scaledRatio) , (int)(buttonLeft.getHeight()* scaledRatio)));
			
			Bitmap buttonMiddle=LoadAssetsImage.loadBitmap("teachingCloud" + File.separator + "nameButtonMiddle.png");
			RelativeLayout buttonMiddleLayout= new RelativeLayout(context);
			buttonMiddleLayout.setBackgroundDrawable(new BitmapDrawable(buttonMiddle));			
			addView(buttonMiddleLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , (int)(buttonMiddle.getHeight()* scaledRatio)));	
			nameTextView= new TextView(context);
			RelativeLayout.LayoutParams textViewParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			buttonMiddleLayout.addView(nameTextView, textViewParams);			
			
			Bitmap buttonRight= LoadAssetsImage.loadBitmap("teachingCloud" + File.separator + "nameButtonRight.png");
			RelativeLayout buttonRightLayout= new RelativeLayout(context);
			buttonRightLayout.setBackgroundDrawable(new BitmapDrawable(buttonRight));			
			addView(buttonRightLayout, new RelativeLayout.LayoutParams((int)(buttonRight.getWidth()* scaledRatio) , (int)(buttonRight.getHeight()* scaledRatio)));		
		}
		
		public void setText(String name)
		{
			nameTextView.setText(name);			
		}
	}
	
	/**
	 * One grid cell: a scroll view holding the answer text and image layout, a name label, and a
	 * spinner shown while its image downloads.
	 */
	private class SingleObserveView extends RelativeLayout
	{
		private Context context= null;
		/**
		 * Self reference for use inside the anonymous listeners and handlers below, where this
		 * would mean the anonymous object.
		 */
		private SingleObserveView singleObserveView= null;
		private ProgressBar progressCircle= null;
		private int numberIndex= 0;
		private StudentNameButton studentNameButton= null;
		private ScrollView answerContainerScrollView= null;
		private RelativeLayout answerContainer= null;
		private Bitmap answeredBitmap= null;
		private RelativeLayout answeredImageLayout= null;
		private TextView answeredText= null;
		private float answeredTextSize= 24;
		
		private String backgroundImageName= "teachingCloud" + File.separator + "questionBaseChoiceBG.jpg";
		
		public SingleObserveView (Context context)
		{
			super(context);
			this.context= context;
			singleObserveView= this;
			answeredTextSize= CheckDeviceLayout.scaledRatioOfText(context,24);
			// Spinner of 50 scaled units square, centred and hidden until a download starts.
			progressCircle= new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
			LayoutParams progressCircleParmas= new LayoutParams((int)(CheckDeviceLayout.scaledRatioByDpi()* 50), (int)(CheckDeviceLayout.scaledRatioByDpi()* 50));
			progressCircleParmas.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressCircle.setVisibility(View.GONE);
			addView(progressCircle, progressCircleParmas);	
		}
		
		private void setStudent(String userID, String userName)
		{
			studentNameButton.setText(userName);
		}
		
		/**
		 * Creates the cell's child views; it must run before setSize, initial or any setter, which
		 * all use these fields.
		 */
		private void build(int i)
		{
			numberIndex= i;
			
			answerContainerScrollView= new ScrollView(context);
			addView(answerContainerScrollView);
			
			answerContainer= new RelativeLayout(context);
			answerContainerScrollView.addView(answerContainer);
			
			answeredText= new TextView(context);	
			answeredText.setTextSize(answeredTextSize);
			answerContainer.addView(answeredText);
			
			answeredImageLayout= new RelativeLayout(context);
			answerContainer.addView(answeredImageLayout);			
			
			studentNameButton= new StudentNameButton(context);
			addView(studentNameButton);
			
			// The cell and each child route taps to the same listener, so tapping anywhere on the
			// cell enlarges it.
			setOnClickListener(fullScreenEvent);
			answeredImageLayout.setOnClickListener(fullScreenEvent);
			studentNameButton.setOnClickListener(fullScreenEvent);
			answeredText.setOnClickListener(fullScreenEvent);
			answerContainer.setOnClickListener(fullScreenEvent);			
		}
		
		View.OnClickListener fullScreenEvent= new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Taps are ignored while a cell is already enlarged.
				if (!isFullScreen)
					setFullScreen(singleObserveView);
			}
			
		};
		
		/**
		 * Base size comes from the question background asset for text answers, from the downloaded
		 * bitmap for screenshots, or from one grid cell when no bitmap exists, then scales with
		 * one ratio so the aspect is kept.
		 */
		private void setSize()
		{
			int[] imageSize= new int[2];
			Bitmap bitmap= null;
			if (questionType.equals(QuestionType.shortTextAnswer))
				bitmap= LoadAssetsImage.loadBitmap(backgroundImageName);
			else
				bitmap= answeredBitmap;
			
			if (bitmap== null)
			{
				imageSize[0]= screenWidth/ columnNumber;
				imageSize[1]= screenHeight/ rowNumber;
			}	
			else
			{
				imageSize[0]= bitmap.getWidth();
				imageSize[1]= bitmap.getHeight();
			}
				
			LayoutParams params= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);			
			if (isFullScreen)
			{
				// Example: screen 1280x800, image 640x480 gives ratios 2.0 and 1.667, so 1.667 is
				// used and the cell becomes about 1066x800, centred.
				float ratio= Math.min((float)screenWidth/ imageSize[0], (float)screenHeight/ imageSize[1]);
				params.width= (int)(imageSize[0]* ratio);
				params.height= (int)(imageSize[1]* ratio);
				params.addRule(CENTER_IN_PARENT);				
				LayoutParams params2= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);				
				answeredImageLayout.setLayoutParams(params2);
			}
			else
			{
				// Example: a 640x400 grid slot and an 800x600 image give ratios 0.8 and 0.667, so
				// the cell is about 533x400.
				float ratio= Math.min(((float)screenWidth/ columnNumber)/ imageSize[0], ((float)screenHeight/ rowNumber)/ imageSize[1]);
				params.width= (int)(imageSize[0]* ratio);
				params.height= (int)(imageSize[1]* ratio);				
				// Cell 3 in a 1280x800 screen gets left margin 1 * 640 and top margin 3 / 2 * 400
				// = 400.
				params.leftMargin= (numberIndex% columnNumber)* (screenWidth/ columnNumber);
				params.topMargin= (numberIndex/ rowNumber)* (screenHeight/ rowNumber);
				// Left-column and top-row cells are pushed right and down by their unused space,
				// so the cells meet at the screen centre; a 533-wide cell 0 gets left margin 107.
				if (numberIndex% columnNumber== 0)
					params.leftMargin+= screenWidth/ columnNumber- params.width;
				if (numberIndex/ rowNumber== 0)
					params.topMargin+= screenHeight/ rowNumber- params.height;
				
				LayoutParams params2= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);				
				answeredImageLayout.setLayoutParams(params2);
			}
			
			setLayoutParams(params);			
			// For an image the scroll area and container take the cell's size and the image is
			// fitted inside it; for text the scroll area is a centred 85% by 80% of the cell.
			if (getVisibility()== View.VISIBLE && answeredImageLayout.getVisibility()== View.VISIBLE && answeredBitmap!= null)
			{
				answerContainerScrollView.setLayoutParams(new LayoutParams(singleObserveView.getLayoutParams().width, singleObserveView.getLayoutParams().height));
				answerContainer.setLayoutParams(new FrameLayout.LayoutParams(singleObserveView.getLayoutParams().width, singleObserveView.getLayoutParams().height));
				
				float ratio= Math.min(((float)getLayoutParams().width)/ answeredBitmap.getWidth(), ((float)getLayoutParams().height)/ answeredBitmap.getHeight());
				answeredImageLayout.getLayoutParams().width= (int)(answeredBitmap.getWidth()* ratio);
				answeredImageLayout.getLayoutParams().height= (int)(answeredBitmap.getHeight()* ratio);
			}
			else if (getVisibility()== View.VISIBLE && answeredText.getVisibility()== View.VISIBLE)
			{
				// Example: a 533x400 cell gives a scroll area of 453x320.
				LayoutParams params3= new LayoutParams((int)(singleObserveView.getLayoutParams().width* .85), (int)(singleObserveView.getLayoutParams().height* .8));
				params3.addRule(CENTER_IN_PARENT);
				answerContainerScrollView.setLayoutParams(params3);
				answerContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}		
		}		
		
		/**
		 * Hides the cell and both content views, showing the text again for text questions; the
		 * image layout only becomes visible when a download succeeds.
		 */
		private void initial()
		{
			setVisibility(View.GONE);
			isFullScreen= false;
			answeredImageLayout.setVisibility(View.GONE);
			answeredText.setVisibility(View.GONE);
			if (questionType.equals(QuestionType.shortTextAnswer))
				answeredText.setVisibility(View.VISIBLE);
		}

		private void setShortAnswerText(String answer)
		{
			// The same asset that setSize measures for text answers is used as this cell's
			// background.
			singleObserveView.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap(backgroundImageName)));			
			answerContainer.setLayoutParams(new FrameLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT));
			answeredText.setText(answer);
		}
		
		private void downloadAnswerImage(final String url)
		{
			// With no URL nothing is downloaded and the cell stays without an image.
			if (url== null || url.equals(""))
				return ;
			new Thread(new Runnable( ) 
			{
				@Override
				public void run() 
				{	
					// The spinner is changed through progressCircleHandler because this runs on a
					// worker; answeredBitmap is written here and read by the handler after message
					// 1.
					progressCircleHandler.sendEmptyMessage(1);
					answeredBitmap= FileOperation.getUrlBitMap(url);			
					progressCircleHandler.sendEmptyMessage(0);
					if (answeredBitmap== null )
						downloadAnswerImageHandler.sendEmptyMessage(0);
					else
						downloadAnswerImageHandler.sendEmptyMessage(1);
				}
			}).start();	
		}
		
		public Handler downloadAnswerImageHandler= new Handler( )
		{
			public void handleMessage(Message msg) 
			{				
				switch (msg.what) 
				{
				case 0://error
					new ToastMsg(context, Utility.getString("downloadFailed", "取得失敗") );
					break;
				case 1: //set answerImage		
					// Black behind the image, then setSize again because the bitmap's real size is
					// now known.
					singleObserveView.setBackgroundColor(Color.BLACK);
					answeredImageLayout.setVisibility(View.VISIBLE);
					answeredImageLayout.setBackgroundDrawable(new BitmapDrawable(answeredBitmap));	
					setSize();
					break;
				}
			}
		};	
		
		private Handler progressCircleHandler= new Handler(new Handler.Callback()
		{			
			@Override
			public boolean handleMessage(Message msg) 
			{						
				switch (msg.what) {
				case 0:		
					progressCircle.setVisibility(View.GONE);
					break;
				case 1:	
					progressCircle.setVisibility(View.VISIBLE);
					progressCircle.bringToFront();
					break;
				}
				return true;
			}		
		});	
	}

	/**
	 * The flag is set first because setSize reads it; the chosen cell is laid out full screen and
	 * every other answered cell is hidden.
	 */
	private void setFullScreen(SingleObserveView singleObserveView)
	{
		isFullScreen= true;
		singleObserveView.setSize();
		for (int i= 0; i< answerList.size(); i++)
			if (!studentAnswerViews.get(i).equals(singleObserveView))
				studentAnswerViews.get(i).setVisibility(View.GONE);
	}
	
	public void show()
	{
		// Trailing separators are stripped so lastIndexOf finds the last directory name, for
		// example "/a/book/" gives "book" and the file name "book.apa".
		String path= Config.getTargetDirectoryPath();
		while (path.endsWith(File.separator))
			path= path.substring(0, path.length()- 1);
		
		String targetDirectoryName= path.substring(path.lastIndexOf(File.separator)+ 1, path.length());
		String targetFileName= targetDirectoryName+ ".apa";
		String studentIDs= "";
		// Keys are joined as "id1;id2" with the last semicolon removed; an empty map gives "".
		// Order follows HashMap iteration, which is not defined.
		Iterator iter= studentList.keySet().iterator();
		while (iter.hasNext())
			 studentIDs+= ((String)iter.next())+ ";";
		if (studentIDs.endsWith(";"))	
			studentIDs= studentIDs.substring(0, studentIDs.length()-1);
		Qaservice qaservice= new Qaservice(context);
		// The answers arrive asynchronously as messages to getAnswerChoiceListHandler.
		qaservice.getAnswerChoiceListByString(studentIDs, GlobalSetting.teachingCloudClassID, targetFileName, getAnswerChoiceListHandler);		
	}
	
	/**
	 * Lays out every cell, hidden ones too; questionType must already be set.
	 */
	public void setSize()
	{
		for (int i= 0; i< studentAnswerViews.size(); i++)
			studentAnswerViews.get(i).setSize();
	}
	
	/**
	 * Only hides the overlay; answers stay in memory, and the next show() fetches them again.
	 */
	public void hide()
	{
		setVisibility(View.GONE);
	}
}
