/*
 * Builds a full-screen translucent overlay that holds a centered dialog: a top strip, a middle
 * row, and a bottom strip. The middle row has two edges around a column, which holds a button bar
 * with close and minimize buttons above a white scrolling content frame. Callers fill getContent()
 * and then call a sizing method. Each sizing method sets innerWidth/innerHeight and the frame's
 * layout params; setSize and setSizeWithoutScale also size every edge and bar around the frame
 * from 14, 15, 45 and 42 unit values times a scale. release() drops all references, so nothing
 * else may be called after it.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/***
 * 浮出的dialog基本框架
 *
 */
public class AnnotationBasicDialogView extends FrameLayout {

	/*** context ***/
	private Context context = null;
	/*** 對話框大小 ***/
	private int width = 0, height = 0;
	/*** 中間顯示區域大小 ***/
	private int innerWidth = 0, innerHeight = 0;

	/*** dialog底層layout ***/
	private LinearLayout dialogLayout = null;

	/*** 對話框上層Logobar區域 ***/
	private LinearLayout topLayout = null;
	private ImageView leftLogobar = null;
	private ImageView middleLogobar = null;
	private ImageView rightLogobar = null;

	/*** 對話框和BottomBar中間區域 ***/
	private LinearLayout middleHLayout = null;
	private LinearLayout middleVLayout = null;
	private RelativeLayout middleBarLayout = null;
	private ImageView leftEdge = null;
	private ImageView rightEdge = null;

	/*** 內容顯示區域 ***/
	private ContentScrollView contentScrollView = null;
	/**
	 * The single child of the scroll view; callers put their own views here, and its measured size
	 * drives the sizing methods.
	 */
	private FrameLayout content = null;

	/*** 按鈕區域 ***/
	public RelativeLayout minButton = null;
	/**
	 * Public so callers can attach click handling to both buttons.
	 */
	public RelativeLayout deleteButton = null;

	/*** 對話框Bottom區域 ***/
	private LinearLayout bottomLayout = null;
	private ImageView leftBottomBar = null;
	private ImageView rightBottomBar = null;
	private ImageView middleBottomBar = null;


	/***
	 * 建構子
	 *
	 */
	public AnnotationBasicDialogView( Context context ) {
		super ( context ) ;

		this.context = context;
		// build needs the context, so it must be stored first.
		build() ;
	}

