/*
 * Builds a full-screen translucent backdrop that swallows touches, with a dialog frame centred on
 * it. The frame has three rows: top bars around a title, side edges around a white scroll view
 * holding the content FrameLayout, and bottom bars, all made from popWindow asset images. Callers
 * fill getContent, then call calculateNonScaledSize and setSize so the frame wraps the content at
 * the current display scale. A separate RelativeLayout, dialogView, is stacked over the frame and
 * given the frame's measured size. release recycles the frame bitmaps and nulls the fields, after
 * which every other method fails.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class BasicDialogView extends FrameLayout {
	private Context context = null;
	/**
	 * Dialog size divided by the dpi ratio, set only by calculateNonScaledSize and 0 until then;
	 * setSize compares it with the display.
	 */
	private int width = 0;
	private int height = 0;
	/**
	 * The content's measured pixel size, which sets the width of the middle column and the height
	 * of the middle row.
	 */
	private int innerWidth = 0;
	private int innerHeight = 0;
	private LinearLayout dialogLayout = null;
	private RelativeLayout dialogView = null;
	private LinearLayout topLayout = null;
	private ImageView leftLogobar = null;
	private ImageView middleLogobar = null;
	private ImageView rightLogobar = null;
	private FrameLayout titleFrameLayout = null;
	private TextView title = null;

	private LinearLayout middleLayout = null;
	private ImageView leftEdge = null;
	private ImageView rightEdge = null;
	private ContentScrollView contentScrollView = null;
	private FrameLayout content = null;
	private LinearLayout bottomLayout = null;
	private ImageView leftBottomBar = null;
	private ImageView rightBottomBar = null;
	private ImageView middleBottomBar = null;

	public BasicDialogView(Context context) {
		super(context);
		this.context = context;
		build();
	}

	public void build() {
		// Semi-transparent black backdrop behind the frame.
		setBackgroundColor(0xa0000000);
		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Consuming every touch keeps views under the backdrop from reacting while the
				// dialog shows.
				return true;
			}
		});
		{ // dialogLayout
			dialogLayout = new LinearLayout(context);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			{ // layout (params2)
				FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params2.gravity = Gravity.CENTER;
				addView(dialogLayout, params2);
			}

		}
		{ // dialogView
			// Added after dialogLayout so it draws on top, centred the same way.
			dialogView = new RelativeLayout(context);
			{ // RelativeLayout (params2)
				FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params2.gravity = Gravity.CENTER;
				addView(dialogView, params2);
			}

		}

		topLayout = new LinearLayout(context);
		{ // topLayout
			topLayout.setOrientation(LinearLayout.HORIZONTAL);
			dialogLayout.addView(topLayout);
			leftLogobar = new ImageView(context);
			{ // leftLogobar
				leftLogobar.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("popWindow/pop01.png")));
				topLayout.addView(leftLogobar);

			}
			titleFrameLayout = new FrameLayout(context);
			{ // FrameLayout
				topLayout.addView(titleFrameLayout);
				middleLogobar = new ImageView(context);
				{ // middleLogobar
					middleLogobar.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("popWindow/pop02.png")));
					middleLogobar.setScaleType(ScaleType.FIT_XY);
					titleFrameLayout.addView(middleLogobar);
				}
				title = new TextView(context);
				{ // title (params3)
					FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					title.setLayoutParams(params3);
					title.setGravity(Gravity.CENTER);
					// White title text when Config.isMeetingHub is set, black otherwise.
					if (Config.isMeetingHub) {
						title.setTextColor(0xffffffff);
					} else {
						title.setTextColor(0xff000000);
					}
					titleFrameLayout.addView(title);
				}
			}
			rightLogobar = new ImageView(context);
			{ // rightLogobar
				rightLogobar.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("popWindow/pop03.png")));
				topLayout.addView(rightLogobar);

			}
		}
		middleLayout = new LinearLayout(context);
		{ // middleLayout
			middleLayout.setOrientation(LinearLayout.HORIZONTAL);
			dialogLayout.addView(middleLayout);
			leftEdge = new ImageView(context);
			{ // leftEdge
				leftEdge.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("popWindow/pop04.png")));
				leftEdge.setScaleType(ScaleType.FIT_XY);
				middleLayout.addView(leftEdge);
			}
			contentScrollView = new ContentScrollView(context);
			{ // contentScrollView
				contentScrollView.setBackgroundColor(0xffffffff);
				contentScrollView.smoothScrollTo(0, 0);
				// Makes the content fill at least the scroll view's height when it is shorter.
				contentScrollView.setFillViewport(true);
				middleLayout.addView(contentScrollView);
				content = new FrameLayout(context);
				{ // content
					contentScrollView.addView(content);
				}
			}
			rightEdge = new ImageView(context);
			{ // rightEdge
				rightEdge.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("popWindow/pop06.png")));
				rightEdge.setScaleType(ScaleType.FIT_XY);
				middleLayout.addView(rightEdge);
			}
		}
		bottomLayout = new LinearLayout(context);
		{ // bottomLayout
			bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
			dialogLayout.addView(bottomLayout);
			leftBottomBar = new ImageView(context);
			{ // leftBottomBar
				leftBottomBar.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("popWindow/pop07.png")));
				bottomLayout.addView(leftBottomBar);
			}
			middleBottomBar = new ImageView(context);
			{ // middleBottomBar
				middleBottomBar.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("popWindow/pop08.png")));
				middleBottomBar.setScaleType(ScaleType.FIT_XY);
				bottomLayout.addView(middleBottomBar);
			}
			rightBottomBar = new ImageView(context);
			{ // rightBottomBar
				rightBottomBar.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("popWindow/pop09.png")));
				bottomLayout.addView(rightBottomBar);
			}
		}
		// Runs while width and height are still 0, so the frame must be sized again after content
		// is added.
		setSize();
	}

	public RelativeLayout getDialogView() {
		return dialogView;
	}

	/**
	 * Sets both stacked children so the overlay stays lined up with the frame.
	 */
	public void setDialogGravity(int gravity) {
		((FrameLayout.LayoutParams) dialogLayout.getLayoutParams()).gravity = gravity;
		((FrameLayout.LayoutParams) dialogView.getLayoutParams()).gravity = gravity;
	}

	public int getDialogWidth() {
		return this.width;
	}

	public int getDialogHeight() {
		return this.height;
	}

	/**
	 * measure(0, 0) is an unspecified spec, so the content reports its natural size. The borders
	 * are then added and the total is divided by the ratio. Example with ratio 2 and 400 by 300
	 * content: width (400 + 54 * 2) / 2 = 254, height (300 + 64 + 140) / 2 = 252.
	 */
	public void calculateNonScaledSize() {
		float scaledRatio;

		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		content.measure(0, 0);
		width = (int) ((content.getMeasuredWidth() + ((int) (27 * scaledRatio)) * 2) / scaledRatio);
		height = (int) ((content.getMeasuredHeight() + (int) (32 * scaledRatio) + (int) (70 * scaledRatio)) / scaledRatio);
		innerWidth = content.getMeasuredWidth();
		innerHeight = content.getMeasuredHeight();
	}

	@SuppressWarnings("deprecation")
	public void setSize() {
		float nowScaledRatio[];
		{ // base
			WindowManager mWinMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// Ratio of the stored dialog size to the display; element 1 scales the bar sizes and
			// element 0 the title text.
			nowScaledRatio = CheckDeviceLayout.scaledRatioOfView(width, height, mWinMgr.getDefaultDisplay().getWidth(), mWinMgr.getDefaultDisplay().getHeight());
		}
		// With element 1 at 1.5 these come out as 40 px borders, a 105 px top bar and a 48 px
		// bottom bar.
		int imageBorderWidth = (int) (27 * nowScaledRatio[1]);
		int topBarHeight = (int) (70 * nowScaledRatio[1]);
		int bottomBarHeight = (int) (32 * nowScaledRatio[1]);
		// setTextSize(float) takes sp, so the title is 20 sp times the ratio.
		float titleTextSize = nowScaledRatio[0] * 20F;
		// Measures again so the inner size matches the current children, not the values from
		// calculateNonScaledSize.
		content.measure(0, 0);
		innerWidth = content.getMeasuredWidth();
		innerHeight = content.getMeasuredHeight();
		leftLogobar.setLayoutParams(new LinearLayout.LayoutParams(imageBorderWidth, topBarHeight));
		// Every middle column uses innerWidth and every corner uses imageBorderWidth, so the three
		// rows line up edge to edge.
		titleFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(innerWidth, topBarHeight));
		{
			middleLogobar.setLayoutParams(new FrameLayout.LayoutParams(innerWidth, topBarHeight));
			title.setTextSize(titleTextSize);
		}
		rightLogobar.setLayoutParams(new LinearLayout.LayoutParams(imageBorderWidth, topBarHeight));
		leftEdge.setLayoutParams(new LinearLayout.LayoutParams(imageBorderWidth, innerHeight));
		contentScrollView.setLayoutParams(new LinearLayout.LayoutParams(innerWidth, innerHeight));
		{
			content.setLayoutParams(new FrameLayout.LayoutParams(innerWidth, innerHeight));
		}
		rightEdge.setLayoutParams(new LinearLayout.LayoutParams(imageBorderWidth, innerHeight));
		leftBottomBar.setLayoutParams(new LinearLayout.LayoutParams(imageBorderWidth, bottomBarHeight));
		middleBottomBar.setLayoutParams(new LinearLayout.LayoutParams(innerWidth, bottomBarHeight));
		rightBottomBar.setLayoutParams(new LinearLayout.LayoutParams(imageBorderWidth, bottomBarHeight));
		// size the overlay view to the measured dialog frame
		dialogLayout.measure(0, 0);
		FrameLayout.LayoutParams params;
		params = (FrameLayout.LayoutParams) dialogView.getLayoutParams();
		// The overlay takes the frame's measured size without needing to be measured itself.
		params.width = dialogLayout.getMeasuredWidth();
		params.height = dialogLayout.getMeasuredHeight();
	}

	public void setTitle(String titleString) {
		title.setText(titleString);
	}

	public void setTitleTextColor(int color) {
		title.setTextColor(color);
	}

	public FrameLayout getContent() {
		return content;
	}

	public int getContentWidth() {
		return this.innerWidth;
	}

	public int getContentHeight() {
		return this.innerHeight;
	}

	/**
	 * Frees the bitmaps of the eight edge and bar images, assuming each background is still the
	 * BitmapDrawable set in build. A second call, or any method called afterwards, throws a
	 * NullPointerException.
	 */
	public void release() {
		context = null;
		dialogLayout.removeAllViews();
		dialogLayout = null;

		topLayout.removeAllViews();
		topLayout = null;
		((BitmapDrawable) leftLogobar.getBackground()).getBitmap().recycle();
		leftLogobar = null;

		((BitmapDrawable) middleLogobar.getBackground()).getBitmap().recycle();
		middleLogobar = null;

		((BitmapDrawable) rightLogobar.getBackground()).getBitmap().recycle();
		rightLogobar = null;

		titleFrameLayout.removeAllViews();
		titleFrameLayout = null;
		title = null;
		middleLayout.removeAllViews();
		middleLayout = null;

		((BitmapDrawable) leftEdge.getBackground()).getBitmap().recycle();
		leftEdge = null;

		((BitmapDrawable) rightEdge.getBackground()).getBitmap().recycle();
		rightEdge = null;

		contentScrollView.removeAllViews();
		contentScrollView = null;
		content.removeAllViews();
		content = null;
		bottomLayout.removeAllViews();
		bottomLayout = null;

		((BitmapDrawable) leftBottomBar.getBackground()).getBitmap().recycle();
		leftBottomBar = null;

		((BitmapDrawable) rightBottomBar.getBackground()).getBitmap().recycle();
		rightBottomBar = null;

		((BitmapDrawable) middleBottomBar.getBackground()).getBitmap().recycle();
		middleBottomBar = null;
	}

	/**
	 * Adds no behaviour to ScrollView.
	 */
	private class ContentScrollView extends ScrollView {

		public ContentScrollView(Context context) {
			super(context);
		}

	}
}
