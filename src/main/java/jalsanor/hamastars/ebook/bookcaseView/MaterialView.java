/*
 * Shows a full-screen picker of book templates as a grid of preview tiles; a tap passes the tapped
 * template's id to FliperBookCase.createBook and hides the panel. The constructor only sets the
 * orientation and background. initial must then be called with the screen size: it builds a title
 * bar with a bar button, a scroll view, and the tile rows. Those rows use 4 columns in 3 rows when
 * the width exceeds the height, else 3 columns in 4 rows, with the same twelve ids in the same
 * order. createSytleBlock builds each tile and records scaled preview bitmaps in bmList, which
 * release recycles before every rebuild. onConfigurationChanged reruns the build for new
 * dimensions.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.StackView;
import android.widget.TextView;

import java.util.ArrayList;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class MaterialView extends LinearLayout 
{
	/**
	 * Tag used for every Log.d and DebugMessage call in this class.
	 */
	final String 		DEV = "MaterialView";
	Context				context;
	/**
	 * Self reference so the anonymous listeners can hide this panel.
	 */
	MaterialView 		thisView;
	RelativeLayout		topBar;
	Button				okButton;
	final float ratio1 	= 0.1f;
	final float ratio2 	= 0.3f;
	final float ratio3 	= 0.3f;
	final float ratio4 	= 0.3f;
	
	int screenWidth;
	int screenHeight;
	int	blockWidth;
	int	blockHeight;
	/**
	 * Inner padding, in pixels, around each preview image inside its tile.
	 */
	final int Padding 	= 10;
	final int picW 		= 215;
	final int picH 		= 159;
	/**
	 * Overwritten by each build: 4 in landscape, 3 in portrait.
	 */
	int column 			= 4;
	int gapW;
	/**
	 * gapH and gapW are recomputed from the dpi ratio on each build; gapW is always half of gapH.
	 */
	int gapH 			= 30;
	/**
	 * Height reserved under each preview for its caption; initial replaces this default before any
	 * tile is built.
	 */
	int	textHeight 		= 50;
	ScrollView			scrollView;
	LinearLayout		linearLayout;
	/**
	 * Holds only the scaled copies made in createSytleBlock; a preview that already matched the
	 * tile size is shown as loaded and is not tracked here.
	 */
	ArrayList<Bitmap> 	bmList = new ArrayList<Bitmap>();
	/**
	 * While this is null, taps and selections on tiles do nothing.
	 */
	protected FliperBookCase fliperBookCase;
	/**
	 * Chooses between a single ImageView per tile and a StackView of three previews; the build
	 * paths read it for every tile.
	 */
	boolean useStackView = false;
	/**
	 * Only prepares the empty container; nothing is shown until initial runs.
	 */
	public MaterialView(Context context) 
	{
		super(context);
		this.context = context;
		thisView = this;
		thisView.setOrientation(LinearLayout.VERTICAL);
		
		// The background image is loaded from the assets through LoadAssetsImage.
		Drawable wallPaper = new BitmapDrawable(LoadAssetsImage.loadBitmap("pickerbg.png"));
		setBackgroundDrawable(wallPaper); 
	}
	
	/**
	 * Must run before onConfigurationChanged, because both build methods use linearLayout and the
	 * text height set here.
	 */
	public void initial(int screenWidth , int screenHeight)
	{		
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	
		topBar = new RelativeLayout(context);
		
		TextView txv = new TextView(context);
		txv.setText(Config.StringsDic.get("selectTemplate"));
		txv.setTextSize(23);
		txv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {}
		});
		// Computed before the grid is built because blockHeight adds textHeight to the image
		// height; onConfigurationChanged reuses this value without recomputing it.
		textHeight = (int) (50*CheckDeviceLayout.scaledRatioByDpi() / 10.0f * CheckDeviceLayout.getDeviceSize(context));
		txv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		txv.setTextColor(Color.BLACK);
		txv.setBackgroundColor(Color.WHITE);
		// The title and the bar both take FliperBookCase.logoBarHeight, so the title fills the
		// bar's full height.
		topBar.addView(txv , new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,FliperBookCase.logoBarHeight));
		
		thisView.addView(topBar , new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,FliperBookCase.logoBarHeight));
		
		scrollView = new ScrollView(context);
		thisView.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		
		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// All tile rows go into this inner vertical layout, so the grid scrolls under a fixed top
		// bar when it is taller than the screen.
		scrollView.addView(linearLayout);
		
		// Needs topBar to exist already; the button it adds hides the panel through
		// bookcasePopListener.
		initialBackButton();
		
		// A square screen falls through to the portrait layout.
		if(screenWidth >  screenHeight)
			buildLANDSCAPEView();
		else
			buildPORTRAITView();
	}
	
	private void buildLANDSCAPEView()
	{
		// Views are detached before release recycles the bitmaps, so no tile on screen keeps
		// drawing a recycled bitmap.
		linearLayout.removeAllViews();
		release();
		column = 4;
		gapH = (int) (20*CheckDeviceLayout.scaledRatioByDpi());
		gapW = gapH/2;
		
		
		// Width is split into column tiles and column+1 gaps. Example: a dpi ratio of 1.5 gives
		// gapH 30 and gapW 15; for a 1280-wide screen, (1280 - 15*5)/4 = 301 with integer
		// division, and blockHeight = 301*3/4 + textHeight = 225 + textHeight.
		blockWidth = (screenWidth - gapW*(column+1))/column ;
		blockHeight = blockWidth*3/4 + textHeight;
		Log.d(DEV,"block="+blockWidth +"  gapW="+gapW+"  gapH="+gapH);
		
		
		linearLayout.addView(createLandRow());
		linearLayout.addView(createLandRow2());
		linearLayout.addView(createLandRow3());
	}
	
	private void buildPORTRAITView()
	{
		linearLayout.removeAllViews();
		release();
		column = 3;
		gapH = (int) (20*CheckDeviceLayout.scaledRatioByDpi());
		gapW = gapH/2;
		
		
		// Same formula with 3 columns: for a 720-wide screen and gapW 15, (720 - 60)/3 = 220.
		blockWidth = (screenWidth - gapW*(column+1))/column ;
		blockHeight = blockWidth*3/4 + textHeight;
		Log.d(DEV,"block="+blockWidth +"  gapW="+gapW+"  gapH="+gapH);
		
		
		linearLayout.addView(createPorRow());
		linearLayout.addView(createPorRow2());
		linearLayout.addView(createPorRow3());
		linearLayout.addView(createPorRow4());
	}
	private void initialBackButton() 
	{
		LinearLayout ll =new LinearLayout(context);
		topBar.addView(ll);		
		Utility.createBarButton(context,topBar, Utility.getString("enterBookcase","進入書櫃"), bookcasePopListener,ll);
	}
	/**
	 * A tile at index i (from 0) gets leftMargin gapW*(i+1) + blockWidth*i, so the tiles sit side
	 * by side with one gap before each. Top and bottom padding of gapH/2 on every row add up to
	 * one full gapH between neighbouring rows.
	 */
	private RelativeLayout createLandRow()
	{
		RelativeLayout rl = new RelativeLayout(context);
		rl.setPadding(0, gapH/2, 0,gapH/2);
		LinearLayout linearLayout1 = createSytleBlock(Config.StringsDic.get("TemplateEmpty"), "00");
		RelativeLayout.LayoutParams para1 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		para1.leftMargin = gapW;
	    
		LinearLayout linearLayout2 = createSytleBlock(Config.StringsDic.get("TemplateSky"), "05");
		RelativeLayout.LayoutParams para2 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		para2.leftMargin = gapW*2 + blockWidth;
		
		
		LinearLayout linearLayout3 = createSytleBlock(Config.StringsDic.get("TemplateWineRed"), "06");
		RelativeLayout.LayoutParams para3 = new RelativeLayout.LayoutParams(blockWidth,blockHeight);
		para3.leftMargin = gapW*3 + blockWidth*2;
		
		
		LinearLayout linearLayout4 = createSytleBlock(Config.StringsDic.get("TemplateForest"), "07");
		RelativeLayout.LayoutParams para4 = new RelativeLayout.LayoutParams(blockWidth,blockHeight);
		para4.leftMargin = gapW*4 + blockWidth*3;
		
		rl.addView(linearLayout1, para1);
		rl.addView(linearLayout2, para2);
		rl.addView(linearLayout3, para3);
		rl.addView(linearLayout4, para4);
		

		return rl;
	}
	
	/**
	 * Second landscape row, continuing the template sequence from the first row.
	 */
	private RelativeLayout createLandRow2()
	{
		RelativeLayout rl = new RelativeLayout(context);
		rl.setPadding(0, gapH/2, 0,gapH/2);
		LinearLayout linearLayout1 = createSytleBlock(Config.StringsDic.get("TemplateStripe"), "04");
		RelativeLayout.LayoutParams para1 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		para1.leftMargin = gapW;
	    
		LinearLayout linearLayout2 = createSytleBlock(Config.StringsDic.get("TemplateEarth"), "08");
		RelativeLayout.LayoutParams para2 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		para2.leftMargin = gapW*2 + blockWidth;
		
		
		LinearLayout linearLayout3 = createSytleBlock(Config.StringsDic.get("TemplateWinter"), "09");
		RelativeLayout.LayoutParams para3 = new RelativeLayout.LayoutParams(blockWidth,blockHeight);
		para3.leftMargin = gapW*3 + blockWidth*2;
		
		
		LinearLayout linearLayout4 = createSytleBlock(Config.StringsDic.get("TemplateFood"), "11");
		RelativeLayout.LayoutParams para4 = new RelativeLayout.LayoutParams(blockWidth,blockHeight);
		para4.leftMargin = gapW*4 + blockWidth*3;
		
		rl.addView(linearLayout1, para1);
		rl.addView(linearLayout2, para2);
		rl.addView(linearLayout3, para3);
		rl.addView(linearLayout4, para4);
		

		return rl;
	}
	
	private RelativeLayout createLandRow3()
	{
		RelativeLayout rl = new RelativeLayout(context);
		rl.setPadding(0, gapH/2, 0,gapH/2);
		LinearLayout linearLayout1 = createSytleBlock(Config.StringsDic.get("TemplateCoastal"), "13");
		RelativeLayout.LayoutParams para1 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		para1.leftMargin = gapW;
	    
		LinearLayout linearLayout2 = createSytleBlock(Config.StringsDic.get("TemplateTravel"), "12");
		RelativeLayout.LayoutParams para2 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		para2.leftMargin = gapW*2 + blockWidth;
		
		
		LinearLayout linearLayout3 = createSytleBlock(Config.StringsDic.get("TemplateChild"), "10");
		RelativeLayout.LayoutParams para3 = new RelativeLayout.LayoutParams(blockWidth,blockHeight);
		para3.leftMargin = gapW*3 + blockWidth*2;
		
		
		LinearLayout linearLayout4 = createSytleBlock(Config.StringsDic.get("TemplateBirthday"), "14");
		RelativeLayout.LayoutParams para4 = new RelativeLayout.LayoutParams(blockWidth,blockHeight);
		para4.leftMargin = gapW*4 + blockWidth*3;
		
		rl.addView(linearLayout1, para1);
		rl.addView(linearLayout2, para2);
		rl.addView(linearLayout3, para3);
		rl.addView(linearLayout4, para4);
		

		return rl;
	}
	
	/**
	 * The portrait rows lay out the same twelve ids in the same order as the landscape rows, three
	 * per row.
	 */
	private RelativeLayout createPorRow()
	{
		RelativeLayout rl = new RelativeLayout(context);
		rl.setPadding(0, gapH/2, 0,gapH/2);
		LinearLayout linearLayout1 = createSytleBlock(Config.StringsDic.get("TemplateEmpty"), "00");
		RelativeLayout.LayoutParams para1 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		para1.leftMargin = gapW;
	    
		LinearLayout linearLayout2 = createSytleBlock(Config.StringsDic.get("TemplateSky"), "05");
		RelativeLayout.LayoutParams para2 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		para2.leftMargin = gapW*2 + blockWidth;
		
		
		rl.setPadding(0, gapH/2, 0,gapH/2);
		LinearLayout linearLayout3 = createSytleBlock(Config.StringsDic.get("TemplateWineRed"), "06");
		RelativeLayout.LayoutParams para3 = new RelativeLayout.LayoutParams(blockWidth,blockHeight);
		para3.leftMargin = gapW*3 + blockWidth*2;
		
		rl.addView(linearLayout1, para1);
		rl.addView(linearLayout2, para2);
		rl.addView(linearLayout3, para3);
		

		return rl;
	}
	
	private RelativeLayout createPorRow2()
	{
		RelativeLayout rl = new RelativeLayout(context);
		
		LinearLayout linearLayout4 = createSytleBlock(Config.StringsDic.get("TemplateForest"), "07");
		RelativeLayout.LayoutParams para4 = new RelativeLayout.LayoutParams(blockWidth,blockHeight);
		para4.leftMargin = gapW;
		
		rl.setPadding(0, gapH/2, 0,gapH/2);
		LinearLayout linearLayout5 = createSytleBlock(Config.StringsDic.get("TemplateStripe"), "04");
		RelativeLayout.LayoutParams para5 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		para5.leftMargin = gapW*2 + blockWidth;
	    
		LinearLayout linearLayout6 = createSytleBlock(Config.StringsDic.get("TemplateEarth"), "08");
		RelativeLayout.LayoutParams para6 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		para6.leftMargin = gapW*3 + blockWidth*2;
		
		
		rl.addView(linearLayout4, para4);
		rl.addView(linearLayout5, para5);
		rl.addView(linearLayout6, para6);
		

		return rl;
	}
	
	
	private RelativeLayout createPorRow3()
	{
		RelativeLayout rl = new RelativeLayout(context);
		rl.setPadding(0, gapH/2, 0,gapH/2);
		LinearLayout linearLayout1 = createSytleBlock(Config.StringsDic.get("TemplateWinter"), "09");
		RelativeLayout.LayoutParams para1 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		para1.leftMargin = gapW;
	    
		LinearLayout linearLayout2 = createSytleBlock(Config.StringsDic.get("TemplateFood"), "11");
		RelativeLayout.LayoutParams para2 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		para2.leftMargin = gapW*2 + blockWidth;
		
		
		LinearLayout linearLayout3 = createSytleBlock(Config.StringsDic.get("TemplateCoastal"), "13");
		RelativeLayout.LayoutParams para3 = new RelativeLayout.LayoutParams(blockWidth,blockHeight);
		para3.leftMargin = gapW*3 + blockWidth*2;
		
		rl.addView(linearLayout1, para1);
		rl.addView(linearLayout2, para2);
		rl.addView(linearLayout3, para3);
		

		return rl;
	}
	
	private RelativeLayout createPorRow4()
	{
		RelativeLayout rl = new RelativeLayout(context);
		rl.setPadding(0, gapH/2, 0,gapH/2);
		LinearLayout linearLayout1 = createSytleBlock(Config.StringsDic.get("TemplateTravel"), "12");
		RelativeLayout.LayoutParams para1 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		para1.leftMargin = gapW;
	    
		LinearLayout linearLayout2 = createSytleBlock(Config.StringsDic.get("TemplateChild"), "10");
		RelativeLayout.LayoutParams para2 = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		para2.leftMargin = gapW*2 + blockWidth;
		
		
		LinearLayout linearLayout3 = createSytleBlock(Config.StringsDic.get("TemplateBirthday"), "14");
		RelativeLayout.LayoutParams para3 = new RelativeLayout.LayoutParams(blockWidth,blockHeight);
		para3.leftMargin = gapW*3 + blockWidth*2;
		
		rl.addView(linearLayout1, para1);
		rl.addView(linearLayout2, para2);
		rl.addView(linearLayout3, para3);
		

		return rl;
	}
	
	/**
	 * Builds one tile: a translucent gray vertical box holding the preview and a caption, tagged
	 * with the template id. Releasing a touch on the box calls createBook with that id.
	 */
	private LinearLayout createSytleBlock(String title , String id)
	{
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.GRAY);
		// The background set just above is a color drawable; alpha 100 out of 255 makes the gray
		// tile largely see-through.
		ll.getBackground().setAlpha(100); // 透明度
		
		ImageView iv = null;
	
		if(!useStackView)
		{
			iv= new ImageView(context);
			iv.setBackgroundColor(Color.TRANSPARENT);
			iv.setPadding(Padding, Padding, Padding, Padding);
		}
		
		// May return null; then the scaling step is skipped and the image view is given no bitmap.
		Bitmap bm 	= LoadAssetsImage.loadBitmap( "emptybook/" + id, "01.jpg");
		
		
		// scale the preview to the block size
		if(bm != null && (bm.getWidth() != blockWidth || bm.getHeight() != (blockHeight-textHeight)) )
		{
			// The target height blockHeight - textHeight equals blockWidth*3/4, the image part of
			// the tile. Filtering is off, so the scaling does no smoothing. The loaded original is
			// recycled because only the scaled copy is kept.
			Bitmap temp = Bitmap.createScaledBitmap(bm, blockWidth, (blockHeight-textHeight), false);
			bm.recycle();
			bm = temp;
			bmList.add(temp);
		}
		if(!useStackView)
		{
			iv.setImageBitmap(bm);
		}

		// The same image-area size serves the ImageView or the StackView, whichever is built.
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(blockWidth,blockHeight-textHeight);
		
		if(!useStackView)
			ll.addView(iv, para);
		
		
		if(useStackView)
		{
			// In this branch the tile shows a StackView of three previews (files 01, 02 and 03 for
			// this id), each scaled like the first. Selecting an item calls createBook and hides
			// the panel.
			StackView stackView = new StackView(context);
			 
	        StackAdapter adapter;
	        ArrayList<StackItem> items = new ArrayList<StackItem>();
	 
	        //----- add images into the items
	        Bitmap bm2 	= LoadAssetsImage.loadBitmap("emptybook/" + id, "02.jpg");
	        Bitmap bm3 	= LoadAssetsImage.loadBitmap("emptybook/" + id, "03.jpg");
			
	        if(bm2 != null && (bm2.getWidth() != blockWidth || bm2.getHeight() != (blockHeight-textHeight)) )
	        {
	        	Bitmap temp = Bitmap.createScaledBitmap(bm2, blockWidth, (blockHeight-textHeight), false);
				bm2.recycle();
				bm2 = temp;
				bmList.add(temp);
	        }
	        
	        if(bm3 != null && (bm3.getWidth() != blockWidth || bm3.getHeight() != (blockHeight-textHeight)) )
	        {
	        	Bitmap temp = Bitmap.createScaledBitmap(bm3, blockWidth, (blockHeight-textHeight), false);
				bm3.recycle();
				bm3 = temp;
				bmList.add(temp);
	        }
	        
	        items.add(new StackItem("text1" ,new BitmapDrawable(bm)) );
	        items.add(new StackItem("text2" ,new BitmapDrawable(bm2)) );
	        items.add(new StackItem("text3" ,new BitmapDrawable(bm3)) );
	
	        //-- create a new "Adapter"
	        adapter = new StackAdapter(context, R.layout.item, items);
	        stackView.setAdapter(adapter);
	        stackView.setTag(id);
	
	        ll.addView(stackView, para);
	        
			//-- handle the user's selection
			stackView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
				@Override
				public void onItemSelected(AdapterView<?> adapter, View view,
						int position, long id) {
					if(fliperBookCase != null)
					{
						fliperBookCase.createBook(view.getTag().toString());
						thisView.setVisibility(View.GONE);
					}
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
		

		//-- 適用裝置為phone就針對Dpi調整顯示
		TextView txv = new TextView(context);
		// The 24sp caption with 5px padding is the default; only phones get the density-based
		// sizes below.
		txv.setPadding(0, 5, 0, 5);
		txv.setText(title);
		txv.setTextSize(24);
		
		if(Config.platForm == GlobalSetting.PlatForm.Phone)
		{
			// The checks run from the highest density down because each uses >=. Example: a 320dpi
			// phone skips the first branch, matches DENSITY_XHIGH and gets 16sp with no padding.
			// Phones below 240dpi keep the default.
			if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XXHIGH)  // 480dpi
			{
				txv.setPadding(0, 0, 0, 0);
				txv.setTextSize(12);
			}
			else if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH)  // 320dpi
			{
				txv.setPadding(0, 0, 0, 0);
				txv.setTextSize(16);
			}

			else if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) // 240dpi
			{
				txv.setPadding(0, 0, 0, 0);
				txv.setTextSize(20);
			}
		}
		txv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		txv.setTextColor(Color.BLACK);
		
		ll.addView(txv, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		// The template id stored as the tag is what the listeners read back and pass to
		// createBook.
		ll.setTag(id);
		ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(fliperBookCase != null)
				{
					fliperBookCase.createBook(arg0.getTag().toString());
					thisView.setVisibility(View.GONE);
				}
			}
		});
		
		
		// Returning true for ACTION_DOWN claims the gesture so the later ACTION_UP is delivered
		// here. The template is chosen when the finger is lifted, not when it is pressed. The
		// view's own touch handling does not run, because every event is consumed.
		ll.setOnTouchListener(new OnTouchListener() {
	         
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            int action = event.getAction();
	            if (action == MotionEvent.ACTION_DOWN) 
	            	return true;	              
	            else if (action == MotionEvent.ACTION_UP) 
	            {
	            	if(fliperBookCase != null)
					{
	            		DebugMessage.informationLog(DEV,"createSytleBlock.onTouch","選擇樣式: " +  v.getTag().toString() );
						fliperBookCase.createBook(v.getTag().toString());
						thisView.setVisibility(View.GONE);
					}
	            }
	            return true;
	        }
	    });
		return ll;
	}
	
	/**
	 * Leaves the picker without choosing a template by hiding the panel; it is attached to the bar
	 * button with the enterBookcase label.
	 */
	private OnClickListener bookcasePopListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			thisView.setVisibility(View.GONE);
		}
	};
	
	/**
	 * One card in a tile's StackView: a caption and its preview drawable.
	 */
	public class StackItem
	 {
         public String itemText;
         public Drawable itemPhoto;
         
         public StackItem(String text, Drawable photo)
         {
                 itemPhoto=photo;
                 itemText=text;
         }
   }
	
	/**
	 * Feeds StackItem cards to a StackView, building each card view in code instead of inflating
	 * the given layout resource.
	 */
	public class StackAdapter extends ArrayAdapter<StackItem>
    {
		private  ArrayList<StackItem> items;
		private Context manager;
        
        public StackAdapter(Context context, int tvResId, ArrayList<StackItem> items)
        {
                super(context, tvResId, items);
                this.items=items;
                this.manager=context;
        }
        
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	// Only a missing convertView is created here. Each call then appends a new caption and
        	// image to the view it returns.
        	if(convertView == null)
        	{
        		convertView = new LinearLayout(manager);
        		((LinearLayout)convertView).setOrientation(LinearLayout.VERTICAL);
        	}
        	
            StackItem item=items.get(position);
                
            // A null item leaves the view without added children.
            if (item!= null)
            {
            	TextView text = new TextView(manager);
            	ImageView iv = new ImageView(manager);
                    
                LinearLayout ll = (LinearLayout)convertView;
                ll.addView(text);
                ll.addView(iv);
                    
                text.setText(item.itemText);
                iv.setImageDrawable(item.itemPhoto);
            }
                
            return convertView;
        }
    }
	
	/**
	 * Recycles every tracked scaled bitmap that is not already recycled and empties the list, so a
	 * second call in a row does nothing.
	 */
	public void release()
	{
		for(Bitmap bm : bmList)
		{
			if(!bm.isRecycled())
				bm.recycle();
		}
		bmList.clear();
	}
	
	
	
	/**
	 * The caller supplies the new dimensions. Only the landscape and portrait values trigger a
	 * rebuild. Any other orientation value still updates the stored sizes but keeps the current
	 * grid.
	 */
	public void onConfigurationChanged(Configuration newConfig , int screenWidth , int screenHeight) 
	{
    	this.screenWidth = screenWidth;
    	this.screenHeight = screenHeight;
    	
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
        {
        	Log.d(DEV,"onConfigurationChanged ORIENTATION_LANDSCAPE");
        	buildLANDSCAPEView();
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) 
        {
        	Log.d(DEV,"onConfigurationChanged ORIENTATION_PORTRAIT");
        	buildPORTRAITView();
        }
	}
}