	/***
	 * 組裝元件
	 *
	 */
	public void build() {
		/*** 設定大背景 ***/
		setBackgroundColor( 0xA0000000 ) ;
		// Returning true consumes every touch that reaches the overlay, so views behind it get
		// none while it is shown.
		setOnTouchListener( new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		dialogLayout = new LinearLayout( context ) ;
		dialogLayout.setOrientation( LinearLayout.VERTICAL );
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT ) ;
		params.gravity = Gravity.CENTER ;
		// Centering here is the default; setDialogGravity later edits this same params object.
		addView(dialogLayout, params);

		/*** 最上層 ***/
		topLayout = new LinearLayout( context ) ;
		topLayout.setBackgroundColor( Color.parseColor( "#FFE240" ) );
		topLayout.setOrientation( LinearLayout.HORIZONTAL );
		dialogLayout.addView(topLayout);

		middleHLayout = new LinearLayout( context ) ;
		middleHLayout.setBackgroundColor( Color.parseColor( "#FFE240" ) );
		middleHLayout.setOrientation( LinearLayout.HORIZONTAL );
		dialogLayout.addView( middleHLayout ) ;

		/*** 底部 ***/
		bottomLayout = new LinearLayout( context ) ;
		bottomLayout.setBackgroundColor( Color.parseColor( "#FFE240" ) );
		bottomLayout.setOrientation( LinearLayout.HORIZONTAL );
		dialogLayout.addView(bottomLayout);

		/*** 上層layout ***/
		leftLogobar = new ImageView( context ) ;
		topLayout.addView(leftLogobar);
		middleLogobar = new ImageView( context ) ;
		topLayout.addView(middleLogobar);
		rightLogobar = new ImageView( context ) ;
		topLayout.addView(rightLogobar);

		/*** 中間layout ***/
		leftEdge  = new ImageView( context ) ;
		middleHLayout.addView( leftEdge ) ;

		/*** 垂直layout ***/
		middleVLayout  = new LinearLayout( context ) ;
		middleVLayout.setOrientation( LinearLayout.VERTICAL );
		middleHLayout.addView( middleVLayout ) ;

		/*** 中間第一區塊 ***/
		middleBarLayout  = new RelativeLayout( context ) ;
		// The button bar is added before the scroll view, so it sits above the content.
		middleVLayout.addView( middleBarLayout ) ;

		deleteButton = new RelativeLayout( context ) ;
		// The drawable is made with null Resources, so the bitmap is used at its own pixel
		// density.
		deleteButton.setBackground( new BitmapDrawable( null , LoadAssetsImage.loadBitmap( "popWindow/closeButton.png" ) ) );
		middleBarLayout.addView(deleteButton);

		minButton = new RelativeLayout( context ) ;
		minButton.setBackground( new BitmapDrawable( null , LoadAssetsImage.loadBitmap( "popWindow/minButton.png" ) ) );
		middleBarLayout.addView( minButton ) ;

		/*** 中間第二區塊 ***/
		contentScrollView = new ContentScrollView ( context ) ;
		contentScrollView.setBackgroundColor( Color.WHITE );
		contentScrollView.smoothScrollTo( 0 , 0 );
		// Stretches the content frame to at least the viewport height when it is shorter.
		contentScrollView.setFillViewport (true);
		middleVLayout.addView( contentScrollView ) ;

		/*** 內容區塊 ***/
		content  = new FrameLayout( context ) ;
		// A ScrollView accepts only one direct child, so all content goes into this frame.
		contentScrollView.addView( content ) ;

		rightEdge  = new ImageView( context ) ;
		// Added after the column, so it lands on the right side of the middle row.
		middleHLayout.addView( rightEdge ) ;

		/*** 底層layout ***/
		leftBottomBar = new ImageView( context ) ;
		bottomLayout.addView(leftBottomBar);
		middleBottomBar = new ImageView( context ) ;
		bottomLayout.addView(middleBottomBar);
		rightBottomBar = new ImageView( context ) ;
		bottomLayout.addView(rightBottomBar);

		// At this point width and height are still 0 and content has no children yet; callers
		// resize after filling it.
		setSize() ;
	}

	/***
	 * 設定重力
	 *
	 */
	public void setDialogGravity ( int gravity ){
		((LayoutParams) dialogLayout.getLayoutParams()).gravity = gravity ;
	}

	/***
	 * 取得大小
	 *
	 */
	public int getDialogWidth (){
		// Set by setToTargetSize or calculateNonScaledSize; setSize and setSizeWithoutScale leave
		// it unchanged.
		return width ;
	}

	public int getDialogHeight (){
		return height;
	}

	/***
	 * 自設大小
	 *
	 */
	public void setToTargetSize( int width ,  int height ){

		float scale = CheckDeviceLayout.scaledRatioByDpi();

		this.width = width ;
		this.height = height ;

		// Subtracts two scaled 14-unit edges from the width, and from the height two 15-unit
		// strips plus the 45-unit button bar; with scale 2, 600x800 gives 544x650.
		innerWidth = width - (int) (14 * scale )*2 ;
		innerHeight = height - (int) (15*scale) *2  - (int)(45*scale);

		/*** 設定中層layout ***/
		LayoutParams params = new LayoutParams( innerWidth , innerHeight ) ;
		// Only the frame is resized here; setSizeWithoutScale sizes the surrounding pieces from
		// these inner values.
		content.setLayoutParams( params ) ;
	}

	/***
	 * 自適應大小
	 */
	public void calculateNonScaledSize(){

		float scale = CheckDeviceLayout.scaledRatioByDpi();

		// A measure spec of 0 is UNSPECIFIED, so the frame reports the natural size of its
		// children.
		content.measure( 0 , 0 );

		// Adds the chrome back and divides by scale; with scale 2 and a 500x300 content, width is
		// (500+56)/2 = 278 and height (300+60+90)/2 = 225, while the inner sizes keep the raw
		// pixels.
		width =  (int)( (content.getMeasuredWidth()+(int) (14 * scale) *2  ) / scale ) ;
		height =  (int)( (content.getMeasuredHeight()+(int) (15 * scale)*2 + (int) (45 * scale) ) / scale ) ;

		innerWidth = content.getMeasuredWidth();
		innerHeight = content.getMeasuredHeight();
	}

