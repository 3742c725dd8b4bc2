/*
 * Shows a row of linked messages inside a frame drawn from five bitmap pieces, loading the message
 * list from a web service. initial sizes the frame and text area, builds the text container for
 * the chosen moveType, and starts a worker thread that downloads the XML, caches it on the SD card
 * (or falls back to the cached copy) and parses it into marqueeList. The worker then posts to
 * mHandler, which runs setTextAnimation or addViewToScroll on the handler's thread. In animated
 * mode two animation listeners hand off to each other to slide one message in, hold it, slide it
 * out and advance currentI; in scrolling mode a TimerLoop thread posts a tick every 20 ms and
 * doScrow moves the content by one pixel. The constructor sets moveType and orientation, and
 * initial and the later code read them, so any change must come between the constructor and
 * initial.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.MarqueeXMLParser;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.WebService;

public class MarqueeLayer extends RelativeLayout {
	/**
	 * Tag used for every Log call in this class.
	 */
	String DEV = "MarqueeLayer";
	
	Context context;	
	/**
	 * Holds the entry currently being turned into a TextView; each entry is a map read for the
	 * keys "Message" and "Link".
	 */
	private HashMap<String, Object> marquee;
	private RelativeLayout.LayoutParams layoutParams;
	
	/**
	 * Multiplies layerSideWidth for the two outer frame pieces; the inner pieces are sized through
	 * scale instead.
	 */
	private double ratio;
	int width;
	int height;
	
	private Drawable LayerLeft;
	private Drawable LayerCenterLeft;
	private Drawable LayerCenterCenter;
	private Drawable LayerCenterRight;
	private Drawable LayerRight;
	
	/**
	 * Base pixel widths of the outer edge pieces and the two inner side pieces. initial multiplies
	 * the inner two by scale in place, so after initial they hold scaled values.
	 */
	int layerSideWidth = 14;
	int innerSideWidthL = 27;
	int innerSideWidthR = 14;
	
	double scale; 
	
	TextView marqueeText;
	TextView t;
	TimerLoop timer;
	Thread timerThread;
	
	/**
	 * Read by initial, the worker thread and the animation code; changing it after initial does
	 * not rebuild the containers.
	 */
	public MoveType moveType;
		
	public enum MoveType{
		Translation, animation
	}

	public Orientation orientation;
		
	public enum Orientation{
		vertical, horizontal
	}
	/**
	 * Raw web service response; the values "false" and "Error" send the worker to the cached file
	 * instead.
	 */
	String returnXML;
	
	/**
	 * Written by parseReceivedXML on the worker thread and read on the handler's thread only after
	 * the worker's message arrives.
	 */
	private List<Object> marqueeList;
	private ScrollView textScrollView;
	//跑馬燈
    private HorizontalScrollView horizontalTextScrollView;
	/**
	 * Scroll-mode content row: a leading spacer, the messages with gaps between them, then a
	 * trailing spacer.
	 */
	private LinearLayout linearLayout;
	
	/**
	 * Animated-mode container; it holds one TextView at a time, and its tag and click listener
	 * follow the message on screen.
	 */
	private RelativeLayout relativeLayout;
	/**
	 * Used by the container of either mode; reInitial edits this object in place so the container
	 * picks up the new size.
	 */
	private RelativeLayout.LayoutParams textLayoutParams;	
	RelativeLayout.LayoutParams textParams;
	/**
	 * One TextView per list entry, rebuilt by setTextAnimation and indexed by currentI.
	 */
	ArrayList<TextView> textList;
	
	/**
	 * delayTime is how long a message rests before sliding out; durationMillis is the length of
	 * each slide. One message therefore takes 8000 + 3000 + 8000 = 19000 ms.
	 */
	final int delayTime = 3000;
	final int durationMillis = 8000;
	
	/**
	 * Slide-in listener. Its end starts the slide-out, whose listener starts the next slide-in, so
	 * the two form an endless loop once setTextAnimation has started it.
	 */
	private Animation.AnimationListener inListener=new Animation.AnimationListener() {
				
		@Override
		public void onAnimationStart(Animation animation) {

			// Copies the current message's link onto the whole container, so a tap outside the
			// text's wrapped width still opens that message.
			relativeLayout.setTag(textList.get(currentI).getTag());
			relativeLayout.setOnClickListener(linkURL);
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {

		}
		
		@Override
		public void onAnimationEnd(Animation animation) {

			TranslateAnimation animationOut;
			// Horizontal slide-out moves from 0 to minus the visible width. Example: width 1020,
			// ratio 1, inner widths 26 and 13 give 1020 - (int)(28 + 26 + 13) = 953, so the text
			// moves to -953. Vertical moves up one row, height/3.
			if(orientation == Orientation.horizontal){
				animationOut = new TranslateAnimation(
						0,
						(
								-(width-(int)(layerSideWidth*ratio*2+innerSideWidthL+innerSideWidthR))
						),
						0,
						0);
			}
			else{
				animationOut = new TranslateAnimation(
						0,
						0,
						0,
						(-height/3));				
			}
			// FillAfter keeps the text at its end position until outListener swaps it; the start
			// offset makes the text hold still for delayTime first.
			animationOut.setFillAfter(true);
			animationOut.setStartOffset(delayTime);
			animationOut.setDuration(durationMillis);
			animationOut.setAnimationListener(outListener);
			textList.get(currentI).setAnimation(animationOut);
			animationOut.start();	
		}
	};
	
	/**
	 * Index into textList of the message on screen; setTextAnimation resets it to 0 and only
	 * outListener advances it.
	 */
	int currentI;
	private Animation.AnimationListener outListener=new Animation.AnimationListener() {
				
		@Override
		public void onAnimationStart(Animation animation) {

		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {

		}
		
		@Override
		public void onAnimationEnd(Animation animation) {

			// Wraps to 0 after the last entry; with a single message the same view is removed and
			// added back.
			currentI ++;
			if(currentI == textList.size()){
				currentI=0;
			}
			// Keeps exactly one message as a child of the container.
			relativeLayout.removeAllViews();
			relativeLayout.addView(textList.get(currentI));
			TranslateAnimation animationIn;
			if(orientation == Orientation.horizontal){
				// Mirror of the slide-out: starts one visible width to the right (or one row
				// below) and ends at 0.
				animationIn = new TranslateAnimation(
						(width-(int)(layerSideWidth*ratio*2+innerSideWidthL+innerSideWidthR)),
						0,
						0,
						0);
			}
			else{
				animationIn = new TranslateAnimation(
						0,
						0,
						(height/3),
						0);				
			}
			animationIn.setFillAfter(true);
			animationIn.setDuration(durationMillis);
			textList.get(currentI).setAnimation(animationIn);
			animationIn.start();	
			// The animation begins on the view's next draw pass, so a listener set right after
			// start() still receives onAnimationStart.
			animationIn.setAnimationListener(inListener);
			
		}
	};
	//取得進來的文字並放進linearlayout
	private Thread marqueeWebServiceThread = new Thread(){
 	   // Does the network and file work off the thread that built the view. This Thread object is
 	   // started by initial, and a Java Thread can be started only once, so initial must not run
 	   // twice on one instance.
 	   @Override
		public void run(){
			
			WebService service = new WebService(Config.marqueeURL , Config.marqueeMethod);
			returnXML = service.getWebServiceReportString("Body" , "1");
			
			Log.d(DEV , "returnXML = " + returnXML);
			//若失敗  用本地端讀進來
			if(returnXML.equals("false") || returnXML.equals("Error")){
				// Failure path: parses the copy cached on the SD card by an earlier successful
				// run.
				parseReceivedXML(null, true);
				Message message = new Message();  				
				// The what value matches mHandler's switch: 2 for animated mode, 1 for scrolling
				// mode.
				if(moveType == MoveType.animation){
					message.what = 2;
				}
				else{
					message.what = 1;
				}
		    	mHandler.sendMessage(message); 				
			}
			//成功 且下載下來
			else{
				// Success path: the response is first written to the cache file and then parsed
				// from that file.
				parseReceivedXML(returnXML, false);
				Message message = new Message();  				
				if(moveType == MoveType.animation){
					message.what = 2;
				}
				else{
					message.what = 1;
				}
		    	mHandler.sendMessage(message); 				
			}			
		}
    };
    //有兩種模式  字卷動 or 一個個卷上去
    public Handler mHandler = new Handler() {
         // Created with no looper argument, so it runs on the thread that constructed this view;
         // view building therefore happens there, not on the worker thread. Other what values are
         // ignored.
         @Override
         public void handleMessage(Message msg) {
        	 switch (msg.what) {
        	 case 1:
             	addViewToScroll();
        		 break;
        	 case 2:
        		 setTextAnimation();
        		 break;
        	 
        	 }
         }
     };
	
	
	/**
	 * Sets the defaults, horizontal and animated; no drawables or containers exist until initial
	 * runs.
	 */
	public MarqueeLayer(Context context) {
		super(context);
		
		this.context = context;
		orientation = Orientation.horizontal;
		moveType = MoveType.animation;
	}
	
	/**
	 * Must run once before reInitial, reSize, setPosition, changeBackgroundType or drawing, since
	 * they use the objects it creates.
	 */
	public void initial(int width, int height, double ratio){
		// Example: width 1020, ratio 1 gives scale (1020 - 28) / 996 ≈ 0.996, so innerSideWidthL
		// becomes (int)26.89 = 26 and innerSideWidthR (int)13.94 = 13.
		scale = (width-layerSideWidth*ratio*2)/(double)996;
		innerSideWidthL = (int)(innerSideWidthL*scale);
		innerSideWidthR = (int)(innerSideWidthR*scale);
	
		this.ratio = ratio;
		this.width = width;
		this.height = height;
		
		// Kept in layoutParams so setPosition and gettopMargin work on the same object.
		layoutParams = new RelativeLayout.LayoutParams(
				width, 
				height);
		this.setLayoutParams(layoutParams);

		// The five pieces are laid end to end; with the numbers above their x ranges are 0–14,
		// 14–40, 40–993, 993–1006 and 1006–1020.
		LayerLeft = new BitmapDrawable(LoadAssetsImage.loadBitmap("myebag_01.png"));
		LayerLeft.setBounds(0, 0, (int)(layerSideWidth * ratio), height);
		LayerCenterLeft = new BitmapDrawable(LoadAssetsImage.loadBitmap("marquee_01.png"));
		LayerCenterLeft.setBounds((int)(layerSideWidth * ratio), 0, (int)(layerSideWidth * ratio) + innerSideWidthL, height);
		LayerCenterCenter = new BitmapDrawable(LoadAssetsImage.loadBitmap("marquee_02.png"));
		LayerCenterCenter.setBounds((int)(layerSideWidth * ratio) + innerSideWidthL, 0, width - (int)(layerSideWidth * ratio + innerSideWidthR), height);
		LayerCenterRight = new BitmapDrawable(LoadAssetsImage.loadBitmap("marquee_03.png"));
		LayerCenterRight.setBounds(width - (int)(layerSideWidth * ratio) - innerSideWidthR, 0, width - (int)(layerSideWidth * ratio), height);
		LayerRight = new BitmapDrawable(LoadAssetsImage.loadBitmap("myebag_03.png"));
		LayerRight.setBounds(width - (int)(layerSideWidth * ratio), 0,width, height);
		
		// Text area one third of the height tall, placed in the middle third by topMargin
		// height/3.
		textLayoutParams = new RelativeLayout.LayoutParams(
				width - layerSideWidth * 2 - innerSideWidthL - innerSideWidthR,
				height / 3);
		
		textLayoutParams.leftMargin = layerSideWidth + innerSideWidthL;
		textLayoutParams.topMargin = height / 3;
		
		// Animated mode: a plain RelativeLayout whose bounds clip the sliding text.
		if(moveType == MoveType.animation){
			relativeLayout = new RelativeLayout(context);	
			relativeLayout.setLayoutParams(textLayoutParams);
			textParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					height / 3);	
			this.addView(relativeLayout);
		}
		else{
			// Scrolling mode: a LinearLayout inside a horizontal or vertical scroll view; scroll
			// bars are hidden because doScrow drives the movement.
			linearLayout = new LinearLayout(context);
			
			if(orientation == Orientation.horizontal){
				horizontalTextScrollView = new HorizontalScrollView(context);
				horizontalTextScrollView.setLayoutParams(textLayoutParams);			
				this.addView(horizontalTextScrollView);
				Log.d(DEV ,"LinearLayout.HORIZONTAL");
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				horizontalTextScrollView.addView(linearLayout);
				horizontalTextScrollView.setHorizontalScrollBarEnabled(false);
				horizontalTextScrollView.setVerticalScrollBarEnabled(false);
			}
			else{
				textScrollView = new ScrollView(context);
				textScrollView.setLayoutParams(textLayoutParams);			
				this.addView(textScrollView);
				Log.d(DEV ,"LinearLayout.VERTICAL");
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				textScrollView.addView(linearLayout);
				textScrollView.setHorizontalScrollBarEnabled(false);
				textScrollView.setVerticalScrollBarEnabled(false);
			}	
		}
		
		// Runs last because the containers above must exist before the worker's message reaches
		// mHandler.
		marqueeWebServiceThread.start();
	}
	
	/**
	 * Resizes by editing the objects built in initial, so initial must have run. Inner widths are
	 * recomputed from the base 27 and 14, so repeated calls don't compound. The drawables are
	 * reloaded from the default images, which replaces any style set by changeBackgroundType.
	 */
	public void reInitial(int width, int height, double ratio){
		scale = (width-layerSideWidth*ratio*2)/(double)996;
		innerSideWidthL = (int)(27*scale);
		innerSideWidthR = (int)(14*scale);
		
		this.ratio = ratio;
		this.width = width;
		this.height = height;
				
		// Edits the existing params object rather than replacing it, so margins set by setPosition
		// are kept.
		layoutParams.width = width;
		layoutParams.height = height;

		LayerLeft = new BitmapDrawable(LoadAssetsImage.loadBitmap("myebag_01.png"));
		LayerLeft.setBounds(0, 0, (int)(layerSideWidth * ratio), height);
		LayerCenterLeft = new BitmapDrawable(LoadAssetsImage.loadBitmap("marquee_01.png"));
		LayerCenterLeft.setBounds((int)(layerSideWidth * ratio), 0, (int)(layerSideWidth * ratio) + innerSideWidthL, height);
		LayerCenterCenter = new BitmapDrawable(LoadAssetsImage.loadBitmap("marquee_02.png"));
		LayerCenterCenter.setBounds((int)(layerSideWidth * ratio) + innerSideWidthL, 0, width - (int)(layerSideWidth * ratio + innerSideWidthR), height);
		LayerCenterRight = new BitmapDrawable(LoadAssetsImage.loadBitmap("marquee_03.png"));
		LayerCenterRight.setBounds(width - (int)(layerSideWidth * ratio) - innerSideWidthR, 0, width - (int)(layerSideWidth * ratio), height);
		LayerRight = new BitmapDrawable(LoadAssetsImage.loadBitmap("myebag_03.png"));
		LayerRight.setBounds(width - (int)(layerSideWidth * ratio), 0,width, height);
		
		textLayoutParams.width = width - layerSideWidth * 2 - innerSideWidthL - innerSideWidthR;
		textLayoutParams.height = height / 3;
		textLayoutParams.leftMargin = layerSideWidth + innerSideWidthL;
		textLayoutParams.topMargin = height / 3;
		
		if(moveType == MoveType.animation){
			textParams.height = height / 3;
		}
		else{
			// Scroll mode: asks the content row to lay out again against the changed text area.
			linearLayout.requestLayout();
		}
	}
	
	/**
	 * Replaces the five frame pieces with the JPEG assets for style 1 to 5; the suffixes _02 to
	 * _06 map to left, center-left, center, center-right and right. Any other style value keeps
	 * the current pieces. Bounds use the current width, height and ratio, so call it after
	 * initial.
	 */
	public void changeBackgroundType(){
		String Resdir;			
		// An IOException on any asset leaves the switch: pieces already replaced stay, the rest
		// keep their old images, and requestLayout is skipped.
		try{
		switch(SettingView.setupData.bookCaseBackgroundStyle){
		case 1:
			Resdir = "bookcasebg/bookcasebg_type1_02.jpg";
			LayerLeft = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerLeft.setBounds(0, 0, (int)(layerSideWidth * ratio), height);
			
			Resdir = "bookcasebg/bookcasebg_type1_03.jpg";
			LayerCenterLeft = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerCenterLeft.setBounds((int)(layerSideWidth * ratio), 0, (int)(layerSideWidth * ratio) + innerSideWidthL, height);
			
			Resdir = "bookcasebg/bookcasebg_type1_04.jpg";
			LayerCenterCenter = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerCenterCenter.setBounds((int)(layerSideWidth * ratio) + innerSideWidthL, 0, width - (int)(layerSideWidth * ratio + innerSideWidthR), height);
			
			Resdir = "bookcasebg/bookcasebg_type1_05.jpg";
			LayerCenterRight = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerCenterRight.setBounds(width - (int)(layerSideWidth * ratio) - innerSideWidthR, 0, width - (int)(layerSideWidth * ratio), height);
			
			Resdir = "bookcasebg/bookcasebg_type1_06.jpg";
			LayerRight = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerRight.setBounds(width - (int)(layerSideWidth * ratio), 0,width, height);
			break;
		case 2:
			Resdir = "bookcasebg/bookcasebg_type2_02.jpg";
			LayerLeft = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerLeft.setBounds(0, 0, (int)(layerSideWidth * ratio), height);
			
			Resdir = "bookcasebg/bookcasebg_type2_03.jpg";
			LayerCenterLeft = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerCenterLeft.setBounds((int)(layerSideWidth * ratio), 0, (int)(layerSideWidth * ratio) + innerSideWidthL, height);
			
			Resdir = "bookcasebg/bookcasebg_type2_04.jpg";
			LayerCenterCenter = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerCenterCenter.setBounds((int)(layerSideWidth * ratio) + innerSideWidthL, 0, width - (int)(layerSideWidth * ratio + innerSideWidthR), height);
			
			Resdir = "bookcasebg/bookcasebg_type2_05.jpg";
			LayerCenterRight = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerCenterRight.setBounds(width - (int)(layerSideWidth * ratio) - innerSideWidthR, 0, width - (int)(layerSideWidth * ratio), height);
			
			Resdir = "bookcasebg/bookcasebg_type2_06.jpg";
			LayerRight = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerRight.setBounds(width - (int)(layerSideWidth * ratio), 0,width, height);
			break;
		case 3:
			Resdir = "bookcasebg/bookcasebg_type3_02.jpg";
			LayerLeft = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerLeft.setBounds(0, 0, (int)(layerSideWidth * ratio), height);
			
			Resdir = "bookcasebg/bookcasebg_type3_03.jpg";
			LayerCenterLeft = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerCenterLeft.setBounds((int)(layerSideWidth * ratio), 0, (int)(layerSideWidth * ratio) + innerSideWidthL, height);
			
			Resdir = "bookcasebg/bookcasebg_type3_04.jpg";
			LayerCenterCenter = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerCenterCenter.setBounds((int)(layerSideWidth * ratio) + innerSideWidthL, 0, width - (int)(layerSideWidth * ratio + innerSideWidthR), height);
			
			Resdir = "bookcasebg/bookcasebg_type3_05.jpg";
			LayerCenterRight = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerCenterRight.setBounds(width - (int)(layerSideWidth * ratio) - innerSideWidthR, 0, width - (int)(layerSideWidth * ratio), height);
			
			Resdir = "bookcasebg/bookcasebg_type3_06.jpg";
			LayerRight = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerRight.setBounds(width - (int)(layerSideWidth * ratio), 0,width, height);
			break;
		case 4:
			Resdir = "bookcasebg/bookcasebg_type4_02.jpg";
			LayerLeft = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerLeft.setBounds(0, 0, (int)(layerSideWidth * ratio), height);
			
			Resdir = "bookcasebg/bookcasebg_type4_03.jpg";
			LayerCenterLeft = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerCenterLeft.setBounds((int)(layerSideWidth * ratio), 0, (int)(layerSideWidth * ratio) + innerSideWidthL, height);
			
			Resdir = "bookcasebg/bookcasebg_type4_04.jpg";
			LayerCenterCenter = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerCenterCenter.setBounds((int)(layerSideWidth * ratio) + innerSideWidthL, 0, width - (int)(layerSideWidth * ratio + innerSideWidthR), height);
			
			Resdir = "bookcasebg/bookcasebg_type4_05.jpg";
			LayerCenterRight = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerCenterRight.setBounds(width - (int)(layerSideWidth * ratio) - innerSideWidthR, 0, width - (int)(layerSideWidth * ratio), height);
			
			Resdir = "bookcasebg/bookcasebg_type4_06.jpg";
			LayerRight = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerRight.setBounds(width - (int)(layerSideWidth * ratio), 0,width, height);
			break;
		case 5:
			Resdir = "bookcasebg/bookcasebg_type5_02.jpg";
			LayerLeft = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerLeft.setBounds(0, 0, (int)(layerSideWidth * ratio), height);
			
			Resdir = "bookcasebg/bookcasebg_type5_03.jpg";
			LayerCenterLeft = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerCenterLeft.setBounds((int)(layerSideWidth * ratio), 0, (int)(layerSideWidth * ratio) + innerSideWidthL, height);
			
			Resdir = "bookcasebg/bookcasebg_type5_04.jpg";
			LayerCenterCenter = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerCenterCenter.setBounds((int)(layerSideWidth * ratio) + innerSideWidthL, 0, width - (int)(layerSideWidth * ratio + innerSideWidthR), height);
			
			Resdir = "bookcasebg/bookcasebg_type5_05.jpg";
			LayerCenterRight = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerCenterRight.setBounds(width - (int)(layerSideWidth * ratio) - innerSideWidthR, 0, width - (int)(layerSideWidth * ratio), height);
			
			Resdir = "bookcasebg/bookcasebg_type5_06.jpg";
			LayerRight = new BitmapDrawable(BitmapFactory.decodeStream(context.getAssets().open(Resdir)));
			LayerRight.setBounds(width - (int)(layerSideWidth * ratio), 0,width, height);
			break;
		}

		
		this.requestLayout();
		}catch(IOException e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Runs on mHandler's thread after the worker has set marqueeList; builds textList and starts
	 * the first slide-in.
	 */
	private void setTextAnimation(){

		textList = new ArrayList<TextView>();
		
		// A null list leaves textList empty, and the method then returns without adding any view.
		if(marqueeList != null){
			for(int i=0; i<marqueeList.size(); i++){
				marquee = (HashMap<String, Object>) marqueeList.get(i);
				
				TextView text = new TextView(context);
				text.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						height/3));
				// One line with an end ellipsis, so a long message is cut at the container width
				// instead of wrapping inside the one-row height.
				text.setSingleLine(true);  
				text.setEllipsize(TextUtils.TruncateAt.END);
				text.setGravity(Gravity.CENTER_VERTICAL);
				text.setText(marquee.get("Message").toString());
				text.setTextColor(Color.WHITE);	
				// linkURL reads the tag as the link string.
				text.setTag(marquee.get("Link").toString());
				text.setOnClickListener(linkURL);
				//不同裝置設定不一樣的大小
				if(Config.platForm == GlobalSetting.PlatForm.Phone){
					// Phone platform uses 15 sp; any other platform uses 25 sp.
					text.setTextSize(15);
				}
				else{
					text.setTextSize(25);
				}	
				
				textList.add(text);
			}
		}
		
		
		if(textList.isEmpty()){
			return;
		}
		 // Every call starts again from the first message.
		 currentI=0;
		TranslateAnimation animationIn;
		if(orientation == Orientation.horizontal){
			animationIn = new TranslateAnimation(
					(width-(int)(layerSideWidth*ratio*2+innerSideWidthL+innerSideWidthR)),
					0,
					0,
					0);
		}
		else{
			animationIn = new TranslateAnimation(
					0,
					0,
					(height/3),
					0);				
		}
		animationIn.setFillAfter(true);
		animationIn.setDuration(durationMillis);
		textList.get(currentI).setAnimation(animationIn);
		animationIn.start();	
		animationIn.setAnimationListener(inListener);
		// The first message is added here; later ones are swapped in by outListener.
		relativeLayout.addView(textList.get(currentI));
	}
	//控制link的地方
	 private OnClickListener linkURL=new OnClickListener(){
	     // Used by each message TextView and the animated container; the clicked view's tag must
	     // hold a link string, which becomes the data of an ACTION_VIEW intent started from this
	     // view's context.
	     public void onClick(View v) {
	    	 
	    	 Log.d(DEV , "Marquee linkURL: " + v.getTag().toString());
	    	 
	    	 Uri uri = Uri.parse(v.getTag().toString()); 
	         Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	         context.startActivity(intent);
	     }
	 };
	 
	 /**
	  * Scroll-mode ticker: posts empty message 0 to the message handler every 20 ms, about 50
	  * steps per second. It ends on interrupt, either while sleeping (return in the catch) or
	  * between sleeps (the loop condition).
	  */
	 public class TimerLoop implements Runnable {
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					try {
						Thread.sleep(20);
						message.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						return;
					}
				}
			}

		}
	 
	 //讀網路下來
	private void parseReceivedXML( String xmlString , boolean getfromLocal){
    	
    	// Cache file path; both branches parse this file.
    	String path = Config.SDCardRoot+"/"+Config.ModifyRootDirectoryPath+"/marquee.xml";
    	
    		if(!getfromLocal){
    			//抓來的XML存引SD卡 
    			
    	    	byte textByteDatas[] = xmlString.getBytes();        	
    	    	
    	    	FileOutputStream fos;
    			try {
    				// Overwrites the previous cache. A failed write is only logged, and parsing
    				// below then reads whatever file is already at the path.
    				fos = new FileOutputStream(path);
    				fos.write(textByteDatas);
    	    		fos.close();
    			} catch (FileNotFoundException e) {
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
	    	//讀取SD卡上的XML
    		//instance
    		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
    		//handler
    		MarqueeXMLParser handler = new MarqueeXMLParser(context);

			try {
				SAXParser parser = parserFactory.newSAXParser();
				File file = new File(path);

				// MarqueeXMLParser collects the entries while SAX walks the file.
				parser.parse(file, handler);

			} catch (ParserConfigurationException e) { 
				e.printStackTrace();
				Log.e(DEV , "ParserConfigurationException  " + e.toString());
			} catch (SAXException e) { 
				e.printStackTrace();
				Log.e(DEV , "SAXException  " + e.toString());
			} catch (IOException e) {  
				e.printStackTrace();
				Log.e(DEV , "IOException  " + e.toString());
			}

			// The handler's list is used even after a parse error, so it may be partial or null;
			// the log line allows for null.
			marqueeList = handler.getMarqueeList();
			Log.d(DEV , "marqueeList.size=" + (marqueeList == null ? 0 : marqueeList.size()));
     }
	//把上面的XML放進layout
    private void addViewToScroll(){

		// Leading spacer as wide as the visible text area, so at offset 0 the first message sits
		// just past the right edge. The matching trailing spacer lets the last message scroll
		// fully out before doScrow jumps back to 0.
		RelativeLayout marqueeLeft = new RelativeLayout(context);
		marqueeLeft.setLayoutParams(
				new RelativeLayout.LayoutParams(
				width - (int)(layerSideWidth*ratio*2+innerSideWidthL+innerSideWidthR)
				, LayoutParams.MATCH_PARENT));	
		linearLayout.addView(marqueeLeft);
		
		for(int i=0; i<marqueeList.size(); i++){
			marquee = (HashMap<String, Object>) marqueeList.get(i);
			TextView text = new TextView(context);
			text.setText(marquee.get("Message").toString());
			text.setTextColor(Color.WHITE);	
			text.setTag(marquee.get("Link").toString());
			text.setOnClickListener(linkURL);
			//不同裝置設定不一樣的大小
			if(Config.platForm == GlobalSetting.PlatForm.Phone){
				text.setTextSize(25);
			}
			else{
				text.setTextSize(25);
			}	
			linearLayout.addView(text);	
			// 200-pixel gap, added only between entries and never after the last one.
			RelativeLayout marqueeSpac = new RelativeLayout(context);
			marqueeSpac.setLayoutParams(
					new RelativeLayout.LayoutParams(
					200
					,LayoutParams.MATCH_PARENT));
			if(i+1 != marqueeList.size()){
				linearLayout.addView(marqueeSpac);
			}
		}
		RelativeLayout marqueeRight = new RelativeLayout(context);
		marqueeRight.setLayoutParams(
				new RelativeLayout.LayoutParams(
				width - (int)(layerSideWidth*ratio*2+innerSideWidthL+innerSideWidthR)
				, LayoutParams.MATCH_PARENT));	
		linearLayout.addView(marqueeRight);
		
		linearLayout.requestLayout();
		
        // The ticker starts only once content exists; onAttachedToWindow restarts it only when
        // this field is set.
        timerThread = new Thread(new TimerLoop());
        timerThread.start();
	}
    

	private int count=-1;
	//捲動在這裡的函式呼叫每0.02秒做一次 靜止在做一次  
	public void doScrow(){

		// Each tick compares the offset with ori, the offset seen when the last one-pixel step was
		// requested. If they match, the step has not moved yet, so scrollTo pins the current
		// offset and ori becomes -1 so the next tick steps again. Otherwise, at the end of the
		// content it jumps back to 0, else it requests one more pixel and records the offset.
		if(orientation == Orientation.horizontal){
			int currentOffset = horizontalTextScrollView.getScrollX();
			if(ori == currentOffset){
				horizontalTextScrollView.scrollTo(currentOffset, 0);
				ori = -1;
			}
			else if(currentOffset >= (linearLayout.getWidth() - (width - (int)(layerSideWidth*ratio*2+innerSideWidthL+innerSideWidthR)))){
				horizontalTextScrollView.scrollTo(0, 0);	
			}
			else{
				horizontalTextScrollView.smoothScrollBy(1, 0);	
				ori = currentOffset;
			}
		}
		else{
			int currentOffset =textScrollView.getScrollY();
			if(ori == currentOffset){
				textScrollView.scrollTo(0, currentOffset);	
				ori = -1;
			}
			else if(currentOffset >= linearLayout.getHeight() - textScrollView.getHeight()){
				textScrollView.scrollTo(0, 0);
			}
			else{
				textScrollView.smoothScrollBy(0, 1);
				ori = currentOffset;
			}
		}
	}

	/**
	 * Receives TimerLoop's ticks; the what value is not checked.
	 */
	private Handler message = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			doScrow();
		}		

	};

	/**
	 * Starts at 0, so the first tick at offset 0 matches and takes the pinning branch before
	 * scrolling starts; -1 stands for no recorded offset.
	 */
	int ori = 0;
	
	/**
	 * Uses a fresh params object, so margins from setPosition reset to 0. The width and height
	 * fields are not updated, so the text area and scroll limits keep their earlier sizes.
	 */
	public void reSize(int width, int height){
		layoutParams = new RelativeLayout.LayoutParams(
				width, 
				height);
		this.setLayoutParams(layoutParams);
		
		LayerLeft.setBounds(0, 0, (int)(layerSideWidth * ratio), height);
		LayerCenterLeft.setBounds((int)(layerSideWidth * ratio), 0, (int)(layerSideWidth * ratio) + innerSideWidthL, height);
		LayerCenterCenter.setBounds((int)(layerSideWidth * ratio) + innerSideWidthL, 0, width - (int)(layerSideWidth * ratio + innerSideWidthR), height);
		LayerCenterRight.setBounds(width - (int)(layerSideWidth * ratio) - innerSideWidthR, 0, width - (int)(layerSideWidth * ratio), height);
		LayerRight.setBounds(width - (int)(layerSideWidth * ratio), 0,width, height);
	}
	
	/**
	 * Needs layoutParams from initial or reSize.
	 */
	public void setPosition(int left, int top){
		this.layoutParams.topMargin = top;
		this.layoutParams.leftMargin = left;
		this.requestLayout();
	}
	
	public int gettopMargin(){
		return layoutParams.topMargin;
	}
	
	/**
	 * Restarts the ticker after a detach stopped it; before addViewToScroll has run, timerThread
	 * is null and nothing starts. The old thread is interrupted first so it stops rather than
	 * running beside the new one.
	 */
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		if(timerThread != null){
			timerThread.interrupt();
			timerThread = new Thread(new TimerLoop());
			timerThread.start();
		}
	}
	
	/**
	 * Stops the ticker and drops ticks already queued, so doScrow does not run while the view is
	 * detached.
	 */
	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		if(timerThread != null){
			timerThread.interrupt();
		}
		message.removeMessages(0);
	}
	
	/**
	 * The frame is painted before the children, so the text stays on top; the edge pieces are
	 * drawn after the center ones.
	 */
	public void dispatchDraw(Canvas canvas){

		LayerCenterCenter.draw(canvas);
		LayerCenterLeft.draw(canvas);
		LayerCenterRight.draw(canvas);
		LayerLeft.draw(canvas);
		LayerRight.draw(canvas);
		super.dispatchDraw(canvas);  
	}
}
