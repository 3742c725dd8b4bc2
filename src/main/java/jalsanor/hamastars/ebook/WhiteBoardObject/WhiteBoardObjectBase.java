/*
 * A FrameLayout whiteboard element whose behaviour comes entirely from an attribute map:
 * Identifier, Name, LayerIndex, Alpha, AnimationSet and the sizing keys. setAttributes must run
 * first. It resets the animation flags, applies the starting alpha, and reads each animation set's
 * "Start" trigger to decide whether a microphone, a shake sensor or a tap listener is needed. A
 * trigger reaches startAnimation or startGroupAnimation, which pick the list whose Sequence equals
 * the set's PlaySequence counter, post it to a main-thread Handler after its StartTime, start its
 * audio and advance the counter. stopAnimation cancels pending work and restores transforms, alpha
 * and counters.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationList;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationSet;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.ViewAnimation;
import jalsanor.hamastars.ebook.utility.pathanimation.PathPoint;

public class WhiteBoardObjectBase extends FrameLayout implements ReleaseAbleObject , WhiteboardObject {
	final String DEV = "WhiteBoardObjectBase";
	Context context;
	public RelativeLayout.LayoutParams layoutParams;
	public FrameLayout.LayoutParams parentParams;
	public FrameLayout.LayoutParams animationStartParams;
	public double scaleW;
	public double scaleH;
	public double scaleX;
	public double scaleY;
	/**
	 * Per-step growth in pixels for the clip reveal: the source gap multiplied by the container's
	 * scale ratio.
	 */
	public float gapx;
	public float gapy;
	
	public float x;
	public float y;
	/**
	 * During a clip reveal, w and h hold the current revealed size; elsewhere they are copied from
	 * layoutParams.
	 */
	public float w;
	public float h;
	public float duration;
	
	/**
	 * Comes from the "Alpha" attribute, or is 1 when that key is absent; each new ViewAnimation
	 * receives it as its base alpha.
	 */
	public float animationStartAlpha;
	
	public boolean needMicrophone;
	public boolean needSenser;
	
	public String identifier = "";
	public HashMap<String, Object> attributes;
	/**
	 * animation turns true once any list has been launched. animating is true while one runs, and
	 * both trigger methods ignore calls while it is set.
	 */
	public boolean animation;
	public boolean animating;
	public ArrayList<Object> audioPlayerArray;
	/**
	 * Becomes "Origin" when a list asks to return to its original state; stopAnimating then clears
	 * the view animation.
	 */
	public String completedState="";
	public Object additionalObject;
	ViewAnimation viewAnimation;
	WhiteBoardObjectBase whiteBoardObjectBase;
	public MediaPlayer mediaPlayer;
	public Bitmap bm;
	public Bitmap backgroundBitmap;
	/**
	 * Milliseconds the clip-reveal worker sleeps between growth steps.
	 */
	public final float sleepTime=20;
	
	public WhiteBoardObjectBase(Context context) {
		super(context);
		this.context=context;
		whiteBoardObjectBase=this;
	}
	public String getIdentifier() {
		// Throws NullPointerException if setAttributes has not run or the key is missing.
		return attributes.get("Identifier").toString();
	}
	public String getName(){
		return attributes.get("Name").toString();
	}
	public int getLayer(){
		// Unlike getLayerIndex, a missing LayerIndex throws here instead of giving 0.
		return Integer.valueOf(attributes.get("LayerIndex").toString());
	}
	/**
	 * "Alpha" is a 0..1 fraction; for example, 0.5 logs alphaInt 127. A zero-duration animation
	 * from 0 to that value applies it at once. Without the key, the view's alpha is left as is and
	 * only the field becomes 1.
	 */
	public void initailAlpha(){
		if (attributes.containsKey("Alpha")) {
			float alpha = Float.parseFloat(attributes.get("Alpha").toString());
			
			int alphaInt=(int)(alpha*255);
			DebugMessage.informationLog(DEV, "initailAlpha", "alphaInt="+alphaInt+"   alpha="+alpha);
			animationStartAlpha=alpha;
			
			// ObjectAnimator is a property animator (API level 11 and later), so older systems use
			// a view AlphaAnimation with fillAfter to keep the final value.
			if (Config.osVersion>10) {
				ObjectAnimator alphaAnimator=ObjectAnimator.ofFloat(this, "alpha", 0,animationStartAlpha);
				alphaAnimator.setDuration(0);
				alphaAnimator.start();
			}else{
				AlphaAnimation alphaAnimation=new AlphaAnimation(0, animationStartAlpha);
				alphaAnimation.setFillAfter(true);
				setAnimation(alphaAnimation);
				alphaAnimation.start();
			}
			
			
		
		}else {
			animationStartAlpha=1;
		}
	}
	/**
	 * The map is stored as given. Later writes to PlaySequence and RepeatCount by the trigger
	 * methods and resetAnimation go into the same nested maps.
	 */
	public void setAttributes(HashMap<String, Object> attributes) {
		this.attributes = attributes;
		animation = false;
		animating = false;
		audioPlayerArray = null;
		
		bm = backgroundBitmap;
		initailAlpha();
		needMicrophone = false;
		needSenser = false;
		// The Blow and Shake checks run only for index XML version 1.4 or later; for example,
		// "1.3" leaves both flags false. The Tap check below runs for every version.
		if (Float.parseFloat(Config.indexXmlVersion) >= 1.4f) {
			
			ArrayList<Object> animationSetArray = null;
			if (attributes.containsKey("AnimationSet")) {
				animationSetArray = (ArrayList<Object>)attributes.get("AnimationSet");
			}
			
			if (animationSetArray != null) {
				for (int i = 0; i < animationSetArray.size(); i++) {
					HashMap<String, Object> animationSet = (HashMap<String, Object>)animationSetArray.get(i);
					if (animationSet.containsKey("Start") && animationSet.get("Start").equals("Blow")) {
						needMicrophone = true;
						break;
					}
				}				
				
				for (int i = 0; i < animationSetArray.size(); i++) {
					HashMap<String, Object> animationSet = (HashMap<String, Object>)animationSetArray.get(i);
					if (animationSet.containsKey("Start") && animationSet.get("Start").equals("Shake")) {
						needSenser = true;
						break;
					}
				}
			}
		}
		// A click listener is attached only when at least one set starts on "Tap".
		boolean needListener = false;
		if (attributes.containsKey("AnimationSet")) {
			ArrayList<Object> animationSetArray = (ArrayList<Object>)attributes.get("AnimationSet");
			if (animationSetArray != null ) {
				for (int i = 0; i < animationSetArray.size(); i++) {
					HashMap<String, Object> animationSet =(HashMap<String, Object>)animationSetArray.get(i);
					if (animationSet.containsKey("Start") && animationSet.get("Start").toString().equals("Tap")) {
						needListener = true;
						break;
					}
				}
			}
		}
		if (needListener) {
			setOnClickListener(animationTap);
		}
	}
	/**
	 * Plays a whole list right away rather than through the handler, using a fresh ViewAnimation.
	 * Size and boundary values are truncated to int, so "120.7" becomes 120. An empty list does
	 * nothing and leaves the flags alone. A missing Repeat means a repeat count of 0.
	 */
	public void playAnimationWithAnimationList(AnimationList animationList,Point sharePoint,AnimationSet animationSet){
		ArrayList<Object> animationArray = animationList.animationArray;
		if (animationArray.size() > 0) {
			
			// "Origin" clears any running view animation before the new one starts and records the
			// state for stopAnimating.
			if (animationList.attributes.containsKey("CompletedState")) {
				if (animationList.attributes.get("CompletedState").toString().equals("Origin")) {
					clearAnimation();
					completedState = animationList.attributes.get("CompletedState").toString();
				}
			}
			
			animating = true;
			animation = true;
			int targetWidth = (int)Double.parseDouble(attributes.get("InitialTargetSize.Width").toString());
			int targetHeight = (int)Double.parseDouble(attributes.get("InitialTargetSize.Height").toString());
			int[] objectSize = {targetWidth,targetHeight};
			int boundaryLeft = (int)Double.parseDouble(attributes.get("BoundaryPoint.Bounds.Location.X").toString());
			int boundaryTop = (int)Double.parseDouble(attributes.get("BoundaryPoint.Bounds.Location.Y").toString());
			int[] boundaryPoint = {boundaryLeft,boundaryTop};
			
			viewAnimation = new ViewAnimation(context,parentParams,animationStartAlpha);
			if (animationList.attributes.containsKey("Repeat")) {
				int repeatCount = Integer.valueOf(animationList.attributes.get("Repeat").toString());
				viewAnimation.animation(this, animationArray,repeatCount ,0 , objectSize, boundaryPoint,false,sharePoint,animationSet);
			}else {
				viewAnimation.animation(this, animationArray,0 ,0 , objectSize, boundaryPoint,false,sharePoint,animationSet);
			}
		}
	}
	/**
	 * Stops whatever is running, then replays only the last step of the list with the final flag
	 * set to true. For example, a three-step list plays only index 2. An empty list makes get(-1)
	 * throw.
	 */
	public void playAnimationWithAnimationListImmediateToFinal(AnimationList animationList){
		DebugMessage.functionLog(DEV, "playAnimationWithAnimationListImmediateToFinal");
		if (viewAnimation != null) {
			viewAnimation.stop();
		}
		if (getAnimation() != null) {
			getAnimation().cancel();
		}
		ArrayList<Object> animationArray = new ArrayList<Object>();
		animationArray.add(animationList.animationArray.get(animationList.animationArray.size()-1));
		
		if (animationList.attributes.containsKey("CompletedState")) {
			if (animationList.attributes.get("CompletedState").toString().equals("Origin")) {
				clearAnimation();
				completedState = animationList.attributes.get("CompletedState").toString();
			}
		}
		
		animating = true;
		animation = true;
		int targetWidth = (int)Double.parseDouble(attributes.get("InitialTargetSize.Width").toString());
		int targetHeight = (int)Double.parseDouble(attributes.get("InitialTargetSize.Height").toString());
		int[] objectSize = {targetWidth,targetHeight};
		int boundaryLeft = (int)Double.parseDouble(attributes.get("BoundaryPoint.Bounds.Location.X").toString());
		int boundaryTop = (int)Double.parseDouble(attributes.get("BoundaryPoint.Bounds.Location.Y").toString());
		int[] boundaryPoint = {boundaryLeft,boundaryTop};
		
		
		viewAnimation = new ViewAnimation(context,parentParams,animationStartAlpha);
		
		if (animationList.attributes.containsKey("Repeat")) {
			Integer repeatCount=Integer.valueOf(animationList.attributes.get("Repeat").toString());
			viewAnimation.animation(this, animationArray,repeatCount, 0, objectSize, boundaryPoint,true,null,null);
		}else {
			viewAnimation.animation(this, animationArray,0, 0, objectSize, boundaryPoint,true,null,null);
		}
	}
	/**
	 * True once any list has started since the last setAttributes or stopAnimation.
	 */
	public boolean animationable(){
		return animation;
	}
	/**
	 * Clears only animating, so animationable still returns true while new triggers are accepted
	 * again.
	 */
	public void stopAnimating(){
		DebugMessage.functionLog(DEV, "stopAnimating");
		if (completedState.equals("Origin")) {
			DebugMessage.informationLog(DEV, "stopAnimating", "stopAnimating completedState, to Origin!");
			clearAnimation();
		}
		animating = false;
		DebugMessage.informationLog(DEV, "stopAnimating", "animating = false");
	}
	/**
	 * Full reset. When there is no AnimationSet and the index version is below 1.6 (for example
	 * "1.5"), only the two flags are cleared. animationStartParams is read by the log, so it must
	 * be set first, and the view must have a parent for the final requestLayout.
	 */
	public void stopAnimation(){
		DebugMessage.informationLog(DEV, "stopAnimation", identifier+" stopAnimation "+animationStartParams.leftMargin+","+animationStartParams.topMargin);
		animation = false;
		animating = false;
		if (!attributes.containsKey("AnimationSet")) {
			if (Float.parseFloat(Config.indexXmlVersion)<1.6f) {
				return;
			}
		}
		if (viewAnimation != null) {
			viewAnimation.stop();
		}
		// Drops every pending message, both delayed audio starts (what 1) and list plays (what 2),
		// so nothing fires after the stop.
		handler.removeCallbacksAndMessages(null);
		resetAnimation();
		if (getAnimation() != null) {
			getAnimation().cancel();
		}
		clearAnimation();
		
		// Zero-duration animators snap translation and rotation to 0; scale goes from 0 to 1 and
		// ends at 1.
		if (Config.osVersion>10) {
			ObjectAnimator translationX=ObjectAnimator.ofFloat(this, "translationX", 0,0);
			ObjectAnimator translationY=ObjectAnimator.ofFloat(this, "translationY", 0,0);
			ObjectAnimator scaleX=ObjectAnimator.ofFloat(this, "scaleX", 0,1);
			ObjectAnimator scaleY=ObjectAnimator.ofFloat(this, "scaleY", 0,1);
			ObjectAnimator rotation=ObjectAnimator.ofFloat(this, "rotation", 0,0);
			translationX.setDuration(0);
			translationY.setDuration(0);
			scaleX.setDuration(0);
			scaleY.setDuration(0);
			rotation.setDuration(0);
			AnimatorSet animatorSet=new AnimatorSet();
			animatorSet.playTogether(translationX,translationY,scaleX,scaleY,rotation);
			animatorSet.start();
		
		}
		// Alpha is restored after the transforms are reset so the element shows at its starting
		// transparency.
		initailAlpha();
		// Holds only the player most recently created by playAudio.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	
		requestLayout();
		getParent().requestLayout();
	}
	/**
	 * Rewinds each set's PlaySequence to "0" and refills RepeatCount from Repeat, so the next
	 * trigger starts from the first sequence. Does nothing while attributes is null.
	 */
	public void resetAnimation(){
		ArrayList<Object> animationSetArray = null;
		if (attributes != null) {
			if (attributes.containsKey("AnimationSet")) {
				animationSetArray = (ArrayList<Object>)attributes.get("AnimationSet");
			}
		}
		if (animationSetArray != null) {
			for (int i = 0; i < animationSetArray.size(); i++) {
				HashMap<String, Object> animationSet = (HashMap<String, Object>)animationSetArray.get(i);
				
				animationSet.put("PlaySequence", "0");
				if (animationSet.containsKey("Repeat")) {
					animationSet.put("RepeatCount", animationSet.get("Repeat").toString());
				}
			}
		}
	}
	
	/**
	 * Turns a tap on the view into the "Tap" trigger.
	 */
	private OnClickListener animationTap = new OnClickListener() {

		@Override
		public void onClick(View v) {
			startAnimation("Tap");
		}
	};
	
	/**
	 * Looks for the first set whose Start equals state, then the first list in it whose Sequence
	 * equals PlaySequence (0 when absent). For example, with PlaySequence 1 and lists numbered 0,
	 * 1, 2, list 1 is posted and the counter becomes 2 before the repeat adjustment. If no list
	 * matches, the counter still advances and the flags stay false.
	 */
	public void startAnimation(String state){
		DebugMessage.informationLog(DEV, "startAnimation", "startAnimation state="+state);
		if (!animating) {
			if (Float.parseFloat(Config.indexXmlVersion) >= 1.4f) {
				ArrayList<Object> animationSetArray = null;
				Log.d(DEV, "id="+attributes.get("Identifier").toString());
				attributes.get("Identifier").toString();
				
				if (attributes.containsKey("AnimationSet")) {
					animationSetArray = (ArrayList<Object>)attributes.get("AnimationSet");
				}
				// With no sets, only the layout size is recorded in w and h.
				if (animationSetArray == null) {
					w = layoutParams.width;
					h =layoutParams.height;
					return;
				}
				
				int playSequence = 0;
				for (int i = 0; i < animationSetArray.size(); i++) {
					HashMap<String, Object> animationSet = (HashMap<String, Object>)animationSetArray.get(i);
					DebugMessage.informationLog(DEV, "startAnimation", "Start="+animationSet.get("Start").toString());
					if(animationSet.containsKey("Start") && animationSet.get("Start").toString().equals(state)){
						
						if (animationSet.containsKey("PlaySequence")) {
							playSequence = Integer.valueOf(animationSet.get("PlaySequence").toString());
						}else {
							playSequence = 0;
						}
						ArrayList<Object> animationListArray = (ArrayList<Object>)animationSet.get("AnimationListArray");
						for (int j = 0; j < animationListArray.size(); j++) {
							HashMap<String, Object> dic = (HashMap<String, Object>)animationListArray.get(j);
							DebugMessage.informationLog(DEV, "startAnimation", dic.get("Sequence").toString()+"  "+playSequence);
							if (Integer.valueOf(dic.get("Sequence").toString())==playSequence) {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = dic;
								
								// StartTime is in seconds; "1.25" becomes a 1250 ms delay.
								handler.sendMessageDelayed(msg, (long)(Double.parseDouble(dic.get("StartTime").toString())*1000.0f));
								
								if (dic.containsKey("AnimationAudioArray")) {
									ArrayList<Object> animationAudioArray = (ArrayList<Object>)dic.get("AnimationAudioArray");
									// Audio is scheduled now, each clip by its own Time,
									// independent of the list's StartTime.
									playAnimationAudio(animationAudioArray);
								}
								animation = true;
								animating = true;
								break;
							}
						}
						// Stored as an Integer here but as a String elsewhere; every reader goes
						// through toString, so both forms parse.
						animationSet.put("PlaySequence", playSequence+1);
						animationSetRepeatCountAdjust(animationSet);
						break;
					}
				}
				
			}else {
				w = layoutParams.width;
				h =layoutParams.height;
				DebugMessage.informationLog(DEV, "startAnimation", "Float.parseFloat(Config.indexXmlVersion)="+Float.parseFloat(Config.indexXmlVersion));
			}
		}else {
			DebugMessage.informationLog(DEV, "startAnimation", "animating == true");
		}
	}
	/**
	 * Same flow as startAnimation, but it matches sets whose Start is "Group" and whose Identifier
	 * equals groupID. Here PlaySequence must already exist, because there is no default of 0.
	 */
	public void startGroupAnimation(String groupID){
		DebugMessage.functionLog(DEV, "startGroupAnimation");
		if (!animating) {
			DebugMessage.informationLog(DEV, "startGroupAnimation", "animating == false");
			if (Float.parseFloat(Config.indexXmlVersion) >= 1.4f) {
				ArrayList<Object> animationSetArray = null;
				DebugMessage.informationLog(DEV, "startGroupAnimation", "id="+attributes.get("Identifier").toString());
				if (attributes.containsKey("AnimationSet")) {
					animationSetArray = (ArrayList<Object>)attributes.get("AnimationSet");
				}
				if (animationSetArray != null) {
					DebugMessage.informationLog(DEV, "startGroupAnimation", "animationSetArray!=null   size="+animationSetArray.size());
					for (int i = 0; i < animationSetArray.size(); i++) {
						HashMap<String, Object> animationSet = (HashMap<String, Object>)animationSetArray.get(i);
						
						DebugMessage.informationLog(DEV, "startGroupAnimation", "size="+animationSetArray.size()+"   "+animationSet.get("Identifier").toString()+" compare: "+groupID+"   Start=>"+animationSet.get("Start").toString());
						if(animationSet.containsKey("Start") && animationSet.get("Start").toString().equals("Group") && animationSet.get("Identifier").toString().equals(groupID)){
							
							int playSequence = Integer.valueOf(animationSet.get("PlaySequence").toString());
							ArrayList<Object> animationListArray = (ArrayList<Object>)animationSet.get("AnimationListArray");
							
							DebugMessage.informationLog(DEV, "startGroupAnimation", "startGroupAnimation groupID="+groupID+"   Identifier="+identifier);
							for (int j = 0; j < animationListArray.size(); j++) {
								HashMap<String, Object> dic = (HashMap<String, Object>)animationListArray.get(j);
								if (Integer.valueOf(dic.get("Sequence").toString())==playSequence) {
									DebugMessage.informationLog(DEV, "startGroupAnimation", "play "+j+"   playSequence="+playSequence);
									Message msg = new Message();
									msg.what = 2;
									msg.obj = dic;
									
									handler.sendMessageDelayed(msg, (long)(Double.parseDouble(dic.get("StartTime").toString())*1000.0f));
									
									if (dic.containsKey("AnimationAudioArray")) {
										ArrayList<Object> animationAudioArray = (ArrayList<Object>)dic.get("AnimationAudioArray");
										playAnimationAudio(animationAudioArray);
									}
									animation=true;
									animating=true;
									break;
								}
							}
							animationSet.put("PlaySequence", playSequence+1);
							animationSetRepeatCountAdjust(animationSet);
							break;
						
						}
						
					}
				}
			}
		}else {
			DebugMessage.informationLog(DEV, "startGroupAnimation", "animating == true");
		}
	}
	/**
	 * Wraps the counter after it advances. With Repeat present, it finds the largest Sequence.
	 * Once the counter passes it, the counter rewinds to "0", and RepeatCount drops by one while
	 * it is above 1. Without RepeatCount, it rewinds only when the largest Sequence is 0. Example:
	 * sequences 0 and 1 with RepeatCount "2": after list 1 plays, the counter is 2, which is past
	 * 1, so it becomes "0" and RepeatCount becomes "1". Without Repeat, the counter always returns
	 * to "0".
	 */
	public void animationSetRepeatCountAdjust(HashMap<String, Object> animationSet){
		DebugMessage.functionLog(DEV, "animationSetRepeatCountAdjust");
		if (animationSet.get("Repeat") != null) {
			int playSequence = Integer.valueOf(animationSet.get("PlaySequence").toString());
			ArrayList<Object> animationListArray = (ArrayList<Object>)animationSet.get("AnimationListArray");
			int maxSequence = 0;
			for (int j = 0; j < animationListArray.size(); j++) {
				HashMap<String, Object> dicAnimation = (HashMap<String, Object>)animationListArray.get(j);
				
				if (Integer.valueOf(dicAnimation.get("Sequence").toString())>maxSequence) {
					maxSequence = Integer.valueOf(dicAnimation.get("Sequence").toString());
				}
			}
			DebugMessage.informationLog(DEV, "animationSetRepeatCountAdjust", "playSequence="+playSequence+"  maxSequence="+maxSequence);
			if (playSequence>maxSequence) {
				if (animationSet.containsKey("RepeatCount")) {
					int repeatCount = Integer.valueOf(animationSet.get("RepeatCount").toString());
					DebugMessage.informationLog(DEV, "animationSetRepeatCountAdjust", "repeatCount="+repeatCount);
					if (repeatCount>1) {
						animationSet.put("PlaySequence", "0");
						animationSet.put("RepeatCount", String.valueOf(repeatCount-1));
					}else{
						animationSet.put("PlaySequence", "0");
					}
				}else {
					if (maxSequence == 0) {
						animationSet.put("PlaySequence", "0");
					}
				}
			}
		}else{
			animationSet.put("PlaySequence", "0");
		}
	}
	// what 1: start a prepared audio player, what 2: play an animation list
	private Handler handler = new Handler(){
		// Runs on the Looper of the thread that built this view. A failure to start a player, for
		// example one already released, is only logged.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					((MediaPlayer)msg.obj).start();
				} catch (Exception e) {
					DebugMessage.errorLog(DEV, "handler", "Exception = "+e.toString());
				}
				break;
			case 2:
				playAnimation((HashMap<String,Object>)msg.obj);
				break;
				default:
					break;
			}
		};
	};
	/**
	 * Runs from a what-2 message. It replaces viewAnimation with a new instance. dic must contain
	 * Repeat, or Integer.valueOf fails. Unlike playAnimationWithAnimationList, it records "Origin"
	 * without clearing the current animation first.
	 */
	private void playAnimation(HashMap<String, Object> dic){
		DebugMessage.informationLog(DEV, "playAnimation", "playAnimation dic="+dic.toString());
		if (Float.parseFloat(Config.indexXmlVersion)>=1.4f) {
			ArrayList<Object> animationArray = (ArrayList<Object>)dic.get("AnimationArray");
			
			if (dic.containsKey("CompletedState")) {
				if (dic.get("CompletedState").toString().equals("Origin")) {
					completedState = dic.get("CompletedState").toString();
				}
			}
			
			viewAnimation = new ViewAnimation(context,parentParams,animationStartAlpha);
			
			int targetWidth = (int)Double.parseDouble(attributes.get("InitialTargetSize.Width").toString());
			int targetHeight = (int)Double.parseDouble(attributes.get("InitialTargetSize.Height").toString());
			int[] objectSize = {targetWidth,targetHeight};
			int boundaryLeft = (int)Double.parseDouble(attributes.get("BoundaryPoint.Bounds.Location.X").toString());
			int boundaryTop = (int)Double.parseDouble(attributes.get("BoundaryPoint.Bounds.Location.Y").toString());
			int[] boundaryPoint = {boundaryLeft,boundaryTop};
			
			int repeatCount = Integer.valueOf(dic.get("Repeat").toString());
			viewAnimation.animation(this, animationArray,repeatCount ,0 , objectSize, boundaryPoint,false,null,null);
		}else {
			w = layoutParams.width;
			h =layoutParams.height;
		}
	}
	/**
	 * Stops and releases the players from the previous call, then builds a new list and schedules
	 * each clip in the given order.
	 */
	private void playAnimationAudio(ArrayList<Object> animationAudioArray){
		if (audioPlayerArray != null) {
			for (int i = 0; i < audioPlayerArray.size(); i++) {
				MediaPlayer mediaPlayer = (MediaPlayer)audioPlayerArray.get(i);
				try {
					mediaPlayer.stop();
					mediaPlayer.release();
				} catch (Exception e) {
					DebugMessage.errorLog(DEV, "playAnimationAudio", "Exception = "+e.toString());
				}
				
			}
			audioPlayerArray.clear();
			audioPlayerArray = null;
		}
		audioPlayerArray = new ArrayList<Object>();
		
		for (int i = 0; i < animationAudioArray.size(); i++) {
			HashMap<String, Object> dic = (HashMap<String, Object>)animationAudioArray.get(i);
			
			// Volume is a percentage; 80 becomes 0.8 for both channels.
			float videoOb = Float.parseFloat(dic.get("Volume").toString())/100.0f;
			
			playAudio(dic.get("FileName").toString(), Float.parseFloat(dic.get("Time").toString()), videoOb);
		}
	}
	/**
	 * Prepares the player synchronously on the calling thread, then posts a what-1 message that
	 * starts it after time seconds. On an IOException the player is neither started nor added to
	 * audioPlayerArray.
	 */
	private void playAudio(String fileName,float time,float videoOb){
		 mediaPlayer = new MediaPlayer();
		 String mediaPath=Main.loader.LoadMedia(fileName);
		
			
		try {
			// A single-book build without expansion files reads the clip from assets under
			// singleBookRootPath + "Resource/". Otherwise it uses the path returned by the loader.
			if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
				AssetFileDescriptor afd = Config.assetManager.openFd(Config.singleBookRootPath+"Resource/"+fileName);
				
				mediaPlayer.reset();
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			}else{
				mediaPlayer.reset();
				mediaPlayer.setDataSource(mediaPath);
			}
			
			
			mediaPlayer.setVolume(videoOb, videoOb);
			mediaPlayer.prepare();
			Message message=new Message();
			message.what=1;
			message.obj=mediaPlayer;
			handler.sendMessageDelayed(message, (long)(time*1000));
			
			audioPlayerArray.add(mediaPlayer);
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "playAudio", "IOException = "+e.toString());
		}
	}
	/**
	 * The parameters are not read; w and h always come from layoutParams.
	 */
	public void setWidthHeight(float x,float y){
		w = layoutParams.width;
		h =layoutParams.height;
	}
	/**
	 * Set to true when a clip reveal starts; nothing in this class sets it back to false.
	 */
	boolean needClip=false;
	/**
	 * w and h start at x and y. A worker thread then grows each dimension still below its target
	 * by gapx or gapy every sleepTime ms and asks for a redraw after each step. It stops once both
	 * reach their targets, and may overshoot. Example: w 0, postw 100, gapXSource 10, ratio 1.5:
	 * gapx is 15, so seven steps end at w = 105.
	 */
	public void startClipAnimation(float x,float y,final float postw,final float posth,float duration,float gapXSource,float gapYSource,Bitmap bitmap){
		this.w=x;
		this.h=y;
		this.duration=duration;

		gapx=(float)(gapXSource*(Main.controller.motherBoardContainer.getScaleRatio()));
		gapy=(float)(gapYSource*(Main.controller.motherBoardContainer.getScaleRatio()));
		// The background bitmap is rescaled to the current layout size before the reveal starts.
		bm = Bitmap.createScaledBitmap(backgroundBitmap, layoutParams.width, layoutParams.height, true);
		needClip=true;
		
		DebugMessage.informationLog(DEV,"startClipAnimation","startClipAnimation gap="+gapx+"  postw="+postw);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(true){
				try {
					Thread.sleep((long) sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
					
					if (w<postw || h<posth) {
						if (h<posth) {
							h+=gapy;
						}
						
						if (w<postw) {
							w+=gapx;
						}
						
						// Views must be invalidated on their Looper thread, so the worker sends a
						// message instead of calling invalidate itself.
						clipHandler.sendEmptyMessage(1);
					}else {
						break;
					}
				}
			}
		}).start();
	}
	/**
	 * Each message, whatever its contents, invalidates this view.
	 */
	Handler clipHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			whiteBoardObjectBase.invalidate();
		}
	};
	public boolean isAnimating(){
		return animating;
	}
	/**
	 * Empties audioPlayerArray and sets it to null; nothing else is changed.
	 */
	public void release() {
		if (audioPlayerArray != null) {
			audioPlayerArray.clear();
			audioPlayerArray = null;
		}
	}
	/**
	 * The path point becomes a translation offset from the view's layout position.
	 */
	public void setPath(PathPoint pathPoint)
	{
		this.setTranslationX(pathPoint.mX);
		this.setTranslationY(pathPoint.mY);
	}
    /**
     * Returns 0 when LayerIndex is absent, unlike getLayer.
     */
    public int getLayerIndex(){
    	if (attributes.containsKey("LayerIndex")) {
    		return Integer.parseInt(attributes.get("LayerIndex").toString());
    	}
    	return 0;
    }
}
