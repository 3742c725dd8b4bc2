package jalsanor.hamastars.ebook.MotherBoard.Section;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.Interface.AnimationObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationGroup;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationSet;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.WhiteBoardObject.WhiteBoardObjectBase;

public class ImageSection extends Section {

	String DEV = "ImageSection";
	public ArrayList<Object> whiteBoardObjectList;
	public List<InteractionObject> interactionObjectList;

	public boolean isPlayingAdditionalFileObject = false;

	public RelativeLayout layoutForRectAdjustmentPoint = null; // 調整方體點用
	public AnimationGroup animationGroup = null;

	private boolean beforeWaterMarkOpenDate = false;
	private ImageView TrialPicture = null;
	private ImageView CenterTrialPicture = null;
	private  TextView centerTextWaterMark = null;
	/** for view layer adjust */
	// 所有的layer會有一個hash(Layer Index為Key，view list為value)
	public HashMap<Integer, ArrayList<View>> whiteboardObjectLayerDic;
	int layerMax;
	int layerIndex;
	public ImageSectionDrawView imageSectionDrawView;
	public List<VideoObjectInterface> VideoObjectListV2;
	public int page;

	// 尋找所有呈現的ConnectorObject
	public boolean isPicInConnector(String PicName) {
		boolean res = false;

		ConnectorObject tmpCo;

		for (int i = 0; i < interactionObjectList.size(); i++) {
			if (interactionObjectList.get(i).getFormatterType().equals("Wellero.AddIns.Whiteboard.ConnectorObjectFormatter")) {
				tmpCo = (ConnectorObject) interactionObjectList.get(i);

				if (PicName.equals(tmpCo.From)) {
					res = true;
					break;
				}

				if (PicName.equals(tmpCo.To)) {
					res = true;
					break;
				}
			}
		}

		return res;
	}


	//確認QuestionObject的拖動範圍是否有碰觸到InteractiveTouchRectangleObject
	public InteractiveTouchRectangleObject isPicIntersectInteractTouchObject(HashMap<String, Object> attributeDictionary) {
		int leftPicQuestion = Integer.parseInt(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString());
		int topPicQuestion = Integer.parseInt(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString());
		int rightPicQuestion = Integer.parseInt(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) + leftPicQuestion;
		int bottomPicQuestion = Integer.parseInt(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) + topPicQuestion;

		Rect rectQ = new Rect(leftPicQuestion, topPicQuestion, rightPicQuestion, bottomPicQuestion);

		for (int i = 0; i < interactionObjectList.size(); i++) {
			if (interactionObjectList.get(i).getFormatterType().equals("Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")) {
				HashMap<String, Object> attributeDictionaryI = ((InteractiveTouchRectangleObject) interactionObjectList.get(i)).attributeDictionary;

				int leftI = Integer.parseInt(attributeDictionaryI.get("BoundaryPoint.Bounds.Location.X").toString());
				int topI = Integer.parseInt(attributeDictionaryI.get("BoundaryPoint.Bounds.Location.Y").toString());
				int rightI = Integer.parseInt(attributeDictionaryI.get("BoundaryPoint.Bounds.Size.Width").toString()) + leftI;
				int bottomI = Integer.parseInt(attributeDictionaryI.get("BoundaryPoint.Bounds.Size.Height").toString()) + topI;

				Rect rectI = new Rect(leftI, topI, rightI, bottomI);

				if (Rect.intersects(rectQ, rectI)) {
					attributeDictionaryI.put("XFileName",attributeDictionary.get("XFileName"));
					return ((InteractiveTouchRectangleObject) interactionObjectList.get(i));
				}
			}
		}

		return null;
	}

