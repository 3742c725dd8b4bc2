/*
 * Shows a recorded audio memo as a draggable icon on a whiteboard page and plays its recording
 * through the shared media controller when tapped. The caller sets the attribute map and then
 * calls intital, which runs parseXml to store the bounds as fractions of the initial target size
 * and place the icon in parent pixels. Dragging moves the margins and updates those fractions, so
 * reScaling keeps the moved position. thisRect mirrors the pixel bounds for eraser hit tests.
 * getAttribute writes the current pixel bounds and parent size back into the same map.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class AudioMemoObject extends RelativeLayout implements
		UserCreateObject, ScaleAbleObject, ReleaseAbleObject, LayerAbleChangedObject, WhiteboardObject {
	protected HashMap<String, Object> attributeDictionary,userCreateObjectAttributeDictionary;
	/**
	 * The icon's bounds in parent pixels, used only for eraser intersection. It is refreshed in
	 * parseXml, in reScaling and when a drag ends, not on each move.
	 */
	Rect thisRect;
	public RelativeLayout.LayoutParams layoutParams;
	public int parentWidth = 0;
	public int parentHeight = 0;
	final String DEV = "MediaPlayObject";
	public ImageSection imageSection;
	Context context;
	AudioMemoObject thisView;
	/**
	 * Position and size as fractions of the parent size, so reScaling can place the icon on any
	 * page size.
	 */
	private double scaleX, scaleY, scaleW, scaleH;
	private boolean shouldDelete;
	private String XFileName;
	String Identifier;

	public AudioMemoObject(Context context) {
		super(context);
		
		this.context = context;
		// The listener is attached in the constructor, so dragging and tapping work before any
		// parsing. Its handlers still need attributeDictionary and layoutParams to be set.
		thisView = this;
		/** 給予監聽 */
		this.setOnTouchListener(new MoveListener());
	}

	public void setUserCreateObjectDictionaryArray(
			HashMap<String, Object> attributeDictionary) {
		userCreateObjectAttributeDictionary = attributeDictionary;

	}
	@Override
	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
		this.attributeDictionary = attributeDictionary;
	}
	/**
	 * Stores the parent size first, because parseXml multiplies the fractions by it.
	 */
	public void intital(int parentWidth,int parentHeight)
	{
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		parseXml();
	}

	public void parseXml() {
		
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		scaleX = Double.parseDouble(attributeDictionary
				.get("BoundaryPoint.Bounds.Location.X").toString())
				/ Double.parseDouble(attributeDictionary.get(
						"InitialTargetSize.Width").toString());
		scaleY = Double.parseDouble(attributeDictionary
				.get("BoundaryPoint.Bounds.Location.Y").toString())
				/ Double.parseDouble(attributeDictionary.get(
						"InitialTargetSize.Height").toString());
		scaleW = Double.parseDouble(attributeDictionary.get(
				"BoundaryPoint.Bounds.Size.Width").toString())
				/ Double.parseDouble(attributeDictionary.get(
						"InitialTargetSize.Width").toString());
		scaleH = Double.parseDouble(attributeDictionary.get(
				"BoundaryPoint.Bounds.Size.Height").toString())
				/ Double.parseDouble(attributeDictionary.get(
						"InitialTargetSize.Height").toString());

		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);

		XFileName = attributeDictionary.get("XFileName").toString();
		// XFileName names the memo's recording for playback and deletion. Identifier is cached
		// here and returned by getIdentifier.
		Identifier = attributeDictionary.get("Identifier").toString();
		thisRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin,
				layoutParams.leftMargin + layoutParams.width,
				layoutParams.topMargin + layoutParams.height);
		// The icon image is chosen by the toolbar button version, so each button set uses its own
		// recording icon folder.
		this.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap(
				"objectIcon" + File.separator + "type"
						+ Integer.toString(GlobalSetting.toolBarButtonVersion)
						+ File.separator + "recording.png")));
		this.setLayoutParams(layoutParams);

	}

	// 依新的父視圖尺寸重新定位
	@Override
	public void reScaling(int width, int height) {
		// The new parent size is stored as well, so later drag bounds and getAttribute use the
		// current page size.
		layoutParams.leftMargin = (int) (width * scaleX);
		layoutParams.topMargin = (int) (height * scaleY);
		layoutParams.width = (int) (width * scaleW);
		layoutParams.height = (int) (height * scaleH);
		parentWidth = width;
		parentHeight = height;

		thisRect.left = layoutParams.leftMargin;
		thisRect.top = layoutParams.topMargin;
		thisRect.right = layoutParams.leftMargin + layoutParams.width;
		thisRect.bottom = layoutParams.topMargin + layoutParams.height;
	}

	public void deleteSourceFile() {
		File tempFile;
		// The loader resolves the memo name to a file path. The file is deleted only if it exists,
		// and a missing file is passed over without logging.
		String fileNameWithType = Main.loader.LoadMedia(XFileName);
		DebugMessage.informationLog(DEV, "deleteSourceFile",
				"deleteSourceFile filePath=" + fileNameWithType);
		tempFile = new File(fileNameWithType);
		if (tempFile.exists()) {
			if (tempFile.delete())
				DebugMessage.informationLog(DEV, "deleteSourceFile",
						"delete success");
		}
	}

	@Override
	public HashMap<String, Object> getAttribute() {
		// The pixel bounds are written back together with the current parent size as the initial
		// target size, so parsing this map again gives the same fractions. For example, a left
		// margin of 300 on a 1200 parent gives 0.25. The returned map is the object's own map,
		// changed in place.
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X",
				layoutParams.leftMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y",
				layoutParams.topMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width",
				layoutParams.width);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height",
				layoutParams.height);
		attributeDictionary.put("InitialTargetSize.Width", parentWidth);
		attributeDictionary.put("InitialTargetSize.Height", parentHeight);

		return attributeDictionary;
	}

	/**
	 * Handles drag moves itself and passes every event to a gesture detector, which supplies the
	 * tap that plays the memo.
	 */
	class MoveListener implements OnTouchListener, GestureDetector.OnGestureListener {
		float lastX, lastY;
		GestureDetector gestureDetector = new GestureDetector(this);
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}
		/** 事件開始與結束 */
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {

			/** 終點狀態 */
			case MotionEvent.ACTION_UP:
				DebugMessage.informationLog(DEV, "MoveListener.onTouch",
						"ACTION_UP");
				// Page scrolling, turned off when the touch went down, is turned back on here. The
				// hit rectangle then catches up to the final drag position, and the page note is
				// sent only if an image section has been set.
				Main.ScrollView.setScrollEnable(true);
				
				thisRect.left = layoutParams.leftMargin;
				thisRect.top = layoutParams.topMargin;
				thisRect.right = layoutParams.leftMargin + layoutParams.width;
				thisRect.bottom = layoutParams.topMargin + layoutParams.height;
				thisView.requestLayout();
				if (imageSection != null)
					imageSection.sendSinglePageNote();
				break;

			/** 移動狀態 */
			case MotionEvent.ACTION_MOVE:
				// A memo added in edit mode with the flag "1" can be moved only while the book is
				// being edited. Any other memo can always be moved.
				if (!attributeDictionary.containsKey("isAddedFromEditMode")
						|| GlobalSetting.isEditBook
						|| !attributeDictionary.get(
								"isAddedFromEditMode").equals("1")) {
						DebugMessage.informationLog(DEV,
								"MoveListener.onTouch", "ACTION_MOVE");
						int xPOffset = (int) (event.getRawX() - lastX);
						int yPOffset = (int) (event.getRawY() - lastY);
						
						/** If the object will out of page border, do nothing */
						if (outOfParentBound(layoutParams.leftMargin
								+ xPOffset, layoutParams.topMargin
								+ yPOffset)) {
							return gestureDetector.onTouchEvent(event);
						}
						
						lastX = event.getRawX();
						lastY = event.getRawY();
						layoutParams.leftMargin += xPOffset;
						layoutParams.topMargin += yPOffset;
	
						// The fractions are recomputed from the new margins so a later reScaling
						// keeps the dragged position.
						scaleX = layoutParams.leftMargin / (double) parentWidth;
						scaleY = layoutParams.topMargin / (double) parentHeight;
						
						thisView.requestLayout();
				}
				break;
			case MotionEvent.ACTION_DOWN:
				// Scrolling is turned off for the whole touch so the drag moves the icon, not the
				// page. The start point is recorded so the first move has a base to measure from.
				Main.ScrollView.setScrollEnable(false);
				lastX = event.getRawX();
				lastY = event.getRawY();
				break;
			}
			return gestureDetector.onTouchEvent(event);
		}
		


		/**
		 * Returning true lets the detector keep tracking the touch, which onSingleTapUp needs to
		 * fire.
		 */
		public boolean onDown(MotionEvent arg0) {
			return true;
		}

		public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			return false;
		}

		public void onLongPress(MotionEvent arg0) {

		}

		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			return true;
		}

		public void onShowPress(MotionEvent arg0) {

		}
		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			DebugMessage.informationLog(DEV,
					"MoveListener.onSingleTapUp", "current play="
							+ Main.controller.mediaPlayController
									.currentFileName() + "  click play="
							+ XFileName);
			
			// A tap works as a toggle. If the player is busy it is stopped and reset, and playback
			// starts again only when the busy file is a different memo. Tapping the memo that is
			// playing therefore just stops it, and tapping while idle plays this memo.
			String currentPlayFileName = Main.controller.mediaPlayController
					.currentFileName();
			
			if (Main.controller.mediaPlayController.SoundPlayer
					.isPlaying()) {
				Main.controller.mediaPlayController.SoundPlayer.stop();
				Main.controller.mediaPlayController.SoundPlayer
						.reset();
				if (!currentPlayFileName.equals(XFileName)) {
					
					Main.controller.mediaPlayController
							.loadSound(XFileName);
					Main.controller.mediaPlayController.playSound(false);
				}
				
			} else {
				
				Main.controller.mediaPlayController.loadSound(XFileName);
				Main.controller.mediaPlayController.playSound(false);
			}
			return false;
		}
		/**
		 * If the object will out of PageView bounds, then do nothing. Calculate
		 * the horizontal/vertical bound of the parent view
		 * 
		 * @param leftMargin
		 *            the new left margin after the user's move
		 * @param topMargin
		 *            the new top margin after the user's move
		 * 
		 * @return if leftMargin and topMargin will out of horizontal, vertical
		 *         bounds
		 */
		private boolean outOfParentBound(float leftMargin, float topMargin) {
			// All four edges must stay within the parent. A left margin of 0 is allowed, and a
			// right edge exactly at parentWidth is allowed too.
			return leftMargin < 0 || leftMargin + layoutParams.width > parentWidth
					|| topMargin < 0 || topMargin + layoutParams.height > parentHeight;
		}

	}

	@Override
	public void release() {
		try {
			// The shared player is stopped and reset only if it is playing; an idle player is left
			// untouched.
			if (Main.controller.mediaPlayController.SoundPlayer
					.isPlaying()) {
				Main.controller.mediaPlayController.SoundPlayer.stop();
				Main.controller.mediaPlayController.SoundPlayer
						.reset();
			}
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "release",
					"Exception = " + e.toString());
		}
	}

	@Override
	public boolean shouldDelete() {
		return shouldDelete;
	}

	@Override
	public void setShouldDelete(boolean shouldDelete) {
		this.shouldDelete = shouldDelete;
	}

	@Override
	public void cancleDelete() {
		shouldDelete = false;
		clearAnimation();

	}

	@Override
	public void hitTest(Rect eraser) {
		// Memos added in edit mode are ignored by the eraser outside edit mode, and their
		// shouldDelete stays as it was.
		if (attributeDictionary.containsKey("isAddedFromEditMode")) {
			if (!GlobalSetting.isEditBook
					&& attributeDictionary.get("isAddedFromEditMode")
							.equals("1"))
				return;
		}
		shouldDelete = Rect.intersects(eraser, thisRect);
		if (shouldDelete) {
			// A zero-length fade from 0.7 to 0.7 that keeps its end state marks the icon as
			// selected for deletion by dimming it to 70%. cancleDelete or a later miss clears it.
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 0.7f);
			alphaAnimation.setDuration(0);// set duration for animation
			alphaAnimation.setFillAfter(true);
			startAnimation(alphaAnimation);

		} else
			this.clearAnimation();
	}

	@Override
	public void erase() {
		// Like release, this stops whatever the shared player is playing, even if it is not this
		// memo. It then removes the icon image.
		try {
			if (Main.controller.mediaPlayController.SoundPlayer
					.isPlaying()) {
				Main.controller.mediaPlayController.SoundPlayer.stop();
				Main.controller.mediaPlayController.SoundPlayer
						.reset();
			}
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "erase",
					"Exception = " + e.toString());
		}
		this.setBackgroundDrawable(null);

	}

	@Override
	public boolean deleteAsk() {
		return true;
	}

	@Override
	public String getIdentifier() {
		return Identifier;
	}

	@Override
	public int getLayerIndex() {
		// There is no default here, so the map must contain LayerIndex.
		return Integer.valueOf(attributeDictionary.get("LayerIndex").toString());
	}

	@Override
	public void setLayerIndex(int index) {
		attributeDictionary.put("LayerIndex", index);
	}

	@Override
	public String getXFileName() {
		return XFileName;
	}

	@Override
	public void setXFileName(String fileName) {
		XFileName = fileName;
	}

}
