package jalsanor.hamastars.ebook.screenshotview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FullScreenShotView extends RelativeLayout{
	ImageView imageview;
	RelativeLayout.LayoutParams imageParams;
	int screenWidth,screenHeight;
	final String DEV="FullScreenShotView";
	Bitmap bitmap;
	
	Context context;
	public FullScreenShotView(Context context)
	{
		super(context);
		this.context=context;
		imageview =new ImageView(context);
		imageParams =new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		imageview.setLayoutParams(imageParams);
		addView(imageview);
	}
	
	/**
	 * initial must be called first. Otherwise screenWidth and screenHeight are 0 and the scale
	 * comes out as 0.
	 */
	public void updateBackGround(byte []frame){
		Log.d(DEV,"updateBackGround");
		// The previous frame's bitmap is freed before the new one is decoded.
		if(bitmap!=null){
			bitmap.recycle();
			bitmap=null;
		}
		bitmap=BitmapFactory.decodeByteArray(frame, 0, frame.length);
		if(bitmap==null){
			Log.d(DEV,"bitmap==null");
			imageview.setImageBitmap(null);
			return;
		}
		int width=bitmap.getWidth();
		int height=bitmap.getHeight();
		double scaleX=(double)screenWidth/(double)width;
		double scaleY=(double)screenHeight/(double)height;
		int heightNew,widthNew;
		// Same fit-inside rule: an 800x600 frame in 1280x720 becomes 960x720 with a left margin of
		// 160.
		double scale =Math.min(scaleX, scaleY);    /**< 选择相对比较小的缩放比例*/   
		widthNew=(int)((double)width*scale);       /**< 计算新的视频帧宽度*/
		heightNew=(int)((double)height*scale);     /**< 计算新的视频帧高度*/
		Bitmap resizeBmp = Bitmap.createScaledBitmap(bitmap, widthNew, heightNew, true);
		if(resizeBmp!=bitmap){
			bitmap.recycle();
		}
		bitmap=resizeBmp;
		imageview.setImageBitmap(bitmap);
		imageParams.width=widthNew;
		imageParams.height=heightNew;
		imageParams.leftMargin=(screenWidth-imageParams.width)/2;
		imageParams.topMargin=(screenHeight-imageParams.height)/2;
		setBackgroundColor(Color.WHITE);
		invalidate();
	}
	
	@Override
	public void dispatchDraw(Canvas canvas){
		super.dispatchDraw(canvas);
	}
	
	/**
	 * Sets the area that the frames are scaled to fit and centred in.
	 */
	public void initial(int w,int h){
		screenWidth=w;
		screenHeight=h;
	}
}
