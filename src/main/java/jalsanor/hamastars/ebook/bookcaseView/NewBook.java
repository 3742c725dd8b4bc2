/*
 * A form panel for entering or editing one e-book entry: a read-only file path, name, author,
 * outline and introduction fields, plus a cover preview, a picture-select button and a save
 * button. The constructor only builds the widgets, and reSize must be called before they get their
 * sizes and positions. setNewBook or the single-field setters fill the form, and the Save listener
 * writes it into the shared FliperBookCase.bookList. Mode and position come from static Config
 * fields: BookEdit, CurrentBookPosition and SelectPicture. After a successful save the form is
 * cleared and the enclosing CustomWindow is closed.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Window.CustomWindow;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.CustomEditText;

/**
 * RelativeLayout that holds the data column on the left, with the cover preview and both buttons
 * placed by absolute margins in reSize.
 */
public class NewBook extends RelativeLayout{

	/**
	 * Used for the alert dialogs; in edit mode Save also casts it to FliperBookCase, so it must be
	 * that activity whenever Config.BookEdit is 1.
	 */
	Context context;
	/**
	 * Listener supplied by the caller; ImgSelect delegates to it.
	 */
	View.OnClickListener fileselect;
	LinearLayout linear1;
	LinearLayout linear2;
	LinearLayout linear3;
	LinearLayout linear4;
	LinearLayout linear5;
	LinearLayout linear6;
	LinearLayout linearLayout;
	TextView filePath;
	TextView categories;
	TextView bookName;
	TextView author;
	TextView outLine;
	TextView introduction;
	
	RelativeLayout bookImageView; 	
	CustomEditText filePathInput;

	CustomEditText bookNameInput;
	CustomEditText authorInput;
	CustomEditText outLineInput;
	CustomEditText introductionInput;
	ImageView bookPicture;
	ImageView  bookPreviewBackGround;
	

	Button BourseImageButton;
	Button SaveButton;
	
	//real size
	int bookPictureWidth = 230;
	/**
	 * Target size passed to both cover loaders; LoadTitlePage scales its result to exactly 230 by
	 * 325.
	 */
	int bookPictureHeight = 325;

	 /**
	  * Raises Config.SelectPicture before calling the caller's listener, so that listener runs
	  * with the flag already set.
	  */
	 public View.OnClickListener ImgSelect = new View.OnClickListener()
		{
			public void onClick(View v)
			{	
				Config.SelectPicture = true;
				fileselect.onClick(v);
			}
		};
		