	/**
	 * Removes every entry of this exact view instance (identity, not equals) from its layer. The
	 * i-- keeps the next entry from being skipped after a remove.
	 */
	public void removeViewFromLayerDic(Object item, Object WhiteboardObjectProperty) {

		if (!Config.layerIndexEnable) {
			return;
		}

		HashMap<String, Object> _dic = (HashMap<String, Object>) WhiteboardObjectProperty;

		if (_dic.containsKey("LayerIndex") == false) {
			return;
		}

		int layer = Integer.valueOf(_dic.get("LayerIndex").toString());

		ArrayList<View> vector;

		if (whiteboardObjectLayerDic.containsKey(layer)) {

			vector = whiteboardObjectLayerDic.get(layer);

			for (int i = 0; i < vector.size(); i++) {
				if (vector.get(i) == item) {
					vector.remove(i);
					i--;
				}
			}
		}

	}

	/**
	 * With layerIndexEnable and a LayerIndex present, the view is only recorded in the map and not
	 * attached; adjustLayer or updateLayer must attach it later. Otherwise the view is attached at
	 * once, and a missing LayerIndex is written back into the property map.
	 */
	public void addViewByLayer(Object item, Object WhiteboardObjectProperty) {
		if (Config.layerIndexEnable) {
			HashMap<String, Object> _dic = (HashMap<String, Object>) WhiteboardObjectProperty;
			if (_dic.containsKey("LayerIndex")) {
				int layer = Integer.valueOf(_dic.get("LayerIndex").toString());
				if (whiteboardObjectLayerDic.containsKey(layer)) {
					whiteboardObjectLayerDic.get(layer).add((View) item);
				}
				else {
					whiteboardObjectLayerDic.put(layer, new ArrayList<View>());
					whiteboardObjectLayerDic.get(layer).add((View) item);
				}
				if (layer > layerMax) {
					layerMax = layer;
				}
				return;
			}
		}

		addView((View) item);
		HashMap<String, Object> _dic = (HashMap<String, Object>) WhiteboardObjectProperty;
		int layer = 0;
		if (_dic.containsKey("LayerIndex") == false) {

			// Placeholder value; it is replaced below once the highest existing layer is known.
			_dic.put("LayerIndex", getChildCount());
			int maxLayer = -1;
			for (int index = 0; index < getChildCount(); index++) {
				if (getChildAt(index) instanceof WhiteboardObject) {
					try {
						WhiteboardObject view = (WhiteboardObject) getChildAt(index);
						if (maxLayer < view.getLayerIndex()) {
							maxLayer = view.getLayerIndex();
						}
					} catch (Exception ex) {

					}
				}
			}
			// If no child reports a layer, the child count, including the new view, is used.
			// Otherwise the new view goes one above the highest layer found. Example: layers 0..3
			// give 4.
			if (maxLayer == -1) {
				layer = getChildCount();
			} else {
				layer = maxLayer + 1;
			}
			_dic.put("LayerIndex", layer);
		} else {
			layer = Integer.valueOf(_dic.get("LayerIndex").toString());
		}
		if (layer > layerMax) {
			layerMax = layer;
		}
		if (whiteboardObjectLayerDic.containsKey(layer)) {
			whiteboardObjectLayerDic.get(layer).add((View) item);
		} else {
			whiteboardObjectLayerDic.put(layer, new ArrayList<View>());
			whiteboardObjectLayerDic.get(layer).add((View) item);
		}
		if (_dic.get("Identifier") != null) {
			Log.i("LayerIndex", _dic.get("Identifier").toString() + "  index=" + layer);
		}

	}

	// 移到最上層
	public void bringToFront(View targetView) {


		int maxLayer = layerMax;
		LayerAbleChangedObject t = null;
		t = ((LayerAbleChangedObject) targetView);
		if (t.getLayerIndex() < maxLayer) {
			Log.d(DEV, "移到最上層  targetView from " + t.getLayerIndex() + " to " + (maxLayer + 1));
			t.setLayerIndex(maxLayer + 1);
		}

		if (layerMax < maxLayer + 1) {
			layerMax = maxLayer + 1;
		}
		updateLayer();
	}

