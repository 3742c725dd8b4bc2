package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * Full-screen overlay that steps through guide images one tap at a time.
 */
public class GuideView extends RelativeLayout {
	private ImageView guideImage = null;// 顯示圖片的介面
	private List<Bitmap> imageList = null;// 儲存圖片的List
	private int imageIndex = 0;// 目前顯示圖片的Index

	@SuppressWarnings("deprecation")
	public GuideView(final Context context) {
		super(context);

		// Dimmed background that blocks touches to the views below
		setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// Alpha 0xa0 (about 63% opaque) black dims the content behind.
		setBackgroundColor(Color.TRANSPARENT | 0xa0000000);
		setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;// eat up the touch event, don't pass it forward
			}
		});

		// Set invisible
		setVisibility(View.GONE);

		// Main part
		guideImage = new ImageView(context);
		guideImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		guideImage.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		addView(guideImage);

		// Click the main part to change the image
		guideImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// If finished the last image, close this guide view
				if (imageIndex + 1 >= imageList.size()) {
					hide();
				}
				// Show the next image
				else {
					imageIndex++;
					guideImage.setImageBitmap(imageList.get(imageIndex));
				}
			}
		});
	}

	/**
	 * Using this method, you can add the images to show. The first image will
	 * show first when the GuideView is visible.
	 * 
	 * @param imageList
	 *            A list which get the images' filenames to set
	 *            Main.controller.guideView
	 */
	public void setImageList(List<String> imageList) {
		// Bitmaps are decoded eagerly as ARGB_8888 and held until the list is replaced.
		this.imageList = new ArrayList<Bitmap>();

		for (int i = 0; i < imageList.size(); i++) {
			Bitmap loadBitmap = LoadAssetsImage.loadBitmap(imageList.get(i),
					Bitmap.Config.ARGB_8888);
			this.imageList.add(loadBitmap);
		}
	}

	/**
	 * Using this method, you can show this GuideView and show the first image
	 * avoid forgetting setting GuideView's image first
	 */
	public void show() {
		setVisibility(View.VISIBLE);// Set visible
		imageIndex = 0;// reset the imageIndex to 0
		guideImage.setImageBitmap(imageList.get(imageIndex));// show the first
																// image in
																// imageList
	}

	/**
	 * Using this method, you can hide this GuideView
	 */
	public void hide() {
		setVisibility(View.GONE);// Set invisible
	}
}