	/**
	 * Validates the form, then updates the existing entry in edit mode or appends a new one, and
	 * finally clears and closes the panel; any failed check shows an alert and returns early with
	 * the form left intact.
	 */
	public View.OnClickListener Save = new View.OnClickListener()
	{
		public void onClick(View v)	
		{	
			int isDataOK = 1;
			BookCache.BookXmlData bookData = new BookCache.BookXmlData();
			// Edit mode reuses the list's entry at the 1-based Config.CurrentBookPosition, so
			// position 3 reads index 2.
			if(Config.BookEdit == 1)
				bookData = FliperBookCase.bookList.getBookByPos(Config.CurrentBookPosition-1);
			bookData.FilePath = filePathInput.getText().toString();
			// An empty path blocks saving in both modes.
			if((bookData.FilePath == null) || (bookData.FilePath.length() == 0))	
			{
				isDataOK = 0;		
				AlertDialog.Builder ad = new AlertDialog.Builder(context);
				ad.setMessage("尚未設定書籍路徑");
				ad.setPositiveButton(Utility.getString("okMsg","確定"), null);
				ad.show();		
			}
			else if((Config.BookEdit == 1) || (!FliperBookCase.bookList.isInBookCase(bookData.FilePath)))
			{
				bookData.BookName = bookNameInput.getText().toString();
				bookData.Author = authorInput.getText().toString();
				bookData.Outline = outLineInput.getText().toString();	
				bookData.Introduction = introductionInput.getText().toString();
				// The tag is the cover path set by setPicture, or "" for the built-in title page;
				// when no tag is set, "" is stored.
				bookData.ImageIconPath = (bookPicture.getTag() == null) ? "" : bookPicture.getTag().toString();
			}
			else	//書籍新增時發現書櫃中已有此書
			{
				isDataOK = 0;	
				AlertDialog.Builder ad = new AlertDialog.Builder(context);
				ad.setMessage("此書籍已存在書櫃中");
				ad.setPositiveButton(Utility.getString("okMsg","確定"), null);
				ad.show();
			}

			if(isDataOK == 0)
				return;
			// BookEdit is reset before the list work so the next open of this form starts in add
			// mode.
			if(Config.BookEdit == 1)
			{
				Log.d("Edit","in");
				Config.BookEdit = 0;
				bookData.Position = Config.CurrentBookPosition-1;
				// Updates the current list first; the branch below may replace that list, and the
				// same data is then applied again to the new one.
				FliperBookCase.bookList.RefreshBookData(bookData);
				// Unless the current list reports the category "電子書籤", the list is reloaded from
				// booklist.dat inside the target bookcase folder on the SD card root.
				if((FliperBookCase.bookList == null) || (!FliperBookCase.bookList.getCategories().equals("電子書籤")))
				{
				String bookFileName = Config.SDCardRoot+
						"/"+Config.ModifyRootDirectoryPath +"/"+Config.TargetBookcase+
						"/booklist.dat";
	            FliperBookCase.bookList = new BookListXml(bookFileName);
	            FliperBookCase.bookList.DecodeAllBook();
				}
				FliperBookCase.bookList.RefreshBookData(bookData);
	            // Raises the refresh flag and then has the bookcase activity rebuild its view from
	            // the updated list.
	            Config.BookCaseRefresh = 1; 
	            ((FliperBookCase)context).initialBook();	
			}
			else
			{
				// Add mode appends to whichever list is currently loaded and confirms with a
				// dialog.
				FliperBookCase.bookList.AppendBook(bookData);

				AlertDialog.Builder ad = new AlertDialog.Builder(context);
				ad.setMessage("新增完成!");
				ad.setPositiveButton(Utility.getString("okMsg","確定"), null);
				ad.show();
			}
			// Clearing runs before close so a reopened form starts empty.
			clearData();
			close();
		}
	};

    
	/**
	 * Builds the widgets but sets no sizes; reSize supplies all layout parameters.
	 */
	public NewBook(Context c, View.OnClickListener f)
	 	{
	        super(c);
	        context = c;
	        fileselect = f;
	        
	        linearLayout = new LinearLayout(c);
	        linearLayout.setOrientation(LinearLayout.VERTICAL);
	        
	        /*檔案路徑*/
				linear1 = new LinearLayout(c);
				
				filePath = new TextView(c);
				filePath.setText("電子書檔案：");
				filePath.setTextColor(Color.BLACK);
				linear1.addView(filePath);
				
				filePathInput = new CustomEditText(c);
				filePathInput.setText("");
				filePathInput.setTextColor(Color.BLACK);
				filePathInput.setSingleLine(true);
				// Disabled, so the path can change only through setPath, setFilePath or
				// setNewBook.
				filePathInput.setEnabled(false);
				linear1.addView(filePathInput);
			linearLayout.addView(linear1);
			
			/*分類*/
				linear2 = new LinearLayout(c);
				
				categories = new TextView(c);
				categories.setText("分類：");
				categories.setTextColor(Color.BLACK);
				linear2.addView(categories);
			
			/*書名*/
				linear3 = new LinearLayout(c);	
				bookName = new TextView(c);
				bookName.setText("書名：");
				bookName.setTextColor(Color.BLACK);
				linear3.addView(bookName);
				
				bookNameInput = new CustomEditText(c);
				bookNameInput.setText("");
				bookNameInput.setTextColor(Color.BLACK);
				bookNameInput.setSingleLine(true);
				linear3.addView(bookNameInput);
			linearLayout.addView(linear3);
			
			/*作者*/
			    linear6 = new LinearLayout(c);			
				author = new TextView(c);
				author.setText("作者：");
				author.setTextColor(Color.BLACK);
				linear6.addView(author);
				
				authorInput = new CustomEditText(c);
				authorInput.setText("");
				authorInput.setTextColor(Color.BLACK);
				authorInput.setSingleLine(true);
				linear6.addView(authorInput);
			linearLayout.addView(linear6);
			
			/*大綱*/
				linear4 = new LinearLayout(c);			
				outLine = new TextView(c);
				outLine.setText("大綱：");
				outLine.setTextColor(Color.BLACK);
				linear4.addView(outLine);
				
				outLineInput = new CustomEditText(c);
				outLineInput.setText("");	
				outLineInput.setTextColor(Color.BLACK);
				linear4.addView(outLineInput);
			linearLayout.addView(linear4);
				
			/*簡介*/
				linear5 = new LinearLayout(c);			
				introduction = new TextView(c);
				introduction.setText("簡介：");
				introduction.setTextColor(Color.BLACK);
				linear5.addView(introduction);
				
				introductionInput = new CustomEditText(c);
				introductionInput.setText("");
				introductionInput.setTextColor(Color.BLACK);
				linear5.addView(introductionInput);
			linearLayout.addView(linear5);
				
			/*書皮預覽*/	
				bookPreviewBackGround = new ImageView(c);
	    		Bitmap pic1 = LoadAssetsImage.loadBitmap("bookpreviewbackground.png");
	    		Drawable d1 = new BitmapDrawable(pic1);
	    		bookPreviewBackGround.setBackgroundDrawable(d1);  
	    		bookPreviewBackGround.setScaleType(ImageView.ScaleType.FIT_CENTER);

	    		// Added to the container after the background, so the cover draws on top of the
	    		// frame image.
	    		bookPicture = new ImageView(c);
	    		bookPicture.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    		
	    		bookImageView = new RelativeLayout(c);
	    		bookImageView.addView(bookPreviewBackGround);
	    		bookImageView.addView(bookPicture);
	    		// Children are added in the order preview, picture button, save button, field
	    		// column; RelativeLayout draws them in that order.
	    		addView(bookImageView);
	    		
	    		
	    		/*選擇圖片按鈕*/
	    		BourseImageButton = new Button(c);
				Bitmap pic2 = LoadAssetsImage.loadBitmap("newbookbutton.png");
	    		Drawable d2 = new BitmapDrawable(pic2);
	    		BourseImageButton.setBackgroundDrawable(d2); 			
	    		BourseImageButton.setText("選擇圖片");
	    		BourseImageButton.setTextColor(Color.BLACK);
	    		BourseImageButton.setOnClickListener(ImgSelect);
	    		addView(BourseImageButton);
	    		
				/*儲存按鈕*/
	    		SaveButton = new Button(c);
	    		Bitmap pic3 = LoadAssetsImage.loadBitmap("newbookbutton.png");
	    		Drawable d3 = new BitmapDrawable(pic3);
	    		SaveButton.setBackgroundDrawable(d3); 			
	    		SaveButton.setText("儲存");
	    		SaveButton.setTextColor(Color.BLACK);
	    		SaveButton.setOnClickListener(Save);
	    		addView(SaveButton);
	    		setBackgroundColor(Color.parseColor("#FFEEF0DE"));//設定背景顏色	    		
		    	addView(linearLayout);		
	 	}
	/**
	 * Assumes the direct parent is a CustomWindow; any other parent makes the cast throw.
	 */
	public void close()
	{
   	 ((CustomWindow)(getParent())).closeWindow();
	}
    /**
     * Empties the inputs and the cover image and reloads the default frame background.
     */
    public void clearData()
    {
    	filePathInput.setText("");
    	bookNameInput.setText("");
    	authorInput.setText("");
    	outLineInput.setText("");	
    	introductionInput.setText("");
		Bitmap pic4 = LoadAssetsImage.loadBitmap("bookpreviewbackground.png");
		Drawable d4 = new BitmapDrawable(pic4);
		bookPreviewBackGround.setBackgroundDrawable(d4);
		
		bookPicture.setImageBitmap(null);

    }
    
