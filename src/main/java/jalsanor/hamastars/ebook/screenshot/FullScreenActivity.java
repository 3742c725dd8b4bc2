package jalsanor.hamastars.ebook.screenshot;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;

public class FullScreenActivity extends Activity{
	public FullScreenActivity fullScreenActivity;
	
	public RelativeLayout mainLayout;
	ImageView imageview;
	RelativeLayout.LayoutParams imageParams;
	RelativeLayout.LayoutParams textParams;
	TextView textView;
	 
	int screenWidth,screenHeight;
	
	final String DEV="FullScreenActivity";
	
	Bitmap bitmap;
	
	Context context;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if(Config.screenKeepOnEnable)getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,    
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight= display.getHeight();
		
		mainLayout = new RelativeLayout(this);
		setContentView(mainLayout);
		context=this;
		fullScreenActivity=this;
		// The controller is static so that other code can push frames to the most recently created
		// activity.
		fullScreenController=new FullScreenController(fullScreenActivity);
		
		imageview =new ImageView(context);
		imageParams =new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		imageview.setLayoutParams(imageParams);
		mainLayout.addView(imageview);
		
		textView =new TextView(context);
		textView.setText("\u756b\u9762\u540c\u6b65\u4e2d    ");
		textView.setTextSize(18);
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.RIGHT);
		textParams =new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,40);
		// Places the status line 90 px above the bottom edge, using the height read at creation.
		textParams.topMargin=screenHeight-90;
		textView.setLayoutParams(textParams);
		mainLayout.addView(textView);
		mainLayout.setBackgroundColor(Color.WHITE);
		
		// Keeps the text above the image view, which was added earlier.
		textView.bringToFront();
	}
	
	public void updateBackGround(byte []frame){
		Log.d(DEV,"updateBackGround");
		// A frame that cannot be decoded is logged and ignored, and the last shown image stays.
		bitmap=BitmapFactory.decodeByteArray(frame, 0, frame.length);
		if(bitmap==null){
			Log.d(DEV,"bitmap==null");
			return;
		}
		int width=bitmap.getWidth();
		int height=bitmap.getHeight();
		// Fit-inside scaling: the smaller ratio keeps the whole frame visible with its aspect
		// ratio unchanged. For an 800x600 frame on a 1280x720 screen, scaleX is 1.6 and scaleY is
		// 1.2, so the scale is 1.2 and the result is 960x720.
		double scaleX=(double)screenWidth/(double)width;
		double scaleY=(double)screenHeight/(double)height;
		int heightNew,widthNew;

		double scale =Math.min(scaleX, scaleY);    /**< 选择相对比较小的缩放比例*/   
		widthNew=(int)((double)width*scale);       /**< 计算新的视频帧宽度*/
		heightNew=(int)((double)height*scale);     /**< 计算新的视频帧高度*/
		Bitmap resizeBmp = Bitmap.createScaledBitmap(bitmap, widthNew, heightNew, true);
		// The decoded original is no longer needed once the scaled copy exists; only the scaled
		// bitmap stays held and shown.
		if(resizeBmp!=bitmap)bitmap.recycle();
		bitmap=resizeBmp;
		imageview.setImageBitmap(bitmap);
		imageParams.width=widthNew;
		imageParams.height=heightNew;
		// Centres the scaled frame. In that example the left margin is (1280-960)/2=160 and the
		// top margin is 0.
		imageParams.leftMargin=(screenWidth-imageParams.width)/2;
		imageParams.topMargin=(screenHeight-imageParams.height)/2;
		// The text is raised again so each new frame stays beneath it.
		textView.bringToFront();
		mainLayout.invalidate();	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(bitmap!=null){
			bitmap.recycle();
			bitmap=null;
		}
	};
	
	public void stop(){
		finish();
	}
	
	public static FullScreenController fullScreenController;
}
