package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * 附加檔案物件 ("AdditionalFileObjectFormatter"): a hotspot that opens the attached file
 * PathFileName. Audio plays in the app through the controller's additional-music player (with a
 * MediaPlayerView bar); any other file is handed to another app through the click function
 * AdditionalFileOpenByOutterAPP, which reads the file name from the view tag. The extra tap areas of
 * its RectList become EmptyObjects (childrenList). While open, the object (and its tap areas) is
 * tinted with BackColor when PlayingStateShow is set.
 */
public class AdditionalFileObject extends RectangleObject implements ReleaseAbleObject, UserCreateObject {
	final String DEV = "AdditionalFileObject";
	private static final String[] AUDIO_EXTENSIONS = {"mp3", "wav", "m4a", "aac", "ogg", "mid", "midi", "amr", "wma"};

	public int page;
	public String Identifier = "";
	/**附加檔案名稱 (PathFileName)*/
	public String filePath;
	public String parentParams = "";
	public boolean isOpening = false;
	public boolean isShowPlayingState = false;
	public List<EmptyObject> childrenList;
	public ImageSection imageSection;

	private ImageSection thisRelativeLayout;
	private ViewGroup parentView;
	private List<VideoObjectInterface> VideoObjectListV2;
	private MediaPlayerView mediaPlayerView;
	private int playingColor = Color.TRANSPARENT;
	private int backColor = Color.TRANSPARENT;
	private Bitmap backgroundBitmap;
	private boolean shouldDelete = false;
	private AdditionalFileObject additionalFileObject;