    /**
     * Loads an existing entry into the form and chooses its cover source.
     */
    public void setNewBook(BookCache.BookXmlData data)
    {
    	// Shrinks the cover margins as the window ratio drops: at ratio 0.8, shiftPx is (int)6.6,
    	// which is 6, so the left margin is (int)(14.4 - 6) = 8 and the top is (int)(6.4 - 6/4) =
    	// (int)(6.4 - 1) = 5, where 6/4 is integer division.
    	int shiftPx = (int)((1-Config.WindowSizeRatio) * 33);
    	filePathInput.setText(data.FilePath);
    	bookNameInput.setText(data.BookName);
    	authorInput.setText(data.Author);
    	outLineInput.setText(data.Outline);	
    	introductionInput.setText(data.Introduction);
    	
    	// A missing icon path, or one equal to the book path, means the book's own title page is
    	// used; the empty tag makes Save store "".
    	if((data.ImageIconPath == null) || (data.ImageIconPath.length() == 0) ||(data.ImageIconPath.compareTo(data.FilePath)==0))   
    	{
    		bookPicture.setImageBitmap(LoadTitlePage(data.FilePath,bookPictureWidth,bookPictureHeight));
    		bookPicture.setTag("");	//內建封面不進行儲存		
    		Log.d("setBookImg","!!!");
    	}
    	else
    	{
    		setPicture(data.ImageIconPath);
    		Log.d("setBookImg","!!!--");
    	}
		bookPicture.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	
		LayoutParams layoutParams = new RelativeLayout.LayoutParams( 
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins((int)(18*Config.WindowSizeRatio-shiftPx), 
				(int)(8*Config.WindowSizeRatio-shiftPx/4), 0, 0);
    	bookPicture.setLayoutParams(layoutParams);
    	bookPicture.invalidate();
    }
    
    /**
     * Decodes an external image as the cover and records its path in the view tag, which Save
     * later stores as the icon path.
     */
    public void setPicture(String s)
    {
    	
   	    bookPicture.setImageBitmap(FliperBookCase.LoadGraph(s,bookPictureWidth,bookPictureHeight)); 
	    bookPicture.setTag(s);  
	    
	    bookPicture.invalidate();
    }
    public void setPath(String s)
    {
    	filePathInput.setText(s);
    }
    public void setBookName(String s)
    {
    	bookNameInput.setText(s);
    }
    public void setBookAuthor(String s)
    {
    	authorInput.setText(s);
    }
    /**
     * Fills the outline field.
     */
    public void setBookPurpose(String s)
    {
    	outLineInput.setText(s);
    }
    public void setBookIntroduction(String s)
    {
    	introductionInput.setText(s);
    }
    public void setFilePath(String s)
    {
    	filePathInput.setText(s);
    }
    /**
     * Lays out everything from the panel size. Example with largeW 1000, largeH 600 and ratio 1.0:
     * the field column is 600 wide, label width is 150 (the path label 180), inputs are 450 wide,
     * and short rows are 60 high while outline and introduction rows are 120.
     */
    public void reSize(int largeW,int largeH)
    {
    	/*設定書籍資料設置區*/
    	LayoutParams layoutParams = new RelativeLayout.LayoutParams( 
    			LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

    	layoutParams.leftMargin = 0;
    	layoutParams.topMargin = 0;
    	layoutParams.width = (int)(largeW*3/5.0);
    	linearLayout.setLayoutParams(layoutParams);
    	
    	/*LinearLayout*/
    	LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams( 
    			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);    	
    	// Short rows divide by the ratio while the tall rows below multiply by it, so the two
    	// heights move in opposite directions as the ratio changes.
    	lLayoutParams.height = (int)(largeH*0.1/Config.WindowSizeRatio);
    	linear1.setLayoutParams(lLayoutParams);
    	linear2.setLayoutParams(lLayoutParams);
    	linear3.setLayoutParams(lLayoutParams);
    	linear6.setLayoutParams(lLayoutParams);
    	
    	lLayoutParams = new LinearLayout.LayoutParams( 
    			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);    	
    	lLayoutParams.height = (int)(largeH*0.2*Config.WindowSizeRatio);
    	linear4.setLayoutParams(lLayoutParams);
    	linear5.setLayoutParams(lLayoutParams);
    	
    	int size = (int)(largeW*3/5.0/4.0);
    	filePath.setWidth((int)(size*1.2));
    	filePath.setTextSize(18*Config.WindowSizeRatio);//文字大小    	
    	filePath.setGravity(Gravity.RIGHT);
    	
    	categories.setWidth(size);
    	categories.setTextSize(20*Config.WindowSizeRatio);//文字大小    	
    	categories.setGravity(Gravity.RIGHT);
    	
     	bookName.setWidth(size);
    	bookName.setTextSize(20*Config.WindowSizeRatio);//文字大小 
    	bookName.setGravity(Gravity.RIGHT);
    	
    	author.setWidth(size);
    	author.setTextSize(20*Config.WindowSizeRatio);//文字大小  
    	author.setGravity(Gravity.RIGHT);
    	
    	outLine.setWidth(size);
    	outLine.setTextSize(20*Config.WindowSizeRatio);//文字大小
    	outLine.setGravity(Gravity.RIGHT);
    	
    	introduction.setWidth(size);
    	introduction.setTextSize(20*Config.WindowSizeRatio);//文字大小
    	introduction.setGravity(Gravity.RIGHT);

		size = (int)(largeW*3/5.0*3/4.0);    	
		filePathInput.setWidth(size);
		filePathInput.setBackgroundColor(Color.WHITE);//設定背景顏色
		filePathInput.setTextSize(20*Config.WindowSizeRatio);//文字大小	
		filePathInput.setTextColor(Color.GRAY);//設定文字顏色
		
		bookNameInput.setWidth(size);
		bookNameInput.setBackgroundColor(Color.WHITE);//設定背景顏色
		bookNameInput.setTextSize(20*Config.WindowSizeRatio);//文字大小
		
		authorInput.setWidth(size);
		authorInput.setBackgroundColor(Color.WHITE);//設定背景顏色
		authorInput.setTextSize(20*Config.WindowSizeRatio);//文字大小
		
		lLayoutParams = new LinearLayout.LayoutParams( 
    			LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lLayoutParams.width = size;
		// The text boxes take 90% of their row: 600 × 0.2 × 0.9 = 108 in the example.
		lLayoutParams.height = (int)(largeH*0.2*0.9*Config.WindowSizeRatio);
		outLineInput.setLayoutParams(lLayoutParams);
		outLineInput.setBackgroundColor(Color.WHITE);//設定背景顏色
		outLineInput.setTextSize(20*Config.WindowSizeRatio);//文字大小
		
		introductionInput.setLayoutParams(lLayoutParams);
		introductionInput.setBackgroundColor(Color.WHITE);//設定背景顏色
		introductionInput.setMaxHeight(
				(int)(largeH*0.2*0.9*Config.WindowSizeRatio));
		introductionInput.setTextSize(20*Config.WindowSizeRatio);//文字大小
		
		/*設定書皮預覽區*/
    	layoutParams = new RelativeLayout.LayoutParams( 
    			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	// Centres a 265-wide frame, scaled by the ratio, in the right two fifths: 600 + (int)(135
    	// / 2.0) = 667, and the top is (420 - 368) / 2 = 26.
    	layoutParams.leftMargin = largeW*3/5+(int)((largeW*2/5.0-265*Config.WindowSizeRatio)/2.0);
    	layoutParams.topMargin = (int)((largeH*0.7-368*Config.WindowSizeRatio)/2.0);
    	layoutParams.width = largeW/4;
    	layoutParams.height = largeH/2;
    	bookImageView.setLayoutParams(layoutParams);
    	
    	/*設定書圖按鈕*/
    	layoutParams = new RelativeLayout.LayoutParams( 
    			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	int w = 70;
    	int h = 30;
    	// Centres an assumed 70 by 30 button under the preview: left 600 + 165 = 765, top 420 + 15
    	// = 435.
    	layoutParams.leftMargin = largeW*3/5+(int)((largeW*2/5.0-w)/2.0);    	
    	layoutParams.topMargin = (int)(largeH*0.7+(largeH*0.1-h)/2.0);
    	BourseImageButton.setLayoutParams(layoutParams);	
    	
    	/*設定儲存按鈕*/
    	layoutParams = new RelativeLayout.LayoutParams( 
    			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	w = 70;
    	h = 20;
    	// Centres the save button horizontally in the bottom fifth: left 465, top 480 + 50 = 530.
    	layoutParams.leftMargin = (int)((largeW-w)/2.0);   	    	
    	layoutParams.topMargin = (int)(largeH*0.8+(largeH*0.2-h)/2.0);
    	SaveButton.setLayoutParams(layoutParams);
    }
    
    /**
     * Reads TitlePage.dat from the book's resource folder and returns it scaled to exactly w by h,
     * which ignores the aspect ratio; a read failure or a failed decode returns null.
     */
    public Bitmap LoadTitlePage(String BookPath,int w,int h)
    {   	
        File file = new File(BookPath+File.separator+Config.ResourceDirectoryPath+
        		File.separator+"TitlePage.dat");
    	
   	    BufferedInputStream StreamReader;
  
	TitleLoad :
	{	
		Bitmap bitMap = null;    	
	    try{
					StreamReader= new BufferedInputStream(	new FileInputStream(file));   
					BitmapFactory.Options options = new BitmapFactory.Options();
					// First pass reads only the image bounds; the stream is consumed by this pass,
					// so the file is opened again for the real decode.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(StreamReader, null, options);
					StreamReader.close();
					
					StreamReader= new BufferedInputStream(
							new FileInputStream(file)); 	
					// Subsampling applies only when both sides exceed the target. For 920 by 1300
					// against 230 by 325 the scale is min(4, 4) = 4; for 700 by 1000 it is
					// (int)min(3.08, 3.04) = 3, which the decoder rounds down to a power of two,
					// 2.
					if ((options.outHeight > h) && (options.outWidth > w)) {		
						int scale=(int)Math.min((double)options.outHeight/(double)h, 
								(double)options.outWidth/(double)w);										
						options.inJustDecodeBounds = false;
						options.inSampleSize = scale;		
						bitMap =  BitmapFactory.decodeStream(StreamReader,null,options);
					} 
					else
					{
						bitMap =  BitmapFactory.decodeStream(StreamReader);
					}
					StreamReader.close();
		    										       
			    } catch (IOException e) {
			    		e.printStackTrace();
			    }	
	    // Final resize to the exact target happens only when a bitmap was decoded.
	    if(bitMap != null)
	    	return 	Bitmap.createScaledBitmap(bitMap, w, h, true);
	    else
	    	return bitMap;	
	}
	
    }
}