	/***
	 * 不經過縮放直接設定大小
	 *
	 */
	public void setSizeWithoutScale(){


		float[] scale = { 1.0f , CheckDeviceLayout.scaledRatioByDpi() } ;

		// Only scale[1] is used: 14 is the edge width, 45 the button bar height, and 15 the top
		// and bottom strip thickness.
		int xShortWidth = ( int ) ( 14f * scale[ 1 ] ) ;
		int xButtonWidth = ( int ) ( 45f * scale[ 1 ] ) ;
		int xLength = ( int ) ( 15f * scale[ 1 ] ) ;

		/*** 上層設定 ***/
		leftLogobar.setLayoutParams( new LinearLayout.LayoutParams ( xShortWidth , xLength ) );
		middleLogobar.setLayoutParams( new LinearLayout.LayoutParams( innerWidth , xLength ) );
		rightLogobar.setLayoutParams( new LinearLayout.LayoutParams( xShortWidth , xLength ) );

		/*** 中間區域設定 ***/
		leftEdge.setLayoutParams( new LinearLayout.LayoutParams( xShortWidth , innerHeight + xButtonWidth ) );

		/*** 第一區塊 ***/
		middleBarLayout.setLayoutParams( new LinearLayout.LayoutParams ( innerWidth , xButtonWidth ) );

		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams( ( int) ( 42 * scale[1] ) , ( int) ( 42 * scale[1] ) ) ;
		// Centers the 42-unit button under the bar, shifted by half a strip; with scale 1 this is
		// ((45+7)-42)/2 - 7 = -2, nudging it 2 px up.
		btnParams.topMargin = ( ( xButtonWidth + xLength/2 ) - (int)(42*scale[1]) )/2 - xLength/2 ;
		btnParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
		deleteButton.setLayoutParams( btnParams );

		RelativeLayout.LayoutParams minButtonParams = new RelativeLayout.LayoutParams( ( int) ( 42 * scale[1] ) , ( int) ( 42 * scale[1] ) ) ;
		minButtonParams.topMargin = ( ( xButtonWidth + xLength/2 ) - (int)(42*scale[1]) )/2 - xLength/2 ;
		// The 48-unit right margin clears the 42-unit delete button, so minimize sits just left of
		// it here.
		minButtonParams.rightMargin = ( int ) ( 48 * scale[ 1 ] ) ;
		minButtonParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
		minButton.setLayoutParams( minButtonParams );

		/*** 實際顯示區塊 ***/
		contentScrollView.setLayoutParams( new LinearLayout.LayoutParams( innerWidth , innerHeight ) ) ;
		content.setLayoutParams( new LayoutParams( innerWidth , innerHeight ) ) ;

		/*** 底層設定 ***/
		rightEdge.setLayoutParams( new LinearLayout.LayoutParams( xShortWidth , innerHeight + xButtonWidth ) );

		leftBottomBar.setLayoutParams( new LinearLayout.LayoutParams ( xShortWidth , xLength ) );
		middleBottomBar.setLayoutParams( new LinearLayout.LayoutParams ( innerWidth , xLength ) );
		rightBottomBar.setLayoutParams( new LinearLayout.LayoutParams ( xShortWidth , xLength ) );
	}

	/***
	 * 設定大小
	 *
	 */
	public void setSize ( ){

		WindowManager wm = ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE );
		Display display = wm.getDefaultDisplay();


		// Fits the stored dialog size to the display; only element 1 sizes the chrome below.
		float[] scale =  CheckDeviceLayout.scaledRatioOfView( width , height , display.getWidth() , display.getHeight() ) ;

		int xShortWidth = ( int ) ( 14f * scale[ 1 ] ) ;
		int xButtonWidth = ( int ) ( 45f * scale[ 1 ] ) ;
		int xLength = ( int ) ( 15f * scale[ 1 ] ) ;

		/*** 設定中層layout ***/
		content.measure ( 0 , 0 ) ;