	public AdditionalFileObject(Context context) {
		super(context);
		additionalFileObject = this;
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performOnClick();
			}
		});
	}

	public void setThisRelativeLayout(ImageSection imageSection) {
		thisRelativeLayout = imageSection;
	}

	public void setImageSection(ImageSection imageSection) {
		this.imageSection = imageSection;
	}

	public void setParentView(ViewGroup parentView) {
		this.parentView = parentView;
	}

	public void setVideoObjectListV2(List<VideoObjectInterface> videoObjectListV2) {
		VideoObjectListV2 = videoObjectListV2;
	}

	public void setMediaPlayerView(MediaPlayerView mediaPlayerView) {
		this.mediaPlayerView = mediaPlayerView;
	}

	public boolean getIsShowPlayingState() {
		return isShowPlayingState;
	}

	@Override
	public void parseXml() {
		super.parseXml();
		if (attributeDictionary.containsKey("Identifier")) {
			Identifier = attributeDictionary.get("Identifier").toString();
		}
		if (attributeDictionary.containsKey("PathFileName")) {
			filePath = attributeDictionary.get("PathFileName").toString();
			setTag(filePath);
		}
		if (attributeDictionary.containsKey("PlayingStateShow")) {
			isShowPlayingState = attributeDictionary.get("PlayingStateShow").toString().equals("1");
		}
		if (attributeDictionary.containsKey("BackColor")) {
			try {
				backColor = Integer.parseInt(attributeDictionary.get("BackColor").toString());
			} catch (NumberFormatException e) {
				DebugMessage.errorLog(DEV, "parseXml", "BackColor " + e.toString());
			}
		}
	}

	/**
	 * 載入背景圖 (BackgroundXFileName) and builds the extra tap areas listed in RectList.
	 */
	public void AdditionalFileInitial() {
		if (attributeDictionary.containsKey("BackgroundXFileName")) {
			String backgroundName = attributeDictionary.get("BackgroundXFileName").toString();
			if (!backgroundName.equals("")) {
				try {
					backgroundBitmap = Main.loader.LoadImage(backgroundName);
				} catch (Exception e) {
					DebugMessage.errorLog(DEV, "AdditionalFileInitial", "LoadImage " + e.toString());
				}
				if (backgroundBitmap != null) {
					setBackground(new BitmapDrawable(null, backgroundBitmap));
				}
			}
		}
		childrenList = new ArrayList<EmptyObject>();
		Object rects = attributeDictionary.get("RectList");
		if (rects instanceof List) {
			for (Object rect : (List<?>) rects) {
				if (!(rect instanceof HashMap)) {
					continue;
				}
				HashMap<String, Object> dict = (HashMap<String, Object>) rect;
				String[][] bounds = {{"X", "BoundaryPoint.Bounds.Location.X"}, {"Y", "BoundaryPoint.Bounds.Location.Y"},
						{"Width", "BoundaryPoint.Bounds.Size.Width"}, {"Height", "BoundaryPoint.Bounds.Size.Height"}};
				for (String[] bound : bounds) {
					if (!dict.containsKey(bound[1]) && dict.containsKey(bound[0])) {
						dict.put(bound[1], dict.get(bound[0]));
					}
				}
				// The tap areas share the design size and the colours of this object unless they
				// carry their own.
				for (String key : new String[] {"InitialTargetSize.Width", "InitialTargetSize.Height", "Brush", "LayerIndex"}) {
					if (!dict.containsKey(key) && attributeDictionary.containsKey(key)) {
						dict.put(key, attributeDictionary.get(key));
					}
				}
				if (!dict.containsKey("Brush")) {
					dict.put("Brush", String.valueOf(backColor));
				}
				dict.put("ParentID", Identifier);
				try {
					EmptyObject emptyObject = new EmptyObject(getContext());
					emptyObject.setAttributeDictionary(dict);
					emptyObject.imageSection = thisRelativeLayout != null ? thisRelativeLayout : imageSection;
					emptyObject.parentObject = this;
					emptyObject.initial(parentWidth, parentHeight);
					childrenList.add(emptyObject);
					if (emptyObject.imageSection != null) {
						emptyObject.imageSection.addView(emptyObject);
					}
				} catch (Exception e) {
					DebugMessage.errorLog(DEV, "AdditionalFileInitial", "RectList " + e.toString());
				}
			}
		}
	}

	/** No outline of its own: the hotspot shows its background picture and the playing tint. */
	@Override
	protected void selfDraw(Canvas canvas) {
		if (playingColor != Color.TRANSPARENT && layoutParams != null) {
			Paint tint = new Paint();
			tint.setColor(playingColor);
			// Half transparent, so the picture under the tint stays visible.
			tint.setAlpha(128);
			canvas.drawRect(0, 0, layoutParams.width, layoutParams.height, tint);
		}
	}

	/**
	 * 顯示/清除播放中的顏色
	 */
	public void changeBackgroudColor(int color, boolean isInvalidate) {
		playingColor = color;
		if (isInvalidate) {
			postInvalidate();
		}
	}

	/**
	 * Tap: opens the file, or closes it when it is already open.
	 */
	public void performOnClick() {
		if (isOpening) {
			closeAdditionalFile(false);
		} else {
			openAdditionalFile(false);
		}
	}

	private boolean isAudioFile() {
		if (filePath == null || !filePath.contains(".")) {
			return false;
		}
		String ext = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();
		for (String audio : AUDIO_EXTENSIONS) {
			if (audio.equals(ext)) {
				return true;
			}
		}
		return false;
	}

	public void openAdditionalFile(boolean synced) {
		openAdditionalFileBySequensePlay(synced, null);
	}

	/**
	 * Opens the file; with a sequence (the identifiers of the page's play list) the next object of
	 * the list is opened when this audio finishes.
	 */
	public void openAdditionalFileBySequensePlay(boolean synced, final ArrayList<String> fileNames) {
		if (filePath == null || filePath.equals("")) {
			return;
		}
		if (!synced) {
			sendBookSyncMessage("OPEN");
		}
		if (isAudioFile()) {
			// Only one attached audio plays at a time.
			if (Main.controller.additionMusicController.additionalMusicObject != null
					&& Main.controller.additionMusicController.additionalMusicObject != this) {
				Main.controller.additionMusicController.stopAdditionalMusic();
			}
			if (VideoObjectListV2 != null) {
				for (VideoObjectInterface video : VideoObjectListV2) {
					try {
						video.stopVideo();
					} catch (Exception e) {
					}
				}
			}
			Main.controller.additionMusicController.loadSound(filePath);
			isOpening = true;
			showPlayingState();
			Main.controller.additionMusicController.playSound(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					closeAdditionalFile(true);
					ImageSection section = imageSection != null ? imageSection : thisRelativeLayout;
					if (fileNames != null && section != null && section.isPlayingAdditionalFileObject) {
						section.playAdditionalFileObject(fileNames, Identifier);
					}
				}
			}, this);
		} else {
			isOpening = false;
			setTag(filePath);
			try {
				Main.controller.clickFunction.AdditionalFileOpenByOutterAPP.onClick(this);
			} catch (Exception e) {
				Log.e(DEV, "open " + filePath + " " + e.toString());
			}
		}
	}

	public void closeAdditionalFile(boolean synced) {
		if (!synced) {
			sendBookSyncMessage("CLOSE");
		}
		if (isAudioFile() && Main.controller.additionMusicController.additionalMusicObject == this) {
			Main.controller.additionMusicController.stopAdditionalMusic();
			Main.controller.additionMusicController.stopSound();
		}
		isOpening = false;
		hidePlayingState();
	}

	private void showPlayingState() {
		if (isShowPlayingState) {
			changeBackgroudColor(backColor, true);
			if (childrenList != null) {
				for (EmptyObject emptyObject : childrenList) {
					emptyObject.showBgColor();
				}
			}
		}
	}

	private void hidePlayingState() {
		changeBackgroudColor(Color.TRANSPARENT, true);
		if (childrenList != null) {
			for (EmptyObject emptyObject : childrenList) {
				emptyObject.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	public void sendBookSyncMessage(String msg) {
		if (Config.screenSynchronousEnable
				&& (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender
				|| GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)) {
			Main.controller.sendBookSyncMessage(page + "," + Identifier + "," + msg);
		}
	}

	@Override
	public void release() {
		if (isOpening) {
			closeAdditionalFile(true);
		}
		if (childrenList != null) {
			for (EmptyObject emptyObject : childrenList) {
				if (emptyObject.getParent() != null) {
					((ViewGroup) emptyObject.getParent()).removeView(emptyObject);
				}
			}
			childrenList.clear();
		}
		setBackground(null);
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
		}
		backgroundBitmap = null;
	}

	@Override
	public String getIdentifier() {
		return Identifier;
	}

	@Override
	public String getXFileName() {
		return filePath;
	}

	@Override
	public void setXFileName(String xFileName) {
		filePath = xFileName;
		attributeDictionary.put("PathFileName", xFileName);
		setTag(xFileName);
	}

	@Override
	public HashMap<String, Object> getAttribute() {
		return attributeDictionary;
	}

	@Override
	public void erase() {
		release();
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	@Override
	public void hitTest(Rect rect) {
		if (layoutParams == null) {
			return;
		}
		Rect thisRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin,
				layoutParams.leftMargin + layoutParams.width, layoutParams.topMargin + layoutParams.height);
		if (Rect.intersects(thisRect, rect)) {
			shouldDelete = true;
		}
	}

	@Override
	public boolean deleteAsk() {
		return shouldDelete;
	}

	@Override
	public void cancleDelete() {
		shouldDelete = false;
	}

	@Override
	public boolean shouldDelete() {
		return shouldDelete;
	}

	@Override
	public void setShouldDelete(boolean del) {
		shouldDelete = del;
	}
}
