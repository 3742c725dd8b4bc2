package jalsanor.hamastars.ebook.MotherBoard.Section;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.TimerTask;
import jalsanor.hamastars.ebook.InteractionObject.AnimationGroupPlayerObject;
import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TinCan.NoteJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.photo.PhotoObject;
import jalsanor.hamastars.ebook.utility.ClickOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class ImageSection extends Section {
	String DEV = "ImageSection";
	private Context context;
	private ImageView highlightView;
	RelativeLayout.LayoutParams highlightViewParams;
			
	//為了截圖需要記錄所有的物件
	public ArrayList<Object> whiteBoardObjectList;

	
	
	//關閉所有的背景video
	public void keepOtherVideoObject(VideoObjectV2 currentVideoObject){
		for(int i=0;i<this.getChildCount();i++){
			if(getChildAt(i) instanceof VideoObjectV2){
				// Videos are matched by identifier rather than by reference, so every other video
				// is paused while the current one keeps playing.
				if(!((VideoObjectV2)getChildAt(i)).getIdentifier().equals(currentVideoObject.getIdentifier())){
					((VideoObjectV2)getChildAt(i)).keepState();
				}
			}
		}
	}
	public void resumeOtherVideoObject(VideoObjectV2 currentVideoObject){
		for(int i=0;i<this.getChildCount();i++){
			if(getChildAt(i) instanceof VideoObjectV2){
				// Mirrors keepOtherVideoObject, restoring every video except the current one.
				if(!((VideoObjectV2)getChildAt(i)).getIdentifier().equals(currentVideoObject.getIdentifier())){
					((VideoObjectV2)getChildAt(i)).resumeState();
				}
			}
		}
	}
	

			
	public AnimationGroupPlayerObject getAnimationGroupPlayerObject(float x, float y){
		// Returns the first object in list order whose hitTest hits the point; this list must be
		// set before any call, since it is never initialised here.
		for(int i=0;i<whiteBoardObjectList.size();i++){
			Log.i(DEV, "check whiteBoardObjectList is AnimationGroupPlayerObject in "+i);
			if( whiteBoardObjectList.get(i) instanceof AnimationGroupPlayerObject){
				Log.i(DEV, "is AnimationGroupPlayerObject");
				AnimationGroupPlayerObject targetObject = ((AnimationGroupPlayerObject)whiteBoardObjectList.get(i)).hitTest(x, y);
				if(targetObject!=null){
					Log.i(DEV, "is check rang");
					return targetObject;
				}
			}
		}
		return null;
	}
	//判斷是否有任何的照相物件，如果有就需要記住目前狀態;
	public boolean checkNeedScreenShot(){
		for(int i=0;i<this.getChildCount();i++){
			// Only direct children are checked, not nested views.
			if(getChildAt(i) instanceof PhotoObject){
				return true;
			}
		}
		return false;
	}
	//啟動所有子物件的動作
	public void startAction(){
		for(int i=0;i<this.getChildCount();i++){
			if(getChildAt(i) instanceof ActionObject){
				((ActionObject)getChildAt(i)).startAction();
			}
		}
	}
	//停止所有子物件的動作
	public void stopAction(){
		for(int i=0;i<this.getChildCount();i++){
			if(getChildAt(i) instanceof ActionObject){
				((ActionObject)getChildAt(i)).stopAction();
			}
		}
	}
	public void reloadWhiteBoardObjectImage(){
		
	}
	
	//當移動沒有去點選的地方需要顯示點選效果
	public void setHighlight(float x,float y){
		if(!Config.clickHighlight){
			return;
		}
		// The highlight view is created lazily on the first touch and then reused, so later calls
		// only move it.
		if(highlightView==null){
			initailHighlightView();
		}
		// The highlight is centred on the touch point by shifting its margins by half its size;
		// the tiers match initailHighlightView, so at 320+ dpi a 256 px view at x=500 gets
		// leftMargin 372.
		if(Config.device_screenLayoutDpiType >= 320){
			highlightViewParams.leftMargin = (int) x - 128;
			highlightViewParams.topMargin = (int) y - 128;
		}else if(Config.device_screenLayoutDpiType >= 240){
			highlightViewParams.leftMargin = (int) x - 96;
			highlightViewParams.topMargin = (int) y - 96;
		}else{
			highlightViewParams.leftMargin = (int) x - 64;
			highlightViewParams.topMargin = (int) y - 64;
		}
		//立即更新狀態
		highlightView.requestLayout();
		//顯現時開始給予動畫
		ClickOperation.playClickHighLight(highlightView);
	}
	private void initailHighlightView(){
		highlightView = new ImageView(context);
		highlightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Bitmap bitmap = LoadAssetsImage.loadBitmap("clickhighlight.png");
		highlightView.setImageBitmap(bitmap);
		// Below 240 dpi the default 128 px size is kept; the offsets in setHighlight assume these
		// exact sizes.
		highlightViewParams =new RelativeLayout.LayoutParams(128, 128);
		
		if(Config.device_screenLayoutDpiType >= 320){
			highlightViewParams.width = 256;
			highlightViewParams.height = 256;
		}else if(Config.device_screenLayoutDpiType >= 240){
			highlightViewParams.width = 192;
			highlightViewParams.height = 192;
		}
		
		
		this.addView(highlightView,highlightViewParams);
		// A zero-length alpha animation hides the view right after it is added, so it stays
		// invisible until playClickHighLight animates it.
		ObjectAnimator alphaReset =ObjectAnimator.ofFloat(highlightView, "alpha", 0.0f,0.0f);
		alphaReset.setDuration(0);
		alphaReset.start();		
	}
	private void upLoadTinCanRecode(String action,String value,int recodeStartTime,int recodeCompleCount){
		if(Config.TinCanRecode){
			// The uploader is created on first use and shared through Main.controller.
			if(Main.controller.tinCanUpLoader==null){
				Main.controller.tinCanUpLoader = new TinCanUpLoader(context);
			}
			NoteJsonObject noteJsonObject = new NoteJsonObject(action, value, recodeStartTime, recodeCompleCount) ;
			// The record key is "Notes" followed by the action name.
			Main.controller.tinCanUpLoader.upLoadRecode("Notes"+action, noteJsonObject);
		}
	}
	
	public class screenShotTimerTask extends TimerTask{
		@Override
		public void run() {
			// Runs on the timer thread, so the screenshot work is handed to a handler through a
			// message.
			screenShotTimerTaskHandler.sendEmptyMessage(0);
		}
	}
}