		// Replaces any inner size from setToTargetSize with the frame's natural measured size,
		// since measure with spec 0 ignores its layout params.
		innerWidth = content.getMeasuredWidth() ;
		innerHeight = content.getMeasuredHeight() ;

		float zoomScale = scale[ 0 ] ;

		/*** 上層設定 ***/
		leftLogobar.setLayoutParams( new LinearLayout.LayoutParams ( xShortWidth , xLength ) );
		middleLogobar.setLayoutParams( new LinearLayout.LayoutParams( innerWidth , xLength ) );
		rightLogobar.setLayoutParams( new LinearLayout.LayoutParams( xShortWidth , xLength ) );

		/*** 中間區域設定 ***/
		leftEdge.setLayoutParams( new LinearLayout.LayoutParams( xShortWidth , innerHeight + xButtonWidth ) );

		/*** 第一區塊 ***/
		middleBarLayout.setLayoutParams( new LinearLayout.LayoutParams ( innerWidth , xButtonWidth ) );

		RelativeLayout.LayoutParams minButtonParams = new RelativeLayout.LayoutParams( ( int) ( 42 * scale[1] ) , ( int) ( 42 * scale[1] ) ) ;
		// Same vertical offset as in setSizeWithoutScale, but here minimize is at the right edge
		// and delete is the button shifted 48 units left.
		minButtonParams.topMargin = ( ( xButtonWidth + xLength/2 ) - (int)(42*scale[1]) )/2 - xLength/2 ;
		minButtonParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
		minButton.setLayoutParams( minButtonParams );

		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams( ( int) ( 42 * scale[1] ) , ( int) ( 42 * scale[1] ) ) ;
		btnParams.topMargin = ( ( xButtonWidth + xLength/2 ) - (int)(42*scale[1]) )/2 - xLength/2 ;
		btnParams.rightMargin = ( int ) ( 48 * scale[ 1 ] ) ;
		btnParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
		deleteButton.setLayoutParams( btnParams );

		/*** 實際顯示區塊 ***/
		contentScrollView.setLayoutParams( new LinearLayout.LayoutParams( innerWidth , innerHeight ) ) ;
		// Scroll view and frame get the same size, so content scrolls only if a child grows past
		// it.
		content.setLayoutParams( new LayoutParams( innerWidth , innerHeight ) ) ;

		/*** 底層設定 ***/
		rightEdge.setLayoutParams( new LinearLayout.LayoutParams( xShortWidth , innerHeight + xButtonWidth ) );

		leftBottomBar.setLayoutParams( new LinearLayout.LayoutParams ( xShortWidth , xLength ) );
		middleBottomBar.setLayoutParams( new LinearLayout.LayoutParams ( innerWidth , xLength ) );
		rightBottomBar.setLayoutParams( new LinearLayout.LayoutParams ( xShortWidth , xLength ) );


	}

	/***
	 * 取得內部layout
	 *
	 */
	public FrameLayout getContent(){
		// Views added here need a following sizing call, because the inner sizes come from
		// measuring this frame.
		return content ;
	}

	public int getContentWidth(){
		return innerWidth ;
	}

	public int getContentHeight() {
		return innerHeight ;
	}

	/***
	 * 釋放記憶體
	 *
	 */
	public void release(){
		// Each container is emptied before its field is cleared; any later call to this view's
		// other methods hits a null field.
		context = null ;

		dialogLayout.removeAllViews();
		dialogLayout = null ;
		topLayout.removeAllViews();
		topLayout = null ;
		leftLogobar = null ;
		middleLogobar = null ;
		rightLogobar = null ;
		middleVLayout.removeAllViews();
		middleVLayout = null ;
		middleHLayout.removeAllViews();
		middleHLayout = null ;
		leftEdge = null ;
		rightEdge = null ;
		contentScrollView.removeAllViews();
		contentScrollView = null ;
		content.removeAllViews();
		content = null ;
		bottomLayout.removeAllViews();
		bottomLayout = null ;
		leftBottomBar = null ;
		rightBottomBar = null ;
		middleBottomBar = null ;

	}

	/**
	 * 內容捲動區域
	 *
	 */
	private class ContentScrollView extends ScrollView{

		/**
		 * Only passes the context on; it adds nothing to ScrollView.
		 */
		public ContentScrollView(Context context ) {
			super(context);
		}

	}


}