	// 上移一層
	public void bringForward(View targetView) {


		View t = null;
		// Starting at layerMax keeps the chosen target layer inside the range updateLayer draws.
		int to = layerMax;
		int from = ((LayerAbleChangedObject) targetView).getLayerIndex();
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view != targetView) {
				if (view instanceof LayerAbleChangedObject) {
					if (((LayerAbleChangedObject) view).getLayerIndex() > from
							&& ((LayerAbleChangedObject) view).getLayerIndex() <= to) {
						t = view;
						to = ((LayerAbleChangedObject) view).getLayerIndex();
					}
				}
			}
		}
		if (t != null) {
			Log.d(DEV, "上移一層  targetView from " + from + " to " + to);
			((LayerAbleChangedObject) t).setLayerIndex(from);
			((LayerAbleChangedObject) targetView).setLayerIndex(to);
		}
		updateLayer();
	}

	// 下移一層
	public void bringBackward(View targetView) {

		int from = ((LayerAbleChangedObject) targetView).getLayerIndex();
		View t = null;
		// -1 as a floor so that a view at layer 0 can still be the nearest one below.
		int to = -1;

		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view != targetView) {
				if (view instanceof LayerAbleChangedObject) {
					if (((LayerAbleChangedObject) view).getLayerIndex() < from
							&& ((LayerAbleChangedObject) view).getLayerIndex() > to) {
						t = view;
						to = ((LayerAbleChangedObject) view).getLayerIndex();
					}
				}
			}
		}
		if (t != null) {
			Log.d(DEV, "下移一層  targetView from " + from + " to " + to);
			((LayerAbleChangedObject) t).setLayerIndex(from);
			((LayerAbleChangedObject) targetView).setLayerIndex(to);
		}
		updateLayer();
	}

	// 移到最下層
	public void bringToBack(View targetView) {

		if (((LayerAbleChangedObject) targetView).getLayerIndex() == 0) {
			Log.d(DEV, "已經是最底層");
			return;
		}

		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view != targetView) {
				if (view instanceof LayerAbleChangedObject) {
					((LayerAbleChangedObject) view).setLayerIndex(((LayerAbleChangedObject) view).getLayerIndex() + 1);
				}
			}
		}
		Log.d(DEV, "移到最下層  targetView from " + ((LayerAbleChangedObject) targetView).getLayerIndex() + " to " + 0);
		((LayerAbleChangedObject) targetView).setLayerIndex(0);
		layerMax++;
		updateLayer();
	}

	/**
	 * Rebuilds the layer map from each child's own getLayerIndex(), then re-adds children in
	 * ascending layer order so higher layers draw on top. Children that are not
	 * LayerAbleChangedObject are dropped by removeAllViews and not re-added here. Layers above
	 * layerMax are skipped, so layerMax must be raised before any index is set past it.
	 */
	public void updateLayer() {
		whiteboardObjectLayerDic.clear();
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);

			if (view instanceof LayerAbleChangedObject) {
				LayerAbleChangedObject targetV = (LayerAbleChangedObject) view;

				int layer = targetV.getLayerIndex();
				if (whiteboardObjectLayerDic.containsKey(layer)) {
					whiteboardObjectLayerDic.get(layer).add(view);
				} else {
					whiteboardObjectLayerDic.put(layer, new ArrayList<View>());
					whiteboardObjectLayerDic.get(layer).add(view);
				}
			}

		}

		// Must run after the map is rebuilt: removing first would leave no children to read layer
		// indexes from.
		this.removeAllViews();

		// Inclusive bound: layer layerMax itself must be drawn, so the loop runs to layerMax + 1.
		for (int i = 0; i < layerMax + 1; i++) {
			if (whiteboardObjectLayerDic.containsKey(i)) {
				ArrayList<View> vector = whiteboardObjectLayerDic.get(i);
				for (int j = 0; j < vector.size(); j++) {
					this.addView((View) vector.get(j));
				}
			}
		}

		// The trial picture is re-attached after the layered views so it stays above every layer.
		if (TrialPicture != null) {
			if (TrialPicture.getParent() == null) {
				addView(TrialPicture);
			}
			TrialPicture.bringToFront();
		}

		if (TrialPicture != null) {
			if (Config.enableWatermark == false || beforeWaterMarkOpenDate == true) {
				TrialPicture.setVisibility(View.GONE);
			}
		}

		// 如果畫面上被打開了功能選單，需要將畫筆層移到最上層
		if (Main.controller.maskConfirmLayout != null && Main.controller.maskConfirmLayout.getVisibility() == View.VISIBLE) {
			if (imageSectionDrawView != null) {
				if (imageSectionDrawView.getParent() == null) {
					addView(imageSectionDrawView);
				}
			}

			if (layoutForRectAdjustmentPoint != null) {
				if (layoutForRectAdjustmentPoint.getParent() == null) {
					addView(layoutForRectAdjustmentPoint);
				}
			}
		}

	}

	/**
	 * Unlike adjustLayer, this keeps attached children and reorders them with bringToFront in
	 * layer order. The last one brought forward ends on top. Views not in the map keep their place
	 * below.
	 */
	public void adjustLayerByBringToFront() {

		if (Config.layerIndexEnable) {

			for (int i = 0; i < layerMax + 1; i++) {
				if (whiteboardObjectLayerDic.containsKey(i)) {
					ArrayList<View> vector = whiteboardObjectLayerDic.get(i);
					for (int j = 0; j < vector.size(); j++) {
						if (vector.get(j).getParent() == null) {
							this.addView((View) vector.get(j));
						}
						else {
							vector.get(j).bringToFront();
							vector.get(j).invalidate();
						}
					}
				}
			}
		}

		if (TrialPicture != null) {
			if (TrialPicture.getParent() == null) {
				addView(TrialPicture);
			}
			TrialPicture.bringToFront();
		}

		if (TrialPicture != null) {
			if (Config.enableWatermark == false || beforeWaterMarkOpenDate == true) {
				TrialPicture.setVisibility(View.GONE);
			}
		}

		if (CenterTrialPicture != null) {
			if (CenterTrialPicture.getParent() == null) {
				addView(CenterTrialPicture);
			}
			CenterTrialPicture.bringToFront();
		}

		if (CenterTrialPicture != null) {
			if (Config.getEnableCenterWatermark() == false) {
				CenterTrialPicture.setVisibility(View.GONE);
			}
		}

		if (centerTextWaterMark != null) {
			if (centerTextWaterMark.getParent() == null) {
				addView(centerTextWaterMark);
			}
			centerTextWaterMark.bringToFront();
		}

	}

	public void loadAllFinish() {
		sendFinishHandlerMsg();
	}

	/**
	 * Full rebuild from the layer map in ascending order. ConnectorObjects are held back and added
	 * after all layers, so they sit above every other layered view. The watermarks are added last
	 * so they cover everything.
	 */
	public void adjustLayer() {

		if (Config.layerIndexEnable) {

			this.removeAllViews();

			ArrayList<View> tmp = new ArrayList<View>();

			for (int i = 0; i < layerMax + 1; i++) {
				if (whiteboardObjectLayerDic.containsKey(i)) {
					ArrayList<View> vector = whiteboardObjectLayerDic.get(i);
					for (int j = 0; j < vector.size(); j++) {
						if (vector.get(j) instanceof ConnectorObject) {
							tmp.add((vector.get(j)));
						} else {
							this.addView((View) vector.get(j));
						}
					}
				}
			}
			// ConnectorObject 放在最上層
			for (View v : tmp) {
				this.addView(v);
			}

		}

		if (TrialPicture != null) {
			if (TrialPicture.getParent() == null) {
				addView(TrialPicture);
			}
			TrialPicture.bringToFront();
		}

		if (TrialPicture != null) {
			if (Config.enableWatermark == false || beforeWaterMarkOpenDate == true) {
				TrialPicture.setVisibility(View.GONE);
			}
		}

		if (CenterTrialPicture != null) {
			if (CenterTrialPicture.getParent() == null) {
				addView(CenterTrialPicture);
			}
			CenterTrialPicture.bringToFront();
		}

		if (CenterTrialPicture != null) {
			if (Config.getEnableCenterWatermark() == false) {
				CenterTrialPicture.setVisibility(View.GONE);
			}
		}

		if (centerTextWaterMark != null) {
			if (centerTextWaterMark.getParent() == null) {
				addView(centerTextWaterMark);
			}
			centerTextWaterMark.bringToFront();
		}

	}

	@Override
	public void autoPlayMedia() {
		if (VideoObjectListV2 != null) {
			for (VideoObjectInterface ele : VideoObjectListV2) {
				ele.AutoPlay();
			}
		}

	}

	/**
	 * Same as autoPlayMedia: every video object in the list gets AutoPlay.
	 */
	@Override
	public void autoPlayMovie() {
		if (VideoObjectListV2 != null) {
			for (VideoObjectInterface ele : VideoObjectListV2) {
				ele.AutoPlay();
			}
		}
	}

	/**
	 * Resets through the animation group when there is one; otherwise each whiteboard object
	 * resets its own animation.
	 */
	public void resetAnimation() {
		if (Config.enableAnimation == false) {
			return;
		}

		if (animationGroup != null) {
			animationGroup.reset();
		} else {
			for (int i = 0; i < this.whiteBoardObjectList.size(); i++) {
				if (this.whiteBoardObjectList.get(i) instanceof WhiteBoardObjectBase) {
					((WhiteBoardObjectBase) this.whiteBoardObjectList.get(i)).resetAnimation();
				}
			}
		}
	}

	/**
	 * Exceptions from a single child are swallowed so that one failing view does not stop the
	 * others.
	 */
	public void deviceShakeBegan() {
		for (int i = 0; i < getChildCount(); i++) {
			try {
				View targetViewTemp = getChildAt(i);
				if (targetViewTemp instanceof AnimationObject) {
					((AnimationObject) targetViewTemp).startAnimation("Shake");
				}
			} catch (Exception ex) {

			}
		}
	}

	public void playBlowAnimation() {
		for (int i = 0; i < getChildCount(); i++) {
			try {
				View targetViewTemp = getChildAt(i);
				if (targetViewTemp instanceof AnimationObject) {
					((AnimationObject) targetViewTemp).startAnimation("Blow");
				}
			} catch (Exception ex) {

			}
		}
	}

	public void playAnimation() {
		if (Config.enableAnimation == false) {
			return;
		}

		Log.i(DEV, page + " playAnimation");

		for (int i = 0; i < getChildCount(); i++) {
			try {
				View targetViewTemp = getChildAt(i);
				if (targetViewTemp instanceof AnimationObject) {
					((AnimationObject) targetViewTemp).startAnimation("Play");
				}
			} catch (Exception ex) {

			}
		}

	}

	public void skipAnimationSet(String animationSetName) {

		if (Config.enableAnimation == false) {
			return;
		}

		if (animationGroup != null) {

			if (animationGroup.animationSetArray == null) {
				return;
			}

			for (int i = 0; i < animationGroup.animationSetArray.size(); i++) {

				AnimationSet currentSet = animationGroup.animationSetArray.get(i);

				if (currentSet.getIdentifier().equals(animationSetName)) {
					playAnimationWithAnimationSet(currentSet, true, null);

					// Sets with sequence -1 are outside the ordered sequence and do not advance
					// the counter.
					if (currentSet.getSequence() != -1) {
						animationGroup._animationPlayedSequence++;
					}

					break;
				}

			}
		}
	}

	/**
	 * Closes any open file objects first, then opens the file after startAt, or the first file
	 * when startAt is empty. If startAt is the last name, nothing opens. Only the object whose
	 * Identifier matches that name is opened, and it receives the whole list for sequence play.
	 */
	public void playAdditionalFileObject(ArrayList<String> fileNames, String startAt) {
		this.closeAdditionalFileObject();
		this.isPlayingAdditionalFileObject = true;
		if (this.whiteBoardObjectList != null) {
			if (this.isPlayingAdditionalFileObject == false) {
				return;
			}
		} else {
			this.isPlayingAdditionalFileObject = false;
			return;
		}

		int startIndex = 0;

		// If startAt appears more than once, the last match wins.
		if (startAt.isEmpty() == false) {
			for (int k = 0; k < fileNames.size(); k++) {
				if (fileNames.get(k).equals(startAt)) {
					if (k == fileNames.size() - 1) {
						// 已經是最後一個了
						return;
					}
					startIndex = k + 1;
				}
			}
		}

		for (int j = 0; j < this.whiteBoardObjectList.size(); j++) {
			Object tempObject = this.whiteBoardObjectList.get(j);
			if (tempObject instanceof AdditionalFileObject) {
				if (this.isPlayingAdditionalFileObject == false) {
					return;
				}
				AdditionalFileObject additionalFileObject = (AdditionalFileObject) tempObject;
				if (additionalFileObject.Identifier.equals(fileNames.get(startIndex))) {
					if (this.isPlayingAdditionalFileObject == false) {
						return;
					}
					additionalFileObject.isShowPlayingState = true;
					additionalFileObject.openAdditionalFileBySequensePlay(false, fileNames);
					break;
				} else {
					if (this.isPlayingAdditionalFileObject == false) {
						return;
					}
				}
			} else {
				if (this.isPlayingAdditionalFileObject == false) {
					return;
				}
			}
		}

	}

	public void closeAdditionalFileObject() {
		if (this.whiteBoardObjectList != null) {
			for (int j = 0; j < this.whiteBoardObjectList.size(); j++) {
				Object tempObject = this.whiteBoardObjectList.get(j);
				if (tempObject instanceof AdditionalFileObject) {
					AdditionalFileObject additionalFileObject = (AdditionalFileObject) tempObject;
					if(additionalFileObject.isOpening) {
						additionalFileObject.closeAdditionalFile(false);
					}	
				}
			}
		}

	}

	// 查詢指定的動畫組合(animationSet)是否正在播放
	public boolean isAnimationPlaying(String animationSetName) {
		if (animationGroup.animationSetArray == null) {
			return false;
		}

		for (int i = 0; i < animationGroup.animationSetArray.size(); i++) {
			AnimationSet currentSet = animationGroup.animationSetArray.get(i);
			if (currentSet.getIdentifier().equals(animationSetName)) {

				return currentSet.isPlaying;

			}
		}

		return false;

	}

	public void playAnimationSet(String animationSetName) {

		if (Config.enableAnimation == false) {
			return;
		}

		if (animationGroup != null) {

			if (animationGroup.animationSetArray == null) {
				return;
			}

			Log.i(DEV, page + " animationGroup.animationSetArray size = " + animationGroup.animationSetArray.size());

			for (int i = 0; i < animationGroup.animationSetArray.size(); i++) {

				AnimationSet currentSet = animationGroup.animationSetArray.get(i);

				Log.d(DEV, "Set Identifier=" + currentSet.getIdentifier());
				// A set already playing is not restarted.
				if (currentSet.getIdentifier().equals(animationSetName) && currentSet.isPlaying == false) {
					currentSet.isPlaying = true;

					// 先略過序列在此動畫組合之前的動畫
					for (int k = 0; k < currentSet.getSequence(); k++) {
						Log.d("1118", "sequence=" + k);

						for (int j = 0; j < animationGroup.animationSetArray.size(); j++) {
							AnimationSet skipSet = animationGroup.animationSetArray.get(j);
							if (skipSet.getSequence() == k) {
								Log.d("1118",
										"skip=" + skipSet.getSequence() + "  " + skipSet.getIdentifier());
								playAnimationWithAnimationSet(skipSet, true, null);
								break;
							}
						}
					}

					playAnimationWithAnimationSet(currentSet, false, null);

					// Marks the played sequence as the one after this set. A set with sequence -1
					// leaves it at -1.
					animationGroup._animationPlayedSequence = currentSet.getSequence();

					if (currentSet.getSequence() != -1) {
						animationGroup._animationPlayedSequence++;
					}

					break;
				}

			}
		}

	}

}
