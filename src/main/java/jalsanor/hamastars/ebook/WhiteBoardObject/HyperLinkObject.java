/*
 * Shows a book-page hyperlink as a view that opens a URL, jumps to a page, shows a YouTube
 * thumbnail or an embedded map, depending on its attributes. The attribute dictionary is read by
 * parseXml, and initial then builds the child views for the chosen link type. In reading mode
 * touches go to the inner JumpPageEventFunction listener. In edit or note mode a GestureDetector
 * plus onTouchEvent handle dragging, pinch sizing, long press and tap; the long-press dialog feeds
 * modifyHyperLinkObject, which rewrites the attributes and parses them again. One YouTube player
 * stored in Main is shared by all instances, and background threads fetch thumbnails and snapshots
 * and hand the bitmaps to UI-side handlers.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import jalsanor.hamastars.ebook.EventFunction.WebViewTouchEvent;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.ClickOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.CustomEditText;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class HyperLinkObject extends RectangleObject implements SyncAbleObject, GestureDetector.OnGestureListener, UserCreateObject {

	/**
	 * Forwards only when screen sync is enabled and this device is the sender or is observable.
	 * Inside an introduction view the text becomes "identifier:message"; otherwise the controller
	 * gets "page,identifier,message", e.g. page 3, identifier "A1" and "click" give "3,A1,click".
	 */
	public void sendBookSyncMessage(String message) {
		if (Config.screenSynchronousEnable
				&& 
				(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || 
				GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)) {
			if(introductionViewVer3!=null)
				introductionViewVer3.sendBookSyncMessage(identifier+":"+message);
			else{
				Main.controller.sendBookSyncMessage(page + "," + identifier + "," + message);
			}
		}
	}

	/**
	 * Self-reference used by the inner listeners and dialog callbacks, where a bare this would be
	 * the anonymous class.
	 */
	private HyperLinkObject hyperLinkObject = null;
	/**
	 * showColor and showHint are read only by setColor; the showHint and showColor methods keep
	 * the two flags exclusive.
	 */
	public boolean showColor = true;
	public boolean showHint = false;
	/**
	 * Holds "normal", "youtube" or "googlemap"; parseXml ignores any other TypeOfHyperlink value
	 * and keeps the current one.
	 */
	private String typeOfHyperlink = "normal";
	/**
	 * Set by parseXml when IsNote is "1"; a note gets the same drag, pinch and long-press editing
	 * as edit mode.
	 */
	private boolean isNote = false;
	/**
	 * True when the dialog edits an existing link (long press). False means a new link, which
	 * modifyHyperLinkObject then adds to imageSection.
	 */
	private boolean isEdited;
	public int HintColor = Color.YELLOW;
	/**
	 * Centered label; in note and edit mode the object's size is derived from its measured text.
	 */
	private TextView titleView = null;
	public IntroductionViewVer3 introductionViewVer3;
	/*
	 * For Sync
	 * */
	public int page;
	public String identifier;
	public int orderIndex;

	public void startSync(String str) {
		DebugMessage.informationLog(DEV,"startSync","params="+str);
	}

	public String getIdentifier() {
		return identifier;
	}

	public int getOrderIndex() {
		return orderIndex;
	}

	/**
	 * Defaults to 0 when LayerIndex is absent; a non-numeric value makes parseInt throw
	 * NumberFormatException.
	 */
	public int getLayerIndex() {
		if (attributeDictionary.containsKey("LayerIndex")) {
			return Integer.parseInt(attributeDictionary.get("LayerIndex")
					.toString());
		} else {
			return 0;
		}
	}

	public RelativeLayout.LayoutParams getTheLayoutParams() {
		return layoutParams;
	}

	public void showHint() {
		showHint = true;
		showColor = false;
	}

	public void showColor() {
		showColor = true;
		showHint = false;
	}

	/**
	 * Clears only the hint flag, so setColor falls back to showColor and, failing that,
	 * transparent.
	 */
	public void hideHint() {
		showHint = false;
	}

	public void hideColor() {
		showColor = false;
	}

	/**
	 * Paint color by priority: the hint color wins, then the object's own color, else transparent
	 * so the link is invisible.
	 */
	@Override
	public void setColor() {
		if (showHint) {
			paint.setColor(HintColor);
		} else if (showColor) {
			paint.setColor(color);

		} else {
			paint.setColor(Color.TRANSPARENT);
		}
	}

	final String DEV = "HyperLinkObject";
	Context context;
	/**
	 * Reading-mode touch listener, attached in initial when neither edit mode nor note mode is
	 * active.
	 */
	JumpPageEventFunction jumpPageEventFunction;
	public String FormatterType;
	public String InteractiveType;
	/**
	 * Page index taken from JumpToProcedureSliceIndex; used when the link is neither a URL nor a
	 * file.
	 */
	public int jumpTargetPage;
	public String PathUrl;
	public String title;
	/**
	 * Created only in edit or note mode; while it stays null, onTouchEvent falls back to the
	 * superclass result.
	 */
	GestureDetector GestureDetector;
	public ImageView highlightView;
	/**
	 * Bounds used by hitTest for deletion. It is created only in parseXml in edit or note mode, so
	 * parseXml has to run before reScaling, hitTest or actionUp use it there.
	 */
	Rect thisRect;

	/**
	 * Builds the centered title label and the rounded-rectangle drawable that onDraw paints; the
	 * click-highlight overlay is added only when Config.clickHighlight is set.
	 */
	public HyperLinkObject(Context context) {
		super(context);
		this.context = context;
		hyperLinkObject = this;
		jumpPageEventFunction = new JumpPageEventFunction(this, context);
		DebugMessage.informationLog(DEV, "HyperLinkObject Constructor",
				"initial JumpRectangleObject");

		if (Config.clickHighlight) {
			/*
			 * for highlight view
			 */
			initailHighlightView();
		}

		titleView = new TextView(context);
		titleView.setTextSize(16f);
		titleView.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(titleView, tvParams);

		// Instance initializers have already set shapeRadius to 6, so a DPI ratio of 2 gives a 12
		// px corner radius.
		shapeRadius = shapeRadius * CheckDeviceLayout.scaledRatioByDpi();
		shapeDrawable = new ShapeDrawable(new RoundRectShape(new float[] {
				shapeRadius, shapeRadius, shapeRadius, shapeRadius,
				shapeRadius, shapeRadius, shapeRadius, shapeRadius }, null,
				null));
		// The drawable has empty bounds until a title-based size calls setBounds, so before then
		// onDraw paints nothing visible.
		shapeDrawable.getPaint().setColor(Color.BLACK);
	}



	public String getFormatterType() {
		return FormatterType;
	}

	public void RequestLayout() {
		requestLayout();
	}

	public String getName() {
		return Name;
	};


	/**
	 * Full-size overlay, hidden at first; JumpPageEventFunction shows it on touch down and hides
	 * it on touch up.
	 */
	private void initailHighlightView() {
		highlightView = new ImageView(context);
		highlightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		highlightView.setImageBitmap(LoadAssetsImage.loadBitmap("clickhighlight.png"));
		RelativeLayout.LayoutParams highlightViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		highlightViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(highlightView, highlightViewParams);
		highlightView.setVisibility(View.GONE);
	}

	/**
	 * Must follow parseXml, because isNote and typeOfHyperlink decide the input mode and which
	 * children stay visible. The web view, thumbnail and play button are all stacked over the full
	 * area, and the play button side is two thirds of the current height, e.g. height 90 gives
	 * 60x60.
	 */
	@Override
	public void initial(int parentWidth, int parentHeiight) {
		super.initial(parentWidth, parentHeiight);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeiight;

		// Edit and note mode route touches through onTouchEvent and the gesture detector; reading
		// mode consumes them in JumpPageEventFunction instead.
		if (GlobalSetting.isEditBook || isNote) {
			GestureDetector = new GestureDetector(this);
		} else {
			this.setOnTouchListener(jumpPageEventFunction);
		}

		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		// The custom client keeps navigation inside this web view and passes map coordinates to
		// the page once it has loaded.
		webView.setWebViewClient(new CustomWebViewClient());
		webView.setOnTouchListener(new WebViewTouchEvent(hyperLinkObject));
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		this.addView(webView, params);

		youtubePlayerThumbnail = new ImageView(context);
		youtubePlayerThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
		youtubePlayerThumbnail.setBackgroundColor(Color.GRAY);
		this.addView(youtubePlayerThumbnail, params);

		playingButton = new ImageView(context);
		playingButton.setScaleType(ImageView.ScaleType.FIT_XY);
		playingButton.setImageBitmap(LoadAssetsImage.loadBitmap("videostart.png"));
		RelativeLayout.LayoutParams playingButtonParams = 
				new RelativeLayout.LayoutParams(layoutParams.height * 2 / 3,
				layoutParams.height * 2 / 3);
		playingButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		playingButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		this.addView(playingButton, playingButtonParams);

		// Each type hides the children it does not use; for "normal" all three are hidden and the
		// object shows an icon or title background.
		if (typeOfHyperlink.equals("normal")) {
			webView.setVisibility(View.INVISIBLE);
			youtubePlayerThumbnail.setVisibility(View.INVISIBLE);
			playingButton.setVisibility(View.INVISIBLE);
			// IsGoEzB links show a hyperlink icon chosen by the toolbar button version as their
			// background.
			if (attributeDictionary.containsKey("IsGoEzB")
					&& attributeDictionary.get("IsGoEzB").toString().equals("1")) {
				hyperLinkObject
						.setBackground(new BitmapDrawable(
								null,
								LoadAssetsImage.loadBitmap("objectIcon"
										+ File.separator + "type"
									+ Integer.toString(GlobalSetting.toolBarButtonVersion)
										+ File.separator + "hyperlink.png")));
			} else if (attributeDictionary.containsKey("IsNote")
					&& attributeDictionary.get("IsNote").toString().equals("1")) {

				if (attributeDictionary.containsKey("Title")) {
					titleView.setText(attributeDictionary.get("Title")
							.toString());
				} else {
					titleView.setText("超連結");
				}

				// measure(0, 0) passes UNSPECIFIED specs, so the label reports its natural size.
				// The object is that size plus six scaled pixels, e.g. 80x20 text at ratio 1.5
				// gives 89x29.
				titleView.measure(0, 0);
				RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) this
						.getLayoutParams();
				params2.width = titleView.getMeasuredWidth()
						+ (int) (CheckDeviceLayout.scaledRatioByDpi() * 6);
				params2.height = titleView.getMeasuredHeight()
						+ (int) (CheckDeviceLayout.scaledRatioByDpi() * 6);
				// The rounded background is sized to match and the view background is cleared, so
				// only the drawable shows behind the title.
				shapeDrawable.setBounds(0, 0, params2.width, params2.height);
				hyperLinkObject.setBackgroundColor(Color.TRANSPARENT);
			}
		} else if (typeOfHyperlink.equals("youtube")) {
			webView.setVisibility(View.INVISIBLE);
			// The thumbnail arrives asynchronously; until then the gray background shows.
			loadYoutubePlayerThumbnail();
		} else if (typeOfHyperlink.equals("googlemap")) {
			youtubePlayerThumbnail.setVisibility(View.INVISIBLE);
			playingButton.setVisibility(View.INVISIBLE);
			// The map page gets its coordinates later, from CustomWebViewClient.onPageFinished.
			webView.loadUrl("file:///android_asset/webPage/googleMap.html");
		}
	}

	/**
	 * Page section that owns this link; modifyHyperLinkObject needs it for new links, while
	 * clickEvent and actionUp check it for null.
	 */
	ImageSection imageSection = null;

	public void setImageSection(ImageSection im) {
		imageSection = im;
	}

	/**
	 * In edit or note mode this replaces the size computed by super.reScaling with the title-based
	 * size and moves thisRect to the new margins. A pinch therefore does not change the visible
	 * size there.
	 */
	public void reScaling(int parentWidth, int parentHeiight) {
		super.reScaling(parentWidth, parentHeiight);
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeiight;

		if (GlobalSetting.isEditBook || isNote) {
			titleView.measure(0, 0);
			layoutParams.width = titleView.getMeasuredWidth()
					+ (int) (CheckDeviceLayout.scaledRatioByDpi() * 6);
			layoutParams.height = titleView.getMeasuredHeight()
					+ (int) (CheckDeviceLayout.scaledRatioByDpi() * 6);
			shapeDrawable.setBounds(0, 0, layoutParams.width,
					layoutParams.height);
			hyperLinkObject.setBackgroundColor(Color.TRANSPARENT);
			thisRect.left = layoutParams.leftMargin;
			thisRect.top = layoutParams.topMargin;
			thisRect.right = layoutParams.leftMargin + layoutParams.width;
			thisRect.bottom = layoutParams.topMargin + layoutParams.height;
		}
		requestLayout();
	}

	public Point getCenter() {
		return null;
	}

	public boolean getCorrect() {
		return true;
	}

	/**
	 * Inclusive test in parent coordinates, e.g. leftMargin 10 and width 50 accept x from 10
	 * through 60.
	 */
	public boolean isInSide(float x, float y) {
		DebugMessage.informationLog(DEV, "isInSide",
				"bound: x=(" + layoutParams.leftMargin + ","
						+ (layoutParams.leftMargin + layoutParams.width)
						+ "),  y=(" + layoutParams.topMargin + ","
						+ (layoutParams.topMargin + layoutParams.height) + ")");
		return x >= layoutParams.leftMargin
				&& x <= layoutParams.leftMargin + layoutParams.width
				&& y >= layoutParams.topMargin
				&& y <= layoutParams.topMargin + layoutParams.height;
	}

	/**
	 * With the SAX parser, fields are read from the attribute dictionary; otherwise only the jump
	 * target, identifier and order index come from the shared decoder. modifyHyperLinkObject calls
	 * this again after writing new attributes.
	 */
	public void parseXml() {
		super.parseXml();
		if (Config.useSAXPaser) { // USE SAX PASER
			if (attributeDictionary.containsKey("JumpToProcedureSliceIndex")) {
				jumpTargetPage = Integer.parseInt(attributeDictionary.get(
						"JumpToProcedureSliceIndex").toString());
			}
			if (attributeDictionary.containsKey("RectangleOrderIndex")) {
				orderIndex = Integer.parseInt(attributeDictionary
						.get("RectangleOrderIndex").toString());
			}
			// Read without a containsKey check, so the dictionary must hold Identifier.
			identifier = attributeDictionary.get("Identifier")
					.toString();
			if (attributeDictionary.containsKey("InteractiveType")) {
				InteractiveType = attributeDictionary.get("InteractiveType")
						.toString();
			}
			if (attributeDictionary.containsKey("PathUrl")) {
				PathUrl = attributeDictionary.get("PathUrl").toString();
			}
			if (attributeDictionary.containsKey("Title")) {
				title = attributeDictionary.get("Title").toString();
			}
			if (attributeDictionary.containsKey("Rotate")) {
				this.setRotation(Float.parseFloat(attributeDictionary
						.get("Rotate").toString()));
			}
			if (attributeDictionary.containsKey("TypeOfHyperlink")) {
				if (attributeDictionary.get("TypeOfHyperlink").toString()
						.equals("normal")) {
					typeOfHyperlink = "normal";
				} else if (attributeDictionary.get("TypeOfHyperlink")
						.toString().equals("youtube")) {
					typeOfHyperlink = "youtube";
				} else if (attributeDictionary.get("TypeOfHyperlink")
						.toString().equals("googlemap")) {
					typeOfHyperlink = "googlemap";
				}
			}
			if (attributeDictionary.containsKey("IsNote")
					&& attributeDictionary.get("IsNote").toString().equals("1")) {
				isNote = true;
			}
			// File links keep the file name in the view tag and swap the current touch listener
			// for a click listener that opens the file in another app.
			if (InteractiveType != null
					&& InteractiveType.equals("PathFileName")) {
				DebugMessage.informationLog(DEV, "parseXml", "InteractiveType="
						+ InteractiveType);
				if (attributeDictionary.containsKey("PathFileName")) {
					this.setTag(attributeDictionary.get("PathFileName")
							.toString());
				}

				this.setOnTouchListener(null);
				this.setOnClickListener(Main.controller.clickFunction.AdditionalFileOpenByOutterAPP);
			}
			DebugMessage.informationLog(DEV, "parseXml",
					"parseXml identifier=" + identifier);

			// Snapshot of the current bounds for hitTest, plus the drag origin that actionDown
			// uses to relate raw screen coordinates to margins.
			if (GlobalSetting.isEditBook || isNote) {
				thisRect = new Rect(layoutParams.leftMargin,
						layoutParams.topMargin, layoutParams.leftMargin
								+ layoutParams.width, layoutParams.topMargin
								+ layoutParams.height);
				iniLeftMargin = layoutParams.leftMargin;
				iniTopMargin = layoutParams.topMargin;
			}
		} else {
			jumpTargetPage = Main.bookXmlDecoder
					.getWhiteboardObjectJumpTarget();
			identifier = Main.bookXmlDecoder.getWhiteboardObjectIdentifier();
			orderIndex = Main.bookXmlDecoder
					.getWhiteboardObjectRectangleOrderIndex();
		}
	}

	/**
	 * Builds a title field and a URL field, plus type radio buttons only in edit mode. The current
	 * type is copied to Main.controller.typeOfHyperlink, which modifyHyperLinkObject reads back as
	 * the chosen type, and the URL field is published in Main.editTextInHyperLinkObjectForURL for
	 * the OK handler.
	 */
	public void showHyperlinkInputDialog(boolean isEdited) {
		this.isEdited = isEdited;
		final AlertDialog.Builder ad = new AlertDialog.Builder(context);

		ad.setTitle(Utility.getString("insertHyperlink", "插入超連結"));
		Main.controller.typeOfHyperlink = typeOfHyperlink;

		LinearLayout parent = new LinearLayout(context);
		parent.setOrientation(LinearLayout.VERTICAL);

		LinearLayout layout1 = new LinearLayout(context);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.topMargin = (int) (10 * CheckDeviceLayout.scaledRatioByDpi());
		lp1.rightMargin = (int) (5 * CheckDeviceLayout.scaledRatioByDpi());
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		parent.addView(layout1, lp1);

		TextView contentTitle = new TextView(context);
		contentTitle.setTextSize(14);
		contentTitle.setText("標題");
		contentTitle.setPadding(20, 0, 20, 0);
		final CustomEditText contentDest = new CustomEditText(context);
		contentDest.setText(title);
		contentDest.setWidth((int) (500 * CheckDeviceLayout
				.scaledRatioByDpi()));

		layout1.addView(contentTitle);
		layout1.addView(contentDest);

		LinearLayout layout2 = new LinearLayout(context);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.topMargin = (int) (10 * CheckDeviceLayout.scaledRatioByDpi());
		lp2.rightMargin = (int) (5 * CheckDeviceLayout.scaledRatioByDpi());
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		parent.addView(layout2, lp2);

		TextView contentView = new TextView(context);
		contentView.setTextSize(14);
		contentView.setText(Utility.getString("url", "網址 "));
		contentView.setPadding(20, 0, 20, 0);
		final CustomEditText contentEditText = new CustomEditText(context);
		contentEditText.setText(PathUrl);
		contentEditText.setWidth((int) (500 * CheckDeviceLayout
				.scaledRatioByDpi()));

		layout2.addView(contentView);
		layout2.addView(contentEditText);
		Main.editTextInHyperLinkObjectForURL = contentEditText;

		if (GlobalSetting.isEditBook) {
			// Radio buttons carry tags 0 (normal), 1 (map) and 2 (YouTube); the one matching the
			// current type starts checked, and map and YouTube appear only when their Config
			// switches allow.
			RadioGroup typeRadioGroup = new RadioGroup(context);
			typeRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
			parent.addView(typeRadioGroup);

			RadioButton normalUrl = new RadioButton(context);
			normalUrl.setText(Config.StringsDic.get("normalUrl"));
			normalUrl.setTag(0);
			if (typeOfHyperlink.equals("normal")) {
				normalUrl.setChecked(true);
			} else {
				normalUrl.setChecked(false);
			}
			normalUrl.setOnClickListener(Main.controller.clickFunction.hyperlinkTypeChoiceClickListener);
			RadioGroup.LayoutParams rg1lp = new RadioGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rg1lp.rightMargin = 20;
			typeRadioGroup.addView(normalUrl, rg1lp);

			if (Config.addGoogleMapHyperlinkEnable) {
				RadioButton googlemapUrl = new RadioButton(context);
				googlemapUrl.setText(Config.StringsDic.get("googlemapUrl"));
				googlemapUrl.setTag(1);
				if (typeOfHyperlink.equals("googlemap")) {
					googlemapUrl.setChecked(true);
				} else {
					googlemapUrl.setChecked(false);
				}
				googlemapUrl.setOnClickListener(Main.controller.clickFunction.hyperlinkTypeChoiceClickListener);
				RadioGroup.LayoutParams rg2lp = new RadioGroup.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rg2lp.rightMargin = 20;
				typeRadioGroup.addView(googlemapUrl, rg2lp);
			}

			if (Config.addYoutubeHyperlinkEnable) {
				RadioButton youtubeUrl = new RadioButton(context);
				youtubeUrl.setText(Config.StringsDic.get("youtubeUrl"));
				youtubeUrl.setTag(2);
				if (typeOfHyperlink.equals("youtube")) {
					youtubeUrl.setChecked(true);
				} else {
					youtubeUrl.setChecked(false);
				}
				youtubeUrl.setOnClickListener(Main.controller.clickFunction.hyperlinkTypeChoiceClickListener);

				typeRadioGroup.addView(youtubeUrl);
			}
		}

		ad.setView(parent);

		ad.setPositiveButton(Config.StringsDic.get("okMsg"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (Main.editTextInHyperLinkObjectForURL.getText() != null) {
							if (Main.editTextInHyperLinkObjectForURL.getText()
									.toString().startsWith("http://")
									|| Main.editTextInHyperLinkObjectForURL
											.getText().toString()
											.startsWith("https://")) {
								modifyHyperLinkObject(
										Main.editTextInHyperLinkObjectForURL
												.getText().toString(),
										contentDest.getText().toString());
							} else {
								// On the warning, confirming stores the typed title and URL in the
								// fields and reopens this dialog with the same isEdited value so
								// the user can correct them; cancelling drops the input.
								AlertDialog.Builder builder = new AlertDialog.Builder(
										context);
								builder.setMessage("網址開頭請輸入http://或https://");
								builder.setNeutralButton(
										"取消", null);
								builder.setPositiveButton(
										"確定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												title = contentDest.getText()
														.toString();
												PathUrl = Main.editTextInHyperLinkObjectForURL
														.getText().toString();
												showHyperlinkInputDialog(hyperLinkObject.isEdited);
											}
										});
								builder.show();
							}

						}
					}
				});
		ad.setNeutralButton(
				Config.StringsDic.get("cancelMsg"), null);
		ad.show();
	}

	/**
	 * Applies dialog input. Notes take their size from the title text; other links get a
	 * type-dependent default size and content. Then, for a new link only, the link is registered
	 * with the page section.
	 */
	private void modifyHyperLinkObject(String PathUrl, String title) {
		String lastTypeOfHyperlink = typeOfHyperlink;

		typeOfHyperlink = Main.controller.typeOfHyperlink;

		this.PathUrl = PathUrl;

		if (attributeDictionary.containsKey("IsNote")
				&& attributeDictionary.get("IsNote").toString().equals("1")) {
			if (title.equals("")) {
				titleView.setText("超連結");
			} else {
				titleView.setText(title);
			}
			attributeDictionary.put("Title", titleView.getText());
			attributeDictionary.put("PathUrl", this.PathUrl);
			parseXml();

			titleView.measure(0, 0);
			layoutParams.width = titleView.getMeasuredWidth()
					+ (int) (CheckDeviceLayout.scaledRatioByDpi() * 6);
			layoutParams.height = titleView.getMeasuredHeight()
					+ (int) (CheckDeviceLayout.scaledRatioByDpi() * 6);

			shapeDrawable.setBounds(0, 0, layoutParams.width,
					layoutParams.height);
			hyperLinkObject.setBackgroundColor(Color.TRANSPARENT);
		} else {
			// Default 50x50, which stays in effect unless IsGoEzB is "1" and the type is YouTube
			// or map.
			int newWidth = 50;
			int newHeight = 50;
			if (attributeDictionary.containsKey("IsGoEzB")
					&& attributeDictionary.get("IsGoEzB").toString().equals("1")) {
				if (typeOfHyperlink.equals("normal")) {
					hyperLinkObject
							.setBackground(new BitmapDrawable(
									null,
									LoadAssetsImage
											.loadBitmap("objectIcon"
													+ File.separator
													+ "type"
										+ Integer.toString(GlobalSetting.toolBarButtonVersion)
													+ File.separator
													+ "hyperlink.png")));
					webView.setVisibility(View.INVISIBLE);
					youtubePlayerThumbnail.setVisibility(View.INVISIBLE);
					playingButton.setVisibility(View.INVISIBLE);
				} else if (typeOfHyperlink.equals("youtube")) {
					hyperLinkObject.setBackground(null);
					webView.setVisibility(View.INVISIBLE);
					youtubePlayerThumbnail.setVisibility(View.VISIBLE);
					playingButton.setVisibility(View.VISIBLE);
					// YouTube takes half the parent width at 16:9, e.g. parentWidth 800 gives
					// 400x225 with a 150x150 play button; the map is square, 400x400.
					newWidth = parentWidth / 2;
					newHeight = newWidth * 9 / 16;

					RelativeLayout.LayoutParams playingButtonParams = new RelativeLayout.LayoutParams(
							newHeight * 2 / 3, newHeight * 2 / 3);
					playingButtonParams
							.addRule(RelativeLayout.CENTER_HORIZONTAL);
					playingButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
					playingButton.setLayoutParams(playingButtonParams);

					loadYoutubePlayerThumbnail();
				} else if (typeOfHyperlink.equals("googlemap")) {
					hyperLinkObject.setBackground(null);
					webView.setVisibility(View.VISIBLE);
					youtubePlayerThumbnail.setVisibility(View.INVISIBLE);
					playingButton.setVisibility(View.INVISIBLE);
					newWidth = parentWidth / 2;
					newHeight = newWidth;
					webView.loadUrl("file:///android_asset/webPage/googleMap.html");
				}
			}

			// Tablets scale the default up: x2 at xhigh density or above, x1.5 at high, e.g.
			// 400x225 becomes 600x337.
			if (Config.platForm == GlobalSetting.PlatForm.Tablet
					&& Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
				newWidth = newWidth * 2;
				newHeight = newHeight * 2;
			} else if (Config.platForm == GlobalSetting.PlatForm.Tablet
					&& Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_HIGH) {
				newWidth = (int) (newWidth * 1.5);
				newHeight = (int) (newHeight * 1.5);
			}
			attributeDictionary.put("PathUrl", this.PathUrl);

			// The size and type are rewritten and parsed again unless this is an existing link
			// whose type did not change, so editing only the URL keeps a size the user set.
			if (!(lastTypeOfHyperlink.equals(typeOfHyperlink) && hyperLinkObject.isEdited)) {
				attributeDictionary.put("BoundaryPoint.Bounds.Size.Width",
						newWidth);
				attributeDictionary.put("BoundaryPoint.Bounds.Size.Height",
						newHeight);
				attributeDictionary.put("TypeOfHyperlink", typeOfHyperlink);
				parseXml();
			}

		}
		// A new link is placed on its layer, listed as user-created, the add-hyperlink button is
		// released, and the page note and gallery image are refreshed.
		if (!isEdited) {
			imageSection.addViewByLayer(hyperLinkObject, attributeDictionary);
			imageSection.userCreateObjectList.add(hyperLinkObject);
			Utility.clearBookTouchState();
			Main.controller.buttonController.addHyperlinkButton.changeToUnPressedImage();
			imageSection.sendSinglePageNote();
			imageSection.updateGalleryImageByNotes();
		}
	}

	// YouTube video ids are 11 characters long
	private String parseYoutubeUrlForVideoId(String url) {
		if (url.contains("youtube.com/")) {
			if (url.contains("/embed/")) {
				url = url.substring(
						url.indexOf("/embed/") + "/embed/".length(),
						url.indexOf("/embed/") + "/embed/".length()
								+ 11);
			} else if (url.contains("/v/")) {
				url = url.substring(url.indexOf("/v/") + "/v/".length(),
						url.indexOf("/v/") + "/v/".length()
								+ 11);
			} else {
				if (url.contains("watch?v=")) {
					url = url.substring(
							url.indexOf("watch?v=") + "watch?v=".length(),
							url.indexOf("watch?v=") + "watch?v=".length()
									+ 11);
				}
			}
		} else if (url.contains("youtu.be/")) {
			url = url.substring(url.indexOf("youtu.be/")
					+ "youtu.be/".length(), url.indexOf("youtu.be/")
					+ "youtu.be/".length() + 11);
		}
		return url;
	}

	/**
	 * Plays the animation named by animationName on the current procedure slice; clickEvent calls
	 * this before any link action.
	 */
	public void animationPlay() {
		Main.controller.currentProcedureSlice().playAnimation(animationName);
	}

	private String parseGoogleMapUrlForLocation(String url) {
		if (url.contains("google")) {
			String path = url.substring(url.indexOf("google") + "google".length());
			if (path.contains("maps/@")) {
				path = path.substring(path.indexOf("maps/@") + "maps/@".length());
				url = path.split(",").length > 1 ? path.split(",")[0] + "," + path.split(",")[1] : path;
			} else if (path.contains("maps/api")) {
				path = path.substring(path.indexOf("maps/api")
						+ "maps/api".length());
				if (path.contains("center=")) {
					path = path.substring(path.indexOf("center=")
							+ "center=".length());
					url = path.split(",").length > 1 ? path.split(",")[0] + "," + path.split(",")[1] : path;
				}
			}
		}
		return url;
	}

	/**
	 * ".mp4" links open in a video viewer. In reading mode outside the meeting-hub configuration
	 * the URL goes to the system viewer. Otherwise it opens in SyncWebviewActivity, with sync
	 * enabled for the meeting-hub and executive configurations.
	 */
	private void JumpToURL() {
		if(PathUrl.endsWith(".mp4")){
			Intent mvideo = new Intent(Intent.ACTION_VIEW);
			mvideo.setDataAndType(Uri.parse(PathUrl), "video/*");
			context.startActivity(mvideo);
		}else if (!GlobalSetting.isEditBook && !Config.isMeetingHub) {
			Intent mt = new Intent(Intent.ACTION_VIEW);
			mt.setData(Uri.parse(PathUrl));
			context.startActivity(mt);
		} else {
			Intent intent = new Intent();
			Bundle data = new Bundle();
			intent.setClass(context, SyncWebviewActivity.class);
			if (Config.isExecutiveYuanV2 || Config.isMeetingHub)
				data.putBoolean("syncEnable", true);
			data.putString("object", "HyperLinkObject");
			data.putString("NAVIGATETO", PathUrl);
			intent.putExtras(data);
			context.startActivity(intent);
		}

	}

	/**
	 * Writes the live position, size and parent size into the dictionary before returning it, so
	 * the result reflects any drag or resize.
	 */
	@Override
	public HashMap<String, Object> getAttribute() {
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X",
				layoutParams.leftMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y",
				layoutParams.topMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width",
				layoutParams.width);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height",
				layoutParams.height);
		attributeDictionary.put("InitialTargetSize.Width",
				parentWidth);
		attributeDictionary.put("InitialTargetSize.Height",
				parentHeight);

		return attributeDictionary;
	}

	public String getXFileName() {
		return null;
	}

	public void erase() {
	}

	private boolean shouldDelete;

	/**
	 * Set by hitTest and setShouldDelete; cancleDelete clears it and the dimming.
	 */
	@Override
	public boolean shouldDelete() {
		return shouldDelete;
	}

	@Override
	public boolean deleteAsk() {
		return false;
	}

	@Override
	public void setXFileName(String newName) {
	}

	@Override
	public void setShouldDelete(boolean s) {
		shouldDelete = s;
	}

	@Override
	public void cancleDelete() {
		shouldDelete = false;
		clearAnimation();
	}

	/**
	 * Runs only in edit or note mode. A link whose bounds meet the given rectangle is marked for
	 * deletion and dimmed to 0.7 alpha; fillAfter with a zero duration keeps the dim until
	 * clearAnimation runs.
	 */
	@Override
	public void hitTest(Rect dr) {
		if (GlobalSetting.isEditBook || isNote) {
			shouldDelete = Rect.intersects(dr, thisRect);
			if (shouldDelete) {
				AlphaAnimation aa = new AlphaAnimation(0.7f, 0.7f);
				aa.setDuration(0);
				aa.setFillAfter(true);
				startAnimation(aa);
			} else {
				clearAnimation();
			}
		}
	}

	/**
	 * This value becomes onTouchEvent's result for ACTION_DOWN, so true keeps the rest of the
	 * gesture coming to this view only in edit or note mode.
	 */
	@Override
	public boolean onDown(MotionEvent arg0) {
		if (GlobalSetting.isEditBook || isNote) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	/**
	 * Long press opens the edit dialog through longPressEvent, which ignores it during a pinch.
	 */
	@Override
	public void onLongPress(MotionEvent arg0) {
		longPressEvent();
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	/**
	 * Single tap runs the link action; returning true consumes the tap.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		clickEvent(arg0);
		return true;
	}

	/**
	 * A YouTube link first saves the previous owner's position and snapshot. The owner of the
	 * shared player resumes, while another link takes ownership and loads its video from its own
	 * saved time. Either way the player is moved over this view.
	 */
	public void clickEvent(MotionEvent event) {
		DebugMessage.informationLog(DEV, "clickEvent", "onSingleTapUp");
		animationPlay();
		if (typeOfHyperlink.equals("normal")) {
			DebugMessage.informationLog(DEV, "clickEvent", "jump");
			JumpToURL();
		} else if (typeOfHyperlink.equals("youtube")) {
			if (Main.hyperLinkObjectWithYoutbePlayer != null) {
				pauseYoutubePlayer();
			}
			if (Main.hyperLinkObjectWithYoutbePlayer != null
					&& Main.hyperLinkObjectWithYoutbePlayer
							.equals(hyperLinkObject)) {
				Main.youtubePlayer.play();
			} else {
				Main.hyperLinkObjectWithYoutbePlayer = hyperLinkObject;
				Main.youtubePlayer.loadVideo(
						youtubeVideoId, currentPlayerTime);
			}
			reSizeYoutubePlayer();
		}
		if (imageSection != null) {
			imageSection.sendSinglePageNote();
		}
	}

	/**
	 * Places the shared player container over this view, using its offset from the root view, and
	 * brings it to the front.
	 */
	public void reSizeYoutubePlayer() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				hyperLinkObject.getWidth(), hyperLinkObject.getHeight());
		lp.leftMargin = getRelativeLeft(hyperLinkObject);
		lp.topMargin = getRelativeTop(hyperLinkObject);
		Main.youtubePlayerFragmentContainer.setLayoutParams(lp);
		Main.youtubePlayerFragmentContainer.setVisibility(View.VISIBLE);
		Main.youtubePlayerFragmentContainer.bringToFront();
		Main.controller.motherBoardContainer.reSizeStart();
	}

	/**
	 * Acts on the current player owner, which need not be this link, so the caller must ensure
	 * Main.hyperLinkObjectWithYoutbePlayer is non-null. It saves the time in milliseconds, starts
	 * a snapshot for the thumbnail and hides the player.
	 */
	public void pauseYoutubePlayer() {
		Main.hyperLinkObjectWithYoutbePlayer.currentPlayerTime = Main.youtubePlayer
				.getCurrentTimeMillis();
		Main.hyperLinkObjectWithYoutbePlayer.getVideoSnapshot();
		Main.youtubePlayerFragmentContainer.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sums getLeft up the parent chain until the parent is the root, e.g. left 20 inside a parent
	 * at 100 gives 120.
	 */
	private int getRelativeLeft(View myView) {
		if (myView.getParent() == myView.getRootView())
			return myView.getLeft();
		else
			return myView.getLeft()
					+ getRelativeLeft((View) myView.getParent());
	}

	private int getRelativeTop(View myView) {
		if (myView.getParent() == myView.getRootView())
			return myView.getTop();
		else
			return myView.getTop()
					+ getRelativeTop((View) myView.getParent());
	}

	/**
	 * Touch modes: NONE when idle, DRAG after a first finger, ZOOM after a second finger more than
	 * 10 px away.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	public PointF start = new PointF();
	PointF mid = new PointF();
	PointF oldmid = new PointF();
	PointF midPoint = new PointF();
	float oldDist = 1f;
	private int mode = NONE;
	public float lastX, lastY;
	/**
	 * Screen position of the parent's origin, captured at touch down; zoom subtracts it to turn
	 * raw screen coordinates into margins.
	 */
	public double modifypositionX = 0, modifypositionY = 0;
	float downRawX, downRawY;
	long downTime;
	public int iniLeftMargin, iniTopMargin;
	/**
	 * Scale values at pinch start; each move multiplies these by the pinch ratio rather than
	 * compounding.
	 */
	public double currentScaleW, currentScaleH;
	private ShapeDrawable shapeDrawable = null;
	private float shapeRadius = 6;
	private WebView webView;
	public String youtubeVideoId = "";
	public int currentPlayerTime = 0;
	public ImageView youtubePlayerThumbnail;
	public ImageView playingButton;
	/**
	 * Written by the background thread before the handler message is sent; the handler applies it
	 * on the looper of the thread that created this object.
	 */
	private Bitmap youtubePlayerThumbnailBitmap;
	private LoadYoutubePlayerThumbnailThread loadYoutubePlayerThumbnailThread;
	/**
	 * Shows the downloaded thumbnail, then interrupts the loader thread, whose work is already
	 * done.
	 */
	private Handler youtubePlayerThumbnailLoadingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			youtubePlayerThumbnail
					.setImageBitmap(youtubePlayerThumbnailBitmap);
			loadYoutubePlayerThumbnailThread.interrupt();
		}
	};
	private Bitmap youtubePlayerSnapshotBitmap;
	private LoadYoutubePlayerSnapshotThread loadYoutubePlayerSnapshotThread;
	/**
	 * Shows the video frame at the saved time on the thumbnail, which stands in for the hidden
	 * player.
	 */
	@SuppressLint("HandlerLeak")
	private Handler youtubePlayerSnapshotHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			youtubePlayerThumbnail
					.setImageBitmap(youtubePlayerSnapshotBitmap);
			loadYoutubePlayerSnapshotThread.interrupt();
		}
	};

	/**
	 * Every event goes through the manual drag and pinch routing first; the return value then
	 * comes from the gesture detector when present.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			actionDown(event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			actionPointerDown(event);
			break;
		case MotionEvent.ACTION_UP:
			actionUp(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			actionPointerUp(event);
			break;
		case MotionEvent.ACTION_MOVE:
			actionMove(event);
			break;
		}

		if (GestureDetector != null) {
			return GestureDetector.onTouchEvent(event);
		} else {
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Only notes and edit mode react, and not during a pinch, so lifting pinch fingers slowly does
	 * not pop up the dialog.
	 */
	public void longPressEvent() {
		if (attributeDictionary.containsKey("IsNote")
				&& attributeDictionary.get("IsNote").toString().equals("1")) {
			if (mode == ZOOM) {
				return;
			}
			showHyperlinkInputDialog(true);
		} else if (GlobalSetting.isEditBook) {
			if (mode == ZOOM) {
				return;
			}
			showHyperlinkInputDialog(true);
		}
	}

	/**
	 * Page scrolling stays off until actionUp. The parent origin is the raw position minus the
	 * in-view position minus the margin, e.g. raw 300, x 20 and margin 180 give 100.
	 */
	public void actionDown(MotionEvent event) {
		DebugMessage.informationLog(DEV, "actionDown",
				"onTouchEvent ACTION_DOWN");
		Main.ScrollView.setScrollEnable(false);
		DebugMessage.informationLog(DEV, "actionDown",
				"onInterceptTouchEvent ACTION_DOWN");
		start.set(event.getRawX(), event.getRawY());
		lastX = start.x;
		lastY = start.y;
		mode = DRAG;
		modifypositionX = event.getRawX() - event.getX() - iniLeftMargin;
		modifypositionY = event.getRawY() - event.getY() - iniTopMargin;
		downRawX = event.getRawX();
		downRawY = event.getRawY();
		downTime = System.nanoTime();
	}

	/**
	 * Pinching starts only when the two fingers are more than 10 px apart; closer touches keep the
	 * current mode.
	 */
	public void actionPointerDown(MotionEvent event) {
		if (GlobalSetting.isEditBook || isNote) {
			oldDist = (float) Utility.getDistance(event.getX(0), event.getY(0),
					event.getX(1), event.getY(1));
			if (oldDist > 10f) {
				mode = ZOOM;
				currentScaleW = scaleW;
				currentScaleH = scaleH;
				DebugMessage.informationLog(DEV, "actionPointerDown", "curr="
						+ currentScaleW + ", " + currentScaleH);
				midPoint(oldmid, event);
				OuttermidPoint(new PointF(), event);
			}
		}
		downTime = 0;
	}

	/**
	 * Re-enables scrolling. In edit or note mode it pulls the link back inside the parent and
	 * syncs the drag origin and thisRect to the final margins.
	 */
	public void actionUp(MotionEvent event) {
		Main.ScrollView.setScrollEnable(true);
		if (GlobalSetting.isEditBook || isNote) {
			autoFitToBound();
			iniLeftMargin = layoutParams.leftMargin;
			iniTopMargin = layoutParams.topMargin;
			thisRect.offsetTo(layoutParams.leftMargin, layoutParams.topMargin);
			hyperLinkObject.clearAnimation();
		}

		mode = NONE;
		if (imageSection != null) {
			imageSection.sendSinglePageNote();
		}
	}

	/**
	 * Any finger lift ends the gesture (mode NONE), so the remaining finger neither drags nor
	 * zooms. A map link reloads its page.
	 */
	public void actionPointerUp(MotionEvent event) {
		if (GlobalSetting.isEditBook || isNote) {
			if (typeOfHyperlink.equals("googlemap")) {
				webView.loadUrl("file:///android_asset/webPage/googleMap.html");
			}
		}
		mode = NONE;
	}

	/**
	 * Drag moves the margins by the raw-coordinate delta since the last event, e.g. lastX 100 and
	 * rawX 112 shift left by 12. scaleX and scaleY keep the position as a fraction of the parent.
	 */
	public void actionMove(MotionEvent event) {
		if (mode == DRAG) {
			int dx = (int) (event.getRawX() - lastX);
			int dy = (int) (-lastY + event.getRawY());

			lastX = event.getRawX();
			lastY = event.getRawY();

			layoutParams.topMargin += dy;
			layoutParams.leftMargin += dx;
			
			iniLeftMargin = layoutParams.leftMargin;
			iniTopMargin = layoutParams.topMargin;

			scaleX = (double) layoutParams.leftMargin / parentWidth;
			scaleY = (double) layoutParams.topMargin / parentHeight;
			
			requestLayout();

		} else if (mode == ZOOM) {
			// Pinch ratio against the starting distance, e.g. 100 px growing to 150 px gives 1.5.
			// Margins are set so that the starting in-view midpoint, scaled, follows the current
			// screen midpoint.
			float newDist = (float) Utility.getDistance(event.getX(0), event.getY(0),
					event.getX(1), event.getY(1));
			scale = newDist / oldDist;

			OuttermidPoint(midPoint, event);
			scaleW = currentScaleW * scale;
			scaleH = currentScaleH * scale;
			layoutParams.leftMargin = (int) (midPoint.x - scale * oldmid.x - modifypositionX);
			layoutParams.topMargin = (int) (midPoint.y - scale * oldmid.y - modifypositionY);

			scaleX = (double) layoutParams.leftMargin / parentWidth;
			scaleY = (double) layoutParams.topMargin / parentHeight;

			reScaling(parentWidth, parentHeight);
		}
	}

	private float scale;

	/**
	 * Runs only in edit or note mode and returns at once when the link already fits. An oversized
	 * link shrinks uniformly, e.g. 1000x300 in 800x600 gives ratio 0.8 and 800x240. Then it is
	 * shifted inside, e.g. x 700 with width 200 in 800 becomes 600.
	 */
	protected void autoFitToBound() {
		if (!GlobalSetting.isEditBook && !isNote) {
			return;
		}

		int x = layoutParams.leftMargin;
		int y = layoutParams.topMargin;
		int w = layoutParams.width;
		int h = layoutParams.height;
		DebugMessage
				.informationLog(DEV, "autoFitToBound", "pre " + x + "," + y
						+ "," + w + "," + h + "   ratio="
						+ (double)layoutParams.width / layoutParams.height);

		if (x >= 0 && x + w <= parentWidth && y >= 0 && y + h <= parentHeight) {
			return;
		}

		if (w > parentWidth || h > parentHeight) {
			double ratio = Math.min((double) parentWidth / w,
					(double) parentHeight / h);
			w *= ratio;
			h *= ratio;

			layoutParams.width = w;
			layoutParams.height = h;
			scaleW = ((double) layoutParams.width) / parentWidth;
			scaleH = ((double) layoutParams.height) / parentHeight;
		}

		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}

		if (x + w > parentWidth) {
			x = parentWidth - w;
		}

		if (y + h > parentHeight) {
			y = parentHeight - h;
		}

		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		DebugMessage
				.informationLog(DEV, "autoFitToBound", "aft " + x + "," + y
						+ "," + w + "," + h + "   ratio="
						+ (double)layoutParams.width / layoutParams.height);
		scaleX = (double) layoutParams.leftMargin / parentWidth;
		scaleY = (double) layoutParams.topMargin / parentHeight;

		DebugMessage.informationLog(DEV, "autoFitToBound",
				"aft parentWidth=" + parentWidth + " parentHeight="
						+ parentHeight);
		reScaling(parentWidth, parentHeight);

	}

	/**
	 * Average of the two pointers in this view's coordinates; zoom uses it as the pinch anchor.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Screen midpoint, found as the primary pointer's raw position plus half the vector to the
	 * second pointer, e.g. raw 200, x0 10 and x1 70 give 230.
	 */
	private void OuttermidPoint(PointF point, MotionEvent event) {
		PointF p0 = new PointF();
		p0.x = (event.getX(1) - event.getX(0)) / 2f;
		p0.y = (event.getY(1) - event.getY(0)) / 2f;
		point.set(event.getRawX() + p0.x, event.getRawY() + p0.y);
	}

	/**
	 * Reading-mode listener that returns true for every event, so this view's onTouchEvent does
	 * not see them.
	 */
	class JumpPageEventFunction implements View.OnTouchListener {
		HyperLinkObject jumpRectangleObject;
		final String DEV = "JumpPageEventFunction";
		Context activity;
		String PathUrl;

		public JumpPageEventFunction(HyperLinkObject jumpRectangleObject,
				Context activity) {
			this.jumpRectangleObject = jumpRectangleObject;
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			DebugMessage.informationLog(DEV, "JumpPageEventFunction.onTouch",
					"JumpPageEventFunction onTouch " + arg1.getAction());
			// The highlight is shown on down and hidden on up; a link action fires only when the
			// finger lifts within the view's size, so sliding off cancels it.
			if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
				if (Config.clickHighlight) {
					ClickOperation.showHighLight(jumpRectangleObject.highlightView);
				}
			} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
				if (Config.clickHighlight) {
					ClickOperation.hideHighLight(jumpRectangleObject.highlightView);
				}
				if (arg1.getX() > -1
						&& arg1.getX() <= arg0.getLayoutParams().width
						&& arg1.getY() > -1
						&& arg1.getY() <= arg0.getLayoutParams().height) {
					final HyperLinkObject jo = ((HyperLinkObject) arg0);
					// A URL link opens PathUrl; a file link does nothing here. Otherwise the page
					// jumps, the key name is set and, if enabled, the operation is recorded.
					if ("PathUrl".equals(jo.InteractiveType)) {
						PathUrl = jo.PathUrl;
						JumpToURL();
					} else if ("PathFileName".equals(jo.InteractiveType)) {
						// handled by the click listener set in parseXml
					} else {
						Main.controller.jumpPage(jo.jumpTargetPage);
						Main.controller.setKeyName(jo.Name);

						if (Config.isOperationRecordBtnEnabled) {
							Main.controller.recordOperation("", "N");
						}
					}

				}
			}
			return true;
		}
	}

	private class CustomWebViewClient extends WebViewClient {
		/**
		 * Loads every navigation in this same web view instead of handing it to another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		/**
		 * For map links only, the page's initialize(lat, lon) script is called once loading ends;
		 * the default coordinates stay unless both parts of the location parse as numbers.
		 */
		public void onPageFinished(WebView view, String url) {
			if (typeOfHyperlink.equals("googlemap")) {
				String location = parseGoogleMapUrlForLocation(PathUrl);
				double lat = 22.6050528, lon = 120.3099679;
				if (location.split(",").length > 1) {
					// only plain numbers reach the script; anything else keeps the default location
					try {
						double parsedLat = Double.parseDouble(location.split(",")[0]);
						double parsedLon = Double.parseDouble(location.split(",")[1]);
						lat = parsedLat;
						lon = parsedLon;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				webView.loadUrl("javascript:(initialize(" + lat + "," + lon
						+ "))");
			}
		}

	}

	/**
	 * Parses the video id into youtubeVideoId, which clickEvent and getRstpLinks also use, then
	 * fetches the medium-quality thumbnail. The handler runs only on HTTP 200; on any other
	 * outcome the gray placeholder remains and I/O errors are only logged.
	 */
	private class LoadYoutubePlayerThumbnailThread extends Thread {
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			youtubeVideoId = parseYoutubeUrlForVideoId(PathUrl);
			try {
				URL url = new URL("http://i.ytimg.com/vi/" + youtubeVideoId
						+ "/mqdefault.jpg");
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setRequestMethod("GET");
				connection.connect();
				if (connection.getResponseCode() == 200) {
					InputStream input = connection.getInputStream();
					youtubePlayerThumbnailBitmap = BitmapFactory
							.decodeStream(input);
					input.close();
					youtubePlayerThumbnailLoadingHandler.sendMessage(Message
							.obtain());
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each call starts a new thread and overwrites the reference that the handler later
	 * interrupts.
	 */
	public void loadYoutubePlayerThumbnail() {
		loadYoutubePlayerThumbnailThread = new LoadYoutubePlayerThumbnailThread();
		loadYoutubePlayerThumbnailThread.start();
	}

	/**
	 * Draws only the rounded-rectangle background; the child views draw themselves.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		shapeDrawable.draw(canvas);
	}

	public void getVideoSnapshot() {
		loadYoutubePlayerSnapshotThread = new LoadYoutubePlayerSnapshotThread();
		loadYoutubePlayerSnapshotThread.start();
	}

	/**
	 * Grabs the frame closest to the saved position from the stream URL, releasing the retriever
	 * in every case. Only IllegalArgumentException is caught.
	 */
	private class LoadYoutubePlayerSnapshotThread extends Thread {
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
			try {
				mmr.setDataSource(getRstpLinks());
				// The time is kept in milliseconds and the retriever expects microseconds, e.g.
				// 2500 ms becomes 2,500,000.
				youtubePlayerSnapshotBitmap = mmr.getFrameAtTime(
						currentPlayerTime * 1000L, // * 1us
						MediaMetadataRetriever.OPTION_CLOSEST);
				youtubePlayerSnapshotHandler.sendMessage(Message.obtain());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally {
				mmr.release();
			}
		}
	}

	private String getRstpLinks() {
		String requestString = "http://gdata.youtube.com/feeds/api/videos/"
				+ youtubeVideoId + "?alt=json";
		String result = "";
		try {
			URL u = new URL(requestString);
			InputStream in = u.openConnection().getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in));
			StringBuilder sb = new StringBuilder();
			String str;
			while ((str = reader.readLine()) != null) {
				sb.append(str);
			}
			String jsonString = sb.toString();
			reader.close();
			in.close();

			if (jsonString.indexOf("\"media$content\"") >= 0) {
				jsonString = jsonString
						.substring(jsonString.indexOf("\"media$content\""));
				if (jsonString.indexOf("rtsp://") >= 0) {
					jsonString = jsonString
							.substring(jsonString.indexOf("rtsp://"));
					if (jsonString.indexOf("\",\"type") >= 0) {
						result = jsonString.substring(0, jsonString
								.indexOf("\",\"type"));
					}
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public WebView getWebView() {
		return webView;
	}

	public ImageView getYoutubePlayerThumbnail() {
		return youtubePlayerThumbnail;
	}

	public ImageView getPlayingButton() {
		return playingButton;
	}

	


}
