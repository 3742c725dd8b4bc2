package jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.InitialLayoutView;
import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSectionDrawView;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.view.VideoEditConfirmLayout;

public class VideoObjectV3 extends RelativeLayout implements LayerAbleChangedObject,
        UserCreateObject, GestureDetector.OnGestureListener, VideoObjectInterface,
		ScaleAbleObject, ReleaseAbleObject, SyncAbleObject,
        MediaPlayer.OnPreparedListener, WhiteboardObject {
	/**
	 * Set from the Identifier attribute in parseXml(); every sync message is built as page, this
	 * identifier and a command, separated by commas.
	 */
	public String identifier;
	/**
	 * Holds every per-object setting; it must be set through setAttributeDictionary before either
	 * parseXml overload, onTouchEvent or hitTest runs, because they read it directly, and
	 * getAttribute writes the current bounds back into this same map.
	 */
	public HashMap<String, Object> attributeDictionary;
	/**
	 * Self reference used inside the anonymous listeners and the handler, where this refers to the
	 * listener object instead of the video element.
	 */
	VideoObjectV3 videoObjectV3;
	/**
	 * Created by the VideoScrollBar constructor, so it exists only when a scroll bar was built;
	 * videoDoubleClick and startSync set its image under the new controller.
	 */
	ImageButton btnFullScreen;
	/**
	 * Null before initialVideoView runs and again after release or removeVideoView; most methods
	 * check for null, and startVideo rebuilds it on demand.
	 */
	public ScaleVideoView videoView;
	ImageButton btnPause;
    /**
     * Built in initialVideoView only when the video controller is enabled and the slider bar
     * option is on; reused across rebuilds and nulled by release.
     */
    public VideoScrollBar scrollBar;
	private Context activity;
	/**
	 * Assigned by the owner; buildEditRect and onTouchEvent dereference it, so it has to be set
	 * before the object receives touches.
	 */
	public ImageSection imageSection;
	/**
	 * Supplied through the six-argument parseXml; hidden on close, on fade-out completion and on
	 * entering fullscreen, and shown again by origin().
	 */
	RelativeLayout backgroundLayout;

	public ImageView videoCloseBtn, centerButton;
	private RelativeLayout.LayoutParams videoCloseBtnParams,
			centerButtonParams;
	private RelativeLayout.LayoutParams originParams;
	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * Captured in fullScreenLevelOne from getParent() just before this view is removed, so
	 * origin() can put it back into the same container.
	 */
	private ViewGroup originParent;
	/**
	 * Either origin or fullScreenLevelOne; videoDoubleClick toggles between them and the close
	 * button acts only in origin.
	 */
	private GlobalSetting.VideoFullScreenMode videoFullScreenMode;
	public Uri uri;
	public String videopath;
	private RelativeLayout.LayoutParams topImageParams;
	/**
	 * Position and size as fractions of the parent; reScaling and both parseXml overloads compute
	 * pixels as fraction times parentWidth or parentHeight, so these values are what survives a
	 * parent resize.
	 */
	private double scaleX = 0.5, scaleY = 0.5, scaleW = 0.5, scaleH = 0.5;
	/**
	 * Margins at the start of a drag; ACTION_MOVE offsets them by finger travel and ACTION_UP
	 * stores the final margins back as the next baseline.
	 */
	private int iniLeftMargin, iniTopMargin;
	/**
	 * Set by setParent or reScaling; the pixel layout in both parseXml overloads multiplies the
	 * fractions by these, so they must be set before parsing.
	 */
	public int parentWidth = 0;
	public int parentHeight = 0;
	/**
	 * Set by hitTest when an eraser rectangle overlaps thisRect and read back through
	 * shouldDelete().
	 */
	private boolean shouldDelete;
	/**
	 * Pixel bounds in parent coordinates; updateThisRectParams keeps it in step with layoutParams,
	 * and hitTest and the edit overlay read it.
	 */
	Rect thisRect;
	private float scale;
	/**
	 * Receives the new box center, in parent coordinates, during a pinch.
	 */
	private PointF centerPoint;
	public float Volume = 1.0f;
	/**
	 * Frame at time 0 used as a still until playback starts; setVideoFirstFrame(false) removes it
	 * from the video view.
	 */
	Bitmap firstFrameBg = null;
	/**
	 * Last parent size passed to reScaling.
	 */
	int prewidth, preheight;
	/**
	 * Width reserved for the fullscreen button by VideoScrollBar.reScale; the constructor
	 * recomputes it with the same formula as scrollBarHeight.
	 */
	private int fullScreenSize = 35;
	/**
	 * Pixel spacing between the pieces of the time strip; the VideoScrollBar constructor
	 * overwrites it for the whole object.
	 */
	int gap = 3;
	int PaintWidth = 3;
	/**
	 * Screen position of the parent's origin, taken at ACTION_DOWN as raw coordinate minus local
	 * coordinate minus current margin; scale() subtracts it to turn raw screen points back into
	 * margins.
	 */
	private double modifypositionX;
	private double modifypositionY;
	/**
	 * Size fractions at the moment the second finger went down; the pinch multiplies these rather
	 * than the live values, so repeated move events don't compound the scale.
	 */
	private double currentScaleW;
	private double currentScaleH;
	/**
	 * Media name from the VideoFileName attribute; Main.loader.LoadMedia turns it into videopath.
	 */
	private String XFileName;
	public int page;
	/**
	 * Receives every touch from onTouchEvent and calls back the gesture methods below; a single
	 * tap reaches videoClick and a long press starts dragging.
	 */
	GestureDetector GestureDetector;
	/**
	 * Offsets added to the stored location before dividing by the initial target size in
	 * parseXml(); setOutXY must run before that call.
	 */
	double outX = 0, outY = 0;
	/**
	 * Also recomputed in the constructor from the device size and density ratio.
	 */
	public int scrollBarHeight = 35;
	/**
	 * From the AutoPlay attribute; true only when the value is exactly "1".
	 */
	private boolean AutoPlay = false;
	/**
	 * Read from the SliderBar attribute only when the new video controller is off; otherwise it
	 * keeps its default of true.
	 */
	private boolean isSliderBar = true;
	/**
	 * When set, completion hides the whole object instead of rewinding it; the attribute accepts
	 * "true" or "1".
	 */
	private boolean isFadeout = false;
    ProgressDialog pd;

	/**
	 * Defaults for the poster square and the center button; the constructor raises them for denser
	 * tablet screens.
	 */
	int topImageSize = 160, centerBtnSize = 128;
	/**
	 * Read by the six-argument parseXml to decide on a close button; parseXml() checks
	 * showCloseBtn instead.
	 */
	public boolean closeButtonEnable = true;
	public boolean showCloseBtn = false;
	/**
	 * System.nanoTime of the last user interaction; HideBarThread hides the controls once 500 ms
	 * have passed since it while playing.
	 */
	public long finalTouchTime = 0;
	boolean isBarShowing = true;
	/**
	 * Requested playback state, separate from videoView.isPlaying(): onPrepared starts playback
	 * when it is set, and the fullscreen switches use it to decide whether to resume.
	 */
	boolean isPlaying;
    /**
     * When this equals the controller's fullscreen view, fullScreenLevelOne and origin resize in
     * place instead of moving this view between parents.
     */
    public View initialParentView = null;
    private float scaledRatio = 1.0f;
	/**
	 * Prepares only sizes and the gesture detector; child views are built later by parseXml, which
	 * needs setParent and the attribute map first.
	 */
	public VideoObjectV3(Context activity) {
		super(activity);
		this.activity = activity;
		// The black background stays until parseXml() replaces it with the first frame, or for
		// good if the frame grab fails.
		setBackgroundColor(Color.BLACK);
		videoObjectV3 = this;
		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);
        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		centerPoint = new PointF();
		// The one-argument GestureDetector constructor registers this object as the gesture
		// listener.
		this.GestureDetector = new GestureDetector(this);

		// Tablet density steps: 240 and up gives a 240 poster and 192 button, 320 and up gives 320
		// and 256; the first check reads device_screenLayoutDpiType and the second
		// device_screenLayoutDpi.
		if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
			if (Config.device_screenLayoutDpiType >= 240) {
				topImageSize = 240;
				centerBtnSize = 192;
			}
			if (Config.device_screenLayoutDpi >= 320) {
				topImageSize = 320;
				centerBtnSize = 256;
			}

		}

        // Example: with scaledRatio 2 and a device size of 10, 2 * 35 * 10 / 10 gives 70 pixels
        // for both the fullscreen button width and the strip height.
        fullScreenSize = (int)(scaledRatio * 35 * CheckDeviceLayout.getDeviceSize(activity) / 10.0);
        scrollBarHeight = (int)(scaledRatio * 35 * CheckDeviceLayout.getDeviceSize(activity) / 10.0);
	}

	@Override
	public void setAttributeDictionary(HashMap<String, Object> att) {
		// The map is kept by reference, so the writes made by getAttribute and setLayerIndex are
		// visible to the caller.
		this.attributeDictionary = att;
	}

    public List<VideoObjectV2> VideoObjectListV2;
    /**
     * Set by the owner; the close listener checks it for null before using it.
     */
    public void setVideoObjectListV2(List<VideoObjectV2> VideoObjectList){
        this.VideoObjectListV2 = VideoObjectList;
    }

	/**
	 * Page number used as the first field of every sync message this object sends.
	 */
	public void setPage(int page) {
		DebugMessage.informationLog("VideoObjectV3", "setPage", "setPage page=" + page);
		this.page = page;
	}
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Derives fractions from the stored bounds: X = (Location.X + outX) / InitialTargetSize.Width,
	 * so X 200 with outX 0 on a 1000-wide target gives 0.2. A missing location yields 0 and a
	 * missing size yields the full parent. The matching InitialTargetSize key must exist whenever
	 * a bound does, and Identifier and VideoFileName must be present, or parsing throws.
	 */
	public void parseXml() {
		if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Location.X"))
			scaleX = (Double.parseDouble(attributeDictionary.get(
					"BoundaryPoint.Bounds.Location.X").toString()) + outX)
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Width").toString());
		else
			scaleX = 0;
		if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Location.Y"))
			scaleY = (Double.parseDouble(attributeDictionary.get(
					"BoundaryPoint.Bounds.Location.Y").toString()) + outY)
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Height").toString());
		else
			scaleY = 0;
		if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Size.Width"))
			scaleW = Double.parseDouble(attributeDictionary.get(
					"BoundaryPoint.Bounds.Size.Width").toString())
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Width").toString());
		else
			scaleW = 1;
		if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Size.Height"))
			scaleH = Double.parseDouble(attributeDictionary.get(
					"BoundaryPoint.Bounds.Size.Height").toString())
					/ Double.parseDouble(attributeDictionary.get(
							"InitialTargetSize.Height").toString());
		else
			scaleH = 1;
		identifier = attributeDictionary.get("Identifier").toString();
		XFileName = attributeDictionary.get("VideoFileName").toString();
		// Rotation in degrees is applied to the whole element, children included.
		if (attributeDictionary.containsKey("Rotate")) {
			setRotation(Float.parseFloat(attributeDictionary.get("Rotate")
					.toString()));
		}

        // The loader resolves the file name into a path; the metadata retriever, setVideoURI and
        // deleteSourceFile all use it.
        videopath = Main.loader.LoadMedia(XFileName);
        DebugMessage.informationLog("VideoObjectV3", "parseXml", "parseXml videopath=" + videopath);
		// The frame grab runs only on API 10 or newer; a failure is logged and the black
		// background stays.
		if (Config.osVersion >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			DebugMessage.informationLog("VideoObjectV3", "parseXml", "vp=" + videopath);
			try {
                mmr.setDataSource(videopath);
				// Time 0 is in microseconds and yields a frame at or near the start of the clip.
				firstFrameBg = mmr.getFrameAtTime(0);
				mmr.release();
				setBackgroundDrawable(new BitmapDrawable(firstFrameBg));

			} catch (Exception e) {
				DebugMessage.errorLog("VideoObjectV3", "parseXml", "MediaMetadataRetriever error " + e.toString());
			}
		}

		if (attributeDictionary.containsKey("AutoPlay")) {
			this.AutoPlay = attributeDictionary.get("AutoPlay").toString().equals("1");
		}
		// Under the new controller the SliderBar attribute is ignored and the strip is always on.
		if(!Config.newVideoController) {
            if (attributeDictionary.containsKey("SliderBar")) {
                this.isSliderBar = attributeDictionary.get("SliderBar").toString().equals("true");
            }
        }
		if (attributeDictionary.containsKey("Fadeout")) {
			this.isFadeout = attributeDictionary.get("Fadeout").toString()
					.equals("true")
					|| attributeDictionary.get("Fadeout").toString()
					.equals("1");
		}

		// Example: parent 1000×800 with fractions 0.2, 0.1, 0.3 and 0.25 gives margins 200 and 80
		// and a 300×200 box.
		this.layoutParams.leftMargin = (int) (parentWidth * scaleX);
		this.layoutParams.topMargin = (int) (parentHeight * scaleY);
		this.layoutParams.width = (int) (parentWidth * scaleW);
		this.layoutParams.height = (int) (parentHeight * scaleH);
		this.layoutParams.rightMargin = Integer.MIN_VALUE + 1;
		this.layoutParams.bottomMargin = Integer.MIN_VALUE + 1;
		thisRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin,
				layoutParams.leftMargin + layoutParams.width,
				layoutParams.topMargin + layoutParams.height);
		DebugMessage.informationLog("VideoObjectV3", "parseXml", layoutParams.leftMargin + ", " + layoutParams.topMargin + ",  w=" + layoutParams.width + ", h=" + layoutParams.height);
		// Set back to 160 here, overriding the density sizes from the constructor, so the poster
		// square starts at 160 on every device.
		topImageSize = 160;
		topImageParams = new RelativeLayout.LayoutParams(topImageSize,
				topImageSize);
		// Shrinks the poster square to fit 80% of the smaller side: for a 300×150 box the ratios
		// are 1.5 and 0.75, the square becomes 120 and is centered at left 150 − 60 = 90, top 75 −
		// 60 = 15.
		if ((this.layoutParams.width * 0.8 < topImageSize)
				|| (this.layoutParams.height * 0.8 < topImageSize)) {
			double ratioWidth = (this.layoutParams.width * 0.8) / topImageSize;
			double ratioHeight = (this.layoutParams.height * 0.8)
					/ topImageSize;
			topImageParams.width = (int) (topImageSize * Math.min(
					ratioWidth, ratioHeight));
			topImageParams.height = (int) (topImageSize * Math.min(
					ratioWidth, ratioHeight));
			topImageParams.topMargin = (this.layoutParams.height / 2)
					- ((int) (topImageSize * Math.min(ratioWidth,
					ratioHeight)) / 2);
			topImageParams.leftMargin = (this.layoutParams.width / 2)
					- ((int) (topImageSize * Math.min(ratioWidth,
					ratioHeight)) / 2);
		} else {
			topImageParams.topMargin = (this.layoutParams.height / 2)
					- (topImageSize / 2);
			topImageParams.leftMargin = (this.layoutParams.width / 2)
					- (topImageSize / 2);
		}

        // Under the new controller the close button is built only when showCloseBtn was set before
        // this call, and the center button starts with the start image.
        if (Config.newVideoController) {
            if(showCloseBtn) {
                Bitmap videoclose;
                int videocloseW = 32;
                videoclose = LoadAssetsImage.loadBitmap("videoclose.png");
                // At 240 and up the close image grows 1.5× with a 48 square; at 320 and up the
                // image is doubled and the square is 64, so when both checks pass the image ends
                // at three times its asset size.
                if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
                    if (Config.device_screenLayoutDpiType >= 240) {
                        videocloseW = 48;
                        videoclose = BitmapOperation.createScaledBitmap(videoclose, (int) (videoclose.getWidth() * 1.5), (int) (videoclose.getHeight() * 1.5), true);
                    }
                    if (Config.device_screenLayoutDpi >= 320) {
                        videocloseW = 64;
                        videoclose = BitmapOperation.createScaledBitmap(videoclose, videoclose.getWidth() * 2, videoclose.getHeight() * 2, true);
                    }
                }
                videoCloseBtn = new ImageView(this.activity);
                videoCloseBtn.setBackgroundDrawable(new BitmapDrawable(videoclose));
                videoCloseBtn.setOnClickListener(videoCloseBtnListener);
                videoCloseBtnParams = new RelativeLayout.LayoutParams(videocloseW, videocloseW);
                videoCloseBtnParams.topMargin = 0;
                // Places the close button flush with the top-right corner of the box.
                videoCloseBtnParams.leftMargin = this.layoutParams.width - videocloseW;
                videoCloseBtn.setLayoutParams(videoCloseBtnParams);
                this.addView(videoCloseBtn);
            }

            Bitmap videostart = LoadAssetsImage.loadBitmap("videostart.png");
            // Here the checks are else-if, so the start image is scaled once: 2× at 320 and up or
            // 1.5× at 240 and up.
            if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
                if (Config.device_screenLayoutDpi >= 320) {
                    videostart = BitmapOperation.createScaledBitmap(videostart, videostart.getWidth() * 2, videostart.getHeight() * 2, true);
                }
                else if (Config.device_screenLayoutDpiType >= 240) {
                    videostart = BitmapOperation.createScaledBitmap(videostart, (int) (videostart.getWidth() * 1.5), (int) (videostart.getHeight() * 1.5), true);
                }
            }
            centerButton = new ImageView(this.activity);
            centerButton.setBackgroundDrawable(new BitmapDrawable(videostart));
            centerButton.setOnClickListener(centerButtonListener);
            centerButtonParams = new RelativeLayout.LayoutParams(centerBtnSize, centerBtnSize);
            // Shrinks the button to 80% of the smaller side the same way as the poster;
            // CENTER_IN_PARENT then centers it.
            if ((this.layoutParams.width * 0.8 < centerBtnSize) || (this.layoutParams.height * 0.8 < centerBtnSize)) {
                double ratioWidth = (this.layoutParams.width * 0.8) / centerBtnSize;
                double ratioHeight = (this.layoutParams.height * 0.8) / centerBtnSize;
                centerButtonParams.width = (int) (centerBtnSize * Math.min(ratioWidth, ratioHeight));
                centerButtonParams.height = (int) (centerBtnSize * Math.min(ratioWidth, ratioHeight));
            }
            centerButtonParams.addRule(CENTER_IN_PARENT);
            centerButton.setLayoutParams(centerButtonParams);
            this.addView(centerButton);

        }
        // Builds the video view and strip and loads the source; this overload needs the center
        // button created first so it can be raised above the video.
        initialVideoView();


		// The video view was added after the button, so the button is brought forward to stay
		// clickable above it.
		if (centerButton != null) {
			centerButton.bringToFront();
		}

		// Stores the parsed margins as the drag baseline.
		iniLeftMargin = layoutParams.leftMargin;
		iniTopMargin = layoutParams.topMargin;
	}

	/**
	 * Applies a pixel rectangle from the edit overlay: sizes the children directly and recomputes
	 * the width and height fractions so a later reScaling keeps the new size; scaleX and scaleY
	 * keep their earlier values. Example: a 500-wide rectangle in a 1000-wide parent gives scaleW
	 * 0.5.
	 */
	public void setSize(Rect r) {
		layoutParams.width = r.width();
		layoutParams.height = r.height();
		layoutParams.leftMargin = r.left;
		layoutParams.topMargin = r.top;
		if (videoView != null)
			videoView.setSize(r.width(),r.height());
		if(scrollBar != null)
			scrollBar.setSize(r.width());
		iniLeftMargin = r.left;
		iniTopMargin = r.top;
		scaleW = (double)r.width()/parentWidth;
		scaleH = (double)r.height()/parentHeight;
		requestLayout();
	}


    /**
     * Deletes the media file at videopath when it exists; a failed delete only skips the success
     * log.
     */
    public void deleteSourceFile(){
        DebugMessage.informationLog("VideoObjectV3", "deleteSourceFile", "deleteSourceFile filePath=" + videopath);
        File fp = new File(videopath);
        if(fp.exists()) {
            boolean isDelete = fp.delete();
            if (isDelete) {
                DebugMessage.informationLog("VideoObjectV3", "deleteSourceFile", "delete success");
            }
        }
    }


	/**
	 * Overload for bounds that arrive as fractions: x, y, w, h and path replace the stored values
	 * only when Config.useSAXPaser is set, otherwise the fields keep what they held. It does not
	 * call initialVideoView, so the video view is built later by startVideo; the center button
	 * starts invisible with the stop image.
	 */
	public void parseXml(double x, double y, double w, double h, String path, RelativeLayout backgroundLayout) {

        this.backgroundLayout = backgroundLayout;
        if (Config.useSAXPaser) {
            this.scaleX = x;
            this.scaleY = y;
            this.scaleW = w;
            this.scaleH = h;
            this.videopath = path;
        }

		// Same pixel layout as parseXml(): fraction times parent size, and thisRect mirrors the
		// result.
		this.layoutParams.leftMargin = (int) (parentWidth * this.scaleX);
		this.layoutParams.topMargin = (int) (parentHeight * this.scaleY);
		this.layoutParams.width = (int) (parentWidth * this.scaleW);
		this.layoutParams.height = (int) (parentHeight * this.scaleH);
		this.layoutParams.rightMargin = Integer.MIN_VALUE + 1;
		this.layoutParams.bottomMargin = Integer.MIN_VALUE + 1;
		thisRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin,
				layoutParams.leftMargin + layoutParams.width,
				layoutParams.topMargin + layoutParams.height);

		// Reads the attribute map, so setAttributeDictionary must have run even on this path.
		if (attributeDictionary.containsKey("Fadeout")) {
			this.isFadeout = attributeDictionary.get("Fadeout").toString()
					.equals("true")
					|| attributeDictionary.get("Fadeout").toString()
					.equals("1");
		}

        if(Config.newVideoController) {
            // closeButtonEnable defaults to true, so a close button is built unless the owner
            // turned it off.
            if(closeButtonEnable) {
                Bitmap videoclose;
                int videocloseW = 32;
                videoCloseBtn = new ImageView(this.activity);
                videoclose = LoadAssetsImage.loadBitmap("videoclose.png");
                if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
                    if (Config.device_screenLayoutDpiType >= 240) {
                        videocloseW = 48;
                        videoclose = BitmapOperation.createScaledBitmap(videoclose, (int) (videoclose.getWidth() * 1.5), (int) (videoclose.getHeight() * 1.5), true);
                    }
                    if (Config.device_screenLayoutDpi >= 320) {
                        videocloseW = 64;
                        videoclose = BitmapOperation.createScaledBitmap(videoclose, videoclose.getWidth() * 2, videoclose.getHeight() * 2, true);
                    }
                }
                videoCloseBtn.setBackgroundDrawable(new BitmapDrawable(videoclose));
                videoCloseBtn.setOnClickListener(videoCloseBtnListener);
                videoCloseBtnParams = new RelativeLayout.LayoutParams(videocloseW, videocloseW);
                videoCloseBtnParams.topMargin = 0;
                videoCloseBtnParams.leftMargin = this.layoutParams.width - videocloseW;
                videoCloseBtn.setLayoutParams(videoCloseBtnParams);
                this.addView(videoCloseBtn);
            }


            // The center button box is 126×128, or 189×192 and 252×256 for denser tablets; these
            // checks are not else-if, so when both pass the image is scaled 1.5× then 2×.
            int centerButtonW = 126;
            int centerButtonH = 128;
            centerButton = new ImageView(this.activity);
            Bitmap videostop = LoadAssetsImage.loadBitmap("videostop.png");
            if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
                if (Config.device_screenLayoutDpiType >= 240) {
                    centerButtonW = 189;
                    centerButtonH = 192;
                    videostop = BitmapOperation.createScaledBitmap(videostop, (int) (videostop.getWidth() * 1.5), (int) (videostop.getHeight() * 1.5), true);
                }
                if (Config.device_screenLayoutDpi >= 320) {
                    centerButtonW = 252;
                    centerButtonH = 256;
                    videostop = BitmapOperation.createScaledBitmap(videostop, videostop.getWidth()*2, videostop.getHeight()*2,true);
                }
            }
            centerButton.setBackgroundDrawable(new BitmapDrawable(videostop));
            centerButton.setOnClickListener(centerButtonListener);
            centerButtonParams = new RelativeLayout.LayoutParams(centerButtonW,centerButtonH);
            centerButtonParams.addRule(CENTER_IN_PARENT);
            centerButton.setLayoutParams(centerButtonParams);
            // Stays hidden until mHandler receives msg_Visible.
            centerButton.setVisibility(View.INVISIBLE);
            this.addView(centerButton);
        }

        DebugMessage.informationLog("VideoObjectV3", "parseXml(X)", "left,top,w,h=" + layoutParams.leftMargin + ", " + layoutParams.topMargin + ", " + layoutParams.width + ", " + layoutParams.height);
        // Stores the computed margins as the drag baseline.
        iniLeftMargin = layoutParams.leftMargin;

        iniTopMargin = layoutParams.topMargin;
    }

	/**
	 * Must run before either parseXml overload, since all placement there multiplies fractions by
	 * these values.
	 */
	public void setParent(int w, int h) {
		this.parentWidth = w;
		this.parentHeight = h;
	}

	/**
	 * Builds the video view, wires the prepared and completion callbacks, adds it (and the strip
	 * when enabled), fixes its measured size, then loads the source and shows the first frame.
	 * Under the old controller the video leaves room for the strip: a 400-high box with a 35-high
	 * strip gives a 365-high video.
	 */
	private void initialVideoView(){
		videoView = new ScaleVideoView(activity);

		videoView.setOnPreparedListener(this);
        // A fade-out object was hidden at completion, so rebuilding the view makes it visible
        // again.
        if (isFadeout) {
            videoObjectV3.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
            if (isSliderBar) {
                if(scrollBar != null) {
                    scrollBar.setVisibility(View.VISIBLE);
                }
            }
        }

		videoView.setOnCompletionListener(videoCompletion);

		int width=0,height=0;

        if(Config.useVideoController) {
            if (isSliderBar) {
                if(Config.newVideoController) {
                    width = layoutParams.width;
                    height = layoutParams.height;
                }else {
                    width = layoutParams.width;
                    height = layoutParams.height - scrollBarHeight;
                }

                // The video view is added before the strip, so the strip, aligned to the bottom,
                // draws above the video.
                this.addView(videoView);
                if (scrollBar == null)
                    scrollBar = new VideoScrollBar(activity, layoutParams.width);
                // An existing strip is reused and only re-added when it has no parent.
                if(scrollBar.getParent() == null)
                    this.addView(scrollBar);
            } else {
                width = layoutParams.width;
                height = layoutParams.height;
                this.addView(videoView);
            }
        }else{
            width = layoutParams.width;
            height = layoutParams.height;
            this.addView(videoView);
        }
        // ScaleVideoView measures to the stored size, so setSize must run before layout or it
        // measures 0×0.
        videoView.setSize(width, height);
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;
        setVideoURI();
        setVideoFirstFrame(true);

        // Raises the close button above the newly added video view.
        if (videoCloseBtn != null) {
            videoCloseBtn.bringToFront();
        }
    }

	/**
	 * Chooses the source: in a single-book build without expansion files the path is resolved
	 * through the assets helper; otherwise the cipher's URI is used when its flag is set, or else
	 * the plain file. A missing file leaves the view without a source.
	 */
	private void setVideoURI() {
		if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
			DebugMessage.informationLog("VideoObjectV3", "setVideoURI", "videopath = " + videopath);
			File fp = FileOperation.readFileFromAssets(videopath);
			if (fp.exists()) {
				Uri uri = Uri.fromFile(fp);
				videoView.setVideoURI(uri);
				DebugMessage.informationLog("VideoObjectV3", "setVideoURI", "fp.exists");
			}
		} else {
            DebugMessage.informationLog("VideoObjectV3", "setVideoURI", "videopath=" + videopath);
			File fp = new File(videopath);
			if(Config.isTellaraCipher){
				DebugMessage.informationLog("VideoObjectV3", "setVideoURI", "lcde path =" + Config.lcde.get_uri(videopath));
				videoView.setVideoURI(Uri.parse(Config.lcde.get_uri(videopath)));
			}else {
				if(fp.exists()){
					Uri uri = Uri.fromFile(fp);
					videoView.setVideoURI(uri);
					DebugMessage.informationLog("VideoObjectV3", "setVideoURI", "fp.exists");
				} else {
					DebugMessage.informationLog("VideoObjectV3", "setVideoURI", "fp.not.exists");
				}
			}
		}
	}

	/**
	 * true grabs the frame at time 0 and sets it as the video view's background so a still shows
	 * before playback; false clears it, which every start path does so the still no longer covers
	 * the picture.
	 */
	private void setVideoFirstFrame(boolean b) {
		if(b){
			if (Config.osVersion >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				MediaMetadataRetriever mmr = new MediaMetadataRetriever();
				DebugMessage.informationLog("VideoObjectV3", "setVideoFirstFrame", "vp=" + videopath);
				try {
					mmr.setDataSource(videopath);

					firstFrameBg = mmr.getFrameAtTime(0);
					mmr.release();
					videoView.setBackground(new BitmapDrawable(null, firstFrameBg));
				} catch (Exception e) {
					DebugMessage.errorLog("VideoObjectV3", "setVideoFirstFrame", "MediaMetadataRetriever error " + e.toString());
				}
			}
		}else{
			videoView.setBackgroundDrawable(null);
		}
    }


	/**
	 * Copies margins and size into thisRect in place; margins 200,100 and size 300×150 give (200,
	 * 100, 500, 250).
	 */
	private void updateThisRectParams() {
		thisRect.left = layoutParams.leftMargin;
		thisRect.top = layoutParams.topMargin;
		thisRect.right = layoutParams.leftMargin + layoutParams.width;
		thisRect.bottom = layoutParams.topMargin + layoutParams.height;
	}

	/**
	 * Recomputes pixel layout from the stored fractions for a parent size, then refreshes
	 * thisRect, the edit overlay when it is visible, the center button and the video and strip
	 * sizes. scale() and autoFitToBound call it with the unchanged parent size to apply fractions
	 * they just changed.
	 */
	@Override
	public void reScaling(int pw, int ph) {
		prewidth = pw;
		preheight = ph;

		layoutParams.leftMargin = (int) (pw * scaleX);
		layoutParams.topMargin = (int) (ph * scaleY);
		layoutParams.width = (int) (pw * scaleW);
		layoutParams.height = (int) (ph * scaleH);
		parentWidth = pw;
		parentHeight = ph;

		DebugMessage.informationLog("VideoObjectV3", "reScaling",
				"reScaling  " + layoutParams.leftMargin + ", "
						+ layoutParams.topMargin + ",  w="
						+ layoutParams.width + ", h=" + layoutParams.height);
		updateThisRectParams();
		// In edit mode with the overlay showing, the red selection rectangle follows the object.
		if (GlobalSetting.isEditBook && Main.controller.imageSection.imageSectionDrawView != null
				&& Main.controller.imageSection.imageSectionDrawView.getVisibility() == View.VISIBLE)
		{
			Main.controller.imageSection.screenshotRect = new Rect(thisRect);
			Main.controller.imageSection.drawScreenshotSection(thisRect);
		}

		// The center button only shrinks below its full size; a large enough box restores it to
		// centerBtnSize.
		if (centerButtonParams != null) {
			if ((this.layoutParams.width * 0.8 < centerBtnSize)
					|| (this.layoutParams.height * 0.8 < centerBtnSize)) {
				double ratioWidth = (this.layoutParams.width * 0.8)
						/ centerBtnSize;
				double ratioHeight = (this.layoutParams.height * 0.8)
						/ centerBtnSize;
				centerButtonParams.width = (int) (centerBtnSize * Math.min(ratioWidth, ratioHeight));
				centerButtonParams.height = (int) (centerBtnSize * Math.min(ratioWidth, ratioHeight));
			} else {
				centerButtonParams.width = centerBtnSize;
				centerButtonParams.height = centerBtnSize;
			}
			// Keeps the close button at the right edge using a 32-pixel width.
			if(videoCloseBtnParams != null) videoCloseBtnParams.leftMargin = this.layoutParams.width - 32;
		}

        if(videoView != null) {
            if (Config.useVideoController) {
                if (isSliderBar) {
                    if (Config.newVideoController) {
                        videoView.setSize(layoutParams.width, layoutParams.height);
                    } else {
                        videoView.setSize(layoutParams.width, layoutParams.height - scrollBarHeight);
                    }
                    scrollBar.reScale(layoutParams.width, scrollBarHeight);
                } else {
                    videoView.setSize(layoutParams.width, layoutParams.height);
                }
            } else {
                videoView.setSize(layoutParams.width, layoutParams.height);
            }
        }

		requestLayout();
	}

	/**
	 * Called on a single tap. Under the new controller a tap with a built video view does not
	 * toggle playback: it records the touch time, opens the edit rectangle in edit mode unless the
	 * video is playing, and shows the controls; with no view yet it starts playback and hides
	 * them. The old controller toggles play and stop.
	 */
	public void videoClick() {
        DebugMessage.functionLog("VideoObjectV3", "videoClick");

        if (Config.newVideoController) {
            finalTouchTime = System.nanoTime();
            if (videoView == null) {
                startVideo();
                mHandler.sendEmptyMessage(msg_InVisible);
            } else {
                if (GlobalSetting.isEditBook&&videoView!=null && videoView.isPlaying()) {} else {
                    // The edit rectangle is taken from the current margins and size in parent
                    // coordinates.
                    Rect rect = new Rect();
                    rect.left = layoutParams.leftMargin;
                    rect.right = layoutParams.leftMargin + layoutParams.width;
                    rect.top = layoutParams.topMargin;
                    rect.bottom = layoutParams.topMargin + layoutParams.height;
                    if(GlobalSetting.isEditBook)
                        buildEditRect(rect);
                }
                mHandler.sendEmptyMessage(msg_Visible);
            }
        } else {
            if (videoView != null && videoView.isPlaying())
                stopVideo();
            else
                startVideo();
        }
    }

	/**
	 * Shows the edit overlay for this object: clears toolbar state, creates the draw view and
	 * eight adjustment handles on first use, outlines the rectangle in red, records it as the
	 * screenshot rectangle and shows the confirm layout bound to this object. The handle setup,
	 * including binding the handle listener to this video, runs only while the handle layout is
	 * still null.
	 */
	public void buildEditRect(Rect rect) {
		Main.controller.buttonController.buttonImageControl(null);
		Main.controller.buttonController.setBookStateByToolBarButtonState(null);
		if(imageSection.imageSectionDrawView == null){
			imageSection.imageSectionDrawView = new ImageSectionDrawView(activity);
			imageSection.addView(imageSection.imageSectionDrawView
					, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
							, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		imageSection.imageSectionDrawView.setVisibility(View.VISIBLE);

		if(imageSection.layoutForRectAdjustmentPoint == null){
			imageSection.layoutForRectAdjustmentPoint = new RelativeLayout(activity);
			imageSection.addView(imageSection.layoutForRectAdjustmentPoint
					, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
							, RelativeLayout.LayoutParams.MATCH_PARENT));
			imageSection.rectAdjustmentPoints = new ImageView[8];
			// Maps each handle view to its index so the shared touch listener can tell which
			// handle is being dragged.
			imageSection.indexOfRectAdjustmentPoints = new HashMap<ImageView, Integer>();
			for (int i = 0; i < imageSection.rectAdjustmentPoints.length; i++) {
				imageSection.rectAdjustmentPoints[i] = new ImageView(activity);
				imageSection.rectAdjustmentPoints[i].setImageDrawable(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("adjustmentPoint.png")));
				imageSection.rectAdjustmentPoints[i]
						.setScaleType(ImageView.ScaleType.FIT_XY);
				imageSection.rectAdjustmentPoints[i]
						.setOnTouchListener(Main.controller.rectAdjustmentPointEventFunction);
				imageSection.layoutForRectAdjustmentPoint
						.addView(imageSection.rectAdjustmentPoints[i]);
				imageSection.indexOfRectAdjustmentPoints.put(
						imageSection.rectAdjustmentPoints[i], i);
			}
			Main.controller.rectAdjustmentPointEventFunction.setVideoObject(this);
		}

		imageSection.layoutForRectAdjustmentPoint.setVisibility(View.VISIBLE);

		// The stroke is 3 × ratio: 4 pixels by default, 6 at 320 and 12 at 480 and up.
		float ratio = 1.5f;
		if (Config.device_screenLayoutDpiType >= 480) {
			ratio = 4;
		}
		else if (Config.device_screenLayoutDpiType >= 320) {
			ratio = 2;
		}

		imageSection.imageSectionDrawView.rect = new Rect(rect);
		imageSection.imageSectionDrawView.setStrokeWidth((int) (3 * ratio));
		imageSection.imageSectionDrawView.setColor(Color.RED);
		imageSection.imageSectionDrawView.bringToFront();
		imageSection.layoutForRectAdjustmentPoint.bringToFront();
		imageSection.drawScreenshotSection(imageSection.imageSectionDrawView.rect);
		imageSection.screenshotRect = new Rect(
				imageSection.imageSectionDrawView.rect);
		// The confirm layout is created and added to the main layout once, then reused and rebound
		// to whichever video opens the editor.
		if(Main.controller.videoEditConfirmLayout == null){
			Main.controller.videoEditConfirmLayout = new VideoEditConfirmLayout(activity);
			Main.mainLayout.addView(Main.controller.videoEditConfirmLayout);
		}
		Main.controller.videoEditConfirmLayout.setVideoObject(this);
		Main.controller.videoEditConfirmLayout.setVisibility(View.VISIBLE);
		InitialLayoutView.getSelf().replaceVideoEditConfirmLayout();
    }

    /**
     * Toggles between normal and fullscreen outside edit mode, setting the controller's fullscreen
     * flag and, under the new controller, swapping the button image; btnFullScreen must exist in
     * that case.
     */
    public void videoDoubleClick() {
		if (!GlobalSetting.isEditBook) {
			if (videoFullScreenMode == GlobalSetting.VideoFullScreenMode.origin) {
				Main.controller.videoFullscreenMode = true;
                if (Config.newVideoController) {
                    Bitmap videorestoresize = LoadAssetsImage.loadBitmap("videorestoresize.png");
                    btnFullScreen.setBackgroundDrawable(new BitmapDrawable(videorestoresize));
                }
				fullScreenLevelOne();
			} else if (videoFullScreenMode == GlobalSetting.VideoFullScreenMode.fullScreenLevelOne) {
				Main.controller.videoFullscreenMode = false;
                if (Config.newVideoController) {
                    Bitmap videofullscreen = LoadAssetsImage.loadBitmap("videofullscreen.png");
                    btnFullScreen.setBackgroundDrawable(new BitmapDrawable(videofullscreen));
                }
				origin();
			}
		}
	}
	/**
	 * Starts the hide thread on the first press under the new controller, then toggles play and
	 * stop; the image is swapped to show the action the next press will take. The touch time is
	 * refreshed first so the controls stay up for at least 500 ms.
	 */
	public View.OnClickListener centerButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (Config.newVideoController) {
				if(hideBarThread == null){
					hideBarThread = new HideBarThread();
					hideBarThread.start();
				}
			}
            finalTouchTime = System.nanoTime();
			if (videoView!=null && videoView.isPlaying()) {
				stopVideo();
                Bitmap videostart = LoadAssetsImage.loadBitmap("videostart.png");
                centerButton.setBackgroundDrawable(new BitmapDrawable(videostart));
			}else{
				startVideo();
                Bitmap videostop = LoadAssetsImage.loadBitmap("videostop.png");
                centerButton.setBackgroundDrawable(new BitmapDrawable(videostop));
			}
		}
	};
	
	/**
	 * Acts only in normal mode with a built video view: hides the background and this object,
	 * stops and releases playback and resumes book music. finishCloseHandler, when set, is
	 * notified on every press.
	 */
	public View.OnClickListener videoCloseBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

            boolean original = videoView!=null && videoFullScreenMode == GlobalSetting.VideoFullScreenMode.origin;

			if(original){
                if(backgroundLayout!=null)backgroundLayout.setVisibility(View.GONE);
				if(VideoObjectListV2!=null)VideoObjectListV2.remove(this);
                videoView.setVisibility(View.GONE);
                videoObjectV3.setVisibility(View.GONE);
				videoObjectV3.stopVideo();
				videoObjectV3.release();
                Main.controller.resumeAllMusic();
			}
			if(finishCloseHandler != null) finishCloseHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * Optional; receives message 0 after each close press.
	 */
	public Handler finishCloseHandler;

    /**
     * Leaves fullscreen: broadcasts NORMAL_MODE when syncing as sender or observable, pauses and
     * remembers the position, then resizes in place or moves this view back into originParent with
     * its saved layoutParams and shows the page container. Playback resumes at that position if it
     * was playing; otherwise it seeks there and stays paused. Under the old controller a paused
     * video keeps position 0.
     */
    public void origin() {
        DebugMessage.functionLog("VideoObjectV3", "origin");
        if (videoCloseBtn != null) videoCloseBtn.setVisibility(View.VISIBLE);
        if(backgroundLayout!=null) backgroundLayout.setVisibility(View.VISIBLE);


        if (Config.screenSynchronousEnable) {
            if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)
                Main.controller.sendBookSyncMessage(page + "," + identifier + ",NORMAL_MODE");
        }

        int currentPosition = 0;
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            currentPosition = videoView.getCurrentPosition();
            isPlaying = true;
        } else {
            if (Config.newVideoController) {
                if(videoView!=null)currentPosition = videoView.getCurrentPosition();
                isPlaying = false;
            }
        }

            // In-place case: the view never left the fullscreen container, so the saved
            // layoutParams are reapplied and the close button is moved to the new right edge.
            if (initialParentView != null && initialParentView == Main.controller.fullScreenView) {
                setLayoutParams(layoutParams);
                videoCloseBtnParams.leftMargin = layoutParams.width - 32;
                videoCloseBtn.requestLayout();
            }else {
                Main.controller.motherBoardContainer.setVisibility(View.VISIBLE);
                Main.controller.fullScreenView.setVisibility(View.GONE);
                Main.controller.fullScreenView.removeView(this);
                // originParent is only set by fullScreenLevelOne, so this branch needs that call
                // to have happened first.
                originParent.addView(this, layoutParams);
            }

        if(Config.useVideoController) {
            if (isSliderBar) {
                if(Config.newVideoController) {
                    if (videoView != null) videoView.setSize(layoutParams.width, layoutParams.height);
                }else {
                    if (videoView != null) videoView.setSize(layoutParams.width, layoutParams.height - scrollBarHeight);
                }
                scrollBar.reScale(layoutParams.width, scrollBarHeight);
            } else {
                if (videoView != null) videoView.setSize(layoutParams.width, layoutParams.height);
            }
        }else {
            if (videoView != null) videoView.setSize(layoutParams.width, layoutParams.height);
        }
        invalidate();

        // The mode flips before resuming, so a tap during the restart already sees normal mode.
        videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;
        if (isPlaying) {
            if(videoView!=null){
                videoView.seekTo(currentPosition);
                setVideoFirstFrame(false);
                videoView.start();
            }
        } else {
            if(videoView!=null)videoView.seekTo(currentPosition);
            pauseVideo();
        }
    }

	/**
	 * Enlarges the box to fill the screen while keeping its aspect ratio and centers it, moving
	 * this view into the controller's fullscreen view unless it already lives there. The position
	 * and playing state are saved before the move and restored after it.
	 */
	public void fullScreenLevelOne() {
        DebugMessage.functionLog("VideoObjectV3", "fullScreenLevelOne");
        if (Config.newVideoController) {
            if (initialParentView == null || initialParentView != Main.controller.fullScreenView)
                if (videoCloseBtn != null)
                    videoCloseBtn.setVisibility(View.INVISIBLE);
        }
        if (Config.screenSynchronousEnable) {
            if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)
                Main.controller.sendBookSyncMessage(page + "," + identifier + ",FULLSCREEN_MODE");
        }
        // The background is hidden only when the view is leaving its page, not when it already
        // sits in the fullscreen view.
        if (initialParentView == null || initialParentView != Main.controller.fullScreenView)
            if (backgroundLayout != null) backgroundLayout.setVisibility(View.GONE);
        int currentPosition = 0;
        // Pausing before the re-parent lets the position be read and restored once the view is
        // attached again.
        if (videoView!=null&&videoView.isPlaying()) {
            DebugMessage.informationLog("VideoObjectV3", "fullScreenLevelOne", "prevideoView is play");
            videoView.pause();
            currentPosition = videoView.getCurrentPosition();
            isPlaying = true;
        } else {
            DebugMessage.informationLog("VideoObjectV3", "fullScreenLevelOne", "prevideoView is pause");
            if(videoView!=null)currentPosition = videoView.getCurrentPosition();
            isPlaying = false;
        }

        if (initialParentView != null && initialParentView == Main.controller.fullScreenView) {
            Main.controller.fullScreenView.setVisibility(View.VISIBLE);
            DebugMessage.informationLog("VideoObjectV3", "fullScreenLevelOne", "initialParentView!=null && initialParentView==Main.controller.fullScreenView");
        }else {
            Main.controller.motherBoardContainer.setVisibility(View.GONE);
            Main.controller.fullScreenView.setVisibility(View.VISIBLE);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Captured before removal so origin() knows where to return; in the in-place case the
        // parent is kept and only the size changes.
        originParent = (ViewGroup) getParent();

        if (initialParentView == null || initialParentView != Main.controller.fullScreenView) originParent.removeView(this);

        int systemBarHeight = Config.systemBarHeight;

        int realScreenWidth = Config.ScreenWidth;
        // On tablets the system bar height is subtracted so the box fits the usable area.
        int realScreenHeight = Config.ScreenHeight-
                (Config.platForm == GlobalSetting.PlatForm.Tablet ? systemBarHeight : 0);

        // Example: a 1280×800 tablet with a 48-pixel bar leaves 1280×752; a 400×200 box gets
        // ratios 3.2 and 3.76, so 3.2 makes it 1280×640 with left 0 and top (752 − 640) / 2 = 56.
        float ratio = Math.min((float) realScreenWidth / layoutParams.width,
                (float) realScreenHeight / layoutParams.height);


        int scaleW = (int) (layoutParams.width * ratio);
        int scaleH = (int) (layoutParams.height * ratio);
        params.width = scaleW;
        params.height = scaleH;
        params.topMargin = (realScreenHeight - scaleH) / 2;
        params.leftMargin = (realScreenWidth - scaleW) / 2;


        if (Config.newVideoController) {
            centerButton.requestLayout();
        }
        // The saved layoutParams are also centered, so origin() later restores the original size
        // centered in the same parent.
        if(initialParentView != null && initialParentView == Main.controller.fullScreenView) {
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoCloseBtnParams.leftMargin = params.width - 32;
            videoCloseBtn.requestLayout();
            setLayoutParams(params);
        }else{
            // Otherwise the view joins the fullscreen container with the computed size and
            // centering margins.
            Main.controller.fullScreenView.addView(this, params);
        }

        if (Config.useVideoController) {
            if (isSliderBar) {

                if(videoView != null) {
                    videoView.setSize(params.width, params.height);
                    scrollBar.reScale(params.width, scrollBarHeight);
                }
            } else {
                if(videoView != null) videoView.setSize(params.width, params.height);
            }
        }else {
            if(videoView != null) videoView.setSize(params.width, params.height);
        }
        invalidate();

        videoFullScreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelOne;
        // Seeks before resuming so playback continues where it stopped rather than restarting.
        if(videoView!=null)videoView.seekTo(currentPosition);
        if (isPlaying) {
            DebugMessage.informationLog("VideoObjectV3", "fullScreenLevelOne", "fullScreenLevelOne isPlaying");
            if (videoView != null) {
                setVideoFirstFrame(false);
                videoView.start();
            }
        } else {
            // Under the new controller a paused video is explicitly kept paused after the
            // re-parent.
            if (Config.newVideoController) {
                DebugMessage.informationLog("VideoObjectV3", "fullScreenLevelOne", "fullScreenLevelOne isPausing");
                if(videoView != null)videoView.pause();
            }
        }

    }

	/**
	 * Message codes for mHandler; HideBarThread and the play paths post them instead of touching
	 * views directly.
	 */
	public final int msg_Visible = 1;
	public final int msg_InVisible = 0;
	/**
	 * Bound to the looper of the thread that created this object, so posts from HideBarThread
	 * update the views on that thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the strip and the button, raising the button above the video and picking the
			// image of the action a press would take.
			case msg_Visible:
                DebugMessage.informationLog("VideoObjectV3", "mHandler", "msg_Visible");
				isBarShowing = true;
				if(scrollBar != null) scrollBar.setVisibility(View.VISIBLE);
				if(centerButton != null) {
					centerButton.setVisibility(View.VISIBLE);
					centerButton.setEnabled(true);
					centerButton.bringToFront();
					if (videoView != null && videoView.isPlaying()) {
                        centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostop.png")));
					} else {
                        centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostart.png")));
                    }
				}
				break;

			// Hides and disables the button so a hidden button ignores clicks.
			case msg_InVisible:
                DebugMessage.informationLog("VideoObjectV3", "mHandler", "msg_InVisible");
				isBarShowing = false;
				if(scrollBar != null) scrollBar.setVisibility(View.INVISIBLE);
				if(centerButton != null) {
					centerButton.setVisibility(View.INVISIBLE);
					centerButton.setEnabled(false);
					if (videoView != null && videoView.isPlaying()) {
                        centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostop.png")));
					} else {
                        centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostart.png")));
                    }
				}
				break;
			default:
				break;
			}
		}
	};

	
	/**
	 * Builds the video view if needed, broadcasts START when syncing, hides the page-turn effect,
	 * marks the request to play, clears the still and starts; after a completion the URI is
	 * reloaded first. It then starts strip polling and stops book music. Only BadTokenException is
	 * caught.
	 */
	@Override
	public void startVideo() {
		if (videoView == null) {
            DebugMessage.informationLog("VideoObjectV3", "startVideo", "videoView is null");
			initialVideoView();
		}
		try {
			if (Config.screenSynchronousEnable) {
				if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)
                    Main.controller.sendBookSyncMessage(page + "," + identifier + ",START");
			}
            if (Config.showPageTurnEffect) {
                Main.controller.pageTurnEffrect.setVisibility(View.GONE);
            }
            DebugMessage.informationLog("VideoObjectV3", "startVideo", "video starVideo");
			// Set before start so onPrepared, if the source is still preparing, starts playback
			// itself.
			isPlaying = true;
			if (videoView != null) {
				// After completion the source is reloaded so the next start plays from the
				// beginning, and the flag is cleared.
				if (videoCompletionTAG) {
					setVideoFirstFrame(false);
					setVideoURI();
					videoView.start();
					videoCompletionTAG = false;
				} else {
					setVideoFirstFrame(false);
					videoView.start();
				}
			}

			// The strip exists only with the controller and slider on, which is when its polling
			// is started.
			if(Config.useVideoController) {
				if (isSliderBar) {
					scrollBar.upDateSeekBar();
				}
			}

            Main.controller.keepAllMusicAndStop();

		} catch (WindowManager.BadTokenException e) {
            DebugMessage.errorLog("VideoObjectV3", "startVideo", "BadTokenException = " + e.toString());
		} 
		
		
	}
	/**
	 * Pauses only; isPlaying, sync and book music are left unchanged, which origin and startSync
	 * rely on.
	 */
	public void pauseVideo() {
		DebugMessage.functionLog("VideoObjectV3", "pauseVideo");
		if (videoView != null) {
			videoView.pause();
		}
	}
	
	/**
	 * Pauses, clears the play request, broadcasts PAUSE when syncing and resumes book music; the
	 * local sendBookSyncMessage has an empty body, so broadcasting goes through the controller
	 * call.
	 */
	@Override
	public void stopVideo() {
		DebugMessage.functionLog("VideoObjectV3", "stopVideo");
		if (videoView != null) {
			videoView.pause();
		}
		isPlaying = false;
		sendBookSyncMessage("PAUSE");

		if (Config.screenSynchronousEnable) {
			if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)
                Main.controller.sendBookSyncMessage(page + "," + identifier + ",PAUSE");
		}

        Main.controller.resumeAllMusic();

	}

	/**
	 * Stops and detaches the video view; the next startVideo rebuilds it through initialVideoView.
	 */
	public void removeVideoView() {
		if (videoView != null) {
			videoView.stopPlayback();
			removeView(videoView);
			videoView = null;
		}
	}

	@Override
	public void release() {
		DebugMessage.functionLog("VideoObjectV3", "release");

        // Suspend is set before interrupt so that, if the interrupt breaks a sleep, the thread
        // ends instead of posting another hide message.
        if (hideBarThread != null) {
            hideBarThread.suspendThread();
            hideBarThread.interrupt();
            hideBarThread = null;
            mHandler.removeCallbacks(hideBarThread);
        }

        // Once the video view is gone, the remaining children are hidden so no controls float over
        // an empty box.
        if (videoView != null) {
            videoView.stopPlayback();
            removeView(videoView);
            videoView = null;
            for (int i = 0; i < this.getChildCount(); i++) {
                this.getChildAt(i).setVisibility(View.GONE);
            }
        }

        // With the controller enabled, the strip is released and detached, the close button
        // reference is dropped and the center button is reset to the start image and hidden.
        if (Config.useVideoController) {
            if (isSliderBar) {
                if (scrollBar != null) {
                    scrollBar.release();
                    removeView(scrollBar);
                    scrollBar = null;
                }
            }
            if (videoCloseBtn != null) {
                videoCloseBtn = null;
            }
            if (centerButton != null) {
                Bitmap videostart = LoadAssetsImage.loadBitmap("videostart.png");
                centerButton.setBackgroundDrawable(new BitmapDrawable(videostart));
                centerButton.setVisibility(View.GONE);
            }
            if(backgroundLayout != null){
                backgroundLayout.setVisibility(View.GONE);
            }
        }
	}

	/**
	 * Returns true when the AutoPlay attribute started playback, stopping book music first; under
	 * the new controller the controls are hidden at once.
	 */
	@Override
	public boolean AutoPlay() {
		DebugMessage.functionLog("VideoObjectV3", "AutoPlay");
        if (Config.newVideoController) {
            if (AutoPlay) {
				Main.controller.keepAllMusicAndStop();
                startVideo();
                mHandler.sendEmptyMessage(msg_InVisible);
                return true;
            }else {
                DebugMessage.informationLog("VideoObjectV3", "AutoPlay", "Not AutoPlay");
            }
        } else {
            if (AutoPlay) {
				Main.controller.keepAllMusicAndStop();
                startVideo();
                return true;
            }
        }
			return false;
	}
	
	/**
	 * A value of 1 means play and any other value means stop. Under the new controller play is
	 * skipped when a start was already requested, and the controls are hidden; stop acts only when
	 * the view reports playing.
	 */
	public void playVideo(int playOrStop) {
        DebugMessage.functionLog("VideoObjectV3", "playVideo");
        if (Config.newVideoController) {
            if (playOrStop == 1) {
                DebugMessage.informationLog("VideoObjectV3", "playVideo", "isPlaying = " + isPlaying);
                if (!isPlaying) {
					Main.controller.keepAllMusicAndStop();
                    startVideo();
                }
                mHandler.sendEmptyMessage(msg_InVisible);
            } else {
                if (videoView != null && videoView.isPlaying())
                    stopVideo();
            }
        } else {
            if (playOrStop == 1) {
				Main.controller.keepAllMusicAndStop();
				startVideo();
			}else {
                if (videoView != null && videoView.isPlaying())
                    stopVideo();
            }
        }
    }

	/**
	 * Starts playback once the source is ready if a start was requested, which covers the URI
	 * reload that startVideo does after a completion.
	 */
	@Override
	public void onPrepared(android.media.MediaPlayer mp) {
		DebugMessage.functionLog("VideoObjectV3", "onPrepared");
        if(isPlaying) {
			setVideoFirstFrame(false);
            videoView.start();
        }
	}
	
	/**
	 * Marks completion so the next start reloads the source, and clears the play request. With
	 * fade-out the object leaves fullscreen and everything is hidden; otherwise the center button
	 * shows start, the controls reappear and playback rewinds to 0 through the strip or the view.
	 * Book music resumes either way.
	 */
	public MediaPlayer.OnCompletionListener videoCompletion = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			DebugMessage.informationLog("VideoObjectV3", "videoCompletion", "videoCompletion 影片播完 isFadeout=" + isFadeout );
			videoCompletionTAG = true;
            isPlaying = false;
			if (isFadeout) {

                Main.controller.videoFullscreenMode = false;
                Main.controller.motherBoardContainer.setVisibility(View.VISIBLE);
                Main.controller.fullScreenView.setVisibility(View.GONE);
                // removeView does nothing when this object isn't a child, so the same steps serve
                // an object that was never in fullscreen.
                Main.controller.fullScreenView.removeView(videoObjectV3);

                videoObjectV3.setVisibility(GONE);
				videoView.setVisibility(View.GONE);
				if (scrollBar != null)
					scrollBar.setVisibility(View.GONE);
				if(backgroundLayout != null)
                    backgroundLayout.setVisibility(View.GONE);
			} else {
                if (Config.newVideoController) {
                    Bitmap videostart = LoadAssetsImage.loadBitmap("videostart.png");
                    // Start image scaled like the close button: 1.5× at 240 and up, then doubled
                    // again at 320 and up.
                    if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
                        if (Config.device_screenLayoutDpiType >= 240) {
                            videostart = BitmapOperation.createScaledBitmap(videostart, (int) (videostart.getWidth() * 1.5), (int) (videostart.getHeight() * 1.5), true);
                        }
                        if (Config.device_screenLayoutDpi >= 320) {
                            videostart = BitmapOperation.createScaledBitmap(videostart, videostart.getWidth() * 2, videostart.getHeight() * 2, true);
                        }
                    }
                    centerButton.setBackgroundDrawable(new BitmapDrawable(videostart));

                    mHandler.sendEmptyMessage(msg_Visible);
                }
                // Refreshing the touch time keeps the shown controls up until the hide thread's
                // next idle check.
                finalTouchTime = System.nanoTime();
				if (scrollBar != null)
					scrollBar.playAtTime(0);
				else if (videoView != null)
					videoView.seekTo(0);
            }

			Main.controller.resumeAllMusic();
        }
    };

    /**
     * Only parseXml() reads these, so they must be set before that call; they are in the same
     * units as the stored location.
     */
    public void setOutXY(double x, double y) {
        this.outX = x;
        this.outY = y;
    }

    /**
     * Measures to exactly the size given to setSize, ignoring the measure specs, so the view takes
     * the object's box instead of the aspect-fitted size VideoView would pick.
     */
    public class ScaleVideoView extends VideoView {
        private int Width;
        private int Height;

        public ScaleVideoView(Context context) {
            super(context);
        }

        public void setSize(int w, int h) {
            this.Width = w;
            this.Height = h;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(Width, Height);
        }

    }

    /**
     * Bottom control strip: current time, a 0–100 seek bar, total time and the fullscreen button
     * laid out left to right with gap spacing. SeekBarHandler polls every 300 ms while updating to
     * move the thumb and refresh the times.
     */
    public class VideoScrollBar extends RelativeLayout {
        public SeekBar seekBar;
        public TextView nowPlayTime;
        public TextView allTime;
        int textSize;
        int ButtonWidth, ButtonHeight, unitWidth;
        /**
         * When run, triggers one poll and, under the new controller, refreshes both time labels.
         */
        private Runnable SeekBarUpdater = new Runnable() {
            public void run() {
                seekBarHandler.sendEmptyMessage(0);
				if(Config.newVideoController) {
					if (videoView != null) {
						nowPlayTime.setText(ShowTime(videoView.getCurrentPosition()));
						allTime.setText(ShowTime(videoView.getDuration()));
					}
				}
            }
        };
        private RelativeLayout.LayoutParams ScrollBarParam = null;

        /**
         * seekBarWidth holds 400 only until setSize computes it from the strip width.
         */
        int pausebtnSize = 0, seekBarWidth = 400, TimeTextWidth = 80;

        RelativeLayout.LayoutParams
                nowPlayTimeParam,
                seekBarParam,
                allTimeParam,
                btnFullScreenParams,
                PauseParam,
                StopParam; 
        
        /**
         * Same action as a double tap: toggles fullscreen.
         */
        public OnClickListener btnFullScreenListener = new OnClickListener() {
        	
    		@Override
    		public void onClick(View v) {
    			videoDoubleClick();
    		}
    	};

        private SeekBarHandler seekBarHandler;

        /**
         * Pauses for the duration of a drag and resumes on release only if the video was playing
         * when the drag began.
         */
        SeekBar.OnSeekBarChangeListener seekBarChangeEvent = new SeekBar.OnSeekBarChangeListener() {
            private boolean currentPlaying;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is a percentage: with a 90,000 ms duration each step is 900 ms, so
                // progress 50 seeks to 45,000 ms; duration / 100 is integer division, so any
                // remainder below 100 ms is dropped.
                int curMsec = seekBar.getProgress()
                        * (videoView.getDuration() / 100);
				DebugMessage.informationLog("VideoObjectV3", "seekBarChangeEvent.onStopTrackingTouch", "curMsec=" + curMsec);
                videoView.seekTo(curMsec);
                if (currentPlaying) {
					DebugMessage.informationLog("VideoObjectV3", "seekBarChangeEvent.onStopTrackingTouch", "seekBarChangeEvent currentPlaying");
					setVideoFirstFrame(false);
                    videoView.start();
                } else {
					DebugMessage.informationLog("VideoObjectV3", "seekBarChangeEvent.onStopTrackingTouch", "seekBarChangeEvent pause");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                currentPlaying = videoView.isPlaying();
                if (currentPlaying)
                    videoView.pause();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Under the new controller each user move refreshes the touch time and broadcasts
                // the target in milliseconds: progress 25 of 120,000 ms sends JUMP:30000.
                if (Config.newVideoController && fromUser) {
                    finalTouchTime = System.nanoTime();
                    DebugMessage.functionLog("VideoObjectV3", "seekBarChangeEvent.onProgressChanged");
                    if (Config.screenSynchronousEnable) {
                        if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)
                            Main.controller.sendBookSyncMessage(page + "," + identifier + ",JUMP:" + (long) (progress / 100.0f * videoView.getDuration()));
                    }
                }
            }
        };
        

        /**
         * Lays out the pieces for width w: the seek bar gets what remains after two time labels,
         * three gaps and a square of strip height for the button. Example: w 800, labels 90, gap
         * 4, height 70 gives 800 − (12 + 180 + 70) = 538, total time at 636 and the button at 730,
         * ending exactly at 800.
         */
        public void setSize(int w) {
            ScrollBarParam = new RelativeLayout.LayoutParams(w,
                    scrollBarHeight);
            ScrollBarParam.addRule(ALIGN_PARENT_BOTTOM);
            setLayoutParams(ScrollBarParam);
            nowPlayTimeParam = new RelativeLayout.LayoutParams(
                    TimeTextWidth, scrollBarHeight);
            nowPlayTime.setLayoutParams(nowPlayTimeParam);
            seekBarWidth = w - (gap*3+TimeTextWidth*2+ scrollBarHeight);
            seekBarParam = new RelativeLayout.LayoutParams(
                    seekBarWidth, scrollBarHeight);
            seekBarParam.leftMargin = TimeTextWidth + gap;
            seekBar.setLayoutParams(seekBarParam);
            allTimeParam = new RelativeLayout.LayoutParams(
                    TimeTextWidth, scrollBarHeight);
            allTimeParam.leftMargin = TimeTextWidth + gap + seekBarWidth
                    + gap;
            allTime.setLayoutParams(allTimeParam);
            btnFullScreenParams = new RelativeLayout.LayoutParams(
                    scrollBarHeight, scrollBarHeight);
            btnFullScreenParams.leftMargin = TimeTextWidth + gap
                    + seekBarWidth + gap + TimeTextWidth + gap;
            btnFullScreen.setLayoutParams(btnFullScreenParams);
            requestLayout();
        }

        /**
         * Drops pending poll messages; under the new controller the child views are removed as
         * well.
         */
        public void release() {
            seekBarHandler.removeCallbacks(SeekBarUpdater);
            seekBarHandler.removeMessages(0);

            if(Config.newVideoController) {
                removeAllViews();
            }
        }

        /**
         * Updates the params created by setSize in place, reserving fullScreenSize for the button
         * where setSize uses scrollBarHeight; the constructor computes both with the same formula.
         * The current-time label keeps its old params.
         */
        public void reScale(int w, int h) {
            SetSize(ScrollBarParam, w, h);
            seekBarWidth = w - (gap*3+TimeTextWidth*2 + fullScreenSize);
            SetSize(seekBarParam, seekBarWidth, h);
            SetMargin(seekBarParam, TimeTextWidth + gap, 0);
			SetMargin(allTimeParam, TimeTextWidth + gap
					+ seekBarWidth + gap, 0);
			SetMargin(btnFullScreenParams, TimeTextWidth + gap + seekBarWidth + gap
					+ TimeTextWidth + gap, 0);
			invalidate();
		}

        /**
         * Picks text size, label width and gap by platform (the gap overwrites the outer field),
         * builds the labels, the seek bar with a density-scaled thumb and the fullscreen button,
         * then lays everything out with setSize. It reads videoView.getDuration(), so the video
         * view must already exist.
         */
        public VideoScrollBar(Context c, int w) {
            super(c);
            setBackgroundColor(Color.BLACK);
            if (Config.platForm == GlobalSetting.PlatForm.Phone) {
                textSize = 16;
                TimeTextWidth = (int) (scaledRatio * 40);
                gap = (int) (scaledRatio * 1);
            } else {
                textSize = 20;
                TimeTextWidth = (int) (scaledRatio * 45);
                gap = (int) (scaledRatio * 2);
            }

            // Alpha 150 of 255 leaves the black strip about 59% opaque over the video.
            this.getBackground().setAlpha(150);
            nowPlayTime = new TextView(c);
            nowPlayTime.setTextColor(Color.WHITE);
            nowPlayTime.setTextSize(textSize);
            nowPlayTime.setGravity(Gravity.CENTER);
            nowPlayTime.setText("00:00");
            this.addView(nowPlayTime);
            seekBar = new SeekBar(c);
            Bitmap videoscrollplaybtn = LoadAssetsImage.loadBitmap("videoscrollplaybtn.png");
            // The thumb image is scaled 4× at 320 and up or 2× at 240 and up.
            if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
                if (Config.device_screenLayoutDpi >= 320) {
                    videoscrollplaybtn = BitmapOperation.createScaledBitmap(videoscrollplaybtn,videoscrollplaybtn.getWidth()*4,videoscrollplaybtn.getHeight()*4,true);
                }
                else if (Config.device_screenLayoutDpiType >= 240) {
                    videoscrollplaybtn = BitmapOperation.createScaledBitmap(videoscrollplaybtn,videoscrollplaybtn.getWidth()*2,videoscrollplaybtn.getHeight()*2,true);
                }
            }

            seekBar.setThumb(new BitmapDrawable(videoscrollplaybtn));
            this.addView(seekBar);
            allTime = new TextView(c);
            allTime.setTextSize(textSize);
            allTime.setTextColor(Color.WHITE);
            allTime.setGravity(Gravity.CENTER);
            // Before the source is prepared VideoView reports -1, which ShowTime turns into 00:00
            // because -1 / 1000 is 0.
            allTime.setText(ShowTime(videoView.getDuration()));
            allTimeParam = new RelativeLayout.LayoutParams(
                    TimeTextWidth, scrollBarHeight);
            allTimeParam.leftMargin = TimeTextWidth + gap + seekBarWidth + gap;

            this.addView(allTime);

            btnFullScreen = new ImageButton(c);
            Bitmap videofullscreen = LoadAssetsImage.loadBitmap("videofullscreen.png");
            btnFullScreen.setBackgroundDrawable(new BitmapDrawable(videofullscreen));
            btnFullScreen.setOnClickListener(btnFullScreenListener);
            this.addView(btnFullScreen);
            // A maximum of 100 makes the progress a percentage, matching the polling and seek
            // arithmetic.
            seekBar.setMax(100);
            seekBar.setOnSeekBarChangeListener(seekBarChangeEvent);
            seekBarHandler = new SeekBarHandler();

            setSize(w);
        }

        private void SetSize(RelativeLayout.LayoutParams param, int w, int h) {
            param.width = w;
            param.height = h;
        }

        private void SetMargin(RelativeLayout.LayoutParams param, int lm,
                               int tm) {
            param.leftMargin = lm;
            param.topMargin = tm;
        }

        /**
         * Formats milliseconds as mm:ss with minutes wrapped at 60: 3,725,000 ms is 3725 s, 62
         * minutes and 5 seconds, shown as 02:05.
         */
        public String ShowTime(int time) {
            time /= 1000;
            int Min = time / 60;
            int Sec = time % 60;
            return String.format("%02d:%02d", Min % 60, Sec);
        }

        /**
         * Starts the self-rescheduling poll; any exception is logged and the strip keeps its
         * current values.
         */
        public void upDateSeekBar() {
            try {
                seekBarHandler.start();
            } catch (Exception e) {
                DebugMessage.errorLog("VideoObjectV3", "upDateSeekBar", "Exception = " + e.toString());
            }
        }

        /**
         * Clears the flag, so polling ends at the next message instead of at once.
         */
        public void stopSeekBar() {
            seekBarHandler.stop();
        }


		/**
		 * Used by the completion rewind and by JUMP sync; any exception from the seek is
		 * swallowed.
		 */
		public void playAtTime(int playAtTime) {
			try {
				videoView.seekTo(playAtTime);

			} catch (Exception e) {

			}

		}
		

		
		/**
		 * Self-rescheduling poll on the creating thread: each message computes the progress,
		 * refreshes the strip when it changed and reschedules itself 300 ms later while updating
		 * is on.
		 */
		class SeekBarHandler extends Handler {
			private boolean updateing = false;
			int preProgress = -1;

			public void start() {
				updateing = true;
				sendEmptyMessage(0);
			}

			public void stop() {
				updateing = false;
			}

			@Override
			public void handleMessage(Message msg) {
				if (updateing && videoView != null) {
					// Position times 100 over duration, plus one: 45,000 of 90,000 ms gives 51;
					// polling stops only when this value equals exactly 100.
					int progress = videoView.getCurrentPosition()*100/videoView.getDuration()+1;
					// Views are touched only when the percentage changes, so most 300 ms ticks do
					// no UI work.
					if (progress != preProgress) {
						DebugMessage.informationLog("VideoObjectV3", "SeekBarHandler.handleMessage", "seekBar setProgress " + progress);
						seekBar.setProgress(progress);
						nowPlayTime.setText(ShowTime(videoView.getCurrentPosition()));
						allTime.setText(ShowTime(videoView.getDuration()));
						preProgress = progress;
					}

					if (progress != 100) {
						sendEmptyMessageDelayed(0, 300);
					}
				}
			}
		}
	}

	/**
	 * Writes the current pixel bounds and parent size back into the map so parseXml() can
	 * reproduce this placement: Location.X 200 over a Width of 1000 gives 0.2 again.
	 */
	public HashMap<String, Object> getAttribute() {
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

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * Touch state: start is the raw down point, oldmid the local midpoint of the two fingers at
	 * pinch start, oldDist their distance then, and mode selects drag or zoom handling.
	 */
	PointF start = new PointF();
	PointF mid = new PointF();
	PointF oldmid = new PointF();
	PointF midPoint = new PointF();
	float oldDist = 1f;
	PointF oldDistPoint = new PointF();
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	private int mode = NONE;

	@Override
	public void onLongPress(MotionEvent e) {
		if(!GlobalSetting.isEditBook) return;

		mode = DRAG;
		AlphaAnimation a = new AlphaAnimation(0.5f, 0.5f);
		a.setDuration(0);
		a.setFillAfter(true);
		startAnimation(a);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        DebugMessage.informationLog("VideoObjectV3", "onTouchEvent", "VideoObjectV3 onTouchEvent catch the event on onTouchEvent " + action);
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                DebugMessage.informationLog("VideoObjectV3", "onTouchEvent", "onTouchEvent ACTION_DOWN");
                Main.ScrollView.setScrollEnable(false);
                start.set(event.getRawX(), event.getRawY());
                // Raw minus local gives the view's screen position; subtracting the current margin
                // leaves the parent's screen origin.
                modifypositionX = event.getRawX() - event.getX() - iniLeftMargin;
                modifypositionY = event.getRawY() - event.getY() - iniTopMargin;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                DebugMessage.informationLog("VideoObjectV3", "onTouchEvent", "onTouchEvent ACTION_POINTER_UP");
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                DebugMessage.informationLog("VideoObjectV3", "onTouchEvent", "onTouchEvent ACTION_MOVE");
                // Objects added in edit mode can't be moved outside edit mode; the early return
                // also skips the gesture detector for these moves.
                if (attributeDictionary.containsKey("isAddedFromEditMode") && !GlobalSetting.isEditBook && attributeDictionary.get("isAddedFromEditMode").equals("1")) {
                    return true;
                }
                if (mode == ZOOM) {
                    DebugMessage.informationLog("VideoObjectV3", "onTouchEvent", "onTouchEvent ACTION_MOVE  ZOOM");
                    // Current finger distance over the distance at pinch start: 100 pixels growing
                    // to 150 gives 1.5.
                    scale = (spacing(event) / oldDist);
                    DebugMessage.informationLog("VideoObjectV3", "onTouchEvent", "scale=" + scale);

                    oldDistPoint = spacingPoint(event);

                    OuttermidPoint(midPoint, event);
                    // New left margin plus half the new width, so centerPoint is the center of the
                    // scaled box in parent coordinates.
                    centerPoint.x = (float) (midPoint.x - oldmid.x * scale - modifypositionX) + (float) (currentScaleW * scale * parentWidth) / 2;
                    centerPoint.y = (float) (midPoint.y - oldmid.y * scale - modifypositionY) + (float) (currentScaleH * scale * parentHeight) / 2;
                    scale(scale, midPoint);


                } else if (mode == DRAG) {
                    // Baseline plus raw finger travel: a baseline of 200 and a move from 500 to
                    // 560 gives 260.
                    layoutParams.leftMargin = (int) (event.getRawX() - start.x + iniLeftMargin);
                    layoutParams.topMargin = (int) (event.getRawY() - start.y + iniTopMargin);
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                DebugMessage.informationLog("VideoObjectV3", "onTouchEvent", "onTouchEvent ACTION_POINTER_DOWN");
                Main.ScrollView.setScrollEnable(false);
                oldDist = spacing(event);
                oldDistPoint = spacingPoint(event);
                // Fingers closer than 10 pixels don't start a zoom, which also keeps the scale
                // denominator away from zero.
                if (oldDist > 10f) {
                    mode = ZOOM;
                    currentScaleW = scaleW;
                    currentScaleH = scaleH;
                    DebugMessage.informationLog("VideoObjectV3", "onTouchEvent", "curr=" + currentScaleW + ", " + currentScaleH);
                    midPoint(oldmid, event);
                    OuttermidPoint(new PointF(), event);

                }
                break;
            // Clamps the box into the parent, makes the result the new drag baseline, refreshes
            // thisRect and removes the dimming.
            case MotionEvent.ACTION_UP:
                DebugMessage.informationLog("VideoObjectV3", "onTouchEvent", "onTouchEvent ACTION_UP");
                Main.ScrollView.setScrollEnable(true);
                autoFitToBound();
                iniLeftMargin = layoutParams.leftMargin;
                iniTopMargin = layoutParams.topMargin;
                updateThisRectParams();
                clearAnimation();
                mode = NONE;
                break;
        }
        // imageSection must be set, since every event ends here.
        imageSection.invalidate();
		return GestureDetector.onTouchEvent(event);
	}

	/**
	 * Keeps the point under the fingers fixed: left = raw midpoint − start local midpoint × scale
	 * − parent origin. Example: origin 0, raw midpoint 600, local midpoint 100, scale 1.5 gives
	 * left 450. The fractions are updated from the result and reScaling applies them.
	 */
	public void scale(double scale, PointF outterMidPoint) {
		layoutParams.leftMargin = (int) (outterMidPoint.x - oldmid.x
				* scale - modifypositionX);
		layoutParams.topMargin = (int) (outterMidPoint.y - oldmid.y
				* scale - modifypositionY);
		scaleW = currentScaleW * scale;
		scaleH = currentScaleH * scale;

		scaleX = (double) layoutParams.leftMargin / parentWidth;
		scaleY = (double) layoutParams.topMargin / parentHeight;

		reScaling(parentWidth, parentHeight);
	}

	private float spacing(MotionEvent event) {// 兩指距離
		// Euclidean distance between pointers 0 and 1; the event must carry at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private PointF spacingPoint(MotionEvent event) {
		// Vector from pointer 1 to pointer 0 in local coordinates.
		PointF point = new PointF();
		point.x = event.getX(0) - event.getX(1);
		point.y = event.getY(0) - event.getY(1);
		return point;
	}

	private void midPoint(PointF point, MotionEvent event) {
		// Midpoint of the two pointers in the view's own coordinates.
		point.set((event.getX(0) + event.getX(1)) / 2,
				(event.getY(0) + event.getY(1)) / 2);
	}

	private void OuttermidPoint(PointF point, MotionEvent event) {
		// getRawX gives pointer 0 on screen; adding half the local offset to pointer 1 reaches the
		// midpoint, because raw and local coordinates differ by the same shift for both pointers.
		PointF offsetPoint = new PointF();
		offsetPoint.x = (event.getX(1) - event.getX(0)) / 2;
		offsetPoint.y = (event.getY(1) - event.getY(0)) / 2;
		point.set(event.getRawX() + offsetPoint.x, event.getRawY()
				+ offsetPoint.y);
	}

	// 自動調適大小到上限空間
	private void autoFitToBound() {
		// When an edge leaves the parent, shrinks an oversized box by the smaller ratio (keeping
		// its aspect), then pushes it back inside. Example: parent 1000×800, box 1200×600 at (−50,
		// 300): the ratio 0.833 gives 1000×500, left clamps to 0 and top 300 still fits.
		int leftMargin = layoutParams.leftMargin;
		int topMargin = layoutParams.topMargin;
		int width = layoutParams.width;
		int height = layoutParams.height;
		DebugMessage.informationLog("VideoObjectV3", "autoFitToBound", "pre "
				+ leftMargin + "," + topMargin + "," + width + "," + height
				+ "   ratio=" + ((double) layoutParams.width)
				/ layoutParams.height);
		if (leftMargin < 0 || leftMargin + width > parentWidth
				|| topMargin < 0 || topMargin + height > parentHeight) {
			// Scaling happens only when the box is larger than the parent on some axis; a box that
			// merely overhangs keeps its size.
			if ((width > parentWidth || height > parentHeight)) {
				double ratio;
				ratio = Math.min((double) parentWidth / width,
						(double) parentHeight / height);
				width = (int) (width * ratio);
				height = (int) (height * ratio);
				layoutParams.width = width;
				layoutParams.height = height;
				scaleW = (double) layoutParams.width / parentWidth;
				scaleH = (double) layoutParams.height / parentHeight;
			}
			leftMargin = leftMargin >= 0 ? leftMargin : 0;
			topMargin = topMargin >= 0 ? topMargin : 0;
			// Left and top are clamped before right and bottom, so a box that fits always ends
			// fully inside.
			leftMargin = leftMargin + width <= parentWidth ? leftMargin
					: parentWidth - width;
			topMargin = topMargin + height <= parentHeight ? topMargin
					: parentHeight - height;
			layoutParams.leftMargin = leftMargin;
			layoutParams.topMargin = topMargin;
			DebugMessage.informationLog("VideoObjectV3", "autoFitToBound", "aft " + leftMargin
							+ "," + topMargin + "," + width + "," + height
							+ "   ratio=" + ((double) layoutParams.width)
							/ layoutParams.height);
			// Fractions follow the clamped margins so reScaling, called with the same parent size,
			// reproduces this placement.
			scaleX = (double) layoutParams.leftMargin / parentWidth;
			scaleY = (double) layoutParams.topMargin / parentHeight;
			reScaling(parentWidth, parentHeight);
		}
	}

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // A tap, confirmed by the detector, shows controls or toggles playback through videoClick.
        videoClick();
        return true;
    }

    /**
     * Set on completion; startVideo reloads the URI when it sees it and clears it.
     */
    boolean videoCompletionTAG = false;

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
		if(this.getBackground() != null) this.getBackground().setAlpha(255);
	}

	@Override
	public void hitTest(Rect touchRect) {
		if (attributeDictionary.containsKey("isAddedFromEditMode")
				&& !GlobalSetting.isEditBook && attributeDictionary.get("isAddedFromEditMode").equals("1")) {
			return;
		}
		shouldDelete = Rect.intersects(touchRect, thisRect);
		if(shouldDelete)
		{
            if(this.getBackground() != null) this.getBackground().setAlpha(178);
		}else
		{
            clearAnimation();
        }
	}

	@Override
	public void erase() {
		release();
		removeAllViews();
	}

	@Override
	public int getLayerIndex() {
		if(attributeDictionary.containsKey("LayerIndex"))
		{
			return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
		}
		
		return 0;
	}

	@Override
	public String getXFileName() {
		return this.XFileName;
	}

	@Override
	public void setXFileName(String XFileName) {
		this.XFileName = XFileName;
	}

	@Override
	public boolean deleteAsk() {
		return true;
	}

    @Override
    public boolean isPowerCam() {
        return false;
    }

    @Override
	public void setLayerIndex(int LayerIndex) {
		attributeDictionary.put("LayerIndex", LayerIndex);
	}

    @Override
    public void sendBookSyncMessage(String params) {

    }

	@Override
	public void startSync(String params) {
		DebugMessage.informationLog("VideoObjectV3", "startSync", "params=" + params);
		if (params.indexOf("JUMP") != -1) {
			// Takes the number after the last colon, so JUMP:30000 seeks to 30,000 ms.
			int jumpTime = Integer.parseInt(params.substring(params.lastIndexOf(":")+1, params.length()));
			scrollBar.playAtTime(jumpTime);

		} else if (params.equals("START")) {
			playVideo(1);
		} else if (params.equals("PAUSE")) {
			stopVideo();
		} else if (params.equals("FULLSCREEN_MODE")) {
			pauseVideo();
			Main.controller.videoFullscreenMode = true;
            if (Config.newVideoController) {
                Bitmap videorestoresize = LoadAssetsImage.loadBitmap("videorestoresize.png");
                btnFullScreen.setBackgroundDrawable(new BitmapDrawable(videorestoresize));
            }
			fullScreenLevelOne();
		} else if (params.equals("NORMAL_MODE")) {
			pauseVideo();
			Main.controller.videoFullscreenMode = false;
            if (Config.newVideoController) {
                Bitmap videofullscreen = LoadAssetsImage.loadBitmap("videofullscreen.png");
                btnFullScreen.setBackgroundDrawable(new BitmapDrawable(videofullscreen));
            }
			origin();
		}
	}

    /**
     * Created on the first center-button press under the new controller and stopped in release.
     */
    HideBarThread hideBarThread;

    /**
     * Every 500 ms checks whether the controls are showing, a start was requested and at least 500
     * ms have passed since the last touch, then posts msg_InVisible to mHandler rather than
     * touching views from this thread. Example: a touch at t and a check at t + 0.6 s while
     * playing hides them.
     */
    class HideBarThread extends Thread {
        /**
         * Read under the thread object's lock in run; suspendThread sets it and resumeThread
         * clears it and wakes the waiting loop.
         */
        public boolean threadSuspend;
        @Override
        public void run() {
            // The loop runs until the thread is interrupted; release() suspends and interrupts
            // it, and an interrupt during sleep or wait ends the thread.
            while (true) {
                synchronized (this) {
                    while (threadSuspend) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
                try {
                    Thread.sleep(500);
                    DebugMessage.informationLog("VideoObjectV3", "HideBarThread", "dif=" + (System.nanoTime() - finalTouchTime)
                            / 1000000 + "  isBarShowing=" + isBarShowing);
                    // Nanoseconds divided by 1,000,000 give milliseconds for the 500 ms idle
                    // threshold.
                    if (isBarShowing && (System.nanoTime() - finalTouchTime) / 1000000 >= 500 && isPlaying) {
                        mHandler.sendEmptyMessage(msg_InVisible);
                    }
                } catch (Exception e) {
                    DebugMessage.errorLog("VideoObjectV3", "HideBarThread", "Exception e=" + e.toString());
                    if (e instanceof InterruptedException) return;
                }
            }
        }

        /**
         * 暫停執行緒
         */
        public void suspendThread() {
            // Takes effect at the next loop check, after the current sleep, unless an interrupt
            // ends the thread first.
            threadSuspend = true;
        }

        /**
         * 恢復執行緒
         */
        public void resumeThread() {
            // notify wakes the wait in run; calling it needs the object's lock, hence the
            // synchronized block.
            synchronized (this) {
                threadSuspend = false;
                this.notify();
            }
        }
    }
}
