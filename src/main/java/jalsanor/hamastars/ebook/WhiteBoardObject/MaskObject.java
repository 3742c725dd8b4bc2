package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import jalsanor.hamastars.ebook.InitialLayoutView;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.view.MaskConfirmLayout;

/**
 * 遮罩物件 ("MaskingRectangleObjectFormatter"): a rectangle filled with BrushColor that covers part
 * of the page; the reader taps it to reveal what is under it, and restore() covers it again (page
 * reset). In edit mode a long press opens the mask toolbar (MaskConfirmLayout) to change its colour
 * or layer; its confirm writes the new rect into layoutParams and calls updateThisRectParams().
 */
public class MaskObject extends RectangleObject implements ReleaseAbleObject {
	final String DEV = "MaskObject";
	public int page;
	public ImageSection imageSection;
	public int fillColor = 0xffffff00;
	/** the mask's rect on the page */
	public Rect thisRect = new Rect();
	private boolean isRevealed = false;

	public MaskObject(Context context) {
		super(context);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!GlobalSetting.isEditBook) {
					reveal();
				}
			}
		});
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (GlobalSetting.isEditBook) {
					openMaskConfirmLayout();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void parseXml() {
		super.parseXml();
		Object brush = attributeDictionary.get("BrushColor");
		if (brush == null) {
			brush = attributeDictionary.get("Brush");
		}
		if (brush != null) {
			fillColor = (int) Long.parseLong(brush.toString());
		}
		setBackgroundColor(fillColor);
		updateThisRectParams();
	}

	/** The mask is its fill colour only (the background); no border is drawn. */
	@Override
	protected void selfDraw(Canvas canvas) {
	}

	/** 點擊後顯示遮罩下的內容 */
	public void reveal() {
		isRevealed = true;
		setAlpha(0f);
		setClickable(false);
	}

	/** 還原遮罩 */
	public void restore() {
		isRevealed = false;
		setAlpha(1f);
		setClickable(true);
		setVisibility(View.VISIBLE);
		setBackgroundColor(fillColor);
		invalidate();
	}

	public boolean isRevealed() {
		return isRevealed;
	}

	/**
	 * Takes over the current layoutParams (after an edit): updates the rect, the scale fractions
	 * and the stored bounds and colour, so the change survives rescaling and saving.
	 */
	public void updateThisRectParams() {
		thisRect.left = layoutParams.leftMargin;
		thisRect.top = layoutParams.topMargin;
		thisRect.right = layoutParams.leftMargin + layoutParams.width;
		thisRect.bottom = layoutParams.topMargin + layoutParams.height;
		if (parentWidth > 0 && parentHeight > 0) {
			scaleX = (double) layoutParams.leftMargin / parentWidth;
			scaleY = (double) layoutParams.topMargin / parentHeight;
			scaleW = (double) layoutParams.width / parentWidth;
			scaleH = (double) layoutParams.height / parentHeight;
			double targetWidth = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			double targetHeight = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			attributeDictionary.put("BoundaryPoint.Bounds.Location.X", scaleX * targetWidth);
			attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", scaleY * targetHeight);
			attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", scaleW * targetWidth);
			attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", scaleH * targetHeight);
		}
		attributeDictionary.put("BrushColor", fillColor);
		attributeDictionary.put("Brush", fillColor);
		setLayoutParams(layoutParams);
	}

	@Override
	public void reScaling(int width, int height) {
		super.reScaling(width, height);
		parentWidth = width;
		parentHeight = height;
		thisRect.set(layoutParams.leftMargin, layoutParams.topMargin,
				layoutParams.leftMargin + layoutParams.width, layoutParams.topMargin + layoutParams.height);
	}

	/** Shows the mask toolbar for this mask, with its rect marked on the page. */
	private void openMaskConfirmLayout() {
		if (Main.controller.maskConfirmLayout != null && Main.controller.maskConfirmLayout.getParent() != null) {
			((android.view.ViewGroup) Main.controller.maskConfirmLayout.getParent()).removeView(Main.controller.maskConfirmLayout);
			Main.controller.maskConfirmLayout.release();
		}
		Main.controller.maskConfirmLayout = new MaskConfirmLayout(getContext());
		Main.controller.maskConfirmLayout.setMaskObject(this);
		Main.controller.imageSection = imageSection;
		Main.mainLayout.addView(Main.controller.maskConfirmLayout);
		InitialLayoutView.getSelf().replaceMaskConfirmLayout();
		if (imageSection != null) {
			imageSection.drawEraseSection(new Rect(thisRect));
		}
	}

	@Override
	public void release() {
		setOnClickListener(null);
		setOnLongClickListener(null);
	}
}
