package jalsanor.hamastars.ebook.MotherBoard.Section;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import jalsanor.hamastars.ebook.Interface.AnimationObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationGroup;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationList;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationSet;
import jalsanor.hamastars.ebook.WhiteBoardObject.AnnotationObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.BrushObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.ErasingPictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.MaskObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.TextViewObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV3;
import jalsanor.hamastars.ebook.WhiteBoardObject.WhiteBoardObjectBase;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * 圖片用的
 * 一次一張圖
 *
 */
public class ImageSection extends Section {
	String DEV = "ImageSection";
	public int page;
	public List<HashMap<String, Object>> whiteboardObjectDictionaryArray;
	private Context context;
	public RelativeLayout.LayoutParams layoutParams;

	public List<VideoObjectInterface> VideoObjectListV2;
	public ArrayList<Object> whiteBoardObjectList;
	public List<UserCreateObject> userCreateObjectList;
	public List<TextViewObject> TextViewObjectList;

	// animation
	public AnimationGroup animationGroup = null;
	AnimationSet preAnimationSet = null;
	
	public class screenShotTimerTask extends java.util.TimerTask {

		@Override
		public void run() {
			screenShotTimerTaskHandler.sendEmptyMessage(0);
		}
	}

	public void autoPlayAnimation() {
		if(!Config.enableAnimation)
			return;
		
		Log.i(DEV, page + " autoPlayAnimation");

		if (animationGroup != null) {
			if (animationGroup.animationSetArray == null) {
				return;
			}
			Log.i(DEV, page + " animationGroup.animationSetArray size = "
					+ animationGroup.animationSetArray.size());
			for (int i = 0; i < animationGroup.animationSetArray.size(); i++) {
				AnimationSet animationSet = animationGroup.animationSetArray
						.get(i);
				Log.i(DEV, page + " " + animationSet.getStartType() + ", "
						+ animationSet.getSequence() + " "
						+ animationGroup._animationPlayedSequence);
				if (animationSet.getStartType().equals("Auto")) {
					if (animationSet.getSequence() == -1
							|| (animationSet.getSequence() >= 0 && animationSet
									.getSequence() == animationGroup._animationPlayedSequence)) {
						Log.i(DEV, page + " isAnimating="
								+ animationGroup.isAnimating());
						if (animationGroup.isAnimating()
								&& animationSet.waitAllComplete()) {
							break;
						}
						Log.i(DEV, page + " start PlayAnimation");
						preAnimationSet = animationSet;

						if (animationSet.repeat - 1 >= 0
								|| animationSet.repeat == -1) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = animationSet;
							animationHandler.sendMessageDelayed(msg,
									(long) (animationSet.getStartTime() * 1000));
							if (animationSet.repeat > 0) {
								animationSet.repeat--;
							}
						}
						if (animationSet.getSequence() != -1) {
							animationGroup._animationPlayedSequence++;
						}
						break;

					}
				}
			}
			return;
		}
		for (int i = 0; i < whiteBoardObjectList.size(); i++) {
			try {
				((AnimationObject) whiteBoardObjectList.get(i))
						.startAnimation("Auto");
			} catch (Exception e) {

			}
		}
	}

	public void autoStartMicrophone() {
		for(int i=0; i<whiteBoardObjectList.size(); i++){
			try{
				if (((WhiteBoardObjectBase) whiteBoardObjectList.get(i)).needMicrophone) {
					Main.controller.microphoneStart();
					break;
				}
			}
			catch(Exception e){
			}
		}
	}
	
	public void autoStartSensor() {
		for(int i=0; i<whiteBoardObjectList.size(); i++){
			try{
				if (((WhiteBoardObjectBase) whiteBoardObjectList.get(i)).needSenser) {
					Main.controller.gravitySensorStart();
					break;
				}
			}
			catch(Exception e){
			}
		}
	}
	
	// animation判斷
	public boolean hasNextGroupAnimation(String groupIdentifier) {
		if (animationGroup != null) {


			for (int i = 0; i < animationGroup.animationSetArray.size(); i++) {
				AnimationSet animationSet = animationGroup.animationSetArray
						.get(i);
				Log.i(DEV, page + " " + animationSet.getStartType() + ", "
						+ animationSet.getSequence() + " "
						+ animationGroup._animationPlayedSequence);
				if (animationGroup.isAnimating()) {
					return true;
				}
				if (((animationSet.getStartType().equals("Group")))
						&& animationSet.getGroupIdentifier().equals(
								groupIdentifier)) {
					if (animationSet.getSequence() == -1
							|| (animationSet.getSequence() >= 0 && animationSet
									.getSequence() == animationGroup._animationPlayedSequence)) {
						return true;
					}
				}

			}
		}
		return false;
	}

	// 產生動畫
	public void groupPlayAnimation(String groupIdentifier, Point point) {
		if(!Config.enableAnimation){
			return;
		}
		Log.i(DEV, page + " groupPlayAnimation " + groupIdentifier);

		if (animationGroup != null) {

			for (int i = 0; i < animationGroup.animationSetArray.size(); i++) {

				AnimationSet animationSet = animationGroup.animationSetArray
						.get(i);
				if ((animationSet.getStartType().equals("Group") || animationSet
						.getStartType().equals("Auto"))
						&& animationSet.getGroupIdentifier().equals(
								groupIdentifier)
						&& (animationSet.getSequence() == -1
							|| (animationSet.getSequence() >= 0 && animationSet
									.getSequence() == animationGroup._animationPlayedSequence))) {
						if (animationGroup.isAnimating()
								&& animationSet.waitAllComplete()) {

							if (Config.animationSkip) {
								if (animationGroup.getAnimatingObject() != null
										&& preAnimationSet != null) {
									for (int j = 0; j < preAnimationSet.animationListArray
											.size(); j++) {
										AnimationList animationList = preAnimationSet.animationListArray
												.get(j);

										Object obj = getObjectWithIdentifier(animationList
												.getWhiteboardObjectIdentifier());
										if (obj != null
												&& obj instanceof WhiteBoardObjectBase) {
											WhiteBoardObjectBase tmpAnimatingObject = (WhiteBoardObjectBase) obj;
											tmpAnimatingObject.playAnimationWithAnimationListImmediateToFinal(animationList);
										}
									}
								}
								// 跳到結尾
								preAnimationSet = animationSet;

								if (animationSet.repeat - 1 >= 0
										|| animationSet.repeat == -1) {
									Message msg = new Message();
									msg.what = 1;
									msg.obj = animationSet;
									msg.arg1 = point.x;
									msg.arg2 = point.y;
									animationHandler.sendMessageDelayed(msg,
											(long) (animationSet
													.getStartTime() * 1000));
									if (animationSet.repeat > 0) {
										animationSet.repeat--;
									}

								}
								if (animationSet.getSequence() != -1) {
									animationGroup._animationPlayedSequence++;
									break;
								}
							}

							break;

						}
						Log.i(DEV, page + " animationSet.repeat="
								+ animationSet.repeat);
						preAnimationSet = animationSet;

						if (animationSet.repeat - 1 >= 0
								|| animationSet.repeat == -1) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = animationSet;
							msg.arg1 = point.x;
							msg.arg2 = point.y;
							animationHandler.sendMessageDelayed(msg,
									(long) (animationSet.getStartTime() * 1000));
							if (animationSet.repeat > 0) {
								animationSet.repeat--;
							}

						}
						if (animationSet.getSequence() != -1) {
							animationGroup._animationPlayedSequence++;
						}
						break;

				} else {
						if (Config.animationSkip) {
							Log.e(DEV, "aaa  " + animationSet.getSequence()
									+ " "
									+ (animationGroup._animationPlayedSequence - 1));
							if (animationGroup.getAnimatingObject() != null
									&& preAnimationSet != null) {
								for (int j = 0; j < preAnimationSet.animationListArray
										.size(); j++) {
									AnimationList animationList = preAnimationSet.animationListArray
											.get(j);

									Object obj = getObjectWithIdentifier(animationList
											.getWhiteboardObjectIdentifier());
									if (obj != null
											&& obj instanceof WhiteBoardObjectBase) {
										WhiteBoardObjectBase tmpAnimatingObject = (WhiteBoardObjectBase) obj;
										Log.d(DEV,
												"playAnimationWithAnimationListImmediateToFinal");
										tmpAnimatingObject.playAnimationWithAnimationListImmediateToFinal(animationList);
									}
								}
							}
						}
				}
			}
			return;
		}
		for (int i = 0; i < whiteBoardObjectList.size(); i++) {
			try{
				((AnimationObject) whiteBoardObjectList.get(i))
					.startGroupAnimation(groupIdentifier);
			}
			catch(Exception e){
				
			}
		}
	}

	// 真正動畫內容
	public void playAnimationWithAnimationSet(AnimationSet animationSet,
			boolean immediate, Point point) {
		if(!Config.enableAnimation){
			return;
		}
		if (animationSet.attributes.containsKey("Identifier")) {
			sendScreenSyncMessagePlayAnimation(animationSet.attributes.get(
					"Identifier").toString());
		}
		if (animationSet.waitAllComplete()) {
			animationGroup.animationObjectArray = null;
			animationGroup.animationObjectArray = new ArrayList<WhiteBoardObjectBase>();
		}
		for (int j = 0; j < animationSet.animationListArray.size(); j++) {
			AnimationList animationList = animationSet.animationListArray
					.get(j);

			Object obj = getObjectWithIdentifier(animationList
					.getWhiteboardObjectIdentifier());
			if (obj != null) {
				// check obj is or not WhiteBoardObjectBase
				if (obj instanceof WhiteBoardObjectBase) {
					WhiteBoardObjectBase tmpAnimatingObject = (WhiteBoardObjectBase) obj;
					if (immediate) {
						Log.d(DEV, "playAnimationWithAnimationListImmediateToFinal");
						tmpAnimatingObject.playAnimationWithAnimationListImmediateToFinal(animationList);
					} else {
						if (animationSet.getPlayFromClick()) {
							tmpAnimatingObject.playAnimationWithAnimationList(
									animationList, point, animationSet);
						} else {
							tmpAnimatingObject.playAnimationWithAnimationList(
									animationList, null, animationSet);
						}
					}

					if (animationSet.waitAllComplete()) {
						animationGroup.animationObjectArray
								.add(tmpAnimatingObject);
					}
				} else {
					Log.e(DEV, "obj is exist, animation whiteboardObject "
							+ animationList.getWhiteboardObjectIdentifier()
							+ " not found");
				}
			} else {
				Log.e(DEV, "obj is null, animation whiteboardObject "
						+ animationList.getWhiteboardObjectIdentifier()
						+ " not found");
			}

		}
	}
	
	public void stopAnimation() {
		if (animationGroup != null) {
			animationGroup.reset();
			for (int i = 0; i < whiteBoardObjectList.size(); i++) {
				try{
					((AnimationObject) whiteBoardObjectList.get(i))
							.stopAnimation();
				} catch(Exception e){
					
				}
			}
			return;
		}

		for (int i = 0; i < whiteBoardObjectList.size(); i++) {
			try{
				((AnimationObject) whiteBoardObjectList.get(i))
					.stopAnimation();
			} catch (Exception e){
				
			}
		}
	}

	public Object getObjectWithIdentifier(String Identifier) {
		Object obj = null;
		for (int j = 0; j < whiteBoardObjectList.size(); j++) {
			if (whiteBoardObjectList.get(j) instanceof WhiteBoardObjectBase) {
				if (((WhiteBoardObjectBase) whiteBoardObjectList.get(j))
						.getIdentifier().equals(Identifier)) {
					obj = whiteBoardObjectList.get(j);
					break;
				}
			}
		}
		return obj;
	}

	// animation 結束

	
	@Override
	public List<RelativeLayout.LayoutParams> getVideoPosition() {
		if (VideoObjectListV2 != null) {
			List<RelativeLayout.LayoutParams> ll = new ArrayList<RelativeLayout.LayoutParams>();
			for (VideoObjectInterface o : VideoObjectListV2) {
				if (o instanceof VideoObjectV2) {
					ll.add((RelativeLayout.LayoutParams) ((VideoObjectV2) o).getLayoutParams());

				} else if (o instanceof VideoObjectV3) {
					ll.add((RelativeLayout.LayoutParams) ((VideoObjectV3) o)
							.getLayoutParams());
				}
			}
			return ll;
		}
		return null;
	}

	@Override
	public void stopMedia() {
		if (VideoObjectListV2 != null) {
			for (VideoObjectInterface o : VideoObjectListV2) {
				o.stopVideo();
			}
		}
	}

	@Override
	public void releaseVideo() {
		if (VideoObjectListV2 != null) {
			for (VideoObjectInterface o : VideoObjectListV2) {
				if (!Config.VideoReScale) {
					o.release();
				}
			}
		}
	}

	@Override
	public void releaseMedia() {
		if (VideoObjectListV2 != null) {
			for (VideoObjectInterface o : VideoObjectListV2) {
				o.release();
			}
		}
	}
	
	/**
	 * 釋放AdditionalFile
	 */
	@Override
	public void releaseAdditionalObject(){
		for(int i=0; i<this.getChildCount(); i++){
			if(this.getChildAt(i) instanceof AdditionalFileObject){
				Log.d(DEV, "release AdditionalFileObject 加在ImageSection的View");
				((AdditionalFileObject)this.getChildAt(i)).release();
			}
		}
	}
	
	@Override
	public void reStoreObject(){
		for(int i=0; i<this.getChildCount(); i++){
			if(this.getChildAt(i) instanceof MaskObject){
				((MaskObject)this.getChildAt(i)).restore();
			}
			else if(this.getChildAt(i) instanceof ErasingPictureObject){
				((ErasingPictureObject)this.getChildAt(i)).restore();
			}
		}
	}
	
	public void releaseTextViewObject(){
		if (TextViewObjectList != null) {
			for (TextViewObject object : TextViewObjectList) {
				object.release();
			}
		}
	}
	
	/**
	 * 發出同動
	 * 觸發播放動畫 identifier 是被触发动画的 identifier
	 */
	public void sendScreenSyncMessagePlayAnimation(String identifier){
		if (Config.screenSynchronousEnable) {
			if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
				Main.controller.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessagePlayAnimation, identifier);
			}
		}
	}
	
	public void stopScreenShotTimer(){
		if (Main.controller.screenShotTimer != null) {
			Main.controller.screenShotTimer.cancel();
			Main.controller.screenShotTimer.purge();
			Main.controller.screenShotTimer = null;
		}
	}
	
	/**
	 * 發出同動
	 * 同步NOTE singleSlicePageNoteString 只有當前Page的notes
	 */
	public void sendSinglePageNote(){
		Log.d(DEV,"sendSinglePageNote");
		if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
			String singleSlicePageNoteString = Main.controller.getSinglePageNoteStringbyList(save(), page);
			Main.controller.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncPageNote, singleSlicePageNoteString);
			if(Main.controller.buttonController.screenshotImageButton != null){ //被同步ScreenShot
				Log.d(DEV,"sendSinglePageNote screenShotState="+Main.controller.getScreenShotState());
				if(Main.controller.getScreenShotState() == GlobalSetting.ScreenShotState.Send){
					Log.d(DEV,"sendSinglePageNote Main.controller.screenShotState="+Main.controller.getScreenShotState());
					stopScreenShotTimer(); //先停後開
					Main.controller.screenShotTimer = new Timer(true);
					Main.controller.screenShotTimer.schedule(new screenShotTimerTask(), 600, 10000); // 延遲等notes drawout
				}
			}
		}
	}
	/**
	 * 回傳Object
	 */
	public Object getWhiteBoardObjectByObjectID(String id){
		Object obj = null;
		for(int i=0; i<whiteBoardObjectList.size(); i++){
			if(whiteBoardObjectList.get(i) instanceof AdditionalFileObject){
				if(((AdditionalFileObject)whiteBoardObjectList.get(i)).Identifier.equals(id)){
					obj = whiteBoardObjectList.get(i);
					break;
				}
			}
			else if(whiteBoardObjectList.get(i) instanceof IntroductionObject){
				if(((IntroductionObject)whiteBoardObjectList.get(i)).Identifier.equals(id)){
					obj = whiteBoardObjectList.get(i);
					break;
				}
			}
			else if(whiteBoardObjectList.get(i) instanceof HyperLinkObject){
				if(((HyperLinkObject)whiteBoardObjectList.get(i)).identifier.equals(id)){
					obj = whiteBoardObjectList.get(i);
					break;
				}
			}
		}
		
		return obj;
	}
	
	/**
	 * 取得additionalFileOpening狀態
	 */
	public boolean getAdditionalFileObjectState(String id){
		boolean tmpState = false;
		for (int i = 0; i < whiteBoardObjectList.size(); i++) {
			if (whiteBoardObjectList.get(i) instanceof AdditionalFileObject) {
				AdditionalFileObject getObject = ((AdditionalFileObject) whiteBoardObjectList.get(i));
				try {
					if(id.equals(getObject.Identifier)){
						tmpState = getObject.isOpening;
						break;
					}
				} catch (Exception e) {
				}
			}
		}
		return tmpState;
	}
	
	/**
	 * 打開additionalFileObject
	 */
	public void openAdditionalFileObject(String id) {
		if (id.equals("")) {
			return;
		}
		Log.d(DEV, DEV + ".openAdditionalFileObject Identifier = " + id);

		// 打開額外檔案用
		for (int i = 0; i < whiteBoardObjectList.size(); i++) {
			if (whiteBoardObjectList.get(i) instanceof AdditionalFileObject) {
				AdditionalFileObject getObject = ((AdditionalFileObject) whiteBoardObjectList.get(i));
				try {
					if (id.equals(getObject.Identifier)) {
						if (!getObject.isOpening) {
							getObject.openAdditionalFile(false);
						}
					}
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * 關閉additionalFileObjetc
	 */
	public void closeAdditionalFileObject(String id) {
		if (id.equals("")) {
			return;
		}
		Log.d(DEV, DEV + ".closeAdditionalFileObject Identifier = " + id);

		for (int i = 0; i < whiteBoardObjectList.size(); i++) {
			if (whiteBoardObjectList.get(i) instanceof AdditionalFileObject) {
				AdditionalFileObject getObject = ((AdditionalFileObject) whiteBoardObjectList.get(i));
				try {
					if (id.equals(getObject.Identifier)) {
						if (getObject.isOpening) {
							getObject.closeAdditionalFile(false);
						}
					}
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * 檢查IntroductionObject狀態
	 * 
	 * @return 是否顯示
	 */
	public boolean getIntroductionObjectState(String id) {
		boolean state = false;
		if(id.equals("")){
			return state;
		}
		for (int i = 0; i < whiteBoardObjectList.size(); i++) {
			if (whiteBoardObjectList.get(i) instanceof IntroductionObject) {
				IntroductionObject io = (IntroductionObject)whiteBoardObjectList.get(i);
				try {
					if (id.equals(io.Identifier)) {
						state = io.visible;
						break;
					}
				} catch (Exception e) {
				}
			}
		}

		return state;
	}
	
	/**
	 * 打開IntroductionObject
	 */
	public void openIntroductionObject(String id, boolean isAnimated){
		if(id.equals("")){
			return;
		}
		for (int i = 0; i < whiteBoardObjectList.size(); i++) {
			if (whiteBoardObjectList.get(i) instanceof IntroductionObject) {
				IntroductionObject io = (IntroductionObject)whiteBoardObjectList.get(i);
				try {
					if (id.equals(io.Identifier)) {
						io.openIntroductionViewVer3(isAnimated);
						break;
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * 關閉IntroductionObject
	 */
	public void closeIntroductionObject(String id, boolean isAnimated){
		if(id.equals("")){
			return;
		}
		for (int i = 0; i < whiteBoardObjectList.size(); i++) {
			if (whiteBoardObjectList.get(i) instanceof IntroductionObject) {
				IntroductionObject io = (IntroductionObject)whiteBoardObjectList.get(i);
				try {
					if (id.equals(io.Identifier)) {
						io.closeIntroductionViewVer3(isAnimated);
						break;
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * 筆記Object
	 */
	public AnnotationObject addAnnotationObject(List<PointF> textpoint){
		final AnnotationObject annotationObject = new jalsanor.hamastars.ebook.WhiteBoardObject.AnnotationObject(
				context);
		annotationObject.setImageSection(this);
		annotationObject.initialFromUserCreate(layoutParams.width, layoutParams.height, textpoint);

		addViewByLayer(annotationObject, annotationObject.attributeDictionary);
		userCreateObjectList.add(annotationObject);
		annotationObject.reScaling(layoutParams.width, layoutParams.height);
		updateGalleryImageByNotes();
		return annotationObject;
	}
	
	/**
	 * 畫筆Object
	 */
	public void addBrushObject(List<PointF> brushpoint){
		// 筆記畫筆物件
		BrushObject brushObject = new BrushObject(context);
		brushObject.initialFromUserCreate(layoutParams.width, layoutParams.height, brushpoint, Main.controller.drawColor);
		addViewByLayer(brushObject, brushObject.attributeDictionary);
		if (GlobalSetting.isEditBook) {// 如果是編輯模式把筆記圖，放在白板層
			whiteBoardObjectList.add(brushObject);
			whiteboardObjectDictionaryArray.add(brushObject.attributeDictionary);
		} else {
			userCreateObjectList.add(brushObject);
			if (GlobalSetting.isDualSyncEnabled) {
				Main.controller.dualSyncController.sendCurrentActionWithDictionary(GlobalSetting.SyncAction.draw, brushObject.attributeDictionary);
			} else {
				this.sendSinglePageNote();
			}
			brushObject.reScaling(layoutParams.width, layoutParams.height);
			updateGalleryImageByNotes();
			if(Config.TinCanRecode && !FliperBookCase.IsGoEzB_BookCase){
				this.upLoadTinCanRecode("Create", "Brush", Main.controller.CurrentSlice, 3);
			}
			
		}
	}

}
