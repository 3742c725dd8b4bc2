package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.view.AnnotationTextInputView;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * 註解筆記 ("AnnotationObjectFormatter"): a marker stroke drawn with the annotation pen (Points, in
 * page design units of InitialTargetSize) with a note icon at its end. The icon opens the
 * annotation text box (AnnotationTextInputView); its text is kept as HTML in "Contents", and its
 * delete button removes the annotation. Only the icon takes touches; the stroke lets them through.
 */
public class AnnotationObject extends RelativeLayout implements UserCreateObject, ScaleAbleObject, ReleaseAbleObject, WhiteboardObject {
	final String DEV = "AnnotationObject";
	private static final int ICON_SIZE = 40;
	public HashMap<String, Object> attributeDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	public int parentWidth = 0;
	public int parentHeight = 0;
	private ImageSection imageSection;
	private double targetWidth = 1, targetHeight = 1;
	private int[] points = new int[0];
	private final Paint paint = new Paint();
	private final ImageView icon;
	private final RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ICON_SIZE, ICON_SIZE);
	private AnnotationTextInputView inputView;
	private boolean shouldDelete = false;

	public AnnotationObject(Context context) {
		super(context);
		setWillNotDraw(false);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		icon = new ImageView(context);
		Bitmap iconBitmap = LoadAssetsImage.loadBitmap("edittextobjectlittleicon.png");
		if (iconBitmap != null) {
			icon.setImageBitmap(iconBitmap);
		} else {
			icon.setBackgroundColor(0xFFFFC107);
		}
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTextInput();
			}
		});
		addView(icon, iconParams);
	}

	public void setImageSection(ImageSection imageSection) {
		this.imageSection = imageSection;
	}

	public void setAttributeDictionary(HashMap<String, Object> dict) {
		attributeDictionary = dict;
	}

	@Override
	public HashMap<String, Object> getAttribute() {
		return attributeDictionary;
	}

	/** A saved annotation. */
	public void initial(int width, int height) {
		parentWidth = width;
		parentHeight = height;
		parseXml();
	}

	/** A new annotation from the pen stroke (page pixels); the text box opens at once. */
	public void initialFromUserCreate(int width, int height, List<PointF> strokePoints) {
		attributeDictionary = new HashMap<String, Object>();
		attributeDictionary.put("FormatterType", "Wellero.AddIns.Whiteboard.AnnotationObjectFormatter");
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X", 0);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", 0);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", width);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", height);
		attributeDictionary.put("InitialTargetSize.Width", width);
		attributeDictionary.put("InitialTargetSize.Height", height);
		attributeDictionary.put("Identifier", "Annotation" + System.nanoTime());
		attributeDictionary.put("ForeColor", 0x80FFEB3B);
		attributeDictionary.put("PixelSize", 12);
		attributeDictionary.put("Contents", "");
		attributeDictionary.put("LayerIndex", 0);
		int[] flat = new int[strokePoints.size() * 2];
		for (int i = 0; i < strokePoints.size(); i++) {
			flat[i * 2] = (int) strokePoints.get(i).x;
			flat[i * 2 + 1] = (int) strokePoints.get(i).y;
		}
		attributeDictionary.put("Points", flat);
		initial(width, height);
		openTextInput();
	}

	private void parseXml() {
		targetWidth = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		targetHeight = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		Object saved = attributeDictionary.get("Points");
		if (saved instanceof int[]) {
			points = (int[]) saved;
		}
		paint.setColor(attributeDictionary.get("ForeColor") != null
				? (int) Long.parseLong(attributeDictionary.get("ForeColor").toString()) : 0x80FFEB3B);
		layoutParams = new RelativeLayout.LayoutParams(parentWidth, parentHeight);
		reScaling(parentWidth, parentHeight);
	}

	@Override
	public void reScaling(int width, int height) {
		if (layoutParams == null) {
			return;
		}
		parentWidth = width;
		parentHeight = height;
		layoutParams.width = width;
		layoutParams.height = height;
		setLayoutParams(layoutParams);
		float pixelSize = attributeDictionary.get("PixelSize") != null ? Float.parseFloat(attributeDictionary.get("PixelSize").toString()) : 12;
		paint.setStrokeWidth((float) (pixelSize * width / targetWidth));
		if (points.length >= 2) {
			// The icon sits at the end of the stroke.
			iconParams.leftMargin = (int) (points[points.length - 2] * width / targetWidth);
			iconParams.topMargin = (int) (points[points.length - 1] * height / targetHeight) - ICON_SIZE;
			icon.setLayoutParams(iconParams);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (points.length < 2) {
			return;
		}
		float sx = (float) (parentWidth / targetWidth);
		float sy = (float) (parentHeight / targetHeight);
		Path path = new Path();
		path.moveTo(points[0] * sx, points[1] * sy);
		for (int i = 1; i < points.length / 2; i++) {
			path.lineTo(points[i * 2] * sx, points[i * 2 + 1] * sy);
		}
		canvas.drawPath(path, paint);
	}

	/** Opens the text box of this annotation over the book. */
	public void openTextInput() {
		if (inputView != null && inputView.getParent() != null) {
			inputView.setVisibility(View.VISIBLE);
			inputView.bringToFront();
			return;
		}
		inputView = new AnnotationTextInputView(getContext());
		inputView.setParent(Main.mainLayout);
		inputView.setScreenWidthAndHeight(Main.mainLayout.getWidth(), Main.mainLayout.getHeight());
		inputView.setEndHandler(endHandler);
		inputView.build();
		Object contents = attributeDictionary.get("Contents");
		inputView.setHtmlText(contents == null ? "" : contents.toString());
		inputView.bringToFront();
	}

	/** 0: delete the annotation; 1: the box was closed, keep its text. */
	@SuppressLint("HandlerLeak")
	private final Handler endHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				removeTextInput();
				if (imageSection != null && imageSection.userCreateObjectList != null) {
					imageSection.userCreateObjectList.remove(AnnotationObject.this);
				}
				erase();
				if (imageSection != null) {
					imageSection.sendSinglePageNote();
					imageSection.updateGalleryImageByNotes();
				}
			} else if (msg.what == 1) {
				if (inputView != null) {
					attributeDictionary.put("Contents", inputView.getHtmlText());
				}
				removeTextInput();
				if (imageSection != null) {
					imageSection.sendSinglePageNote();
				}
			}
		}
	};

	private void removeTextInput() {
		if (inputView != null && inputView.getParent() != null) {
			((ViewGroup) inputView.getParent()).removeView(inputView);
		}
		inputView = null;
	}

	@Override
	public void release() {
		removeTextInput();
	}

	@Override
	public String getIdentifier() {
		return attributeDictionary != null && attributeDictionary.get("Identifier") != null
				? attributeDictionary.get("Identifier").toString() : null;
	}

	@Override
	public int getLayerIndex() {
		if (attributeDictionary != null && attributeDictionary.containsKey("LayerIndex")) {
			return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
		}
		return 0;
	}

	@Override
	public String getXFileName() {
		return attributeDictionary.get("XFileName") == null ? "" : attributeDictionary.get("XFileName").toString();
	}

	@Override
	public void setXFileName(String xFileName) {
		attributeDictionary.put("XFileName", xFileName);
	}

	@Override
	public void erase() {
		removeTextInput();
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	/** The eraser takes the annotation when it touches the stroke. */
	@Override
	public void hitTest(Rect rect) {
		float sx = (float) (parentWidth / targetWidth);
		float sy = (float) (parentHeight / targetHeight);
		for (int i = 0; i + 1 < points.length; i += 2) {
			if (rect.contains((int) (points[i] * sx), (int) (points[i + 1] * sy))) {
				shouldDelete = true;
				return;
			}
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
